/*
 * Bundles a PPPOEGlobal with a StaticIPGlobal under WanConnGeneral, so a connection needing both
 * is passed as one object. Both parts are null until their setters run.
 */
package com.drarano.dcc.master.data;

public class PPTPStaticIpGlobal extends WanConnGeneral {
    private PPPOEGlobal pppoe;
    private StaticIPGlobal staticIP;

    public StaticIPGlobal getStaticIP() {
        return staticIP;
    }

    public void setStaticIP(StaticIPGlobal staticIP) {
        this.staticIP = staticIP;
    }

    public PPPOEGlobal getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPOEGlobal pppoe) {
        this.pppoe = pppoe;
    }
}
