package com.drarano.dcc;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ScanBtnFragment;
import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J01: the first screen. */
public class StartTest extends AppTest {

    @Test
    public void opensOnScanWithNothingSavedAndOnMainScreenWithASavedDevice() {
        phone = Phone.start();
        assertTrue(phone.fragment() instanceof ScanBtnFragment);
        phone.quit();

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastUpdate", 1).putString("username", "admin").putString("password", "admin")
                .putString("ipAddress", Router.getAddress()).putString("ssid", "HomeRouter-2410-4D5F").commit();
        phone = Phone.start();
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }
}
