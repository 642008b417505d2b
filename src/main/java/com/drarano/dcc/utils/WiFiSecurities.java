/*
 * Plain-string Wi-Fi security mode names. CH_WPA2PSK holds a "+" spelling that differs from
 * WPA2PSK, so the two never compare equal.
 */
package com.drarano.dcc.utils;

public class WiFiSecurities {
    public static final String WPA1WPA2 = "WPA1WPA2";
    public static final String WPA2 = "WPA2";
    public static final String WPA = "WPA";
    public static final String OPEN = "OPEN";
    public static final String SHARED = "SHARED";
    public static final String WPAPSK = "WPAPSK";
    public static final String WPA2PSK = "WPA2PSK";
    public static final String WPAPSKWPA2PSK = "WPAPSKWPA2PSK";
    public static final String CH_WPA2PSK = "WPA+2PSK";
}
