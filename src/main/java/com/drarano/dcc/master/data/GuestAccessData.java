/*
 * Mutable settings for one guest Wi-Fi network: SSID, auth mode, password, a 5 GHz flag and a
 * checked flag.
 */
package com.drarano.dcc.master.data;

public class GuestAccessData {

    private String SSID;
    private String authMode;
    private String password;
    private boolean is5G;
    /**
     * Not taken by the constructor, so it is false until setIsChecked is called.
     */
    private boolean isChecked;

    /**
     * Leaves the strings null and both flags false.
     */
    public GuestAccessData() {
    }

    public GuestAccessData(String SSID, String authMode, String password, boolean is5G) {

        this.SSID = SSID;
        this.authMode = authMode;
        this.password = password;
        this.is5G = is5G;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean is5G() {
        return is5G;
    }

    public void setIs5G(boolean is5G) {
        this.is5G = is5G;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getAuthMode() {
        return authMode;
    }

    /**
     * Writes the same field as setAuthMode; the two setters are interchangeable and getAuthMode
     * reads either result.
     */
    public void setAuthType(String authType) {
        this.authMode = authType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

}
