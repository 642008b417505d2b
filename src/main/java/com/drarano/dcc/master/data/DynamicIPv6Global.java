/*
 * Adds IPv6 settings on top of WanConnGeneral: primary and secondary DNS, a gateway address, and
 * switches for automatic addressing, DHCPv6, SLAAC, prefix delegation and automatic DNS.
 */
package com.drarano.dcc.master.data;

public class DynamicIPv6Global extends WanConnGeneral {

    private String dns_primV6;
    private String dns_secV6;
    /**
     * The switches are boxed Booleans, so each reads null until set and throws
     * NullPointerException if unboxed before then; check for null or set them all first.
     */
    private Boolean ipv6Auto;
    private Boolean ipv6ByDhcpv6;
    /**
     * Kept apart from the slaac field below; each has its own accessor pair, and setting one
     * leaves the other unchanged.
     */
    private Boolean ipv6BySlaac;
    private Boolean ipv6ByDhcpv6Pd;
    /**
     * Held as a plain string; no address format is checked here.
     */
    private String gwipv6;
    private Boolean slaac;
    private Boolean obtainsDNSAuto;

    public Boolean getObtainsDNSAuto() {
        return obtainsDNSAuto;
    }

    public void setObtainsDNSAuto(Boolean obtainsDNSAuto) {
        this.obtainsDNSAuto = obtainsDNSAuto;
    }

    public Boolean getIpv6BySlaac() {
        return ipv6BySlaac;
    }

    public void setIpv6BySlaac(Boolean ipv6BySlaac) {
        this.ipv6BySlaac = ipv6BySlaac;
    }

    public Boolean getSlaac() {
        return slaac;
    }

    public void setSlaac(Boolean slaac) {
        this.slaac = slaac;
    }

    public Boolean getIpv6ByDhcpv6() {
        return ipv6ByDhcpv6;
    }

    public void setIpv6ByDhcpv6(Boolean ipv6ByDhcpv6) {
        this.ipv6ByDhcpv6 = ipv6ByDhcpv6;
    }

    public Boolean getIpv6Auto() {
        return ipv6Auto;
    }

    public void setIpv6Auto(Boolean ipv6Auto) {
        this.ipv6Auto = ipv6Auto;
    }

    public Boolean getIpv6ByDhcpv6Pd() {
        return ipv6ByDhcpv6Pd;
    }

    public void setIpv6ByDhcpv6Pd(Boolean ipv6ByDhcpv6Pd) {
        this.ipv6ByDhcpv6Pd = ipv6ByDhcpv6Pd;
    }

    public String getDns_primV6() {
        return dns_primV6;
    }

    public void setDns_primV6(String dns_primV6) {
        this.dns_primV6 = dns_primV6;
    }

    public String getDns_secV6() {
        return dns_secV6;
    }

    public void setDns_secV6(String dns_secV6) {
        this.dns_secV6 = dns_secV6;
    }

    public String getGwipv6() {
        return gwipv6;
    }

    public void setGwipv6(String gwipv6) {
        this.gwipv6 = gwipv6;
    }

}
