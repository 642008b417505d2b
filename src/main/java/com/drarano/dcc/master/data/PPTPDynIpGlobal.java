/*
 * Bundles a PPPOEGlobal with a DynamicIPGlobal under WanConnGeneral, so a connection needing both
 * is passed as one object. Both parts are null until their setters run.
 */
package com.drarano.dcc.master.data;

public class PPTPDynIpGlobal extends WanConnGeneral {
    private PPPOEGlobal pppoe;
    private DynamicIPGlobal dynamicIP;

    public PPPOEGlobal getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPOEGlobal pppoe) {
        this.pppoe = pppoe;
    }

    public DynamicIPGlobal getDynamicIP() {
        return dynamicIP;
    }

    public void setDynamicIP(DynamicIPGlobal dynamicIP) {
        this.dynamicIP = dynamicIP;
    }
}
