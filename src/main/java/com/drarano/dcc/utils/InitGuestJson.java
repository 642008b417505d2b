/*
 * Builds a JSON-RPC 2.0 batch for guest Wi-Fi access from a WiFiGuestData, as a JSON array of six
 * write requests. initGuestAccessStr produces the batch and calls initCurrentItem for each
 * security entry it needs. The requests use params ids 39, 35 and 36 in two groups. The first
 * group writes mbssidCur as the item count, then a guest SSID, then security for every item. The
 * second group sets mbssidCur back to 1, then rewrites the first SSID and its security alone.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.WiFiGuestData;
import com.drarano.dcc.master.data.WiFiGuestDataItem;

public class InitGuestJson {
    public static String initGuestAccessStr(WiFiGuestData wiFiGuestData){
        StringBuilder mbssidStr1 = new StringBuilder();
        StringBuilder mbssidStr2 = new StringBuilder();
        // Joins one security block per item with commas and no leading separator, so three items
        // A, B and C give A,B,C.
        for (int i =0; i< wiFiGuestData.getItems().size(); i++){
            if (i == 0) {
                mbssidStr1.append(initCurrentItem(wiFiGuestData.getItems().get(i)));
                continue;
            }
            mbssidStr1.append(",").append(initCurrentItem(wiFiGuestData.getItems().get(i)));
        }
        // The second list holds only the first item. Items must be non-empty, since get(0) here
        // and below throws IndexOutOfBoundsException on an empty list.
        mbssidStr2.append(initCurrentItem(wiFiGuestData.getItems().get(0)));

        // The guest SSID is the first item's escaped SSID followed by a dot and mbssidNum, so SSID
        // Home with mbssidNum 2 becomes Home.2, and GuestAccess appears only on that write. The
        // RADIUS server, port and rekey interval are quoted as they are, while the RADIUS key is
        // escaped. The later SSID write sends the plain first SSID without the suffix.
        String newJson = new StringBuilder().append("[")
                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":39,\"data\":")
                .append("{\"mbssidNum\":").append(wiFiGuestData.getMbssidNum())
                .append("},\"pos\":-1},\"id\":77},{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":")
                .append("{\"id\":39,\"data\":")
                .append("{\"mbssidNum\":").append(wiFiGuestData.getMbssidNum()).append(",\"mbssidCur\":")
                .append(wiFiGuestData.getItems().size())
                .append("},\"pos\":-1},\"id\":693},")
                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":35,")
                .append("\"data\":{\"mbssid\":[{\"SSID\":")
                .append("\"").append(Utils.escapeJson(wiFiGuestData.getItems().get(0).getSSID())).append(".").append(wiFiGuestData.getMbssidNum())
                .append("\"")
                .append(",\"GuestAccess\":true,\"MaxStaNum\":\"0\",\"BwRestrict\":0,\"HideSSID\":false,\"WifiBroadcast\":true}]")
                .append("},\"pos\":-1},\"id\":812},")
                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":36,")
                .append("\"data\":{\"RADIUS_Server\":")
                .append("\"").append(wiFiGuestData.getRADIUS_Server()).append("\",\"RADIUS_Port\":\"")
                .append(wiFiGuestData.getRADIUS_Port())
                .append("\",\"RADIUS_Key\":\"").append(Utils.escapeJson(wiFiGuestData.getRADIUS_Key()))
                .append("\",\"RekeyInterval\":\"").append(wiFiGuestData.getRekeyInterval())
                .append("\",\"mbssid\":[").append(mbssidStr1.toString())
                .append("]")
                .append("},\"pos\":-1},\"id\":313},")
                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":39,")
                .append("\"data\":{\"mbssidNum\":")
                .append(wiFiGuestData.getMbssidNum()).append(",\"mbssidCur\":1")
                .append("},\"pos\":-1},\"id\":549},")

                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":35,")
                .append("\"data\":{\"mbssid\":[{\"SSID\":")
                .append("\"").append(Utils.escapeJson(wiFiGuestData.getItems().get(0).getSSID()))
                .append("\",\"MaxStaNum\":\"0\",\"BwRestrict\":0,\"HideSSID\":false,\"WifiBroadcast\":true")
                .append("}]")
                .append("},\"pos\":-1},\"id\":707},")
                .append("{\"jsonrpc\":\"2.0\",\"method\":\"write\",\"params\":{\"id\":36,")
                .append("\"data\":{\"RADIUS_Server\":")
                .append("\"").append(wiFiGuestData.getRADIUS_Server()).append("\",\"RADIUS_Port\":\"")
                .append(wiFiGuestData.getRADIUS_Port()).append("\",\"RADIUS_Key\":\"").append(Utils.escapeJson(wiFiGuestData.getRADIUS_Key()))
                .append("\",\"RekeyInterval\":\"").append(wiFiGuestData.getRekeyInterval())
                .append("\",\"mbssid\":[").append(mbssidStr2)
                .append("]")
                .append("},\"pos\":-1},\"id\":465}]")
                .toString();

        return newJson;
    }

    /**
     * Writes one security entry: the item's AuthMode and escaped WPAPSK, with the four Key slots
     * empty, each Key type set to 1, default key 0 and AES encryption fixed.
     */
    private static String initCurrentItem(WiFiGuestDataItem wiFiGuestDataItem) {
        String newJson = new StringBuilder().append("{\"AuthMode\":\"").append(wiFiGuestDataItem.getAuthMode())
                .append("\",\"WPAPSK\":\"").append(Utils.escapeJson(wiFiGuestDataItem.getWPAPSK()))
                .append("\",\"Key1Str\":\"\",\"Key1Type\":\"1\",\"Key2Str\":\"\",")
                .append("\"Key2Type\":\"1\",\"Key3Str\":\"\",\"Key3Type\":\"1\",")
                .append("\"Key4Str\":\"\",\"Key4Type\":\"1\",\"DefaultKeyID\":\"0\",")
                .append("\"EncrypType\":\"AES\"}").toString();
        return newJson;
    }
}
