/*
 * Builds the dialog body for the network the phone is already on. Floating inflates the shared
 * layout with the CONNECTED label, and the connect button, relabelled Next, passes the scan result
 * straight to Floating.handOff without saving or joining anything.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;

import com.drarano.dcc.R;

/**
 * Dialog body for the network the phone is on: Next hands on to the app, which identifies the
 * device on it.
 */
public class CurrentNetworkContent implements Floating.Content {

    private final View view;

    public CurrentNetworkContent(final Floating floating, WifiManager wifiManager, final ScanResult scanResult) {
        // The info line is the fixed CONNECTED text, where NewNetworkContent shows the security.
        view = floating.inflateContent(scanResult, floating.getString(R.string.CONNECTED));
        Button nextBtn = (Button) view.findViewById(R.id.wifi_content_connect);
        nextBtn.setText(R.string.next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No join is requested here; handOff starts MainActivity with this scan result and
                // closes the dialog.
                floating.handOff(scanResult);
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }
}
