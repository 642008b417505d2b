/*
 * Mutable holder built either empty and filled by setters, or with all three values at once.
 */
package com.drarano.dcc.data;

/**
 * A host seen on the LAN: IP, MAC and host name. The three-argument constructor takes the host
 * name first.
 */
public class NeighbourNetInfo {
    private String host;
    private String ip;
    private String mac;

    public NeighbourNetInfo() {
    }

    /**
     * Stored in the order host, ip, mac; since all three are strings, swapping two at a call site
     * compiles and goes unnoticed.
     */
    public NeighbourNetInfo(String host, String ip, String mac) {
        this.host = host;
        this.ip = ip;
        this.mac = mac;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
