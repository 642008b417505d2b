/*
 * Mutable pair of a connected flag and a Wi-Fi state string.
 */
package com.drarano.dcc.master.data;

public class ConnectionDetails {

    private boolean isConnected;
    private String wifiState;

    /**
     * Leaves the flag false and the state null.
     */
    public ConnectionDetails() {
    }

    public ConnectionDetails(boolean isConnected, String wifiState) {
        this.isConnected = isConnected;
        this.wifiState = wifiState;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean is) {
        this.isConnected = is;
    }

    public String getWifiState() {
        return wifiState;
    }

    public void setWifiState(String wifiState) {
        this.wifiState = wifiState;
    }
}
