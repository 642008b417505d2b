/*
 * Carries one set of Wi-Fi radio settings: radio on or off, SSID, authentication mode, encryption
 * type, pre-shared key, channel and a list of string values. The class is Serializable, so an
 * instance can be written out whole as long as the list it holds is serializable too.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;
import java.util.List;

public class WiFiData implements Serializable {
    /**
     * False until set, so a new instance reports the radio as off.
     */
    private boolean Radio;
    private String SSID;
    private String AuthMode;
    private String encType;
    private String authOriginalValue;
    private String WPAPSK;
    private String Channel;

    //[Enable, Disable] list for Wifi settings
    private List<String> values;


    public WiFiData() {
    }

    /**
     * Fills six fields and leaves encType and authOriginalValue null until their setters are
     * called. The list is kept by reference, so later changes to the caller's list show here.
     */
    public WiFiData(boolean radio, String SSID, String authMode, String WPAPSK, String channel, List<String> values) {
        Radio = radio;
        this.SSID = SSID;
        AuthMode = authMode;
        this.WPAPSK = WPAPSK;
        Channel = channel;
        this.values = values;
    }

    public boolean isRadio() {
        return Radio;
    }

    public void setRadio(boolean radio) {
        Radio = radio;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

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

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public String getEncType() {
        return encType;
    }

    public void setEncType(String encType) {
        this.encType = encType;
    }

    public String getAuthOriginalValue() {
        return authOriginalValue;
    }

    public void setAuthOriginalValue(String authOriginalValue) {
        this.authOriginalValue = authOriginalValue;
    }
}
