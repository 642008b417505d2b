/*
 * Lists the network interfaces the daemon reports and opens a detail screen for the one tapped.
 * onCreateView binds the list and card, registers the click listener and runs LoadView. That task
 * shows a progress dialog, then reads and parses the daemon reply off the main thread into
 * networkStatisticsList. Back on the main thread it dismisses the dialog and either binds an
 * adapter and shows the card, or shows a no-connection dialog. A tap hands the NetworkStatistics
 * at that position to NetworkStatisticsDetailsFragment in a bundle.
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
import com.drarano.dcc.adapter.NetworkStatisticsAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.NetworkStatistics;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatisticsFragment extends BaseFragment {

	private View view;
	private Bundle bundle;

	// Views
	private ListView networkStatisticsListView;

	CardView cardView;

	// Variables
	private String networkStatisticsStr;

	/**
	 * Filled in the background and handed to the adapter, so a tapped position indexes the same
	 * entry the row shows.
	 */
	private ArrayList<NetworkStatistics> networkStatisticsList;

	/**
	 * JSON keys read from each interface object in the daemon reply.
	 */
	private static final String NAME = "name";
	private static final String STATE = "state";
	private static final String IP = "ip";
	private static final String IPV6 = "ipv6";
	private static final String GATEWAY = "gw";
	private static final String PRIMARTDNS = "dns_prim";
	private static final String SECONDARYDNS = "dns_sec";
	private static final String VPNSERVER = "domain";
	private static final String MTU = "mtu";
	private static final String MAC = "mac";
	private static final String RX = "rx";
	private static final String TX = "tx";

	private NetworkStatistics networkStatistics;

	private NetworkStatisticsDetailsFragment networkStatisticsDetailsFragment;

	private TextView mainHeaderTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.statistics_list, container, false);

		mainActivity.mainHeaderTxt.setText(res.getString(R.string.network_statistics));

		initView();

		initListeners();

		//Load the view
		new LoadView().execute();
		return view;
	}

	private void initView() {

		cardView = (CardView) view.findViewById(R.id.dhcp_cardview);
		networkStatisticsListView = (ListView) view.findViewById(R.id.statistics_list);
	}

	private void initListeners() {

		networkStatisticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				networkStatisticsDetailsFragment = new NetworkStatisticsDetailsFragment();
				bundle = new Bundle();
				// The key must match the one NetworkStatisticsDetailsFragment reads from its
				// arguments.
				bundle.putSerializable("network_status", networkStatisticsList.get(position));
				networkStatisticsDetailsFragment.setArguments(bundle);
				mainActivity.pushFragment(networkStatisticsDetailsFragment);
			}
		});

	}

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
		protected Void doInBackground(Void... params) {

			// Kept in a field because onPostExecute decides between list and error dialog from
			// this raw reply.
			networkStatisticsStr = dcc.readFromDaemon(username, password, ipAddress, 104);

			JSONObject networkStatisticsObj = null;
			if (!Utils.isEmpty(networkStatisticsStr)) {
				try {
					// Created before parsing, so a non-empty reply that is not valid JSON still
					// leaves an empty list rather than none.
					networkStatisticsList = new ArrayList<>();
					networkStatisticsObj = new JSONObject(networkStatisticsStr);
					Iterator<String> keys = networkStatisticsObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// A value that is not an object jumps to the outer catch and ends the
						// loop, but entries already added stay in the list.
						JSONObject object = networkStatisticsObj.getJSONObject(key);

						NetworkStatistics networkStatistics = new NetworkStatistics();

						// Each key has its own try so that a missing field leaves only that
						// property unset and the entry is still added.
						try {
							String stateStr = object.getString(STATE);
							networkStatistics.setState(stateStr);
						} catch (JSONException e) {
						}

						try {
							String nameStr = object.getString(NAME);
							networkStatistics.setName(nameStr);
						} catch (JSONException e) {
						}

						try {
							String ipStr = object.getString(IP);
							networkStatistics.setIp(ipStr);
						} catch (JSONException e) {
						}

						try {
							String ipv6Str = object.getString(IPV6);
							networkStatistics.setIpV6(ipv6Str);
						} catch (JSONException e) {
						}

						try {
							String gatewayStr = object.getString(GATEWAY);
							networkStatistics.setGateway(gatewayStr);
						} catch (JSONException e) {
						}

						try {
							String macStr = object.getString(MAC);
							networkStatistics.setMac(macStr);
						} catch (JSONException e) {
						}

						try {
							String mtuStr = object.getString(MTU);
							networkStatistics.setMtu(mtuStr);
						} catch (JSONException e) {
						}

						try {
							String primaryDNSStr = object.getString(PRIMARTDNS);
							networkStatistics.setPrimaryDNS(primaryDNSStr);
						} catch (JSONException e) {
						}

						try {
							String secondaryDNSStr = object.getString(SECONDARYDNS);
							networkStatistics.setSecondaryDNS(secondaryDNSStr);
						} catch (JSONException e) {
						}

						try {
							String vpnServerStr = object.getString(VPNSERVER);
							networkStatistics.setVpnServer(vpnServerStr);
						} catch (JSONException e) {
						}

						try {
							String rxStr = object.getString(RX);
							networkStatistics.setRx(rxStr);
						} catch (JSONException e) {
						}

						try {
							String txStr = object.getString(TX);
							networkStatistics.setTx(txStr);
						} catch (JSONException e) {
						}

						networkStatisticsList.add(networkStatistics);
					}
				} catch (JSONException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingProgress.dismiss();
			// Success is judged on the raw reply being non-empty, not on parsing. A reply that
			// fails to parse therefore shows the card with an empty or partial list.
			if (!Utils.isEmpty(networkStatisticsStr)) {

				NetworkStatisticsAdapter adapter = new NetworkStatisticsAdapter(mainActivity, R.layout.status_list_item, networkStatisticsList);
				networkStatisticsListView.setAdapter(adapter);	
				cardView.setVisibility(View.VISIBLE);
			} else {
				// Reached when the daemon returned an empty reply or none, and the list and card
				// stay unshown.
				DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
			}		
		}
	}
	
}
