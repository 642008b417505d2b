/*
 * Mutable holder filled by setters; type, name, credentials, server and use_vlan are strings
 * stored unchecked.
 */
package com.drarano.dcc.master.data;

/**
 * An L2TP or PPTP connection from a provider profile. Unlike the other WAN types its nat,
 * firewall and igmp flags are booleans, false until set.
 */
public class VPN {
    /**
     * Type as text; nothing here limits it to L2TP or PPTP.
     */
    private String type;
    private String name;
    private String username;
    /**
     * Password held as a plain String for the object's lifetime.
     */
    private String password;
    private String server;
    private boolean nat;
    private boolean firewall;
    private boolean igmp;
    /**
     * A string, unlike the three boolean switches, so its value is kept exactly as set.
     */
    private String use_vlan;

    public VPN() {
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

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isNat() {
        return nat;
    }

    /**
     * Sets nat alone; firewall and igmp are independent and left unchanged.
     */
    public void setNat(boolean nat) {
        this.nat = nat;
    }

    public boolean isFirewall() {
        return firewall;
    }

    public void setFirewall(boolean firewall) {
        this.firewall = firewall;
    }

    public void setIgmp(boolean igmp) {
        this.igmp = igmp;
    }

    public void setUse_vlan(String use_vlan) {
        this.use_vlan = use_vlan;
    }
}
