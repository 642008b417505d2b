/*
 * Drives a Wi-Fi scan screen that lists either nearby networks or stored devices matched against
 * the scan, and walks the user through joining a device and logging into its daemon. One
 * BroadcastReceiver is registered in onResume and removed in onPause. It restarts scanning after
 * each results broadcast, refreshes the list on every fifth broadcast, enables or disables the
 * scan button from the Wi-Fi state, and latches supplicant authentication errors into
 * supplicantError. Two AsyncTasks poll that shared state in the background: ConnectingProcess
 * finishes joining the network passed in the arguments under "scan_result", and
 * ConnectToSelectedDeviceTask reconnects to a stored device picked from the list. Both probe the
 * device through DCCFunctions.readFromDaemon at the DHCP server address, then write credentials
 * and the "connected_devices" JSON map into shared preferences and push the next fragment.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.R;
import com.drarano.dcc.adapter.BaseAdapter;
import com.drarano.dcc.adapter.DevicesAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.master.data.GlobalDevInfoWithScanResult;
import com.drarano.dcc.master.data.GlobalDeviceInfo;
import com.drarano.dcc.master.data.SupportedDeviceInfo;
import com.drarano.dcc.master.data.SupportedFirmware;
import com.drarano.dcc.master.wifi.scanner.Floating;
import com.drarano.dcc.master.wifi.scanner.MainDialog;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in one of two modes fixed before onCreateView. Scan mode lists ScanResult entries through
 * baseAdapter and opens MainDialog for a tapped network. Device mode, switched on by
 * disableBottomScanBtn, lists stored devices paired with scan results through the static
 * devicesAdapter and reconnects to the one tapped.
 */
public class ScanBtnFragment extends BaseFragment {

    public static final String TAG = "ScanBtnFragment";
    Button addDeviceBtn;
    private Button scanBtn;
    private int timeout = 10;
    private Handler handler = new Handler();
    private ImageView dccLogo;
    private FrameLayout scanMainLayout;
    private Button bottomScanBtn;
    /**
     * Counts SCAN_RESULTS broadcasts between list refreshes. Starting at 4 means the first
     * broadcast raises it to 5 and refreshes at once; after the reset to 0, the next refresh comes
     * on the fifth broadcast.
     */
    private int time = 4;
    /**
     * Written by the isConnected polling loop in ConnectingProcess and read by its doFinally to
     * choose between the device checks and result code 8.
     */
    private boolean isConnected = false;
    private WifiInfo wifiInfo;
    /**
     * BSSID and SSID of the network ConnectingProcess reached. BSSID becomes the key of the new
     * entry in "connected_devices" and the saved "device_mac", and both are copied into the
     * GlobalDeviceInfo that getGlobalDevice builds.
     */
    private String BSSID = "";
    private String SSID = "";
    private Bundle bundle;
    private CardView scanListCardview;
    /**
     * Stored devices parsed from preferences in device mode. It stays null when the preference is
     * absent or fails to parse, and in that case the scan refresh skips recomputing the device
     * list.
     */
    private List<GlobalDeviceInfo> connectedDevices;
    /**
     * Entry last tapped in device mode. dialogForDevices and ConnectToSelectedDeviceTask read its
     * scan result, MAC, current password and default password, so it must be set before either of
     * them runs.
     */
    GlobalDevInfoWithScanResult currentGlobalDevInfoWithScanResult;
    public WifiInfo currentWiFiInfo;
    private String capabilities;
    private String deviceName = "";
    private String password;
    /**
     * Static, so the adapter outlives this fragment instance and later device-mode instances
     * reattach it. Each device-mode scan refresh replaces it with a new adapter over the new list,
     * and updateInListConnectedDevice refreshes it after a reconnect.
     */
    public static DevicesAdapter devicesAdapter;
    /**
     * Selects device mode. Only disableBottomScanBtn sets it, so that call must come before
     * onCreateView; the receiver and the click handlers also read it to decide which list they
     * work on.
     */
    private boolean isFromDevice = false;
    boolean isInFind = false;
    private List<GlobalDevInfoWithScanResult> deviceAdapterList;
    private Floating.Content mContent;
    private View view;
    /**
     * Device address, formatted from the DHCP server field of the current Wi-Fi lease. Every
     * daemon read, the HTTP digest check and the "ipAddress" preference use it, so it must be set
     * before any of them.
     */
    private String ipAddress;
    /**
     * Latest scan results, sorted strongest first. Each refresh replaces it with a new list from
     * getScanResults. In scan mode a tapped list position indexes straight into it, and
     * findConnectedDevicesOnScanResults matches stored MACs against its BSSIDs.
     */
    public List<ScanResult> wifiList1;
    private BaseAdapter baseAdapter;
    /**
     * Set when autenticationRequestChinese returns true. If doFinally then has no anonymous
     * response, it returns 6, which leads to a login screen flagged with "is_chinese_device".
     */
    private boolean isChineseDevice;
    private ListView listView;
    /**
     * Changed only by Wi-Fi state broadcasts. The splash scan button ignores taps until an
     * enabled-state broadcast arrives after the receiver is registered.
     */
    private boolean isEnabledScanBtn;
    private EditText passwordEditText;
    /**
     * Filled by getGlobalDevice. ConnectingProcess.onPostExecute reads its firmware version and
     * name for result codes 1 and 2. This works because doFinally calls getGlobalDevice on every
     * path that returns those codes.
     */
    private GlobalDeviceInfo globalDevInfo;
    private WifiManager wifiManager;
    /**
     * Holds WifiManager.ERROR_AUTHENTICATING once a supplicant broadcast reports that error. Both
     * connection tasks reset it to 0 when they start and check it while waiting to join the
     * network, where it ends the attempt early.
     */
    public int supplicantError = 0;

    public ScanBtnFragment() {
    }

    /**
     * When true, the splash animation is skipped and the list layout is shown at once.
     * ScanningProcess sets it, so a view recreated after a scan opens straight on the list.
     */
    boolean ignoreSplash = false;


    /**
     * Used by the add-device button to open a scan-mode screen that skips the splash.
     */
    public ScanBtnFragment(boolean b) {
        this.ignoreSplash = b;
    }

    public void setIgnoreSplash(boolean ignoreSplash) {
        this.ignoreSplash = ignoreSplash;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.scan_btn_layout, container, false);
        initView();
        bundle = getArguments();
        // The application context is used for WifiManager, so the service reference does not hold
        // on to the activity.
        wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starts the first scan. After that, scanning is kept going by the receiver, which calls
        // startScan again after every results broadcast while it is registered.
        wifiManager.startScan();
        enableWiFi();
        initListeners();
        // Device mode: shows the toolbar with the devices title, unlocks the drawer, shows the add
        // button instead of the bottom scan button, and loads the stored devices.
        if (isFromDevice) {
            addDeviceBtn.setVisibility(View.VISIBLE);
            bottomScanBtn.setVisibility(View.GONE);
            mainActivity.toolbar.setVisibility(View.VISIBLE);
            mainActivity.mainHeaderTxt.setText(R.string.devices);
            mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            try {
                // A JSONException here leaves connectedDevices null. Later scan refreshes then
                // leave the device list as it is.
                connectedDevices = getUsedDiviceInfo();
            } catch (JSONException ex) {
            }

            // Returns null while wifiList1 is still null, which is the case on a new instance
            // until a scan broadcast fills it.
            deviceAdapterList = findConnectedDevicesOnScanResults(connectedDevices);

            // The first time, the adapter starts over a new empty list, so stored devices appear
            // only after a scan refresh builds a new adapter. Later instances reuse the static
            // adapter together with the list it already holds.
            if (Utils.isNull(devicesAdapter)) {
                deviceAdapterList = new ArrayList<>();
                devicesAdapter = new DevicesAdapter(mainActivity, R.layout.base_list_item, deviceAdapterList);
                listView.setAdapter(devicesAdapter);
            } else {
                listView.setAdapter(devicesAdapter);
            }
            if (Utils.isEmpty(deviceAdapterList)) {
                scanListCardview.setVisibility(View.GONE);
            } else {
                scanListCardview.setVisibility(View.VISIBLE);
            }
        } else {
            // Scan mode: the drawer is locked shut. The adapter is created once over an empty
            // list, and the receiver later feeds it new results through setObjects.
            mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (Utils.isNull(baseAdapter)) {
                wifiList1 = new ArrayList<>();
                baseAdapter = new BaseAdapter(mainActivity, R.layout.base_list_item, wifiList1);
            }
            listView.setAdapter(baseAdapter);
            if (Utils.isEmpty(wifiList1)) {
                scanListCardview.setVisibility(View.GONE);
            } else {
                scanListCardview.setVisibility(View.VISIBLE);
            }
        }
        if (ignoreSplash == true) {
            enableMainLayout();
        } else {
            // Without ignoreSplash, the scan button animates over the logo. The list layout
            // appears only when ScanningProcess.onPreExecute calls enableMainLayout after a tap.
            Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.animation);
            scanBtn.startAnimation(animation);
        }
        return view;
    }

    /**
     * Parses the "connected_devices" preference. It is a JSON object keyed by device MAC, and each
     * value holds current_ssid, current_password, fw_version, device_name and default_password.
     * Returns null when the preference is missing or empty. If any entry lacks one of those keys,
     * getString throws and the partly built list is discarded.
     */
    private List<GlobalDeviceInfo> getUsedDiviceInfo() throws JSONException {
        List<GlobalDeviceInfo> result = null;
        String connectedDevicesStr = prefs.getString("connected_devices", null);
        if (!Utils.isEmpty(connectedDevicesStr)) {
            // The escaped slashes that the JSON writer adds are undone before parsing; other escapes
            // belong to the stored values and stay.
            connectedDevicesStr = connectedDevicesStr.replace("\\/", "/");
            result = new ArrayList<>();
            JSONObject data = new JSONObject(connectedDevicesStr);
            // Entries follow the key order of the parsed JSONObject, and
            // findConnectedDevicesOnScanResults keeps that order in its result.
            Iterator<String> macs = data.keys();
            while (macs.hasNext()) {
                String mac = macs.next();
                GlobalDeviceInfo globalDeviceInfo = new GlobalDeviceInfo();
                JSONObject currJsonObject = data.getJSONObject(mac);
                globalDeviceInfo.setMAC(mac);
                globalDeviceInfo.setCurrentSSID(currJsonObject.getString("current_ssid"));
                globalDeviceInfo.setCurrentPassword(currJsonObject.getString("current_password"));
                globalDeviceInfo.setFwVersion(currJsonObject.getString("fw_version"));
                globalDeviceInfo.setDeviceName(currJsonObject.getString("device_name"));
                globalDeviceInfo.setDefaultPassword(currJsonObject.getString("default_password"));
                result.add(globalDeviceInfo);
            }
        }
        return result;
    }

    /**
     * Returns the stored device map as a raw JSONObject. It returns null when the preference is
     * absent, empty or not valid JSON.
     */
    private JSONObject getUsedDeviceInfo() {
        String connectedDevicesStr = prefs.getString("connected_devices", null);
        if (!Utils.isEmpty(connectedDevicesStr)) {
            try {
                return new JSONObject(connectedDevicesStr);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Overridden with an empty body, so nothing is added to the saved state here. The "connecting"
     * flag travels in the arguments bundle instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Switches to device mode. It has to be called before the view is created, because
     * onCreateView, the receiver and the list click handler all branch on isFromDevice.
     */
    public void disableBottomScanBtn() {
        isFromDevice = true;
    }

    /**
     * Looks up the views the fragment uses and hides the toolbar and the activity's progress bar.
     * onCreateView shows the toolbar again in device mode.
     */
    private void initView() {
        mainActivity.toolbar.setVisibility(View.GONE);
        scanBtn = (Button) view.findViewById(R.id.main_scan_btn_id);
        dccLogo = (ImageView) view.findViewById(R.id.dcc_logo_img);
        bottomScanBtn = (Button) view.findViewById(R.id.scan_btn_id);
        bottomScanBtn.bringToFront();
        scanMainLayout = (FrameLayout) view.findViewById(R.id.scan_main_layout);
        mainActivity.progressBarLayout.setVisibility(View.GONE);
        scanListCardview = (CardView) view.findViewById(R.id.scan_main_list_cardview);
        listView = (ListView) view.findViewById(android.R.id.list);
        addDeviceBtn = (Button) view.findViewById(R.id.add_device_btn_id);
    }

    /**
     * Pairs each stored device with the scan result whose BSSID equals its MAC. A matched device
     * gets its SSID refreshed from the scan. The device whose MAC equals the "device_mac"
     * preference is flagged current while FirmwareCheckService.isConnected holds. Unmatched
     * devices get a null scan result, so taps on them do nothing unless they are current. Example:
     * stored A and B with only B in the scan gives [A with null, B with its ScanResult].
     */
    public List<GlobalDevInfoWithScanResult> findConnectedDevicesOnScanResults(List<GlobalDeviceInfo> connectedDevices) {
        Log.e(TAG, "findConnectedDevicesOnScanResults begin");
        DCCLog.appendLog("findConnectedDevicesOnScanResults begin");
        List<GlobalDevInfoWithScanResult> gdiws = null;

        try {
            // The argument is overwritten by a fresh read of preferences. The value passed in is
            // used only when that read throws.
            connectedDevices = getUsedDiviceInfo();
        } catch (JSONException e) {
        }

        // Returns null before any scan has been stored, and an empty list when there are no stored
        // devices.
        if (!Utils.isNull(wifiList1)) {
            gdiws = new ArrayList<>();
            // With an empty scan list the inner loop never runs, so no stored device is added, not
            // even with a null scan result.
            if (!Utils.isEmpty(connectedDevices)) {
                for (int i = 0; i < connectedDevices.size(); i++) {
                    boolean isAdded = false;
                    for (int j = 0; j < wifiList1.size(); j++) {
                        // MAC and BSSID are compared with exact string equality, so letter case
                        // must match between the stored keys and the scan results.
                        if (connectedDevices.get(i).getMAC().equals(wifiList1.get(j).BSSID)) {
                            String current_mac = prefs.getString("device_mac", "");
                            connectedDevices.get(i).setCurrentSSID(Wifi.convertToNonQuotedString(wifiList1.get(j).SSID));
                            GlobalDevInfoWithScanResult gi = new GlobalDevInfoWithScanResult(connectedDevices.get(i), wifiList1.get(j));
                            gi.setIsCurrent(false);

                            // A device is marked current only if it is the one the app last
                            // connected to and the service reports a live connection.
                            if (current_mac.equals(connectedDevices.get(i).getMAC()) && FirmwareCheckService.isConnected) {

                                // When the current device's stored password differs from the
                                // password field, the in-memory entry is updated and
                                // updateCurrentPassToJson rewrites the preference.
                                if (!connectedDevices.get(i).getCurrentPassword().equals(password)) {
                                    connectedDevices.get(i).setCurrentPassword(password);
                                    updateCurrentPassToJson();
                                }
                                gi.setIsCurrent(true);
                            }
                            gdiws.add(gi);
                            break;
                        } else {
                            if (!isAdded) {
                                // Reaching the last scan entry without a match adds the device
                                // once, with a null scan result.
                                if (j == wifiList1.size() - 1) {
                                    GlobalDevInfoWithScanResult gi = new GlobalDevInfoWithScanResult(connectedDevices.get(i), null);
                                    gdiws.add(gi);
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.e(TAG, "findConnectedDevicesOnScanResults end");
        DCCLog.appendLog("findConnectedDevicesOnScanResults end");
        return gdiws;
    }

    /**
     * update current password on connect via password, update json file;
     */
    private void updateCurrentPassToJson() {
        String connectedDevicesStr = prefs.getString("connected_devices", null);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(connectedDevicesStr);
            // Takes the entry stored under mac and sets its current_password from the "password"
            // preference, then commits the whole map again. A missing preference or key throws
            // JSONException, which is swallowed and leaves the stored map unchanged.
            JSONObject mJsonObject = jsonObject.getJSONObject(mac);
            mJsonObject.put("current_password", prefs.getString("password", null));
            prefs.edit().putString("connected_devices", jsonObject.toString()).commit();
        } catch (JSONException e) {
        }

    }

    private void initListeners() {
        addDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a scan-mode screen with the splash skipped, so a new device can be picked
                // from nearby networks.
                mainActivity.pushFragment(new ScanBtnFragment(true));
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a WIFI_STATE_CHANGED broadcast reports the enabled state
                // through enableScanBtn.
                if (isEnabledScanBtn) {
                    new ScanningProcess().execute();
                }
            }
        });

        scanBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the splash scan button sets the "is_enabled_service" preference
                // and pushes a ServiceMenu fragment. Returning false lets the click listener run
                // too, so a short scan may also start.
                prefs.edit().putBoolean("is_enabled_service", true).commit();
                ServiceMenu serviceMenu = new ServiceMenu();
                serviceMenu.isHeaderVisible(false);
                mainActivity.pushFragment(new ServiceMenu());
                return false;
            }

        });


        bottomScanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ScanningProcess.onPreExecute calls enableMainLayout, which makes this button
                // visible again in scan mode once the task starts.
                bottomScanBtn.setVisibility(View.GONE);
                new ScanningProcess().execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Device mode: a current device gets an information-only dialog, and a device seen
                // in the scan gets a connect prompt naming its SSID. A device without a scan
                // result is ignored.
                if (isFromDevice) {
                    if (!Utils.isEmpty(deviceAdapterList)) {
                        currentGlobalDevInfoWithScanResult = deviceAdapterList.get(arg2);
                        if (currentGlobalDevInfoWithScanResult.isCurrent()) {
                            dialogForDevices(res.getString(R.string.current_device), true);
                        } else if (!Utils.isNull(currentGlobalDevInfoWithScanResult.getScanResult())) {
                            String dialogStr = res.getString(R.string.connect_to_device) + " " + currentGlobalDevInfoWithScanResult.getConnectedDevice().getCurrentSSID();
                            DCCLog.appendLog("Open Connect dialog, ssid: " + currentGlobalDevInfoWithScanResult.getConnectedDevice().getCurrentSSID());
                            dialogForDevices(dialogStr, false);
                        }
                    }
                } else {
                    // Scan mode: a position maps directly onto wifiList1, because the adapter
                    // lists that same data. The chosen ScanResult goes to MainDialog under
                    // "scanresult".
                    ScanResult scanResult = wifiList1.get(arg2);
                    Intent intent = new Intent(mainActivity, MainDialog.class);
                    intent.putExtra("scanresult", scanResult);
                    mainActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the shared confirmation layout with the given text, and the dialog cannot be
     * cancelled. When justDialog is true only OK is shown, and it just dismisses. Otherwise OK
     * tries to reconnect to currentGlobalDevInfoWithScanResult, and Cancel dismisses.
     */
    public void dialogForDevices(String text, final boolean justDialog) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!justDialog) {
                    ScanResult scanResultForConnect = currentGlobalDevInfoWithScanResult.getScanResult();
                    if (!Utils.isNull(scanResultForConnect)) {
                        // Looks up a configuration for the scanned network using the security type
                        // derived from the scan result. When a configuration is returned, the
                        // background task reconnects with it. Otherwise MainDialog gets the scan
                        // result, plus the stored default password when there is one, so a new
                        // configuration can be entered there.
                        String scanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(scanResultForConnect);
                        WifiConfiguration wifiConfig = Wifi.getWifiConfiguration(wifiManager, scanResultForConnect, scanResultSecurity);
                        dialog.dismiss();
                        if (wifiConfig != null) {
                            DCCLog.appendLog("WIFI config is not null get ready to conect");
                            new ConnectToSelectedDeviceTask(wifiConfig).execute();
                        } else {
                            DCCLog.appendLog("WIFI config is null");
                            ScanResult scanResult = currentGlobalDevInfoWithScanResult.getScanResult();
                            if (!Utils.isNull(scanResult)) {
                                DCCLog.appendLog("Send to MainDialog for creating new wifi configuration");
                                Intent intent = new Intent(mainActivity, MainDialog.class);
                                intent.putExtra("scanresult", scanResult);
                                String defPass = currentGlobalDevInfoWithScanResult.getConnectedDevice().getDefaultPassword();
                                if (!Utils.isEmpty(defPass)) {
                                    intent.putExtra("defPass", defPass);
                                    DCCLog.appendLog("Send also defPass");
                                }
                                mainActivity.startActivity(intent);
                            }
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        if (justDialog) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Marks the entry whose MAC equals the argument as current and clears the flag on every other
     * entry. It also sets the connection flags on FirmwareCheckService and MainScreenFragment and
     * refreshes the static adapter. deviceAdapterList and devicesAdapter must be non-null, which
     * holds after a tap in device mode.
     */
    public void updateInListConnectedDevice(String macFromAsynkTask) {
        FirmwareCheckService.isConnected = true;
        MainScreenFragment.isCheckIsconnected = true;
        MainScreenFragment.isConnected = true;
        for (int i = 0; i < deviceAdapterList.size(); i++) {
            if (deviceAdapterList.get(i).getConnectedDevice().getMAC().equals(macFromAsynkTask)) {
                deviceAdapterList.get(i).setIsCurrent(true);
            } else {
                deviceAdapterList.get(i).setIsCurrent(false);
            }
        }
        devicesAdapter.notifyDataSetChanged();
        if (Utils.isEmpty(deviceAdapterList)) {
            scanListCardview.setVisibility(View.GONE);
        } else {
            scanListCardview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Busy-waits until the device with the service's MAC is marked as current
     */
    public void waitConnectInListView() {
        // Returns at once when no entry has FirmwareCheckService.MAC. Otherwise it spins on the
        // calling thread until another thread marks that entry current.
        for (int i = 0; i < deviceAdapterList.size(); i++) {
            if (deviceAdapterList.get(i).getConnectedDevice().getMAC().equals(FirmwareCheckService.MAC)) {
                while (!deviceAdapterList.get(i).isCurrent()) {
                }
                break;
            }
        }
    }

    /**
     * Records the chosen device as the active one: username is fixed to "admin", plus its
     * password, MAC, name, firmware and SSID, and the current ipAddress field. commit writes
     * synchronously, so the values are stored before the next fragment reads them.
     */
    public void updatePrefsValues(GlobalDeviceInfo deviceInfo) {
        Editor editor = prefs.edit();
        editor.putString("username", "admin");
        editor.putString("password", deviceInfo.getCurrentPassword());
        editor.putString("device_mac", deviceInfo.getMAC());
        editor.putString("device_name", deviceInfo.getDeviceName());
        editor.putString("fw_version", deviceInfo.getFwVersion());
        editor.putString("ssid", deviceInfo.getCurrentSSID());
        editor.putString("ipAddress", ipAddress);
        editor.commit();
    }

    /**
     * Reads back the values updatePrefsValues writes, using empty strings for missing keys.
     * Username and address are not included.
     */
    public GlobalDeviceInfo getPrefsValues() {
        GlobalDeviceInfo globalDeviceInfo = new GlobalDeviceInfo();
        globalDeviceInfo.setCurrentPassword(prefs.getString("password", ""));
        globalDeviceInfo.setMAC(prefs.getString("device_mac", ""));
        globalDeviceInfo.setDeviceName(prefs.getString("device_name", ""));
        globalDeviceInfo.setFwVersion(prefs.getString("fw_version", ""));
        globalDeviceInfo.setCurrentSSID(prefs.getString("ssid", ""));
        return globalDeviceInfo;
    }

    @Override
    public void onResume() {
        // A true "connecting" argument means this screen was opened to finish joining the network
        // under "scan_result". Setting it to false first keeps later resumes from starting
        // ConnectingProcess again.
        if (!Utils.isNull(bundle) && bundle.getBoolean("connecting") == true) {
            bundle.putBoolean("connecting", false);
            enableMainLayout();
            initRecevier();
            bottomScanBtn.setVisibility(View.GONE);
            DCCLog.appendLog("onResume ConnectingProcess");
            new ConnectingProcess().execute();
        } else {
            // Normal resume: the receiver is registered before the scan restarts, so the resulting
            // broadcast is received.
            initRecevier();
            wifiManager.startScan();
            DCCLog.appendLog("registerReceiver");
            // Reattaches the static device adapter, which a scan refresh may have replaced while
            // this screen was paused.
            if (isFromDevice && !Utils.isNull(devicesAdapter)) {
                listView.setAdapter(devicesAdapter);
                if (Utils.isEmpty(deviceAdapterList)) {
                    scanListCardview.setVisibility(View.GONE);
                } else {
                    scanListCardview.setVisibility(View.VISIBLE);
                }
            }
        }
        DCCLog.appendLog("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught here, so onPause still reaches super.onPause.
        try {
            mainActivity.unregisterReceiver(receiver);
            DCCLog.appendLog("unregisterReceiver");
        } catch (IllegalArgumentException e) {
        }
        super.onPause();
    }

    /**
     * Registers the combined receiver for Wi-Fi state, scan results and supplicant state. Paired
     * with the unregister in onPause, it is active only between resume and pause.
     */
    private void initRecevier() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        mainActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Handles the three actions registered by initRecevier. Supplicant changes are logged and an
     * authentication error is latched into supplicantError. Scan results refresh the list, and
     * Wi-Fi state changes enable or disable the scan button.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                Log.e(TAG, "SUPPLICANT_STATE_CHANGED_ACTION");
                SupplicantState supl_state = ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                // Each supplicant state is only logged here. The connection tasks react to
                // supplicantError, not to these states.
                switch(supl_state) {
                    case ASSOCIATED:Log.e(TAG,"ASSOCIATED");  DCCLog.appendLog("ASSOCIATED");
                        break;
                    case ASSOCIATING:Log.e(TAG,"ASSOCIATING");DCCLog.appendLog("ASSOCIATING");
                        break;
                    case COMPLETED:  Log.e(TAG, "Connected"); DCCLog.appendLog("Connected");
                        break;
                    case DISCONNECTED:Log.e(TAG,"Disconnected"); DCCLog.appendLog("Disconnected");
                        break;
                    case DORMANT:Log.e(TAG,"DORMANT");  DCCLog.appendLog("DORMANT");
                        break;
                    case FOUR_WAY_HANDSHAKE:Log.e(TAG,"FOUR_WAY_HANDSHAKE"); DCCLog.appendLog("FOUR_WAY_HANDSHAKE");
                        break;
                    case GROUP_HANDSHAKE:Log.e(TAG,"GROUP_HANDSHAKE");DCCLog.appendLog("GROUP_HANDSHAKE");
                        break;
                    case INACTIVE:Log.e(TAG,"INACTIVE");DCCLog.appendLog("INACTIVE");
                        break;
                    case INVALID:Log.e(TAG,"INVALID");DCCLog.appendLog("INACTIVE");
                        break;
                    case SCANNING:Log.e(TAG,"SCANNING");DCCLog.appendLog("SCANNING");
                        break;
                    case UNINITIALIZED:Log.e(TAG,"UNINITIALIZED");DCCLog.appendLog("UNINITIALIZED");
                        break;
                    default:Log.e(TAG,"Unknown");DCCLog.appendLog("Unknown");break;
                }


                //check for ERROR_AUTHENTICATING
                int suplError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1);
                if(suplError == WifiManager.ERROR_AUTHENTICATING) {
                    Log.e(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    DCCLog.appendLog("ERROR_AUTHENTICATING");
                    // Only the authentication error is stored. Other errors and the -1 default
                    // leave supplicantError as it was, so the value stays latched until a task
                    // resets it.
                    supplicantError = suplError;
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                currentWiFiInfo = wifiManager.getConnectionInfo();
                time++;
                // Worked case: time starts at 4, so the first broadcast makes it 5 and refreshes.
                // After the reset to 0, broadcasts two to four only restart the scan, and the
                // fifth refreshes again.
                if (time == 5) {
                    time = 0;
                    if (!Utils.isEmpty(wifiList1)) {
                        wifiList1.clear();
                    }
                    wifiList1 = wifiManager.getScanResults();
                    // Sorts by signal level, strongest first. Levels of -40 and -75 come out as
                    // -40 then -75, and equal levels compare as 0.
                    Collections.sort(wifiList1, new Comparator<ScanResult>() {

                        @Override
                        public int compare(ScanResult lhs, ScanResult rhs) {
                            if (rhs.level < lhs.level)
                                return -1;
                            else if (rhs.level == lhs.level)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    if (!Utils.isEmpty(wifiList1)) {
                        if (isFromDevice) {

                            // In device mode the pairing is recomputed only when stored devices
                            // were loaded. A new adapter is built and the card shown only when the
                            // recomputed list has entries, so an empty result keeps the previous
                            // adapter on screen.
                            if (!Utils.isEmpty(connectedDevices)) {
                                deviceAdapterList = findConnectedDevicesOnScanResults(connectedDevices);
                            }

                            if (!Utils.isEmpty(deviceAdapterList)) {
                                scanListCardview.setVisibility(View.VISIBLE);
                                devicesAdapter = new DevicesAdapter(mainActivity, R.layout.base_list_item, deviceAdapterList);
                                listView.setAdapter(devicesAdapter);
                            }
                        } else {
                            // Scan mode creates the adapter on the first refresh if none exists,
                            // and otherwise swaps in the new list and notifies the adapter.
                            if (Utils.isNull(baseAdapter)) {
                                baseAdapter = new BaseAdapter(mainActivity, R.layout.base_list_item, wifiList1);
                                listView.setAdapter(baseAdapter);
                            } else {
                                baseAdapter.setObjects(wifiList1);
                                baseAdapter.notifyDataSetChanged();
                            }
                            // In scan mode the card is revealed on a refresh only once
                            // ignoreSplash is true. Before that, it keeps the visibility
                            // onCreateView gave it.
                            if (ignoreSplash) {
                                scanListCardview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Restarting the scan after every results broadcast keeps scanning going for as
                // long as the receiver is registered.
                wifiManager.startScan();
            } else {
                // 3 and 1 are WifiManager.WIFI_STATE_ENABLED and WIFI_STATE_DISABLED. 4,
                // WIFI_STATE_UNKNOWN, is the default when the extra is missing, and the enabling
                // and disabling states leave the button as it is.
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4) == 3) {
                    enableScanBtn();
                } else if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4) == 1) {
                    disableScanBtn();
                }
            }
        }
    };

    /**
     * Holds the same scan-refresh logic as the combined receiver, but refreshes when the shared
     * counter reaches 10. In scan mode it does not reveal the list card.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                currentWiFiInfo = wifiManager.getConnectionInfo();
                time++;
                if (time == 10) {
                    time = 0;
                    if (!Utils.isEmpty(wifiList1)) {
                        wifiList1.clear();
                    }
                    wifiList1 = wifiManager.getScanResults();
                    Collections.sort(wifiList1, new Comparator<ScanResult>() {

                        @Override
                        public int compare(ScanResult lhs, ScanResult rhs) {
                            if (rhs.level < lhs.level)
                                return -1;
                            else if (rhs.level == lhs.level)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    if (!Utils.isEmpty(wifiList1)) {
                        if (isFromDevice) {

                            if (!Utils.isEmpty(connectedDevices)) {
                                deviceAdapterList = findConnectedDevicesOnScanResults(connectedDevices);
                            }

                            if (!Utils.isEmpty(deviceAdapterList)) {
                                scanListCardview.setVisibility(View.VISIBLE);
                                devicesAdapter = new DevicesAdapter(mainActivity, R.layout.base_list_item, deviceAdapterList);
                                listView.setAdapter(devicesAdapter);
                            }
                        } else if (Utils.isNull(baseAdapter)) {
                            baseAdapter = new BaseAdapter(mainActivity, R.layout.base_list_item, wifiList1);
                            listView.setAdapter(baseAdapter);
                        } else {
                            baseAdapter.setObjects(wifiList1);
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }

                wifiManager.startScan();
            }
        }
    };

    /**
     * Supplicant-only receiver with the same logging and authentication-error latch as the first
     * branch of the combined receiver.
     */
    private BroadcastReceiver supplicantStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                Log.e(TAG, "SUPPLICANT_STATE_CHANGED_ACTION");
                SupplicantState supl_state = ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                switch(supl_state) {
                    case ASSOCIATED:Log.e(TAG,"ASSOCIATED");  DCCLog.appendLog("ASSOCIATED");
                        break;
                    case ASSOCIATING:Log.e(TAG,"ASSOCIATING");DCCLog.appendLog("ASSOCIATING");
                        break;
                    case COMPLETED:  Log.e(TAG, "Connected"); DCCLog.appendLog("Connected");
                        break;
                    case DISCONNECTED:Log.e(TAG,"Disconnected"); DCCLog.appendLog("Disconnected");
                        break;
                    case DORMANT:Log.e(TAG,"DORMANT");  DCCLog.appendLog("DORMANT");
                        break;
                    case FOUR_WAY_HANDSHAKE:Log.e(TAG,"FOUR_WAY_HANDSHAKE"); DCCLog.appendLog("FOUR_WAY_HANDSHAKE");
                        break;
                    case GROUP_HANDSHAKE:Log.e(TAG,"GROUP_HANDSHAKE");DCCLog.appendLog("GROUP_HANDSHAKE");
                        break;
                    case INACTIVE:Log.e(TAG,"INACTIVE");DCCLog.appendLog("INACTIVE");
                        break;
                    case INVALID:Log.e(TAG,"INVALID");DCCLog.appendLog("INACTIVE");
                        break;
                    case SCANNING:Log.e(TAG,"SCANNING");DCCLog.appendLog("SCANNING");
                        break;
                    case UNINITIALIZED:Log.e(TAG,"UNINITIALIZED");DCCLog.appendLog("UNINITIALIZED");
                        break;
                    default:Log.e(TAG,"Unknown");DCCLog.appendLog("Unknown");break;
                }

                //check for ERROR_AUTHENTICATING
                int suplError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1);
                if(suplError == WifiManager.ERROR_AUTHENTICATING) {
                    Log.e(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    DCCLog.appendLog("ERROR_AUTHENTICATING");
                    supplicantError = suplError;
                }
            }
        }
    };

    /**
     * Wi-Fi state only. Unlike the combined receiver, every state other than enabled, including
     * enabling and a missing extra, disables the scan button.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4) == 3) {
                enableScanBtn();
            } else {
                disableScanBtn();
            }
        }
    };

    private void setStatusToDevice(List<GlobalDevInfoWithScanResult> devicesList) {
        for (GlobalDevInfoWithScanResult elem : devicesList) {
            String status = res.getString(R.string.available);
            if (elem.isCurrent()) {
                status = res.getString(R.string.connected_add_devices);
            } else {
                if (!Utils.isNull(elem.getScanResult())) {
                    if (sendAnonymous(elem)) {
                        status = res.getString(R.string.available);
                    } else {
                        status = res.getString(R.string.not_available);
                    }
                } else {
                    status = res.getString(R.string.not_available);
                }
            }
        }
    }

    private boolean sendAnonymous(GlobalDevInfoWithScanResult elem) {
        String anonymousRes = dcc.readFromDaemon("anonymous", "anonymous", ipAddress, 67);
        return false;
    }

    public void enableScanBtn() {
        isEnabledScanBtn = true;
    }

    public void disableScanBtn() {
        isEnabledScanBtn = false;
    }

    /**
     * Asks the system to turn Wi-Fi on only when it is off. The scan button stays disabled until
     * the resulting enabled-state broadcast reaches the registered receiver.
     */
    private void enableWiFi() {
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(mainActivity, "Enabling Wi-Fi...", Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Acts only when no scan adapter exists yet: it builds one over the given list, attaches it
     * and sets the card visibility from that list. When an adapter already exists the call changes
     * nothing.
     */
    public void reloadWiFiList(List<ScanResult> wifiList1) {
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter(mainActivity, R.layout.base_list_item, wifiList1);
            listView.setAdapter(baseAdapter);
            if (Utils.isEmpty(wifiList1)) {
                scanListCardview.setVisibility(View.GONE);
            } else {
                scanListCardview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Started from either scan button. It shows a cancellable progress dialog, switches to the
     * list layout, starts a scan, marks the splash as skipped and waits in the background. The
     * results reach the list through the registered receiver, not through this task.
     */
    public class ScanningProcess extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog progress = null;

        @Override
        protected synchronized Void doInBackground(Void... params) {
            wifiManager.startScan();
            ignoreSplash = true;
            int i = 0;
            // Two passes of one-second sleeps, so the progress dialog stays up for about two
            // seconds.
            while (i != 2) {
                i++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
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
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.scanning));
            progress.setCancelable(true);
            progress.show();
            enableMainLayout();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Switches from splash to list: hides the splash button and logo, whitens the background and
     * shows the bottom scan button only in scan mode. Card visibility follows the list behind the
     * attached adapter: deviceAdapterList for DevicesAdapter, otherwise wifiList1.
     */
    private void enableMainLayout() {
        scanBtn.setVisibility(View.GONE);
        dccLogo.setVisibility(View.GONE);
        scanMainLayout.setBackgroundColor(Color.WHITE);
        if (!isFromDevice) {
            bottomScanBtn.setVisibility(View.VISIBLE);
        }
        if (listView.getAdapter() instanceof DevicesAdapter) {
            if (Utils.isEmpty(deviceAdapterList)) {
                scanListCardview.setVisibility(View.GONE);
            } else {
                scanListCardview.setVisibility(View.VISIBLE);
            }
        } else {
            if (Utils.isEmpty(wifiList1)) {
                scanListCardview.setVisibility(View.GONE);
            } else {
                scanListCardview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tries HTTP digest authentication as "admin" with the given password at ipAddress and stores
     * the outcome as "is_http_supported". After result code 1, and in buildMessageDialog, that
     * flag chooses between ChooseMasterConfigModeFragment and ScanLocationFragment. It makes a
     * network call and runs inside doFinally on the background thread.
     */
    private void checkIsHttpSupported(String password) {
        HttpConnector httpConnector = new HttpConnector(ipAddress, "admin", password);
        boolean isHttpSupported = httpConnector.authenticateWithDigest();
        Editor editor = prefs.edit();
        editor.putBoolean("is_http_supported", isHttpSupported);
        editor.apply();
    }

    /**
     * Returns true only when a Wi-Fi network is connected and its SSID and BSSID both match the
     * scan result, with both SSIDs passed through Wifi.convertToNonQuotedString. On Android M and
     * later it also binds the process to the first connected Wi-Fi network it finds, so later
     * sockets use that network. The config argument is not read.
     */
    private boolean isConnectedToCurrentWifi(WifiConfiguration config, ScanResult mScanResult) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnectedToWifi = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                Network network = networks[i];
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        isConnectedToWifi = true;
                        // bindProcessToNetwork routes the process's later sockets over this
                        // network, which is where the daemon reads to the DHCP server address are
                        // sent.
                        connectivityManager.bindProcessToNetwork(network);
                        Log.e(TAG, "BINDED");
                        DCCLog.appendLog("BINDED");
                        break;
                    }
                }
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnectedToWifi = networkInfo.isConnected();
        }

        if (isConnectedToWifi) {
            WifiInfo cwinfo = wifiManager.getConnectionInfo();
            if (Utils.isNull(cwinfo)) return false;

            String infoSSID = Wifi.convertToNonQuotedString(cwinfo.getSSID());
            String infoBSSID = cwinfo.getBSSID();
            String scanSSID = Wifi.convertToNonQuotedString(mScanResult.SSID);
            String scanBSSID = mScanResult.BSSID;
            DCCLog.appendLog("infoSSID = " + infoSSID + " scanSSID = " + scanSSID + " infoBSSID = " + infoBSSID + " scanBSSID = " + scanBSSID);

            if (!Utils.isEmpty(infoSSID) && !Utils.isEmpty(scanSSID) && infoSSID.equals(scanSSID)) {
                if (!Utils.isEmpty(infoBSSID) && !Utils.isEmpty(scanBSSID) && infoBSSID.equals(scanBSSID)) {
                    Log.e(TAG, "infoSSID = " + infoSSID + " scanSSID = " + scanSSID + " infoBSSID = " + infoBSSID + " scanBSSID = " + scanBSSID);
                    DCCLog.appendLog("infoSSID = " + infoSSID + " scanSSID = " + scanSSID + " infoBSSID = " + infoBSSID + " scanBSSID = " + scanBSSID);
                    return true;
                }
            }
        }
        DCCLog.appendLog("isConnectedToWifi " + isConnectedToWifi);
        return false;
    }

    /**
     * Treats the link as up when the supplicant's detailed state is CONNECTED, or OBTAINING_IPADDR
     * with a non-zero address. Because && binds tighter than ||, CONNECTED alone is enough. Every
     * other state, including AUTHENTICATING and CONNECTING, gives false.
     */
    public boolean isConnected() {
        boolean connected = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SupplicantState state = wifiInfo.getSupplicantState();
        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
        if (detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR && wifiInfo.getIpAddress() != 0) {
            connected = true;
        } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING || detailedState == NetworkInfo.DetailedState.CONNECTING) {
            connected = false;
        } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            connected = false;
        }
        return connected;
    }

    /**
     * Finishes joining the network stored under "scan_result" in the arguments, identifies the
     * device behind it and leaves a result code in finalResult. onPostExecute turns that code into
     * navigation or a dialog. The progress dialog cannot be cancelled while the background work
     * runs.
     */
    public class ConnectingProcess extends AsyncTask<Void, Void, Void> {

        ScanResult scanResultBundle;
        WifiConfiguration wifiConfigBundle;
        private CustomProgressDialog progress = null;
        int finalResult;
        String anonymousResponse;
        JSONObject connectedDevicesJsonObj;
        boolean isConnectedToCurrentWifi;
        boolean isAuthError;
        private boolean isCheckedAnonymous = false;
        /**
         * One editor for the task: doFinally and onPostExecute both write through it, and each
         * apply stores the changes made so far.
         */
        Editor editor = prefs.edit();

        @Override
        protected synchronized Void doInBackground(Void... params) {
            // Clears any authentication error latched before this attempt, so only errors during
            // this connection end it.
            supplicantError = 0;
            Log.e(TAG,"ConnectingProcess");
            DCCLog.appendLog(TAG+"  ConnectingProcess");
            synchronized (this) {
                scanResultBundle = bundle.getParcelable("scan_result");
                String mScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(scanResultBundle);
                wifiConfigBundle = Wifi.getWifiConfiguration(wifiManager, scanResultBundle, mScanResultSecurity);
                if (Utils.isNull(scanResultBundle)) {
                    DCCLog.appendLog("ScanResult is null");
                    finalResult = doFinally();
                    return null;
                }
                // Wait loop: up to 11 rechecks, each sleeping one second before the check and
                // three seconds after it. That adds up to about 44 seconds after the first check
                // fails.
                isConnectedToCurrentWifi = isConnectedToCurrentWifi(wifiConfigBundle, scanResultBundle);
                int b = 0;
                while (b < 11 && !isConnectedToCurrentWifi) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    isConnectedToCurrentWifi = isConnectedToCurrentWifi(wifiConfigBundle, scanResultBundle);
                    Log.e(TAG,"is connected to current wifi: " + isConnectedToCurrentWifi);
                    DCCLog.appendLog("is connected to current wifi: " + isConnectedToCurrentWifi);
                    if (!isConnectedToCurrentWifi) {
                        // On an authentication error the network is removed and the configuration
                        // saved, and Wi-Fi is switched off for three seconds and on again. The
                        // task then ends with -1, and onPostExecute reopens MainDialog for the
                        // same scan result.
                        if(supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                            wifiManager.removeNetwork(wifiConfigBundle.networkId);
                            wifiManager.saveConfiguration();

                            wifiManager.setWifiEnabled(false);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            wifiManager.setWifiEnabled(true);
                            Log.e(TAG, "REENABLE WIFI");
                            isAuthError = true;
                            finalResult = -1;
                            return null;
                        }
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    b++;

                }
                // Still not on the expected network after the loop: doFinally runs with
                // isConnected as left from earlier.
                if (!isConnectedToCurrentWifi) {
                    finalResult = doFinally();
                    return null;
                }
                // Then up to 30 one-second polls of isConnected, stopping as soon as an address is
                // held.
                int i = 0;
                while (i < 30) {
                    i++;
                    isConnected = isConnected();
                    DCCLog.appendLog("isConnected " + isConnected);
                    if (isConnected) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                if (isConnected) {

                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    BSSID = wifiInfo.getBSSID();
                    SSID = Wifi.convertToNonQuotedString(wifiInfo.getSSID());
                    ipAddress = Formatter.formatIpAddress(dhcpInfo.serverAddress);
                    if (Utils.isEmpty(ipAddress) || ipAddress.equals("0.0.0.0")) {
                        isConnected = false;
                        finalResult = doFinally();
                        return null;
                    }
                    RequestUtils requestUtils = new RequestUtils(ipAddress);
                    // When autenticationRequestChinese returns true, the anonymous probes are
                    // skipped and isChineseDevice is set instead.
                    boolean isChinaDevice = requestUtils.autenticationRequestChinese();
                    if (!isChinaDevice) {
                        DCCFunctions dcc = new DCCFunctions();
                        // Up to 11 anonymous reads, stopping at the first non-empty answer. After
                        // most failures the loop sleeps one second. After the failures with
                        // attempt index 1 and 5, it first rebinds the process to the Wi-Fi network
                        // and calls setWiFiDefaultNetwork, then sleeps.
                        for (int attempt = 0; attempt < 11; attempt++) {
                            anonymousResponse = dcc.readFromDaemon("anonymous", "anonymous", ipAddress, 67);
                            DCCLog.appendLog("anonymous response " + anonymousResponse + " ipAddress " + ipAddress);
                            Log.e(TAG, "anonymous response " + anonymousResponse);
                            if (!Utils.isEmpty(anonymousResponse)) {
                                DCCLog.appendLog(anonymousResponse);
                                break;
                            }
                            if (attempt != 1 && attempt != 5) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                continue;
                            }
                            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, SSID);
                            if (WIFIConnector.bindToWifiNetwork(mainActivity)) {
                                DCCLog.appendLog("BINDED");
                                Log.e(TAG, "anonymous response " + anonymousResponse);
                            }
                            WIFIConnector.setWiFiDefaultNetwork(mainActivity);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                    } else {
                        isChineseDevice = true;
                    }
                }
                finalResult = doFinally();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.connecting));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // -1 means an authentication error: MainDialog opens for the same scan result so the
            // password can be entered again.
            if (finalResult == -1) {
                //MAKE AUTH ERROR
                Intent intent = new Intent(mainActivity, MainDialog.class);
                intent.putExtra("scanresult", scanResultBundle);
                mainActivity.startActivity(intent);
            }else if (finalResult == 1) {
                // Code 1, admin/admin was accepted: saves the device map, the "admin"/"admin"
                // credentials, MAC, name and firmware, then resets the fragment stack. Setup
                // continues in ChooseMasterConfigModeFragment when the HTTP check passed,
                // otherwise in ScanLocationFragment. connectedDevicesJsonObj and globalDevInfo are
                // set for this code by doFinally.
                editor.putString("connected_devices", connectedDevicesJsonObj.toString());
                editor.putString("username", "admin");
                editor.putString("password", "admin");
                editor.putString("device_mac", BSSID);
                editor.putString("device_name", deviceName);
                editor.putString("fw_version", globalDevInfo.getFwVersion());
                editor.apply();
                mainActivity.setMenuFragment();
                mainActivity.clearFragments();
                if (prefs.getBoolean("is_http_supported", false)) {
                    mainActivity.pushFragment(new ChooseMasterConfigModeFragment());
                } else {
                    mainActivity.pushFragment(new ScanLocationFragment());
                }
            } else if (finalResult == 2) {
                // Code 2, the stored password was accepted: saves the map and device identity
                // without changing the stored credentials, and opens the main screen with
                // "is_check_conn".
                MainScreenFragment mainScreenFragment = new MainScreenFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_check_conn", true);
                mainScreenFragment.setArguments(args);
                editor.putString("connected_devices", connectedDevicesJsonObj.toString());
                editor.putString("device_mac", BSSID);
                editor.putString("device_name", globalDevInfo.getDeviceName());
                editor.putString("fw_version", globalDevInfo.getFwVersion());
                editor.apply();
                mainActivity.setMenuFragment();
                mainActivity.clearFragments();
                mainActivity.pushFragment(mainScreenFragment);
            } else if (finalResult == 3) {
                // Code 3, neither admin/admin nor the stored password was accepted: opens login
                // with the network's SSID and MAC.
                LoginFragment loginFragment = new LoginFragment();
                Bundle bundleToLogin = new Bundle();
                bundleToLogin.putString("scan_ssid", SSID);
                bundleToLogin.putString("scan_mac", BSSID);
                loginFragment.setArguments(bundleToLogin);
                mainActivity.pushFragment(loginFragment);
            } else if (finalResult == 4) {
                // Codes 4 and 5 show buildMessageDialog, whose OK still tries the credentials and
                // continues.
                buildMessageDialog(res.getString(R.string.unsupported_device));
            } else if (finalResult == 5) {
                buildMessageDialog(res.getString(R.string.not_supported_continue));
            } else if (finalResult == 6) {
                // Code 6: stores username "Admin" and the address, then lets a DialogUtils dialog
                // lead to a login fragment flagged "is_chinese_device".
                Editor editor = prefs.edit();
                editor.putString("username", "Admin");
                editor.putString("ipAddress", ipAddress);
                editor.apply();
                LoginFragment loginFragment = new LoginFragment();
                Bundle bundleToLogin = new Bundle();
                bundleToLogin.putString("scan_ssid", SSID);
                bundleToLogin.putString("scan_mac", BSSID);
                bundleToLogin.putBoolean("is_chinese_device", true);
                loginFragment.setArguments(bundleToLogin);
                DialogUtils.buildMessageDialogChinese(mainActivity, res.getString(R.string.not_supported_continue), loginFragment);
            } else if (finalResult == 7) {
                // The remaining codes show a dialog whose only button dismisses it and goes back.
                buildMessageDialogDefault(res.getString(R.string.unsupported_device));
            } else if (finalResult == 8) {
                buildMessageDialogDefault(res.getString(R.string.cant_connect_to_wifi));
            } else if (finalResult == 9) {
                buildMessageDialogDefault(res.getString(R.string.cant_connect_to_wifi));
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Maps the connection outcome to the result code handled in onPostExecute.
         *
         * @return result code
         */
        private int doFinally() {
            try {
                if(isAuthError){
                    //AUTH ERROR
                    return -1;
                }
                // Without an anonymous answer the code is 6 when isChineseDevice is set and 8
                // otherwise. With one, the parsed device is checked against the firmware list from
                // DataParser.
                if (isConnected || isChineseDevice) {
                    if (!Utils.isEmpty(anonymousResponse)) {
                        DataParser dataParser = new DataParser(mainActivity);
                        List<SupportedFirmware> list = dataParser.getSupportedFirmwares();
                        DeviceInfo deviceInfo = dataParser.getDeviceInfo(anonymousResponse);
                        SupportedDeviceInfo supDevInfo = isSupportedDevice(deviceInfo, list);
                        // Starts from the saved map, so the new entry is added next to devices
                        // stored earlier. An entry with the same BSSID key is replaced by put.
                        connectedDevicesJsonObj = new JSONObject();
                        String connectedDevicesStr = prefs.getString("connected_devices", null);
                        if (!Utils.isEmpty(connectedDevicesStr)) {
                            connectedDevicesJsonObj = new JSONObject(connectedDevicesStr);
                        }
                        // Supported and not older: stores the address and the update time, then
                        // tries admin/admin. Traces: admin/admin works and the stored password
                        // works gives 2. Admin/admin works and the stored password fails or is
                        // empty gives 1. Admin/admin fails and the stored password works gives 2.
                        // Both fail gives 3.
                        if (supDevInfo.isSupported() && !supDevInfo.isVersionLower()) {
                            editor.putString("ipAddress", ipAddress);
                            editor.putInt("fw_update_time", supDevInfo.getFwUpdateTime());
                            editor.apply();
                            DCCFunctions dcc = new DCCFunctions();
                            String devRes = dcc.readFromDaemon("admin", "admin", ipAddress, 67);
                            if (!Utils.isEmpty(devRes)) {
                                String prefPass = prefs.getString("password", "");
                                if (!Utils.isEmpty(prefPass)) {
                                    String forDoubleChecking = dcc.readFromDaemon("admin", prefPass, ipAddress, 67);
                                    if (Utils.isEmpty(forDoubleChecking)) {
                                        // getGlobalDevice makes two dozen daemon reads while
                                        // building the menu JSON. It also fills globalDevInfo and
                                        // deviceName, which onPostExecute reads for this code.
                                        connectedDevicesJsonObj.put(BSSID, new JSONObject(getGlobalDevice(devRes, "admin")));
                                        checkIsHttpSupported("admin");
                                        return 1;
                                    } else {
                                        connectedDevicesJsonObj.put(BSSID, new JSONObject(getGlobalDevice(devRes, prefPass)));
                                        checkIsHttpSupported(prefPass);
                                        return 2;
                                    }
                                } else {
                                    checkIsHttpSupported("admin");
                                    connectedDevicesJsonObj.put(BSSID, new JSONObject(getGlobalDevice(devRes, "admin")));
                                    return 1;
                                }
                            } else {
                                String prefPass = prefs.getString("password", "");
                                String resStoredPassRes = null;
                                if(!Utils.isEmpty(prefPass)){
                                    resStoredPassRes =  dcc.readFromDaemon("admin", prefPass, ipAddress, 67);
                                }
                                if(!Utils.isEmpty(resStoredPassRes)){
                                    checkIsHttpSupported(prefPass);
                                    connectedDevicesJsonObj.put(BSSID, new JSONObject(getGlobalDevice(resStoredPassRes, prefPass)));
                                    return 2;
                                }else{
                                    return 3;
                                }
                            }
                        } else if (supDevInfo.isSupported() && supDevInfo.isVersionLower()) {
                            checkIsHttpSupported("admin");
                            return 4;
                        } else {
                            checkIsHttpSupported("admin");
                            return 5;
                        }
                    } else {
                        if (isChineseDevice) {
                            return 6;
                        } else {
                            DCCLog.appendLog("DEVICE IS NOT RESPONDING TO ANONYMOUS");
                            return 8;
                        }
                    }
                } else {
                    return 8;
                }
            }catch (Exception ignored){

            }
            return 9;
        }

    }

    /**
     * Same connectivity check and process binding as isConnectedToCurrentWifi, but it compares
     * only the connected BSSID with currentMac. A null BSSID throws inside the try, stays null and
     * gives false.
     */
    public boolean isCurrentDevice(WifiManager wifiManager, String currentMac) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnectedToWifi = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                Network network = networks[i];
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        isConnectedToWifi = true;
                        connectivityManager.bindProcessToNetwork(network);
                        Log.e(TAG, "BINDED");
                        break;
                    }
                }
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnectedToWifi = networkInfo.isConnected();
        }

        if (isConnectedToWifi) {
            Log.e(TAG, "current mac " + currentMac);
            WifiInfo winfo = wifiManager.getConnectionInfo();
            if (!Utils.isNull(winfo)) {
                String wifiInfoBSSID = null;
                try {
                    wifiInfoBSSID = winfo.getBSSID().toString();
                    Log.e(TAG, "mac from wifi" + wifiInfoBSSID);
                } catch (Exception e) {
                }
                if (!Utils.isEmpty(wifiInfoBSSID)) {
                    if (wifiInfoBSSID.equals(currentMac)) {
                        connected = true;
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Binds the process to the first connected Wi-Fi network on Android M and later. On older
     * versions it returns without doing anything.
     */
    public void bindToWifiNetwork(){
        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                Network network = networks[i];
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        connectivityManager.bindProcessToNetwork(network);
                        Log.e(TAG, "BINDED");
                        return;
                    }
                }
            }
        } else {
            return ;
        }

    }

    /**
     * Reconnects to a stored device chosen in device mode using a saved WifiConfiguration. It
     * checks that the joined access point has the device's MAC and that the daemon answers, then
     * tries the stored password. onPostExecute picks the screen from the flags this task sets.
     */
    class ConnectToSelectedDeviceTask extends AsyncTask<Void, Void, Void> {

        private WifiConfiguration wifiConfiguration;
        private CustomProgressDialog progress;
        boolean connResult;
        GlobalDeviceInfo beforeUpdateGlobalDeviceInfo;
        boolean isCurrentDevice;
        boolean isAliveDevice;
        boolean isExistsConnWithDevice;
        boolean isAuthError;
        String anonymousResponse;

        boolean goToLogin;

        public ConnectToSelectedDeviceTask(WifiConfiguration wifiConfig) {
            this.wifiConfiguration = wifiConfig;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.connecting));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            supplicantError = 0;
            Log.e(TAG,"ConnectToSelectedDeviceTask");
            DCCLog.appendLog("Connect to configured network");
            // When connectToConfiguredNetwork returns false, every later check is skipped.
            // isCurrentDevice stays false, so onPostExecute shows the cannot-connect toast.
            connResult = Wifi.connectToConfiguredNetwork(mainActivity, wifiManager, wifiConfiguration, false);
            DCCLog.appendLog("Connresult is: " + connResult);
            if (connResult) {
                DCCLog.appendLog("Get Prefs values before update");
                isCurrentDevice = isCurrentDevice(wifiManager, currentGlobalDevInfoWithScanResult.getConnectedDevice().getMAC());
                DCCLog.appendLog("is current device: " + isCurrentDevice);
                Log.e(TAG,"is current device: " + isCurrentDevice);
                int ik = 0;
                // Up to 10 more checks, one second apart, that the joined access point has the
                // device's MAC. A latched authentication error ends the task with isAuthError,
                // after the network is removed and Wi-Fi restarted.
                while (ik < 10 && !isCurrentDevice) {
                    isCurrentDevice = isCurrentDevice(wifiManager, currentGlobalDevInfoWithScanResult.getConnectedDevice().getMAC());
                    ik++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    DCCLog.appendLog("is current device: " + isCurrentDevice);
                    Log.e(TAG,"is current device: " + isCurrentDevice);
                    if (!isCurrentDevice && supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                        wifiManager.removeNetwork(wifiConfiguration.networkId);
                        wifiManager.saveConfiguration();

                        wifiManager.setWifiEnabled(false);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wifiManager.setWifiEnabled(true);
                        Log.e(TAG, "REENABLE WIFI");
                        isAuthError = true;
                        return null;
                    }
                }
                int il = 0;
                boolean isIpObtained = isConnected();
                // Up to 10 one-second polls for an address. The first pass overwrites the initial
                // value, so the call made before the loop does not decide the outcome.
                while (il < 10) {
                    il++;
                    isIpObtained = isConnected();
                    if (isIpObtained) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                if (isIpObtained) {
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    ipAddress = Formatter.formatIpAddress(dhcpInfo.serverAddress);
                    if (isCurrentDevice) {
                        // Up to 4 anonymous probes, re-reading the DHCP server address before each
                        // one. After the second failed probe, Wi-Fi is switched off for two
                        // seconds and on again, the saved network is re-enabled, and there is
                        // another two-second wait.
                        for (int la = 0; la < 4; la++) {
                            DhcpInfo dhcpInfoIp = wifiManager.getDhcpInfo();
                            String ipAddressAA = Formatter.formatIpAddress(dhcpInfoIp.serverAddress);
                            if (!Utils.isEmpty(ipAddressAA)) {
                                ipAddress = ipAddressAA;
                            }
                            anonymousResponse = dcc.readFromDaemon("anonymous", "anonymous", ipAddress, 67);
                            DCCLog.appendLog("is device alive " + anonymousResponse);
                            Log.e(TAG,"is device alive " + anonymousResponse);
                            if (!Utils.isEmpty(anonymousResponse)) {
                                isAliveDevice = true;
                                break;
                            } else {
                                if (la == 1 && !Utils.isNull(wifiConfiguration)) {
                                    wifiManager.setWifiEnabled(false);

                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    wifiManager.setWifiEnabled(true);
                                    wifiManager.enableNetwork(wifiConfiguration.networkId, true);

                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isAliveDevice) {
                            // Up to 10 admin reads with the device's stored current password, one
                            // second apart. The first non-empty answer confirms the saved
                            // credentials.
                            for (int m = 0; m < 10; m++) {
                                String adminRes = dcc.readFromDaemon("admin", currentGlobalDevInfoWithScanResult.getConnectedDevice().getCurrentPassword(), ipAddress, 67);
                                if (!Utils.isEmpty(adminRes)) {
                                    isExistsConnWithDevice = true;
                                    break;
                                }
                                DCCLog.appendLog("is exists conn " + isExistsConnWithDevice);
                                Log.e(TAG,"is exists conn " + isExistsConnWithDevice);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                }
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
            // An authentication error reopens MainDialog with the scan result, plus the device's
            // default password when one is stored.
            if(isAuthError){
                //connect to defPass MainDialog
                Intent intent = new Intent(mainActivity, MainDialog.class);
                intent.putExtra("scanresult", currentGlobalDevInfoWithScanResult.getScanResult());
                String defPass = currentGlobalDevInfoWithScanResult.getConnectedDevice().getDefaultPassword();
                if (!Utils.isEmpty(defPass)) {
                    intent.putExtra("defPass", defPass);
                    DCCLog.appendLog("Send also defPass");
                }
                mainActivity.startActivity(intent);
            }else{
                // Current, alive and accepting the password: stores it as active, marks it in the
                // list, empties the fragment stack and opens the main screen. Alive but refusing
                // the password: stores it and opens login. Not alive, or not the expected access
                // point: a toast only.
                if (isCurrentDevice) {
                    if (isAliveDevice) {
                        if (isExistsConnWithDevice) {
                            updatePrefsValues(currentGlobalDevInfoWithScanResult.getConnectedDevice());
                            updateInListConnectedDevice(currentGlobalDevInfoWithScanResult.getConnectedDevice().getMAC());
                            mainActivity.fragmentStack.removeAllElements();
                            MainScreenFragment mainScreenFragment = new MainScreenFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("is_check_conn", true);
                            mainScreenFragment.setArguments(args);
                            mainActivity.setMenuFragment();
                            mainActivity.pushFragment(mainScreenFragment);
                        } else {
                            updatePrefsValues(currentGlobalDevInfoWithScanResult.getConnectedDevice());
                            LoginFragment loginFragment = new LoginFragment();
                            Bundle bundleToLogin = new Bundle();
                            bundleToLogin.putString("scan_ssid", currentGlobalDevInfoWithScanResult.getConnectedDevice().getCurrentSSID());
                            bundleToLogin.putString("scan_mac", currentGlobalDevInfoWithScanResult.getConnectedDevice().getMAC());
                            loginFragment.setArguments(bundleToLogin);
                            mainActivity.pushFragment(loginFragment);
                        }
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.device_is_not_alive_devices), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.cant_connect_to_wifi), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Looks up the device's firmware id in the supported list and compares the first three
     * dot-separated numbers of its version with the entry's minimum. Example: "2.1.5" against
     * minimum "2.1.3" is equal at the first two parts and greater at the third, so supported and
     * not lower. "2.0.9" against "2.1.0" is lower at the second part, so supported but lower.
     */
    private SupportedDeviceInfo isSupportedDevice(DeviceInfo deviceInfo, List<SupportedFirmware> list) {
        SupportedDeviceInfo info = null;
        // The one hard-coded version string is treated as supported, not lower, with update time
        // 180000, without consulting the list.
        if (deviceInfo.getFw_version().equals("develop\u0435")) {
            info = new SupportedDeviceInfo(true, false, 180000);
        } else {
            try {
                for (int i = 0; i < list.size(); i++) {
                    String supportedDeviceName = list.get(i).getDeviceName();
                    String deviceName = deviceInfo.getFw_device_id();
                    if (deviceName.equals(supportedDeviceName)) {
                        String deviceFWVersion = getFWVersion(deviceInfo.getFw_version());
                        DCCLog.appendLog("device fw version " + deviceFWVersion);
                        String supportedMinFWVersion = list.get(i).getMinFWVersion();
                        DCCLog.appendLog("min fw version " + supportedMinFWVersion);
                        String[] arr1 = deviceFWVersion.split("\\.");
                        String[] arr2 = supportedMinFWVersion.split("\\.");
                        for (int j = 0; j < 3; j++) {
                            try {
                                int k1 = Integer.parseInt(arr1[j]);
                                int k2 = Integer.parseInt(arr2[j]);
                                // The first differing part decides. When all three parts are
                                // equal, the j == 2 branch reports not lower.
                                if (k1 > k2) {
                                    info = new SupportedDeviceInfo(true, false, list.get(i).getFwUpdateTime());
                                    return info;
                                } else if (k1 < k2) {
                                    info = new SupportedDeviceInfo(true, true, list.get(i).getFwUpdateTime());
                                    return info;
                                } else if (j == 2) {
                                    info = new SupportedDeviceInfo(true, false, list.get(i).getFwUpdateTime());
                                    return info;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Reached when no entry matched or every comparison was cut short: the device is
            // reported as not supported, with update time 180000.
            info = new SupportedDeviceInfo(false, false, 180000);
        }
        return info;
    }

    /**
     * Keeps every character that Character.isLetter rejects, so "v1.2.3" becomes "1.2.3". Digits,
     * dots and other symbols all stay.
     */
    public String getFWVersion(String version) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < version.length(); i++) {
            if (!Character.isLetter(version.charAt(i))) {
                builder.append(version.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Shown for result codes 4 and 5. OK continues setup anyway, and Cancel dismisses the dialog
     * and goes back.
     */
    private void buildMessageDialog(String text) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores the address and the default update time of 180000, because doFinally does
                // not store an update time for these codes.
                Editor edit = prefs.edit();
                edit.putString("ipAddress", ipAddress);
                edit.putInt("fw_update_time",180000);
                edit.apply();
                DCCFunctions dcc = new DCCFunctions();
                // The stored password is tried first and, when accepted, leads to the main screen.
                // Otherwise an admin/admin answer leads to setup with the "admin" credentials.
                // When neither answers, login opens.
                String resetedStateRes = dcc.readFromDaemon("admin", "admin", ipAddress, 67);
                JSONObject connectedDevicesJsonObj = new JSONObject();
                String connectedDevicesStr = prefs.getString("connected_devices", null);
                if (!Utils.isEmpty(connectedDevicesStr)) {
                    try {
                        connectedDevicesJsonObj = new JSONObject(connectedDevicesStr);
                    } catch (JSONException e) {
                    }
                }
                if (!Utils.isEmpty(resetedStateRes)) {
                    String prefPass = prefs.getString("password", "");
                    String storedPassDevRes = null;
                    if (!Utils.isEmpty(prefPass)) {
                        storedPassDevRes = dcc.readFromDaemon("admin", prefPass, ipAddress, 67);
                    }
                    if (!Utils.isEmpty(storedPassDevRes)) {
                        // The task adds the device entry in the background, and its onPostExecute
                        // writes the map after that entry is in place. The editor writes just
                        // below may run before the entry is added.
                        new SAvingDeviceInfoInJsonTask(BSSID, storedPassDevRes, prefPass, connectedDevicesJsonObj).execute();
                        MainScreenFragment mainScreenFragment = new MainScreenFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("is_check_conn", true);
                        mainScreenFragment.setArguments(args);
                        Editor editor2 = prefs.edit();
                        editor2.putString("connected_devices", connectedDevicesJsonObj.toString());
                        editor2.putString("device_mac", BSSID);
                        editor2.putString("device_name", dataParser.getDeviceInfo(storedPassDevRes).getFw_name());
                        editor2.putString("fw_version", dataParser.getDeviceInfo(storedPassDevRes).getFw_version());
                        editor2.apply();
                        mainActivity.clearFragments();
                        mainActivity.pushFragment(mainScreenFragment);
                    } else {
                        new SAvingDeviceInfoInJsonTask(BSSID, resetedStateRes, "admin", connectedDevicesJsonObj).execute();
                        Editor editor2 = prefs.edit();
                        editor2.putString("connected_devices", connectedDevicesJsonObj.toString());
                        editor2.putString("username", "admin");
                        editor2.putString("password", "admin");
                        editor2.putString("device_mac", BSSID);
                        editor2.putString("device_name", dataParser.getDeviceInfo(resetedStateRes).getFw_name());
                        editor2.putString("fw_version", dataParser.getDeviceInfo(resetedStateRes).getFw_version());
                        editor2.apply();
                        mainActivity.setMenuFragment();
                        if (prefs.getBoolean("is_http_supported", false)) {
                            mainActivity.pushFragment(new ChooseMasterConfigModeFragment());
                        } else {
                            mainActivity.pushFragment(new ScanLocationFragment());
                        }
                    }
                } else {
                    String prefPass = prefs.getString("password", "");
                    String storedPassDevRes = null;
                    if (!Utils.isEmpty(prefPass)) {
                        storedPassDevRes = dcc.readFromDaemon("admin", prefPass, ipAddress, 67);
                    }
                    if (!Utils.isEmpty(storedPassDevRes)) {
                        new SAvingDeviceInfoInJsonTask(BSSID, storedPassDevRes, prefPass, connectedDevicesJsonObj).execute();
                        MainScreenFragment mainScreenFragment = new MainScreenFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("is_check_conn", true);
                        mainScreenFragment.setArguments(args);
                        Editor editor2 = prefs.edit();
                        editor2.putString("connected_devices", connectedDevicesJsonObj.toString());
                        editor2.putString("device_mac", BSSID);
                        editor2.putString("device_name", dataParser.getDeviceInfo(storedPassDevRes).getFw_name());
                        editor2.putString("fw_version", dataParser.getDeviceInfo(storedPassDevRes).getFw_version());
                        editor2.apply();
                        mainActivity.clearFragments();
                        mainActivity.pushFragment(mainScreenFragment);
                    } else {
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle bundleToLogin = new Bundle();
                        bundleToLogin.putString("scan_ssid", SSID);
                        bundleToLogin.putString("scan_mac", BSSID);
                        loginFragment.setArguments(bundleToLogin);
                        mainActivity.pushFragment(loginFragment);
                    }
                }
                dialog.dismiss();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog and goes back, so setup does not continue.
                dialog.dismiss();
                mainActivity.onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Dialog with a single button that dismisses it and goes back. The cancel button is hidden.
     */
    private void buildMessageDialogDefault(String text) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mainActivity.onBackPressed();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.GONE);


        dialog.show();
    }

    /**
     * Adds one device entry to the given map off the UI thread, because getGlobalDevice makes many
     * daemon reads. When done it writes the map to "connected_devices" and rebuilds the menu
     * fragment. The map object is shared with the caller, so the caller sees the added entry.
     */
    private class SAvingDeviceInfoInJsonTask extends AsyncTask<Void, Void, Void> {

        private String deviceMac;
        private String storedPassDevRes;
        private String prefPass;
        private JSONObject connectedDevicesJsonObj;
        private CustomProgressDialog removing = null;


        public SAvingDeviceInfoInJsonTask(String deviceMAc, String storedPassDevRes, String prefPass,
                                          JSONObject connectedDevicesJsonObj) {
            this.prefPass = prefPass;
            this.deviceMac = deviceMAc;
            this.storedPassDevRes = storedPassDevRes;
            this.connectedDevicesJsonObj = connectedDevicesJsonObj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            removing = new CustomProgressDialog(mainActivity, res.getString(R.string.removing));
            removing.setCancelable(true);
            removing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String deviceStr = getGlobalDevice(storedPassDevRes, prefPass);
                // On a JSONException the map stays as it was, but onPostExecute still writes it.
                connectedDevicesJsonObj.put(deviceMac, new JSONObject(deviceStr));
            } catch (JSONException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            removing.dismiss();
            prefs.edit().putString("connected_devices", connectedDevicesJsonObj.toString()).apply();
            mainActivity.setMenuFragment();
        }
    }

    /**
     * Builds the stored JSON for the device at ipAddress from a parsed daemon response: firmware
     * version and name from the response, SSID and BSSID from this fragment, the given password,
     * and the menu JSON. It sets globalDevInfo and deviceName as side effects, and returns null
     * when getJSON throws.
     */
    private String getGlobalDevice(String deviceRes, String pass) {
        globalDevInfo = new GlobalDeviceInfo();
        DeviceInfo devInfo = dataParser.getDeviceInfo(deviceRes);
        globalDevInfo.setFwVersion(devInfo.getFw_version());
        globalDevInfo.setCurrentSSID(SSID);
        globalDevInfo.setCurrentPassword(pass);
        globalDevInfo.setMAC(BSSID);
        globalDevInfo.setDeviceName(devInfo.getFw_name());
        globalDevInfo.setMenuJsStr(getMenuJson(pass).toString());
        deviceName = devInfo.getFw_name();
        String json = null;
        try {
            json = globalDevInfo.getJSON();
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Same record as the two-argument version, but with an explicit MAC and without the menu JSON,
     * so it makes no daemon reads.
     */
    private String getGlobalDevice(String deviceRes, String pass, String macAddress) {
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
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Daemon read with the given call code at ipAddress. It falls back to the username "admin"
     * when the username field is empty.
     */
    private String readFromDaemon(int rpc, String pass) {
        if (Utils.isEmpty(username)) {
            username = "admin";
        }
        return dcc.readFromDaemon(username, pass, ipAddress, rpc);
    }

    /**
     * Builds the menu map by probing the daemon once per optional item with the given password. An
     * entry is added only when its probe returns a non-empty answer. That makes about two dozen
     * sequential network reads, so it must run off the UI thread.
     */
    private JSONObject getMenuJson(String password) {
        ArrayList<String> home = new ArrayList<>();
        ArrayList<String> info = new ArrayList<>();
        info.add("dev_info");
        info.add("net_info");
        ArrayList<String> statistics = new ArrayList<>();
        String networkStStr = readFromDaemon(104, password);
        if (!Utils.isEmpty(networkStStr)) {
            statistics.add("network_statistics");
        }

        String dhcpStr = readFromDaemon(34, password);
        if (!Utils.isEmpty(dhcpStr)) {
            statistics.add("dhcp");
        }

        String routingTableStr = readFromDaemon(33, password);
        if (!Utils.isEmpty(routingTableStr)) {
            statistics.add("routing_table");
        }

        String clientsStr = readFromDaemon(187, password);
        if (!Utils.isEmpty(clientsStr)) {
            statistics.add("clients");
        }

        String portStatiticsStr = readFromDaemon(129, password);
        if (!Utils.isEmpty(portStatiticsStr)) {
            statistics.add("port_statistics");
        }

        String activeSessionsStr = readFromDaemon(180, password);
        if (!Utils.isEmpty(activeSessionsStr)) {
            statistics.add("active_sessions");
        }

        String multicastGroupsStr = readFromDaemon(206, password);
        if (!Utils.isEmpty(multicastGroupsStr)) {
            statistics.add("multicast_groups");
        }

        ArrayList<String> wifi = new ArrayList<>();
        // A Wi-Fi answer adds the basic and security entries, "guest_access" and "additional". The
        // 5G pair is added only when the answer has a "5G_mbssid" key.
        String wifiJs = readFromDaemon(35, password);
        if (!Utils.isEmpty(wifiJs)) {
            boolean has5g = false;
            try {
                has5g = new JSONObject(wifiJs).has("5G_mbssid");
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
        String wmmStr = readFromDaemon(111, password);
        if (!Utils.isEmpty(wmmStr)) {
            wifi.add("wmm");
        }

        String roamingStr = readFromDaemon(208, password);
        if (!Utils.isEmpty(roamingStr)) {
            wifi.add("roaming");
        }

        ArrayList<String> net = new ArrayList<>();
        net.add("wan");
        net.add("lan");

        ArrayList<String> advanced = new ArrayList<>();
        // An answer here adds "extender" and stores "is_extender_device", which is true only when
        // device_mode equals "ap". A missing key skips that flag without removing the entry.
        String extenderJS = readFromDaemon(112, password);
        if (!Utils.isEmpty(extenderJS)) {
            advanced.add("extender");
            try {
                JSONObject jsonObject = new JSONObject(extenderJS);
                String mode = jsonObject.getString("device_mode");
                Editor editor = prefs.edit();
                editor.putBoolean("is_extender_device", mode.equals("ap"));
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String dns = readFromDaemon(1, password);
        if (!Utils.isEmpty(dns)) {
            advanced.add("dns");
        }

        String portsSettingsTitleStr = readFromDaemon(175, password);
        if (!Utils.isEmpty(portsSettingsTitleStr)) {
            advanced.add("ports_settings_title");
        }
        String bandwithControlStr = readFromDaemon(230, password);
        if (!Utils.isEmpty(bandwithControlStr)) {
            advanced.add("bandwidth_control");
        }
        String redirectStr = readFromDaemon(162, password);
        if (!Utils.isEmpty(redirectStr)) {
            advanced.add("redirect");
        }
        String ddnsStr = readFromDaemon(6, password);
        if (!Utils.isEmpty(ddnsStr)) {
            advanced.add("ddns");
        }
        String stunStr = readFromDaemon(70, password);
        if (!Utils.isEmpty(stunStr)) {
            advanced.add("tr_069_client");
        }
        // Entries added without a probe, as are mac_filter, configuration, wan, lan, dev_info and
        // net_info, appear for every device.
        advanced.add("upnp_igd");
        String udpxyStr = readFromDaemon(203, password);
        if (!Utils.isEmpty(udpxyStr)) {
            advanced.add("udpxy");
        }
        String igmpStr = readFromDaemon(68, password);
        if (!Utils.isEmpty(igmpStr)) {
            advanced.add("igmp_title");
        }
        String ipsecStr = readFromDaemon(192, password);
        if (!Utils.isEmpty(ipsecStr)) {
            advanced.add("ipsec");
        }

        ArrayList<String> firewall = new ArrayList<>();
        String ipFilterStr = readFromDaemon(88, password);
        if (!Utils.isEmpty(ipFilterStr)) {
            firewall.add("ip_filters");
        }

        String urlFilterStr = readFromDaemon(71, password);
        if (!Utils.isEmpty(urlFilterStr)) {
            firewall.add("url_filter");
        }
        firewall.add("mac_filter");
        String dmzStr = readFromDaemon(23, password);
        if (!Utils.isEmpty(dmzStr)) {
            firewall.add("dmz");
        }

        ArrayList<String> system = new ArrayList<>();
        system.add("configuration");

        ArrayList<String> yandex = new ArrayList<>();
        String yandexStr = readFromDaemon(179, password);
        if (!Utils.isEmpty(yandexStr)) {
            yandex.add("settings");
            yandex.add("devices_and_rules");
        }

        ArrayList<String> devices = new ArrayList<>();
        ArrayList<String> about = new ArrayList<>();

        JSONObject menuJs = new JSONObject();
        try {
            menuJs.put("home", new JSONArray(home));
            menuJs.put("statistics", new JSONArray(statistics));
            menuJs.put("info", new JSONArray(info));
            menuJs.put("wifi", new JSONArray(wifi));
            menuJs.put("net", new JSONArray(net));
            menuJs.put("advanced", new JSONArray(advanced));
            menuJs.put("firewall", new JSONArray(firewall));
            menuJs.put("system", new JSONArray(system));
            // The yandex key appears only when its probe answered, while home, devices and about
            // are always written as empty arrays.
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
}
