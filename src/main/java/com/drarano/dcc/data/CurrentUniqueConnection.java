/*
 * A bean for one connection's addressing. It holds two names plus ip, mask, gwip and dns_prim as
 * plain strings. The fields are filled either by the six-argument constructor or by the setters,
 * and nothing is validated.
 */
package com.drarano.dcc.data;

public class CurrentUniqueConnection {
    private String connName;
    private String tagName;

    private String ip;
    private String mask;
    private String gwip;
    private String dns_prim;

    /**
     * Every field stays null until a setter runs.
     */
    public CurrentUniqueConnection() {}

    /**
     * tagName comes before connName here, which is the reverse of their field order. All six
     * parameters are Strings, so swapped arguments still compile.
     */
    public CurrentUniqueConnection(String tagName, String connName, String ip, String mask, String gwip, String dns_prim) {
        this.tagName = tagName;
        this.connName = connName;
        this.ip = ip;
        this.mask = mask;
        this.gwip = gwip;
        this.dns_prim = dns_prim;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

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

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
