/*
 * Drives the app through the stub Phone and a stub Router: each test logs in, opens a screen from
 * the drawer or the main screen, taps and types into views found by id or text, then checks what
 * the router saved or runs. Router.saved and Router.section give the saved and running JSON of a
 * numbered section. Helpers read list rows as texts, rebuild a screen from its class and arguments
 * as after a rotation, and find and interrupt the app's sleeping thread. Router state set before
 * logIn, such as the LAN IPv6 address, changes what the screens show.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.master.fragment.AddIPsecFragment;
import com.drarano.dcc.master.fragment.AddIpInBlockedList;
import com.drarano.dcc.master.fragment.IPsecFragment;
import com.drarano.dcc.master.fragment.IpFiltersListFragment;
import com.drarano.dcc.master.fragment.MacFilterDetailInfoFragment;
import com.drarano.dcc.master.fragment.MacFilterDetailsFragment;
import com.drarano.dcc.master.fragment.MacFilterFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.URLAddressesFragment;
import com.drarano.dcc.master.fragment.URLConfigurationFragment;
import com.drarano.dcc.master.fragment.URLFilterItemList;
import com.drarano.dcc.master.fragment.YandexDeviceAndRules;
import com.drarano.dcc.stub.Router;
import com.drarano.dcc.utils.DCCFunctions;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's firewall screens (IP filters, URL filter, MAC filter, DMZ), the system
 * screen (save, reboot, factory reset, leave), the DNS filter's settings and per-device rules,
 * and IPsec.
 */
public class FirewallSystemTest extends AppTest {

    /** Both tabs; a rule added, changed, deleted in its editor, and deleted from the list. */
    @Test
    public void ipFiltersAddChangeAndDeleteRulesOnBothTabs() throws Exception {
        // The LAN IPv6 address is set before logIn; the next check expects the Ipv6 tab to exist
        // when the screen opens.
        Router.setLanIpv6("fd00::1");
        logIn();
        phone.menu("ip_filters");
        assertNotNull(phone.find("Ipv6"));
        // The router starts with one rule, id 1; each row reads id, protocol, source range:port,
        // destination:port, action and state, with <All> for an empty field.
        assertEquals(Arrays.asList("1 TCP 192.168.0.110-192.168.0.120:<All> <All>:25 " + string(R.string.allow) + " "
                + string(R.string.on_)), rows("list_view_v4"));

        phone.tap("_add_btn");
        phone.pick("protocol_spinner", "TCP");
        phone.type("destination_autocomplete", "192.168.0.10");
        phone.type("_destination_port_edit", "80");
        phone.pick("action_spinner", string(R.string.deny));
        // Tapping the status box turns the new rule on, which the saved state true below shows.
        phone.tap("_status_chb");
        phone.tap("_save_btn_");
        assertTrue(phone.fragment() instanceof IpFiltersListFragment);
        // The new rule is saved second, at position 1, with the next id, 2: the TCP pick becomes
        // proto 1, deny becomes action 1, and empty source fields are sent as empty strings.
        assertEquals("{\"id\":2,\"proto\":1,\"is_ipv6\":false,\"ips\":\"\",\"ipd\":\"192.168.0.10\",\"ports\":\"\","
                + "\"portd\":\"80\",\"action\":1,\"state\":true}", rule(1).toString());

        scrollTo("list_view_v4", "192.168.0.10:80");
        phone.tap("192.168.0.10:80");
        // The editor opened from the row is rebuilt from its class and arguments alone and must
        // still show the rule's address; back leaves that copy for the editor underneath, which
        // takes the edits below.
        recreate(phone.fragment());
        assertEquals("192.168.0.10", phone.text("destination_autocomplete"));
        phone.back();
        phone.type("_destination_port_edit", "8080");
        phone.tap("_save_btn_");
        // Editing replaces the rule in place: it keeps position 1 and id 2, and only the port
        // changes to 8080.
        assertEquals("8080", rule(1).getString("portd"));
        assertEquals(2, rule(1).getInt("id"));

        // On the Ipv6 tab the add button opens the same editor, where the version spinner picks
        // IPv6.
        phone.tap("Ipv6");
        phone.tap("_add_btn");
        phone.pick("ip_version_spinner", "IPv6");
        phone.pick("protocol_spinner", "UDP");
        phone.type("destination_autocomplete", "fd00::10");
        phone.type("_destination_port_edit", "53");
        phone.tap("_status_chb");
        phone.tap("_save_btn_");
        assertTrue(rule(2).getBoolean("is_ipv6"));
        // IPv6 rows wrap addresses in brackets so the port after the colon stays apart,
        // [fd00::10]:53; the new rule gets id 3.
        phone.tap("Ipv6");
        assertEquals(Arrays.asList("3 UDP [<All>]:<All> [fd00::10]:53 " + string(R.string.allow) + " "
                + string(R.string.on_)), rows("ipv6_list"));

        phone.tap("[fd00::10]:53");
        // Delete in the editor returns to the list and leaves two saved rules.
        phone.tap("_delete_btn_");
        assertTrue(phone.fragment() instanceof IpFiltersListFragment);
        assertEquals(2, rules().length());

        phone.tap("_check_for_delete_ip_chb");      // the first rule
        phone.tap("_delete_btn");
        // Deleting rule 1 from the list leaves rule 2 alone at position 0, its id kept as 2 rather
        // than renumbered.
        assertEquals(1, rules().length());
        assertEquals("192.168.0.10", rule(0).getString("ipd"));
        assertEquals(Arrays.asList("2 TCP <All>:<All> 192.168.0.10:8080 " + string(R.string.deny) + " "
                + string(R.string.on_)), rows("list_view_v4"));
    }

    /** The IP filter editor's checks: nothing given, equal or reversed ends, ports of two formats, a bad address, a duplicate. */
    @Test
    public void ipFilterFormRefusesIncompleteReversedMixedAndDuplicateRules() throws Exception {
        logIn();
        phone.menu("ip_filters");
        phone.tap("_add_btn");
        // An editor left empty is refused before any other check.
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_not_specified_rule_parameters), phone.toast());

        phone.type("source_autocomplete", "192.168.0.20");
        // A source range whose two ends are equal is refused, and so is one whose start, .20, is
        // above its end, .10.
        phone.type("_source_extra_ip_edit", "192.168.0.20");
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_start_and_end_is_equal), phone.toast());
        phone.type("_source_extra_ip_edit", "192.168.0.10");
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_start_is_more_than_end), phone.toast());

        phone.type("source_autocomplete", "");
        phone.type("_source_extra_ip_edit", "");
        // With TCP picked, a single port on one side and a from:to range on the other, 80 against
        // 1000:2000, are refused as two formats.
        phone.pick("protocol_spinner", "TCP");
        phone.type("_source_port_edit", "80");
        phone.type("_destination_port_edit", "1000:2000");
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_ports_are_not_in_same_format), phone.toast());
        phone.type("_source_port_edit", "");
        // A three-part address such as 192.168.0 is refused with the WAN/PPP address error.
        phone.type("destination_autocomplete", "192.168.0");
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_wan_ppp_ip), phone.toast());

        // The router's rule again.
        phone.type("destination_autocomplete", "");
        phone.type("source_autocomplete", "192.168.0.110");
        phone.type("_source_extra_ip_edit", "192.168.0.120");
        phone.type("_destination_port_edit", "25");
        phone.tap("_status_chb");
        phone.tap("_save_btn_");
        // A rule equal to the router's rule 1 is refused with a toast ending in that rule's number
        // and a full stop; the editor stays open and nothing new is saved.
        assertEquals(string(R.string.error_there_is_the_same_filter) + "1.", phone.toast());
        assertTrue(phone.fragment() instanceof AddIpInBlockedList);
        assertEquals(1, rules().length());
    }

    /**
     * The URL filter's configuration (on, the include type), then its addresses: one changed,
     * an empty row refused, one added (with its www. form), one removed.
     */
    @Test
    public void urlFilterTurnsOnAndItsAddressesAreChangedAddedAndRemoved() throws Exception {
        logIn();
        phone.menu("url_filter");
        assertTrue(phone.fragment() instanceof URLFilterItemList);
        phone.pick("list", string(R.string.url_configuration));
        assertTrue(phone.fragment() instanceof URLConfigurationFragment);
        // Apply stays disabled until something on the screen changes.
        assertFalse(phone.find("apply_button").isEnabled());
        phone.tap("url_filter_state_check");
        phone.pick("url_filter_type_spinner", string(R.string.url_filter_type_except_selected));
        phone.tap("apply_button");
        // The except-selected choice is saved as type Include, together with enable true.
        assertEquals("{\"enable\":true,\"type\":\"Include\"}", Router.saved(71));
        phone.back();

        phone.pick("list", string(R.string.url_addresses));
        assertTrue(phone.fragment() instanceof URLAddressesFragment);
        assertEquals("ads.example.com", phone.text("et_url_address"));     // its www. form is not shown
        phone.type("et_url_address", "ads.example.org");
        phone.tap("apply_btn");
        assertEquals(Arrays.asList("ads.example.org", "www.ads.example.com"), urls());

        phone.tap("add_btn");
        // A new row left empty is refused on apply.
        phone.tap("apply_btn");
        assertEquals(string(R.string.toast_empty_fields), phone.toast());
        phone.type("(" + string(R.string.url_address_hint) + ")", "tracker.example.net");
        phone.tap("apply_btn");
        assertEquals(Arrays.asList("ads.example.org", "www.ads.example.com", "www.tracker.example.net",
                "tracker.example.net"), urls());

        // The check box is clicked directly, found by urlRowCheck from the address its row shows.
        urlRowCheck("tracker.example.net").performClick();
        phone.tap("remove_btn");
        phone.tap("apply_btn");
        // Removing the checked row drops both of its saved forms and leaves the edited row first
        // on the screen.
        assertEquals(Arrays.asList("ads.example.org", "www.ads.example.com"), urls());
        assertEquals("ads.example.org", phone.text("et_url_address"));
    }

    /**
     * The MAC filter from the main screen's button: eight clients in pages of six; a Wi-Fi client
     * blocked and allowed again, a wired one blocked.
     */
    @Test
    public void macFilterPagesClientsAndBlocksAndAllowsThem() throws Exception {
        logIn();
        DCCFunctions dcc = new DCCFunctions();
        for (int n = 5; n <= 8; n++) {
            dcc.writeToDaemonExWithPos("admin", PASSWORD, Router.getAddress(), 187, "{\"ip\":\"192.168.0.11" + n
                    + "\",\"mac\":\"02:5C:11:22:33:1" + n + "\",\"hostname\":\"\",\"name\":\"br0\",\"flags\":\"reachable\"}", -1);
        }
        // The button is tapped only after the main screen's static isConnected flag turns true.
        assertTrue(phone.waitFor(() -> MainScreenFragment.isConnected, 30000));
        phone.tap("main_block_btn");
        assertTrue(phone.fragment() instanceof MacFilterFragment);
        assertTrue(phone.waitFor(() -> phone.find("wifi_clients_grid") != null, 10000));
        // Eight clients in pages of six leave six on page 0 and two on page 1; the pager moves
        // without animation and returns to page 0 so the client named phone is on screen.
        assertEquals(6, ((GridView) phone.find("wifi_clients_grid")).getCount());
        ((ViewPager) phone.find("pager")).setCurrentItem(1, false);
        phone.idle();
        assertEquals(2, ((GridView) phone.find("wifi_clients_grid")).getCount());
        ((ViewPager) phone.find("pager")).setCurrentItem(0, false);
        phone.idle();

        phone.tap("phone");
        assertTrue(phone.fragment() instanceof MacFilterDetailsFragment);
        assertEquals("02:5C:11:22:33:02", phone.text("mac_filter_det_mac"));
        assertEquals("192.168.0.101", phone.text("mac_filter_det_ip"));
        // Only a detail page whose user-visible hint is set, the one on screen, is rebuilt, and it
        // must show the same MAC again.
        for (Fragment page : phone.main().getSupportFragmentManager().getFragments()) {
            if (page instanceof MacFilterDetailInfoFragment && page.getUserVisibleHint()) {
                recreate(page);
            }
        }
        assertEquals("02:5C:11:22:33:02", phone.text("mac_filter_det_mac"));
        phone.back();
        // An unblocked client offers lock; blocking a Wi-Fi client saves its MAC under key 0 of
        // MacFilterList.
        assertEquals(string(R.string.lock), phone.text("mac_filter_is_block_txt"));
        phone.tap("mac_filter_is_block_layout");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MacFilterFragment, 10000));
        assertEquals("02:5C:11:22:33:02", new JSONObject(Router.saved(42)).getJSONObject("MacFilterList")
                .getJSONObject("0").getString("mac"));
        // The blocked client's layout must appear before the client is opened again.
        assertTrue(phone.waitFor(() -> phone.find("mac_filter_block_layout") != null, 10000));

        phone.tap("phone");
        // The blocked client now offers unlock, and unblocking it leaves MacFilterList empty.
        assertEquals(string(R.string.unlock), phone.text("mac_filter_is_block_txt"));
        phone.tap("mac_filter_is_block_layout");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MacFilterFragment, 10000));
        assertEquals(0, new JSONObject(Router.saved(42)).getJSONObject("MacFilterList").length());

        // A wired client goes to a different saved section, 74, as the first entry of its
        // macfilter array, not to MacFilterList.
        phone.tap("desktop-pc");
        phone.tap("mac_filter_is_block_layout");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MacFilterFragment, 10000));
        assertEquals("02:5C:11:22:33:01", new JSONObject(Router.saved(74)).getJSONArray("macfilter")
                .getJSONObject(0).getString("mac"));
    }

    /** DMZ needs an address while on, and a whole one; then it is on for 192.168.0.50. */
    @Test
    public void dmzTurnsOnForAValidAddress() throws Exception {
        logIn();
        phone.menu("dmz");
        // Apply starts disabled; turning DMZ on lets it be tapped.
        assertFalse(phone.find("dmz_apply_button").isEnabled());
        phone.tap("dmz_state_check");
        phone.tap("dmz_apply_button");
        // With DMZ on, an empty address gives the required-field error and a three-part one the
        // address error.
        assertEquals(string(R.string.error_message_required_field), phone.text("textinput_error"));
        phone.type("dmz_ip_autoTxt", "192.168.0");
        phone.tap("dmz_apply_button");
        assertEquals(string(R.string.error_message_ip), phone.text("textinput_error"));
        // Neither refused apply saves: the saved and running sections are equal and DMZ is still
        // off.
        assertEquals(Router.saved(23), Router.section(23));
        assertFalse(new JSONObject(Router.section(23)).getJSONObject("dmz").getBoolean("enable"));

        phone.type("dmz_ip_autoTxt", "192.168.0.50");
        // The NAT loopback box is saved as enable_snat true.
        phone.tap("nat_loopback_state_check");
        phone.tap("dmz_apply_button");
        assertEquals("{\"dmz\":{\"enable\":true,\"enable_snat\":true,\"ip\":\"192.168.0.50\"}}", Router.saved(23));
        assertFalse(phone.find("dmz_apply_button").isEnabled());

        // Leaving for another screen and coming back reloads both values from the router.
        phone.menu("about");
        phone.menu("dmz");
        assertEquals("192.168.0.50", phone.text("dmz_ip_autoTxt"));
        assertTrue(((android.widget.Checkable) phone.find("nat_loopback_state_check")).isChecked());
    }

    /**
     * Save keeps what the router runs; reboot drops what was not saved; factory reset brings
     * the router's factory state back; leave closes the app.
     */
    @Test
    public void systemScreenSavesRebootsResetsAndLeaves() throws Exception {
        logIn();
        DCCFunctions dcc = new DCCFunctions();
        phone.menu("configuration");

        // Written straight to the running configuration, the change differs from the saved one
        // until save.
        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 23, "{\"dmz\":{\"enable\":true,\"ip\":\"192.168.0.50\"}}");
        assertNotEquals(Router.saved(23), Router.section(23));
        phone.tap("save_btn");
        assertEquals(string(R.string.saving_successfully_done), phone.toast());
        assertEquals(Router.section(23), Router.saved(23));

        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 23, "{\"dmz\":{\"ip\":\"192.168.0.60\"}}");
        phone.tap("reboot_btn");
        assertEquals(string(R.string.dialod_rebooting), phone.text("fw_update_dialog_txt"));
        confirmAndCutWait();
        assertTrue(phone.waitFor(() -> string(R.string.rebooting_successfully_done).equals(phone.toast()), 60000));
        assertEquals("192.168.0.50", dmzAddress());

        phone.tap("factory_btn");
        assertEquals(string(R.string.dialod_resetting), phone.text("fw_update_dialog_txt"));
        confirmAndCutWait();
        assertTrue(phone.waitFor(() -> string(R.string.resetting_successfully_done).equals(phone.toast()), 60000));
        // After the reset the running address is empty and the running and saved sections agree.
        assertEquals("", dmzAddress());
        assertEquals(Router.saved(23), Router.section(23));

        phone.tap("exit_btn");
        assertEquals(string(R.string.dialod_exiting), phone.text("fw_update_dialog_txt"));
        // The app ends its process (System.exit): here that is refused, and the rest is checked.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // A JVM that forbids installing a SecurityManager throws here; assumeTrue(false) then
        // skips the rest of the test instead of failing it.
        try {
            System.setSecurityManager(noExit);
        } catch (UnsupportedOperationException e) {
            assumeTrue("this JVM allows no SecurityManager", false);
        }
        try {
            phone.find("fw_update_ok_btn").performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without it whether or not the exit came.
            System.setSecurityManager(null);
        }
        phone.idle();
        // The screen is read after idle, once the refused exit has let the app's remaining work
        // run.
        assertEquals("== the app is closed\n", phone.screen());
    }

    /** The DNS filter turned on in child mode, which the screen shows when opened again. */
    @Test
    public void dnsFilterSettingsTurnOnInChildMode() {
        logIn();
        phone.menu("settings");
        // The default-mode card is absent and apply disabled before the filter is turned on.
        assertNull(phone.find("deafult_mode_card"));
        assertFalse(phone.find("apply_button").isEnabled());
        phone.tap("enable_rule");
        // Turning the filter on checks safe mode first; child is then picked and saved as the
        // default.
        assertTrue(((android.widget.Checkable) phone.find("safe_rb")).isChecked());
        phone.tap("child_rb");
        phone.tap("apply_button");
        assertEquals("{\"enabled\":true,\"default\":\"child\"}", Router.saved(179));
        assertFalse(phone.find("apply_button").isEnabled());

        // Reopening reads the saved choice back into the switch and the radio buttons.
        phone.menu("about");
        phone.menu("settings");
        assertTrue(((android.widget.Checkable) phone.find("enable_rule")).isChecked());
        assertTrue(((android.widget.Checkable) phone.find("child_rb")).isChecked());
    }

    /**
     * Rules need the DNS filter on; a known device gets a rule, a new rule is checked (MAC,
     * address, a MAC that has a rule) and added, the LAN's reservation is deleted, and all is
     * saved in the LAN reservations.
     */
    @Test
    public void devicesAndRulesAreCheckedAndSavedAsLanReservations() throws Exception {
        logIn();
        phone.menu("devices_and_rules");
        // With the DNS filter off, the screen shows its message and no buttons.
        assertNotNull(phone.find(string(R.string.dns_rules_disabled_msg)));
        assertNull(phone.find("buttons_layout"));
        DCCFunctions dcc = new DCCFunctions();
        // The filter is turned on at the router, and the screen is left and reopened so it reads
        // the new state.
        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 179, "{\"enabled\":true,\"default\":\"safe\"}");
        phone.menu("about");
        phone.menu("devices_and_rules");
        assertNull(phone.find("message_about_enabling_rules"));
        // Four known devices are listed by address; the rules list starts with the LAN's one
        // reservation.
        assertEquals(Arrays.asList("192.168.0.50", "192.168.0.101", "192.168.0.102", "192.168.0.103"),
                rows("known_ip_mac_list"));
        assertEquals(Arrays.asList("192.168.0.50"), rows("rules_list"));     // the LAN's reservation has no mode

        // Tapping a known device opens the create-rule dialog with that device's MAC filled in.
        phone.tap("192.168.0.101");
        assertEquals(string(R.string.create_rule), phone.text("dialog_title"));
        assertEquals("02:5C:11:22:33:02", phone.text("_mac_edit"));
        phone.tap("child_rb");
        phone.tap("_save_rule_btn");
        assertNull(phone.dialog());
        // The saved rule shows its mode after the address; the reservation shows none.
        assertEquals(Arrays.asList("192.168.0.50", "192.168.0.101 " + string(R.string.child)), rows("rules_list"));

        phone.tap("_add_btn_");
        phone.type("_ip_edit", "192.168.0.20");
        phone.tap("_save_rule_btn");
        // An empty MAC gives the required-field error on save; a short MAC and a three-part
        // address give their errors as they are typed, and save with the bad address keeps the
        // dialog open.
        assertEquals(string(R.string.error_message_required_field), phone.text("textinput_error"));
        phone.type("_mac_edit", "AA:BB");
        assertEquals(string(R.string.error_mac), phone.text("textinput_error"));
        phone.type("_mac_edit", "AA:BB:CC:DD:EE:FF");
        phone.type("_ip_edit", "192.168.0");
        assertEquals(string(R.string.error_message_ip), phone.text("textinput_error"));
        phone.tap("_save_rule_btn");
        assertNotNull(phone.find("_save_rule_btn"));
        phone.type("_ip_edit", "192.168.0.20");
        phone.type("_name_edit", "tablet");
        phone.tap("child_rb");
        phone.tap("_save_rule_btn");
        // A second rule with the same MAC is refused in a message dialog, even with a new address.
        phone.tap("_add_btn_");
        phone.type("_mac_edit", "AA:BB:CC:DD:EE:FF");
        phone.type("_ip_edit", "192.168.0.21");
        phone.tap("_save_rule_btn");
        assertEquals(string(R.string.error_has_such_rule), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        phone.back();

        phone.tap("_check_rule_for_delete_chb");      // the LAN's reservation
        phone.tap("_delete_btn_");
        // After the delete, the first box belongs to the next row and starts unchecked.
        assertFalse(((android.widget.Checkable) phone.find("_check_rule_for_delete_chb")).isChecked());
        phone.tap("_save_btn_");
        // Save writes the rules as the LAN's DHCP reservations: the deleted reservation is gone,
        // and a name is stored only for the rule that was given one.
        JSONArray reserved = new JSONObject(Router.saved(1)).getJSONObject("iface_names").getJSONObject("br0")
                .getJSONObject("services").getJSONObject("br0").getJSONObject("dhcpd").getJSONArray("reserved");
        assertEquals("[{\"ip\":\"192.168.0.101\",\"mac\":\"02:5C:11:22:33:02\",\"mode\":\"child\"},"
                + "{\"ip\":\"192.168.0.20\",\"mac\":\"AA:BB:CC:DD:EE:FF\",\"mode\":\"child\",\"name\":\"tablet\"}]",
                reserved.toString());

        phone.menu("about");
        phone.menu("devices_and_rules");
        assertTrue(phone.fragment() instanceof YandexDeviceAndRules);
        assertEquals(Arrays.asList("192.168.0.101 " + string(R.string.child), "192.168.0.20 " + string(R.string.child)),
                rows("rules_list"));
    }

    /**
     * The router's IPsec state and tunnel; the switch turns IPsec on; the tunnel is changed
     * and deleted; a new one needs its key and remote host, then is added.
     */
    @Test
    public void ipsecShowsTheTunnelWhichIsChangedDeletedAndAddedAgain() throws Exception {
        logIn();
        phone.menu("ipsec");
        assertTrue(phone.fragment() instanceof IPsecFragment);
        // IPsec starts off with one tunnel, listed by its peer address.
        assertFalse(((android.widget.Checkable) phone.find("enable_ipsec")).isChecked());
        assertEquals("203.0.113.1", phone.text("ipsec_tunnel_txt"));
        // The switch saves at once: enable is true and the tunnel is kept.
        phone.tap("enable_ipsec");
        assertTrue(ipsec().getBoolean("enable"));
        assertEquals(1, ipsec().getJSONArray("tunnels").length());

        phone.tap("203.0.113.1");
        // The tunnel editor, rebuilt from its arguments, must show the stored key, DPD delay and
        // exchange mode; back returns to the editor that takes the edits.
        recreate(phone.fragment());
        assertTrue(phone.fragment() instanceof AddIPsecFragment);
        assertEquals("ipsec-psk", phone.text("ipsec_pre_shared_key_et"));
        assertEquals("30", phone.text("ipsec_dpd_delay_et"));
        assertEquals("main", phone.text("ipsec_exchange_mode_spin"));
        phone.back();
        phone.type("ipsec_remote_host_et", "198.51.100.20");
        phone.pick("ipsec_exchange_mode_spin", "aggressive");
        phone.tap("ipsec_enable_pfs_sw");
        phone.tap("ipsec_apply_button");
        assertTrue(phone.fragment() instanceof IPsecFragment);
        assertEquals("198.51.100.20", phone.text("ipsec_tunnel_txt"));
        JSONObject tunnel = ipsec().getJSONArray("tunnels").getJSONObject(0);
        assertEquals("198.51.100.20", tunnel.getString("peer"));
        assertEquals("aggressive", tunnel.getString("exchange_mode"));
        assertTrue(tunnel.getBoolean("enable_pfs"));
        assertEquals(30, tunnel.getInt("dpd_delay"));
        assertEquals(1, tunnel.getJSONArray("nets").length());
        assertEquals("10.1.0.0/24", tunnel.getJSONArray("nets").getJSONObject(0).getString("dest"));

        phone.tap("198.51.100.20");
        phone.tap("ipsec_delete_button");
        assertTrue(phone.fragment() instanceof IPsecFragment);
        // With the only tunnel deleted, no tunnel row is shown and the saved list is empty.
        assertNull(phone.find("ipsec_tunnel_txt"));
        assertEquals(0, ipsec().getJSONArray("tunnels").length());

        phone.tap("add_tunnel_btn");
        // A new tunnel's editor has no delete button, and apply without a remote host stays on it
        // with the required-field error.
        assertNull(phone.find("ipsec_delete_button"));
        phone.tap("ipsec_apply_button");
        assertTrue(phone.fragment() instanceof AddIPsecFragment);
        assertEquals(string(R.string.error_message_required_field), phone.text("textinput_error"));
        phone.type("ipsec_remote_host_et", "192.0.2.7");
        phone.type("ipsec_pre_shared_key_et", "new-psk-7");
        phone.type("ipsec_ike_sa_tv", "28800");
        phone.type("ipsec_sa_tv", "3600");
        phone.tap("ipsec_apply_button");
        assertEquals("192.0.2.7", phone.text("ipsec_tunnel_txt"));
        tunnel = ipsec().getJSONArray("tunnels").getJSONObject(0);
        assertEquals("new-psk-7", tunnel.getString("key"));
        // Defaults fill what was not typed, iface eth1 and DPD delay 0, while the IKE SA lifetime
        // field becomes remote_lifetime.
        assertEquals("eth1", tunnel.getString("iface"));
        assertEquals(0, tunnel.getInt("dpd_delay"));
        assertEquals(28800, tunnel.getInt("remote_lifetime"));
    }

    /** IPsec's entry when the app probes the router after joining it: the menu offers IPsec. */
    @Test
    public void scanProbeOffersIpsec() throws Exception {
        joinRouter();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The joined router is kept under its MAC in the connected_devices JSON, and its advanced
        // menu list must name ipsec.
        JSONObject device = new JSONObject(prefs.getString("connected_devices", "")).getJSONObject("02:1A:2B:3C:4D:60");
        assertTrue(device.getJSONObject("menu").getJSONArray("advanced").toString().contains("\"ipsec\""));
    }

    // ---- helpers ----

    /** Taps OK on the confirm dialog and ends the 35 s the app waits for the router to come back. */
    private void confirmAndCutWait() {
        // waiting() is polled because the task reaches its sleep only after the click; the
        // interrupt cuts that sleep short so the test does not sit through it.
        phone.find("fw_update_ok_btn").performClick();
        assertTrue(phone.waitFor(() -> waiting() != null, 10000));
        waiting().interrupt();
    }

    /** The app's thread that sleeps in the system screen's task, or null. */
    private static Thread waiting() {
        // A thread counts when its top frame is sleep and any of its frames comes from the system
        // screen's ConfigTask; other sleeping threads are passed over.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = t.getValue();
            if (frames.length > 0 && frames[0].getMethodName().equals("sleep")) {
                for (StackTraceElement frame : frames) {
                    if (frame.getClassName().contains("SystemConfigurationFragment$ConfigTask")) {
                        return t.getKey();
                    }
                }
            }
        }
        return null;
    }

    /** Shows the screen again as the system makes it after a rotation: from its class name and saved arguments. */
    private void recreate(Fragment shown) {
        // A new instance is made from the class name and the shown fragment's arguments and pushed
        // over it; idle lets it draw before the test reads it.
        phone.main().pushFragment(Fragment.instantiate(phone.main(), shown.getClass().getName(), shown.getArguments()));
        phone.idle();
    }

    private static String dmzAddress() throws Exception {
        // Reads the running section, not the saved one, so the reboot and reset checks see what
        // the router uses now.
        return new JSONObject(Router.section(23)).getJSONObject("dmz").getString("ip");
    }

    private static JSONArray rules() throws Exception {
        // The saved IP filter rules, in list order.
        return new JSONObject(Router.saved(88)).getJSONArray("ipfilter");
    }

    private static JSONObject rule(int position) throws Exception {
        // position is the index in that array, not the rule id: after the first add, rule(1) is id
        // 2.
        return rules().getJSONObject(position);
    }

    private static JSONObject ipsec() throws Exception {
        // The saved IPsec object, with its enable flag and tunnels array.
        return new JSONObject(Router.saved(192)).getJSONObject("ipsec");
    }

    /** The URL list the router has saved. */
    private static List<String> urls() throws Exception {
        JSONArray list = new JSONArray(Router.saved(72));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            urls.add(list.getJSONObject(i).getString("url"));
        }
        return urls;
    }

    /** The check box of the URL row that shows this address. */
    private View urlRowCheck(String url) {
        ViewGroup list = (ViewGroup) phone.find("url_address_list");
        // Only the list's current child rows are searched; the row whose address text matches
        // gives its check box, and no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (url.equals(((TextView) row.findViewById(R.id.et_url_address)).getText().toString())) {
                return row.findViewById(R.id.url_address_item_check);
            }
        }
        throw new AssertionError("no URL row " + url);
    }

    /** Scrolls a list to the row that shows this text, as a person's finger does. */
    private void scrollTo(String listId, String text) {
        List<String> rows = rows(listId);
        for (int i = 0; i < rows.size(); i++) {
            // A row matches when one of its space-separated tokens equals the text; setSelection
            // then scrolls the list to that row.
            if (Arrays.asList(rows.get(i).split(" ")).contains(text)) {
                ((ListView) phone.find(listId)).setSelection(i);
                phone.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Each row of a list: the texts of its visible views that have an id and a text. */
    private List<String> rows(String listId) {
        ListView list = (ListView) phone.find(listId);
        List<String> rows = new ArrayList<>();
        // getView is asked for each adapter position with no recycled view, so rows off screen are
        // read too; a list without an adapter gives no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is hidden or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String string(int id) {
        // Resolves a string resource through the running app, so expected texts follow the app's
        // own resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
