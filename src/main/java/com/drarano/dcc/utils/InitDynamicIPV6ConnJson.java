/*
 * Builds the IPv6 counterpart of the dynamic Ethernet WAN JSON from a DynamicIPv6Global: one
 * interface object keyed by its name, holding a services map with a single branch entry. The
 * static init reads each setting into a local and emits it in a fixed order. Alongside the usual
 * service keys it adds the address-source flags ipv6_by_slaac, ipv6_by_dhcpv6, ipv6_auto and
 * ipv6_by_dhcpv6_pd, the slaac flag, IPv6 DNS servers and an IPv6 gateway address. No state is
 * shared between calls.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.DynamicIPv6Global;

public class InitDynamicIPV6ConnJson {
    public static String init(DynamicIPv6Global dynamicIPv6) {
        String iface = dynamicIPv6.getIface();
        String ifaceBranch = dynamicIPv6.getIfaceBranch();
        String conType = dynamicIPv6.getContype();
        String type = dynamicIPv6.getType();
        String port = dynamicIPv6.getPort();
        Boolean enable = dynamicIPv6.getEnable();
        Boolean gwif = dynamicIPv6.getGwif();
        String name = dynamicIPv6.getName();
        String mac = dynamicIPv6.getMac();
        String mtu = dynamicIPv6.getMtu();
        Boolean nat = dynamicIPv6.getNat();
        Boolean firewall = dynamicIPv6.getFirewall();
        Boolean ping = dynamicIPv6.getPing();
        Boolean tableAlt = dynamicIPv6.getTableAlt();
        Boolean rip = dynamicIPv6.getRip();
        Boolean obtainsAuto = dynamicIPv6.getObtainsDNSAuto();
        // Each of these Boolean flags is written bare, so true appears as true and a null value as
        // the JSON literal null.
        Boolean slaac = dynamicIPv6.getSlaac();
        Boolean ipv6ByAuto = dynamicIPv6.getIpv6Auto();
        Boolean ipv6BySlaac = dynamicIPv6.getIpv6BySlaac();
        Boolean ipv6ByDhcpv6 = dynamicIPv6.getIpv6ByDhcpv6();
        Boolean ipv6ByDhcpv6Pd = dynamicIPv6.getIpv6ByDhcpv6Pd();
        String dns_prim = dynamicIPv6.getDns_primV6();
        String dns_sec = dynamicIPv6.getDns_secV6();
        String gwip = dynamicIPv6.getGwipv6();

        // The stored gateway flag goes to gwifv6 while gwif is always written as false, and igmp
        // is fixed to false because no IGMP setting is read here. The \n after each address-source
        // flag only adds whitespace between tokens, which JSON parsers ignore. gwipv6, dns_primv6
        // and dns_secv6 are quoted text, and mtu must be numeric text because it is unquoted.
        String newJson = new StringBuilder()
                .append("{\"").append(iface).append("\": {\"enable\":true,\"mac\":\"").append(mac).append("\",")
                .append("\"mtu\":").append(mtu).append(",")
                .append("\"port\":\"").append(port).append("\",\"type\":\"ethernet\",\"is_wan\": true,")
                .append("\"services\": {\"").append(ifaceBranch).append("\": {\"enable\": ").append(enable).append(",")
                .append("\"gwif\":").append(false).append(",")
                .append("\"gwifv6\":").append(gwif).append(",")
                .append("\"nat\": ").append(nat).append(",")
                .append("\"firewall\": ").append(firewall).append(",")
                .append("\"type\": \"").append(type).append("\",")
                .append("\"dhcp\": true,")
                .append("\"igmp\": ").append(false).append(",")
                .append("\"l2_iface\": \"").append(iface).append("\",")
                .append("\"is_wan\": ").append(true).append(",")
                .append("\"iface\": \"").append(iface).append("\",")
                .append("\"level\": 3,")
                .append("\"ipv6_by_slaac\":").append(ipv6BySlaac).append(",\n")
                .append("\"ipv6_by_dhcpv6\":").append(ipv6ByDhcpv6).append(",\n")
                .append("\"ipv6_auto\":").append(ipv6ByAuto).append(",\n")
                .append("\"ipv6_by_dhcpv6_pd\":").append(ipv6ByDhcpv6Pd).append(",\n")
                .append("\"slaac\":").append(slaac).append(",")
                .append("\"dns_from_dhcp\":").append(obtainsAuto).append(",")
                .append("\"dns_primv6\":").append("\"").append(dns_prim).append("\",")
                .append("\"dns_secv6\":").append("\"").append(dns_sec).append("\",")
                .append("\"gwipv6\": ").append("\"").append(gwip).append("\",")
                .append("\"contype\":\"").append(conType).append("\",\"name\":\"").append(name).append("\",")
                .append("\"rip\":").append(rip).append(",")
                .append("\"table_alt\":").append(tableAlt).append(",")
                .append("\"ping_respond\":").append(ping).append("}}}}")
                .toString();
        return newJson;
    }
}
