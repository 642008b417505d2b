/*
 * Builds the JSON string for a PPPoE connection that also carries IPv6 settings, from a
 * PPPOEv6Global object. init reads interface settings from that object, PPP credentials and
 * options from its nested PPPOEGlobal, and IPv6 addressing and DNS from its nested
 * DynamicIPv6Global. It then concatenates them into one object keyed by the interface name, with a
 * services map keyed by the branch name. Both nested objects must be present, since their getters
 * are called without checks. All strings are inserted as returned.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.DynamicIPv6Global;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPPOEv6Global;

public class InitPPPOEV6ConnJson {

    public static String init(PPPOEv6Global pppoev6){
        String iface = pppoev6.getIface();
        String ifacebr = pppoev6.getIfaceBranch();
        String port = pppoev6.getPort();
        Boolean enable = pppoev6.getEnable();
        Boolean gwif = pppoev6.getGwif();
        String name = pppoev6.getName();
        String mac = pppoev6.getMac();
        String mtu = pppoev6.getMtu();
        Boolean firewall = pppoev6.getFirewall();
        Boolean ping = pppoev6.getPing();
        Boolean tableAlt = pppoev6.getTableAlt();
        Boolean rip = pppoev6.getRip();

        String conType = pppoev6.getContype();
        String type = pppoev6.getType();
        // nat, igmp and gwifv6 start false. nat takes the input only when it is non-null, and
        // gwifv6 is never reassigned, so it is always written as false.
        Boolean nat = false;
        Boolean igmp = false;
        Boolean gwifv6 = false;
        if (pppoev6.getNat() != null) nat = pppoev6.getNat();
        // igmp is read from input only for contype "pppoedual"; any other contype writes false.
        // getContype must be non-null because equals is called on it.
        if (pppoev6.getContype().equals("pppoedual")){
            igmp = pppoev6.getIgmp();
        }

        PPPOEGlobal pppoe = pppoev6.getPppoeGlobal();
        String statIpAddress = "";
        // A missing or empty static IP is written as an empty string; without this check a null
        // would print as the text null.
        if (!Utils.isEmpty(pppoe.getStatIPAddress()))  statIpAddress = pppoe.getStatIPAddress();
        String pppMtu = pppoe.getPppMtu();
        String serviceName = pppoe.getService();
        String usernamePPP = pppoe.getUsername();
        String passwordPPP = pppoe.getPassword();
        Boolean noAuth = pppoe.getNoAuth();
        String algorithm = pppoe.getAuthAlgorithm();
        Boolean pppIpExtension = pppoe.getPppIpExtension();

        Boolean pppDebug = pppoe.getPppDebug();
        String keepAliveJs = "";
        // The keep-alive and dial-on-demand fragments work as in the IPv4 PPPoE builder: each is
        // present only when enabled and ends with a comma so it can be spliced before the next
        // key.
        if (pppoe.getKeepAlive()){
            keepAliveJs = "\"keep_alive\":" +  "{\"interval\":" + pppoe.getInterval() + ",\"fails\":" +  pppoe.getFails() + "},";
        }

        String onDemand = "";
        if (pppoe.getDialOnDemand()){
            onDemand = "\"ondemand\": " + pppoe.getMaxIdleTime() + ",";
        }


        DynamicIPv6Global dynamicIPv6 = pppoev6.getDynamicIPv6Global();
        Boolean obtainsAuto = dynamicIPv6.getObtainsDNSAuto();
        Boolean slaac = dynamicIPv6.getSlaac();
        Boolean ipv6ByAuto = dynamicIPv6.getIpv6Auto();
        Boolean ipv6BySlaac = dynamicIPv6.getIpv6BySlaac();
        Boolean ipv6ByDhcpv6 = dynamicIPv6.getIpv6ByDhcpv6();
        Boolean ipv6ByDhcpv6Pd = dynamicIPv6.getIpv6ByDhcpv6Pd();
        String dns_prim = dynamicIPv6.getDns_primV6();
        String dns_sec = dynamicIPv6.getDns_secV6();
        String gwip = dynamicIPv6.getGwipv6();

        // The four ipv6_by_* entries are followed by newlines, which JSON accepts as whitespace
        // between tokens. The IPv4 DNS keys are always empty, while the IPv6 DNS servers and
        // gateway come from the dynamic IPv6 settings.
        String newJson =  "{\"" + iface + "\":{\"enable\":true," +
                "\"mac\":\"" + mac + "\",\"mtu\":" + mtu + ",\"port\":\"" + port + "\",\"type\":\"ethernet\"," +
                "\"is_wan\":true," +
                "\"services\":{\"" + ifacebr + "\"" + ": {\"enable\":" + enable + "," +
                "\"type\":\"" + type + "\"," +
                "\"servicename\":\"" + serviceName +  "\"," +
                "\"username\":\"" + usernamePPP +  "\"," +
                "\"password\":\"" + passwordPPP +   "\"," +
                "\"mtu\":" + pppMtu + "," +
                "\"nat\":" + nat +  "," +
                "\"firewall\":" + firewall +  "," +
                "\"igmp\":" + igmp + "," + keepAliveJs +
                "\"gwif\":" + gwif + "," + "\"gwifv6\":" + gwifv6 + "," +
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
                "\"ipv6_by_slaac\":" + ipv6BySlaac +  ",\n" +
                "\"ipv6_by_dhcpv6\":" + ipv6ByDhcpv6 +  ",\n" +
                "\"ipv6_auto\":" + ipv6ByAuto +  ",\n" +
                "\"ipv6_by_dhcpv6_pd\":" + ipv6ByDhcpv6Pd +  ",\n" +
                "\"slaac\":" + slaac +  "," +
                "\"dns_from_dhcpv6\":" + obtainsAuto +  "," +
                "\"dns_primv6\":\"" + dns_prim +   "\"" + "," +
                "\"dns_secv6\":\"" + dns_sec +   "\"," +
                "\"gwipv6\": \"" + gwip +   "\"," +
                "\"static_ip\":\"" + statIpAddress + "\"," +
                "\"dns_prim\":\"" + "\",\"dns_sec\":\"" +  "\"," +
                "\"ppp_debug\":"  + pppDebug +  "," +
                "\"rip\":" + rip  +  "," + onDemand +
                "\"table_alt\":" + tableAlt  +  "," +
                "\"ping_respond\":" + ping  +  "}},\"contype\":\"" + conType + "\",\"wizard\":true}}";

        return newJson;

    }


}
