/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.drarano.dcc.master.data;

public class PPTP {
}
