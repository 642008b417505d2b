/*
 * Shows the device's IP filter rules in an Ipv4 tab and, when the device reports IPv6 on its LAN
 * interface, an Ipv6 tab, with add and delete buttons. On each resume it binds the views and
 * listeners, then LoadView reads the interface info and the filter array from the daemon in the
 * background and builds a new TitleAdapter on the main thread. Delete gathers the checked rows and
 * runs Removing, which deletes them on the daemon, reloads the lists and rebuilds the pager. The
 * three lists, last_id and hasIpv6 are shared by these tasks, the tab fragments and the add
 * screen.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.IPInfoObjectForFilter;
import com.drarano.dcc.utils.InitIpFilters;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpFiltersListFragment extends BaseFragment {

    LinearLayout addBtn;
    PagerTabStrip pagerTabStrip;

    ViewPager viewPager;
    LinearLayout deleteBtn;

    /**
     * Holds every parsed rule in daemon array order; the v4 and v6 lists hold the same objects
     * split by the is_ipv6 flag, so a check made in either tab is seen here.
     */
    ArrayList<IPInfoObjectForFilter> allBlockedClientsList;
    ArrayList<IPInfoObjectForFilter> blockedClientsListv4;
    ArrayList<IPInfoObjectForFilter> blockedClientsListv6;

    /**
     * Ends up as the id of the last array entry that had one, not necessarily the largest id.
     */
    int last_id = 0;
    private View view;
    /**
     * Keyed by each rule's position, its index in the daemon's array, so a key matches the
     * object's getPosition().
     */
    Map<Integer, IPInfoObjectForFilter> itemsForRemoving;

    boolean hasIpv6;

    private TextView deleteBtnTxt;

    public IpFiltersListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(android.view.View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.ip_filters));

        view = inflater.inflate(R.layout.ip_filters_list_fragment_layout, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        initView();
        initListeners();

        new LoadView().execute();
    }

    private void initListeners() {

        deleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Rebuilds the map from the current check boxes; with nothing checked no task is
                // started.
                checkItemsForRemoving();

                if (itemsForRemoving.size() > 0) {
                    new Removing().execute();
                }
            }
        });

        addBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Hands over the current last_id, IPv6 state and full list, as last set by the
                // most recent load.
                mainActivity.pushFragment(new AddIpInBlockedList(last_id, hasIpv6, allBlockedClientsList));
            }
        });
    }

    private void checkItemsForRemoving() {
        itemsForRemoving = new HashMap<Integer, IPInfoObjectForFilter>();
        for (IPInfoObjectForFilter ipobj : allBlockedClientsList) {
            if (ipobj.isChecked())
                itemsForRemoving.put(ipobj.getPosition(), ipobj);
        }
    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_ip_filters);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTabStrip);

        addBtn = (LinearLayout) view.findViewById(R.id._add_btn);
        deleteBtn = (LinearLayout) view.findViewById(R.id._delete_btn);
        deleteBtnTxt = (TextView) view.findViewById(R.id._delete_btn_txt);
    }

    /**
     * Runs off the main thread; it replaces all three lists with new instances, so adapters built
     * on the old lists must be rebuilt afterwards.
     */
    private void getClientsList() {
        blockedClientsListv4 = new ArrayList<IPInfoObjectForFilter>();
        blockedClientsListv6 = new ArrayList<IPInfoObjectForFilter>();
        allBlockedClientsList = new ArrayList<IPInfoObjectForFilter>();

        String json = dcc.readFromDaemon(username, password, ipAddress, 88);

        // On an empty reply the lists stay empty and last_id keeps its earlier value.
        if (!Utils.isEmpty(json)) {
            try {
                JSONArray ipFilterArray = new JSONObject(json).getJSONArray("ipfilter");

                for (int i = 0; i < ipFilterArray.length(); i++) {
                    JSONObject jsonObj;
                    jsonObj = ipFilterArray.getJSONObject(i);

                    IPInfoObjectForFilter ipInfoObject = new IPInfoObjectForFilter();
                    // The array index is stored as the position; Removing later sends it back to
                    // the daemon as the rule's position.
                    ipInfoObject.setPosition(i);

                    // Each key is read in its own try block, so a missing or mistyped key leaves
                    // that field at its default and the entry is still kept.
                    try {
                        int obj_id = jsonObj.getInt("id");
                        ipInfoObject.setObj_id(obj_id);
                        last_id = obj_id;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ipInfoObject.setProtocol(jsonObj.getInt("proto"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String ipd = jsonObj.getString("ipd");
                        divideMainAndExtraIps(ipd, ipInfoObject, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String ips = jsonObj.getString("ips");
                        divideMainAndExtraIps(ips, ipInfoObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ipInfoObject.setPortDestination(jsonObj.getString("portd"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ipInfoObject.setPortSource(jsonObj.getString("ports"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ipInfoObject.setAction(jsonObj.getInt("action"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ipInfoObject.setStatusEnabled(jsonObj.getBoolean("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If is_ipv6 is missing the entry is treated as IPv4.
                    boolean is_ipv6 = false;
                    try {
                        is_ipv6 = jsonObj.getBoolean("is_ipv6");
                        ipInfoObject.setIsIpv6(is_ipv6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!is_ipv6)
                        blockedClientsListv4.add(ipInfoObject);
                    else
                        blockedClientsListv6.add(ipInfoObject);

                    allBlockedClientsList.add(ipInfoObject);
                }

            } catch (JSONException e) {
                // A failure here stops the loop, but entries parsed before it remain in the lists.
                e.printStackTrace();
            }
        }
    }

    private void divideMainAndExtraIps(String ipd, IPInfoObjectForFilter ipInfo, boolean isForSource) {
        String[] ipAddresses;

        if (!Utils.isEmpty(ipd)) {

            ipAddresses = ipd.split("-");

            if (ipAddresses.length == 1) {

                if (isForSource) {
                    ipInfo.setIpSourceMain(ipAddresses[0]);
                    ipInfo.setIpSourceExtra("");
                } else {
                    ipInfo.setIpDestinationMain(ipAddresses[0]);
                    ipInfo.setIpDestinationExtra("");
                }

            } else if (ipAddresses.length == 2) {

                if (isForSource) {
                    ipInfo.setIpSourceMain(ipAddresses[0]);
                    ipInfo.setIpSourceExtra(ipAddresses[1]);
                } else {
                    ipInfo.setIpDestinationMain(ipAddresses[0]);
                    ipInfo.setIpDestinationExtra(ipAddresses[1]);
                }
            }
        } else {
            if (isForSource) {
                ipInfo.setIpSourceExtra("");
                ipInfo.setIpSourceMain("");
            } else {
                ipInfo.setIpDestinationMain("");
                ipInfo.setIpDestinationExtra("");
            }
        }
    }

    /**
     * Builds its tab fragments once, in the constructor, from the lists as they are at that
     * moment.
     */
    class TitleAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private Fragment[] frags;

        public TitleAdapter(FragmentManager fm, boolean hasIpv6) {
            super(fm);
            if (hasIpv6) {
                titles = new String[]{"Ipv4", "Ipv6"};
                frags = new Fragment[titles.length];
                // Each tab gets the shared delete button and its label so its row adapter can
                // update them.
                frags[0] = new Ipv4(blockedClientsListv4, true, deleteBtn, deleteBtnTxt);
                frags[1] = new Ipv6(blockedClientsListv6, true, deleteBtn, deleteBtnTxt);
            } else {
                titles = new String[]{"Ipv4"};
                frags = new Fragment[titles.length];
                frags[0] = new Ipv4(blockedClientsListv4, false, deleteBtn, deleteBtnTxt);
            }
        }

        /**
         * POSITION_NONE makes the pager drop and recreate its pages when a new adapter is set
         * after a reload.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return frags[position];
        }

        /**
         * Left empty so saved page state is not restored into the freshly built fragments.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            return frags.length;
        }
    }

    private class LoadView extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog loadingProgress = null;

        boolean isConnected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Must run before getClientsList so both isConnected and hasIpv6 are set when
            // onPostExecute builds the tabs.
            hasDeviceIpv6();
            getClientsList();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only the interface read decides connectivity; a failed filter read with a good
            // interface read shows empty tabs.
            if (isConnected) {
                TitleAdapter titleAdapter = new TitleAdapter(mainActivity.getSupportFragmentManager(), hasIpv6);
                viewPager.setAdapter(titleAdapter);
                viewPager.setCurrentItem(0);
                // The delete button is only shown when at least one rule was loaded.
                if (!Utils.isEmpty(allBlockedClientsList)) {
                    deleteBtn.setVisibility(android.view.View.VISIBLE);
                }else {
                    deleteBtn.setVisibility(android.view.View.INVISIBLE);
                }
                loadingProgress.dismiss();
            } else {
                loadingProgress.dismiss();
                // Without a reply from the device the screen is left for the main screen with a
                // toast.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
        }

        private void hasDeviceIpv6() {
            // A non-empty reply counts as connected even if the JSON below then fails to parse.
            String js = dcc.readFromDaemon(username, password, ipAddress, 1);
            if (!Utils.isEmpty(js)) {
                isConnected = true;
                try {
                    JSONObject jsob = new JSONObject(js);
                    String getLanIface = Utils.getLanIface(js);
                    // Follows iface_names, then the LAN interface name from Utils.getLanIface,
                    // then services, then that name again; IPv6 counts as present when that object
                    // has an "ipv6" key.
                    JSONObject br0Json = jsob.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface);
                    hasIpv6 = br0Json.has("ipv6");

                } catch (JSONException e) {
                    // On a parse failure hasIpv6 keeps its previous value, false on first load.
                    e.printStackTrace();
                }

            } else
                isConnected = false;
        }
    }

    class Removing extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog removing = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            removing = new CustomProgressDialog(mainActivity, res.getString(R.string.removing));
            removing.setCancelable(true);
            removing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String jsonForDeleting;

            // Each map key equals its value's position, so this list has one entry per item to
            // remove.
            ArrayList<Integer> positions = new ArrayList<Integer>();

            for (IPInfoObjectForFilter ipInfoObj : itemsForRemoving.values()) {
                positions.add(ipInfoObj.getPosition());
            }

            // Sorted ascending so the loop below can walk positions from highest to lowest, e.g.
            // checked positions 1 and 3 are deleted as 3 then 1.
            Collections.sort(positions);


            for (int i = itemsForRemoving.size() - 1; i >= 0; i--) {
                jsonForDeleting = InitIpFilters.init(itemsForRemoving.get(positions.get(i)), true);
                dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 88
                        , jsonForDeleting, positions.get(i));
            }

            // Issued once after all deletions, then the list is reread so the tabs show the
            // daemon's state after removal.
            dcc.CallRPCSimple(20);

            getClientsList();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Unlike LoadView this does not check connectivity; whatever getClientsList read is
            // shown.
            TitleAdapter titleAdapter = new TitleAdapter(mainActivity.getSupportFragmentManager(), hasIpv6);
            viewPager.setAdapter(titleAdapter);
            viewPager.setCurrentItem(0);
            if (!Utils.isEmpty(allBlockedClientsList)) {
                deleteBtn.setVisibility(android.view.View.VISIBLE);
            }else {
                deleteBtn.setVisibility(android.view.View.INVISIBLE);
            }

            removing.dismiss();
        }
    }
}
