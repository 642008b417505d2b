package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.master.fragment.AboutFragment;
import com.drarano.dcc.master.fragment.DMZFragment;
import com.drarano.dcc.master.fragment.DeviceInfoFragment;
import com.drarano.dcc.master.fragment.LoginFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ScanBtnFragment;
import com.drarano.dcc.master.fragment.ScanLocationFragment;
import com.drarano.dcc.master.fragment.ServiceMenu;
import com.drarano.dcc.master.wifi.scanner.MainDialog;
import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;
import com.drarano.dcc.utils.MenuConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The first screen, the warnings and menus around it, finding, joining,
 * identifying and logging in to a router, and the saved devices.
 */
public class StartTest extends AppTest {
    /** The BSSIDs of the router's 2.4 and 5 GHz networks (router-seed.json). */
    private static final String MAC = "02:1A:2B:3C:4D:60";
    private static final String MAC_5G = "02:1A:2B:3C:4D:70";

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The first screen. */
    @Test
    public void opensOnScanWithNothingSavedAndOnMainScreenWithASavedDevice() {
        phone = Phone.start();
        assertTrue(phone.fragment() instanceof ScanBtnFragment);
        phone.quit();

        prefs.edit().putInt("lastUpdate", 1).putString("username", "admin").putString("password", "admin")
                .putString("ipAddress", Router.getAddress()).putString("ssid", SSID).commit();
        phone = Phone.start();
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    /** The phone's "avoid poor connections" is on: a warning, whose second button opens the Wi-Fi settings. */
    @Test
    public void warnsOfAvoidPoorConnectionsOnlyWhileItIsOn() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "wifi_watchdog_poor_network_test_enabled", 0);
        phone = Phone.start();
        assertNull(phone.dialog());
        phone.quit();

        System.setProperty("dcc.phone.avoidpoor", "true");
        try {
            phone = Phone.start();
        } finally {
            System.clearProperty("dcc.phone.avoidpoor");
        }
        assertEquals(string(R.string.avoid_poor_1) + " " + string(R.string.avoid_poor_connections) + " "
                + string(R.string.avoid_poor_text), phone.text("fw_update_dialog_txt"));
        phone.tap(string(R.string.settings));
        assertTrue(phone.screen().contains("opened outside the app: " + Settings.ACTION_WIFI_IP_SETTINGS));
        phone.tap("fw_update_ok_btn");
        assertNull(phone.dialog());
        assertTrue(phone.fragment() instanceof ScanBtnFragment);
    }

    /** Back returns to the screen before, over the app's own stack; on the first screen it leaves. */
    @Test
    public void backReturnsToTheScreenBeforeAndLeavesFromTheFirst() {
        phone = Phone.start();
        phone.longTap("main_scan_btn_id");
        assertTrue(phone.fragment() instanceof ServiceMenu);
        MainActivity main = phone.main();
        phone.back();
        assertTrue(phone.fragment() instanceof ScanBtnFragment);
        assertEquals(1, main.fragmentStack.size());
        phone.back();
        assertTrue(main.isFinishing());
    }

    /** The service menu (long press on the scan button) switches logging; the next session writes its log. */
    @Test
    public void serviceMenuSwitchesLoggingToAFile() {
        phone = Phone.start();
        phone.longTap("main_scan_btn_id");
        assertEquals("3da3281", phone.text("build_version_value"));
        assertFalse(((Checkable) phone.find("logging_checkbox")).isChecked());
        phone.tap("logging_checkbox");
        assertTrue(prefs.getBoolean("logging", false));
        phone.quit();

        phone = Phone.start();
        File[] logs = new File(Environment.getExternalStorageDirectory(), "DCC").listFiles();
        assertTrue(logs.length > 0 && logs[0].getName().startsWith("log_") && logs[0].length() > 0);
        phone.longTap("main_scan_btn_id");
        assertTrue(((Checkable) phone.find("logging_checkbox")).isChecked());
        phone.tap("logging_checkbox");
        assertFalse(prefs.getBoolean("logging", true));
    }

    /** With the phone's Wi-Fi off the app switches it on; the scan lists the networks, strongest first. */
    @Test
    public void scanListsTheNetworksAroundStrongestFirst() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        phone = Phone.start();
        assertEquals("Enabling Wi-Fi...", phone.toast());
        assertTrue(wifi.isWifiEnabled());
        phone.tap("main_scan_btn_id");
        assertTrue(phone.waitFor(() -> phone.find(SSID) != null, 10000));
        ListView list = (ListView) phone.find("list");
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ssids.add(((ScanResult) list.getItemAtPosition(i)).SSID);
        }
        assertEquals(Arrays.asList(SSID, SSID + "-5G", "Neighbour-3F", "Cafe-Guest"), ssids);
    }

    /**
     * With the factory password: the join dialog wants a WPA key of 8 to 63 characters; a wrong
     * key brings it back; the right one joins, and the router, still with admin/admin, goes to the
     * setup wizard.
     */
    @Test
    public void joinDialogChecksTheKeyAndAFactoryRouterGoesToTheWizard() {
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        assertTrue(phone.waitFor(() -> phone.find(SSID) != null, 10000));
        phone.tap(SSID);
        assertEquals(SSID, phone.text("wifi_content_title"));
        phone.type("wifi_content_password", "2short");
        phone.tap("wifi_content_connect");
        assertEquals(string(R.string.wifi_pass_error_message),
                String.valueOf(((EditText) phone.find("wifi_content_password")).getError()));

        phone.type("wifi_content_password", "not-the-key");
        phone.tap("wifi_content_connect");
        assertTrue(phone.waitFor(() -> phone.activity() instanceof MainDialog
                && phone.find("wifi_content_password") != null, 60000));

        phone.type("wifi_content_password", WIFI_KEY);
        phone.tap("wifi_content_connect");
        assertTrue(phone.waitFor(this::inWizard, 60000));
        assertEquals("admin", prefs.getString("password", ""));
        assertEquals(MAC, prefs.getString("device_mac", ""));
    }

    /**
     * A model the app doesn't know asks first (Cancel leaves); the "chinese" kind asks too,
     * and goes on to its log-in.
     */
    @Test
    public void probeAsksAboutAnUnknownModelAndAChineseRouter() {
        Router.setModel("XR-9000");
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        connect(SSID);
        assertEquals(string(R.string.not_supported_continue), phone.text("fw_update_dialog_txt"));
        MainActivity main = phone.main();
        phone.tap("fw_update_cancel_btn");
        assertTrue(main.isFinishing());
        phone.quit();

        Router.reset();
        Router.setKind(Router.CHINESE);
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        connect(SSID);
        assertEquals(string(R.string.not_supported_continue), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.fragment() instanceof LoginFragment);
        assertEquals("Admin", prefs.getString("username", ""));
    }

    /** An old firmware asks first; OK goes on as admin/admin to the wizard, with the device saved. */
    @Test
    public void oldFirmwareAsksAndGoesOnToTheWizardWithTheDeviceSaved() throws Exception {
        Router.setFirmware("3.0.9");
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        connect(SSID);
        assertEquals(string(R.string.unsupported_device), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> prefs.getString("connected_devices", "").contains(MAC), 30000));
        assertTrue(inWizard());
        assertEquals("3.0.9", prefs.getString("fw_version", ""));
        JSONObject device = new JSONObject(prefs.getString("connected_devices", "")).getJSONObject(MAC);
        assertTrue(device.getJSONObject("menu").getJSONArray("net").toString().contains("wan"));
    }

    /**
     * With a password the app doesn't know (here with a quote and a backslash), log-in wants a
     * user name and the router's password, then saves the device with its menu; the saved devices
     * list shows it.
     */
    @Test
    public void logInWantsAUserNameAndTheRightPassword() throws Exception {
        String password = "owner\"pass\\1";
        Router.setPassword(password);
        joinRouter();
        assertTrue(phone.fragment() instanceof LoginFragment);
        phone.type("password_edit_id", password);
        phone.tap("login_btn_id");
        assertEquals(string(R.string.error_message_empty), phone.toast());

        phone.type("username_edit_id", "admin");
        phone.type("password_edit_id", "admin");
        phone.tap("login_btn_id");
        assertTrue(phone.waitFor(() -> string(R.string.error_message_auth).equals(phone.toast()), 30000));
        assertTrue(phone.fragment() instanceof LoginFragment);

        phone.type("password_edit_id", password);
        phone.tap("login_btn_id");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 60000));
        assertEquals(password, prefs.getString("password", ""));
        JSONObject device = new JSONObject(prefs.getString("connected_devices", "")).getJSONObject(MAC);
        assertEquals(password, device.getString("current_password"));
        assertTrue(device.getJSONObject("menu").getJSONArray("info").toString().contains("dev_info"));
        phone.menu("devices");
        assertTrue(phone.waitFor(() -> rows().equals(Arrays.asList(SSID + " " + string(R.string.connected_add_devices))), 30000));
    }

    /**
     * The drawer opens the keys of the router's menu; in extender mode it refuses WAN but not
     * DMZ; without a connection it refuses every key.
     */
    @Test
    public void drawerOpensTheMenuKeysButNotThoseAnExtenderLacksNorWithoutConnection() {
        Router.setMode("ap");
        logIn();
        phone.menu("dev_info");
        assertTrue(phone.fragment() instanceof DeviceInfoFragment);
        phone.menu("wan");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_is_in_extender_mode_,
                string(MenuConstants.getMenuTextByKey("wan"))), phone.toast());
        assertTrue(phone.fragment() instanceof DeviceInfoFragment);
        phone.menu("dmz");
        assertTrue(phone.fragment() instanceof DMZFragment);

        phone.menu("home");
        Router.setOff(true);
        assertTrue(phone.waitFor(() -> !MainScreenFragment.isConnected, 30000));
        phone.menu("dev_info");
        assertEquals(string(R.string.no_connection_with_device), phone.toast());
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    /** The drawer's groups without children: about shows the app's version, home the main screen. */
    @Test
    public void drawerGroupsOpenAboutAndHome() {
        logIn();
        phone.menu("about");
        assertTrue(phone.fragment() instanceof AboutFragment);
        assertTrue(phone.text("about_txt").contains("version 1.8.3"));
        phone.menu("home");
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    /**
     * With a saved password, a second device (the router's 5 GHz network) is
     * added without a log-in; the list switches back to the first, which then only tells that it
     * is the current one; the other's row menu forgets it.
     */
    @Test
    public void savedDevicesAddSwitchAndForget() throws Exception {
        logIn();
        phone.menu("devices");
        phone.tap("add_device_btn_id");
        connect(SSID + "-5G");
        assertTrue(phone.fragment() instanceof MainScreenFragment);
        assertEquals(MAC_5G, prefs.getString("device_mac", ""));

        phone.menu("devices");
        assertTrue(phone.waitFor(() -> rows().equals(Arrays.asList(SSID + " " + string(R.string.available),
                SSID + "-5G " + string(R.string.connected_add_devices))), 30000));
        phone.tap(SSID);
        assertEquals(string(R.string.connect_to_device) + " " + SSID, phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 60000));
        assertEquals(MAC, prefs.getString("device_mac", ""));

        phone.menu("devices");
        assertTrue(phone.waitFor(() -> rows().equals(Arrays.asList(SSID + " " + string(R.string.connected_add_devices),
                SSID + "-5G " + string(R.string.available))), 30000));
        phone.tap(SSID);
        assertEquals(string(R.string.current_device), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        phone.tap("dots_menu_layout");
        phone.tap(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.popup_values)[0]);
        assertEquals(Arrays.asList(SSID + " " + string(R.string.connected_add_devices)), rows());
        JSONObject saved = new JSONObject(prefs.getString("connected_devices", ""));
        assertTrue(saved.has(MAC));
        assertFalse(saved.has(MAC_5G));
    }

    /** From the scan list: taps the network, gives its key if asked, and waits for the probe's outcome. */
    private void connect(String ssid) {
        assertTrue(phone.waitFor(() -> phone.find(ssid) != null, 10000));
        phone.tap(ssid);
        if (phone.find("wifi_content_password") != null) {
            phone.type("wifi_content_password", WIFI_KEY);
        }
        phone.tap("wifi_content_connect");
        assertTrue(phone.waitFor(() -> !(phone.fragment() instanceof ScanBtnFragment)
                || phone.find("fw_update_dialog_txt") != null, 90000));
        phone.idle();
    }

    /** True once the setup wizard has begun. */
    private boolean inWizard() {
        for (Object f : phone.main().fragmentStack) {
            if (f instanceof ScanLocationFragment) {
                return true;
            }
        }
        return false;
    }

    /** The saved devices list: each row's SSID and status. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = (ListView) phone.find("list");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView ssid = (TextView) list.getChildAt(i).findViewById(R.id.scan_btn_ssid_txt);
            TextView status = (TextView) list.getChildAt(i).findViewById(R.id.scan_btn_status_txt);
            rows.add(ssid.getText() + " " + status.getText());
        }
        return rows;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
