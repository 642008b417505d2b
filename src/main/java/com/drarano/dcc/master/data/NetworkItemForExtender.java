/*
 * Holds one network entry's attributes in a mutable bean: sig, channel and width as ints, and
 * wmode, ssid, bssid, sec and nt as strings, each with a plain getter and setter.
 */
package com.drarano.dcc.master.data;

public class NetworkItemForExtender {
    /**
     * With only the implicit constructor, the int fields start at 0 and the String fields at null
     * until their setters run, so a sig or channel of 0 cannot be told apart from one never set.
     */
    private int sig;
    private String wmode;
    private int channel;
    private String ssid;
    private String bssid;
    private String sec;
    private int width;
    private String nt;

    public String getNt() {
        return nt;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public String getWmode() {
        return wmode;
    }

    public void setWmode(String wmode) {
        this.wmode = wmode;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getSig() {
        return sig;
    }

    public void setSig(int sig) {
        this.sig = sig;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
