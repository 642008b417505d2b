/*
 * Builds the JSON for a WAN ethernet interface with a single static IPv4 service. Interface values
 * (max_count, mtu, port) come from DeviceWanInfo and addressing comes from IpoeStatic. Optional
 * settings are first resolved into locals, then joined into one fixed-shape document whose service
 * sits under the key create.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.master.data.IpoeStatic;

public class InitStaticIpJson {

	public static String init(String Iface, IpoeStatic ipoeStatic, DeviceWanInfo devWanInfo) {
		boolean DnsFromDhcp = true;
		String DnsPrim = "";
		String DnsSec = "";
		// A secondary DNS is kept only when a primary is given. With an empty primary, both stay
		// blank and dns_from_dhcp remains true even if a secondary was supplied.
		if (!Utils.isEmpty(ipoeStatic.getDns_prim())) {
			DnsFromDhcp = false;
			DnsPrim = ipoeStatic.getDns_prim();
			if (!Utils.isEmpty(ipoeStatic.getDns_sec())) {
				DnsSec = ipoeStatic.getDns_sec();
			}
		}
		// Nat, Firewall and Igmp are written unquoted, so a supplied value must be JSON literal
		// text such as true or false. An empty value defaults to true.
		String Nat = "";
		if (!Utils.isEmpty(ipoeStatic.getNat())) {
			Nat = ipoeStatic.getNat();
		} else {
			Nat = String.valueOf(true);
		}

		String Firewall = "";
		if (!Utils.isEmpty(ipoeStatic.getFirewall())) {
			Firewall = ipoeStatic.getFirewall();
		} else {
			Firewall = String.valueOf(true);
		}

		String Igmp = "";
		if (!Utils.isEmpty(ipoeStatic.getIgmp())) {
			Igmp = ipoeStatic.getIgmp();
		} else {
			Igmp = String.valueOf(true);
		}

		// The interface and service enable flags, level 3 and wizard are constants, and rip and
		// ping_respond are fixed false whatever the input holds.
		String newjson = "{\"" + Iface + "\":{" + "\"enable\":" + "true" + ","
				+ "\"max_count\":" + devWanInfo.getMax_count() + ","
				+ "\"mtu\":" + devWanInfo.getMtu() + "," 
				+ "\"port\":" + "\"" + devWanInfo.getPort() + "\"," + "\"type\":\"ethernet\","
				+ "\"is_wan\":" + "true"  + "," + "\"services\":{" 
				+ "\"create\":{" 
				+ "\"enable\":" + "true" + "," + "\"nat\":"  + Nat  + ","
				+ "\"firewall\":" + Firewall + ","
				+ "\"type\":" + "\"ip\"" + ","
				+ "\"name\":" + "\"" + ipoeStatic.getName() + "\"" + "," + "\"contype\":" + "\"static\"" + "," 
				+ "\"is_wan\":" + "true" + "," 
				+ "\"igmp\": " + Igmp + "," 
				+ "\"level\":" + "3" + "," 
				+ "\"wizard\":" + true + "," 
				+ "\"ip\":" + "\"" + ipoeStatic.getIp() + "\"" + "," 
				+ "\"mask\":" + "\"" + ipoeStatic.getMask() + "\"" + "," 
				+ "\"gwip\":" + "\"" + ipoeStatic.getGwip() + "\"" + "," 
				+ "\"dns_from_dhcp\":" + DnsFromDhcp + "," 
				+ "\"dns_prim\":" + "\"" + DnsPrim + "\"" + "," 
				+ "\"dns_sec\":" + "\"" + DnsSec + "\"" + "," 
				+ "\"rip\":" + false + "," 
				+ "\"ping_respond\":" + false + 
				"}}," 
				+ "\"ifname\":" + "\"" + Iface + "\"" + "," 
				+ "\"contype\":" + "\"static\"" + "," 
				+ "\"wizard\":" + true + "}}";

		return newjson;

	}

}
