/*
 * Converts a DynamicIPGlobal into the JSON for an Ethernet WAN interface whose single service gets
 * its address by DHCP. The static init method copies each getter into a local and writes it into
 * one nested object, keyed first by the interface name and then by the branch name, giving the
 * shape {iface:{...,services:{branch:{...}}}}. The interface-level enable, the ethernet type,
 * dhcp, is_wan and level 3 are fixed, and everything else comes from the argument.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.DynamicIPGlobal;

public class InitDynamicIPConnJson {
    public static String init(DynamicIPGlobal dynamicIP) {
        String iface =dynamicIP.getIface();
        String ifaceBranch = dynamicIP.getIfaceBranch();
        String port = dynamicIP.getPort();
        Boolean enable = dynamicIP.getEnable();
        Boolean gwif = dynamicIP.getGwif();
        String conType = dynamicIP.getContype();
        String type = dynamicIP.getType();
        String name = dynamicIP.getName();
        String mac = dynamicIP.getMac();
        String mtu = dynamicIP.getMtu();
        Boolean nat = dynamicIP.getNat();
        Boolean firewall = dynamicIP.getFirewall();
        Boolean igmp = dynamicIP.getIgmp();
        Boolean ping = dynamicIP.getPing();
        Boolean tableAlt = dynamicIP.getTableAlt();
        Boolean rip = dynamicIP.getRip();
        Boolean obtainsAuto = dynamicIP.getObtainsAuto();
        // dns_prim and dns_sec are taken as they are and written inside quotes even when
        // dns_from_dhcp, taken from getObtainsAuto, is true. The receiver therefore gets both the
        // flag and whatever addresses the object holds.
        String dns_prim = dynamicIP.getDns_prim();
        String dns_sec = dynamicIP.getDns_sec();
        String vendorId = dynamicIP.getVendorId();
        String hostname = dynamicIP.getHostname();

        // mtu is written unquoted, so it must hold numeric text, while port, mac and name are
        // quoted. iface appears three times, as the outer key, l2_iface and iface. The four
        // closing braces end the service, the services map, the interface and the outer object.
        String newJson = new StringBuilder()
                .append("{\"").append(iface).append("\": {\"enable\":true,\"mac\":\"").append(mac).append("\",")
                .append("\"mtu\":").append(mtu).append(",")
                .append("\"port\":\"").append(port).append("\",\"type\":\"ethernet\",\"is_wan\": true,")
                .append("\"services\": {\"").append(ifaceBranch).append("\": {\"enable\": ").append(enable).append(",")
                .append("\"gwif\":").append(gwif).append(",")
                .append("\"nat\": ").append(nat).append(",")
                .append("\"firewall\": ").append(firewall).append(",")
                .append("\"type\": \"").append(type).append("\",")
                .append("\"dhcp\": true,")
                .append("\"igmp\": ").append(igmp).append(",")
                .append("\"l2_iface\": \"").append(iface).append("\",")
                .append("\"is_wan\": ").append(true).append(",")
                .append("\"iface\": \"").append(iface).append("\",")
                .append("\"level\": 3,")
                .append("\"dns_from_dhcp\":").append(obtainsAuto).append(",")
                .append("\"dns_prim\":").append("\"").append(dns_prim).append("\",")
                .append("\"dns_sec\":").append("\"").append(dns_sec).append("\",")
                .append("\"vendor_id\": \"").append(vendorId).append("\",")
                .append("\"hostname\": \"").append(hostname).append("\",")
                .append("\"contype\":\"").append(conType).append("\",\"name\":\"").append(name).append("\",")
                .append("\"rip\":").append(rip).append(",")
                .append("\"table_alt\":").append(tableAlt).append(",")
                .append("\"ping_respond\":").append(ping).append("}}}}")
                .toString();
        return newJson;
    }
}
