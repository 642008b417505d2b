/*
 * Lists the guest networks held in a device's JSON data and lets the user add one, remove some, or
 * change one guest password. LoadView fills guestAccessStr from the fragment arguments or a daemon
 * read, parses it into guestAccessList, then sets the list adapter and the add and delete button
 * states. Add and delete both set isAdd and run RequestGuestAccess, which sends a new mbssidNum
 * (or, over HTTP, a full guest JSON), waits, reconnects to currentSSID and rereads the data.
 * ChangePasswordTask edits one entry's WPAPSK in the cached jsonObject and writes it back. The
 * fields guestAccessStr, jsonObject, guestAccessList and guestAccessMBSSID are filled by the parse
 * methods and read by the tasks and handlers, so a parse must run before those use them.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.GuestAccessAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomEditTextDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.GuestAccessData;
import com.drarano.dcc.master.data.GuestAccessMBSSID;
import com.drarano.dcc.master.data.ProgressUpdateObj;
import com.drarano.dcc.master.data.WiFiGuestData;
import com.drarano.dcc.master.data.WiFiGuestDataItem;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.InitGuestJson;
import com.drarano.dcc.utils.RandomString;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestAccess24GFragment extends BaseFragment{
    private View view;
    private CustomDotsDialog progress;
    /**
     * Raw JSON text of the guest data, from the arguments or getGuestAccessStr; both parse methods
     * read only this field.
     */
    String guestAccessStr;
    /**
     * Last document parsed by getGuestAccessList or getGuestAccessMBSSID; ChangePasswordTask edits
     * this object and sends it back whole.
     */
    private JSONObject jsonObject;
    private GuestAccessData guestAccessData;
    private GuestAccessMBSSID guestAccessMBSSID;
    /**
     * Holds entries 1 to n of the "mbssid" array. It is replaced only by a parse that gets as far
     * as the array, so an empty or unparseable string leaves the previous list.
     */
    private ArrayList<GuestAccessData> guestAccessList;
    private LinearLayout addBtn;
    private LinearLayout deleteBtn;
    private TextView deleteBtnTxt;
    private TextView addBtnTxt;
    private WifiManager wifiManager;
    private ListView listView;
    GuestAccessAdapter guestAccessAdapter;
    CustomEditTextDialog dialog;
    private List<String> authModeIds;
    private CardView guestAccessCardview;
    /**
     * New mbssidNum worked out in the delete dialog and sent by RequestGuestAccess when isAdd is
     * false.
     */
    private int currentMBSSIDNUM;
    private Object wifiListReady = new Object();
    /**
     * Set by the add and delete handlers just before RequestGuestAccess starts; the task reads it
     * to pick its dialog title, its write path and its result handling.
     */
    boolean isAdd = false;
    private int timeout = 120;

    private static final String TAG = "GuestAccessFragment";

    /**
     * SSID, WPAPSK and AuthMode are keys of each "mbssid" array entry, while the three mbssid keys
     * are top-level counts of the same document.
     */
    private static final String SSID = "SSID";
    private static final String WPAPSK = "WPAPSK";
    private static final String AUTH_MODE = "AuthMode";
    private static final String MBSSID_NUM = "mbssidNum";
    private static final String MBSSID_CUR = "mbssidCur";
    private static final String MBSSID_MAX = "mbssidMax";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.guest_access2_4, container, false);
        wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Views are looked up before LoadView starts, because its onPostExecute sets the adapter,
        // the card visibility and the button colours.
        initView();
        new LoadView().execute();
        // The task is already running, but its onPostExecute is queued on this UI thread, so the
        // listeners are in place before any result is shown.
        initListeners();

        return view;
    }

    /**
     * Enable or disable the add and delete buttons depending on the current guest networks
     * @param isNew reload the guest access data from the device first
     */
    private void decideViewBtnsState(boolean isNew){
        // With isNew the daemon read runs on the calling thread; every caller in this class passes
        // false.
        if(isNew){
            getGuestAccessStr();
        }
        // Reparses guestAccessStr; an empty string keeps the previous guestAccessMBSSID, which is
        // null until one parse succeeds.
        getGuestAccessMBSSID();

        // Add is disabled when no data was read or the count equals the maximum exactly.
        if(guestAccessMBSSID == null || guestAccessMBSSID.getMbssidNum() == guestAccessMBSSID.getMbssidMax()){
            addBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
            addBtn.setClickable(false);
        }else{
            addBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
            addBtn.setClickable(true);
        }

        // Delete follows the parsed list, not mbssidNum, so the two buttons are decided from
        // different data.
        if(Utils.isEmpty(guestAccessList)){
            deleteBtn.setClickable(false);
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        }else{
            deleteBtn.setClickable(true);
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        }
    }

    private void initView(){
        addBtn = (LinearLayout) view.findViewById(R.id.add_btn);
        deleteBtn = (LinearLayout) view.findViewById(R.id.delete_btn);
        deleteBtnTxt = (TextView)  view.findViewById(R.id.delete_btn_txt);
        addBtnTxt = (TextView)  view.findViewById(R.id.add_btn_txt);
        listView = (ListView) view.findViewById(R.id.guest_access_list);
        guestAccessCardview = (CardView) view.findViewById(R.id.guest_access_cardview);
    }

    private void initListeners(){
        //Add guest access btn
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //true == add
                isAdd = true;
                // Check if adding 1 more would exceed the MAX
                if(guestAccessMBSSID.getMbssidMax() > guestAccessMBSSID.getMbssidNum()) {
                    // With mbssidNum 2 and mbssidMax 3 the task starts; at 3 of 3 nothing runs and
                    // isAdd stays true until a delete resets it.
                    new RequestGuestAccess().execute();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as decideViewBtnsState: with no parsed entries there is nothing to
                // offer for removal.
                if (Utils.isEmpty(guestAccessList)) {
                    return;
                }
                // custom dialog
                final Dialog dialog = new Dialog(mainActivity);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_guest_del);

                TextView textView = (TextView) dialog.findViewById(R.id.guest_access_del_description);
                textView.setText(R.string.select_number_of_guest_access);

                final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.guest_deleted_count);
                 RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.guest_deleted_count_0);
                RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.guest_deleted_count_1);
                RadioButton radioButton3 = (RadioButton) dialog.findViewById(R.id.guest_deleted_count_2);

                // One entry hides the choices and asks for a plain confirmation, two or three show
                // that many buttons, and any other size keeps the layout's own visibility.
                if(guestAccessList.size() == 1){
                    radioGroup.setVisibility(View.GONE);
                    textView.setText(R.string.sure_to_delete_guest_access);
                }else if(guestAccessList.size() == 2){
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                }else if(guestAccessList.size() == 3){
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                }

                LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
                // if confirm button is clicked, remove the selected number of guest networks
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dialog
                        dialog.dismiss();
                        // false == remove
                        isAdd = false;

                        // indexOfChild counts every child of the group, so idx matches the button
                        // order only while the group holds just these buttons in this order.
                        int radioButtonID = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(radioButtonID);
                        int idx = radioGroup.indexOfChild(radioButton);

                        // No checked button gives an id whose lookup fails, so idx is -1 and is
                        // treated as the first choice; with one entry and the group hidden this
                        // always sends 1.
                        if (idx == -1) idx = 0;

                        // With three entries and the second button checked, idx is 1 and the new
                        // mbssidNum is 3 - 1 = 2.
                        currentMBSSIDNUM = (guestAccessList.size() - idx);
                        //Send request for update
                        new RequestGuestAccess().execute();
                    }
                });

                // Cancel dialog
                LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Get Guest Access data from device as String
     */
    public void getGuestAccessStr(){
        // Blocking read from the device; callers in this class run it from a background task. The
        // result overwrites guestAccessStr even when it is empty, and the parse methods then keep
        // their previous results.
        guestAccessStr = dcc.readFromDaemon(username, password, ipAddress, 35);
    }

    /**
     * Convert the Guest Access String to ArrayList of GuestAccessData
     * @param isNew reload the guest access data from the device first
     */
    private ArrayList<GuestAccessData> getGuestAccessList(boolean isNew) {
        if (isNew) {
            getGuestAccessStr();
        }

        String authMode;
        String ssidStr;
        String wpapskStr;

        try {
            // An empty string leaves guestAccessList as it was, which is null before the first
            // successful parse.
            if (!Utils.isEmpty(guestAccessStr)) {
                jsonObject = new JSONObject(guestAccessStr);

                JSONArray guestAccessJsonArray = jsonObject.getJSONArray("mbssid");
                // A fresh list for each parse, so entries from an earlier read never mix with new
                // ones.
                guestAccessList = new ArrayList<GuestAccessData>();

                /* Skip the first entry, start from index 1 */
                for (int i = 1; i < guestAccessJsonArray.length(); i++) {
                    guestAccessData = new GuestAccessData();
                    JSONObject guestAccessJsonObject = guestAccessJsonArray.getJSONObject(i);

                    // Each key is read on its own, so a missing key leaves only that field unset
                    // and the entry is still added.
                    try {
                        authMode = guestAccessJsonObject.getString(AUTH_MODE);
                        guestAccessData.setAuthType(authMode);
                    } catch (JSONException e) { }

                    try {
                        ssidStr = guestAccessJsonObject.getString(SSID);
                        guestAccessData.setSSID(ssidStr);
                    } catch (JSONException e) { }

                    try {
                        wpapskStr = guestAccessJsonObject.getString(WPAPSK);
                        guestAccessData.setPassword(wpapskStr);
                    } catch (JSONException e) { }
                    guestAccessList.add(guestAccessData);
                }
            }
        } catch (JSONException e) { }

        return guestAccessList;
    }

    /**
     * Get Guest Access MBSSID Data
     */
    private GuestAccessMBSSID getGuestAccessMBSSID() {
        try {
            if (!Utils.isEmpty(guestAccessStr)) {
                // The new object is made before parsing, so text that is not empty but cannot be
                // parsed yields an object whose counts were never set.
                guestAccessMBSSID = new GuestAccessMBSSID();
                jsonObject = new JSONObject(guestAccessStr);

                // Each count is read on its own, so a missing key leaves only that count unset.
                try {
                    int mbssidNum = jsonObject.getInt(MBSSID_NUM);
                    guestAccessMBSSID.setMbssidNum(mbssidNum);
                } catch (JSONException e) { }

                try {
                    int mbssidCur = jsonObject.getInt(MBSSID_CUR);
                    guestAccessMBSSID.setMbssidCur(mbssidCur);
                } catch (JSONException e) { }

                try {
                    int mbssidMax = jsonObject.getInt(MBSSID_MAX);
                    guestAccessMBSSID.setMbssidMax(mbssidMax);
                } catch (JSONException e) { }
            }
        } catch (JSONException e) { }

        return guestAccessMBSSID;
    }

    private boolean isPasswordProtected(String str) {
        if ((Utils.isEmpty(str) || !str.equalsIgnoreCase("OPEN")) && !str.equalsIgnoreCase("WPA2")
                && !str.equalsIgnoreCase("WPA") && !str.equalsIgnoreCase("WPA1WPA2")) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * update guest access json string just change the desired parameters in the jsonString
     * (int newValue) -> newValue for the mbssidNum parameter
     *
     * @param newValue
     * @return String
     */
    private String updateGuestAccess(int newValue) {
        // Built by hand rather than with JSONObject; for newValue 3 and mbssidCur 1 it yields
        // {"Radio":true,"mbssidNum":3,"mbssidCur":1}. guestAccessMBSSID must already be parsed.
        StringBuilder stringBuilder = new StringBuilder();
        String mbssidNum = "\"mbssidNum\":";
        String mbssidCur = "\"mbssidCur\":";

        stringBuilder.append("{");
        stringBuilder.append("\"Radio\":true,");
        stringBuilder.append(mbssidNum).append(newValue).append(",");
        stringBuilder.append(mbssidCur).append(guestAccessMBSSID.getMbssidCur());
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    /**
     * Update WiFi security of the new guest WiFi
     *
     * @param jsonStr
     */
    private boolean updateSecurityGuestAccess(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObj.getJSONArray("mbssid");
            // Only the last array entry is checked, which is where RequestGuestAccess expects the
            // network it has just added.
            String authMode = jsonArray.getJSONObject((jsonArray.length() - 1)).getString(AUTH_MODE);

            // The password is made before the check and is dropped when the entry is not OPEN.
            RandomString randomString = new RandomString(8);
            final String netPass = randomString.nextString();

            //Password not configured -> set it to WPA2 with random password
            if(!Utils.isEmpty(authMode) && authMode.equalsIgnoreCase("OPEN")) {
                // The last entry gets a PSK auth mode, the random password and AES encryption
                // together, so it is never left with a mode and no key.
                jsonArray.getJSONObject((jsonArray.length() - 1)).put(AUTH_MODE, "WPA2PSK");
                jsonArray.getJSONObject((jsonArray.length() - 1)).put(WPAPSK, netPass);
                jsonArray.getJSONObject((jsonArray.length() - 1)).put("EncrypType", "AES");

                StringBuilder updatedJson = new StringBuilder();
                // Only the "mbssid" array is sent with write code 36; the top-level counts are
                // left out of this request.
                updatedJson.append("{\"mbssid\": ").append(jsonArray.toString()).append("}");

                // Apply the JSON
                dcc.writeToDaemonEx(username, password, ipAddress, 36, updatedJson.toString());

                // True tells RequestGuestAccess that a write was sent, so it must wait and
                // reconnect again.
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // False for an entry that is not OPEN, has an empty auth mode, or when the text cannot be
        // parsed; no write happens then.
        return false;
    }

    /**
     * create HTTP WiFi guest json for the wiFi Guest creation using HTTP
     *
     * @param deviceWiFiJson
     * @param mbssid
     * @return
     */
    public String createHTTPWiFiGuestJson(String deviceWiFiJson, String mbssid) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        JSONObject currJsonObj;
        WiFiGuestData wiFiGuestData;
        List<WiFiGuestDataItem> wiFiGuestDataItems;
        WiFiGuestDataItem wiFiGuestDataItem;
        String httpGuestAccessJson = null;
        try {
            // Every key read here is required: a missing RADIUS or RekeyInterval value, or any of
            // the four per-entry keys, throws and the method returns null.
            jsonObject = new JSONObject(deviceWiFiJson);
            jsonArray = jsonObject.getJSONArray("mbssid");
            wiFiGuestData = new WiFiGuestData();
            wiFiGuestData.setMbssidNum(mbssid);

            String RADIUS_Key = jsonObject.getString("RADIUS_Key");
            wiFiGuestData.setRADIUS_Key(RADIUS_Key);

            String RADIUS_Port = jsonObject.getString("RADIUS_Port");
            wiFiGuestData.setRADIUS_Port(RADIUS_Port);

            String RADIUS_Server = jsonObject.getString("RADIUS_Server");
            wiFiGuestData.setRADIUS_Server(RADIUS_Server);

            String RekeyInterval = jsonObject.getString("RekeyInterval");
            wiFiGuestData.setRekeyInterval(RekeyInterval);

            wiFiGuestDataItems = new ArrayList<>();
            // Unlike getGuestAccessList this copies index 0 as well, because the first entry's
            // SSID is the base name for the new guest.
            for(int i = 0; i < jsonArray.length(); i++) {
                wiFiGuestDataItem = new WiFiGuestDataItem();

                currJsonObj = jsonArray.getJSONObject(i);

                String AuthMode = currJsonObj.getString(AUTH_MODE);
                wiFiGuestDataItem.setAuthMode(AuthMode);

                String DefaultKeyID = currJsonObj.getString("DefaultKeyID");
                wiFiGuestDataItem.setDefaultKeyID(DefaultKeyID);

                String SSID = currJsonObj.getString("SSID");
                wiFiGuestDataItem.setSSID(SSID);

                String WPAPSK = currJsonObj.getString("WPAPSK");
                wiFiGuestDataItem.setWPAPSK(WPAPSK);

                wiFiGuestDataItems.add(wiFiGuestDataItem);
                wiFiGuestData.setItems(wiFiGuestDataItems);
            }

            /* create next WiFi guest */
            wiFiGuestDataItem = new WiFiGuestDataItem();
            RandomString randomString = new RandomString(8);
            final String netPass = randomString.nextString();

            // The new SSID is the first entry's SSID, a dot, then the mbssid number, so "Home" and
            // "3" give "Home.3".
            wiFiGuestDataItem.setSSID(wiFiGuestData.getItems().get(0).getSSID() + "." + wiFiGuestData.getMbssidNum());
            wiFiGuestDataItem.setDefaultKeyID("0");
            // The new guest is always WPA2PSK with a random password, so the HTTP path needs no
            // second security step.
            wiFiGuestDataItem.setAuthMode("WPA2PSK");
            wiFiGuestDataItem.setWPAPSK(netPass);

            wiFiGuestDataItems.add(wiFiGuestDataItem);

            // The finished object, holding all copied entries plus the new one, is turned into the
            // request body that RequestGuestAccess sends over HTTP.
            httpGuestAccessJson = InitGuestJson.initGuestAccessStr(wiFiGuestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return httpGuestAccessJson;
    }

    /**
     * Change the password of the guest network
     * @param guestAccessData
     */
    public void createDialog(final GuestAccessData guestAccessData) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guest_network_change_pass_dialog_content);
        LinearLayout saveBtn = (LinearLayout) dialog.findViewById(R.id._save_pass_btn);
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id._cancel_btn);
        final TextInputLayout passTi = (TextInputLayout) dialog.findViewById(R.id._guest_change_pass_ti);
        final EditText passEdit = (EditText) dialog.findViewById(R.id._guest_change_pass_ti_edit);

        // Prefilled with the stored password; the save handler compares against it to skip an
        // unchanged value.
        final String oldPass = guestAccessData.getPassword();
        passEdit.setText(oldPass);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPass = passEdit.getText().toString();
                if (!Utils.isEmpty(newPass)) {
                    // A WPA passphrase must be 8 to 63 characters; a non-empty entry outside that
                    // range leaves the dialog open and sends nothing.
                    if (newPass.length() >= 8 && newPass.length() <= 63) {
                        passTi.setErrorEnabled(false);
                        passTi.setError("");

                        if(!newPass.equals(oldPass)) {
                            // An unchanged password only closes the dialog, with no request to the
                            // device.
                            new ChangePasswordTask(newPass, guestAccessList.indexOf(guestAccessData) + 1).execute();
                        }

                        dialog.dismiss();
                    }
                } else {
                    passTi.setErrorEnabled(true);
                    passTi.setError(res.getString(R.string.error_message_required_field));
                }
            }
        });

        dialog.show();
    }

    /**
     * Change the password of the guest network
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Void>{
        private String newPassword;
        private CustomProgressDialog loadingProgress = null;
        private boolean connectionStatus;
        /**
         * Index into the "mbssid" array, not into guestAccessList.
         */
        private int mbssidIndex;

        public ChangePasswordTask(String newPassword, int mbssidIndex) {
            this.newPassword = newPassword;
            this.mbssidIndex = mbssidIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Not cancelable, so the user waits for the write and the reconnect to finish.
            loadingProgress.setCancelable(false);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // jsonObject is whatever the last parse left; while it is null nothing is written,
            // connectionStatus stays false and the no-connection message is shown.
            if(jsonObject != null) {
                try {
                    // List position plus 1 is the entry's index, because getGuestAccessList
                    // skips index 0; only the chosen entry's password changes here.
                    JSONObject guestJs =  jsonObject.getJSONArray("mbssid").getJSONObject(mbssidIndex);
                    guestJs.put("WPAPSK", newPassword);

                    String newJson = jsonObject.toString();
                    // The whole cached document is written back with position -1, so its other
                    // entries and counts are sent as last read.
                    dcc.writeToDaemonExWithPos(username, password, ipAddress, 36, newJson, -1);

                    try {
                        // Pause for the device to apply the change before trying to reconnect.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                    // Only this reconnect result picks the message; guestAccessStr and
                    // guestAccessList are not reread after the change.
                    connectionStatus = wifiConnector.connectToConfiguredWiFi();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingProgress.dismiss();
            if(connectionStatus){
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.settings_changed), mainActivity);
            }else{
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }

    /**
     * Adds or removes guest networks on the device and reconnects afterwards
     */
    class RequestGuestAccess extends AsyncTask<Void, ProgressUpdateObj, Void>{
        /**
         * Final outcome of the task: true only when the last reconnect in the chosen path
         * succeeded.
         */
        boolean connectionStatus;
        boolean isFiveGSetup;
        boolean isWifiConnected = false;
        String newJson;
        String deviceResStr;
        boolean isConnectedToDevice;
        boolean isDeviceAlive;
        boolean isHttpSupported;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String dialogProcessTitle = res.getString(R.string.creating_guest_net);
            if(!isAdd){
                dialogProcessTitle = res.getString(R.string.removing_guest_net);
            }
            // Stored in the fragment field so onProgressUpdate and onPostExecute can reach the
            // same dialog.
            progress = new CustomDotsDialog(mainActivity, dialogProcessTitle, R.drawable.icon_wifi);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Always get the latest MBSSIDNUM
            guestAccessMBSSID = getGuestAccessMBSSID();

            // try to find out if HTTP is supported
            HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
            // Digest authentication decides the path: adding uses HTTP when it succeeds, while a
            // delete always takes the daemon path below.
            isHttpSupported = httpConnector.authenticateWithDigest();
            if (isHttpSupported && isAdd) {

                String wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                // The first read plus up to six retries, each retry followed by a one-second
                // sleep, so at most seven reads before giving up.
                for (int i = 0; i < 6; i++) {
                    if (!Utils.isEmpty(wifiStr)) {
                        break;
                    }
                    try {
                        // redo the request
                        wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!Utils.isEmpty(wifiStr)) {
                    // The new guest's mbssid is one above the current count, for example 2 becomes
                    // "3".
                    String setupJson = createHTTPWiFiGuestJson(wifiStr, "" + (guestAccessMBSSID.getMbssidNum() + 1));

                    httpConnector.jsonRpcRequestWithAuthorisation(setupJson);

                    try {
                        // Wait for the device to apply the new networks before reconnecting.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                    }

                    WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                    publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));

                    connectionStatus = wifiConnector.connectToConfiguredWiFi();
                    if (connectionStatus) {
                        // CallRPCSimple(20) follows every successful reconnect in this task.
                        dcc.CallRPCSimple(20);
                    }
                }
            } else {
                // Adding sends the current count plus one, and removing sends the count chosen in
                // the delete dialog; both reuse the cached mbssidCur.
                if (isAdd) {
                    newJson = updateGuestAccess(guestAccessMBSSID.getMbssidNum() + 1);
                    dcc.writeToDaemonEx(username, password, ipAddress, 39, newJson);
                } else {
                    dcc.writeToDaemonEx(username, password, ipAddress, 39, updateGuestAccess(currentMBSSIDNUM));
                }

                try {
                    // Wait for the radio to restart before reconnecting.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                Log.e(TAG, "Current SSID " + currentSSID);
                publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                connectionStatus = wifiConnector.connectToConfiguredWiFi();

                if (connectionStatus) {
                    dcc.CallRPCSimple(20);

                    if (isAdd) {
                        // The new entry's settings come from the device, so they are read again to
                        // see whether it came up OPEN.
                        String wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);

                        // Same retry rule as the HTTP path: at most seven reads, one second apart.
                        for (int i = 0; i < 6; i++) {
                            if (!Utils.isEmpty(wifiStr)) {
                                break;
                            }
                            try {
                                // redo the request
                                wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!Utils.isEmpty(wifiStr)) {
                            if (updateSecurityGuestAccess(wifiStr)) {
                                publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.changing_wifi_security), null));
                                // Reset so that a failed second reconnect is reported as failure
                                // instead of keeping the first success.
                                connectionStatus = false;
                                try {
                                    Thread.sleep(4000);
                                } catch (InterruptedException e) {
                                }
                                publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));
                                wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                                connectionStatus = wifiConnector.connectToConfiguredWiFi();

                                if (connectionStatus) {
                                    dcc.CallRPCSimple(20);
                                }
                            }
                        }
                    }
                }
            }

            // On success the guest access data is read again from the device here, off the UI thread.
            if (connectionStatus) {
                getGuestAccessStr();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();

            // Both parse steps use the string just read in doInBackground, so no network call
            // happens on the UI thread.
            if(connectionStatus) {
                getGuestAccessList(false);
                getGuestAccessMBSSID();

                // Add and delete both show the list when entries exist; only delete hides the card
                // and updates the buttons when the list comes back empty.
                if (isAdd) {
                    if (!Utils.isEmpty(guestAccessList)) {
                        decideViewBtnsState(false);
                        guestAccessAdapter  = new GuestAccessAdapter(GuestAccess24GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                        guestAccessCardview.setVisibility(View.VISIBLE);
                        listView.setAdapter(guestAccessAdapter);
                    }
                } else {
                    if (!Utils.isEmpty(guestAccessList)) {
                        decideViewBtnsState(false);
                        guestAccessAdapter = new GuestAccessAdapter(GuestAccess24GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                        guestAccessCardview.setVisibility(View.VISIBLE);
                        listView.setAdapter(guestAccessAdapter);
                    } else {
                        decideViewBtnsState(false);
                        guestAccessCardview.setVisibility(View.GONE);
                    }
                }
            }else{
                // Any failed reconnect, or an HTTP add whose reads all came back empty, ends here.
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }

        @Override
        protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);

            // Only the first update is used; the image changes only when the update carries a
            // resource.
            progress.setProgressText(values[0].getStr());
            if(!Utils.isNull(values[0].getRes())){
                progress.setImageView(values[0].getRes());
            }
        }
    }

    /**
     * gets all info from the device
     */
    class LoadView extends AsyncTask<Void, Void, Void>{
        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Unlike the other tasks this dialog can be cancelled by the user.
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Bundle bundle = getArguments();

            // When arguments are present their "guest_access_str" value replaces the daemon read;
            // a bundle without that key leaves the string null and the list unparsed.
            if(!Utils.isNull(bundle)){
                guestAccessStr = bundle.getString("guest_access_str");
            }else{
                getGuestAccessStr();
            }

            // Only the list is parsed here; guestAccessMBSSID is parsed later through
            // decideViewBtnsState.
            getGuestAccessList(false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgress.dismiss();

            // With no entries the card keeps the visibility it has in the layout.
            if (!Utils.isEmpty(guestAccessList)) {

                guestAccessAdapter = new GuestAccessAdapter(GuestAccess24GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                guestAccessCardview.setVisibility(View.VISIBLE);
                listView.setAdapter(guestAccessAdapter);
            }


            // Runs even with an empty list, so the buttons always reflect whatever was parsed.
            decideViewBtnsState(false);
        }
    }

}
