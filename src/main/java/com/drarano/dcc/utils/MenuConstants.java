/*
 * Maps the string keys of menu entries to Android string resource IDs used as their labels. Each
 * constant's value is the same text as the name of the R.string field it maps to. The switch in
 * getMenuTextByKey needs these compile-time constants as case labels, so a new entry needs a
 * constant, a case and a string resource.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.R;

public class MenuConstants {
    /**
     * getMenuTextByKey compares keys exactly and case-sensitively, so keys from elsewhere must
     * match these values character for character.
     */
    public static final String DEV_INFO = "dev_info";
    public static final String NET_INFO = "net_info";
    public static final String NETWORK_STATISTICS = "network_statistics";
    public static final String DHCP = "dhcp";
    public static final String ROUTING_TABLE = "routing_table";
    public static final String CLIENTS = "clients";
    public static final String PORT_STATISTICS = "port_statistics";
    public static final String ACTIVE_SESSIONS = "active_sessions";
    public static final String MULTICAST_GROUPS = "multicast_groups";
    public static final String WIFI_BASIC_SETTINGS = "wifi_basic_settings";
    public static final String WIFI_SECURITY_SETTINGS = "wifi_security_settings";
    /**
     * Each 5G key has its own case and string resource, so a 5G label is looked up separately from
     * the plain one.
     */
    public static final String WIFI_BASIC_SETTINGS_5G = "wifi_basic_settings_5g";
    public static final String WIFI_SECURITY_SETTINGS_5G = "wifi_security_settings_5g";
    public static final String GUEST_ACCESS = "guest_access";
    public static final String ADDITIONAL = "additional";
    public static final String WMM = "wmm";
    public static final String ROAMING = "roaming";
    public static final String WAN = "wan";
    public static final String LAN = "lan";
    public static final String EXTENDER = "extender";
    public static final String DNS = "dns";
    public static final String PORTS_SETTINGS_TITLE = "ports_settings_title";
    public static final String BANDWIDTH_CONTROL = "bandwidth_control";
    public static final String REDIRECT = "redirect";
    public static final String DDNS = "ddns";
    public static final String TR_069_CLIENT = "tr_069_client";
    public static final String UPNP_IGD = "upnp_igd";
    public static final String UDPXY = "udpxy";
    public static final String IGMP_TITLE = "igmp_title";
    public static final String IP_FILTERS = "ip_filters";
    public static final String URL_FILTER = "url_filter";
    public static final String MAC_FILTER = "mac_filter";
    public static final String DMZ = "dmz";
    public static final String CONFIGURATION = "configuration";
    public static final String SETTINGS = "settings";
    public static final String DEVICES_AND_RULES = "devices_and_rules";
    public static final String IPSEC = "ipsec";

    /**
     * Returns the R.string ID for a known key, or 0 for any key without a case. 0 is not a valid
     * Android resource ID, so callers should check for it before passing the result to a resource
     * lookup such as setText or getString, which would fail.
     */
    public static int getMenuTextByKey(String childTextKey){
        // The default branch leaves this 0 in place as the fallback.
        int textResource = 0;

        // A switch on a String hashes the key and then compares it with equals, so a null key
        // throws NullPointerException instead of reaching default.
        switch (childTextKey){
            // Each case maps to the string resource named like the key's value.
            case DEV_INFO : textResource = R.string.dev_info;
                break;
            case NET_INFO : textResource = R.string.net_info;
                break;
            case NETWORK_STATISTICS : textResource = R.string.network_statistics;
                break;
            case DHCP : textResource = R.string.dhcp;
                break;
            case ROUTING_TABLE : textResource = R.string.routing_table;
                break;
            case CLIENTS : textResource = R.string.clients;
                break;
            case PORT_STATISTICS : textResource = R.string.port_statistics;
                break;
            case ACTIVE_SESSIONS : textResource = R.string.active_sessions;
                break;
            case MULTICAST_GROUPS : textResource = R.string.multicast_groups;
                break;
            case WIFI_BASIC_SETTINGS : textResource = R.string.wifi_basic_settings;
                break;
            case WIFI_SECURITY_SETTINGS : textResource = R.string.wifi_security_settings;
                break;
            case WIFI_BASIC_SETTINGS_5G : textResource = R.string.wifi_basic_settings_5g;
                break;
            case WIFI_SECURITY_SETTINGS_5G : textResource = R.string.wifi_security_settings_5g;
                break;
            case GUEST_ACCESS : textResource = R.string.guest_access;
                break;
            case ADDITIONAL : textResource = R.string.additional;
                break;
            case WMM : textResource = R.string.wmm;
                break;
            case ROAMING : textResource = R.string.roaming;
                break;
            case WAN : textResource = R.string.wan;
                break;
            case LAN : textResource = R.string.lan;
                break;
            case EXTENDER : textResource = R.string.extender;
                break;
            case DNS : textResource = R.string.dns;
                break;
            case PORTS_SETTINGS_TITLE : textResource = R.string.ports_settings_title;
                break;
            case BANDWIDTH_CONTROL : textResource = R.string.bandwidth_control;
                break;
            case REDIRECT : textResource = R.string.redirect;
                break;
            case DDNS : textResource = R.string.ddns;
                break;
            case TR_069_CLIENT : textResource = R.string.tr_069_client;
                break;
            case UPNP_IGD : textResource = R.string.upnp_igd;
                break;
            case UDPXY : textResource = R.string.udpxy;
                break;
            case IGMP_TITLE : textResource = R.string.igmp_title;
                break;
            case IP_FILTERS : textResource = R.string.ip_filters;
                break;
            case URL_FILTER : textResource = R.string.url_filter;
                break;
            case MAC_FILTER : textResource = R.string.mac_filter;
                break;
            case DMZ : textResource = R.string.dmz;
                break;
            case CONFIGURATION : textResource = R.string.configuration;
                break;
            case SETTINGS : textResource = R.string.settings;
                break;
            case DEVICES_AND_RULES : textResource = R.string.devices_and_rules;
                break;
            case IPSEC : textResource = R.string.ipsec;
                break;
            // Unknown keys fall through with textResource still 0, and nothing logs or reports
            // them.
            default:
                break;
        }

        // This is the method's single return point, shared by every case and the default.
        return textResource;
    }
}
