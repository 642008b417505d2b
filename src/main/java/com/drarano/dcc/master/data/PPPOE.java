/*
 * Carries one WAN connection's settings as strings, including username and password credentials,
 * an ondemand value and a gwif value next to type, name, firewall, igmp, nat, mtu, use_vlan and
 * service. It implements WanConnection. Values go in through the ten-argument constructor or the
 * setters and come out unchanged through the getters, and nothing is parsed or validated.
 */
package com.drarano.dcc.master.data;

public class PPPOE implements WanConnection{
    private String type;
    private String name;
    private String username;
    private String password;
    private String ondemand;
    private String firewall;
    private String igmp;
    private String nat;
    private String mtu;
    private String gwif;
    /**
     * use_vlan and service are not constructor parameters, so after either constructor they remain
     * null until setUse_vlan or setService is called.
     */
    private String use_vlan;
    private String service;

    public PPPOE() {
    }

    /**
     * All ten parameters are Strings and must come in this exact order; here nat follows firewall
     * and igmp, unlike IpoeDynamic, where nat comes before them, and a swapped pair compiles and
     * is stored in the wrong fields.
     */
    public PPPOE(String type, String name, String username, String password, String ondemand, String firewall, String igmp, String nat, String mtu, String gwif) {
        this.type = type;
        this.name = name;
        this.username = username;
        this.password = password;
        this.ondemand = ondemand;
        this.firewall = firewall;
        this.igmp = igmp;
        this.nat = nat;
        this.mtu = mtu;
        this.gwif = gwif;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getNat() {
        return nat;
    }

    public void setNat(String nat) {
        this.nat = nat;
    }

    public String getMtu() {
        return mtu;
    }

    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    public String getGwif() {
        return gwif;
    }

    public void setGwif(String gwif) {
        this.gwif = gwif;
    }

    public String getOndemand() {
        return ondemand;
    }

    public void setOndemand(String ondemand) {
        this.ondemand = ondemand;
    }

    public String getUse_vlan() {
        return use_vlan;
    }

    public void setUse_vlan(String use_vlan) {
        this.use_vlan = use_vlan;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
