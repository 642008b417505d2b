/*
 * Base for the app's fragments: it wires up the host activity, helpers and saved device settings,
 * and offers a background task that asks the device for its mode and stores the answer. Settings
 * flow one way, from the default SharedPreferences into per-fragment fields during onCreate. A
 * value written later, such as by the mode task, is only seen by fragments created after that
 * write.
 */
package com.drarano.dcc.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    protected MainActivity mainActivity;
    protected FragmentManager fm;
    protected DataParser dataParser;
    protected DCCFunctions dcc;
    protected Resources res;
    /**
     * Static so the nested task can reach it as BaseFragment.prefs; each onCreate assigns it
     * again, and every subclass shares it.
     */
    protected static SharedPreferences prefs;
    protected WifiManager wifiManager;

    //global variables
    protected String ipAddress;
    protected String username;
    protected String password;
    protected String currentSSID;
    protected String deviceName;
    protected String fwVersion;
    protected String mac;
    protected boolean isExtenderMode;
    protected String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        dcc = new DCCFunctions();
        dataParser = new DataParser(mainActivity);
        fm = mainActivity.getSupportFragmentManager();
        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);

        ipAddress = prefs.getString("ipAddress", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        currentSSID = prefs.getString("ssid", null);
        deviceName = prefs.getString("device_name", "");
        fwVersion = prefs.getString("fw_version", "");
        mac = prefs.getString("device_mac", "");
        wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
        isExtenderMode = prefs.getBoolean("is_extender_device", false);
    }


    /**
     * Queries the device with the given password and address, logging in as admin, and records in
     * preferences whether the reported mode is ap.
     */
    protected class CheckDeviceModeProcess extends AsyncTask<Void, Void, Void> {
        boolean isExtender = false;
        private String passwordCheck;
        private String ipAddressCheck;

        public CheckDeviceModeProcess(String password, String ipAddress) {
            this.passwordCheck = password;
            this.ipAddressCheck = ipAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // command 112 reads the device mode
            String response = dcc.readFromDaemon("admin", this.passwordCheck, this.ipAddressCheck, 112);
            if (!Utils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    String deviceMode = json.getString("device_mode");
                    if (deviceMode.equals("ap")) {
                        isExtender = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, and commit writes synchronously, so the flag is stored before
            // this returns. The isExtenderMode field of fragments that already exist is not
            // refreshed.
            BaseFragment.prefs.edit().putBoolean("is_extender_device", isExtender).commit();
            Log.e("DCCLOG", "EXTENDER");
        }

    }

    /**
     * Empty here; subclasses may override it.
     */
    public void onBackPressed(BaseFragment currentFragment) {
    }

}
