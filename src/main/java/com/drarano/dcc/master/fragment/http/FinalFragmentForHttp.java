/*
 * Shows a summary of the router settings about to be written, then writes them to the device over
 * HTTP and decides which screen comes next. The summary is built from the "View" section of the
 * Config passed in the arguments. Pressing Next converts the config through the Converter
 * JavaScript bridge, and the listener callback logs in and sends the result. WriteConfigProcess
 * then waits on the shared isCompleteRequest, response and isloggedIn fields. It waits out the
 * device's reported duration, reconnects to the new Wi-Fi when radio is on, checks internet
 * access, and routes to CheckInetAccess, the main screen or an error dialog.
 */
package com.drarano.dcc.master.fragment.http;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.R;
import com.drarano.dcc.convertor.Converter;
import com.drarano.dcc.convertor.ConverterListener;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.ProgressUpdateObj;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.master.fragment.CheckInetAccess;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.DCCStatus;
import com.drarano.dcc.master.fragment.http.data.ResponseData;
import com.drarano.dcc.parser.http.UtilsHttpFragments;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;
import com.drarano.dcc.utils.WanUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalFragmentForHttp extends BaseFragment {
    private String TAG = "FinalFragmentForHttp";

    private WIFIConnector wifiConnector;
    private Converter converter;
    private Bundle bundle;
    /**
     * Raw body returned by HttpConnector.sendConfig; stays null when login fails, and is reset to
     * null before each new write so an earlier result is never reused.
     */
    private String response;
    private boolean isCheckedWiFi;
    private WiFiData wifiData;
    private Config data;
    private TextView finalTxt4IdHttp;
    private TextView pppoeUserNameTextView;
    private TextView pppoePasswordTextView;
    private TextView enableWiFiTextView;
    private TextView ssidTextView;
    private TextView encryptTypeTextView;
    private TextView backBtnTxt;
    private TextView nextBtnTxt;
    private TextView serviceNameTxt;
    private TextView topMenuTxt;
    private HttpConnector httpConnector;
    private boolean isloggedIn;
    /**
     * Written by the converter callback and polled by WriteConfigProcess on its worker thread;
     * volatile makes the callback's write visible to that polling loop.
     */
    private volatile boolean isCompleteRequest;
    private boolean isConnectedToInternet;
    /**
     * Admin password in effect after setup: the new one from the arguments when changepass is set,
     * otherwise the current session password; it is saved to prefs, used for daemon reads after
     * reconnecting and forwarded to CheckInetAccess.
     */
    private String webPass;
    private boolean changepass;
    private boolean inetStatus;
    /**
     * Filled as a side effect of isOnline and forwarded to CheckInetAccess; stays false when the
     * Wi-Fi path is never taken.
     */
    private boolean isWanPortConnected;
    private CardView wifiDetailLayout;
    private CardView setupPPOETR;
    private LinearLayout wifiSSIDTR;
    private LinearLayout wifiSecurityTR;
    private LinearLayout ppoeUsernameTR;
    private LinearLayout ppoePassTR;
    private LinearLayout nextBtn;
    private LinearLayout backBtn;
    private LinearLayout serviceNameLayout;
    private LinearLayout isEnabledWiFiLayout;
    private LinearLayout wifiAuthModeLayout;
    private LinearLayout wifiSSIDLayout;
    private View view;
    boolean writeStatus = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initViewFromData and initListeners because both use the
        // looked-up views, and getRequiredValues must run before initViewFromData because it reads
        // data and isCheckedWiFi.
        view = inflater.inflate(R.layout.final_layout_http, container, false);
        converter = new Converter(mainActivity);
        this.bundle = getArguments();
        converter = new Converter(mainActivity);
        initView();
        getRequiredValues();
        initViewFromData();
        initListeners();
        setViewValues();
        return view;
    }

    private void setViewValues(){
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.selected_settings));
    }
    private void initListeners() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next only proceeds while the phone is still attached to the device (MAC check)
                // and the current credentials are accepted; otherwise a no-connection dialog is
                // shown and nothing is written.
                if (Utils.isCurrentDevice(wifiManager, mac) && Utils.isConnectedToDevice(username, password,ipAddress)){
                    // Whether mobile data was on is stored in the bundle before turning it off, so
                    // the bundle later handed to CheckInetAccess carries that flag.
                    if (Utils.isMobileDataEnabled(mainActivity)) {
                        Log.e(TAG, "The mobile data is enabled, need to disable it");
                        bundle.putBoolean("is_mobile_data_enabled",true);
                        Utils.setMobileConnectionEnabled(mainActivity,false);
                    }else{
                        bundle.putBoolean("is_mobile_data_enabled",false);
                    }

                    // Set to true for the whole write; onPostExecute sets it back to false on the
                    // auth-error and main-screen paths.
                    FirmwareCheckService.th.setStatus(true);
                    mainActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Both fields must be cleared before the listener is registered and the task
                    // started, since the task exits its wait loop as soon as isCompleteRequest is
                    // true and then reads response.
                    isCompleteRequest = false;
                    response = null;
                    writeConfigInDevice();
                    new WriteConfigProcess().execute();
                }else {
                    DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device),mainActivity);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
    }

    public void initView() {
        this.isEnabledWiFiLayout = (LinearLayout) view.findViewById(R.id.f_enabled_wifi_ly_http);
        this.wifiDetailLayout = (CardView) view.findViewById(R.id.setup_wifi_tr_http);
        this.wifiSSIDLayout = (LinearLayout) view.findViewById(R.id.final_wifi_ssid_http);
        this.wifiAuthModeLayout = (LinearLayout) view.findViewById(R.id.final_wifi_security_http);
        this.serviceNameLayout = (LinearLayout) view.findViewById(R.id.setup_ppoe_servicename_tr_http);
        this.finalTxt4IdHttp = (TextView) view.findViewById(R.id.f_txt4_id_http);
        this.pppoeUserNameTextView = (TextView) view.findViewById(R.id.final_pppoe_username_txt_http);
        this.pppoePasswordTextView = (TextView) view.findViewById(R.id.final_pppoe_pass_txt_http);
        this.enableWiFiTextView = (TextView) view.findViewById(R.id.final_enable_wifi_txt_http);
        this.ssidTextView = (TextView) view.findViewById(R.id.final_ssid_txt_http);
        this.encryptTypeTextView = (TextView) view.findViewById(R.id.final_encrypt_type_txt_http);
        this.setupPPOETR = (CardView) view.findViewById(R.id.setup_ppoe_tr_http);
        this.ppoeUsernameTR = (LinearLayout) view.findViewById(R.id.setup_ppoe_username_tr_http);
        this.ppoePassTR = (LinearLayout) view.findViewById(R.id.setup_ppoe_pass_tr_http);
        this.nextBtn = (LinearLayout) view.findViewById(R.id.final_next_btn_id_http);
        this.backBtn = (LinearLayout) view.findViewById(R.id.final_back_btn_id_http);
        this.backBtnTxt = (TextView) view.findViewById(R.id.back_btn_txt);
        this.nextBtnTxt = (TextView) view.findViewById(R.id.next_btn_txt);
        this.wifiSSIDTR = (LinearLayout) view.findViewById(R.id.final_wifi_ssid_http);
        this.serviceNameTxt = (TextView) view.findViewById(R.id.final_pppoe_servicename_txt_http);
    }

    /**
     * When changepass is false the admin_pass argument is ignored and webPass falls back to the
     * session password, so changePrefs always stores a password that matches the device.
     */
    private void getRequiredValues(){
        this.changepass = bundle.getBoolean("changepass");
        this.webPass = bundle.getString("admin_pass");
        if (!this.changepass) {
            this.webPass = this.password;
        }
        this.isCheckedWiFi = bundle.getBoolean("is_enabled_wifi");
        this.wifiData = (WiFiData) bundle.getSerializable("wifi_data");
        this.data = (Config) bundle.getSerializable("data");
    }

    /**
     * Registers the listener first and then calls the JavaScript function, so the converted string
     * always reaches nativeToSomovd, which logs in, sends it and releases the waiting task.
     */
    private void writeConfigInDevice() {
        this.converter.setConverterLisner(new ConverterListener() {
            public void somovdToNative(String str) {
            }

            public void nativeToSomovd(String str) {
                // The setup JSON carries credentials, so only its size is logged
                int length = str == null ? 0 : str.length();
                Log.e(TAG, "SETUP JSON length: " + length);
                DCCLog.appendLog("SETUP JSON length: " + length);
                // A fresh connector is built with the current credentials for every write, and
                // WriteConfigProcess later reuses it for the notice request.
                FinalFragmentForHttp.this.httpConnector = new HttpConnector(ipAddress, username, password);
                FinalFragmentForHttp.this.isloggedIn = FinalFragmentForHttp.this.httpConnector.isLoggedIn();
                Log.e(TAG, "Login status " + isloggedIn);
                if (isloggedIn) {
                    response = httpConnector.sendConfig(str);
                }
                // Set whether or not login or sending succeeded; without it the background wait
                // loop would never end.
                isCompleteRequest = true;
                Log.e(TAG, "Is complete request " + isCompleteRequest);
            }
        });
        this.converter.callJavaScriptFunction("nativeToSomovd", this.data.getJsonObject());
    }

    /**
     * Keys under "View" are dot-separated paths: segment 1 picks the section, segment 2 names the
     * WAN type and the last segment is the parameter name. For a key like "a.WAN.PPPoE.Username"
     * the header becomes "Setup PPPoE" and the username row is filled. The value is looked up with
     * the full key in the whole config JSON. A failure on one key only skips that row.
     */
    private void initViewFromData() {
        try {
            JSONObject viewJSON = data.getJsonObject().getJSONObject("View");
            Iterator<String> keys = viewJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String viewType = getValueByIndexFromArray(key, 1);
                if ("WAN".equals(viewType)) {
                    String wanType = getValueByIndexFromArray(key, 2);
                    // Rewritten for every WAN key, so the last WAN key iterated decides the header
                    // text.
                    finalTxt4IdHttp.setText(res.getString(R.string.setup) + " " + wanType);
                    try {
                        String paramName = getValueByIndexFromArray(key, -1);
                        String paramValue = UtilsHttpFragments.getValueByKey(key, data.getJsonObject()).toString();
                        setViewByParamsWan(paramName, paramValue);
                    } catch (Exception e) {
                    }
                } else if ("WiFi".equals(viewType)) {
                    try {
                        String paramName = getValueByIndexFromArray(key, -1);
                        String paramValue = UtilsHttpFragments.getValueByKey(key, data.getJsonObject()).toString();
                        setViewByParamsWiFi(paramName, paramValue);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException | IndexOutOfBoundsException e) {
        }catch (Exception e){}
    }

    /**
     * Splits on a literal dot; index -1 selects the last segment. An index past the end yields
     * null; for example "a.b" with index 2 returns null, so that key matches neither "WAN" nor
     * "WiFi" and is skipped.
     */
    private String getValueByIndexFromArray(String str, int index) {
        String  s = null;
        try {
            String[] strArr = str.split("\\.");
            s = index == -1 ? strArr[strArr.length - 1] : strArr[index];
        }catch (IndexOutOfBoundsException e){}
        return s;
    }

    private void setViewByParamsWan(String paramName, String paramValue) {
        // Any WAN key reveals the PPPoE card, even one whose parameter name matches none of the
        // rows below.
        setupPPOETR.setVisibility(View.VISIBLE);
        if ("username".equalsIgnoreCase(paramName)) {
            ppoeUsernameTR.setVisibility(View.VISIBLE);
            pppoeUserNameTextView.setText(paramValue);
        } else if ("servicename".equalsIgnoreCase(paramName)) {
            serviceNameLayout.setVisibility(View.VISIBLE);
            serviceNameTxt.setText(paramValue);
        } else if ("password".equalsIgnoreCase(paramName)) {
            ppoePassTR.setVisibility(View.VISIBLE);
            pppoePasswordTextView.setText(paramValue);
        }
    }

    /**
     * Names are matched case-insensitively. The enable row is shown for any value, with "true"
     * shown as on and anything else as off. SSID and security rows appear only when the user chose
     * Wi-Fi and the value is not empty.
     */
    private void setViewByParamsWiFi(String paramName, String paramValue) {
        if ("enable".equalsIgnoreCase(paramName)) {
            wifiDetailLayout.setVisibility(View.VISIBLE);
            isEnabledWiFiLayout.setVisibility(View.VISIBLE);
            if ("true".equalsIgnoreCase(paramValue)) {
                enableWiFiTextView.setText(res.getString(R.string.final_on));
            } else {
                enableWiFiTextView.setText(res.getString(R.string.final_off));
            }
        } else if ("ssid".equalsIgnoreCase(paramName) && isCheckedWiFi) {
            if(!Utils.isEmpty(paramValue)){
                wifiSSIDLayout.setVisibility(View.VISIBLE);
                ssidTextView.setText(paramValue);
            }
        } else if ("ModeEnabled".equalsIgnoreCase(paramName) && isCheckedWiFi) {
            if(!Utils.isEmpty(paramValue)){
                wifiAuthModeLayout.setVisibility(View.VISIBLE);
                encryptTypeTextView.setText(paramValue);
            }
        }
    }

    /**
     * Prefs are saved before joining the new network, using the SSID and WPA key from wifiData.
     * After a successful join, daemon call 20 is repeated once if its result is not 20.
     * currentSSID is updated even when joining fails.
     */
    private boolean reconnectToDevice() {
        changePrefs();
        this.wifiConnector = new WIFIConnector(mainActivity, wifiData.getSSID());
        this.wifiConnector.setWIFIPassword(wifiData.getWPAPSK());
        boolean connectionStatus = wifiConnector.connectToNewConfiguredWifi();
        if (connectionStatus) {
            // Ask the daemon to save the settings, retrying once
            int ress = dcc.CallRPCSimple(20);
            if (ress != 20) {
                dcc.CallRPCSimple(20);
            }
            DCCLog.appendLog("SAVE SETTINGS");
        }
        DCCLog.appendLog("Connection status " + connectionStatus);
        currentSSID = wifiData.getSSID();
        return connectionStatus;
    }

    /**
     * commit writes synchronously; this runs on the task's worker thread through
     * reconnectToDevice.
     */
    private void changePrefs() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ssid", wifiData.getSSID());
        edit.putString("password", this.webPass);
        edit.commit();
    }

    /**
     * Results are gathered in doInBackground into reconnectStatus, responseData, dccStatusObj and
     * the fragment's inetStatus, and onPostExecute reads them on the UI thread to choose the next
     * screen.
     */
    class WriteConfigProcess extends AsyncTask<Void, ProgressUpdateObj, Void> {

        private ResponseData responseData;
        boolean reconnectStatus = false;
        private CustomDotsDialog progress = null;
        DCCStatus dccStatusObj;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot leave the screen while the device
            // is being written.
            progress = new CustomDotsDialog(mainActivity, res.getString(R.string.creating_config),R.drawable.router);
            progress.setOncePlayed(true);
            progress.setCancelable(false);
            progress.setProgressDilay(10000);
            progress.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Wait until the config request has finished
            while (true) {
                if(isCompleteRequest)
                    break;
            }
            // Each failed check leaves its result fields at their defaults, and onPostExecute
            // infers the outcome from those defaults.
            if (FinalFragmentForHttp.this.isloggedIn) {
                if (!Utils.isEmpty(FinalFragmentForHttp.this.response)) {
                    Log.e(TAG, response);
                    DCCLog.appendLog(response);
                    responseData = getResponseStatus(response);
                    if (responseData.isValid()) {
                        try {
                            // The dialog delay is a sixth of the duration the device reported,
                            // while the thread sleeps for the full duration; for example 60000 ms
                            // gives a 10000 ms dialog delay and a 60 s wait.
                            publishProgress(new ProgressUpdateObj(R.drawable.router, res.getString(R.string.creating_config), null, (responseData.getDuration()/6), true));
                            Thread.sleep(responseData.getDuration());
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Reconnecting is attempted only when wifiData reports radio on; otherwise
                        // reconnectStatus stays false and the flow ends on the main screen with a
                        // Wi-Fi toast when Wi-Fi was chosen.
                        if (FinalFragmentForHttp.this.wifiData.isRadio()) {
                            publishProgress(new ProgressUpdateObj(R.drawable.router, mainActivity.getString(R.string.check_device_availability), null, 0, false));
                            reconnectStatus = reconnectToDevice();
                            if (reconnectStatus) {
                                // dccStatusObj stays null when the notice is empty or cannot be
                                // parsed, and onPostExecute checks for null before reading it.
                                String noticeStr = httpConnector.getDevInfo("notice");
                                if (!Utils.isEmpty(noticeStr)) {
                                    Log.e(TAG, "Notice "+noticeStr);
                                    dccStatusObj  = getDccStatus(noticeStr);
                                }
                                publishProgress(new ProgressUpdateObj(R.drawable.router, res.getString(R.string.checking), null));
                                inetStatus = checkInetStatus();
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            disableBtns();
            mainActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Login failure is checked first, because response and responseData are never filled
            // in that case.
            if (!FinalFragmentForHttp.this.isloggedIn) {
                enableBtns();
                DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.http_auth_error_msg),mainActivity);
                FirmwareCheckService.th.setStatus(false);
            } else {
                // An aborted status only shows a toast; the routing below still runs.
                if (!Utils.isNull(dccStatusObj) && dccStatusObj.getDccStatus().equals("dcc_aborted")){
                    Toast.makeText(mainActivity, "Setup Failed !!!", Toast.LENGTH_LONG).show();
                }
                // responseData is assigned only when response is non-empty, so it is dereferenced
                // here and below only after the empty-response check has short-circuited or
                // passed.
                if (FinalFragmentForHttp.this.isCheckedWiFi || Utils.isEmpty(response) || !responseData.isValid()) {
                    if (!Utils.isEmpty(response)) {
                        if (!responseData.isValid()) {
                            if (!Utils.isNull(bundle)){
                                bundle.clear();
                            }
                            // On failure the back stack is cleared and the arguments are wiped so
                            // no earlier wizard screen can be returned to with stale data.
                            mainActivity.fragmentStack.removeAllElements();
                            if (!Utils.isEmpty(responseData.getErrorMsg())) {
                                Log.e(TAG, "responseData errorMsg: "+responseData.getErrorMsg());
                                DCCLog.appendLog("responseData errorMsg: "+responseData.getErrorMsg());
                                DialogUtils.buildMessageDialogDefault(getErrorCodeStr(responseData.getErrorCode()),mainActivity);
                            } else {
                                DialogUtils.buildMessageDialogDefault(res.getString(R.string.http_setup_failed_msg),mainActivity);
                            }
                            Log.e(TAG, "responseData is invalid: setup failed");
                            DCCLog.appendLog("responseData is invalid: setup failed");
                        } else if (reconnectStatus) {
                            // wifiConnector is non-null here because reconnectStatus can only be
                            // true after reconnectToDevice created it.
                            bundle.putParcelable("wifi_conf", wifiConnector.getWifiConfigAfterReconnect());
                            bundle.putSerializable("wifidata", wifiData);
                            bundle.putSerializable("is_wan_port_connected", isWanPortConnected);
                            bundle.putString("mac", mac);
                            bundle.putBoolean("is_online", inetStatus);
                            bundle.putBoolean("is_from_http", true);
                            bundle.putString("password", webPass);
                            CheckInetAccess chFm = new CheckInetAccess();
                            chFm.setArguments(bundle);
                            mainActivity.pushFragment(chFm);
                        } else {
                            if (!Utils.isNull(bundle)){
                                bundle.clear();
                            }
                            MainScreenFragment mainScreen = new MainScreenFragment();
                            mainActivity.pushFragment(mainScreen);
                            mainActivity.fragmentStack.removeAllElements();
                            FirmwareCheckService.th.setStatus(false);
                            Toast toast = Toast.makeText(mainActivity, res.getString(R.string.cant_connect_to_wifi), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        if (!Utils.isNull(bundle)){
                            bundle.clear();
                        }
                        mainActivity.fragmentStack.removeAllElements();
                        Log.e(TAG, "response is empty: setup failed");
                        DCCLog.appendLog("response is empty: setup failed");
                        DialogUtils.buildMessageDialogDefault(res.getString(R.string.http_setup_failed_msg),mainActivity);
                    }
                } else {
                    if (!Utils.isNull(bundle)){
                        bundle.clear();
                    }
                    MainScreenFragment mainScreen = new MainScreenFragment();
                    mainActivity.pushFragment(mainScreen);
                    FirmwareCheckService.th.setStatus(false);
                    mainActivity.fragmentStack.removeAllElements();
                }
            }
        }

        @Override
        protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);
            progress.setProgressText(values[0].getStr());
            if (!Utils.isNull(values[0].getRes())){
                progress.setImageView(values[0].getRes());
            }
            if (!Utils.isEmpty(values[0].getConnectingStatus())){
                progress.setWifiState(values[0].getConnectingStatus());
                DCCLog.appendLog(values[0].getConnectingStatus());
            }else {
                progress.setWifiState("");
            }
            if (values[0].getDilay()!= 0){
                progress.setProgressDilay(values[0].getDilay());
            }
            if (!values[0].isOncePlayed()){
                progress.setOncePlayed(false);
            }
        }
    }

    /**
     * Up to four isOnline attempts, sleeping 1 s after each failure including the last; if all
     * fail the loop spends about 4 s in sleeps plus the time of the four calls.
     */
    private boolean checkInetStatus() {
        boolean isConnted = false;
        for (int i = 0; i < 4; i++) {
            isConnted = isOnline();
            Log.e(TAG, "ISCONNECTED TO INET: " + isConnted);
            if (isConnted) {
                break;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isConnted;
    }

    /**
     * Reads the port list from the daemon with the new admin password; the internet probe runs
     * only when a WAN port is reported connected. A ping exit code of 0 counts as online. If the
     * read throws, isWanPortConnected keeps its previous value and the result is false.
     */
    public boolean isOnline() {
        boolean connected = false;
        try {
            String json = dcc.readFromDaemon(username, webPass, ipAddress, 129);
            if (!Utils.isEmpty(json)) {
                List<Port> ports = WanUtils.getPorts(json);
                isWanPortConnected = WanUtils.isWanConnected(ports);
                if (isWanPortConnected) {
                    try {
                        Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");
                        int returnVal = p1.waitFor();
                        connected = (returnVal == 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                isWanPortConnected = false;
            }
        } catch (Exception e){}
        return connected;
    }

    public void disableBtns() {
        nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.btn_bg));
        backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.btn_bg));
    }

    public void enableBtns() {
        nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
    }

    /**
     * Valid only when result.duration is an integer and there is neither error.message nor
     * error.code. For example {"result":{"duration":30000}} gives valid with 30000, and
     * {"error":{"code":-32605}} gives invalid with that code. Unparsable text gives invalid with
     * defaults. The parameter shadows the fragment's res field inside this method.
     */
    public ResponseData getResponseStatus(String res) {
        ResponseData responseData = null;
        JSONObject jsonObject;
        try {
            responseData = new ResponseData();
            jsonObject = new JSONObject(res);
        }catch (JSONException e){
            responseData.setIsValid(false);
            return responseData;
        }
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("result");
            try {
                int duration = jsonObject1.getInt("duration");
                responseData.setDuration(duration);
                responseData.setIsValid(true);
            } catch (JSONException e2) {
                responseData.setIsValid(false);
            }
        } catch (JSONException e) {
            responseData.setIsValid(false);
        }
        try {
            String errorMsg = jsonObject.getJSONObject("error").getString("message");
            responseData.setErrorMsg(errorMsg);
            responseData.setIsValid(false);
        } catch (JSONException e) { }
        try {
            int errorCode = jsonObject.getJSONObject("error").getInt("code");
            responseData.setErrorCode(errorCode);
            responseData.setIsValid(false);
        } catch (JSONException e){}
        return responseData;
    }

    /**
     * Three specific codes add a detail message after the generic setup-failed text; any other
     * code, including a default 0, gets only the generic text.
     */
    private String getErrorCodeStr(int errorCode){
        StringBuilder errorMsg = new StringBuilder();
        if (errorCode == -32604){
            errorMsg.append(res.getString(R.string.http_setup_failed_msg)).append(" ").
                    append(res.getString(R.string.http_request_data_invalid_msg));
        }else if (errorCode == -32623){
            errorMsg.append(res.getString(R.string.http_setup_failed_msg)).append(" ").
                    append(res.getString(R.string.http_profile_empty_msg));
        }else if (errorCode == -32605){
            errorMsg.append(res.getString(R.string.http_setup_failed_msg)).append(" ").
                    append(res.getString(R.string.http_auth_error_msg));
        }else {
            errorMsg.append(res.getString(R.string.http_setup_failed_msg));
        }
        return errorMsg.toString();
    }

    /**
     * Both result.dccStatus and result.dccStatusDetails must be present as strings; if either is
     * missing or the text is not JSON, null is returned.
     */
    private DCCStatus getDccStatus(String jsonStr){
        DCCStatus dccStatusObj;
        JSONObject resJsonObject;
        try {
            dccStatusObj = new DCCStatus();
            resJsonObject = new JSONObject(jsonStr);
            resJsonObject = resJsonObject.getJSONObject("result");
            String dccStatus = resJsonObject.getString("dccStatus");
            dccStatusObj.setDccStatus(dccStatus);
            String dccStatusDetails = resJsonObject.getString("dccStatusDetails");
            dccStatusObj.setDccStatusDetails(dccStatusDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dccStatusObj;
    }
}
