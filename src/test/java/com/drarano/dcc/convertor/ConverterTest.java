/*
 * Runs the Converter's two JavaScript functions on every provider profile in the bundled
 * all.somovd.json asset. convert installs a listener, calls the function by name and blocks on a
 * latch until the callback of the same name delivers the result string. The first test converts
 * each profile to the native form and checks which WAN, WiFi and VLAN views appear. The second
 * edits a native config through UtilsHttpFragments, as the wizard's screens do, and checks the
 * request body produced by converting it back. Each profile is first copied and given the
 * DeviceClass and VLAN ports that asChangePasswordSendsIt adds.
 */
package com.drarano.dcc.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.parser.http.UtilsHttpFragments;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both directions of the converter on the profiles of all.somovd.json, as the HTTP wizard uses them. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Key prefix of the first radio's first access point in the native config.
     */
    private static final String AP = "Config.WiFi.Radio.1.AccessPoint.1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Converter converter = new Converter(context);
    /**
     * Written by the listener on the thread that delivers each callback, and read after the latch
     * releases.
     */
    private Thread callbackThread;

    @Test
    public void somovdToNativeShowsTheFieldsOfEachConnectionType() throws Exception {
        JSONArray profiles = profiles();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            JSONObject result = convert("somovdToNative", asChangePasswordSendsIt(profile));
            // The result arrives on a thread other than the main looper's.
            assertNotSame(Looper.getMainLooper().getThread(), callbackThread);

            String description = profile.getString("Description");
            List<String> wanFields = new ArrayList<>();
            for (Iterator<String> keys = result.getJSONObject("View").keys(); keys.hasNext(); ) {
                String[] path = keys.next().split("\\.");
                if ("WAN".equals(path[1])) {
                    // Each View key is split on dots; for "Config.WAN.PPPoE.Username" the second
                    // part is WAN, so "PPPoE.Username" is kept.
                    wanFields.add(path[2] + "." + path[3]);
                }
            }
            List<String> expected;
            if (description.startsWith("PPPoE")) {
                expected = Arrays.asList("PPPoE.Username", "PPPoE.Password");
            } else if (description.startsWith("L2TP") || description.startsWith("PPTP")) {
                // The Description itself names the WAN section here, so "PPTP" expects
                // "PPTP.Username", "PPTP.Password" and "PPTP.ServiceName".
                expected = Arrays.asList(description + ".Username", description + ".Password", description + ".ServiceName");
            } else if (description.startsWith("Static")) {
                expected = Arrays.asList("Static IP.Address", "Static IP.SubnetMask",
                        "Static IP.GatewayIPAddress", "Static IP.DNSServer1");
            } else {
                // Other connection types show no WAN fields.
                expected = new ArrayList<>();
            }
            // The lists are compared in order, so View's key order must match the expected order.
            assertEquals(description, expected, wanFields);
            // A WAN view exists exactly when some WAN field is expected.
            assertEquals(!expected.isEmpty(), converter.isViewExist(result, "WAN"));
            assertTrue(converter.isViewExist(result, "WiFi"));
            // Only profiles whose Description mentions IPTV get a VLAN view.
            assertEquals(description.contains("IPTV"), converter.isViewExist(result, "VLAN"));
            assertEquals("WPA2-Personal", UtilsHttpFragments.getValueByKey(AP + ".ModeEnabled", result));
            // The DeviceClass added before converting is not kept in the Somovd part.
            assertFalse(result.getJSONObject("Somovd").has("DeviceClass"));
        }
    }

    @Test
    public void nativeToSomovdWritesTheEditsIntoTheApplyBody() throws Exception {
        JSONObject profile = find("Bluefin Net", "PPPoE + IPTV");
        Config data = new Config(convert("somovdToNative", asChangePasswordSendsIt(profile)).toString());
        JSONObject services = (JSONObject) UtilsHttpFragments.getValueByKey(UtilsHttpFragments.SERVICE_PATH, data.getJsonObject());
        assertEquals("IPTV", UtilsHttpFragments.createVLANServiceList(services).get(0).getServiceName());
        // The lan group list has six entries, the same count as the avail_ports list added before
        // converting.
        assertEquals(6, ((JSONArray) UtilsHttpFragments.getValueByKey("Config.VLAN.groups.lan", data.getJsonObject())).length());

        // The writes of ChangePasswordFragment, WanSettingsFragment, WiFiConfigureFragment and
        // VLANConfigureFragment (port 4 is lan index 3).
        UtilsHttpFragments.setValueByKey("Config.SystemPassword",
                new JSONObject().put("Login", "admin").put("Password", "Secret123"), data);
        UtilsHttpFragments.setValueByKey("Config.WAN.PPPoE.Username", "user1", data);
        UtilsHttpFragments.setValueByKey("Config.WAN.PPPoE.Password", "pass1", data);
        UtilsHttpFragments.setValueByKey("Config.WAN.PPPoE.WithoutAuth", false, data);
        UtilsHttpFragments.setValueByKey("Config.WiFi.Radio.1.Enable", true, data);
        UtilsHttpFragments.setValueByKey(AP + ".SSID", "Home", data);
        UtilsHttpFragments.setValueByKey(AP + ".Security.ModeEnabled", "None", data);
        UtilsHttpFragments.setValueByKey(AP + ".Security.PreSharedKey", "password1", data);
        UtilsHttpFragments.setValueByKey("Config.WiFi.Radio.1.AutoChannelEnable", true, data);
        UtilsHttpFragments.setValueByKey("Config.VLAN.services.IPTV.vid", 100, data);
        UtilsHttpFragments.setValueByKey("Config.VLAN.groups.lan.3.service", "IPTV", data);

        // The result's Config object is the body the apply request carries.
        JSONObject body = convert("nativeToSomovd", data.getJsonObject()).getJSONObject("Config");
        // SystemPassword must be the first key of the body.
        assertEquals("SystemPassword", body.keys().next());
        // Login and Password are renamed to login and pass.
        assertEquals("{\"login\":\"admin\",\"pass\":\"Secret123\"}", body.getJSONObject("SystemPassword").toString());
        JSONObject wifi = body.getJSONObject("WiFi");
        // AutoChannelEnable=true becomes Channel "auto".
        assertEquals("auto", wifi.getString("Channel"));
        // Security "None" becomes AuthMode OPEN with EncrypType NONE, while the key is still
        // passed in WPAPSK.
        assertEquals("{\"SSID\":\"Home\",\"WifiBroadcast\":true,\"AuthMode\":\"OPEN\",\"EncrypType\":\"NONE\","
                + "\"WPAPSK\":\"password1\"}", wifi.getJSONArray("mbssid").getJSONObject(0).toString());
        JSONObject pppoe = body.getJSONArray("WAN").getJSONObject(0).getJSONObject("@any@")
                .getJSONObject("services").getJSONObject("create");
        assertEquals("user1", pppoe.getString("username"));
        assertEquals("pass1", pppoe.getString("password"));
        // The MTU 1492 is not set by this test, so it comes from the profile or the converter.
        assertEquals(1492, pppoe.getInt("mtu"));
        // The IPTV vid and the service set on lan index 3 give one bridged VLAN with port4
        // untagged.
        assertEquals("{\"vlans\":[{\"name\":\"IPTV\",\"vid\":100,\"dest\":\"bridge\",\"en\":true,"
                + "\"ports\":{\"port4\":{\"tag\":false}}}]}", body.getJSONObject("VLAN").toString());
        assertFalse(body.has("DeviceClass"));

        // An L2TP/PPTP log-in and server go to the tunnel; unconvertible input still answers.
        Config vpn = new Config(convert("somovdToNative", asChangePasswordSendsIt(find("Quillnet", "PPTP"))).toString());
        UtilsHttpFragments.setValueByKey("Config.WAN.PPTP.ServiceName", "vpn.quill.example", vpn);
        JSONObject tunnel = convert("nativeToSomovd", vpn.getJsonObject()).getJSONObject("Config").getJSONArray("WAN")
                .getJSONObject(0).getJSONObject("@any@").getJSONObject("services").getJSONObject("create")
                .getJSONObject("tunnels").getJSONObject("create");
        // The ServiceName ends up as servicename in the tunnel's create object, one level below
        // the WAN service.
        assertEquals("vpn.quill.example", tunnel.getString("servicename"));
        // An empty input still produces a callback, with an empty object, so the latch does not
        // time out.
        assertEquals("{}", convert("nativeToSomovd", new JSONObject()).toString());
    }

    /** Runs one conversion and waits for the listener method of the same name. */
    private JSONObject convert(final String name, JSONObject arg) throws Exception {
        // A one-element array lets the anonymous listener hand the string back out of the
        // callback.
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The listener is replaced on every call, so each call's callbacks check against its own
        // name.
        converter.setConverterLisner(new ConverterListener() {
            @Override
            public void nativeToSomovd(String data) {
                receive("nativeToSomovd", data);
            }

            @Override
            public void somovdToNative(String data) {
                receive("somovdToNative", data);
            }

            private void receive(String method, String data) {
                // A wrong callback makes this assertion throw before countDown, so the failure
                // shows up as the 10-second await below returning false.
                assertEquals(name, method);
                callbackThread = Thread.currentThread();
                answer[0] = data;
                done.countDown();
            }
        });
        converter.callJavaScriptFunction(name, arg);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Parsing here makes a callback that delivered invalid JSON fail the test with
        // JSONException.
        return new JSONObject(answer[0]);
    }

    /** What ChangePasswordFragment.startRequiredFragment adds before converting. */
    private static JSONObject asChangePasswordSendsIt(JSONObject profile) throws Exception {
        // Round-tripping through a string copies the profile, so the shared profiles array is
        // never changed.
        JSONObject copy = new JSONObject(profile.toString());
        JSONObject config = copy.getJSONObject("Config");
        config.put("DeviceClass", "DIR");
        if (config.has("VLAN")) {
            // Ports are added only when the profile already has a VLAN object.
            config.getJSONObject("VLAN").put("avail_ports",
                    new JSONArray(Arrays.asList("port1", "port2", "port3", "port4", "port5", "wifi1")));
        }
        return copy;
    }

    private JSONObject find(String provider, String description) throws Exception {
        JSONArray profiles = profiles();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            if (provider.equals(profile.getString("Provider")) && description.equals(profile.getString("Description"))) {
                return profile;
            }
        }
        // Fails the test, naming the provider and description, when no profile matches both.
        throw new AssertionError(provider + " / " + description);
    }

    private JSONArray profiles() throws Exception {
        try (InputStream in = context.getAssets().open("all.somovd.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(scanner.next());
        }
    }
}
