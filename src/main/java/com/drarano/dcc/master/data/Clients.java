/*
 * Serializable bean for one client entry, with its IP address, flags, MAC and interface name all
 * kept as plain strings. Being Serializable, it can be placed in a Bundle or Intent as a
 * Serializable extra.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

public class Clients implements Serializable {
    private String ipAddress;
    private String flags;
    private String mac;
    private String iface;

    /**
     * Leaves every field null until the setters fill them in.
     */
    public Clients() {
    }

    /**
     * Arguments go in the same order as the fields are declared: address, flags, MAC, interface.
     */
    public Clients(String ipAddress, String flags, String mac, String iface) {
        this.ipAddress = ipAddress;
        this.flags = flags;
        this.mac = mac;
        this.iface = iface;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }
}
