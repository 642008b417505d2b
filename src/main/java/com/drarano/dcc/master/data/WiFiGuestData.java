/*
 * Groups guest Wi-Fi settings: the mbssidNum value, the RADIUS server, port and key, the rekey
 * interval, and a list of per-network items, each with its own SSID and key. All values are plain
 * strings passed through the accessors unchanged.
 */
package com.drarano.dcc.master.data;

import java.util.List;

public class WiFiGuestData {

    private String mbssidNum;
    private String RADIUS_Server;
    private String RADIUS_Port;
    private String RADIUS_Key;
    private String RekeyInterval;

    /**
     * Package-private and null until setItems is called; the setter stores the given list itself,
     * so the caller and this object share one list.
     */
    List<WiFiGuestDataItem> items;

    public String getMbssidNum() {
        return mbssidNum;
    }

    public void setMbssidNum(String mbssidNum) {
        this.mbssidNum = mbssidNum;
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

    public String getRADIUS_Key() {
        return RADIUS_Key;
    }

    public void setRADIUS_Key(String RADIUS_Key) {
        this.RADIUS_Key = RADIUS_Key;
    }

    public String getRekeyInterval() {
        return RekeyInterval;
    }

    public void setRekeyInterval(String rekeyInterval) {
        RekeyInterval = rekeyInterval;
    }

    public List<WiFiGuestDataItem> getItems() {
        return items;
    }

    public void setItems(List<WiFiGuestDataItem> items) {
        this.items = items;
    }
}
