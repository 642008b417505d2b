/*
 * Builds the JSON text of a VLAN list by string concatenation: either user-edited Vlan objects
 * appended after an existing list, or a default lan plus wan pair. initVlanJson walks the vlans in
 * order. Each vlan that has a vid and is not named Internet becomes its own bridge entry. The port
 * fragments of every other vlan are pooled into one wan entry written after the last element. The
 * wan entry and the default pair need the WAN port, which each builder finds itself by reading the
 * switch port list through DCCFunctions.readFromDaemon and WanUtils, so these calls block the
 * calling thread while they wait for the daemon.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.Port;
import com.drarano.dcc.master.data.Vlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitVlanJson {

    /**
     * Returns {"vlans":[...]} with existsVlans first, then the bridge objects, then the merged wan
     * object. A vlan named internet in any letter case supplies the wan object's vid and renames
     * it Internet, and its ports join the pooled wan ports. Separators are written across
     * iterations: each object is left open, and its closing brace is added once the next step
     * knows what follows it.
     */
    public static String initVlanJson(List<Vlan> vlans, String iface, String wan_port, String existsVlans, String username, String password, String ipAddress) {
        List<String> portsForWan = new ArrayList<>();
        boolean isExistsInternetVlan;
        boolean isFirstColl = true;
        String vlansStr;
        String wan_port_str = "";

        String start = "{\"vlans\":[";
        String end = "]}";

        // existsVlans is taken as the JSON text of earlier elements, and a comma always follows it
        // before any new element.
        vlansStr = existsVlans + ",";

        String vid = "";
        String vid_wan = "";
        String wan_name = "wan";
        String dest;


        isExistsInternetVlan = isExistsVlanWithNameInternet(vlans);

        // не существует vlan с названием Internet, создаем дополнительно vlan с name=wan и dest=wan

        for (int i = 0; i < vlans.size(); i++) {

            // When several vlans match, the last one sets vid_wan. A missing vid is written as the
            // JSON literal null.
            if (vlans.get(i).getName().equalsIgnoreCase("internet")) {
                dest = "wan";
                wan_name = "Internet";

                if (!Utils.isEmpty(vlans.get(i).getVid())) {
                    vid_wan = vlans.get(i).getVid();
                } else vid_wan = "null";
            } else {
                // A vlan with a vid becomes a bridge. One without a vid is merged into the wan
                // entry and given vid null.
                if (!vlans.get(i).isNotExistsVid()) {
                    dest = "bridge";
                    vid = vlans.get(i).getVid();
                } else {
                    dest = "wan";
                    vid = "null";
                }
            }

            String portsStart = "\"ports\":{";
            String portsEnd = "},";
            String ports;
            String portsMain = "";
            String qos_str = "";
            // qos_str carries its own leading comma so it can follow the tag flag of every port of
            // this vlan; for example, qos 5 gives {"tag":true,"qos":5}.
            if (!Utils.isEmpty(vlans.get(i).getQos())) {
                qos_str = ",\"qos\":" + vlans.get(i).getQos();
            }

            String port_temp = vlans.get(i).getPort();
            String ports_temp = "";

            // Bridges also carry wan_port tagged, but only on the ports-list path below; a single
            // port set through getPort replaces this entry.
            if (dest.equals("bridge"))
                ports_temp = "\"" + wan_port + "\":{\"tag\":true" + qos_str + "},";

            // A single named port takes precedence over the ports list. The value internet maps to
            // wan_port tagged, and any other name maps to that port untagged.
            if (!Utils.isEmpty(port_temp)) {
                if (port_temp.equalsIgnoreCase("internet")) {
                    portsMain = "\"" + wan_port + "\":{\"tag\":true" + qos_str + "}";
                } else
                    portsMain = "\"" + port_temp + "\":{\"tag\":false" + qos_str + "}";
            } else {
                // Example: a bridge with wan_port port5, ports [lan1, lan2] and no qos gives
                // "port5":{"tag":true},"lan1":{"tag":false},"lan2":{"tag":false}, and the last
                // port closes without a comma.
                portsMain += ports_temp;
                for (int j = 0; j < vlans.get(i).getPorts().size(); j++) {
                    portsMain += "\"" + vlans.get(i).getPorts().get(j) + "\":{\"tag\":false" + qos_str + "";
                    if (j == vlans.get(i).getPorts().size() - 1 || vlans.get(i).getPorts().size() == 1)
                        portsMain += "}";
                    else portsMain += "},";
                }
            }


            ports = portsStart + portsMain + portsEnd;


            String wan_item;

            String vlans_temp = "";

            // A vlan routed to wan writes no object of its own; only its port fragment is kept for
            // the merged wan entry.
            if (dest.equals("wan")) {
                wan_item = "";
                portsForWan.add(portsMain);
            } else {
                // The default wan vlan is written once, ahead of the first bridge, and only when
                // no vlan is named Internet.
                if (isFirstColl && !isExistsInternetVlan) {
                    vlans_temp = createVlanWithNameWan(username, password, ipAddress);
                    wan_item = vlans_temp + ",";
                    isFirstColl = false;
                } else wan_item = "";
                // The object stays open here. The closing brace and separator are added below,
                // depending on whether this is the last element.
                wan_item += "{\"name\":\"" + vlans.get(i).getName() + "\",\"vid\":" + vid + ",\"dest\":\"" + dest + "\","
                        + ports + "\"en\":true,\"pos\":" + i;
            }

            // On the last element, a bridge that will be followed by the merged wan entry is
            // closed with a comma. wan_item is non-empty only for bridges.
            if (!Utils.isEmpty(wan_item) && (i == vlans.size() - 1 || vlans.size() == 1) && !Utils.isEmpty(portsForWan)) {
                wan_item += "},";
                vlansStr += wan_item;
            }

            // At the last element, the merged wan entry is built if any fragment was pooled.
            // Otherwise wan_item still holds the open last bridge, and the brace below closes it.
            if (i == vlans.size() - 1 || vlans.size() == 1) {
                if (!Utils.isEmpty(portsForWan)) {

                    DCCFunctions dccFunction = new DCCFunctions();
                    String switchMessage;

                    // This uses the same request code 129 that createVlanWithNameWan reads for the
                    // port list. An empty reply leaves ports_list null.
                    switchMessage = dccFunction.readFromDaemon(username, password, ipAddress, 129);

                    List<Port> ports_list = null;
                    if (!Utils.isEmpty(switchMessage))
                        ports_list = WanUtils.getPorts(switchMessage);

                    Port wan_port_entity = WanUtils.getWanPort(ports_list);

                    // The detected WAN port is always listed first and untagged, ahead of the
                    // collected fragments. A fragment that is just that port, untagged, is not
                    // listed again.
                    String wanPortFragment = "\"" + wan_port_entity.getName() + "\":{\"tag\":false}";
                    wan_port_str = wanPortFragment;

                    for (int m = 0; m < portsForWan.size(); m++) {
                        if (!portsForWan.get(m).equals(wanPortFragment)) {
                            wan_port_str += "," + portsForWan.get(m);
                        }
                    }

                    // vid_wan is still empty when no vlan is named Internet, so the wan entry gets
                    // vid null.
                    if (Utils.isEmpty(vid_wan)) vid_wan = "null";
                    portsMain = portsStart + wan_port_str + portsEnd;

                    // The detected port's iface fills both ifname and phys_ifname, pos is the last
                    // element's index, and not_delete is true. The closing brace is appended just
                    // after.
                    wan_item = "{\"name\":\"" + wan_name + "\",\"vid\":" + vid_wan + ",\"dest\":\"wan\"," + portsMain + "\"ifname\":\"" + wan_port_entity.getIface() + "\",\"en\":true,\"phys_ifname\":\"" + wan_port_entity.getIface() + "\",\"pos\":" + i + ",\"not_delete\":true";
                }
                wan_item += "}";
                vlansStr += wan_item;
            }

            // Before the last element, a bridge object is closed with a comma here. Wan vlans add
            // nothing because their wan_item is empty.
            if (i != vlans.size() - 1 && vlans.size() != 1) {
                if (!dest.equals("wan"))
                    vlansStr += wan_item + "},";
            }

        }

        return start + vlansStr + end;
    }

    /**
     * Returns the default wan vlan holding only the detected WAN port, untagged, with vid null,
     * pos 2 and not_delete true. Request 129 is re-read until the reply is non-empty, with a
     * one-second sleep after each retry. An interrupt is only printed and the loop continues, so
     * the method returns only once the daemon answers.
     */
    public static String createVlanWithNameWan(String username, String password, String ipAddress) {
        DCCFunctions dccFunction = new DCCFunctions();
        String switchMessage;
        Port wan_port;
        String portsStart = "\"ports\":{";
        String portsEnd = "},";
        String portsMain;
        String portsForWan;
        switchMessage = dccFunction.readFromDaemon(username, password, ipAddress, 129);
        while (Utils.isEmpty(switchMessage)) {
            switchMessage = dccFunction.readFromDaemon(username, password, ipAddress, 129);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<Port> ports_list = null;
        if (!Utils.isEmpty(switchMessage))
            ports_list = WanUtils.getPorts(switchMessage);

        wan_port = WanUtils.getWanPort(ports_list);

        portsForWan = "\"" + wan_port.getName() + "\":{\"tag\":false}";
        portsMain = portsStart + portsForWan + portsEnd;

        return "{\"name\":\"wan\",\"vid\":null,\"dest\":\"wan\"," + portsMain + "\"en\":true,\"pos\":2,\"not_delete\":true}";
    }

    /**
     * Builds the default lan vlan from the avail_ports array of the request-119 reply, minus the
     * WAN port found through request 129, with every port untagged. Both requests are polled until
     * non-empty, as in createVlanWithNameWan. The returned object ends with a comma so it can sit
     * directly before another element; a JSON parse error returns null instead.
     */
    public static String createVlanWithNameLan(String username, String password, String ipAddress) {
        String vlanForWan;
        DCCFunctions dccFunction = new DCCFunctions();
        String vlanJsonFromRpc = dccFunction.readFromDaemon(username, password, ipAddress, 119);
        JSONArray avail_ports;
        Port wan_port;
        String switchMessage;

        while (Utils.isEmpty(vlanJsonFromRpc)) {
            vlanJsonFromRpc = dccFunction.readFromDaemon(username, password, ipAddress, 119);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        switchMessage = dccFunction.readFromDaemon(username, password, ipAddress, 129);
        while (Utils.isEmpty(switchMessage)) {
            switchMessage = dccFunction.readFromDaemon(username, password, ipAddress, 129);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<Port> ports_list = null;
        if (!Utils.isEmpty(switchMessage))
            ports_list = WanUtils.getPorts(switchMessage);

        wan_port = WanUtils.getWanPort(ports_list);

        String portsStart = "\"ports\": {";
        String portsEnd = "},";
        String portsMain;
        String portsForLan = "";
        try {
            JSONObject vlanJson = new JSONObject(vlanJsonFromRpc);
            avail_ports = vlanJson.getJSONArray("avail_ports");
            List<String> lan_array = new ArrayList<>();

            // Example: avail_ports [port1, port2, port5] with WAN port port5 gives "port1":
            // {"tag": false},"port2": {"tag": false}.
            for (int i = 0; i < avail_ports.length(); i++) {
                if (!avail_ports.getString(i).equals(wan_port.getName()))
                    lan_array.add(avail_ports.getString(i));
            }


            for (int i = 0; i < lan_array.size(); i++) {
                portsForLan += "\"" + lan_array.get(i) + "\": {\"tag\": false}";

                if (!(i == lan_array.size() - 1)) portsForLan += ",";
            }

            portsMain = portsStart + portsForLan + portsEnd;

            vlanForWan = "{\"name\": \"lan\",\"dest\": \"lan\",\"vid\": null,\"en\": true,\"permanent\": true," + portsMain + "\"pos\":1},";
            return vlanForWan;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The wan object is built first but placed after lan, and lan's trailing comma separates the
     * two. Each builder makes its own daemon reads, so request 129 is sent at least twice.
     */
    public static String initDefaultVlan(String username, String password, String ipAddress) {
        String lan;
        String wan;

        String start = "{\"vlans\":[";
        String end = "]}";

        wan = createVlanWithNameWan(username, password, ipAddress);
        lan = createVlanWithNameLan(username, password, ipAddress);

        return start + lan + wan + end;
    }

    /**
     * Names are compared ignoring case. initVlanJson uses the result to decide whether the extra
     * default wan vlan is needed.
     */
    public static boolean isExistsVlanWithNameInternet(List<Vlan> vlans) {
        for (int i = 0; i < vlans.size(); i++) {
            if (vlans.get(i).getName().equalsIgnoreCase("internet"))
                return true;
        }

        return false;
    }

    /**
     * Advances ports_keys up to the first exact, case-sensitive match, so the iterator cannot be
     * reused for a second search.
     */
    public static boolean isExistsPort(Iterator<String> ports_keys, String port) {
        while (ports_keys.hasNext()) {
            String currKey = ports_keys.next();
            if (currKey.equals(port)) return true;
        }
        return false;
    }
}
