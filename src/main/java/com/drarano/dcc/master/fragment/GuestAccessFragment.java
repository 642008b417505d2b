/*
 * Shows a guest SSID for the 2.4 GHz and 5 GHz radios of the device and lets the user turn it on
 * or off. getGuestAccess parses the device JSON into a GuestAccessMBSSID holding the SSID counts
 * and a GuestAccessData holding the guest entry. It also stores the parsed JSON in jsonObject,
 * which is the only source initAuthModeIds reads. setViewValues and setViewValues5G then either
 * show that entry or hide the panels, depending on the count. RequestGuestAccess switches the
 * count between 1 and 2, writes it to the device and reconnects to Wi-Fi; on success it redraws
 * that band, and on failure it returns to the main screen.
 */
package com.drarano.dcc.master.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.GuestAccessData;
import com.drarano.dcc.master.data.GuestAccessMBSSID;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestAccessFragment extends BaseFragment {

    private View view;
    private LinearLayout ssidPanel, passwordPanel, authenticationPanel;
    private TextView ssidEdit, authText, pswdEdit;
    private String spinnerSelectedValue;
    private WifiManager wm;
    private Object wifiListReady = new Object();

    private TextView ssidTW, authModeTW, pswdTW;
    private static final String TAG = "GuestAccessFragment";
    /* 2,4 G */
    private GuestAccessMBSSID guestAccessMBSSID;
    /**
     * Filled by getGuestAccess only when the entry at index mbssidNum - 1 exists; while it is
     * null, setViewValues leaves the views untouched.
     */
    private GuestAccessData guestAccessData;
    /* 5 G */
    private GuestAccessMBSSID guestAccessMBSSID5G;
    /**
     * The 5 GHz counterpart of guestAccessData, filled by getGuestAccess when support_5G is true;
     * setViewValues5G does nothing while it is null.
     */
    private GuestAccessData guestAccessData_5G;

    /**
     * Set to true by getGuestAccess whenever the parsed JSON has a first 5G_mbssid entry,
     * whichever band was asked for; nothing here sets it back to false.
     */
    private boolean supported_5G;
    private TextView ssidEdit_5G, authText_5G, pswdEdit_5G;
    private TextView ssidTW_5G, authModeTW_5G, pswdTW_5G;
    private TextView buttonText, buttonText_5G;
    private LinearLayout ssidPanel_5G, passwordPanel_5G, authenticationPanel_5G;
    private LinearLayout applyBtn;
    private LinearLayout add_delete_guest_access, add_delete_guest_access_5G;
    private CustomProgressDialog progress;
    /**
     * Ids from the parsed AuthAvailable list, minus SHARED, WPA, WPA2 and WPA1WPA2, built by
     * initAuthModeIds.
     */
    private List<String> authModeIds;
    private static final String AUTH_MODE = "AuthMode";
    private static final String SSID = "SSID";
    private static final String WPAPSK = "WPAPSK";
    private TextView mainHeaderTxt_5G;

    private static final String MBSSID_NUM = "mbssidNum";
    private static final String MBSSID_CUR = "mbssidCur";
    private static final String MBSSID_MAX = "mbssidMax";

    /**
     * The last JSON parsed by getGuestAccess; initAuthModeIds reads AuthAvailable from it, so it
     * finds no ids until a parse has run.
     */
    private JSONObject jsonObject;

    private int timeout = 120;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.guest_access, container, false);
        wm = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);

        // isGuestAccessSupported is only reached when guestAccessData is set, so guestAccessMBSSID
        // must be set by then as well. Otherwise the fragment pops itself and tells the user with
        // both a toast and a dialog.
        if (Utils.isNull(guestAccessData) || isGuestAccessSupported()) {
            // Runs before the views are bound; it only yields ids if jsonObject has already been
            // parsed.
            initAuthModeIds();

            ssidPanel = (LinearLayout) view.findViewById(R.id.guest_access_ssid_panel_id);
            passwordPanel = (LinearLayout) view.findViewById(R.id.guest_access_pswd_panel_id);
            authenticationPanel = (LinearLayout) view.findViewById(R.id.guest_access_auth_type_panel_id);
            ssidEdit = (TextView) view.findViewById(R.id.guest_access_ssid_edit_id);
            authText = (TextView) view.findViewById(R.id.guest_access_auth_mode_spinner_id);
            pswdEdit = (TextView) view.findViewById(R.id.guest_access_pswd_edit_id);
            ssidTW = (TextView) view.findViewById(R.id.guest_access_ssid_tw_id);
            authModeTW = (TextView) view.findViewById(R.id.guest_access_auth_mode_tw_id);
            pswdTW = (TextView) view.findViewById(R.id.guest_access_pswd_tw_id);
            setViewValues();

        } else {
            mainActivity.onBackPressed();
            Toast.makeText(mainActivity, res.getString(R.string.guest_access_not_supported), Toast.LENGTH_LONG).show();
            DialogUtils.buildMessageDialogDefault(res.getString(R.string.guest_access_not_supported), mainActivity);
        }

        return view;
    }

    /**
     * Returns null for empty data, and the new, unfilled GuestAccessMBSSID if the text is not
     * JSON. Each count is read on its own, so a missing key leaves only that count unset. The
     * guest entry is the mbssid (or 5G_mbssid) element at index mbssidNum - 1: with mbssidNum 2 it
     * is element 1. If the count is missing it stays 0, index -1 throws, and the counts are
     * returned without any GuestAccessData being created.
     */
    private GuestAccessMBSSID getGuestAccess(String data, boolean support_5G) {
        GuestAccessMBSSID guestAccessMBSSID = null;

        try {
            if (!Utils.isEmpty(data)) {
                guestAccessMBSSID = new GuestAccessMBSSID();
                // Stored in the field rather than a local, so initAuthModeIds reads the same JSON.
                jsonObject = new JSONObject(data);
            } else return guestAccessMBSSID;

        } catch (JSONException e) {
            return guestAccessMBSSID;
        }

        int mbssidNum = 0;
        try {
            // Both bands share one JSON object and are told apart by the 5G_ key prefix.
            mbssidNum = jsonObject.getInt(support_5G ? "5G_mbssidNum" : MBSSID_NUM);
            guestAccessMBSSID.setMbssidNum(mbssidNum);
        } catch (JSONException e) {
        }

        try {
            int mbssidCur = jsonObject.getInt(support_5G ? "5G_mbssidCur" : MBSSID_CUR);
            guestAccessMBSSID.setMbssidCur(mbssidCur);
        } catch (JSONException e) {
        }

        try {
            int mbssidMax = jsonObject.getInt(support_5G ? "5G_mbssidMax" : MBSSID_MAX);
            guestAccessMBSSID.setMbssidMax(mbssidMax);
        } catch (JSONException e) {
        }

        JSONArray guestAccessJsonArray;
        JSONObject guestAccessJsonObject;
        try {
            guestAccessJsonArray = jsonObject.getJSONArray(support_5G ? "5G_mbssid" : "mbssid");
            guestAccessJsonObject = guestAccessJsonArray.getJSONObject(mbssidNum - 1);
            // The data object is replaced only after the entry is found, so an earlier
            // guestAccessData survives a failed lookup.
            if (support_5G) guestAccessData_5G = new GuestAccessData();
            else guestAccessData = new GuestAccessData();
        } catch (JSONException e) {
            return guestAccessMBSSID;
        }

        try {
            // 5 GHz is supported when the first 5G entry exists
            jsonObject.getJSONArray("5G_mbssid").getJSONObject(0);
            supported_5G = true;

        } catch (JSONException e) {
        }

        // AuthMode, SSID and WPAPSK are read one at a time, so a missing key leaves only that
        // value unset and the others are still stored.
        try {
            String authMode = guestAccessJsonObject.getString(AUTH_MODE);
            if (support_5G) guestAccessData_5G.setAuthType(authMode);
            else guestAccessData.setAuthType(authMode);
        } catch (JSONException e) {
        }

        try {
            String ssidStr = guestAccessJsonObject.getString(SSID);
            if (support_5G) guestAccessData_5G.setSSID(ssidStr);
            else guestAccessData.setSSID(ssidStr);

        } catch (JSONException e) {
        }

        try {
            String wpapskStr = guestAccessJsonObject.getString(WPAPSK);
            if (support_5G) guestAccessData_5G.setPassword(wpapskStr);
            else guestAccessData.setPassword(wpapskStr);

        } catch (JSONException e) {
        }

        return guestAccessMBSSID;
    }

    /**
     * The SSID and auth panels follow visibility together. The password panel follows only when
     * the auth mode counts as password protected, and the stored password is copied in only when
     * non-empty, so an empty one never clears the field.
     */
    private void enableGuestAccessView(int visibility) {
        ssidPanel.setVisibility(visibility);

        if (!Utils.isNull(guestAccessData)) {

            if (isPasswordProtected(guestAccessData.getAuthMode())) {
                passwordPanel.setVisibility(visibility);

                if (!Utils.isEmpty(guestAccessData.getPassword())) {
                    pswdEdit.setText(guestAccessData.getPassword());
                }
            }

        }

        authenticationPanel.setVisibility(visibility);
    }

    /**
     * Applies the same rules as enableGuestAccessView to the 5 GHz panels and guestAccessData_5G.
     */
    private void enableGuestAccessView5G(int visibility) {
        ssidPanel_5G.setVisibility(visibility);

        if (!Utils.isNull(guestAccessData_5G)) {

            if (isPasswordProtected(guestAccessData_5G.getAuthMode())) {
                passwordPanel_5G.setVisibility(visibility);

                if (!Utils.isEmpty(guestAccessData_5G.getPassword())) {
                    pswdEdit_5G.setText(guestAccessData_5G.getPassword());
                }
            }

        }

        authenticationPanel_5G.setVisibility(visibility);
    }

    /**
     * Rebuilds the list on each call. With AuthAvailable ids OPEN, WPA2 and WPA2PSK it keeps OPEN
     * and WPA2PSK; comparisons ignore case. A JSON error stops the loop and keeps the ids taken so
     * far.
     */
    private void initAuthModeIds() {
        authModeIds = new ArrayList<String>();

        if (jsonObject != null) {

            try {
                JSONArray data = jsonObject.getJSONArray("AuthAvailable");

                for (int i = 0; i < data.length(); i++) {
                    String id = data.getJSONObject(i).getString("Id");

                    if (!id.equalsIgnoreCase("SHARED")
                            && !id.equalsIgnoreCase("WPA")
                            && !id.equalsIgnoreCase("WPA2")
                            && !id.equalsIgnoreCase("WPA1WPA2")) {
                        authModeIds.add(id);
                    }
                }

            } catch (JSONException e) {
                Log.e("WIFISecurityFragment", e.toString());
            }
        }
    }

    /**
     * True for an empty mode or for any mode other than OPEN, WPA, WPA2 and WPA1WPA2, ignoring
     * case: WPA2PSK gives true and open gives false. The empty test runs first, so
     * equalsIgnoreCase is not reached for an empty mode.
     */
    private boolean isPasswordProtected(String authMode) {
        return Utils.isEmpty(authMode) || (!authMode.equalsIgnoreCase("OPEN")
                && !authMode.equalsIgnoreCase("WPA2")
                && !authMode.equalsIgnoreCase("WPA")
                && !authMode.equalsIgnoreCase("WPA1WPA2"));
    }

    private void setViewValues() {
        if (!Utils.isNull(guestAccessData)) {
            int mbssidNum = guestAccessMBSSID.getMbssidNum();
            // With a count above 1 the entry's SSID and auth mode are shown and the button offers
            // deletion; with 1 or 0 the panels are hidden and the button offers to add one.
            if (mbssidNum > 1) {

                enableGuestAccessView(View.VISIBLE);
                buttonText.setText(res.getString(R.string.delete_guest_access));

                ssidEdit.setText(guestAccessData.getSSID());
                authText.setText(guestAccessData.getAuthMode());
            } else {
                enableGuestAccessView(View.GONE);
                buttonText.setText(res.getString(R.string.add_guest_access));

            }
        }
    }


    /**
     * The 5 GHz twin of setViewValues; in the add case it also makes buttonText_5G visible.
     */
    private void setViewValues5G() {
        if (!Utils.isNull(guestAccessData_5G)) {
            int mbssidNum_5G = guestAccessMBSSID5G.getMbssidNum();
            if (mbssidNum_5G > 1) {

                enableGuestAccessView5G(View.VISIBLE);
                buttonText_5G.setText(res.getString(R.string.delete_guest_access_5G));

                ssidEdit_5G.setText(guestAccessData_5G.getSSID());
                authText_5G.setText(guestAccessData_5G.getAuthMode());
            } else {
                enableGuestAccessView5G(View.GONE);
                buttonText_5G.setVisibility(View.VISIBLE);
                buttonText_5G.setText(res.getString(R.string.add_guest_access_5G));

            }
        }
    }

    /**
     * Builds the write body from the new count and the current mbssidCur. On 2.4 GHz, mbssidNum 2
     * with mbssidCur 1 gives {"Radio":true,"mbssidNum":2,"mbssidCur":1}; the 5 GHz form uses
     * 5G_mbssidNum and 5G_mbssidCur and needs guestAccessMBSSID5G to be set.
     */
    private String updateGuestAccess(int mbssidNum, boolean support_5G) {

        return support_5G ? "{\"Radio\":true,\"5G_mbssidNum\":" + mbssidNum + ",\"5G_mbssidCur\":" + guestAccessMBSSID5G.getMbssidCur() + "}"
                : "{\"Radio\":true,\"mbssidNum\":" + mbssidNum + ",\"mbssidCur\":" + guestAccessMBSSID.getMbssidCur() + "}";
    }

    /**
     * True only when mbssidMax exceeds 1; guestAccessMBSSID must be set before this is called.
     */
    private boolean isGuestAccessSupported() {
        return guestAccessMBSSID.getMbssidMax() > 1;
    }

    /**
     * Toggles one band's guest SSID off the UI thread, with a non-cancelable progress dialog shown
     * from onPreExecute until onPostExecute.
     */
    class RequestGuestAccess extends AsyncTask<Void, Void, Void> {

        boolean isWifiConnected = false, isConnectedToDevice, isDeviceAlive, connectionStatus;
        String deviceResStr;
        String newJson;
        boolean isFiveGSetup;

        public RequestGuestAccess(boolean isFiveGSetup) {
            this.isFiveGSetup = isFiveGSetup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            progress.setCancelable(false);

            progress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A count above 1 is written as 1 and any other count as 2, so each run switches the
            // band between one SSID and two.
            if (isFiveGSetup) {
                if (guestAccessMBSSID5G.getMbssidNum() > 1)
                    newJson = updateGuestAccess(1, true);
                else
                    newJson = updateGuestAccess(2, true);
            } else {
                if (guestAccessMBSSID.getMbssidNum() > 1)
                    newJson = updateGuestAccess(1, false);
                else
                    newJson = updateGuestAccess(2, false);
            }

            // Request 39 carries the new count; its result is not checked before the reconnect.
            dcc.writeToDaemonEx(username, password, ipAddress,
                    39, newJson);

            try {
                // Pauses 4 s before reconnecting to currentSSID; an interrupt only ends the pause
                // early.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            Log.e(TAG, "Current SSID " + currentSSID);
            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);

            // Request 20 and the log line run only after a successful reconnect; a failure skips
            // both and makes onPostExecute go to the main screen.
            connectionStatus = wifiConnector.connectToConfiguredWiFi();
            if (connectionStatus) {
                dcc.CallRPCSimple(20);

                DCCLog.appendLog("SAVE SETTINGS BASIC");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progress.dismiss();
            if (connectionStatus) {

                // Redraws only the band that was changed, from the values held in the fields.
                if (isFiveGSetup) setViewValues5G();
                else setViewValues();

            } else {
                // Clears the back stack before pushing the main screen, so Back cannot return
                // here.
                mainActivity.fragmentStack.removeAllElements();
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }

        }
    }

}
