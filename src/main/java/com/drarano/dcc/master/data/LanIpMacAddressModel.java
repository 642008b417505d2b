package com.drarano.dcc.master.data;

import android.view.View;

/**
 * An IP/MAC/host row of the LAN screen, with its row View and check state. The three-argument
 * constructor takes the IP first. Holds a strong reference to its View.
 */
public class LanIpMacAddressModel {
    private String ip;
    private String mac;
    private String host;
    private View view;
    private boolean isChecked;
    private boolean isFirst;

    public LanIpMacAddressModel() {
    }

    public LanIpMacAddressModel(String ip, String mac, String host) {
        this.ip = ip;
        this.mac = mac;
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
}
