/*
 * Polls the saved network device in the background for a firmware update and reports what it finds
 * to the app. onStartCommand starts one shared thread that repeatedly calls isAvailableFWUpdate.
 * That method reloads login values from shared preferences, checks the saved device_mac with
 * Utils.isCurrentDevice, logs in, and parses the device's update reply into newFWVersion and
 * fwUpdateStatus. Results go out as local broadcasts on the three action strings, plus one
 * notification. The thread sleeps 4 seconds while the app is in the foreground and 15 minutes
 * otherwise, and MainActivity.onResume interrupts it to force an early check.
 */
package com.drarano.dcc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;

import com.drarano.dcc.master.data.FirmwareUpdate;
import com.drarano.dcc.master.fragment.ServiceThread;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.InitFirmwareUpdateJson;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareCheckService extends Service {

    NotificationManager notificationManager;
    WifiManager wifiManager;
    SharedPreferences prefs;

    public static final String CONNECTION_STATUS_PROCESS = "connection.status.action";
    public static final String FIRMWARE_UPDATE_PROCESS = "update.status.action";
    public static final String HAS_SAVED_CONFIG_CHECK_PROCESS = "config.status.action";

    String currentSSID;

    String ipAddress;
    String username;
    String password;
    String newFWVersion;
    String updateStatus;
    String fwUpdateStatus;
    String updateServer;
    /**
     * Set to device_mac after each check that finds the saved device; public and static so other
     * classes can read it without a service instance.
     */
    public static String MAC;
    String device_mac;
    /**
     * Result of the latest login attempt, rewritten on every poll; the connection-status broadcast
     * carries the same value.
     */
    public static boolean isConnected;

    Resources res;
    DCCFunctions dcc;
    /**
     * True while the polling thread is blocked in wait(), false once it runs a check.
     */
    public static boolean isInWaiting = false;
    /**
     * Static so the thread outlives any one service instance; MainActivity interrupts it through
     * this field.
     */
    public static ServiceThread th;

    /**
     * Limits the notification to one per stretch on the device; it is reset only when the saved
     * device is no longer the current one.
     */
    boolean isSentNotification;
    boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        res = getResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Only one polling thread is kept, in the static th. A repeated start reuses a live thread
        // and replaces only a missing or finished one.
        if (Utils.isNull(th) || !th.isAlive()) {
            th = new ServiceThread() {
                @Override
                public void run() {
                    // dcc is created here on the polling thread before the first check, and
                    // isAvailableFWUpdate and getFWUpdateInfo both dereference it, so neither may
                    // run earlier.
                    dcc = new DCCFunctions();
                    while (true) {
                        // While the thread reports waiting, it blocks on the object it supplies.
                        // wait() needs that object's monitor held, hence the synchronized block.
                        // An interrupt is caught, and the loop re-checks isWaiting.
                        if (isWaiting()) {
                            Object obj = getObject();
                            synchronized (obj) {
                                try {
                                    isInWaiting = true;
                                    obj.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            isInWaiting = false;
                            // The broadcast goes out on every cycle that finds an update, but the
                            // notification goes out only once until isSentNotification is reset.
                            if (isAvailableFWUpdate() && !Utils.isEmpty(newFWVersion)) {
                                Intent intent = new Intent(FIRMWARE_UPDATE_PROCESS);
                                intent.putExtra("new_fw_version", newFWVersion);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                if (!isSentNotification) {
                                    sendNotification();
                                }
                            }
                            try {
                                if(DCCApplication.isForeground())
                                    // 4 s in foreground, 15 min in background
                                    this.sleep(1000 * 4);
                                else this.sleep(1000*15*60);
                            } catch (InterruptedException e) {
                                // An interrupt, such as the one from MainActivity.onResume, ends
                                // the sleep early and is only logged, so the next loop pass checks
                                // at once.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            th.start();
        }
        // START_STICKY lets the system recreate the service after killing it; the isAlive test
        // above then starts a new thread only if the old one died.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses id 1, the same value as MainActivity.NOTIFICATION_ID, so a repeat replaces the earlier
     * notification and MainActivity.onCreate can cancel it; tapping it opens MainActivity.
     */
    public void sendNotification() {
        isSentNotification = true;
        int NOTIFICATION_ID = 1;
        Intent goMain = new Intent(FirmwareCheckService.this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(FirmwareCheckService.this, 0,
                goMain, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(res.getString(R.string.notification_update_software))
                        .setContentText(res.getString(R.string.to_version) + " " + newFWVersion);

        mBuilder.setContentIntent(contentIntent);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * Returns true only when all of these hold: preferences are set, the device matches, a login
     * succeeds, and the reply's status is update_available. Each call also broadcasts the
     * connection state, except when preferences are empty.
     */
    public boolean isAvailableFWUpdate() {
        try {
            // This pause and the one after login add about 2 s plus network time to each cycle, so
            // a foreground cycle takes at least about 6 s.
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }
        getPrefsValues();

        // device_mac is checked here because isEmptyPrefsValues does not cover it.
        if (!isEmptyPrefsValues() && !Utils.isEmpty(device_mac)) {
            if (Utils.isCurrentDevice(wifiManager, device_mac)) {
                // The DHCP server address is taken as the device address and saved back, so later
                // reads of "ipAddress" from preferences get the refreshed value.
                DhcpInfo d = wifiManager.getDhcpInfo();
                String ip = Formatter.formatIpAddress(d.serverAddress);
                if (!Utils.isEmpty(ip)) {
                    ipAddress = ip;
                    prefs.edit().putString("ipAddress", ipAddress).commit();
                }
                // Tries the saved password first and then "admin". A success with "admin" stores
                // it as the password and announces it with status code 19. If both fail, Wi-Fi is
                // rebound and the device counts as disconnected.
                String responseCheck = Utils.isConnectedToDeviceWithDeviceRes(dcc, username, password, ipAddress);
                if (!Utils.isEmpty(responseCheck)) {
                    isConnected = true;
                } else if (!Utils.isEmpty(Utils.isConnectedToDeviceWithDeviceRes(dcc, username, "admin", ipAddress))) {
                    prefs.edit().putString("password", "admin").commit();
                    password = "admin";
                    isConnected = true;
                    Intent intent = new Intent(HAS_SAVED_CONFIG_CHECK_PROCESS);
                    intent.putExtra("rpc_simple_status", checkRpcSimpleStatus(username, "admin",ipAddress, 19));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else {
                    WIFIConnector.bindToWifiNetwork(this);
                    isConnected = false;
                }
                MAC = device_mac;
            } else {
                // Leaving the device re-arms the notification for the next time an update is found
                // on it.
                isSentNotification = false;
                isConnected = false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (isConnected) {
                Intent intent = new Intent(CONNECTION_STATUS_PROCESS);
                intent.putExtra("is_connected", true);
                intent.putExtra("rpc_simple_status", checkRpcSimpleStatus(username, password,ipAddress, 19));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                String responseFWU = dcc.readFromDaemon(username, password, ipAddress,
                        178);
                if (!Utils.isEmpty(responseFWU) && !Utils.isEmpty(responseFWU)) {
                    parseFWUpdateInfo(responseFWU);
                    // Only the exact status string update_available counts; any other or missing
                    // status returns false.
                    if(!Utils.isEmpty(fwUpdateStatus) && fwUpdateStatus.equals("update_available")) {
                        return true;
                    }
                }

            }
            else {
                Intent intent = new Intent(CONNECTION_STATUS_PROCESS);
                intent.putExtra("is_connected", false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }

        return false;
    }

    /**
     * Values are reloaded on every poll, so changes the UI saves take effect on the next cycle;
     * every missing key reads as "".
     */
    private void getPrefsValues() {
        ipAddress = prefs.getString("ipAddress", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        currentSSID = prefs.getString("ssid", "");
        updateServer = prefs.getString("update_server", "");
        device_mac = prefs.getString("device_mac", "");
    }

    /**
     * True when any of the four login values is empty; updateServer is not checked.
     */
    private boolean isEmptyPrefsValues() {
        return Utils.isEmpty(username) || Utils.isEmpty(password) || Utils.isEmpty(ipAddress)
                || Utils.isEmpty(currentSSID);
    }




    /**
     * Wraps updateServer in a FirmwareUpdate model, serializes it with InitFirmwareUpdateJson and
     * writes it with code 178, returning the daemon's reply.
     */
    private String getFWUpdateInfo() {
        FirmwareUpdate model = new FirmwareUpdate(updateServer, true);
        String jsonResult = InitFirmwareUpdateJson.init(model);
        return dcc.WriteToDaemonExWithRes(178, jsonResult);
    }

    /**
     * Invalid JSON returns before any field changes. Each key is read on its own, so a missing key
     * keeps that field's value from an earlier poll.
     */
    private void parseFWUpdateInfo(String result) {
        JSONObject jobj = null;

        try {
            jobj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            newFWVersion = jobj.getString("version");
        } catch (JSONException e) {
        }

        try {
            fwUpdateStatus = jobj.getString("status");
        } catch (JSONException e) {
        }
        try {
            updateServer = jobj.getString("server");
        } catch (JSONException e) {
        }
    }

    /**
     * Returns whatever dcc.callRpcSimple yields for the given code; both callers in this class
     * pass 19.
     */
    private int checkRpcSimpleStatus(String username, String password, String ipAddress, int rpcCode) {
        int rpcSimpleStatus = dcc.callRpcSimple(username, password, ipAddress, rpcCode);
        return rpcSimpleStatus;
    }
}
