/*
 * Holds one Wi-Fi security setup as eight strings: authentication mode, RADIUS server, port and
 * key, pre-shared key, pre-authentication switch, encryption type and rekey interval. The grouping
 * comments show that the fields that matter depend on the authentication mode. The class enforces
 * none of this, so fields a mode does not use may stay null or keep leftover values. Values come
 * either all at once through the full constructor or one by one through setters.
 */
package com.drarano.dcc.master.data;

public class WiFiJsonData {

    /*для 802.1x*/
    private String AuthMode;
    private String RADIUS_Key;

    /*для Open System, WPA, WPA-PSK, WPA2, WPA2-PSK,WPA/WPA2 mixed*/
    private String WPAPSK;//сам пароль

    /*для WPA-PSK,WPA/WPA2 mixed*/
    private String Preauth;//enable or disble
    private String EncrypType;//TKIP,AES,TKIP/AES

    /*для WPA, WPA2,WPA/WPA2 mixed*/
    private String RADIUS_Server;
    private String RADIUS_Port;

    private String RekeyInterval;//общий для многих

    /**
     * Leaves all eight fields null, for building the object step by step through setters.
     */
    public WiFiJsonData() {

    }

    //автоматически вставляемые значение в json для WIFI
    public WiFiJsonData(String authMode, String RADIUS_Key, String WPAPSK, String preauth, String encrypType, String RADIUS_Server, String RADIUS_Port, String rekeyInterval) {
        // All eight parameters are Strings taken by position, so swapping two arguments, such as
        // port and server, still compiles and stores them in the wrong fields.
        AuthMode = authMode;
        this.RADIUS_Key = RADIUS_Key;
        this.WPAPSK = WPAPSK;
        Preauth = preauth;
        EncrypType = encrypType;
        this.RADIUS_Server = RADIUS_Server;
        this.RADIUS_Port = RADIUS_Port;
        RekeyInterval = rekeyInterval;
    }

    public String getAuthMode() {
        return AuthMode;
    }

    public void setAuthMode(String authMode) {
        AuthMode = authMode;
    }

    public String getRADIUS_Key() {
        return RADIUS_Key;
    }

    public void setRADIUS_Key(String RADIUS_Key) {
        this.RADIUS_Key = RADIUS_Key;
    }

    public String getWPAPSK() {
        return WPAPSK;
    }

    public void setWPAPSK(String WPAPSK) {
        this.WPAPSK = WPAPSK;
    }

    public String getPreauth() {
        return Preauth;
    }

    public void setPreauth(String preauth) {
        Preauth = preauth;
    }

    public String getEncrypType() {
        return EncrypType;
    }

    public void setEncrypType(String encrypType) {
        EncrypType = encrypType;
    }

    public String getRADIUS_Server() {
        return RADIUS_Server;
    }

    public void setRADIUS_Server(String RADIUS_Server) {
        this.RADIUS_Server = RADIUS_Server;
    }

    public String getRADIUS_Port() {
        return RADIUS_Port;
    }

    public void setRADIUS_Port(String RADIUS_Port) {
        this.RADIUS_Port = RADIUS_Port;
    }

    public String getRekeyInterval() {
        return RekeyInterval;
    }

    public void setRekeyInterval(String rekeyInterval) {
        RekeyInterval = rekeyInterval;
    }

}
