/*
 * Produces the JSON for a WAN ethernet interface whose IPv4 service carries a VPN tunnel, in two
 * variants: initDyn for a DHCP-addressed service and initStat for a statically addressed one. Both
 * resolve the optional IPoE settings into locals, then concatenate one document in which the
 * service and its tunnel are each keyed create. The tunnel takes its type, server, credentials,
 * name and nat/firewall flags from the VPN object, reuses the interface mtu and fixes everything
 * else.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.master.data.IpoeDynamic;
import com.drarano.dcc.master.data.IpoeStatic;
import com.drarano.dcc.master.data.VPN;

public class InitVPNJson {

	/**
	 * contype is written unchanged at the tunnel, service and interface levels. The service sets
	 * dhcp true and carries no address fields.
	 */
	public static String initDyn(String iface, IpoeDynamic ipoeDynamic, VPN l2tp, DeviceWanInfo info, String contype) {
		boolean DnsFromDhcp = true;
		String DnsPrim = "";
		String DnsSec = "";
		// A secondary DNS counts only when a primary is given. With no primary, both stay blank
		// and dns_from_dhcp is true.
		if (!Utils.isEmpty(ipoeDynamic.getDns_prim())) {
			DnsFromDhcp = false;
			DnsPrim = ipoeDynamic.getDns_prim();
			if (!Utils.isEmpty(ipoeDynamic.getDns_sec())) {
				DnsSec = ipoeDynamic.getDns_sec();
			}
		}
		
		String Firewall = "";
		if (!Utils.isEmpty(ipoeDynamic.getFirewall())) {
			Firewall = ipoeDynamic.getFirewall();
		} else Firewall = String.valueOf(true);

		// A missing service name falls back to a fixed default, and initStat uses the same
		// default.
		String ipoe_name = "";
		if(!Utils.isEmpty(ipoeDynamic.getName())) {
			ipoe_name = ipoeDynamic.getName();
		}else ipoe_name = "dynamic_Internet_1";
		
		// Nat and Firewall are emitted unquoted, so supplied values must be JSON literals. Empty
		// values default to true.
		String Nat = "";
		if (!Utils.isEmpty(ipoeDynamic.getNat())) {
			Nat = ipoeDynamic.getNat();
		} else Nat = String.valueOf(true);
		
		String Igmp = "";
		if (!Utils.isEmpty(ipoeDynamic.getIgmp())) {
			Igmp = ipoeDynamic.getIgmp();
		}

		// Tunnel fields not taken from the VPN are constants: auto and gwif true, keep_alive
		// interval 30 and fails 3, level 4 against the service's 3, encrypt and auth "0", and
		// empty apn, dial_num, static_ip and DNS strings. The resolved DNS values go to the outer
		// service after the tunnel object, never to the tunnel.
		String newjson = "{\"" + iface + "\":{\"enable\":" + true
				+ ",\"mtu\":" + info.getMtu() + ",\"port\":" + "\"" + info.getPort()
				+ "\"," + "\"type\":\"ethernet\","
				+ "\"is_wan\":true," 
				+ "\"services\":{\"create\":{\"enable\":"
				+ "true" + "," + "\"type\":" + "\"ip\",\"dhcp\":true" + "," + "\"dns_from_dhcp\":" + DnsFromDhcp + "," 
				+ "\"nat\":" + Nat + "," + "\"firewall\":" + Firewall 
				+ ",\"tunnels\":{\"create\":{\"enable\":"
				+ "true" + "," + "\"auto\":"+ true + "," 
				+ "\"type\":" + "\"" + l2tp.getType() + "\"" + "," + "\"servicename\":" + "\"" + l2tp.getServer() + "\"" + "," +
				 "\"username\":" + "\""+ Utils.escapeJson(l2tp.getUsername()) + "\"" + "," 
				+ "\"password\":" + "\"" + Utils.escapeJson(l2tp.getPassword()) + "\"" + ","
				+ "\"mtu\":" + info.getMtu() + "," + "\"nat\":" + l2tp.isNat() + "," + "\"firewall\":"
				+ l2tp.isFirewall() + "," + "\"gwif\":" + true + "," + "\"keep_alive\":{\"interval\":" + "30"
				+ "," + "\"fails\":" + "3" + "}," + "\"contype\":" + "\"" + contype + "\"" + "," + "\"is_wan\":"
				+ true + "," + "\"level\":" + 4 + "," + "\"name\":" + "\""
				+ l2tp.getName() + "\"" + "," + "\"noauth\":false" + "," + "\"encrypt\":" + "\"" + "0" + "\""
				+ "," + "\"auth\":" + "\"" + "0" + "\"" + "," + "\"apn\":" + "\"" + "\"" + "," + "\"dial_num\":"
				+ "\"" + "\"" + "," + "\"ppp_ip_ext\":" + "false" + "," + "\"extra_options\":" + "\"" + "\","
				+ "\"static_ip\":" + "\"" + "\"" + "," + "\"dns_prim\":" + "\"" + "\"" + "," + "\"dns_sec\":"
				+ "\"" + "\"" + "," + "\"ppp_debug\":" + "false" + "," + "\"pppoe_pass_through\":" + "false"
				+ "," + "\"rip\":" + "false" + "," 
				+ "\"ping_respond\":" + "false" + "}}," + "\"dns_prim\":" + "\"" + DnsPrim + "\"" + "," + "\"dns_sec\":"
				+ "\"" + DnsSec + "\"" + "," + "\"contype\":" + "\"" + contype + "\"" + "," + "\"is_wan\":"
				+ true + "," + "\"level\":" + 3 + "," + "\"name\":" + "\"" + ipoe_name + "\""
				+ "," + "\"vendor_id\":" + "\"\"" + "," + "\"rip\":" + "false" + "," + "\"ping_respond\":" + "false" + "}},"
				+ "\"ifname\":" + "\"" + iface + "\"" + "," + "\"contype\":" + "\"" + contype + "\"}}";
		
		return newjson;
		
	}
	
	/**
	 * Same output shape as initDyn, except that dhcp is false and the service gains ip, mask and
	 * gwip taken straight from IpoeStatic, placed after the tunnel object.
	 */
	public static String initStat(String iface, IpoeStatic ipoeStatic, VPN l2tp, DeviceWanInfo info, String contype) {
		boolean DnsFromDhcp = true;
		String DnsPrim = "";
		String DnsSec = "";
		// With a static address and no primary DNS, dns_from_dhcp stays true while dhcp is false,
		// so no DNS server from the input is written.
		if (!Utils.isEmpty(ipoeStatic.getDns_prim())) {
			DnsFromDhcp = false;
			DnsPrim = ipoeStatic.getDns_prim();
			if (!Utils.isEmpty(ipoeStatic.getDns_sec())) {
				DnsSec = ipoeStatic.getDns_sec();
			}
		}
		
		String Firewall = "";
		if (!Utils.isEmpty(ipoeStatic.getFirewall())) {
			Firewall = ipoeStatic.getFirewall();
		} else Firewall = String.valueOf(true);

		String ipoe_name = "";
		if(!Utils.isEmpty(ipoeStatic.getName())) {
			ipoe_name = ipoeStatic.getName();
		}else ipoe_name = "dynamic_Internet_1";
		
		String Nat = "";
		if (!Utils.isEmpty(ipoeStatic.getNat())) {
			Nat = ipoeStatic.getNat();
		} else Nat = String.valueOf(true);
		
		String Igmp = "";
		if (!Utils.isEmpty(ipoeStatic.getIgmp())) {
			Igmp = ipoeStatic.getIgmp();
		}

		// Only the VPN username and password pass through Utils.escapeJson. The server, names,
		// addresses and contype are placed between quotes as given, and info.getMtu appears
		// unquoted for both the interface and the tunnel.
		String newjson = "{\"" + iface + "\":{\"enable\":" + true 
				+ ",\"mtu\":" + info.getMtu() + ",\"port\":" + "\"" + info.getPort()
				+ "\"," + "\"type\":\"ethernet\","
				+ "\"is_wan\":true," 
				+ "\"services\":{\"create\":{\"enable\":"
				+ "true" + "," + "\"type\":" + "\"ip\",\"dhcp\":false" + "," + "\"dns_from_dhcp\":" + DnsFromDhcp + "," 
				+ "\"nat\":" + Nat + "," + "\"firewall\":" + Firewall + ",\"tunnels\":{\"create\":{\"enable\":"
				+ "true" + "," + "\"auto\":"+ true + "," 
				+ "\"type\":" + "\"" + l2tp.getType() + "\"" + "," + "\"servicename\":" + "\"" + l2tp.getServer() + "\"" + "," +
				 "\"username\":" + "\""+ Utils.escapeJson(l2tp.getUsername()) + "\"" + "," 
				+ "\"password\":" + "\"" + Utils.escapeJson(l2tp.getPassword()) + "\"" + ","
				+ "\"mtu\":" + info.getMtu() + "," + "\"nat\":" + l2tp.isNat() + "," + "\"firewall\":"
				+ l2tp.isFirewall() + "," + "\"gwif\":" + true + "," + "\"keep_alive\":{\"interval\":" + "30"
				+ "," + "\"fails\":" + "3" + "}," + "\"contype\":" + "\"" + contype + "\"" + "," + "\"is_wan\":"
				+ true + "," + "\"level\":" + 4 + "," + "\"name\":" + "\""
				+ l2tp.getName() + "\"" + "," + "\"noauth\":false" + "," + "\"encrypt\":" + "\"" + "0" + "\""
				+ "," + "\"auth\":" + "\"" + "0" + "\"" + "," + "\"apn\":" + "\"" + "\"" + "," + "\"dial_num\":"
				+ "\"" + "\"" + "," + "\"ppp_ip_ext\":" + "false" + "," + "\"extra_options\":" + "\"" + "\","
				+ "\"static_ip\":" + "\"" + "\"" + "," + "\"dns_prim\":" + "\"" + "\"" + "," + "\"dns_sec\":"
				+ "\"" + "\"" + "," + "\"ppp_debug\":" + "false" + "," + "\"pppoe_pass_through\":" + "false"
				+ "," + "\"rip\":" + "false" + "," 
				+ "\"ping_respond\":" + "false" + "}}," + "\"ip\":"+ "\"" + ipoeStatic.getIp() + "\"" + ","
				+ "\"mask\":" + "\"" + ipoeStatic.getMask() + "\"" + "," + "\"gwip\":" + "\"" + ipoeStatic.getGwip() + "\"" + ","  +
							"\"dns_prim\":" + "\"" + DnsPrim + "\"" + "," + "\"dns_sec\":"
				+ "\"" + DnsSec + "\"" + "," + "\"contype\":" + "\"" + contype + "\"" + "," + "\"is_wan\":"
				+ true + "," + "\"level\":" + 3 + "," + "\"name\":" + "\"" + ipoe_name + "\""
				+ "," + "\"vendor_id\":" + "\"\"" + "," + "\"rip\":" + "false" + "," + "\"ping_respond\":" + "false" + "}},"
				+ "\"ifname\":" + "\"" + iface + "\"" + "," + "\"contype\":" + "\"" + contype + "\"}}";
		
		return newjson;
		
	}

}
