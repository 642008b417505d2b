/*
 * Holds a static IPv6 setup as four strings: ipV6, gwipV6, dns_primV6 and dns_secV6. The values
 * are neither parsed nor checked, so any text, including an empty string, is stored and returned
 * as given.
 */
package com.drarano.dcc.master.data;

public class StaticIpV6Global extends WanConnGeneral {


    private String ipV6,gwipV6,dns_primV6,dns_secV6;

    public String getIpV6() {
        return ipV6;
    }

    public void setIpV6(String ipV6) {
        this.ipV6 = ipV6;
    }

    public String getGwipV6() {
        return gwipV6;
    }

    public void setGwipV6(String gwipV6) {
        this.gwipV6 = gwipV6;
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
}
