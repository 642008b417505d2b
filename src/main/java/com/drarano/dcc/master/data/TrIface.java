/*
 * Holds three strings: iface, l2_key and l3_key. They are set together through the three-argument
 * constructor or one at a time through setters, and the empty constructor leaves all three null.
 */
package com.drarano.dcc.master.data;

public class TrIface  {

    private String iface, l2_key, l3_key;

    public TrIface() {
    }

    public TrIface(String iface, String l2_key, String l3_key) {
        this.iface = iface;
        this.l2_key = l2_key;
        this.l3_key = l3_key;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public String getL2_key() {
        return l2_key;
    }

    public void setL2_key(String l2_key) {
        this.l2_key = l2_key;
    }

    public String getL3_key() {
        return l3_key;
    }

    public void setL3_key(String l3_key) {
        this.l3_key = l3_key;
    }
}
