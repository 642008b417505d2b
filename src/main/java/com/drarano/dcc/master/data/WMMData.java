/*
 * Serializable holder for four int parameters, AIFSN, CWMin, CWMax and TXOP, and two flags, ACM
 * and ACK. No ranges are enforced, so a CWMin larger than CWMax, for example, is stored as given.
 * A new instance starts with every int at 0 and both flags false.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

public class WMMData implements Serializable {
    private int AIFSN, CWMin, CWMax, TXOP;
    private boolean ACM, ACK;

    public int getAIFSN() {
        return AIFSN;
    }

    public void setAIFSN(int AIFSN) {
        this.AIFSN = AIFSN;
    }

    public int getCWMin() {
        return CWMin;
    }

    public void setCWMin(int CWMin) {
        this.CWMin = CWMin;
    }

    public int getCWMax() {
        return CWMax;
    }

    public void setCWMax(int CWMax) {
        this.CWMax = CWMax;
    }

    public int getTXOP() {
        return TXOP;
    }

    public void setTXOP(int TXOP) {
        this.TXOP = TXOP;
    }

    public boolean isACM() {
        return ACM;
    }

    public void setACM(boolean ACM) {
        this.ACM = ACM;
    }

    public boolean isACK() {
        return ACK;
    }

    public void setACK(boolean ACK) {
        this.ACK = ACK;
    }
}
