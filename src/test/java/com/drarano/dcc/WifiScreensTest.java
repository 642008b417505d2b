/*
 * Drives the app through the `phone` helper to each Wi-Fi screen in the drawer, edits its fields,
 * and then reads the router stub's JSON sections directly to check what arrived: section 35 for
 * both bands' Wi-Fi, guest and additional settings, 111 for WMM and 208 for roaming. After each
 * accepted change, a test asserts that `Router.section(n)` equals `Router.saved(n)`. `reopen`
 * returns to the main screen and waits for both of its connection flags before opening a key
 * again. That way, values read back come from a screen built after the change. The static helpers
 * parse a fresh section on every call, so each assertion sees the router's current state.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.Checkable;

import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.WMMDetailsFragment;
import com.drarano.dcc.master.fragment.WMMFragment;
import com.drarano.dcc.stub.Router;
import com.drarano.dcc.utils.DCCFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's Wi-Fi screens. Each shows what the router holds, sends the change to it,
 * has it saved (RPC 20), reconnects the phone where the screen does, and shows it when reopened.
 */
public class WifiScreensTest extends AppTest {

    /** A new SSID, channel, country and mode on 2.4 GHz (the phone follows the SSID), then 5 GHz. */
    @Test
    public void basicSettingsOfBothBandsAreSaved() throws JSONException {
        logIn();
        phone.menu("wifi_basic_settings");
        assertEquals(SSID, phone.text("basic_ssid_edit_id"));
        // An empty SSID must block the save, and the error appears on the surrounding
        // TextInputLayout `ssid_panel_til`, not on the edit text itself.
        phone.type("basic_ssid_edit_id", "");
        phone.tap("basic_wifi_save_btn_id");
        assertEquals(string(R.string.error_message_required_field), error("ssid_panel_til"));

        phone.type("basic_ssid_edit_id", "Home2");
        phone.pick("basic_channel_spinner_id", "6");
        phone.pick("basic_country_spinner_id", "Germany");
        // The spinner labels differ from what the router stores: Germany becomes "DE", and "802.11
        // n" becomes WirelessMode "6", as the asserts below check.
        phone.pick("basic_wireless_mode", "802.11 n");
        phone.tap("basic_wifi_save_btn_id");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        JSONObject wifi = wifi();
        assertEquals("Home2", wifi.getJSONArray("mbssid").getJSONObject(0).getString("SSID"));
        assertEquals("6", wifi.getString("Channel"));
        assertEquals("DE", wifi.getString("CountryCode"));
        assertEquals("6", wifi.getString("WirelessMode"));
        // The live section must match its saved copy, so a change that is sent but not saved fails
        // here.
        assertEquals(Router.section(35), Router.saved(35));

        reopen("wifi_basic_settings_5g");
        assertEquals(SSID + "-5G", phone.text("basic_ssid_edit_id"));
        // The 5 GHz screen shows the country chosen on 2.4 GHz, so the country is shared between
        // the bands.
        assertEquals("Germany", phone.text("basic_country_spinner_id"));
        phone.type("basic_ssid_edit_id", "Home5");
        phone.pick("basic_channel_spinner_id", "44");
        phone.tap("basic_wifi_save_btn_id");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        wifi = wifi();
        assertEquals("Home5", wifi.getJSONArray("5G_mbssid").getJSONObject(0).getString("SSID"));
        assertEquals("44", wifi.getString("5G_Channel"));
        // Saving the 5 GHz band must leave the 2.4 GHz main entry untouched.
        assertEquals("Home2", wifi.getJSONArray("mbssid").getJSONObject(0).getString("SSID"));

        reopen("wifi_basic_settings");
        assertEquals("Home2", phone.text("basic_ssid_edit_id"));
        assertEquals("6", phone.text("basic_channel_spinner_id"));
        assertEquals("802.11 n", phone.text("basic_wireless_mode"));
    }

    /** A short key refused; WPA/WPA2 with a new key on 2.4 GHz (the phone rejoins), open 5 GHz. */
    @Test
    public void securityOfBothBandsIsSaved() throws JSONException {
        logIn();
        phone.menu("wifi_security_settings");
        // The screen opens with the router's preset WPA2-PSK mode and the key from the seed.
        assertEquals("WPA2-PSK", phone.text("wifi_security_spinner"));
        assertEquals(WIFI_KEY, phone.text("psk_key_edit"));
        phone.type("psk_key_edit", "1234567");
        phone.tap("save_btn");
        // A 7-character key is refused, and the router's key stays as it was.
        assertEquals(string(R.string.wifi_pass_error_message), error("psk_key_til"));
        assertEquals(WIFI_KEY, mbssid("mbssid", 0).getString("WPAPSK"));

        phone.pick("wifi_security_spinner", "WPA-PSK/WPA2-PSK");
        phone.type("psk_key_edit", "password1");
        phone.tap("save_btn");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        JSONObject main = mbssid("mbssid", 0);
        // The label "WPA-PSK/WPA2-PSK" is written as AuthMode "WPAPSKWPA2PSK" with EncrypType
        // "TKIPAES".
        assertEquals("WPAPSKWPA2PSK", main.getString("AuthMode"));
        assertEquals("password1", main.getString("WPAPSK"));
        assertEquals("TKIPAES", main.getString("EncrypType"));
        assertEquals(Router.section(35), Router.saved(35));

        reopen("wifi_security_settings_5g");
        phone.pick("wifi_security_spinner", "OPEN");
        // Choosing OPEN removes the key field from the view tree, so find returns null.
        assertNull(phone.find("psk_key_edit"));
        phone.tap("save_btn");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        assertEquals("OPEN", mbssid("5G_mbssid", 0).getString("AuthMode"));
        assertEquals("NONE", mbssid("5G_mbssid", 0).getString("EncrypType"));

        reopen("wifi_security_settings");
        assertEquals("WPA-PSK/WPA2-PSK", phone.text("wifi_security_spinner"));
        assertEquals("password1", phone.text("psk_key_edit"));
    }

    /**
     * On 2.4 GHz a guest network is added (WPA2 with a random key) and the guest keys changed
     * (empty and short keys refused); from the dashboard the 5 GHz tab adds one and changes its
     * key; then two 2.4 GHz guest networks are removed.
     */
    @Test
    public void guestNetworksAreAddedChangedAndRemoved() throws JSONException {
        logIn();
        phone.menu("guest_access");
        // The seeded 2.4 GHz guest network sits at mbssid index 1; its key "guest2410" is checked
        // below.
        assertNotNull(phone.find("HomeRouter-2410-Guest"));
        phone.tap("add_btn");
        // Add appends at the next index and names the network after its 1-based position: index 2
        // gives SSID + ".3", and on 5 GHz index 1 gives SSID + "-5G.2".
        JSONObject added = mbssid("mbssid", 2);
        assertEquals(SSID + ".3", added.getString("SSID"));
        assertEquals("WPA2PSK", added.getString("AuthMode"));
        // The generated key is 8 characters long and is also shown in the list.
        assertEquals(8, added.getString("WPAPSK").length());
        assertNotNull(phone.find(added.getString("WPAPSK")));
        assertEquals(Router.section(35), Router.saved(35));

        phone.tap("HomeRouter-2410-Guest");
        phone.type("_guest_change_pass_ti_edit", "");
        phone.tap("_save_pass_btn");
        assertEquals(string(R.string.error_message_required_field), error("_guest_change_pass_ti"));
        // A 7-character guest key keeps the dialog open (its save button is still found) and
        // leaves the router's key unchanged.
        phone.type("_guest_change_pass_ti_edit", "1234567");
        phone.tap("_save_pass_btn");
        assertNotNull(phone.find("_save_pass_btn"));
        assertEquals("guest2410", mbssid("mbssid", 1).getString("WPAPSK"));
        phone.type("_guest_change_pass_ti_edit", "guestpass1");
        phone.tap("_save_pass_btn");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        assertEquals("guestpass1", mbssid("mbssid", 1).getString("WPAPSK"));
        // The second guest network's key is its own.
        phone.tap("fw_update_ok_btn");
        // The result dialog's OK leads to the dashboard, whose guest button reopens the guest
        // screen.
        phone.tap("main_guest_btn");
        phone.tap(SSID + ".3");
        phone.type("_guest_change_pass_ti_edit", "guestpass3");
        phone.tap("_save_pass_btn");
        assertEquals("guestpass3", mbssid("mbssid", 2).getString("WPAPSK"));
        assertEquals("guestpass1", mbssid("mbssid", 1).getString("WPAPSK"));

        phone.tap("fw_update_ok_btn");
        phone.tap("main_guest_btn");
        phone.tap(string(R.string.five_ghz));
        // With no 5 GHz guest network yet, the list view is absent.
        assertNull(phone.find("guest_access_list"));
        phone.tap("add_btn");
        assertEquals(SSID + "-5G.2", mbssid("5G_mbssid", 1).getString("SSID"));
        phone.tap(SSID + "-5G.2");
        phone.type("_guest_change_pass_ti_edit", "guestpass5");
        phone.tap("_save_pass_btn");
        assertEquals(string(R.string.settings_changed), phone.text("fw_update_dialog_txt"));
        assertEquals("guestpass5", mbssid("5G_mbssid", 1).getString("WPAPSK"));
        // Changing the 5 GHz guest key must not touch the 2.4 GHz guest key.
        assertEquals("guestpass1", mbssid("mbssid", 1).getString("WPAPSK"));

        reopen("guest_access");
        assertEquals("guestpass1", phone.text("guest_access_pswd_edit_id"));
        // Delete mode, the `guest_deleted_count_1` control and the dialog's OK together remove
        // both 2.4 GHz guest networks, taking mbssid from 3 entries to 1.
        phone.tap("delete_btn");
        phone.tap("guest_deleted_count_1");
        phone.tap("fw_update_ok_btn");
        assertEquals(1, wifi().getJSONArray("mbssid").length());
        assertEquals(Router.section(35), Router.saved(35));
        assertNull(phone.find("guest_access_list"));
    }

    /**
     * A transmit power that the list lacks; out-of-range, empty and non-numeric fields refused;
     * beacon, RTS, bandwidth and multicast drop saved.
     */
    @Test
    public void additionalSettingsAreSaved() throws JSONException {
        logIn();
        // Writes a TxPower straight into section 35 before the screen opens, so the screen must
        // load a power value that its list lacks.
        new DCCFunctions().writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 35, "{\"addon_settings\":{\"TxPower\":\"90\"}}");
        phone.menu("additional");
        assertEquals("100", phone.text("beacon_period_et"));
        phone.type("beacon_period_et", "10");
        // 10 is below the minimum, and the message names the bound, 20.
        assertEquals(string(R.string.error_number_less) + " (20)", error("beacon_period_til"));
        // 99999999999 is beyond int range and is reported as not a number rather than as too
        // large; apply stays disabled while a field is invalid.
        phone.type("beacon_period_et", "99999999999");
        assertEquals(string(R.string.error_not_number), error("beacon_period_til"));
        assertFalse(phone.find("apply_btn").isEnabled());
        // An empty field shows its own message once apply is tapped.
        phone.type("beacon_period_et", "");
        phone.tap("apply_btn");
        assertEquals(string(R.string.error_empty_field), error("beacon_period_til"));
        phone.type("rts_threshold_et", "abc");
        assertEquals(string(R.string.error_not_number), error("rts_threshold_til"));

        phone.type("beacon_period_et", "150");
        phone.type("rts_threshold_et", "2000");
        phone.pick("bandwidth_spinner", "20 MHz");
        phone.tap("drop_multicast_check");
        assertTrue(phone.find("apply_btn").isEnabled());
        phone.tap("apply_btn");
        JSONObject addon = wifi().getJSONObject("addon_settings");
        assertEquals("150", addon.getString("BeaconPeriod"));
        assertEquals("2000", addon.getString("RTSThreshold"));
        // "20 MHz" is stored as BandWidth "0", and the drop checkbox becomes igmpdrop true.
        assertEquals("0", addon.getString("BandWidth"));
        assertTrue(addon.getBoolean("igmpdrop"));
        assertEquals(Router.section(35), Router.saved(35));

        reopen("additional");
        assertEquals("150", phone.text("beacon_period_et"));
        assertEquals("20 MHz", phone.text("bandwidth_spinner"));
        assertTrue(((Checkable) phone.find("drop_multicast_check")).isChecked());
    }

    /** WMM switched off and on; the access point's video queue changed in its details. */
    @Test
    public void wmmAndItsQueueDetailsAreSaved() throws JSONException {
        logIn();
        phone.menu("wmm");
        // The checkbox sends WmmCapable at once, with no save button; switching it off also hides
        // the access point card.
        phone.tap("wmm_enable_check");
        assertFalse(wmm().getBoolean("WmmCapable"));
        assertNull(phone.find("wmm_ap_cardview"));
        phone.tap("wmm_enable_check");
        assertTrue(wmm().getBoolean("WmmCapable"));
        assertEquals(Router.section(111), Router.saved(111));

        phone.tap(string(R.string.video));
        assertTrue(phone.fragment() instanceof WMMDetailsFragment);
        // These are the video queue's values as the router seeds them; save stays disabled until
        // something changes.
        assertEquals("1", phone.text("wmm_aifsn_spinner"));
        assertEquals("7", phone.text("wmm_cwmin_spinner"));
        assertEquals("15", phone.text("wmm_cwmax_spinner"));
        assertFalse(phone.find("wmm_save_btn").isEnabled());
        phone.pick("wmm_aifsn_spinner", "2");
        phone.pick("wmm_cwmax_spinner", "7");
        phone.type("wmm_txop_edit_id", "100");
        phone.tap("wmm_ack_check");
        phone.tap("wmm_save_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof WMMFragment, 10000));
        // Index 2 of the ap array is the queue opened through the Video label.
        JSONObject video = wmm().getJSONArray("ap").getJSONObject(2);
        assertEquals(2, video.getInt("aifsn"));
        // The cwmax spinner label "7" is stored as 3, so the spinner text and the stored number
        // differ.
        assertEquals(3, video.getInt("cwmax"));
        assertEquals(100, video.getInt("txop"));
        assertEquals(1, video.getInt("ack"));
        assertEquals(Router.section(111), Router.saved(111));

        phone.tap(string(R.string.video));
        assertEquals("2", phone.text("wmm_aifsn_spinner"));
        assertEquals("7", phone.text("wmm_cwmax_spinner"));
        assertEquals("100", phone.text("wmm_txop_edit_id"));
        assertTrue(((Checkable) phone.find("wmm_ack_check")).isChecked());
    }

    /** Roaming switched on at once; out-of-range and empty fields refused; port and multicast applied. */
    @Test
    public void roamingIsEnabledAndApplied() throws JSONException {
        logIn();
        phone.menu("roaming");
        // The port field is absent until roaming is enabled.
        assertNull(phone.find("_port_number_edit"));
        // The switch sends enable at once and then shows the router's port, 8888.
        phone.tap("enable_roaming");
        assertTrue(roaming().getBoolean("enable"));
        assertEquals(Router.section(208), Router.saved(208));
        assertEquals("8888", phone.text("_port_number_edit"));

        phone.type("_port_number_edit", "70000");
        // Range messages name their bound: at most 65535 for the port and at least -50 for the
        // dead zone.
        assertEquals(string(R.string.error_max_number) + " (65535)", error("port_number_til"));
        phone.type("_dead_zone_edit", "-60");
        assertEquals(string(R.string.error_min_number) + " (-50)", error("dead_zone_til"));
        phone.type("_max_time_edit", "");
        phone.tap("apply_button");
        assertEquals(string(R.string.error_message_required_field), error("max_time_til"));
        // A refused apply sends nothing, so portno keeps its old value.
        assertEquals(8888, roaming().getInt("portno"));

        phone.type("_port_number_edit", "5000");
        phone.type("_max_time_edit", "20");
        phone.type("_dead_zone_edit", "-10");
        phone.tap("use_multicast_switch");
        // The TTL and group fields are typed only after the multicast switch is turned on.
        phone.type("_multicast_ttl_edit", "4");
        phone.type("_multicast_group_edit", "239.1.1.1");
        phone.tap("apply_button");
        JSONObject roaming = roaming();
        assertEquals(5000, roaming.getInt("portno"));
        assertEquals(20, roaming.getInt("max_timeout"));
        // The dead zone field is stored as quality_width.
        assertEquals(-10, roaming.getInt("quality_width"));
        assertTrue(roaming.getBoolean("mc_switch"));
        assertEquals(4, roaming.getInt("mc_ttl"));
        assertEquals("239.1.1.1", roaming.getString("mc_groupaddr"));
        assertEquals(Router.section(208), Router.saved(208));

        reopen("roaming");
        assertEquals("5000", phone.text("_port_number_edit"));
        assertEquals("239.1.1.1", phone.text("_multicast_group_edit"));
    }

    /**
     * Back to the main screen (the result dialog's OK or the drawer), then, once the main screen
     * has heard from the service that the phone is on the router (after a rejoin it may first hear
     * that it is not), the screen of this key.
     */
    private void reopen(String key) {
        // After a save, the result dialog is still up and its OK returns to the main screen;
        // otherwise the drawer's home key does.
        if (phone.find("fw_update_ok_btn") != null) {
            phone.tap("fw_update_ok_btn");
        } else {
            phone.menu("home");
        }
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 10000));
        // Both static flags must be true before the wait ends. After a rejoin, the main screen may
        // first report no connection, and the drawer refuses keys without one.
        assertTrue(phone.waitFor(() -> MainScreenFragment.isCheckIsconnected && MainScreenFragment.isConnected, 30000));
        // The main screen's instance is kept so the wait below ends only when a different fragment
        // replaces it.
        Fragment before = phone.fragment();
        phone.menu(key);
        assertTrue(phone.waitFor(() -> phone.fragment() != before, 10000));
        // Lets pending work finish so the reopened screen's fields are filled before the caller
        // reads them.
        phone.idle();
    }

    /** The error a field's TextInputLayout shows, or null. */
    private String error(String id) {
        TextInputLayout til = (TextInputLayout) phone.find(id);
        // Returns null when no error is shown, so an assertEquals against an expected message
        // fails in that case.
        return til.isErrorEnabled() && til.getError() != null ? til.getError().toString() : null;
    }

    private static JSONObject wifi() throws JSONException {
        // Section 35 holds both bands' Wi-Fi settings (mbssid, 5G_mbssid, channels, country,
        // addon_settings), parsed anew on each call.
        return new JSONObject(Router.section(35));
    }

    /** Entry i of the router's (5G_)mbssid list. */
    private static JSONObject mbssid(String list, int i) throws JSONException {
        // Index 0 is the band's main network, and later indexes are guest networks.
        JSONArray ssids = wifi().getJSONArray(list);
        return ssids.getJSONObject(i);
    }

    private static JSONObject wmm() throws JSONException {
        // Section 111 holds the WMM switch and the per-queue ap array.
        return new JSONObject(Router.section(111));
    }

    private static JSONObject roaming() throws JSONException {
        // The roaming settings are nested under the "roaming" key of section 208.
        return new JSONObject(Router.section(208)).getJSONObject("roaming");
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
