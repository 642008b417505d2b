/*
 * Pairs a device's saved details with a Wi-Fi ScanResult, plus a flag marking one entry as
 * current.
 */
package com.drarano.dcc.master.data;

import android.net.wifi.ScanResult;

public class GlobalDevInfoWithScanResult {

    private GlobalDeviceInfo connectedDevice;
    private ScanResult scanResult;
    /**
     * Not taken by the constructor, so it stays false until setIsCurrent is called.
     */
    private boolean isCurrent;

    public GlobalDevInfoWithScanResult(GlobalDeviceInfo connectedDevice, ScanResult scanResults) {
        this.connectedDevice = connectedDevice;
        this.scanResult = scanResults;
    }

    public GlobalDeviceInfo getConnectedDevice() {
        return connectedDevice;
    }

    public void setConnectedDevice(GlobalDeviceInfo connectedDevice) {
        this.connectedDevice = connectedDevice;
    }

    /**
     * Writes the same field as setScanResult below; the two setters are interchangeable.
     */
    public void setScanResults(ScanResult scanResults) {
        this.scanResult = scanResults;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }
}
