/*
 * Builds JSON request bodies for wireless settings by concatenating strings, with a second band's
 * keys prefixed 5G_. Values are inserted as given. Text for quoted fields must therefore already
 * be valid inside a JSON string, and values placed unquoted, such as radio, must be JSON literals.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.master.data.WiFiJsonData;

public class InitWiFiJsons {
	/**
	 * A WPAPSK that Utils.isEmpty reports empty is sent as an empty string. The four key slots are
	 * always sent empty with type 1 and default key 1, and the RADIUS fields and RekeyInterval are
	 * quoted as strings.
	 */
	public static String initWiFiSecurityJson(WiFiJsonData wifiData) {
		String wpapsk = "";

		if (!Utils.isEmpty(wifiData.getWPAPSK())){
			wpapsk = wifiData.getWPAPSK();
		}

		return "{\"mbssid\":[{\"AuthMode\":\"" + wifiData.getAuthMode() + "\",\"WPAPSK\":\"" + wpapsk + "\",\"Key1Str\":\"\"," +
				"\"Key1Type\":\"1\",\"Key2Str\":\"\",\"Key2Type\":\"1\",\"Key3Str\":\"\",\"Key3Type\":\"1\",\"Key4Str\":\"\"," +
				"\"Key4Type\":\"1\",\"DefaultKeyID\":\"1\",\"PreAuth\":false,\"EncrypType\":\"" +
				wifiData.getEncrypType() +
				"\"}],\"RADIUS_Server\":\"" +
				wifiData.getRADIUS_Server() +
				"\",\"RADIUS_Port\":\"" +
				wifiData.getRADIUS_Port() +
				"\",\"RADIUS_Key\":\"" +
				wifiData.getRADIUS_Key() +
				"\",\"RekeyInterval\":\"" +
				wifiData.getRekeyInterval() +
				"\"}";
	}

	/**
	 * Country RU, WirelessMode 9, MaxStaNum 0, a visible SSID and broadcast on are fixed; only the
	 * channel and SSID vary.
	 */
	public static String initWiFiBasicJson(String ssid, String channel) {
		return "{\"CountryCode\":\"RU\",\"Channel\":\"" + channel + "\",\"mbssid\":[{\"SSID\":\"" + ssid + "\"}],\"WirelessMode\":\"9\",\"MaxStaNum\":\"0\",\"HideSSID\":false,\"WifiBroadcast\":true}";
	}

	/**
	 * This overload sends only the channel and the first SSID, and puts WifiBroadcast inside the
	 * SSID entry rather than at the top level.
	 */
	public static String initWiFiBasicJson(String ssid, String channel, boolean broadcast) {
		return "{\"Channel\":\"" + channel + "\",\"mbssid\":[{\"SSID\":\"" + ssid + "\",\"WifiBroadcast\":" + broadcast + "}]}";
	}


	public static String initWiFiBasicJsonAdv(String ssid, String channel, String country, String wirelessMode) {
		return "{\"CountryCode\":\"" + country + "\",\"Channel\":\"" + channel + "\",\"mbssid\":[{\"SSID\":\"" + ssid + "\"}],\"WirelessMode\":\"" + wirelessMode + "\",\"MaxStaNum\":\"0\",\"HideSSID\":false,\"WifiBroadcast\":true}";
	}

	/**
	 * These are the same fields as initWiFiBasicJsonAdv under 5G_ keys, with the SSID held in
	 * 5G_mbssid.
	 */
	public static String initWiFiBasicJsonAdv5g(String ssid, String channel, String country, String wirelessMode) {
		return "{\"CountryCode\":\"" + country + "\",\"5G_Channel\":\"" + channel + "\",\"5G_mbssid\":[{\"SSID\":\"" + ssid + "\"}],\"5G_WirelessMode\":\"" + wirelessMode + "\",\"5G_MaxStaNum\":\"0\",\"5G_HideSSID\":false,\"5G_WifiBroadcast\":true}";
	}

	/**
	 * radio is inserted unquoted, so it must be the text true or false.
	 */
	public static String initEnableWiFiJson(String radio) {
		return "{\"Radio\":" + radio + ",\"mbssidNum\":1,\"mbssidCur\":1}";
	}

	/**
	 * Channel is always auto. apiClient, when non-null, must be JSON object text of at least two
	 * characters: its first and last characters are dropped and its members merged in, so {"x":1}
	 * adds ,"x":1. The 5G block is added only for a non-null wiFiData5g, and its broadcast is
	 * always true whatever broadcast holds.
	 */
	public static String initWiFiJsonForManualMaster(WiFiData wiFiData, boolean broadcast, WiFiData wiFiData5g, String apiClient){
		String result = "{\"Channel\":\"auto\",\"Radio\":" + wiFiData.isRadio() + ",\"mbssidCur\":1,\"mbssidMax\":1,\"mbssidNum\":1,\"mbssid\":[{\"SSID\":\"" + wiFiData.getSSID() + "\",\"WifiBroadcast\":" + broadcast + ",\"AuthMode\":\"" + wiFiData.getAuthMode() + "\",\"EncrypType\":\"" + wiFiData.getEncType() + "\",\"WPAPSK\":\"" + wiFiData.getWPAPSK() + "\"}]";

		if(apiClient != null){
			result += "," + apiClient.substring(1, apiClient.length() - 1);
		}

		if(wiFiData5g != null){
			result += ",\"5G_Channel\":\"auto\",\"5G_Radio\":" + wiFiData5g.isRadio() + ",\"5G_mbssidCur\":1,\"5G_mbssidMax\":1,\"5G_mbssidNum\":1,\"5G_mbssid\":[{\"SSID\":\"" + wiFiData5g.getSSID() + "\",\"WifiBroadcast\":true,\"AuthMode\":\"" + wiFiData5g.getAuthMode() + "\",\"EncrypType\":\"" + wiFiData5g.getEncType()  + "\",\"WPAPSK\":\"" + wiFiData5g.getWPAPSK() +"\"}]";
		}

		result += "}";

		return result;
	}

	public static String initWiFiOnlyBroadcast(boolean broadcast){
		return "{\"mbssid\":[{\"WifiBroadcast\":" + broadcast + "}]}";
	}
}
