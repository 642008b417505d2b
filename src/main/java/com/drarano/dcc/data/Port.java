/*
 * A bean describing one port by its name and interface, with two flags: status and whether it is a
 * WAN port.
 */
package com.drarano.dcc.data;

public class Port {
    private String name;
    private String iface;
    private boolean status;
    private boolean isWan;

    /**
     * Both strings start as null and both flags as false.
     */
    public Port() {}
    /**
     * The arguments follow field order. The two booleans sit next to each other, so swapping
     * status and isWan still compiles.
     */
    public Port(String name, String iface, boolean status, boolean isWan) {
        this.name = name;
        this.iface = iface;
        this.status = status;
        this.isWan = isWan;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isWan() {
        return isWan;
    }

    public void setWan(boolean wan) {
        isWan = wan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
