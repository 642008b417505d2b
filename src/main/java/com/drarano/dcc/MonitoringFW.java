/*
 * Drives a device firmware update from an Activity. The constructor loads the stored IP address
 * and credentials, then starts UpdatingProcess, which may first confirm internet access, then asks
 * the device daemon to update and advances a 0–100% progress dialog while a helper thread waits
 * for the device to answer again. If the device is reachable at the end, the result dialog depends
 * on whether checkFWVersion sees a new version. Otherwise scan-result broadcasts are registered
 * and ReconnectingProcess tries to rejoin the device's Wi-Fi, counting on from the shared
 * updateValue. Worker threads and tasks exchange results through fields such as isEnd,
 * isAvailable, isConn, isRunning and updateValue, and through wifiList with wifiListReady
 * notifications.
 */
package com.drarano.dcc;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.dcc.custom.widget.CustomFwUpdateDialog;
import com.drarano.dcc.master.data.ProgressUpdateObj;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringFW {
    public static final String TAG = "MonitoringFW";

    /**
     * Becomes true only when the user presses OK on one of the result dialogs; nothing else in
     * this class sets or reads it.
     */
    public boolean isMonitoringFinished;
    /**
     * Created in UpdatingProcess.onPreExecute and reused by ReconnectingProcess; whichever task
     * ends the flow dismisses it.
     */
    CustomFwUpdateDialog fwUpProgress;
    Resources res;
    NotificationManager notificationManager;

    Context context;
    SharedPreferences prefs;
    String username;
    String password;
    String ipAddress;
    String fwVersion;
    WifiManager wifiManager;
    String ssid;
    WifiConfiguration wifiConf;
    DCCFunctions dcc;
    /**
     * When true, internet access is checked and the dialog opens in its "checking" state. When
     * false, access is assumed and that dialog setup is skipped.
     */
    boolean inMain;

    /**
     * Work starts inside the constructor. getPrefsValues must run before execute() because the
     * background task immediately uses username, password and ipAddress.
     */
    public MonitoringFW(Activity context, String ssid, String fwVersion, boolean inMain) {
        this.context = context;
        res = this.context.getResources();
        this.fwVersion = fwVersion;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.ssid = ssid;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        dcc = new DCCFunctions();
        this.inMain = inMain;

        getPrefsValues();

        new UpdatingProcess().execute();
    }

    /**
     * Missing keys fall back to empty strings, so the network helpers receive a string rather than
     * null when nothing was saved.
     */
    public void getPrefsValues() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ipAddress = prefs.getString("ipAddress", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
    }

    /**
     * Progress counter shared by both tasks. ReconnectingProcess continues from wherever
     * UpdatingProcess stopped, so an exit at 40 leaves 60 more ticks. The Wi-Fi search in
     * ReconnectingProcess also gives up once this passes 99.
     */
    int updateValue = 0;
    /**
     * First phase: sends the update request and drives the progress. Its result fields are written
     * on worker threads and read in onPostExecute, which chooses the result dialog, the
     * no-internet dialog or the reconnect path.
     */
    public class UpdatingProcess extends AsyncTask<Void, ProgressUpdateObj, Void> {
        boolean isConnectedToInternet;

        private boolean isVersionDiffer;
        private boolean isAvailable;

        @Override
        protected synchronized Void doInBackground(Void... params) {
            if (inMain) {
                Log.e(TAG, "Checking internet connection BEGIN...");
                DCCLog.appendLog("Checking internet connection BEGIN...");
                // Up to six attempts. A one-second sleep follows every failed attempt, including
                // the last, so no internet access costs about six seconds of sleeping plus the
                // calls.
                for (int i = 0; i < 6; i++) {
                    Log.e(TAG, "Checking internet connection step "+ i);
                    DCCLog.appendLog("Checking internet connection step "+ i);
                    isConnectedToInternet = Utils.isOnline(username, password, ipAddress);
                    if (isConnectedToInternet)
                        break;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                    }
                }
                Log.e(TAG, "Checking internet connection END status is " + isConnectedToInternet);
                DCCLog.appendLog("Checking internet connection END status is " + isConnectedToInternet);
            } else {
                // Outside the main screen internet access is not checked and is treated as
                // present.
                isConnectedToInternet = true;
            }

            if (isConnectedToInternet) {
                // The request and the wait for the device run on their own thread, so the loop
                // below keeps advancing the progress bar meanwhile. The thread reports back only
                // through isAvailable and then isEnd.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "WriteToDaemonExWithRes BEGIN");
                                DCCLog.appendLog("WriteToDaemonExWithRes BEGIN");
                                DCCFunctions dcc = new DCCFunctions();
                                String updateStr = "{\"need_update\":true}";
                                // Command 0xB2 carries the need_update flag. The response is only
                                // logged and does not change the flow.
                                String responseFWU = dcc.WriteToDaemonExWithRes(0xB2, updateStr);
                                Log.e(TAG, "WriteToDaemonExWithRes END with status "+ responseFWU);
                                DCCLog.appendLog("WriteToDaemonExWithRes END with status "+ responseFWU);

                                try {
                                    // Gives the device six seconds after the request before
                                    // probing whether it is reachable.
                                    Thread.sleep(6000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                                isAvailable = Utils.isConnectedWithDevice(wifiManager, username, password, ipAddress, ssid);
                                Log.e(TAG, "Checking process of connection with device BEGIN");
                                DCCLog.appendLog("Checking process of connection with device BEGIN");
                                Log.e(TAG, "isConnectedWithDevice "+ isAvailable);
                                DCCLog.appendLog("isConnectedWithDevice "+ isAvailable);
                                // i runs 0 through 6, so seven more probes follow the first, two
                                // seconds apart. The loop's first probe always overwrites the
                                // earlier result. The worst case is about 6 + 7×2 = 20 seconds of
                                // sleeping before isEnd is raised with isAvailable false.
                                for(int i = 0; i <= 6; i++) {
                                    isAvailable = Utils.isConnectedWithDevice(wifiManager, username, password, ipAddress, ssid);
                                    Log.e(TAG, "isConnectedWithDevice "+ isAvailable);
                                    DCCLog.appendLog("isConnectedWithDevice "+ isAvailable);
                                    if (isAvailable) {
                                        break;
                                    }

                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                DCCLog.appendLog("isend " + isEnd);
                                // Written last, after isAvailable has its final value.
                                isEnd = true;
                            }
                        }
                ).start();

                // Each progress percent takes one hundredth of the expected update time
                sleepTime = fw_update_time / 100;

                // One ProgressUpdateObj is reused for every publishProgress call. The drawable set
                // here is what makes onProgressUpdate switch the dialog to the firmware-update
                // title and image.
                ProgressUpdateObj probj = new ProgressUpdateObj();
                probj.setRes(R.drawable.icon_update);
                probj.setProgressVisible(true);
                // With sleepTime = 180000 / 100 = 1800 ms, the hundred ticks take about 180
                // seconds if isEnd never turns true. Once it does, every tick checks the outcome.
                // An unreachable device ends the task at once. A reachable one ends it when
                // checkFWVersion reports a changed version; otherwise ticking continues to 100.
                while (updateValue != 100) {
                    updateValue++;
                    if (isEnd) {
                        Log.e(TAG, "Checking process of connection with device END status " + isAvailable);
                        // Leaving here with isAvailable false sends onPostExecute down the
                        // reconnect path, with updateValue still at its current count.
                        if (!isAvailable)
                            return null;
                        Log.e(TAG, "Checking process of FW version after update BEGIN ");
                        DCCLog.appendLog("Checking process of FW version after update BEGIN ");
                        // Runs on every tick after isEnd, so the daemon is queried about every 1.8
                        // seconds until the version changes or the count reaches 100.
                        isVersionDiffer = checkFWVersion();
                        Log.e(TAG, "Checking process of FW version after update END status " + isVersionDiffer);
                        DCCLog.appendLog("Checking process of FW version after update END status " + isVersionDiffer);
                        if (isVersionDiffer)
                            return null;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    probj.setUpdateProgress(updateValue);
                    publishProgress(probj);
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
            // Built on the UI thread before any background work. Both tasks later assume it
            // exists.
            fwUpProgress = new CustomFwUpdateDialog(context);

            if (inMain) {
                fwUpProgress.setFWTitle(res.getString(R.string.checking));
                fwUpProgress.enableProgressTxt(false);
                fwUpProgress.setImageView(R.drawable.router);
            }
            // Not cancelable, so the progress stays on screen for the whole flow.
            fwUpProgress.setCancelable(false);
            fwUpProgress.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            isEnd = false;

            if (isConnectedToInternet) {
                // If the loop reached 100 before the helper thread finished, isAvailable holds
                // whatever that thread last wrote, or false if it has not written yet.
                if (isAvailable) {

                    fwUpProgress.setMessage("100%");
                    if (isVersionDiffer) {
                        buildMessageDialogR(res.getString(R.string.fw_update_status));
                        // The notification with NOTIFICATION_ID is cancelled only after a
                        // confirmed version change.
                        notificationManager.cancel(NOTIFICATION_ID);
                    } else
                        buildMessageDialogR(res.getString(R.string.fw_update_status_failed));

                    fwUpProgress.dismiss();
                } else {
                    // Registered before ReconnectingProcess starts, because its Wi-Fi search waits
                    // for this receiver's notifications. ReconnectingProcess.onPostExecute
                    // unregisters it.
                    startReceive();
                    Log.e(TAG, "Reconnecting process BEGIN");
                    DCCLog.appendLog("Reconnecting process BEGIN");
                    new ReconnectingProcess().execute();
                }
            } else {
                Log.e(TAG, "There is no internet connection");
                fwUpProgress.dismiss();
                buildMessageDialogR(res.getString(R.string.check_inet_access_disconnected));
            }
        }

        @Override
        protected void onProgressUpdate(ProgressUpdateObj... values) {
            super.onProgressUpdate(values);
            ProgressUpdateObj progUpdObj = values[0];
            if (!Utils.isNull(progUpdObj)) {
                // Only a progress object with a drawable switches the dialog to the
                // firmware-update look; the percentage is updated either way.
                if (!Utils.isNull(values[0].getRes())) {
                    fwUpProgress.setImageView(progUpdObj.getRes());
                    fwUpProgress.setFWTitle(res.getString(R.string.firmware_update));
                    fwUpProgress.enableProgressTxt(true);
                }

                fwUpProgress.setMessage(progUpdObj.getUpdateProgress() + "%");
            }
        }
    }

    /**
     * Raised by UpdatingProcess's helper thread when its device probing is done, and read by the
     * progress loop on each tick.
     */
    private boolean isEnd;

    /**
     * Second phase, run when the device was not reachable after the first. A helper thread finds a
     * Wi-Fi configuration and retries the connection. The loop here keeps the percentage moving
     * and checks the version once isConn is true.
     */
    public class ReconnectingProcess extends AsyncTask<Void, Integer, Void> {
        private boolean isConn;
        private boolean isVersionDiffer;
        /**
         * Cleared to stop the helper thread's search and retry loops, either after a confirmed
         * update or when the task finishes.
         */
        private boolean isRunning = true;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration wifiAux = null;
                    // A configuration already held by Wifi skips the scan search. In that case
                    // wifiAux stays null, and that null is what isConnected receives.
                    if (Utils.isNull(Wifi.getWifiConfiguration())) {
                        Log.e(TAG, "Wifi configuration is null in static variable from WIFI class, so need to find it by scanresult");
                        DCCLog.appendLog("Wifi configuration is null in static variable from WIFI class, so need to find it by scanresult");
                        wifiAux = getWifiConfig();
                        if (!Utils.isNull(wifiAux)) {
                            DCCLog.appendLog("The wifi configuration found successfully");
                        }
                        // Each getWifiConfig call can block for the scan timeout or longer.
                        // Retries continue until a configuration is found, isRunning is cleared,
                        // or updateValue passes 99.
                        while (Utils.isNull(wifiAux)) {
                            if (!isRunning || updateValue > 99)
                                return;

                            wifiAux = getWifiConfig();
                            if (!Utils.isNull(wifiAux)) {
                                Log.e(TAG, "The wifi configuration found successfully");
                                DCCLog.appendLog("The wifi configuration found successfully");
                            }
                        }
                    }
                    Log.e(TAG, "Checking process of is exists connection with device BEGIN");
                    DCCLog.appendLog("Checking process of is exists connection with device BEGIN");
                    isConn = Utils.isConnected(wifiManager, username, password, ipAddress, ssid, wifiAux);

                    // i from 0 to 20 allows up to 21 further attempts, each followed by a
                    // two-second sleep. That is about 42 seconds, plus one three-second Wi-Fi
                    // toggle if binding fails.
                    for (int i = 0; i <= 20; i++) {
                        if (isConn)
                            break;
                        if (!isRunning)
                            break;

                        isConn = Utils.isConnected(wifiManager, username, password, ipAddress, ssid, wifiAux);
                        Log.e(TAG, "The connection status is: " + isConn);
                        DCCLog.appendLog("The connection status is: " + isConn);
                        if (isConn) {
                            Log.e(TAG, "Checking process of is exists connection with device END status is: " + isConn);
                            DCCLog.appendLog("Checking process of is exists connection with device END status is: " + isConn);
                            break;
                        }

                        // Toggle Wi-Fi once if binding to the Wi-Fi network fails
                        if (i == 2 && !WIFIConnector.bindToWifiNetwork(context)) {
                            // Runs at most once, on the third retry, and only if binding to the
                            // Wi-Fi network failed. Wi-Fi stays off for three seconds.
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

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // Ticks are the same length as in the first phase and continue from the shared
            // updateValue. If it is already 100, the body never runs and the task returns at once
            // with isConn possibly still false.
            while (updateValue != 100) {
                updateValue++;
                DCCLog.appendLog("RECONNECT PROCESS is connected " + isConn);
                if (isConn) {
                    Log.e(TAG, "Checking process of FW Version BEGIN");
                    DCCLog.appendLog("Checking process of FW Version BEGIN");
                    isVersionDiffer = checkFWVersion();
                    Log.e(TAG, "Checking process of FW Version END status is: " + isVersionDiffer);
                    DCCLog.appendLog("Checking process of FW Version END status is: " + isVersionDiffer);
                    if (isVersionDiffer) {
                        // Stops the helper thread's retries, since the version change already
                        // confirms the update.
                        isRunning = false;
                        Log.e(TAG, "Checking process of is exists connection with device END status is: " + isConn);
                        DCCLog.appendLog("Checking process of is exists connection with device END status is: " + isConn);
                        return null;
                    }
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress(updateValue);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Unregisters the receiver that startReceive registered just before this task was
            // started.
            stopReceive();

            fwUpProgress.setMessage("100%");
            fwUpProgress.dismiss();

            isRunning = false;

            // A failed reconnect shows the non-cancelable dialog and raises needToShowMessage,
            // which isNeedToShowMessage exposes. A reconnect without a version change still ends
            // with the update-failed message.
            if (!isConn) {
                Log.e(TAG, "RECONNECT UPDATE FW FAILED");
                DCCLog.appendLog("RECONNECT FAILED");

                setNeedToShowMessage(true);
                buildMessageDialog(res.getString(R.string.reconnect_failed));
            } else {
                Log.e(TAG, "RECONNECT UPDATE FW SUCCESS");
                DCCLog.appendLog("RECONNECT UPDATE FW SUCCESS");

                fwUpProgress.setMessage("100%");
                if (isVersionDiffer) {
                    buildMessageDialogR(res.getString(R.string.fw_update_status));
                    notificationManager.cancel(NOTIFICATION_ID);
                    DCCLog.appendLog("RECONNECT SUCCESS");
                } else {
                    buildMessageDialogR(res.getString(R.string.fw_update_status_failed));
                    DCCLog.appendLog("FW Update failed");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the percentage changes here. The dialog keeps whatever title and image the
            // first phase left.
            fwUpProgress.setMessage(values[0] + "%");
            super.onProgressUpdate(values);
        }
    }

    int sleepTime = 0;
    /**
     * Id of the notification cancelled after a confirmed update.
     */
    int NOTIFICATION_ID = 1;

    /**
     * Looks up the device SSID in the scan results and builds a WifiConfiguration for its security
     * type. Returns null when the search gives up.
     */
    private WifiConfiguration getWifiConfig() {
        WifiConfiguration wifiAux = null;
        ScanResult scanResult = getScanResultBySSIDVorReconnect();
        if (!Utils.isNull(scanResult)) {
            Log.e(TAG, "Successfully found the scanresult");
            DCCLog.appendLog("Successfully found the scanresult");
            String scanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(scanResult);
            wifiAux = Wifi.getWifiConfiguration(wifiManager, scanResult, scanResultSecurity);
        }
        return wifiAux;
    }


    /**
     * Latest scan results. The receiver replaces them and the search reads them, both while
     * holding this list's lock.
     */
    private List<ScanResult> wifiList = new ArrayList<ScanResult>();
    /**
     * The receiver notifies this monitor after each refresh of wifiList;
     * getScanResultBySSIDVorReconnect waits on it.
     */
    private Object wifiListReady = new Object();
    /**
     * Search limit in seconds.
     */
    private int timeout = 120;
    /**
     * Expected total update time in milliseconds, split into 100 progress ticks.
     */
    private int fw_update_time = 180000;

    private boolean needToShowMessage = false;
    /**
     * Blocks the calling thread until a scan result's SSID exactly equals ssid, or until the
     * deadline has passed.
     */
    private ScanResult getScanResultBySSIDVorReconnect() {
        // timeout is given in seconds
        long expireTime = System.currentTimeMillis() + timeout * 1000L;

        while(true) {
            synchronized(wifiListReady) {
                try {
                    Log.i("WIFIConnector", "Wait before update wifi list");
                    // The wait has no timeout, so the deadline is only checked after a
                    // notification brings a non-empty list. Without scan broadcasts the method
                    // keeps waiting.
                    wifiListReady.wait();
                    // An empty list skips the deadline check and goes back to waiting for the next
                    // broadcast.
                    if(Utils.isEmpty(wifiList))
                        continue;
                } catch(InterruptedException ignored) {}
            }

            // An ignored interrupt falls through to this check with whatever list is present.
            if(!Utils.isEmpty(wifiList)) {
                synchronized(wifiList) {
                    for(ScanResult scanResult : wifiList) {
                        Log.i("WIFIConnector", "In for loop ");
                        if(TextUtils.equals(scanResult.SSID.toString(), ssid)) {
                            Log.i("Ava", String.format("The %s ssid is found", ssid));
                            return scanResult;
                        }
                    }
                }
            }

            // For example, with timeout 120, a call made at time t returns null on the first
            // wake-up after t + 120000 ms that finds no match.
            if(System.currentTimeMillis() >= expireTime) {
                Log.i("WIFIConnector", String.format("The %s ssid is not found", ssid));
                return null;
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each scan-results broadcast immediately requests another scan, so scanning repeats
            // for as long as the receiver is registered.
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.i("WIFIConnector", "in Reciver case");
                wifiManager.startScan();
                synchronized(wifiList) {
                    // Contents are replaced under the list's lock, so the search never iterates a
                    // half-filled list.
                    wifiList.clear();
                    wifiList.addAll(wifiManager.getScanResults());
                }
                synchronized(wifiListReady) {
                    Log.i("WIFIConnector", "in synchronized case");
                    // notify wakes a single thread waiting in getScanResultBySSIDVorReconnect.
                    wifiListReady.notify();
                }
            }

        }
    };

    /**
     * The first startScan begins the chain of broadcasts that mReceiver keeps going.
     */
    private void startReceive() {
        Log.e(TAG, "startReceive");
        DCCLog.appendLog("startService");
        context.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        Log.i("WIFIConnector", "startRecive");
    }

    /**
     * Must follow startReceive. Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    private void stopReceive() {
        context.unregisterReceiver(mReceiver);
        Log.i("WIFIConnector", "stopReceive");
    }

    /**
     * Non-cancelable variant, used for the reconnect failure. Only the OK button closes it, and
     * that sets isMonitoringFinished.
     */
    private void buildMessageDialog(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(res.getString(R.string.fw_update_dialog));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        text.setText(msg);
        View okBtn = dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                isMonitoringFinished = true;
            }
        });
        dialog.show();
    }

    /**
     * Same layout and OK handling as buildMessageDialog, but left cancelable. Closing it with Back
     * dismisses it without setting isMonitoringFinished.
     */
    public void buildMessageDialogR(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(res.getString(R.string.fw_update_dialog));
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView txt = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        txt.setText(msg);
        View okBtn = dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                isMonitoringFinished = true;
            }
        });
        dialog.show();
    }

    /**
     * Reads device data with request 0x43 and compares its fw_version to the version given to the
     * constructor. Returns true only when both are non-empty and differ, e.g. "1.0" before and
     * "1.1" after. Equal values, an empty response or a missing key (JSONException) all give
     * false.
     */
    public boolean checkFWVersion() {
        String devStr = dcc.readFromDaemon(username, password, ipAddress, 0x43);
        if(!Utils.isEmpty(devStr)) {
            String fwVersionAfterUpdate = null;
            try {
                fwVersionAfterUpdate = new JSONObject(devStr).getString("fw_version");

                if(!Utils.isEmpty(fwVersionAfterUpdate)) {
                    DCCLog.appendLog("FW VERSION AFTER UPDATE " + fwVersionAfterUpdate);
                }
                if(!Utils.isEmpty(fwVersion)) {
                    DCCLog.appendLog("FW VERSION BEFORE UPDATE " + fwVersion);
                }
                if(!Utils.isEmpty(fwVersionAfterUpdate) && !Utils.isEmpty(fwVersion) && !fwVersion.equals(fwVersionAfterUpdate)) {
                    DCCLog.appendLog("FW IS UPDATED");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DCCLog.appendLog("CHECK FW VERSION DEVICE RESPONSE IS NULL");
        }
        return false;
    }

    /**
     * True only after a failed reconnect.
     */
    public boolean isNeedToShowMessage() {
        return needToShowMessage;
    }

    public void setNeedToShowMessage(boolean needToShowMessage) {
        this.needToShowMessage = needToShowMessage;
    }
}
