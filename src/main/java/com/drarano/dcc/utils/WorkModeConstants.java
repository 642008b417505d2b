/*
 * Lowercase string names for device work modes: router, access point, WISP, repeater and client.
 */
package com.drarano.dcc.utils;

public class WorkModeConstants {
    public static final String ROUTER = "router";
    public static final String ACCESS_POINT = "ap";
    public static final String WISP_REPEATER = "wisp";
    public static final String REPEATER = "repeater";
    public static final String CLIENT = "client";
}
