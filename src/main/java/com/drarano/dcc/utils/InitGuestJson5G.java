/*
 * Builds a JSON-RPC 2.0 batch, as one string, that writes 5 GHz multi-SSID guest settings from a
 * WiFiGuestData object. initGuestAccessStr turns every item into a security object through
 * initCurrentItem and joins them into one list. It also serializes the first item on its own. It
 * then splices both, with the RADIUS values and the mbssid counts, into seven write requests in a
 * fixed order. SSIDs, the RADIUS server and key, and WPAPSK pass through Utils.escapeJson; other
 * getter values are concatenated as returned.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.WiFiGuestData;
import com.drarano.dcc.master.data.WiFiGuestDataItem;

public class InitGuestJson5G {

    /**
     * Needs at least one item: the loop handles an empty list, but get(0) below is called without
     * a check, so an empty list throws IndexOutOfBoundsException.
     */
    public static String initGuestAccessStr(WiFiGuestData wiFiGuestData) {
        StringBuilder mbssidStr1 = new StringBuilder();
        StringBuilder mbssidStr2 = new StringBuilder();

        // A comma goes only before the second and later items, so three items give "{A},{B},{C}"
        // with no trailing separator; this full list goes into the fourth request.
        for (int i = 0; i < wiFiGuestData.getItems().size(); i++) {
            if (i == 0) {
                mbssidStr1.append(initCurrentItem(wiFiGuestData.getItems().get(i)));
            } else {
                mbssidStr1.append(",").append(initCurrentItem(wiFiGuestData.getItems().get(i)));
            }
        }

        // Holds the first item's security object only, for the last request.
        mbssidStr2.append(initCurrentItem(wiFiGuestData.getItems().get(0)));

        // The requests go in this order: mbssid count; count with current index set to the item
        // count; first SSID with the count appended and GuestAccess true; RADIUS with the full
        // list; count with current index 1; first SSID without suffix or GuestAccess; RADIUS with
        // the first item only. For SSID "Home" and mbssidNum 2 the third request writes "Home.2".
        // Each outer "id" is the JSON-RPC request id that the response echoes.
        String firstJsonGuestAccess = "[{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":39,\"data\":{\"5G_mbssidNum\":" +
                wiFiGuestData.getMbssidNum() + "},\"pos\":-1},\"id\":77}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":39,\"data\":{\"5G_mbssidNum\":" +
                wiFiGuestData.getMbssidNum() + ",\"5G_mbssidCur\":" + wiFiGuestData.getItems().size() + "},\"pos\":-1},\"id\":693}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":35,\"data\":{\"5G_mbssid\":[{\"SSID\":\"" +
                Utils.escapeJson(wiFiGuestData.getItems().get(0).getSSID()) + "." + wiFiGuestData.getMbssidNum() + "\",\"GuestAccess\":true,\"MaxStaNum\":\"0\",\"BwRestrict\":0,\"HideSSID\":false,\"WifiBroadcast\":true}]},\"pos\":-1},\"id\":812}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":36,\"data\":{\"5G_RADIUS_Server\":\"" +
                Utils.escapeJson(wiFiGuestData.getRADIUS_Server()) + "\",\"5G_RADIUS_Port\":\"" + wiFiGuestData.getRADIUS_Port() + "\",\"5G_RADIUS_Key\":\"" + Utils.escapeJson(wiFiGuestData.getRADIUS_Key()) + "\",\"5G_RekeyInterval\":\"" + wiFiGuestData.getRekeyInterval() +
                "\",\"5G_mbssid\":[" + mbssidStr1.toString() + "]},\"pos\":-1},\"id\":313}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":39,\"data\":{\"5G_mbssidNum\":" +
                wiFiGuestData.getMbssidNum() + ",\"5G_mbssidCur\":1},\"pos\":-1},\"id\":549}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":35,\"data\":{\"5G_mbssid\":[{\"SSID\":\"" +
                Utils.escapeJson(wiFiGuestData.getItems().get(0).getSSID()) + "\",\"MaxStaNum\":\"0\",\"BwRestrict\":0,\"HideSSID\":false,\"WifiBroadcast\":true}]},\"pos\":-1},\"id\":707}," +
                "{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":36,\"data\":{\"5G_RADIUS_Server\":\"" +
                Utils.escapeJson(wiFiGuestData.getRADIUS_Server()) + "\",\"5G_RADIUS_Port\":\"" + wiFiGuestData.getRADIUS_Port() + "\",\"5G_RADIUS_Key\":\"" + Utils.escapeJson(wiFiGuestData.getRADIUS_Key()) +
                "\",\"5G_RekeyInterval\":\"" + wiFiGuestData.getRekeyInterval() + "\",\"5G_mbssid\":[" + mbssidStr2 +
                "]},\"pos\":-1},\"id\":465}]";

        return firstJsonGuestAccess;
    }

    /**
     * The four key slots, the default key id and the AES encryption type are constants; only
     * AuthMode and the escaped WPAPSK come from the item.
     */
    private static String initCurrentItem(WiFiGuestDataItem wiFiGuestDataItem){
        return "{\"AuthMode\":\"" + wiFiGuestDataItem.getAuthMode() + "\",\"WPAPSK\":\"" + Utils.escapeJson(wiFiGuestDataItem.getWPAPSK()) + "\",\"Key1Str\":\"\",\"Key1Type\":\"1\",\"Key2Str\":\"\",\"Key2Type\":\"1\",\"Key3Str\":\"\",\"Key3Type\":\"1\",\"Key4Str\":\"\",\"Key4Type\":\"1\",\"DefaultKeyID\":\"0\",\"EncrypType\":\"AES\"}";
    }
}
