/*
 * Mutable DNS setting: two switches, the server, interface and tag strings, and an availability
 * flag. getClone and isEquals both work on the five constructor fields only, so availability is
 * never copied or compared.
 */
package com.drarano.dcc.master.data;

public class DNSObject implements Cloneable {

    private boolean isManualEnable;
    private boolean isDefGwEnable;

    private String servers;
    private String ifname;
    private String contag;

    /**
     * Outside the constructor, so it is false on any new or cloned object until setAvailable is
     * called.
     */
    private boolean isAvailable;

    public DNSObject(boolean isManualEnable, boolean isDefGwEnable, String servers, String ifname, String contag) {
        this.isManualEnable = isManualEnable;
        this.isDefGwEnable = isDefGwEnable;
        this.servers = servers;
        this.ifname = ifname;
        this.contag = contag;
    }

    public DNSObject() {
    }

    public boolean isManualEnable() {
        return isManualEnable;
    }

    public void setManualEnable(boolean manualEnable) {
        isManualEnable = manualEnable;
    }

    public boolean isDefGwEnable() {
        return isDefGwEnable;
    }

    public void setDefGwEnable(boolean defGwEnable) {
        isDefGwEnable = defGwEnable;
    }

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public String getIfname() {
        return ifname;
    }

    public void setIfname(String ifname) {
        this.ifname = ifname;
    }

    public String getContag() {
        return contag;
    }

    public void setContag(String contag) {
        this.contag = contag;
    }

    public boolean isAvailable() {
        return this.isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Builds a new object through the constructor instead of Object.clone; the copy shares the
     * same String values, and its isAvailable is false whatever this one holds.
     */
    public DNSObject getClone() {
        return new DNSObject(this.isManualEnable, this.isDefGwEnable, this.servers, this.ifname, this.contag);
    }

    /**
     * Compares the three strings with equals and the two switches with ==. Calling equals on the
     * argument's strings throws NullPointerException when any of them is null, so all three must
     * be set on the argument. Two objects that differ only in isAvailable compare as equal.
     */
    public boolean isEquals(DNSObject dnsObject) {
        return (dnsObject.getServers().equals(this.servers)
                && dnsObject.getIfname().equals(this.ifname)
                && dnsObject.getContag().equals(this.contag)
                && dnsObject.isDefGwEnable() == this.isDefGwEnable
                && dnsObject.isManualEnable() == this.isManualEnable);
    }
}
