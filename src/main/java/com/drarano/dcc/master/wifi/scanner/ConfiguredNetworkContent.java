/*
 * The constructor reads the saved configuration from Wifi once, inflates the body for the scan
 * result with its security label, and wires both buttons to that one config. Connect asks Wifi to
 * join it and on success hands the scan result to Floating; on failure it only shows a toast and
 * leaves the dialog open. Forget removes the network, saves, clears Wifi's stored config and
 * closes the dialog.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Toast;

import com.drarano.dcc.R;

/**
 * Dialog body for a saved network the phone is not on: join it and hand on to the app, or forget
 * it. The saved configuration is the one MainDialog has just put in Wifi.getWifiConfiguration().
 */
public class ConfiguredNetworkContent implements Floating.Content {

    private final View view;

    public ConfiguredNetworkContent(final Floating floating, final WifiManager wifiManager, final ScanResult scanResult) {
        // Read once and captured by both listeners, so later changes to Wifi's stored config do
        // not reach them; it must be non-null for forget, which reads its networkId.
        final WifiConfiguration config = Wifi.getWifiConfiguration();
        view = floating.inflateContent(scanResult,
                floating.getString(R.string.wifi_dialog_security, Wifi.ConfigSec.getScanResultSecurity(scanResult)));
        view.findViewById(R.id.wifi_content_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Wifi.connectToConfiguredNetwork(floating, wifiManager, config, false)) {
                    floating.handOff(scanResult);
                } else {
                    Toast.makeText(floating, R.string.cant_connect_to_wifi, Toast.LENGTH_LONG).show();
                }
            }
        });
        View forgetBtn = view.findViewById(R.id.wifi_content_forget);
        forgetBtn.setVisibility(View.VISIBLE);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.removeNetwork(config.networkId);
                // Saves after the removal so the change is written to the system's stored network
                // list.
                wifiManager.saveConfiguration();
                // Cleared after removal, so Wifi.getWifiConfiguration() returns null until
                // something sets it again.
                Wifi.setWifiConfiguration(null);
                floating.finish();
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }
}
