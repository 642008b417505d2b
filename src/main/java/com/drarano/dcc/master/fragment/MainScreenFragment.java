/*
 * Drives the main menu of an app that manages a network device reached at ipAddress, with buttons
 * for the setup wizard, guest access, MAC filtering and config restore, and banners for a firmware
 * update, a lost connection and a pending save or reboot status. Local broadcasts arrive in
 * serviceReceiver, which turns them into numbered messages for the handler. The handler sets the
 * static isConnected and isCheckIsconnected flags and shows or hides banners, and the click
 * listeners read those flags to choose between opening a screen and showing a dialog. Background
 * tasks store device traits (extender mode, HTTP support) in SharedPreferences, restore a saved
 * config, reboot the device or rejoin its Wi-Fi. Receivers are registered in onResume and removed
 * in onPause, which also sets stop so the reconnect thread quits early.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.MonitoringFW;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomFwUpdateDialog;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.ConfigParser;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every unqualified name not declared here, such as mainActivity, res, prefs, dcc, mac, ipAddress,
 * username, password, currentSSID, deviceName, fwVersion and isExtenderMode, is inherited from
 * BaseFragment. Several tasks below overwrite mac, password and currentSSID, so later code sees
 * the changed values.
 */
public class MainScreenFragment extends BaseFragment {
    public static final String TAG = "MainScreenFragment";
    View view;
    DeviceInfo devInfo;
    ImageView wizardBtn, infoBtn, blockBtn;
    List<Port> ports;
    ImageView saveConfig;
    private RelativeLayout saveConfigLayout;
    private RelativeLayout guestAccessBtnLayout,macFilterBtnLayout;
    TextView saveConfigTxt;
    /**
     * These are static, so the values outlive this fragment and are shared with any new instance.
     * Together they give the three states that every guarded click checks. Neither set means no
     * status has arrived yet (status_not_init). isConnected true opens the screen.
     * isCheckIsconnected true with isConnected false means the device was reported unreachable.
     */
    public static boolean isCheckIsconnected;
    public static boolean isConnected;
    /**
     * Cleared in onCreateView and onResume and set in onPause. The reconnect thread polls it
     * between steps and skips its UI update when it is set.
     */
    boolean stop = false;
    private boolean isEnd;
    /**
     * True only while the status banner shows status 13. It decides whether a banner click asks to
     * save (dialog 13) or to reboot (dialog 12), and disableRpcSimpleStatusNotification resets it.
     */
    private boolean isSave;

    /* Notification */
    LinearLayout notificationUpdateSoftware;
    RelativeLayout notificationNotConnected;
    boolean isRingtonePlayed = false;
    boolean isRingtonePlayedNC = false;
    Button notification_connect_btn;
    TextView notification_update_version;
    ProgressBar progressBar;
    WifiManager wifiManager;
    /**
     * wifiList is the synchronized copy that the background lookups search. wifiList1 holds the
     * raw list WifiManager returned with the latest scan broadcast, and reloadScanResult copies it
     * across.
     */
    private List<ScanResult> wifiList;
    private List<ScanResult> wifiList1;
    private LinearLayout rpcSimpleStatusLayout;
    private TextView rpcSimpleStatusTitleTextView;
    private TextView rpcSimpleStatusTextView;
    private RelativeLayout wizardBtnLayout;

    private int updateValue = 0;
    private int sleepTime = 0;
    private int fw_update_time = 180000;
    private CustomFwUpdateDialog fwUpProgress = null;
    Handler handler;
    NotificationManager notificationManager;
    /**
     * ID of the status-bar notification that is cancelled when the user confirms the firmware
     * update.
     */
    int NOTIFICATION_ID = 1;
    String deviceInfoFromBroadcast = "";
    public boolean isFileExists = false;
    private Thread th;
    public boolean isConnectedButNoResponse = false;
    /**
     * Set by handler message 3 and cleared when the update dialog is confirmed. onCreateView
     * checks it, so a recreated view of the same instance shows the update banner again.
     */
    public boolean isAvailableFwUpdate = false;
    /**
     * Copied from the is_check_conn argument. True means the caller already confirmed a
     * connection, so onCreateView marks the device connected without waiting for a broadcast.
     */
    private boolean isExistsConn;
    boolean isOpenFirstTime;
    /**
     * Set by mReceiver on every scan broadcast and cleared by getScanResultBySSIDVorReconnect when
     * its search misses. A later search therefore runs only after a new broadcast has refreshed
     * wifiList.
     */
    private boolean isColledOnReceive;
    /**
     * Latches after the first config.status.action broadcast that finds a saved config, so the
     * restore prompt (message 4) is sent at most once per fragment instance.
     */
    public boolean isSavedConfigDialodShown = false;
    /**
     * newFWVersion is filled from the new_fw_version extra of update.status.action and shown in
     * the update banner.
     */
    String fwUpdateStatus,newFWVersion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.main_screen_fragment, container, false);
        Bundle bundle = getArguments();
        // CheckIsExtenderMode writes is_extender_device into prefs in the background. The wizard
        // click reads that preference when clicked, so a click before the task ends sees the value
        // stored earlier, or false if none.
        new CheckIsExtenderMode().execute();

        // Without arguments both flags stay false. The device then counts as unchecked, and the
        // restore button is enabled only if DCCLog finds a saved config for mac.
        if (!Utils.isNull(bundle)) {
            isFileExists = bundle.getBoolean("is_saved_config");
            isExistsConn = bundle.getBoolean("is_check_conn");

        }
        Log.e(TAG, "is file exists " + isFileExists);
        // The application context is used for WifiManager because, on older Android versions,
        // getting it from an activity context can leak the activity.
        wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A synchronized list is used because the main-thread receiver rewrites it while
        // background lookups iterate it inside synchronized (wifiList). Iterating a
        // Collections.synchronizedList requires that lock.
        wifiList = Collections.synchronizedList(new ArrayList<ScanResult>());
        stop = false;
        // Checks for HTTP digest support and stores is_http_supported. The wizard click uses it to
        // choose between ChooseMasterConfigModeFragment and ScanLocationFragment.
        new CheckIsHTTPSupported().execute();
        // initView must run first. It looks up every view that initListeners and the code below
        // use, and those fields stay null until it has run.
        initView();
        initListeners();

        // Created on the main thread, so handleMessage runs there and can touch views even though
        // the messages come from serviceReceiver. Codes: 1 device unreachable, 2 connected, 3
        // firmware update available, 4 saved config found, 12 and 13 connected with a pending
        // reboot or save status.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 marks the status as known but disconnected.
                    // enableNotificationNotConnected also hides the update and status banners,
                    // leaving the not-connected banner as the only one shown.
                    case 1:
                        Log.e(TAG, "msg: what = 1");
                        isCheckIsconnected = true;
                        isConnected = false;
                        enableNotificationNotConnected();
                        disableRpcSimpleStatusNotification();
                        DCCLog.appendLog("174 not connected in handler");
                        break;
                    case 2:
                        Log.e(TAG, "msg: what = 2");
                        isConnected = true;
                        isCheckIsconnected = true;
                        disableNotificationNotConnected();
                        disableRpcSimpleStatusNotification();
                        break;
                    // Message 3 implies a live connection. The banner shows newFWVersion, which
                    // the receiver set just before sending the message.
                    case 3:
                        Log.e(TAG, "msg: what = 3");
                        isCheckIsconnected = true;
                        isConnected = true;
                        isAvailableFwUpdate = true;
                        enableNotificationUpdateSoft();
                        break;
                    // Message 4 opens the restore prompt with which 2, whose OK starts
                    // SaveConfigTask.
                    case 4:
                        Log.e(TAG, "msg: what = 4");
                        buildMessageDialog(res.getString(R.string.has_saved_config), 2);
                        disableNotificationNotConnected();
                        break;
                    // Messages 12 and 13 both count as connected. They differ only in the banner
                    // text and in isSave, which enableRpcSimpleStatusNotification sets for 13.
                    case 12:
                        isConnected = true;
                        isCheckIsconnected = true;
                        enableRpcSimpleStatusNotification(12);
                        disableNotificationNotConnected();
                        break;
                    case 13:
                        isConnected = true;
                        isCheckIsconnected = true;
                        enableRpcSimpleStatusNotification(13);
                        disableNotificationNotConnected();
                        break;
                    default:
                        break;
                }
            }
        };

        // Wi-Fi is switched on here so the scans started in onResume and the reconnect steps have
        // a radio to use.
        enableWiFi();

        // When the caller did not confirm a connection, only isCheckIsconnected is reset. The
        // static isConnected keeps its last value until a connection broadcast arrives.
        if (isExistsConn) {
            isOpenFirstTime = false;
            isCheckIsconnected = true;
            isConnected = true;
            disableNotificationNotConnected();
            DCCLog.appendLog("connected 227");
        } else {
            isOpenFirstTime = true;
            isCheckIsconnected = false;
        }

        // The restore button turns blue when a saved config exists, either passed in as
        // is_saved_config or found by DCCLog for a non-empty mac. isFileExists also gates the save
        // click and the message-4 prompt.
        if (!isFileExists) {
            if (!Utils.isEmpty(mac) && DCCLog.isExistsSavedConfig(mac)) {
                isFileExists = true;
                saveConfig.setBackgroundResource(R.drawable.main_restore_blue);
                saveConfigTxt.setTextColor(res.getColor(R.color.big_txt_color));
            }

        } else {
            saveConfig.setBackgroundResource(R.drawable.main_restore_blue);
            saveConfigTxt.setTextColor(res.getColor(R.color.big_txt_color));
        }

        // Only true on a fresh view of an instance that already received message 3 and whose
        // update dialog was not yet confirmed.
        if (isAvailableFwUpdate) {
            enableNotificationUpdateSoft();
        }

        Log.e(TAG, "ischecked " + isCheckIsconnected);
        return view;
    }

    @Override
    public void onBackPressed(BaseFragment fragment) {
        Log.e(TAG,"Onbackpressed");
    }

    /* Network broadcast */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set for every broadcast, even one without new results, so the next lookup may search
            // wifiList.
            isColledOnReceive = true;
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                wifiList1 = wifiManager.getScanResults();
                reloadScanResult();

            }
            // Starting a new scan on every broadcast keeps scans running back to back for as long
            // as the receiver is registered.
            wifiManager.startScan();
        }
    };
    /**
     * Turns local service broadcasts into handler messages. Each call builds its own Message,
     * because a sent Message belongs to the queue until it is handled and cannot be sent twice.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = new Message();
            // This check is a separate if from the chain below. It sends message 4 only when a
            // saved config exists and the prompt has not been shown; otherwise it sends nothing.
            if (intent.getAction().equals("config.status.action")) {
                if (isFileExists && !isSavedConfigDialodShown) {
                    isSavedConfigDialodShown = true;
                    msg.what = 4;
                    Log.e(TAG, "msg.what 4");
                    handler.sendMessage(msg);
                }

            }
            if (intent.getAction().equals("update.status.action")) {
                newFWVersion = intent.getStringExtra("new_fw_version");
                msg.what = 3;
                Log.e(TAG, "masg.what 3");
                handler.sendMessage(msg);
            } else if (intent.getAction().equals("connection.status.action")) {
                boolean isConnectedToDevice = intent.getBooleanExtra("is_connected", false);
                int rpc_simple_status;
                if (isConnectedToDevice) {
                    rpc_simple_status = intent.getIntExtra("rpc_simple_status", 0);
                    if (rpc_simple_status == 12) {
                        msg.what = 12;
                        Log.e(TAG, "masg.what 12");
                    } else if (rpc_simple_status == 13) {
                        msg.what = 13;
                        Log.e(TAG, "masg.what 13");
                    } else {
                        msg.what = 2;
                        Log.e(TAG, "masg.what 1");

                    }
                } else {
                    msg.what = 1;
                    Log.e(TAG, "masg.what 1");
                }
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Enable wifi if not enabled
     */
    private void enableWiFi() {
        // setWifiEnabled can throw SecurityException without the Wi-Fi change permission. The
        // failure is only logged, and Wi-Fi stays as it was.
        try {
            if (!wifiManager.isWifiEnabled()) {
                Toast.makeText(mainActivity, "Enabling Wi-Fi...", Toast.LENGTH_LONG).show();
                wifiManager.setWifiEnabled(true);
            }
        } catch (SecurityException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void initView() {
        // The main screen unlocks the navigation drawer.
        mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        blockBtn = (ImageView) view.findViewById(R.id.main_block_btn);
         wizardBtn = (ImageView) view.findViewById(R.id.main_wizard_btn);
        infoBtn = (ImageView) view.findViewById(R.id.main_info_btn);
        mainActivity.progressBarLayout.setVisibility(View.GONE);
        // onResume runs after this and replaces the header with app_name, so deviceName shows only
        // until then.
        mainActivity.mainHeaderTxt.setText(deviceName);

        rpcSimpleStatusLayout = (LinearLayout) view.findViewById(R.id.notification_rpc_simple_status_layout);
        rpcSimpleStatusTextView = (TextView) view.findViewById(R.id.notification__rpc_simple_status_txt);
        rpcSimpleStatusTitleTextView = (TextView) view.findViewById(R.id.notification__rpc_simple_status_title_txt);
        saveConfigTxt = (TextView) view.findViewById(R.id.main_block_save_config_txt);
        wizardBtnLayout = (RelativeLayout) view.findViewById(R.id.wizard_btn_layout);
        saveConfigLayout = (RelativeLayout) view.findViewById(R.id.save_config_layout);
        guestAccessBtnLayout = (RelativeLayout) view.findViewById(R.id.guest_access_btn_layout);
        macFilterBtnLayout = (RelativeLayout) view.findViewById(R.id.mac_filter_btn_layout);
        saveConfig = (ImageView) view.findViewById(R.id.main_block_save_config_btn);
        notificationUpdateSoftware = (LinearLayout) view.findViewById(R.id.notification_layout);
        notificationNotConnected = (RelativeLayout) view.findViewById(R.id.notification_not_connected_layout);
        notification_update_version = (TextView) view.findViewById(R.id.notification_update_version);
        notification_connect_btn = (Button) view.findViewById(R.id.notification_connect_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.notification_connect_progress);
        // Tints the reconnect spinner by multiplying its indeterminate drawable with
        // connect_btn_bg_start.
        progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.connect_btn_bg_start), PorterDuff.Mode.MULTIPLY);

        // VectorDrawableCompat loads vector resources on Android versions that lack native vector
        // drawable support.
        infoBtn.setImageDrawable(VectorDrawableCompat.create(res, R.drawable.firewall_menu_selected, null));
        wizardBtn.setImageDrawable(VectorDrawableCompat.create(res, R.drawable.main_master_blue, null));
        ((ImageView) view.findViewById(R.id.main_guest_btn)).setImageDrawable(VectorDrawableCompat.create(res, R.drawable.main_wifi_blue, null));
        ((ImageView) view.findViewById(R.id.main_block_save_config_btn)).setImageDrawable(VectorDrawableCompat.create(res, R.drawable.main_restore_grey, null));
    }

    public void initListeners() {
        // Tapping the update banner asks for confirmation with which 1, whose OK starts firmware
        // monitoring.
        notificationUpdateSoftware.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buildMessageDialog(res.getString(R.string.after_ok_click), 1);
            }
        });

        // Guest access follows the three-state check. No status yet shows status_not_init, a
        // connection opens GuestAccessMainFragment, and a reported disconnection shows
        // no_connection_with_device.
        guestAccessBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "ischecked " + isCheckIsconnected + " isconnected " + isConnected);
                if (!isCheckIsconnected && !isConnected) {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.status_not_init), mainActivity);
                    isOpenFirstTime = false;
                } else if (isConnected) {
                    mainActivity.pushFragment(new GuestAccessMainFragment());
                } else {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.no_connection_with_device), mainActivity);
                }
            }
        });

        macFilterBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCheckIsconnected && !isConnected) {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.status_not_init), mainActivity);
                } else if (isConnected) {
                    mainActivity.pushFragment(new MacFilterFragment());
                } else {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.no_connection_with_device), mainActivity);
                }
            }
        });

        // Opens MacFilterFragment with the device_name argument, but only when connected;
        // otherwise the click does nothing.
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (isConnected) {
                    MacFilterFragment mf = new MacFilterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("device_name", deviceName);
                    mf.setArguments(bundle);
                    mainActivity.pushFragment(mf);
                }
            }
        });
        // The wizard refuses extender devices with a toast. Otherwise it opens
        // ChooseMasterConfigModeFragment when HTTP is supported, or ScanLocationFragment when not.
        // Both preferences are read at click time, and CheckIsHTTPSupported installs a listener
        // with the same logic when it finishes.
        wizardBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Wizard click", "" + isConnected);
                if (!isCheckIsconnected && !isConnected) {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.status_not_init), mainActivity);
                    isOpenFirstTime = false;
                } else if (isConnected) {
                    isExtenderMode = prefs.getBoolean("is_extender_device", false);
                    if (isExtenderMode) {
                        Toast.makeText(mainActivity, res.getString(R.string.device_is_in_extender_mode), Toast.LENGTH_SHORT).show();
                    } else {
                        if (prefs.getBoolean("is_http_supported", false)) {
                            mainActivity.pushFragment(new ChooseMasterConfigModeFragment());
                        } else {
                            mainActivity.pushFragment(new ScanLocationFragment());
                        }
                    }
                } else {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.no_connection_with_device), mainActivity);
                }
            }
        });
        // Restoring needs both a connection and a saved config; if connected without one, the
        // click does nothing. Confirming with which 2 starts SaveConfigTask.
        saveConfigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isCheckIsconnected && !isConnected) {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.status_not_init), mainActivity);
                    isOpenFirstTime = false;
                } else if (isConnected) {
                    if (isFileExists) {
                        buildMessageDialog(res.getString(R.string.are_you_sure_to_save_config), 2);
                    }
                } else {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.no_connection_with_device), mainActivity);
                }
            }

        });
        // Swaps the button for a spinner until the reconnect thread posts its result, which brings
        // the button back.
        notification_connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressBar.setVisibility(View.VISIBLE);
                notification_connect_btn.setVisibility(View.GONE);
                reconnectingProcess();
            }
        });

        // isSave is true only for status 13. A save banner therefore confirms with which 13, and a
        // reboot banner confirms with which 12, which runs ConfigTask.
        rpcSimpleStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave) {
                    buildMessageDialog(res.getString(R.string.are_you_sure), 13);
                } else {
                    buildMessageDialog(res.getString(R.string.reboot_status_rpc_simple_dialog), 12);
                }
            }
        });
    }

    /**
     * Sets stop, which makes the reconnect thread skip its remaining retries and its UI update.
     */
    private void cancelTask() {
        stop = true;
    }

    /* Enable/disable notification bars */
    private void enableNotificationUpdateSoft() {
        notificationUpdateSoftware.setVisibility(View.VISIBLE);
        if (!Utils.isEmpty(newFWVersion)) {
            notification_update_version.setText(newFWVersion);
        }
        disableNotificationNotConnected();
        if (!isRingtonePlayed) {
            isRingtonePlayed = true;
        }
    }

    private void disableNotificationUpdateSoft() {
        notificationUpdateSoftware.setVisibility(View.GONE);
        isRingtonePlayed = false;
    }

    /**
     * Hides the update and status banners, and through disableRpcSimpleStatusNotification also
     * clears isSave.
     */
    private void enableNotificationNotConnected() {
        notificationNotConnected.setVisibility(View.VISIBLE);
        disableNotificationUpdateSoft();
        disableRpcSimpleStatusNotification();
        if (!isRingtonePlayedNC) {
            isRingtonePlayedNC = true;
        }

    }

    private void disableNotificationNotConnected() {
        notificationNotConnected.setVisibility(View.GONE);
        isRingtonePlayedNC = false;
    }

    /**
     * Shared confirmation dialog; which picks the OK action. 1 starts firmware update monitoring,
     * 2 starts SaveConfigTask, 12 starts ConfigTask, 13 calls CallRPCSimple(20) and hides the
     * status banner, and any other value (3 from the reconnect results) opens
     * ScanBtnFragment(true). Back and outside taps cannot dismiss it; only its buttons can.
     */
    private void buildMessageDialog(String text, final int which) {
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
                // Before monitoring starts, the update flag and the status-bar notification are
                // cleared and the progress state is reset, so the banner is not restored on the
                // next view.
                if (which == 1) {
                    isAvailableFwUpdate = false;

                    notificationManager.cancel(NOTIFICATION_ID);
                    fwUpProgress = null;
                    updateValue = 0;
                    Log.e(TAG, "Updating process BEGIN");
                    new MonitoringFW(mainActivity, currentSSID, fwVersion, true);
                } else if (which == 2) {
                    new SaveConfigTask().execute();
                } else if (which == 12) {
                    new ConfigTask().execute();
                } else if (which == 13) {
                    dcc.CallRPCSimple(20);
                    disableRpcSimpleStatusNotification();
                } else {
                    mainActivity.pushFragment(new ScanBtnFragment(true));
                }
                // The dialog is dismissed after every OK action, including those that start a
                // background task or push a fragment.
                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog and takes no action.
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

    /**
     * Plain dialog that shows msg with a single OK that closes it. The fw_update_dialog text set
     * first is replaced by msg at once. Unlike buildMessageDialog, it keeps the Dialog default of
     * being cancelable.
     */
    public void buildMessageDialogR(String msg) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        ((TextView) dialog.findViewById(R.id.fw_update_dialog_txt)).setText(res.getString(R.string.fw_update_dialog));
        TextView txt = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        txt.setText(msg);
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Refills the same synchronized list in place rather than replacing it, so readers that
     * synchronize on wifiList keep locking the object they search. When the latest results are
     * empty, wifiList ends up empty.
     */
    private void reloadScanResult() {
        if (!Utils.isEmpty(wifiList)) {
            wifiList.clear();
        }
        if (!Utils.isEmpty(wifiList1)) {
            wifiList.addAll(wifiList1);
        }
    }


    @Override
    public void onResume() {
        // Each resume resets the header to app_name and makes the navigation icon open the drawer.
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.app_name));
        mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.drawer.openDrawer(Gravity.START);
            }
        });
        // Receivers are registered here and removed in onPause, so status broadcasts are handled
        // only while the screen is in front.
        mainActivity.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update.status.action");
        intentFilter.addAction("connection.status.action");
        intentFilter.addAction("config.status.action");
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(serviceReceiver, intentFilter);
        // One scan starts the loop that mReceiver keeps going. stop is cleared so that a reconnect
        // thread still running from before the pause can post its result.
        wifiManager.startScan();
        stop = false;
        super.onResume();
    }

    /**
     * Returns the scan result whose SSID equals ssid, or null, and searches only when a broadcast
     * arrived since the last miss. For example, with the flag true and wifiList [A, B], looking
     * for B: A misses, clears the flag and starts a scan, then B matches and is returned. Looking
     * for C: both miss and null is returned. Later calls start a scan and return null until
     * mReceiver sets the flag again.
     */
    private ScanResult getScanResultBySSIDVorReconnect(String ssid) {
        if (isColledOnReceive) {
            synchronized (wifiList) {
                if (!Utils.isEmpty(wifiList)) {
                    for (ScanResult result : wifiList) {
                        if (TextUtils.equals(result.SSID.toString(), ssid)) {
                            return result;
                        }
                        isColledOnReceive = false;
                        wifiManager.startScan();
                    }
                } else {
                    isColledOnReceive = false;
                    wifiManager.startScan();
                }
            }
        } else {
            isColledOnReceive = false;
            wifiManager.startScan();
        }
        return null;
    }


    @Override
    public void onDestroy() {
        DCCLog.appendLog("onDestroy");
        super.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        DCCLog.appendLog("ONPAUSE");
        stop = true;
        handler.removeCallbacksAndMessages(null);
        try {
            LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(serviceReceiver);
        } catch (IllegalArgumentException e) {
        }
        // The IllegalArgumentException is ignored; Context.unregisterReceiver throws it for a
        // receiver that is not registered.
        try {
            mainActivity.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }
        cancelTask();
    }

    /**
     * One-shot lookup that returns null until the current SSID appears in a fresh scan; callers
     * retry it.
     */
    private WifiConfiguration getWifiConfig() {
        ScanResult scanResult = getScanResultBySSIDVorReconnect(currentSSID);
        String security = null;
        WifiConfiguration wifiConfig = null;
        if (!Utils.isNull(scanResult)) {
            security = Wifi.ConfigSec.getScanResultSecurity(scanResult);
            wifiConfig = Wifi.getWifiConfiguration(wifiManager, scanResult, security);
        }
        return wifiConfig;
    }

    /**
     * Blocks the calling background thread while it waits for the SSID to appear in a scan. It
     * then removes the configured network that Wi-Fi.getWifiConfiguration finds for that result
     * and joins again with wpapsk (null for an open network). Finally it checks the connection up
     * to 20 times, 4 seconds apart, and returns true as soon as a check succeeds.
     */
    private boolean connectToNewConfiguredWifi(String wpapsk, String authMode) {
        ScanResult scanResult = null;
        boolean isConnecd = false;

        boolean isOpenNetwork = false;
        isColledOnReceive = false;
        // Clearing isColledOnReceive first means only scan results broadcast after this point are
        // searched. It polls every 2 seconds until the SSID appears in a scan, up to 40 times
        // (about 80 seconds, as long as the connection checks below); then it gives up.
        int scans = 0;
        do {
            scanResult = getScanResultBySSIDVorReconnect(currentSSID);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DCCLog.appendLog("scanresult check");

        } while (scanResult == null && ++scans < 40);
        // Returning here, before any configuration is removed, leaves the phone's saved networks
        // unchanged.
        if (scanResult == null) {
            return false;
        }
        DCCLog.appendLog("SCANRESULT " + scanResult.toString());
        String security = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        WifiConfiguration wifiConf = Wifi.getWifiConfiguration(wifiManager, scanResult, security);
        if (Wifi.ConfigSec.isOpenNetwork(security)) {

            isOpenNetwork = true;
        }

        // The old entry is removed so the network is added again with the restored key. The empty
        // loop then polls getConfiguredNetworks until the id is gone; it is skipped when
        // removeNetwork returns false.
        if (wifiConf != null) {
            DCCLog.appendLog("WIFICONF IS NOT NULL");
            int iden = wifiConf.networkId;
            boolean remove = wifiManager.removeNetwork(iden);
            if (remove) {
                wifiManager.saveConfiguration();
                while (!isRemovedNetId(iden)) {
                }
            }
        }
        // Reads the system setting for how many open networks to keep, defaulting to 10 when it is
        // not set, and passes it on to connectToNewNetwork.
        int numOpenNetworksKept = Settings.Secure.getInt(mainActivity.getContentResolver(), Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);

        if (!isOpenNetwork) {
            Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, wpapsk, numOpenNetworksKept);
            Log.e("ISOPENNET CONF", "" + isOpenNetwork);
        } else {
            Wifi.connectToNewNetwork(mainActivity, wifiManager, scanResult, null, numOpenNetworksKept);
            Log.e("ISOPENNET CONF", "" + isOpenNetwork);
        }
        DCCLog.appendLog("ISOPENNET CONF" + isOpenNetwork);
        final WifiConfiguration netConfig = Wifi.getWifiConfiguration();
        // Checks run at i = 0 to 19, with a 4-second sleep after each miss, so about 80 seconds at
        // most. After the fifth miss (i == 4) it binds the process to Wi-Fi; if that fails, it
        // turns Wi-Fi off and on again.
        for (int i = 0; i < 20 && !isConnecd; i++) {
            isConnecd = Utils.isConnected(wifiManager, username, password, ipAddress, currentSSID, netConfig);
            DCCLog.appendLog("IS_CONNECTED_AFTER_REBOOT 1073" + isConnecd);
            if (!isConnecd) {
                if (i == 4) {
                    if (!bindToWifiNetwork()) {
                        wifiManager.setWifiEnabled(false);
                        wifiManager.setWifiEnabled(true);
                        Log.e(TAG, "REENABLE WIFI");
                        DCCLog.appendLog("REENABLE WIFI");

                    }

                }
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
            } else {
                break;
            }
        }
        return isConnecd;

    }


    /**
     * Returns false while any configured network still has netId, and true otherwise, including
     * when getConfiguredNetworks returns null.
     */
    public boolean isRemovedNetId(int netId) {
        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
        if (wifiConfigs != null) {
            for (WifiConfiguration wifiConfig : wifiConfigs) {

                if (wifiConfig.networkId == netId) {
                    return false;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * On Android 6.0 (API 23) and later, binds the whole process to the first connected Wi-Fi
     * network. Its sockets then go over Wi-Fi even when the system would route traffic elsewhere,
     * for example when that network has no internet. Returns false below API 23 or when no Wi-Fi
     * network is connected, and callers then restart Wi-Fi instead.
     */
    public boolean bindToWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] networks = manager.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                Network network = networks[i];
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    manager.bindProcessToNetwork(network);
                    Log.e(TAG, "BINDED");
                    DCCLog.appendLog("BINDED");
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * Runs the reboot confirmed through dialog 12. It shows a non-cancelable rebooting dialog,
     * sends two RPC calls to the device and waits a fixed 35 seconds. WIFIConnector then rejoins
     * currentSSID, and the toast reports whether that worked.
     */
    public class ConfigTask extends AsyncTask<Void, Void, Void> {
        private boolean connectionStatus;
        private CustomDotsDialog savingProgress = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.rebooting), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            dcc.CallRPCSimple(20);
            dcc.CallRPCSimple(6);
            try {
                // A fixed wait rather than polling; the reconnect attempt starts only after it.
                Thread.sleep(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectAfterRebooting();
            return null;
        }

        /**
         * Any exception from WIFIConnector is swallowed, so connectionStatus stays false and the
         * failure toast is shown.
         */
        private void reconnectAfterRebooting() {
            try {
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                connectionStatus = wifiConnector.connectToConfiguredWiFi();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProgress.dismiss();
            if (connectionStatus) {
                Toast.makeText(mainActivity, res.getString(R.string.rebooting_successfully_done), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.cant_connect_to_wifi), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Restores the saved config confirmed through dialog 2. It sends the archive to the device,
     * waits for the device to report back, then reads the new SSID and password from the archive
     * and rejoins. msg starts as the failure text and becomes the success text only after the
     * device has reported a connection.
     */
    class SaveConfigTask extends AsyncTask<Void, Void, Void> {

        private String authMode;
        String msg = res.getString(R.string.config_save_failed);
        CustomDotsDialog progress;
        private boolean isExistsConfigFile;
        private String wpapsk = null;

        /**
         * Takes the password, SSID, auth mode and key from the saved archive, overwriting the
         * inherited password and currentSSID. It commits ssid and password to prefs so later
         * connections use the restored credentials.
         */
        private void initPrefs() {
            Log.e("initPrefs", "838");
            JSONObject jsonObject = getContentArchive();
            password = ConfigParser.getPasswd(jsonObject);
            currentSSID = ConfigParser.getSSID(jsonObject);
            authMode = ConfigParser.getAuthMode(jsonObject);
            wpapsk = ConfigParser.getWPAPSK(jsonObject);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ssid", currentSSID);
            editor.putString("password", password);
            editor.commit();
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean isRestored = false;
            // The password FirmwareCheckService saved last: "admin" once it found the device reset.
            password = prefs.getString("password", "");
            // HTTP digest authentication decides the path. Devices that accept it restore through
            // config_restore(mac); for others, RequestUtils sends the file after its own
            // authentication.
            HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
            boolean isSupportedHttp = httpConnector.authenticateWithDigest();
            if (isSupportedHttp) {
                if (httpConnector.config_restore(mac)) {
                    isRestored = true;
                }
            } else {
                RequestUtils requestUtils = new RequestUtils(ipAddress, password, mac);
                if (requestUtils.autenticationRequest() && requestUtils.sendFileToDevice()) {
                    isRestored = true;
                }
            }

            // isConnected is cleared so that only a fresh connection broadcast ends the wait; the
            // handler turns it into message 2, 12 or 13 on the main thread. For example, 60 rounds
            // of 1 second give the device up to a minute. With no broadcast in time, the task ends
            // with the failure text.
            if (isRestored) {
                int timer = 0;
                isConnected = false;
                while (!isConnected && timer < 60) {
                    timer++;
                    Log.e(TAG, "isconnected after sendfiletodevice " + isConnected);
                    DCCLog.appendLog("isconnected after sendfiletodevice " + isConnected);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                if (isConnected) {
                    // Once the device is back, an RPC call is sent and the new credentials are
                    // read from the archive. A 35-second wait comes before the Wi-Fi rejoin.
                    dcc.CallRPCSimple(6);
                    initPrefs();
                    try {
                        DCCLog.appendLog("wait 25 seconds");
                        Thread.sleep(35000);
                    } catch (InterruptedException e) {
                    }
                    // The success text is set before rejoining, so it is shown whatever
                    // connectToNewConfiguredWifi returns. That result only goes to isConnected,
                    // which onPostExecute uses to hide the banner.
                    msg = res.getString(R.string.config_save_success);
                    Log.e(TAG, "find wificonfiguration and enable it");
                    DCCLog.appendLog("find wificonfiguration and enable it");
                    isConnected = connectToNewConfiguredWifi(wpapsk, authMode);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomDotsDialog(mainActivity, res.getString(R.string.restore_config), R.drawable.router);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            if (isConnected) {
                disableNotificationNotConnected();
            }

            DialogUtils.buildMessageDialogDefaultWithoutCancel(msg, mainActivity);

        }

        /**
         * Reads the archive at /DCC/config_<mac>.tar.gz on external storage. It gunzips the
         * stream, turns each byte into one char, and keeps the text from the first '{' to the last
         * '}', dropping bytes around the JSON such as tar header and padding. For example, mac
         * 00:11:22:33:44:55 gives config_001122334455.tar.gz. An IOException or JSONException
         * returns null.
         */
        private JSONObject getContentArchive() {
            JSONObject jsonObject = null;
            try {
                // This rewrites the inherited mac field itself, so later code that uses mac sees
                // it without colons.
                mac = mac.replaceAll(":", "");
                String pathArchive = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCC/config_" + mac + ".tar.gz";
                FileInputStream input = new FileInputStream(pathArchive);
                GZIPInputStream gzipInput = new GZIPInputStream(input);
                StringBuilder stringBuilder = new StringBuilder();
                int count;
                while ((count = gzipInput.read()) != -1) {
                    stringBuilder.append((char) count);
                }
                int start = stringBuilder.toString().indexOf("{");
                int end = stringBuilder.toString().lastIndexOf("}") + 1;
                jsonObject = new JSONObject(stringBuilder.substring(start, end));
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (JSONException e) {
            }
            return jsonObject;
        }

    }


    /**
     * Checks four steps, each tried up to about 10 times one second apart, and stops at the first
     * step that fails. The steps are: find a Wi-Fi configuration for currentSSID, confirm the
     * phone is on that network, reach the device at ipAddress, and log in with username and
     * password. onPostExecute maps the results to the UI.
     */
    class Reconnecting extends AsyncTask<Void, Void, Void> {

        boolean isConnectedtoWifi, isDeviceAlive, isConnectedToDevice;


        @Override
        protected Void doInBackground(Void... params) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            // Spins without sleeping until WifiManager reports Wi-Fi enabled.
            while (!wifiManager.isWifiEnabled()) {
            }
            // The configuration from the Wi-Fi helper is preferred. Otherwise the scan lookup is
            // tried once and then up to 10 more times one second apart, giving up with every flag
            // false.
            WifiConfiguration wifiConfig = Wifi.getWifiConfiguration();
            if (Utils.isNull(wifiConfig)) {
                wifiConfig = getWifiConfig();
                for (int i = 0; i < 10 && Utils.isNull(wifiConfig); i++) {
                    Log.e("STEP 1", "GET WIFI CONFIG");
                    wifiConfig = getWifiConfig();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (Utils.isNull(wifiConfig)) {
                return null;
            }
            isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
            Log.e("isConnectedtoWifi ", "" + isConnectedtoWifi);
            for (int i = 0; i < 10; i++) {
                Log.e("isConnectedtoWifi ", "" + isConnectedtoWifi);
                if (isConnectedtoWifi) {
                    break;
                }
                isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isConnectedtoWifi) {
                return null;
            }
            // The result before the loop is replaced by the first check inside it. Each round
            // sleeps 1 second before the result is tested, so ten misses take about 10 seconds
            // plus any recovery time.
            isDeviceAlive = Utils.isDeviceAlive(ipAddress);
            for (int i = 0; i < 10; i++) {
                isDeviceAlive = Utils.isDeviceAlive(ipAddress);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                Log.e("isDeviceAlive ", "" + isDeviceAlive);
                if (isDeviceAlive) {
                    break;
                }
                // After the second failed attempt, bind to Wi-Fi or restart it
                if (i == 1) {

                    if (!bindToWifiNetwork()) {
                        wifiManager.setWifiEnabled(false);

                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }
                        wifiManager.setWifiEnabled(true);

                        Log.e(TAG, "REENABLE WIFI");
                        DCCLog.appendLog("REENABLE WIFI");
                        isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                        // After Wi-Fi restarts, waits up to 15 seconds for the phone to be on
                        // currentSSID again before the next alive check.
                        for (int gh = 0; gh < 15; gh++) {
                            isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                            if (isConnectedtoWifi) {
                                Log.e(TAG, "Connected wifi after reenable");
                                DCCLog.appendLog("Connected wifi after reenable");
                                break;
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                    }

                }
            }
            if (!isDeviceAlive) {
                return null;
            }
            // Login is checked up to 11 times in all, and the first success returns at once with
            // isConnectedToDevice true.
            isConnectedToDevice = Utils.isConnectedToDevice(username, password, ipAddress);
            for (int i = 0; i < 10; i++) {
                Log.e("isConnectedToDevice ", "" + isConnectedToDevice);
                if (isConnectedToDevice) {
                    return null;
                }
                isConnectedToDevice = Utils.isConnectedToDevice(username, password, ipAddress);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (isConnectedtoWifi) {
                if (isDeviceAlive) {
                    if (isConnectedToDevice) {
                        notification_connect_btn.setVisibility(View.VISIBLE);
                        disableNotificationNotConnected();
                    } else {

                        mainActivity.pushFragment(new LoginFragment());
                    }

                } else {
                    buildMessageDialog(res.getString(R.string.device_is_not_alive), 3);
                    notification_connect_btn.setVisibility(View.VISIBLE);
                }
            } else {
                buildMessageDialog(res.getString(R.string.cant_connect_wifi), 3);{
                    notification_connect_btn.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * Status 12 shows the save-and-reboot texts, and 13 shows the save texts and sets isSave. Any
     * other value would show the banner with its previous texts.
     */
    private void enableRpcSimpleStatusNotification(int resposne) {
        rpcSimpleStatusLayout.setVisibility(View.VISIBLE);
        if (resposne == 12) {
            rpcSimpleStatusTitleTextView.setText(res.getString(R.string.save_reboot));
            rpcSimpleStatusTextView.setText(res.getString(R.string.reboot_status_rpc_simple));
        } else if (resposne == 13) {
            isSave = true;
            rpcSimpleStatusTitleTextView.setText(res.getString(R.string.save));
            rpcSimpleStatusTextView.setText(res.getString(R.string.save_status_rpc_simple));
        }
    }

    private void disableRpcSimpleStatusNotification() {
        rpcSimpleStatusLayout.setVisibility(View.GONE);
        isSave = false;
    }


    /**
     * Runs the same staged check as Reconnecting on a plain thread, but tests stop between steps
     * so a pause ends the retries early. If stop is already set when the thread starts, it does
     * nothing and the spinner stays in place of the button.
     */
    private void reconnectingProcess() {
        th = new Thread(new Runnable() {
            // Fields of the Runnable hold each step's result. They are copied to finals below so
            // the UI runnable reads the values as they were when posted.
            boolean isConnectedtoWifi = false, isDeviceAlive = false, isConnectedToDevice = false;

            @Override
            public void run() {

                Log.e(TAG, "backgroundChecking");
                if (!stop) {

                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                    while (!wifiManager.isWifiEnabled()) {
                    }
                    WifiConfiguration wifiConfig = Wifi.getWifiConfiguration();
                    // Retrying the scan lookup ends after ten extra tries, once a configuration is
                    // found, or when stop is set.
                    if (Utils.isNull(wifiConfig) && !stop) {
                        wifiConfig = getWifiConfig();
                        for (int i = 0; i < 10 && Utils.isNull(wifiConfig) && !stop; i++) {
                            Log.e("STEP 1", "GET WIFI CONFIG");
                            wifiConfig = getWifiConfig();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!Utils.isNull(wifiConfig)) {

                        isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                        Log.e("isConnectedtoWifi ", "" + isConnectedtoWifi);
                        for (int i = 0; i < 10; i++) {
                            Log.e("isConnectedtoWifi ", "" + isConnectedtoWifi);
                            if (isConnectedtoWifi || stop) {
                                break;
                            }

                            isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Device checks start only once the phone is on the network; a failed step
                        // leaves the later flags false.
                        if (isConnectedtoWifi) {
                            isDeviceAlive = Utils.isDeviceAlive(ipAddress);
                            for (int i = 0; i < 10; i++) {
                                isDeviceAlive = Utils.isDeviceAlive(ipAddress);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.e("isDeviceAlive ", "" + isDeviceAlive);
                                if (isDeviceAlive) {
                                    break;
                                }
                                // After the second failed attempt, bind to Wi-Fi or restart it
                                if (i == 1 && !stop) {
                                    if (!bindToWifiNetwork()) {
                                        wifiManager.setWifiEnabled(false);
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        wifiManager.setWifiEnabled(true);
                                        Log.e(TAG, "REENABLE WIFI");
                                        DCCLog.appendLog("REENABLE WIFI");
                                        isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);

                                        for (int gh = 0; gh < 15; gh++) {
                                            isConnectedtoWifi = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, wifiConfig, currentSSID);
                                            if (isConnectedtoWifi) {
                                                Log.e(TAG, "Connected wifi after reenable");
                                                DCCLog.appendLog("Connected wifi after reenable");
                                                break;
                                            } else {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // Login is tried only for a live device, with up to 11 checks one
                            // second apart.
                            if (isDeviceAlive) {
                                isConnectedToDevice = Utils.isConnectedToDevice(username, password, ipAddress);
                                for (int i = 0; i < 10; i++) {
                                    Log.e("isConnectedToDevice ", "" + isConnectedToDevice);
                                    if (isConnectedToDevice) {
                                        break;
                                    }

                                    isConnectedToDevice = Utils.isConnectedToDevice(username, password, ipAddress);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                    final boolean finalIsConnectedtoWifi = isConnectedtoWifi;
                    final boolean finalIsDeviceAlive = isDeviceAlive;
                    final boolean finalIsConnectedToDevice = isConnectedToDevice;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // stop is tested again on the main thread because the fragment may
                            // have paused while the checks ran; if so, no view or fragment is
                            // touched.
                            if (!stop) {

                                // The spinner is hidden and the button restored in every outcome
                                // before the result decides what else to show.
                                progressBar.setVisibility(View.GONE);
                                notification_connect_btn.setVisibility(View.VISIBLE);
                                Log.e(TAG, "reconnecting onpostexecute");

                                // Connected with a failed login opens LoginFragment. A dead device
                                // or no Wi-Fi shows a dialog with which 3, whose OK opens
                                // ScanBtnFragment(true).
                                if (finalIsConnectedtoWifi) {
                                    if (finalIsDeviceAlive) {
                                        if (finalIsConnectedToDevice) {
                                            notification_connect_btn.setVisibility(View.VISIBLE);
                                            disableNotificationNotConnected();
                                        } else {

                                            mainActivity.pushFragment(new LoginFragment());
                                        }

                                    } else {
                                        buildMessageDialog(res.getString(R.string.device_is_not_alive), 3);
                                        notification_connect_btn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    buildMessageDialog(res.getString(R.string.cant_connect_wifi), 3);
                                    {
                                        notification_connect_btn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        th.start();

    }

    /**
     * Asks the device for its mode through readFromDaemon and stores is_extender_device. For
     * example, {"device_mode":"AP"} stores true and {"device_mode":"router"} stores false. An
     * empty reply, invalid JSON or a missing device_mode key leaves the stored value as it was.
     */
    private class CheckIsExtenderMode extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String extenderJsStr = dcc.readFromDaemon(username, password, ipAddress, 112);
            boolean isExtender = false;
            if (!Utils.isEmpty(extenderJsStr)) {
                try {
                    JSONObject object = new JSONObject(extenderJsStr);
                    try {
                        isExtender = object.getString("device_mode").equalsIgnoreCase("ap");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("is_extender_device", isExtender);
                        editor.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Stores whether the device accepts HTTP digest login; any exception leaves the stored value
     * unchanged.
     */
    private class CheckIsHTTPSupported extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
                boolean isHttpSupported = httpConnector.authenticateWithDigest();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_http_supported", isHttpSupported);
                editor.apply();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            wizardBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Wizard click", "" + isConnected);
                    if (!isCheckIsconnected && !isConnected) {
                        DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.status_not_init), mainActivity);
                        isOpenFirstTime = false;
                    } else if (isConnected) {
                        isExtenderMode = prefs.getBoolean("is_extender_device", false);
                        if (isExtenderMode) {
                            Toast.makeText(mainActivity, res.getString(R.string.device_is_in_extender_mode), Toast.LENGTH_SHORT).show();
                        } else {
                            if (prefs.getBoolean("is_http_supported", false)) {
                                mainActivity.pushFragment(new ChooseMasterConfigModeFragment());
                            } else {
                                mainActivity.pushFragment(new ScanLocationFragment());
                            }
                        }
                    } else {
                        DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.no_connection_with_device), mainActivity);
                    }
                }
            });
        }
    }

}
