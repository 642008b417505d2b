/*
 * Serializes a PPTPStaticIpGlobal into nested JSON: an ethernet WAN interface, under it a static
 * IPv4 service built from the StaticIPGlobal, and under that a tunnel built from the PPPOEGlobal.
 * Flags are split by level: the service's nat, firewall, igmp, table_alt, rip and ping come from
 * the static IP object, and the top-level object's copies of those flags go to the tunnel.
 * Optional tunnel fragments are prepared first and then inserted into one concatenated string.
 * Only the tunnel credentials pass through Utils.escapeJson.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;

public class InitStaticPPTPConnJson {

	public static String init(PPTPStaticIpGlobal pptpStat) {
		String Iface = pptpStat.getIface();
		String Port = pptpStat.getPort();
		Boolean Enable = pptpStat.getEnable();
		Boolean Gwif = pptpStat.getGwif();
		String ContType = pptpStat.getContype();

		String Mac = pptpStat.getMac();
		String Mtu = pptpStat.getMtu();
		Boolean Nat = pptpStat.getNat();
		Boolean Firewall = pptpStat.getFirewall();
		Boolean Igmp = pptpStat.getIgmp();
		Boolean Ping = pptpStat.getPing();
		Boolean TableAlt = pptpStat.getTableAlt();
		Boolean Rip = pptpStat.getRip();

		String Type = pptpStat.getType();

		// Static IP settings of the underlying service
		StaticIPGlobal staticIP = pptpStat.getStaticIP();
		// The nested static IP and PPPoE objects are dereferenced without null checks, so both
		// must be present or a NullPointerException is thrown here.
		String Ip = staticIP.getIp();
		String Mask = staticIP.getMask();
		String Gwip = staticIP.getGwip();
		String dns_prim = staticIP.getDns_prim();
		String dns_sec = staticIP.getDns_sec();
		Boolean extranat = staticIP.getNat();
		Boolean extrafirewall = staticIP.getFirewall();
		Boolean extraigmp = staticIP.getIgmp();
		Boolean extraping = staticIP.getPing();
		Boolean extratableAlt = staticIP.getTableAlt();
		Boolean extrarip = staticIP.getRip();
		String nameStat = staticIP.getName();
		String ifacebr = staticIP.getIfaceBranch();

		// Tunnel settings such as service name, username, password
		PPPOEGlobal pppoe = pptpStat.getPppoe();
		String ServiceName = pppoe.getService();
		String UserNamePPP = pppoe.getUsername();
		String PasswordPPP = pppoe.getPassword();
		Boolean NoAuth = pppoe.getNoAuth();
		String Algorithm = pppoe.getAuthAlgorithm();
		Boolean PppIPExtension = pppoe.getPppIpExtension();
		String statIPAddress = pppoe.getStatIPAddress();
		Boolean PppDebug = pppoe.getPppDebug();
		String PppMtu = pppoe.getPppMtu();
		Boolean AutoConn = pppoe.getAutoConn();
		String Encrypt = pppoe.getEncrypt();
		String name = pppoe.getName();
		// Each optional fragment carries its own trailing comma, so when the feature is off the
		// empty string drops the key without leaving a stray comma. For interval 30 and fails 3 it
		// yields "keep_alive":{"interval":30,"fails":3}, followed by a comma.
		String KeepAliveJs = "";
		if (pppoe.getKeepAlive()) {
			KeepAliveJs = "\"keep_alive\":" + "{\"interval\":" + pppoe.getInterval() + "," + "\"fails\":"
					+ pppoe.getFails() + "}" + ",";
		}

		// ondemand takes the maximum idle time as its value and is emitted only when dial on
		// demand is on.
		String onDemand = "";
		if (pppoe.getDialOnDemand()) {
			onDemand = "\"ondemand\": " + pppoe.getMaxIdleTime() + ",";
		}

		// Gwif and ContType are repeated at service and tunnel level, and ContType appears again
		// inside services and at the top. The service always has dns_from_dhcp and dhcp false. The
		// tunnel always has empty apn, dial_num, extra_options and DNS strings. Mtu and PppMtu are
		// inserted unquoted and must already be numbers.
		String newJson = "{\"" + Iface + "\":{" + "\"enable\":" + true + "," + "\"mac\":\"" + Mac + "\","
				+ "\"mtu\":" + Mtu + "," + "\"port\":" + "\"" + Port + "\"," + "\"type\":\"ethernet\","
				+ "\"is_wan\":" + true + "," + "\"services\":{\"" + ifacebr + "\": {" + "\"enable\":" + Enable + ","
				+ "\"nat\":" + extranat + "," + "\"firewall\":" + extrafirewall + "," + "\"type\":" + "\"ip\"" + ","
				+ "\"gwif\":" + Gwif + "," + "\"name\":\"" + nameStat + "\"," + "\"contype\":\"" + ContType + "\","
				+ "\"igmp\": " + extraigmp + "," + "\"l2_iface\": " + "\"" + Iface + "\"," + "\"is_wan\": " + true
				+ "," + "\"iface\": " + "\"" + Iface + "\"," + "\"level\":" + 3 + "," + "\"wizard\":" + true + ","
				+ "\"ip\":" + "\"" + Ip + "\"," + "\"mask\":" + "\"" + Mask + "\"," + "\"gwip\":" + "\"" + Gwip + "\","
				+ "\"dns_from_dhcp\":" + false + "," + "\"dns_prim\":" + "\"" + dns_prim + "\"," + "\"dns_sec\":"
				+ "\"" + dns_sec + "\"," + "\"table_alt\":" + extratableAlt + "," + "\"rip\":" + extrarip + ","
				+ "\"dhcp\": " + false + "," + "\"ping_respond\":" + extraping + "," + "\"tunnels\":{" + "\""
				+ pppoe.getIfaceBranch() + "\":{" + "\"enable\":" + true + "," + "\"type\":\"" + Type + "\","
				+ "\"servicename\":\"" + ServiceName + "\"," + "\"username\":\"" + Utils.escapeJson(UserNamePPP) + "\"" + ","
				+ "\"password\":\"" + Utils.escapeJson(PasswordPPP) + "\"," + "\"mtu\":" + PppMtu + "," + "\"nat\":" + Nat + ","
				+ "\"firewall\":" + Firewall + "," + "\"igmp\":" + Igmp + "," + KeepAliveJs + "\"gwif\":" + Gwif + ","
				+ "\"name\":" + "\"" + name + "\"," + "\"contype\":" + "\"" + ContType + "\"," + "\"l2_iface\": "
				+ "\"" + Iface + "\"," + "\"is_wan\": " + true + "," + "\"iface\": " + "\"" + Iface + "\","
				+ "\"level\":" + 3 + "," + "\"auto\":" + AutoConn + "," + "\"noauth\":" + NoAuth + "," + "\"encrypt\":"
				+ "\"" + Encrypt + "\"," + "\"auth\":" + "\"" + Algorithm + "\"," + "\"apn\":" + "\"" + "\"," +
						"\"dial_num\":" + "\"" + "\"," + "\"ppp_ip_ext\":" + PppIPExtension + "," + "\"extra_options\":"
						+ "\"" + "\"," + "\"static_ip\":" + "\"" + statIPAddress + "\"," + "\"dns_prim\":" + "\"\","
						+ "\"dns_sec\":" + "\"\"," + "\"ppp_debug\":" + PppDebug + "," + "\"rip\":" + Rip + ","
						+ onDemand + "\"table_alt\":" + TableAlt + "," + "\"ping_respond\":" + Ping + "" + "}},"
						+ "\"contype\":" + "\"" + ContType + "\"" + "}}," + "\"ifname\":" + "\"" + Iface + "\","
						+ "\"contype\":" + "\"" + ContType + "\"," + "\"wizard\":" + true + "}}";

		return newJson;
	}

}
