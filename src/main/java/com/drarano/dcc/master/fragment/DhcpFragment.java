/*
 * Lists the DHCP leases reported by the daemon and opens a details screen for the one tapped. A
 * LoadView task reads request 34 in the background and parses the JSON array into Dhcp objects in
 * dhcpsList. Back on the UI thread, it either binds them to the ListView and shows the card, or
 * shows the no-connection dialog. Item clicks pass the Dhcp at the tapped position to
 * DhcpDetailsFragment in its arguments under "dhcp".
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.DhcpAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Dhcp;
import com.drarano.dcc.master.data.StatisticsListItem;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DhcpFragment extends BaseFragment {

    private static final String HOSTNAME = "hostname";
    private static final String IPADDRESS = "ip";
    private static final String MACADDRESS = "MACAddress";
    private static final String EXPIRES = "lease";

    private View view;
    private CardView cardView;
    private ListView dhcpListView;
    private TextView mainHeaderTxt;
    private JSONObject jsonObject;
    private StatisticsListItem listItem;
    private ArrayList<Dhcp> dhcpsList;
    private Dhcp dhcp;
    String dhcpStr;

    Bundle bundle;
    DhcpDetailsFragment dhcpDetailsFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.statistics_list, container, false);


        mainActivity.mainHeaderTxt.setText(res.getString(R.string.dhcp));

        initView();
        initListeners();

        new LoadView().execute();

        return view;
    }

    /**
     * Started once per onCreateView; the progress dialog is shown before the read and dismissed in
     * onPostExecute whatever the result.
     */
    class LoadView extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog loadingProgress = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            int i;
            dhcpStr = dcc.readFromDaemon(username, password, ipAddress, 34);
            try {
                if (!Utils.isEmpty(dhcpStr)) {

                    JSONArray dhcpJsonArray = new JSONArray(dhcpStr);
                    // The list is only created when the reply is non-empty and parses as a JSON
                    // array; otherwise dhcpsList keeps its earlier value and onPostExecute decides
                    // from that.
                    dhcpsList = new ArrayList<Dhcp>();
                    for (i = 0; i < dhcpJsonArray.length(); i++) {
                        dhcp = new Dhcp();
                        // If getJSONObject fails here, control jumps to the outer catch, leaving
                        // dhcpsList with the entries added before it.
                        JSONObject dhcpJsonObject = dhcpJsonArray.getJSONObject(i);
                        // Each field is read on its own, so an entry missing a key is still added
                        // with that field unset.
                        try {

                            String hostname = dhcpJsonObject.getString(HOSTNAME);
                            dhcp.setHostname(hostname);
                        } catch (JSONException e) {
                        }
                        try {
                            String ip = dhcpJsonObject.getString(IPADDRESS);
                            dhcp.setIpAddress(ip);
                        } catch (JSONException e) {
                        }
                        try {
                            String mac = dhcpJsonObject.getString(MACADDRESS);
                            dhcp.setMacAddress(mac);
                        } catch (JSONException e) {
                        }
                        try {
                            String expires = dhcpJsonObject.getString(EXPIRES);
                            dhcp.setExpires(expires);
                        } catch (JSONException e) {
                        }


                        dhcpsList.add(dhcp);
                    }
                }

            } catch (JSONException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingProgress.dismiss();
            // Chooses between showing the parsed list and telling the user the device could not be
            // reached.
            if (!Utils.isNull(dhcpsList)) {
                DhcpAdapter adapter = new DhcpAdapter(mainActivity, R.layout.status_list_item, dhcpsList);
                dhcpListView.setAdapter(adapter);
                cardView.setVisibility(View.VISIBLE);
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }


    private void initView() {
        cardView = (CardView) view.findViewById(R.id.dhcp_cardview);
        dhcpListView = (ListView) view.findViewById(R.id.statistics_list);
    }

    private void initListeners() {

        dhcpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                dhcpDetailsFragment = new DhcpDetailsFragment();
                bundle = new Bundle();
                // The adapter was built from dhcpsList, so the click position is used directly as
                // its index.
                bundle.putSerializable("dhcp", dhcpsList.get(position));
                dhcpDetailsFragment.setArguments(bundle);

                mainActivity.pushFragment(dhcpDetailsFragment);


            }
        });

    }
}
