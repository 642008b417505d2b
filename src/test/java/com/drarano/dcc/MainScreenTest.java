/*
 * Checks the main screen against the stub router: its bars appear and go as the router changes
 * (off, password changed, update offered, pending save or reboot, factory reset), and each bar,
 * dialog or shortcut is tapped through to its result. Results are read from the router's running
 * sections, its call answers and the app's preferences. Tests that need a backup make one, quit
 * the phone and start a new one, then wait for the main screen's connection check before going on.
 * Waits are long because the app polls the router in the background.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarano.dcc.master.fragment.GuestAccessMainFragment;
import com.drarano.dcc.master.fragment.LoginFragment;
import com.drarano.dcc.master.fragment.MacFilterFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ScanLocationFragment;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;
import com.drarano.dcc.utils.DCCFunctions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen with its status bars and shortcuts, reconnecting, the
 * firmware update, restoring the saved backup, the pending save or reboot, and the background
 * monitor with its notification.
 */
public class MainScreenTest extends AppTest {
    /**
     * The version the router offers as an update; the running one before it is 3.1.2.
     */
    private static final String NEW_FIRMWARE = "3.1.4";

    /**
     * The app's default preferences, where it keeps the device MAC and the password it logs in
     * with.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The not-connected bar follows the service's reports; a shortcut without a connection only says so. */
    @Test
    public void notConnectedBarShowsWhenTheRouterIsOffAndShortcutsWait() {
        logIn();
        assertNull(phone.find("notification_not_connected_layout"));
        // Turning the router off must bring the not-connected bar within 30 s; a shortcut then
        // only shows the no-connection dialog and stays on the main screen.
        Router.setOff(true);
        assertTrue(phone.waitFor(() -> phone.find("notification_not_connected_layout") != null, 30000));
        phone.tap("guest_access_btn_layout");
        assertEquals(string(R.string.no_connection_with_device), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    /**
     * Connect with the router off says its Wi-Fi can't be joined; with the router back it
     * reconnects and the device information reads again; after a password change it asks to log in.
     */
    @Test
    public void connectReportsARouterThatIsOffReconnectsAndAsksToLogInAfterAPasswordChange() {
        logIn();
        Router.setOff(true);
        assertTrue(phone.waitFor(() -> phone.find("notification_connect_btn") != null, 30000));
        phone.tap("notification_connect_btn");
        // Connect with the router off ends, within 90 s, in a dialog saying its Wi-Fi can't be
        // joined; cancel keeps the main screen.
        assertTrue(phone.waitFor(() -> phone.dialog() != null, 90000));
        assertEquals(string(R.string.cant_connect_wifi), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_cancel_btn");
        assertTrue(phone.fragment() instanceof MainScreenFragment);

        Router.setOff(false);
        phone.tap("notification_connect_btn");
        // With the router back, connect clears the bar and the device information shows the model
        // again.
        assertTrue(phone.waitFor(() -> phone.find("notification_not_connected_layout") == null, 60000));
        phone.menu("dev_info");
        assertEquals("HR-2410", phone.text("_fw_device_id"));
        phone.menu("home");

        // A new router password makes the app's stored one fail, and connect then leads to the
        // login screen.
        Router.setPassword("changed-pass-2");
        assertTrue(phone.waitFor(() -> phone.find("notification_connect_btn") != null, 30000));
        phone.tap("notification_connect_btn");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof LoginFragment, 90000));
    }

    /** The update bar; without internet the update stops, with it the router runs the new version. */
    @Test
    public void updateBarInstallsTheOfferedFirmware() {
        logIn();
        Router.setUpdate(NEW_FIRMWARE);
        assertTrue(phone.waitFor(() -> phone.find("notification_layout") != null, 30000));
        assertEquals(NEW_FIRMWARE, phone.text("notification_update_version"));

        // Without the WAN cable, the confirmed update stops with the no-internet dialog.
        Router.setWanCable(false);
        phone.tap("notification_layout");
        assertEquals(string(R.string.after_ok_click), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> string(R.string.check_inet_access_disconnected).equals(dialogText()), 60000));
        phone.tap("fw_update_ok_btn");

        Router.setWanCable(true);
        phone.tap("notification_layout");
        // Cancel in the confirm dialog leaves the router on 3.1.2; OK installs the offered
        // version, checked in the running section within 120 s.
        phone.tap("fw_update_cancel_btn");
        assertTrue(Router.section(67).contains("\"fw_version\":\"3.1.2\""));
        phone.tap("notification_layout");
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> string(R.string.fw_update_status).equals(dialogText()), 120000));
        assertTrue(Router.section(67).contains("\"fw_version\":\"" + NEW_FIRMWARE + "\""));
    }

    /** On a router that speaks HTTP: the restore button sends the backup the wizard saved over /config_restore. */
    @Test
    public void restoreButtonPutsTheSavedBackupBack() {
        Router.setKind(Router.HTTP);
        logIn();
        phone.tap("save_config_layout");
        // With no backup saved yet, the restore button shows no dialog.
        assertNull(phone.dialog());

        HttpConnector http = new HttpConnector(Router.getAddress(), "admin", PASSWORD);
        // The backup is made over HTTP; config_load runs only if jsonrpcRequest returned true, and
        // is given the device MAC from preferences.
        assertTrue(http.jsonrpcRequest() && http.config_load(prefs.getString("device_mac", "")));
        DCCFunctions dcc = new DCCFunctions();
        // UPnP is then turned off, so the restore must turn it on again; the app restarts and
        // waits for its connection check first.
        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 66, "{\"upnp\":{\"enable\":false}}");
        dcc.CallRPCSimple(20);
        phone.quit();

        phone = Phone.start();
        assertTrue(phone.waitFor(() -> MainScreenFragment.isCheckIsconnected, 30000));
        phone.tap("save_config_layout");
        // Restore asks first and ends with the save-success dialog, within 150 s.
        assertEquals(string(R.string.are_you_sure_to_save_config), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> string(R.string.config_save_success).equals(dialogText()), 150000));
        assertEquals("{\"upnp\":{\"enable\":true}}", Router.section(66));
    }

    /** A pending save is saved from its bar (cancel first changes nothing); a pending reboot reboots. */
    @Test
    public void statusBarSavesAndRebootsWhatIsPending() {
        logIn();
        DCCFunctions dcc = new DCCFunctions();
        // A changed section brings the save bar; cancel leaves call 19 answering 13, and OK clears
        // the bar and makes it answer 0.
        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 66, "{\"upnp\":{\"enable\":false}}");
        assertTrue(phone.waitFor(() -> phone.find("notification_rpc_simple_status_layout") != null, 30000));
        assertEquals(string(R.string.save_status_rpc_simple), phone.text("notification__rpc_simple_status_txt"));
        phone.tap("notification_rpc_simple_status_layout");
        assertEquals(string(R.string.are_you_sure), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_cancel_btn");
        assertEquals(13, dcc.callRpcSimple("admin", PASSWORD, Router.getAddress(), 19));
        phone.tap("notification_rpc_simple_status_layout");
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> phone.find("notification_rpc_simple_status_layout") == null, 15000));
        assertEquals(0, dcc.callRpcSimple("admin", PASSWORD, Router.getAddress(), 19));

        // This section's change asks for a reboot instead; after it the section also holds rtsp
        // true and call 19 answers 0.
        dcc.writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 183, "{\"netfilter\":{\"sip\":true}}");
        assertTrue(phone.waitFor(() -> phone.find("notification_rpc_simple_status_layout") != null, 30000));
        assertEquals(string(R.string.reboot_status_rpc_simple), phone.text("notification__rpc_simple_status_txt"));
        phone.tap("notification_rpc_simple_status_layout");
        assertEquals(string(R.string.reboot_status_rpc_simple_dialog), phone.text("fw_update_dialog_txt"));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> string(R.string.rebooting_successfully_done).equals(phone.toast()), 90000));
        assertEquals("{\"netfilter\":{\"sip\":true,\"rtsp\":true}}", Router.section(183));
        assertEquals(0, dcc.callRpcSimple("admin", PASSWORD, Router.getAddress(), 19));
    }

    /** Guest access, the two MAC filter buttons and the wizard; an extender gets no wizard; the screen's message dialog. */
    @Test
    public void shortcutsOpenTheirScreensAndAnExtenderHasNoWizard() {
        logIn();
        phone.tap("guest_access_btn_layout");
        assertTrue(phone.fragment() instanceof GuestAccessMainFragment);
        phone.menu("home");
        phone.tap("mac_filter_btn_layout");
        assertTrue(phone.fragment() instanceof MacFilterFragment);
        phone.menu("home");
        phone.tap("main_block_btn");
        assertTrue(phone.fragment() instanceof MacFilterFragment);
        phone.menu("home");
        phone.tap("wizard_btn_layout");
        // The wizard shortcut puts ScanLocationFragment second on the fragment stack.
        assertTrue(phone.main().fragmentStack.get(1) instanceof ScanLocationFragment);

        // In ap mode the wizard is refused with a toast and the main screen stays.
        Router.setMode("ap");
        phone.menu("home");
        phone.tap("wizard_btn_layout");
        assertEquals(string(R.string.device_is_in_extender_mode), phone.toast());
        assertTrue(phone.fragment() instanceof MainScreenFragment);

        ((MainScreenFragment) phone.fragment()).buildMessageDialogR(string(R.string.device_is_in_extender_mode));
        assertEquals(string(R.string.device_is_in_extender_mode), dialogText());
        phone.tap("fw_update_ok_btn");
        assertNull(phone.dialog());
    }

    /**
     * After the router's reset button the service logs in with the factory password and the
     * main screen offers the saved backup, which brings the owner's password and settings back.
     */
    @Test
    public void afterAFactoryResetTheServiceOffersTheBackup() {
        logIn();
        new DCCFunctions().writeToDaemonEx("admin", PASSWORD, Router.getAddress(), 66, "{\"upnp\":{\"enable\":false}}");
        // A backup is made while the owner's password is set; the app then restarts and waits for
        // its connection check.
        RequestUtils backup = new RequestUtils(Router.getAddress(), PASSWORD, prefs.getString("device_mac", ""));
        assertTrue(backup.executeRequests());
        phone.quit();
        phone = Phone.start();
        assertTrue(phone.waitFor(() -> MainScreenFragment.isCheckIsconnected, 30000));

        // After the reset the service switches the stored password to admin and offers the backup;
        // restoring puts the owner's password back in the router and in preferences, and UPnP is
        // off as in the backup.
        Router.factoryReset();
        assertTrue(phone.waitFor(() -> string(R.string.has_saved_config).equals(dialogText()), 30000));
        assertEquals("admin", prefs.getString("password", ""));
        phone.tap("fw_update_ok_btn");
        assertTrue(phone.waitFor(() -> string(R.string.config_save_success).equals(dialogText()), 150000));
        assertTrue(Router.section(69).contains("\"pass\":\"" + PASSWORD + "\""));
        assertEquals("{\"upnp\":{\"enable\":false}}", Router.section(66));
        assertEquals(PASSWORD, prefs.getString("password", ""));
    }

    /** The service's update notification opens the app, which takes it away. */
    @Test
    public void updateNotificationOpensTheAppWhichCancelsIt() {
        logIn();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Router.setUpdate(NEW_FIRMWARE);
        // The update notification has id 1 and names the new version after the to-version text.
        assertTrue(phone.waitFor(() -> shadowOf(notifications).getNotification(1) != null, 30000));
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(string(R.string.to_version) + " " + NEW_FIRMWARE, shadowOf(notification).getContentText());
        MainActivity before = phone.main();
        // Tapping it starts a new MainActivity, which cancels every notification and shows the
        // main screen.
        phone.tapNotification();
        assertTrue(phone.main() != before);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    private String dialogText() {
        // null when no dialog or no dialog text is shown, so the waits can compare a resource
        // string with equals without a null check.
        return phone.dialog() == null || phone.find("fw_update_dialog_txt") == null ? null
                : phone.text("fw_update_dialog_txt");
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
