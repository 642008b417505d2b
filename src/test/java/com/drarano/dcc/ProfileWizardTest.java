/*
 * Drives the app's profile setup wizard on the stub phone against the stub router, asserting which
 * fragment shows after each tap and, once Set up runs, what the router stores. The tests share
 * stepping helpers: city() joins and picks a region by hand, toPassword() goes on through
 * provider, service and cable check, and newPassword() and wifi() fill the next two screens, so
 * each test starts where the previous step leaves off. After Set up, wanService(), vlan() and
 * backup() read back the JSON the router or the app saved. phone and joinRouter are inherited from
 * AppTest, and Router and PhoneLocation hold static stub state that each test sets before joining.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.drarano.dcc.master.data.LanPort;
import com.drarano.dcc.master.data.LanPortsAndVid;
import com.drarano.dcc.master.fragment.ChangePasswordFragment;
import com.drarano.dcc.master.fragment.CheckInetAccess;
import com.drarano.dcc.master.fragment.ChooseMasterConfigModeFragment;
import com.drarano.dcc.master.fragment.FinalFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.PPPOESetupFragment;
import com.drarano.dcc.master.fragment.ScanLocationFragment;
import com.drarano.dcc.master.fragment.SelectProfileForSetup;
import com.drarano.dcc.master.fragment.SelectProfileWithGPC;
import com.drarano.dcc.master.fragment.SelectService;
import com.drarano.dcc.master.fragment.VlanFragment;
import com.drarano.dcc.master.fragment.WanPortStatus;
import com.drarano.dcc.master.fragment.WiFiSetupFragment;
import com.drarano.dcc.stub.PhoneLocation;
import com.drarano.dcc.stub.Router;
import com.drarano.dcc.utils.DCCFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The setup wizard by provider profile, from the mode choice and the
 * region (by the phone's location or by hand) through the provider, its service, the WAN cable,
 * the admin password, the PPP log-in, Wi-Fi and IPTV ports to the summary, the apply, and the
 * internet check with the config backup and the firmware offer.
 */
public class ProfileWizardTest extends AppTest {

    /**
     * PhoneLocation keeps its position in static state, so it is cleared after every test.
     * Otherwise a position set by the location test would make later tests find a city instead of
     * offering the skip button that city() taps.
     */
    @After
    public void noPosition() {
        PhoneLocation.setPosition(null);
    }

    /** An HTTP-capable router's wizard asks how to set it up; by location goes on to the location step. */
    @Test
    public void modeChoiceByLocationLooksForThePhonesPosition() {
        // The kind is set before joinRouter because the wizard's first screen depends on it. The
        // other tests here leave the default kind and land straight on the location step, as
        // city() assumes.
        Router.setKind(Router.HTTP);
        joinRouter();
        assertTrue(phone.fragment() instanceof ChooseMasterConfigModeFragment);
        Spinner mode = (Spinner) phone.find("config_mode_spinner");
        assertEquals(s(R.string.by_location), mode.getItemAtPosition(0));
        assertEquals(s(R.string.manual), mode.getItemAtPosition(1));
        // The spinner's shown text equals item 0, so by location is the preselected mode.
        assertEquals(s(R.string.by_location), phone.text("config_mode_spinner"));
        phone.tap("_apply_btn");
        assertTrue(phone.fragment() instanceof ScanLocationFragment);
        // No position was set, so the location screen offers a skip button.
        assertNotNull(phone.find("scan_loc_skip_btn"));
    }

    /** The nearest city to the phone, with its province; Yes lists the providers of both. */
    @Test
    public void locationFindsTheNearestCityAndItsProviders() {
        // A position as "latitude,longitude"; the app looks for the city closest to it.
        PhoneLocation.setPosition("54.72,20.52");
        joinRouter();
        // The lookup finishes asynchronously, so the test polls for up to 10 seconds until the Yes
        // button appears before reading the result.
        assertTrue(phone.waitFor(() -> phone.find("scan_loc_yes_btn") != null, 10000));
        assertEquals("Port Alder, Coastal Province", phone.text("scan_layout_txt"));
        // Once a city is found the skip button is gone.
        assertNull(phone.find("scan_loc_skip_btn"));
        phone.tap("scan_loc_yes_btn");
        assertTrue(phone.fragment() instanceof SelectProfileForSetup);
        assertNotNull(phone.find("Quillnet"));
        assertNotNull(phone.find("Harborwave"));
        // A provider belonging to neither the found city nor its province is left out.
        assertNull(phone.find("Copperpine"));
    }

    /** Without a position, by hand: Next waits for a city; the search finds it by its first letters. */
    @Test
    public void regionByHandNeedsACityAndSearchFindsIt() {
        // No position is set (the @After reset), so the location step offers skip and leads to the
        // manual region picker.
        joinRouter();
        phone.tap("scan_loc_skip_btn");
        assertTrue(phone.fragment() instanceof SelectProfileWithGPC);
        phone.tap("Central Province");
        assertNotNull(phone.find("Midvale"));
        // Next with only a province picked stays on the same screen.
        phone.tap("gpc_next_btn");
        assertTrue(phone.fragment() instanceof SelectProfileWithGPC);
        // The mixed-case query still matches Riverton, so the filter ignores case; Midvale does
        // not match and drops out of the list.
        phone.type("search_edit", "rIVe");
        assertNull(phone.find("Midvale"));
        phone.tap("Riverton");
        phone.tap("gpc_next_btn");
        assertTrue(phone.fragment() instanceof SelectProfileForSetup);
        assertNotNull(phone.find("Oriel Net"));
        assertNotNull(phone.find("Ironleaf Telecom"));
    }

    /** A provider with one service goes straight on to the WAN cable check. */
    @Test
    public void providerWithOneServiceGoesToTheCableCheck() {
        city("North Province", "Lakeside");
        assertNotNull(phone.find("Bluefin Net"));
        phone.tap("Ferncast");
        assertTrue(phone.fragment() instanceof WanPortStatus);
        // The stub's WAN cable is plugged in by default, so the status reads connected without
        // waiting.
        assertEquals(s(R.string.connected), phone.text("wan_status_textview_id"));
    }

    /** A provider with several services asks which (an ADSL one is not offered); the choice goes on. */
    @Test
    public void serviceChoiceOffersTheEthernetServices() {
        city("Coastal Province", "Seabrook");
        phone.tap("Harborwave");
        assertTrue(phone.fragment() instanceof SelectService);
        assertNotNull(phone.find("Dynamic IP + IPTV"));
        // The list holds exactly two rows, so the ADSL service is filtered out before display.
        assertEquals(2, ((ListView) phone.find("list")).getCount());
        phone.tap("Dynamic IP");
        assertTrue(phone.fragment() instanceof WanPortStatus);
    }

    /** Without the cable Next warns and may go on or stay; plugged in, the screen sees it and goes on; pulled again, it warns again. */
    @Test
    public void cableCheckWarnsWhileUnpluggedAndSeesThePlug() {
        // The cable is pulled before joining so the status screen starts out disconnected.
        Router.setWanCable(false);
        city("North Province", "Lakeside");
        phone.tap("Ferncast");
        assertEquals(s(R.string.not_connected), phone.text("wan_status_textview_id"));
        phone.tap("wan_port_next_btn_id");
        assertEquals(s(R.string.error_wan_disconnect), phone.text("message"));
        // OK in the warning goes on to the password step despite the missing cable.
        phone.tap(s(R.string.ok));
        assertTrue(phone.fragment() instanceof ChangePasswordFragment);
        // Back returns to the cable screen so the Cancel branch of the same warning can be
        // checked.
        phone.tap("_back_btn_");
        phone.tap("wan_port_next_btn_id");
        phone.tap(s(R.string.cancel));
        assertTrue(phone.fragment() instanceof WanPortStatus);
        Router.setWanCable(true);
        // The screen keeps polling the router, so plugging in changes the text without any tap;
        // the wait allows up to 10 seconds.
        assertTrue(phone.waitFor(() -> s(R.string.connected).equals(phone.text("wan_status_textview_id")), 10000));
        phone.tap("wan_port_next_btn_id");
        // With the cable seen, Next opens no dialog at all.
        assertNull(phone.dialog());
        assertTrue(phone.fragment() instanceof ChangePasswordFragment);
        phone.tap("_back_btn_");
        Router.setWanCable(false);
        // Pulling the cable after a connect is noticed as well, so the polling keeps running after
        // the first success.
        assertTrue(phone.waitFor(() -> s(R.string.not_connected).equals(phone.text("wan_status_textview_id")), 10000));
        phone.tap("wan_port_next_btn_id");
        assertEquals(s(R.string.error_wan_disconnect), phone.text("message"));
    }

    /** The new admin password's checks; a good one goes on (the apply writes it). */
    @Test
    public void adminPasswordChecks() {
        // A null service means the provider has one service and SelectService never shows.
        toPassword("North Province", "Lakeside", "Ferncast", null);
        assertNull(phone.find("current_pass_ly"));
        // Next with both fields empty shows error_wan_dynamic_ip, the same toast the Wi-Fi screen
        // uses for an empty name.
        phone.tap("_next_btn_");
        assertEquals(s(R.string.error_wan_dynamic_ip), phone.toast());
        // Spaces alone are not treated as empty; they get their own message.
        newPassword("   ", "   ");
        assertEquals(s(R.string.error_spaces_not_allowed), phone.toast());
        // The confirmation differs in its last character, so the mismatch check compares the whole
        // text.
        newPassword("Secret123", "Secret124");
        assertEquals(s(R.string.error_wan_pppoe_password_not_much), phone.toast());
        // A new password equal to the factory log-in is refused even when both fields agree.
        newPassword("admin", "admin");
        assertEquals(s(R.string.same_with_login), phone.toast());
        // The service has no PPP log-in and no IPTV, so a valid password leads straight to Wi-Fi.
        newPassword("Secret123", "Secret123");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
    }

    /** PPTP: user name, password and the editable VPN server are required; the summary shows them. */
    @Test
    public void pppLogInNeedsUserPasswordAndServer() {
        // Choosing the PPTP service makes the PPP screen follow the password step.
        toPassword("Coastal Province", "Port Alder", "Quillnet", "PPTP");
        newPassword("Secret123", "Secret123");
        assertTrue(phone.fragment() instanceof PPPOESetupFragment);
        assertEquals(s(R.string.setup_pptp), phone.text("main_header_txt_id"));
        // With every field empty, both user name and password get required-field errors at once,
        // shown on their TextInputLayouts rather than as toasts.
        phone.tap("ppoe_next_btn");
        assertEquals(s(R.string.error_message_required_field), error("username_til"));
        assertEquals(s(R.string.error_message_required_field), error("password_til"));
        phone.type("pppoe_username_edit_id", "user1");
        // Filling the user name clears only its own error; the password error stays.
        phone.tap("ppoe_next_btn");
        assertNull(error("username_til"));
        assertEquals(s(R.string.error_message_required_field), error("password_til"));
        phone.type("pppoe_password_edit_id", "pass1");
        // With user and password filled, the next tap flags the still-empty VPN server.
        phone.tap("ppoe_next_btn");
        assertEquals(s(R.string.error_message_required_field), error("vpn_layout"));
        phone.type("vpn_server_edit_id", "vpn.example.net");
        phone.tap("ppoe_next_btn");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        wifi("Home", "password1");
        assertTrue(phone.fragment() instanceof FinalFragment);
        // The summary labels the connection with the same setup_pptp text as the PPP screen's
        // header.
        assertEquals(s(R.string.setup_pptp), phone.text("f_txt4_id"));
        assertEquals("user1", phone.text("final_pppoe_username_txt"));
        assertEquals("pass1", phone.text("final_pppoe_pass_txt"));
    }

    /** Wi-Fi needs a name and an 8-63 character key; an open network needs none; the summary shows it. */
    @Test
    public void wifiNeedsANameAndAKeyOfEightCharacters() {
        toPassword("North Province", "Lakeside", "Ferncast", null);
        newPassword("Secret123", "Secret123");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        // Empties the prefilled network name so the name check fails first.
        phone.type("wifi_conn_name_edit_id", "");
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.error_wan_dynamic_ip), phone.toast());
        // Seven characters, one below the minimum of eight, gives the key error.
        wifi("Home", "1234567");
        assertEquals(s(R.string.wifi_pass_error_message), phone.toast());
        // Choosing OPEN removes the key field's layout. Switching back to WPA2PSK brings it back
        // before wifi() types into it.
        phone.pick("wifi_encrypt_type_edit_id", "OPEN");
        assertNull(phone.find("wifi_pass_til"));
        phone.pick("wifi_encrypt_type_edit_id", "WPA2PSK");
        wifi("Home", "password1");
        assertTrue(phone.fragment() instanceof FinalFragment);
        assertEquals(s(R.string.final_on), phone.text("final_enable_wifi_txt"));
        assertEquals("Home", phone.text("final_ssid_txt"));
        assertEquals("WPA2PSK", phone.text("final_encrypt_type_txt"));
        assertEquals("password1", phone.text("final_password_txt"));
    }

    /** IPTV: the VLAN ID from the profile is required, and a port; the choice goes to the summary. */
    @Test
    public void iptvNeedsItsVlanIdAndAPort() {
        // The IPTV service adds a VLAN screen after Wi-Fi.
        toPassword("Coastal Province", "Seabrook", "Harborwave", "Dynamic IP + IPTV");
        newPassword("Secret123", "Secret123");
        wifi("Home", "password1");
        assertTrue(phone.fragment() instanceof VlanFragment);
        assertEquals(s(R.string.iptv_settings), phone.text("main_header_txt_id"));
        // The VLAN ID comes prefilled from the provider's profile.
        assertEquals("100", phone.text("vlan_vid_edit_id"));
        phone.type("vlan_vid_edit_id", "");
        phone.tap("vlan_next_btn");
        // An empty ID is caught before the port check, with fill_required_fields.
        assertEquals(s(R.string.fill_required_fields), phone.toast());
        phone.type("vlan_vid_edit_id", "200");
        phone.tap("vlan_next_btn");
        // With an ID but no port ticked, Next shows vlan_error_message.
        assertEquals(s(R.string.vlan_error_message), phone.toast());
        // Taps the LAN port labelled "4"; the check below shows it is stored under the name
        // "port4".
        phone.tap("4");
        phone.tap("vlan_next_btn");
        assertTrue(phone.fragment() instanceof FinalFragment);
        // lanportsHistory is static on VlanFragment; entry 0 holds the ID and ports chosen on this
        // run.
        LanPortsAndVid iptv = VlanFragment.lanportsHistory.get(0);
        assertEquals("200", iptv.getVid());
        List<String> chosen = new ArrayList<>();
        // Keeps only enabled ports, so the result proves exactly one port was ticked.
        for (LanPort port : iptv.getLanPorts()) {
            if (port.isEnabled()) {
                chosen.add(port.getName());
            }
        }
        assertEquals(Arrays.asList("port4"), chosen);
    }

    /**
     * Set up writes the PPPoE WAN, the IPTV port (a VLAN without
     * an ID: the port joins the WAN), the admin password and Wi-Fi, and saves; then only the new
     * password logs in.
     */
    @Test
    public void setUpWritesWanVlanPasswordAndWifi() throws JSONException {
        toPassword("North Province", "Northfield", "Bluefin Net", "PPPoE + IPTV");
        newPassword("Secret123", "Secret123");
        // PPPoE needs no server field, unlike PPTP, so user name and password alone pass.
        phone.type("pppoe_username_edit_id", "user1");
        phone.type("pppoe_password_edit_id", "pass1");
        phone.tap("ppoe_next_btn");
        wifi("Home", "password1");
        // The prefilled VLAN ID is accepted as is; only a port has to be ticked.
        phone.tap("4");
        phone.tap("vlan_next_btn");
        // The summary shows the new admin password in plain text.
        assertEquals("Secret123", phone.text("pass_txt"));
        phone.tap("final_next_btn_id");
        // Applying can take long, so the test waits up to 240 seconds for the internet check
        // screen.
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof CheckInetAccess, 240000));

        JSONObject pppoe = wanService("pppoe_Internet");
        assertEquals("user1", pppoe.getString("username"));
        assertEquals("pass1", pppoe.getString("password"));
        // The chosen port is in the WAN VLAN and no longer in the LAN VLAN, so it joins the WAN.
        assertTrue(vlan("wan").getJSONObject("ports").has("port4"));
        assertFalse(vlan("lan").getJSONObject("ports").has("port4"));
        // The store read through Router.saved(35) carries an mbssid array; its first entry gets
        // the typed SSID and key.
        JSONObject ssid = new JSONObject(Router.saved(35)).getJSONArray("mbssid").getJSONObject(0);
        assertEquals("Home", ssid.getString("SSID"));
        assertEquals("password1", ssid.getString("WPAPSK"));
        assertEquals("Secret123", new JSONObject(Router.saved(69)).getString("pass"));
        DCCFunctions dcc = new DCCFunctions();
        // The old factory credentials now get an empty reply, and the new password gets a
        // non-empty one, so the password change really took effect on the router.
        assertEquals("", dcc.readFromDaemon("admin", "admin", Router.getAddress(), 67));
        assertFalse(dcc.readFromDaemon("admin", "Secret123", Router.getAddress(), 67).isEmpty());
    }

    /**
     * With Wi-Fi turned off, Set up writes the WAN (the default gateway) and the
     * password, turns the radio off, saves, and ends on the main screen.
     */
    @Test
    public void setUpWithWifiOffTurnsTheRadioOff() throws JSONException {
        toPassword("North Province", "Lakeside", "Ferncast", null);
        newPassword("Secret123", "Secret123");
        // Switching Wi-Fi off asks for confirmation, which the next tap accepts.
        phone.tap("wifi_conn_on");
        phone.tap("wifi_off_ok_btn");
        // With the radio off, Next needs no name or key.
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.final_off), phone.text("final_enable_wifi_txt"));
        phone.tap("final_next_btn_id");
        // With Wi-Fi off, Set up ends on the main screen rather than the internet check; the wait
        // allows 120 seconds.
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 120000));
        assertFalse(new JSONObject(Router.saved(35)).getBoolean("Radio"));
        assertEquals("dynamic", wanService("dynamic_Internet").getString("contype"));
        // optBoolean gives false when the key is missing, so the service must carry gwif as true
        // to pass.
        assertTrue(wanService("dynamic_Internet").optBoolean("gwif"));
        assertEquals("Secret123", new JSONObject(Router.saved(69)).getString("pass"));
    }

    /**
     * After Set up the router is online, the config backup is saved, the firmware update is
     * offered (declined here); a pulled cable shows; Next goes to the main screen.
     */
    @Test
    public void afterSetUpTheBackupIsSavedAndAnUpdateOffered() throws IOException, JSONException {
        // The stub router reports an available update, which the app offers after the internet
        // check.
        Router.setUpdate("3.1.4");
        toPassword("North Province", "Lakeside", "Ferncast", null);
        newPassword("Secret123", "Secret123");
        wifi("Home", "password1");
        phone.tap("final_next_btn_id");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof CheckInetAccess, 240000));
        assertEquals(s(R.string.check_inet_access_connected_1), phone.text("check_inet_access_txt1"));
        // The update offer arrives some time after the check result, so it gets its own wait.
        assertTrue(phone.waitFor(() -> phone.find("fw_update_cancel_btn") != null, 60000));
        // The dialog text joins two strings with the version in quotes between them.
        assertEquals(s(R.string.fw_update_now) + " \"3.1.4\". " + s(R.string.update_now), phone.text("fw_update_dialog_txt"));
        // The backup is read before the offer is answered, so it is already saved by the time the
        // offer shows.
        JSONObject backup = backup();
        assertEquals("Home", backup.getJSONObject("wifi").getJSONArray("mbssid").getJSONObject(0).getString("SSID"));
        phone.tap("fw_update_cancel_btn");
        // Declining the update shows the closing message in the second text line.
        assertEquals(s(R.string.end_message), phone.text("check_inet_access_txt2"));

        // The check screen keeps watching the cable after it finishes, so a pulled cable replaces
        // the closing message.
        Router.setWanCable(false);
        assertTrue(phone.waitFor(() -> s(R.string.wan_port_not_connected).equals(phone.text("check_inet_access_txt2")), 10000));
        phone.tap("_next_btn_");
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    // ---- steps ----

    /** No position, so a city by hand, on to its providers. */
    private void city(String province, String city) {
        joinRouter();
        // The skip button exists only while no position is set, which the @After reset ensures.
        phone.tap("scan_loc_skip_btn");
        phone.tap(province);
        phone.tap(city);
        phone.tap("gpc_next_btn");
        assertTrue(phone.fragment() instanceof SelectProfileForSetup);
    }

    /** On to the password step: the city's provider, its service if it has several, the cable. */
    private void toPassword(String province, String city, String provider, String service) {
        city(province, city);
        phone.tap(provider);
        // Pass null for a provider with one service; SelectService is then skipped, and tapping a
        // service name would fail.
        if (service != null) {
            phone.tap(service);
        }
        assertTrue(phone.fragment() instanceof WanPortStatus);
        // With the default plugged cable no warning opens, so Next leads straight to the password
        // step.
        phone.tap("wan_port_next_btn_id");
        assertTrue(phone.fragment() instanceof ChangePasswordFragment);
    }

    /**
     * Types both fields and taps Next without asserting, so callers check the toast or the next
     * fragment themselves.
     */
    private void newPassword(String pass, String confirm) {
        phone.type("new_password_edit_id", pass);
        phone.type("confirm_password_edit_id", confirm);
        phone.tap("_next_btn_");
    }

    /**
     * Types name and key and taps Next; the key field must be shown, so an OPEN network cannot use
     * this helper.
     */
    private void wifi(String ssid, String key) {
        phone.type("wifi_conn_name_edit_id", ssid);
        phone.type("wifi_pass_edit_id", key);
        phone.tap("wifi_next_btn_id");
    }

    /** The error a text field's layout shows, or null. */
    private String error(String layout) {
        // getError returns a CharSequence, or null when no error is set. Converting it lets tests
        // compare against String resources and use assertNull.
        CharSequence error = ((TextInputLayout) phone.find(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The WAN service of this name that the router now holds. */
    private static JSONObject wanService(String name) throws JSONException {
        // iface_names maps each interface to an object that may hold a services map; every service
        // of every interface is searched by its name field.
        JSONObject ifaces = new JSONObject(Router.saved(1)).getJSONObject("iface_names");
        for (Iterator<String> it = ifaces.keys(); it.hasNext(); ) {
            JSONObject services = ifaces.getJSONObject(it.next()).optJSONObject("services");
            // optJSONObject gives null for an interface without services; the iterator is then
            // null and the loop is skipped.
            for (Iterator<String> s = services == null ? null : services.keys(); s != null && s.hasNext(); ) {
                JSONObject service = services.getJSONObject(s.next());
                if (name.equals(service.optString("name"))) {
                    return service;
                }
            }
        }
        // The failure message includes the whole stored JSON so a missing service can be diagnosed
        // from the test output.
        throw new AssertionError("no WAN service " + name + " in " + Router.saved(1));
    }

    /**
     * Returns the first entry of the vlans array whose name matches, or fails with the stored
     * JSON.
     */
    private static JSONObject vlan(String name) throws JSONException {
        JSONArray vlans = new JSONObject(Router.saved(119)).getJSONArray("vlans");
        for (int i = 0; i < vlans.length(); i++) {
            if (name.equals(vlans.getJSONObject(i).optString("name"))) {
                return vlans.getJSONObject(i);
            }
        }
        throw new AssertionError("no VLAN " + name + " in " + Router.saved(119));
    }

    /** The config backup the app saved in its DCC folder (gzip'd JSON). */
    private static JSONObject backup() throws IOException, JSONException {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCC")
                .listFiles((dir, name) -> name.startsWith("config_") && name.endsWith(".tar.gz"));
        // Exactly one backup file must exist in the folder, so repeated or missing saves both
        // fail.
        assertEquals(1, saved.length);
        // The "\\A" delimiter makes next() return the whole decompressed stream as one token;
        // try-with-resources closes the Scanner and the streams under it.
        try (Scanner in = new Scanner(new GZIPInputStream(new FileInputStream(saved[0])), StandardCharsets.UTF_8.name())) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Resolves string resources from the Robolectric application, so expected texts follow the
     * app's resources.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
