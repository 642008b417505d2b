package com.drarano.dcc.data;

/**
 * A mutable bean of LAN, WAN and wireless status values: eleven Strings plus one boolean port
 * flag. The four-argument constructor fills lanIp, lanMac, ssid and wanConnStatus. The other seven
 * strings stay null and wanPortStatus stays false until their setters run. No values are checked,
 * so any string format passes through.
 */
public class NetworkInfo {
    private String lanIp;
    private String lanMac;
    private String security;
    private String ssid;
    private String wanIp;
    /**
     * The IPv6 values are kept apart from the IPv4 fields, and neither constructor sets them.
     */
    private String lanIpv6;
    private String wanv6ConnStatus;
    private String wanv6ConnType;
    private String wanConnStatus;
    private String wanConnType;
    private String wanConnError;
    /**
     * This is the only non-String field. Being primitive, it reads false rather than null when it
     * has never been set.
     */
    private boolean wanPortStatus;

    /**
     * Every field starts at its default value.
     */
    public NetworkInfo () {}

    /**
     * The parameter order is lanIp, lanMac, ssid, wanConnStatus, which differs from the field
     * order. All four are Strings, so swapped arguments still compile.
     */
    public NetworkInfo(String lanIp, String lanMac, String ssid, String wanConnStatus) {
        this.lanIp = lanIp;
        this.lanMac = lanMac;
        this.ssid = ssid;
        this.wanConnStatus = wanConnStatus;
    }

    public String getLanIp() {
        return lanIp;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public String getLanMac() {
        return lanMac;
    }

    public void setLanMac(String lanMac) {
        this.lanMac = lanMac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWanConnStatus() {
        return wanConnStatus;
    }

    public void setWanConnStatus(String wanConnStatus) {
        this.wanConnStatus = wanConnStatus;
    }

    public String getWanConnType() {
        return wanConnType;
    }

    public void setWanConnType(String wanConnType) {
        this.wanConnType = wanConnType;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * Returns false if the flag has never been set.
     */
    public boolean isWanPortStatus() {
        return wanPortStatus;
    }

    public void setWanPortStatus(boolean wanPortStatus) {
        this.wanPortStatus = wanPortStatus;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getWanConnError() {
        return wanConnError;
    }

    public void setWanConnError(String wanConnError) {
        this.wanConnError = wanConnError;
    }

    public String getLanIpv6() {
        return lanIpv6;
    }

    public void setLanIpv6(String lanIpv6) {
        this.lanIpv6 = lanIpv6;
    }

    public String getWanv6ConnStatus() {
        return wanv6ConnStatus;
    }

    public void setWanv6ConnStatus(String wanv6ConnStatus) {
        this.wanv6ConnStatus = wanv6ConnStatus;
    }

    public String getWanv6ConnType() {
        return wanv6ConnType;
    }

    public void setWanv6ConnType(String wanv6ConnType) {
        this.wanv6ConnType = wanv6ConnType;
    }
}
