package com.drarano.dcc.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.master.wifi.scanner.Wifi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Utils class contains different kind of helper functions. 
 */
public class Utils {
	public static final String TAG = "Utils";

    /**
     * A value for the inside of a JSON string: quotes and backslashes are escaped, and control
     * characters as unicode escapes. null stays null.
     */
    public static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Check Strings on emptyness
     * @param checking string 
     * @return true, if string is empty or null
     * 
     */
    public static boolean isEmpty(String str) {
	return str == null || str.length()==0;
    }
    
    /**
     * Check Lists of Objects on emptyness
     * @param checking list
     * @return true if list is empty or null
     * 
     */
    public static boolean isEmpty(List<?> list) {
	return list == null || list.size()==0;
    }
    
    /**
     * Check object's string representation on emptyness or null value
     * @param object
     * @return true if object's string representation is empty or null
     */
    public static boolean isNull(Object obj) {
	// Uses toString, so an object whose string form is empty also counts as null.
	return obj == null || obj.toString().length()==0;
    }

    /**
     * Check String array on emptyness
     * @param array of strings
     * @return true, if array is empty or null
     */
    public static boolean isEmpty(String[] str) {
	return str == null || str.length == 0;
    }

    /**
     * Check if wifi is connected.
     * @param context
     * @return true if wifi is connected
     * 
     */
    public static boolean isWifiConnected(Context context) {
	ConnectivityManager connManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo mWifi = connManager
		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	// Only CONNECTED counts; CONNECTING returns false here, unlike isOnline(Context).
	boolean isConnected =  (mWifi.getState() == NetworkInfo.State.CONNECTED);
	return  isConnected;
    }

    /**
     * Check if online.
     * @param context
     * @return true if the active network is connected or connecting
     * 
     */
    public static boolean isOnline(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike isWifiConnected, a network that is still connecting counts as online.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
     }
    
    /**
     * Check if Mobile Data enabled
     *   
     * @param context
     * @return true if Mobile Data enabled
     * 
     */
    public static boolean isMobileDataEnabled(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean isEnabledFlag = false;
        try {
        	Class<?> cmClass = Class.forName(cm.getClass().getName());
        	Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
        	method.setAccessible(true); 
        	isEnabledFlag = ((Boolean)method.invoke(cm)).booleanValue();
        } catch (Exception e) { }
		return isEnabledFlag;
     }

    private static String convertStreamToString(InputStream is)
	    throws Exception {
	BufferedReader reader = new BufferedReader(
		new InputStreamReader(is));
	StringBuilder sb = new StringBuilder();
	String line = null;
	while ((line = reader.readLine()) != null) {
	    // Line endings are normalized to "\n", and every line, the last included, gets one. An
	    // empty stream gives "". Bytes are decoded with the platform default charset.
	    sb.append(line).append("\n");
	}
	reader.close();
	return sb.toString();
    }

    /**
     * Read file as a String from some external resource 
     * @param filePath from where we should read
     *  
     * @return a string representation of a resource we are reading
     * 
     * @throws Exception
     */
    public static String getStringFromFile(String filePath) throws Exception {
	File fl = new File(filePath);
	FileInputStream fin = new FileInputStream(fl);
	String ret = convertStreamToString(fin);
	// Make sure you close all streams.
	fin.close();
	return ret;
    }


	/**
	 * This method is used to read json file from assests folder
	 * as String and return it
	 * Return null if IOException occurs
	 * 
	 * @param Context context
	 * @param String fileName
	 * @return String ret
	 */
	public static String loadJSONFromAsset(Context context, String fileName) {
	    String ret = null;
	    try {
	        InputStream instr = context.getAssets().open(fileName);
	        int size = instr.available();
	        byte[] buffer = new byte[size];
	        instr.read(buffer);
	        instr.close();
	        ret = new String(buffer, "UTF-8");
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        // A missing asset or read failure is logged and gives null.
	        return null;
	    }
	    return ret;
	}

    /**
     * This method is used to read json file from external storage
     *
     * @param fileName
     * @return null if the file is missing or cannot be read
     */

    public static String loadJsonFromExternalStorage(String fileName) {
        File path = Environment.getExternalStorageDirectory();
        // Files are looked up in the DCC folder at the root of external storage. A missing file,
        // or any read error, gives null.
        File jsonFile = new File(path.getAbsolutePath() + "/DCC/" + fileName);
        if (!jsonFile.exists()) {
            return null;
        }
        String ret = null;
        try {
            InputStream instr = new FileInputStream(jsonFile);
            int size = instr.available();
            byte[] buffer = new byte[size];
            instr.read(buffer);
            instr.close();
            ret = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            return null;
        }
        return ret;

    }
	
	/**
	 * This method is used to enable/disable mobile network
     * @param context
     * @param enable state
	 */
	public static void setMobileConnectionEnabled(Context context,boolean enable){
		
		ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		Class<?> conmanClass;
		try {
			conmanClass = Class.forName(conman.getClass().getName());
			
			Field iConnectivityManagerField;		
				iConnectivityManagerField = conmanClass.getDeclaredField("mService");		
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());					
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			// Failures are only logged, so callers cannot tell whether the change took effect.
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
		
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "ClassNotFoundException");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalAccessException");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchFieldException");
		}

	}
    
	/**
	 * This method is used to convert DP to PIX
	 * @param dps
	 * @param context	Application Context
	 * @return dps in PIX
	 */
    public static int dpToPix(int dps, Context context) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // The cast truncates: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5, which
        // becomes 4.
        return (int) (dps * SCALE);
    }
	
    /**
     * Check if wifi adapter is connected to stored WIFI
     * get the current device status (On/Off) after getting auth/user response
     * @return Device state, true if connected, false if disconnected
     */
    public static boolean isConnected(WifiManager wifiManager, String userName, String password, String ip, String ssid, WifiConfiguration wifiConf) {
    	boolean isConnected = false;
    	String strSSID = Wifi.convertToQuotedString(ssid);
    	WifiInfo wInfo = wifiManager.getConnectionInfo();
    	String wifiInfoSSID = null;
    	try {
			wifiInfoSSID = wInfo.getSSID().toString();
			// Both SSIDs go through the same conversion so they compare in one format.
			wifiInfoSSID = Wifi.convertToQuotedString(wifiInfoSSID);
			Log.e(TAG, "Stored wifi ssid is: " + strSSID);
			Log.e(TAG, "Current Wifi Information " + wInfo.toString());
			DCCLog.appendLog("Current Wifi Information " + wifiInfoSSID);
			DCCLog.appendLog("Stored wifi ssid is: " + strSSID);
		} catch (Exception e) {
			DCCLog.appendLog("EXCEPTION 204");
		}
    	
    	// The device is queried only when the current SSID equals the stored one. A null WifiInfo
    	// or SSID leaves wifiInfoSSID null, so the check fails.
    	if (wInfo != null && !Utils.isEmpty(wifiInfoSSID) && wifiInfoSSID.equals(strSSID)) {
    		Log.e(TAG, "Stored ssid and current ssid is the same ");
    		DCCLog.appendLog("Stored ssid and current ssid is the same ");
    		DCCFunctions DCC = new DCCFunctions();
			String jsonString = DCC.readFromDaemon(userName, password, ip, 67);
			Log.e(TAG, "Device response is: " + jsonString);
			DCCLog.appendLog("Device response is: " + jsonString);
    		// Being on the right network is not enough: an empty daemon response means the device
    		// did not answer, so the result is false.
    		if (Utils.isEmpty(jsonString)) {
    			Log.e(TAG, "connected with wifi, but there is no connection with device, reenable wifi");
    			isConnected = false;
    		}else
    			isConnected = true;
    	}else{
            // On an SSID mismatch this asks the system to switch to the stored network and still
            // returns false. Callers have to check again once the switch completes.
            WifiConfiguration wConf = Wifi.getWifiConfiguration();
            // The configuration held statically by Wifi takes precedence; the wifiConf argument is
            // only the fallback.
            if(Utils.isNull(wConf)){
            	Log.e(TAG, "Wifi configuration is null in static variable from WIFI class");
            	DCCLog.appendLog("Wifi configuration is null in static variable from WIFI class");
            	wConf = wifiConf;
            }
            if (!Utils.isNull(wConf)) {
                if (wifiManager.enableNetwork(wConf.networkId, true)) {
                	DCCLog.appendLog("ENABLING NETWORK WITH WIFICONF");
                    wifiManager.saveConfiguration();
                }
            }
    		DCCLog.appendLog("NEED TO ENABLE CONFIG");
        }
        return isConnected;
    }

    /**
     * Check if adapter is connected with device
     * @param wifiManager
     * @param userName
     * @param password
     * @param ip
     * @param ssid
     * @return device state true if connected or false otherwise
     */

    public static boolean isConnectedWithDevice(WifiManager wifiManager, String userName, String password, String ip, String ssid) {
    	boolean isConnected = false;
    	String strSSID = Wifi.convertToQuotedString(ssid);
    	WifiInfo wInfo = wifiManager.getConnectionInfo();
    	String wifiInfoSSID = null;
    	try {
			wifiInfoSSID = wInfo.getSSID().toString();
			wifiInfoSSID = Wifi.convertToQuotedString(wifiInfoSSID);
		} catch (Exception e) {
    		
		}
    	if (wInfo != null && !Utils.isEmpty(wifiInfoSSID) && wifiInfoSSID.equals(strSSID)) {
    		DCCFunctions DCC = new DCCFunctions();

			String jsonString = DCC.readFromDaemon(userName, password, ip, 67);
			if (!Utils.isEmpty(jsonString)){
				isConnected = true;
			}
    	}
    	return isConnected;
    }
    
    /**
     * Play standard notification sound
     * @param context
     */
    public static void playNotificationSound(Context context) {
    	try {
    			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    			Ringtone r = RingtoneManager.getRingtone(context, notification);
    			// Any failure, such as no ringtone being available, is only printed.
    			r.play();
    	} catch (Exception e) {
    			e.printStackTrace();
    	}
    }


    /**
     * Check if device has connectivity to WAN
     * @param userName
     * @param password
     * @param ip
     * @return true if the WAN port is connected and a ping succeeds
     */
    public static boolean isOnline(String userName, String password, String ip) {
    	boolean online 	=	false;
   
			try {
				DCCFunctions DCC = new DCCFunctions();
				String jsonString = DCC.readFromDaemon(userName, password, ip, 129);
				// An empty port response, or any exception while parsing it, makes the result
				// false.
				if (!isEmpty(jsonString)) {
					List<Port> ports = WanUtils.getPorts(jsonString);
					if (WanUtils.isWanConnected(ports)) {
						// Testing for internet connectivity
						try {
							// The ping runs only after the WAN port reports connected. waitFor
							// blocks until ping exits, and exit code 0 means a reply came back.
							// Any exception leaves the result false.
							Process ping = Runtime.getRuntime().exec("ping -c 1 www.google.com");
							int returnVal = ping.waitFor();
							if (returnVal == 0) {
								online = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {}
    	
    	return online;
    }
    
    /**
     * Getting wan default values
     * @param userName
     * @param password
     * @param ip
     * @return device wan initial information (port, mac etc.)
     */
    public static DeviceWanInfo getWanDefaultValues(String userName, String password, String ip) {
		DeviceWanInfo devWanInfo = null;
		String iface = null;
		JSONObject jsonObj2 = null;
		JSONObject jsonObj3 = null;
		
		Log.v("DCC", "Port request begin");
		List<Port> listPorts = getPorts(userName, password, ip);
		Log.v("DCC", "Port request end");

		// A null or empty port list gives null without querying the interface details.
		if(Utils.isEmpty(listPorts)){
			DCCLog.appendLog("Ports is null");
			Log.e(TAG, "Ports is null");
		}else{

			iface = WanUtils.getWanPort(listPorts).getIface();
			DCCLog.appendLog("IFACE : "+iface);
			Log.e(TAG, "IFACE : "+iface);
			// Each of the two one-second sleeps blocks the calling thread, so a successful call
			// takes at least two seconds plus two daemon requests.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			if (!Utils.isEmpty(iface)) {
				try {
					DCCFunctions DCC = new DCCFunctions();
					Log.v("DCC", "RPC 1 request begin");
					String json = DCC.readFromDaemon(userName, password, ip, 87);
					Log.v("DCC", "RPC 1 request end");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					DCCLog.appendLog("487 " + json);
					if (!(Utils.isEmpty(json))) {
						// If "ifaces" or the entry for iface is missing, the outer catch returns
						// null. A non-null result therefore means the interface entry existed.
						// Each field below is optional and keeps its default when absent.
						jsonObj2 = new JSONObject(json);
						jsonObj2 = jsonObj2.getJSONObject("ifaces");
						jsonObj3 = jsonObj2.getJSONObject(iface);
						devWanInfo = new DeviceWanInfo();
						try {
							devWanInfo.setPort(jsonObj3.getString("port"));
						} catch (JSONException e1) {
						}
						try {
							devWanInfo.setMac(jsonObj3.getString("mac"));
						} catch (JSONException e1) {
						}
						try {
							devWanInfo.setMax_count(jsonObj3.getInt("max_count"));
						} catch (JSONException e1) {
						}
						try {
							devWanInfo.setMtu(jsonObj3.getInt("mtu"));
						} catch (JSONException e1) {
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return devWanInfo;
	}
	
	/**
	 * Getting mac address
	 * @param userName
	 * @param password
	 * @param ip
	 * @param interfacesJson all JSON string in which it has iface wan interface names
	 * @return mac address
	 */
	public static String getMacAddress(String userName, String password, String ip, String interfacesJson) {
		try {
			JSONObject jsonObj2 = null;
			
			JSONObject jsonObj_ifaceNames =  null;
			
			if (!(isEmpty(interfacesJson))) {
				jsonObj_ifaceNames = new JSONObject(interfacesJson);
				jsonObj_ifaceNames = jsonObj_ifaceNames.getJSONObject("iface_names");
				@SuppressWarnings("unchecked")
				Iterator<String> keys = jsonObj_ifaceNames.keys();
				String currentKey = null;
				// Returns the "mac" of the first WAN interface the key iterator yields that has a
				// non-empty mac. WAN entries with an empty mac are skipped, and any parse error
				// gives null.
				while( keys.hasNext() ){
					currentKey = (String)keys.next();
					jsonObj2 = jsonObj_ifaceNames.getJSONObject(currentKey);
					
					if(isWanIface(jsonObj2)) {
						
						String mac = null;
						mac = jsonObj2.getString("mac");
						if(!isEmpty(mac))
							return mac;
					}
	
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return null;
	}
	
	public static boolean isWanIface(JSONObject ifaceJsonObj) {
		if(!isNull(ifaceJsonObj)) {
			String ifaceType = null;
			boolean ifaceIsWan =  false;
			try {
				ifaceType = ifaceJsonObj.getString("type");		
			} catch (JSONException e1) {}
			
			try {
				ifaceIsWan = ifaceJsonObj.getBoolean("is_wan");
			} catch (JSONException e1) {}
	
			String linkType = null;
			try {
				linkType	=	ifaceJsonObj.getString("link_type");
			} catch (JSONException ex) { }
				
			// An interface counts as WAN only when "is_wan" is true and its type is "ethernet",
			// "bridge", or "atm" with link_type "MDMVS_EOA". Missing keys leave the defaults, so
			// an entry without "is_wan" is never WAN.
			if (ifaceIsWan && ((ifaceType.equals("atm") && !isEmpty(linkType) && linkType.equals("MDMVS_EOA")) || ifaceType.equals("ethernet") || ifaceType.equals("bridge"))) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * When you want to find an lan iface, this function is called
	 * @param iface_names all JSON string in which it has iface interface names
	 * @return name of the first non-WAN interface, or null
	 */
	public static String getLanIface(String iface_names) {
		
		String ifaceName = null;
		JSONObject iObj = null;
		JSONObject jsIfaceObj = null;
		
		if (!isEmpty(iface_names)) {
			try {
				jsIfaceObj = new JSONObject(iface_names);
				jsIfaceObj = jsIfaceObj.getJSONObject("iface_names");
				@SuppressWarnings("unchecked")
				Iterator<String> jKeys = (Iterator<String>) jsIfaceObj.keys();
				String jKey = null;
				while (jKeys.hasNext()) {

					jKey = jKeys.next();
					iObj = jsIfaceObj.getJSONObject(jKey);
					// An entry counts as LAN when "is_wan" is false or absent. The first such key
					// the iterator yields wins. A JSON error, or no match, gives null.
					if(iObj.has("is_wan")) {
						if(!iObj.getBoolean("is_wan")) {
							ifaceName  =  jKey;
							break;
						}
					} else {
						ifaceName  =  jKey;
						break;
					}
				}
			} catch (JSONException e) { }
		}
		return ifaceName;
	}
	
	
	/**
	 * Gets the port list from device JSON
	 * @param userName
	 * @param password
	 * @param ip
	 * @return port list
	 */
	public static List<Port> getPorts(String userName, String password, String ip) {
		List<Port> list	=	null;

		DCCFunctions DCC = new DCCFunctions();
		String json = DCC.readFromDaemon(userName, password, ip, 129);
		if(!isEmpty(json)){		
			list	=	WanUtils.getPorts(json);
		}
		return list;
	}

	public static boolean isConnectedToStoredWifi(WifiManager wifiManager, String ssid) {
		boolean isConnected = false;
		String strSSID = Wifi.convertToQuotedString(ssid); 
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String wifiInfoSSID = null;
		try {
			wifiInfoSSID = wInfo.getSSID().toString();
			wifiInfoSSID = Wifi.convertToQuotedString(wifiInfoSSID);
    	} catch (Exception e) {
    		
    	}
		
		
		if (wInfo != null && !Utils.isEmpty(wifiInfoSSID) && wifiInfoSSID.equals(strSSID)) {
			isConnected = true;
		}
		return isConnected;
	}
	
	public static boolean isCurrentDevice(WifiManager wifiManager, String mac) {
		boolean isConnected = false;
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String wifiInfoBSSID = null;
		try {
			wifiInfoBSSID = wInfo.getBSSID().toString();
		} catch (Exception e) { }
		
		// This is an exact, case-sensitive string comparison of the current BSSID with mac.
		if (null != wInfo && !Utils.isEmpty(wifiInfoBSSID) && wifiInfoBSSID.equals(mac)) {
			isConnected = true;
		}
		return isConnected;
	}
	
	public static boolean isConnected(WifiManager wifiManager, String userName, String password, String ip, String ssid) {
		boolean connected;
		// The checks run in order and each one runs only if the previous passed: SSID match, then
		// the anonymous probe, then the authenticated query. isDeviceAlive can block until its
		// timeout.
		boolean storedWifi = isConnectedToStoredWifi(wifiManager, ssid);
		if(storedWifi){
			boolean aliveIP = isDeviceAlive(ip);
			if (aliveIP)
				connected = isConnectedToDevice(userName, password, ip);
			else
				connected = false;
		}else{
			connected = false;
		}
		return connected;
	}

	/**
	 * This method is used to get the POOR_NETWORK_AVOIDANCE_ENABLED settings
	 * for the Connectivity Manager.  This setting controls whether to follows
	 * Androids default of avoiding networks with bad Internet connections or not.
	 * @param ctx
	 * @return boolean enabled
	 */
	public static boolean isPoorNetworkAvoidanceEnabled(Context ctx) {
	    ContentResolver cr = ctx.getContentResolver();
	    int status = -1;
	    boolean enabled = false;
	    // The setting is read from Settings.Global on API 17 and up and from Settings.Secure on
	    // API 15 and 16. Below 15 the method returns false without reading anything.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        status = android.provider.Settings.Global.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
	    }
	    else{
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            status = android.provider.Settings.Secure.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
	        }
	        else {
	             return false;  // not available before API 15
	        }
	    }
	    // the settings found
	    if (status != -1) {
	        enabled = (status == 1 ? true : false);        
	    // the settings not found, we check if it has the hidden settings for override
	    } 
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        // This is reached only on API 17+ when the setting is absent. If the reflective lookup
	        // fails, the failure is logged and the result stays false.
	        try {
	            Class<?> WifiWatchdogStateMachine = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
	            Field POOR_NETWORK_AVOIDANCE_ENABLED = WifiWatchdogStateMachine.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
	            if (!POOR_NETWORK_AVOIDANCE_ENABLED.isAccessible())
	                POOR_NETWORK_AVOIDANCE_ENABLED.setAccessible(true);
	            enabled = (POOR_NETWORK_AVOIDANCE_ENABLED.getBoolean(null));
	        } catch (IllegalAccessException e) {
	        	DCCLog.appendLog("IllegalAccessException " + e.getMessage());
	        } catch (NoSuchFieldException e) {
	        	DCCLog.appendLog("NoSuchFieldException " + e.getMessage());
	        } catch (ClassNotFoundException e) {
	        	DCCLog.appendLog("ClassNotFoundException " + e.getMessage());
	        } catch (IllegalArgumentException e) {
	        	DCCLog.appendLog("IllegalArgumentException " + e.getMessage());
	        }
	     // settings not found before API 17, the default value is true
	     } 
	     else {
	         // Reached only on API 15 and 16 when the setting is absent.
	         enabled = true;
	     }
	     return enabled;
	}
	
	/**
	 * Check if adapter is connected with device.
	 * @param userName
	 * @param password
	 * @param ip
	 * @return device state, true or false
	 */
	public static boolean isConnectedToDevice(String userName, String password, String ip) {
		DCCFunctions DCC = new DCCFunctions();
		String jsonString = DCC.readFromDaemon(userName, password, ip, 67);
		
		if(!(isEmpty(jsonString)))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the raw response; null or empty means the device did not answer.
	 */
	public static String isConnectedToDeviceWithDeviceRes(DCCFunctions DCCFuncs, String userName, String password, String ip) {
		String json = DCCFuncs.readFromDaemon(userName, password, ip, 67);
		return json;
	}
	/**
	 * To check if device is alive, user will experience some expected
	 * timeout and don't forget to change StrictMode in your application
	 * @param ip
	 * @return	Alive or not
	 */
	public static boolean isDeviceAlive(String ip){
		DCCFunctions DCC = new DCCFunctions();
		// The probe uses fixed "anonymous" credentials. Any non-empty response counts as alive.
		String jsonString = DCC.readFromDaemon("anonymous", "anonymous", ip, 67);
		if(!(isEmpty(jsonString)))
			return true;
		else
			return false;
	}
	
	/**
	 * This method is used to load external resource, but not our own, 
	 * the namespace is the package name of the other application 
	 * @param ctx The application context
	 * @param namespace of the external package
	 * @return external application resources
	 */
	private static Resources getExternalResources(Context ctx, String namespace)
	{
		Resources resources = null;
		PackageManager pm = ctx.getPackageManager();
		if (pm != null)
		{
			try
			{      
				resources = pm.getResourcesForApplication(namespace);                         
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return resources;
	}
	
	/**
	 * Reading data from external application
	 * @param ctx
	 * @param namespace
	 * @param string
	 * @param type
	 * @return resource identifier, or 0 if not found
	 */
	private static int getExternalIdentifier(Context ctx, String namespace, String string, String type)
	{
		int identifier = 0;
		
		Resources res = getExternalResources(ctx, namespace);
		if (res != null)
		{
			identifier = res.getIdentifier(string, type, namespace);
		}
		return identifier;
	}
	
	/**
	 * Reading string from external application
	 * @param ctx
	 * @param namespace
	 * @param string
	 * @param defValue
	 * @return the external string, or defValue if not found
	 */
	public static String getExternalString(Context ctx, String namespace, String string, String defValue)
	{
		// Assume failure - default value
		String ret = defValue;
		
		int resId = getExternalIdentifier(ctx, namespace, string, "string");
		// 0 means the package is not installed or has no string by that name; then defValue is
		// returned.
		if (resId != 0)
		{
			// Resources are fetched again because getExternalIdentifier does not return them. A
			// non-zero resId implies the package was found.
			Resources res = getExternalResources(ctx, namespace);
			ret = res.getString(resId);
		}
		return ret;
	}
	
	/**
	 * Checking if activity exists
	 * @param ctx
	 * @param intent
	 * @return true if the intent resolves to an activity
	 */
	public static boolean activityExists(Context ctx, Intent intent)
	{
		boolean retVal = false;
	    PackageManager pm = ctx.getPackageManager();
	    // A null ResolveInfo means no activity handles the intent.
	    ResolveInfo r = pm.resolveActivity(intent, 65536);
	    if (r != null)
	    {
	    	retVal = true;
	    }
		return retVal;
		
	}
	
	/**
	 * Wifi advanced settings here with implicit intent
	 * @param ctx
	 */
	public static void showAdvancedWifiIfAvailable(Context ctx)
	{
		Intent i = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
		// Starting only a resolvable intent avoids ActivityNotFoundException on builds without
		// this settings screen.
		if (activityExists(ctx, i))
		{
			ctx.startActivity(i);
		}
	}

	/**
	 * Checks, if is connected to the given WiFi network
	 * @param context to get current wifi context
	 * @param ssid to check with current ssid (if it is equals)
	 * @param bssid to check with current bssid (if it is equals)
	 */
	public static boolean isConnectedToCurrentWiFiSuppConnected(Context context, String ssid, String bssid,  WifiManager wifiManager) {
		boolean isConnected = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = null;
		netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(netInfo.isConnected()) {
			WifiInfo currWifiInfo = wifiManager.getConnectionInfo();
			if(!Utils.isNull(currWifiInfo)) {
				String infoSSID = Wifi.convertToQuotedString(ssid);
				String infoBSSID = bssid;
				String currSSID = Wifi.convertToQuotedString(currWifiInfo.getSSID());
				String currBSSID = currWifiInfo.getBSSID();
				// The SSID must match first and then the BSSID; an empty value on either side
				// makes the result false. Nothing is compared unless the Wi-Fi network reports
				// connected.
				if(!Utils.isEmpty(infoSSID) && !Utils.isEmpty(currSSID) && infoSSID.equals(currSSID)) {
					if(!Utils.isEmpty(infoBSSID) && !Utils.isEmpty(currBSSID) && infoBSSID.equals(currBSSID)) {
						isConnected =  true;
					}
				}
			}
		}
		return isConnected;
	}
	

	public static final String md5(final String s) {
	    try {
	            // Create MD5 Hash
	            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	            digest.update(s.getBytes());
	            byte messageDigest[] = digest.digest();

	            // Create Hex String
	            StringBuilder hexString = new StringBuilder();
	            for (byte aMessageDigest : messageDigest) {
	                    // Masking with 0xFF maps the signed byte to 0..255 before hex conversion.
	                    // For example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a".
	                    // The 16-byte MD5 digest becomes 32 hex characters.
	                    String h = Integer.toHexString(0xFF & aMessageDigest);
	                    while (h.length() < 2)
	                            h = "0" + h;
	                    hexString.append(h);
	            }
	            return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	    }
	    // Returned only when MD5 is unavailable.
	    return "";
	}

	/**
	 * Check if wifi adapter is connected to stored WIFI
	 * get the current device status (On/Off) after getting auth/user response
	 * @return Device state, true if connected, false if disconnected
	 */
	public static boolean isConnectedToWifiWithState(WifiManager wifiManager, Context context, WifiConfiguration wifiConf, String ssid) {
		boolean isConnected = false;
		String strSSID = Wifi.convertToQuotedString(ssid);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String wifiInfoSSID = null;
		try {
			wifiInfoSSID = wInfo.getSSID().toString();
			wifiInfoSSID = Wifi.convertToQuotedString(wifiInfoSSID);
		} catch (Exception e) {

		}
		// Besides the SSID match, the Wi-Fi network must report CONNECTED, so a link that is still
		// associating counts as not connected.
		if (wInfo != null && !Utils.isEmpty(wifiInfoSSID) && wifiInfoSSID.equals(strSSID) && Utils.isWifiConnected(context)) {
			isConnected = true;
		}else{
			WifiConfiguration wConf = Wifi.getWifiConfiguration();
			if(Utils.isNull(wConf)){
				wConf = wifiConf;
			}
			if (!Utils.isNull(wConf)) {
				// When there is no match this enables, saves and reconnects the stored network,
				// then returns false without waiting for the result.
				if (wifiManager.enableNetwork(wConf.networkId, true)) {
					wifiManager.saveConfiguration();
					wifiManager.reconnect();
				}
			}
		}
		return isConnected;
	}
	
	  public static String simulateMacLastSimbols() {
		  String SALTCHARS ="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		  StringBuilder salt = new StringBuilder();
		  Random rnd = new Random();
		  while (salt.length() < 5) { // length of the random string.
		     // nextFloat is in [0, 1), so the index is 0..25 and never out of range. For example,
		     // 0.5 × 26 = 13 picks 'N'. The result is always 5 uppercase letters.
		     int index = (int) (rnd.nextFloat() * SALTCHARS.length());
		     salt.append(SALTCHARS.charAt(index));
		  }
		  String saltStr = salt.toString();
		  return saltStr;
	  }
		/**
		 * This method is used for generate DCC HMAC MD5 key
		 * 
		 * @param String input
		 * @param String pass key; 16 zero bytes are used when empty
		 * @return String encoded
		 */
	public static String stringToHMACMD5(String input, String pass)
	{
		String encoded = null;
		byte[] byteArr = new byte[0];
		if(isEmpty(pass)){
			byteArr = new byte[16];
		}else{
			try {
				// The key uses the UTF-8 bytes of pass, while the message below uses its ASCII
				// bytes.
				byteArr = pass.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	    SecretKeySpec sk;
		try {
			sk = new SecretKeySpec(byteArr, "HmacMD5");
	        Mac mac = Mac.getInstance("HmacMD5");
	        mac.init(sk);
	        byte[] result = mac.doFinal(input.getBytes("ASCII"));
            StringBuffer hash = new StringBuffer();
	        
	        for (int i = 0; i < result.length; i++) {
	            // Same masking and padding as md5: 0x0A becomes "0a". An HMAC-MD5 result is 16
	            // bytes, so 32 hex characters.
	            String hex = Integer.toHexString(0xFF & result[i]);
	            if (hex.length() == 1) {
	                hash.append('0');
	            }
	            hash.append(hex);
	        }
	        encoded = hash.toString();
		} catch (UnsupportedEncodingException e) { 
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		}
         
        // Null when encoding, key or algorithm setup failed.
        return encoded;
	}
	
    public static String DocumentToString(Document doc) throws Exception
    {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        // With the declaration omitted, the output starts directly with the root element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
         
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        String output = writer.getBuffer().toString();
        return output;
    }
    
    public static Document StringToDocument(String strXml) throws Exception
    {
    	Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// Parsers that do not know this feature throw here; ignoring that lets parsing
				// continue with only entity expansion turned off.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			// References to entities are not expanded into the parsed tree.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader strReader = new StringReader(strXml);
			InputSource is = new InputSource(strReader);
			doc = builder.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so callers still see the parse failure.
			throw e;
		}
    	
		return doc;
    }
}
