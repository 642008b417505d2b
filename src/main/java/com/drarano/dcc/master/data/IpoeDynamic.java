/*
 * Carries one WAN connection's settings as plain strings: type, name, nat, firewall, igmp, mtu,
 * ping, use_vlan and two DNS values. It implements WanConnection, so an instance can be held
 * wherever that type is expected. It is filled either all at once through the ten-argument
 * constructor or field by field through setters after the empty constructor. Getters hand back the
 * stored strings unchanged.
 */
package com.drarano.dcc.master.data;

public class IpoeDynamic implements WanConnection {
    private String type;
    private String name;
    private String nat;
    private String firewall;
    private String igmp;
    /**
     * mtu is a String, not a number, and nothing here parses or range-checks it, so "1500" and
     * "abc" are both stored as given and any conversion belongs to the caller.
     */
    private String mtu;
    private String ping;
    private String use_vlan;
    private String dns_prim;
    private String dns_sec;

    public IpoeDynamic() {
    }

    /**
     * Arguments are positional and all String, so their order must follow this signature exactly;
     * swapping, say, nat and firewall still compiles and silently stores each value in the other
     * field.
     */
    public IpoeDynamic(String type, String name, String nat, String firewall, String igmp, String mtu, String ping, String use_vlan, String dns_prim,String dns_sec) {
        this.type = type;
        this.name = name;
        this.nat = nat;
        this.firewall = firewall;
        this.igmp = igmp;
        this.mtu = mtu;
        this.ping = ping;
        this.use_vlan = use_vlan;
        this.dns_prim = dns_prim;
        this.dns_sec = dns_sec;
    }

    public String getMtu() {
        return mtu;
    }

    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNat() {
        return nat;
    }

    public void setNat(String nat) {
        this.nat = nat;
    }

    public String getFirewall() {
        return firewall;
    }

    public void setFirewall(String firewall) {
        this.firewall = firewall;
    }

    public String getIgmp() {
        return igmp;
    }

    public void setIgmp(String igmp) {
        this.igmp = igmp;
    }

    public String getUse_vlan() {
        return use_vlan;
    }

    public void setUse_vlan(String use_vlan) {
        this.use_vlan = use_vlan;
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
