/*
 * Pairs an Android ScanResult with a boolean isConnected flag, so one object carries a scan entry
 * and its connection status together. The no-argument constructor leaves scanResult null and
 * isConnected false.
 */
package com.drarano.dcc.master.data;

import android.net.wifi.ScanResult;

public class ScanResultWithConnectionStatus {
    private ScanResult scanResult;
    private boolean isConnected;

    public ScanResultWithConnectionStatus(){}

    public ScanResultWithConnectionStatus(ScanResult scanResult, boolean isConnected){
        this.scanResult = scanResult;
        this.isConnected = isConnected;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
