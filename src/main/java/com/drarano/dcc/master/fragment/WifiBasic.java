/*
 * Loads a device's basic Wi-Fi settings through daemon reads, lets the user edit SSID, country,
 * channel and wireless mode, and writes them back. onCreateView inflates the layout, binds views
 * and listeners, then starts LoadView. LoadView reads the current settings and the country,
 * channel and mode lists in the background, remembers where each current value sits in its list,
 * and then fills the spinners or shows a no-connection dialog. Spinner listeners copy each choice
 * into the selected* fields, which the save button's BasicSettingSaving task sends with
 * writeToDaemonEx before reconnecting the phone. The is_for_5g argument switches JSON keys, header
 * text and progress messages to the 5G variant.
 */
package com.drarano.dcc.master.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.SpinnerAdapter;
import com.drarano.dcc.adapter.WirelessSpinnerAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.Country;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.ModeAvailable;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.InitWiFiJsons;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiBasic extends BaseFragment {

    /**
     * countryCode, channelValue and wirelessModeValue hold the device's current values and are
     * only compared against list entries to find spinner positions; the selected* fields hold the
     * user's choices and are what the save task sends.
     */
    private String ssidValue, authMode, selectedWirelessMode, selectedChannel, selectedCounty, selectedChannelValue,
            countryCode = null, channelValue = null, wirelessModeValue = null;
    private EditText ssid;
    private Spinner country, channel, wirelessMode;

    private View view;
    private LinearLayout save, cancelBtn, headerWizardBtn;
    private TextView saveTxt, cancelTxt;
    private JSONObject jsonObj;
    private Bundle bundle;
    private Service service;
    private WifiManager wifiManager;
    private List<ScanResult> wifiList;
    private List<String> wifiChannelsList;
    private List<Country> wifiCountryList;
    private List<ModeAvailable> wifiWirelessMode;
    /**
     * Each index stays null until a list entry equals the matching current value, so a value
     * missing from its list leaves that spinner at its default position.
     */
    private Integer countryIndex = null, channelIndex = null, wirelessModeIndex = null;

    private ArrayAdapter countrySpinnerAdapter, wirelessModeSpinnerAdapter;
    private ArrayAdapter<String> channelSpinnerAdapter;
    private String jsonWIFI = null;
    private CustomDotsDialog progress = null;
    private Boolean connectionStatus = false;
    private boolean isCheckedWiFi;
    private TextInputLayout ssidPanelTil;
    private WiFiData wifiData;
    /**
     * Stays false when the fragment has no arguments, so the non-5G keys and texts are the
     * default.
     */
    boolean isFor5g;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.wifi_basic_settings);
        view = inflater.inflate(R.layout.wifi_basic, container, false);

        // This local variable shadows the bundle field, which is never assigned here.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFor5g = bundle.getBoolean("is_for_5g");
            if (isFor5g) {
                mainActivity.mainHeaderTxt.setText(R.string.wifi_basic_settings_5g);
            }
        }

        initView();
        initListeners();
        // The background load starts before wifiManager and wifiList are set; LoadView does not
        // read either of them.
        new LoadView().execute();

        wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiList = Collections.synchronizedList(new ArrayList<ScanResult>());
        return view;
    }

    private void initView() {
        ssid = (EditText) view.findViewById(R.id.basic_ssid_edit_id);
        country = (Spinner) view.findViewById(R.id.basic_country_spinner_id);
        channel = (Spinner) view.findViewById(R.id.basic_channel_spinner_id);
        wirelessMode = (Spinner) view.findViewById(R.id.basic_wireless_mode);
        save = (LinearLayout) view.findViewById(R.id.basic_wifi_save_btn_id);
        cancelBtn = (LinearLayout) view.findViewById(R.id.basic_wifi_cancel_btn_id);
        ssidPanelTil = (TextInputLayout) view.findViewById(R.id.ssid_panel_til);
    }

    private void initListeners() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text replaces the SSID loaded from the device, and BasicSettingSaving
                // reads this field rather than the EditText.
                ssidValue = ssid.getText().toString();
                // An empty SSID only shows the required-field error, and nothing is written to the
                // device.
                if (!Utils.isEmpty(ssidValue)) {
                    ssidPanelTil.setErrorEnabled(false);
                    new BasicSettingSaving().execute();
                } else {
                    ssidPanelTil.setErrorEnabled(true);
                    ssidPanelTil.setError(res.getString(R.string.error_message_required_field));
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes straight into wifiChannelsList because the channel adapter
                // is built from that same list; selectedChannel stays null until a selection event
                // fires.
                selectedChannel = wifiChannelsList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        wirelessMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the mode Id, not its display name, because the Id is the value the save
                // JSON carries.
                selectedWirelessMode = wifiWirelessMode.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the country code, not the name, for the save JSON.
                selectedCounty = wifiCountryList.get(i).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Method to initialize and access items from spinner
     */
    private void initChannelSpinner() {
        // The adapter is only built for a non-empty list; with a null channelIndex the spinner
        // keeps its first item.
        if (!Utils.isEmpty(wifiChannelsList)) {
            channelSpinnerAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, wifiChannelsList);
            channelSpinnerAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
            channel.setAdapter(channelSpinnerAdapter);
            if (channelIndex != null) {
                channel.setSelection(channelIndex);
            }
        }
    }

    private void initWiFiChannelsList() {
        // Channels come from daemon record 37; an empty reply leaves wifiChannelsList as it was,
        // which on first load is null and makes LoadView show the no-connection dialog.
        String channelsStr = new DCCFunctions().readFromDaemon(username, password, ipAddress, 37);
        if (!Utils.isEmpty(channelsStr)) {
            wifiChannelsList = new ArrayList<>();
            JSONArray channels;
            try {
                JSONObject jsonObj = new JSONObject(channelsStr);
                // The 5G fragment reads its own channel array from the same reply.
                if (isFor5g) {
                    channels = jsonObj.getJSONArray("5G_ChannelList");
                } else {
                    channels = jsonObj.getJSONArray("ChannelList");
                }
                for (int i = 0; i < channels.length(); i++) {
                    String ch = channels.getString(i);
                    // For example, with channelValue "b" and channels ["a","b","c"], channelIndex
                    // becomes 1 and the spinner opens on "b".
                    if (ch.equals(channelValue)) {
                        channelIndex = i;
                    }
                    wifiChannelsList.add(ch);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to initialize and access items from spinner
     */
    private void initCountrySpinner() {
        // Same pattern as the channel spinner, using the SpinnerAdapter built on Country items.
        if (!Utils.isEmpty(wifiCountryList)) {
            countrySpinnerAdapter = new SpinnerAdapter(mainActivity, R.layout.spinner_item, wifiCountryList);
            countrySpinnerAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
            country.setAdapter(countrySpinnerAdapter);
            if (countryIndex != null) {
                country.setSelection(countryIndex);
            }
        }
    }

    private void initWiFiCountriesList() {
        // Countries come from daemon record 38, each as an object with "code" and "name".
        String countriesStr = dcc.readFromDaemon(username, password, ipAddress, 38);
        if (!Utils.isEmpty(countriesStr)) {
            wifiCountryList = new ArrayList<>();
            JSONArray countries;
            try {
                JSONObject jsonObj = new JSONObject(countriesStr);
                countries = jsonObj.getJSONArray("CountryList");
                for (int i = 0; i < countries.length(); i++) {
                    Country countryItem = new Country();
                    String code = countries.getJSONObject(i).getString("code");
                    // The device's country code picks the spinner position; the code, not the
                    // name, is matched.
                    if (code.equals(countryCode)) {
                        countryIndex = i;
                    }
                    countryItem.setCode(code);
                    countryItem.setName(countries.getJSONObject(i).getString("name"));
                    wifiCountryList.add(countryItem);
                }
            } catch (JSONException jException) {
            }
        }
    }

    private void initWirelessModeSpinner() {
        // Same pattern as the other spinners, using WirelessSpinnerAdapter on ModeAvailable items.
        if (!Utils.isEmpty(wifiWirelessMode)) {
            wirelessModeSpinnerAdapter = new WirelessSpinnerAdapter(mainActivity, R.layout.spinner_item, wifiWirelessMode);
            wirelessModeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
            wirelessMode.setAdapter(wirelessModeSpinnerAdapter);
            if (wirelessModeIndex != null) {
                wirelessMode.setSelection(wirelessModeIndex);
            }
        }
    }

    private void initWirelessModeList() {
        // The mode list comes from record 35, the same record that holds the current settings,
        // under a band-specific key.
        String wirelessModeStr = new DCCFunctions().readFromDaemon(username, password, ipAddress, 35);
        if (!Utils.isEmpty(wirelessModeStr)) {
            wifiWirelessMode = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(wirelessModeStr);
                JSONArray modes;
                if (isFor5g) {
                    modes = jsonObj.getJSONArray("5G_ModeAvailable");
                } else {
                    modes = jsonObj.getJSONArray("ModeAvailable");
                }
                for (int i = 0; i < modes.length(); i++) {
                    ModeAvailable modeItem = new ModeAvailable();
                    String id = modes.getJSONObject(i).getString("Id");
                    // Matches on "Id", the same value LoadView read as the current wireless mode.
                    if (id.equals(wirelessModeValue)) {
                        wirelessModeIndex = i;
                    }
                    modeItem.setId(id);
                    modeItem.setName(modes.getJSONObject(i).getString("Name"));
                    wifiWirelessMode.add(modeItem);
                }

            } catch (JSONException jException) {
                jException.printStackTrace();
            }
        }
    }

    /**
     * Names the array whose first entry holds the SSID and AuthMode for the selected band.
     */
    private String getMbssidKey() {
        return isFor5g ? "5G_mbssid" : "mbssid";
    }

    /**
     * Runs the loading sequence: a progress dialog on the UI thread, all daemon reads in the
     * background, then the UI is filled on the UI thread.
     */
    class LoadView extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog loadingProgress = null;

        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        private void initWIFISetting() {
            try {
                // The reply is kept in the jsonWIFI field because doInBackground checks it to
                // decide whether to load the lists.
                jsonWIFI = dcc.readFromDaemon(username, password, ipAddress, 35);
                if (!Utils.isEmpty(jsonWIFI)) {
                    JSONObject jsonObject = new JSONObject(jsonWIFI);
                    // A missing key throws JSONException, which skips the remaining assignments,
                    // so later values stay null.
                    countryCode = (String) jsonObject.get("CountryCode");
                    if (isFor5g) {
                        channelValue = (String) jsonObject.get("5G_Channel");
                        wirelessModeValue = (String) jsonObject.get("5G_WirelessMode");
                    } else {
                        channelValue = (String) jsonObject.get("Channel");
                        wirelessModeValue = (String) jsonObject.get("WirelessMode");
                    }
                    // Only the first entry of the band's SSID array is used.
                    ssidValue = jsonObject.getJSONArray(getMbssidKey()).getJSONObject(0).getString("SSID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initWIFISetting();
            // The three lists are only fetched when the settings read returned data; otherwise
            // they stay null.
            if (!Utils.isEmpty(jsonWIFI)) {
                initWiFiCountriesList();
                initWiFiChannelsList();
                initWirelessModeList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingProgress.dismiss();
            // All three lists must be non-empty; if any one failed, nothing is filled and the
            // no-connection dialog is shown.
            if (!Utils.isEmpty(wifiCountryList) && !Utils.isEmpty(wifiChannelsList) && !Utils.isEmpty(wifiWirelessMode)) {
                // The SSID field is only filled here, so a failed load leaves it empty and saving
                // is blocked until the user types one.
                ssid.setText(ssidValue);
                initCountrySpinner();
                initChannelSpinner();
                initWirelessModeSpinner();
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }

    /**
     * Save sequence: write the new settings to record 35, wait, reconnect the phone to the
     * network, and trigger RPC 20 only if the reconnect succeeded.
     */
    private class BasicSettingSaving extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            String message = res.getString(R.string.saving_wifi_basic);
            if (isFor5g) {
                message = res.getString(R.string.saving_wifi_basic_5g);
            }
            progress = new CustomDotsDialog(mainActivity, message,
                    R.drawable.icon_wifi);
            // Not cancellable, so it stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.show();
        }

        /**
         * Polls record 35 with no delay or limit until a non-empty reply arrives, then reads
         * WPAPSK from the first "mbssid" entry for both bands; it returns null if parsing fails.
         */
        private String getPassword() {
            String wifiPassword = null;
            while (true) {
                jsonWIFI = dcc.readFromDaemon(username, password, ipAddress, 35);
                if (!Utils.isEmpty(jsonWIFI)) {
                    break;
                }
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonWIFI);
                wifiPassword = jsonObj.getJSONArray("mbssid").getJSONObject(0).getString("WPAPSK");
            } catch (JSONException e) {
            }
            return wifiPassword;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String json;
            try {
                // If record 67 returns empty, the loop polls record 35 once a second instead; an
                // empty reply there makes the JSONObject constructor throw, which ends the task
                // through the outer catch.
                String jsons = dcc.readFromDaemon(username, password, ipAddress, 67);
                while (true) {
                    if (!Utils.isEmpty(jsons)) {
                        break;
                    }
                    jsons = dcc.readFromDaemon(username, password, ipAddress, 35);
                    jsonObj = new JSONObject(jsons);
                    authMode = jsonObj.getJSONArray(getMbssidKey()).getJSONObject(0).getString("AuthMode");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

                // The password is read before the write, so the reconnect below uses the password
                // the device has before the new settings are applied.
                String wifiPassword = getPassword();

                // The request is built from the fields: the SSID from the save click and the
                // spinner selections, each of which may still be null if no selection event fired.
                if (isFor5g) {
                    json = InitWiFiJsons.initWiFiBasicJsonAdv5g(ssidValue, selectedChannel, selectedCounty, selectedWirelessMode);
                } else {
                    json = InitWiFiJsons.initWiFiBasicJsonAdv(ssidValue, selectedChannel, selectedCounty, selectedWirelessMode);
                }
                DCCLog.appendLog("writeToDaemonEx  " + json + " BEGIN");
                // The same message is logged before and after the write, so the log does not
                // separate the two points.
                dcc.writeToDaemonEx(username, password, ipAddress, 35, json);
                DCCLog.appendLog("writeToDaemonEx  " + json + " BEGIN");
                // Waits five seconds after the write before trying to reconnect.
                Thread.sleep(5000);
                // The 5G path reconnects to the currently stored SSID with no password set; the
                // other path joins the new SSID using the password read above.
                if (isFor5g) {
                    WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                    connectionStatus = wifiConnector.connectToConfiguredWiFi();
                } else {
                    WIFIConnector wifiConnector = new WIFIConnector(mainActivity, ssidValue);
                    wifiConnector.setWIFIPassword(wifiPassword);
                    connectionStatus = wifiConnector.connectToNewConfiguredWifi();
                }
                // RPC 20 runs only after the phone reconnects successfully.
                if (connectionStatus) {
                    dcc.CallRPCSimple(20);
                    DCCLog.appendLog("SAVE SETTINGS BASIC");
                }
                DCCLog.appendLog("Connection status " + connectionStatus);
                // For the non-5G case the new SSID is stored even when the reconnect failed.
                if (!isFor5g) {
                    currentSSID = ssidValue;
                    changePrefs();
                }

            } catch (Exception ex) {
                Log.e(" AVA ===== ", ex.toString());
                ex.printStackTrace();
                DCCLog.appendLog("Exception 233");
            }
            return null;
        }

        private void changePrefs() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ssid", currentSSID);
            // commit writes synchronously, which is acceptable here because this runs on the
            // background thread.
            editor.commit();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // connectionStatus decides the message, so a write that succeeded but could not
            // reconnect is still reported as no connection.
            if (connectionStatus) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.settings_changed), mainActivity);
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }
}
