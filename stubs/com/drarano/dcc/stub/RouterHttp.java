/*
 * Every request first passes Router.answersAt for the local address and is then routed by path and
 * Router.getKind. Each reply goes out once through send, and any JSON, crypto or runtime failure
 * becomes a 500 carrying the exception text. The log-in state lives in static sets shared by every
 * handler instance, and clearSessions empties them along with the staged XML. On the "http" kind,
 * a /jsonrpc call without a valid digest gets a fresh nonce. A call signed over that nonce is
 * answered and given a new session cookie, which /config_load, /config_restore, /devinfo and
 * /dcc_apply then accept. On /index.cgi, later calls must send tokenget as the sum of the
 * session_num characters, so a token "ab" needs tokenget=195; the "chinese" kind logs in by GET
 * then POST, and hedwig.cgi stages XML that pigwidgeon.cgi applies only when ACTIONS holds
 * ACTIVATE.
 */
package com.drarano.dcc.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the router's web server, on port 80 of the router's (loopback) address, with
 * the JDK's HTTP server. Every kind: the legacy config backup and restore on /index.cgi. The
 * "http" kind: digest log-in and JSON-RPC on /jsonrpc, /config_load, /config_restore,
 * /dcc_apply, /devinfo. The "chinese" kind: /authentication.cgi, /getcfg.php, /hedwig.cgi,
 * /pigwidgeon.cgi. Anything else, /authentication.cgi on the other kinds included, is 404.
 * The state behind it is Router's. The app looks response headers up by exact name
 * ("anweb-authenticate", "Set-Cookie"), which the server would recapitalise; putting them as
 * they are needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED.
 */
final class RouterHttp implements HttpHandler {
    /** How long /dcc_apply tells the app to wait before it reconnects. */
    private static final int APPLY_MILLIS = 3000;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> challenges = new ConcurrentHashMap<>();
    private static final Set<String> uids = ConcurrentHashMap.newKeySet();
    private static volatile Document staged;
    private static volatile String dccStatus = "dcc_idle";

    /**
     * Serves the router's address. One server per address and JVM: it is kept in the system
     * properties, which every Robolectric sandbox shares, and a new sandbox puts its own handler in.
     */
    static void serve(String address) {
        String key = "dcc.router.http." + address;
        synchronized (System.getProperties()) {
            try {
                HttpServer server = (HttpServer) System.getProperties().get(key);
                if (server == null) {
                    server = HttpServer.create(new InetSocketAddress(address, 80), 0);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "router-http");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    System.getProperties().put(key, server);
                } else {
                    server.removeContext("/");
                }
                server.createContext("/", new RouterHttp());
            } catch (IOException e) {
                System.err.println("router stand-in: no web server on " + address + ":80: " + e);
            }
        }
    }

    static void clearSessions() {
        nonces.clear();
        sessions.clear();
        tokens.clear();
        challenges.clear();
        uids.clear();
        staged = null;
        dccStatus = "dcc_idle";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!Router.answersAt(ex.getLocalAddress().getAddress().getHostAddress())) {
                return;   // closed unanswered, like a device that is off
            }
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String kind = Router.getKind();
            if (path.equals("/index.cgi")) {
                legacy(ex, body);
            } else if (kind.equals(Router.HTTP) && path.equals("/jsonrpc")) {
                jsonrpc(ex, body);
            } else if (kind.equals(Router.HTTP) && path.equals("/config_load")) {
                boolean session = hasSession(ex);
                send(ex, session ? 200 : 401, "application/octet-stream", session ? backup() : new byte[0]);
            } else if (kind.equals(Router.HTTP) && path.equals("/config_restore")) {
                send(ex, hasSession(ex) && restore(ex, body, "file") ? 200 : 400, "text/plain", new byte[0]);
            } else if (kind.equals(Router.HTTP) && path.equals("/dcc_apply")) {
                sendJson(ex, 200, apply(ex, body));
            } else if (kind.equals(Router.HTTP) && path.equals("/devinfo") && hasSession(ex)) {
                sendJson(ex, 200, new JSONObject().put("result",
                        new JSONObject().put("dccStatus", dccStatus).put("dccStatusDetails", "")));
            } else if (kind.equals(Router.CHINESE) && path.equals("/authentication.cgi")) {
                chineseLogin(ex, body);
            } else if (kind.equals(Router.CHINESE)
                    && (path.equals("/getcfg.php") || path.equals("/hedwig.cgi") || path.equals("/pigwidgeon.cgi"))) {
                chineseConfig(ex, path, body);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | GeneralSecurityException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- the "http" kind ----

    /** JSON-RPC 2.0 (one call or a batch) behind the digest log-in; a request without it gets the challenge. */
    private static void jsonrpc(HttpExchange ex, byte[] body) throws IOException, JSONException, GeneralSecurityException {
        if (!digestOk(ex)) {
            String nonce = newId();
            nonces.add(nonce);
            rawHeader(ex.getResponseHeaders(), "anweb-authenticate", "Digest algorithm=\"MD5\", realm=\"" + realm()
                    + "\", nonce=\"" + nonce + "\", qop=\"auth\"");
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        String session = newId();
        sessions.add(session);
        rawHeader(ex.getResponseHeaders(), "Set-Cookie", "session=" + session + "; Path=/");
        Object request;
        try {
            request = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            request = null;
        }
        // Unlike a JSON-RPC 2.0 server, this one answers an empty batch with an empty array rather
        // than a single Invalid Request error. It also answers every member, including one without
        // an id, which JSON-RPC 2.0 treats as a notification that gets no reply.
        if (request instanceof JSONArray) {
            JSONArray answers = new JSONArray();
            for (int i = 0; i < ((JSONArray) request).length(); i++) {
                answers.put(call(((JSONArray) request).getJSONObject(i)));
            }
            sendJson(ex, 200, answers);
        } else if (request instanceof JSONObject) {
            sendJson(ex, 200, call((JSONObject) request));
        } else {
            sendJson(ex, 200, new JSONObject().put("jsonrpc", "2.0").put("id", JSONObject.NULL)
                    .put("error", new JSONObject().put("code", -32700).put("message", "parse error")));
        }
    }

    /** read {"id"}, write {"id","data","pos"}, cmd {"id"} (12 = prepare the backup); status 20 = done. */
    private static JSONObject call(JSONObject request) throws JSONException {
        String method = request.optString("method");
        // JSON-RPC 2.0 allows params as an array, but here an array is read as an empty object, so
        // id becomes 0.
        JSONObject params = request.optJSONObject("params") != null ? request.optJSONObject("params") : new JSONObject();
        int id = params.optInt("id");
        JSONObject result = new JSONObject().put("status", 20);
        if (method.equals("read")) {
            String data = Router.read(Router.getAddress(), Router.login(), Router.password(), id);
            result.put("data", data.isEmpty() ? JSONObject.NULL : new JSONTokener(data).nextValue());
        } else if (method.equals("write")) {
            boolean done = params.has("data") && Router.change(id, String.valueOf(params.get("data")),
                    params.has("pos") ? params.optInt("pos") : null);
            result.put("status", done ? 20 : -1);
        } else if (method.equals("cmd")) {
            if (id != 12 && Router.rpc(Router.getAddress(), Router.login(), Router.password(), id) < 0) {
                result.put("status", -1);
            }
        } else {
            // An unknown method gets a normal result with status -1 here, where a JSON-RPC 2.0
            // server would answer an error object with code -32601.
            result.put("status", -1);
        }
        return new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id")).put("result", result);
    }

    /**
     * {"Config":{"SystemPassword","DeviceMode","WiFi","WAN","LAN"}} as ManualMasterLastFragment builds it,
     * and "VLAN":{"vlans":[..]} as the Converter's nativeToSomovd adds it.
     */
    private static JSONObject apply(HttpExchange ex, byte[] body) throws JSONException, GeneralSecurityException {
        if (!hasSession(ex) && !digestOk(ex)) {
            return error(-32605, "auth error");
        }
        JSONObject config;
        try {
            config = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONObject("Config");
        } catch (JSONException e) {
            return error(-32604, "request data invalid");
        }
        if (config == null || config.length() == 0) {
            return error(-32623, "profile empty");
        }
        boolean done = true;
        if (config.has("SystemPassword")) {
            done = Router.change(69, config.get("SystemPassword").toString(), null);
        }
        if (config.has("DeviceMode")) {
            done &= Router.change(112, config.get("DeviceMode").toString(), null);
        }
        if (config.has("WiFi")) {
            done &= Router.change(35, config.get("WiFi").toString(), null);
        }
        for (String section : new String[] {"WAN", "LAN"}) {
            Object entries = config.opt(section);
            JSONArray list = entries instanceof JSONArray ? (JSONArray) entries : new JSONArray().put(entries);
            for (int i = 0; entries != null && i < list.length(); i++) {
                done &= Router.change(1, list.get(i).toString(), null);
            }
        }
        if (config.has("VLAN")) {
            done &= applyVlans(config.getJSONObject("VLAN").optJSONArray("vlans"));
        }
        Router.save();
        if (!done) {
            return error(-32604, "request data invalid");
        }
        dccStatus = "dcc_done";
        return new JSONObject().put("result", new JSONObject().put("duration", APPLY_MILLIS));
    }

    /** As a write of id 119, but each VLAN replaces the router's one of its name, or is added. */
    private static boolean applyVlans(JSONArray in) throws JSONException {
        JSONObject held = Router.copyOf(119);
        JSONArray vlans = held != null && held.optJSONArray("vlans") != null ? held.getJSONArray("vlans") : new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject vlan = in.getJSONObject(i);
            int at = vlans.length();
            for (int j = 0; j < vlans.length(); j++) {
                if (vlans.getJSONObject(j).optString("name").equals(vlan.optString("name"))) {
                    at = j;
                }
            }
            vlans.put(at, vlan);
        }
        return Router.change(119, new JSONObject().put("vlans", vlans).toString(), null);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /** The Authorization header of HttpConnector: MD5 digest, qop auth, over a nonce this server gave. */
    private static boolean digestOk(HttpExchange ex) throws GeneralSecurityException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        if (!nonces.contains(String.valueOf(p.get("nonce"))) || !Router.login().equals(p.get("username"))) {
            return false;
        }
        String ha1 = md5(p.get("username") + ":" + p.get("realm") + ":" + Router.password());
        String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
        return md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                .equals(p.get("response"));
    }

    private static boolean hasSession(HttpExchange ex) {
        return sessions.contains(String.valueOf(cookie(ex, "session")));
    }

    private static String realm() {
        JSONObject info = Router.copyOf(67);
        return info == null ? "router" : info.optString("fw_device_id");
    }

    // ---- every kind: index.cgi ----

    /** Log-in (sets session_num), backup (res_cmd=12, then v2_action=givemeconfig) and restore (file_config). */
    private static void legacy(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (q.containsKey("check_auth")) {
            if (Router.isAdmin(q.get("update_login"), q.get("update_password"))) {
                String token = newId();
                tokens.add(token);
                rawHeader(ex.getResponseHeaders(), "Set-Cookie", "session_num=" + token + "; Path=/");
            }
            send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = cookie(ex, "session_num");
        int sum = 0;
        for (int i = 0; token != null && i < token.length(); i++) {
            sum += token.charAt(i);
        }
        if (token == null || !tokens.contains(token) || !String.valueOf(sum).equals(q.get("tokenget"))) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if ("12".equals(q.get("res_cmd"))) {
            send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if ("givemeconfig".equals(q.get("v2_action"))) {
            send(ex, 200, "application/octet-stream", backup());
        } else if (ex.getRequestMethod().equals("POST")) {
            send(ex, restore(ex, body, "file_config") ? 200 : 400, "text/plain", new byte[0]);
        } else {
            send(ex, 400, "text/plain", new byte[0]);
        }
    }

    /** The archive the app keeps: gzip'd JSON, which MainScreenFragment.getContentArchive reads. */
    private static byte[] backup() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(Router.archive().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** Restores the archive sent as the multipart part of that name. */
    private static boolean restore(HttpExchange ex, byte[] body, String part) {
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"" + part + "\"")) + 4;
            byte[] file = text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
            String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(file))), StandardCharsets.UTF_8);
            return Router.restore(new JSONObject(json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1)));
        } catch (IOException | JSONException | RuntimeException e) {
            return false;
        }
    }

    // ---- the "chinese" kind ----

    /** GET: a uid and challenge; POST: id=Admin&password=HMAC-MD5(password, id + challenge), upper-case hex. */
    private static void chineseLogin(HttpExchange ex, byte[] body) throws IOException, JSONException, GeneralSecurityException {
        if (ex.getRequestMethod().equals("GET")) {
            String uid = newId();
            challenges.put(uid, newId());
            sendJson(ex, 200, new JSONObject().put("uid", uid).put("challenge", challenges.get(uid)));
            return;
        }
        String uid = String.valueOf(cookie(ex, "uid"));
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        String id = String.valueOf(f.get("id"));
        boolean ok = challenges.containsKey(uid) && id.equalsIgnoreCase(Router.login())
                && hmacMd5(Router.password(), id + challenges.get(uid)).equalsIgnoreCase(String.valueOf(f.get("password")));
        if (ok) {
            uids.add(uid);
        }
        sendJson(ex, 200, new JSONObject().put("status", ok ? "ok" : "failed"));
    }

    /** getcfg.php answers the XML; hedwig.cgi takes an edited copy; pigwidgeon.cgi SETCFG,SAVE,ACTIVATE applies it. */
    private static void chineseConfig(HttpExchange ex, String path, byte[] body) throws IOException, JSONException {
        if (!uids.contains(String.valueOf(cookie(ex, "uid")))) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (path.equals("/getcfg.php")) {
            send(ex, 200, "text/xml", configXml().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/hedwig.cgi")) {
            String result = "OK";
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                staged = factory.newDocumentBuilder().parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8))));
            } catch (Exception e) {
                result = "FAILED";
            }
            send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><hedwig><result>" + result
                    + "</result><node></node><message></message></hedwig>").getBytes(StandardCharsets.UTF_8));
        } else {
            String actions = String.valueOf(form(new String(body, StandardCharsets.UTF_8)).get("ACTIONS"));
            Document doc = staged;
            if (doc != null && actions.contains("ACTIVATE")) {
                applyXml(doc);
                staged = null;
            }
            if (actions.contains("SAVE")) {
                Router.save();
            }
            send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><pigwidgeon><result>OK</result></pigwidgeon>"
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The router's account and Wi-Fi in the app's XML (parser/XmlManager): ssid/authtype/encrtype
     * 0 = 2.4 GHz, 1 = its guest SSID, 2 = 5 GHz; key and active 0 = 2.4 GHz, 1 = 5 GHz. Security
     * in this kind's words: authtype OPEN or WPA+2PSK, encrtype NONE or TKIP+AES.
     */
    private static String configXml() throws JSONException {
        JSONObject wifi = Router.copyOf(35);
        JSONArray ssids = wifi.getJSONArray("mbssid");
        JSONObject main = ssids.getJSONObject(0);
        JSONObject guest = ssids.length() > 1 ? ssids.getJSONObject(1) : new JSONObject();
        JSONObject five = wifi.getJSONArray("5G_mbssid").getJSONObject(0);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><postxml>"
                + "<module><service>DEVICE.ACCOUNT</service><device><account><seqno></seqno><max>1</max><count>1</count>"
                + "<entry><name>Admin</name><password>" + esc(Router.password()) + "</password><group>0</group>"
                + "<description></description></entry></account></device></module>"
                + "<module><service>WIFI.PHYINF</service><wifi>"
                + wifiEntry("WIFI-1", main, true) + wifiEntry("WIFI-2", guest, false) + wifiEntry("WIFI-3", five, true)
                + "</wifi></module><module><service>PHYINF.WIFI</service>"
                + "<phyinf><uid>BAND24G-1.1</uid><active>" + (wifi.optBoolean("Radio") ? 1 : 0) + "</active><wifi>WIFI-1</wifi></phyinf>"
                + "<phyinf><uid>BAND5G-1.1</uid><active>" + (wifi.optBoolean("5G_Radio") ? 1 : 0) + "</active><wifi>WIFI-3</wifi></phyinf>"
                + "</module><module><service>REBOOT</service></module></postxml>";
    }

    private static String wifiEntry(String uid, JSONObject ssid, boolean withKey) {
        return "<entry><uid>" + uid + "</uid><opmode>AP</opmode><ssid>" + esc(ssid.optString("SSID")) + "</ssid>"
                + "<ssidhidden>0</ssidhidden><authtype>" + ("OPEN".equals(ssid.optString("AuthMode", "OPEN")) ? "OPEN" : "WPA+2PSK")
                + "</authtype><encrtype>" + ("NONE".equals(ssid.optString("EncrypType", "NONE")) ? "NONE" : "TKIP+AES") + "</encrtype>"
                + (withKey ? "<nwkey><psk><passphrase>1</passphrase><key>" + esc(ssid.optString("WPAPSK")) + "</key></psk></nwkey>" : "")
                + "</entry>";
    }

    /** The edited XML back into the router: admin password and both bands' main SSID. */
    private static void applyXml(Document doc) throws JSONException {
        String password = text(doc, "password", 0);
        if (password != null) {
            Router.change(69, new JSONObject().put("pass", password).toString(), null);
        }
        JSONObject wifi = new JSONObject().put("Radio", "1".equals(text(doc, "active", 0)))
                .put("mbssid", new JSONArray().put(ssidFromXml(doc, 0, 0)));
        if (text(doc, "ssid", 2) != null) {
            wifi.put("5G_Radio", "1".equals(text(doc, "active", 1))).put("5G_mbssid", new JSONArray().put(ssidFromXml(doc, 2, 1)));
        }
        Router.change(35, wifi.toString(), null);
    }

    private static JSONObject ssidFromXml(Document doc, int index, int keyIndex) throws JSONException {
        return new JSONObject().put("SSID", text(doc, "ssid", index))
                .put("AuthMode", "OPEN".equals(text(doc, "authtype", index)) ? "OPEN" : "WPAPSKWPA2PSK")
                .put("EncrypType", "NONE".equals(text(doc, "encrtype", index)) ? "NONE" : "TKIPAES")
                .put("WPAPSK", String.valueOf(text(doc, "key", keyIndex)));
    }

    private static String text(Document doc, String tag, int index) {
        Node node = doc.getElementsByTagName(tag).item(index);
        return node == null ? null : node.getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    /**
     * Puts a response header without the capitalisation com.sun.net.httpserver.Headers applies
     * ("Set-cookie", "Anweb-authenticate"): the app looks the names up exactly.
     */
    @SuppressWarnings("unchecked")
    private static void rawHeader(Headers headers, String name, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put(name, new ArrayList<>(Collections.singletonList(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", e);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** a=1&b=2, URL-decoded. */
    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            out.put(kv[0], URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    private static String md5(String s) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** As Utils.stringToHMACMD5: the key is the password (16 zero bytes if empty), the message ASCII. */
    private static String hmacMd5(String password, String message) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacMD5");
        byte[] key = password.isEmpty() ? new byte[16] : password.getBytes(StandardCharsets.UTF_8);
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return hex(mac.doFinal(message.getBytes(StandardCharsets.US_ASCII)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static String newId() {
        byte[] id = new byte[8];
        RANDOM.nextBytes(id);
        return hex(id);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }
}
