/*
 * Adds nothing to BaseFragment; it inherits the shared setup and device-mode task.
 */
package com.drarano.dcc.fragment;

public class MainFragment extends BaseFragment {

}
