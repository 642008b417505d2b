/*
 * Mutable bean for one port key with three integer bandwidth figures: a maximum, an ingress and an
 * egress value. No code here ties ingress or egress to the maximum or sets units. Each int reads 0
 * until set, and the key reads null.
 */
package com.drarano.dcc.master.data;

public class BandwidthControlObject {

    private String portKey;
    private int maxBandwidth;
    private int ingressBandwidth;
    private int egressBandwidth;

    public String getPortKey() {
        return portKey;
    }

    public void setPortKey(String portKey) {
        this.portKey = portKey;
    }

    public int getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(int maxBandwidth) {
        this.maxBandwidth = maxBandwidth;
    }

    public int getIngressBandwidth() {
        return ingressBandwidth;
    }

    public void setIngressBandwidth(int ingressBandwidth) {
        this.ingressBandwidth = ingressBandwidth;
    }

    public int getEgressBandwidth() {
        return egressBandwidth;
    }

    public void setEgressBandwidth(int egressBandwidth) {
        this.egressBandwidth = egressBandwidth;
    }
}
