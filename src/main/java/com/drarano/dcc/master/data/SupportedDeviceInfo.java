/*
 * Holds three values: isSupported, isVersionLower and an int fwUpdateTime. The no-argument
 * constructor leaves both flags false and fwUpdateTime 0, so a default instance reads as not
 * supported. The three-argument constructor sets all three fields at once.
 */
package com.drarano.dcc.master.data;

public class SupportedDeviceInfo {
    private boolean isSupported, isVersionLower;
    private int fwUpdateTime;

    public SupportedDeviceInfo() {
    }

    public SupportedDeviceInfo(boolean isSupported, boolean isVersionLower, int fwUpdateTime) {
        this.isSupported = isSupported;
        this.isVersionLower = isVersionLower;
        this.fwUpdateTime = fwUpdateTime;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public void setSupported(boolean supported) {
        isSupported = supported;
    }

    public boolean isVersionLower() {
        return isVersionLower;
    }

    public void setVersionLower(boolean versionLower) {
        isVersionLower = versionLower;
    }

    public int getFwUpdateTime() {
        return fwUpdateTime;
    }

    public void setFwUpdateTime(int fwUpdateTime) {
        this.fwUpdateTime = fwUpdateTime;
    }
}
