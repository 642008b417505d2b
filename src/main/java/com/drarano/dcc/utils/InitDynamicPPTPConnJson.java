/*
 * Builds the JSON for a PPTP connection layered on a dynamic-address Ethernet WAN. It combines
 * three objects. The PPTPDynIpGlobal supplies the interface, MAC, MTU, port and the flags used by
 * the tunnel. Its nested DynamicIPGlobal supplies the outer IP service: DNS, vendor ID, hostname
 * and that service's own flags. Its nested PPPOEGlobal supplies the tunnel credentials and PPP
 * options. The result nests the tunnel inside the IP service, under services and then tunnels,
 * each keyed by its own branch name.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;

public class InitDynamicPPTPConnJson {
    public static String init(PPTPDynIpGlobal pptpDyn) {
        String iface = pptpDyn.getIface();
        String port = pptpDyn.getPort();
        Boolean enable = pptpDyn.getEnable();
        Boolean gwif = pptpDyn.getGwif();
        String conType = pptpDyn.getContype();
        String mac = pptpDyn.getMac();
        String mtu = pptpDyn.getMtu();
        Boolean nat = pptpDyn.getNat();
        Boolean firewall = pptpDyn.getFirewall();
        Boolean igmp = pptpDyn.getIgmp();
        Boolean ping = pptpDyn.getPing();
        Boolean tableAlt = pptpDyn.getTableAlt();
        Boolean rip = pptpDyn.getRip();
        String type = pptpDyn.getType();
        // getDynamicIP and getPppoe are dereferenced straight away, so the argument must carry
        // both nested objects; otherwise a NullPointerException ends the call before any JSON is
        // built.
        DynamicIPGlobal dynIp = pptpDyn.getDynamicIP();
        Boolean obtainsAuto = dynIp.getObtainsAuto();
        String dns_prim = dynIp.getDns_prim();
        String dns_sec = dynIp.getDns_sec();
        String vendorId = dynIp.getVendorId();
        String hostname = dynIp.getHostname();
        // The extra-prefixed values are the IP service's own flags. They are kept apart from the
        // same-named PPTP settings read above, which go to the tunnel. ifaceBr, from the IP
        // settings, keys the service entry.
        Boolean extranat = dynIp.getNat();
        Boolean extrafirewall = dynIp.getFirewall();
        Boolean extraigmp = dynIp.getIgmp();
        Boolean extraping = dynIp.getPing();
        Boolean extratableAlt = dynIp.getTableAlt();
        Boolean extrarip = dynIp.getRip();
        String nameDyn = dynIp.getName();
        String ifaceBr = dynIp.getIfaceBranch();
        // The PPP settings supply the tunnel's branch name, used as its key, plus its credentials,
        // authentication, static address, debug, MTU, auto-connect and encryption options.
        PPPOEGlobal pppoe = pptpDyn.getPppoe();
        String serviceName = pppoe.getService();
        String usernamePPP = pppoe.getUsername();
        String passwordPPP = pppoe.getPassword();
        Boolean noAuth = pppoe.getNoAuth();
        String algorithm  = pppoe.getAuthAlgorithm();
        Boolean pppIpExtension = pppoe.getPppIpExtension();
        String statIpAddress = pppoe.getStatIPAddress();
        Boolean pppDebug = pppoe.getPppDebug();
        String pppMtu = pppoe.getPppMtu();
        Boolean autoConn = pppoe.getAutoConn();
        String encrypt = pppoe.getEncrypt();
        String namePPP = pppoe.getName();

        // keep_alive is emitted only when the PPP settings enable it. Interval 30 and fails 3 give
        // "keep_alive":{"interval":30,"fails":3}, with its own trailing comma so it slots between
        // igmp and gwif.
        String keepAliveJs = "";
        if (pppoe.getKeepAlive()) {
            keepAliveJs = "\"keep_alive\":{\"interval\":" + pppoe.getInterval() +",\"fails\":" + pppoe.getFails() + "},";
        }

        // ondemand, with its trailing comma, appears only for dial on demand, just before the
        // tunnel's table_alt; otherwise rip and table_alt sit side by side.
        String onDemand = "";
        if (pppoe.getDialOnDemand()) {
            onDemand = "\"ondemand\": " + pppoe.getMaxIdleTime() + ",";
        }
        // gwif and contype are written at several levels from the same values: gwif in both the
        // service and the tunnel, and contype in the tunnel, the service and the interface. The
        // tunnel's type comes from the PPTP object, while the service's type is the fixed ip. apn,
        // dial_num, extra_options and the tunnel's DNS fields are empty strings. The closing pairs
        // of braces shut the tunnel and tunnels map, then the service and services map, then the
        // interface and outer object, with ifname repeating iface at the interface level.
        String newJson = new StringBuilder()
                .append("{\"").append(iface).append("\":{\"enable\":true,\"mac\":\"").append(mac).append("\",")
                .append("\"mtu\":").append(mtu).append(",")
                .append("\"port\":\"").append(port).append("\",\"type\":\"ethernet\",\"is_wan\":true,")
                .append("\"services\":{\"").append(ifaceBr).append("\": {")
                .append("\"enable\":").append(enable).append(",")
                .append("\"nat\":").append(extranat).append(",")
                .append("\"firewall\":").append(extrafirewall).append(",")
                .append("\"type\":").append("\"ip\",")
                .append("\"gwif\":").append(gwif).append(",")
                .append("\"name\":\"").append(nameDyn).append("\",")
                .append("\"contype\":\"").append(conType).append("\",")
                .append("\"igmp\": ").append(extraigmp).append(",")
                .append("\"is_wan\": ").append(true).append(",")
                .append("\"dhcp\": true,")
                .append("\"wizard\":true,")
                .append("\"vendor_id\": \"").append(vendorId).append("\",")
                .append("\"hostname\": \"").append(hostname).append("\",")
                .append("\"dns_from_dhcp\":").append(obtainsAuto).append(",")
                .append("\"dns_prim\":").append("\"").append(dns_prim).append("\",")
                .append("\"dns_sec\":").append("\"").append(dns_sec).append("\",")
                .append("\"table_alt\":").append(extratableAlt).append(",")
                .append("\"rip\":").append(extrarip).append(",")
                .append("\"ping_respond\":").append(extraping).append(",")
                .append("\"tunnels\":{\"").append(pppoe.getIfaceBranch()).append("\":{")
                .append("\"enable\":").append(true).append(",")
                .append("\"type\":\"").append(type).append("\",")
                .append("\"servicename\":\"").append(serviceName).append("\",")
                .append("\"username\":\"").append(Utils.escapeJson(usernamePPP)).append("\",")
                .append("\"password\":\"").append(Utils.escapeJson(passwordPPP)).append("\",")
                .append("\"mtu\":").append(pppMtu).append(",")
                .append("\"nat\":").append(nat).append(",")
                .append("\"firewall\":").append(firewall).append(",")
                .append("\"igmp\":").append(igmp).append(",")
                .append(keepAliveJs)
                .append("\"gwif\":").append(gwif).append(",")
                .append("\"name\":\"").append(namePPP).append("\",")
                .append("\"contype\":\"").append(conType).append("\",")
                .append("\"is_wan\": ").append(true).append(",")
                .append("\"auto\":").append(autoConn).append(",")
                .append("\"noauth\":").append(noAuth).append(",")
                .append("\"encrypt\":\"").append(encrypt)
                .append("\",\"auth\":\"").append(algorithm)
                .append("\",\"apn\":\"\",\"dial_num\":\"\",")
                .append("\"ppp_ip_ext\":").append(pppIpExtension).append(",")
                .append("\"extra_options\":\"\",")
                .append("\"static_ip\":\"").append(statIpAddress).append("\",")
                .append("\"dns_prim\":\"\",\"dns_sec\":\"\",")
                .append("\"ppp_debug\":").append(pppDebug).append(",")
                .append("\"rip\":").append(rip).append(",")
                .append(onDemand)
                .append("\"table_alt\":").append(tableAlt).append(",")
                .append("\"ping_respond\":").append(ping)
                .append("}},\"contype\":\"")
                .append(conType)
                .append("\"}},\"ifname\":\"")
                .append(iface)
                .append("\",\"contype\":\"")
                .append(conType)
                .append("\",\"wizard\":true}}")
                .toString();
        return newJson;
    }


}
