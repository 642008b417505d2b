package com.drarano.dcc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stands in for the phone's Wi-Fi (part of the host), on top of Robolectric's WifiManager shadow
 * (registered by shadows= in src/test/resources/robolectric.properties). A scan lists the router
 * stand-in's networks (its 2.4 and 5 GHz SSIDs while its radio is on) and two neighbours that are
 * out of reach. Joining a router network with its key connects the phone to that SSID and BSSID,
 * with the router's address as DHCP server, and sends the broadcasts the app registers for; a
 * wrong key gives the supplicant's authentication error. When the router drops the network (off,
 * SSID or key changed), the phone is no longer connected. The phone's "avoid poor Wi-Fi
 * connections" setting is the system property dcc.phone.avoidpoor (true = on), put in place by
 * boot().
 */
@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {
    private static final String[][] NEIGHBOURS = {
        {"Neighbour-3F", "0a:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", "-78"},
        {"Cafe-Guest", "0a:66:77:88:99:aa", "[ESS]", "-86"},
    };

    private static final long SCAN_MILLIS = 2000;
    private static final long AUTH_MILLIS = 1000;
    /** The id of the Wi-Fi network in Robolectric's connectivity shadow. */
    private static final int WIFI_NET_ID = 1;

    private boolean scanning;
    /** The router network the phone is on: {SSID, BSSID}, or null. */
    private String[] joined;
    private int joinedId = -1;

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        // As a phone reports them: not by signal strength.
        for (String[] n : NEIGHBOURS) {
            results.add(scanResult(n[0], n[1], n[2], Integer.parseInt(n[3]), 2462));
        }
        for (JSONObject net : routerNetworks()) {
            results.add(scanResult(net.optString("SSID"), net.optString("BSSID"),
                    "OPEN".equals(net.optString("AuthMode")) ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]",
                    net.optBoolean("is5G") ? -48 : -42, net.optBoolean("is5G") ? 5180 : 2437));
        }
        return results;
    }

    /** A scan takes a while, as on a phone; the results of one scan answer all asks meanwhile. */
    @Implementation
    @Override
    protected synchronized boolean startScan() {
        if (isWifiEnabled() && !scanning) {
            scanning = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                scanning = false;
                send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }, SCAN_MILLIS);
        }
        return isWifiEnabled();
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean disableOthers) {
        // Always true, and always tries to join whatever disableOthers is, where Android returns
        // false for a netId it does not know.
        super.enableNetwork(netId, disableOthers);
        join(netId);
        return true;
    }

    @Implementation
    @Override
    protected boolean reconnect() {
        if (getLastEnabledNetwork() != null) {
            join(getLastEnabledNetwork().first);
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean removeNetwork(int netId) {
        if (netId == joinedId) {
            leave();
        }
        return super.removeNetwork(netId);
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        boolean was = isWifiEnabled();
        super.setWifiEnabled(enabled);
        if (!enabled) {
            leave();
        }
        if (was != enabled) {
            announceState(enabled);
        }
        if (enabled && !was) {
            reconnect();
        }
        return true;
    }

    @Implementation
    @Override
    protected WifiInfo getConnectionInfo() {
        stillJoined();
        return super.getConnectionInfo();
    }

    @Implementation
    @Override
    protected DhcpInfo getDhcpInfo() {
        stillJoined();
        return super.getDhcpInfo();
    }

    /**
     * The phone switches on with Wi-Fi on: the sticky state broadcast that receivers get at once.
     * Its settings app has the Wi-Fi IP settings screen, and "avoid poor connections" if set.
     */
    public static void boot() {
        announceState(true);
        if (Boolean.getBoolean("dcc.phone.avoidpoor")) {
            Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                    "wifi_watchdog_poor_network_test_enabled", 1);
        }
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.WifiIpSettings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_IP_SETTINGS), settings);
    }

    private static void announceState(boolean enabled) {
        // Only the final ENABLED or DISABLED state is sent, at once and without
        // EXTRA_PREVIOUS_WIFI_STATE; Android passes through ENABLING or DISABLING first and adds
        // the previous state to each broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE,
                        enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** Joins the saved network netId if it is a router network and its key is right. */
    private synchronized void join(int netId) {
        WifiConfiguration config = getWifiConfiguration(netId);
        if (config == null || !isWifiEnabled()) {
            return;
        }
        for (JSONObject net : routerNetworks()) {
            if (!quoted(net.optString("SSID")).equals(config.SSID)
                    || config.BSSID != null && !config.BSSID.equalsIgnoreCase(net.optString("BSSID"))) {
                continue;
            }
            if (!keyFits(net, config)) {
                leave();
                Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
                // The router refuses the key after the handshake, a moment later.
                new Handler(Looper.getMainLooper()).postDelayed(() -> send(refused), AUTH_MILLIS);
                return;
            }
            joined = new String[] {net.optString("SSID"), net.optString("BSSID")};
            joinedId = netId;
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(joined[0]);
            shadowOf(info).setBSSID(joined[1]);
            shadowOf(info).setNetworkId(netId);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            int router = ipToInt(Router.getAddress());
            shadowOf(info).setInetAddress(intToInet(router + (98 << 24)));
            setConnectionInfo(info);
            // dns1, dns2 and leaseDuration stay 0, where a lease from a real DHCP server normally
            // names DNS servers and a duration.
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.serverAddress = router;
            dhcp.gateway = router;
            dhcp.ipAddress = router + (98 << 24);
            dhcp.netmask = 0x00ffffff;
            setDhcpInfo(dhcp);
            announce(true);
            return;
        }
    }

    /** Drops the connection when the router no longer offers the joined network. */
    private synchronized void stillJoined() {
        if (joined == null) {
            return;
        }
        for (JSONObject net : routerNetworks()) {
            WifiConfiguration config = getWifiConfiguration(joinedId);
            if (joined[0].equals(net.optString("SSID")) && config != null && keyFits(net, config)) {
                return;
            }
        }
        leave();
    }

    private synchronized void leave() {
        if (joined == null) {
            return;
        }
        joined = null;
        joinedId = -1;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        setConnectionInfo(info);
        setDhcpInfo(new DhcpInfo());
        announce(false);
    }

    /** Tells the connectivity service and the app's receivers the new Wi-Fi state. */
    private void announce(boolean connected) {
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowCm.addNetwork(ShadowNetwork.newInstance(WIFI_NET_ID), wifi);
        if (connected) {
            shadowCm.setActiveNetworkInfo(wifi);
        }
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE,
                (android.os.Parcelable) (connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED)));
        // EXTRA_BSSID is not added when connected, and no ConnectivityManager.CONNECTIVITY_ACTION
        // follows, though Android sends both on a Wi-Fi connection change.
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
    }

    /** The router's networks the phone can see: none while it is off or its radio is off. */
    private static List<JSONObject> routerNetworks() {
        List<JSONObject> nets = new ArrayList<>();
        String wifi = Router.section(35);
        if (Router.isOff() || wifi.isEmpty()) {
            return nets;
        }
        try {
            JSONObject doc = new JSONObject(wifi);
            addFirst(nets, doc, "", doc.optBoolean("Radio", true));
            addFirst(nets, doc, "5G_", doc.optBoolean("5G_Radio", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return nets;
    }

    private static void addFirst(List<JSONObject> nets, JSONObject doc, String prefix, boolean radio)
            throws JSONException {
        JSONArray list = doc.optJSONArray(prefix + "mbssid");
        if (radio && list != null && list.length() > 0) {
            JSONObject net = list.getJSONObject(0);
            net.put("is5G", !prefix.isEmpty());
            nets.add(net);
        }
    }

    private static boolean keyFits(JSONObject net, WifiConfiguration config) {
        if ("OPEN".equals(net.optString("AuthMode"))) {
            return config.preSharedKey == null;
        }
        return quoted(net.optString("WPAPSK")).equals(config.preSharedKey);
    }

    private static ScanResult scanResult(String ssid, String bssid, String caps, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = caps;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    /** The address as DhcpInfo holds it: first octet in the lowest byte. */
    private static int ipToInt(String address) {
        String[] p = address.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }

    private static java.net.InetAddress intToInet(int ip) {
        try {
            return java.net.InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16),
                (byte) (ip >> 24)});
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
