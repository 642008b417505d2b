/*
 * Serializes one IP filter rule from an IPInfoObjectForFilter into a single JSON object string. It
 * joins any extra source or destination address onto the main one as a range. It adds a position
 * field only when the rule is being removed.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.IPInfoObjectForFilter;

public class InitIpFilters {

    public static String init(IPInfoObjectForFilter ipInfoObject, boolean isForRemoving){
        int id = ipInfoObject.getObj_id();
        int proto = ipInfoObject.getProtocol();
        String ips = ipInfoObject.getIpSourceMain();
        if(!Utils.isEmpty(ipInfoObject.getIpSourceExtra())) ips += "-" + ipInfoObject.getIpSourceExtra();
        String ipd = ipInfoObject.getIpDestinationMain();
        if(!Utils.isEmpty(ipInfoObject.getIpDestinationExtra())) ipd += "-" + ipInfoObject.getIpDestinationExtra();
        String ports = ipInfoObject.getPortSource();
        String portd = ipInfoObject.getPortDestination();
        int action = ipInfoObject.getAction();
        boolean ip_v6 = ipInfoObject.isIpv6();
        boolean stat = ipInfoObject.isStatusEnabled();
        String pos = "";
        // Only removal requests carry "pos", and it is placed last, before the closing brace.
        if (isForRemoving) pos = ",\"pos\":" + ipInfoObject.getPosition();
        String js =  "{" + "\"id\":" + id + ",\"proto\":" + proto + ",\"is_ipv6\":" + ip_v6 + ",\"ips\":\"" +
                ips + "\",\"ipd\":\"" + ipd + "\",\"ports\":\"" + ports + "\",\"portd\":\"" + portd + "\"" + ",\"action\":" + action +
                ",\"state\":" + stat + pos + "}";

        return js;
    }
}
