/*
 * Builds the JSON string for a PPPoE WAN connection from a PPPOEGlobal object. init copies the
 * settings into locals and prepares two optional fragments, one for keep-alive and one for
 * dial-on-demand. It then concatenates one object keyed by the interface name, with an ethernet
 * layer and a services map keyed by the branch name. Service name, username and password are
 * escaped; the other values are inserted as returned.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.PPPOEGlobal;

public class InitPPPOEConnJson {

    public static String init(PPPOEGlobal pppoe){
        String iface = pppoe.getIface();
        String ifaceBr = pppoe.getIfaceBranch();
        String pppMtu = pppoe.getPppMtu();
        String name = pppoe.getName();
        String mtu = pppoe.getMtu();
        String mac = pppoe.getMac();
        String serviceName = pppoe.getService();
        String usernamePPP = pppoe.getUsername();
        String passwordPPP = pppoe.getPassword();
        Boolean noAuth = pppoe.getNoAuth();
        String algorithm = pppoe.getAuthAlgorithm();
        Boolean pppIpExtension = pppoe.getPppIpExtension();
        String statIpAddress = pppoe.getStatIPAddress();
        Boolean pppDebug = pppoe.getPppDebug();
        String portPPP = pppoe.getPort();
        Boolean enablePPP = pppoe.getEnable();

        Boolean gwif = pppoe.getGwif();
        String conType = pppoe.getContype();
        String type = pppoe.getType();
        Boolean nat = pppoe.getNat();
        Boolean firewall = pppoe.getFirewall();
        Boolean igmp = pppoe.getIgmp();
        Boolean ping = pppoe.getPing();
        Boolean tableAlt = pppoe.getTableAlt();
        Boolean rip = pppoe.getRip();

        String keepAliveJs = "";
        // When keep-alive is on, the fragment carries interval and fails, e.g. 30 and 3 give
        // "keep_alive":{"interval":30,"fails":3}, with a trailing comma because it is spliced in
        // before "gwif".
        if (pppoe.getKeepAlive()){
            keepAliveJs = "\"keep_alive\":" +  "{\"interval\":" + pppoe.getInterval() + ",\"fails\":" +  pppoe.getFails() + "},";
        }


        String onDemand = "";
        // With dial-on-demand on, the max idle time becomes "ondemand"; otherwise the key is
        // omitted. The trailing comma lets it sit before "table_alt".
        if (pppoe.getDialOnDemand()){
            onDemand = "\"ondemand\": " + pppoe.getMaxIdleTime() + ",";
        }



        // Fixed values include level 3, auto false, encrypt "0", and empty apn, dial number, extra
        // options and IPv4 DNS servers. "contype" and "wizard":true appear both inside the service
        // and at the interface level. mtu and pppMtu are written without quotes, so they must
        // already be valid JSON numbers.
        String newJson =  "{\"" + iface + "\":{\"enable\":true," +
                "\"mac\":\"" + mac + "\",\"mtu\":" + mtu + ",\"port\":\"" + portPPP + "\",\"type\":\"ethernet\"," +
                "\"is_wan\":true," +
                "\"services\":{\"" + ifaceBr + "\"" + ": {\"enable\":" + enablePPP + "," +
                "\"type\":\"" + type + "\"," +
                "\"servicename\":\"" + Utils.escapeJson(serviceName) +  "\"," +
                "\"username\":\"" + Utils.escapeJson(usernamePPP) +  "\"," +
                "\"password\":\"" + Utils.escapeJson(passwordPPP) +   "\"," +
                "\"mtu\":" + pppMtu + "," +
                "\"nat\":" + nat +  "," +
                "\"firewall\":" + firewall +  "," +
                "\"igmp\":" + igmp + "," + keepAliveJs +
                "\"gwif\":" + gwif + "," +
                "\"name\":\"" + name +  "\"" + "," +
                "\"contype\":\"" + conType + "\"," +
                "\"l2_iface\": \"" + iface + "\"," +
                "\"is_wan\": " + true + "," +
                "\"iface\": \"" + iface + "\"," +
                "\"level\":3," +
                "\"auto\":false," +
                "\"noauth\":" + noAuth +  "," +
                "\"encrypt\":\"0\"," +
                "\"auth\":\"" + algorithm +  "\"," +
                "\"apn\":\"\"," +
                "\"dial_num\":\"\"," +
                "\"ppp_ip_ext\":" + pppIpExtension  +  "," +
                "\"extra_options\":\"\"," +
                "\"static_ip\":\"" + statIpAddress + "\"," +
                "\"dns_prim\":\"" + "\",\"dns_sec\":\"" +  "\"," +
                "\"ppp_debug\":"  + pppDebug +  "," +
                "\"rip\":" + rip  +  "," + onDemand +
                "\"table_alt\":" + tableAlt  +  "," +
                "\"ping_respond\":" + ping  +  "}},\"contype\":\"" + conType + "\",\"wizard\":true}}";

        return newJson;

    }
}
