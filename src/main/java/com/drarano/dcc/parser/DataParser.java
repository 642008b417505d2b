/*
 * Turns JSON text into app model objects; the text comes either from files (an external-storage
 * copy first, then the bundled asset) or from strings the caller passes in. Profile navigation is
 * a tree walk: getNextObjects builds the root, getChildNextObjects expands any node's "next"
 * array, and getParentBranches and getSubBranchesServices split a provider's entries into branches
 * and leaf services. Profiles are filtered through isSupportedService before being returned. Wi-Fi
 * client parsers do not build fresh lists: they mutate and return the caller's list, so the order
 * in which the three formats are applied decides which fields end up filled.
 */
package com.drarano.dcc.parser;

import android.content.Context;
import android.util.Log;

import com.drarano.dcc.data.Branch;
import com.drarano.dcc.data.BranchesServices;
import com.drarano.dcc.data.ParentBranches;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.master.data.NextObject;
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.master.data.SupportedFirmware;
import com.drarano.dcc.master.data.WifiClient;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

	/**
	 * Used only to open bundled assets when no external-storage copy is found.
	 */
	private Context context;

	public DataParser(Context ctx) {

		this.context = ctx;
	}

	/**
	 * Returns null rather than an empty list when the parent carries no array; otherwise it
	 * returns one NextObject per array element, in array order.
	 */
	public List<NextObject> getChildNextObjects(NextObject parentObject) {

		List<NextObject> nextObjects = null;

		if (!Utils.isNull(parentObject.getJsonArr())) {

			nextObjects = new ArrayList<NextObject>();
			JSONArray jsArr = parentObject.getJsonArr();

			for (int i = 0; i < jsArr.length(); i++) {

				NextObject nextObject = new NextObject();
				JSONObject currJsonObj = null;

				try {

					currJsonObj = jsArr.getJSONObject(i);
				
    				try {
    					String field = currJsonObj.getString("field");
    					nextObject.setField(field);
    				} catch (Exception e) {
    				}
    	
    				try {
    					String name = currJsonObj.getString("name");
    					nextObject.setName(name);
    				} catch (JSONException e) {
    				}
    				// A missing "next" throws to the catch below, which treats the entry as a leaf
    				// and stores its "data" object; field and name already set are kept.
    				JSONArray next = currJsonObj.getJSONArray("next");
    				nextObject.setJsonArr(next);
				} catch (JSONException e) {
					try {
	    				JSONObject data = currJsonObj.getJSONObject("data");
	    				nextObject.setDataJsonObj(data);
					} catch (JSONException e2) {
					}					
				}

				// Added even when neither "next" nor "data" was found, so the result is always as
				// long as the source array.
				nextObjects.add(nextObject);

			}

		}

		return nextObjects;
	}

	/**
	 * The external-storage file takes precedence over the asset. The result is null if both are
	 * empty or the text is not a JSON object; otherwise each of field, next and defTR is set only
	 * if present.
	 */
	public NextObject getNextObjects() {

		NextObject nextObj = null;

		String jsonStr = Utils.loadJsonFromExternalStorage("profiles.new.json");
		if (Utils.isEmpty(jsonStr)) {
			jsonStr = Utils.loadJSONFromAsset(context, "profiles.new.json");
		}

		if (!Utils.isEmpty(jsonStr)) {

			JSONObject currentJsonObj = null;
			nextObj = new NextObject();

			try {

				currentJsonObj = new JSONObject(jsonStr);

				try {
					String field = currentJsonObj.getString("field");
					nextObj.setField(field);
				} catch (JSONException e) {
				}

				try {
					JSONArray jsonArr = currentJsonObj.getJSONArray("next");
					nextObj.setJsonArr(jsonArr);
				} catch (JSONException e) {
				}

				try {

					JSONObject defTRJsonObj = currentJsonObj.getJSONObject("defTR");
					// defTR is kept as re-serialized text, not as a JSONObject.
					nextObj.setDefTR(defTRJsonObj.toString());
				} catch (JSONException e) {

				}

			} catch (JSONException e) {
				// A parse failure of the whole document gives null, unlike missing keys, which
				// still give a partly filled object.
				return null;
			}

		}

		return nextObj;
	}

	/**
	 * The provider's array is read on every pass, so it must be non-null. An entry with a "next"
	 * array sets jsonArr; otherwise, if it has a "data" object, the entry itself sets jsonObj. The
	 * entry is added even when both are missing.
	 */
	public List<ParentBranches> getParentBranches(NextObject provider) {

		List<ParentBranches> parentBranches = new ArrayList<ParentBranches>();
		ParentBranches parentBranch = null;
		for (int j = 0; j < provider.getJsonArr().length(); j++) {

			JSONObject currJsonObj = null;
			parentBranch = new ParentBranches();
			// Every branch records the provider's name, so a branch can be traced back without its
			// parent.
			parentBranch.setProviderName(provider.getName());

			try {
				currJsonObj = provider.getJsonArr().getJSONObject(j);
				// Reading name first means a missing name also drops into the fallback, which
				// tries name again before looking for "data".
				String branchName = currJsonObj.getString("name");
				parentBranch.setBranchName(branchName);

				JSONArray profilesJsonArr = currJsonObj.getJSONArray("next");
				parentBranch.setJsonArr(profilesJsonArr);
			} catch (JSONException e) {

				try {

					String branchName = currJsonObj.getString("name");
					parentBranch.setBranchName(branchName);

					// The "data" object is fetched only to confirm it exists; the whole entry is
					// stored so that getSubBranchesServices can read both name and data from it.
					JSONObject profilesJsonObj = currJsonObj.getJSONObject("data");
					parentBranch.setJsonObj(currJsonObj);
				} catch (JSONException e2) {

					e2.printStackTrace();
				}
			}

			parentBranches.add(parentBranch);

		}
		return parentBranches;
	}

	/**
	 * Entries with a "next" array become Branch objects holding their child services, and the
	 * other entries become top-level services. A parent without an array but with jsonObj yields
	 * exactly one service. Any JSON error outside the inner catch makes the method return null,
	 * and the partial lists are discarded.
	 */
	public BranchesServices getSubBranchesServices(ParentBranches parentBranch) {

		String Name;
		String Field;
		Service service;
		BranchesServices branchService;
		try {
			JSONArray jsonArr = parentBranch.getJsonArr();
			branchService = new BranchesServices();
			List<Branch> branches = new ArrayList<Branch>();
			List<Service> services = new ArrayList<Service>();
			if (!Utils.isNull(jsonArr)) {
				for (int j = 0; j < jsonArr.length(); j++) {
					JSONObject currentJsonObj = jsonArr.getJSONObject(j);
					JSONArray next = null;

					try {
						// "next" is fetched first so that entries lacking it go straight to the
						// service path.
						next = currentJsonObj.getJSONArray("next");

						// Branch

						Name = currentJsonObj.getString("name");
						Field = currentJsonObj.getString("field");
						Branch branch = new Branch();
						branch.setName(Name);
						branch.setField(Field);
						List<Service> nextSubServices = new ArrayList<Service>();

						// Every child must have both name and data. If one lacks data, the inner
						// catch re-reads the whole entry as a service; an entry that itself has no
						// "data" then throws to the outer catch, and the method returns null.
						for (int i = 0; i < next.length(); i++) {

							JSONObject nextJsonObj = next.getJSONObject(i);
							service = new Service();

							Name = nextJsonObj.getString("name");
							service.setName(Name);
							JSONObject data = nextJsonObj.getJSONObject("data");
							service.setData(data.toString());
							nextSubServices.add(service);
						}
						branch.setServices(nextSubServices);
						branches.add(branch);
					} catch (JSONException e) {

						// service
						service = new Service();
						Name = currentJsonObj.getString("name");
						service.setName(Name);
						JSONObject data = currentJsonObj.getJSONObject("data");
						service.setData(data.toString());
						services.add(service);
					}

				}

			} else if (!Utils.isNull(parentBranch.getJsonObj())) {

				// This is the whole entry stored by getParentBranches, so it carries both "name"
				// and "data".
				JSONObject currentJsonObj = parentBranch.getJsonObj();
				service = new Service();
				Name = currentJsonObj.getString("name");
				service.setName(Name);
				JSONObject data = currentJsonObj.getJSONObject("data");
				service.setData(data.toString());
				services.add(service);
			}

			// Both lists are always set, possibly empty, on any non-null result.
			branchService.setBranches(branches);
			branchService.setServices(services);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return branchService;
	}

	/**
	 * Reads only the bundled asset, with no external override. Each entry needs device_name,
	 * fw_update_time as an int, and fw_min_version; one incomplete entry makes the whole result
	 * null.
	 */
	public List<SupportedFirmware> getSupportedFirmwares() {

		String jsonString = Utils.loadJSONFromAsset(context, "supported-firmwares.json");

		List<SupportedFirmware> sf = null;

		try {

			JSONObject j = new JSONObject(jsonString);
			JSONArray jArr = j.getJSONArray("data");

			sf = new ArrayList<SupportedFirmware>();
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject currJsonObj = jArr.getJSONObject(i);

				String deviceName = currJsonObj.getString("device_name");
				int firmwareUpdateTime = currJsonObj.getInt("fw_update_time");
				String minVersion = currJsonObj.getString("fw_min_version");

				// The constructor takes the minimum version before the update time.
				SupportedFirmware saftyPointsName = new SupportedFirmware(deviceName, minVersion, firmwareUpdateTime);
				sf.add(saftyPointsName);
			}
		} catch (JSONException ex) {
			return null;
		}

		return sf;
	}

	/**
	 * Returns null for empty input or text that is not a JSON object. Each fw_ key is optional and
	 * set independently, so absent keys leave their fields untouched.
	 */
	public DeviceInfo getDeviceInfo(String jsonString) {

		DeviceInfo deviceInfo = null;

		if (!Utils.isEmpty(jsonString)) {

			JSONObject jObj = null;
			try {
				jObj = new JSONObject(jsonString);

				deviceInfo = new DeviceInfo();

				try {
					String fw_bugs = jObj.getString("fw_bugs");
					deviceInfo.setFw_bugs(fw_bugs);
				} catch (JSONException e1) {
				}
				try {
					String fw_date = jObj.getString("fw_date");
					deviceInfo.setFw_date(fw_date);
				} catch (JSONException e1) {
				}
				try {
					String fw_device_id = jObj.getString("fw_device_id");
					deviceInfo.setFw_device_id(fw_device_id);
				} catch (JSONException e1) {
				}
				try {
					String fw_name = jObj.getString("fw_name");
					deviceInfo.setFw_name(fw_name);
				} catch (JSONException e1) {
				}
				try {
					String fw_summary = jObj.getString("fw_summary");
					deviceInfo.setFw_summary(fw_summary);
				} catch (JSONException e1) {
				}
				try {
					String fw_vendor = jObj.getString("fw_vendor");
					deviceInfo.setFw_vendor(fw_vendor);
				} catch (JSONException e1) {
				}
				try {
					String fw_version = jObj.getString("fw_version");
					deviceInfo.setFw_version(fw_version);
				} catch (JSONException e1) {
				}

			} catch (JSONException e) {
				return null;
			}

		}

		return deviceInfo;
	}

	/**
	 * The top level must be a JSON array. Name, LocalName, Geo, Parent and ID are all optional per
	 * entry, and Skip defaults to false.
	 */
	public List<Region> getRegions() {

		List<Region> regions = null;

		String jsonString = Utils.loadJsonFromExternalStorage("regions.json");
		if (Utils.isEmpty(jsonString)) {
			jsonString = Utils.loadJSONFromAsset(context, "regions.json");
		}

		try {
			JSONArray jArr = new JSONArray(jsonString);
			if (!Utils.isNull(jArr)) {
				regions = new ArrayList<Region>();
				for (int i = 0; i < jArr.length(); i++) {

					Region region = new Region();
					JSONObject jObj = jArr.getJSONObject(i);

					try {
						region.setName(jObj.getString("Name"));
					} catch (JSONException e1) {

					}
					
					try {
						region.setLocalName(jObj.getString("LocalName"));
					} catch (Exception e) {
					}
					try {
						
						// Geo holds longitude first: "37.6,55.7" gives longitude 37.6 and latitude
						// 55.7.
						String[] ll = jObj.getString("Geo").split(",");
						
						region.setLongitude(Double.parseDouble(ll[0]));
						region.setLatitude(Double.parseDouble(ll[1]));
						
					} catch (JSONException e1) {

					}
					try {
						region.setParentId(jObj.getInt("Parent"));
					} catch (JSONException e1) {
						// Region has no Parent
						Log.e("DCC", "JSON ERROR  PARENT");
					}
					try {
						region.setId(jObj.getInt("ID"));
					} catch (JSONException e1) {
					}

					try {
						region.setSkip(jObj.getBoolean("Skip"));
					} catch (JSONException e1) {
						// Set explicitly so entries without Skip are never skipped.
						region.setSkip(false);
					}

					regions.add(region);
				}
			}
		} catch (JSONException e) {
			Log.e("DCC", "JSON ERROR");
			e.printStackTrace();
			// Returns null if the top level failed to parse. If a later element is not an object,
			// it returns the regions collected before that element.
			return regions;
		}

		return regions;

	}

	/**
	 * Always returns a non-null list. The flag chooses which file is read, an unparsable file
	 * gives an empty list, and only profiles passing isSupportedService are kept.
	 */
	public List<Profile> getProfiles(boolean isSupportedHTTP) {

		List<Profile> profiles = new ArrayList<Profile>();

		String profilesFileName = "profiles.new.json";
		if (isSupportedHTTP) {
			profilesFileName = "all.somovd.json";
		}

		String jsonStr = Utils.loadJsonFromExternalStorage(profilesFileName);
		if (Utils.isEmpty(jsonStr)) {
			jsonStr = Utils.loadJSONFromAsset(context, profilesFileName);
		}

		JSONObject currentJsonObj = null;
		try {
			JSONArray jsonArr = new JSONArray(jsonStr);

			if (!Utils.isNull(jsonArr)) {

				for (int i = 0; i < jsonArr.length(); i++) {

					Profile p = new Profile();
					currentJsonObj = jsonArr.getJSONObject(i);

					// The full raw entry is kept before individual fields are extracted, so keys
					// not copied below stay available.
					p.setProfileJson(currentJsonObj.toString());

					try {
						String provider = currentJsonObj.getString("Provider");
						p.setProvider(provider);
					} catch (JSONException e) {

					}

					try {
						int regionID = currentJsonObj.getInt("RegionID");
						p.setRegionID(regionID);
					} catch (JSONException e) {

					}
					try {
						String description = currentJsonObj.getString("Description");
						p.setDescription(description);
					} catch (JSONException e) {

					}
					try {
						String linkType = currentJsonObj.getString("LinkType");
						p.setLinkType(linkType);
					} catch (JSONException e) {

					}
					try {
						String config = currentJsonObj.getString("Config");
						p.setConfig(config);
					} catch (JSONException e) {

					}

					if (isSupportedService(p)) {
						profiles.add(p);
					}
				}
			}

		} catch (JSONException e) {
		}

		return profiles;
	}

	/**
	 * Merges into and returns the caller's list. Parsed entries with a mac are named "WLAN" and
	 * marked as wlan. An existing client whose MAC matches ignoring case gets only its band
	 * updated; an unmatched one is appended.
	 */
	public ArrayList<WifiClient> getWifiClientsFrom64(String jsonString, ArrayList<WifiClient> wifiClients) {

		if (!Utils.isEmpty(jsonString)) {

			try {

				JSONArray jsonArr = new JSONArray(jsonString);

				if (!Utils.isNull(jsonArr)) {

					for (int i = 0; i < jsonArr.length(); i++) {

						WifiClient wc = new WifiClient();
						JSONObject currentJsonObj = jsonArr.getJSONObject(i);

						try {
							String mac = currentJsonObj.getString("mac");
							wc.setMac(mac);
							wc.setName("WLAN");
							wc.setWlan(true);
						} catch (JSONException e) {

						}
						try {

							String band = currentJsonObj.getString("band");
							wc.setBand(band);
						} catch (JSONException e) {

						}

						// The emptiness check runs on each element, so only the first entry into
						// an empty list skips comparison. Example: starting empty, "aa:bb" is
						// appended, then a later "AA:BB" with band "5GHz" only updates that
						// client's band.
						if (!Utils.isEmpty(wifiClients)) {
							boolean isMacExists = false;
							for (WifiClient wcc : wifiClients) {

								if (wcc.getMac().equalsIgnoreCase(wc.getMac())) {
									wcc.setBand(wc.getBand());
									isMacExists = true;
									break;
								}
							}
							if (!isMacExists) {
								wifiClients.add(wc);
							}

						} else {
							wifiClients.add(wc);
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wifiClients;
	}

	/**
	 * Only enriches clients already in the list; nothing is ever added. Entries are matched by
	 * MACAddress ignoring case.
	 */
	public ArrayList<WifiClient> getWifiClientsFrom34(String jsonString, ArrayList<WifiClient> wc) {

		if (!Utils.isEmpty(jsonString)) {

			try {

				JSONArray jArr = new JSONArray(jsonString);

				if (!Utils.isNull(jArr)) {

					for (int i = 0; i < jArr.length(); i++) {

						WifiClient wifiClient = new WifiClient();

						JSONObject currentJsonObj = jArr.getJSONObject(i);

						try {
							String mac = currentJsonObj.getString("MACAddress");
							wifiClient.setMac(mac);
						} catch (JSONException e) {
						}
						try {

							String hostname = currentJsonObj.getString("hostname");
							wifiClient.setHostname(hostname);
						} catch (JSONException e) {
						}
						try {

							String ip = currentJsonObj.getString("ip");
							wifiClient.setIp(ip);
						} catch (JSONException e) {
						}
						// There is no break, so every matching client receives the hostname and
						// ip, including null values when the JSON lacked them.
						for (WifiClient wc_ : wc) {
							if (wc_.getMac().equalsIgnoreCase(wifiClient.getMac())) {
								wc_.setHostname(wifiClient.getHostname());
								wc_.setIp(wifiClient.getIp());
							}
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wc;
	}

	/**
	 * Clients are matched by mac ignoring case. For a match only the ip is copied; name and
	 * reachability are not. An unmatched client is appended with all parsed fields.
	 */
	public ArrayList<WifiClient> getWifiClientsFrom187(String jsonString, ArrayList<WifiClient> wc) {

		if (!Utils.isEmpty(jsonString)) {

			try {

				JSONArray jArr = new JSONArray(jsonString);

				if (!Utils.isNull(jArr)) {

					for (int i = 0; i < jArr.length(); i++) {

						WifiClient wifiClient = new WifiClient();

						JSONObject currentJsonObj = jArr.getJSONObject(i);

						try {
							String mac = currentJsonObj.getString("mac");
							wifiClient.setMac(mac);
						} catch (JSONException e) {
						}
						try {
							String reachable = currentJsonObj.getString("flags");
							if (!Utils.isEmpty(reachable)) {
								// Only the exact flag "unreachable" changes reachability; any
								// other flag leaves the WifiClient default.
								if (reachable.equals("unreachable")) {
									wifiClient.setReachable(false);
								}
							}
						} catch (JSONException e) {
						}
						try {

							String ip = currentJsonObj.getString("ip");
							wifiClient.setIp(ip);
						} catch (JSONException e) {
						}
						try {

							String name = currentJsonObj.getString("name");
							wifiClient.setName(name);
						} catch (JSONException e) {
						}

						boolean isExists = false;
						for (WifiClient wc_ : wc) {
							if (wc_.getMac().equalsIgnoreCase(wifiClient.getMac())) {
								wc_.setIp(wifiClient.getIp());
								isExists = true;
							}
						}
						if (!isExists) {
							wc.add(wifiClient);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wc;
	}

	/**
	 * A profile passes only if LinkType is "Ethernet" (empty, "ADSL", "3G" and any other type
	 * fail). Within its config, any "ipoestatic" wan entry fails the profile if ip, gwip, mask,
	 * dns_prim or dns_sec has an "editable" flag. Example: wan[0] of type ipoestatic with ip.flags
	 * ["editable"] returns false.
	 */
	boolean isSupportedService(Profile profile) {

		if (!Utils.isEmpty(profile.getLinkType())
				&& !(profile.getLinkType().equals("ADSL") || profile.getLinkType().equals("3G"))) {

			if (profile.getLinkType().equals("Ethernet")) {

				try {
					JSONObject config = new JSONObject(profile.getConfig());
					JSONArray jArr = config.getJSONArray("wan");

					if (jArr.length() > 0) {

						for (int i = 0; i < jArr.length(); i++) {

							JSONObject currentJsonObj = jArr.getJSONObject(i);

							JSONObject typeObj = currentJsonObj.getJSONObject("type");
							String type = typeObj.getString("value");

							if (type.equals("ipoestatic")) {

								try {
									// A missing sub-object or flags array is caught per field and
									// counts as not editable.
									if (isEditableConfig(currentJsonObj.getJSONObject("ip").getJSONArray("flags"))) {
										return false;
									}
								} catch (JSONException e) {
								}
								try {
									if (isEditableConfig(currentJsonObj.getJSONObject("gwip").getJSONArray("flags"))) {
										return false;
									}
								} catch (JSONException e) {
								}
								try {
									if (isEditableConfig(currentJsonObj.getJSONObject("mask").getJSONArray("flags"))) {
										return false;
									}
								} catch (JSONException e) {
								}
								try {
									if (isEditableConfig(currentJsonObj.getJSONObject("dns_prim").getJSONArray("flags"))) {
										return false;
									}
								} catch (JSONException e) {
								}
								try {
									if (isEditableConfig(currentJsonObj.getJSONObject("dns_sec").getJSONArray("flags"))) {
										return false;
									}
								} catch (JSONException e) {
								}
							}
						}
					}

				} catch (JSONException e) {

				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns true at the first element equal to "editable"; elements that cannot be read are
	 * logged and skipped.
	 */
	public static boolean isEditableConfig(JSONArray flags) {

		for (int i = 0; i < flags.length(); i++) {
			try {
				if (flags.getString(i).equals("editable")) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Compares MACs case-sensitively and returns the first matching instance from the list, or
	 * null.
	 */
	private WifiClient isExistsMac(List<WifiClient> wcList, WifiClient wc) {

		for (WifiClient wc_ : wcList) {
			if (wc_.getMac().equals(wc.getMac())) {
				return wc_;
			}
		}

		return null;
	}

}
