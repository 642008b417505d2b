/*
 * Shows the details of one network interface and keeps its received and sent byte counts up to
 * date. onCreateView fills the views from the NetworkStatistics passed in the arguments. It then
 * starts a background thread running poller, which keeps re-reading the daemon's interface list
 * and picks out the entry with the same name. The thread writes the new rx and tx into fields it
 * shares with the main thread and posts message 1 to handler, which redraws the rx/tx text on the
 * main thread. onPause stops the loop and onResume starts a fresh thread.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.NetworkStatistics;
import com.drarano.dcc.utils.Utils;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatisticsDetailsFragment extends BaseFragment {

	private View view;
	private Bundle bundle;
	/**
	 * Starts true so the first thread loops. It is also read by onResume to tell a first resume
	 * from one after a pause.
	 */
	private boolean isRunning = true;

	// views
	private TextView nameTW, macTW, mtuTW, rxtxTW, ipTW, ipv6TW, gwTW, dns_primTW, dns_secTW, domainTW;

	private LinearLayout ipLL, ipvLL, gwLL, dns_primLL, dns_secLL, vpnLL, rxtxLL;

	// variables
	private String name, ip, ipv6, mac, mtu, rx, tx, state, gw, dns_prim, dns_sec, domain;

	private NetworkStatistics networkStatistics;

	/**
	 * The loop compares itself against this field, so when onResume assigns a new thread, any
	 * older thread still running leaves at its next check instead of polling alongside it.
	 */
	private Thread th;
	private Runnable poller;

	private static final String NAME = "name";
	private static final String RX = "rx";
	private static final String TX = "tx";

	Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.statistics_general_layout, container, false);

		mainActivity.mainHeaderTxt.setText(res.getString(R.string.network_statistics));

		initView();

		setViewValues();

		// Created in onCreateView on the main thread, so handleMessage runs there and may touch
		// views that the polling thread must not.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case 1:
						setRxTxToView();
						break;
				}
			}
		};

		poller = new Runnable() {
			@Override
			public void run() {
				// The loop ends once onPause clears isRunning. The thread is started in
				// onCreateView and again in onResume after a pause.
				while (isRunning && Thread.currentThread() == th) {
					// Same request as the list screen uses, so each reply holds every interface
					// and the matching one has to be found by name.
					String networkStatisticsStr = dcc.readFromDaemon(username, password, ipAddress, 104);
				
					JSONObject networkStatisticsObj = null;
					if (!Utils.isEmpty(networkStatisticsStr)) {
						try {
							networkStatisticsObj = new JSONObject(networkStatisticsStr);
							Iterator<String> keys = networkStatisticsObj.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// A value that is not an object throws here and drops the rest of
								// this round through the outer catch, and the loop simply tries
								// again.
								JSONObject object = networkStatisticsObj.getJSONObject(key);

								String nameStr = null;
								try {
									nameStr = object.getString(NAME);
								} catch (JSONException e) {
								}

								if (!Utils.isEmpty(nameStr)) {
									// Matches against the name taken from the arguments, and the
									// break below stops at the first match.
									if (nameStr.equals(name)) {

										try {
											// A missing key leaves the previous value in place, so
											// the text keeps its last numbers.
											rx = object.getString(RX);
										} catch (JSONException e) {
										}

										try {
											tx = object.getString(TX);
										} catch (JSONException e) {
										}

										handler.sendEmptyMessage(1);
										break;
									}
								}
							}
						} catch (JSONException e) {
						}
					}
				}
			}
		};
		th = new Thread(poller);
		
		th.start();
		
		return view;
	}

	private void initView() {

		nameTW = (TextView) view.findViewById(R.id.name_txt);
		macTW = (TextView) view.findViewById(R.id.mac_txt);
		mtuTW = (TextView) view.findViewById(R.id.mtu_txt);
		rxtxTW = (TextView) view.findViewById(R.id.rxtx_txt);
		ipTW = (TextView) view.findViewById(R.id.ip_txt);
		ipv6TW = (TextView) view.findViewById(R.id.ipv6_txt);
		gwTW = (TextView) view.findViewById(R.id.gateway_txt);
		dns_primTW = (TextView) view.findViewById(R.id.primary_dns_txt);
		dns_secTW = (TextView) view.findViewById(R.id.secondary_dns_txt);
		domainTW = (TextView) view.findViewById(R.id.vpn_server_txt);

		ipLL = (LinearLayout) view.findViewById(R.id.ip_layout);
		ipvLL = (LinearLayout) view.findViewById(R.id.ipv6_layout);
		gwLL = (LinearLayout) view.findViewById(R.id.gateway_layout);
		dns_primLL = (LinearLayout) view.findViewById(R.id.primary_dns_layout);
		dns_secLL = (LinearLayout) view.findViewById(R.id.secondary_dns_layout);
		vpnLL = (LinearLayout) view.findViewById(R.id.vpn_server_layout);

	}

	private void setViewValues() {

		bundle = getArguments();
		// Expects the bundle that NetworkStatisticsFragment builds on a list tap, under the same
		// key.
		networkStatistics = (NetworkStatistics) bundle.getSerializable("network_status");
		name = networkStatistics.getName();
		mac = networkStatistics.getMac();
		mtu = networkStatistics.getMtu();
		rx = networkStatistics.getRx();
		tx = networkStatistics.getTx();
		ip = networkStatistics.getIp();
		ipv6 = networkStatistics.getIpV6();
		gw = networkStatistics.getGateway();
		dns_prim = networkStatistics.getPrimaryDNS();
		dns_sec = networkStatistics.getSecondaryDNS();
		domain = networkStatistics.getVpnServer();

		if (!Utils.isEmpty(name)) {
			nameTW.setText(name);
		}
		if (!Utils.isEmpty(mac)) {
			macTW.setText(mac);
		}
		if (!Utils.isEmpty(mtu)) {
			mtuTW.setText(mtu);
			((LinearLayout) view.findViewById(R.id.mtu_layout)).setVisibility(View.VISIBLE);
		}

		if (!Utils.isEmpty(rx) && !Utils.isEmpty(tx)) {
			setRxTxToView();
		}
		// getString on a JSON null returns the text "null", so that text counts as missing and the
		// row stays hidden.
		if (!Utils.isEmpty(ip) && !ip.equals("null")) {
			ipLL.setVisibility(View.VISIBLE);
			ipTW.setText(ip);
		}

		if (!Utils.isEmpty(ipv6) && !ipv6.equals("null")) {
			ipvLL.setVisibility(View.VISIBLE);
			ipv6TW.setText(ipv6);
		}

		if (!Utils.isEmpty(gw) && !gw.equals("null")) {
			gwLL.setVisibility(View.VISIBLE);
			gwTW.setText(gw);
		}

		if (!Utils.isEmpty(dns_prim) && !dns_prim.equals("null")) {
			dns_primLL.setVisibility(View.VISIBLE);
			dns_primTW.setText(dns_prim);
		}

		if (!Utils.isEmpty(dns_sec) && !dns_sec.equals("null")) {
			dns_secLL.setVisibility(View.VISIBLE);
			dns_secTW.setText(dns_sec);
		}

		if (!Utils.isEmpty(domain) && !domain.equals("null")) {
			vpnLL.setVisibility(View.VISIBLE);
			domainTW.setText(domain);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after creation, when isRunning is still true, so no second
		// thread starts. Only after onPause has cleared the flag is a new thread made.
		if (!isRunning && poller != null) {
			isRunning = true;
			th = new Thread(poller);
			th.start();
		}
		isRunning = true;

	}

	void setRxTxToView() {

		if (!Utils.isEmpty(rx) && !Utils.isEmpty(tx)) {
			// Treats rx and tx as byte counts and divides by 1048576. For example, rx "5242880"
			// gives 5.0 and tx "1572864" gives 1.5.
			double rxVal = (Double.parseDouble(rx) / (1024.00 * 1024.00));
			double txVal = (Double.parseDouble(tx) / (1024.00 * 1024.00));

			// At least one integer digit and exactly two decimals, so 0.5 shows as "0.50" and the
			// example gives "5.00MByte/1.50MByte".
			DecimalFormat df = new DecimalFormat("####0.00");

			String rxValue = df.format(rxVal);
			String txValue = df.format(txVal);
			rxtxTW.setText(rxValue + "MByte" + "/" + txValue + "MByte");
		}
	}

}
