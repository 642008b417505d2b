/*
 * Adds UI state to the inherited host, ip and mac: the row View plus the isChecked and isFirst
 * flags, both false until set.
 */
package com.drarano.dcc.master.data;

import android.view.View;

import com.drarano.dcc.data.NeighbourNetInfo;

/**
 * An IP/MAC/host row of the LAN screen, with its row View and check state. The three-argument
 * constructor takes the IP first. Holds a strong reference to its View.
 */
public class LanIpMacAddressModel extends NeighbourNetInfo {
    private View view;
    private boolean isChecked;
    private boolean isFirst;

    public LanIpMacAddressModel() {
    }

    /**
     * Reorders its arguments into the parent's host, ip, mac order; mixing up the two classes'
     * constructor orders swaps fields without any error.
     */
    public LanIpMacAddressModel(String ip, String mac, String host) {
        super(host, ip, mac);
    }

    public View getView() {
        return view;
    }

    /**
     * Kept until replaced; passing null drops the reference.
     */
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
