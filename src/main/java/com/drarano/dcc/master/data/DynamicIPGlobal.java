/*
 * Adds IPv4 DNS, vendor ID, hostname and an automatic-address switch on top of WanConnGeneral.
 */
package com.drarano.dcc.master.data;

public class DynamicIPGlobal extends WanConnGeneral{

    private String dns_prim;
    private String dns_sec;
    private String vendorId;
    private String hostname;
    /**
     * A boxed Boolean, so it is null until set; unboxing it into a boolean before then throws
     * NullPointerException.
     */
    private Boolean obtainsAuto;

    public Boolean getObtainsAuto() {
        return obtainsAuto;
    }

    public void setObtainsAuto(Boolean obtainsAuto) {
        this.obtainsAuto = obtainsAuto;
    }

    public String getDns_prim() {
        return dns_prim;
    }

    public void setDns_prim(String dns_prim) {
        this.dns_prim = dns_prim;
    }

    public String getDns_sec() {
        return dns_sec;
    }

    public void setDns_sec(String dns_sec) {
        this.dns_sec = dns_sec;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

}
