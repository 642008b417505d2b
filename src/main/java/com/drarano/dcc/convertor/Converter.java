/*
 * Converts between the device's somovd configuration and the native form the HTTP set-up screens
 * edit, each call on its own worker thread. somovdToNative copies the profile's Config into Somovd
 * and derives Config and View from its WAN services, first SSID and VLAN table. nativeToSomovd
 * takes that Somovd back, writes the edited native values into the objects they came from, and
 * wraps it, with an optional system password, as {"Config":…}. Both directions find a WAN service
 * through the same firstValue, wanType, pppPart and ipPart steps, so with Somovd passed back
 * unchanged each value returns to where it was read.
 */
package com.drarano.dcc.convertor;

import android.content.Context;
import android.util.Log;

import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.parser.http.UtilsHttpFragments;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a provider profile of all.somovd.json to the form the HTTP set-up screens read, and
 * the edited result back to the body of the device's /dcc_apply. Each call runs on its own thread
 * and answers through the listener method named like the call.
 *
 * <p>"somovd" is the device's shape, the same as the body ManualMasterLastFragment sends:
 * {"WiFi":{"Radio","Channel","mbssid":[{"SSID","AuthMode","EncrypType","WPAPSK",…}]},
 * "WAN":[{"@any@":{…,"services":{"create":{…[,"tunnels":{"create":{…}}]}}}}],
 * "VLAN":{"vlans":[{"name","vid","dest","ports":{…}}]}}.
 *
 * <p>"native" is {"Config":{…},"View":{…},"Somovd":{…}}. Config holds what the screens edit:
 * WAN.&lt;type&gt;.{Username, Password, WithoutAuth, ServiceName, Address, SubnetMask,
 * GatewayIPAddress, DNSServer1}, WiFi.Radio.1.{Enable, AutoChannelEnable, Channel,
 * AccessPoint.1.{SSID, ModeEnabled, ModesSupported, PreSharedKey}} and VLAN.{services.&lt;name&gt;.{vid,
 * type}, groups.lan[{port, service}]}. View lists the dotted paths of the fields to show. Somovd
 * keeps the profile's own Config, into which the edited values are written back.
 */
public class Converter {

    private static final String TAG = "Converter";
    private static final String SOMOVD_TO_NATIVE = "somovdToNative";
    private static final String NATIVE_TO_SOMOVD = "nativeToSomovd";

    /** {native name, somovd name} of the PPP log-in, on the PPPoE service or the L2TP/PPTP tunnel. */
    private static final String[][] PPP_FIELDS = {
            {"Username", "username"}, {"Password", "password"}, {"WithoutAuth", "noauth"}};
    /** The VPN server of an L2TP/PPTP tunnel. */
    private static final String[][] SERVER_FIELDS = {{"ServiceName", "servicename"}};
    /** The address fields of a static IP service. */
    private static final String[][] IP_FIELDS = {
            {"Address", "ip"}, {"SubnetMask", "mask"}, {"GatewayIPAddress", "gwip"}, {"DNSServer1", "dns_prim"}};
    /** {native ModeEnabled, somovd AuthMode}. */
    private static final String[][] MODES = {
            {"None", "OPEN"}, {"WPA-Personal", "WPAPSK"}, {"WPA2-Personal", "WPA2PSK"},
            {"WPA-WPA2-Personal", "WPAPSKWPA2PSK"}};

    private static final String RADIO = "Config.WiFi.Radio.1";
    private static final String ACCESS_POINT = RADIO + ".AccessPoint.1";

    private ConverterListener listener;

    /** The context is not needed: the conversion is plain Java. */
    public Converter(Context context) {
    }

    public void setConverterLisner(ConverterListener listener) {
        this.listener = listener;
    }

    /**
     * Converts arg on a new thread and hands the JSON text to the listener method of the same
     * name: "somovdToNative" takes a profile entry ({"Provider",…,"Config":{…}}), "nativeToSomovd"
     * the native form. Input that cannot be converted answers "{}".
     */
    public void callJavaScriptFunction(final String name, JSONObject arg) {
        // The listener is taken now, so a later setConverterLisner does not redirect a conversion
        // already running.
        final ConverterListener target = listener;
        // The argument becomes text on the calling thread and is parsed again on the worker, so
        // the worker never shares the caller's object; a null arg becomes "null", which fails to
        // parse and answers "{}".
        final String input = String.valueOf(arg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    if (SOMOVD_TO_NATIVE.equals(name)) {
                        result = somovdToNative(new JSONObject(input)).toString();
                    } else if (NATIVE_TO_SOMOVD.equals(name)) {
                        result = nativeToSomovd(new JSONObject(input)).toString();
                    } else {
                        // An unknown name ends the thread with no answer at all.
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, name + ": " + e.getMessage());
                    result = "{}";
                }
                if (target == null) {
                    return;
                }
                // The listener runs on this worker thread, so a listener that touches views must
                // post to the main thread itself.
                if (SOMOVD_TO_NATIVE.equals(name)) {
                    target.somovdToNative(result);
                } else {
                    target.nativeToSomovd(result);
                }
            }
        }, TAG).start();
    }

    /** True when the native form's View lists a field of the given section ("WAN", "WiFi", "VLAN"). */
    public boolean isViewExist(JSONObject response, String viewName) {
        return UtilsHttpFragments.checkViewExistsJSON(viewName, new Config(response.toString()));
    }

    private static JSONObject somovdToNative(JSONObject profile) throws JSONException {
        // Config is copied through its text; the copy becomes Somovd, and the changes made to it
        // below (DeviceClass and avail_ports removed, an mbssid entry possibly added) are what
        // nativeToSomovd later sends back.
        JSONObject somovd = new JSONObject(profile.getJSONObject("Config").toString());
        // Removed so DeviceClass is not part of the body built on the way back.
        somovd.remove("DeviceClass");
        JSONObject config = new JSONObject();
        JSONObject view = new JSONObject();

        JSONArray wan = somovd.optJSONArray("WAN");
        if (wan != null) {
            JSONObject nativeWan = new JSONObject();
            for (int i = 0; i < wan.length(); i++) {
                // The interface, then the service, is the first value of its object; a missing
                // level gives an empty object, so an empty entry becomes a "Static IP" section
                // with no fields.
                JSONObject service = firstValue(firstValue(wan.optJSONObject(i)).optJSONObject("services"));
                JSONObject tunnel = firstValue(service.optJSONObject("tunnels"));
                JSONObject fields = new JSONObject();
                // Index 1 reads somovd names and writes native ones. Example: tunnel
                // {"type":"l2tp","username":"u","servicename":"vpn"} gives type "L2TP" and fields
                // {"Username":"u","ServiceName":"vpn"}.
                copyFields(pppPart(service, tunnel), fields, PPP_FIELDS, 1);
                copyFields(tunnel, fields, SERVER_FIELDS, 1);
                copyFields(ipPart(service), fields, IP_FIELDS, 1);
                String type = wanType(service, tunnel);
                // Two entries of one type share a key: the later entry's fields replace the
                // earlier, while View keeps the keys of both.
                nativeWan.put(type, fields);
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // WithoutAuth stays in Config for the way back but is not listed in View, so
                    // no field is shown for it.
                    if (!"WithoutAuth".equals(key)) {
                        view.put("Config.WAN." + type + "." + key, true);
                    }
                }
            }
            config.put("WAN", nativeWan);
        }

        JSONObject wifi = somovd.optJSONObject("WiFi");
        if (wifi != null) {
            JSONObject mbssid = mainSsid(wifi);
            StringBuilder supported = new StringBuilder();
            // Builds "None,WPA-Personal,WPA2-Personal,WPA-WPA2-Personal", the native names in
            // MODES order.
            for (String[] mode : MODES) {
                supported.append(supported.length() == 0 ? "" : ",").append(mode[0]);
            }
            JSONObject accessPoint = new JSONObject()
                    .put("SSID", mbssid.optString("SSID"))
                    .put("ModeEnabled", mode(mbssid.optString("AuthMode", "OPEN"), 1))
                    .put("ModesSupported", supported.toString())
                    .put("PreSharedKey", mbssid.optString("WPAPSK"));
            // A missing Channel counts as "auto"; a fixed one such as "6" gives AutoChannelEnable
            // false and Channel "6", while "auto" leaves Channel out.
            String channel = wifi.optString("Channel", "auto");
            JSONObject radio = new JSONObject()
                    .put("Enable", wifi.optBoolean("Radio", true))
                    .put("AutoChannelEnable", "auto".equals(channel));
            if (!"auto".equals(channel)) {
                radio.put("Channel", channel);
            }
            radio.put("AccessPoint", new JSONObject().put("1", accessPoint));
            config.put("WiFi", new JSONObject().put("Radio", new JSONObject().put("1", radio)));
            // Only these four are listed in View; the channel fields travel in Config but are not
            // shown.
            view.put(RADIO + ".Enable", true);
            view.put(ACCESS_POINT + ".SSID", true);
            view.put(ACCESS_POINT + ".ModeEnabled", true);
            view.put(ACCESS_POINT + ".PreSharedKey", true);
        }

        JSONObject vlan = somovd.optJSONObject("VLAN");
        if (vlan != null) {
            JSONArray vlans = vlan.optJSONArray("vlans");
            JSONArray ports = vlan.optJSONArray("avail_ports");
            // Read and then removed, so the port list builds the LAN groups but is not sent back
            // to the device.
            vlan.remove("avail_ports");
            JSONObject services = new JSONObject();
            JSONArray lan = new JSONArray();
            for (int i = 0; vlans != null && i < vlans.length(); i++) {
                JSONObject entry = vlans.getJSONObject(i);
                // Keyed by VLAN name, so a repeated name keeps the last entry; an entry without a
                // name throws and the whole conversion answers "{}".
                services.put(entry.getString("name"),
                        new JSONObject().put("vid", entry.opt("vid")).put("type", entry.optString("dest")));
            }
            // Each available port gets the first VLAN, in array order, whose ports object has it
            // as a key, or "" when none does. Example: ports ["port1","port2"] and vlans
            // [{"name":"internet","ports":{"port1":{…}}}] give lan
            // [{"port":"port1","service":"internet"},{"port":"port2","service":""}].
            for (int p = 0; ports != null && p < ports.length(); p++) {
                String port = ports.getString(p);
                String service = "";
                for (int i = 0; vlans != null && i < vlans.length() && service.isEmpty(); i++) {
                    JSONObject members = vlans.getJSONObject(i).optJSONObject("ports");
                    if (members != null && members.has(port)) {
                        service = vlans.getJSONObject(i).getString("name");
                    }
                }
                lan.put(new JSONObject().put("port", port).put("service", service));
            }
            config.put("VLAN", new JSONObject().put("services", services)
                    .put("groups", new JSONObject().put("lan", lan)));
            // VLAN is shown only with at least one service; the groups are built either way.
            if (services.length() > 0) {
                view.put("Config.VLAN.services", true);
            }
        }

        return new JSONObject().put("Config", config).put("View", view).put("Somovd", somovd);
    }

    private static JSONObject nativeToSomovd(JSONObject data) throws JSONException {
        // getJSONObject throws on a missing Config or Somovd, so such input answers "{}".
        JSONObject config = data.getJSONObject("Config");
        JSONObject somovd = new JSONObject(data.getJSONObject("Somovd").toString());

        JSONArray wan = somovd.optJSONArray("WAN");
        JSONObject nativeWan = config.optJSONObject("WAN");
        // The type is found again from the saved Somovd, not from the edited form, so only the
        // native section under that same type is read and sections of other types are ignored.
        for (int i = 0; wan != null && nativeWan != null && i < wan.length(); i++) {
            JSONObject service = firstValue(firstValue(wan.optJSONObject(i)).optJSONObject("services"));
            JSONObject tunnel = firstValue(service.optJSONObject("tunnels"));
            // These helpers return the nested objects of somovd itself, so copyFields writes
            // straight into the body; where they return a new empty object the values are dropped,
            // e.g. IP fields of a service that is not static.
            JSONObject fields = nativeWan.optJSONObject(wanType(service, tunnel));
            if (fields != null) {
                // Index 0 reads native names and writes somovd ones, only for keys the native
                // section holds, so other somovd keys keep their values.
                copyFields(fields, pppPart(service, tunnel), PPP_FIELDS, 0);
                copyFields(fields, tunnel, SERVER_FIELDS, 0);
                copyFields(fields, ipPart(service), IP_FIELDS, 0);
            }
        }

        JSONObject wifi = somovd.optJSONObject("WiFi");
        JSONObject radio = child(config, "WiFi", "Radio", "1");
        if (wifi != null && radio != null) {
            // WiFiConfigureFragment writes the mode and key to AccessPoint.1.Security.*; that
            // object does not exist here, so UtilsHttpFragments.setValueByKey puts them on
            // AccessPoint.1 itself, where they are read.
            JSONObject accessPoint = child(radio, "AccessPoint", "1");
            wifi.put("Radio", radio.optBoolean("Enable", true));
            // AutoChannelEnable true or missing gives "auto"; otherwise the chosen Channel, or
            // "auto" when none is set.
            wifi.put("Channel", radio.optBoolean("AutoChannelEnable", true) ? "auto" : radio.optString("Channel", "auto"));
            if (accessPoint != null) {
                JSONObject mbssid = mainSsid(wifi);
                // Example: "WPA-WPA2-Personal" becomes "WPAPSKWPA2PSK"; a missing mode counts as
                // "None" and becomes "OPEN".
                String authMode = mode(accessPoint.optString("ModeEnabled", "None"), 0);
                putOrRemove(mbssid, "SSID", accessPoint.optString("SSID"));
                mbssid.put("AuthMode", authMode);
                // Every mode other than OPEN, including unknown ones passed through, gets AES.
                mbssid.put("EncrypType", "OPEN".equals(authMode) ? "NONE" : "AES");
                putOrRemove(mbssid, "WPAPSK", accessPoint.optString("PreSharedKey"));
            }
        }

        // Only VLANs whose name has a section in the edited services change; the rest are sent as
        // they were.
        JSONArray vlans = somovd.has("VLAN") ? somovd.getJSONObject("VLAN").optJSONArray("vlans") : null;
        JSONObject services = child(config, "VLAN", "services");
        JSONObject groups = child(config, "VLAN", "groups");
        JSONArray lan = groups == null ? null : groups.optJSONArray("lan");
        for (int i = 0; vlans != null && services != null && i < vlans.length(); i++) {
            JSONObject entry = vlans.getJSONObject(i);
            JSONObject service = services.optJSONObject(entry.getString("name"));
            if (service == null) {
                continue;
            }
            entry.put("vid", service.opt("vid"));
            JSONObject ports = entry.optJSONObject("ports");
            if (ports == null) {
                ports = new JSONObject();
            }
            // Each LAN row moves a port: it is added untagged to its chosen VLAN when not already
            // there, and removed from other VLANs unless tagged there. Example: "internet" with
            // {"port1":{"tag":false},"port5":{"tag":true}} and rows
            // [{"port1","lan"},{"port2","internet"}] ends with port5 and port2, port2 as
            // {"tag":false}.
            for (int p = 0; lan != null && p < lan.length(); p++) {
                JSONObject member = lan.getJSONObject(p);
                String port = member.getString("port");
                JSONObject current = ports.optJSONObject(port);
                if (entry.getString("name").equals(member.optString("service"))) {
                    if (!ports.has(port)) {
                        ports.put(port, new JSONObject().put("tag", false));
                    }
                } else if (ports.has(port) && (current == null || !current.optBoolean("tag"))) {
                    ports.remove(port);
                }
            }
            // Needed when ports was created above, since that new object is not yet in the entry.
            entry.put("ports", ports);
        }

        JSONObject body = new JSONObject();
        JSONObject password = config.optJSONObject("SystemPassword");
        // The system password is sent only when one was entered; the login falls back to "admin".
        if (password != null && !password.optString("Password").isEmpty()) {
            body.put("SystemPassword", new JSONObject()
                    .put("login", password.optString("Login", "admin"))
                    .put("pass", password.getString("Password")));
        }
        // Somovd keys go in after SystemPassword, so a somovd key of that name would replace it.
        for (Iterator<String> keys = somovd.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.put(key, somovd.get(key));
        }
        return new JSONObject().put("Config", body);
    }

    /** "PPPoE", "Static IP", "Dynamic IP", or the tunnel type in capitals ("L2TP", "PPTP"). */
    private static String wanType(JSONObject service, JSONObject tunnel) {
        if (tunnel.length() > 0) {
            // Example: a tunnel of type "pptp" gives "PPTP".
            return tunnel.optString("type").toUpperCase(Locale.ROOT);
        }
        if ("ppp".equals(service.optString("type"))) {
            return "PPPoE";
        }
        // Without a tunnel or a "ppp" type, any service whose dhcp is not true, an empty one
        // included, counts as Static IP.
        return service.optBoolean("dhcp") ? "Dynamic IP" : "Static IP";
    }

    /** The object holding the PPP log-in: the tunnel if there is one, else a PPP service. */
    private static JSONObject pppPart(JSONObject service, JSONObject tunnel) {
        if (tunnel.length() > 0) {
            return tunnel;
        }
        return "ppp".equals(service.optString("type")) ? service : new JSONObject();
    }

    /** The service itself when it is a static IP service. */
    private static JSONObject ipPart(JSONObject service) {
        return "ip".equals(service.optString("type")) && !service.optBoolean("dhcp") ? service : new JSONObject();
    }

    /** Copies each pair {native, somovd} that "from" holds, reading name pair[fromIndex]. */
    private static void copyFields(JSONObject from, JSONObject to, String[][] pairs, int fromIndex)
            throws JSONException {
        for (String[] pair : pairs) {
            if (from.has(pair[fromIndex])) {
                to.put(pair[1 - fromIndex], from.get(pair[fromIndex]));
            }
        }
    }

    /** The value of the only (first) key, e.g. the "@any@" interface or the "create" service. */
    private static JSONObject firstValue(JSONObject object) {
        if (object == null || object.length() == 0) {
            return new JSONObject();
        }
        // A first value that is not an object also gives an empty object, so callers never receive
        // null.
        JSONObject value = object.optJSONObject(object.keys().next());
        return value == null ? new JSONObject() : value;
    }

    /** The object at the given keys below parent, or null when one is missing. */
    private static JSONObject child(JSONObject parent, String... keys) {
        JSONObject object = parent;
        for (int i = 0; object != null && i < keys.length; i++) {
            // Example: child(config, "WiFi", "Radio", "1") is Config.WiFi.Radio.1; the loop stops
            // at the first missing key and the result is null.
            object = object.optJSONObject(keys[i]);
        }
        return object;
    }

    /** mbssid[0] of a Wi-Fi section, created when missing. */
    private static JSONObject mainSsid(JSONObject wifi) throws JSONException {
        JSONArray mbssid = wifi.optJSONArray("mbssid");
        if (mbssid == null) {
            mbssid = new JSONArray();
            wifi.put("mbssid", mbssid);
        }
        if (mbssid.optJSONObject(0) == null) {
            mbssid.put(0, new JSONObject());
        }
        return mbssid.getJSONObject(0);
    }

    /** Maps a Wi-Fi mode between MODES[i][fromIndex] and the other name; unknown modes pass. */
    private static String mode(String value, int fromIndex) {
        for (String[] pair : MODES) {
            if (pair[fromIndex].equals(value)) {
                // Example: mode("WPAPSK", 1) gives "WPA-Personal", and mode("WPA-Personal", 0)
                // gives "WPAPSK".
                return pair[1 - fromIndex];
            }
        }
        return value;
    }

    /** An empty value leaves the key out, so the device keeps its own SSID or key. */
    private static void putOrRemove(JSONObject object, String key, String value) throws JSONException {
        if (value.isEmpty()) {
            object.remove(key);
        } else {
            object.put(key, value);
        }
    }
}
