/*
 * Holds the integer ids passed as the command or config argument to the DCCFunctions and
 * DCCNativeFunctions calls; for example Rebooting sends CMD_REBOOT through CallRPCSimple and
 * DCCFunctions sends CMD_FIRMWARE_UPLOAD through CallRPCNoCopy. Every field is a static final int
 * set from a literal, so the compiler copies the value into each caller, and a changed value takes
 * effect only in classes that are recompiled.
 */
package com.drarano.dcc.utils;

/**
 * Contains only constants, so callers refer to its fields statically, as Rebooting and
 * DCCFunctions do.
 */
public class CMDCommands {
    /**
     * Commands for getting or setting/writing
     * Use with DCCFunctions
     *
     */
        /**
         * Ids for getting or setting/writing device info
         */
        public static final int CMD_REDIRECT = 162;
        public static final int CONFIG_ID_DSL_WAN = 1;
        public static final int CONFIG_ID_HTTPACCESS_MOVE = 18;
        public static final int CMD_GET_CONFIG_STATUS = 19;
        public static final int CMD_SAVE_CONFIG = 20;
        public static final int CMD_ROUTING_TABLE = 33;
        public static final int CONFIG_ID_34 = 34;
        public static final int CONFIG_ID_WIFI = 35;
        public static final int CONFIG_ID_WIFI_ADV = 36;
        public static final int CONFIG_ID_GET_WIFI_CHANNELS = 37;
        public static final int CONFIG_ID_GET_WIFI_COUNTRIES = 38;
        public static final int CONFIG_ID_WIFI_ONOF = 39;
        public static final int CONFIG_ID_WIFI_FL_ADD = 42;
        /**
         * DCCFunctions.firmwareUpdate sets credentials and address, then passes the firmware data
         * string with this id to CallRPCNoCopy and returns its string reply.
         */
        public static final int CMD_FIRMWARE_UPLOAD = 13;
        public static final int CONFIG_ID_MAC_FILTER = 64;
        public static final int CMD_UPNP_ENABLE = 66;
        public static final int CMD_IGMP_ENABLE = 68;
        public static final int CONFIG_ID_DEL_FL_MAC = 44;
        public static final int CONFIG_ID_GET_DEVICE_INFO = 67;
        public static final int CONFIG_ID_SET_PASS = 69;
        public static final int CONFIG_ID_TR69 = 70;
        public static final int CMD_GET_URL_FILTER_CONFIGURATIONS = 71;
        public static final int CMD_GET_FILTERED_URL = 72;
        public static final int ETHERNET_MAC_FILTER = 74;
        public static final int CMD_DDNS = 6;

        /**
         * Sent by Rebooting through CallRPCSimple with no payload, and by
         * DCCFunctions.rebootDevice through CallRPCNonBlocking with an empty string.
         */
        public static final int CMD_REBOOT = 6;
        /**
         * DCCFunctions.resetAndRebootDevice sets the credentials and address first, then sends
         * this id through CallRPCNonBlocking, which returns nothing to the caller.
         */
        public static final int CMD_RESET_AND_REBOOT = 10;
        public static final int CMD_NETWORK_STATISTICS = 104;
        public static final int CMD_WIFI_ADDON_SETTINGS = 105;
        public static final int CMD_ROUTER_MODE = 112;
        public static final int CMD_WMM = 111;
        public static final int CMD_DNS_SERVICES_V4 = 7;
        public static final int CMD_DMZ = 23;
        public static final int CMD_BANDWIDTH_CONTROL = 230;
        public static final int CONFIG_ID_PORT_STATUS = 129;
        public static final int CMD_ACTIVE_SESSIONS = 180;
        public static final int CMD_PORTS_SETTINGS = 175;
        public static final int CMD_FIRMWARE_UPDATE = 178;
        public static final int FIRMWARE_UPDATE_ID = 178;
        public static final int CMD_YANDEX_MODE = 179;
        public static final int CONFIG_ID_NEIGHBOUR = 187;
        public static final int CMD_IGMP_NETFILTER = 183;
        public static final int CMD_IGMP_PRIORITY_FOR_IPTV = 240;
        public static final int CMD_DNS_SERVICES_V6 = 132;
        public static final int CMD_IGMP_PASS = 188;
        public static final int CMD_IPSEC = 192;
        public static final int CMD_UPNP_IGD = 194;
        public static final int CMD_ROAMING = 208;
        public static final int CMD_UDPXY = 203;
        public static final int CMD_MULTICAST_GROUP = 206;
        /**
         * IP фильтрация
         */
        public static final int CONFIG_IP_FILTER = 88;
        /**
         * Имя интерфейса
         */
        public static final int CONFIG_ID_GET_NAME_IFACES = 87;
        public static final int CONFIG_ID_GROUP_VLAN = 119;
    }
