/*
 * Holds roaming settings as a mutable bean. It has an enable flag; quality limit, quality width
 * and max-timeout values, each with a 5g-suffixed counterpart; a port number; and the mcSwitch,
 * mcGroupAddr and mcTTL values. Nothing is validated: ints default to 0, booleans to false and
 * mcGroupAddr to null until set.
 */
package com.drarano.dcc.master.data;

public class RoamingObject {

    private boolean enable,mcSwitch;
    /**
     * qualityLimit, qualityWidth and maxTimeout each have a 5g-suffixed twin. Setting one never
     * changes the other, so both must be filled when both are used.
     */
    private int qualityLimit,qualityWidth,maxTimeout,maxTimeout5g,qualityLimit5g,qualityWidth5g,portno;
    /**
     * mcGroupAddr is a free string, and no address format is checked.
     */
    private String mcGroupAddr;

    public int getMcTTL() {
        return mcTTL;
    }

    public void setMcTTL(int mcTTL) {
        this.mcTTL = mcTTL;
    }

    /**
     * Although mcTTL is declared after its accessors, field order does not matter to them, and it
     * still defaults to 0.
     */
    private int mcTTL;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getQualityLimit() {
        return qualityLimit;
    }

    public void setQualityLimit(int qualityLimit) {
        this.qualityLimit = qualityLimit;
    }

    public int getQualityWidth() {
        return qualityWidth;
    }

    public void setQualityWidth(int qualityWidth) {
        this.qualityWidth = qualityWidth;
    }

    public int getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(int maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public int getQualityLimit5g() {
        return qualityLimit5g;
    }

    public void setQualityLimit5g(int qualityLimit5g) {
        this.qualityLimit5g = qualityLimit5g;
    }

    public int getQualityWidth5g() {
        return qualityWidth5g;
    }

    public void setQualityWidth5g(int qualityWidth5g) {
        this.qualityWidth5g = qualityWidth5g;
    }

    public int getMaxTimeout5g() {
        return maxTimeout5g;
    }

    public void setMaxTimeout5g(int maxTimeout5g) {
        this.maxTimeout5g = maxTimeout5g;
    }

    public int getPortno() {
        return portno;
    }

    public void setPortno(int portno) {
        this.portno = portno;
    }

    public boolean isMcSwitch() {
        return mcSwitch;
    }

    public void setMcSwitch(boolean mcSwitch) {
        this.mcSwitch = mcSwitch;
    }

    public String getMcGroupAddr() {
        return mcGroupAddr;
    }

    public void setMcGroupAddr(String mcGroupAddr) {
        this.mcGroupAddr = mcGroupAddr;
    }
}
