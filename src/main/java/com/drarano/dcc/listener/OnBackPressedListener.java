package com.drarano.dcc.listener;

/**
 * Single-method callback; the implementation shown pops fragments or defers to the activity.
 */
public interface OnBackPressedListener {

    public void doBack();
}
