/*
 * Base for end-to-end tests under Robolectric. Each test starts with the router reset, drives the
 * app through Phone by view ids and visible text, and the phone is quit afterwards. joinRouter
 * reaches the first screen after the scan, and logIn builds on it for a router whose admin
 * password is already set.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.fragment.LoginFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ScanBtnFragment;
import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: the router stand-in in its factory state, and the app on the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The router's 2.4 GHz network and its key, as router-seed.json has them. */
    protected static final String SSID = "HomeRouter-2410-4D5F";
    protected static final String WIFI_KEY = "wifi-secret-2410";
    /** The admin password that logIn() gives the router. */
    protected static final String PASSWORD = "owner-pass-1";

    protected Phone phone;

    @Before
    public void resetRouter() {
        // Runs before each test, so no test sees router state left by an earlier one.
        Router.reset();
    }

    @After
    public void quitApp() {
        // Null when the test never called joinRouter or logIn.
        if (phone != null) {
            phone.quit();
        }
    }

    /**
     * Starts the app, scans, taps the router's network and joins it with its key; the app then
     * probes the router and leaves the scan screen.
     */
    protected void joinRouter() {
        phone = Phone.start();
        phone.tap("main_scan_btn_id");
        // The scan list must show the SSID within the 10000 limit, or the test fails.
        assertTrue(phone.waitFor(() -> phone.find(SSID) != null, 10000));
        phone.tap(SSID);
        phone.type("wifi_content_password", WIFI_KEY);
        phone.tap("wifi_content_connect");
        // Leaving ScanBtnFragment marks the end of the join and the probe, within the 90000 limit.
        assertTrue(phone.waitFor(() -> !(phone.fragment() instanceof ScanBtnFragment), 90000));
        // Lets pending work run before the caller checks the screen.
        phone.idle();
    }

    /** A router that its owner has set up; joins it, logs in and ends on the main screen. */
    protected void logIn() {
        // Set before joining, which is why the assertion below expects LoginFragment after the
        // probe.
        Router.setPassword(PASSWORD);
        joinRouter();
        assertTrue(phone.fragment() instanceof LoginFragment);
        phone.type("username_edit_id", "admin");
        phone.type("password_edit_id", PASSWORD);
        phone.tap("login_btn_id");
        assertTrue(phone.waitFor(() -> phone.fragment() instanceof MainScreenFragment, 60000));
        phone.idle();
    }
}
