package com.drarano.dcc.data;

/**
 * The source and destination networks of one IPsec tunnel.
 */
public class IPsecNets {
    private String dest;
    private String source;

    public IPsecNets() {
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
