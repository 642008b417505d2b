/*
 * Holder for an interface's key, type and port, all strings; the fields are package-private, so
 * code in this package can set them directly.
 */
package com.drarano.dcc.master.data;

public class IfaceInfo {

    String ifaceKey;
    String ifaceType;
    String ifacePort;

    public String getIfaceKey() {
        return ifaceKey;
    }

    public void setIfaceKey(String ifaceKey) {
        this.ifaceKey = ifaceKey;
    }

    public String getIfaceType() {
        return ifaceType;
    }

    public void setIfaceType(String ifaceType) {
        this.ifaceType = ifaceType;
    }

    public String getIfacePort() {
        return ifacePort;
    }

    public void setIfacePort(String ifacePort) {
        this.ifacePort = ifacePort;
    }
}
