package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating (isNewConn) or editing a WAN connection. An edited connection arrives in
 * currWanConn, and existingWanConns supplies defaults such as the MTU.
 */
public class AddWanFragment extends BaseFragment {

    private WanConnGeneral currWanConn;
    private ArrayList<WanConnGeneral> existingWanConns;
    /**
     * isValidIp starts true and is shared by every field that has one of the validation watchers,
     * so it only reflects the field whose text changed most recently. An empty field always resets
     * it to true.
     */
    private boolean isNewConn, isValidIp = true, hasIpV6, isFromMaster;
    private EditText passwordEditPPP;

    private SwitchCompat noAuthorizationChb;
    private NeighbourNetInfo currNetwork;
    private ArrayList<NeighbourNetInfo> neighbours;
    private ArrayList<IfaceInfo> ifacesInfoList;
    private ArrayList<String> netmaskList, ifacesPorts, ifacesPortsUsb, usbModemList, usbModemListwith4g,
            connTypes, algorithms, ipv6List, encryptList;
    private AutoCompleteTextView netmaskAutoComplete;
    private Spinner spinnerConnType;

    private void initIfaceSpinner(ArrayList<String> list, Spinner spinnerName) {
        // An empty list leaves the spinner's current adapter in place.
        if (!Utils.isEmpty(list)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerName.setAdapter(adapter);
        }
    }

    private void setSelectionToConTypeSpinner() {
        // Selection is restored only when editing an existing connection. A new one keeps the
        // spinner's default.
        if (!isNewConn) {
            int selectionId = 0;
            // A contype with no matching case leaves selectionId at 0, the "select connection"
            // placeholder. A label missing from connTypes makes indexOf return -1, for example an
            // IPv6 type when hasIpV6 is false, or 3g/lte when isFromMaster.
            switch (currWanConn.getContype()) {
                case "dynamic":
                    selectionId = connTypes.indexOf(res.getString(R.string._dynamic));
                    break;
                case "static":
                    selectionId = connTypes.indexOf(res.getString(R.string._static));
                    break;
                case "pppoe":
                    selectionId = connTypes.indexOf(res.getString(R.string._pppoe));
                    break;
                case "staticv6":
                    selectionId = connTypes.indexOf(res.getString(R.string._static_ipv6));
                    break;
                case "dynamicv6":
                    selectionId = connTypes.indexOf(res.getString(R.string._dynamic_ipv6));
                    break;
                case "pppoev6":
                    selectionId = connTypes.indexOf(res.getString(R.string._pppoe_ipv6));
                    break;
                case "pppoedual":
                    selectionId = connTypes.indexOf(res.getString(R.string._pppoedual));
                    break;
                case "statpptp":
                    selectionId = connTypes.indexOf(res.getString(R.string._statpptp));
                    break;
                case "dynpptp":
                    selectionId = connTypes.indexOf(res.getString(R.string._dynpptp));
                    break;
                // A combined contype is shown as one of its two halves: type "ip" selects the
                // static or dynamic label, and any other type selects PPPoE.
                case "statpppoe":
                    if (currWanConn.getType().equals("ip")) {
                        selectionId = connTypes.indexOf(res.getString(R.string._static));
                    } else {
                        selectionId = connTypes.indexOf(res.getString(R.string._pppoe));
                    }
                    break;
                case "dynpppoe":
                    if (currWanConn.getType().equals("ip")) {
                        selectionId = connTypes.indexOf(res.getString(R.string._dynamic));
                    } else {
                        selectionId = connTypes.indexOf(res.getString(R.string._pppoe));
                    }
                    break;
                case "statl2tp":
                    selectionId = connTypes.indexOf(res.getString(R.string._statl2tp));
                    break;
                case "dynl2tp":
                    selectionId = connTypes.indexOf(res.getString(R.string._dynl2tp));
                    break;
                case "3g":
                    selectionId = connTypes.indexOf(res.getString(R.string._3g));
                    break;
                case "lte":
                    selectionId = connTypes.indexOf(res.getString(R.string._lte));
                    break;
                default:
                    break;
            }
            spinnerConnType.setSelection(selectionId);
        }
    }

	/**
	 * Marks the text red while it is not a valid IP address. An empty field counts as valid, but
	 * its colour is not reset.
	 */
	private void validationForEdittextIP(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String ip = editText.getText().toString();
				if (!Utils.isEmpty(ip)) {
					if (!Validator.isValidIP(ip)) {
						editText.setTextColor(Color.RED);
						isValidIp = false;
					} else {
						editText.setTextColor(Color.BLACK);
						isValidIp = true;
					}
				} else {
					isValidIp = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Same as validationForEdittextIP, but a host name is also accepted.
	 */
	private void validationForEdittextIPWithFQDN(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String ip = editText.getText().toString();
				if (!Utils.isEmpty(ip)) {
					if (!Validator.isValidIPFQDN(ip)) {
						editText.setTextColor(Color.RED);
						isValidIp = false;
					} else {
						editText.setTextColor(Color.BLACK);
						isValidIp = true;
					}
				} else {
					isValidIp = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Same as validationForEdittextIP, but checks against IPv6 address syntax.
	 */
	private void validationForEdittextIPV6(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String ip = editText.getText().toString();
				if (!Utils.isEmpty(ip)) {
					if (!Validator.isIpv6Address(ip)) {
						editText.setTextColor(Color.RED);
						isValidIp = false;
					} else {
						editText.setTextColor(Color.BLACK);
						isValidIp = true;
					}
				} else {
					isValidIp = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void validationForEdittextNetMask() {
        netmaskAutoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String netmask = netmaskAutoComplete.getText().toString();
				if (!Utils.isEmpty(netmask)) {
					// A netmask has to pass both checks: a well-formed dotted address and a valid
					// mask.
					if (Validator.isValidIP(netmask)
							&& Validator.isNetMask(netmask)) {
						netmaskAutoComplete.setTextColor(Color.BLACK);
						isValidIp = true;
					} else {
                        netmaskAutoComplete.setTextColor(Color.RED);
						isValidIp = false;
					}

				} else {
					isValidIp = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * A password is required to be at least five characters only when the no-authorization switch
	 * is off. "abcd" is rejected with a toast, "abcde" passes, and an empty password is accepted.
	 */
	private boolean validationForPass() {
		boolean isValidPass = false;

		if (!noAuthorizationChb.isChecked()) {
			String pass = passwordEditPPP.getText().toString();
			if (!Utils.isEmpty(pass)) {
				if (pass.length() >= 5) {
					isValidPass = true;
				} else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_pass),
							Toast.LENGTH_SHORT).show();
					isValidPass = false;
				}
			} else {
				isValidPass = true;
			}

		} else {
			isValidPass = true;
		}
		return isValidPass;
	}

	/**
	 * Index 0 is always the placeholder, and the order here is the order shown in the spinner.
	 * This must run after hasIpV6, isFromMaster and ifacesInfoList are set.
	 */
	private void getConnTypesListForSpinner() {
        connTypes = new ArrayList<>();
        connTypes.add(res.getString(R.string.select_conn));
        connTypes.add(res.getString(R.string._pppoe));
        connTypes.add(res.getString(R.string._static));
        connTypes.add(res.getString(R.string._dynamic));
        connTypes.add(res.getString(R.string._statpptp));
        connTypes.add(res.getString(R.string._dynpptp));
        connTypes.add(res.getString(R.string._statpppoe));
        connTypes.add(res.getString(R.string._dynpppoe));
        connTypes.add(res.getString(R.string._statl2tp));
        connTypes.add(res.getString(R.string._dynl2tp));

        if (hasIpV6) {
            connTypes.add(res.getString(R.string._static_ipv6));
            connTypes.add(res.getString(R.string._dynamic_ipv6));
            connTypes.add(res.getString(R.string._pppoe_ipv6));
            connTypes.add(res.getString(R.string._pppoedual));
        }

        // One label is added per matching interface, so two 3g interfaces give two 3g entries, and
        // indexOf then finds the first.
        if (!isFromMaster && !Utils.isEmpty(ifacesInfoList)) {
            for (IfaceInfo ifo : ifacesInfoList) {
                if (ifo.getIfaceType().equals("3g")) {
                    connTypes.add(res.getString(R.string._3g));
                }
                if (ifo.getIfaceType().equals("lte")) {
                    connTypes.add(res.getString(R.string._lte));
                }
            }
        }
	}

	public void getAlgorithmsListForSpinner() {
        algorithms = new ArrayList<>();
        algorithms.add(res.getString(R.string.auto));
        algorithms.add(res.getString(R.string.pap));
        algorithms.add(res.getString(R.string.chap));
        algorithms.add(res.getString(R.string.ms_chap));
        algorithms.add(res.getString(R.string.ms_chap_v2));
	}

    /**
     * Maps the selected label to a name prefix ending in an underscore. The placeholder or any
     * unmatched label gives an empty string.
     */
    private String getName() {
        String name = "";
        if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe))) {
            name = "pppoe_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static))) {
            name = "static_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic))) {
            name = "dynamic_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static_ipv6))) {
            name = "staticv6_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic_ipv6))) {
            name = "dynamicv6_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe_ipv6))) {
            name = "pppoev6_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoedual))) {
            name = "pppoedual_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statpptp))) {
            name = "statpptp_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statpppoe))) {
            name = "statpppoe_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statl2tp))) {
            name = "statl2tp_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpptp))) {
            name = "dynpptp_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpppoe))) {
            name = "dynpppoe_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynl2tp))) {
            name = "dynl2tp_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._3g))) {
            name = "3g_";
        } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._lte))) {
            name = "lte_";
        }
        return name;
    }

    /**
     * currNetwork, when present, always comes first, followed by the daemon's entries in response
     * order.
     */
    private void getMacesListForSpinner() {
        neighbours = new ArrayList<>();
        if (currNetwork != null) {
            neighbours.add(currNetwork);
        }
        String js;
        js = dcc.readFromDaemon(username, password, ipAddress, 187);
        if (!Utils.isEmpty(js)) {
            try {
                JSONArray jsArr = new JSONArray(js);

                for (int i = 0; i < jsArr.length(); i++) {
                    String ip = jsArr.getJSONObject(i).getString("ip");
                    String mac = jsArr.getJSONObject(i).getString("mac");
                    String host = jsArr.getJSONObject(i).getString("hostname");
                    NeighbourNetInfo nb = new NeighbourNetInfo(host, ip, mac);
                    neighbours.add(nb);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    private void getIpv6ListForSpinner() {
        ipv6List = new ArrayList<>();
        ipv6List.add(res.getString(R.string.automatically));
        ipv6List.add(res.getString(R.string.by_slaac));
        ipv6List.add(res.getString(R.string.ipv6_by_dhcpv6));
        ipv6List.add(res.getString(R.string.get_only_dhcp_pd));
    }

    private void getEncryptListForSpinner() {
        encryptList = new ArrayList<>();
        encryptList.add(res.getString(R.string.no_encrypt));
        encryptList.add(res.getString(R.string.mppe_40_bit));
        encryptList.add(res.getString(R.string.mppe_128_bit));
        encryptList.add(res.getString(R.string.mppe_40_128_bit));
    }

    /**
     * With no existing connections the default is "1500". Otherwise the MTU of the first existing
     * connection is reused.
     */
    private String getMtu() {
        return Utils.isEmpty(existingWanConns) ? "1500" : existingWanConns.get(0).getMtu();
    }

    /**
     * Returns true only when the response parses as a JSON object holding an array under
     * "5G_mbssid". An empty response or any parse failure gives false.
     */
    private boolean is5GSupported() {
        boolean is5GSupported = false;
        String wifiJsonStr = dcc.readFromDaemon(username, password, ipAddress, 35);
        if (!Utils.isEmpty(wifiJsonStr)) {
            JSONObject object;
            try {
                object = new JSONObject(wifiJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                object.getJSONArray("5G_mbssid");
                is5GSupported  = true;
            } catch (JSONException ignored) {
            }
        }
        return is5GSupported;
    }

    private void getNetMaskList() {
        // Only /8 through /30 are offered, in ascending prefix order, even though the table below
        // covers /0 to /32.
        netmaskList = new ArrayList<>();
        netmaskList.add("255.0.0.0");
        netmaskList.add("255.128.0.0");
        netmaskList.add("255.192.0.0");
        netmaskList.add("255.224.0.0");
        netmaskList.add("255.240.0.0");
        netmaskList.add("255.248.0.0");
        netmaskList.add("255.252.0.0");
        netmaskList.add("255.254.0.0");
        netmaskList.add("255.255.0.0");
        netmaskList.add("255.255.128.0");
        netmaskList.add("255.255.192.0");
        netmaskList.add("255.255.224.0");
        netmaskList.add("255.255.240.0");
        netmaskList.add("255.255.248.0");
        netmaskList.add("255.255.252.0");
        netmaskList.add("255.255.254.0");
        netmaskList.add("255.255.255.0");
        netmaskList.add("255.255.255.128");
        netmaskList.add("255.255.255.192");
        netmaskList.add("255.255.255.224");
        netmaskList.add("255.255.255.240");
        netmaskList.add("255.255.255.248");
        netmaskList.add("255.255.255.252");

//		 255.255.255.255 - /32
//		 255.255.255.254 -/31
//		 255.255.255.252 - /30
//		 255.255.255.248 - /29
//		 255.255.255.240 - /28
//		 255.255.255.224 - /27
//		 255.255.255.192 - /26
//		 255.255.255.128 - /25
//		 255.255.255.0 - /24
//		 255.255.254.0 - /23
//		 255.255.252.0 - /22
//		 255.255.248.0 - /21
//		 255.255.240.0 - /20
//		 255.255.224.0 - /19
//		 255.255.192.0 - /18
//		 255.255.128.0 - /17
//		 255.255.0.0 - /16
//		 255.254.0.0 - /15
//		 255.252.0.0 - /14
//		 255.248.0.0 - /13
//		 255.240.0.0 - /12
//		 255.224.0.0 - /11
//		 255.192.0.0 - /10
//		 255.128.0.0 - /9
//		 255.0.0.0 - /8
//		 254.0.0.0 - /7
//		 252.0.0.0 - /6
//		 248.0.0.0 - /5
//		 240.0.0.0 - /4
//		 224.0.0.0 - /3
//		 192.0.0.0 - /2
//		 128.0.0.0 - /1
//		 0.0.0.0 - /0
    }

    private void getIfacesPorts() {
        ifacesPorts = new ArrayList<>();
        ifacesPortsUsb = new ArrayList<>();
        // ifacesInfoList must not be null here. Ethernet ports are kept with duplicates, while
        // every other interface type goes to the USB list only once per port.
        for (IfaceInfo ifaceInfo : ifacesInfoList) {
            if (ifaceInfo.getIfaceType().equals("ethernet")) {
                ifacesPorts.add(ifaceInfo.getIfacePort());
            } else if (!ifacesPortsUsb.contains(ifaceInfo.getIfacePort())) {
                ifacesPortsUsb.add(ifaceInfo.getIfacePort());
            }
        }
    }

    /**
     * "auto" is first in both lists. The second list differs only by the extra "4g" entry.
     */
    private void getUsbModemList() {
        usbModemList = new ArrayList<>();
        usbModemList.add("auto");
        usbModemList.add("3g");
        usbModemList.add("2g");
        usbModemListwith4g = new ArrayList<>();
        usbModemListwith4g.add("auto");
        usbModemListwith4g.add("4g");
        usbModemListwith4g.add("3g");
        usbModemListwith4g.add("2g");
    }

    @Override
    public void onPause() {
        mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.drawer.openDrawer(GravityCompat.START);
            }
        });
        super.onPause();

    }

    class DeleteWanTask extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog removing = null;
        private String jsonForDeleting;

        public DeleteWanTask(String jsonForDeleting) {
            this.jsonForDeleting = jsonForDeleting;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            removing = new CustomProgressDialog(mainActivity, res.getString(R.string.removing));
            removing.setCancelable(true);
            removing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!Utils.isEmpty(jsonForDeleting)) {
                dcc.deleteOnDaemonEx(username, password, ipAddress, 1, jsonForDeleting);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // This runs even when jsonForDeleting is empty, in which case no delete request is
            // sent and there is no pause before it.
            dcc.CallRPCSimple(20);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the fragment popped whatever the daemon calls did.
            removing.dismiss();
            mainActivity.popFragment();

        }
    }

    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        private boolean isConnectedWithDevice;
        /**
         * titleId is passed straight to the dialog as its title text.
         */
        String newJson, extraJson, jsonForDeleting, titleId;

        public Saving(String newJson, String extraJson, String jsonForDeleting, String titleId) {
            this.newJson = newJson;
            this.extraJson = extraJson;
            this.jsonForDeleting = jsonForDeleting;
            this.titleId = titleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, this.titleId, R.drawable.router);
            // The dialog cannot be cancelled, so the user stays on this screen until every write
            // and delete has finished.
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This first read is only a connectivity probe. If it comes back empty, nothing is
            // written or deleted, and onPostExecute sends the user to the main screen instead of
            // popping back.
            String jsonForCheckingConnectionWithDevice = dcc.readFromDaemon(username, password, ipAddress, 1);
            if (!Utils.isEmpty(jsonForCheckingConnectionWithDevice)) {
                isConnectedWithDevice = true;

                // The order is fixed: write newJson, then extraJson, then delete jsonForDeleting.
                // Each non-empty step is followed by a one-second pause, so with all three present
                // the task sleeps for three seconds in total.
                if (!Utils.isEmpty(newJson)) {
                    dcc.writeToDaemonEx(username, password, ipAddress, 1, newJson);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted pause is only logged, and the remaining steps still run.
                        e.printStackTrace();
                    }
                }


                if (!Utils.isEmpty(extraJson)) {
                    dcc.writeToDaemonEx(username, password, ipAddress, 1, extraJson);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                if (!Utils.isEmpty(jsonForDeleting)) {
                    dcc.deleteOnDaemonEx(username, password, ipAddress, 1, jsonForDeleting);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // This runs once after all three steps, and only when the probe succeeded.
                dcc.CallRPCSimple(20);

            } else {
                isConnectedWithDevice = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProgress.dismiss();
            if (isConnectedWithDevice) {
                mainActivity.popFragment();
            } else {
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device),
                        Toast.LENGTH_LONG).show();
            }

        }
    }
}
