/*
 * Final step of a manual setup flow, which sends the collected configuration to the device in one
 * HTTP request and then returns to the main screen. onCreateView starts a Saving task that shows a
 * non-cancelable progress dialog, copies the values passed in the fragment arguments, and
 * authenticates with digest. Only if that works does it store the new password, SSID and LAN
 * address in preferences and post the JSON from createFinalJsonForHTTP. After a fixed 15 second
 * wait the dialog closes, MainScreenFragment is pushed and fragmentStack is emptied.
 */
package com.drarano.dcc.master.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.InitWiFiJsons;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

public class ManualMasterLastFragment extends BaseFragment {

    /**
     * Fragment arguments; getValuesFromBundle copies them into the fields on the background
     * thread.
     */
    private Bundle bundle;
    private String webIfacePass, lanIpAddress;
    private String routerMode112;
    private String wanJs, wanJsExtra, lanJs, routerMode110;
    private boolean routerModeWifiBroadcast;
    private WiFiData wifiData, wifiData5g;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manual_master_fragment, container, false);
        bundle = getArguments();
        mainActivity.mainHeaderTxt.setText("");

        new Saving(res.getString(R.string.saving)).execute();

        return view;
    }

    private void getValuesFromBundle() {
        webIfacePass = bundle.getString("admin_pass");
        routerMode112 = bundle.getString("router_mode_112");
        routerMode110 = bundle.getString("api_client_110");
        routerModeWifiBroadcast = bundle.getBoolean("wifi_broadcast_35");
        wanJs = bundle.getString("wan_1");
        wanJsExtra = bundle.getString("wan_extra_1");
        lanJs = bundle.getString("lan_json");

        lanIpAddress = bundle.getString("lan_ip_address");

        wifiData = (WiFiData)bundle.getSerializable("wifi_data");
        // wifiData5g is read only when this flag is true; otherwise it stays null and null is
        // passed on as the 5 GHz data to InitWiFiJsons.
        boolean is5gSupported = bundle.getBoolean("is_5g_supported");
        if(is5gSupported) {
            wifiData5g = (WiFiData) bundle.getSerializable("wifi_data_5g");
        }
    }

    /**
     * Preferences change only after digest authentication succeeds, so a device that rejects it
     * leaves the stored values as they were and receives no config.
     */
    private void sendRequest() {
        HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
        boolean isHttpSupported = httpConnector.authenticateWithDigest();
        if(isHttpSupported) {
            updatePrefsValues();
            httpConnector.sendConfig( createFinalJsonForHTTP() );
        }
    }

    /**
     * The password is always written, even when empty; SSID and IP address only when present.
     */
    private void updatePrefsValues() {
        //edit prefs values
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", webIfacePass);
        if(wifiData != null) {
            editor.putString("ssid", wifiData.getSSID());
        }
        if(!Utils.isEmpty(lanIpAddress)) {
            editor.putString("ipAddress", lanIpAddress);
        }
        editor.apply();
    }

    private void writeAllJSons() {

        if(!Utils.isEmpty(wanJs)) {
            dcc.writeToDaemonEx(username, password, ipAddress, 1, wanJs);
        }
        if(!Utils.isEmpty(wanJsExtra)) {
            dcc.writeToDaemonEx(username, password, ipAddress, 1, wanJsExtra);
        }
        if(!Utils.isEmpty(lanJs)) {
            dcc.writeToDaemonEx(username, password, ipAddress, 1, lanJs);
        }
        if(!Utils.isEmpty(webIfacePass)) {
            String webPassJson = "{\"login\":\"admin\",\"pass\":\"" + Utils.escapeJson(webIfacePass) + "\"}";
            dcc.WriteToDaemonEx(69, webPassJson);
        }
        if(!Utils.isEmpty(routerMode112)) {
            dcc.writeToDaemonEx(username, password, ipAddress, 112, routerMode112);
            dcc.CallRPCSimple(20);
        }
        if(!Utils.isEmpty(routerMode110)) {
            dcc.writeToDaemonExWithPos(username, password, ipAddress, 110, routerMode110, -1);
            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
            boolean isConnectedWithDevice = wifiConnector.connectToConfiguredWiFi();
            if(isConnectedWithDevice) {
                dcc.CallRPCSimple(20);
            }
        }
        if(!routerModeWifiBroadcast) {
            dcc.writeToDaemonExWithPos(username, password, ipAddress, 35, InitWiFiJsons.initWiFiOnlyBroadcast(routerModeWifiBroadcast), -1);
            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
            boolean isConnectedWithDevice = wifiConnector.connectToConfiguredWiFi();
            if(isConnectedWithDevice) {
                dcc.CallRPCSimple(20);
            }
        }
    }

    /**
     * Builds {"Config":{...}} from whichever parts are set, in the order SystemPassword,
     * DeviceMode, WiFi, WAN, LAN. With no password and only lanJs = X, the builder holds
     * {"Config":{,"LAN":[X] before the cleanup, the comma after the brace is removed, and the
     * result is {"Config":{"LAN":[X]}}.
     */
    private String createFinalJsonForHTTP() {
        String webPassJson="", lanJson="", wanJson="", wifiJson="", deviceModeJson="";
        StringBuilder finalJson = new StringBuilder();

        finalJson.append("{\"Config\":{");

        if(!Utils.isEmpty(webIfacePass)) {
            webPassJson = "\"SystemPassword\":{\"login\":\"admin\",\"pass\":\"" + Utils.escapeJson(webIfacePass) + "\"}";

            finalJson.append(webPassJson);
        }
        if(!Utils.isEmpty(routerMode112)) {
            deviceModeJson = "\"DeviceMode\":" + routerMode112;

            finalJson.append(",").append(deviceModeJson);
        }
        if(wifiData != null) {
            // The encryption type is taken from the auth mode as passed in, before changeAuthMode
            // rewrites it; e.g. WPAPSK gives EncType AES and then AuthMode WPA2PSK. Both WiFiData
            // objects are changed in place.
            wifiData.setEncType(getEncrypType(wifiData.getAuthMode()));
            if (wifiData5g != null) {
                wifiData5g.setEncType(getEncrypType(wifiData5g.getAuthMode()));
                wifiData5g.setAuthMode(changeAuthMode(wifiData5g.getAuthMode()));
            }
            wifiData.setAuthMode(changeAuthMode(wifiData.getAuthMode()));
            wifiJson = "\"WiFi\":" + InitWiFiJsons.initWiFiJsonForManualMaster(wifiData, routerModeWifiBroadcast, wifiData5g, routerMode110);

            finalJson.append(",").append(wifiJson);
        } else if(!Utils.isEmpty(routerMode110)) {
            wifiJson = "\"WiFi\":" + routerMode110;

            finalJson.append(",").append(wifiJson);
        }

        if(!Utils.isEmpty(wanJs)) {
            // wanJsExtra becomes a second array element only when wanJs is present.
            wanJson = "\"WAN\":[" + wanJs;
            if(!Utils.isEmpty(wanJsExtra)) {
                wanJson += "," + wanJsExtra;
            }
            wanJson += "]";

            finalJson.append(",").append(wanJson);
        }
        if(!Utils.isEmpty(lanJs)) {
            lanJson = "\"LAN\":[" + lanJs + "]";

            finalJson.append(",").append(lanJson);
        }

        // Each section after the password starts with a comma; without a password the first one
        // would follow the brace.
        int first = "{\"Config\":{".length();
        if (finalJson.length() > first && finalJson.charAt(first) == ',') {
            finalJson.deleteCharAt(first);
        }
        finalJson.append("}}");

        return finalJson.toString();
    }

    /**
     * Anything other than OPEN, in any letter case, becomes WPA2PSK.
     */
    private String changeAuthMode(String oldAuthMode) {
        String newAuthMode = oldAuthMode;
        if(!oldAuthMode.equalsIgnoreCase("OPEN")) {
            newAuthMode = "WPA2PSK";
        }
        return newAuthMode;
    }

    /**
     * Only the exact text OPEN maps to NONE; every other value maps to AES.
     */
    private String getEncrypType(String authMode) {
        String encrypType;
        if(authMode.equals("OPEN")) {
            encrypType = "NONE";
        } else {
            encrypType = "AES";
        }
        return encrypType;
    }

    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        /**
         * Text shown in the progress dialog, passed in by onCreateView.
         */
        String titleId;

        public Saving(String titleId) {
            super();
            this.titleId = titleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            savingProgress = new CustomDotsDialog(mainActivity, titleId, R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both run here, off the UI thread, because sendRequest makes blocking network calls.
            getValuesFromBundle();
            sendRequest();

            try {
                // Holds the dialog for a fixed 15 seconds after the request, whether or not
                // authentication succeeded.
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            savingProgress.dismiss();

            MainScreenFragment mainScreen = new MainScreenFragment();
            mainActivity.pushFragment(mainScreen);
            mainActivity.fragmentStack.removeAllElements();
        }
    }

}
