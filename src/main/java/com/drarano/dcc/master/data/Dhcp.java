/*
 * Mutable holder filled by setters; every field is a String, so Java serialization of an instance
 * needs nothing more.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * One DHCP lease: host name, IP and MAC address, and the expiry as the device reports it.
 */
public class Dhcp implements Serializable {
    private String hostname;
    private String ipAddress;
    private String macAddress;
    /**
     * Expiry kept as text exactly as set; it is not parsed into a time, so ordering leases by it
     * orders strings.
     */
    private String expires;

    public Dhcp() {
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getExpires() {
        return expires;
    }

    /**
     * Stored unchanged; null is allowed.
     */
    public void setExpires(String expires) {
        this.expires = expires;
    }
}
