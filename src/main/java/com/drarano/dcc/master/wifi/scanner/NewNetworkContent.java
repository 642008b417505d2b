/*
 * Collects what joining an unsaved network needs and passes it to Wifi.connectToNewNetwork. The
 * constructor reads the security once from the scan result and uses it for the info line, for
 * whether the password field is shown, and later for which check connect() applies. A tap on
 * connect runs that check, then the save-and-join, and on success Floating.handOff. On failure a
 * toast shows and the dialog stays open for another try.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarano.dcc.R;

/**
 * Dialog body for a network with no saved configuration: asks for its password (none for an open
 * network), saves the network, joins it and hands on to the app.
 */
public class NewNetworkContent implements Floating.Content {

    private final Floating floating;
    private final WifiManager wifiManager;
    private final ScanResult scanResult;
    /**
     * One of the ConfigSec strings, fixed at construction.
     */
    private final String security;
    private final View view;
    private final EditText passwordEdit;

    public NewNetworkContent(Floating floating, WifiManager wifiManager, ScanResult scanResult) {
        this(floating, wifiManager, scanResult, null);
    }

    /**
     * defaultPassword (the device's factory Wi-Fi key) fills the password field in advance.
     */
    public NewNetworkContent(Floating floating, WifiManager wifiManager, ScanResult scanResult, String defaultPassword) {
        this.floating = floating;
        this.wifiManager = wifiManager;
        this.scanResult = scanResult;
        security = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        view = floating.inflateContent(scanResult, floating.getString(R.string.wifi_dialog_security, security));
        passwordEdit = (EditText) view.findViewById(R.id.wifi_content_password);
        // For an open network the field is left as inflated, and connect() never reads it.
        if (!Wifi.ConfigSec.isOpenNetwork(security)) {
            passwordEdit.setVisibility(View.VISIBLE);
            passwordEdit.setText(defaultPassword);
        }
        view.findViewById(R.id.wifi_content_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * A WPA password must have 8 to 63 characters: a shorter or longer one shows an error on the
     * field and nothing is saved.
     */
    private void connect() {
        String password = null;
        if (!Wifi.ConfigSec.isOpenNetwork(security)) {
            password = passwordEdit.getText().toString();
            // Only PSK gets the length rule; WEP and EAP passwords go to setupSecurity as typed.
            // Example: a 7-character PSK key sets the error and returns before anything is saved.
            if (Wifi.ConfigSec.PSK.equals(security) && (password.length() < 8 || password.length() > 63)) {
                passwordEdit.setError(floating.getString(R.string.wifi_pass_error_message));
                return;
            }
        }
        // The system's limit on kept open networks, or 10 when the setting is absent;
        // connectToNewNetwork uses it only for an open network.
        int numOpenNetworksKept = Settings.Secure.getInt(floating.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
        if (Wifi.connectToNewNetwork(floating, wifiManager, scanResult, password, numOpenNetworksKept)) {
            floating.handOff(scanResult);
        } else {
            // The dialog stays open, so the password can be corrected and connect tapped again.
            Toast.makeText(floating, R.string.cant_connect_to_wifi, Toast.LENGTH_LONG).show();
        }
    }
}
