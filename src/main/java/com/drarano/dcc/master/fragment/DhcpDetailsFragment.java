/*
 * Shows one DHCP lease's hostname, IP, MAC and remaining lease time, taken from the Dhcp in the
 * fragment arguments, and keeps the lease time current by polling the daemon on a background
 * thread. The thread looks for the entry whose hostname equals the shown one. It stores that
 * entry's lease in expiresText and posts message 1 to a Handler, which formats the value on the
 * thread that created the Handler. onPause ends the loop, and onResume starts a new thread once
 * the old one has finished.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Dhcp;
import com.drarano.dcc.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DhcpDetailsFragment extends BaseFragment {

    private static final String HOSTNAME = "hostname";
    private static final String EXPIRES = "lease";

    private View view;
    Bundle bundle;
    Dhcp dhcp;

    private TextView hostnameTW, ipTW, macTW, expirexTW;
    private String hostnameText, ipText, macText, expiresText;
    /**
     * Loop flag read by the poll thread; onPause clears it so the loop stops after its current
     * pass, and onResume sets it again.
     */
    private boolean isRunning = true;
    Handler handler;
    private Runnable pollTask;
    private Thread pollThread;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.status_dhcp, container, false);


        initView();
        setViewValues();


        // Created here in onCreateView, so its messages run on the UI thread, where setExpTime may
        // touch the TextView; the poll thread only writes expiresText and sends message 1.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    setExpTime();

                }
            }
        };


        // Keeps polling the daemon for this host's lease time while the fragment is running
        pollTask = new Runnable() {
            @Override
            public void run() {

                while (isRunning) {
                    // Same daemon request 34 that DhcpFragment uses to build the list; an empty
                    // reply skips the pass and the loop asks again at once.
                    String dhcpStr = dcc.readFromDaemon(username, password, ipAddress, 34);

                    try {
                        if (!Utils.isEmpty(dhcpStr)) {
                            JSONArray dhcpArray = new JSONArray(dhcpStr);
                            for (int i = 0; i < dhcpArray.length(); i++) {
                                JSONObject dhcpJsonObject = dhcpArray.getJSONObject(i);
                                String currentHostName = null;
                                // A missing hostname leaves currentHostName null, so that entry
                                // can never match.
                                try {
                                    currentHostName = dhcpJsonObject.getString(HOSTNAME);
                                } catch (JSONException e) {
                                }

                                // With no hostname from the arguments, no entry is matched and the
                                // shown lease time is never refreshed.
                                if (!Utils.isEmpty(hostnameText)) {

                                    if (hostnameText.equals(currentHostName)) {


                                        try {
                                            expiresText = dhcpJsonObject.getString(EXPIRES);
                                            Log.e("EXPTXT", expiresText);
                                            handler.sendEmptyMessage(1);

                                            // Leaves only the for loop after the first matching
                                            // entry; the while loop still goes on to the next
                                            // poll.
                                            break;


                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        };
        pollThread = new Thread(pollTask);
        pollThread.start();
        return view;
    }

    private void initView() {
        hostnameTW = (TextView) view.findViewById(R.id.dhcp_hostname_txt);
        ipTW = (TextView) view.findViewById(R.id.dhcp_ip_txt);
        macTW = (TextView) view.findViewById(R.id.dhcp_mac_txt);
        expirexTW = (TextView) view.findViewById(R.id.dhcp_expires_txt);
    }

    private void setViewValues() {
        bundle = getArguments();
        // Requires arguments holding a Dhcp under the key "dhcp", as DhcpFragment puts there on
        // item click.
        dhcp = (Dhcp) bundle.getSerializable("dhcp");
        hostnameText = dhcp.getHostname();
        ipText = dhcp.getIpAddress();
        macText = dhcp.getMacAddress();
        expiresText = dhcp.getExpires();
        // Empty fields leave the layout's own text in place.
        if (!Utils.isEmpty(hostnameText)) {
            hostnameTW.setText(hostnameText);
        }
        if (!Utils.isEmpty(ipText)) {
            ipTW.setText(ipText);
        }
        if (!Utils.isEmpty(macText)) {
            macTW.setText(macText);
        }
        if (!Utils.isEmpty(expiresText)) {

            setExpTime();

        }
    }


    void setExpTime() {
        if (!Utils.isEmpty(expiresText)) {
            expirexTW.setText(formatExpDate());

        }

    }

    /**
     * expiresText must be a whole number of seconds; each part is appended only when above zero,
     * so 7260 gives "2" + hour label + " 1" + minute label + " " with the zero seconds skipped,
     * and 0 gives an empty string.
     */
    private String formatExpDate() {
        long totalSecs = Long.parseLong(expiresText);
        BigDecimal bigDecimal = new BigDecimal(totalSecs);
        int[] componentTimes = splitToComponentTimes(bigDecimal);

        StringBuilder stringBuilder = new StringBuilder();
        if (componentTimes[0] > 0) {
            stringBuilder.append("" + componentTimes[0]).append(res.getString(R.string.hour)).append(" ");
        }
        if (componentTimes[1] > 0) {
            stringBuilder.append("" + componentTimes[1]).append(res.getString(R.string.minute)).append(" ");

        }

        if (componentTimes[2] > 0) {
            stringBuilder.append("" + componentTimes[2]).append(res.getString(R.string.seconds));

        }

        return stringBuilder.toString();
    }


    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // Restarts polling only when a thread was started before and has since ended; on the first
        // resume the thread from onCreateView is still alive and keeps running.
        if (pollThread != null && !pollThread.isAlive()) {
            pollThread = new Thread(pollTask);
            pollThread.start();
        }
    }

    /**
     * Whole hours first, then whole minutes of what remains, then the leftover seconds: 3725 gives
     * 1 hour (remainder 125), 2 minutes (remainder 5) and 5 seconds.
     */
    public static int[] splitToComponentTimes(BigDecimal biggy) {
        long longVal = biggy.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        int[] ints = {hours, mins, secs};
        return ints;
    }
}
