package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.Checkable;

import com.drarano.dcc.master.fragment.AddWanFragment;
import com.drarano.dcc.master.fragment.ChangePasswordFragment;
import com.drarano.dcc.master.fragment.ChooseMasterConfigModeFragment;
import com.drarano.dcc.master.fragment.ExtenderFragment;
import com.drarano.dcc.master.fragment.ExtenderWifiMethodFragment;
import com.drarano.dcc.master.fragment.LanInManualMasterFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ManualMasterSetupInfo;
import com.drarano.dcc.master.fragment.WanMainFragment;
import com.drarano.dcc.master.fragment.WiFiSetup5GFragment;
import com.drarano.dcc.master.fragment.WiFiSetupFragment;
import com.drarano.dcc.stub.Router;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The manual ("master") setup wizard on an HTTP-capable router, from the wizard's mode choice to
 * the apply, and the WAN connection editor, in the wizard and from the drawer's "wan" key.
 */
public class ManualWizardTest extends AppTest {

    /**
     * Wired access point (the placeholder hides Next), the LAN address with its checks, 2.4 GHz
     * only (no 5 GHz step without the WAN screen; a short key is refused), a password with a quote
     * and a backslash, the summary and the apply: the router takes the LAN address, the mode and
     * the password.
     */
    @Test
    public void accessPointModeAppliesLanWifiAndPassword() throws JSONException {
        openManualWizard();
        assertNull(phone.find("_apply_btn"));
        phone.pick("conn_method_spinner", s(R.string.wired));
        phone.pick("work_mode_spinner", s(R.string.access_point));
        phone.tap("_apply_btn");
        assertEquals(s(R.string.message_for_client_mode), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.fragment() instanceof LanInManualMasterFragment);

        phone.type("lan_manual_ip_edit", "192.168.0.300");
        phone.type("lan_manual_netmask_autocomplete", "255.255.255.0");
        phone.tap("lan_manual_next_btn");
        assertEquals(s(R.string.error_message_ip), error("ip_address_til"));
        phone.type("lan_manual_ip_edit", "192.168.1.5");
        phone.type("lan_manual_gateway_edit", "192.168.2.1");
        phone.tap("lan_manual_next_btn");
        assertEquals(s(R.string.error_gwip_out_of_subnet), error("gateway_address_til"));
        phone.type("lan_manual_gateway_edit", "");
        phone.tap("lan_manual_next_btn");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);

        phone.type("wifi_conn_name_edit_id", "");
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.error_wan_dynamic_ip), phone.toast());
        phone.type("wifi_conn_name_edit_id", "Home-AP");
        phone.type("wifi_pass_edit_id", "1234567");
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.wifi_pass_error_message), phone.toast());
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        phone.type("wifi_pass_edit_id", "password1");
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof ChangePasswordFragment);
        newAdminPassword("admin");
        assertEquals(s(R.string.same_with_login), phone.toast());
        newAdminPassword("new\"pass\\1");

        assertEquals("192.168.1.5", phone.text("txtLanIpGotInfo"));
        assertEquals("Home-AP", phone.text("txtWifiSSIDGotData"));
        apply("new\"pass\\1");
        JSONObject lan = new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("br0")
                .getJSONObject("services").getJSONObject("br0");
        assertEquals("192.168.1.5", lan.getString("ip"));
        assertEquals("ap", new JSONObject(Router.section(112)).getString("device_mode"));
        assertEquals("Home-AP", new JSONObject(Router.section(35)).getJSONArray("mbssid").getJSONObject(0).getString("SSID"));
    }

    /**
     * WISP repeater: the router's site survey (id 133), the key checks; then Dynamic IP in the
     * wizard, Wi-Fi with 5 GHz (a short key is refused), the password and the apply: the router
     * joins the picked network as its uplink.
     */
    @Test
    public void wispModeJoinsSurveyedNetwork() throws JSONException {
        openManualWizard();
        phone.pick("conn_method_spinner", s(R.string.extend_wifi));
        assertEquals(s(R.string.wisp_repeater), phone.text("work_mode_spinner"));
        phone.tap("_apply_btn");
        assertTrue(phone.fragment() instanceof ExtenderWifiMethodFragment);
        assertNotNull(phone.find("CoffeeCorner"));
        assertNotNull(phone.find("Neighbour-5G"));
        phone.tap("Flat-12");
        assertEquals("02:7E:00:11:22:33", phone.text("_edxtender_bssid_edit"));
        phone.tap("_save_btn");
        assertEquals(s(R.string.toast_empty_fields), phone.toast());
        phone.type("_edxtender_password_edit", "1234567");
        phone.tap("_save_btn");
        assertEquals(s(R.string.error_extender_pass), phone.toast());
        phone.type("_edxtender_password_edit", "password1");
        phone.tap("_save_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof AddWanFragment, 10000));
        phone.idle();

        phone.pick("conn_type_spinner", s(R.string._dynamic));
        phone.type("_name_edit", "Uplink");
        switchOn("_obtain_dns_auto_ip_dyn_chb");
        phone.tap("_save_btn_");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        phone.type("wifi_conn_name_edit_id", "Home");
        phone.type("wifi_pass_edit_id", "password1");
        phone.tap("wifi_next_btn_id");
        assertTrue(phone.fragment() instanceof WiFiSetup5GFragment);
        phone.type("wifi_conn_name_edit_id", "Home-5G");
        phone.type("wifi_pass_edit_id", "1234567");
        phone.tap("wifi_next_btn_id");
        assertEquals(s(R.string.wifi_pass_error_message), phone.toast());
        assertTrue(phone.fragment() instanceof WiFiSetup5GFragment);
        phone.type("wifi_pass_edit_id", "password5");
        phone.tap("wifi_next_btn_id");
        newAdminPassword("newpass1");

        assertEquals(s(R.string._dynamic_ipv4), phone.text("txtWanName"));
        apply("newpass1");
        assertEquals("router", new JSONObject(Router.section(112)).getString("device_mode"));
        JSONObject wifi = new JSONObject(Router.section(35));
        JSONObject apcli = wifi.getJSONObject("apcli");
        assertEquals("Flat-12", apcli.getString("ApCliSsid"));
        assertEquals("password1", apcli.getString("ApCliWPAPSK"));
        assertTrue(apcli.getBoolean("ApCliEnable"));
        assertEquals("Home-5G", wifi.getJSONArray("5G_mbssid").getJSONObject(0).getString("SSID"));
        assertEquals("dynamic", named(1, "Uplink").getString("contype"));
    }

    /**
     * The WAN editor in the wizard (wired router): PPPoE with its mistakes, L2TP over static IP,
     * the IPv6 types; each goes on to the Wi-Fi step. The last, PPPoE dual stack, goes on to the
     * summary.
     */
    @Test
    public void wizardWanStepTakesEachConnectionType() {
        openManualWizard();
        phone.pick("conn_method_spinner", s(R.string.wired));
        phone.tap("_apply_btn");
        assertTrue(phone.fragment() instanceof AddWanFragment);
        phone.pick("conn_type_spinner", s(R.string._pppoe));
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_message_required_field), error("_ppp_username_ti"));
        assertEquals(s(R.string.error_wan_dynamic_ip), phone.toast());
        pppCredentials("user1", "secret1", "secret2");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_wan_pppoe_password_not_much), phone.toast());
        phone.type("_confirm_pass_edit", "secret1");
        nextThenBack();

        phone.pick("conn_type_spinner", s(R.string._statl2tp));
        pppCredentials("vpnuser", "vpnpass", "vpnpass");
        staticIp("203.0.113.10", "203.0.113.1", "8.8.8.8");
        phone.type("_service_name_edit", "");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_message_required_field), error("_service_name_ti"));
        phone.type("_service_name_edit", "198.51.100.7");
        nextThenBack();

        phone.pick("conn_type_spinner", s(R.string._static_ipv6));
        phone.type("_ip_address_static_v6_edit", "2001:db8::10/64");
        phone.type("_gateway_ip_address_static_v6_edit", "2001:db8::1");
        nextThenBack();
        phone.pick("conn_type_spinner", s(R.string._dynamic_ipv6));
        phone.type("_static_ipv6_gateway_edit", "");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_message_required_field), error("static_ipv6_gateway_ti"));
        phone.type("_static_ipv6_gateway_edit", "2001:db8::1");
        nextThenBack();
        phone.pick("conn_type_spinner", s(R.string._pppoe_ipv6));
        pppCredentials("user6", "secret6", "secret6");
        nextThenBack();

        phone.pick("conn_type_spinner", s(R.string._pppoedual));
        pppCredentials("dual1", "secret6", "secret6");
        phone.tap("_save_btn_");
        phone.tap("wifi_next_btn_id");
        phone.tap("wifi_next_btn_id");
        newAdminPassword("newpass1");
        assertEquals(s(R.string._pppoedual), phone.text("txtWanName"));
        assertEquals("dual1", phone.text("txtFifthGotData"));
    }

    /**
     * The WAN editor from the drawer's "wan" key (its "+"): PPPoE, static IP with its field checks
     * and the replace dialog, PPTP over dynamic IP, 3G and LTE on the router's USB modems; then a
     * 3G edit and an LTE delete. Each lands on the router.
     */
    @Test
    public void menuEditorSavesEachConnectionType() throws JSONException {
        logIn();
        phone.menu("wan");
        assertTrue(phone.fragment() instanceof WanMainFragment);

        addConnection(R.string._pppoe, "Fibre");
        pppCredentials("user1", "secret1", "secret1");
        saved();
        assertEquals("user1", named(1, "Fibre").getString("username"));

        addConnection(R.string._static, "Fixed");
        staticIp("203.0.113.10", "203.0.113.10", "8.8.8.8");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_wan_matched_ip), error("_gateway_ip_ti"));
        phone.type("_gateway_ip_address_edit", "198.51.100.1");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_gwip_out_of_subnet), error("_gateway_ip_ti"));
        phone.type("_gateway_ip_address_edit", "203.0.113.1");
        phone.type("_mtu_edit", "9000");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_mtu), error("_mtu_ti"));
        phone.type("_mtu_edit", "1500");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.dialog_saving_new_wan_conn), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        saved();
        assertEquals("203.0.113.10", named(1, "Fixed").getString("ip"));
        assertNull(named(1, "Internet"));

        addConnection(R.string._dynpptp, "Office");
        pppCredentials("vpnuser", "vpnpass", "vpnpass");
        phone.type("_service_name_edit", "vpn.example.net");
        switchOn("_obtain_dns_auto_ip_dyn_chb");
        phone.tap("_save_btn_");
        phone.tap("fw_update_ok_btn");
        saved();
        assertEquals("vpn.example.net", named(1, "Office").getString("servicename"));
        assertEquals("dynpptp", named(1, "Office_dyn").getString("contype"));
        assertNull(named(1, "Fixed"));

        addConnection(R.string._3g, "Mobile");
        pppCredentials("mobile", "mobile1", "mobile1");
        phone.type("_service_name_edit", "internet.example");
        phone.tap("_save_btn_");
        assertEquals(s(R.string.error_message_required_field), error("_dial_number_ti"));
        phone.type("_dial_number_edit", "*99#");
        saved();
        JSONObject modem = new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("usb0");
        assertEquals("internet.example", named(modem, "Mobile").getString("apn"));

        addConnection(R.string._lte, "LTE-1");
        switchOn("_obtain_dns_auto_ip_dyn_chb");
        phone.type("_apn_lte_edit", "lte.example");
        saved();
        JSONObject lte = new JSONObject(Router.section(1)).getJSONObject("iface_names").getJSONObject("wwan0");
        assertEquals("lte.example", named(lte, "LTE-1").getString("apn"));

        phone.tap("Mobile");
        assertEquals(s(R.string._3g), phone.text("conn_type_spinner"));
        phone.type("_dial_number_edit", "*99***1#");
        saved();
        assertEquals("*99***1#", named(1, "Mobile").getString("dial_num"));
        phone.tap("LTE-1");
        phone.tap("_delete_btn_");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof WanMainFragment, 10000));
        assertNull(named(1, "LTE-1"));
    }

    // ---- steps ----

    /** An HTTP-capable router in its factory state, joined; the mode choice, manual. */
    private void openManualWizard() {
        Router.setKind(Router.HTTP);
        joinRouter();
        assertTrue(phone.fragment() instanceof ChooseMasterConfigModeFragment);
        phone.pick("config_mode_spinner", s(R.string.manual));
        phone.tap("_apply_btn");
        assertTrue(phone.fragment() instanceof ExtenderFragment);
    }

    /** A new admin password, twice; a good one goes on to the summary. */
    private void newAdminPassword(String pass) {
        phone.type("new_password_edit_id", pass);
        phone.type("confirm_password_edit_id", pass);
        phone.tap("_next_btn_");
        if (!"admin".equals(pass)) {
            assertTrue(phone.fragment() instanceof ManualMasterSetupInfo);
            assertEquals(pass, phone.text("txtAdminPassGotInfo"));
        }
    }

    /**
     * The summary's Save: the settings go to the router (the new admin password among them), and
     * after its wait the app is on the main screen.
     */
    private void apply(String pass) throws JSONException {
        phone.tap("next_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 40000));
        assertEquals(pass, new JSONObject(Router.section(69)).getString("pass"));
    }

    /** The WAN editor in the wizard: Next goes on to the Wi-Fi step; Back returns to the WAN step. */
    private void nextThenBack() {
        phone.tap("_save_btn_");
        assertTrue(phone.fragment() instanceof WiFiSetupFragment);
        phone.back();
        assertTrue(phone.fragment() instanceof AddWanFragment);
    }

    /** The WAN list's "+": a new connection of this type and name. */
    private void addConnection(int type, String name) {
        phone.tap("_add_btn");
        assertTrue(phone.fragment() instanceof AddWanFragment);
        phone.pick("conn_type_spinner", s(type));
        phone.type("_name_edit", name);
    }

    /** Saves from the menu editor; the app goes back to the WAN list. */
    private void saved() {
        if (phone.fragment() instanceof AddWanFragment) {
            phone.tap("_save_btn_");
        }
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof WanMainFragment, 10000));
        phone.idle();
    }

    private void pppCredentials(String user, String pass, String confirm) {
        phone.type("_ppp_username_edit", user);
        phone.type("_pass_edit", pass);
        phone.type("_confirm_pass_edit", confirm);
    }

    private void staticIp(String ip, String gateway, String dns) {
        phone.type("_ip_address_edit", ip);
        phone.type("_netmask_autoComplete", "255.255.255.0");
        phone.type("_gateway_ip_address_edit", gateway);
        phone.type("_primary_dns_server_edit", dns);
    }

    /** Turns a switch on as a person would, whatever the layout's default. */
    private void switchOn(String id) {
        if (!((Checkable) phone.find(id)).isChecked()) {
            phone.tap(id);
        }
        assertTrue(((Checkable) phone.find(id)).isChecked());
    }

    private String s(int id) {
        return phone.main().getString(id);
    }

    /** The error a text field's layout shows, or null. */
    private String error(String layout) {
        CharSequence error = ((TextInputLayout) phone.find(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The object named so (a service or tunnel) in the router's section, or null. */
    private static JSONObject named(int section, String name) throws JSONException {
        return named(new JSONObject(Router.section(section)), name);
    }

    private static JSONObject named(Object node, String name) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (name.equals(object.optString("name", null))) {
                return object;
            }
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                JSONObject found = named(object.get(it.next()), name);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                JSONObject found = named(((JSONArray) node).get(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
