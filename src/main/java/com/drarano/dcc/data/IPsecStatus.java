/*
 * Holds a tunnel's state, time, packet and byte counters in each direction, and two endpoint
 * fields, all as ints. Only setters exist, so nothing in this class reads the values back.
 */
package com.drarano.dcc.data;

import java.io.Serializable;

/**
 * Counters and state of one IPsec tunnel, all ints as the device reports them (left_ip and
 * right_ip included).
 */
public class IPsecStatus implements Serializable {
    private int state;
    private int time;
    private int packets_in;
    private int packets_out;
    /**
     * bytes_in and bytes_out are ints, so they hold at most 2,147,483,647; they cannot carry a
     * larger count.
     */
    private int bytes_in;
    private int bytes_out;
    private int left_ip;
    private int right_ip;

    public IPsecStatus() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setPackets_in(int packets_in) {
        this.packets_in = packets_in;
    }

    public void setPackets_out(int packets_out) {
        this.packets_out = packets_out;
    }

    public void setBytes_in(int bytes_in) {
        this.bytes_in = bytes_in;
    }

    public void setBytes_out(int bytes_out) {
        this.bytes_out = bytes_out;
    }

    public void setLeft_ip(int left_ip) {
        this.left_ip = left_ip;
    }

    public void setRight_ip(int right_ip) {
        this.right_ip = right_ip;
    }
}
