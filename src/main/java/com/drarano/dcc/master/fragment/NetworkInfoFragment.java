/*
 * Shows the device's LAN, Wi-Fi, WAN IPv4/IPv6 and DNS-filtering state, all read through
 * dcc.readFromDaemon. LoadView does the reads and JSON parsing on a background thread.
 * getNetworkInfo fills the shared netInfo field from the Wi-Fi and WAN answers, then
 * getYandexModeInfo and getYandexModesDevicesCounts fill the filtering fields. On the UI thread,
 * onPostExecute copies those fields into the views through setViewValues and setYandexInfo. The
 * first load runs with a dialog, while pull-to-refresh and the activity's update button run a
 * second style that drives the activity's progress bar.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.NetworkInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.YandexRulesModel;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture reaches onRefresh. LoadView's background work
 * writes the fields below and the UI thread reads them after it finishes, so they hold the result
 * of the most recent load.
 */
public class NetworkInfoFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Value views filled by setViewValues; initView looks them up, so it must run after view is
	 * inflated.
	 */
	TextView lan_ip, lan_mac, ssid, securityTxt, wan_conn_status,
			wanv6_conn_status, wan_conn_type, wanv6_conn_type, wan_conn_ipTxt,
			lanIpv6Txt, portStatusTxt;
	/**
	 * Row containers that setViewValues shows or hides so that rows without data disappear;
	 * mainLayout is made visible only after a load produces netInfo.
	 */
	LinearLayout mainLayout, updateImageView, wan_conn_ip_layout, wanv6_type_layout,
			wan_conn_status_layout, wanv6_conn_status_layout, wan_type_layout, lanIpV6Layout;
	CardView wanIpv4Card, wanIpv6Card;
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Created only when the Wi-Fi answer is non-empty; an empty answer leaves the field as it was,
	 * so null on the first load leads to the no-connection dialog, while a later failed refresh
	 * keeps the previous values.
	 */
	NetworkInfo netInfo;
	View view;
	/**
	 * Interfaces that have a port and are not bridges; getInterfacesInfo rebuilds the list and
	 * getWanConnInfo walks it.
	 */
	private ArrayList<IfaceInfo> ifacesInfoList;
	/**
	 * isWanPortConnected comes from the status of the WAN entry in request 129; yandexModeState
	 * and yandexDefaultMode come from request 179, and a null yandexDefaultMode skips the
	 * filtering section.
	 */
	boolean isWanPortConnected, yandexModeState;
	String yandexDefaultMode;
	/**
	 * Per-mode device tallies, reset on each counting pass: devices with an explicit mode from
	 * DHCP reservations, plus the known devices without a reservation, which are added to the
	 * default mode.
	 */
	int safeModeDevicesCount, childModeDevicesCount, offModeDevicesCount;
	/**
	 * knownIpMacList holds the devices from request 187 and rulesModels holds the DHCP
	 * reservations; checkCounts matches them by IP and MAC.
	 */
	ArrayList<YandexRulesModel> knownIpMacList = new ArrayList<>(), rulesModels = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The toolbar and header belong to the hosting activity, so they are set again each time
		// the view is created.
		mainActivity.toolbar.setVisibility(View.VISIBLE);
		mainActivity.mainHeaderTxt.setText(res.getString(R.string.net_info));
		view = inflater.inflate(R.layout.info_network_fragment, container,
				false);

		// Must run before LoadView, because onPreExecute and onPostExecute use mSwipeRefreshLayout
		// and the views that initView looks up.
		initView();
		// Style 0 is the first load, shown with a modal dialog; refreshes use style 1.
		new LoadView(0).execute((Void[]) null);

		return view;
	}

	private void initView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_net);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mainActivity, R.color.login_bg));
		// The update button lives in the activity, so this listener is attached again on each view
		// creation.
		mainActivity.updateImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipped while the swipe spinner is active, so this button does not start a
				// second style 1 load on top of a running one.
				if (!mSwipeRefreshLayout.isRefreshing()) {
					// Stays hidden until onPostExecute shows it again, so it cannot be pressed
					// during the load.
					mainActivity.updateImageView.setVisibility(View.GONE);
					new LoadView(1).execute((Void[]) null);
				}
			}
		});
		mainLayout = (LinearLayout) view.findViewById(R.id.main_net_info_layout);
		wan_conn_ip_layout = (LinearLayout) view.findViewById(R.id.wan_conn_ip);
		lan_ip = (TextView) view.findViewById(R.id._lan_ip);
		lan_mac = (TextView) view.findViewById(R.id._lan_mac);
		ssid = (TextView) view.findViewById(R.id._ssid);
		wan_conn_status = (TextView) view.findViewById(R.id._wan_conn_status);
		wan_conn_type = (TextView) view.findViewById(R.id._wan_conn_type);
		securityTxt = (TextView) view.findViewById(R.id.net_status_security_txt);
		wan_conn_ipTxt = (TextView) view.findViewById(R.id._wan_conn_ip_txt);
		wan_type_layout = (LinearLayout) view.findViewById(R.id.wan_conn_type);
		wan_conn_status_layout = (LinearLayout) view.findViewById(R.id.wan_conn_status);
		wanIpv4Card = (CardView) view.findViewById(R.id.wan_ipv4_card);
		wanIpv6Card = (CardView) view.findViewById(R.id.wan_ipv6_card);

		lanIpV6Layout = (LinearLayout) view.findViewById(R.id.lan_ip_v6);
		lanIpv6Txt = (TextView) view.findViewById(R.id._lan_ip_v6);
		wanv6_conn_status = (TextView) view.findViewById(R.id._wanv6_conn_status);
		wanv6_conn_type = (TextView) view.findViewById(R.id._wanv6_conn_type);
		wanv6_type_layout = (LinearLayout) view.findViewById(R.id.wanv6_conn_type);
		wanv6_conn_status_layout = (LinearLayout) view.findViewById(R.id.wanv6_conn_status);
	}

	/**
	 * The Wi-Fi answer creates netInfo and the WAN parsers write into that object, so they run
	 * only after it exists. An empty WAN answer leaves the LAN IP and all WAN fields unset on the
	 * new object.
	 */
	private void getNetworkInfo(String wifiJson, String wanJson) {
		if (!Utils.isEmpty(wifiJson)) {
			netInfo = new NetworkInfo();
			getSsidBssid(wifiJson);
			if (!Utils.isEmpty(wanJson)) {
				getInterfacesInfo(wanJson);
				getWanConnInfo(wanJson);
			}
		}
	}

	/**
	 * Reads only the first entry of the mbssid array. The three setters run only after all three
	 * reads succeed, so a missing key or malformed JSON leaves SSID, BSSID and AuthMode all unset.
	 */
	private void getSsidBssid(String json) {
		if (!Utils.isEmpty(json)) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				String ssid = jsonObj.getJSONArray("mbssid").getJSONObject(0)
						.getString("SSID");
				String lanMac = jsonObj.getJSONArray("mbssid").getJSONObject(0)
						.getString("BSSID");
				String security = jsonObj.getJSONArray("mbssid").getJSONObject(0)
						.getString("AuthMode");
				netInfo.setSsid(ssid);
				netInfo.setLanMac(lanMac);
				netInfo.setSecurity(security);
			} catch (JSONException e) {

			}
		}
	}

	private void getInterfacesInfo(String js) {
	    // Replaced before parsing, so a malformed answer leaves an empty list rather than the
	    // previous one.
	    ifacesInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(js).getJSONObject("iface_names");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonOb = jsonObject.getJSONObject(key);
                IfaceInfo ifaceInfo = new IfaceInfo();
                ifaceInfo.setIfaceKey(key);
                // A missing type stays empty, so that interface still passes the bridge filter
                // below.
                String type = "";
                try {
                    type = jsonOb.getString("type");
                    ifaceInfo.setIfaceType(type);
                } catch (JSONException e) {}
                try {
                    String port = jsonOb.getString("port");
                    ifaceInfo.setIfacePort(port);
                } catch (JSONException e) {
                    // Interfaces without a port key are dropped completely.
                    continue;
                }
                // For example, an entry with type bridge and a port is skipped, while one with
                // type ip and a port is kept.
                if (!type.equals("bridge")) {
                    ifacesInfoList.add(ifaceInfo);
                }
            }
        } catch (JSONException e) {}
    }

	/**
	 * For each listed interface, reads the LAN addresses from the LAN interface's own service
	 * entry, then scans that interface's services for the IPv4 gateway (gwif true) and the IPv6
	 * gateway (gwifv6 true) and writes what it finds into netInfo. A service that matches later
	 * overwrites values from an earlier one. A JSONException from any required lookup ends the
	 * whole scan but keeps what was already written.
	 */
	private void getWanConnInfo(String jsonStr) {
		String wanIp = "";
		if (!Utils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				try {
					// Called for its side effect: it queries the port table and sets
					// isWanPortConnected, which setViewValues reads.
					getIface();
					for (int i = 0; i < ifacesInfoList.size(); i++) {
					    String ifaceName = ifacesInfoList.get(i).getIfaceKey();
                        String wanConnError = "";
                        // Utils.getLanIface gives the LAN interface key, and its services entry is
                        // keyed by the same name, so lanIface is used twice in the lookup below.
                        String lanIface = Utils.getLanIface(jsonStr);
                        JSONObject ifNodeJsonObj = jsonObj.getJSONObject("iface_names").getJSONObject(ifaceName);
                        JSONObject jsOb = ifNodeJsonObj.getJSONObject("services");
                        JSONObject jsObLan = jsonObj.getJSONObject("iface_names")
                                .getJSONObject(lanIface).getJSONObject("services")
                                .getJSONObject(lanIface);
                        try {
                            netInfo.setLanIp(jsObLan.getString("ip"));
                        } catch (JSONException e) {}
                        try {
                            netInfo.setLanIpv6(jsObLan.getString("ipv6"));
                        } catch (JSONException e) {}
                        Iterator<String> jsKeys = jsOb.keys();
                        // Each interface starts with the localized no-connection text, so a
                        // gateway service without connection_status shows that text.
                        String wanConnStatus = res.getString(R.string._no_conn);
                        while (jsKeys.hasNext()) {
                            String key = jsKeys.next();
                            JSONObject j = jsOb.getJSONObject(key);
                            // Only services that carry gwif are checked for IPv4. A gwif of false
                            // skips this block, but the same service can still match gwifv6 below.
                            if (j.has("gwif")) {
                                String wanType = "";
                                String type = "";
                                String tunnelType = "";
                                // optString gives an empty string when port is missing, and
                                // getConnTypeByType then treats it as not usb.
                                String port = ifNodeJsonObj.optString("port");
                                if (j.getBoolean("gwif")) {
                                    try {
                                        wanIp = j.getString("ip");
                                    } catch (JSONException e) {}
                                    try {
                                        wanConnStatus = j.getString("connection_status");
                                    } catch (JSONException e) {}
                                    try {
                                        wanType = j.getString("contype");
                                    } catch (JSONException e) {}
                                    try {
                                        type = j.getString("type");
                                    } catch (JSONException e) {}
                                    try {
                                        wanConnError = j.getString("ppp_state");
                                    } catch (JSONException e) {}
                                    // Tunnel entries override the base values: each tunnel's
                                    // contype replaces wanType, and the tunnel flagged gwif
                                    // replaces the status, PPP state and IP. A gateway tunnel
                                    // without ip sets wanIp to null, which hides the IP row.
                                    if (j.has("tunnels")) { // Проверка на vpn
                                        JSONObject jsTunnel = j.getJSONObject("tunnels");
                                        Iterator<String> jKeys = jsTunnel.keys();
                                        while (jKeys.hasNext()) {
                                            String jsKey = jKeys.next();
                                            JSONObject js = jsTunnel.getJSONObject(jsKey);
                                            if (js.has("type")) {
                                                // With several tunnels, the last one that has a type
                                                // wins.
                                                tunnelType = js.getString("type");
                                            }
                                            try {
                                                wanType = js.getString("contype");
                                            } catch (JSONException e) {
                                            }
                                            if (js.has("gwif") && js.getBoolean("gwif")) {
                                                try {
                                                    wanConnStatus = js.getString("connection_status");
                                                } catch (JSONException e) {}
                                                try {
                                                    wanConnError = j.getString("ppp_state");
                                                } catch (JSONException e) {}
                                                try {
                                                    wanIp = js.getString("ip");
                                                } catch (JSONException e) {
                                                    wanIp = null;
                                                }
                                            }
                                        }
                                    }
                                    // Without contype the key is derived from type, dhcp, tunnel
                                    // type and port; for example, type ppp on port usb gives 3g.
                                    if (Utils.isEmpty(wanType)) { // если нет значения contype
                                        wanType = getConnTypeByType(type, j, tunnelType, port);
                                    }
                                    netInfo.setWanConnType(getWanType(wanType));
                                    netInfo.setWanConnStatus(wanConnStatus);
                                    netInfo.setWanIp(wanIp);
                                    // ppp_state codes 1 to 4 and 100 map to localized reasons and
                                    // any other non-empty code shows the unknown-status text; an
                                    // empty state sets no error.
                                    if (!Utils.isEmpty(wanConnError)) {
                                        if (wanConnError.equals("1")) {
                                            netInfo.setWanConnError(
                                                    res.getString(R.string.wanStatusServerNotAvailable));
                                        } else if (wanConnError.equals("2")) {
                                            netInfo.setWanConnError(
                                                    res.getString(R.string.wanStatusPeerNegotiationFailed));
                                        } else if (wanConnError.equals("3")) {
                                            netInfo.setWanConnError(res.getString(R.string.wanStatusPeerNotResponding));
                                        } else if (wanConnError.equals("4")) {
                                            netInfo.setWanConnError(res.getString(R.string.wanStatusAuthFailed));
                                        } else if (wanConnError.equals("100")) {
                                            netInfo.setWanConnError(res.getString(R.string.wanStatusRtNotSameNet));
                                        } else {
                                            netInfo.setWanConnError(res.getString(R.string.wanStatusUnknown));
                                        }
                                    }
                                }
                            }
                            // The IPv6 gateway is handled like IPv4 but only its status and type
                            // are recorded; the IPv6 address shown comes from the LAN ipv6 field
                            // read above.
                            if (j.has("gwifv6") && j.getBoolean("gwifv6")) {
                                String wanv6Type = "";
                                String wanv6Contype = "";
                                String port = "";
                                String tunnelType = "";
                                try {
                                    netInfo.setWanv6ConnStatus(j.getString("connection_status"));
                                } catch (JSONException e) {}
                                try {
                                    // Unlike the IPv4 branch, a missing port here keeps the empty
                                    // default through the caught exception.
                                    port = ifNodeJsonObj.getString("port");
                                } catch (JSONException e) {}
                                try {
                                    wanv6Contype = j.getString("contype");
                                } catch (JSONException e) {}
                                try {
                                    wanv6Type = j.getString("type");
                                } catch (JSONException e) {}
                                if (j.has("tunnels")) {
                                    JSONObject jsTunnel = j.getJSONObject("tunnels");
                                    Iterator<String> jKeys = jsTunnel.keys();
                                    while (jKeys.hasNext()) {
                                        String jsKey = jKeys.next();
                                        JSONObject js = jsTunnel.getJSONObject(jsKey);
                                        if (js.has("type")) {
                                            tunnelType = js.getString("type");
                                        }
                                        try {
                                            wanv6Contype = js.getString("contype");
                                        } catch (JSONException e) {}
                                    }
                                }
                                if (Utils.isEmpty(wanv6Contype)) {
                                    wanv6Contype = getConnTypeByType(wanv6Type, j, tunnelType, port);
                                }
                                netInfo.setWanv6ConnType(getWanType(wanv6Contype));
                            }
                        }
                    }
				} catch (JSONException e) {

				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Builds a type key for a service that has no contype. With a tunnel type, the dhcp flag gives
	 * the prefix and the tunnel gives the suffix: dhcp true with l2tp gives dynl2tp, and no dhcp
	 * key gives statl2tp. A dhcp key that is false adds no prefix, so the result is just l2tp,
	 * which getWanType returns unchanged. Without a tunnel type, the service type and port decide,
	 * and an unlisted type gives an empty string.
	 */
	private String getConnTypeByType(String type, JSONObject json, String typeFromTunnels, String port) {
		String contype = "";
		if (!Utils.isEmpty(typeFromTunnels)) {
			if (json.has("dhcp")) {
				try {
					if (json.getBoolean("dhcp")) {
						contype = "dyn";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else contype = "stat";
			// Tunnel types other than pptp, l2tp and ppp leave only the prefix, for example dyn.
			switch (typeFromTunnels) {
				case "pptp": contype += "pptp";
					break;
				case "l2tp": contype += "l2tp";
					break;
				case "ppp": contype += "pppoe";
					break;
			}
		} else {
			switch (type) {
				// A usb port marks a modem link: ppp over usb gives 3g and ip over usb gives lte.
				case "ppp": contype = port.equalsIgnoreCase("usb") ? "3g" : "pppoe";
					break;
				case "pppdual": contype = "pppoedual";
					break;
				case "ip":
					if (port.equalsIgnoreCase("usb")) contype = "lte";
					else {
						// A dhcp key that is true gives dynamic, one that is false leaves the
						// empty string, and no key at all gives static; the ipv6 case follows the
						// same rule with the v6 names.
						if (json.has("dhcp")) {
							try {
								if (json.getBoolean("dhcp")) {
									contype = "dynamic";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else contype = "static";
					}
					break;
				case "ipv6":
					if (json.has("dhcp")) {
						try {
							if (json.getBoolean("dhcp")) {
								contype = "dynamicv6";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else contype = "staticv6";
					break;
				case "pppv6": contype = "pppoev6";
					break;
			}
		}
		return contype;
	}

	/**
	 * Maps type keys to localized names. Only the ten keys listed are translated; others such as
	 * 3g, lte, dynamicv6 or pppoev6 pass through as raw text. The argument must not be null, since
	 * equals is called on it.
	 */
	private String getWanType(String wanType) {
		if (wanType.equals("dynamic")) {
			wanType = res.getString(R.string._dynamic);
		} else if (wanType.equals("static")) {
			wanType = res.getString(R.string._static);
		} else if (wanType.equals("pppoe")) {
			wanType = res.getString(R.string._pppoe);
		} else if (wanType.equals("dynpptp")) {
			wanType = res.getString(R.string._dynpptp);
		} else if (wanType.equals("statpptp")) {
			wanType = res.getString(R.string._statpptp);
		} else if (wanType.equals("dynpppoe")) {
			wanType = res.getString(R.string._dynpppoe);
		} else if (wanType.equals("statpppoe")) {
			wanType = res.getString(R.string._statpppoe);
		} else if (wanType.equals("pppoedual")) {
			wanType = res.getString(R.string._pppoedual);
		} else if (wanType.equals("statl2tp")) {
			wanType = res.getString(R.string._statl2tp);
		} else if (wanType.equals("dynl2tp")) {
			wanType = res.getString(R.string._dynl2tp);
		}
		return wanType;
	}

	/**
	 * Queries request 129 and returns the iface of the first entry flagged is_wan, storing that
	 * entry's status in isWanPortConnected. Returns null when the answer is empty, malformed or
	 * has no WAN entry, and isWanPortConnected then keeps its previous value.
	 */
	private String getIface() {
		String json = dcc
				.readFromDaemon(username, password, ipAddress, 129);
		if (!Utils.isEmpty(json)) {
			try {
				JSONObject jsObj = new JSONObject(json);
				Iterator<String> jsKeys = jsObj.keys();
				while (jsKeys.hasNext()) {
					String key = jsKeys.next();
					if (jsObj.getJSONObject(key).has("is_wan") &&
							jsObj.getJSONObject(key).getBoolean("is_wan")) {
						isWanPortConnected = jsObj.getJSONObject(key).getBoolean("status");
						return jsObj.getJSONObject(key).getString("iface");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fills the per-mode counters in two passes. Request 187 gives the known devices, and the DHCP
	 * reservations of the LAN interface in the WAN answer give the devices with an explicit mode.
	 * checkCounts then adds the known devices without a reservation to the default mode. It is
	 * called only after getYandexModeInfo has set yandexDefaultMode.
	 */
	private void getYandexModesDevicesCounts(String wanJsonStr) {
        // Reset so that a refresh does not add to the numbers from the previous load.
        safeModeDevicesCount = childModeDevicesCount = offModeDevicesCount = 0;
        String nbJson = dcc.readFromDaemon(username, password, ipAddress, 187);
        if (!Utils.isEmpty(nbJson)) {
            // Replaced only on a non-empty answer; an empty one keeps the list from the last load.
            knownIpMacList = new ArrayList<>();
            try {
                JSONArray jsArr = new JSONArray(nbJson);
                for (int i = 0; i < jsArr.length(); i++) {
                    YandexRulesModel yandexRulesModel = new YandexRulesModel();
                    try {
                        yandexRulesModel.setIpAddress(jsArr.getJSONObject(i).getString("ip"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        yandexRulesModel.setMacAddress(jsArr.getJSONObject(i).getString("mac"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Known devices get an empty mode; only their IP and MAC matter for matching.
                    yandexRulesModel.setProtectionMode("");
                    knownIpMacList.add(yandexRulesModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		if (!Utils.isEmpty(wanJsonStr)) {
			try {
				JSONObject wanJson = new JSONObject(wanJsonStr);
				String lanIface = Utils.getLanIface(wanJsonStr);
				JSONArray reservedArray = wanJson.getJSONObject("iface_names").
						getJSONObject(lanIface).getJSONObject("services").
						getJSONObject(lanIface).getJSONObject("dhcpd").getJSONArray("reserved");
                rulesModels = new ArrayList<>();
				for (int i = 0; i < reservedArray.length(); i++) {
                    YandexRulesModel yandexRulesModel = new YandexRulesModel();
                    try {
                        yandexRulesModel.setIpAddress(reservedArray.getJSONObject(i).getString("ip"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        yandexRulesModel.setMacAddress(reservedArray.getJSONObject(i).getString("mac"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					// Stays empty when mode is missing, so the entry is stored but counted under
					// no mode.
					String mode = "";
					try {
                        mode = reservedArray.getJSONObject(i).getString("mode");
                        yandexRulesModel.setProtectionMode(mode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					switch (mode) {
						case "safe": safeModeDevicesCount++;
							break;
						case "child": childModeDevicesCount++;
							break;
						case "off": offModeDevicesCount++;
							break;
					}
					try {
                        yandexRulesModel.setName(reservedArray.getJSONObject(i).getString("name"));
                    } catch (JSONException e) {
					    e.printStackTrace();
					    yandexRulesModel.setName("");
                    }
                    rulesModels.add(yandexRulesModel);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whenever the WAN answer is non-empty, even if the reservation lookup failed; in
			// that case rulesModels still holds the previous load's list.
			checkCounts();
		}
	}

	/**
	 * Starts from the number of known devices and subtracts one for each reservation with the same
	 * IP and MAC, leaving the devices that follow the default mode. For example, 5 known devices
	 * with 2 reserved leave 3, and with default child the child counter grows by 3. A known device
	 * that matches two reservations is subtracted twice.
	 */
	private void checkCounts () {
	    int defaultCount = knownIpMacList.size();
        // With no reservations, every known device counts toward the default mode.
        if (rulesModels.size() != 0) {
            for (YandexRulesModel y : knownIpMacList) {
                for (YandexRulesModel elem : rulesModels) {
                    if (y.isEqualsOnlyIpMac(elem)) defaultCount--;
                }
            }
        }
        switch (yandexDefaultMode) {
            case "safe": safeModeDevicesCount += defaultCount;
                break;
            case "child": childModeDevicesCount += defaultCount;
                break;
            case "off": offModeDevicesCount += defaultCount;
                break;
        }
    }

	/**
	 * Reads request 179 for the enabled flag and the default mode. Each key is read on its own, so
	 * a missing enabled key still lets default be set, and the other way round. On an empty or
	 * malformed answer both fields keep their earlier values.
	 */
	private void getYandexModeInfo() {
		String yandexModeJsonStr = dcc.readFromDaemon(username, password, ipAddress, 179);
		if (!Utils.isEmpty(yandexModeJsonStr)) {
			try {
				JSONObject yandexModeJson = new JSONObject(yandexModeJsonStr);
				try {
					yandexModeState = yandexModeJson.getBoolean("enabled");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					yandexDefaultMode = yandexModeJson.getString("default");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread after a load that produced netInfo. Each WAN IPv4 row is shown only
	 * when its value is non-empty, and any row shown also shows the IPv4 card. The card is never
	 * hidden here, so otherwise it keeps the state given by the layout or an earlier load.
	 */
	public void setViewValues() {
		lan_ip.setText(netInfo.getLanIp());
		lan_mac.setText(netInfo.getLanMac());
		securityTxt.setText(netInfo.getSecurity());
		ssid.setText(netInfo.getSsid());
		// ipv6
		if (!Utils.isEmpty(netInfo.getLanIpv6())) {
			lanIpV6Layout.setVisibility(View.VISIBLE);
			lanIpv6Txt.setText(netInfo.getLanIpv6());
		} else lanIpV6Layout.setVisibility(View.GONE);
		if (!Utils.isEmpty(netInfo.getWanConnType())) {
		    wan_type_layout.setVisibility(View.VISIBLE);
			wanIpv4Card.setVisibility(View.VISIBLE);
			String wanType = netInfo.getWanConnType();
			// The PPP error text is appended to the type, for example the PPPoE name followed by
			// "; " and the reason.
			if (!Utils.isEmpty(netInfo.getWanConnError())) {
				wanType += "; " + netInfo.getWanConnError();
			}
			wan_conn_type.setText(wanType);
		} else wan_type_layout.setVisibility(View.GONE);
		if (!Utils.isEmpty(netInfo.getWanIp())) {
			wan_conn_ip_layout.setVisibility(View.VISIBLE);
			wanIpv4Card.setVisibility(View.VISIBLE);
			wan_conn_ipTxt.setText(netInfo.getWanIp());
		} else wan_conn_ip_layout.setVisibility(View.GONE);
		if (!Utils.isEmpty(netInfo.getWanConnStatus())) {
			wan_conn_status_layout.setVisibility(View.VISIBLE);
			wanIpv4Card.setVisibility(View.VISIBLE);
			// A disconnected WAN port replaces any reported status with the cable text and leaves
			// the IP row as set above.
			if (!isWanPortConnected) {
				wan_conn_status.setText(res.getString(R.string.cabel_conn_status));
			} else if (netInfo.getWanConnStatus().equalsIgnoreCase("Connected")) {
				wan_conn_status.setText(res.getString(R.string.wan_conn_status_connected));
			} else if (netInfo.getWanConnStatus().equalsIgnoreCase("Connecting")) {
				// While connecting or disconnected, the IP row is hidden even if an address was
				// reported.
				wan_conn_ip_layout.setVisibility(View.GONE);
				wan_conn_status.setText(res.getString(R.string.wan_conn_status_connecting));
			} else if (netInfo.getWanConnStatus().equalsIgnoreCase("Disconnected")) {
				wan_conn_ip_layout.setVisibility(View.GONE);
				wan_conn_status.setText(res.getString(R.string.wan_conn_status_disconnected));
			} else {
				// A status text that is not recognized hides the whole status row.
				wan_conn_status_layout.setVisibility(View.GONE);
			}
		} else wan_conn_status_layout.setVisibility(View.GONE);
		// An empty IPv6 status shows the disconnected text. A status that is not recognized hides
		// the status row, which the type block below shows again when a type is known.
		if (!Utils.isEmpty(netInfo.getWanv6ConnStatus())) {
			String statV6 = netInfo.getWanv6ConnStatus();
			if (statV6.equalsIgnoreCase("Connected")) {
				wanv6_conn_status.setText(res.getString(R.string.wan_conn_status_connected));
			} else if (statV6.equalsIgnoreCase("Connecting")) {
				wanv6_conn_status.setText(res.getString(R.string.wan_conn_status_connecting));
			} else if (statV6.equalsIgnoreCase("Disconnected")) {
				wanv6_conn_status.setText(res.getString(R.string.wan_conn_status_disconnected));
			} else wanv6_conn_status_layout.setVisibility(View.GONE);
		} else wanv6_conn_status.setText(res.getString(R.string.wan_conn_status_disconnected));
		// A known IPv6 type is what makes the IPv6 card and both of its rows visible.
		if (!Utils.isEmpty(netInfo.getWanv6ConnType())) {
            wanIpv6Card.setVisibility(View.VISIBLE);
		    wanv6_conn_status_layout.setVisibility(View.VISIBLE);
		    wanv6_type_layout.setVisibility(View.VISIBLE);
			wanv6_conn_type.setText(netInfo.getWanv6ConnType());
		} else wanv6_type_layout.setVisibility(View.GONE);
	}

	/**
	 * Looks up its views on each call and fills the filtering section from the fields set in the
	 * background. When filtering is disabled, the default-mode text is hidden but still set; a
	 * default mode that is not listed gives an empty text.
	 */
	private void setYandexInfo() {
		TextView yandexStatTxt = (TextView) view.findViewById(R.id.is_enabled_txt);
		TextView defaultModeTxt = (TextView) view.findViewById(R.id.default_mode_txt);
		TextView safeModeCountTxt = (TextView) view.findViewById(R.id.safe_mode);
		TextView childModeCountTxt = (TextView) view.findViewById(R.id.child_mode);
		TextView offModeCountTxt = (TextView) view.findViewById(R.id.off_mode);
		String modeStr;
		if (yandexModeState) {
			modeStr = res.getString(R.string.enabled) + " " + res.getString(R.string.default_mode) + ":";
			defaultModeTxt.setVisibility(View.VISIBLE);
		} else {
			modeStr = res.getString(R.string.disabled);
			defaultModeTxt.setVisibility(View.GONE);
		}
		String defMode = "";
		switch (yandexDefaultMode) {
			case "safe": defMode = res.getString(R.string.safe) + ".";
				break;
			case "child": defMode = res.getString(R.string.child) + ".";
				break;
			case "off": defMode = res.getString(R.string.protection_off) + ".";
				break;
		}
		defaultModeTxt.setText(defMode);
		yandexStatTxt.setText(modeStr);
		safeModeCountTxt.setText(setDevicesCountToTextView(safeModeDevicesCount));
		childModeCountTxt.setText(setDevicesCountToTextView(childModeDevicesCount));
		offModeCountTxt.setText(setDevicesCountToTextView(offModeDevicesCount));
	}

	/**
	 * A count of 0 uses the zero-form word, 1 the singular, and any other count, negatives
	 * included, the plural form; for example, 3 gives "3 " followed by the devices_more text.
	 */
	private String setDevicesCountToTextView (int count) {
		String s = "";
		switch (count) {
			case 0: s = count + " " + res.getString(R.string.devices_zero);
				break;
			case 1: s = count + " " + res.getString(R.string.device);
				break;
			default: s = count + " " + res.getString(R.string.devices_more);
				break;
		}
		return s;
	}
	/**
	 * Runs the daemon queries and parsing off the UI thread and updates the views in
	 * onPostExecute. style selects the feedback: 0 shows a cancellable dialog and pauses one
	 * second after loading, and 1 drives the activity's progress bar and the swipe spinner.
	 */
	class LoadView extends AsyncTask<Void, Integer, Void> {
		private CustomProgressDialog progress = null;
		int style;

		public LoadView(int style) {
			this.style = style;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The answer to request 35 is parsed as wifiJson and the answer to request 1 as
			// wanJson; the WAN answer is used again for the device counts.
			String wifiJson = dcc
					.readFromDaemon(username, password, ipAddress, 35);
			String wanJson = dcc
					.readFromDaemon(username, password, ipAddress, 1);
			getNetworkInfo(wifiJson, wanJson);
			getYandexModeInfo();
			// Without an answer for 179 the DNS-filtering block keeps its empty values.
			if (!Utils.isNull(yandexDefaultMode)) {
				getYandexModesDevicesCounts(wanJson);
			}
			if (style == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else {
				// Publishes 0 to 99 with 10 ms pauses, about one second, so the bar fills after
				// the data has already loaded; onPostExecute then resets it to 0.
				for (int i = 0; i < 100; i++) {
					publishProgress(i);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (style == 0) {
				// progress exists only for style 0, where onPreExecute creates it.
				progress.dismiss();
			} else if (style == 1) {
				mainActivity.progressBarLayout.setVisibility(View.GONE);
				mainActivity.progressBar.setProgress(0);
				mSwipeRefreshLayout.setRefreshing(false);
			}
			mainActivity.updateImageView.setVisibility(View.VISIBLE);
			// netInfo decides between filling the views and showing the no-connection dialog;
			// after a failed refresh, a netInfo from an earlier load is still shown.
			if (!Utils.isNull(netInfo)) {
				mainLayout.setVisibility(View.VISIBLE);
				setViewValues();
				if (!Utils.isNull(yandexDefaultMode)) {
					setYandexInfo();
				}
			} else DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device),
					mainActivity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (style == 0) {
				progress = new CustomProgressDialog(mainActivity,
						res.getString(R.string.loading));
				progress.setCancelable(true);
				progress.show();
			}
			else if (style ==1 ) {
				mSwipeRefreshLayout.setRefreshing(true);
				mainActivity.progressBarLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the loop index from doInBackground, 0 to 99.
			mainActivity.progressBar.setProgress(values[0]);
		}
	}

	@Override
	public void onRefresh() {
		mainActivity.updateImageView.setVisibility(View.GONE);
		new LoadView(1).execute((Void[]) null);
	}

	@Override
	public void onPause() {
		super.onPause();
		mainActivity.updateImageView.setVisibility(View.GONE);
	}
}
