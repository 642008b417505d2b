/*
 * Manages the 5 GHz guest Wi-Fi networks of a connected device from a fragment screen. The device
 * state is a JSON string read with daemon code 35 into guestAccessStr. It is parsed into
 * guestAccessList (the 5G_mbssid entries after entry 0), which GuestAccessAdapter shows, and into
 * guestAccessMBSSID (count, current and maximum), which gates the Add button. Add and Delete set
 * isAdd and start RequestGuestAccess, which writes the change over HTTP JSON-RPC or daemon code
 * 39, waits, reconnects to currentSSID and fetches the state again. Password edits go from
 * createDialog to ChangePasswordTask, which edits the cached jsonObject and writes it back. The
 * background tasks and the UI thread share these fields, and each parse must follow a fetch of
 * guestAccessStr.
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
import com.drarano.dcc.utils.InitGuestJson5G;
import com.drarano.dcc.utils.RandomString;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestAccess5GFragment extends BaseFragment {

    private static final String TAG = "GuestAccessFragment";

    /**
     * Keys read from each entry of the 5G_mbssid array; the three 5G_mbssid* keys below are
     * top-level integers read by getGuestAccessMBSSID.
     */
    private static final String AUTH_MODE = "AuthMode";
    private static final String SSID = "SSID";
    private static final String WPAPSK = "WPAPSK";
    private static final String MBSSID_NUM = "5G_mbssidNum";
    private static final String MBSSID_CUR = "5G_mbssidCur";
    private static final String MBSSID_MAX = "5G_mbssidMax";
    /**
     * Counts parsed from guestAccessStr; null until a non-empty string has been parsed, and
     * reassigned by getGuestAccessMBSSID from both the UI thread and RequestGuestAccess.
     */
    private GuestAccessMBSSID guestAccessMBSSID;
    /**
     * Guest entries 1..n of 5G_mbssid; a new list replaces it on each parse that finds the array,
     * and it is left as before when the string is empty, invalid or lacks the array.
     */
    private ArrayList<GuestAccessData> guestAccessList;
    GuestAccessAdapter guestAccessAdapter;
    /**
     * Reused by the parse loop for each new entry, so after a parse it holds the last entry added.
     */
    private GuestAccessData guestAccessData;
    private LinearLayout addBtn;
    private LinearLayout deleteBtn;
    private TextView addBtnTxt;
    private TextView deleteBtnTxt;
    CustomEditTextDialog dialog;
    private View view;
    private Object wifiListReady = new Object();
    private List<String> authModeIds;
    private ListView listView;
    private CardView guestAccessCardview;
    /**
     * Last device JSON parsed by getGuestAccessList or getGuestAccessMBSSID; ChangePasswordTask
     * edits this object in place and writes all of it back.
     */
    private JSONObject jsonObject;
    /**
     * Raw device JSON, from daemon code 35 or the guest_access_str argument; every parse method
     * reads this field, so it has to be fetched before parsing.
     */
    String guestAccessStr;
    private CustomDotsDialog progress;
    /**
     * Network count requested by a delete; set in the delete dialog just before RequestGuestAccess
     * starts.
     */
    private int currentMBSSIDNUM;
    /**
     * Chooses the add or delete path of RequestGuestAccess and its dialog title; set on the UI
     * thread before the task is started.
     */
    boolean isAdd = false;
    private WifiManager wifiManager;
    private int timeout = 120;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListeners, because the listeners are attached to the views
        // it looks up; device data is then loaded off the UI thread.
        view = inflater.inflate(R.layout.guest_access2_4, container, false);
        wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
        initListeners();
        new LoadView().execute();
        return view;
    }

    /**
     * Decide if buttons will be click able and also indicates the state of the buttons
     *
     * @param isNew true to read the guest access data from the device first
     */
    private void decideViewBtnsState(boolean isNew) {
        // With isNew the device is read on the calling thread; both shown callers pass false and
        // rely on the string already fetched.
        if (isNew)
            getGuestAccessStr();
        // With an empty guestAccessStr this returns the earlier counts unchanged, or null if none
        // were ever parsed.
        guestAccessMBSSID = getGuestAccessMBSSID();
        // Add is disabled when the counts are unknown or the count equals the maximum exactly.
        if (guestAccessMBSSID == null || guestAccessMBSSID.getMbssidNum() == guestAccessMBSSID.getMbssidMax()) {
            addBtn.setClickable(false);
            addBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        } else {
            addBtn.setClickable(true);
            addBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        }
        // Delete depends only on the list: it is enabled as soon as at least one guest entry has
        // been parsed.
        if (Utils.isEmpty(guestAccessList)) {
            deleteBtn.setClickable(false);
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        } else {
            deleteBtn.setClickable(true);
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        }
    }

    /**
     * Initialize GUI elements.
     */
    private void initView() {
        addBtn = (LinearLayout) view.findViewById(R.id.add_btn);
        deleteBtn = (LinearLayout) view.findViewById(R.id.delete_btn);
        addBtnTxt = (TextView) view.findViewById(R.id.add_btn_txt);
        deleteBtnTxt = (TextView) view.findViewById(R.id.delete_btn_txt);
        listView = (ListView) view.findViewById(R.id.guest_access_list);
        guestAccessCardview = (CardView) view.findViewById(R.id.guest_access_cardview);
    }

    /**
     * add listeners to GUI elements.
     */
    private void initListeners() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdd is set before the count check, so it becomes true even when no task is
                // started.
                isAdd = true;
                // Starts an add only while the count is below the maximum; for example, max 3 and
                // num 2 proceed, and the task asks for 3.
                if (guestAccessMBSSID.getMbssidMax() > guestAccessMBSSID.getMbssidNum())
                    new RequestGuestAccess().execute();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no guests the click does nothing, which matches the disabled look set in
                // decideViewBtnsState.
                if (Utils.isEmpty(guestAccessList)) {
                    return;
                }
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
                // Buttons are shown by list size. With one guest the group is hidden and the text
                // becomes a plain confirmation. With no button checked, the OK handler then
                // computes a count of 1.
                if (guestAccessList.size() == 1) {
                    radioGroup.setVisibility(View.GONE);
                    textView.setText(R.string.sure_to_delete_guest_access);
                } else if (guestAccessList.size() == 2) {
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                } else if (guestAccessList.size() == 3) {
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton3.setVisibility(View.VISIBLE);
                }
                LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // isAdd is cleared here so that RequestGuestAccess takes its delete path
                        // and its removing title.
                        dialog.dismiss();
                        isAdd = false;
                        int radioButtonID = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(radioButtonID);
                        // Index of the checked button among the group's children; -1 when none is
                        // checked, which is then treated as index 0.
                        int idx = radioGroup.indexOfChild(radioButton);
                        if (idx == -1) {
                            idx = 0;
                        }
                        // The requested count is the list size less the chosen index; for example,
                        // 3 guests with index 1 give currentMBSSIDNUM 2, and index 0 gives 3.
                        currentMBSSIDNUM = guestAccessList.size() - idx;
                        new RequestGuestAccess().execute();
                    }
                });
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
     * Get device information with guest access data.
     */
    public void getGuestAccessStr() {
        // Daemon code 35 returns the JSON holding the 5G_mbssid array and the count fields; the
        // result replaces guestAccessStr even when it is empty.
        guestAccessStr = dcc.readFromDaemon(username, password, ipAddress, 35);
    }

    /**
     * @return a List with all the current Guest Access
     */
    private ArrayList<GuestAccessData> getGuestAccessList(boolean isNew) {
        if (isNew)
            getGuestAccessStr();
        try {
            if (!Utils.isEmpty(guestAccessStr)) {
                jsonObject = new JSONObject(guestAccessStr);
                JSONArray guestAccessJsonArray = jsonObject.getJSONArray("5G_mbssid");
                guestAccessList = new ArrayList<>();
                // Starts at 1, so entry 0 of 5G_mbssid never becomes a guest; an array of 4
                // entries gives 3 list items.
                for (int i = 1; i < guestAccessJsonArray.length(); i++) {
                    guestAccessData = new GuestAccessData();
                    JSONObject guestAccessJsonObject = guestAccessJsonArray.getJSONObject(i);
                    // Each key is read in its own try, so an entry that lacks a key is still added
                    // with that field unset.
                    try {
                        String authMode = guestAccessJsonObject.getString(AUTH_MODE);
                        guestAccessData.setAuthType(authMode);
                    } catch (JSONException e) {
                    }
                    try {
                        String ssidStr = guestAccessJsonObject.getString(SSID);
                        guestAccessData.setSSID(ssidStr);
                    } catch (JSONException e) {
                    }
                    try {
                        String wpapskStr = guestAccessJsonObject.getString(WPAPSK);
                        guestAccessData.setPassword(wpapskStr);
                        guestAccessData.setPassword(wpapskStr);
                    } catch (JSONException e) {
                    }
                    guestAccessList.add(guestAccessData);
                }
            }
        } catch (JSONException e) {
        }
        // Returns the field, which can be the earlier list, or null if no parse has succeeded yet.
        return guestAccessList;
    }

    /**
     * @return the number, current and maximum count of the 5 GHz guest networks
     */
    private GuestAccessMBSSID getGuestAccessMBSSID() {
        try {
            // A new object is assigned before parsing, so an invalid string still leaves the field
            // holding that new object with no values set; a missing count key only skips its
            // setter.
            if (!Utils.isEmpty(guestAccessStr)) {
                guestAccessMBSSID = new GuestAccessMBSSID();
                jsonObject = new JSONObject(guestAccessStr);
                try {
                    int mbssidNum = jsonObject.getInt(MBSSID_NUM);
                    guestAccessMBSSID.setMbssidNum(mbssidNum);
                } catch (JSONException e) {
                }
                try {
                    int mbssidCur = jsonObject.getInt(MBSSID_CUR);
                    guestAccessMBSSID.setMbssidCur(mbssidCur);
                } catch (JSONException e) {
                }
                try {
                    int mbssidMax = jsonObject.getInt(MBSSID_MAX);
                    guestAccessMBSSID.setMbssidMax(mbssidMax);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }
        return guestAccessMBSSID;
    }

    /**
     * @param authMode The Auth mode of the network.
     * @return False for OPEN, WPA2, WPA and WPA1WPA2, true for any other mode.
     */
    private boolean isPasswordProtected(String authMode) {
        return (Utils.isEmpty(authMode) || !authMode.equalsIgnoreCase("OPEN")) && !authMode.equalsIgnoreCase("WPA2")
                && !authMode.equalsIgnoreCase("WPA") && !authMode.equalsIgnoreCase("WPA1WPA2");
    }

    /**
     * Builds the body for daemon code 39. It turns the 5 GHz radio on and sets the network count
     * to num, keeping the current 5G_mbssidCur. For example, num 3 with cur 0 gives
     * {"5G_Radio":true,"5G_mbssidNum":3,"5G_mbssidCur":0}. guestAccessMBSSID must be non-null.
     */
    private String updateGuestAccess(int num) {
        return "{\"5G_Radio\":true," + "\"5G_mbssidNum\":" + num + "," + "\"5G_mbssidCur\":" + guestAccessMBSSID.getMbssidCur() + "}";

    }

    /**
     * Update security mode to WPA2PSK for open guest network.
     * Insert random password automatic for guest network.
     *
     * @param jsonStr the String which required to parsed as JSONObject
     * @return true if operation was successful and false if something went wrong .
     */
    private boolean updateSecurityGuestAccess(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("5G_mbssid");
            // Only the last array entry is checked; in the add path of RequestGuestAccess that is
            // the entry produced by the count increase.
            String authMode = jsonArray.getJSONObject(jsonArray.length() - 1).getString("AuthMode");
            RandomString randomString = new RandomString(8);
            String netPass = randomString.nextString();
            // Entries that are not OPEN are left as they are, and the method returns false, so the
            // caller skips the extra wait and reconnect.
            if (!Utils.isEmpty(authMode) && authMode.equalsIgnoreCase("OPEN")) {
                jsonArray.getJSONObject(jsonArray.length() - 1).put("AuthMode", "WPA2PSK");
                jsonArray.getJSONObject(jsonArray.length() - 1).put("WPAPSK", netPass);
                // The OPEN entry becomes WPA2PSK with AES, a random 8-character WPAPSK, and
                // Isolation set to true.
                jsonArray.getJSONObject(jsonArray.length() - 1).put("Isolation", true);
                jsonArray.getJSONObject(jsonArray.length() - 1).put("EncrypType", "AES");
                StringBuilder updatedJson = new StringBuilder();
                // Only the edited 5G_mbssid array is sent, wrapped in a new object, with daemon
                // code 36; any other keys of the device JSON are not included.
                updatedJson.append("{\"5G_mbssid\": ");
                updatedJson.append(jsonArray.toString());
                updatedJson.append("}");
                dcc.writeToDaemonEx(username, password, ipAddress, 36,
                        updatedJson.toString());
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the JSON-RPC body for an add over HTTP. It reads the RADIUS and rekey settings and
     * every 5G_mbssid entry into a WiFiGuestData, appends a new WPA2PSK entry with a random
     * 8-character password, and formats the result with InitGuestJson5G. A missing required key in
     * any entry throws JSONException, which makes the method return null.
     */
    public String createHTTPWiFiGuestJson(String deviceWiFiJson, String mbssid) {
        String guestJsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject(deviceWiFiJson);
            JSONArray jsonArray = jsonObject.getJSONArray("5G_mbssid");
            WiFiGuestData wiFiGuestData = new WiFiGuestData();
            wiFiGuestData.setMbssidNum(mbssid);
            String radiusKey = jsonObject.getString("5G_RADIUS_Key");
            wiFiGuestData.setRADIUS_Key(radiusKey);
            String radiusPort = jsonObject.getString("5G_RADIUS_Port");
            wiFiGuestData.setRADIUS_Port(radiusPort);
            String radiusServer = jsonObject.getString("5G_RADIUS_Server");
            wiFiGuestData.setRADIUS_Server(radiusServer);
            String RekeyInterval = jsonObject.getString("5G_RekeyInterval");
            wiFiGuestData.setRekeyInterval(RekeyInterval);
            List<WiFiGuestDataItem> wiFiGuestDataItems = new ArrayList<>();
            // Unlike getGuestAccessList, this loop includes entry 0, because its SSID names the
            // new guest below.
            for (int i = 0; i < jsonArray.length(); i++) {
                WiFiGuestDataItem wiFiGuestDataItem = new WiFiGuestDataItem();
                JSONObject currJsonObj = jsonArray.getJSONObject(i);
                String authMode = currJsonObj.getString("AuthMode");
                wiFiGuestDataItem.setAuthMode(authMode);
                String DefaultKeyID = currJsonObj.getString("DefaultKeyID");
                wiFiGuestDataItem.setDefaultKeyID(DefaultKeyID);
                String SSID = currJsonObj.getString("SSID");
                wiFiGuestDataItem.setSSID(SSID);
                String WPAPSK = currJsonObj.getString("WPAPSK");
                wiFiGuestDataItem.setWPAPSK(WPAPSK);
                wiFiGuestDataItems.add(wiFiGuestDataItem);
                wiFiGuestData.setItems(wiFiGuestDataItems);
            }
            WiFiGuestDataItem newGuestItem = new WiFiGuestDataItem();
            RandomString randomString = new RandomString(8);
            String netPass = randomString.nextString();
            // The new SSID is the first entry's SSID, a dot and the requested count; for example,
            // SSID Home with mbssid 3 gives Home.3.
            newGuestItem.setSSID(wiFiGuestData.getItems().get(0).getSSID() + "." + wiFiGuestData.getMbssidNum());
            newGuestItem.setDefaultKeyID("0");
            newGuestItem.setAuthMode("WPA2PSK");
            newGuestItem.setWPAPSK(netPass);
            wiFiGuestDataItems.add(newGuestItem);
            guestJsonStr = InitGuestJson5G.initGuestAccessStr(wiFiGuestData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guestJsonStr;
    }

    /**
     * Create and show a dialog box to edit guest password
     *
     * @param guestAccessData the guest network whose password is shown
     */
    public void createDialog(GuestAccessData guestAccessData) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guest_network_change_pass_dialog_content);
        final LinearLayout saveBtn = (LinearLayout) dialog.findViewById(R.id._save_pass_btn);
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id._cancel_btn);
        final TextInputLayout passTi = (TextInputLayout) dialog.findViewById(R.id._guest_change_pass_ti);
        final EditText passEdit = (EditText) dialog.findViewById(R.id._guest_change_pass_ti_edit);
        // The old password is kept so that saving the same text dismisses the dialog without a
        // device write.
        final String oldPass = guestAccessData.getPassword();
        // The list leaves out entry 0 of 5G_mbssid, so a list position is the entry's index less 1.
        final int guestIndex = guestAccessList.indexOf(guestAccessData) + 1;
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
                    // The length limit is 8 to 63 characters; a non-empty value outside it leaves
                    // the dialog open with the error text unchanged.
                    if (newPass.length() >= 8 && newPass.length() <= 63) {
                        passTi.setErrorEnabled(false);
                        passTi.setError("");
                        if (!newPass.equals(oldPass))
                            new ChangePasswordTask(newPass, guestIndex).execute();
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
     * Loads the device state off the UI thread behind a cancelable progress dialog, then fills the
     * list and sets the button states.
     */
    class LoadView extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A guest_access_str argument is used instead of a device read; if the arguments exist
            // but lack that key, the string is null and no list is built.
            Bundle bundle = getArguments();
            if (!Utils.isNull(bundle)) {
                guestAccessStr = bundle.getString("guest_access_str");
            } else
                getGuestAccessStr();
            // false because guestAccessStr was set just above, so parsing needs no second read.
            getGuestAccessList(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingProgress.dismiss();
            // With no guests the adapter is not set, and the card keeps the visibility it has in
            // the layout.
            if (!Utils.isEmpty(guestAccessList)) {
                guestAccessAdapter = new GuestAccessAdapter(GuestAccess5GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                guestAccessCardview.setVisibility(View.VISIBLE);
                listView.setAdapter(guestAccessAdapter);
            }
            decideViewBtnsState(false);
        }
    }

    /**
     * Used to add or remove guest networks.
     */
    class RequestGuestAccess extends AsyncTask<Void, ProgressUpdateObj, Void> {
        /**
         * Whether the last reconnect succeeded; it decides whether the state is fetched again and
         * which result onPostExecute shows.
         */
        boolean connectionStatus;
        String deviceResStr;
        String newJson;
        boolean isDeviceAlive;
        /**
         * Result of digest authentication against the device; when true, adds use the HTTP
         * JSON-RPC path.
         */
        boolean isHttpSupported;
        boolean isFiveGSetup;
        boolean isConnectedToDevice;
        boolean isWifiConnected = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String dialogProcessTitle = res.getString(R.string.creating_guest_net);
            // The title is chosen from isAdd at start; the adding text is the default.
            if (!isAdd)
                dialogProcessTitle = res.getString(R.string.removing_guest_net);
            progress = new CustomDotsDialog(mainActivity, dialogProcessTitle, R.drawable.icon_wifi);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts are parsed again from the cached string, so the request numbers follow the
            // last fetched state.
            guestAccessMBSSID = getGuestAccessMBSSID();
            HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
            isHttpSupported = httpConnector.authenticateWithDigest();
            // Adds go over HTTP when digest authentication succeeds; deletes always use daemon
            // code 39, even when HTTP is available.
            if (isHttpSupported && isAdd) {
                String wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                // Up to six further reads, each followed by a one-second sleep, until the device
                // returns a non-empty string; the loop stops at the first non-empty result.
                for (int i = 0; i < 6; i++) {
                    if (!Utils.isEmpty(wifiStr)) {
                        break;
                    }
                    try {
                        wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!Utils.isEmpty(wifiStr)) {
                    // Asks for one more network than the current count; for example, a count of 2
                    // sends mbssid 3. A null body from createHTTPWiFiGuestJson is passed on
                    // unchanged.
                    String setupJson = createHTTPWiFiGuestJson(wifiStr, "" + (guestAccessMBSSID.getMbssidNum() + 1));
                    httpConnector.jsonRpcRequestWithAuthorisation(setupJson);
                    try {
                        // The device gets six seconds, then the phone reconnects to the saved
                        // network currentSSID.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                    }
                    WIFIConnector reconnector = new WIFIConnector(mainActivity, currentSSID);
                    publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));
                    connectionStatus = reconnector.connectToConfiguredWiFi();
                    // After a successful reconnect, RPC code 20 is called before the state is read
                    // again, so onPostExecute parses the new networks.
                    if (connectionStatus) {
                        dcc.CallRPCSimple(20);
                        getGuestAccessStr();
                    }
                }
                // The HTTP path ends here and skips the security update below, because the entry
                // it sends is already WPA2PSK.
                return null;
            } else if (isAdd) {
                // Daemon path for an add: the count rises by one, for example from 2 to 3.
                newJson = updateGuestAccess(guestAccessMBSSID.getMbssidNum() + 1);
                dcc.writeToDaemonEx(username, password, ipAddress, 39, newJson);
            } else {
                dcc.writeToDaemonEx(username, password, ipAddress, 39, updateGuestAccess(currentMBSSIDNUM));
            }
            try {
                // Both daemon paths wait four seconds before the reconnect.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));
            Log.e(TAG, "Current SSID " + currentSSID);
            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);

            connectionStatus = wifiConnector.connectToConfiguredWiFi();

            if (connectionStatus) {
                dcc.CallRPCSimple(20);
                // Only adds check the newest entry. If it came up OPEN, it is switched to WPA2PSK,
                // which needs another wait and reconnect.
                if (isAdd) {
                    String wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                    for (int i = 0; i < 6; i++) {
                        if (!Utils.isEmpty(wifiStr)) {
                            break;
                        }
                        try {
                            wifiStr = dcc.readFromDaemon(username, password, ipAddress, 35);
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!Utils.isEmpty(wifiStr) && updateSecurityGuestAccess(wifiStr)) {
                        publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.changing_wifi_security), null));
                        // Cleared so that a failed second reconnect is reported as no connection.
                        connectionStatus = false;
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                        }
                        publishProgress(new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.reconnecting), null));
                        WIFIConnector reconnector = new WIFIConnector(mainActivity, currentSSID);
                        connectionStatus = reconnector.connectToConfiguredWiFi();
                        if (connectionStatus)
                            dcc.CallRPCSimple(20);
                    }
                }
            }
            // guestAccessStr is refreshed only after a successful reconnect; after a failure the
            // old string stays.
            if (connectionStatus)
                getGuestAccessStr();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // On failure, the list, the counts and the buttons are left as they were, and only the
            // no-connection message is shown.
            if (connectionStatus) {
                // The device state was fetched again in doInBackground after the change, so the
                // list and counts match what the device now reports.
                getGuestAccessList(false);
                getGuestAccessMBSSID();
                // Both branches rebuild the adapter while guests remain. Only the delete branch
                // updates the buttons and hides the card when none are left. After an add with an
                // empty list nothing changes on screen.
                if (isAdd) {
                    if (!Utils.isEmpty(guestAccessList)) {
                        decideViewBtnsState(false);
                        guestAccessAdapter = new GuestAccessAdapter(GuestAccess5GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                        guestAccessCardview.setVisibility(View.VISIBLE);
                        listView.setAdapter(guestAccessAdapter);
                    }
                } else {
                    if (!Utils.isEmpty(guestAccessList)) {
                        decideViewBtnsState(false);
                        guestAccessAdapter = new GuestAccessAdapter(GuestAccess5GFragment.this, R.layout.guest_access_item, guestAccessList, false, deleteBtn);
                        guestAccessCardview.setVisibility(View.VISIBLE);
                        listView.setAdapter(guestAccessAdapter);
                    } else {
                        decideViewBtnsState(false);
                        guestAccessCardview.setVisibility(View.GONE);

                    }
                }
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }

        @Override
        protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);
            progress.setProgressText(values[0].getStr());
            if (!Utils.isNull(values[0].getRes())) {
                progress.setImageView(values[0].getRes());
            }
        }
    }

    /**
     * Used to change guest network password
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

        /**
         * Non-cancelable progress dialog shown for the whole change, because the task reconnects
         * Wi-Fi before finishing.
         */
        private CustomProgressDialog loadingProgress = null;
        private String newPassword;
        private boolean connectionStatus;
        private int guestIndex;

        /**
         * The password has already been checked as 8 to 63 characters and different from the old
         * one. guestIndex is the guest's entry in 5G_mbssid.
         */
        public ChangePasswordTask(String newPassword, int guestIndex) {
            this.newPassword = newPassword;
            this.guestIndex = guestIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(false);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Works only on a cached jsonObject; with none, nothing is written and
            // connectionStatus stays false, so the failure message appears.
            if (jsonObject != null) {
                JSONArray currentAP = null;
                JSONObject guestJs = null;
                try {
                    currentAP = jsonObject.getJSONArray("5G_mbssid");
                    // The selected guest's entry is changed, and the whole cached jsonObject is
                    // written back with position -1.
                    guestJs = currentAP.getJSONObject(guestIndex);
                    guestJs.put("WPAPSK", newPassword);
                    String newJson = jsonObject.toString();
                    // The entire cached object is sent with daemon code 36, so any other fields it
                    // holds are written back as they were last parsed.
                    dcc.writeToDaemonExWithPos(username, password, ipAddress, 36, newJson, -1);
                    try {
                        // The device gets five seconds, then the phone reconnects to currentSSID;
                        // the result of that reconnect decides the message shown.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WIFIConnector wifiConnector = new WIFIConnector(
                            mainActivity, currentSSID);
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
            // The message reflects only the reconnect, not whether the device accepted the new
            // password.
            if (connectionStatus) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.settings_changed), mainActivity);
            } else
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
        }
    }
}
