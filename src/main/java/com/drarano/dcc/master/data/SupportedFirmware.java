/*
 * Describes one entry with a deviceName, a minFWVersion and an int fwUpdateTime. minFWVersion is
 * kept as a String, so any version comparison is left to the caller. Plain string comparison would
 * put "10.0" before "9.0".
 */
package com.drarano.dcc.master.data;

public class SupportedFirmware {
    private String deviceName;
    private String minFWVersion;
    private int fwUpdateTime;

    public SupportedFirmware() {
    }

    public SupportedFirmware(String deviceName, String minFWVersion, int fwUpdateTime) {
        this.deviceName = deviceName;
        this.minFWVersion = minFWVersion;
        this.fwUpdateTime = fwUpdateTime;
    }

    public int getFwUpdateTime() {
        return fwUpdateTime;
    }

    public void setFwUpdateTime(int fwUpdateTime) {
        this.fwUpdateTime = fwUpdateTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMinFWVersion() {
        return minFWVersion;
    }

    public void setMinFWVersion(String minFWVersion) {
        this.minFWVersion = minFWVersion;
    }
}
