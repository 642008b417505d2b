/*
 * Mutable holder for three multi-BSSID counts; each int reads 0 until set, and no code here keeps
 * the current value at or below the maximum.
 */
package com.drarano.dcc.master.data;

public class GuestAccessMBSSID {

    //Multi Bss id parameters
    private int mbssidNum;
    private int mbssidCur;
    private int mbssidMax;

    public int getMbssidNum() {
        return mbssidNum;
    }

    public void setMbssidNum(int mbssidNum) {
        this.mbssidNum = mbssidNum;
    }

    public int getMbssidCur() {
        return mbssidCur;
    }

    public void setMbssidCur(int mbssidCur) {
        this.mbssidCur = mbssidCur;
    }

    public int getMbssidMax() {
        return mbssidMax;
    }

    public void setMbssidMax(int mbssidMax) {
        this.mbssidMax = mbssidMax;
    }
}
