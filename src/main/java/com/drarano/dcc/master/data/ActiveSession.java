/*
 * Plain mutable holder with one getter and setter per value, filled through setters; all five
 * values are strings, so ports and protocol are never parsed or checked here.
 */
package com.drarano.dcc.master.data;

/**
 * One active session (connection) through the device: source and destination address and
 * port, and the protocol.
 */
public class ActiveSession {
    private String sourceIp;
    /**
     * Port as text; an empty or non-numeric value is kept as given.
     */
    private String sourcePort;
    private String destinationIp;
    private String destinationPort;
    /**
     * Protocol as the text received, so its case and spelling are whatever the caller set.
     */
    private String protocolType;

    public ActiveSession() {
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public String getSourcePort() {
        return sourcePort;
    }

    public void setSourcePort(String sourcePort) {
        this.sourcePort = sourcePort;
    }

    public String getDestinationIp() {
        return destinationIp;
    }

    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
    }

    public String getDestinationPort() {
        return destinationPort;
    }

    public void setDestinationPort(String destinationPort) {
        this.destinationPort = destinationPort;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }
}
