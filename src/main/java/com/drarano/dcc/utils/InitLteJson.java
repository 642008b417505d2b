/*
 * Builds a JSON string that configures an LTE WAN interface from an LteGlobal object. init reads
 * each getter into a local and, when requested, prepares a login and password fragment. It then
 * concatenates one object keyed by the interface name, holding a services map keyed by the branch
 * name. Some values never depend on input: the interface is enabled with type "lte", DHCP is on,
 * level is 3, and rip, igmp and table_alt are false.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.LteGlobal;

public class InitLteJson {

    public static String init(LteGlobal lteGlobal){
        String iface = lteGlobal.getIface();
        String ifaceBranch = lteGlobal.getIfaceBranch();
        String port = lteGlobal.getPort();
        Boolean enable = lteGlobal.getEnable();
        Boolean gwif = lteGlobal.getGwif();
        String conType = lteGlobal.getContype();
        String type = lteGlobal.getType();
        String name = lteGlobal.getName();
        Boolean nat = lteGlobal.getNat();
        Boolean firewall = lteGlobal.getFirewall();
        Boolean ping = lteGlobal.getPing();
        Boolean obtainsAuto = lteGlobal.getObtainsAuto();
        String dns_prim = lteGlobal.getDns_prim();
        String dns_sec = lteGlobal.getDns_sec();
        String vendorId = lteGlobal.getVendorId();
        String hostname = lteGlobal.getHostname();
        int mode = lteGlobal.getMode();
        String apn = lteGlobal.getApn();
        boolean isSetsLogPas = lteGlobal.isSetPass();
        String username = lteGlobal.getUsername();
        String pass = lteGlobal.getPassword();
        String usernamePass = "";
        // The credentials fragment ends with its own comma so it can sit between "apn" and
        // "dns_from_dhcp"; when isSetPass is false both keys are left out rather than sent empty.
        if (isSetsLogPas){
            usernamePass = "\"login\": \"" + Utils.escapeJson(username) + "\",\"password\": \"" + Utils.escapeJson(pass) + "\",";
        }

        // The outer "enable" is hard-coded true while the service "enable" comes from input.
        // Boolean locals print as true, false or null through concatenation. Only login and
        // password are escaped; every other string is inserted as returned.
        String newJson =  "{\"" + iface + "\": {\"enable\":true,\"port\":\"" + port + "\",\"type\":\"lte\",\"is_wan\": true,\"mode\":" + mode + "," +
                "\"services\": {\"" + ifaceBranch + "\": {\"enable\": " + enable + "," +
                "\"gwif\":" + gwif + "," +
                "\"nat\": " + nat + "," +
                "\"firewall\": " + firewall + "," +
                "\"type\": \"" + type + "\"" + "," +
                "\"dhcp\": true," +
                "\"l2_iface\": \"" + iface + "\"," +
                "\"is_wan\": " + true + "," +
                "\"iface\": \"" + iface + "\"," +
                "\"level\": 3," +
                "\"apn\": \"" + apn + "\"," +
                usernamePass +
                "\"dns_from_dhcp\":" + obtainsAuto + "," +
                "\"dns_prim\":\"" +  dns_prim + "\",\"dns_sec\":\"" + dns_sec + "\"," +
                "\"vendor_id\": \"" + vendorId + "\"" + "," +
                "\"hostname\": \"" + hostname + "\"" + "," +
                "\"contype\":\"" + conType + "\"," +
                "\"name\":\"" + name + "\"" + "," +
                "\"ping_respond\":" + ping + "," +
                "\"rip\":" + false + "," +
                "\"igmp\": " + false + "," +
                "\"table_alt\":" + false + "}}}}";

        return newJson;

    }
}
