/*
 * Shows whether the router reached during setup has internet access, keeps polling it on a
 * background thread, and drives a config save followed by a firmware-update check. onCreateView
 * reads the argument bundle and prefs, stores the SSID and password, sends the firmware-update
 * settings to the daemon, draws the first status and starts the polling thread. Each pass calls
 * isOnline, which posts messages 1 to 3 to the handler to redraw the status, then posts 4 to start
 * SaveConfigTask or 5 to start CheckingFWUpdate. Once a MonitoringFW exists and reports it has
 * finished, the thread posts 6 or 7 and exits. The flags stop, isConfigSaved, isCheckedFwUpdate
 * and the two in-progress flags are read and written by the thread, the tasks and UI callbacks,
 * and they keep the save ahead of the firmware check.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.MonitoringFW;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomFwUpdateDialog;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.FirmwareUpdate;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.InitFirmwareUpdateJson;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInetAccess extends BaseFragment {
	public static final String TAG = "CheckInetAccess";
	String mac;
	private View view;
	private Bundle bundle;
	private TextView text1, text2, nextBtnTxt, backBtnTxt;
	private Handler handler;
	/**
	 * stop ends the polling loop and, inside isOnline, suppresses the status messages 1 and 2;
	 * isCheckedFwUpdate is set once a firmware check has finished, so later passes never queue
	 * another.
	 */
	private boolean isConnected = false, isWanPortConnected = false,
			isCheckedFwUpdate,stop,isEnd;
	private LinearLayout nextBtn, backBtn, isWifiConnectedLy;
	private boolean nextEnabled;
	private ImageView checkInetImage;
	private WifiConfiguration wifiConf;
	private WifiManager wifiManager;
	private String password, ipAddress, username;
	private DCCFunctions dcc;
	private Thread th,updateFirmwareThread;
	private CustomFwUpdateDialog fwUpProgress = null;
	private FirmwareUpdate fwUP;
	private String fwUpdateStatus, newFWVersion,fwVersion1;
	private int fw_update_time;
	private ArrayList<String> errorMsgs;
	private boolean isConnectedToDevice, isConnectedToInternet;
	private int updateValue = 0, sleepTime = 0;
	private WiFiData wifiData;
	private Service service;
	private boolean isConfigSaved = false;
	boolean isMobileDataEnabled;
	NotificationManager notificationManager ;
	int NOTIFICATION_ID = 1;
	boolean isFromHttp,isSavedConfig=false;
	/**
	 * Each in-progress flag is set when its task begins work, so the polling thread does not queue
	 * a second save or firmware check while one is running.
	 */
	public boolean isInprogressCheckingFwUpdate,isInprogressConfigSaving,isWriteableExternalStorage;
	public MonitoringFW monitoringFW;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mainActivity.toolbar.setVisibility(View.VISIBLE);
		mainActivity.mainHeaderTxt.setText(res
				.getString(R.string.inet_status));
		view = inflater.inflate(R.layout.check_inet_access, container, false);
		bundle = getArguments();
		// Defaults to false; when true, onDestroy turns mobile data back on.
		isMobileDataEnabled = bundle.getBoolean("is_mobile_data_enabled",false);
		wifiConf = bundle.getParcelable("wifi_conf");
		password = bundle.getString("password");
		isFromHttp = bundle.getBoolean("is_from_http");
		// Passed to RequestUtils or to config_load in SaveConfigTask, depending on isFromHttp.
		mac = prefs.getString("device_mac", "");
		wifiData = (WiFiData) bundle.getSerializable("wifidata");
		notificationManager = (NotificationManager) mainActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		service = (Service) bundle.getSerializable("service_data");
		wifiManager = (WifiManager) mainActivity
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo();
		// The wifidata argument must be present, since getSSID is called on it here; commit writes
		// synchronously before the rest of the setup runs.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ssid", wifiData.getSSID());
		editor.putString("password", password);
		editor.commit();
		// Must run before any daemon call, because isOnline, setFirmwareUpdate and the tasks all
		// use the ipAddress and username loaded here.
		getPrefsValues();
		dcc = new DCCFunctions();
		initView();
		initListeners();
		text1.setVisibility(View.VISIBLE);
		isConnectedToInternet = bundle.getBoolean("is_online");
		isWanPortConnected = bundle.getBoolean("is_wan_port_connected");
		// setFirmwareUpdate needs this parsed object; when it is null the status stays null and
		// CheckingFWUpdate retries the request later.
		fwUP = getUpdateObj();
		fwUpdateStatus = setFirmwareUpdate();
		// When storage is writeable the config is saved before any firmware check; otherwise
		// saving is skipped and the buttons are enabled at start-up.
		isWriteableExternalStorage = DCCLog.checkExternalMedia();

		// Created on the UI thread, so the polling thread hands all view work to it. Codes: 1
		// online, 2 WAN up without internet, 3 WAN down or device unreachable, 4 save config, 5
		// firmware check, 6 and 7 firmware monitoring ended.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						onlineConnectionLayout();
						break;
					case 2:
						notOnlineConnectionLayout();
						break;
					case 3:
						wanPortNotConnectedLayout();
						break;
					case 4: // Config save
						new SaveConfigTask().execute();
						break;
					case 5: // 5 - fwCheck update
						// Rechecked on the UI thread because a task may have started or finished
						// between the post and its handling.
						if (isConfigSaved && !isCheckedFwUpdate && !isInprogressCheckingFwUpdate) {

							Log.e(TAG,"Checking Fw update from background");
							new CheckingFWUpdate().execute();
						}
						break;

					case 6:
						buildMessageDialog(res
								.getString(R.string.reconnect_failed));
						// Reconnecting after the firmware update failed, so the setup state is
						// cleared and the fragment stack is replaced with the scan screen.
						VlanFragment.lanportsHistory = null;
						if(!Utils.isNull(bundle)){
						bundle.clear();}
						mainActivity.fragmentStack.removeAllElements();
						mainActivity.pushFragment(new ScanBtnFragment());
						text1.setVisibility(View.INVISIBLE);
						text2.setText(res
								.getString(R.string.end_message_not_reconnect));
						break;

					case 7:
						text1.setVisibility(View.INVISIBLE);
						text2.setText(res.getString(R.string.end_message));
						break;
				}
			}
		};
		// The first status comes from the bundle values. When online with writeable storage, the
		// buttons stay disabled until SaveConfigTask enables them.
		if (isConnectedToInternet) {
			onlineConnectionLayout();
			if (!isWriteableExternalStorage) {
				enableButtons();
			}
		} else {
			if (!isWanPortConnected) {
				wanPortNotConnectedLayout();
				enableButtons();
			} else {
				notOnlineConnectionLayout();
				enableButtons();
			}
		}

		// Started last so the handler and views exist before the first message arrives.
		backgroundChecking();
		return view;
	}

	private void getPrefsValues() {
		ipAddress = prefs.getString("ipAddress", "");
		username = prefs.getString("username", "");
		fw_update_time = prefs.getInt("fw_update_time", 180000);
	}

	private void backgroundChecking() {
		th = new Thread(new Runnable() {
			@Override
			public void run() {
				  Log.e(TAG,"backgroundChecking");
				// Polls every 2 s; each pass blocks on a daemon read and possibly a ping inside
				// isOnline.
				while (!stop) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();

					}
					// Keeps checking until a firmware monitor has been created and reports that it
					// has finished.
					if(Utils.isNull(monitoringFW) || !monitoringFW.isMonitoringFinished) {
						// isOnline also posts the status redraw as a side effect; stop is read
						// again because that call can block for a while.
						if(isOnline() && !stop) {

							// The save comes first. For example, with writeable storage and
							// nothing saved yet, message 4 is posted; after SaveConfigTask sets
							// isConfigSaved, later passes take the firmware branch.
							if (isWriteableExternalStorage && !isConfigSaved && !isInprogressConfigSaving) {
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);
							} else if (!isCheckedFwUpdate && !isInprogressCheckingFwUpdate && (isConfigSaved || !isWriteableExternalStorage)) {
								// Re-parsed each pass; message 5 is posted only when show_update
								// is true, and otherwise the loop just keeps refreshing the
								// status.
								fwUP = getUpdateObj();
								if (!Utils.isNull(fwUP)) {
									if (fwUP.isShow_update()) {
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
								}
							}
						}
					}else {
						// Firmware monitoring finished: report the result once and stop polling
						if(monitoringFW.isNeedToShowMessage()){
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 7;
							handler.sendMessage(msg);
						}
						// Setting stop as well as breaking keeps isOnline and the click handlers
						// in step with the ended loop.
						stop = true;
						break;
					}
				}
			}
		});
		th.start();
	}


	private void initView() {
		text1 = (TextView) view.findViewById(R.id.check_inet_access_txt1);
		text2 = (TextView) view.findViewById(R.id.check_inet_access_txt2);
		nextBtn = (LinearLayout) view.findViewById(R.id._next_btn_);
		backBtn = (LinearLayout) view.findViewById(R.id._back_btn_);
		nextBtnTxt = (TextView) view.findViewById(R.id._next_btn_txt);
		backBtnTxt = (TextView) view.findViewById(R.id._back_btn_txt);
		 isWifiConnectedLy = (LinearLayout)view.findViewById(R.id.is_wifi_connected_ly);
		checkInetImage = (ImageView) view.findViewById(R.id.check_inet_image);

	}


	private void initListeners() {
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons do nothing until enableButtons() runs, which happens after the
				// config save, when the start-up state is offline or when external storage is not
				// writeable.
				if (nextEnabled) {
					// Setting stop makes the polling thread leave its loop at its next check
					// instead of posting to a fragment that is being replaced.
					stop = true;
					VlanFragment.lanportsHistory = null;
					if(!Utils.isNull(bundle)){
					bundle.clear(); }
					mainActivity.fragmentStack.removeAllElements();
					MainScreenFragment mainScreenFragment = new MainScreenFragment();
					Bundle bundleM = new Bundle();
					// isSavedConfig holds the result of RequestUtils.executeRequests; it stays
					// false on the HTTP path or when no save has run.
					bundleM.putBoolean("is_saved_config",isSavedConfig);
					mainScreenFragment.setArguments(bundleM);
					mainActivity.pushFragment(mainScreenFragment);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nextEnabled) {
					stop = true;
					mainActivity.onBackPressed();
				}
			}
		});
	}

	@Override
	public void onBackPressed(BaseFragment fragment) {
		super.onBackPressed(fragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop = true;
		FirmwareCheckService.th.setStatus(false);
		Log.e(TAG,"onDestroy");
		// Mobile data was on when this screen was opened, so it is switched back on when the
		// screen goes away.
		if(isMobileDataEnabled){
			Log.e(TAG,"Need to enable mobile data");
			Utils.setMobileConnectionEnabled(mainActivity,true);
		}
	}

	/**
	 * Reads the port list from the daemon with command 129; an empty reply means the device is
	 * unreachable and posts 3. If the WAN port is up, one ping decides between 1 and 2. Returns
	 * true only when the ping succeeded; any exception yields false. Runs on the polling thread
	 * and blocks.
	 */
	public boolean isOnline() {
		boolean value = false;
		try {
			String json = dcc.readFromDaemon(username, password, ipAddress,
					129);
			if (!Utils.isEmpty(json)) {
				List<Port> ports = WanUtils.getPorts(json);
				isConnectedToDevice = true;
				isWanPortConnected = WanUtils.isWanConnected(ports);
				if (isWanPortConnected) {
					try {
						// One echo request; waitFor blocks until ping exits, and exit code 0 means
						// a reply came back.
						Process p1 = java.lang.Runtime.getRuntime().exec(
								"ping -c 1 www.google.com");
						int returnVal = p1.waitFor();
						isConnected = (returnVal == 0) ? true : false;
						if (isConnected && !stop) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							if(!stop){
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							}
						}
						Log.e(TAG,"isonline status : " + isConnected);
						value = isConnected;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					isWanPortConnected = false;
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} else {
				isConnectedToDevice = false;
				isWanPortConnected = false;
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Builds a FirmwareUpdate from the "update" object in the service data, or returns null if
	 * that object is missing. Each field is read in its own try, so a missing or mistyped field
	 * keeps its default without losing the others; for example, an object holding only show_update
	 * with value true gives show_update true.
	 */
	private FirmwareUpdate getUpdateObj() {
		JSONObject updateJson;
		FirmwareUpdate firmwareUpdate = null;
		String server;
		boolean enable, need_update, show_update;
		try {
			updateJson = new JSONObject(service.getData().toString())
					.getJSONObject("update");

			if(Utils.isNull(updateJson)) return null;

			firmwareUpdate = new FirmwareUpdate();
			try {
				server = updateJson.getJSONObject("server")
						.getString("value");
				firmwareUpdate.setServer(server);
			} catch (Exception e) {
			}
			try {
				enable = updateJson.getJSONObject("enable").getBoolean(
						"value");
				firmwareUpdate.setEnable(enable);
			} catch (Exception e) {
			}
			try {
				need_update = updateJson.getJSONObject("need_update")
						.getBoolean("value");
				firmwareUpdate.setNeed_update(need_update);
			} catch (Exception e) {
			}
			try {
				show_update = updateJson.getJSONObject("show_update")
						.getBoolean("value");
				firmwareUpdate.setShow_update(show_update);
			} catch (Exception e) {
			}
			Log.e(TAG,firmwareUpdate.toString());
			return firmwareUpdate;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends fwUP as JSON to the daemon with command 178 and returns the reply's "status", storing
	 * "version" in newFWVersion when the reply has one. Returns null when fwUP is null, when the
	 * reply is not JSON, or when it has no status.
	 */
	private String setFirmwareUpdate() {
		try {
			if (!Utils.isNull(fwUP)) {
				String firmwareUpdateJson = InitFirmwareUpdateJson.init(fwUP);
				String responseFWU = dcc.WriteToDaemonExWithRes(178,
						firmwareUpdateJson);
				try {
					JSONObject jsonObject = new JSONObject(responseFWU);
					try {
						newFWVersion = jsonObject.getString("version");
					} catch (JSONException e) {
					}
					return jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the SSID of the connected Wi-Fi network as WifiManager reports it, which may include
	 * quotes, or null when Wi-Fi is not connected or the SSID is empty.
	 */
	public static String getCurrentSsid(Context context) {
		String ssid = null;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null
					&& !TextUtils.isEmpty(connectionInfo.getSSID())) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid;
	}

	/**
	 * Opens a non-cancellable dialog that reuses the firmware-update layout; pressing OK ends
	 * polling and shows the closing message.
	 */
	private void buildMessageDialog(String text) {
		final Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.fw_update_now_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setText(res.getString(R.string.fw_update_dialog));
		TextView msg = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
		msg.setText(text);
		LinearLayout okBtn = (LinearLayout) dialog
				.findViewById(R.id.fw_update_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stop = true;
				dialog.dismiss();
				text1.setVisibility(View.INVISIBLE);
				text2.setText(res.getString(R.string.end_message));
			}
		});
		dialog.show();
	}

	/**
	 * Compares the current SSID with the stored configuration after stripping surrounding quotes,
	 * so "\"Home\"" matches Home. On a match, an empty daemon reply for command 67 gives false and
	 * any other reply gives true. On a mismatch, it re-enables the stored network and returns
	 * false, or returns true if enableNetwork fails.
	 */
	public boolean isConnected() {
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String wifiInfoSSID = new String(wInfo.getSSID()).toString();
		// A configuration held by Wifi takes precedence over the one passed in the arguments.
		if (!Utils.isNull(Wifi.getWifiConfiguration()))
			wifiConf = Wifi.getWifiConfiguration();
		String storedConfigSSID = wifiConf.SSID;

		if (wifiInfoSSID.startsWith("\"") && wifiInfoSSID.endsWith("\""))
			wifiInfoSSID = wifiInfoSSID.substring(1, wifiInfoSSID.length() - 1);
		if (storedConfigSSID.startsWith("\"") && storedConfigSSID.endsWith("\""))
			storedConfigSSID = storedConfigSSID.substring(1, storedConfigSSID.length() - 1);

		if (wInfo != null && !Utils.isEmpty(wifiInfoSSID)
				&& storedConfigSSID.equals(wifiInfoSSID)) {
			String s = dcc.readFromDaemon(username, password, ipAddress, 67);

			if (Utils.isEmpty(s))
				return false;
		} else {
			if (wifiManager.enableNetwork(wifiConf.networkId, true)) {
				wifiManager.saveConfiguration();
				wifiManager.reconnect();
				return false;
			}
		}
		return true;

	}

	public void onlineConnectionLayout() {
		checkInetImage
				.setBackgroundResource(R.drawable.icon_connect);
		text1.setTextColor(Color.GREEN);
		text1.setText(res.getString(R.string.check_inet_access_connected_1));
		text2.setText(res.getString(R.string.check_inet_access_connected_2));

	}

	public void notOnlineConnectionLayout() {
		checkInetImage
				.setBackgroundResource(R.drawable.icon_disconect);
		text1.setTextColor(Color.RED);
		text1.setVisibility(View.VISIBLE);
		text1.setText(res.getString(R.string.check_inet_access_disconnected));
		text2.setText(res.getString(R.string.check_inet_access_disconnected_2));
	}

	public void wanPortNotConnectedLayout() {
		checkInetImage.setBackgroundResource(R.drawable.icon_disconect);
		text1.setTextColor(Color.RED);
		text1.setVisibility(View.VISIBLE);
		text1.setText(res.getString(R.string.check_inet_access_disconnected));
		text2.setText(res.getString(R.string.wan_port_not_connected));
	}

	/**
	 * Both click listeners check nextEnabled; the color change is only the visible cue.
	 */
	public void enableButtons() {
		nextEnabled = true;
		nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,
						R.color.bottom_btns_col));
		backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,
						R.color.bottom_btns_col));
	}

	public void disableButtons() {
		nextEnabled = false;
		nextBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,
						R.color.text_disable));
		backBtnTxt.setTextColor(ContextCompat.getColor(mainActivity,
						R.color.text_disable));

	}



	/**
	 * Saves the router configuration on a worker thread behind a modal progress dialog. The
	 * non-HTTP path keeps the result of RequestUtils in isSavedConfig; the HTTP path logs in with
	 * jsonrpcRequest and loads the config only if that succeeds.
	 */
	class SaveConfigTask extends AsyncTask<Void, Void, Void> {
		CustomDotsDialog progress;

		@Override
		protected Void doInBackground(Void... params) {
			isInprogressConfigSaving = true;
			if (!isFromHttp) {
				RequestUtils requestUtils = new RequestUtils(ipAddress,password,mac);
				isSavedConfig = requestUtils.executeRequests();
			} else {
				HttpConnector httpConnector = new HttpConnector(ipAddress, username, password);
				if (httpConnector.jsonrpcRequest()) {
					httpConnector.config_load(mac);
				}
			}
			try {
				// A fixed 2 s pause after the save, before the dialog closes and the firmware
				// check can be queued.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new CustomDotsDialog(mainActivity,res.getString(R.string.save_config),R.drawable.router);
			progress.setCancelable(false);
			progress.show();
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();

			Log.e(TAG,"Config Saved");
			// Set whatever the save returned, so the firmware check follows even if saving failed;
			// the buttons are enabled at the same point.
			isConfigSaved = true;
			enableButtons();
		}
	}


	/**
	 * Waits 3 s, then retries the firmware status request and, when an update is available, reads
	 * device info for the current firmware version.
	 */
	class CheckingFWUpdate extends AsyncTask<Void, Void, Void> {
		CustomDotsDialog progress;
		String devInfoStr;
		@Override
		protected synchronized Void doInBackground(Void... params) {

			Log.e(TAG,"Checking FW update");
			DCCLog.appendLog("Checking FW update");
			isInprogressCheckingFwUpdate = true;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Retry the update status request up to five times
			int d = 0;
			while (d < 5) {
				d++;
				if(Utils.isEmpty(fwUpdateStatus)){
					fwUpdateStatus = setFirmwareUpdate();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					break;
				}
			}
			// Device info is needed only to pass the current fw_version to MonitoringFW.
			if ("update_available".equals(fwUpdateStatus)) {
				devInfoStr = dcc.readFromDaemon(username, password,
						ipAddress, 67);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new CustomDotsDialog(mainActivity,res.getString(R.string.checking_fw_update),R.drawable.router);
			progress.setCancelable(false);
			progress.show();
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			// Marked as checked even when every request failed, so no dialog is shown and the
			// polling thread never retries.
			isCheckedFwUpdate = true;
			if (!Utils.isEmpty(fwUpdateStatus)) {
				if (fwUpdateStatus.equals("latest_fw_version")) {
					buildMessageDialog(res.getString(R.string.latest_fw_version));
				} else if (fwUpdateStatus.equals("update_available")) {
					try {
						JSONObject jsonObj = new JSONObject(devInfoStr);
						fwVersion1 = jsonObj.getString("fw_version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final Dialog dialog = new Dialog(mainActivity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.fw_update_now_dialog);
					TextView title = (TextView)dialog.findViewById(R.id.dialog_title);
					title.setText(res.getString(R.string.fw_update_dialog));
					// For example, a newFWVersion of 2.0 gives the fw_update_now text, then "2.0"
					// in quotes followed by a period, then the update_now text.
					String strForFWUpdate = res
							.getString(R.string.fw_update_now)
							+ " "
							+ "\""
							+ newFWVersion
							+ "\". "
							+ res.getString(R.string.update_now);
					TextView txt = (TextView) dialog
							.findViewById(R.id.fw_update_dialog_txt);
					txt.setText(strForFWUpdate);
					LinearLayout okBtn = (LinearLayout) dialog
							.findViewById(R.id.fw_update_ok_btn);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

								// The polling thread watches this monitor; once it reports
								// finished, the thread posts 6 or 7 depending on
								// isNeedToShowMessage.
								monitoringFW = new MonitoringFW(mainActivity, wifiData.getSSID(),fwVersion1,false);

							dialog.dismiss();
						}
					});
					dialog.show();
					LinearLayout cancelBtn = (LinearLayout) dialog
							.findViewById(R.id.fw_update_cancel_btn);
					cancelBtn.setVisibility(View.VISIBLE);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Declining the update ends polling and shows the closing message
							// right away.
							stop = true;
							dialog.dismiss();
							text1.setVisibility(View.INVISIBLE);
							text2.setText(res.getString(R.string.end_message));

						}
					});
				}
			}
		}
	}

	}
