/*
 * Robolectric tests drive the app's drawer screens against the stub Router, which holds each
 * configuration area as a numbered JSON section. Each test logs in, opens a screen with
 * phone.menu, types or taps through the inherited phone driver, and checks validation errors with
 * error() or the shown toast. It then parses Router.section(n) to check the values the screen
 * sent, and compares it with Router.saved(n) to show they were also persisted. reopen() goes
 * through the main screen and back, so the fields shown afterwards come from a freshly built
 * screen. wan(), lan() and ddns() reach into section 1 or 6 for the parts the tests assert on.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.Checkable;

import com.drarano.dcc.master.fragment.AddWanFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.WanMainFragment;
import com.drarano.dcc.stub.Router;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's network and advanced screens. Each shows what the router holds, sends
 * each change to it, has it saved (RPC 20) and shows it again when reopened.
 */
public class NetworkScreensTest extends AppTest {

    /**
     * A Dynamic IP connection added (it replaces the one on its port), made the gateway,
     * edited (it stays the gateway), deleted.
     */
    @Test
    public void wanConnectionIsAddedEditedMadeGatewayAndDeleted() throws JSONException {
        logIn();
        phone.menu("wan");
        // The router starts with one WAN connection named Internet; Delete stays disabled until a
        // row's delete check box is ticked, as happens further down.
        assertEquals("Internet", phone.text("_name_wan_txt"));
        assertFalse(phone.find("_delete_btn").isEnabled());

        phone.tap("_add_btn");
        phone.pick("conn_type_spinner", string(R.string._dynamic));
        // The Dynamic type opens with DNS-from-DHCP already on, so the test leaves it alone; the
        // router later holds dns_from_dhcp as true.
        assertTrue(((Checkable) phone.find("_obtain_dns_auto_ip_dyn_chb")).isChecked());
        phone.type("_name_edit", "Backup");
        phone.tap("_save_btn_");
        // A new connection first asks for confirmation in a dialog; without tapping OK the app
        // never returns to the WAN list.
        assertEquals(string(R.string.dialog_saving_new_wan_conn), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof WanMainFragment, 10000));
        assertEquals("Backup", phone.text("_name_wan_txt"));
        // Only one service remains, so Backup has replaced Internet; its key is not fixed by the
        // test, so the single key is read here and reused for every later lookup.
        JSONObject services = wan().getJSONObject("services");
        assertEquals(1, services.length());
        String key = services.keys().next();
        assertEquals("dynamic", services.getJSONObject(key).getString("contype"));
        assertTrue(services.getJSONObject(key).getBoolean("dns_from_dhcp"));
        assertTrue(services.getJSONObject(key).getBoolean("enable"));

        // Tapping the gateway radio button writes gwif at once, with no separate save; equal
        // section and saved strings show the change was also persisted.
        phone.tap("_default_gateway_rb");
        assertTrue(wan().getJSONObject("services").getJSONObject(key).getBoolean("gwif"));
        assertEquals(Router.section(1), Router.saved(1));

        // Edit: a bad MTU is refused, a good one is written to the interface.
        phone.tap("Backup");
        assertTrue(phone.fragment() instanceof AddWanFragment);
        // A 9000 MTU is refused in the field's layout, and because nothing is sent the interface
        // still reads 1500 afterwards.
        phone.type("_mtu_edit", "9000");
        phone.tap("_save_btn_");
        assertEquals(string(R.string.error_mtu), error("_mtu_ti"));
        assertEquals(1500, wan().getInt("mtu"));
        phone.type("_mtu_edit", "1400");
        phone.tap("_save_btn_");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof WanMainFragment, 10000));
        assertEquals(1400, wan().getInt("mtu"));
        // The edit must not drop the gateway flag, and reopening shows the radio button checked
        // from router data rather than leftover widget state.
        assertTrue(wan().getJSONObject("services").getJSONObject(key).getBoolean("gwif"));
        reopen("wan");
        assertTrue(((Checkable) phone.find("_default_gateway_rb")).isChecked());

        phone.tap("_check_for_delete_chb");
        phone.tap("_delete_btn");
        // Delete acts without a dialog and leaves the interface with an empty services object;
        // after reopening no name row is shown at all.
        assertEquals(0, wan().getJSONObject("services").length());
        assertEquals(Router.section(1), Router.saved(1));
        reopen("wan");
        assertNull(phone.find("_name_wan_txt"));
    }

    /** Reservations and DHCP range applied (the bridge keeps its ports); then a new LAN address, stored by the app, and the reboot. */
    @Test
    public void lanReservationsRangeAndAddressAreApplied() throws JSONException {
        logIn();
        phone.menu("lan");
        assertEquals("192.168.0.1", phone.text("etIpAddress"));
        assertEquals("desktop-pc", phone.text("etSelectedHostAddress"));

        // An empty netmask is caught before sending, with the empty-fields toast; the netmask is
        // then restored so the next Apply can go through.
        phone.type("etNetmask", "");
        phone.tap("applyButton");
        assertEquals(string(R.string.toast_empty_fields), phone.toast());
        phone.type("etNetmask", "255.255.255.0");

        // The removal of one reservation and the new DHCP range go to the router in a single
        // Apply, leaving one reservation, 192.168.0.101.
        phone.pick("ipMacAddressesSpinner", "2");
        phone.tap("ipMacCheck");
        phone.tap("removeButton");
        phone.type("etDhcpStartIp", "192.168.0.20");
        phone.type("etDhcpEndIp", "192.168.0.120");
        phone.tap("applyButton");
        JSONObject dhcpd = lan().getJSONObject("dhcpd");
        assertEquals("192.168.0.20", dhcpd.getString("start_ip"));
        assertEquals("192.168.0.120", dhcpd.getString("end_ip"));
        JSONArray reserved = dhcpd.getJSONArray("reserved");
        assertEquals(1, reserved.length());
        assertEquals("192.168.0.101", reserved.getJSONObject(0).getString("ip"));
        assertEquals("02:5C:11:22:33:02", reserved.getJSONObject(0).getString("mac"));
        // br0 still lists its 4 member ports, so rewriting the LAN service did not rebuild the
        // bridge without them.
        assertEquals(4, new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("br0")
                .getJSONArray("members").length());
        assertEquals(Router.section(1), Router.saved(1));
        reopen("lan");
        assertEquals("192.168.0.20", phone.text("etDhcpStartIp"));
        assertEquals("phone", phone.text("etSelectedHostAddress"));

        // A new address: the range is moved into its subnet, then the router saves and reboots.
        phone.type("etIpAddress", "192.168.1.1");
        phone.tap("applyButton");
        assertTrue(phone.text("fw_update_dialog_txt").endsWith("192.168.1.2...192.168.1.254"));
        phone.tap("fw_update_ok_btn");
        // The first OK leads to the reboot dialog; the listener must be registered before the
        // second OK, because the address is stored only after it.
        assertEquals(string(R.string.reboot_status_rpc_simple_dialog), phone.text("fw_update_dialog_txt"));
        // The app's service later puts back the phone's DHCP server address: record what is stored.
        List<String> stored = new ArrayList<>();
        // Every write of ipAddress is recorded in order; only the first must be the new LAN
        // address, so later writes by the service do not fail the test.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if ("ipAddress".equals(key)) {
                stored.add(prefs.getString(key, ""));
            }
        };
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .registerOnSharedPreferenceChangeListener(listener);
        phone.tap("fw_update_ok_btn");
        // The wait of up to 90 seconds ends only when no dialog is left, that is once the reboot
        // handling has finished.
        assertTrue(phone.waitFor(() -> phone.dialog() == null, 90000));
        // get(0) throws if the key was never written, so a missing store also fails the test.
        assertEquals("192.168.1.1", stored.get(0));
        assertEquals("192.168.1.1", lan().getString("ip"));
        // The router's start address matches the .2 shown in the dialog, so the moved range really
        // reached it.
        assertEquals("192.168.1.2", lan().getJSONObject("dhcpd").getString("start_ip"));
        // The reservation the router held stays.
        assertEquals(1, lan().getJSONObject("dhcpd").getJSONArray("reserved").length());
        assertEquals(Router.section(1), Router.saved(1));
    }

    /** Wired access point, confirmed; the router saves the mode and reboots. */
    @Test
    public void extenderSwitchesTheRouterToAccessPoint() throws JSONException {
        logIn();
        phone.menu("extender");
        // Apply stays hidden until a connection method is picked.
        assertNull(phone.find("_apply_btn"));
        phone.pick("conn_method_spinner", string(R.string.wired));
        phone.pick("work_mode_spinner", string(R.string.access_point));
        phone.tap("_apply_btn");
        // Confirming starts the reboot; the main screen can take up to 60 seconds to come back.
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 60000));
        assertEquals(string(R.string.rebooting_successfully_done), phone.toast());
        // The mode is read from the saved copy, not the live section, and the app also records the
        // device as an extender in its default preferences.
        assertEquals("ap", new JSONObject(Router.saved(112)).getString("device_mode"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("is_extender_device", false));
    }

    /** Manual IPv4 DNS; a bad address keeps Apply off. */
    @Test
    public void dnsServerIsSetManually() throws JSONException {
        logIn();
        phone.menu("dns");
        // DNS starts on the gateway's servers; switching to manual and adding a row gives the
        // server field.
        assertTrue(((Checkable) phone.find("default_gateway_dns_v4_switch")).isChecked());
        phone.tap("manual_v4_switch");
        phone.tap("add_server_v4_btn");
        // Three octets are not an address: the error appears while typing and Apply turns off,
        // with no tap needed.
        phone.type("_server_edit", "8.8.8");
        assertEquals(string(R.string.error_message_ip), error("server_ti"));
        assertFalse(phone.find("dns_apply_button").isEnabled());
        phone.type("_server_edit", "8.8.8.8");
        phone.tap("dns_apply_button");
        JSONObject dns = new JSONObject(Router.section(7));
        assertTrue(dns.getBoolean("manual"));
        assertEquals("8.8.8.8|", dns.getString("servers"));
        assertEquals(Router.section(7), Router.saved(7));
        reopen("dns");
        assertTrue(((Checkable) phone.find("manual_v4_switch")).isChecked());
        assertEquals("8.8.8.8", phone.text("_server_edit"));
    }

    /** A port set to a fixed speed. */
    @Test
    public void portGetsAFixedSpeed() throws JSONException {
        logIn();
        phone.menu("ports_settings_title");
        phone.tap("port2");
        assertEquals(string(R.string.speed_auto), phone.text("port_config_speed_spinner"));
        // Picking a fixed speed also turns autonegotiation off on the router, as checked below.
        phone.pick("port_config_speed_spinner", "10M-Full");
        phone.tap("port_config_save_btn");
        assertEquals(string(R.string.save_port_setting_messsage), phone.toast());
        JSONObject port = new JSONObject(Router.section(175)).getJSONObject("port2");
        assertFalse(port.getBoolean("autonegotiation"));
        assertEquals("10M-Full", port.getString("speed"));
        assertEquals(Router.section(175), Router.saved(175));
        reopen("ports_settings_title");
        phone.tap("port2");
        assertEquals("10M-Full", phone.text("port_config_speed_spinner"));
    }

    /** An egress limit on a port; one above the port's maximum is refused. */
    @Test
    public void bandwidthLimitIsSet() throws JSONException {
        logIn();
        phone.menu("bandwidth_control");
        phone.tap("port3");
        phone.tap("enable_rule");
        phone.type("_max_rate_edit", "101");
        phone.tap("_save_rule_btn");
        // The error text ends with the port's maximum in parentheses: 101 is one over the 100
        // allowed.
        assertEquals(string(R.string.egress_error_message) + " (100)", error("_max_rate_ti"));
        phone.type("_max_rate_edit", "50");
        phone.tap("_save_rule_btn");
        assertEquals(50, new JSONObject(Router.section(230)).getJSONObject("port3").getInt("egress_bandwidth"));
        assertEquals(Router.section(230), Router.saved(230));
        reopen("bandwidth_control");
        phone.tap("port3");
        assertTrue(((Checkable) phone.find("enable_rule")).isChecked());
        assertEquals("50", phone.text("_max_rate_edit"));
    }

    /** Redirect reasons switched; Apply is off while nothing differs from the router, after it too. */
    @Test
    public void redirectReasonsAreApplied() throws JSONException {
        logIn();
        phone.menu("redirect");
        // firmware_update_switch maps to modules.flashing and no_connection_switch to
        // modules.connections; cable is untouched and stays enabled.
        assertFalse(phone.find("apply_button").isEnabled());
        phone.tap("firmware_update_switch");
        phone.tap("no_connection_switch");
        phone.tap("apply_button");
        assertFalse(phone.find("apply_button").isEnabled());
        JSONObject modules = new JSONObject(Router.section(162)).getJSONObject("modules");
        assertTrue(modules.getJSONObject("flashing").getBoolean("enable"));
        assertFalse(modules.getJSONObject("connections").getBoolean("enable"));
        assertTrue(modules.getJSONObject("cable").getBoolean("enable"));
        assertEquals(Router.section(162), Router.saved(162));
        reopen("redirect");
        assertTrue(((Checkable) phone.find("firmware_update_switch")).isChecked());
        assertFalse(((Checkable) phone.find("no_connection_switch")).isChecked());
        assertFalse(phone.find("apply_button").isEnabled());
    }

    /** A DDNS entry added (a bad host name and period refused), edited and deleted. */
    @Test
    public void ddnsEntryIsAddedEditedAndDeleted() throws JSONException {
        logIn();
        phone.menu("ddns");
        phone.tap("_add_ddns_btn");
        phone.pick("ddns_service_spin", "NoIP");
        phone.type("host_edit", "my_host");
        phone.type("ddns_username_edit", "u");
        phone.type("ddns_pass_edit", "p");
        phone.type("ddns_update_period_edit", "0");
        // The underscore host and the zero period are both reported from one tap, and nothing
        // reaches the router, which still holds an empty array.
        phone.tap("ddns_apply_btn");
        assertEquals(string(R.string.error_host_ddns), error("_ddns_host_ti"));
        assertEquals(string(R.string.error_update_period), error("_ddns_update_period_ti"));
        assertEquals("[]", ddns().toString());
        phone.type("host_edit", "myhost.example.net");
        phone.type("ddns_update_period_edit", "60");
        phone.tap("ddns_apply_btn");
        JSONObject entry = ddns().getJSONObject(0);
        assertEquals("myhost.example.net", entry.getString("host_name"));
        // Picking NoIP fills the system and service values from the choice; neither was typed.
        assertEquals("default@no-ip.com", entry.getString("system"));
        assertEquals("ddns.net", entry.getString("service"));
        assertEquals(60, entry.getInt("period"));
        assertEquals(Router.section(6), Router.saved(6));

        reopen("ddns");
        phone.tap("myhost.example.net");
        assertEquals("NoIP", phone.text("ddns_service_spin"));
        phone.type("ddns_update_period_edit", "30");
        phone.tap("ddns_apply_btn");
        // Editing replaces the entry in place instead of adding a second one.
        assertEquals(1, ddns().length());
        assertEquals(30, ddns().getJSONObject(0).getInt("period"));

        phone.tap("_check_rule_for_delete_chb");
        phone.tap("_delete_btn_");
        assertEquals("[]", ddns().toString());
        assertEquals(Router.section(6), Router.saved(6));
        // With the list empty the screen shows the no-entries message instead of rows.
        assertEquals(string(R.string.no_ddns), phone.text("message_no_ddns_txt"));
    }

    /** The TR-069 client on the LAN; a bad URL and port are refused. */
    @Test
    public void tr069ClientIsApplied() throws JSONException {
        logIn();
        phone.menu("tr_069_client");
        // The screen starts on the router's connection request port, 8999.
        assertEquals("8999", phone.text("tr_069_connrequest_port_edit"));
        phone.tap("tr_069_enable_check");
        phone.type("tr_069_url_address_edit", "http//x");
        // 70000 is above the 65535 port maximum; this error appends the maximum with no space
        // before the parenthesis, unlike the egress one.
        phone.type("tr_069_connrequest_port_edit", "70000");
        phone.tap("tr_apply_button");
        assertEquals(string(R.string.error_url), error("tr_069_url_address_text"));
        assertEquals(string(R.string.error_max_number) + "(65535)", error("tr_069_connrequest_port_text"));
        // The refused Apply leaves the client disabled on the router.
        assertFalse(new JSONObject(Router.section(70)).getBoolean("Enable"));
        phone.type("tr_069_url_address_edit", "acs.example.com");
        phone.type("tr_069_connrequest_port_edit", "7547");
        phone.pick("tr_interface_spinner", "LAN");
        phone.tap("tr_apply_button");
        JSONObject tr = new JSONObject(Router.section(70));
        assertTrue(tr.getBoolean("Enable"));
        assertEquals("acs.example.com", tr.getString("AcsURL"));
        assertEquals(7547, tr.getInt("ConnReqPort"));
        // Picking LAN stores br0 as l3_key, the same key the LAN interface has in section 1.
        assertEquals("br0", tr.getString("l3_key"));
        assertEquals(Router.section(70), Router.saved(70));
        reopen("tr_069_client");
        assertEquals("acs.example.com", phone.text("tr_069_url_address_edit"));
        assertEquals("LAN", phone.text("tr_interface_spinner"));
    }

    /** UPnP IGD switched off (the port mappings hide) and on again (they show). */
    @Test
    public void upnpIsSwitchedOffAndOn() throws JSONException {
        logIn();
        phone.menu("upnp_igd");
        // The router starts with one port mapping, shown as a card.
        assertEquals("Media server (TCP)", phone.text("upnp_item_title"));
        // The switch applies at once, with no Apply button, and the mapping cards disappear while
        // UPnP is off.
        phone.tap("enable_upnp");
        assertFalse(new JSONObject(Router.section(66)).getJSONObject("upnp").getBoolean("enable"));
        assertEquals(Router.section(66), Router.saved(66));
        assertNull(phone.find("upnp_cardview"));
        reopen("upnp_igd");
        assertFalse(((Checkable) phone.find("enable_upnp")).isChecked());
        phone.tap("enable_upnp");
        assertTrue(new JSONObject(Router.section(66)).getJSONObject("upnp").getBoolean("enable"));
        // The mapping shows its address followed by its two ports in parentheses.
        assertEquals("192.168.0.103 (32400:32400)", phone.text("upnp_item_description"));
    }

    /** UDPXY switched on with a new port; a port out of range or not a number is refused. */
    @Test
    public void udpxyIsEnabledOnANewPort() throws JSONException {
        logIn();
        phone.menu("udpxy");
        phone.tap("udpxy_enable_check");
        // Port checks run while typing: 0 is below the minimum of 1, and x is not a number; either
        // keeps Apply off.
        phone.type("udpxy_port_et", "0");
        assertEquals(string(R.string.error_number_less) + " (1)", error("udpxy_port_til"));
        assertFalse(phone.find("udpxy_apply_button").isEnabled());
        phone.type("udpxy_port_et", "x");
        assertEquals(string(R.string.error_not_number), error("udpxy_port_til"));
        phone.type("udpxy_port_et", "4023");
        phone.tap("udpxy_apply_button");
        JSONObject udpxy = new JSONObject(Router.section(203)).getJSONObject("udpxy");
        assertTrue(udpxy.getBoolean("enabled"));
        // The port is stored as the string 4023, not a number.
        assertEquals("4023", udpxy.getString("port"));
        assertEquals(Router.section(203), Router.saved(203));
        reopen("udpxy");
        assertTrue(((Checkable) phone.find("udpxy_enable_check")).isChecked());
        assertEquals("4023", phone.text("udpxy_port_et"));
    }

    /** IGMP v2 and PPTP passthrough off: saved without a reboot. */
    @Test
    public void igmpAndPassthroughAreSaved() throws JSONException {
        logIn();
        phone.menu("igmp_title");
        // The router starts on IGMP v3; the version and the passthrough flags live in two
        // sections, and both must be saved.
        assertEquals(string(R.string.igmp_v3), phone.text("igmp_state_spinner"));
        phone.pick("igmp_state_spinner", string(R.string.igmp_v2));
        phone.tap("pptp_pass_check");
        phone.tap("apply_btn");
        assertEquals(string(R.string.save_port_setting_messsage), phone.toast());
        assertEquals("2", new JSONObject(Router.section(68)).getString("version"));
        assertFalse(new JSONObject(Router.section(188)).getBoolean("pptp"));
        assertEquals(Router.section(68), Router.saved(68));
        assertEquals(Router.section(188), Router.saved(188));
        reopen("igmp_title");
        assertEquals(string(R.string.igmp_v2), phone.text("igmp_state_spinner"));
        assertFalse(((Checkable) phone.find("pptp_pass_check")).isChecked());
    }

    /** Leaves for the main screen and opens the menu entry again. */
    private void reopen(String key) {
        // Going home first rebuilds the screen on reopen, so its fields are read again instead of
        // kept.
        phone.menu("home");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 10000));
        // The current fragment is captured once the main screen shows; the wait then needs a
        // different instance, so a menu tap that changes nothing times out.
        Fragment before = phone.fragment();
        phone.menu(key);
        assertTrue(phone.waitFor(() -> phone.fragment() != before, 10000));
    }

    /** The error a field's TextInputLayout shows, or null. */
    private String error(String id) {
        CharSequence error = ((TextInputLayout) phone.find(id)).getError();
        // Error text counts only while the layout's error display is enabled; otherwise null is
        // returned, as when there is no error.
        return ((TextInputLayout) phone.find(id)).isErrorEnabled() && error != null ? error.toString() : null;
    }

    /** The router's WAN interface. */
    private static JSONObject wan() throws JSONException {
        // eth1 is the WAN interface; its services are keyed by names the tests look up rather than
        // fix.
        return new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("eth1");
    }

    /** The router's LAN service. */
    private static JSONObject lan() throws JSONException {
        // br0 is both the bridge interface and the key of its one service, which holds the LAN
        // address and the dhcpd block.
        return new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("br0")
                .getJSONObject("services").getJSONObject("br0");
    }

    private static JSONArray ddns() throws JSONException {
        // DDNS entries are the ddns array of section 6; an empty list prints as [].
        return new JSONObject(Router.section(6)).getJSONArray("ddns");
    }

    private static String string(int id) {
        // Strings come from the application's resources, the same ones the screens show, so
        // comparisons hold whatever the text says.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
