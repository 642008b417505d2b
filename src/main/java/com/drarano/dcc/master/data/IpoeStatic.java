/*
 * Carries one WAN connection's settings as strings: an address, a mask and a gateway (ip, mask,
 * gwip) next to type, name, nat, firewall, igmp, use_vlan and two DNS values. It implements
 * WanConnection. Values enter through the nine-argument constructor or the setters and leave
 * unchanged through the getters, and no field is parsed or validated.
 */
package com.drarano.dcc.master.data;

public class IpoeStatic implements WanConnection{
    private String type;
    /**
     * dns_prim and dns_sec are not constructor parameters, so after either constructor they stay
     * null until setDns_prim or setDns_sec is called.
     */
    private String dns_prim;
    private String dns_sec;
    private String name;
    private String ip;
    private String mask;
    private String gwip;
    private String nat;
    private String firewall;
    private String igmp;
    private String use_vlan;

    public IpoeStatic() {
    }

    /**
     * Parameter order differs from the field declaration order (name comes before ip, mask and
     * gwip here, and there is no DNS slot), so callers must follow this signature rather than the
     * field list; all nine are Strings, so a swap still compiles.
     */
    public IpoeStatic(String type, String name, String ip, String mask, String gwip, String nat, String firewall, String igmp, String use_vlan) {
        this.type = type;
        this.name = name;
        this.ip = ip;
        this.mask = mask;
        this.gwip = gwip;
        this.nat = nat;
        this.firewall = firewall;
        this.igmp = igmp;
        this.use_vlan = use_vlan;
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
