/*
 * Helpers for reading and editing JSON held by a Config. They offer a recursive search for a key,
 * get and set by a dot-delimited path, a check against the "View" object's keys, and mapping of
 * services to VLAN IDs. Errors are logged or swallowed and come back as sentinel results ("NULL",
 * null, false) rather than exceptions. setValueByKey edits the objects reached from the Config's
 * JSON and then passes the serialized root back through setJSON.
 */
package com.drarano.dcc.parser.http;

import android.util.Log;

import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsHttpFragments {

	private static String TAG = "UtilsHttpFragments";
	/**
	 * Dotted path in the form that getValueByKey and setValueByKey split on '.'.
	 */
	public static final String SERVICE_PATH = "Config.VLAN.services";

	/***
	 * Get recursively by key value from json object
	 * 
	 * @param json
	 * @param key
	 * @return the value, "empty" for an empty string, or "NULL" if not found
	 */
	public static String getValueFromJSONObjectByKey(Object json, String key) {
		// These checks run only when assertions are enabled.
		assert key != null;
		assert json != null;
		// Elements are searched in order, and the first non-"NULL" hit wins.
		if (json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// Each element is tried as an object first, and continue skips the array
					// attempt. A primitive element fails both tries and is passed over.
					JSONObject object = jsonArray.getJSONObject(i);
					String str = getValueFromJSONObjectByKey(object, key);
					if (!"NULL".equals(str))
						return str;
					continue;
				} catch (JSONException e) {
				}
				try {
					JSONArray array = jsonArray.getJSONArray(i);
					String str = getValueFromJSONObjectByKey(array, key);
					if (!"NULL".equals(str))
						return str;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			// The search is depth-first: keys are read in iterator order and each child is
			// searched before the next key. So in {"a":{"x":"1"},"x":"2"}, if "a" comes first, "1"
			// is returned.
			Iterator<String> ke = object.keys();
			while (ke.hasNext()) {
				String k = ke.next();
				if (key.equals(k)) {
					try {
						// If getString throws, the enclosing object's JSON text is returned
						// instead of the value.
						String v = object.getString(key);
						// An empty string becomes "empty" so callers can tell it apart from the
						// "NULL" not-found result.
						if ("".equals(v))
							v = "empty";
						return v;
					} catch (JSONException e) {
						return object.toString();
					}
				}
				try {
					JSONObject jsonObject = object.getJSONObject(k);
					String str = getValueFromJSONObjectByKey(jsonObject, key);
					if (!"NULL".equals(str))
						return str;
				} catch (JSONException e1) {
				}
				try {
					JSONArray array = object.getJSONArray(k);
					String str = getValueFromJSONObjectByKey(array, key);
					if (!"NULL".equals(str))
						return str;
				} catch (JSONException e) {
				}
			}
		}
		return "NULL";
	}

	/**
	 * Method returned - Object by delimited key
	 * 
	 * @param key
	 * @param jsonObject
	 */
	public static Object getValueByKey(String key, JSONObject jsonObject) {
		// Walks through nested objects one segment at a time. The last segment's value is returned
		// as is, of any type; for "a.b" that is root.a.b.
		String[] strings = key.split("\\.");
		JSONObject data = jsonObject;
		for (int i = 0; i < strings.length; i++) {
			try {
				Object d = data.get(strings[i]);
				if (d instanceof JSONObject)
					if (i != strings.length - 1)
						data = (JSONObject) d;
				if (i == strings.length - 1) {
					return data.get(strings[i]);
				}
			} catch (JSONException e) {
				// A missing segment is logged and the loop moves on; if the last segment is
				// missing, the method ends with null.
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Method set JSONObject by delimited key
	 * 
	 * @param key
	 * @param value
	 * @param config
	 */
	public static void setValueByKey(String key, Object value, Config config) {
		// Segments before the last descend through objects by name or through arrays by numeric
		// index. For "a.2.b" the path is root.a, then element 2, then put "b".
		String[] strings = key.split("\\.");
		JSONObject jsonObject = config.getJsonObject();
		Object jo = jsonObject;
		Object data = jo;
		for (int i = 0; i < strings.length; i++) {
			try {
				if (i != strings.length - 1) {
					if (data instanceof JSONObject)
						data = ((JSONObject) data).get(strings[i]);
					else if (data instanceof JSONArray) {
						data = ((JSONArray) data).get(Integer
								.valueOf(strings[i]));
					} else {
						// Thrown when descending reaches a primitive value. It is logged by the
						// catch below, and the loop goes on without writing.
						throw new Exception(
								"The jsonObject must be JSONArray or JSONObject");
					}
				}
				// The last segment is a key on an object or an index on an array; any other holder
				// means nothing is written.
				if (i == strings.length - 1) {
					if (data instanceof JSONObject) {
						((JSONObject) data).put(strings[i], value);
					} else if (data instanceof JSONArray) {
						((JSONArray) data).put(Integer.valueOf(strings[i]), value);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		// The serialized root is stored even when no write happened.
		config.setJSON(jsonObject.toString());
	}

	/***
	 * Checks in {@link Config#getJsonObject()} for key in the "View" object
	 * 
	 * @param key
	 * @param data
	 */
	public static boolean checkViewExistsJSON(String key, Config data) {
		try {
			JSONObject views = data.getJsonObject().getJSONObject("View");
			Iterator<String> keys = views.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				// Each "View" key is compared by its second dot segment, so "Wifi.ssid" matches
				// key "ssid".
				String v = k.split("\\.")[1];
				if (v.equals(key)) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when the key is absent or its value cannot be read as a string.
	 */
	public static String getJSONValueByOneKey(String key, JSONObject jsonObject) {
		String jObj = null;
		try {
			if (jsonObject.has(key))
				jObj = jsonObject.getString(key);
		} catch (JSONException e) {
			Log.e("JSONKEY", String.format("The %s key not exists in the %s JSONObject", key, jsonObject.toString()));
		}
		return jObj;
	}

	/**
	 * Makes one mapping per top-level key of data, with the key as the service name.
	 */
	public static Vector<VLANMaping> createVLANServiceList(JSONObject data) {
		Vector<VLANMaping> mapingList = new Vector<VLANMaping>();
		Iterator<String> serviceIterator = data.keys();
		while (serviceIterator.hasNext()) {
			String serviceName = serviceIterator.next();
			VLANMaping maping = new VLANMaping();
			try {
				// A missing or non-numeric vid makes parseInt throw. The mapping keeps its default
				// VLAN ID and is still added.
				String vid = UtilsHttpFragments.getJSONValueByOneKey("vid", data.getJSONObject(serviceName));
				int _vid = Integer.parseInt(vid);
				maping.setVLANID(_vid);
			} catch (NumberFormatException e) {
			} catch (JSONException e) {
			}
			maping.setServiceName(serviceName);
			mapingList.add(maping);
		}
		return mapingList;
	}

	/**
	 * Get value from array(String) by index
	 * 
	 * @param key
	 * @param index
	 * @return null if error
	 */
	public static String getValueByIndexFromArray(String key, int index) {
		// -1 picks the last segment. For "Config.VLAN.services", index 1 gives "VLAN", -1 gives
		// "services", and 5 or -2 gives null.
		String value = null;
		try {
			String[] strings = key.split("\\.");
			if (index == -1)
				value = strings[strings.length - 1];
			else
				value = strings[index];
		} catch (IndexOutOfBoundsException e) {

		}
		return value;
	}
}
