/*
 * Dialog activity that reads a Wi-Fi scan result from its intent and picks which content to show
 * for it. It first records the SSID and security type in the default shared preferences. It
 * finishes with a toast when the result is missing or ad-hoc. Otherwise it shows new-network
 * content when no saved configuration matches, current-network content when the saved network is
 * active, and configured-network content in all other cases. Both onCreate and onNewIntent route
 * through doNewIntent, so a re-delivered intent rebuilds the content.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.utils.Utils;

public class MainDialog extends Floating {

    private SharedPreferences prefs;
    private WifiManager mWifiManager;
    private ScanResult mScanResult;
    private Content mContent;
    private String defaultPass;
    /**
     * Set from the is_from_dcms extra on each intent, and false when the extra is absent.
     */
    public boolean isFromDCMS=false;

    /**
     * Stores the new intent first so that later getIntent calls return it, then rebuilds the
     * dialog from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        doNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // prefs and mWifiManager must be assigned before doNewIntent runs, since it uses both.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        doNewIntent(getIntent());
    }

    /**
     * A capability string containing IBSS marks an ad-hoc network.
     */
    private boolean isAdHoc(ScanResult scanResule) {

        return scanResule.capabilities.indexOf("IBSS") != -1;
    }


    private void doNewIntent(Intent intent) {

        // Get the ScanResult object that we passed on..
        mScanResult = intent.getParcelableExtra("scanresult");

        defaultPass = intent.getStringExtra("defPass");

        isFromDCMS = intent.getBooleanExtra("is_from_dcms", false);

        // The SSID is committed even when the dialog then finishes for an ad-hoc network.
        SharedPreferences.Editor edit = prefs.edit();
        if (mScanResult != null) {
            edit.putString("ssid", mScanResult.SSID);
        }
        edit.commit();
        // Create the dialog..
        if (mScanResult == null) {
            Toast.makeText(this, "No data in Intent!",
                    Toast.LENGTH_LONG).show();
            finish();
        } else if (isAdHoc(mScanResult)) {
            Toast.makeText(this, R.string.adhoc_not_supported_yet,
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Connect/configure..
            String scanSecurity = Wifi.ConfigSec
                    .getScanResultSecurity(mScanResult);
            // Reuses the same editor, so this second commit adds the security type alongside the
            // SSID written above.
            edit.putString("security", scanSecurity);
            edit.commit();
            WifiConfiguration config = Wifi.getWifiConfiguration(mWifiManager,
                    mScanResult, scanSecurity);

            // No saved configuration matches this scan result, so new-network content is offered,
            // prefilled with the default password when a non-empty one was passed.
            if (config == null) {
                // Network is new, configure it.
                if (!Utils.isEmpty(defaultPass)) {
                    this.mContent = new NewNetworkContent(this, mWifiManager,
                            mScanResult, defaultPass);
                } else {
                    this.mContent = new NewNetworkContent(this, mWifiManager,
                            mScanResult);
                }



            } else {
                // A saved network counts as current when its status is CURRENT or when the live
                // connection has the same SSID and BSSID as the scan result.
                boolean configState = false;

                if (config.status == WifiConfiguration.Status.CURRENT) {
                    configState = true;
                }
                Wifi.setWifiConfiguration(config);

                String in_SSID = null;
                String in_BSSID = null;

                String sc_SSID = null;
                String sc_BSSID = null;

                boolean infoState = false;

                WifiInfo info = mWifiManager.getConnectionInfo();
                in_SSID = Wifi.convertToQuotedString(info.getSSID());
                in_BSSID = info.getBSSID();
                sc_SSID = Wifi.convertToQuotedString(mScanResult.SSID);
                sc_BSSID = mScanResult.BSSID;

                // Example: if the device is connected to the same SSID through a different access
                // point, the SSIDs match but the BSSIDs differ, so infoState stays false.
                if (!Utils.isNull(info)
                        && !Utils.isEmpty(in_SSID)
                        && !Utils.isEmpty(sc_SSID)
                        && in_SSID.equals(sc_SSID)) {
                    if (!Utils.isEmpty(in_BSSID)
                            && !Utils.isEmpty(sc_BSSID)
                            && in_BSSID.equals(sc_BSSID)) {
                        infoState = true;
                    }
                }
                // The network is treated as saved but not connected only when neither check holds.
                if (!configState && !infoState) {

                    this.mContent = new ConfiguredNetworkContent(this,
                            mWifiManager, mScanResult);
                } else {
                    // Pressed on the current network
                    this.mContent = new CurrentNetworkContent(this,
                            mWifiManager, mScanResult);
                }
            }
            // Reached only on the branch that does not finish, and every path to it assigns
            // mContent.
            this.setContent(this.mContent);

        }
    }
}
