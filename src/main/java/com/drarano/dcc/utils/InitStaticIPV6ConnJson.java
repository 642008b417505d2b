/*
 * Flattens a StaticIpV6Global into the JSON text for a WAN ethernet interface that carries one
 * static IPv6 service, built by plain string concatenation. The interface name is the top-level
 * key and is repeated as the l2_iface, iface and ifname values, while the service object is keyed
 * by the interface branch.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.StaticIpV6Global;

public class InitStaticIPV6ConnJson {

	public static String init(StaticIpV6Global staticIpV6) {
		String Iface = staticIpV6.getIface();
		String IfaceBranch = staticIpV6.getIfaceBranch();
		String Port = staticIpV6.getPort();
		Boolean Enable = staticIpV6.getEnable();
		// The Gwif flag only ever lands in the gwifv6 key; the IPv4 gwif key is always written as
		// a fixed false.
		Boolean Gwif = staticIpV6.getGwif(); // gwifv6
		String ContType = staticIpV6.getContype();
		String Type = staticIpV6.getType();
		String Name = staticIpV6.getName();
		String Mac = staticIpV6.getMac();
		String Mtu = staticIpV6.getMtu();
		Boolean Firewall = staticIpV6.getFirewall();
		Boolean Ping = staticIpV6.getPing();
		Boolean TableAlt = staticIpV6.getTableAlt();
		Boolean Rip = staticIpV6.getRip();
		String ipV6 = staticIpV6.getIpV6();
		String GwipV6 = staticIpV6.getGwipV6();
		String dns_primV6 = staticIpV6.getDns_primV6();
		String dns_secV6 = staticIpV6.getDns_secV6();

		// Mtu is spliced in unquoted, so it must already be numeric text, and a null Boolean
		// becomes the literal null. dns_from_dhcpv6 takes the Utils.isEmpty result for the primary
		// DNS directly. The interface-level enable is always true, while Enable applies only to
		// the service.
		String newJson = "{\"" + Iface + "\":{" + "\"enable\":" + true + "," + "\"mac\":\"" + Mac + "\","
				+ "\"mtu\":" + Mtu + "," + "\"port\":" + "\"" + Port + "\"," + "\"type\":\"ethernet\","
				+ "\"is_wan\":" + true + "," + "\"services\":{\"" + IfaceBranch + "\": {" + "\"enable\":" + Enable + ","
				+ "\"nat\":" + false + "," + "\"firewall\":" + Firewall + "," + "\"type\":\"" + Type + "\","
				+ "\"gwif\":" + false + "," + "\"gwifv6\":" + Gwif + "," + "\"name\":\"" + Name + "\","
				+ "\"contype\":\"" + ContType + "\"," + "\"igmp\": " + false + "," + "\"l2_iface\": " + "\"" + Iface
				+ "\"," + "\"is_wan\": " + true + "," + "\"iface\": " + "\"" + Iface + "\"," + "\"level\":" + 3 + ","
				+ "\"wizard\":" + true + "," + "\"ipv6\":\"" + ipV6 + "\"," + "\"gwipv6\":\"" + GwipV6 + "\","
				+ "\"dhcp\": " + false + "," + "\"dns_from_dhcpv6\":" + Utils.isEmpty(dns_primV6) + "," + "\"dns_primv6\":\"" + dns_primV6
				+ "\"," + "\"dns_secv6\":\"" + dns_secV6 + "\"," + "\"table_alt\":" + TableAlt + "," + "\"rip\":" + Rip
				+ "," + "\"ping_respond\":" + Ping + "" + "}}," + "\"ifname\":" + "\"" + Iface + "\"," + "\"contype\":"
				+ "\"" + ContType + "\"," + "\"wizard\":true" + "}}";
		return newJson;
	}

}
