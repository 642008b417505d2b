/*
 * Holds one multicast group entry: an address string, an iface string and a flag set through
 * setIpV4; the flag is never derived from the address, so callers must keep the two consistent.
 */
package com.drarano.dcc.master.data;

public class MulticastGroupItem {

    private String ipAddress;
    private String iface;
    private boolean isIpV4;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public boolean isIpV4() {
        return isIpV4;
    }

    public void setIpV4(boolean ipV4) {
        isIpV4 = ipV4;
    }
}
