/*
 * Turns JSON port and connection maps, keyed by port name, into Port, LanPort and CurrentIPOE
 * lists, and answers WAN questions from them. The list from getPorts feeds isWanConnected and
 * getWanPort. The methods keep no shared state, so they can be called in any order. Parse failures
 * are mostly swallowed: callers get partial lists, null or false rather than exceptions. The
 * remaining helpers build connection names, find the internet VLAN interface and test reachability
 * with a TCP connect.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.CurrentIPOE;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.master.data.LanPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WanUtils {
    /**
     * Builds one Port per top-level key, and the key becomes its name. When iface or status is
     * missing or has the wrong type, that setter is simply not called, while a missing is_wan sets
     * WAN to false. If a value is not an object, the outer catch returns the ports built so far:
     * when the second key fails, the list holds one entry.
     */
    public static List<Port> getPorts(String json) {

        List<Port> ports = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Port port = new Port();
                JSONObject jsonObjCurrent = jsonObj.getJSONObject(key);
                port.setName(key);
                try {
                    port.setIface(jsonObjCurrent.getString("iface"));
                } catch (Exception e) {
                }
                try {
                    port.setStatus(jsonObjCurrent.getBoolean("status"));
                } catch (Exception e) {
                }
                try {
                    boolean is_wan = jsonObjCurrent.getBoolean("is_wan");
                    port.setWan(is_wan);
                } catch (Exception e) {
                    port.setWan(false);
                }
                ports.add(port);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ports;
    }

    /**
     * Keeps only entries that are not WAN, and an entry with no readable is_wan counts as LAN.
     * Each LanPort gets both flags false.
     */
    public static ArrayList<LanPort> getLanPorts(String json) {

        ArrayList<LanPort> ports = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = jsonObj.getJSONObject(key);

                try {
                    boolean is_wan = jsonObject.getBoolean("is_wan");
                    if (!is_wan) {
                        LanPort lanPort = new LanPort(key, false, false);
                        ports.add(lanPort);
                    }
                } catch (Exception e) {
                    LanPort lanPort = new LanPort(key, false, false);
                    ports.add(lanPort);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ports;
    }

    /**
     * Only the first WAN port decides the result. For LAN up, WAN down, WAN up it returns false,
     * and with no WAN port it also returns false.
     */
    public static boolean isWanConnected(List<Port> ports) {
        boolean status = false;
        for (Port port : ports) {
            if (port.isWan()) {
                status = port.isStatus();
                break;
            }
        }
        return status;
    }

    /**
     * Returns the first WAN port in list order, or null when there is none.
     */
    public static Port getWanPort(List<Port> ports) {
        if (!Utils.isEmpty(ports)) {
            for (Port port : ports) {
                if (port.isWan()) {
                    return port;
                }
            }
        }
        return null;
    }

    /**
     * A missing type makes the whole result null, not partial, because getString throws into the
     * outer catch. A missing is_wan or link_type only falls back to false or null.
     */
    public static List<CurrentIPOE> getIPOEPorts(JSONObject jsonObj) {
        List<CurrentIPOE> ipoePorts;
        try {
            Iterator<String> keys = jsonObj.keys();
            ipoePorts = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject currJsonObj = jsonObj.getJSONObject(key);
                String type = currJsonObj.getString("type");
                String linkType = null;
                boolean isWan = false;

                try {
                    isWan = currJsonObj.getBoolean("is_wan");
                } catch (JSONException e) {/* IGNORE */}

                try {
                    linkType = currJsonObj.getString("link_type");
                } catch (JSONException e) {/* IGNORE */}


                // isWan gates all three types. An atm entry needs link_type MDMVS_EOA: is_wan
                // true, type atm and no link_type is skipped.
                if (isWan && ((type.equals("atm") && !Utils.isEmpty(linkType) && linkType.equals("MDMVS_EOA")) ||  type.equals("ethernet") || type.equals("bridge"))) {
                    CurrentIPOE cI = new CurrentIPOE(key, currJsonObj);
                    ipoePorts.add(cI);

                }
            }
        } catch (JSONException e) {
            ipoePorts = null;
            e.printStackTrace();
        }

        return ipoePorts;
    }

    /**
     * Flattens the service keys of every WAN entry in iteration order and keeps duplicates across
     * entries. An entry lacking is_wan or services, or not an object, is skipped on its own.
     */
    public static List<String> getWanConnKeys(JSONObject jsonObj) {
        Iterator<String> keys = jsonObj.keys();

        List<String> wanConnKeys = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject currjsonObj = jsonObj.getJSONObject(key);
                boolean isWan = currjsonObj.getBoolean("is_wan");

                if (isWan) {
                    JSONObject servicesObj = currjsonObj.getJSONObject("services");
                    Iterator<String> servicesKeys = servicesObj.keys();

                    while (servicesKeys.hasNext()) {
                        wanConnKeys.add(servicesKeys.next());
                    }
                }
            } catch (JSONException e) {/* IGNORE */}
        }
        return wanConnKeys;
    }

    /**
     * With a non-empty currentConn, pppoe, eth0 and 3 give "pppoe_eth0_3". Otherwise the result is
     * "pppoeeth0_1", with no separator and contag ignored.
     */
    public static String generateConnName(String currentConn, String contype, String port, int contag) {
        String connName;
        if (!Utils.isEmpty(currentConn)) {
            connName = contype + "_" + port + "_" + contag;
        } else {
            connName = contype + port + "_1";
        }
        return connName;
    }

    /**
     * Returns the ifname of the first vlans element whose name matches "internet" in any case.
     * Elements lacking name or ifname are skipped, and no match or a bad document gives null.
     */
    public static String getCreatedVlanIface(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArr = jsonObj.getJSONArray("vlans");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject currJsonObj = jsonArr.getJSONObject(i);
                try {
                    if (currJsonObj.getString("name").equalsIgnoreCase("internet")) {
                        return currJsonObj.getString("ifname");
                    }
                } catch (JSONException e) {/* IGNORE */}

            }
        } catch (JSONException e) {/* IGNORE */}
        return null;
    }

    /**
     * True only when a TCP connection to port 80 of a fixed public host completes. A DNS failure,
     * refusal or timeout gives false.
     */
    public static boolean ping()
    {
        boolean success = false;
        try
        {
            SocketAddress sockaddr = new InetSocketAddress("www.google.com", 80);
            Socket sock = new Socket();
            // This bounds the connect only, not the name lookup done when the address is built.
            int timeoutMs = 5000;
            sock.connect(sockaddr, timeoutMs);
            sock.close();

            success = true;
        }
        catch(UnknownHostException e) {}
        catch(IOException e)            {}
        return success;
    }
}
