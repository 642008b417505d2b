/*
 * Declares string constants and nothing else: no methods, no state and no logic. The constants
 * fall into blocks of related values, such as upper-case category names, lower-case setting keys,
 * Wi-Fi and port field names, and router mode names. Some names carry a suffix or a number that
 * their values do not. Some values are defined twice under different names.
 */
package com.drarano.dcc.utils;

/**
 * Every field is static final and initialised with a string literal, so each one is a compile-time
 * constant. Java copies such constants into each class that reads them, so changing a value here
 * only takes effect in those classes after they are recompiled.
 */
public class TAGS {
	/**
	 * In this block each value is the field name itself. The two exceptions are CITY_PROVIDER and
	 * REGION_PROVIDER, which join two of these values with a slash.
	 */
	public static final String SERVICE = "SERVICE";
	public static final String REGION = "REGION";
	public static final String COUNTRY = "COUNTRY";
	public static final String PROVIDER = "PROVIDER";
	public static final String LINK_TYPE = "LINK_TYPE";
	public static final String BRANCH = "BRANCH";
	public static final String CITY = "CITY";
	public static final String CITY_PROVIDER = "CITY/PROVIDER";
	public static final String REGION_PROVIDER = "REGION/PROVIDER";

	/**
	 * These three names carry a JSON suffix, but their values are plain lower-case words with no
	 * shared prefix, so code can only relate them through these constants.
	 */
	public static final String WAN_JSON_1 = "wan_1";
	public static final String LAN_JSON = "lan_json";
	public static final String WAN_JSON_EXTRA_1 = "wan_extra_1";
	public static final String NEED_WAN_CONFIG = "need_wan";
	public static final String NEED_LAN_CONFIG = "need_lan";
	public static final String NEED_WIFI_CONFIG = "need_wifi";
	
	public static final String FW_UPDATE_TIME = "fw_update_time";
	public static final String FW_MIN_VERSION = "fw_min_version";
	public static final String DEVICE_NAME = "device_name";
	public static final String LAN_IP_ADDRESS = "lan_ip_address";
	public static final String IS_HTTP_SUPPORTED = "is_http_supported";
	public static final String IS_5G_SUPPORTED = "is_5g_supported";
	public static final String IS_FOR_5G = "is_for_5g";
    public static final String IS_EXTENDER_DEVICE = "is_extender_device";

	public static final String KEEP_OLD_LOG_FILE = "keep_old_log_file";
	/**
	 * The names in this block end in BUNDLE_TAG or TAG, but several values differ from the name.
	 * For example, WEB_INTERFACE_PASS_BUNDLE_TAG is "admin_pass" and PPPOE_VPN_BUNDLE_TAG is
	 * "vpn_server_address".
	 */
	public static final String PARENT_BRANCH_BUNDLE_TAG = "parent_branch";
	public static final String SUB_BRANCH_BUNDLE_TAG = "sub_branch";
	public static final String PPPOE_USERNAME_BUNDLE_TAG ="pppoe_username";
	public static final String PPPOE_PASSWORD_BUNDLE_TAG ="pppoe_password";
	public static final String PPPOE_VPN_BUNDLE_TAG = "vpn_server_address";
	public static final String WEB_INTERFACE_PASS_BUNDLE_TAG = "admin_pass";
	public static final String WAN_BUNDLE_TAG = "wan";
	public static final String SERVICE_BUNDLE_TAG = "service_data";
	public static final String WIFI_DATA_TAG = "wifi_data";
	public static final String WIFI_DATA_5G_TAG = "wifi_data_5g";
	
	public static final String TYPE_TAG = "type";
	public static final String NEXT_TAG = "next";
	public static final String DATA_TAG = "data";
	public static final String NAME_TAG = "name";
	/**
	 * The value "service" differs from SERVICE ("SERVICE") only in letter case. Java string
	 * equality is case-sensitive, so these are two distinct keys, and SERVICE_BUNDLE_TAG
	 * ("service_data") is a third.
	 */
	public static final String SERVICE_TAG = "service";
	public static final String LASTCHANGE_TAG = "lastchange";
	public static final String FIELD_TAG = "field";
	public static final String LASTCHANGE_TEXT_TAG = "lastchange_text";
	public static final String VPI_TAG = "vpi";
	public static final String VCI_TAG = "vci";
	public static final String ADSL_TAG = "adsl";
	public static final String G3_TAG = "3g";
	/**
	 * The value "vpn_server" is only a prefix of PPPOE_VPN_BUNDLE_TAG's value. An exact comparison
	 * never treats the two as the same key.
	 */
	public static final String SERVER_TAG = "vpn_server";
	public static final String DEFTR_TAG = "defTR";
	public static final String WIFI_JSONOBJECT_TAG = "wifi";
	public static final String IP_JSONOBJECT_TAG = "ip"; 
	public static final String VTYPE_JSONOBJECT_TAG = "vtype";
	public static final String MASK_JSONOBJECT_TAG = "mask";
	public static final String GWIP_JSONOBJECT_TAG = "gwip";
	public static final String GWIF_JSONOBJECT_TAG = "gwif";
	public static final String MTU_JSONOBJECT_TAG = "mtu";
	public static final String NAT_JSONOBJECT_TAG = "nat";
	public static final String FIREWALL_JSONOBJECT_TAG = "firewall";
	public static final String USERNAME_JSONOBJECT_TAG = "username";
	public static final String RADIUS_SERVER_JSONOBJECT_TAG = "RADIUS_Server";
	public static final String WIFI_JSONOBJECT_VALUES_TAG = "values";
	public static final String WIFI_JSONOBJECT_WPAPSK_TAG = "WPAPSK";
	public static final String WIFI_JSONOBJECT_VALUE_TAG = "value";
	public static final String WIFI_JSONOBJECT_AUTHMODE_TAG = "AuthMode";
	public static final String WIFI_JSONOBJECT_SSID_TAG = "SSID";
	public static final String WIFI_JSONOBJECT_CHANNEL_TAG = "Channel";
	public static final String WIFI_JSONOBJECT_RADIO_TAG = "Radio";
	public static final String RADIUS_PORT_JSONOBJECT_TAG = "RADIUS_Port";
	public static final String RADIUS_KEY_JSONOBJECT_TAG = "RADIUS_Key";

	public static final String PORTS_JSONOBJECT_TAG = "ports";
	public static final String PORT_JSONOBJECT_TAG = "port";
	public static final String USE_VLAN_JSONOBJECT_TAG = "use_vlan";
	public static final String VID_JSONOBJECT_TAG = "vid";
	public static final String VLAN_JSONOBJECT_TAG = "vlan";
	public static final String WAN_JSONOBJECT_DNS_PRIM = "dns_prim"; 
	public static final String WAN_JSONOBJECT_DNS_SEC = "dns_sec"; 

	public static final String STYLE_JSONOBJECT_TAG = "style";
	public static final String REKEYINTERVAL_JSONOBJECT_TAG = "RekeyInterval";
	public static final String ONDEMAND_JSONOBJECT_TAG = "ondemand";
	public static final String IGMP_JSONOBJECT_TAG = "igmp";
	public static final String QOS_JSONOBJECT_TAG = "qos";
	public static final String PING_JSONOBJECT_TAG = "ping";

	/**
	 * These hold the same strings as WAN_JSONOBJECT_DNS_PRIM and WAN_JSONOBJECT_DNS_SEC. Either
	 * name yields an identical value, so editing one pair without the other makes them stop
	 * matching.
	 */
	public static final String DNS_PRIM = "dns_prim";
	public static final String DNS_SEC = "dns_sec";

	public static final String FLAGS = "flags";

	public static final String ROUTER_MODE_FOR_INFO = "router_mode_for_info";
	public static final String ROUTER_MODE_112 = "router_mode_112";
	/**
	 * The field names carry a number and a WITH_POS_MINUS_1 suffix. The values keep only the
	 * lower-case words and the number.
	 */
	public static final String ROUTER_MODE_WIFI_BROADCAST_35_WITH_POS_MINUS_1 = "wifi_broadcast_35";
	public static final String ROUTER_MODE_API_CLIENT_110_WITH_POS_MINUS_1 = "api_client_110";
	/**
	 * The name includes MANUAL, but the value is just "is_from_master".
	 */
	public static final String IS_FROM_MANUAL_MASTER = "is_from_master";
	public static final String LAST_LOG_NAME = "last_log_file_name";	

}
