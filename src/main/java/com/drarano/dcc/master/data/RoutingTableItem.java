/*
 * Mutable holder filled by setters; all six columns are strings, so mask, flags and metric are
 * never parsed or checked here, and Java serialization needs nothing more.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * One row of the device's routing table; every value is kept as text.
 */
public class RoutingTableItem implements Serializable {
    private String iface;
    private String gateway;
    private String destination;
    private String mask;
    /**
     * Raw flags text as received; no flag letters are decoded here.
     */
    private String flags;
    /**
     * Metric as text, so sorting by it sorts as strings: "10" comes before "9".
     */
    private String metric;

    public RoutingTableItem() {
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }
}
