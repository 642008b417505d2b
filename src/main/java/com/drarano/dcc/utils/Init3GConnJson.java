/*
 * Turns a Global3G settings object into one JSON string for a 3G WAN interface with a single PPP
 * service beneath it. The static init method reads every setting into a local, builds two optional
 * fragments for keep-alive and dial on demand, and then appends everything in a fixed key order.
 * No state is kept between calls. The only output is the returned text, and igmp, rip, table_alt
 * and ppp_ip_ext are always written as false whatever the input holds.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.Global3G;

public class Init3GConnJson {
    public static String init(Global3G conn3g) {
        String iface = conn3g.getIface();
        String ifaceBr = conn3g.getIfaceBranch();
        String portPPP = conn3g.getPort();
        String pppMtu = conn3g.getPppMtu();
        String name = conn3g.getName();
        String usernamePPP = conn3g.getUsername();
        String passwordPPP = conn3g.getPassword();
        Boolean noAuth = conn3g.getNoAuth();
        String algorithm  = conn3g.getAuthAlgorithm();
        Boolean pppDebug = conn3g.getPppDebug();

        Boolean enablePPP = conn3g.getEnable();
        Boolean gwif = conn3g.getGwif();
        String conType = conn3g.getContype();
        String type = conn3g.getType();
        String apn = conn3g.getService();
        String dialNumber = conn3g.getDialNumber();
        String extraOptions = conn3g.getExtraOption();
        int mode = conn3g.getMode();

        Boolean nat = conn3g.getNat();
        Boolean firewall = conn3g.getFirewall();
        Boolean ping = conn3g.getPing();

        String keepAliveJs = "";
        // keep_alive is written only when keep-alive is on. The fragment carries its own trailing
        // comma, so the builder can splice it between igmp and gwif without a stray separator.
        // With interval 30 and fails 3 it becomes "keep_alive":{"interval":30,"fails":3}, and with
        // keep-alive off the empty string leaves igmp and gwif side by side.
        if (conn3g.getKeepAlive()) {
            keepAliveJs = "\"keep_alive\":{\"interval\":" + conn3g.getInterval() +",\"fails\":" + conn3g.getFails() + "},";
        }

        String onDemand = "";
        // Dial on demand follows the same pattern: a max idle time of 120 yields "ondemand": 120,
        // placed just before table_alt, and nothing otherwise.
        if (conn3g.getDialOnDemand()) {
            onDemand = "\"ondemand\": " + conn3g.getMaxIdleTime() + ",";
        }

        // pppMtu is appended without quotes, so it must already be numeric text, while mode is
        // quoted, so mode 2 becomes "mode":"2". Username, password, extra options and APN pass
        // through Utils.escapeJson. A null String or Boolean from a getter is appended by
        // StringBuilder as the text null.
        String newJson = new StringBuilder()
                .append("{\"").append(iface).append("\":{\"enable\":true,\"port\":\"").append(portPPP).append("\",\"type\":\"3g\",\"is_wan\":true,")
                .append("\"services\":{\"").append(ifaceBr).append("\": {\"enable\":").append(enablePPP)
                .append(",\"type\":\"").append(type).append("\",\"username\":\"").append(Utils.escapeJson(usernamePPP))
                .append("\",\"password\":\"").append(Utils.escapeJson(passwordPPP)).append("\",\"mtu\":").append(pppMtu)
                .append(",\"nat\":").append(nat).append(",\"firewall\":").append(firewall)
                .append(",\"igmp\":").append(false).append(",").append(keepAliveJs)
                .append("\"gwif\":").append(gwif).append(",\"name\":\"").append(name)
                .append("\",\"contype\":\"").append(conType).append("\",\"l2_iface\": \"")
                .append(iface).append("\",\"is_wan\": ").append(true).append(",\"iface\": \"")
                .append(iface).append("\",\"level\":3,\"auto\":false,\"noauth\":").append(noAuth)
                .append(",\"encrypt\":\"0\",\"auth\":\"").append(algorithm)
                .append("\",\"ppp_ip_ext\":").append(false).append(",\"dial_num\":\"").append(dialNumber)
                .append("\",\"extra_options\":\"").append(Utils.escapeJson(extraOptions))
                .append("\",\"apn\":\"").append(Utils.escapeJson(apn)).append("\",")
                .append("\"static_ip\":\"\",\"dns_prim\":\"\",\"dns_sec\":\"\",\"ppp_debug\":")
                .append(pppDebug).append(",\"rip\":").append(false).append(",")
                .append(onDemand)
                .append("\"table_alt\":").append(false).append(",\"ping_respond\":").append(ping).append("}},")
                .append("\"mode\":\"").append(mode).append("\",\"contype\":\"").append(conType)
                .append("\",\"wizard\":true}}")
                .toString();
        return newJson;
    }


}
