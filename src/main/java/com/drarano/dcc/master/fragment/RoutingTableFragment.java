/*
 * Lists the device's routing table and opens a details screen for a tapped entry. onCreateView
 * inflates the list layout, wires the item click listener and starts LoadView. LoadView shows a
 * non-cancelable progress dialog, reads the table from the daemon off the main thread as a JSON
 * array of objects, and builds routingTableList from it. Back on the main thread, a non-null list
 * is bound to the ListView through RoutingTableItemAdapter and the card is made visible, while a
 * null list brings up a no-connection dialog. The click listener reads the same routingTableList,
 * so taps act on the rows that LoadView built.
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
import com.drarano.dcc.adapter.RoutingTableItemAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.RoutingTableItem;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutingTableFragment extends BaseFragment {
	
	private TextView mainHeaderTxt;
	
	
	/**
	 * JSON keys read from each route object; the interface field is named "name" in the daemon's
	 * data.
	 */
	private static final String IFACE 		= "name";
	private static final String GATEWAY 	= "gw";
	private static final String DESTINATION = "dest";
	private static final String MASK 		= "mask";
	private static final String FLAGS 		= "flags";
	private static final String METRIC 		= "metric";
	
	
	private View view;
	private ArrayList<RoutingTableItem> routingTableList;
	private String routingTableStr;
	private ListView routingTableListView;
	
	
	Bundle bundle;
	RoutingTableItem routingTableItem;
	RoutingTableDetailsFragment routingTableDetailsFragment;	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.statistics_list, container, false);
		mainActivity.mainHeaderTxt.setText(res.getString(R.string.routing_table));
		initView();
		initListeners();
		new LoadView().execute();
		return view;
	}
	
	
	private void initView() {
		routingTableListView = (ListView)view.findViewById(R.id.statistics_list);
	}
	
	
	private void initListeners() {
		routingTableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long item) {
				
				routingTableDetailsFragment = new RoutingTableDetailsFragment();
				bundle = new Bundle();
				// The tapped row's item goes under "routingTable", the key
				// RoutingTableDetailsFragment reads back; position indexes routingTableList, which
				// is the list the adapter shows.
				bundle.putSerializable("routingTable", (Serializable) routingTableList.get(position));
				
				routingTableDetailsFragment.setArguments(bundle);
				mainActivity.pushFragment(routingTableDetailsFragment);
			}
		});
	}
	
	
	class LoadView extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog loadingProgress = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
			loadingProgress.setCancelable(false);
			loadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on the background thread so the network read does not block the UI; the raw
			// result is kept in a field for parsing below.
			routingTableStr = dcc.readFromDaemon(username, password, ipAddress, 33);
			
			try {
				// routingTableList is only created after a non-empty response parses as a JSON
				// array, so an empty response or one that is not an array leaves it null and
				// onPostExecute reports no connection.
				if (!Utils.isEmpty(routingTableStr)) {
					
					JSONArray routingTableJsonArray = new JSONArray(routingTableStr);
					routingTableList = new ArrayList<>();
					
					for (int i = 0; i < routingTableJsonArray.length(); i++) {
						RoutingTableItem routingTableItem = new RoutingTableItem();
						// If getJSONObject fails for an entry, the outer catch ends the loop, and
						// the entries parsed so far are still shown.
						JSONObject routingTableJsonObject = routingTableJsonArray.getJSONObject(i);
						
						// Each key is read in its own try, so a missing key only leaves that one
						// field unset, and the item is still added with its other fields.
						try {
							String iface = routingTableJsonObject.getString(IFACE);
							routingTableItem.setIface(iface);
						} catch (JSONException ex) {
						}
						
						try {
							String gateway = routingTableJsonObject.getString(GATEWAY);
							routingTableItem.setGateway(gateway);
						} catch (JSONException ex) {
						}
						
						try {
							String destination = routingTableJsonObject.getString(DESTINATION);
							routingTableItem.setDestination(destination);
						} catch (JSONException ex) {
						}
						
						try {
							String mask = routingTableJsonObject.getString(MASK);
							routingTableItem.setMask(mask);
						} catch (JSONException ex) {
						}
						
						try {
							String flags = routingTableJsonObject.getString(FLAGS);
							routingTableItem.setFlags(flags);
						} catch (JSONException ex) {
						}
						
						try {
							String metric = routingTableJsonObject.getString(METRIC);
							routingTableItem.setMetric(metric);
						} catch (JSONException ex) {
						}
						
						routingTableList.add(routingTableItem);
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
			if (!Utils.isNull(routingTableList)) {
				RoutingTableItemAdapter adapter = new RoutingTableItemAdapter(mainActivity, R.layout.status_list_item, routingTableList);
				routingTableListView.setAdapter(adapter);
				
				CardView dhcpCardView = (CardView)view.findViewById(R.id.dhcp_cardview);
				dhcpCardView.setVisibility(View.VISIBLE);
			} else {
				DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
			}
		}
	}
}
