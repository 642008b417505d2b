/*
 * Shows the device's multicast group memberships, refreshed by a background thread that queries
 * the device daemon over and over while the fragment is active. Each pass parses the "igmp" array
 * of the reply into items, replaces groupItemsIpV4 and posts message 1 to a handler, which builds
 * new list adapters on the thread that created it. onPause stops the loop by clearing isRunning
 * and pollThread. onResume starts a new thread only when pollThread is null, so the first resume
 * after onCreateView does not start a second one.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.MulticastGroupAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.MulticastGroupItem;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulticastGroupsFragment extends BaseFragment {

    /**
     * Cleared in onPause so the polling loop exits after its current pass. onResume sets it again
     * and starts a new thread.
     */
    private boolean isRunning = true;
    private ListView groupIpv4ListView;
    private ListView groupIpv6ListView;
    private Handler handler;
    private Runnable pollRunnable;
    /**
     * The loop also ends when this no longer points to its own thread, so a thread left from
     * before a pause exits even if a quick resume sets isRunning again.
     */
    private volatile Thread pollThread;
    private View view;

    private List<MulticastGroupItem> groupItemsIpV4;
    private List<MulticastGroupItem> groupItemsIpV6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.status_multicast_groups, container, false);

        mainActivity.mainHeaderTxt.setText(res.getString(R.string.multicast_groups));

        initView();

        // Created in onCreateView, so it uses that thread's looper and handleMessage runs there;
        // only message 1 is acted on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    setAdaptersToListView();
                }
            }
        };

        // polls the device for multicast groups while the fragment is active
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                while (isRunning && pollThread == Thread.currentThread()) {
                    // Request 206 is sent with the credentials and address from the base fragment;
                    // an empty reply skips parsing but still posts an update.
                    String deviceRes = dcc.readFromDaemon(username, password, ipAddress, 206);
                    try {
                        if (!Utils.isEmpty(deviceRes)) {
                            JSONObject js = new JSONObject(deviceRes);
                            JSONArray jsonArray = js.getJSONArray("igmp");
                            List<MulticastGroupItem> items = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MulticastGroupItem multicastGroupItem = new MulticastGroupItem();
                                // A missing "name" or "maddr" leaves that field unset, but the
                                // item is still added.
                                try {
                                    String ifaceStr = jsonObject.getString("name");
                                    multicastGroupItem.setIface(ifaceStr);
                                } catch (JSONException e) {
                                }
                                try {
                                    JSONArray maddrArr = jsonObject.getJSONArray("maddr");
                                    String ipAddrStr = maddrArr.getString(0);
                                    for (int j = 1; j < maddrArr.length(); j++) {
                                        ipAddrStr += "\n" + maddrArr.getString(j);
                                    }
                                    multicastGroupItem.setIpAddress(ipAddrStr);
                                } catch (JSONException e) {
                                }
                                items.add(multicastGroupItem);
                            }
                            // The finished list replaces the previous one in one assignment; a
                            // reply that fails to parse leaves the previous list in place.
                            groupItemsIpV4 = items;
                        }
                    } catch (JSONException e) {

                    }
                    // Sent after every pass, whether or not parsing succeeded; the loop then sends
                    // the next request at once.
                    handler.sendEmptyMessage(1);
                }
            }
        };
        pollThread = new Thread(pollRunnable);
        pollThread.start();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        pollThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        if (pollThread == null) {
            pollThread = new Thread(pollRunnable);
            pollThread.start();
        }
    }

    private void setAdaptersToListView() {
        // An empty or null list leaves the current adapter in place, so the last non-empty result
        // stays on screen.
        if (!Utils.isEmpty(groupItemsIpV4)) {
            MulticastGroupAdapter multicastGroupAdapter = new MulticastGroupAdapter(mainActivity, R.layout.status_list_item, groupItemsIpV4);
            groupIpv4ListView.setAdapter(multicastGroupAdapter);
        }
        if (!Utils.isEmpty(groupItemsIpV6)) {
            MulticastGroupAdapter multicastGroupAdapter = new MulticastGroupAdapter(mainActivity, R.layout.status_list_item, groupItemsIpV6);
            groupIpv6ListView.setAdapter(multicastGroupAdapter);
        }
    }

    private void initView() {
        groupIpv4ListView = (ListView) view.findViewById(R.id.multicast_group_listview_ipv4);
        groupIpv6ListView = (ListView) view.findViewById(R.id.multicast_group_listview_ipv6);
    }
}
