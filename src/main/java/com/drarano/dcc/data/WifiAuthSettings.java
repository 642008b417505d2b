/*
 * Holds seven string settings for wireless authentication: WpaPsk, authMode and encrypType, plus
 * four wsc-prefixed values. Values are stored with no checks or conversion, and getters return
 * exactly what was set.
 */
package com.drarano.dcc.data;

public class WifiAuthSettings {
    /**
     * The field name is capitalized, so the constructor and setWpaPsk assign it without "this.".
     * The lowercase parameter wpaPsk keeps the two names apart.
     */
    private String WpaPsk;
    private String authMode;
    private String encrypType;
    private String wscEncrypType;
    private String wscAuth;
    private String wscSSID;
    private String wscEncKey;

    /**
     * All seven fields stay null until they are set.
     */
    public WifiAuthSettings () {}
    /**
     * The arguments follow declaration order. Every parameter is a String, so misplaced arguments
     * still compile.
     */
    public WifiAuthSettings (String wpaPsk, String authMode, String encrypType,
                             String wscEncrypType, String wscAuth, String wscSSID, String wscEncKey) {
        WpaPsk = wpaPsk;
        this.authMode = authMode;
        this.encrypType = encrypType;
        this.wscEncrypType = wscEncrypType;
        this.wscAuth = wscAuth;
        this.wscSSID = wscSSID;
        this.wscEncKey = wscEncKey;
    }

    public String getWpaPsk() {
        return WpaPsk;
    }

    public void setWpaPsk(String wpaPsk) {
        WpaPsk = wpaPsk;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public String getEncrypType() {
        return encrypType;
    }

    public void setEncrypType(String encrypType) {
        this.encrypType = encrypType;
    }

    public String getWscEncrypType() {
        return wscEncrypType;
    }

    public void setWscEncrypType(String wscEncrypType) {
        this.wscEncrypType = wscEncrypType;
    }

    public String getWscAuth() {
        return wscAuth;
    }

    public void setWscAuth(String wscAuth) {
        this.wscAuth = wscAuth;
    }

    public String getWscEncKey() {
        return wscEncKey;
    }

    public void setWscEncKey(String wscEncKey) {
        this.wscEncKey = wscEncKey;
    }

    public String getWscSSID() {
        return wscSSID;
    }

    public void setWscSSID(String wscSSID) {
        this.wscSSID = wscSSID;
    }
}
