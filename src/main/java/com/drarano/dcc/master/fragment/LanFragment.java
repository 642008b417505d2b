/*
 * Loads the LAN configuration JSON from the daemon and shows it in an editable form: IPv4 address
 * and netmask, DHCP server or relay, optional IPv6 assignment, and IP/MAC/host reservations. It
 * checks fields as they are typed and writes the form back as one JSON string. LanAsyncTask reads
 * and parses off the main thread, then wires listeners, fills the fields and attaches the text
 * watchers. Validation state lives in the widgets as red text and enabled TextInputLayout errors,
 * which checkButtonState reads to toggle Apply. Apply rejects bad input and may propose a DHCP
 * range, then hands the JSON to the next setup fragment or writes it through ApplyAsyncTask.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.LanIpMacAddressAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.LanIpMacAddressModel;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanFragment extends BaseFragment {

    private LayoutInflater inflater;
    private View view;

    private Bundle bundle;

    private TextView removeBtnTxt;
    private TextView applyBtnTxt;
    private TextView addBtnTxt;

    private LinearLayout removeButton;
    private LinearLayout addButton;
    private LinearLayout applyButton;

    private EditText etIpAddress;
    private EditText etNetmask;
    private EditText etIPv6Address;
    private EditText etDhcpStartIp;
    private EditText etDhcpEndIp;
    private EditText etDhcpLeaseTime;
    private EditText etExternalDhcpServerIp;
    private EditText etIpv6StartIp;
    private EditText etIpv6EndIp;
    private EditText etIpv6LeaseTime;
    private EditText etSelectedIpAddress;
    private EditText etSelectedMacAddress;
    private EditText etSelectedHostAddress;

    private TextInputLayout ipAddressTil;
    private TextInputLayout netmaskTil;
    private TextInputLayout ipv6AddressTil;
    private TextInputLayout dhcpStartIpTil;
    private TextInputLayout dhcpEndIpTil;
    private TextInputLayout dhcpLeaseTimeTil;
    private TextInputLayout externalDhcpServerTil;
    private TextInputLayout ipv6StartIpTil;
    private TextInputLayout ipv6EndIpTil;
    private TextInputLayout ipv6LeaseTimeTil;

    /**
     * Values parsed from the loaded JSON by getValuesFromJson. Each stays null when its key is
     * absent, and setValuesOnFields only copies non-null ones into the fields, so a missing key
     * leaves that field as the layout defines it.
     */
    private String lanIpAddress;
    private String netmask;
    private String dhcpStartIp;
    private String dhcpEndIp;
    private String lanIpv6Address;

    /**
     * Scratch copies of EditText text. Watchers, checks, createNewJson and the Apply handler each
     * refill them from the widgets before reading, so their values between calls carry no meaning.
     */
    private String lanIpAddressFromEt;
    private String netmaskFromEt;
    private String dhcpStartIpFromEt;
    private String dhcpEndIpFromEt;
    private String dhcpLeaseTimeFromEt;
    private String ipv6AddressFromEt;
    private String ipv6StartIpFromEt;
    private String ipv6EndIpFromEt;
    private String ipv6leaseTimeFromEt;
    /**
     * Lease strings in seconds, as read from "lease" and "leasev6". setValuesOnFields shows them
     * as whole minutes, e.g. "3600" becomes 60 and "90" becomes 1, because the division is
     * integer.
     */
    private String dhcpLeaseTimeSec;
    private String ipv6LeaseTimeSec;
    private String externalDhcpServerIpFromEt;
    private String selectedIpValueFromEt;
    private String selectedMacValueFromEt;
    private String selectedHostValueFromEt;
    /**
     * Proposed DHCP range built by the Apply handler from the LAN address; the OK button of dialog
     * type 3 writes them into the start and end fields.
     */
    private String fullStartIp;
    private String fullEndIp;
    /**
     * Copied verbatim into the interface part of createNewJson. When a key was absent the value
     * stays null, and string concatenation then writes the text null inside the quotes.
     */
    private String mac = null;
    private String members = null;
    private String connectionStatus = null;
    private String ipv6StartIp;
    private String ipv6EndIp;
    /**
     * Mode string from "modev6". setValuesOnFields maps "0" to the stateless spinner position, "1"
     * to stateful, and anything else to disable.
     */
    private String modev6;

    /**
     * Numeric forms of field values. Lease minutes are floats for isValidLeaseTime, IPv4 addresses
     * are the long from convertIpToNumber narrowed to int, and IPv6 addresses are BigInteger so
     * they can be ordered with compareTo.
     */
    private float convertDhcpLeaseTime;
    private float convertIpv6LeaseTime;
    private int convertDhcpStartIp;
    private int convertDhcpEndIp;
    private int convertLanIpAddress;
    private int convertNetmask;
    private BigInteger convertIpv6Address;
    private BigInteger convertIpv6StartIp;
    private BigInteger convertIpv6EndIp;

    /**
     * Lease values in whole minutes, as displayed after dividing the seconds from the JSON by 60.
     */
    private int ipv6LeaseTime;
    private int dhcpLeaseTime;

    private SwitchCompat dhcpPdCheck;
    private SwitchCompat dnsRelayCheck;

    private Spinner dhcpModeSpinner;
    private Spinner ipv6ModeSpinner;
    private Spinner ipMacAddressesSpinner;

    /**
     * Spinner positions follow the list order built in addItemOnDhcpModeSpinner and
     * addItemOnIpv6ModeSpinner: DHCP 0 enable, 1 disable, 2 relay; IPv6 0 stateless, 1 stateful, 2
     * disable. Several methods refresh these fields from the spinners before branching on them.
     */
    private int dhcpModePosition;
    private int ipv6ModePosition;
    private int tag = -1;

    private ArrayAdapter<String> dhcpModeAdapter;
    private ArrayAdapter<String> ipv6ModeAdapter;
    private List<String> dhcpModeList;
    private List<String> ipv6ModeList;
    /**
     * lanIpMacAddressList backs the device picker and keeps a placeholder model at index 0.
     * addedIpMacList holds the reservation rows, where row i is child i of addedIpMacView and its
     * checkbox tag is i.
     */
    private List<LanIpMacAddressModel> lanIpMacAddressList;
    private List<LanIpMacAddressModel> addedIpMacList;

    private LanIpMacAddressAdapter lanIpMacAdapter;

    private LinearLayout fieldsOfDhcpServer;
    private LinearLayout fieldsOfIpv6Layout;
    private LinearLayout fieldsOfIpv6StartEndIpLayout;
    private LinearLayout dhcpStartEndLeaseTimeLayout;
    private LinearLayout addedIpMacView;
    private LinearLayout dnsRelayLayout;

    /**
     * Flags read from the loaded JSON. createNewJson declares locals with the same names that
     * shadow them, so the written JSON follows the current form and not these.
     */
    private boolean dhcpMode;
    private boolean dhcpDnsRelay;
    private boolean ipv6Mode;
    private boolean ipv6DhcpPd;
    /**
     * The picker's listener ignores its first call, the one the Spinner makes when the adapter is
     * set, so no reservation is added on load.
     */
    private boolean isCalledFirstInAddresses = true;
    private boolean isAddedFieldsCompleted = true;
    private boolean isCalledFirst = true;
    /**
     * Set from the "is_from_master" argument. When true, Apply reads as Next and the built JSON
     * goes into the bundle for the following setup fragment instead of to the daemon.
     */
    private boolean isFromMaster;
    boolean isRemoved = false;

    /**
     * Error code 1 to 6 from isValidAddedIpMacFields, telling checkValidAddedIpMacFields which
     * message and dialog type to show. It keeps its last value until the next failed check
     * overwrites it.
     */
    int ipMacErrorValue = 0;

    /**
     * Set true by any edit of the DHCP start or end field, and false by an edit of the LAN
     * address; Cancel in dialog type 3 sets it true. When the range shares the LAN address's first
     * three octets but not the computed host octets, Apply asks to adjust only while this is
     * false.
     */
    boolean isDhcpRangeChanged = false;
    /**
     * True only when "dhcp6_pd" was read as a boolean. It decides whether the IPv6 widgets are
     * shown and whether createNewJson writes any IPv6 keys.
     */
    boolean isIpv6Exist = false;

    private View v;
    private LayoutInflater vInflater;

    private CardView ipv6AddressAssignmentLayout;

    private LanIpMacAddressModel selectedModel;
    private LanIpMacAddressModel model;

    /**
     * Split of the IPv6 address field into address and prefix length. Without a "/prefix" part the
     * prefix 64 is assumed, so "fd00::1/48" gives fd00::1 and 48, while "fd00::1" gives fd00::1
     * and 64.
     */
    private String[] partsOfIpv6Address;
    private String ipv6Value;
    private int ipv6MaskValue;

    /**
     * IP from the "relay" object of dhcpd, shown in the external server field. createNewJson
     * builds its own local of the same name.
     */
    private String relayIpValue;

    /**
     * Raw configuration text read by LanAsyncTask. createNewJson takes the interface name, enable
     * flags and stored DHCP range from it, and getAddedIpMacForJson takes the interface name for
     * each reservation.
     */
    private String lanJson;

    public LanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Toolbar setup, inflation and view binding run synchronously; every device read is
        // deferred to LanAsyncTask, so until it finishes the form shows layout defaults and has no
        // listeners.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.lan_header));
        view = inflater.inflate(R.layout.lan_layout, container, false);

        // Created here, before the task starts, because setValuesOnFields and the picker listener
        // append to it.
        addedIpMacList = new ArrayList<>();

        bundle = getArguments();

        // The bundle is kept and later written with "lan_ip_address" and "lan_json". That only
        // happens when isFromMaster is true, which requires the arguments to have been non-null
        // here.
        if (bundle != null) {
            isFromMaster = bundle.getBoolean("is_from_master");
        }

        init();

        // In extender mode the DNS relay switch is hidden, though createNewJson still writes its
        // checked state.
        if (isExtenderMode) {
            dnsRelayLayout.setVisibility(View.GONE);
        }

        // Starts the load; LanAsyncTask.onPostExecute sets the order in which the form is then
        // filled and wired.
        LanAsyncTask lanAsyncTask = new LanAsyncTask();
        lanAsyncTask.execute();

        return view;
    }

    public void init() {

        // Only binds views. It must run before any method that touches the form, and it reads
        // isFromMaster, so the argument check in onCreateView has to come first.
        removeBtnTxt = view.findViewById(R.id.remove_btn_txt);
        applyBtnTxt = view.findViewById(R.id.apply_btn_txt);
        addBtnTxt = view.findViewById(R.id.add_btn_txt);

        ipAddressTil = view.findViewById(R.id.ip_address_til);
        netmaskTil = view.findViewById(R.id.netmask_til);
        ipv6AddressTil = view.findViewById(R.id.ipv6_address_til);
        dhcpStartIpTil = view.findViewById(R.id.dhcp_start_ip_til);
        dhcpEndIpTil = view.findViewById(R.id.dhcp_end_ip_til);
        dhcpLeaseTimeTil = view.findViewById(R.id.dhcp_lease_time_til);
        externalDhcpServerTil = view.findViewById(R.id.external_dhcp_server_til);
        ipv6StartIpTil = view.findViewById(R.id.ipv6_start_ip_til);
        ipv6EndIpTil = view.findViewById(R.id.ipv6_end_ip_til);
        ipv6LeaseTimeTil = view.findViewById(R.id.ipv6_lease_time_til);

        etIpAddress = view.findViewById(R.id.etIpAddress);
        etNetmask = view.findViewById(R.id.etNetmask);
        etIPv6Address = view.findViewById(R.id.etIPv6Address);
        etDhcpStartIp = view.findViewById(R.id.etDhcpStartIp);
        etDhcpEndIp = view.findViewById(R.id.etDhcpEndIp);
        etDhcpLeaseTime = view.findViewById(R.id.etDhcpLeaseTime);
        etExternalDhcpServerIp = view.findViewById(R.id.etExternalDhcpServerIp);
        etIpv6StartIp = view.findViewById(R.id.etIpv6StartIp);
        etIpv6EndIp = view.findViewById(R.id.etIpv6EndIp);
        etIpv6LeaseTime = view.findViewById(R.id.etIpv6LeaseTime);

        dhcpModeSpinner = view.findViewById(R.id.dhcpModeSpinner);
        ipv6ModeSpinner = view.findViewById(R.id.ipv6ModeSpinner);
        ipMacAddressesSpinner = view.findViewById(R.id.ipMacAddressesSpinner);
        ipMacAddressesSpinner.setSelection(R.string.select_ip_mac_address);

        dnsRelayCheck = view.findViewById(R.id.dnsRelayCheck);

        dhcpPdCheck = view.findViewById(R.id.dhcpPdCheck);

        fieldsOfDhcpServer = view.findViewById(R.id.fieldsOfDhcpServer);
        dhcpStartEndLeaseTimeLayout = view.findViewById(R.id.dhcpStartEndLeaseTimeLayout);

        ipv6AddressAssignmentLayout = view.findViewById(R.id.ipv6AddressAssignmentLayout);
        fieldsOfIpv6Layout = view.findViewById(R.id.fieldsOfIpv6Layout);
        fieldsOfIpv6StartEndIpLayout = view.findViewById(R.id.fieldsOfIpv6StartEndIpLayout);

        removeButton = view.findViewById(R.id.removeButton);
        addButton = view.findViewById(R.id.addButton);
        applyButton = view.findViewById(R.id.applyButton);
        addedIpMacView = view.findViewById(R.id.ipMacValues);

        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();
        ipv6ModePosition = ipv6ModeSpinner.getSelectedItemPosition();

        dnsRelayLayout = view.findViewById(R.id.dnsRelayLayout);

        // In the setup flow the Apply button is labelled Next, matching the branch in the Apply
        // handler that pushes the next fragment instead of writing to the daemon.
        if (isFromMaster) {
            applyBtnTxt.setText(R.string.next);
        }
    }

    CustomProgressDialog progress;

    public void showProgress() {
        // Opened by LanAsyncTask.onPreExecute and dismissed in its onPostExecute. ApplyAsyncTask
        // declares its own field with the same name, so its dialog does not touch this one.
        progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
        progress.setCancelable(true);
        progress.show();
    }

    //Get automatically values from Lan settings from json
    private void getValuesFromJson(String json) {
        // Every key sits under iface_names.<lanIface>.services.<lanIface>, where lanIface comes
        // from Utils.getLanIface. If that path is missing, the outer catch skips every read.
        // Otherwise each key is read in its own try, so one missing key leaves only its own field
        // unchanged. This runs on the background thread and only assigns fields.
        if (!Utils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                String getLanIface = Utils.getLanIface(json);
                JSONObject br0Json = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface);
                // dhcpd is resolved before any key is read, so a configuration without it leaves
                // even the interface ip and mask unread.
                JSONObject dhcpdJson = br0Json.getJSONObject("dhcpd");
                try {
                    lanIpAddress = br0Json.getString("ip");
                } catch (JSONException ignored) {
                }
                try {
                    netmask = br0Json.getString("mask");
                } catch (JSONException ignored) {
                }
                try {
                    lanIpv6Address = br0Json.getString("ipv6");
                } catch (JSONException ignored) {
                }
                try {
                    dhcpMode = dhcpdJson.getBoolean("enable");
                } catch (JSONException ignored) {
                }
                try {
                    dhcpDnsRelay = dhcpdJson.getBoolean("dns_relay");
                } catch (JSONException ignored) {
                }
                try {
                    dhcpStartIp = dhcpdJson.getString("start_ip");
                } catch (JSONException ignored) {
                }
                try {
                    dhcpEndIp = dhcpdJson.getString("end_ip");
                } catch (JSONException ignored) {
                }
                try {
                    dhcpLeaseTimeSec = dhcpdJson.getString("lease");
                } catch (JSONException ignored) {
                }
                try {
                    // Read here for the external server field. setValuesOnFields checks "relay"
                    // again to pick the DHCP mode.
                    if (dhcpdJson.has("relay")){
                        relayIpValue = dhcpdJson.getJSONObject("relay").getString("ip");

                    }
                } catch (JSONException ignored) {
                }
                try {

                    // mac, members and connection_status are not edited in the form; they are kept
                    // only so createNewJson can write them back.
                    mac = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getString("mac");
                } catch (JSONException ignored) {
                }
                try {

                    // All bridge members are kept, joined so that createNewJson writes them back
                    // as the same array.
                    JSONArray membersArray = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONArray("members");
                    // Example: members ["a","b"] gives a", "b, and createNewJson's surrounding
                    // quotes rebuild "a", "b". An empty array makes get(0) throw, so members stays
                    // null.
                    members = membersArray.get(0).toString();
                    for (int i = 1; i < membersArray.length(); i++) {
                        members += "\", \"" + membersArray.get(i).toString();
                    }
                } catch (JSONException ignored) {
                }
                try {
                    connectionStatus = br0Json.getString("connection_status");
                } catch (JSONException ignored) {
                }

                try {
                    // The boolean "dhcp6_pd" doubles as the IPv6 support marker. If it is missing
                    // or not a boolean, isIpv6Exist is false, and the IPv6 values read below are
                    // neither shown nor written.
                    ipv6DhcpPd = dhcpdJson.getBoolean("dhcp6_pd");
                    isIpv6Exist = true;
                } catch (JSONException ignored) {
                    isIpv6Exist = false;
                }
                try {
                    ipv6Mode = dhcpdJson.getBoolean("enablev6");
                } catch (JSONException ignored) {
                }

                try {
                    modev6 = dhcpdJson.getString("modev6");
                } catch (JSONException ignored) {
                }
                try {
                    ipv6StartIp = dhcpdJson.getString("start_ipv6");
                } catch (JSONException ignored) {
                }
                try {
                    ipv6EndIp = dhcpdJson.getString("end_ipv6");
                } catch (JSONException ignored) {
                }
                try {
                    ipv6LeaseTimeSec = dhcpdJson.getString("leasev6"); //in seconds
                } catch (JSONException ignored) {
                }
            } catch (JSONException ignored) {
            }
        }
    }

    //creating drop down spinners
    public void addItemOnDhcpModeSpinner() {

        // The insertion order fixes the positions the rest of the class branches on: 0 enable, 1
        // disable, 2 relay. Only the adapter is built here, on the background thread;
        // initComponentListeners attaches it to the spinner.
        dhcpModeList = new ArrayList<>();
        dhcpModeList.add(res.getString(R.string.enable));
        dhcpModeList.add(res.getString(R.string.disable));
        dhcpModeList.add(res.getString(R.string.relay));

        dhcpModeAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, dhcpModeList);

    }

    public void addItemOnIpv6ModeSpinner() {

        // The order fixes the IPv6 positions: 0 stateless, 1 stateful, 2 disable. createNewJson
        // writes these positions as the "modev6" strings "0", "1" and "2".
        ipv6ModeList = new ArrayList<>();
        ipv6ModeList.add(res.getString(R.string.stateless));
        ipv6ModeList.add(res.getString(R.string.stateful));
        ipv6ModeList.add(res.getString(R.string.disable));

        ipv6ModeAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, ipv6ModeList);

    }

    public void addItemOnIpMacAddressesSpinner() {

        // Index 0 is a placeholder model flagged isFirst, so real devices start at index 1 and the
        // picker listener can ignore position 0.
        lanIpMacAddressList = new ArrayList<>();

        LanIpMacAddressModel firstObj = new LanIpMacAddressModel();
        firstObj.setIsFirst(true);
        lanIpMacAddressList.add(firstObj);

        // A second daemon read, made on the same background thread as the configuration read. An
        // empty result leaves only the placeholder.
        String ipMacjson = dcc.readFromDaemon(username, password, ipAddress, 187);
        if (!Utils.isEmpty(ipMacjson)) {
            try {
                JSONArray jsonArr = new JSONArray(ipMacjson);
                // Each element must carry ip, mac and hostname. The first element missing one
                // throws, which ends the loop and keeps the devices parsed so far.
                for (int i = 0; i < jsonArr.length(); i++) {
                    String ip = jsonArr.getJSONObject(i).getString("ip");
                    String mac = jsonArr.getJSONObject(i).getString("mac");
                    String host = jsonArr.getJSONObject(i).getString("hostname");

                    model = new LanIpMacAddressModel(ip, mac, host);
                    lanIpMacAddressList.add(model);
                }
            } catch (JSONException ignored) {
            }
        }
        lanIpMacAdapter = new LanIpMacAddressAdapter(mainActivity, R.layout.lan_ip_mac_spinner_item, lanIpMacAddressList);
    }

    public void initComponentListeners() {
        // Must run after the LanAsyncTask background step, because it attaches the adapters built
        // there. Each spinner listener recomputes Apply's state, since the modes decide which
        // fields checkDhcpErrorVisibility and checkIpv6ErrorVisibility inspect.
        dhcpModeAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        dhcpModeSpinner.setAdapter(dhcpModeAdapter);
        dhcpModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Disable hides all DHCP server fields; enable shows range and lease and hides the
                // external server; relay shows only the external server. Disable and relay also
                // show the dhcp_state_change_dialog text in an OK-only dialog.
                if (pos == 1) {
                    fieldsOfDhcpServer.setVisibility(View.GONE);
                    checkButtonState();
                    buildMessageDialog(res.getString(R.string.dhcp_state_change_dialog), 1);
                } else if (pos == 0) {
                    fieldsOfDhcpServer.setVisibility(View.VISIBLE);
                    dhcpStartEndLeaseTimeLayout.setVisibility(View.VISIBLE);
                    externalDhcpServerTil.setVisibility(View.GONE);
                    checkButtonState();
                } else {
                    fieldsOfDhcpServer.setVisibility(View.VISIBLE);
                    dhcpStartEndLeaseTimeLayout.setVisibility(View.GONE);
                    externalDhcpServerTil.setVisibility(View.VISIBLE);
                    checkButtonState();
                    buildMessageDialog(res.getString(R.string.dhcp_state_change_dialog), 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });


        dhcpPdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With prefix delegation on, the IPv6 address and lease fields are disabled and
                // the lease error is cleared. setErrorInEmptyFields, checkEmptyIpv6Fields and
                // createNewJson test the lease field's enabled state, and createNewJson writes
                // leasev6 as 0 while it is disabled.
                if (!dhcpPdCheck.isChecked()) {
                    etIPv6Address.setEnabled(true);
                    etIpv6LeaseTime.setEnabled(true);
                } else {
                    etIPv6Address.setEnabled(false);
                    etIpv6LeaseTime.setEnabled(false);
                    hideError(ipv6LeaseTimeTil);
                }
            }
        });


        ipv6ModeAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        ipv6ModeSpinner.setAdapter(ipv6ModeAdapter);
        ipv6ModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stateless shows the address and lease but hides start and end; stateful shows
                // all three; disable hides the whole IPv6 field group.
                if (pos == 0) {
                    fieldsOfIpv6Layout.setVisibility(View.VISIBLE);
                    fieldsOfIpv6StartEndIpLayout.setVisibility(View.GONE);
                    ipv6LeaseTimeTil.setVisibility(View.VISIBLE);
                    checkButtonState();
                } else if (pos == 1) {
                    fieldsOfIpv6StartEndIpLayout.setVisibility(View.VISIBLE);
                    fieldsOfIpv6Layout.setVisibility(View.VISIBLE);
                    ipv6LeaseTimeTil.setVisibility(View.VISIBLE);
                    checkButtonState();
                } else if (pos == 2) {
                    fieldsOfIpv6Layout.setVisibility(View.GONE);
                    checkButtonState();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });

        ipMacAddressesSpinner.setAdapter(lanIpMacAdapter);
        ipMacAddressesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String existedIpAddress;
                boolean isIpExist = false;
                // A picked device is copied into a new model so the reservation row does not share
                // the picker's object, then appended unless a row already has its IP. In the scan,
                // a match sets isIpExist, and the append happens only at the last index while no
                // match was seen. With rows A and B, picking C appends once at index 1, and
                // picking A or B appends nothing.
                if (!isCalledFirstInAddresses) {
                    if (position != 0) {

                        LanIpMacAddressModel currModel = lanIpMacAddressList.get(position);
                        LanIpMacAddressModel defModel = new LanIpMacAddressModel(currModel.getIp(), currModel.getMac(), currModel.getHost());

                        if (addedIpMacList.size() != 0) {
                            for (int i = 0; i < addedIpMacList.size(); i++) {
                                existedIpAddress = addedIpMacList.get(i).getIp();
                                if (currModel.getIp().equals(existedIpAddress)) {
                                    isIpExist = true;
                                } else if (!isIpExist && i == addedIpMacList.size() - 1) {
                                    addItemsOnSelectedIpMacList(defModel, false, 0);
                                }
                            }
                        } else addItemsOnSelectedIpMacList(defModel, false, 0);
                    }

                } else isCalledFirstInAddresses = false;

                // Returns the picker to the placeholder so the same device can be picked again;
                // any selection callback this causes has position 0, which the check above
                // ignores.
                ipMacAddressesSpinner.setSelection(0, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Set automatically values on fields from json
    public void setValuesOnFields(String json) {
        // Needs getValuesFromJson to have run, since dhcpMode and the other parsed fields drive
        // the texts and selections here. It also needs the adapters attached, because it calls
        // setSelection. Stored reservations become rows first. A missing "reserved" array throws
        // and skips the mode selection, but the field filling after the try still runs.
        if (!Utils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                String getLanIface = Utils.getLanIface(json);
                JSONObject dhcpd = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface).getJSONObject("dhcpd");
                JSONArray reservedArray = dhcpd.getJSONArray("reserved");

                for (int i = 0; i < reservedArray.length(); i++) {
                    String ipOfReserved = reservedArray.getJSONObject(i).getString("ip");
                    String macOfReserved = reservedArray.getJSONObject(i).getString("mac");
                    // Stored reservations use the key "host", while the device list read in
                    // addItemOnIpMacAddressesSpinner uses "hostname"; createNewJson writes "host".
                    String hostOfReserved = reservedArray.getJSONObject(i).getString("host");

                    LanIpMacAddressModel lanModel = new LanIpMacAddressModel(ipOfReserved, macOfReserved, hostOfReserved);
                    addItemsOnSelectedIpMacList(lanModel, false, 0);
                }
                if (dhcpd.has("relay")){
                    relayIpValue = dhcpd.getJSONObject("relay").getString("ip");
                }
                // The mode comes from the parsed enable flag and the presence of "relay". Enabled
                // without relay selects 0, enabled with relay selects 2, and disabled selects 1
                // whatever relay holds.
                if (dhcpMode && !dhcpd.has("relay")) {
                    dhcpModeSpinner.setSelection(0);
                } else if (dhcpMode && dhcpd.has("relay")) {
                    dhcpModeSpinner.setSelection(2);
                } else {
                    dhcpModeSpinner.setSelection(1);
                    fieldsOfDhcpServer.setVisibility(View.GONE);
                }
            } catch (JSONException ignored) {
            }
        }
        if (lanIpAddress != null) {
            etIpAddress.setText(lanIpAddress);
        }
        if (netmask != null) {
            etNetmask.setText(netmask);
        }
        if (lanIpv6Address != null) {
            etIPv6Address.setText(lanIpv6Address);
        }
        if (dhcpDnsRelay) {
            dnsRelayCheck.setChecked(true);
        }
        else dnsRelayCheck.setChecked(false);
        
        if (dhcpStartIp != null) {
            etDhcpStartIp.setText(dhcpStartIp);
        }
        if (dhcpEndIp != null) {
            etDhcpEndIp.setText(dhcpEndIp);
        }
        if (dhcpLeaseTimeSec != null) {
            // Seconds become whole minutes by integer division, e.g. "86400" shows 1440;
            // createNewJson multiplies by 60 again when writing.
            dhcpLeaseTime = Integer.parseInt(dhcpLeaseTimeSec) / 60;
            etDhcpLeaseTime.setText(String.valueOf(dhcpLeaseTime));
        }
        if (relayIpValue != null) {
            etExternalDhcpServerIp.setText(relayIpValue);
        }


        // Without IPv6 support, the IPv6 address field and the whole IPv6 assignment card are
        // hidden, and the IPv6 spinner keeps its default position.
        if (isIpv6Exist) {
            if (ipv6DhcpPd) {
                dhcpPdCheck.setChecked(true);
                etIPv6Address.setEnabled(false);
                etIpv6LeaseTime.setEnabled(false);
                hideError(ipv6LeaseTimeTil);
            } else {
                dhcpPdCheck.setChecked(false);
                etIPv6Address.setEnabled(true);
                etIpv6LeaseTime.setEnabled(true);
            }
            // A mode is taken from modev6 only when enablev6 is true: "0" stateless, "1" stateful.
            // When enablev6 is false, disable is selected whatever modev6 holds.
            if (ipv6Mode && modev6.equals("0")) {
                ipv6ModeSpinner.setSelection(0);
                fieldsOfIpv6Layout.setVisibility(View.VISIBLE);
                fieldsOfIpv6StartEndIpLayout.setVisibility(View.GONE);
                ipv6LeaseTimeTil.setVisibility(View.VISIBLE);
            } else if (ipv6Mode && modev6.equals("1")) {
                ipv6ModeSpinner.setSelection(1);
                fieldsOfIpv6Layout.setVisibility(View.VISIBLE);
                fieldsOfIpv6StartEndIpLayout.setVisibility(View.VISIBLE);
                ipv6LeaseTimeTil.setVisibility(View.VISIBLE);
            } else {
                ipv6ModeSpinner.setSelection(2);
                fieldsOfIpv6Layout.setVisibility(View.GONE);
            }
            if (ipv6StartIp != null) {
                etIpv6StartIp.setText(ipv6StartIp);
            }
            if (ipv6EndIp != null) {
                etIpv6EndIp.setText(ipv6EndIp);
            }
            if (ipv6LeaseTimeSec != null) {
                ipv6LeaseTime = Integer.parseInt(ipv6LeaseTimeSec) / 60;
                etIpv6LeaseTime.setText(String.valueOf(ipv6LeaseTime));
            }
        } else {
            ipv6AddressTil.setVisibility(View.GONE);
            ipv6AddressAssignmentLayout.setVisibility(View.GONE);
        }
    }

    //Set and hide error message
    public void setError(TextInputLayout til, int error) {
        // setErrorEnabled(true) is the marker the error checks read through isErrorEnabled, so a
        // field counts as wrong until hideError turns it off.
        til.setErrorEnabled(true);
        til.setError(res.getString(error));
    }

    public void hideError(TextInputLayout til) {
        // Clearing the text alone would leave isErrorEnabled true, so both steps are needed for
        // checkButtonState to see the field as fixed.
        til.setError(null);
        til.setErrorEnabled(false);
    }

    //Set button disable or enables
    public void setEnableButton(final LinearLayout button, final TextView btnTxt) {
        // The enabled flag decides whether clicks run; the text color is the only visual cue.
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        button.setEnabled(true);
    }

    public void setDisableButton(final LinearLayout button, final TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        button.setEnabled(false);
    }

    //Check field validation
    public void checkFieldsValidation() {
        //Check validation in Ip address field
        etIpAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every watcher follows one pattern. For non-empty text it clears the field's
                // error and turns the text red when the syntax check fails; red is itself read as
                // an error. Otherwise it runs the cross-field checks, then calls checkButtonState.
                // Empty text enables Apply directly, leaving the Apply handler to catch empty
                // fields. An edit of the LAN address also resets isDhcpRangeChanged, so the next
                // Apply offers a range fitted to it.
                isDhcpRangeChanged = false;
                lanIpAddressFromEt = etIpAddress.getText().toString();
                dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
                dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
                if (!Utils.isEmpty(lanIpAddressFromEt)) {
                    hideError(ipAddressTil);
                    if (!LanFieldsValidator.isValidIp(lanIpAddressFromEt)) {
                        etIpAddress.setTextColor(Color.RED);
                    } else {
                        etIpAddress.setTextColor(Color.BLACK);
                        // A syntactically valid address shows error_reserved_ip when isIpReserved
                        // returns true. It shows error_ip_in_dhcp_range when
                        // isIpAddressInDNSRange, given the current DHCP start and end, returns
                        // false.
                        if (LanFieldsValidator.isIpReserved(lanIpAddressFromEt)) {
                            setError(ipAddressTil, R.string.error_reserved_ip);
                        } else {
                            hideError(ipAddressTil);
                            if (!LanFieldsValidator.isIpAddressInDNSRange(lanIpAddressFromEt, dhcpStartIpFromEt, dhcpEndIpFromEt)) {
                                setError(ipAddressTil, R.string.error_ip_in_dhcp_range);
                            } else {
                                hideError(ipAddressTil);
                            }
                        }
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Check validation in Netmask field
        etNetmask.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lanIpAddressFromEt = etIpAddress.getText().toString();
                netmaskFromEt = etNetmask.getText().toString();
                dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
                dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
                if (!Utils.isEmpty(netmaskFromEt)) {
                    hideError(netmaskTil);
                    if (!LanFieldsValidator.isIpAddress(netmaskFromEt)) {
                        etNetmask.setTextColor(Color.RED);
                    } else {
                        etNetmask.setTextColor(Color.BLACK);
                        if (!LanFieldsValidator.isValidNetmask(netmaskFromEt)) {
                            convertNetmask = (int) LanFieldsValidator.convertIpToNumber(netmaskFromEt);
                            etNetmask.setTextColor(Color.RED);
                        } else {
                            etNetmask.setTextColor(Color.BLACK);
                            // A netmask change can move the DHCP range out of the LAN subnet. Once
                            // address, netmask, start and end are all valid, each end of the range
                            // is rechecked with isInSameNet on the numeric forms.
                            if (LanFieldsValidator.isValidIp(lanIpAddressFromEt) && LanFieldsValidator.isValidNetmask(netmaskFromEt) && LanFieldsValidator.isValidIp(dhcpEndIpFromEt) && LanFieldsValidator.isValidIp(dhcpStartIpFromEt)) {
                                convertLanIpAddress = (int) LanFieldsValidator.convertIpToNumber(lanIpAddressFromEt);
                                convertNetmask = (int) LanFieldsValidator.convertIpToNumber(netmaskFromEt);
                                convertDhcpStartIp = (int) LanFieldsValidator.convertIpToNumber(dhcpStartIpFromEt);
                                convertDhcpEndIp = (int) LanFieldsValidator.convertIpToNumber(dhcpEndIpFromEt);
                                if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpStartIp)) {
                                    setError(dhcpStartIpTil, R.string.error_message_start_ip_outside_subnet);
                                } else {
                                    hideError(dhcpStartIpTil);
                                }
                                if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpEndIp)) {
                                    setError(dhcpEndIpTil, R.string.error_message_end_ip_outside_subnet);
                                } else {
                                    hideError(dhcpEndIpTil);
                                }
                            }
                        }
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Check validation in Ipv6 address field
        etIPv6Address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipv6AddressFromEt = etIPv6Address.getText().toString();
                ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
                ipv6EndIpFromEt = etIpv6EndIp.getText().toString();

                // The address field may hold "address/prefix"; without a prefix, 64 is assumed.
                // The same split is repeated in the IPv6 start and end watchers, because each
                // needs the address and prefix.
                if (LanFieldsValidator.isIpv6WithCIDR(ipv6AddressFromEt)) {
                    partsOfIpv6Address = ipv6AddressFromEt.split("\\/");
                } else {
                    partsOfIpv6Address = new String[]{ipv6AddressFromEt, "64"};
                }

                if (partsOfIpv6Address.length == 2) {
                    ipv6Value = partsOfIpv6Address[0];
                    ipv6MaskValue = Integer.valueOf(partsOfIpv6Address[1]);
                }
                if (!Utils.isEmpty(ipv6AddressFromEt)) {
                    hideError(ipAddressTil);
                    if (LanFieldsValidator.isIpv6AddressWithCIDR(ipv6AddressFromEt)) {
                        etIPv6Address.setTextColor(Color.BLACK);
                        // Only when the address and both range ends are valid IPv6 are the ends
                        // checked against the address's prefix with isSameNetIpv6.
                        if (LanFieldsValidator.isValidIpv6(ipv6Value) && LanFieldsValidator.isValidIpv6(ipv6StartIpFromEt) && LanFieldsValidator.isValidIpv6(ipv6EndIpFromEt)) {
                            if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6StartIpFromEt, ipv6MaskValue)) {
                                setError(ipv6StartIpTil, R.string.error_message_start_ip_outside_subnet);
                            } else {
                                hideError(ipv6StartIpTil);
                            }
                            if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6EndIpFromEt, ipv6MaskValue)) {
                                setError(ipv6EndIpTil, R.string.error_message_end_ip_outside_subnet);
                            } else {
                                hideError(ipv6EndIpTil);
                            }
                        }
                    } else {
                        etIPv6Address.setTextColor(Color.RED);
                        checkButtonState();
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Check validation in DHCP start IP field
        etDhcpStartIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of start or end marks the range as user-chosen, which lets Apply keep
                // it when only the host octets differ from the computed range.
                isDhcpRangeChanged = true;

                lanIpAddressFromEt = etIpAddress.getText().toString();
                netmaskFromEt = etNetmask.getText().toString();
                dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
                dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
                if (!Utils.isEmpty(dhcpStartIpFromEt)) {
                    hideError(dhcpStartIpTil);
                    if (LanFieldsValidator.isValidIp(dhcpStartIpFromEt)) {
                        etDhcpStartIp.setTextColor(Color.BLACK);
                        if (LanFieldsValidator.isValidIp(lanIpAddressFromEt) && LanFieldsValidator.isValidNetmask(netmaskFromEt) && LanFieldsValidator.isValidIp(dhcpEndIpFromEt)) {
                            if (!LanFieldsValidator.isIpAddressInDNSRange(lanIpAddressFromEt, dhcpStartIpFromEt, dhcpEndIpFromEt)) {
                                setError(dhcpStartIpTil, R.string.error_ip_in_dhcp_range);
                                setError(dhcpEndIpTil, R.string.error_ip_in_dhcp_range);
                            } else {
                                hideError(ipAddressTil);
                                hideError(dhcpStartIpTil);
                                hideError(dhcpEndIpTil);
                                convertLanIpAddress = (int) LanFieldsValidator.convertIpToNumber(lanIpAddressFromEt);
                                convertNetmask = (int) LanFieldsValidator.convertIpToNumber(netmaskFromEt);
                                convertDhcpStartIp = (int) LanFieldsValidator.convertIpToNumber(dhcpStartIpFromEt);
                                convertDhcpEndIp = (int) LanFieldsValidator.convertIpToNumber(dhcpEndIpFromEt);
                                if (convertDhcpStartIp > convertDhcpEndIp) {
                                    setError(dhcpStartIpTil, R.string.error_message_startip);
                                } else {
                                    hideError(dhcpStartIpTil);
                                    hideError(dhcpEndIpTil);
                                    if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpStartIp)) {
                                        setError(dhcpStartIpTil, R.string.error_message_start_ip_outside_subnet);
                                    } else {
                                        hideError(dhcpStartIpTil);
                                    }
                                    if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpEndIp)) {
                                        setError(dhcpEndIpTil, R.string.error_message_end_ip_outside_subnet);
                                    } else {
                                        hideError(dhcpEndIpTil);
                                    }
                                }
                            }
                        }
                    } else {
                        etDhcpStartIp.setTextColor(Color.RED);
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Check validation in DHCP end ip field
        etDhcpEndIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDhcpRangeChanged = true;
                lanIpAddressFromEt = etIpAddress.getText().toString();
                netmaskFromEt = etNetmask.getText().toString();
                dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
                dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
                if (!Utils.isEmpty(dhcpEndIpFromEt)) {
                    hideError(dhcpEndIpTil);
                    if (LanFieldsValidator.isValidIp(dhcpEndIpFromEt)) {
                        etDhcpEndIp.setTextColor(Color.BLACK);
                        if (LanFieldsValidator.isValidIp(lanIpAddressFromEt) && LanFieldsValidator.isValidNetmask(netmaskFromEt) && LanFieldsValidator.isValidIp(dhcpStartIpFromEt)) {
                            if (!LanFieldsValidator.isIpAddressInDNSRange(lanIpAddressFromEt, dhcpStartIpFromEt, dhcpEndIpFromEt)) {
                                setError(dhcpStartIpTil, R.string.error_ip_in_dhcp_range);
                                setError(dhcpEndIpTil, R.string.error_ip_in_dhcp_range);
                            } else {
                                hideError(ipAddressTil);
                                hideError(dhcpStartIpTil);
                                hideError(dhcpEndIpTil);
                                convertLanIpAddress = (int) LanFieldsValidator.convertIpToNumber(lanIpAddressFromEt);
                                convertNetmask = (int) LanFieldsValidator.convertIpToNumber(netmaskFromEt);
                                convertDhcpStartIp = (int) LanFieldsValidator.convertIpToNumber(dhcpStartIpFromEt);
                                convertDhcpEndIp = (int) LanFieldsValidator.convertIpToNumber(dhcpEndIpFromEt);
                                if (convertDhcpEndIp < convertDhcpStartIp) {
                                    setError(dhcpEndIpTil, R.string.error_message_endip);
                                } else {
                                    hideError(dhcpEndIpTil);
                                    hideError(dhcpStartIpTil);
                                    if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpStartIp)) {
                                        setError(dhcpStartIpTil, R.string.error_message_start_ip_outside_subnet);
                                    } else {
                                        hideError(dhcpStartIpTil);
                                    }
                                    if (!LanFieldsValidator.isInSameNet(convertNetmask, convertLanIpAddress, convertDhcpEndIp)) {
                                        setError(dhcpEndIpTil, R.string.error_message_end_ip_outside_subnet);
                                    } else {
                                        hideError(dhcpEndIpTil);
                                    }
                                }
                            }
                        }
                    } else {
                        etDhcpEndIp.setTextColor(Color.RED);

                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Check validation in DHCP lease time field
        etDhcpLeaseTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dhcpLeaseTimeFromEt = etDhcpLeaseTime.getText().toString();
                if (!Utils.isEmpty(dhcpLeaseTimeFromEt)) {
                    hideError(dhcpLeaseTimeTil);

                    // The lease is parsed as a float, in minutes, and only isValidLeaseTime
                    // decides whether it is accepted.
                    convertDhcpLeaseTime = Float.parseFloat(dhcpLeaseTimeFromEt);
                    if (!LanFieldsValidator.isValidLeaseTime(convertDhcpLeaseTime)) {
                        setError(dhcpLeaseTimeTil, R.string.error_message_lease_time);
                    } else {
                        hideError(dhcpLeaseTimeTil);
                    }
                    checkButtonState();
                } else {
                    // Clearing the lease also clears its error, so an emptied field does not hold
                    // Apply disabled; the Apply handler then reports it as empty.
                    hideError(dhcpLeaseTimeTil);
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Check validation in <External DHCP Server IP> field
        etExternalDhcpServerIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                externalDhcpServerIpFromEt = etExternalDhcpServerIp.getText().toString();
                if (!Utils.isEmpty(externalDhcpServerIpFromEt)) {
                    hideError(externalDhcpServerTil);
                    // Only the address syntax is checked, and this field is not among those
                    // checkDhcpErrorVisibility reads.
                    if (!LanFieldsValidator.isValidIp(externalDhcpServerIpFromEt)) {
                        etExternalDhcpServerIp.setTextColor(Color.RED);
                    } else {
                        etExternalDhcpServerIp.setTextColor(Color.BLACK);
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etIpv6StartIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ipv6AddressFromEt = etIPv6Address.getText().toString();
                ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
                ipv6EndIpFromEt = etIpv6EndIp.getText().toString();

                // The same address and prefix split as in the IPv6 address watcher, so this
                // watcher has the prefix it checks the start against.
                if (LanFieldsValidator.isIpv6WithCIDR(ipv6AddressFromEt)) {
                    partsOfIpv6Address = ipv6AddressFromEt.split("\\/");
                } else {
                    partsOfIpv6Address = new String[]{ipv6AddressFromEt, "64"};
                }

                if (partsOfIpv6Address.length == 2) {
                    ipv6Value = partsOfIpv6Address[0];
                    ipv6MaskValue = Integer.valueOf(partsOfIpv6Address[1]);
                }

                if (!Utils.isEmpty(ipv6StartIpFromEt)) {
                    hideError(ipv6StartIpTil);
                    if (LanFieldsValidator.isValidIpv6(ipv6StartIpFromEt)) {
                        etIpv6StartIp.setTextColor(Color.BLACK);
                        // The order and prefix checks run only when the address and end pass the
                        // validators. BigInteger.compareTo returns 1 when start is greater, e.g.
                        // start fd00::20 with end fd00::10 flags start; otherwise both ends are
                        // checked against the prefix.
                        if (LanFieldsValidator.isValidIpv6(ipv6Value) && LanFieldsValidator.isIpv6AddressWithCIDR(ipv6EndIpFromEt)) {
                            convertIpv6Address = LanFieldsValidator.convertIpv6ToNumber(ipv6Value);
                            convertIpv6StartIp = LanFieldsValidator.convertIpv6ToNumber(ipv6StartIpFromEt);
                            convertIpv6EndIp = LanFieldsValidator.convertIpv6ToNumber(ipv6EndIpFromEt);
                            if (convertIpv6StartIp.compareTo(convertIpv6EndIp) == 1) {
                                setError(ipv6StartIpTil, R.string.error_message_startip);
                            } else {
                                hideError(ipv6StartIpTil);
                                hideError(ipv6EndIpTil);
                                if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6StartIpFromEt, ipv6MaskValue)) {
                                    setError(ipv6StartIpTil, R.string.error_message_start_ip_outside_subnet);
                                } else {
                                    hideError(ipv6StartIpTil);

                                }
                                if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6EndIpFromEt, ipv6MaskValue)) {
                                    setError(ipv6EndIpTil, R.string.error_message_end_ip_outside_subnet);
                                } else {
                                    hideError(ipv6EndIpTil);

                                }
                            }
                        }
                    } else {
                        etIpv6StartIp.setTextColor(Color.RED);
                    }
                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etIpv6EndIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipv6AddressFromEt = etIPv6Address.getText().toString();
                ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
                ipv6EndIpFromEt = etIpv6EndIp.getText().toString();
                if (LanFieldsValidator.isIpv6WithCIDR(ipv6AddressFromEt)) {
                    partsOfIpv6Address = ipv6AddressFromEt.split("\\/");
                } else {
                    partsOfIpv6Address = new String[]{ipv6AddressFromEt, "64"};
                }

                if (partsOfIpv6Address.length == 2) {
                    ipv6Value = partsOfIpv6Address[0];
                    ipv6MaskValue = Integer.valueOf(partsOfIpv6Address[1]);
                }
                if (!Utils.isEmpty(ipv6EndIpFromEt)) {
                    hideError(ipv6EndIpTil);
                    if (LanFieldsValidator.isValidIpv6(ipv6EndIpFromEt)) {
                        etIpv6EndIp.setTextColor(Color.BLACK);
                        if (LanFieldsValidator.isValidIpv6(ipv6Value) && LanFieldsValidator.isIpv6AddressWithCIDR(ipv6StartIpFromEt)) {
                            convertIpv6Address = LanFieldsValidator.convertIpv6ToNumber(ipv6Value);
                            convertIpv6StartIp = LanFieldsValidator.convertIpv6ToNumber(ipv6StartIpFromEt);
                            convertIpv6EndIp = LanFieldsValidator.convertIpv6ToNumber(ipv6EndIpFromEt);
                            // compareTo returning -1 means the end lies below the start, which
                            // flags the end field; otherwise the prefix checks match those of the
                            // start watcher.
                            if (convertIpv6EndIp.compareTo(convertIpv6StartIp) == -1) {
                                setError(ipv6EndIpTil, R.string.error_message_endip);
                            } else {
                                hideError(ipv6EndIpTil);
                                hideError(ipv6StartIpTil);
                                if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6StartIpFromEt, ipv6MaskValue)) {
                                    setError(ipv6StartIpTil, R.string.error_message_start_ip_outside_subnet);
                                } else {
                                    hideError(ipv6StartIpTil);

                                }
                                if (!LanFieldsValidator.isSameNetIpv6(ipv6Value, ipv6EndIpFromEt, ipv6MaskValue)) {
                                    setError(ipv6EndIpTil, R.string.error_message_end_ip_outside_subnet);
                                } else {
                                    hideError(ipv6EndIpTil);

                                }
                            }
                        }
                    } else {
                        etIpv6EndIp.setTextColor(Color.RED);
                    }

                    checkButtonState();
                } else {
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etIpv6LeaseTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipv6leaseTimeFromEt = etIpv6LeaseTime.getText().toString();
                if (!Utils.isEmpty(ipv6leaseTimeFromEt)) {
                    hideError(ipv6LeaseTimeTil);
                    // The same rule as the DHCP lease watcher, applied to the IPv6 lease in
                    // minutes.
                    convertIpv6LeaseTime = Float.parseFloat(ipv6leaseTimeFromEt);
                    if (!LanFieldsValidator.isValidLeaseTime(convertIpv6LeaseTime)) {
                        setError(ipv6LeaseTimeTil, R.string.error_message_lease_time);
                    } else {
                        hideError(ipv6LeaseTimeTil);
                    }
                    checkButtonState();
                } else {
                    hideError(ipv6LeaseTimeTil);
                    setEnableButton(applyButton, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void checkRemoveButtonState () {
        // Enables Remove at the first checked row and stops there. Each unchecked row before it
        // disables the button. So rows unchecked then checked end enabled, no checked row ends
        // disabled, and an empty list leaves the button as it was.
        for (int i = 0; i < addedIpMacList.size(); i++) {
            if (addedIpMacList.get(i).isChecked()) {
                setEnableButton(removeButton, removeBtnTxt);
                break;
            } else setDisableButton(removeButton, removeBtnTxt);
        }
    }

    //Creating a new user reservation IP/MAC table
    public void addItemsOnSelectedIpMacList(final LanIpMacAddressModel sModel, boolean isInRefresh, int tag) {
        // Inflates one reservation row. A new row gets tag addedIpMacList.size(), the index its
        // model takes when appended below, while a rebuilt row gets the index passed in. The tag
        // must equal the row's index in both the list and addedIpMacView, because the checkbox
        // listener uses it for both lookups.
        vInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vInflater.inflate(R.layout.selected_lan_ip_mac_address_item, null);

        final CheckBox ipMacCheck = v.findViewById(R.id.ipMacCheck);

        if (!isInRefresh) {
            ipMacCheck.setTag(addedIpMacList.size());
            sModel.setIsChecked(false);
        } else {
            ipMacCheck.setTag(tag);
            sModel.setIsChecked(false);
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int count = addedIpMacList.size();
                // The tag is the row index. Checking a row records the state on its model, which
                // removeItemsFromAddedIpMacView reads, and locks the row's three fields;
                // unchecking unlocks them.
                final int position = Integer.parseInt(buttonView.getTag().toString());

                addedIpMacList.get(position).setIsChecked(isChecked);

                // getChildAt relies on the container's children being in list order, which
                // updateAddedIpMacView restores after any removal.
                View viewItem = addedIpMacView.getChildAt(position);
                etSelectedIpAddress = viewItem.findViewById(R.id.etSelectedIpAddress);
                etSelectedMacAddress = viewItem.findViewById(R.id.etSelectedMacAddress);
                etSelectedHostAddress = viewItem.findViewById(R.id.etSelectedHostAddress);

                if (isChecked) {
                    checkRemoveButtonState();
                    etSelectedIpAddress.setEnabled(false);
                    etSelectedMacAddress.setEnabled(false);
                    etSelectedHostAddress.setEnabled(false);
                } else {
                    checkRemoveButtonState();
                    etSelectedIpAddress.setEnabled(true);
                    etSelectedMacAddress.setEnabled(true);
                    etSelectedHostAddress.setEnabled(true);
                }
            }
        };
        ipMacCheck.setOnCheckedChangeListener(listener);

        etSelectedIpAddress = v.findViewById(R.id.etSelectedIpAddress);
        etSelectedMacAddress = v.findViewById(R.id.etSelectedMacAddress);
        etSelectedHostAddress = v.findViewById(R.id.etSelectedHostAddress);

        // Null model values leave the inputs blank, as happens with the empty model from the Add
        // button.
        if (sModel.getIp() != null) {
            etSelectedIpAddress.setText(sModel.getIp());
        }
        if (sModel.getMac() != null) {
            etSelectedMacAddress.setText(sModel.getMac());
        }
        if (sModel.getHost() != null) {
            etSelectedHostAddress.setText(sModel.getHost());
        }

        addedIpMacView.setVisibility(View.VISIBLE);

        // A new model keeps its view and is appended. In refresh mode the model at that index
        // already exists, so only its view is replaced. Validation and JSON building read each
        // row's text through the model's view.
        if (!isInRefresh) {
            sModel.setView(v);

            v.setTag(ipMacCheck.getTag());
            addedIpMacList.add(sModel);

            int size = addedIpMacList.size();
        } else {
            v.setTag(ipMacCheck.getTag());
            addedIpMacList.get(tag).setView(v);
            addedIpMacList.get(tag).setIsChecked(false);
        }

        // Appended at the end, so container order follows call order; updateAddedIpMacView calls
        // this in list order.
        addedIpMacView.addView(v);

    }

    //Update IP/MAC view when removing a couple of user reservations
    public void updateAddedIpMacView() {
        // Row views are rebuilt from scratch, so that after removals the tags and child positions
        // run 0 to n-1 again.
        addedIpMacView.removeAllViews();
        for (int i = 0; i < addedIpMacList.size(); i++) {
            // The first pass copies every row's typed text from its old view into its model before
            // any row is rebuilt, so edits survive. Later passes read back the same values from
            // the new views.
            updateItemsInAddedIpMacList();
            addItemsOnSelectedIpMacList(addedIpMacList.get(i), true, i);
        }
        if (addedIpMacList.size() == 0) {
            setDisableButton(removeButton, removeBtnTxt);
        }
    }

    //Updating values from user's IP/MAC table
    public void updateItemsInAddedIpMacList() {
        // Without this copy, rebuilt rows would show the values the models had when they were
        // created, not what was typed since.
        for (int i = 0; i < addedIpMacList.size(); i++) {
            View view = addedIpMacList.get(i).getView();
            selectedIpValueFromEt = ((EditText) (view.findViewById(R.id.etSelectedIpAddress))).getText().toString();
            selectedMacValueFromEt = ((EditText) (view.findViewById(R.id.etSelectedMacAddress))).getText().toString();
            selectedHostValueFromEt = ((EditText) (view.findViewById(R.id.etSelectedHostAddress))).getText().toString();

            addedIpMacList.get(i).setIp(selectedIpValueFromEt);
            addedIpMacList.get(i).setMac(selectedMacValueFromEt);
            addedIpMacList.get(i).setHost(selectedHostValueFromEt);
        }
    }

    //Remove a couple of user reservations
    public boolean removeItemsFromAddedIpMacView() {
        // After removing index i, the next element moves into i, so i-- makes the loop check it
        // too. For example, checked, checked, unchecked removes both checked rows and leaves one.
        for (int i = 0; i < addedIpMacList.size(); i++) {
            if (addedIpMacList.get(i).isChecked()) {
                addedIpMacList.remove(i);
                i--;
                isRemoved = true;
            }
        }
        if (isRemoved) {
            // After rebuilding, no row is checked, so Remove is disabled.
            updateAddedIpMacView();
            setDisableButton(removeButton, removeBtnTxt);
            return true;
        } else return false;
    }

    //Set error in empty fields
    public void setErrorInEmptyFields() {
        // Marks every empty required field with an error, including fields hidden by the current
        // DHCP or IPv6 mode; the IPv6 lease counts only while it is enabled. These errors stay
        // until each field's watcher clears them.
        lanIpAddressFromEt = etIpAddress.getText().toString();
        netmaskFromEt = etNetmask.getText().toString();
        dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
        dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
        dhcpLeaseTimeFromEt = etDhcpLeaseTime.getText().toString();
        externalDhcpServerIpFromEt = etExternalDhcpServerIp.getText().toString();
        ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
        ipv6EndIpFromEt = etIpv6EndIp.getText().toString();
        ipv6leaseTimeFromEt = etIpv6LeaseTime.getText().toString();

        if (Utils.isEmpty(lanIpAddressFromEt)) {
            setError(ipAddressTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(netmaskFromEt)) {
            setError(netmaskTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(dhcpStartIpFromEt)) {
            setError(dhcpStartIpTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(dhcpEndIpFromEt)) {
            setError(dhcpEndIpTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(dhcpLeaseTimeFromEt)) {
            setError(dhcpLeaseTimeTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(externalDhcpServerIpFromEt)) {
            setError(externalDhcpServerTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(ipv6StartIpFromEt)) {
            setError(ipv6StartIpTil, R.string.error_message_required_field);
        }
        if (Utils.isEmpty(ipv6EndIpFromEt)) {
            setError(ipv6EndIpTil, R.string.error_message_required_field);
        }
        if (etIpv6LeaseTime.isEnabled()) {
            if (Utils.isEmpty(ipv6leaseTimeFromEt)) {
                setError(ipv6LeaseTimeTil, R.string.error_message_required_field);
            }
        }
    }

    // Check the DHCP fields for red text or a shown error
    public boolean checkDhcpErrorVisibility() {
        boolean isCorrect;
        // The two arrays are parallel, with index i pairing a field and its layout. In disable
        // mode only the first two, address and netmask, are checked. In the other modes all five
        // are checked, including the range fields hidden in relay mode.
        EditText[] etDhcpErrors = {etIpAddress, etNetmask, etDhcpStartIp, etDhcpEndIp, etDhcpLeaseTime};
        TextInputLayout[] dhcpErrors = {ipAddressTil, netmaskTil, dhcpStartIpTil, dhcpEndIpTil, dhcpLeaseTimeTil};
        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();
        int dhcpErrorsLength = etDhcpErrors.length;
        if (dhcpModePosition == 1) {
            dhcpErrorsLength = 2;
        }
        for (int i = 0; i < dhcpErrorsLength; i++) {
            // A field fails if its text is red or its layout's error is enabled; the first failure
            // ends the check.
            if (etDhcpErrors[i].getCurrentTextColor() == Color.RED || dhcpErrors[i].isErrorEnabled()) {
                isCorrect = false;
                return isCorrect;
            }
        }

        isCorrect = true;
        return isCorrect;
    }

    // Check EditText's Red color  if them exist
    public boolean checkIpv6AddressErrorVisibility() {
        boolean isCorrect;

        // Only the red text color is checked here, since the IPv6 address watcher marks its own
        // field by color and not by a layout error.
        EditText[] etIpv6AddressError = {etIPv6Address};
        for (int i = 0; i < etIpv6AddressError.length; i++) {
            if (etIpv6AddressError[i].getCurrentTextColor() == Color.RED) {
                isCorrect = false;
                return isCorrect;
            }
        }

        isCorrect = true;
        return isCorrect;
    }

    public boolean checkIpv6ErrorVisibility() {
        boolean isCorrect;

        // Parallel arrays whose order matters: stateless checks only index 0, the lease; stateful
        // checks all three; disable checks none and returns true.
        EditText[] etIpv6Errors = {etIpv6LeaseTime, etIpv6StartIp, etIpv6EndIp};
        TextInputLayout[] ipv6Errors = {ipv6LeaseTimeTil, ipv6StartIpTil, ipv6EndIpTil};

        ipv6ModePosition = ipv6ModeSpinner.getSelectedItemPosition();

        int ipv6ErrorsLength = 0;
        if (ipv6ModePosition == 0) {
            ipv6ErrorsLength = 1;
        } else if (ipv6ModePosition == 1) {
            ipv6ErrorsLength = 3;
        }
        for (int i = 0; i < ipv6ErrorsLength; i++) {
            if (etIpv6Errors[i].getCurrentTextColor() == Color.RED || ipv6Errors[i].isErrorEnabled()) {
                isCorrect = false;
                return isCorrect;
            }
        }

        isCorrect = true;
        return isCorrect;
    }

    //Set apply button enable or disable
    public void checkButtonState() {
        // Apply is disabled when any check fails; otherwise the second condition holds and Apply
        // is enabled. The checks run again in that condition, refreshing the stored spinner
        // positions without changing the result.
        if (!checkDhcpErrorVisibility() || !checkIpv6AddressErrorVisibility() || !checkIpv6ErrorVisibility()) {
            setDisableButton(applyButton, applyBtnTxt);
        } else if (checkDhcpErrorVisibility() || checkIpv6AddressErrorVisibility() || checkIpv6ErrorVisibility()) {
            setEnableButton(applyButton, applyBtnTxt);
        }
    }

    //Write values on fields to json
    public String createNewJson(String json) {

        // Builds the whole LAN JSON by string concatenation from the fields and the JSON read at
        // load time. The interface key, enable flags and, in disable or relay mode, the DHCP range
        // come from that JSON. Reservation rows are serialized through getAddedIpMacForJson.
        String addedIpMacForSpinner;
        // These locals shadow the fields with the same names, so the JSON reflects the current
        // form and not the values parsed on load.
        boolean dhcpMode = false;
        boolean dnsRelayChecked = false;
        boolean ipv6Mode = false;
        boolean dhcpPdChecked = false;
        int dhcpLeaseTimeSec = 0;
        int ipv6LeaseTimeSec = 0;
        boolean ifaceEnable = false;
        boolean serviceEnable = false;
        String ipv6AddressJson = "";
        String ipv6PartJson = "";
        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();
        ipv6ModePosition = ipv6ModeSpinner.getSelectedItemPosition();
        lanIpAddressFromEt = etIpAddress.getText().toString();
        netmaskFromEt = etNetmask.getText().toString();
        ipv6AddressFromEt = etIPv6Address.getText().toString();
        dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
        dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
        dhcpLeaseTimeFromEt = etDhcpLeaseTime.getText().toString();

        if (!Utils.isEmpty(dhcpLeaseTimeFromEt)){
            // The field holds minutes and the JSON takes seconds, e.g. 1440 becomes 86400; an
            // empty field writes 0.
            dhcpLeaseTimeSec = Integer.parseInt(dhcpLeaseTimeFromEt) * 60; //convert time in to seconds
        }

        externalDhcpServerIpFromEt = etExternalDhcpServerIp.getText().toString();
        String relayIpValue = "";
        ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
        ipv6EndIpFromEt = etIpv6EndIp.getText().toString();
        ipv6leaseTimeFromEt = etIpv6LeaseTime.getText().toString();

        // With prefix delegation on, the lease field is disabled and leasev6 is written as 0.
        if (etIpv6LeaseTime.isEnabled()) {
            if (!Utils.isEmpty(ipv6leaseTimeFromEt)){
                ipv6LeaseTimeSec = Integer.parseInt(ipv6leaseTimeFromEt) * 60;//convert time in to seconds
            }
        }

        // Reservation rows are serialized from their current field text: two rows give two objects
        // separated by a comma, and no rows give an empty reserved array.
        addedIpMacForSpinner = getAddedIpMacForJson(0);

        String getLanIface = Utils.getLanIface(json);

        if (!Utils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONObject ifaceJson = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface);
                JSONObject serviceJson = ifaceJson.getJSONObject("services").getJSONObject(getLanIface);
                try {
                    // The interface and service enable flags are copied from the loaded
                    // configuration and written back unchanged; a missing key writes false.
                    ifaceEnable = ifaceJson.getBoolean("enable");
                } catch (JSONException ignored) {
                }
                try {
                    serviceEnable = serviceJson.getBoolean("enable");
                } catch (JSONException ignored) {
                }

            } catch (JSONException ignored) {
            }
        }

        if (dhcpModePosition == 0) {
            dhcpMode = true;
        }
        // In disable mode the range strings are replaced by the stored start_ip, end_ip and lease,
        // so the stored range is written back. The lease string is replaced after dhcpLeaseTimeSec
        // was computed above, so the lease written still comes from the lease field.
        if (dhcpModePosition == 1) {
            if (!Utils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject dhcpdJson = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface).getJSONObject("dhcpd");
                    try {
                        dhcpStartIpFromEt = dhcpdJson.getString("start_ip");
                    } catch (JSONException ignored) {
                    }
                    try {
                        dhcpEndIpFromEt = dhcpdJson.getString("end_ip");
                    } catch (JSONException ignored) {
                    }
                    try {
                        dhcpLeaseTimeFromEt = dhcpdJson.getString("lease");
                    } catch (JSONException ignored) {
                    }
                } catch (JSONException ignored) {
                }
            }
        } else if (dhcpModePosition == 2) {
            // Relay mode writes enable true, keeps the stored range the same way disable mode
            // does, and adds a relay object holding the external server address.
            dhcpMode = true;
            if (!Utils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    getLanIface = Utils.getLanIface(json);
                    JSONObject dhcpdJson = jsonObj.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface).getJSONObject("dhcpd");
                    // Starts with a comma because it is appended after the reserved array inside
                    // dhcpd.
                    relayIpValue = ",\n" + "\"" + "relay" + "\"" + ": {" + "\n" + "\"" + "ip" + "\"" + " : " + "\"" + externalDhcpServerIpFromEt + "\"" +"\n" + "}";

                    try {
                        dhcpStartIpFromEt = dhcpdJson.getString("start_ip");
                    } catch (JSONException ignored) {
                    }
                    try {
                        dhcpEndIpFromEt = dhcpdJson.getString("end_ip");
                    } catch (JSONException ignored) {
                    }
                    try {
                        dhcpLeaseTimeFromEt = dhcpdJson.getString("lease");
                    } catch (JSONException ignored) {

                    }
                } catch (JSONException ignored) {
                }
            }
        }


        if (dnsRelayCheck.isChecked()) {
            dnsRelayChecked = true;
        }
        if (dhcpPdCheck.isChecked()) {
            dhcpPdChecked = true;
        }
        if (isIpv6Exist) {
            // Stateless and stateful set enablev6 to true; the mode is written as the string "0",
            // "1" or "2".
            if (ipv6ModePosition == 0 | ipv6ModePosition == 1) {
                ipv6Mode = true;
            }
            int ipv6ModeValue = 2;
            if (ipv6ModePosition == 0) {
                ipv6ModeValue = 0;
            } else if (ipv6ModePosition == 1) {
                ipv6ModeValue = 1;
            } else {
                if (!checkIpv6ErrorVisibility()) {
                    ipv6StartIpFromEt = "";
                    ipv6EndIpFromEt = "";
                }
            }
            // The ipv6 address goes among the service keys after mask, while the IPv6 DHCP keys go
            // inside dhcpd, before the IPv4 ones.
            ipv6AddressJson = "\"" + "ipv6" + "\"" + ": " + "\"" + ipv6AddressFromEt + "\"" + ",";
            ipv6PartJson = "\"" + "enablev6" + "\"" + ":" + ipv6Mode + ","
                    + "\"" + "modev6" + "\"" + ": " + "\"" + ipv6ModeValue + "\"" + ","
                    + "\"" + "leasev6" + "\"" + ":" + ipv6LeaseTimeSec + ","
                    + "\"" + "start_ipv6" + "\"" + ": " + "\"" + ipv6StartIpFromEt + "\"" + ","
                    + "\"" + "end_ipv6" + "\"" + ": " + "\"" + ipv6EndIpFromEt + "\"" + ","
                    + "\"" + "dhcp6_pd" + "\"" + ":" + dhcpPdChecked + ",";
        }

        if (isFromMaster){
            // In the setup flow both interface keys become "@any@"; reservation entries keep the
            // name taken from lanJson in getAddedIpMacForJson.
            getLanIface = "@any@";
        }

        // Opens the root, interface, services and service-entry objects and ends with a comma, so
        // mask, the optional ipv6 key and dhcpd can follow. The five closing braces of
        // dhcpPartJson close dhcpd and these four. The keys dhcp, gwif, name, auto and both type
        // keys get fixed values. Field text is inserted as typed.
        String lanIfaceJson = "{" + "\"" + getLanIface + "\"" + " : " +  "{" + "\"" + "mac" + "\"" + ":" + "\"" + mac + "\"" + "," + "\"" + "type" + "\"" + ": " + "\"" + "bridge" + "\"" + "," + "\"" + "enable" + "\"" + ": " + ifaceEnable + ","+ "\"" + "members" + "\""+ ": [ " + "\"" + members + "\"" + " ]," + "\""+ "services" + "\"" + ": {" + "\"" + getLanIface + "\"" + " : {" + "\"" + "connection_status" + "\"" +":" + "\"" + connectionStatus + "\"" + "," + "\"" + "dhcp" + "\"" + ": " + false + "," +"\"" + "gwif" + "\"" + ": " + "\"" + "\"" + "," +"\"" + "name" + "\"" + ": " + "\"" + "LAN" + "\"" +","+ "\"" + "auto" + "\"" + ": " + true + ","+ "\"" + "enable" + "\"" + ": " + serviceEnable + "," + "\"" + "ip" + "\"" + ": " + "\"" + lanIpAddressFromEt+ "\"" + "," + "\"" + "type" + "\"" + ": " + "\"" + "ip" + "\"" + ",";
        String dhcpJson = "\"dhcpd\": {";
        // dns_prim and dns_sec are always written as empty strings; the start and end come from
        // the fields in enable mode and from lanJson in the other modes.
        String dhcpPartJson = "\"enable\": " + dhcpMode + "," + "\"dns_sec\": \"\"," + "\"dns_relay\": "+ dnsRelayChecked +","+ "\"lease\":" + dhcpLeaseTimeSec + "," + "\"dns_prim\": \"\"," + "\"start_ip\":" + "\"" + dhcpStartIpFromEt + "\"" + "," + "\"end_ip\":" + "\"" + dhcpEndIpFromEt + "\"" + ',' + "\"reserved\": [" + addedIpMacForSpinner + "]" + relayIpValue + "}}}}}";


        String mask = "\"" + "mask" + "\"" + ": " + "\"" + netmaskFromEt + "\"" + ",";
        String fullJson = "";

        // With IPv6 the order is: interface part, mask, "ipv6", then "dhcpd": { followed by the
        // IPv6 keys, and then enable, lease, range, reserved and any relay.
        if (!isIpv6Exist) {
            fullJson = lanIfaceJson + mask + dhcpJson + dhcpPartJson;
        } else {
            fullJson = lanIfaceJson + mask + ipv6AddressJson + dhcpJson + ipv6PartJson + dhcpPartJson;
        }

        return fullJson;
    }

    /**
     * With which 0, each row becomes an object with ip, host, mac and the interface name from
     * lanJson. Text is read from each row's EditTexts, not its model, so unsaved edits are
     * included. Objects are comma-separated, e.g. two rows give {...},{...}, and no rows give "".
     */
    private String getAddedIpMacForJson(int which) {
        String addedIpMacForJson = "";

        String getLanIface;
        if (addedIpMacList.size() != 0) {
            ArrayList<Integer> positionOfView = new ArrayList<>();
            for (int i = 0; i < addedIpMacList.size(); i++) {
                positionOfView.add(i);
            }

            // Uses the config read by LanAsyncTask to get the interface name.
            getLanIface = Utils.getLanIface(lanJson);

            for (int i = 0; i < positionOfView.size(); i++) {
                selectedIpValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedIpAddress))
                        .getText().toString();
                selectedMacValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedMacAddress))
                        .getText().toString();
                selectedHostValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedHostAddress))
                        .getText().toString();

                if (which == 0) {
                    addedIpMacForJson += "{" + "\"ip\": \"" + selectedIpValueFromEt + "\"" + "," +
                            "\"host\": \"" + selectedHostValueFromEt + "\"" + "," + "\"mac\"" + ":" +
                            " \"" + selectedMacValueFromEt + "\"" + "," +
                            "\"iface\": \"" + getLanIface + "\"}";
                }
                if (i != positionOfView.size() - 1) {
                    addedIpMacForJson += ",";
                }
            }

        }
        return addedIpMacForJson;
    }


    private void buildMessageDialog(String text, final int which) {
        // The dialog cannot be dismissed by back or an outside touch. which picks the buttons: 1
        // OK only, 2 adds a Cancel that repairs reservation text, 3 confirms a DHCP range change,
        // 4 confirms running ConfigTask.
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        if (which == 1) {
            cancelBtn.setVisibility(View.GONE);
            okBtn = dialog.findViewById(R.id.fw_update_ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        if (which == 2) {
            // Cancel dismisses the dialog. Then, for each row whose IP or MAC fails its check, it
            // tries every prefix of the text except the full one, shortest first, setting the
            // field to each prefix that passes. So the longest passing prefix wins, e.g. an IP
            // with a stray trailing character ends as the text before it if the validator accepts
            // that. Host names are not touched.
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    String correctValue = "";
                    if (addedIpMacList.size() != 0) {
                        for (int i = 0; i < addedIpMacList.size(); i++) {
                            selectedIpValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedIpAddress))
                                    .getText().toString().trim();
                            selectedMacValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedMacAddress))
                                    .getText().toString().trim();
                            selectedHostValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedHostAddress))
                                    .getText().toString();

                            if (!LanFieldsValidator.isIpAddress(selectedIpValueFromEt)) {
                                correctValue = "";
                                for (int j = 0; j < selectedIpValueFromEt.length() - 1; j++) {
                                    char c = selectedIpValueFromEt.charAt(j);
                                    correctValue = correctValue.concat(String.valueOf(c));
                                    if (LanFieldsValidator.isIpAddress(correctValue)) {
                                        ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedIpAddress)).setText(correctValue);
                                    }
                                }
                            }
                            if (!LanFieldsValidator.isMacAddress(selectedMacValueFromEt)) {
                                correctValue = "";
                                for (int j = 0; j < selectedMacValueFromEt.length() - 1; j++) {
                                    char c = selectedMacValueFromEt.charAt(j);
                                    correctValue = correctValue.concat(String.valueOf(c));
                                    if (LanFieldsValidator.isMacAddress(correctValue)) {
                                        ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedMacAddress)).setText(correctValue);
                                    }
                                }
                            }
                        }
                    }
                }
            });

        }

        if (which == 3) {
            // The LAN address is read when the dialog is built, and that value goes into the
            // bundle if OK leads to the next setup fragment.
            lanIpAddressFromEt = etIpAddress.getText().toString();
            String[] partsOfIpAddress = lanIpAddressFromEt.split("\\.");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDhcpRangeChanged = false;
                    // setText runs the start and end watchers, which set isDhcpRangeChanged back
                    // to true after the assignment above. OK then continues exactly as Apply does
                    // after a passing range check.
                    etDhcpStartIp.setText(fullStartIp);
                    etDhcpEndIp.setText(fullEndIp);
                    dialog.dismiss();

                    if (isFromMaster) {
                        String lanJSon = createNewJson(lanJson);
                        bundle.putString("lan_ip_address", lanIpAddressFromEt);
                        bundle.putString("lan_json", lanJSon);

                        if (bundle.getBoolean("need_wifi")) {
                            WiFiSetupFragment wiFiSetupFragment = new WiFiSetupFragment();
                            wiFiSetupFragment.setArguments(bundle);
                            mainActivity.pushFragment(wiFiSetupFragment);
                        } else {
                            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                            changePasswordFragment.setArguments(bundle);
                            mainActivity.pushFragment(changePasswordFragment);
                        }

                    } else {
                        ApplyAsyncTask applyAsyncTask = new ApplyAsyncTask();
                        applyAsyncTask.execute();
                    }

                }
            });

            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel keeps the user's range: with isDhcpRangeChanged true, the next Apply
                    // goes ahead without asking when only the host octets differ. A range outside
                    // the LAN address's first three octets still brings up this dialog.
                    isDhcpRangeChanged = true;
                    dialog.dismiss();
                }
            });
        }
        if (which == 4) {
            // OK runs ConfigTask, which reads the LAN address then typed in the form; Cancel only
            // closes the dialog.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ConfigTask configTask = new ConfigTask();
                    configTask.execute();
                }
            });

            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    public boolean checkEmptyIpMaskFields() {
        boolean checkedEmptyFields;
        lanIpAddressFromEt = etIpAddress.getText().toString();
        netmaskFromEt = etNetmask.getText().toString();
        // Returns true when either the LAN address or the netmask is empty; both sides are
        // evaluated because & does not short-circuit.
        if (!Utils.isEmpty(lanIpAddressFromEt) & !Utils.isEmpty(netmaskFromEt)) {
            checkedEmptyFields = false;
        } else checkedEmptyFields = true;

        return checkedEmptyFields;
    }

    public boolean checkEmptyDhcpFields() {
        boolean isFieldsEmpty = false;
        dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
        dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
        dhcpLeaseTimeFromEt = etDhcpLeaseTime.getText().toString();
        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();
        externalDhcpServerIpFromEt = etExternalDhcpServerIp.getText().toString();

        // Enable needs start, end and lease; relay needs only the external server; disable needs
        // nothing and returns false.
        if (dhcpModePosition == 0) {
            if (!Utils.isEmpty(dhcpEndIpFromEt) && !Utils.isEmpty(dhcpStartIpFromEt) && !Utils.isEmpty(dhcpLeaseTimeFromEt)) {
                isFieldsEmpty = false;
            } else isFieldsEmpty = true;

        } else if (dhcpModePosition == 2) {
            if (!Utils.isEmpty(externalDhcpServerIpFromEt)) {
                isFieldsEmpty = false;
            } else isFieldsEmpty = true;
        }
        return isFieldsEmpty;

    }

    /**
     * Disable requires nothing; stateless requires only the lease, and only while it is enabled
     * and the device supports IPv6; stateful requires start and end.
     */
    public boolean checkEmptyIpv6Fields() {
        boolean isFieldsEmpty = false;
        ipv6StartIpFromEt = etIpv6StartIp.getText().toString();
        ipv6EndIpFromEt = etIpv6EndIp.getText().toString();
        ipv6leaseTimeFromEt = etIpv6LeaseTime.getText().toString();
        ipv6ModePosition = ipv6ModeSpinner.getSelectedItemPosition();
        if (isIpv6Exist && ipv6ModePosition == 0) {
            if (etIpv6LeaseTime.isEnabled()) {
                if (!Utils.isEmpty(ipv6leaseTimeFromEt)) {
                    isFieldsEmpty = false;
                } else isFieldsEmpty = true;
            }
        } else if (ipv6ModePosition == 1) {
            if (!Utils.isEmpty(ipv6StartIpFromEt) && !Utils.isEmpty(ipv6EndIpFromEt)) {
                if (etIpv6LeaseTime.isEnabled()) {
                    if (!Utils.isEmpty(ipv6leaseTimeFromEt)) {
                        isFieldsEmpty = false;
                    } else isFieldsEmpty = true;
                    isFieldsEmpty = false;
                }
            } else isFieldsEmpty = true;
        } else if (ipv6ModePosition == 2) {
            isFieldsEmpty = false;
        }
        return isFieldsEmpty;

    }

    public void checkValidAddedIpMacFields() {
        // Codes 2 and 4, a malformed IP or MAC, open dialog type 2, whose Cancel button runs the
        // prefix repair. The others show an OK-only message, and any other value shows nothing.
        switch (ipMacErrorValue) {
            case 1:
                buildMessageDialog(res.getString(R.string.error_ip_mac_empty_field), 1);
                break;
            case 2:
                buildMessageDialog(res.getString(R.string.error_ip_mac_incorrect_field), 2);
                break;
            case 3:
                buildMessageDialog(res.getString(R.string.error_ip_mac_empty_field), 1);
                break;
            case 4:
                buildMessageDialog(res.getString(R.string.error_ip_mac_incorrect_field), 2);
                break;
            case 5:
                buildMessageDialog(res.getString(R.string.error_host_field), 1);
                break;
            case 6:
                buildMessageDialog(res.getString(R.string.error_host_field), 1);
                break;
        }
    }

    public void addEmptyIpMacModel() {
        // A new blank row is added only when every existing row passes validation; otherwise the
        // first failing row's message is shown. Since a blank row fails with code 1, only one
        // unfinished row can exist at a time.
        if (addedIpMacList.size() != 0) {
            if (!isValidAddedIpMacFields()) {
                checkValidAddedIpMacFields();
            } else {
                selectedModel = new LanIpMacAddressModel("", "", "");
                addItemsOnSelectedIpMacList(selectedModel, false, 0);
            }
        } else {
            selectedModel = new LanIpMacAddressModel("", "", "");
            addItemsOnSelectedIpMacList(selectedModel, false, 0);
        }
    }

    /**
     * Rows are checked in order, and the first failure returns a code: 1 empty IP, 2 IP neither
     * IPv4 nor IPv6, 3 no MAC and no host, 4 MAC given but malformed, 5 host alone invalid, 6
     * valid MAC with invalid host. Accepted rows have a MAC only, a valid host only, or both
     * valid. IP and MAC are trimmed, the host is not.
     */
    public boolean isValidAddedIpMacFields() {
        boolean isAddedFieldsCorrect = true;
        if (addedIpMacList.size() != 0) {
            for (int i = 0; i < addedIpMacList.size(); i++) {
                selectedIpValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedIpAddress))
                        .getText().toString().trim();
                selectedMacValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedMacAddress))
                        .getText().toString().trim();
                selectedHostValueFromEt = ((EditText) (addedIpMacList.get(i).getView()).findViewById(R.id.etSelectedHostAddress))
                        .getText().toString();


                if (Utils.isEmpty(selectedIpValueFromEt)) {
                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 1;
                    return isAddedFieldsCorrect;
                }
                if (!LanFieldsValidator.isValidIp(selectedIpValueFromEt) && !LanFieldsValidator.isValidIpv6(selectedIpValueFromEt)) {
                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 2;
                    return isAddedFieldsCorrect;
                }

                if (Utils.isEmpty(selectedMacValueFromEt) && Utils.isEmpty(selectedHostValueFromEt)) {
                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 3;
                    return isAddedFieldsCorrect;
                }
                if (!Utils.isEmpty(selectedMacValueFromEt) && !LanFieldsValidator.isMacAddress(selectedMacValueFromEt)) {
                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 4;
                    return isAddedFieldsCorrect;
                }
                // A valid entry moves on to the next one
                if (!Utils.isEmpty(selectedMacValueFromEt)  && LanFieldsValidator.isMacAddress(selectedMacValueFromEt) && Utils.isEmpty(selectedHostValueFromEt)) {
                }
                else if (Utils.isEmpty(selectedMacValueFromEt) && !Utils.isEmpty(selectedHostValueFromEt) && LanFieldsValidator.isHostName(selectedHostValueFromEt)) {

                }
                else if (Utils.isEmpty(selectedMacValueFromEt) &&  !Utils.isEmpty(selectedHostValueFromEt) && !LanFieldsValidator.isHostName(selectedHostValueFromEt)) {
                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 5;
                    return isAddedFieldsCorrect;
                }
                else if (!Utils.isEmpty(selectedMacValueFromEt) && !Utils.isEmpty(selectedHostValueFromEt) && !LanFieldsValidator.isHostName(selectedHostValueFromEt)) {

                    isAddedFieldsCorrect = false;
                    ipMacErrorValue = 6;
                    return isAddedFieldsCorrect;
                }
            }
        }
        return isAddedFieldsCorrect;
    }

    public void initButtonListeners() {
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                removeItemsFromAddedIpMacView();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEmptyIpMacModel();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply runs in stages: required fields for the current modes, then reservation
                // rows, then the LAN address against its netmask, then the DHCP range; a failing
                // stage reports and stops the rest. Empty fields get errors and a toast.
                if (!checkEmptyIpMaskFields() && !checkEmptyDhcpFields() && !checkEmptyIpv6Fields()) {
                    if (!isValidAddedIpMacFields()) {
                        checkValidAddedIpMacFields();
                    } else {
                        try {
                            if (!isIpAndNetmaskPairEnable()) {
                                buildMessageDialog(res.getString(R.string.disable_ip_mask_pair), 1);
                            } else {
                                try {
                                    lanIpAddressFromEt = etIpAddress.getText().toString();
                                    netmaskFromEt = etNetmask.getText().toString();
                                    dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
                                    dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
                                    // range is the value LanFieldsValidator.getPow returns for the
                                    // netmask. startIpRange and endIpRange use it as the block
                                    // size in their modulo arithmetic.
                                    int range = LanFieldsValidator.getPow(netmaskFromEt);
                                    dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();
                                    String[] partsOfIpAddress = lanIpAddressFromEt.split("\\.");
                                    String[] partsOfStartIp = dhcpStartIpFromEt.split("\\.");
                                    String[] partsOfEndIp = dhcpEndIpFromEt.split("\\.");
                                    // Parsing needs four dot-separated parts. A shorter address
                                    // throws, and the catch below only prints the stack trace, so
                                    // Apply then shows nothing.
                                    int ipAddressLastElement = Integer.parseInt(partsOfIpAddress[3]);

                                    // The proposal starts from the current start and end. If
                                    // either differs from the LAN address in its first three
                                    // octets, both take those octets from the LAN address.
                                    if (!isDhcpIpsInCorrectNet()) {
                                        for (int i = 0; i < 3; i++) {
                                            partsOfStartIp[i] = partsOfIpAddress[i];
                                            partsOfEndIp[i] = partsOfIpAddress[i];
                                        }
                                    }
                                    // If the host octets differ from the computed ones, both are
                                    // replaced. For example, with block size 256 and a LAN address
                                    // ending in 1, the proposal ends in .2 and .254.
                                    if (!adjustDhcpToIp()) {
                                        partsOfStartIp[3] = startIpRange(ipAddressLastElement, range);
                                        partsOfEndIp[3] = endIpRange(ipAddressLastElement, range);
                                    }

                                    // Wrong first three octets always bring up dialog type 3.
                                    // Right octets with other host octets ask only while the user
                                    // has not edited the range. Otherwise the form goes on
                                    // unchanged.
                                    if (!isDhcpIpsInCorrectNet()) {
                                        fullStartIp = getStringFromArr(partsOfStartIp);
                                        fullEndIp = getStringFromArr(partsOfEndIp);
                                        buildMessageDialog(res.getString(R.string.adjust_dhcp_to_ip) + fullStartIp + "..." + fullEndIp, 3);
                                        isDhcpRangeChanged = false;
                                    } else if (!adjustDhcpToIp()) {
                                        fullStartIp = getStringFromArr(partsOfStartIp);
                                        fullEndIp = getStringFromArr(partsOfEndIp);
                                        if (!isDhcpRangeChanged) {
                                            buildMessageDialog(res.getString(R.string.adjust_dhcp_to_ip) + fullStartIp + "..." + fullEndIp, 3);
                                        } else {
                                            // In the setup flow the JSON is built from lanJson and
                                            // the form, then put in the bundle with the LAN
                                            // address. WiFiSetupFragment follows when "need_wifi"
                                            // is true and ChangePasswordFragment otherwise.
                                            // Outside setup, ApplyAsyncTask writes the JSON to the
                                            // daemon.
                                            if (isFromMaster) {
                                                String lanJSon = createNewJson(lanJson);
                                                bundle.putString("lan_ip_address", lanIpAddressFromEt);
                                                bundle.putString("lan_json", lanJSon);

                                                if (bundle.getBoolean("need_wifi")) {
                                                    WiFiSetupFragment wiFiSetupFragment = new WiFiSetupFragment();
                                                    wiFiSetupFragment.setArguments(bundle);
                                                    mainActivity.pushFragment(wiFiSetupFragment);
                                                } else {
                                                    ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                                                    changePasswordFragment.setArguments(bundle);
                                                    mainActivity.pushFragment(changePasswordFragment);
                                                }
                                            } else {
                                                ApplyAsyncTask applyAsyncTask = new ApplyAsyncTask();
                                                applyAsyncTask.execute();
                                            }
                                        }
                                    } else {
                                        if (isFromMaster) {
                                            String lanJSon = createNewJson(lanJson);
                                            bundle.putString("lan_ip_address", lanIpAddressFromEt);
                                            bundle.putString("lan_json", lanJSon);

                                            if (bundle.getBoolean("need_wifi")) {
                                                WiFiSetupFragment wiFiSetupFragment = new WiFiSetupFragment();
                                                wiFiSetupFragment.setArguments(bundle);
                                                mainActivity.pushFragment(wiFiSetupFragment);
                                            } else {
                                                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                                                changePasswordFragment.setArguments(bundle);
                                                mainActivity.pushFragment(changePasswordFragment);
                                            }

                                        } else {
                                            ApplyAsyncTask applyAsyncTask = new ApplyAsyncTask();
                                            applyAsyncTask.execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    setErrorInEmptyFields();
                    Toast.makeText(mainActivity, res.getString(R.string.toast_empty_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public String getStringFromArr(String[] arr) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i == arr.length - 1) builder.append(arr[i]);
            else {
                builder.append(arr[i]).append(".");
            }
        }
        return builder.toString();
    }

    //Check that the IP is neither the network nor the broadcast address of its subnet
    public boolean isIpAndNetmaskPairEnable() throws Exception {
        boolean isEnable;
        lanIpAddressFromEt = etIpAddress.getText().toString();
        netmaskFromEt = etNetmask.getText().toString();
        String[] partsOfIpAddress = lanIpAddressFromEt.split("\\.");
        // Throws for an address with fewer than four parts or a non-numeric last part; the Apply
        // handler catches it.
        int lanIpAddressLastElement = Integer.parseInt(partsOfIpAddress[3]);

        // Any last octet above 254 is rejected first. Example with block size 64: .64 leaves 0 and
        // .127 leaves 63, so both are rejected, while .70 leaves 6 and is accepted.
        if (lanIpAddressLastElement <= 254) {
            if (lanIpAddressLastElement % LanFieldsValidator.getPow(netmaskFromEt) != 0 && lanIpAddressLastElement % LanFieldsValidator.getPow(netmaskFromEt) != LanFieldsValidator.getPow(netmaskFromEt) - 1) {
                isEnable = true;
            } else isEnable = false;
        } else isEnable = false;
        return isEnable;
    }

    //Check DHCP IPs in correct subnet mask
    public boolean isDhcpIpsInCorrectNet() throws Exception {
        // Outside enable mode, or when the LAN address fails isIpAndNetmaskPairEnable, the range
        // counts as correct. Otherwise the first three octets of start and end are compared with
        // the LAN address as text, whatever the netmask, so "01" and "1" differ.
        boolean inCorrectRange = true;

        lanIpAddressFromEt = etIpAddress.getText().toString();
        dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
        dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();

        String[] partsOfIpAddress = lanIpAddressFromEt.split("\\.");
        String[] partsOfStartIp = dhcpStartIpFromEt.split("\\.");
        String[] partsOfEndIp = dhcpEndIpFromEt.split("\\.");

        if (dhcpModePosition == 0) {
            if (isIpAndNetmaskPairEnable()) {
                for (int i = 0; i < 3; i++) {
                    if (!partsOfIpAddress[i].equals(partsOfStartIp[i]) || !partsOfIpAddress[i].equals(partsOfEndIp[i])) {
                        inCorrectRange = false;
                    }
                }
            }
        }
        return inCorrectRange;
    }


    //Check DHCP IP and Netmask values in correct combination
    public boolean adjustDhcpToIp() throws Exception {
        // In enable mode the range fits only when the last octets of start and end equal, as
        // strings, those computed from the LAN address; other modes always fit. For example, block
        // size 64 and address .70 expect .71 and .126.
        boolean isCorrect;
        String[] partsOfNetmask;

        lanIpAddressFromEt = etIpAddress.getText().toString();
        netmaskFromEt = etNetmask.getText().toString();
        dhcpStartIpFromEt = etDhcpStartIp.getText().toString();
        dhcpEndIpFromEt = etDhcpEndIp.getText().toString();
        dhcpModePosition = dhcpModeSpinner.getSelectedItemPosition();

        String[] partsOfIpAddress = lanIpAddressFromEt.split("\\.");
        partsOfNetmask = netmaskFromEt.split("\\.");
        String[] partsOfStartIp = dhcpStartIpFromEt.split("\\.");
        String[] partsOfEndIp = dhcpEndIpFromEt.split("\\.");
        int ipAddressLastElement = Integer.parseInt(partsOfIpAddress[3]);
        int range = LanFieldsValidator.getPow(netmaskFromEt);

        if (dhcpModePosition == 0) {
                if (!partsOfStartIp[3].equals(startIpRange(ipAddressLastElement, range)) || !partsOfEndIp[3].equals(endIpRange(ipAddressLastElement, range))) {
                    isCorrect = false;
                } else isCorrect = true;
        } else {
            isCorrect = true;

        }
        return isCorrect;
    }


    //Start IP address autofill for DHCP mode enable
    public String startIpRange(int ipAddressLastElement, int powOfNetmask) {
        String valueOfElement;
        // balance is the address's offset within its block. In the lower half the pool starts just
        // above the address; in the upper half it starts at the block's first host. With block
        // size 64, .70 (offset 6) gives 71 and .120 (offset 56) gives 65.
        int balance = ipAddressLastElement % powOfNetmask;
        if (balance < powOfNetmask / 2) {
            ipAddressLastElement += 1;
            valueOfElement = String.valueOf(ipAddressLastElement);
        } else {
            ipAddressLastElement = ipAddressLastElement - balance + 1;
            valueOfElement = String.valueOf(ipAddressLastElement);
        }
        return valueOfElement;
    }

    //End IP address autofill for DHCP mode enable
    public String endIpRange(int ipAddressLastElement, int powOfNetmask) {
        String valueOfElement;
        // In the lower half the pool ends two below the next block's start, e.g. .70 with block
        // size 64 gives 70-6+64-2=126. In the upper half it ends just below the address, e.g. .120
        // gives 119. So the pool sits on the side of the address with more room.
        int balance = ipAddressLastElement % powOfNetmask;
        if (balance < powOfNetmask / 2) {
            ipAddressLastElement = ipAddressLastElement - balance + powOfNetmask - 2;
            valueOfElement = String.valueOf(ipAddressLastElement);
        } else {
            ipAddressLastElement -= 1;
            valueOfElement = String.valueOf(ipAddressLastElement);
        }
        return valueOfElement;
    }

    /**
     * Runs the daemon calls confirmed in dialog type 4, then reconnects Wi-Fi using the new LAN
     * address.
     */
    public class ConfigTask extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog savingProgress = null;
        private String newIp;
        /**
         * Its own result flag, shadowing the outer String of the same name; it stays false if
         * reconnecting throws.
         */
        private boolean connectionStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.rebooting), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
            // Read on the main thread, because doInBackground must not touch views.
            newIp = etIpAddress.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            dcc.CallRPCSimple(20);
            // The new address is stored under "ipAddress" between the two daemon calls.
            prefs.edit().putString("ipAddress", newIp).apply();
            dcc.CallRPCSimple(6);
            try {
                // A fixed 35 s wait before the reconnect attempt; an interrupt cuts the wait
                // short, and the reconnect still runs.
                Thread.sleep(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectAfterRebooting();

            return null;
        }

        private void reconnectAfterRebooting() {
            try {
                // Connects to the current SSID with the new address. Any exception leaves
                // connectionStatus false, which onPostExecute reports with the
                // cant_connect_to_wifi toast.
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                wifiConnector.setIpAddress(newIp);
                connectionStatus = wifiConnector.connectToConfiguredWiFi();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProgress.dismiss();
            if (connectionStatus) {
                Toast.makeText(mainActivity, res.getString(R.string.rebooting_successfully_done), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.cant_connect_to_wifi), Toast.LENGTH_LONG).show();
            }
        }
    }

    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Separate from the outer progress field of the same name, which belongs to the loading
         * dialog.
         */
        private CustomDotsDialog progress = null;
        private int rebootStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The JSON combines lanJson from load time with the current form. It is written with
            // code 1, the same code LanAsyncTask reads the configuration with.
            String fullJson = createNewJson(lanJson);
            dcc.writeToDaemonEx(username, password, ipAddress, 1, fullJson);

            try {
                // Pauses 2 s between the write and CallRPCSimple(19), whose result decides the
                // follow-up.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            rebootStatus = dcc.CallRPCSimple(19);
            if (rebootStatus != 12) {
                dcc.CallRPCSimple(20);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // A result of 12 opens the confirm dialog of type 4, which runs ConfigTask; any other
            // result has already gone straight to CallRPCSimple(20) in doInBackground.
            if (rebootStatus == 12) {
                buildMessageDialog(res.getString(R.string.reboot_status_rpc_simple_dialog), 4);
            }
        }
    }

    /**
     * Loads the configuration and prepares the form; showProgress opens the loading dialog before
     * the read.
     */
    public class LanAsyncTask extends AsyncTask<Void, Void, Void> {

        boolean isConnectedToTheDevice = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the configuration with code 1. A non-empty result is parsed here and the three
            // adapters are built, including the second read for the device picker.
            lanJson = dcc.readFromDaemon(username, password, ipAddress, 1);

            if (!Utils.isEmpty(lanJson)) {
                isConnectedToTheDevice = true;
                getValuesFromJson(lanJson);
                addItemOnDhcpModeSpinner();
                addItemOnIpv6ModeSpinner();
                addItemOnIpMacAddressesSpinner();
            } else isConnectedToTheDevice = false;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Order matters. Remove starts disabled since no row is checked. Adapters and
            // listeners are attached before setValuesOnFields selects spinner positions. Watchers
            // come only after the fields are filled, so loaded values are not run through them and
            // validation starts with the first edit. On an empty read a no-connection message is
            // shown and the form gets no listeners.
            if (isConnectedToTheDevice) {
                setDisableButton(removeButton, removeBtnTxt);
                initComponentListeners();
                setValuesOnFields(lanJson);
                checkFieldsValidation();
                initButtonListeners();
            } else DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
        }
    }
}
