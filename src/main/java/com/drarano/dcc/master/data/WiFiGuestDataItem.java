/*
 * Describes one entry of a guest Wi-Fi list: its SSID, authentication mode, pre-shared key and
 * default key ID. All four are stored as strings without checks, so unset values stay null.
 */
package com.drarano.dcc.master.data;

public class WiFiGuestDataItem {
    private String AuthMode;
    private String WPAPSK;
    private String DefaultKeyID;

    private String SSID;

    public String getAuthMode() {
        return AuthMode;
    }

    public void setAuthMode(String authMode) {
        AuthMode = authMode;
    }

    public String getWPAPSK() {
        return WPAPSK;
    }

    public void setWPAPSK(String WPAPSK) {
        this.WPAPSK = WPAPSK;
    }

    public String getDefaultKeyID() {
        return DefaultKeyID;
    }

    public void setDefaultKeyID(String defaultKeyID) {
        DefaultKeyID = defaultKeyID;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
}
