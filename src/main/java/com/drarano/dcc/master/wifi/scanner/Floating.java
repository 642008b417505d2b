/*
 * Hosts a dialog for one network. A Content builds its view through inflateContent, which fills
 * the shared title, info line and Cancel button, and setContent then makes that view the
 * activity's whole screen. The Content's buttons end in handOff, which starts MainActivity with
 * the scan result and closes this activity; Cancel only closes it. Until setContent runs, the
 * activity has no view of its own.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.TextView;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;

/**
 * An activity shown as a small dialog for one scanned network. Its body is a Content, which
 * MainDialog picks: a new, a saved or the current network.
 */
public class Floating extends Activity {

    /**
     * The body of the dialog.
     */
    public interface Content {
        View getView();
    }

    public void setContent(Content content) {
        setContentView(content.getView());
    }

    /**
     * Inflates the dialog layout with the network's SSID as title, info below it and a Cancel
     * button that closes the dialog. The Content shows and wires the other views.
     */
    View inflateContent(ScanResult scanResult, CharSequence info) {
        // Inflated with no parent, so the root's own layout parameters are not applied; setContent
        // attaches the result as the activity's content view.
        View view = getLayoutInflater().inflate(R.layout.wifi_network_content, null);
        ((TextView) view.findViewById(R.id.wifi_content_title)).setText(scanResult.SSID);
        ((TextView) view.findViewById(R.id.wifi_content_info)).setText(info);
        view.findViewById(R.id.wifi_content_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; no network is saved or joined.
                finish();
            }
        });
        return view;
    }

    /**
     * The phone is on, or has been asked to join, the network of scanResult. MainActivity takes
     * over with extras gotologin and scan_result: its ScanBtnFragment waits for the join and then
     * identifies the device (ConnectingProcess). FLAG_ACTIVITY_CLEAR_TOP closes the MainActivity
     * that opened this dialog, so only the new one remains.
     */
    void handOff(ScanResult scanResult) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gotologin", true);
        intent.putExtra("scan_result", scanResult);
        startActivity(intent);
        // The dialog finishes right after starting MainActivity, so Back from the new screen does
        // not come back to it.
        finish();
    }
}
