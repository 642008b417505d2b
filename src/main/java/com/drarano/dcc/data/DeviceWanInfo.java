/*
 * Plain mutable holder filled one setter at a time, with no checks on any value; port and mac read
 * null until their setters run.
 */
package com.drarano.dcc.data;

/**
 * Defaults of the device's WAN port: its name, MAC, MTU and max_count. mtu and max_count are
 * ints and read 0 until set.
 */
public class DeviceWanInfo {
    private String port;
    private String mac;
    private int max_count;
    private int mtu;

    public DeviceWanInfo() {
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMax_count() {
        return max_count;
    }

    /**
     * Stored as given; a negative or zero count is not rejected.
     */
    public void setMax_count(int max_count) {
        this.max_count = max_count;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
}
