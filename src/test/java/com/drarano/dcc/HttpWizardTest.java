/*
 * Walks the setup wizard with the phone against the Router in its HTTP and CHINESE kinds, checking
 * each screen, its refusals, the config the screens hand on, and what the router holds after
 * applying. For HTTP, toPassword and newPassword bring each test to the first screen the chosen
 * provider's profile leads to, and data() reads the Config carried in the fragment's arguments.
 * The CHINESE tests start a fresh phone through joinChinese, pass its notice and log-in, and end
 * by reading the router's sections.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.fragment.ChangePasswordFragment;
import com.drarano.dcc.master.fragment.CheckInetAccess;
import com.drarano.dcc.master.fragment.FinalFragment;
import com.drarano.dcc.master.fragment.LoginFragment;
import com.drarano.dcc.master.fragment.WiFiSetup5GFragment;
import com.drarano.dcc.master.fragment.WiFiSetupFragment;
import com.drarano.dcc.master.fragment.http.FinalFragmentForHttp;
import com.drarano.dcc.master.fragment.http.VLANConfigureFragment;
import com.drarano.dcc.master.fragment.http.WanSettingsFragment;
import com.drarano.dcc.master.fragment.http.WiFiConfigureFragment;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The setup wizard on an HTTP-capable router (the password step's HTTP branch, WAN, Wi-Fi, VLAN,
 * review and apply over /dcc_apply) and on the "chinese" kind (notice, log-in by challenge,
 * apply through hedwig.cgi and pigwidgeon.cgi).
 */
public class HttpWizardTest extends AppTest {
    /**
     * The admin password every test sets; it is checked both in the converted config and in the
     * router afterwards.
     */
    private static final String NEW_PASSWORD = "Secret123";

    /**
     * The password step over HTTP: the profile goes through the converter; a dynamic address has
     * nothing to ask for the WAN, so Wi-Fi is the first screen, and the new password travels in the
     * converted config.
     */
    @Test
    public void passwordStepOpensTheFirstScreenTheProfileNames() throws JSONException {
        // A provider whose profile is Dynamic IP, so no WAN screen comes first.
        toPassword("North Province", "Northfield", "Kestrel Link", "Dynamic IP");
        newPassword(WiFiConfigureFragment.class);
        assertEquals(s(R.string.setup_wifi), phone.text("main_header_txt_id"));
        JSONObject data = data();
        // The View part names the fields the screens show: no WAN key appears, while the first
        // access point's SSID does.
        assertFalse(data.getJSONObject("View").toString().contains("WAN"));
        assertTrue(data.getJSONObject("View").has("Config.WiFi.Radio.1.AccessPoint.1.SSID"));
        assertEquals(NEW_PASSWORD, data.getJSONObject("Config").getJSONObject("SystemPassword").getString("Password"));
    }

    /** The static address is checked field by field and goes on into the converted config. */
    @Test
    public void wanStepChecksTheStaticAddressAndKeepsIt() throws JSONException {
        toPassword("Coastal Province", "Port Alder", "Quillnet", "Static IP");
        // A static-address profile opens the WAN screen first, prefilled with the profile's
        // address and without PPPoE fields.
        newPassword(WanSettingsFragment.class);
        assertEquals(s(R.string.setup) + " Static IP", phone.text("main_header_txt_id"));
        assertEquals("192.0.2.10", phone.text("static_ip_address"));
        assertNull(phone.find("pppoe_username_edit_id"));
        // Each field is checked in turn on Next: an octet over 255, a mask of three octets, then
        // an empty gateway, each with its own toast while the screen stays.
        phone.type("static_ip_address", "10.0.0.300");
        phone.tap("ppoe_next_btn");
        assertEquals(s(R.string.error_message_ip), phone.toast());
        phone.type("static_ip_address", "10.0.0.2");
        phone.type("subnet_mask", "255.255.0");
        phone.tap("ppoe_next_btn");
        assertEquals(s(R.string.error_message_netmask), phone.toast());
        phone.type("subnet_mask", "255.255.255.0");
        phone.type("gateway_ip_address", "");
        phone.tap("ppoe_next_btn");
        assertEquals(s(R.string.error_wan_dynamic_ip), phone.toast());
        assertTrue(phone.fragment() instanceof WanSettingsFragment);
        phone.type("gateway_ip_address", "10.0.0.1");
        phone.tap("ppoe_next_btn");
        assertTrue(phone.fragment() instanceof WiFiConfigureFragment);
        // The accepted values land under the Static IP entry of the config's WAN object.
        JSONObject wan = data().getJSONObject("Config").getJSONObject("WAN").getJSONObject("Static IP");
        assertEquals("10.0.0.2", wan.getString("Address"));
        assertEquals("255.255.255.0", wan.getString("SubnetMask"));
        assertEquals("10.0.0.1", wan.getString("GatewayIPAddress"));
    }

    /** A key of 7 characters is refused; the network name and key reach the review. */
    @Test
    public void wifiStepRefusesAShortKeyAndShowsTheNetworkForReview() {
        // Null skips the service tap for this provider; the Wi-Fi screen defaults to
        // WPA2-Personal.
        toPassword("Central Province", "Riverton", "Oriel Net", null);
        newPassword(WiFiConfigureFragment.class);
        assertEquals("WPA2-Personal", phone.text("wifi_encrypt_type_edit_id"));
        phone.type("wifi_conn_name_edit_id", "Home");
        // A key of seven characters is refused; the nine of password1 are accepted.
        phone.type("wifi_pass_edit_id", "1234567");
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.enter_valid_info), phone.toast());
        assertTrue(phone.fragment() instanceof WiFiConfigureFragment);
        phone.type("wifi_pass_edit_id", "password1");
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof FinalFragmentForHttp);
        assertEquals(s(R.string.final_on), phone.text("final_enable_wifi_txt_http"));
        assertEquals("Home", phone.text("final_ssid_txt_http"));
        assertEquals("WPA2-Personal", phone.text("final_encrypt_type_txt_http"));
    }

    /** The IPTV service needs a port and a VLAN ID of at most 4094; both go into the config. */
    @Test
    public void vlanStepNeedsAPortAndAValidId() throws JSONException {
        toPassword("Coastal Province", "Port Alder", "Harborwave", "Dynamic IP + IPTV");
        newPassword(WiFiConfigureFragment.class);
        // The Wi-Fi step passes with its defaults and reaches the IPTV VLAN screen.
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof VLANConfigureFragment);
        assertEquals(s(R.string.iptv_settings), phone.text("main_header_txt_id"));
        // Next with no port chosen, then with port 4 but no VLAN ID, each gives a toast.
        phone.tap("vlan_next_btn");
        assertEquals(s(R.string.vlan_error_message), phone.toast());
        phone.tap("4");
        phone.tap("vlan_next_btn");
        assertEquals(s(R.string.error_message_empty), phone.toast());
        // The limit check runs as the ID is typed, formatting the maximum 4094 and the value 5000
        // into the message.
        phone.type("vlan_vid_edit_id", "5000");
        assertEquals(String.format(s(R.string.VLAN_ID_MAX), 4094, 5000), phone.toast());
        phone.type("vlan_vid_edit_id", "200");
        phone.tap("vlan_next_btn");
        assertTrue(phone.fragment() instanceof FinalFragmentForHttp);
        // Port 4 is index 3 of the lan group and gets the IPTV service; index 2 keeps an empty
        // service.
        JSONObject vlan = data().getJSONObject("Config").getJSONObject("VLAN");
        assertEquals(200, vlan.getJSONObject("services").getJSONObject("IPTV").getInt("vid"));
        JSONArray lan = vlan.getJSONObject("groups").getJSONArray("lan");
        assertEquals("port4", lan.getJSONObject(3).getString("port"));
        assertEquals("IPTV", lan.getJSONObject(3).getString("service"));
        assertEquals("", lan.getJSONObject(2).getString("service"));
    }

    /**
     * PPPoE, Wi-Fi and IPTV reviewed and sent to /dcc_apply after the digest log-in; the phone
     * rejoins the new network and the router holds the new settings.
     */
    @Test
    public void reviewAppliesEverythingAndTheRouterHoldsIt() throws JSONException {
        toPassword("North Province", "Northfield", "Bluefin Net", "PPPoE + IPTV");
        newPassword(WanSettingsFragment.class);
        phone.type("pppoe_username_edit_id", "user42");
        phone.type("pppoe_password_edit_id", "ppp-pass-42");
        phone.tap("ppoe_next_btn");
        phone.type("wifi_conn_name_edit_id", "Home");
        phone.type("wifi_pass_edit_id", "password1");
        phone.tap("wifi_next_btn_id");
        phone.tap("4");
        phone.type("vlan_vid_edit_id", "100");
        phone.tap("vlan_next_btn");
        assertTrue(phone.fragment() instanceof FinalFragmentForHttp);
        assertEquals("user42", phone.text("final_pppoe_username_txt_http"));
        assertEquals("Home", phone.text("final_ssid_txt_http"));
        // Applying waits up to 60 s for the internet check screen, then idles so its text is set.
        phone.tap("final_next_btn_id_http");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof CheckInetAccess, 60000));
        phone.idle();
        assertEquals(s(R.string.check_inet_access_connected_1), phone.text("check_inet_access_txt1"));

        // The router's sections hold the password, the first SSID and key, and the PPPoE user. The
        // IPTV VLAN is appended last, with only port4 and vid 100, while the first VLAN stays lan.
        assertEquals(NEW_PASSWORD, new JSONObject(Router.section(69)).getString("pass"));
        JSONObject ssid = new JSONObject(Router.section(35)).getJSONArray("mbssid").getJSONObject(0);
        assertEquals("Home", ssid.getString("SSID"));
        assertEquals("password1", ssid.getString("WPAPSK"));
        assertTrue(Router.section(1).contains("\"username\":\"user42\""));
        JSONArray vlans = new JSONObject(Router.section(119)).getJSONArray("vlans");
        JSONObject iptv = vlans.getJSONObject(vlans.length() - 1);
        assertEquals("IPTV", iptv.getString("name"));
        assertEquals(100, iptv.getInt("vid"));
        assertEquals("[\"port4\"]", iptv.getJSONObject("ports").names().toString());
        assertEquals("lan", vlans.getJSONObject(0).getString("name"));
    }

    /**
     * A "chinese" router shows the notice; OK opens the log-in with its user name; an
     * empty name and a wrong password are refused; the right one logs in by the challenge and
     * fetches the router's config XML for the password step.
     */
    @Test
    public void chineseRouterNoticeThenLogInByChallenge() {
        joinChinese();
        // The notice over the scan screen; OK closes it and opens the log-in with Admin filled in.
        assertEquals(s(R.string.not_supported_continue), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertNull(phone.dialog());
        assertTrue(phone.fragment() instanceof LoginFragment);
        assertEquals("Admin", phone.text("username_edit_id"));
        // An empty user name is refused at once with a toast; a wrong password needs the router's
        // answer, so its toast is awaited for up to 20 s.
        phone.type("username_edit_id", "");
        phone.tap("login_btn_id");
        assertEquals(s(R.string.error_message_empty), phone.toast());
        phone.type("username_edit_id", "Admin");
        phone.type("password_edit_id", "wrong");
        phone.tap("login_btn_id");
        assertTrue(phone.waitFor(() -> s(R.string.error_message_auth).equals(phone.toast()), 20000));
        assertTrue(phone.fragment() instanceof LoginFragment);
        phone.type("password_edit_id", "admin");
        phone.tap("login_btn_id");
        // The right password leads to the password step, whose arguments carry the router's config
        // XML with the joined network's SSID.
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof ChangePasswordFragment, 20000));
        String xml = phone.fragment().getArguments().getString("config_xml");
        assertTrue(xml.contains("<ssid>" + SSID + "</ssid>"));
    }

    /**
     * The apply on this kind, after its password and Wi-Fi steps: the new password and both bands'
     * networks go to the router as XML; after the wait the phone rejoins the new network and the
     * router holds them; the internet check then logs in with the new password and finds the router
     * online.
     */
    @Test
    public void chineseSetupWritesTheConfigXmlAndTheRouterHoldsIt() throws JSONException {
        joinChinese();
        phone.tap("fw_update_ok_btn");
        phone.type("password_edit_id", "admin");
        phone.tap("login_btn_id");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof ChangePasswordFragment, 20000));
        phone.type("new_password_edit_id", NEW_PASSWORD);
        phone.type("confirm_password_edit_id", NEW_PASSWORD);
        // The password step leads straight to the first Wi-Fi screen, WPA-PERSONAL by default,
        // then to a second one whose values reach 5G_mbssid.
        phone.tap("_next_btn_");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        assertEquals("WPA-PERSONAL", phone.text("wifi_encrypt_type_edit_id"));
        phone.type("wifi_conn_name_edit_id", "Home");
        phone.type("wifi_pass_edit_id", "password1");
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof WiFiSetup5GFragment);
        phone.type("wifi_conn_name_edit_id", "Home-5G");
        phone.type("wifi_pass_edit_id", "password5");
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof FinalFragment);
        phone.tap("final_next_btn_id");
        // Applying waits up to 90 s, across the router's wait, for the dialog to close and the
        // status title to appear.
        assertTrue(phone.waitFor(() -> phone.dialog() == null && phone.find("notification_status_title") != null, 90000));
        assertEquals(s(R.string.setup_successfull), phone.text("notification_status_title"));
        // The same button then runs the internet check, which logs in with the new password; the
        // internet-on title is awaited for up to 30 s.
        phone.tap("final_next_btn_id");
        assertTrue(phone.waitFor(() -> phone.dialog() == null
                && s(R.string.internet_conn_is_on).equals(phone.text("notification_status_title")), 30000));

        // The new password and both networks' names and keys, under mbssid and 5G_mbssid, are held
        // by the router.
        assertEquals(NEW_PASSWORD, new JSONObject(Router.section(69)).getString("pass"));
        JSONObject wifi = new JSONObject(Router.section(35));
        assertEquals("Home", wifi.getJSONArray("mbssid").getJSONObject(0).getString("SSID"));
        assertEquals("password1", wifi.getJSONArray("mbssid").getJSONObject(0).getString("WPAPSK"));
        assertEquals("Home-5G", wifi.getJSONArray("5G_mbssid").getJSONObject(0).getString("SSID"));
        assertEquals("password5", wifi.getJSONArray("5G_mbssid").getJSONObject(0).getString("WPAPSK"));
    }

    /** On an HTTP-capable router: the city by hand, the provider and its service (if it has several), the cable. */
    private void toPassword(String province, String city, String provider, String service) {
        // The kind is set before joining, so the probe sees an HTTP-capable router; the location
        // scan is skipped and the city is picked by hand.
        Router.setKind(Router.HTTP);
        joinRouter();
        phone.tap("_apply_btn");
        phone.tap("scan_loc_skip_btn");
        phone.tap(province);
        phone.tap(city);
        phone.tap("gpc_next_btn");
        phone.tap(provider);
        // Providers with a single service show no service list, so null skips that tap.
        if (service != null) {
            phone.tap(service);
        }
        phone.tap("wan_port_next_btn_id");
        assertTrue(phone.fragment() instanceof ChangePasswordFragment);
    }

    /** A new admin password; the converter's answer opens the next screen. */
    private void newPassword(Class<?> next) {
        phone.type("new_password_edit_id", NEW_PASSWORD);
        phone.type("confirm_password_edit_id", NEW_PASSWORD);
        phone.tap("_next_btn_");
        // The converter's answer comes back asynchronously, so the next screen is awaited for up
        // to 10 s.
        assertTrue(phone.waitFor(() -> next.isInstance(phone.fragment()), 10000));
    }

    /** Finding and joining a "chinese" router: the probe ends in its notice over the scan screen. */
    private void joinChinese() {
        // The kind is set before a new phone starts, and the phone replaces the shared field so
        // later taps use it; the join ends when the notice's OK button appears, within up to 90 s.
        Router.setKind(Router.CHINESE);
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        assertTrue(phone.waitFor(() -> phone.find(SSID) != null, 10000));
        phone.tap(SSID);
        phone.type("wifi_content_password", WIFI_KEY);
        phone.tap("wifi_content_connect");
        assertTrue(phone.waitFor(() -> phone.find("fw_update_ok_btn") != null, 90000));
    }

    /** The converted config the HTTP wizard screens hand on. */
    private JSONObject data() {
        // Reads the Config stored in the current fragment's arguments under data, as its JSON.
        return ((Config) phone.fragment().getArguments().getSerializable("data")).getJsonObject();
    }

    private static String s(int id) {
        // Resolves a string resource of the app being driven.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
