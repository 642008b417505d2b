/*
 * Holds one URL entry with its address, an isChecked flag, an isFromDevice flag, and the View,
 * position and tag bound to it. isFromDevice starts true, so an entry counts as from the device
 * unless setIsFromDevice(false) is called.
 */
package com.drarano.dcc.master.data;

import android.view.View;

public class URLAddressModel {
    private String  urlAddress;
    private boolean isChecked,isFromDevice=true;
    private View view;
    /**
     * position and tag have no access modifier, so classes in this package can read and write them
     * directly as well as through the getters.
     */
    int position,tag;

    public URLAddressModel(){

    }

    public URLAddressModel(String urlAddr){
        this.urlAddress = urlAddr;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isFromDevice() {
        return isFromDevice;
    }

    public void setIsFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
