/*
 * Turns an SSID into a checked connection in two ways, joining the network afresh or reusing a
 * saved configuration. Both paths share one scan lookup. In that lookup the broadcast receiver
 * refills wifiList and notifies wifiListReady, while the calling thread waits on that monitor and
 * searches the list. A retry loop then checks association and reachability of the device at
 * ipAddress, binding the process to Wi-Fi or toggling Wi-Fi when checks fail. The connect methods
 * block for many seconds, so callers must not run them on the main thread, which delivers the
 * receiver's broadcasts.
 */
package com.drarano.dcc.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.request.RequestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a Wi-Fi network by SSID from scan broadcasts, joins it, then checks the link through Utils
 * or RequestUtils using username, uiPassword and ipAddress. The receiver is registered in the
 * constructor and again whenever a scan lookup needs it, and unregistered when a connect call
 * ends. Unregistering a receiver twice throws, so stopReceive skips it when not registered.
 */
public class WIFIConnector {
	
	private WifiManager wifiManager = null;
	private Activity mainActivity = null;
	private String wifiPassword = null;
	private String uiPassword = null;
	private String username = null;
	/**
	 * Used only as the monitor for the wait/notify handoff between the receiver and the lookup
	 * loop. It holds no data.
	 */
	private Object wifiListReady = new Object();
	private String ipAddress = "";
	private String ssid;
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	private WifiConfiguration wifiConfigAfterReconnect;
	private SharedPreferences prefs;
	/**
	 * Measured in seconds. The default of 120 gives the lookup a deadline 120000 ms after it
	 * starts.
	 */
	private int timeout = 120;
	/**
	 * Set true by removeOldConfigOfWIFI when the found network has open security. Nothing in this
	 * class sets it back to false, so it stays true for later calls on the same instance.
	 */
	private boolean isOpenNetwork = false;
	/**
	 * Kept across the attempts of one isConnected call and reset at its start.
	 */
	private boolean isConnected = false;
	/**
	 * Set by startReceive and cleared by stopReceive. The lookup reads it to register again after
	 * a previous connect call unregistered.
	 */
	private boolean isReceiving = false;
	public static final String TAG ="WIFIConnector"; 
	/**
	 * False unless setChinese is called. It selects which verification branch isConnected runs.
	 */
	private boolean isChinese;

	/**
	 * Reacts only to scan-result broadcasts, which are the only action in its filter.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context c, Intent intent) {
	    	String action = intent.getAction();
	    	Log.i(TAG,"in Reciver case");
	        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
		        Log.i(TAG,"in Reciver case");
	            // Asks for another scan at once, so further broadcasts keep arriving while a
	            // lookup waits.
	            wifiManager.startScan();
	            synchronized (wifiList) {
	            	// The list is replaced, not extended, so it only ever holds the latest scan.
	            	wifiList.clear();
	            	wifiList.addAll(wifiManager.getScanResults());
	            }
	            // notify wakes at most one waiting thread. A notify sent while nobody waits is
	            // lost, which is why the lookup uses a timed wait.
	            synchronized (wifiListReady) { //after scanning result is collected
	            	Log.i(TAG,"in synchronized case");
	            	wifiListReady.notify();
	            }
	        } 
	    }
	};

	/**
	 * Reads credentials from the default preferences, defaulting to an empty password, "admin" and
	 * an empty ipAddress. It registers the receiver immediately, so every instance holds a
	 * registration until a connect method ends.
	 */
	public WIFIConnector (Activity activity, String ssid) {
		assert activity != null : "The mainActivit is null in the WIFIConnector class";
		assert ssid != null : "The ssid is null in the WIFIConnector class";
		this.ssid = ssid;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.uiPassword = prefs.getString("password", "");
		this.username = prefs.getString("username", "admin");
		this.ipAddress = prefs.getString("ipAddress", "");
		mainActivity = activity;
		wifiManager =(WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		assert wifiManager != null : "The wifiManager is null in the WIFIConnector class";
		startReceive();
	}
	
	public String getSsid() {
		return ssid;
	}

	public WifiConfiguration getWifiConfigAfterReconnect() {
		return wifiConfigAfterReconnect;
	}
	
	public String getUiPassword() {
		return uiPassword;
	}

	public void setUiPassword(String uiPassword) {
		this.uiPassword = uiPassword;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		assert username != null : "The uername is null in the WIFIConnector class";
		this.username = username;
	}

	public String getIpAddress() {
		assert ipAddress != null : "The ipAddress is null in the WIFIConnector class";
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		assert ipAddress != null : "The ipAddress is null in the WIFIConnector class";
		this.ipAddress = ipAddress;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * The Integer is unboxed on assignment, so null throws NullPointerException whenever
	 * assertions are disabled.
	 */
	public void setTimeout(Integer timeout) {
		assert timeout != null : "The tiemout is null in the WIFIConnector class";
		this.timeout = timeout;
	}
	
	/**
	 * Stays null until setWIFIPassword is called. connectToNewConfiguredWifi passes this value
	 * when joining a secured network.
	 */
	public String getWIFIPassword() {
		assert wifiPassword != null : "WIFI password is null in WIFIConnector class";
		return wifiPassword;
	}

	public void setWIFIPassword(String wifiPassword) {
		assert wifiPassword != null : "password is null in WIFIConnector class";
		this.wifiPassword = wifiPassword;
	}
	
	/**
	 * Registers before starting the scan so the first result broadcast is not missed.
	 */
	private void startReceive() {
		mainActivity.registerReceiver(scanReceiver,
				 new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		isReceiving = true;
		wifiManager.startScan();
		Log.i(TAG,"startRecive");
	}
	
	private void stopReceive() {
		if (!isReceiving) return;
		mainActivity.unregisterReceiver(scanReceiver);
		isReceiving = false;
		Log.i(TAG,"stopReceive");
	}
	
	/**
	 * Returns the first scan result whose quoted SSID equals the quoted ssid, or null once timeout
	 * seconds pass. For example, with timeout 120, a network first listed by a scan 20 s in is
	 * returned then, while one never listed yields null after 120 s.
	 */
	private ScanResult getScanResultBySSIDVorReconnect () {
		if (!isReceiving) {
			startReceive();
		}
		// timeout is given in seconds
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		while(true) {
			synchronized (wifiListReady) {
				try {
					Log.i(TAG,"Wait before update wifi list");
					// Blocks until the next scan broadcast or the deadline, whichever comes first.
					long remaining = deadline - System.currentTimeMillis();
					if(remaining <= 0) {
						Log.i(TAG,String.format("The %s ssid is not found",ssid));
						return null;
					}
					wifiListReady.wait(remaining);
					if(Utils.isEmpty(wifiList)) {
						// An empty scan goes back to waiting; the deadline is tested again first.
						continue;
					}
				} catch(InterruptedException ex){}
			}
			if(!Utils.isEmpty(wifiList)) {
				synchronized (wifiList) {
					for(ScanResult scanRes : wifiList) {
						Log.i(TAG,"In for loop ");
						// Replaces the field itself with the converted form. Later Utils checks
						// and log lines therefore see that form.
						ssid = Wifi.convertToQuotedString(ssid);
						String scanResSSID = Wifi.convertToQuotedString(scanRes.SSID);
						if(!Utils.isEmpty(ssid) && !Utils.isEmpty(scanResSSID) && ssid.equals(scanResSSID)) {
								Log.i("Ava",String.format("The %s ssid is found",ssid));
								return scanRes;
						}
					}
				}
			}
			// Reached after a non-empty scan with no match. It stops the lookup once the deadline
			// has passed.
			if(System.currentTimeMillis() >= deadline) {
				Log.i(TAG,String.format("The %s ssid is not found",ssid));
				return null;
			}
		}
	}

	
	/**
	 * Finds the saved configuration matching the scan result's security and removes it, recording
	 * on the way whether the network is open.
	 */
	private void removeOldConfigOfWIFI(ScanResult bestNetwork){
		Log.e(TAG,"removeOldConfigOfWIFI");
		String security = Wifi.ConfigSec.getScanResultSecurity(bestNetwork);
        WifiConfiguration oldconfig = Wifi.getWifiConfiguration(wifiManager,bestNetwork, security);		
        if(Wifi.ConfigSec.isOpenNetwork(security)){
         	this.isOpenNetwork = true; 
         }
      if (oldconfig != null) {
          int netId = oldconfig.networkId;
          boolean isRemoved = wifiManager.removeNetwork(netId);
          Log.e(TAG, "is removed "+isRemoved);
           if(isRemoved){
        	   wifiManager.saveConfiguration();
        	   // Polls in a tight loop with no delay or limit, so the method only returns once the
        	   // removed id is gone from the configured list.
        	   while(!isRemovedNetId(netId)){
        		   Log.e(TAG,"removing");
        	   }
           }
      }
      DCCLog.appendLog("Network was removed");
	}
	
	/**
	 * Looks up the SSID, drops any saved configuration, joins anew with the password or none, then
	 * verifies. It unregisters the receiver on every path.
	 */
	public  boolean connectToNewConfiguredWifi() {
		boolean res = false;
		ScanResult scanResult = getScanResultBySSIDVorReconnect();

		if(scanResult == null ) {
			// The receiver is unregistered when the SSID is not found.
			stopReceive();
			return res;
		}
		
		Log.e(TAG,"REMOVE CONFIG START");
		removeOldConfigOfWIFI(scanResult);
		Log.e(TAG,"REMOVE CO`NFIG END");
		int MAX_OPEN_NETWORKS_DEFAULT = 10;
		// The secure setting's value is passed to Wifi.connectToNewNetwork, and 10 is used when
		// the setting is absent.
		int maxNetworks = Settings.Secure.getInt(mainActivity.getContentResolver(),
		        Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, MAX_OPEN_NETWORKS_DEFAULT);

		if(!this.isOpenNetwork){

					Log.e(TAG, "WIFI is private");
					Wifi.connectToNewNetwork(mainActivity, wifiManager,
							scanResult, wifiPassword, maxNetworks);

         }
         else{
    				Log.e(TAG, "WIFI is open");

        	 Wifi.connectToNewNetwork(mainActivity, wifiManager,
        	scanResult, null , maxNetworks);


         }

		DCCLog.appendLog("connectTo "+isOpenNetwork);
        Boolean isReconencted = isConnected(null);
		Log.e(TAG,String.format("WIFI %s status", isReconencted));
        if(isReconencted){
        	// Stored only on success; a failed attempt leaves any earlier value in place.
        	wifiConfigAfterReconnect = Wifi.getWifiConfiguration();
        }	
        stopReceive();
		return isReconencted;
	}
	
	/**
	 * Prefers the configuration already held by Wifi. Otherwise it scans for a saved one and
	 * returns false if none is found.
	 */
	public boolean connectToConfiguredWiFi() {
		boolean res = false;
		if (Utils.isNull(Wifi.getWifiConfiguration())) {
			WifiConfiguration wifiConfig = getWifiConfig();
			if (!Utils.isNull(wifiConfig)) {
				res = isConnected(wifiConfig);
			}
		} else {
			res = isConnected(Wifi.getWifiConfiguration());
		}
		stopReceive();
		return res;
	}
	
	
	
	/**
	 * Returns null when the lookup times out; otherwise it returns whatever
	 * Wifi.getWifiConfiguration gives for the found network.
	 */
	private WifiConfiguration getWifiConfig () {
		WifiConfiguration wifiConfig = null;
		ScanResult networkScanRes = getScanResultBySSIDVorReconnect();
		if(!Utils.isNull(networkScanRes)){
			Log.e(TAG,"Successfully found the scanresult");
			DCCLog.appendLog("Successfully found the scanresult");
			String security = Wifi.ConfigSec.getScanResultSecurity(networkScanRes);
			wifiConfig = Wifi.getWifiConfiguration(wifiManager,
					networkScanRes, security);
		}
		return wifiConfig;
	}
	
	/**
	 * Makes up to 20 attempts, sleeping 3 s after each failed one, and returns on the first
	 * success. For example, when the phone is associated but the device never answers, attempts 0
	 * to 2 bind and sleep, and attempt 3 returns false after about 9 s.
	 */
	private Boolean isConnected(WifiConfiguration wifiConfig){
		isConnected = false;
		for(byte i=0; i<20 && !isConnected; i++) {
            if (!isChinese) {
                isConnected = Utils.isConnected(wifiManager, username, uiPassword, ipAddress, ssid, wifiConfig);
                boolean isConnectedFlag = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, null, ssid);

                if (!isConnected && isConnectedFlag) {
                    boolean isConnectedToDevice = Utils.isConnectedToDevice(username, uiPassword, ipAddress);
                    if (!isConnectedToDevice) {
                        // This early return fires on the fourth attempt in the non-Chinese branch,
                        // so that path never reaches the Wi-Fi toggle at i == 5.
                        if (i == 3) return false;
                        bindToWifiNetwork(mainActivity);
                    } else {
                        isConnected = true;
                    }
                }
            } else {
                boolean isConnectedFlag = Utils.isConnectedToWifiWithState(wifiManager, mainActivity, null, ssid);
                if (isConnectedFlag) {
                    RequestUtils requestUtils = new RequestUtils(ipAddress, username, uiPassword, null);
                    isConnected = requestUtils.autenticationRequestChinese();
                    if (!isConnected) {
                        bindToWifiNetwork(mainActivity);
                    }
                }
            }
            Log.e("WIFICONNECTOR", "isconnected " + isConnected + " username: " + username);
            DCCLog.appendLog("isconnected " + isConnected + " username: " + username);

            if(!isConnected) {
                // On the sixth failed attempt it binds the process to Wi-Fi. If no connected Wi-Fi
                // network can be bound, it turns Wi-Fi off for 3 s and back on.
                if (i == 5) {
                    boolean isBoundProcess = bindToWifiNetwork(mainActivity);
                    if(!isBoundProcess) {
                        wifiManager.setWifiEnabled(false);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wifiManager.setWifiEnabled(true);
                        Log.e(TAG, "REENABLE WIFI");
                        DCCLog.appendLog("REENABLE WIFI");
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {}
            } else {
                return true;
            }
		}
		return false;
	}







	 /**
	  * Returns true when the id is absent from the configured networks, or when that list is null.
	  */
	 public  boolean isRemovedNetId(int netId){
			

			List<WifiConfiguration> conf = wifiManager.getConfiguredNetworks();

			if(conf != null){
				for(WifiConfiguration c : conf){
					if(c.networkId == netId){
						return false;
					}
				}

			}
			return true;

		}
	 
		/**
		 * Binds the process to the first Wi-Fi network reported as connected. It returns false
		 * below API 23, and also as soon as any network has no NetworkInfo, even if a later
		 * network is a connected Wi-Fi one.
		 */
		public  static boolean bindToWifiNetwork(Context context){
			ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if(Build.VERSION.SDK_INT >= 23){
	                Network[] networks = cm.getAllNetworks();
	                for (int i = 0; i < networks.length; i++) {
	                    Network network = networks[i];
	                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
	                    if (networkInfo==null) {
	                        return false;
	                    }
	                    if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI
	                            && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
	                        cm.bindProcessToNetwork(network);
	            			Log.e(TAG,"BINDED");
	            			DCCLog.appendLog("BINDED");
	                        return true;
	                    }
	                }
			}
			return false;
			
			}
		
		/**
		 * Returns before any network is available. Each later available Wi-Fi network becomes the
		 * process default, and the callback stays registered after that.
		 */
		public static void setWiFiDefaultNetwork(Context context){
			ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= 21){
    			// bind up the connection with the wifi
    			DCCLog.appendLog("SET WIFI Default Network");
    			NetworkRequest.Builder request = new NetworkRequest.Builder();
    			request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    			connectionManager.registerNetworkCallback(request.build(), new ConnectivityManager.NetworkCallback() {

    					
    					@Override
    					public void onAvailable(Network network) {
    						if(Build.VERSION.SDK_INT >= 21){
    						ConnectivityManager.setProcessDefaultNetwork(network);
    						}
    						
    					}
    				});
    		}
		} 
		

		/**
		 * isConnected reads this on every attempt, so set it before calling either connect method.
		 */
		public void setChinese(boolean chinese) {
			isChinese = chinese;
		}
}
