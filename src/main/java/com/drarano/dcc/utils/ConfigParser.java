package com.drarano.dcc.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets some information from config file.
 *
 */
public class ConfigParser {
    /**
     * @param jsonObject - device config object
     * @return SSID name of the first "mbssid" entry, or null if missing.
     */
    public static String getSSID(JSONObject jsonObject) {
        // Only the first "mbssid" entry is read. A missing key or an empty array throws
        // JSONException and leaves null. A value of another type throws ClassCastException, which
        // propagates.
        String ssid = null;
        try {
            JSONObject wifi;
            wifi = (JSONObject) jsonObject.get("wifi");
            JSONArray mBSSID = (JSONArray) wifi.get("mbssid");
            JSONObject mBSSIDJsonObject = (JSONObject) mBSSID.get(0);
            // Any value is turned into text with toString, so a number comes back as its digits.
            ssid = mBSSIDJsonObject.get("SSID").toString();
        } catch (JSONException e) {
        }
        return ssid;
    }

    /**
     * Referent to the getSSID()
     */
    public static String getWPAPSK(JSONObject jsonObject) {
        // Same path and null rules as getSSID, reading "WPAPSK".
        String wpapsk = null;
        try {
            JSONObject wifi = (JSONObject) jsonObject.get("wifi");
            JSONArray mBSSID = (JSONArray) wifi.get("mbssid");
            JSONObject mBSSIDJsonObject = (JSONObject) mBSSID.get(0);
            wpapsk = mBSSIDJsonObject.get("WPAPSK").toString();
        } catch (JSONException e) {
        }
        return wpapsk;
    }

    /**
     * Referent to the getSSID()
     */
    public static String getAuthMode(JSONObject jsonObject) {
        // Same path and null rules as getSSID, reading "AuthMode".
        String authMode = null;
        try {
            JSONObject wifi = (JSONObject) jsonObject.get("wifi");
            JSONArray mBSSID = (JSONArray) wifi.get("mbssid");
            JSONObject mBSSIDJsonObject = (JSONObject) mBSSID.get(0);
            authMode = mBSSIDJsonObject.get("AuthMode").toString();
        } catch (JSONException e) {
        }
        return authMode;
    }

    /**
     * @return "pass" of the first "passwd" entry, or null if missing.
     */
    public static String getPasswd(JSONObject jsonObject) {
        String passwd = null;
        try {
            // Top-level "passwd" array. Only its first entry is read, and an empty array gives
            // null.
            JSONArray passa = (JSONArray) jsonObject.get("passwd");
            JSONObject pass = (JSONObject) passa.get(0);
            passwd = pass.get("pass").toString();
        } catch (JSONException e) {
        }
        return passwd;
    }
}
