/*
 * Signs the user in to a device over the local network and, on success, records the device and
 * opens the next screen. onCreateView takes the SSID, MAC and device flag from the arguments, or
 * falls back to the base fragment's values, then wires the login button. A click reads the
 * credentials and runs DeviceLogin. Its doInBackground authenticates either through RequestUtils
 * digest requests or through a daemon read; in the daemon case it then probes many daemon RPCs to
 * build the menu JSON. onPostExecute runs on the UI thread, reads the fields the background step
 * filled (isValidAuth, response, menuJson, configXml), saves credentials and device data to
 * preferences, and pushes either ChangePasswordFragment or MainScreenFragment.
 */
package com.drarano.dcc.master.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.master.data.GlobalDeviceInfo;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implement fragment for login.
 * */
public class LoginFragment extends BaseFragment {

    private LinearLayout loginBtn;
    private EditText userNameEditText;
    private EditText passEditText;
    private String username;
    private String password;
    private String ipAddress;
    /**
     * Set to 1 by DeviceLogin.doInBackground once authentication succeeds and read by
     * onPostExecute; this class only ever assigns it 1.
     */
    private int isValidAuth = 0;
    private String SSID = "";
    private String macAddress ="";
    private boolean isChineseDevice = false;
    /**
     * Filled by getGlobalDevice and read afterwards in onPostExecute for the firmware version and
     * device name written to preferences.
     */
    private GlobalDeviceInfo globalDevInfo;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.GONE);
        view = inflater.inflate(R.layout.login_layout, container, false);

        // When a bundle is present it carries the scanned network and the device flag; otherwise
        // currentSSID and mac from the base fragment are used and isChineseDevice stays false.
        Bundle bundle = getArguments();
        if (!Utils.isNull(bundle)) {
            SSID = bundle.getString("scan_ssid");
            macAddress = bundle.getString("scan_mac");
            isChineseDevice = bundle.getBoolean("is_chinese_device");
        } else {
            SSID = currentSSID;
            macAddress = mac;
        }

        initView();
        initListeners();
        return view;
    }

    private void initView() {
        // 1: drawer locked closed
        mainActivity.drawer.setDrawerLockMode(1);
        userNameEditText = (EditText) view.findViewById(R.id.username_edit_id);
        // For the isChineseDevice path the user name field is prefilled; doInBackground also
        // forces username to the same value whatever was typed.
        if (isChineseDevice) {
            userNameEditText.setText("Admin");
        }
        passEditText = (EditText) view.findViewById(R.id.password_edit_id);
        loginBtn = (LinearLayout) view.findViewById(R.id.login_btn_id);
    }

    public void initListeners() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = userNameEditText.getText().toString();
                password = passEditText.getText().toString();
                // Only the user name is checked, so an empty password is still sent. Example: an
                // empty user name shows the empty-field toast and no task runs.
                if (!Utils.isEmpty(username)) {
                    new DeviceLogin().execute();
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_message_empty), Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Builds globalDevInfo from the parsed daemon response plus this fragment's SSID and MAC, and
     * returns its JSON text, or null if serialising fails. The caller in onPostExecute ignores the
     * return value and relies on the globalDevInfo field this leaves set.
     */
    private String getGlobalDevice(String deviceRes, String pass) {
        globalDevInfo = new GlobalDeviceInfo();

        DeviceInfo devInfo = dataParser.getDeviceInfo(deviceRes);
        globalDevInfo.setFwVersion(devInfo.getFw_version());
        globalDevInfo.setCurrentSSID(SSID);
        globalDevInfo.setCurrentPassword(pass);
        globalDevInfo.setMAC(macAddress);
        globalDevInfo.setDeviceName(devInfo.getFw_name());
        String json = null;
        try {
            json = globalDevInfo.getJSON().toString();
        } catch (JSONException ex) {

        }

        return json;
    }

    /**
     * Issues one blocking daemon read with the credentials and address set by the login flow, so
     * it must run off the UI thread, as getMenuJson does from doInBackground.
     */
    private String readFromDaemon(int rpc) {
        return dcc.readFromDaemon(username, password, ipAddress, rpc);
    }

    /**
     * Builds the menu description by probing the device. Each section is a list of item keys, and
     * an optional item is added only when its daemon RPC returns a non-empty reply. Example: if
     * only RPCs 104 and 33 answer among the statistics probes, statistics becomes
     * ["network_statistics","routing_table"]. Every probe is a separate round trip, so this runs
     * inside the background task.
     */
    private JSONObject getMenuJson() {
        ArrayList<String> home = new ArrayList<>();

        ArrayList<String> info = new ArrayList<>();
        info.add("dev_info");
        info.add("net_info");

        ArrayList<String> statistics = new ArrayList<>();

        if (!Utils.isEmpty(readFromDaemon(104))) {
            statistics.add("network_statistics");
        }

        if (!Utils.isEmpty(readFromDaemon(34))) {
            statistics.add("dhcp");
        }

        if (!Utils.isEmpty(readFromDaemon(33))) {
            statistics.add("routing_table");
        }

        if (!Utils.isEmpty(readFromDaemon(187))) {
            statistics.add("clients");
        }

        if (!Utils.isEmpty(readFromDaemon(129))) {
            statistics.add("port_statistics");
        }

        if (!Utils.isEmpty(readFromDaemon(180))) {
            statistics.add("active_sessions");
        }

        if (!Utils.isEmpty(readFromDaemon(206))) {
            statistics.add("multicast_groups");
        }

        ArrayList<String> wifi = new ArrayList<>();

        // The reply is parsed only to decide whether the 5G entries are added. If it is not valid
        // JSON, has5g stays false and just the base wifi items are listed.
        String wifiJs = readFromDaemon(35);

        if (!Utils.isEmpty(wifiJs)) {
            boolean has5g = false;
            try {
                JSONObject obj = new JSONObject(wifiJs);
                has5g = obj.has("5G_mbssid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wifi.add("wifi_basic_settings");
            wifi.add("wifi_security_settings");

            if (has5g) {
                wifi.add("wifi_basic_settings_5g");
                wifi.add("wifi_security_settings_5g");
            }

            wifi.add("guest_access");
            wifi.add("additional");
        }

        if (!Utils.isEmpty(readFromDaemon(111))) {
            wifi.add("wmm");
        }

        if (!Utils.isEmpty(readFromDaemon(208))) {
            wifi.add("roaming");
        }

        ArrayList<String> net = new ArrayList<>();
        net.add("wan");
        net.add("lan");

        ArrayList<String> advanced = new ArrayList<>();

        // Besides adding the extender item, the reply's device_mode is stored as
        // is_extender_device, true only for "ap". A missing key or bad JSON skips the write and
        // keeps any earlier stored value.
        String extenderJS = readFromDaemon(112);

        if (!Utils.isEmpty(extenderJS)) {
            advanced.add("extender");

            try {
                JSONObject jsonObject = new JSONObject(extenderJS);
                String mode = jsonObject.getString("device_mode");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_extender_device", mode.equals("ap"));
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!Utils.isEmpty(readFromDaemon(1))) {
            advanced.add("dns");
        }
        if (!Utils.isEmpty(readFromDaemon(175))) {
            advanced.add("ports_settings_title");
        }
        if (!Utils.isEmpty(readFromDaemon(230))) {
            advanced.add("bandwidth_control");
        }
        if (!Utils.isEmpty(readFromDaemon(162))) {
            advanced.add("redirect");
        }
        if (!Utils.isEmpty(readFromDaemon(6))) {
            advanced.add("ddns");
        }
        if (!Utils.isEmpty(readFromDaemon(70))) {
            advanced.add("tr_069_client");
        }
        advanced.add("upnp_igd");
        if (!Utils.isEmpty(readFromDaemon(203))) {
            advanced.add("udpxy");
        }
        if (!Utils.isEmpty(readFromDaemon(68))) {
            advanced.add("igmp_title");
        }
        if (!Utils.isEmpty(readFromDaemon(192))) {
            advanced.add("ipsec");
        }

        ArrayList<String> firewall = new ArrayList<>();
        if (!Utils.isEmpty(readFromDaemon(88))) {
            firewall.add("ip_filters");
        }
        if (!Utils.isEmpty(readFromDaemon(71))) {
            firewall.add("url_filter");
        }
        firewall.add("mac_filter");
        if (!Utils.isEmpty(readFromDaemon(23))) {
            firewall.add("dmz");
        }

        ArrayList<String> system = new ArrayList<>();
        system.add("configuration");

        ArrayList<String> yandex = new ArrayList<>();

        // Kept in a variable because the same reply decides below whether this section's key is
        // written at all, unlike the other sections, which are always present even when empty.
        String yandexStr = readFromDaemon(179);
        if (!Utils.isEmpty(yandexStr)) {
            yandex.add("settings");
            yandex.add("devices_and_rules");
        }

        ArrayList<String> devices = new ArrayList<>();
        ArrayList<String> about = new ArrayList<>();

        JSONObject menuJs = new JSONObject();

        // A JSONException here leaves menuJs with only the keys put before the failure.
        try {
            menuJs.put("home", new JSONArray(home));
            menuJs.put("statistics", new JSONArray(statistics));
            menuJs.put("info", new JSONArray(info));
            menuJs.put("wifi", new JSONArray(wifi));
            menuJs.put("net", new JSONArray(net));
            menuJs.put("advanced", new JSONArray(advanced));
            menuJs.put("firewall", new JSONArray(firewall));
            menuJs.put("system", new JSONArray(system));

            if (!Utils.isEmpty(yandexStr)) {
                menuJs.put("yandex", new JSONArray(yandex));
            }

            menuJs.put("devices", new JSONArray(devices));
            menuJs.put("about", new JSONArray(about));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return menuJs;
    }

    /**
     * Runs the login off the UI thread. Fields written in doInBackground are read in
     * onPostExecute, which AsyncTask runs after it on the UI thread.
     */
    class DeviceLogin extends AsyncTask<Void, Void, Void> {
        JSONObject menuJson = null;
        private CustomProgressDialog progress = null;
        String response = null;
        private String configXml;

        @Override
        protected synchronized Void doInBackground(Void... arg0) {

            // The device address comes from preferences and is an empty string if none was stored.
            ipAddress = prefs.getString("ipAddress", "");

            if (isChineseDevice) {
                username = "Admin";
                RequestUtils chReq = new RequestUtils(ipAddress, username, password, null);
                chReq.autenticationRequestChinese();

                // The config request follows only after digest authentication succeeds. On failure
                // isValidAuth is left untouched and configXml stays null.
                boolean isAuth = chReq.authenticateWithDigestChinese();

                if (isAuth) {
                    configXml = chReq.getConfigXml("DEVICE.ACCOUNT,WIFI.PHYINF,PHYINF.WIFI,REBOOT");
                    isValidAuth = 1;
                }
            }  else {
                Log.e("params", ipAddress + "   " + username);
                // RPC 67 serves as the credential check: any non-empty reply counts as success and
                // is kept in response for getGlobalDevice; only then are the menu probes run.
                response = dcc.readFromDaemon(username, password, ipAddress, 67);
                if (!Utils.isEmpty(response)) {
                    isValidAuth = 1;
                    menuJson = getMenuJson();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work and dismissed in every branch of
            // onPostExecute.
            progress = new CustomProgressDialog(mainActivity,
                    res.getString(R.string.login_process));
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result) {

            // ChangePasswordFragment receives the fetched config XML and is pushed on top of the
            // current stack, whereas the other success path clears fragments first.
            if (isValidAuth == 1 && isChineseDevice) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("username", username);
                edit.putString("password", password);
                FirmwareCheckService.th.setStatus(true);

                edit.putBoolean("is_chinese", isChineseDevice);
                edit.commit();

                final ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_chinese", true);
                bundle.putString("config_xml", configXml);
                changePasswordFragment.setArguments(bundle);
                mainActivity.pushFragment(changePasswordFragment);

                progress.dismiss();
            } else {

                if (isValidAuth == 1) {
                    SharedPreferences.Editor edit = prefs.edit();
                    prefs.getBoolean("is_extender_device", false);

                    // connected_devices holds a JSON object keyed by MAC. Existing entries are
                    // loaded so that this device is added or replaced under macAddress without
                    // dropping the others; unparseable stored text is replaced by an empty object.
                    JSONObject connectedDevicesJsonObj = new JSONObject();
                    String connectedDevicesStr = prefs.getString("connected_devices", null);
                    if (!Utils.isEmpty(connectedDevicesStr)) {
                        try {
                            connectedDevicesJsonObj = new JSONObject(connectedDevicesStr);
                        } catch (JSONException e) {
                        }
                    }
                    JSONObject deviceJs = null;
                        try {
                            // Called for its side effect of setting globalDevInfo; menuJson is
                            // attached only when the daemon path built it.
                            getGlobalDevice(response, password);
                            if(menuJson != null){
                                globalDevInfo.setMenuJsStr(menuJson.toString());
                            }
                            deviceJs = new JSONObject(globalDevInfo.getJSON());
                            connectedDevicesJsonObj.put(macAddress, deviceJs);
                        } catch (JSONException e) {
                        }


                    MainScreenFragment mainScreenFragment = new MainScreenFragment();

                    Bundle b = new Bundle();
                    b.putBoolean("is_check_conn", true);
                    mainScreenFragment.setArguments(b);

                    // All values go into one editor and are written together by commit, which
                    // blocks until the write finishes, before the screens are switched.
                    edit.putString("connected_devices", connectedDevicesJsonObj.toString());
                    edit.putString("username", username);
                    edit.putString("password", password);
                    edit.putString("device_mac", macAddress);
                    edit.putString("fw_version", globalDevInfo.getFwVersion());
                    edit.putString("device_name",  globalDevInfo.getDeviceName());
                    edit.putString("ssid", SSID);

                    edit.commit();
                    // The menu is set and the fragments cleared before the main screen is pushed,
                    // and the main screen is told through is_check_conn to check the connection.
                    mainActivity.setMenuFragment();
                    mainActivity.clearFragments();
                    mainActivity.pushFragment(mainScreenFragment);
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_message_auth), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
