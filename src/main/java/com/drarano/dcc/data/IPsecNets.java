/*
 * Holds one tunnel's source and destination networks as plain strings, filled through setters
 * after the no-argument constructor, and is Serializable as a whole.
 */
package com.drarano.dcc.data;

import java.io.Serializable;

/**
 * The source and destination networks of one IPsec tunnel.
 */
public class IPsecNets implements Serializable {
    private String dest;
    private String source;

    public IPsecNets() {
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
