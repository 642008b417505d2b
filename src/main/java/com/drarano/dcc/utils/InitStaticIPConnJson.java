/*
 * Builds the JSON string for a static-IP WAN connection from a StaticIPGlobal object. init copies
 * every setting into locals. It then concatenates one object keyed by the interface name, with an
 * ethernet layer and a services map keyed by the branch name that holds the address, mask, gateway
 * and DNS servers.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.StaticIPGlobal;

public class InitStaticIPConnJson {

    public static String init(StaticIPGlobal staticIp){
        String iface = staticIp.getIface();
        String ifaceBr = staticIp.getIfaceBranch();
        String port = staticIp.getPort();
        Boolean enable = staticIp.getEnable();
        Boolean gwif = staticIp.getGwif();
        String conType = staticIp.getContype();
        String type = staticIp.getType();
        String name = staticIp.getName();
        String mac = staticIp.getMac();
        String mtu = staticIp.getMtu();
        Boolean nat = staticIp.getNat();
        Boolean firewall = staticIp.getFirewall();
        Boolean igmp = staticIp.getIgmp();
        Boolean ping = staticIp.getPing();
        Boolean tableAlt = staticIp.getTableAlt();
        Boolean rip = staticIp.getRip();
        String ip = staticIp.getIp();
        String mask = staticIp.getMask();
        String gwip = staticIp.getGwip();
        String dns_prim = staticIp.getDns_prim();
        String dns_sec = staticIp.getDns_sec();


        // DHCP and DNS-from-DHCP are fixed false because all addressing comes from input, and
        // level is fixed at 3. "wizard":true and "contype" appear both in the service and at the
        // interface level. mtu is written without quotes and must be a JSON number. Other strings
        // are written without escaping, and a null Boolean prints as null.
        String newJson =  "{\"" + iface + "\":{\"enable\":true,\"mac\":\"" + mac + "\",\"mtu\":" + mtu + ",\"port\":\"" + port + "\",\"type\":\"ethernet\",\"is_wan\":true," +
                "\"services\":{\"" + ifaceBr + "\": " + "{\"enable\":" + enable + "," +
                "\"nat\":" + nat + "," +
                "\"firewall\":" + firewall + "," +
                "\"type\":\"" + type + "\"" + "," +
                "\"gwif\":" + gwif + "," +
                "\"name\":\"" + name + "\"" + "," +
                "\"contype\":\"" + conType + "\"" + "," +
                "\"igmp\": " + igmp + "," +
                "\"is_wan\": " + true + "," +
                "\"level\":3," +
                "\"dhcp\": false," +
                "\"wizard\":true," +
                "\"ip\":\"" + ip + "\"" + "," +
                "\"mask\":\"" + mask + "\"" + "," +
                "\"gwip\":\"" + gwip + "\"" + "," +
                "\"dns_from_dhcp\":" + false + "," +
                "\"dns_prim\":\"" + dns_prim + "\"" + "," +
                "\"dns_sec\":\"" + dns_sec + "\"" + "," +
                "\"table_alt\":" + tableAlt + "," +
                "\"rip\":" + rip +"," +
                "\"ping_respond\":" + ping +  "}},\"contype\":\"" + conType + "\",\"wizard\":true}}";

        return newJson;

    }
}
