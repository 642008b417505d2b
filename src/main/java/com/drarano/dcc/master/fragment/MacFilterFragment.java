/*
 * Shows a network device's clients as a paged grid, marks the ones on its MAC filter lists as
 * blocked, and keeps the grid refreshed while the screen is visible. onCreateView reads daemon
 * code 42 up to four times to confirm hot apply support and then starts a LoadClients task. That
 * task merges client data from several daemon codes into the static wifiClients list, splits it
 * into GridViewFragment pages of six for PagerAdapter, and schedules the next load 3 seconds
 * later. The stop flag gates showing results and scheduling; onPause sets it and cancels tasks,
 * and onResume clears it and restarts loading.
 */
package com.drarano.dcc.master.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CirclePageIndicator;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WifiClient;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MacFilterFragment extends BaseFragment {

    private static final String TAG = "MacFilterFragment";

    CirclePageIndicator pageIndicator;
    WifiManager wifiManager;
    TextView deviceNameTxt;
    ViewPager viewPager;
    /**
     * Static, so the list outlives this fragment instance; onCreateView only creates a new one
     * when it is empty, and each load merges into the existing entries instead of starting over.
     */
    static ArrayList<WifiClient> wifiClients;
    LinearLayout progressLayout;
    /**
     * isConnected holds the result of the latest connectivity probe in LoadClients; isOpen keeps
     * the no-connection dialog to at most one showing per instance.
     */
    boolean isConnected = false, isOpen = false;
    /**
     * When true, a finished load neither updates the pager nor schedules the next refresh.
     */
    boolean stop = false;
    /**
     * Set only when onPause interrupts active polling, so onResume restarts loading in that case
     * alone and not after an error has already stopped it.
     */
    boolean pausedLoading = false;
    PagerAdapter pagerAdapter;
    List<GridViewFragment> gwList;
    View view;
    /**
     * Every task started is appended and none is removed, so cancelAllTasks reaches each one.
     */
    List<LoadClients> loadClientsTask;
    float density;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.GONE);
        view = inflater.inflate(R.layout.mac_filter_layout, container, false);
        pausedLoading = false;

        // The reply for code 42 is JSON, and the presence of a SupportHotApply key is what marks
        // the device as supported.
        String json = dcc.readFromDaemon(username, password, ipAddress, 42);

        // Retry reading the hot apply info a few times before giving up
        for(int i = 0; i < 3; i++) {
            if(!Utils.isEmpty(json))
                break;
            json = dcc.readFromDaemon(username, password, ipAddress, 42);
        }

        // An unsupported device keeps this screen with a dialog and stop set, so no loading
        // starts; an empty reply after all four reads goes back instead.
        if(!Utils.isEmpty( json )) {
            if(!checkIsSupportedHotApply( json )) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.device_does_not_support_hot_apply), mainActivity);
                stop = true;
                return view;
            } else if( json.equals( "{}") ) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.internal_error), mainActivity);
                stop = true;
                return view;
            }
        } else if(Utils.isEmpty(json)){
            DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            mainActivity.onBackPressed();
            return view;
        }

        stop = false;

        wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
        viewPager = (ViewPager)view.findViewById(R.id.pager);
        progressLayout = (LinearLayout)view.findViewById(R.id.mac_filter_progress_layout);
        deviceNameTxt = (TextView)view.findViewById(R.id.mac_dev_name);
        if(!Utils.isEmpty(deviceName)) {
            deviceNameTxt.setText(deviceName);
        }
        pageIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
        density = mainActivity.getResources().getDisplayMetrics().density;
        if(Utils.isEmpty(wifiClients))
            wifiClients = new ArrayList<>();
        // A fresh task list per created view; the first load runs off the UI thread and later
        // fills gwList.
        loadClientsTask = new ArrayList<>();
        LoadClients loadClients = new LoadClients();
        loadClientsTask.add(loadClients);
        loadClients.execute();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // gwList is kept on the instance from an earlier view, so a recreated view can show the
        // last pages at once instead of waiting for the next load.
        if(!Utils.isEmpty(gwList)) {
            progressLayout.setVisibility(View.GONE);
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gwList);
            viewPager.setAdapter(pagerAdapter);

            // More than six clients means more than one page, the only case where the dot
            // indicator is attached.
            if (!Utils.isEmpty(wifiClients) && wifiClients.size() > 6) {
                pageIndicator.setViewPager(viewPager);
                pageIndicator.setRadius(5 * density);
                pageIndicator.setPageColor(res.getColor(R.color.progress_dots_blue));
                pageIndicator.setFillColor(res.getColor(android.R.color.white));
            }
        }
    }

    public void setEthernetBlockedClients() {
        // Reads the LAN MAC filter from code 74, expected as {"macfilter":[{"mac":...},...]}; an
        // entry's array index becomes its removal position.
        String json = dcc.readFromDaemon(username, password, ipAddress, 74);

        if((!Utils.isEmpty(json))) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonArr = jsonObj.getJSONArray("macfilter");
                if(Utils.isNull(jsonArr) || jsonArr.length() == 0)
                    return;

                for(int i = 0; i < jsonArr.length(); i++) {
                    String macAdd = jsonArr.getJSONObject(i).getString("mac");
                    // Entries whose MAC is empty or the text "null" are skipped. A known MAC is
                    // updated in place by isExistsMac with no band, so it is always marked; an
                    // unknown one is appended as a blocked client without a name.
                    if((!Utils.isEmpty(macAdd)) && !macAdd.equalsIgnoreCase("null")) {
                        if(!isExistsMac(macAdd, i, null, "LAN")) {
                            WifiClient ethCL = new WifiClient();
                            ethCL.setBlocked(true);
                            ethCL.setPositonForRemoving(i);
                            ethCL.setMac(jsonArr.getJSONObject(i).getString("mac"));
                            wifiClients.add(ethCL);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the wireless MAC filter from code 42, where MacFilterList holds 2.4 GHz entries and
     * 5G_MacFilterList holds 5 GHz entries, each an object keyed by a numeric position string.
     */
    public void setBlockedClients() {
        String json = dcc.readFromDaemon(username, password, ipAddress, 42);

        if(!Utils.isEmpty(json)) {

            String macAdd="";
            int pos=0;
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(json);

                // Each list has its own try, so a missing 2.4 GHz list does not stop the 5 GHz
                // list from being read; the inner try lets one bad entry be passed over without
                // ending the loop.
                try {
                    JSONObject macListJs = jsonObj.getJSONObject("MacFilterList");
                    Iterator<String> keys = macListJs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            macAdd = macListJs.getJSONObject(key).getString("mac");
                            // The key, e.g. "3", becomes the removal position for this entry.
                            pos = Integer.valueOf(key);

                            if((!Utils.isEmpty(macAdd)) && !macAdd.equalsIgnoreCase("null")) {
                                // New entries are named WLAN but get no band, so a later band
                                // check in isExistsMac marks them whichever band is asked for.
                                if (!isExistsMac(macAdd, pos, "2.4 GHz", "WLAN")) {
                                    WifiClient ethCL = new WifiClient();
                                    ethCL.setBlocked(true);
                                    ethCL.setName("WLAN");
                                    ethCL.setMac(macAdd);
                                    ethCL.setPositonForRemoving(pos);
                                    wifiClients.add(ethCL);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject macListJs = jsonObj.getJSONObject("5G_MacFilterList");
                    Iterator<String> keys = macListJs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            macAdd = macListJs.getJSONObject(key).getString("mac");
                            pos = Integer.valueOf(key);

                            if((!Utils.isEmpty(macAdd)) && !macAdd.equalsIgnoreCase("null")) {
                                if (!isExistsMac(macAdd, pos, "5 GHz", "WLAN")) {
                                    WifiClient ethCL = new WifiClient();
                                    ethCL.setBlocked(true);
                                    ethCL.setName("WLAN");
                                    ethCL.setMac(macAdd);
                                    ethCL.setPositonForRemoving(pos);
                                    wifiClients.add(ethCL);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs before the filter lists are applied on each load, so a client removed from the device's
     * filter shows as unblocked on the next refresh.
     */
    private void resetClientsForBlocked() {
        for(WifiClient client : wifiClients) {
            client.setBlocked(false);
        }
    }

    private boolean checkIsSupportedHotApply(String json) {
        boolean flag = false;
        try {
            JSONObject jsObj = new JSONObject(json);
            if(jsObj.has("SupportHotApply")) {
                flag= true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Finds the first client with the same MAC, ignoring case, and returns true for it even when
     * nothing is changed. When both the requested and stored bands are set, the client is marked
     * only if they match: a client stored as "5 GHz" checked against the "2.4 GHz" list stays as
     * it is yet counts as existing, so no second entry is added. With either band empty the client
     * is always marked.
     */
    private boolean isExistsMac(String mac, int pos, String band, String name) {
        for (WifiClient item : wifiClients) {
            if((!Utils.isEmpty(mac)) && item.getMac().equalsIgnoreCase(mac)) {
                if(!Utils.isEmpty(band) && !Utils.isEmpty(item.getBand())) {
                    if(item.getBand().equalsIgnoreCase(band)) {
                        item.setBlocked(true);
                        item.setName(name);
                        item.setPositonForRemoving(pos);
                    }
                } else {
                    item.setName(name);
                    item.setBlocked(true);
                    item.setPositonForRemoving(pos);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores each client's index in the list, e.g. the third client gets 2; it runs last in a
     * load, after every addition.
     */
    private void setPositions() {
        for(int i = 0; i < wifiClients.size(); i++) {
            wifiClients.get(i).setPos(i);
        }
    }

    /**
     * One refresh cycle: blocking daemon reads in doInBackground, view updates in onPostExecute,
     * which also schedules the next cycle.
     */
    public class LoadClients extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Code 67 serves only as a connectivity probe; an empty reply skips every other read
            // and leads to the no-connection dialog.
            String response =  dcc.readFromDaemon(username, password, ipAddress, 67);
            isConnected = !Utils.isEmpty(response);

            if(isConnected) {
                wifiClients = dataParser.getWifiClientsFrom64(dcc.readFromDaemon(username, password, ipAddress, 64), wifiClients);
                wifiClients = dataParser.getWifiClientsFrom187(dcc.readFromDaemon(username, password, ipAddress, 187), wifiClients);
                // Blocked flags are cleared, then set again from the code 42 and 74 filter lists,
                // and only after that is code 34 merged and indexes assigned, so setPositions sees
                // the final list.
                resetClientsForBlocked();
                setBlockedClients();
                setEthernetBlockedClients();
                wifiClients = dataParser.getWifiClientsFrom34(dcc.readFromDaemon(username, password, ipAddress, 34), wifiClients);
                setPositions();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(isConnected) {
                List<WifiClient> wc = new ArrayList<>();
                gwList  = new ArrayList<>();
                int i = 0;
                if(!Utils.isEmpty(wifiClients)) {
                    // Split the clients into pages of six
                    while (i < wifiClients.size()) {

                        // wc collects the current page, which is closed at every sixth client or
                        // at the last one. For 8 clients, i=5 gives (5+1)%6==0 and closes clients
                        // 0 to 5, then i=7 is the last index and closes 6 and 7, giving two pages.
                        // A single client needs its own branch because the i != 0 test would never
                        // close its page.
                        wc.add(wifiClients.get(i));
                        if (wifiClients.size() == 1) {
                            List<WifiClient> wfcl = new ArrayList<>();
                            wfcl.addAll(wc);
                            wc.clear();
                            gwList.add(new GridViewFragment(wfcl, wifiClients, deviceName));
                            break;
                        } else if (i != 0 && (((i + 1) % 6 == 0) || i == wifiClients.size() - 1)) {
                            List<WifiClient> wfcl = new ArrayList<>();
                            wfcl.addAll(wc);
                            wc.clear();
                            gwList.add(new GridViewFragment(wfcl, wifiClients, deviceName));
                        }
                        i++;
                    }

                    if (!stop) {
                        progressLayout.setVisibility(View.GONE);
                        // An existing adapter gets the new page list, and since getItemPosition
                        // returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
                        if (!Utils.isNull(pagerAdapter)) {
                            pagerAdapter.setGridFragments(gwList);
                            viewPager.getAdapter().notifyDataSetChanged();

                        } else {
                            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gwList);
                            viewPager.setAdapter(pagerAdapter);
                        }
                        if (!Utils.isEmpty(wifiClients) && wifiClients.size() > 6) {
                            pageIndicator.setViewPager(viewPager);
                            pageIndicator.setRadius(5 * density);
                            pageIndicator.setPageColor(res.getColor(R.color.progress_dots_blue));
                            pageIndicator.setFillColor(res.getColor(android.R.color.white));
                        }
                    }
                }
                if(!stop) {
                    // Refresh the client list again after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each scheduled task is recorded so that cancelAllTasks can reach it.
                            LoadClients loadClients = new LoadClients();
                            loadClientsTask.add(loadClients);
                            loadClients.execute();
                        }
                    }, 3000);
                }
            } else {
                // A failed probe stops polling, and isOpen keeps the dialog from being shown again
                // by a later failure.
                if(!isOpen) {
                    isOpen = true;
                    stop = true;
                    DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
                }
            }
        }
    }

    /**
     * Pages come from gwList and the whole list is replaced on each load.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        List<GridViewFragment> gridFragments;
        public PagerAdapter(FragmentManager fm, List<GridViewFragment> gridFragments)
        {
            super(fm);
            this.gridFragments = gridFragments;
        }

        public List<GridViewFragment> getGridFragments() {
            return gridFragments;
        }

        public void setGridFragments(List<GridViewFragment> gridFragments) {
            this.gridFragments = gridFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return !Utils.isEmpty(gridFragments) ?  gridFragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return !Utils.isEmpty(gridFragments) ? gridFragments.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every current page is gone, so a data change
            // drops all pages and calls getItem again.
            return POSITION_NONE;
        }

        /**
         * Left empty so no saved page state is restored; pages always come from gridFragments.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * An IllegalStateException while committing page changes is printed and dropped instead of
         * ending the screen.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (IllegalStateException ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);

            } catch (IllegalStateException il)
            {
                il.printStackTrace();
            }
        }
    }

    /**
     * cancel(true) may interrupt a running background read, and a cancelled AsyncTask skips
     * onPostExecute, so it neither updates views nor schedules another load.
     */
    private void cancelAllTasks() {
        if(!Utils.isEmpty(loadClientsTask)) {
            for(LoadClients clients : loadClientsTask) {
                clients.cancel(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only active polling is interrupted; when stop was already set by an error or an
        // unsupported device, pausedLoading stays false and nothing restarts on resume.
        if(!stop) {
            cancelAllTasks();
            stop = true;
            pausedLoading = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading stopped by onPause starts again on resume.
        if(pausedLoading && loadClientsTask != null) {
            // The null check covers a view whose onCreateView returned before loadClientsTask was
            // assigned.
            pausedLoading = false;
            stop = false;
            LoadClients loadClients = new LoadClients();
            loadClientsTask.add(loadClients);
            loadClients.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the toolbar that onCreateView hid.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
    }
}
