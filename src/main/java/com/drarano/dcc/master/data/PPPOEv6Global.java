/*
 * Combines a PPPOEGlobal and a DynamicIPv6Global under one WanConnGeneral, so both groups of
 * settings travel as one object. Each part starts null and is set on its own.
 */
package com.drarano.dcc.master.data;

public class PPPOEv6Global extends WanConnGeneral {
    private PPPOEGlobal pppoeGlobal;
    private DynamicIPv6Global dynamicIPv6Global;

    public PPPOEGlobal getPppoeGlobal() {
        return pppoeGlobal;
    }

    public void setPppoeGlobal(PPPOEGlobal pppoeGlobal) {
        this.pppoeGlobal = pppoeGlobal;
    }

    public DynamicIPv6Global getDynamicIPv6Global() {
        return dynamicIPv6Global;
    }

    public void setDynamicIPv6Global(DynamicIPv6Global dynamicIPv6Global) {
        this.dynamicIPv6Global = dynamicIPv6Global;
    }
}
