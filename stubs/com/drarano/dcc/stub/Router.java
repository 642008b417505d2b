package com.drarano.dcc.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stands in for the home router (a device): one router's state per descriptor id, seeded from
 * router-seed.json beside this file. It answers the calls that ShadowDCCNativeFunctions hands
 * over from the app (reads, writes, deletes, RPCs, log-in) and those of its web server
 * (RouterHttp), as the app's code expects them.
 *
 * <p>Settings, each a system property with a static setter (reset() goes back to the properties):
 * dcc.router.address (a loopback address, default 127.0.0.2), dcc.router.kind (plain, http or
 * chinese; default plain), dcc.router.update (the firmware version offered as an update; empty =
 * none), dcc.router.off (true = the router answers nothing), dcc.router.model and
 * dcc.router.firmware (fw_device_id and fw_version of id 67; default the seed's), dcc.router.mode
 * (device_mode of id 112: router, or ap for extender mode; default the seed's), dcc.router.seed
 * (the seed file, default stubs/com/drarano/dcc/stub/router-seed.json from the working directory),
 * dcc.router.pending (changes made on the router itself and not yet saved, as RPC 19 answers them:
 * 13 = save needed, 12 = save and reboot needed; read by reset() only).
 *
 * <p>As a person handles the device: setOff(true) switches it off (it answers nothing and its
 * Wi-Fi networks leave the air), setOff(false) back on with its state, factoryReset() is its
 * reset button.
 *
 * <p>Tests: reset() in @Before (the state is static and outlives a test), section(id) for what
 * the router now holds, the setters for the kind and options.
 */
public final class Router {
    public static final String PLAIN = "plain";
    public static final String HTTP = "http";
    public static final String CHINESE = "chinese";

    /** The file the ping stand-in (stubs/bin/ping) reads: "up" while the router reaches the internet. */
    private static final String WAN_FILE = System.getenv("DCC_ROUTER_WAN_FILE") != null
            ? System.getenv("DCC_ROUTER_WAN_FILE") : "/tmp/dcc-router-wan";

    private static String address;
    private static String kind;
    private static String update;
    private static boolean off;

    private static Map<Integer, Object> running = new HashMap<>();
    private static Map<Integer, Object> saved = new HashMap<>();
    private static final Set<Integer> rebootIds = new HashSet<>();
    /** What the provider's DHCP server gives a new WAN connection that asks for its address. */
    private static JSONObject dhcpLease;
    /** What RPC 19 answers: 0 = nothing pending, 13 = save needed, 12 = save and reboot needed. */
    private static int pending;

    static {
        reset();
    }

    private Router() {
    }

    // ---- settings and test API ----

    /** Factory state from the seed, settings from the system properties; starts the web server. */
    public static synchronized void reset() {
        address = System.getProperty("dcc.router.address", "127.0.0.2");
        kind = System.getProperty("dcc.router.kind", PLAIN);
        update = System.getProperty("dcc.router.update", "");
        off = Boolean.getBoolean("dcc.router.off");
        loadSeed();
        setModel(System.getProperty("dcc.router.model"));
        setFirmware(System.getProperty("dcc.router.firmware"));
        setMode(System.getProperty("dcc.router.mode"));
        pending = Integer.getInteger("dcc.router.pending", 0);
        RouterHttp.serve(address);
        publishWan();
    }

    /** The current JSON of a section as the router holds it ("" if it has none). */
    public static synchronized String section(int id) {
        Object s = id == 87 ? ifaces() : id == 178 ? firmwareStatus() : running.get(id);
        return s == null ? "" : s.toString();
    }

    /** The JSON of a section as the router last saved it (RPC 20; "" if it has none). */
    public static synchronized String saved(int id) {
        Object s = saved.get(id);
        return s == null ? "" : s.toString();
    }

    public static synchronized String getAddress() {
        return address;
    }

    public static synchronized void setAddress(String addr) {
        address = addr;
        RouterHttp.serve(address);
    }

    public static synchronized String getKind() {
        return kind;
    }

    public static synchronized void setKind(String deviceKind) {
        kind = deviceKind;
    }

    /** The firmware version the router offers as an update; null or "" for none. */
    public static synchronized void setUpdate(String version) {
        update = version == null ? "" : version;
    }

    public static synchronized boolean isOff() {
        return off;
    }

    public static synchronized void setOff(boolean isOff) {
        off = isOff;
        publishWan();
    }

    /** The WAN cable: unplugged, the WAN port of id 129 has no link (status false). */
    public static synchronized void setWanCable(boolean plugged) {
        try {
            for (Object ports : new Object[] {running.get(129), saved.get(129)}) {
                for (Iterator<String> it = ((JSONObject) ports).keys(); it.hasNext(); ) {
                    JSONObject port = ((JSONObject) ports).getJSONObject(it.next());
                    if (port.optBoolean("is_wan")) {
                        port.put("status", plugged);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        publishWan();
    }

    /** The LAN's IPv6 address ("ipv6" of its service in id 1), in the running and the saved state alike. */
    public static synchronized void setLanIpv6(String ipv6) {
        try {
            String lan = lanIface();
            for (Object ifaces : new Object[] {running.get(1), saved.get(1)}) {
                JSONObject names = ((JSONObject) ifaces).getJSONObject("iface_names");
                names.getJSONObject(lan).getJSONObject("services").getJSONObject(lan).put("ipv6", ipv6);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The model id the router reports (fw_device_id of id 67); null keeps it. */
    public static synchronized void setModel(String model) {
        setFactory(67, "fw_device_id", model);
    }

    /** The firmware version the router runs (fw_version of id 67); null keeps it. */
    public static synchronized void setFirmware(String version) {
        setFactory(67, "fw_version", version);
    }

    /** The work mode (device_mode of id 112): "router", or "ap" for extender mode; null keeps it. */
    public static synchronized void setMode(String mode) {
        setFactory(112, "device_mode", mode);
    }

    /** One member of a section, in the running and the saved state alike; null changes nothing. */
    private static void setFactory(int id, String key, String value) {
        if (value == null) {
            return;
        }
        try {
            obj(id).put(key, value);
            ((JSONObject) saved.get(id)).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reset button (and RPC 10): the factory state of the seed, with the firmware it runs. */
    public static synchronized void factoryReset() {
        Object firmware = running.get(67);
        loadSeed();
        running.put(67, firmware);
        saved = copy(running);
        publishWan();
    }

    /** The admin password the owner set (saved), so that admin/admin no longer answers. */
    public static synchronized void setPassword(String pass) {
        change(69, "{\"login\":\"admin\",\"pass\":" + JSONObject.quote(pass) + "}", null);
        save();
    }

    // ---- the native side (ShadowDCCNativeFunctions) ----

    static synchronized String read(String addr, String user, String pass, int id) {
        boolean anonymous = "anonymous".equals(user) && "anonymous".equals(pass);
        if (!answersAt(addr) || id == 69 || !(isAdmin(user, pass) || anonymous && id == 67)) {
            return "";
        }
        return section(id);
    }

    /** A write; pos is null for the calls without a position. Returns 0, or -1 if refused. */
    static synchronized int write(String addr, String user, String pass, int id, String data, Integer pos) {
        return answersAt(addr) && isAdmin(user, pass) && change(id, data, pos) ? 0 : -1;
    }

    static synchronized int delete(String addr, String user, String pass, int id, String data, int pos) {
        if (!answersAt(addr) || !isAdmin(user, pass)) {
            return -1;
        }
        Map<Integer, Object> before = copy(running);
        try {
            Object body = new JSONTokener(data).nextValue();
            if (id == 1) {
                removeBranches((JSONArray) body);
            } else if (id == 42) {
                String list = ((JSONObject) body).has("5G_MacFilterList") ? "5G_MacFilterList" : "MacFilterList";
                obj(42).getJSONObject(list).remove(String.valueOf(pos));
            } else {
                JSONArray list = list(running.get(id));
                if (pos >= 0 && pos < list.length()) {
                    list.remove(pos);
                } else if (pos == -1 && ((JSONObject) body).optBoolean("clear")) {
                    while (list.length() > 0) {
                        list.remove(0);
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            running = before;
            return -1;
        }
        changed(id);
        return 0;
    }

    static synchronized int rpc(String addr, String user, String pass, int cmd) {
        if (!answersAt(addr) || !isAdmin(user, pass)) {
            return -1;
        }
        switch (cmd) {
            case 19:
                return pending;
            case 20:
                save();
                return 20;
            case 6:
                running = copy(saved);
                pending = 0;
                publishWan();
                return 0;
            case 10:
                factoryReset();
                return 0;
            default:
                return 0;
        }
    }

    /** Id 178 answers the firmware status; a write of need_update flashes the offered version. */
    static synchronized String writeWithRes(String addr, String user, String pass, int id, String data) {
        if (!answersAt(addr) || !isAdmin(user, pass)) {
            return "";
        }
        if (id != 178) {
            return change(id, data, null) ? "{\"status\":20}" : "";
        }
        try {
            JSONObject body = new JSONObject(data);
            if (body.optBoolean("need_update") && updateAvailable()) {
                obj(67).put("fw_version", update);
                ((JSONObject) saved.get(67)).put("fw_version", update);
            }
            body.remove("need_update");
            body.remove("check_updates");
            merge(obj(178), body);
        } catch (JSONException e) {
            return "";
        }
        return firmwareStatus().toString();
    }

    // ---- shared with RouterHttp ----

    static synchronized boolean answersAt(String addr) {
        return !off && address.equals(addr);
    }

    static synchronized boolean isAdmin(String user, String pass) {
        JSONObject account = obj(69);
        // The user name ignores case, as the web log-in (RouterHttp) takes it.
        return account.optString("login").equalsIgnoreCase(user) && account.optString("pass").equals(pass);
    }

    static synchronized String login() {
        return obj(69).optString("login");
    }

    static synchronized String password() {
        return obj(69).optString("pass");
    }

    /** A JSON copy of a section (null if none). */
    static synchronized JSONObject copyOf(int id) {
        try {
            return new JSONObject(section(id));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Applies a write to the running state; false (and nothing changed) if the body is not usable. */
    static synchronized boolean change(int id, String data, Integer pos) {
        Map<Integer, Object> before = copy(running);
        String lanBefore = lanAddress();
        try {
            Object body = new JSONTokener(data).nextValue();
            switch (id) {
                case 1:
                    writeIfaces((JSONObject) body);
                    break;
                case 35: case 36: case 39: case 105: case 110:
                    writeWifi((JSONObject) body);
                    break;
                case 42:
                    writeMacFilter((JSONObject) body);
                    break;
                case 62: case 131:
                    setGateway(((JSONArray) body).getString(0), id == 62 ? "gwif" : "gwifv6");
                    break;
                default:
                    writeSection(id, body, pos);
            }
        } catch (JSONException | RuntimeException e) {
            running = before;
            return false;
        }
        changed(id);
        if (!lanBefore.equals(lanAddress())) {
            pending = 12;
        }
        return true;
    }

    /** RPC 20: the running state becomes the saved one; a change that needs a reboot still does. */
    static synchronized void save() {
        saved = copy(running);
        pending = pending == 12 ? 12 : 0;
    }

    /** The configuration backup: admin account, Wi-Fi and every section. */
    static synchronized String archive() {
        try {
            JSONObject sections = new JSONObject();
            for (Map.Entry<Integer, Object> e : running.entrySet()) {
                if (e.getKey() != 69 && e.getKey() != 67) {
                    sections.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            return new JSONObject().put("passwd", new JSONArray().put(obj(69))).put("wifi", obj(35))
                    .put("sections", sections).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Restores a backup made by archive() as the saved state; the router runs it from its next
     * reboot (RPC 6), which the app sends once the router answers again after the upload.
     */
    static synchronized boolean restore(JSONObject backup) {
        try {
            JSONObject sections = backup.getJSONObject("sections");
            Map<Integer, Object> state = new HashMap<>();
            for (Iterator<String> it = sections.keys(); it.hasNext(); ) {
                String key = it.next();
                state.put(Integer.valueOf(key), sections.get(key));
            }
            state.put(67, running.get(67));
            state.put(69, backup.getJSONArray("passwd").getJSONObject(0));
            saved = copy(state);
        } catch (JSONException | RuntimeException e) {
            return false;
        }
        return true;
    }

    // ---- writes ----

    private static void changed(int id) {
        pending = rebootIds.contains(id) || pending == 12 ? 12 : 13;
        publishWan();
    }

    /**
     * A plain section: list sections (an array, or an object whose only member is an array) take
     * an element, appended or put at pos; a wrapper section ({"dmz":{..}}) takes its content flat;
     * anything else is merged.
     */
    private static void writeSection(int id, Object body, Integer pos) throws JSONException {
        Object s = running.get(id);
        if (s == null) {
            running.put(id, body);
            return;
        }
        String only = s instanceof JSONObject && ((JSONObject) s).length() == 1
                ? ((JSONObject) s).keys().next() : null;
        JSONArray list = list(s);
        if (list != null && !(only != null && ((JSONObject) body).has(only))) {
            if (pos != null && pos >= 0 && pos < list.length()) {
                list.put(pos, body);
            } else {
                list.put(body);
            }
            return;
        }
        JSONObject in = (JSONObject) body;
        if (only != null && ((JSONObject) s).get(only) instanceof JSONObject && !in.has(only)) {
            in = new JSONObject().put(only, in);
        }
        merge((JSONObject) s, in);
    }

    /** Id 1 (and what /dcc_apply sends): keyed by interface, "@any@" and "create" resolved. */
    private static void writeIfaces(JSONObject body) throws JSONException {
        JSONObject names = obj(1).getJSONObject("iface_names");
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject in = body.getJSONObject(key);
            JSONObject services = in.optJSONObject("services");
            boolean lan = "bridge".equals(in.optString("type")) || services != null && services.has("@any@");
            String name = key.equals("@any@") ? (lan ? lanIface() : wanIface()) : key;
            JSONObject iface = names.optJSONObject(name);
            if (iface == null) {
                iface = new JSONObject();
                names.put(name, iface);
            }
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String field = k.next();
                if (field.equals("services")) {
                    writeBranches(iface, "services", services, name);
                } else {
                    put(iface, field, in.get(field));
                }
            }
        }
    }

    /** Services of an interface, or tunnels of a service: "create" makes a new key, "@any@" is the LAN's. */
    private static void writeBranches(JSONObject holder, String member, JSONObject in, String iface) throws JSONException {
        JSONObject branches = holder.optJSONObject(member);
        if (branches == null) {
            branches = new JSONObject();
            holder.put(member, branches);
        }
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject data = in.getJSONObject(key);
            String name = key.equals("@any@") ? iface : key.equals("create") ? newBranchKey(data, holder, iface) : key;
            JSONObject branch = branches.optJSONObject(name);
            boolean created = branch == null;
            if (created) {
                branch = new JSONObject().put("connection_status", "Connected").put("iface", iface);
                branches.put(name, branch.put("contag", nextContag()));
            }
            for (Iterator<String> k = data.keys(); k.hasNext(); ) {
                String field = k.next();
                Object value = "@any@".equals(data.get(field)) ? iface : data.get(field);
                if (field.equals("tunnels")) {
                    writeBranches(branch, "tunnels", (JSONObject) value, iface);
                } else if (field.startsWith("gwif")) {
                    if (!branch.has(field)) {
                        branch.put(field, value);   // a new branch's; the gateway then changes only by ids 62, 131
                    }
                } else if (field.equals("dhcpd")) {
                    branch.put(field, value);   // wholesale: the LAN write leaves out "relay" to end relay mode
                } else {
                    put(branch, field, value);
                }
            }
            Set<JSONObject> wans = created ? wanBranches() : new HashSet<>();
            if (wans.contains(branch)) {
                if (data.optBoolean("dhcp") && !branch.has("ip")) {
                    merge(branch, dhcpLease);
                }
                boolean gateway = false;
                for (JSONObject wan : wans) {
                    gateway |= wan.optBoolean("gwif");
                }
                if (!data.has("gwif") && !gateway) {
                    branch.put("gwif", true);   // the router routes through a new connection while none is the gateway
                }
            }
        }
    }

    private static String newBranchKey(JSONObject data, JSONObject holder, String iface) throws JSONException {
        String type = data.optString("contype", holder.optString("contype", data.optString("type", "ip")));
        Set<String> used = new HashSet<>();
        collectKeys(obj(1), used);
        int n = 1;
        while (used.contains(type + "_" + iface + "_" + n)) {
            n++;
        }
        return type + "_" + iface + "_" + n;
    }

    /** Every key of a "services" or "tunnels" object, anywhere in the tree. */
    private static void collectKeys(JSONObject node, Set<String> keys) throws JSONException {
        for (Iterator<String> it = node.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject child = node.optJSONObject(key);
            if (child != null) {
                if (key.equals("services") || key.equals("tunnels")) {
                    for (Iterator<String> k = child.keys(); k.hasNext(); ) {
                        keys.add(k.next());
                    }
                }
                collectKeys(child, keys);
            }
        }
    }

    private static int nextContag() throws JSONException {
        int max = 0;
        for (JSONObject s : wanBranches()) {
            max = Math.max(max, s.optInt("contag"));
        }
        return max + 1;
    }

    /** Delete on id 1: the named services (or tunnels) go. */
    private static void removeBranches(JSONArray keys) throws JSONException {
        JSONObject names = obj(1).getJSONObject("iface_names");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            JSONObject services = names.getJSONObject(it.next()).optJSONObject("services");
            if (services == null) {
                continue;
            }
            for (int i = 0; i < keys.length(); i++) {
                services.remove(keys.getString(i));
            }
            for (Iterator<String> s = services.keys(); s.hasNext(); ) {
                JSONObject tunnels = services.getJSONObject(s.next()).optJSONObject("tunnels");
                for (int i = 0; tunnels != null && i < keys.length(); i++) {
                    tunnels.remove(keys.getString(i));
                }
            }
        }
    }

    /** Ids 62/131: the named WAN service or tunnel becomes the (IPv4/IPv6) default gateway. */
    private static void setGateway(String branch, String flag) throws JSONException {
        JSONObject names = obj(1).getJSONObject("iface_names");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            JSONObject iface = names.getJSONObject(it.next());
            JSONObject services = iface.optBoolean("is_wan") ? iface.optJSONObject("services") : null;
            for (Iterator<String> s = services == null ? null : services.keys(); s != null && s.hasNext(); ) {
                String key = s.next();
                JSONObject service = services.getJSONObject(key);
                service.put(flag, key.equals(branch));
                JSONObject tunnels = service.optJSONObject("tunnels");
                for (Iterator<String> t = tunnels == null ? null : tunnels.keys(); t != null && t.hasNext(); ) {
                    String tkey = t.next();
                    tunnels.getJSONObject(tkey).put(flag, tkey.equals(branch));
                }
            }
        }
    }

    /**
     * The Wi-Fi document (35), also written through 36, 39, 105, 110 and /dcc_apply. A one-entry
     * (5G_)mbssid array goes to the entry (5G_)mbssidCur names (1 = the main SSID); longer arrays
     * merge entry by entry. A new (5G_)mbssidNum adds open guest entries or drops the last ones.
     */
    private static void writeWifi(JSONObject body) throws JSONException {
        JSONObject wifi = obj(35);
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = body.get(key);
            JSONArray ssids = wifi.optJSONArray(key);
            if (key.endsWith("mbssid") && value instanceof JSONArray && ssids != null) {
                JSONArray in = (JSONArray) value;
                int first = in.length() == 1 ? wifi.optInt(key + "Cur", 1) - 1 : 0;
                first = Math.max(0, Math.min(first, ssids.length() - 1));
                for (int i = 0; i < in.length(); i++) {
                    JSONObject entry = ssids.optJSONObject(first + i);
                    if (entry == null) {
                        ssids.put(first + i, in.getJSONObject(i));
                    } else {
                        merge(entry, in.getJSONObject(i));
                    }
                }
            } else {
                put(wifi, key, value);
            }
        }
        for (String band : new String[] {"", "5G_"}) {
            JSONArray ssids = wifi.optJSONArray(band + "mbssid");
            int count = body.optInt(band + "mbssidNum", -1);
            while (ssids != null && count >= 1 && ssids.length() > count) {
                ssids.remove(ssids.length() - 1);
            }
            while (ssids != null && ssids.length() < count) {
                JSONObject main = ssids.getJSONObject(0);
                String bssid = main.optString("BSSID", "02:00:00:00:00:00");
                int last = Integer.parseInt(bssid.substring(bssid.length() - 2), 16) + ssids.length();
                ssids.put(new JSONObject().put("SSID", main.optString("SSID") + "." + (ssids.length() + 1))
                        .put("BSSID", bssid.substring(0, bssid.length() - 2) + String.format("%02X", last & 0xFF))
                        .put("AuthMode", "OPEN").put("EncrypType", "NONE").put("WPAPSK", "").put("DefaultKeyID", "1")
                        .put("MaxStaNum", "0").put("BwRestrict", 0).put("HideSSID", false).put("WifiBroadcast", true)
                        .put("Isolation", true).put("GuestAccess", true));
            }
        }
    }

    /** Id 42: a written entry goes under the next free number of its MacFilterList. */
    private static void writeMacFilter(JSONObject body) throws JSONException {
        JSONObject filter = obj(42);
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.endsWith("MacFilterList")) {
                JSONObject list = filter.optJSONObject(key);
                if (list == null) {
                    list = new JSONObject();
                    filter.put(key, list);
                }
                int n = 0;
                while (list.has(String.valueOf(n))) {
                    n++;
                }
                list.put(String.valueOf(n), body.getJSONObject(key));
            } else {
                filter.put(key, body.get(key));
            }
        }
    }

    /** Deep merge: objects into objects, anything else (arrays too) replaces. */
    private static void merge(JSONObject target, JSONObject in) throws JSONException {
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String key = it.next();
            put(target, key, in.get(key));
        }
    }

    private static void put(JSONObject target, String key, Object value) throws JSONException {
        if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
            merge(target.getJSONObject(key), (JSONObject) value);
        } else {
            target.put(key, value);
        }
    }

    // ---- answers made from the state ----

    /** Id 87: the interface catalogue, made from id 1 so both name the same services. */
    private static JSONObject ifaces() {
        try {
            JSONObject out = new JSONObject();
            JSONObject names = obj(1).getJSONObject("iface_names");
            for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject iface = names.getJSONObject(key);
                JSONObject entry = new JSONObject();
                for (String f : new String[] {"type", "is_wan", "link_type", "port", "mac", "mtu", "max_count"}) {
                    if (iface.has(f)) {
                        entry.put(f, iface.get(f));
                    }
                }
                JSONObject services = new JSONObject();
                JSONObject in = iface.optJSONObject("services");
                for (Iterator<String> s = in == null ? null : in.keys(); s != null && s.hasNext(); ) {
                    String skey = s.next();
                    services.put(skey, new JSONObject().put("name", in.getJSONObject(skey).optString("name")));
                }
                out.put(key, entry.put("services", services));
            }
            return new JSONObject().put("ifaces", out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean updateAvailable() {
        return !update.isEmpty() && !update.equals(obj(67).optString("fw_version"));
    }

    /** Id 178 read: {"status","version","server"}. */
    private static JSONObject firmwareStatus() {
        try {
            boolean available = updateAvailable();
            return new JSONObject().put("status", available ? "update_available" : "latest_fw_version")
                    .put("version", available ? update : obj(67).optString("fw_version"))
                    .put("server", obj(178).optString("server"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static JSONObject obj(int id) {
        return (JSONObject) running.get(id);
    }

    /**
     * The list of a list section: the section itself, its only member when that is an array, or
     * the one array its only member holds (the tunnels of {"ipsec":{"enable":..,"tunnels":[..]}}).
     */
    private static JSONArray list(Object s) {
        if (s instanceof JSONArray) {
            return (JSONArray) s;
        }
        JSONObject o = (JSONObject) s;
        Object only = o != null && o.length() == 1 ? o.opt(o.keys().next()) : null;
        if (!(only instanceof JSONObject)) {
            return only instanceof JSONArray ? (JSONArray) only : null;
        }
        JSONArray found = null;
        for (Iterator<String> it = ((JSONObject) only).keys(); it.hasNext(); ) {
            Object member = ((JSONObject) only).opt(it.next());
            if (member instanceof JSONArray) {
                if (found != null) {
                    return null;
                }
                found = (JSONArray) member;
            }
        }
        return found;
    }

    /** The LAN bridge: the first interface that is not WAN (as Utils.getLanIface picks it). */
    private static String lanIface() throws JSONException {
        JSONObject names = obj(1).getJSONObject("iface_names");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!names.getJSONObject(key).optBoolean("is_wan")) {
                return key;
            }
        }
        return "br0";
    }

    /** The WAN interface: that of the first WAN port of id 129. */
    private static String wanIface() throws JSONException {
        JSONObject ports = obj(129);
        for (Iterator<String> it = ports.keys(); it.hasNext(); ) {
            JSONObject port = ports.getJSONObject(it.next());
            if (port.optBoolean("is_wan")) {
                return port.optString("iface");
            }
        }
        return "eth1";
    }

    private static String lanAddress() {
        try {
            String lan = lanIface();
            JSONObject service = obj(1).getJSONObject("iface_names").getJSONObject(lan)
                    .getJSONObject("services").getJSONObject(lan);
            return service.optString("ip") + "/" + service.optString("mask");
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }

    /** The services and tunnels of the WAN interfaces. */
    private static Set<JSONObject> wanBranches() throws JSONException {
        Set<JSONObject> out = new HashSet<>();
        JSONObject names = obj(1).getJSONObject("iface_names");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            JSONObject iface = names.getJSONObject(it.next());
            JSONObject services = iface.optBoolean("is_wan") ? iface.optJSONObject("services") : null;
            for (Iterator<String> s = services == null ? null : services.keys(); s != null && s.hasNext(); ) {
                JSONObject service = services.getJSONObject(s.next());
                out.add(service);
                JSONObject tunnels = service.optJSONObject("tunnels");
                for (Iterator<String> t = tunnels == null ? null : tunnels.keys(); t != null && t.hasNext(); ) {
                    out.add(tunnels.getJSONObject(t.next()));
                }
            }
        }
        return out;
    }

    /** Online: the router is on, its WAN port has a link and a WAN connection is up. */
    private static boolean online() {
        try {
            boolean link = false;
            JSONObject ports = obj(129);
            for (Iterator<String> it = ports.keys(); it.hasNext(); ) {
                JSONObject port = ports.getJSONObject(it.next());
                if (port.optBoolean("is_wan")) {
                    link = port.optBoolean("status");
                    break;
                }
            }
            boolean connected = false;
            for (JSONObject branch : wanBranches()) {
                connected |= "Connected".equals(branch.optString("connection_status"));
            }
            return !off && link && connected;
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    /** Keeps the file of the ping stand-in up to date. */
    private static void publishWan() {
        try {
            new File(WAN_FILE).getAbsoluteFile().getParentFile().mkdirs();
            Files.write(new File(WAN_FILE).toPath(), (online() ? "up\n" : "down\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + WAN_FILE, e);
        }
    }

    private static void loadSeed() {
        File file = new File(System.getProperty("dcc.router.seed", "stubs/com/drarano/dcc/stub/router-seed.json"));
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject sections = seed.getJSONObject("sections");
            running = new HashMap<>();
            for (Iterator<String> it = sections.keys(); it.hasNext(); ) {
                String key = it.next();
                running.put(Integer.valueOf(key), sections.get(key));
            }
            saved = copy(running);
            rebootIds.clear();
            JSONArray ids = seed.getJSONArray("reboot_ids");
            for (int i = 0; i < ids.length(); i++) {
                rebootIds.add(ids.getInt(i));
            }
            dhcpLease = seed.getJSONObject("dhcp_lease");
            pending = 0;
            RouterHttp.clearSessions();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load the router seed " + file.getAbsolutePath(), e);
        }
    }

    private static Map<Integer, Object> copy(Map<Integer, Object> state) {
        Map<Integer, Object> out = new HashMap<>();
        try {
            for (Map.Entry<Integer, Object> e : state.entrySet()) {
                out.put(e.getKey(), new JSONTokener(e.getValue().toString()).nextValue());
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return out;
    }
}
