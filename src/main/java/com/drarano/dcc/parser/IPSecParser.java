/*
 * Turns a JSON response body into an IPsecData for the first tunnel in the "ipsec" object's
 * "tunnels" array, or returns null. The base object, the "ipsec" object, the tunnels array and its
 * first element must all parse, or parsing stops with null. After that, each tunnel field is read
 * in its own try block, so a missing or mistyped field only leaves its setter uncalled. The "nets"
 * and "status" arrays become lists of IPsecNets and IPsecStatus in the same field-by-field way.
 */
package com.drarano.dcc.parser;

import com.drarano.dcc.data.IPsecData;
import com.drarano.dcc.data.IPsecNets;
import com.drarano.dcc.data.IPsecStatus;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPSecParser {

	/** method to parse json object into IPSec data */
	public static IPsecData parse(String jsonBody) {
		if (!Utils.isEmpty(jsonBody)) {
			IPsecData iPsecData = new IPsecData();
			// Declared outside the try so later blocks can read it; the catch below always
			// returns, so it is assigned whenever execution continues.
			JSONObject tunnelsJsonObject; 
			try {
				JSONObject baseObject = new JSONObject(jsonBody);
				JSONObject ipsecObject = baseObject.getJSONObject("ipsec");
				try {
					// "enable" is optional: if it is missing or not a boolean, enabled stays unset
					// and parsing goes on.
					boolean enabled = ipsecObject.getBoolean("enable");
					iPsecData.setEnabled(enabled);
				} catch (JSONException e) {
				}
				JSONArray tunnels = ipsecObject.getJSONArray("tunnels");
				 // Only element 0 is read, and later tunnels are ignored; an empty array throws
				 // here and the method returns null.
				 tunnelsJsonObject = tunnels.getJSONObject(0);
			} catch (JSONException e1) {
				// Reached when any of the required steps above fails: bad JSON, no "ipsec" object,
				// no "tunnels" array or no first object in it.
				e1.printStackTrace();
				return null;
			}
			try {
				String peer = tunnelsJsonObject.getString("peer");
				iPsecData.setPeer(peer);
			} catch (JSONException e) {
			}
			try {
				// getInt accepts a number or a numeric string; any other value throws and this
				// field is skipped.
				int my_ident = tunnelsJsonObject.getInt("my_ident");
				iPsecData.setMy_ident(my_ident);
			} catch (JSONException e) {
			}
			try {
				String my_ident_value = tunnelsJsonObject.getString("my_ident_value");
				iPsecData.setMy_ident_value(my_ident_value);
			} catch (JSONException e) {
			}
			try {
				String key = tunnelsJsonObject.getString("key");
				iPsecData.setKey(key);
			} catch (JSONException e) {
			}
			try {
				String iface = tunnelsJsonObject.getString("iface");
				iPsecData.setIface(iface);
			} catch (JSONException e) {
			}
			try {
				String nat_t = tunnelsJsonObject.getString("nat_t");
				iPsecData.setNat_t(nat_t);
			} catch (JSONException e) {
			}
			try {
				String exchange_mode = tunnelsJsonObject.getString("exchange_mode");
				iPsecData.setExchange_mode(exchange_mode);
			} catch (JSONException e) {
			}
			try {
				int dpd_delay = tunnelsJsonObject.getInt("dpd_delay");
				iPsecData.setDpd_delay(dpd_delay);
			} catch (JSONException e) {
			}
			try {
				int dpd_maxfail = tunnelsJsonObject.getInt("dpd_maxfail");
				iPsecData.setDpd_maxfail(dpd_maxfail);
			} catch (JSONException e) {
			}
			try {
				int tcpmss = tunnelsJsonObject.getInt("tcpmss");
				iPsecData.setTcpmss(tcpmss);
			} catch (JSONException e) {
			}
			try {
				int tcpmss_value = tunnelsJsonObject.getInt("tcpmss_value");
				iPsecData.setTcpmss_value(tcpmss_value);
			} catch (JSONException e) {
			}
			try {
				boolean anonymous = tunnelsJsonObject.getBoolean("anonymous");
				iPsecData.setAnonymous(anonymous);
			} catch (JSONException e) {
			}
			try {
				boolean alg = tunnelsJsonObject.getBoolean("alg");
				iPsecData.setAlg(alg);
			} catch (JSONException e) {
			}
			try {
				String hash = tunnelsJsonObject.getString("hash");
				iPsecData.setHash(hash);
			} catch (JSONException e) {
			}
			try {
				String dhgroup = tunnelsJsonObject.getString("dhgroup");
				iPsecData.setDhgroup(dhgroup);
			} catch (JSONException e) {
			}
			try {
				int remote_lifetime = tunnelsJsonObject.getInt("remote_lifetime");
				iPsecData.setRemote_lifetime(remote_lifetime);
			} catch (JSONException e) {
			}
			try {
				String alg_ph2 = tunnelsJsonObject.getString("alg_ph2");
				iPsecData.setAlg_ph2(alg_ph2);
			} catch (JSONException e) {
			}
			try {
				String auth_alg = tunnelsJsonObject.getString("auth_alg");
				iPsecData.setAuth_alg(auth_alg);
			} catch (JSONException e) {
			}
			try {
				boolean enable_pfs = tunnelsJsonObject.getBoolean("enable_pfs");
				iPsecData.setEnable_pfs(enable_pfs);
			} catch (JSONException e) {
			}
			try {
				String pfsgroup = tunnelsJsonObject.getString("pfsgroup");
				iPsecData.setPfsgroup(pfsgroup);
			} catch (JSONException e) {
			}
			try {
				String sainfo_lifetime = tunnelsJsonObject.getString("sainfo_lifetime");
				iPsecData.setSainfo_lifetime(sainfo_lifetime);
			} catch (JSONException e) {
			}
			// If "nets" is missing, setiPsecNets is never called. If any element is not an object,
			// getJSONObject throws and the whole list is dropped, including entries already built.
			try {
				JSONArray nets = tunnelsJsonObject.getJSONArray("nets");
				List<IPsecNets> netList = new ArrayList<IPsecNets>();
				for (int i = 0; i < nets.length(); i++) {
					IPsecNets iPsecNets = new IPsecNets();
					JSONObject netsJsonObj = nets.getJSONObject(i);
					try {
						String dest = netsJsonObj.getString("dest");
						iPsecNets.setDest(dest);
					} catch (JSONException e) {
					}
					try {
						String source = netsJsonObj.getString("source");
						iPsecNets.setSource(source);
					} catch (JSONException e) {
					}
					// Each entry is added even if both dest and source were missing, so the list
					// length matches the JSON array.
					netList.add(iPsecNets);
				}
				iPsecData.setiPsecNets(netList);
			} catch (JSONException e) {
			}
			// Works like the nets block: a missing array or a non-object element means
			// setiPsecStatuses is never called.
			try {
				JSONArray nets = tunnelsJsonObject.getJSONArray("status");
				List<IPsecStatus> netList = new ArrayList<IPsecStatus>();
				for (int i = 0; i < nets.length(); i++) {
					IPsecStatus iPsecStatus = new IPsecStatus();
					JSONObject statusJsonObj = nets.getJSONObject(i);
					try {
						int state = statusJsonObj.getInt("state");
						iPsecStatus.setState(state);
					} catch (JSONException e) {
					}
					try {
						int time = statusJsonObj.getInt("time");
						iPsecStatus.setTime(time);
					} catch (JSONException e) {
					}
					try {
						int packets_in = statusJsonObj.getInt("packets_in");
						iPsecStatus.setPackets_in(packets_in);
					} catch (JSONException e) {
					}
					try {
						int packets_out = statusJsonObj.getInt("packets_out");
						iPsecStatus.setPackets_out(packets_out);
					} catch (JSONException e) {
					}
					try {
						int bytes_in = statusJsonObj.getInt("bytes_in");
						iPsecStatus.setBytes_in(bytes_in);
					} catch (JSONException e) {
					}
					try {
						int bytes_out = statusJsonObj.getInt("bytes_out");
						iPsecStatus.setBytes_out(bytes_out);
					} catch (JSONException e) {
					}
					try {
						int left_ip = statusJsonObj.getInt("left_ip");
						iPsecStatus.setLeft_ip(left_ip);
					} catch (JSONException e) {
					}
					try {
						int right_ip = statusJsonObj.getInt("right_ip");
						iPsecStatus.setRight_ip(right_ip);
					} catch (JSONException e) {
					}
					netList.add(iPsecStatus);
				}
				iPsecData.setiPsecStatuses(netList);
			} catch (JSONException e) {
			}
			// Returned even when every optional field was missing, as long as the first tunnel
			// object exists.
			return iPsecData;
		}
		// Only reached when Utils.isEmpty reports the body empty.
		return null;
	}
}
