/*
 * Lets the user change the security mode and pre-shared key of the device's 2.4 GHz or 5 GHz Wi-Fi
 * network, chosen by the is_for_5g argument. LoadView reads the settings JSON from the daemon in
 * the background and keeps it in wifiSetting. It also fills two parallel lists of auth mode ids
 * and display names that back the spinner. Picking a mode sets newValue and shows the key field
 * only for modes that need a key, and the save button validates the key before running
 * WifiSecuritySaving. That task writes a rebuilt JSON to the daemon, reconnects the phone to the
 * network, rereads the settings to compare them with the loaded ones, and reports the outcome in a
 * dialog.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSecurityFragment extends BaseFragment {

    private View view;
    private Spinner spinner;
    private EditText pskKeyEdit;
    /**
     * newValue holds the auth mode id last picked in the spinner and stays null until a selection
     * arrives, which the save button checks; the other fields cache values read from wifiSetting.
     */
    private String newValue, wifiPassword, iPAddress, port, radiusKey, encrypType;
    /**
     * Set on the saving task's background thread and read in its onPostExecute; it keeps the
     * result of the last save attempt.
     */
    private Boolean connectionStatus = false;
    private JSONObject wifiSetting = null;
    private LinearLayout saveBtn;
    private TextInputLayout pskKeyTil;
    /**
     * Both lists are filled from the same AuthAvailable entries with the same filter, so index i
     * of authModeIds is the id shown as index i of authModeNames; spinner positions rely on this.
     */
    private List<String> authModeIds;
    private List<String> authModeNames;
    private String authMode;
    /**
     * Read from the arguments before LoadView starts, because getMbssidKey picks the JSON array
     * from it.
     */
    private boolean isFor5g;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.wifi_security_settings);
        view = inflater.inflate(R.layout.wifi_security_layout, container, false);
        // Views are bound first so the listeners and the load task find them.
        initView();
        Bundle bundle = getArguments();
        if(null != bundle){
            isFor5g = bundle.getBoolean("is_for_5g");
            if(isFor5g){
                mainActivity.mainHeaderTxt.setText(R.string.wifi_security_settings_5g);
            }
        }
        new LoadView().execute();
        initListener();
        return view;
    }


    private class LoadView extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog loadingProgress = null;
        private Boolean viewStatus = false;

        /**
         * Builds the spinner labels, skipping SHARED, WPA, WPA2 and WPA1WPA2 case-insensitively
         * and renaming three PSK ids to readable forms, so WPAPSKWPA2PSK becomes WPA-PSK/WPA2-PSK;
         * any other id is shown as it stands.
         */
        private void initAuthModeNames() {
            authModeNames = new ArrayList<>();
            if (wifiSetting != null) {
                try {
                    for (int i = 0; i < wifiSetting.getJSONArray("AuthAvailable").length(); i++) {
                        String authModeName = wifiSetting.getJSONArray("AuthAvailable").getJSONObject(i).getString("Id");
                        if (!authModeName.equalsIgnoreCase("SHARED") && !authModeName.equalsIgnoreCase("WPA") &&
                                !authModeName.equalsIgnoreCase("WPA2") && !authModeName.equalsIgnoreCase("WPA1WPA2")) {
                            if (authModeName.equalsIgnoreCase("WPAPSKWPA2PSK")){
                                authModeNames.add("WPA-PSK/WPA2-PSK");
                            }else if (authModeName.equalsIgnoreCase("WPA2PSK")){
                                authModeNames.add("WPA2-PSK");
                            }else if (authModeName.equalsIgnoreCase("WPAPSK")){
                                authModeNames.add("WPA-PSK");
                            }else{
                                authModeNames.add(authModeName);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WIFISecurityFragment", e.toString());
                }
            }
        }

        /**
         * Same filter as initAuthModeNames but keeps the raw ids, which are sent back as AuthMode
         * when saving.
         */
        private void initAuthModeIds() {
            authModeIds = new ArrayList<>();
            if (wifiSetting != null) {
                try {
                    JSONArray data = wifiSetting.getJSONArray("AuthAvailable");
                    for (int i = 0; i < data.length(); i++) {
                        String id = data.getJSONObject(i).getString("Id");
                        if (!id.equalsIgnoreCase("SHARED") && !id.equalsIgnoreCase("WPA") &&
                                !id.equalsIgnoreCase("WPA2") && !id.equalsIgnoreCase("WPA1WPA2")) {
                            authModeIds.add(id);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WIFISecurityFragment", e.toString());
                }
            }
        }

        /**
         * Returns null when the daemon answers with an empty string or with text that does not
         * parse as JSON; onPostExecute treats both as no connection.
         */
        private JSONObject getWIFISetting() {
            JSONObject setting = null;
            String json = dcc.readFromDaemon(username, password, ipAddress, 35);
            if (!Utils.isEmpty(json)) {
                try {
                    setting = new JSONObject(json);
                } catch (JSONException e) {
                }
            }
            return setting;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the lists are built here so they are ready before
            // onPostExecute builds the adapter.
            wifiSetting = getWIFISetting();

            if (!Utils.isNull(wifiSetting)) {
                initAuthModeIds();
                initAuthModeNames();
            } else {
                Log.e("WIFISecurityFragment", "wifiSetting is null");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Cancelable, so the user can close it while the daemon read is still running.
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            loadingProgress.dismiss();

            if (Utils.isNull(wifiSetting)) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            } else {
                initSecuritySpinner();
                String authen = getNetworkAuthentication();
                // The current AuthMode from the device is looked up in authModeIds, and because
                // the lists are parallel the same index selects its label.
                spinner.setSelection(authModeIds.indexOf(authen));
                // getPassword also stores the loaded key in wifiPassword, the baseline
                // checkIfSettingsAreSetup compares against after a save.
                pskKeyEdit.setText(getPassword());
                spinner.setPrompt(res.getString(R.string.network_authentication));
            }
        }
    }

    /**
     * Leaves the spinner without an adapter when no modes were loaded.
     */
    public void initSecuritySpinner() {
        if (!Utils.isEmpty(authModeNames)) {
            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, authModeNames);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinner.setAdapter(adapter);
        }
    }

    private void initView() {
        pskKeyEdit = (EditText) view.findViewById(R.id.psk_key_edit);
        spinner = (Spinner) view.findViewById(R.id.wifi_security_spinner);
        pskKeyTil = (TextInputLayout) view.findViewById(R.id.psk_key_til);
        saveBtn = (LinearLayout) view.findViewById(R.id.save_btn);

    }

    private void initListener() {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against selection events before any ids exist; position indexes
                // authModeIds because the adapter was built from the parallel name list.
                if (!authModeIds.isEmpty()) {
                    newValue = authModeIds.get(position);
                    if (isPasswordProtected(newValue)) {
                        pskKeyTil.setVisibility(View.VISIBLE);
                    } else {
                        pskKeyTil.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifiPass = pskKeyEdit.getText().toString();
                if (newValue == null) {
                    return;
                }
                if (isPasswordProtected(newValue)) {

                    // Keys must be 8 to 63 characters inclusive: a 7-character key shows the error
                    // and nothing is saved, while an 8-character one starts the save.
                    if (wifiPass.length() < 8 || wifiPass.length() > 63) {

                        pskKeyTil.setErrorEnabled(true);
                        pskKeyTil.setError(res.getString(R.string.wifi_pass_error_message));
                    } else {
                        pskKeyTil.setErrorEnabled(false);
                        new WifiSecuritySaving().execute();
                    }
                } else {
                    // Modes without a key skip the length check; the error is cleared so an
                    // earlier message does not stay.
                    pskKeyTil.setErrorEnabled(false);
                    new WifiSecuritySaving().execute();
                }
            }
        });
    }

    private String getPassword() {
        String s = null;
        try {
            // Reads the key from the first entry of the mbssid or 5G_mbssid array; on a JSON error
            // s stays null.
            wifiPassword = wifiSetting.getJSONArray(getMbssidKey()).getJSONObject(0).getString("WPAPSK");
            s = wifiPassword;
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Returns the cached field, so a missing key keeps whatever value it held before, null the
     * first time; getRadiusPort and getRadiusKey behave the same way.
     */
    private String getIpAddress() {
        if (wifiSetting != null) {
            try {
                iPAddress = wifiSetting.getString("RADIUS_Server");
            } catch (JSONException e) {
            }
        }
        return iPAddress;
    }

    private String getRadiusPort() {
        if (wifiSetting != null) {
            try {
                port = wifiSetting.getString("RADIUS_Port");
            } catch (JSONException e) {
            }
        }
        return port;
    }

    private String getRadiusKey() {
        if (wifiSetting != null) {
            try {
                radiusKey = wifiSetting.getString("RADIUS_Key");
            } catch (JSONException e) {
            }
        }
        return radiusKey;
    }

    /**
     * Runs on the saving task's background thread. The RADIUS values and rekey interval are copied
     * from the loaded settings, so only the auth mode, key and encryption type change.
     */
    private void updateJsonObject() {
        String jsonSettings = null;
        String pskKeyCurr = pskKeyEdit.getText().toString();
        String radiusKeyCurr = getRadiusKey();
        String radiusPortCurr = getRadiusPort();
        String ipAddressCurr = getIpAddress();
        String rekeyInterval = getRekeyInterval();
        // Called for its side effect of setting encrypType from newValue.
        getEncrypType();

        StringBuilder builder = new StringBuilder();
        // Only the key goes through JSONObject.quote, so quotes in it are escaped; other values
        // are inserted between quotes as they stand, and a null one becomes the text null.
        builder.append("{\"")
               .append(getMbssidKey())
               .append("\":[{\"AuthMode\":\"")
               .append(newValue)
               .append("\",\"WPAPSK\":")
               .append(JSONObject.quote(pskKeyCurr))
               .append(",\"Key1Str\":\"\",\"Key1Type\":\"1\",\"Key2Str\":\"\",\"Key2Type\":\"1\",\"Key3Str\":\"\",\"Key3Type\":\"1\",\"Key4Str\":\"\",\"Key4Type\":\"1\",\"DefaultKeyID\":\"1\",\"PreAuth\":false,\"EncrypType\":\"")
               .append(encrypType)
               .append("\"}],\"RADIUS_Server\":\"")
               .append(ipAddressCurr)
               .append("\",\"RADIUS_Port\":\"")
               .append(radiusPortCurr)
               .append("\",\"RADIUS_Key\":\"")
               .append(radiusKeyCurr)
               .append("\",\"RekeyInterval\":\"")
               .append(rekeyInterval)
               .append("\"}");

        jsonSettings = builder.toString();

        // The settings hold the Wi-Fi password and RADIUS key, so they are not written to the log
        DCCLog.appendLog("writeToDaemonEx BEGIN");
        // Request 36 writes the settings, while request 35 reads them elsewhere in this class.
        dcc.writeToDaemonEx(username, password, ipAddress, 36, jsonSettings);
        DCCLog.appendLog("writeToDaemonEx END");
        try {
            // Pauses five seconds after the write before the caller tries to reconnect.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the id case-sensitively: OPEN gives NONE, WPAPSK, WPA2PSK and WPA2 give AES, and
     * WPAPSKWPA2PSK and WPA1WPA2 give TKIPAES; any other id leaves encrypType as it was. The
     * return value is always null.
     */
    private String getEncrypType() {
        if (newValue.equals("OPEN")) {
            encrypType = "NONE";
        } else if (newValue.equals("WPAPSK") || newValue.equals("WPA2PSK") || newValue.equals("WPA2")) {
            encrypType = "AES";
        } else if (newValue.equals("WPAPSKWPA2PSK") || newValue.equals("WPA1WPA2")) {
            encrypType = "TKIPAES";
        }
        return null;
    }

    private String getRekeyInterval() {
        String rekeyInterval = null;
        if (wifiSetting != null) {
            try {
                rekeyInterval = wifiSetting.getString("RekeyInterval");
            } catch (JSONException e) {
            }
        }
        return rekeyInterval;
    }

    /**
     * Also stores the result in authMode, the baseline checkIfSettingsAreSetup compares against.
     */
    private String getNetworkAuthentication() {
        authMode = null;
        if (wifiSetting != null) {
            try {
                authMode = wifiSetting.getJSONArray(getMbssidKey()).getJSONObject(0).getString("AuthMode");
            } catch (JSONException e) {
            }
        }
        return authMode;
    }

    /**
     * Rereads the settings after the save and returns true only if the key or the auth mode now
     * differs from the values loaded at start; equal values or a JSON error give false. For
     * example, switching WPA2PSK to WPAPSKWPA2PSK with the same key gives true.
     */
    private boolean checkIfSettingsAreSetup() {
        String newJSStr = dcc.readFromDaemon(username, password, ipAddress, 35);

        try {
            JSONObject newWifiJs = new JSONObject(newJSStr);
            String newPass = newWifiJs.getJSONArray(getMbssidKey()).getJSONObject(0).getString("WPAPSK");
            String newAuthModeName = newWifiJs.getJSONArray(getMbssidKey()).getJSONObject(0).getString("AuthMode");
            if (wifiPassword.equals(newPass) && newAuthModeName.equals(authMode)) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    private class WifiSecuritySaving extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog progress = null;
        /**
         * Copied from the field on the UI thread in onPreExecute, so the background thread does
         * not read the view.
         */
        String wifiPass = "";
        boolean isSettingsSetup = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = res.getString(R.string.saving_wifi_security);
            if(isFor5g){
                message = res.getString(R.string.saving_wifi_security_5g);
                
            }
            progress = new CustomDotsDialog(mainActivity, message, R.drawable.icon_wifi);
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.show();
            wifiPass = pskKeyEdit.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                updateJsonObject();
                // After the write the phone reconnects to currentSSID before the settings are
                // reread.
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                // For 5 GHz the stored configuration is reused; for 2.4 GHz the new key is set
                // first so the connection uses it.
                if(isFor5g){
                    connectionStatus = wifiConnector.connectToConfiguredWiFi();
                }else {
                    wifiConnector.setWIFIPassword(wifiPass);
                    connectionStatus = wifiConnector.connectToNewConfiguredWifi();
                }

                // The check and RPC 20 run only after a successful reconnect; otherwise
                // isSettingsSetup stays false.
                if (connectionStatus) {
                    isSettingsSetup = checkIfSettingsAreSetup();
                    dcc.CallRPCSimple(20);
                    DCCLog.appendLog("SAVE SETTINGS SECURITY");
                }
            } catch (Exception e) {
                DCCLog.appendLog("Exception 414");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();

            // The success message needs both a reconnect and a detected change; anything else
            // shows the no-connection message.
            if(connectionStatus && isSettingsSetup){
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.settings_changed), mainActivity);
            }else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }

        }
    }

    private String get2GhzPassword(){
        String jsonWIFI = null;
        do{
            jsonWIFI = dcc.readFromDaemon(username, password, ipAddress, 35);
        }while(Utils.isEmpty(jsonWIFI));
        String wifiPassword = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonWIFI);
            wifiPassword = jsonObject.getJSONArray("mbssid").getJSONObject(0).getString("WPAPSK");
        } catch (JSONException e) {
        }
        return wifiPassword;
    }

    /**
     * 5 GHz settings are read from 5G_mbssid, and 2.4 GHz settings from mbssid.
     */
    private String getMbssidKey(){
        return isFor5g ? "5G_mbssid" : "mbssid";
    }


    /**
     * True for every mode except OPEN, WPA2, WPA and WPA1WPA2, compared case-insensitively; for
     * example WPA2PSK returns true and needs a key. A null argument throws, so callers pass only
     * ids taken from authModeIds.
     */
    private boolean isPasswordProtected(String str) {
        return !str.equalsIgnoreCase("OPEN")
                && !str.equalsIgnoreCase("WPA2")
                && !str.equalsIgnoreCase("WPA")
                && !str.equalsIgnoreCase("WPA1WPA2");

    }

}
