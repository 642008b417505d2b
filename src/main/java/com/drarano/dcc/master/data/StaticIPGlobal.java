/*
 * Inherits the WanConnGeneral fields and adds five strings, each with its own getter and setter
 * and null until set.
 */
package com.drarano.dcc.master.data;

/**
 * Adds the static address, mask, gateway and DNS servers to the shared WAN fields.
 */
public class StaticIPGlobal extends WanConnGeneral {
    private String ip;
    private String mask;
    /**
     * Gateway address as text; nothing checks that it lies within ip and mask.
     */
    private String gwip;
    private String dns_prim;
    /**
     * No field here is required, so the secondary DNS may stay null.
     */
    private String dns_sec;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGwip() {
        return gwip;
    }

    public void setGwip(String gwip) {
        this.gwip = gwip;
    }

    public String getDns_prim() {
        return dns_prim;
    }

    public void setDns_prim(String dns_prim) {
        this.dns_prim = dns_prim;
    }

    public String getDns_sec() {
        return dns_sec;
    }

    public void setDns_sec(String dns_sec) {
        this.dns_sec = dns_sec;
    }
}
