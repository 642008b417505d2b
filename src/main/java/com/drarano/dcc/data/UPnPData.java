/*
 * Mutable holder filled field by field; since ports and timestamp are strings, any numeric check
 * or conversion is left to whoever reads them.
 */
package com.drarano.dcc.data;

/**
 * One UPnP port mapping as the device reports it; every value is kept as text.
 */
public class UPnPData {
    private String protocol;
    /**
     * External port as text, so comparing as strings treats "080" and "80" as different.
     */
    private String ext_port;
    private String addr;
    private String port;
    /**
     * timestamp is kept as raw text and is not parsed into a time.
     */
    private String timestamp;
    private String descr;

    public UPnPData() {
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getExt_port() {
        return ext_port;
    }

    public void setExt_port(String ext_port) {
        this.ext_port = ext_port;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
