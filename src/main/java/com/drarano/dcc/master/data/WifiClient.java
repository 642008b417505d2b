/*
 * Describes one client device seen on the network: MAC, IP, hostname, display name, band, and
 * whether it connects over WLAN, is blocked or is reachable, plus two list positions. It is
 * Serializable, and all its fields are strings, ints or booleans, so an instance serializes as a
 * whole.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

public class WifiClient implements Serializable {

    private String mac;
    /**
     * Together with reachable starting as true, a freshly built client is named LAN, reachable and
     * not blocked until its setters say otherwise.
     */
    private String name="LAN";
    private String ip;
    private String hostname;
    private boolean isWlan;        //тип подключения(WLAN or LAN)
    private boolean isBlocked;
    /**
     * Both positions default to zero, which is also a valid first index, so a zero alone does not
     * show that a position was set.
     */
    private int pos;
    private boolean reachable=true;

   //помним, где был удаляемый(обновляемый) элемент
    private int positonForRemoving;
    private String band;

    public WifiClient() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public boolean isWlan() {
        return isWlan;
    }

    public void setWlan(boolean wlan) {
        isWlan = wlan;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public int getPositonForRemoving() {
        return positonForRemoving;
    }

    public void setPositonForRemoving(int positonForRemoving) {
        this.positonForRemoving = positonForRemoving;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

}
