/*
 * Mutable holder with one getter and setter per field; no field is checked, parsed or derived from
 * another, so numeric values such as MTU and traffic counts must be converted by whoever reads
 * them. Every field is a String, so Java serialization of an instance needs nothing more.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * The status of one network interface; every value, counters and MTU included, is kept as text.
 */
public class NetworkStatistics implements Serializable {
    private String name;
    /**
     * State as text; its possible values are whatever the caller puts in.
     */
    private String state;
    private String ip;
    /**
     * IPv6 address kept apart from ip; either may stay null, as nothing requires both.
     */
    private String ipV6;
    private String gateway;
    private String mac;
    private String mtu;
    private String primaryDNS;
    private String secondaryDNS;
    private String vpnServer;
    /**
     * Received and sent counts are text, so they are not bounded by an int's range and are neither
     * summed nor formatted here.
     */
    private String rx;
    private String tx;

    public NetworkStatistics() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpV6() {
        return ipV6;
    }

    public void setIpV6(String ipV6) {
        this.ipV6 = ipV6;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMtu() {
        return mtu;
    }

    /**
     * Takes the MTU as text; "1500" and "" are both stored unchanged.
     */
    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    public String getPrimaryDNS() {
        return primaryDNS;
    }

    public void setPrimaryDNS(String primaryDNS) {
        this.primaryDNS = primaryDNS;
    }

    public String getSecondaryDNS() {
        return secondaryDNS;
    }

    public void setSecondaryDNS(String secondaryDNS) {
        this.secondaryDNS = secondaryDNS;
    }

    public String getVpnServer() {
        return vpnServer;
    }

    public void setVpnServer(String vpnServer) {
        this.vpnServer = vpnServer;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }
}
