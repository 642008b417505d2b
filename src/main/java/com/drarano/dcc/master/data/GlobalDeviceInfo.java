/*
 * Serializable record of one device's name, MAC, firmware version, current and default Wi-Fi
 * credentials and a menu JSON fragment, with getJSON turning it into one JSON text. The username
 * is the constant admin and cannot be changed.
 */
package com.drarano.dcc.master.data;

import com.drarano.dcc.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalDeviceInfo implements Serializable {

    private String deviceName;
    private String MAC;
    private String currentSSID;
    private String currentPassword;
    private String defaultSSID;
    private String defaultPassword;
    private String fwVersion;
    /**
     * Final and always admin; getUsername and getJSON return the same literal, not this field.
     */
    private final String username = "admin";
    private JSONObject json;
    /**
     * Raw JSON text for the menu, placed into getJSON's output without quoting or escaping.
     */
    private String menuJsStr;

    public GlobalDeviceInfo() {
        // Creates an empty JSONObject that getJSON does not read.
        json = new JSONObject();
    }

    public String getUsername() {
        return "admin";
    }

    /**
     * The text values are JSON-escaped, the MAC goes in as it is. An unset string field appears as
     * the text null inside quotes. menuJsStr goes in unquoted, so it must already be valid JSON or
     * null.
     */
    public String getJSON() throws JSONException {
        // Strips double quotes from the stored SSID, so the field itself changes, not just the
        // output: a value of "Home" with its quotes is kept as Home afterwards. currentSSID must
        // be non-null here, or replace throws NullPointerException.
        currentSSID = this.currentSSID.replace("\"", "");
        // Built by string concatenation, so keys appear in the fixed order written. The default
        // SSID is not included. With the menu unset the text ends with "menu" : null followed by
        // the closing brace.
        String s = "{" +
                "\"device_mac\" : \"" + this.MAC + "\"," +
                "\"current_ssid\": \"" + Utils.escapeJson(this.currentSSID) + "\"," +
                "\"current_password\": \"" + Utils.escapeJson(this.currentPassword) + "\"," +
                "\"username\" : \"" + "admin" + "\"," +
                "\"fw_version\" : \"" + Utils.escapeJson(this.fwVersion) + "\"," +
                "\"device_name\" : \"" + Utils.escapeJson(this.deviceName) + "\"," +
                "\"default_password\" : \"" + Utils.escapeJson(this.defaultPassword) + "\"," +
                "\"menu\" : " + menuJsStr +
                "}";
        return s;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getCurrentSSID() {
        return currentSSID;
    }

    public void setCurrentSSID(String currentSSID) {
        this.currentSSID = currentSSID;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getDefaultSSID() {
        return defaultSSID;
    }

    public void setDefaultSSID(String defaultSSID) {
        this.defaultSSID = defaultSSID;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public String getMenuJsStr() {
        return menuJsStr;
    }

    public void setMenuJsStr(String menuJsStr) {
        this.menuJsStr = menuJsStr;
    }

}
