/*
 * Final screen of a router setup flow: it shows the settings that earlier screens put in its
 * argument Bundle and, when Next is pressed, applies them to the device from a background
 * AsyncTask. For a device flagged is_chinese, ChineseDeviceSetupRequest posts an XML configuration
 * through RequestUtils and can later test internet access. For other devices, SavingProcess runs a
 * fixed chain of daemon calls through DCCFunctions: VLANs, reconnect, WAN removal and creation, an
 * optional admin password change, then Wi-Fi security and basic settings with a reconnect after
 * each. Reconnecting depends on scan results that mReceiver, registered in onResume, copies into
 * wifiList and signals through isColledOnReceive. Login name, device address and stored password
 * come from shared preferences, and webPass carries the admin password to use once it may have
 * changed.
 */
package com.drarano.dcc.master.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.BranchDataForFinal;
import com.drarano.dcc.master.data.ConnectionDetails;
import com.drarano.dcc.master.data.IpoeDynamic;
import com.drarano.dcc.master.data.IpoeStatic;
import com.drarano.dcc.master.data.LanPort;
import com.drarano.dcc.master.data.LanPortsAndVid;
import com.drarano.dcc.master.data.PPPOE;
import com.drarano.dcc.master.data.ProgressUpdateObj;
import com.drarano.dcc.master.data.ScanResultWithConnectionStatus;
import com.drarano.dcc.master.data.TR;
import com.drarano.dcc.master.data.VPN;
import com.drarano.dcc.master.data.Vlan;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.master.data.WiFiJsonData;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.parser.XmlManager;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.InitDefTRJson;
import com.drarano.dcc.utils.InitDynamicIpJson;
import com.drarano.dcc.utils.InitPPPOEJson;
import com.drarano.dcc.utils.InitStaticIpJson;
import com.drarano.dcc.utils.InitVPNJson;
import com.drarano.dcc.utils.InitVlanJson;
import com.drarano.dcc.utils.InitWiFiJsons;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;
import com.drarano.dcc.utils.WanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mainActivity, res and prefs are used without being declared in this class, so they come from
 * BaseFragment. onCreateView must have run before any listener or task below, because they read
 * the fields it sets.
 */
public class FinalFragment extends BaseFragment{


    private static final String TAG = "FinalFragment";
    private View view;
    private Bundle bundle;
    private TextView enableWiFiTextView, enable5gWiFiTextView, ssidTextView, encryptTypeTextView, ssid5gTxt, encryptType5gTxt,
            serviceTextView, nextBtnTxt, backBtnTxt, adminPassTxt, wifiPasswordTxt, wifiPassword5gTxt,
            pppoeUserNameTextView, pppoePasswordTextView, parentBranchTextView, subBranchTextView;
    private LinearLayout wifiSSIDTR, wifiSecurityTR, nextBtn, backBtn, ppoeUsernameTR, ppoePassTR, wifi5gInfoLayout;
    private CardView setupPPOECardView, fBranchesSettingsCardView, setupWebPassCardView, setupWifi5gCardView;
    private String pppoeUserName, pppoePassword;
    private boolean changepass, isCheckedWiFi, isChineseDevice;
    private ArrayList<BranchDataForFinal> selectedBranches;
    private String parentBranch, subBranch;
    private Service service;
    private WifiManager wifiManager;
    private String password, ipAddress, username;
    private WiFiData wifiData, wiFiData5G;
    private DCCFunctions dcc;
    private WiFiJsonData wifiJsonData;
    private ArrayList<String> errorMsgs = new ArrayList<String>();
    /**
     * Admin password for calls made after the optional password change: the admin_pass argument
     * when changepass is set, otherwise the stored password. It is reset to the stored password if
     * changeAdminPass throws.
     */
    private String webPass;
    /**
     * Set by isOnline() from the device's port list and handed to CheckInetAccess in the bundle.
     */
    private boolean isWanPortConnected;
    private String currentSSID;

    /** Requests for creating PPOE or VPN connections */
    private String iface;
    /**
     * Last static IPoE entry parsed by initWanJson. setVPNConnection builds its request on top of
     * it when it is non-null and on dynamic otherwise, so an l2tp or pptp entry needs an IPoE
     * entry earlier in the wan array.
     */
    private IpoeStatic ipoeStatic;
    private IpoeDynamic dynamic;
    /**
     * Set to true by mReceiver on each broadcast and cleared by the settings writers and the scan
     * lookups, so after a write the lookups report nothing until a new scan result arrives.
     */
    private boolean isColledOnReceive;
    TextView notification_desc;
    ImageView notification_status_icon;
    TextView notification_status_title;
    private boolean isConnectedToInternet;
    ScrollView scrollView;
    CardView notification_final_cardview;
    /**
     * Value of WIFI_NUM_OPEN_NETWORKS_KEPT, read before each new connection with 10 when the
     * setting is missing, and passed to Wifi.connectToNewNetwork.
     */
    private int mNumOpenNetworksKept;
    /**
     * Security string of the last scan result used for reconnecting; onPostExecute reuses it with
     * scanRes to look up the Wi-Fi configuration it puts in the bundle.
     */
    private String scanResultSecurity;
    /**
     * Filled by getWanDefaultValues from the interface's mac field and passed on in the bundle.
     */
    private String mac;
    private String wan_port;
    private String configXml;
    private String vpnServer;
    /**
     * When true, VPN entries take vpnServer as typed by the user instead of the vpn_server value
     * from the service data.
     */
    private boolean isEditableVpnServer;
    /**
     * JSON text from the deftr argument, read with flat keys by getTRDefaultTR.
     */
    private String defTR;
    /**
     * Name of a WAN entry that initWanJson must not write. getCurrentTR sets it from
     * auth_from_ppp, and saveTRSettings empties it after writing the merged values.
     */
    private String ignoreWan;

    /**
     * Per-VLAN history keyed by the VLAN's position in vlans: setVlans reads key 0 for the first
     * VLAN, key 1 for the second and so on.
     */
    private HashMap<Integer, LanPortsAndVid> lanportsHistory;
    private List<Vlan> vlans;

    /**
     * Scan results shared between mReceiver on the main thread and the lookups on the task thread.
     * It is a synchronized list, and iteration is wrapped in synchronized (wifiList) because the
     * list's own lock covers only single calls.
     */
    private List<ScanResult> wifiList;
    /**
     * Raw list from the latest getScanResults call, copied into wifiList by reloadScanResult.
     */
    private List<ScanResult> wifiList1;
    private WifiInfo wifiInfo;

    /** TAKE INSTANCES*/
    private SharedPreferences preferences;

    /**
     * Step of the is_chinese flow: setup, then check_inet after a successful reconnect, or exit.
     * The Next and Back handlers branch on it.
     */
    private String currentStep = "setup";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.selected_settings));
        view = inflater.inflate(R.layout.final_layout, container, false);
        wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
        // Created here, before onResume registers mReceiver, which refills it on every scan
        // broadcast.
        wifiList = Collections.synchronizedList(new ArrayList<ScanResult>());
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);

        /** TAKE ALL DATA COMING FROM THE PREVIEWS FRAGMENTS */
        bundle = this.getArguments();
        // Unchecked casts: the earlier screens must have stored these keys with these types,
        // otherwise a ClassCastException is thrown here.
        selectedBranches = (ArrayList<BranchDataForFinal>) bundle.getSerializable("selected_elements_for_final");
        // Interface used for WAN requests. setPPPOEConnections, setIpoeDynamic and setIpoeStatic
        // may replace it with the created VLAN interface, and the new value stays for every entry
        // processed after it.
        iface = bundle.getString("iface");
        wan_port = bundle.getString("wan_port");
        changepass = bundle.getBoolean("changepass");
        // SSID the phone is on before saving. The VLAN step and the security step reconnect to
        // this network, while the basic step moves to the new SSID.
        currentSSID = preferences.getString("ssid", null);
        isCheckedWiFi = bundle.getBoolean("is_enabled_wifi");
        isChineseDevice = bundle.getBoolean("is_chinese");
        configXml = bundle.getString("config_xml");
        vpnServer = bundle.getString("vpn_server_address");
        isEditableVpnServer = bundle.getBoolean("is_editable_vpn_server");
        defTR = bundle.getString("deftr");
        vlans = (List<Vlan>) bundle.getSerializable("vlans");
        lanportsHistory = (HashMap<Integer, LanPortsAndVid>) bundle.getSerializable("lanports_history");

        // getPrefsValues has to run before the fallback below, which copies the stored password
        // into webPass. Example: with changepass false and stored password p, webPass becomes p,
        // and every later call that uses webPass logs in with p.
        getPrefsValues();
        webPass = bundle.getString("admin_pass");
        if(!changepass){
            webPass = password;
        }

        // Shared DCCFunctions instance. getWanDefaultValues replaces it, which is why the writers
        // set auth data and address on it after that call.
        dcc = new DCCFunctions();

        // initView must come first, because the next three calls use the views it looks up.
        initView();
        enableBtns();
        setViewValues();
        initListeners();
        return view;
    }

    /**
     * Copies the latest scan into wifiList. If Utils.isEmpty reports wifiList1 empty, the list is
     * left empty, so the lookups see no networks until the next broadcast.
     */
    private void reloadScanResult(){
        wifiList.clear();
        if(!Utils.isEmpty(wifiList1)){
            wifiList.addAll(wifiList1);
        }
    }

    private void initView(){
        /** Views for WI-FI */
        fBranchesSettingsCardView = (CardView) view.findViewById(R.id.f_branches_settings_cardview);
        setupWifi5gCardView = (CardView) view.findViewById(R.id.setup_wifi_5g_cardview);
        parentBranchTextView = (TextView) view.findViewById(R.id.final_parent_branch_txt);
        wifiPasswordTxt = (TextView) view.findViewById(R.id.final_password_txt);
        wifiPassword5gTxt = (TextView) view.findViewById(R.id.final_5g_password_txt);
        subBranchTextView = (TextView) view.findViewById(R.id.final_sub_branch_txt);
        serviceTextView = (TextView) view.findViewById(R.id.final_service_txt);
        pppoeUserNameTextView = (TextView) view.findViewById(R.id.final_pppoe_username_txt);
        pppoePasswordTextView = (TextView) view.findViewById(R.id.final_pppoe_pass_txt);
        enableWiFiTextView = (TextView) view.findViewById(R.id.final_enable_wifi_txt);
        enable5gWiFiTextView = (TextView) view.findViewById(R.id.final_5g_enable_wifi_txt);
        ssid5gTxt = (TextView) view.findViewById(R.id.final_5g_ssid_txt);
        encryptType5gTxt = (TextView) view.findViewById(R.id.final_5g_encrypt_type_txt);
        ssidTextView = (TextView) view.findViewById(R.id.final_ssid_txt);
        encryptTypeTextView = (TextView) view.findViewById(R.id.final_encrypt_type_txt);
        setupPPOECardView = (CardView) view.findViewById(R.id.setup_ppoe_cardview);
        nextBtn = (LinearLayout) view.findViewById(R.id.final_next_btn_id);
        backBtn = (LinearLayout) view.findViewById(R.id.final_back_btn_id);
        backBtnTxt = (TextView) view.findViewById(R.id.back_btn_txt);
        nextBtnTxt = (TextView) view.findViewById(R.id.next_btn_txt);
        adminPassTxt = (TextView) view.findViewById(R.id.pass_txt);
        wifiSSIDTR = (LinearLayout) view.findViewById(R.id.final_wifi_ssid);
        wifi5gInfoLayout = (LinearLayout) view.findViewById(R.id.final_wifi_5g_info_layout);
        wifiSecurityTR = (LinearLayout) view.findViewById(R.id.final_wifi_security);
        setupWebPassCardView = (CardView) view.findViewById(R.id.setup_password_card);
        // The web password card is shown only when the password will be changed, which matches the
        // changeAdminPass step in SavingProcess.
        if(changepass){
            setupWebPassCardView.setVisibility(View.VISIBLE);
        }else{
            setupWebPassCardView.setVisibility(View.GONE);
        }
        scrollView = (ScrollView) view.findViewById(R.id.scrollview5);
        /** Views for detailed process info */
        notification_final_cardview = (CardView) view.findViewById(R.id.notification_final_cardview);
        notification_status_icon = (ImageView) view.findViewById(R.id.notification_status_icon);
        notification_status_title = (TextView) view.findViewById(R.id.notification_status_title);
        notification_desc = (TextView) view.findViewById(R.id.notification_desc);
    }

    /** If wifi is not enable, This MEthod enables it */
    private void enableWiFi(){
        /** Enable wi-fi */
        if(!wifiManager.isWifiEnabled()){
            // While the radio is already switching on, no second enable request is sent.
            if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING){
                //nothing
            }else{
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    private void getPrefsValues(){
        // Missing keys give empty strings, so a run with no saved login has empty credentials.
        ipAddress = preferences.getString("ipAddress", "");
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
    }

    private void initListeners(){
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing branch: for an is_chinese device, a Next label showing the skip text
                // (set before the internet check) or the exit step clears the bundle and the
                // fragment stack and closes the app's activities. finishAffinity needs API 16, so
                // older releases only finish this activity.
                if(isChineseDevice && (nextBtnTxt.getText().equals(res.getString(R.string.skip_chinese)) ||currentStep.equals("exit"))){
                    if(!Utils.isNull(bundle)){
                        bundle.clear();
                    }
                    mainActivity.fragmentStack.removeAllElements();
                    if(Build.VERSION.SDK_INT >= 16){
                        mainActivity.finishAffinity();
                    }else{
                        mainActivity.finish();
                    }
                }else {
                    // Mobile data is switched off before the device calls. Whether it was on is
                    // saved in the bundle that the success path later hands to CheckInetAccess.
                    if(Utils.isMobileDataEnabled(mainActivity)){
                        Log.e(TAG, "The mobile data is enabled, need to disable it");
                        bundle.putBoolean("is_mobile_data_enabled", true);
                        Utils.setMobileConnectionEnabled(mainActivity, false);
                    }else{
                        bundle.putBoolean("is_mobile_data_enabled", false);
                    }
                    FirmwareCheckService.th.setStatus(true);
                    // Keeps the screen on during the long task; SavingProcess.onPostExecute clears
                    // the flag.
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (isChineseDevice) {
                        if (currentStep.equals("exit")) {
                            if (!Utils.isNull(bundle)) {
                                bundle.clear();
                            }

                            MainScreenFragment mainScreen = new MainScreenFragment();
                            mainActivity.pushFragment(mainScreen);
                            mainActivity.fragmentStack.removeAllElements();
                        } else if (currentStep.equals("setup")) {
                            new ChineseDeviceSetupRequest(currentStep).execute();
                        } else if (currentStep.equals("check_inet")) {
                            // Labels are swapped before the check starts, so the next press of
                            // Next hits the skip branch above and the Back button runs the check
                            // again.
                            nextBtnTxt.setText(res.getString(R.string.skip_chinese));
                            backBtnTxt.setText(res.getString(R.string.check_chinese));
                            new ChineseDeviceSetupRequest(currentStep).execute();
                        }
                    } else {
                        // Other devices always start the save chain at create_vlans, and the task
                        // advances from there by itself.
                        new SavingProcess("create_vlans").execute();
                    }
                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChineseDevice){
                   // When Back shows the check label, it repeats the internet check instead of
                   // going back.
                   if(backBtnTxt.getText().equals(res.getString(R.string.check_chinese))){
                       currentStep = "check_inet";
                       new ChineseDeviceSetupRequest(currentStep).execute();
                   }else{
                       mainActivity.onBackPressed();
                   }
                }else {
                    mainActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * Only the text colours change here and in disableBtns; the click listeners stay attached.
     */
    public void enableBtns(){
        nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.btn_bg));
        backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.btn_bg));
    }
    public void disableBtns(){
        nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,R.color.text_disable));
        backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,R.color.text_disable));
    }

    /**
     * Reads the summary values. setViewValues calls it first, and the WAN and Wi-Fi steps later
     * read the fields it fills.
     */
    private void getBundleValues(){
        parentBranch = bundle.getString("parent_branch");
        subBranch = bundle.getString("sub_branch");
        service = (Service) bundle.getSerializable("service_data");
        pppoeUserName = bundle.getString("pppoe_username");
        pppoePassword = bundle.getString("pppoe_password");
        wifiData = (WiFiData) bundle.getSerializable("wifi_data");
        wiFiData5G = (WiFiData) bundle.getSerializable("wifi_data_5g");
    }

    private void setViewValues(){
        getBundleValues();
        //WIFI FIELDS
        adminPassTxt.setText(webPass);
        // The connection card is shown only when the earlier screen reported a PPP or VPN
        // connection. Its heading follows wan_type, and any other type keeps the layout's heading.
        boolean isExistsPPOE = bundle.getBoolean("isExistsPPOE");
        if(isExistsPPOE){
            String wanType = bundle.getString("wan_type");
            if(wanType.equals("pppoe")){
                ((TextView)view.findViewById(R.id.f_txt4_id)).setText(R.string.setup_ppoe);
            }else if(wanType.equals("pptp")){
                ((TextView)view.findViewById(R.id.f_txt4_id)).setText(R.string.setup_pptp);
            }else if(wanType.equals("l2tp")){
                ((TextView)view.findViewById(R.id.f_txt4_id)).setText(R.string.setup_l2tp);
            }else if(wanType.equals("pppoedual")){
                ((TextView)view.findViewById(R.id.f_txt4_id)).setText(R.string.setup_ppoe_dual);
            }
            pppoeUserNameTextView.setText(pppoeUserName);
            pppoePasswordTextView.setText(pppoePassword);
            setupPPOECardView.setVisibility(View.VISIBLE);
        }
        if(isCheckedWiFi){

            enableWiFiTextView.setText(res.getString(R.string.final_on));
            ssidTextView.setText(wifiData.getSSID());
            String encrypt;
            // The device's original auth text is shown when present, otherwise the mode chosen by
            // the user. The same text decides whether the password row appears.
            if(!Utils.isEmpty(wifiData.getAuthOriginalValue())){
                encrypt = wifiData.getAuthOriginalValue();
            }else{
                encrypt = wifiData.getAuthMode();
            }
            encryptTypeTextView.setText(encrypt);
            if(isPasswordProtected(encrypt)){
                view.findViewById(R.id.final_wifi_pass_layout).setVisibility(View.VISIBLE);
                wifiPasswordTxt.setText(wifiData.getWPAPSK());
            }else{
                view.findViewById(R.id.final_wifi_pass_layout).setVisibility(View.GONE);
            }
        }else{
            enableWiFiTextView.setText(res.getString(R.string.final_off));
            // With Wi-Fi off, the SSID and security rows are hidden.
            wifiSSIDTR.setVisibility(View.GONE);
            wifiSecurityTR.setVisibility(View.GONE);
        }
        // The 5 GHz card appears only when the earlier screen supplied wifi_data_5g. With its
        // radio off, the detail layout inside the card is hidden.
        if(wiFiData5G != null){
            setupWifi5gCardView.setVisibility(View.VISIBLE);
            if(wiFiData5G.isRadio()){
                enable5gWiFiTextView.setText(res.getString(R.string.final_on));
                ssid5gTxt.setText(wiFiData5G.getSSID());
                String encrypt5g;
                if(!Utils.isEmpty(wiFiData5G.getAuthOriginalValue())){
                    encrypt5g = wiFiData5G.getAuthOriginalValue();
                }else{
                    encrypt5g = wiFiData5G.getAuthMode();
                }
                encryptType5gTxt.setText(encrypt5g);

                if(isPasswordProtected(encrypt5g)){
                    view.findViewById(R.id.final_5g_wifi_pass_layout).setVisibility(View.VISIBLE);
                    wifiPassword5gTxt.setText(wiFiData5G.getWPAPSK());
                }else{
                    view.findViewById(R.id.final_5g_wifi_pass_layout).setVisibility(View.GONE);
                }
            }else{
                enable5gWiFiTextView.setText(res.getString(R.string.final_off));
                wifi5gInfoLayout.setVisibility(View.GONE);
            }
        }else{
            setupWifi5gCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, case-insensitively, for OPEN, WPA, WPA2, WPA1WPA2 and none, and true for
     * anything else. Example: WPA2PSK gives true and the password row is shown; wpa2 gives false
     * and the row is hidden.
     */
    private boolean isPasswordProtected(String str){
        if(str.equalsIgnoreCase("OPEN") || str.equalsIgnoreCase("WPA2") || str.equalsIgnoreCase("WPA")
                || str.equalsIgnoreCase("WPA1WPA2") || str.equalsIgnoreCase("none")){
            return false;
        }
        return true;
    }
    /**
     * Builds {"login":"admin","pass":...}. JSONObject.quote adds the quotes and escapes the
     * password, so a password containing a double quote still yields valid JSON.
     */
    private String initChangePassJson(){
        String json = "{" +
                "\"login\":"+"\"admin\""+","+
                "\"pass\":"+JSONObject.quote(webPass)+
                "}";

        return json;
    }

    /**
     * Authenticates with the old password, since this is the call that changes it. On failure the
     * old password is kept for the later steps and the sequence continues.
     */
    private void changeAdminPass(){
        try {
            // set_auth_data and set_resident_addr must precede WriteToDaemonEx, which takes only
            // the request number and the JSON.
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            dcc.WriteToDaemonEx(69, initChangePassJson());
        }catch(Exception e){
            webPass = password;
        }
    }

    /**
     * Walks the wan array of the selected service and handles one connection per entry in array
     * order, pausing 2 seconds after each entry that is not ignored.
     */
    private void initWanJson(){
        // Computed once. With an l2tp or pptp entry present, IPoE entries are parsed but not
        // written, because setVPNConnection puts the IPoE part into the VPN request.
        boolean isExistsVpn = isExistsVpn();
        try {
            // Every field of an entry is an object whose value sits under value, e.g.
            // {"type":{"value":"pppoe"}}.
            JSONArray jsonArr = new JSONObject(service.getData().toString()).getJSONArray("wan");
            if(jsonArr.length() > 0){
                for(int i = 0; i < jsonArr.length(); i++){
                    JSONObject currentJsonObj = jsonArr.getJSONObject(i);
                    // The type decides the branch: ipoestatic and ipoedynamic match exactly, any
                    // type containing pppoe (pppoe and pppoedual alike) goes to PPPoE, and l2tp or
                    // pptp go to VPN. Other types are skipped.
                    if(currentJsonObj.getJSONObject("type").getString("value").equals("ipoestatic")){
                        ipoeStatic = new IpoeStatic();
                        // Each field has its own try, so a missing key leaves only that field
                        // unset instead of dropping the whole entry.
                        try{
                            ipoeStatic.setType(currentJsonObj.getJSONObject("type").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setName(currentJsonObj.getJSONObject("name").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setIp(currentJsonObj.getJSONObject("ip").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setDns_prim(currentJsonObj.getJSONObject("dns_prim").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setDns_sec(currentJsonObj.getJSONObject("dns_sec").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setMask(currentJsonObj.getJSONObject("mask").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setGwip(currentJsonObj.getJSONObject("gwip").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setNat(currentJsonObj.getJSONObject("nat").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setFirewall(currentJsonObj.getJSONObject("firewall").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setIgmp(currentJsonObj.getJSONObject("igmp").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            ipoeStatic.setUse_vlan(currentJsonObj.getJSONObject("use_vlan").getString("value"));
                        } catch(JSONException jse){}
                        // Written only when the entry is not the ignored one and no VPN entry
                        // exists; the pause gives the device time before the next request.
                        if((Utils.isEmpty(ignoreWan) || !ignoreWan.equals(ipoeStatic.getName())) && !isExistsVpn){
                            setIpoeStatic(ipoeStatic);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }else if(currentJsonObj.getJSONObject("type").getString("value").equals("ipoedynamic")){
                        dynamic = new IpoeDynamic();
                        try{
                            dynamic.setType(currentJsonObj.getJSONObject("type").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setName(currentJsonObj.getJSONObject("name").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setDns_prim(currentJsonObj.getJSONObject("dns_prim").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setDns_sec(currentJsonObj.getJSONObject("dns_sec").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setNat(currentJsonObj.getJSONObject("nat").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setFirewall(currentJsonObj.getJSONObject("firewall").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setIgmp(currentJsonObj.getJSONObject("igmp").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setMtu(currentJsonObj.getJSONObject("mtu").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setPing(currentJsonObj.getJSONObject("ping").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            dynamic.setUse_vlan(currentJsonObj.getJSONObject("use_vlan").getString("value"));
                        } catch(JSONException jse){}

                        // Unlike the static branch, the 2-second pause here happens even when a
                        // VPN entry stops the write.
                        if(Utils.isEmpty(ignoreWan) || !ignoreWan.equals(dynamic.getName())) {
                            if(!isExistsVpn){
                                setIpoeDynamic(dynamic);
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                       }

                    }else if(currentJsonObj.getJSONObject("type").getString("value").contains("pppoe")){
                        PPPOE pppoe = new PPPOE();

                        try{
                            pppoe.setType(currentJsonObj.getJSONObject("type").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setName(currentJsonObj.getJSONObject("name").getString("value"));
                        } catch(JSONException jse){}
                        // Credentials come from what the user typed, not from the service data;
                        // the same pair goes into VPN entries.
                        pppoe.setUsername(pppoeUserName);
                        pppoe.setPassword(pppoePassword);
                        try{
                            pppoe.setOndemand(currentJsonObj.getJSONObject("ondemand").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setFirewall(currentJsonObj.getJSONObject("firewall").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setIgmp(currentJsonObj.getJSONObject("igmp").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setNat(currentJsonObj.getJSONObject("nat").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setMtu(currentJsonObj.getJSONObject("mtu").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setGwif(currentJsonObj.getJSONObject("gwif").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setUse_vlan(currentJsonObj.getJSONObject("use_vlan").getString("value"));
                        } catch(JSONException jse){}
                        try{
                            pppoe.setService(currentJsonObj.getJSONObject("service").getString("value"));
                        } catch(JSONException jse){}
                        if(Utils.isEmpty(ignoreWan) || !ignoreWan.equals(pppoe.getName())) {
                            setPPPOEConnections(pppoe);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }else if(currentJsonObj.getJSONObject("type").getString("value").equals("l2tp") ||
                            currentJsonObj.getJSONObject("type").getString("value").equals("pptp")){
                        VPN vpn = new VPN();
                        try{
                            vpn.setType(currentJsonObj.getJSONObject("type").getString("value"));
                        } catch(JSONException jse){}
                        vpn.setUsername(pppoeUserName);
                        vpn.setPassword(pppoePassword);
                        try{
                            vpn.setName(currentJsonObj.getJSONObject("name").getString("value"));
                        } catch(JSONException jse){}
                        // Server address: the user's value when the screen let them edit it,
                        // otherwise vpn_server from the service data.
                        if(isEditableVpnServer){
                            vpn.setServer(vpnServer);
                        }else {
                            try {
                                vpn.setServer(currentJsonObj.getJSONObject("vpn_server").getString("value"));
                            } catch (JSONException jse) {}
                        }
                        try{
                            // VPN flags are read as booleans, while the other connection types
                            // keep them as strings.
                            vpn.setIgmp(currentJsonObj.getJSONObject("igmp").getBoolean("value"));
                        } catch(JSONException jse){}
                        try{
                            vpn.setNat(currentJsonObj.getJSONObject("nat").getBoolean("value"));
                        } catch(JSONException jse){}
                        try{
                            vpn.setFirewall(currentJsonObj.getJSONObject("firewall").getBoolean("value"));
                        } catch(JSONException jse){}
                        try{
                            vpn.setUse_vlan(currentJsonObj.getJSONObject("use_vlan").getString("value"));
                        } catch(JSONException jse){}
                        if(Utils.isEmpty(ignoreWan) || !ignoreWan.equals(vpn.getName())) {
                            setVPNConnection(vpn);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh DCCFunctions per read and passes the credentials explicitly, so it does not
     * touch the auth data set on the shared dcc.
     */
    private String getJsonFromDevice(String username, String password, String ipAddress, int rpc){
        DCCFunctions dcc=new DCCFunctions();
        String json=dcc.readFromDaemon(username, password, ipAddress, rpc);
        return json;
    }

    private void setWiFiSecuritySettings(){
        try {
            // Polls request 35 with webPass once a second until the device answers with non-empty
            // text. No count limits the loop.
            String json = getJsonFromDevice(username, webPass, ipAddress, 35);
            while (Utils.isEmpty(json)) {
                json = dcc.readFromDaemon(username, webPass, ipAddress, 35);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if(!Utils.isNull(jsonObject)){

                    // RADIUS and rekey values are kept as the device reports them. Only the auth
                    // mode, the key and the derived encryption type come from the user's choice.
                    String authMode = wifiData.getAuthMode();
                    wifiJsonData = new WiFiJsonData();
                    wifiJsonData.setAuthMode(authMode);
                    wifiJsonData.setRADIUS_Key(jsonObject.getString("RADIUS_Key"));
                    wifiJsonData.setRADIUS_Server(jsonObject.getString("RADIUS_Server"));
                    wifiJsonData.setRADIUS_Port(jsonObject.getString("RADIUS_Port"));
                    wifiJsonData.setRekeyInterval(jsonObject.getString("RekeyInterval"));
                    // The key is copied only when the user entered one.
                    if(!Utils.isEmpty(wifiData.getWPAPSK())){
                        wifiJsonData.setWPAPSK(wifiData.getWPAPSK());
                    }
                    DCCLog.appendLog("WIFI AUTHMODE " + authMode);
                    // Encryption follows the mode: OPEN gives NONE; WPAPSK, WPA2PSK or WPA2 give
                    // AES; WPAPSKWPA2PSK or WPA1WPA2 give TKIPAES. Any other mode leaves it unset.
                    if(authMode.equals("OPEN")){
                        wifiJsonData.setEncrypType("NONE");
                    }else if(authMode.equals("WPAPSK") || authMode.equals("WPA2PSK") || authMode.equals("WPA2")){
                        wifiJsonData.setEncrypType("AES");
                    }else if(authMode.equals("WPAPSKWPA2PSK") || authMode.equals("WPA1WPA2")){
                        wifiJsonData.setEncrypType("TKIPAES");
                    }
                }
            } catch (JSONException e) {
                DCCLog.appendLog("JSONException");
            }
            String wifiJson = InitWiFiJsons.initWiFiSecurityJson(wifiJsonData);
            DCCLog.appendLog("JSON WIFI SECURITY");
            DCCLog.appendLog("writeToDaemonEx begin");
            dcc.writeToDaemonEx(username, webPass, ipAddress, 36, wifiJson);
            DCCLog.appendLog("writeToDaemonEx end");
            // Clearing the flag makes the following scan lookups wait for a scan taken after the
            // change, and the pause gives the device 5 seconds before the reconnect starts.
            this.isColledOnReceive = false;
            Thread.sleep(5000);
        }catch(Exception e){
            DCCLog.appendLog("EXCEPTION");
        }
    }

    /**
     * Waits until the device answers (request 67 first, then request 35 once a second). It then
     * writes a basic configuration built from the user's SSID and channel as request 35.
     */
    private void setWifiBasicSettings(){
        try {
            String jsons = dcc.readFromDaemon(username, webPass, ipAddress, 67);
            while (Utils.isEmpty(jsons)) {
                jsons = getJsonFromDevice(username, webPass, ipAddress, 35);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            String json = InitWiFiJsons.initWiFiBasicJson(wifiData.getSSID(), wifiData.getChannel());
            DCCLog.appendLog("json wifi basic " + json);
            Log.e(TAG, "setWifiBasicSettings 1101");
            DCCLog.appendLog("writeToDaemonEx BEGIN");
            dcc.writeToDaemonEx(username, webPass, ipAddress, 35, json);
            DCCLog.appendLog("writeToDaemonEx END");
            Log.e(TAG, "setWifiBasicSettings 1104");
            // Same reset and pause as the security step, so the reconnect to the new SSID works
            // from a fresh scan.
            this.isColledOnReceive = false;
            Thread.sleep(5000);
        } catch (Exception e) {
        }
    }


    /** This is used, when wi-fi will be disabled*/
    private void setWiFiEnableSettings(){
        // The read result only shows that the device is ready. jsonc starts null, so the loop runs
        // at least once and ends with the first non-empty answer.
        try{
            String jsonc = null;
            while (Utils.isEmpty(jsonc)) {
                jsonc = getJsonFromDevice(username, webPass, ipAddress, 35);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            // isCheckedWiFi is written as the text true or false. SavingProcess calls this only
            // when it is false.
            String json = InitWiFiJsons.initEnableWiFiJson(isCheckedWiFi + "");
            dcc.writeToDaemonEx(username, webPass, ipAddress, 39, json);
            dcc.CallRPCSimple(20);
        }catch (Exception e){
        }
    }

    private void setVlans(){
        try {

            // Pairs each VLAN with lanportsHistory by position. A missing entry throws inside its
            // try and leaves that VLAN's vid or ports as they came. Example: with three VLANs and
            // history keys 0 and 1, the third VLAN keeps its own values.
            int step = 0;
            for (Vlan vlan: vlans) {
                try{
                    vlan.setVid(lanportsHistory.get(step).getVid());
                }catch(Exception e){}

                try{
                    vlan.setPorts(getEnabledLanPorts(lanportsHistory.get(step).getLanPorts()));
                }catch(Exception e){}

                step++;
            }

            for (Vlan it: vlans) {
                if(!Utils.isEmpty(it.getPorts())){
                    String portsss = "";
                    for (String iterable_element : it.getPorts()
                            ) {
                        portsss = portsss+iterable_element+"   ";
                    }
                }
            }
            String resStr = "";
            // Reads the current VLAN table with the stored password, since this runs before the
            // admin password change.
            String vlanJsonFromRpc = dcc.readFromDaemon(username, password, ipAddress, 119);
            try {
                JSONObject jsonObj = new JSONObject(vlanJsonFromRpc);
                JSONArray jsonArr = jsonObj.getJSONArray("vlans");
                JSONArray myJsonArr = new JSONArray();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject currJsonObj = jsonArr.getJSONObject(i);
                    try {
                        // Only the lan entry is kept, with every port key that a VLAN claims
                        // removed from its ports object. Example: a VLAN with ports port2 and
                        // port3 removes keys port2 and port3 from the lan ports.
                        if (currJsonObj.getString("name").equals("lan")) {
                            JSONObject jsObj = currJsonObj.getJSONObject("ports");

                            //remove the ports that we use for vlans
                            for (int j = 0; j < vlans.size(); j++) {
                                // A VLAN's single port field takes priority. Its ports list is
                                // used only when that field is empty or does not contain port.
                                if(!Utils.isEmpty(vlans.get(j).getPort()) && vlans.get(j).getPort().contains("port")){
                                    jsObj.remove(vlans.get(j).getPort());
                                }else if(!Utils.isEmpty(vlans.get(j).getPorts())){
                                    for (int j2 = 0; j2 < vlans.get(j).getPorts().size(); j2++) {
                                        /** Itteration for vlan ports */
                                        if(!Utils.isEmpty(vlans.get(j).getPorts().get(j2))
                                                && vlans.get(j).getPorts().get(j2).contains("port")){
                                            jsObj.remove(vlans.get(j).getPorts().get(j2));
                                        }
                                    }
                                }
                            }
                            myJsonArr.put(currJsonObj);
                        }
                    } catch (JSONException ex) {
                        errorMsgs.add("setVlans JSONException 640" + ex.getMessage());
                    }
                }
                String myJsonStr = myJsonArr.toString();
                // Strips the outer brackets so resStr holds the bare lan object for InitVlanJson
                // to embed. With no lan entry the array is [] and resStr becomes empty.
                resStr = myJsonStr.substring(1, myJsonStr.length() - 1);
                Log.e(TAG, myJsonStr);
            } catch (JSONException e) {

            }

            String vlansJson = InitVlanJson.initVlanJson(vlans, iface, wan_port, resStr, username, password, ipAddress);
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            dcc.WriteToDaemonEx(119, vlansJson);
            // The 20-second wait runs before SavingProcess starts reconnecting to the phone's
            // network.
            this.isColledOnReceive = false;
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
            }
        }catch(Exception e){
        }
    }



    private DeviceWanInfo getWanDefaultValues(String iface){

        try {
            // Replaces the shared dcc, dropping any auth data set on the old one; callers set it
            // again after this call.
            dcc = new DCCFunctions();
            String json = dcc.readFromDaemon(username, password, ipAddress, 87);

            // Retries with no pause until the answer is non-empty.
            while (Utils.isEmpty(json)) {
                json = dcc.readFromDaemon(username, password, ipAddress, 87);
            }

            Log.e("JSON", json);
            try {
                // Reads ifaces[iface], where port, mac, max_count and mtu are each optional. The
                // method returns null if the JSON cannot be parsed, iface is absent or any other
                // exception occurs.
                JSONObject jsonObj2 = (new JSONObject(json)).getJSONObject("ifaces");

                JSONObject jsonObj3 = jsonObj2.getJSONObject(iface);
                DeviceWanInfo devWanInfo = new DeviceWanInfo();
                try {
                    devWanInfo.setPort(jsonObj3.getString("port"));
                } catch (JSONException e1) {
                }
                try {
                    // mac is also kept in the field so onPostExecute can put it in the bundle.
                    this.mac = jsonObj3.getString("mac");
                    devWanInfo.setMac(jsonObj3.getString("mac"));
                } catch (JSONException e1) {
                }
                try {
                    devWanInfo.setMax_count(jsonObj3.getInt("max_count"));
                } catch (JSONException e1) {
                }
                try {
                    devWanInfo.setMtu(jsonObj3.getInt("mtu"));
                } catch (JSONException e1) {
                }

            return devWanInfo;
            }catch(JSONException e){
            }
        }catch (Exception e){
        }

        return null;
    }

    private void setVPNConnection(VPN vpn){

        try {
            DeviceWanInfo devWanInfo = getWanDefaultValues(iface);
            String l2tpJson;
            // The base for the VPN is the static IPoE entry when one was parsed, else the dynamic
            // one, with a variant name such as statl2tp or dynpptp.
            if(!Utils.isNull(ipoeStatic)){
                l2tpJson = InitVPNJson.initStat(iface, ipoeStatic, vpn, devWanInfo, "stat" + vpn.getType());
            }else{
                l2tpJson = InitVPNJson.initDyn(iface, dynamic, vpn, devWanInfo, "dyn" + vpn.getType());
            }
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            // Request 1 takes the whole connection JSON; the PPPoE and IPoE writers use it too.
            dcc.WriteToDaemonEx(1, l2tpJson);
        }catch(Exception e){
        }
    }

    private void setPPPOEConnections(PPPOE pppoe){

        try {
            // With use_vlan set to Internet, the request goes on the VLAN interface that setVlans
            // created, found in a fresh read of request 119. iface keeps that value for later
            // entries.
            if(!Utils.isEmpty(pppoe.getUse_vlan()) && pppoe.getUse_vlan().equals("Internet")){
                String vlanJsonFromRpc = dcc.readFromDaemon(username, password, ipAddress, 119);
                iface = WanUtils.getCreatedVlanIface(vlanJsonFromRpc);
            }
            // devWanInfo is null when the interface was not found in the device's list, and it is
            // passed on as is.
            DeviceWanInfo devWanInfo = getWanDefaultValues(iface);
            String pppoeJson = InitPPPOEJson.init(iface, pppoe, devWanInfo);
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            dcc.WriteToDaemonEx(1, pppoeJson);

        }catch(Exception e){
        }
    }

    private void setIpoeDynamic(IpoeDynamic ipoeDynamic){

        try {
            // Same VLAN switch as setPPPOEConnections: use_vlan Internet moves iface to the
            // created VLAN interface.
            if(!Utils.isEmpty(ipoeDynamic.getUse_vlan()) && ipoeDynamic.getUse_vlan().equals("Internet")){
                String vlanJsonFromRpc = dcc.readFromDaemon(username, password, ipAddress, 119);
                iface = WanUtils.getCreatedVlanIface(vlanJsonFromRpc);
            }
            DeviceWanInfo devWanInfo = getWanDefaultValues(iface);
            String json = InitDynamicIpJson.init(iface, ipoeDynamic, devWanInfo);
            //Write wan jsons to the router
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            dcc.WriteToDaemonEx(1, json);

        }catch (Exception e){
        }
    }

    private void setIpoeStatic(IpoeStatic ipoeStatic){

        try {
            // As in setIpoeDynamic, the interface is looked up and its defaults read before the
            // static JSON is built.
            if(!Utils.isEmpty(ipoeStatic.getUse_vlan()) && ipoeStatic.getUse_vlan().equals("Internet")){
                String vlanJsonFromRpc = dcc.readFromDaemon(username, password, ipAddress, 119);
                iface = WanUtils.getCreatedVlanIface(vlanJsonFromRpc);
            }
            DeviceWanInfo devWanInfo = getWanDefaultValues(iface);
            String json = InitStaticIpJson.init(iface, ipoeStatic, devWanInfo);
            //Write wan jsons to the router
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            dcc.WriteToDaemonEx(1, json);

        }catch (Exception e){
        }
    }

    /**
     * Deletes each connection that WanUtils.getWanConnKeys finds in the interface list, one at a
     * time with a 1-second gap, so the new WAN set starts from empty.
     */
    private void removeAllWanCons(){
        String jsonStr;
        try {
            WifiManager mainWifi = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
            mainWifi.getConnectionInfo();
            // If the first read throws, nothing is deleted; later failures are swallowed stage by
            // stage.
            jsonStr = dcc.readFromDaemon(username, password, ipAddress, 87);
        }catch(Exception ex){
            return;
        }
        try {
            while (Utils.isEmpty(jsonStr)) {
                jsonStr = dcc.readFromDaemon(username, password, ipAddress, 87);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }catch(Exception ex){
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            try {
                JSONObject jsonObj2 = jsonObj.getJSONObject("ifaces");
                List<String> wanPorts = WanUtils.getWanConnKeys(jsonObj2);
                for (String currentIPOE : wanPorts) {
                    // Each delete names one connection in a JSON array, e.g. ["name"].
                    dcc.deleteOnDaemonEx(username, password, ipAddress, 1, "[\"" + currentIPOE + "\"]");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                }
            } catch (JSONException e) {
            }
        }catch(Exception e){
        }
    }

    /**
     * Returns the names of enabled ports in input order; empty input gives an empty list. Example:
     * port1 enabled, port2 disabled and port3 enabled give [port1, port3].
     */
    private List<String> getEnabledLanPorts(ArrayList<LanPort> lanPorts){
        List<String> lans = new ArrayList<>();
        if(!Utils.isEmpty(lanPorts)){
            for (LanPort lanPort: lanPorts) {
                if(lanPort.isEnabled()){
                    lans.add(lanPort.getName());
                }
            }
        }
        return lans;
    }

    private boolean connResult = false;
    private boolean isConnectedToSocket = false;
    /**
     * Used after a Wi-Fi change on the device. It waits for a scan showing the SSID with the
     * expected openness, deletes any saved profile for it so the old key is not reused, then joins
     * the network as new.
     */
    public ScanResultWithConnectionStatus reconnectAfterChangingWifiConf(String ssid) {
        connResult = false;
        boolean isOpenNetwork = false;
        ScanResult scanResult = getScanResultBySSID(ssid);
        // Polls once a second. The lookup returns null until mReceiver has set isColledOnReceive
        // again.
        while (Utils.isNull(scanResult)) {
            scanResult = getScanResultBySSID(ssid);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        scanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        WifiConfiguration wifiConf = Wifi.getWifiConfiguration(wifiManager, scanResult, scanResultSecurity);
        if (Wifi.ConfigSec.isOpenNetwork(scanResultSecurity)) {
            isOpenNetwork = true;
        }

        if (wifiConf != null) {
            int wifiConfigId = wifiConf.networkId;
            // After a successful removal, the configuration is saved and the loop spins, with no
            // pause, until the id is gone from the configured list.
            boolean b = wifiManager.removeNetwork(wifiConfigId);
            if (b) {
                wifiManager.saveConfiguration();
                while (!isRemovedNetId(wifiConfigId)) {
                    // Wait until the network has been removed
                }
            }
        }
        mNumOpenNetworksKept = Settings.Secure.getInt(mainActivity.getContentResolver(),
                Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
        boolean isConnected;
        if (isOpenNetwork) {
            isConnected = Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, null, mNumOpenNetworksKept);
            DCCLog.appendLog("connectToNewNetwork open");
        } else {
            // Protected networks are joined with the user's key from wifiData.
            isConnected = Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, wifiData.getWPAPSK(), mNumOpenNetworksKept);
            DCCLog.appendLog("connectToNewNetwork protected");
        }
        ScanResultWithConnectionStatus sc = new ScanResultWithConnectionStatus(scanResult, isConnected);
        return sc;
    }

    /**
     * Rejoins the SSID after the VLAN step. The lookup ignores security, and a saved profile is
     * reused when one matches; otherwise the network is added anew.
     */
    public ScanResultWithConnectionStatus reconnectWifi(String ssid) {
        connResult = false;
        boolean isOpenNetwork = false;
        ScanResult scanResult = getScanResultBySSIDVorReconnect(ssid);
        while (Utils.isNull(scanResult)) {
             scanResult = getScanResultBySSIDVorReconnect(ssid);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        scanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        WifiConfiguration wifiConf = Wifi.getWifiConfiguration(wifiManager, scanResult, scanResultSecurity);
        if (Wifi.ConfigSec.isOpenNetwork(scanResultSecurity)) {
            isOpenNetwork = true;
        }

        boolean isConnected;
        if (wifiConf == null) {
            mNumOpenNetworksKept = Settings.Secure.getInt(mainActivity.getContentResolver(),
                    Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
            if (isOpenNetwork) {
                isConnected = Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, null, mNumOpenNetworksKept);
            } else {
                isConnected = Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, wifiData.getWPAPSK(), mNumOpenNetworksKept);
            }
            Log.e(TAG, "connectToConfiguredNetwork isopennetwork " + isOpenNetwork);
        } else {
            Log.e(TAG, "connectToConfiguredNetwork");
            isConnected = Wifi.connectToConfiguredNetwork(mainActivity, wifiManager, wifiConf, false);
            }
            ScanResultWithConnectionStatus sc = new ScanResultWithConnectionStatus(scanResult, isConnected);
            return sc;
        }

    @Override
    public void onResume() {
        // The receiver is registered while the screen is visible, and a first scan is started.
        // Each later broadcast starts the next scan.
        mainActivity.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // IllegalArgumentException means the receiver was not registered, and it is ignored.
            mainActivity.unregisterReceiver(mReceiver);
        }catch(IllegalArgumentException e){}
        super.onPause();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is raised before the action check, for any intent delivered.
            isColledOnReceive = true;
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                wifiList1 = wifiManager.getScanResults();
                FinalFragment.this.reloadScanResult();
            }

            // Starting another scan on each result keeps wifiList refreshed while the task waits.
            wifiManager.startScan();

        }

    };

    /**
     * Looks only when a broadcast has arrived since the flag was last cleared. A non-matching
     * entry clears the flag and starts a scan, but the loop goes on, so a match further down is
     * still returned. Example: with list [A, B] and target B, A clears the flag and B is returned.
     */
    private ScanResult getScanResultBySSIDVorReconnect(String ssid){
        String s = Wifi.convertToQuotedString(ssid);
        if(isColledOnReceive) {
            synchronized (wifiList) {
                if (!Utils.isEmpty(wifiList)) {

                    for (ScanResult result : wifiList) {
                        String scanResSSID = Wifi.convertToQuotedString(result.SSID);
                        if (scanResSSID.equals(s)) {
                            return result;
                        } else {
                            isColledOnReceive = false;
                            wifiManager.startScan();
                        }
                    }
                } else {
                    isColledOnReceive = false;
                    wifiManager.startScan();
                }
            }
        }else{
            isColledOnReceive = false;
            wifiManager.startScan();
        }
        return null;
    }
     /**
      * Same walk plus a security check: the scan's openness must agree with isOpenNetwork of the
      * user's auth mode. Example: if the user chose WPA2PSK (not open) and the scan still shows an
      * open network, the entry is passed over and a new scan started, so the caller keeps waiting
      * until the device broadcasts the new security.
      */
     private ScanResult getScanResultBySSID(String ssid) {
        String s = Wifi.convertToQuotedString(ssid);
        if(isColledOnReceive) {
            synchronized (wifiList) {
                if (!Utils.isEmpty(wifiList)) {

                    for (ScanResult result : wifiList) {
                        String scanResSSID = Wifi.convertToQuotedString(result.SSID);
                        if (scanResSSID.equals(s)) {
                            String scanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(result);
                            boolean isOpenCurrentNet = Wifi.ConfigSec.isOpenNetwork(scanResultSecurity);
                            boolean isOpenSetupedNet = isOpenNetwork(wifiData.getAuthMode());
                            if (isOpenCurrentNet && isOpenSetupedNet || (!isOpenCurrentNet && !isOpenSetupedNet)) {
                                return result;
                            } else {
                                isColledOnReceive = false;
                                wifiManager.startScan();
                            }
                        }else{
                            // A different SSID only clears the flag; no scan is started in this
                            // branch.
                            isColledOnReceive = false;
                    }
                }
            }else{
                    isColledOnReceive = false;
                    wifiManager.startScan();
                }
            }
        }else{
            wifiManager.startScan();
        }
        return null;
        }

    /**
     * Fills a TR through its setters from the service's tr section, where each value sits under
     * value. A missing tr throws and the method returns null, while missing fields stay unset.
     * auth_from_ppp also goes to ignoreWan.
     */
    private TR getCurrentTR() {
        JSONObject trJson;
        TR tr = null;
        try {
            trJson = new JSONObject(service.getData().toString()).getJSONObject("tr");
            if (Utils.isNull(trJson)) {
                return tr;
            } else {
                tr = new TR();
            }
            try {
                boolean isEnable = trJson.getJSONObject("Enable").getBoolean("value");
                tr.setEnable(isEnable);
            } catch (Exception e) {
            }
            try {
                boolean isInformEnable = trJson.getJSONObject("InformEnable").getBoolean("value");
                tr.setInformEnable(isInformEnable);
            } catch (Exception e) {
            }
            try {
                String acsUrl = trJson.getJSONObject("AcsURL").getString("value");
                tr.setAcsURL(acsUrl);
            } catch (Exception e) {
            }
            try {
                int informInterval = trJson.getJSONObject("InformInterval").getInt("value");
                tr.setInformInterval(informInterval);
            } catch (Exception e) {
            }
            try {
                String acsUser = trJson.getJSONObject("AcsUser").getString("value");
                tr.setAcsUser(acsUser);
            } catch (Exception e) {
            }
            try {
                String connReqUser = trJson.getJSONObject("ConnReqUser").getString("value");
                tr.setConnReqUser(connReqUser);
            } catch (Exception e) {
            }
            try {
                String ConnReqPwd = trJson.getJSONObject("ConnReqPwd").getString("value");
                tr.setConnReqPwd(ConnReqPwd);
            } catch (Exception e) {
            }
            try {
                String acsPwd = trJson.getJSONObject("AcsPwd").getString("value");
                tr.setAcsPwd(acsPwd);
            } catch (Exception e) {
            }
            try {
                String authFromPPP = trJson.getJSONObject("auth_from_ppp").getString("value");
                ignoreWan = authFromPPP;
                tr.setAuth_from_ppp(authFromPPP);
            } catch (Exception e) {

            }
            } catch(JSONException e){
                e.printStackTrace();
            }
            return tr;
        }

    /**
     * This need for finding which values were populated by default
     * @return TR
     */
    private TR getTRDefaultTR() {
        // Unlike getCurrentTR, keys here are flat, e.g. {"Enable":true}. An unparsable defTR gives
        // null.
        JSONObject jsonObj;
        TR tr = null;
        try {
            jsonObj = new JSONObject(defTR);
            tr = new TR();
            try {
                boolean isEnable = jsonObj.getBoolean("Enable");
                tr.setEnable(isEnable);
            } catch (Exception e) {
            }
            try {
                boolean isInformEnable = jsonObj.getBoolean("InformEnable");
                tr.setInformEnable(isInformEnable);
            } catch (Exception e) {
            }
            try {
                String acsUrl = jsonObj.getString("AcsURL");
                tr.setAcsURL(acsUrl);
            } catch (Exception e) {
            }
            try {
                int informInterval = jsonObj.getInt("InformInterval");
                tr.setInformInterval(informInterval);
            } catch (Exception e) {
            }
            try {
                String acsUser = jsonObj.getString("AcsUser");
                tr.setAcsUser(acsUser);
            } catch (Exception e) {
            }
            try {
                String connReqUser = jsonObj.getString("ConnReqUser");
                tr.setConnReqUser(connReqUser);
            } catch (Exception e) {
            }
            try {
                String ConnReqPwd = jsonObj.getString("ConnReqPwd");
                tr.setConnReqPwd(ConnReqPwd);
            } catch (Exception e) {
            }
            try {
                String acsPwd = jsonObj.getString("AcsPwd");
                tr.setAcsPwd(acsPwd);
            } catch (Exception e) {
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return tr;
    }

    /**
     * Defaults are overridden by current values: non-empty strings replace defaults, booleans only
     * when true, and the interval only when non-zero. Example: a current Enable of false and
     * InformInterval of 0 keep both default values.
     */
    private TR overrideTRSettings(){
        TR defTR = getTRDefaultTR();
        TR currTR = getCurrentTR();
        if(!Utils.isEmpty(currTR.getAcsPwd())){
            defTR.setAcsPwd(currTR.getAcsPwd());
        }
        if(!Utils.isEmpty(currTR.getAcsURL())){
            defTR.setAcsURL(currTR.getAcsURL());
        }
        if(!Utils.isEmpty(currTR.getAcsUser())){
            defTR.setAcsUser(currTR.getAcsUser());
        }
        if(!Utils.isEmpty(currTR.getAuth_from_ppp())){
            defTR.setAuth_from_ppp(currTR.getAuth_from_ppp());
        }
        if(!Utils.isEmpty(currTR.getConnReqPwd())){
            defTR.setConnReqPwd(currTR.getConnReqPwd());
        }
        if(!Utils.isEmpty(currTR.getConnReqUser())){
            defTR.setConnReqUser(currTR.getConnReqUser());
        }
        if(currTR.isEnable()){
            defTR.setEnable(currTR.isEnable());
        }
        if(currTR.isInformEnable()){
            defTR.setInformEnable(currTR.isInformEnable());
        }

        if(currTR.getInformInterval() != 0){
            defTR.setInformInterval(currTR.getInformInterval());
        }
        return defTR;
    }
    /**
     * Saves the TR settings, merged over the default ones, when the device answers the TR request.
     */
    private void saveTRSettings(){
        try {
            TR tr = overrideTRSettings();
            String  trJson = InitDefTRJson.init(tr);
            dcc.set_auth_data(username, password);
            dcc.set_resident_addr(ipAddress);
            String response = dcc.readFromDaemon(username, password, ipAddress, 70);
            // The write is skipped when request 70 answers empty or with the exact text 50. After
            // a write, ignoreWan is emptied so initWanJson skips no entry.
            if(!Utils.isEmpty(response) && !response.equals("50")){
                dcc.WriteToDaemonEx(70, trJson);
                ignoreWan = "";
            }
        }catch(Exception e){
        }
    }

    /**
     * Returns true only for OPEN, WPA, WPA2 and WPA1WPA2 in exact case. getScanResultBySSID
     * compares this with the scanned network's openness. Example: WPA2PSK gives false.
     */
    public boolean isOpenNetwork(String authMode){
        if(authMode.equals("OPEN") || authMode.equals("WPA") || authMode.equals("WPA2")
                || authMode.equals("WPA1WPA2")){
            return true;
        }
        return false;
    }

    /**
     * Runs one ping through the shell and waits for it. Exit code 0 means reachable, and any
     * exception gives false.
     */
    public boolean isOnline(String str) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 " + str);
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the device first: request 129 gives the port list, and a single ping to a fixed
     * external host is tried only with the WAN port up. Example: WAN down gives false with no
     * ping. An empty answer also clears isWanPortConnected.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            String json = dcc.readFromDaemon(username, webPass, ipAddress, 129);
            if(!Utils.isEmpty(json)){
                List<Port> ports = WanUtils.getPorts(json);
                isWanPortConnected = WanUtils.isWanConnected(ports);
                if(isWanPortConnected){
                try {
                    Process ipProcess = runtime.exec("ping -c 1 www.google.com");
                    int exitValue = ipProcess.waitFor();
                        return (exitValue == 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                isWanPortConnected = false;
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Two-stage check: the phone must be on the given SSID, compared in quoted form, and the
     * device must answer request 67 with the given password.
     */
    public ConnectionDetails isConnected(String pass, String ssid) {
        String s = Wifi.convertToQuotedString(ssid);
        try {
            // A 2-second wait so a connection that is still forming can be seen.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        ConnectionDetails conDet = new ConnectionDetails();
        String wifiInfoSSID = null;
        try {
                    wifiInfoSSID = wInfo.getSSID().toString();
            } catch (Exception ex) {
            }

        wifiInfoSSID = Wifi.convertToQuotedString(wifiInfoSSID);
        if (wInfo != null && !Utils.isEmpty(wifiInfoSSID) && wifiInfoSSID.equals(s)) {
            final SupplicantState state = wInfo.getSupplicantState();
            final NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
            // Unmatched states leave msg empty, and SavingProcess publishes a state only when it
            // is non-empty.
            String msg = "";
            if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
                msg = res.getString(R.string.AUTHENTICATING);
            } else if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
                msg = res.getString(R.string.CONNECTING);
            } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                msg = res.getString(R.string.OBTAINING_IPADDR);
            } else if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                msg = res.getString(R.string.CONNECTED);
            } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                msg = res.getString(R.string.DISCONNECTED);
            } else if (detailedState == NetworkInfo.DetailedState.SCANNING) {
                msg = res.getString(R.string.SCANNING);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
            conDet.setWifiState(msg);
            // Any non-empty reply counts as connected to the device.
            String s1 = dcc.readFromDaemon(username, pass, ipAddress, 67);
            boolean isConn;
            if (Utils.isEmpty(s1)) {
                isConn = false;
            }else{
                isConn = true;
            }

            Log.e(TAG, "VLAN After reconnect status of connection with device " + isConn);
            DCCLog.appendLog("ISCONNECTED " + isConn);

            conDet.setIsConnected(isConn);
        }else{
            // Not on the SSID: the network from Wifi.getWifiConfiguration() is re-enabled and a
            // reconnect is requested, and the caller's next poll checks again.
            conDet.setIsConnected(false);
            DCCLog.appendLog("TRYING TO REENABLE WIFI CONF");
            WifiConfiguration createdWiFiConf = Wifi.getWifiConfiguration();
            if(!Utils.isNull(createdWiFiConf)){
                boolean status = wifiManager.enableNetwork(createdWiFiConf.networkId, true);
                if(status){
                    wifiManager.saveConfiguration();
                    wifiManager.reconnect();
                    DCCLog.appendLog("WIFI REENABLE SUCCESS");
                }
            }
        }
        return conDet;
    }

    /**
     * Converts dp to pixels with the screen density, truncating. Example: 10 dp at density 1.5
     * gives 15.
     */
    private int dpToPix(int dp){
        float d = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * d);
    }

    /**
     * True when no configured network has this id, or when the list is unavailable.
     */
    public boolean isRemovedNetId(int wifiConfigId) {
        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
        if (wifiConfigs != null) {
            for (WifiConfiguration wifiConfiguration : wifiConfigs) {
                if (wifiConfiguration.networkId == wifiConfigId) {
                    return false;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Runs one step of the is_chinese flow: setup posts the XML configuration and reconnects, and
     * check_inet tests internet access. onPostExecute shows the result card and sets currentStep.
     */
    class ChineseDeviceSetupRequest extends AsyncTask<Void,ProgressUpdateObj,Void>{
        private CustomDotsDialog progress;
        private String response;
        private String whichStep; //check_inet setup
        private boolean isConnectedChinese = false;
        private boolean isConnectedToInternetChinese = false;
        ChineseDeviceSetupRequest(String whichStep){
            this.whichStep = whichStep;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog covers the whole step.
            progress = new CustomDotsDialog(mainActivity,
                    res.getString(R.string.changing_settings),
                    R.drawable.router);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(whichStep.equals("setup")){
                RequestUtils requestUtils = new RequestUtils(ipAddress, username, password, null);
                // Two authentication requests must succeed in order before the configuration is
                // posted.
                if(requestUtils.autenticationRequestChinese()){
                   if(requestUtils.authenticateWithDigestChinese()){
                       response = requestUtils.setupRequest(configXml);
                       try {
                           // The raw reply is replaced by the result text parsed from its XML. If
                           // parsing fails, response keeps the raw reply.
                           XmlManager xmlManager = new XmlManager(Utils.StringToDocument(response));
                           response = xmlManager.getResultFromResponse();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       // Sent after the post, whatever the parsed result.
                       requestUtils.actionsRequest("SETCFG" + ","+"SAVE" + ","+"ACTIVATE");
                   }
                }
                // Success means the result text is exactly OK. The new admin password and SSID are
                // then saved for later sessions, and the task waits 40 seconds before joining the
                // new network.
                if(!Utils.isEmpty(response) && response.equals("OK")){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("password", webPass);
                    editor.putString("ssid", wifiData.getSSID());
                    editor.commit();
                    try {
                        Thread.sleep(40000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With the radio off, no reconnect is tried and isConnectedChinese stays
                    // false.
                    if(wifiData.isRadio()){
                        WIFIConnector wifiConnector = new WIFIConnector(mainActivity, wifiData.getSSID());
                        wifiConnector.setWIFIPassword(wifiData.getWPAPSK());
                        wifiConnector.setChinese(true);
                        isConnectedChinese = wifiConnector.connectToNewConfiguredWifi();
                        if(isConnectedChinese){

                        }
                    }
                }
            }else if(whichStep.equals("check_inet")){
                this.publishProgress(new ProgressUpdateObj(R.drawable.ic_inet, res.getString(R.string.checking), null));
                // Up to 4 attempts one second apart. Example: success on the second try ends the
                // loop after one pause.
                int ik = 0;
                while(ik < 4) {
                    ik++;
                    isConnectedToInternetChinese = isOnline();
                    if (isConnectedToInternetChinese) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            scrollView.setVisibility(View.GONE);
            notification_final_cardview.setVisibility(View.VISIBLE);
            // Setup outcomes: radio on and reconnected goes to check_inet on OK, else to exit.
            // Radio on but not reconnected, or radio off, always go to exit with an explanatory
            // line.
            if(whichStep.equals("setup")){
                if(wifiData.isRadio()){
                    if(isConnectedChinese) {
                        if (!Utils.isEmpty(response) && response.equals("OK")) {
                            notification_status_icon.setImageResource(R.drawable.icon_connect);
                            notification_status_title.setText(res.getString(R.string.setup_successfull));
                            currentStep = "check_inet";
                        } else {
                            notification_status_icon.setImageResource(R.drawable.icon_disconect);
                            notification_status_title.setText(res.getString(R.string.setup_failed));
                            currentStep = "exit";
                        }
                    }else{
                        notification_desc.setVisibility(View.VISIBLE);
                        currentStep = "exit";
                        if (!Utils.isEmpty(response) && response.equals("OK")) {
                            notification_status_icon.setImageResource(R.drawable.icon_connect);
                            notification_status_title.setText(res.getString(R.string.setup_successfull));
                            notification_desc.setText(res.getString(R.string.reconnect_chinese_failed));
                        } else {
                            notification_status_icon.setImageResource(R.drawable.icon_disconect);
                            notification_status_title.setText(res.getString(R.string.setup_failed));
                            notification_desc.setText(res.getString(R.string.reconnect_chinese_failed));
                        }
                    }
                }else{
                    currentStep = "exit";
                    notification_desc.setVisibility(View.VISIBLE);
                    if (!Utils.isEmpty(response) && response.equals("OK")) {
                        notification_status_icon.setImageResource(R.drawable.icon_connect);
                        notification_status_title.setText(res.getString(R.string.setup_successfull));
                        notification_desc.setText(res.getString(R.string.cant_wifi_off));
                    } else {
                        notification_status_icon.setImageResource(R.drawable.icon_disconect);
                        notification_status_title.setText(res.getString(R.string.setup_failed));
                        notification_desc.setText(res.getString(R.string.cant_wifi_off));
                    }
                }
            }else if(whichStep.equals("check_inet")) {
                // currentStep stays check_inet, so Back can run the check again.
                currentStep = "check_inet";
                if (isConnectedToInternetChinese) {
                    notification_status_icon.setImageResource(R.drawable.icon_connect);
                    notification_status_title.setText(res.getString(R.string.internet_conn_is_on));
                } else {
                    notification_status_icon.setImageResource(R.drawable.icon_disconect);
                    notification_status_title.setText(res.getString(R.string.no_inet_conn));
                    notification_desc.setVisibility(View.VISIBLE);
                    notification_desc.setText(res.getString(R.string.make_sure_cabel_is_on));
                }
            }
        }

        @Override
       protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);
           // The image changes only when the update carries one.
           progress.setProgressText(values[0].getStr());
           if(!Utils.isNull(values[0].getRes())){
               progress.setImageView(values[0].getRes());
           }
       }
    }

    /** Create custom progress for vlans, lanports */

    class SavingProcess extends AsyncTask<Void, ProgressUpdateObj, Void>{
        /**
         * Runs the save chain for other devices. whichStep advances from create_vlans through
         * remove_wans to create_wans inside doInBackground, and the fields below carry the outcome
         * to onPostExecute.
         */
        private CustomDotsDialog progress = null;
        private String whichStep;
        boolean isConnectedToDevice, isConnectedToWifi;
        ScanResult scanRes;
        ProgressUpdateObj prUpObj;
        public SavingProcess(String whichStep){
            this.whichStep  = whichStep;
        }
        @Override
        protected synchronized Void doInBackground(Void... voids) {
            if(whichStep.equals("create_vlans")){
                // With the stored password admin and no VLANs, the VLAN step and the reconnect are
                // skipped and the chain goes straight to WAN removal.
                if(password.equals("admin")
                        && Utils.isEmpty(vlans)){
                    isConnectedToWifi = true;
                } else{
                    if(!Utils.isEmpty(vlans)){
                        setVlans();
                    }else{
                        setDefaultVlans();
                    }
                    // The returned status is not used; the poll below decides.
                    reconnectWifi(currentSSID).isConnected();
                    int l = 0;
                    isConnectedToWifi = isConnected(password, currentSSID).getIsConnected();
                    // Up to 60 polls, each taking at least 3 seconds (2 in isConnected plus 1
                    // here), so a run that never connects lasts at least three minutes. On the
                    // fourth poll (l == 3), Wi-Fi is switched off for 3 seconds and back on.
                    while(!isConnectedToWifi && l < 60){
                        if(l == 3){
                            wifiManager.setWifiEnabled(false);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            wifiManager.setWifiEnabled(true);
                            Log.e(TAG, "REENABLE WIFI");
                            DCCLog.appendLog("REENABLE WIFI");
                        }
                        ConnectionDetails cd = isConnected(FinalFragment.this.password, currentSSID);
                        isConnectedToWifi = cd.getIsConnected();
                        if(!Utils.isNull(cd) && !Utils.isEmpty(cd.getWifiState())) {
                            String message = null;
                            if(whichStep.equals("create_vlans")){
                                if(!Utils.isEmpty(FinalFragment.this.vlans)){
                                    message = res.getString(R.string.creating_vlans);
                                }else{
                                    message = res.getString(R.string.reset_vlan);
                                }
                            }
                            prUpObj = new ProgressUpdateObj(R.drawable.icon_wifi, message);
                            prUpObj.setConnectingStatus(cd.getWifiState());
                            publishProgress(prUpObj);
                        }
                        l++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Without a connection, whichStep stays create_vlans, so the WAN and Wi-Fi steps below
            // are all skipped and onPostExecute goes to the main screen.
            if(isConnectedToWifi){
                whichStep = "remove_wans";
                prUpObj = new ProgressUpdateObj(R.drawable.router, res.getString(R.string.removing_wan_conns));
                publishProgress(prUpObj);

            }
            if(whichStep.equals("remove_wans")){
                removeAllWanCons();
                prUpObj = new ProgressUpdateObj(R.drawable.router, res.getString(R.string.creating_wans));
                publishProgress(prUpObj);
                whichStep = "create_wans";
            }
            if(whichStep.equals("create_wans")){
                // WANs are written with the stored password before changeAdminPass runs; the Wi-Fi
                // steps after it log in with webPass.
                initWanJson();
                if(changepass){
                    prUpObj = new ProgressUpdateObj(R.drawable.router, res.getString(R.string.change_admin_pass));
                    publishProgress(prUpObj);
                    changeAdminPass();
                }
            }
            if(isConnectedToWifi){
                if(isCheckedWiFi){
                    prUpObj = new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.changing_wifi_security));
                    publishProgress(prUpObj);
                    // Reset so the flag reflects the reconnection after the security change.
                    isConnectedToWifi = false;
                    setWiFiSecuritySettings();
                    reconnectAfterChangingWifiConf(currentSSID).isConnected();

                    int i = 0;
                    isConnectedToWifi = isConnected(webPass, currentSSID).getIsConnected();

                    // Up to 20 polls with a 3-second pause after each, toggling Wi-Fi at i == 5.
                    // prUpObj still holds the security message, so updates keep that text with the
                    // latest state.
                    while(!isConnectedToWifi && i < 20){
                        ConnectionDetails conDetails = isConnected(webPass, currentSSID);
                        isConnectedToWifi = conDetails.getIsConnected();
                        prUpObj.setConnectingStatus(conDetails.getWifiState());
                        publishProgress(prUpObj);
                        if(i == 5){
                            wifiManager.setWifiEnabled(false);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            wifiManager.setWifiEnabled(true);
                            Log.e(TAG, "REENABLE WIFI");
                            DCCLog.appendLog("REENABLE WIFI");
                        }

                        i++;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(isConnectedToWifi){
                        prUpObj = new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.changing_wifi_basic));
                        publishProgress(prUpObj);
                        setWifiBasicSettings();
                        // The basic step can rename the network, so the reconnect targets the new
                        // SSID; scanRes is kept for onPostExecute.
                        ScanResultWithConnectionStatus cnd = reconnectAfterChangingWifiConf(wifiData.getSSID());
                        scanRes = cnd.getScanResult();

                        int w = 0;
                        isConnectedToWifi = isConnected(webPass, wifiData.getSSID()).getIsConnected();
                        while(!isConnectedToWifi && w < 20){
                            ConnectionDetails conDetails = isConnected(webPass, wifiData.getSSID());
                            isConnectedToWifi = conDetails.getIsConnected();
                            if(isConnectedToWifi) {
                                // Request 20 is sent as soon as the device is reachable again
                                // inside the loop.
                                int ress = dcc.CallRPCSimple(20);
                                Log.e(TAG,"SAVING " + ress);
                            }
                            prUpObj.setConnectingStatus(conDetails.getWifiState());
                            if(w == 5){
                                wifiManager.setWifiEnabled(false);
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                wifiManager.setWifiEnabled(true);
                                Log.e(TAG, "REENABLE WIFI BASIC");
                                DCCLog.appendLog("REENABLE WIFI");
                            }
                            publishProgress(prUpObj);
                            w++;
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // isConnectedToDevice is set only here, so onPostExecute takes its success
                        // path only after both Wi-Fi steps have reconnected.
                        if(isConnectedToWifi){
                            isConnectedToDevice = true;
                            this.publishProgress(new ProgressUpdateObj(R.drawable.router, res.getString(R.string.checking), null));
                            int ik = 0;
                            // Up to 4 internet checks one second apart; the last result goes into
                            // the bundle as is_online.
                            while(ik < 4) {
                                ik++;
                                isConnectedToInternet = isOnline();
                                Log.e(TAG, "ISCONNECTED TO INET: " + isConnectedToInternet);
                                if (isConnectedToInternet) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }else {
                    // Wi-Fi off: only the enable setting is written, and no reconnect follows.
                    prUpObj = new ProgressUpdateObj(R.drawable.icon_wifi, res.getString(R.string.wifi_disable));
                    publishProgress(prUpObj);
                    setWiFiEnableSettings();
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
            String message = "";
            // Only the first step has a message; other steps start with an empty text.
            if(whichStep.equals("create_vlans")){
                if(!Utils.isEmpty(vlans)){
                    message = res.getString(R.string.creating_vlans);
                }else{
                    message = res.getString(R.string.reset_vlan);
                }
            }
            progress = new CustomDotsDialog(mainActivity, message,
                    R.drawable.router);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            disableBtns();
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(isCheckedWiFi) {
                if (isConnectedToDevice && isConnectedToWifi) {
                    DCCLog.appendLog("isConnectedToDevice and isConnectedToWifi is true");
                    DCCLog.appendLog("CALL RPC FOR SAVING");
                    // Request 20 is sent again, and once more if the first reply is not 20, before
                    // leaving for CheckInetAccess.
                    int ress = dcc.CallRPCSimple(20);
                    if(ress != 20){
                        ress = dcc.CallRPCSimple(20);
                    }
                    Log.e(TAG,"SAVING " + ress);
                    DCCLog.appendLog("CALL RPC FOR SAVING END " + ress);
                    // Clears the static port history in VlanFragment so a new run starts without
                    // it.
                    VlanFragment.lanportsHistory = null;
                    // The bundle carries the Wi-Fi profile matching the last scan result, the
                    // Wi-Fi data, link and internet status, the mac and the admin password to the
                    // next screen.
                    bundle.putParcelable("wifi_conf", Wifi.getWifiConfiguration(wifiManager, scanRes, scanResultSecurity));
                    bundle.putSerializable("wifidata", wifiData);
                    bundle.putSerializable("is_wan_port_connected", isWanPortConnected);
                    bundle.putBoolean("is_from_http", false);
                    bundle.putString("mac", mac);
                    bundle.putBoolean("is_online", isConnectedToInternet);
                    bundle.putString("password", webPass);
                    CheckInetAccess chFm = new CheckInetAccess();
                    chFm.setArguments(bundle);
                    mainActivity.pushFragment(chFm);
                } else {
                    // Failure with Wi-Fi on: back to the main screen with an empty stack and a
                    // toast.
                    VlanFragment.lanportsHistory = null;
                    if(!Utils.isNull(bundle)){
                        bundle.clear();
                    }
                    MainScreenFragment mainScreen = new MainScreenFragment();
                    mainActivity.pushFragment(mainScreen);
                    mainActivity.fragmentStack.removeAllElements();
                    Toast.makeText(mainActivity, res.getString(R.string.cant_connect_to_wifi), Toast.LENGTH_LONG).show();
                }
            }else{
                // Wi-Fi off: back to the main screen with an empty stack and no message.
                VlanFragment.lanportsHistory = null;
                if(!Utils.isNull(bundle)){
                    bundle.clear();
                }
                MainScreenFragment mainScreen = new MainScreenFragment();
                mainActivity.pushFragment(mainScreen);
                mainActivity.fragmentStack.removeAllElements();
            }
            // The dialog is dismissed last, after the next screen is pushed.
            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);
            progress.setProgressText(values[0].getStr());
            if (!Utils.isNull(values[0].getRes())) {
                progress.setImageView(values[0].getRes());
            }
            // An update without a state clears the previous state text.
            if (!Utils.isEmpty(values[0].getConnectingStatus())) {
                progress.setWifiState(values[0].getConnectingStatus());
                DCCLog.appendLog(values[0].getConnectingStatus());
            } else {
                progress.setWifiState("");
            }
        }
    }

    /**
     * True when any wan entry has type l2tp or pptp. A JSON error before such an entry is reached
     * gives false.
     */
    public boolean isExistsVpn() {
        try {
            JSONArray jsonArr = new JSONObject(service.getData().toString()).getJSONArray("wan");
            if(jsonArr.length() > 0){
                for(int i = 0; i < jsonArr.length(); i++) {
                    JSONObject currentJsonObj = jsonArr.getJSONObject(i);
                    if (currentJsonObj.getJSONObject("type").getString("value").equals("l2tp") ||
                            currentJsonObj.getJSONObject("type").getString("value").equals("pptp")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Writes the device's default VLAN layout as request 119 and waits 20 seconds. It runs on the
     * task thread, so the wait does not block the screen.
     */
    public void setDefaultVlans(){
        String vlansJson = InitVlanJson.initDefaultVlan(username, password, ipAddress);
        dcc.set_auth_data(username, password);
        dcc.set_resident_addr(ipAddress);
        Log.e(TAG, vlansJson);
        dcc.WriteToDaemonEx(119, vlansJson);
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
        }
    }
}
