/*
 * Produces the JSON for creating a dynamic-address Ethernet WAN on the given interface name. MTU
 * and port come from the device's current WAN info, and the remaining settings come from an
 * IpoeDynamic. Unlike the other builders here, it fills in defaults itself: DNS falls back to
 * DHCP, and nat, firewall and igmp fall back to true.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.master.data.IpoeDynamic;

public class InitDynamicIpJson {

    public static String init (String iface,IpoeDynamic ipoeDynamic, DeviceWanInfo devWanInfo) {
        boolean dns_from_dhcp = true;
        String dns_prim = "";
        String dns_sec = "";
        if (!Utils.isEmpty(ipoeDynamic.getDns_prim())) {
            dns_from_dhcp = false;
            dns_prim = ipoeDynamic.getDns_prim();
            if (!Utils.isEmpty(ipoeDynamic.getDns_sec())) {
                dns_sec = ipoeDynamic.getDns_sec();
            }
        }
        // These three settings arrive as strings and are appended without quotes, so they must be
        // the text true or false; an empty value becomes true.
        String nat;
        if (!Utils.isEmpty(ipoeDynamic.getNat())) {
            nat = ipoeDynamic.getNat();
        } else {
            nat = "true";
        }
        String firewall;
        if (!Utils.isEmpty(ipoeDynamic.getFirewall())) {
            firewall = ipoeDynamic.getFirewall();
        } else {
            firewall = "true";
        }
        String igmp;
        if (!Utils.isEmpty(ipoeDynamic.getIgmp())) {
            igmp = ipoeDynamic.getIgmp();
        } else {
            igmp = "true";
        }

        // The service is keyed by the literal create, its type is always ip and its contype always
        // dynamic, and only the DNS values and the name go through Utils.escapeJson.
        String newJson = new StringBuilder()
                .append("{\"").append(iface).append("\": {\"enable\":true,")
                .append("\"mtu\":").append(devWanInfo.getMtu()).append(",")
                .append("\"port\":\"").append(devWanInfo.getPort()).append("\",\"type\":\"ethernet\",\"is_wan\": true,")
                .append("\"services\": {\"create\": {\"enable\": true,")
                .append("\"nat\": ").append(nat).append(",")
                .append("\"firewall\": ").append(firewall).append(",")
                .append("\"type\": \"ip\",")
                .append("\"dhcp\": true,")
                .append("\"igmp\": ").append(igmp).append(",")
                .append("\"dns_from_dhcp\":").append(dns_from_dhcp).append(",")
                .append("\"dns_prim\":").append("\"").append(Utils.escapeJson(dns_prim)).append("\",")
                .append("\"dns_sec\":").append("\"").append(Utils.escapeJson(dns_sec)).append("\",")
                .append("\"contype\":\"dynamic\",")
                .append("\"name\":\"").append(Utils.escapeJson(ipoeDynamic.getName())).append("\"")
                .append("}}}}")
                .toString();
        return newJson;
    }

}
