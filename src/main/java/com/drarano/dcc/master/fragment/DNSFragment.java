/*
 * Shows and edits the device's IPv4 and IPv6 DNS settings: manual mode, use of the default
 * gateway's DNS, the source interface and up to three server addresses per family. LoadView reads
 * the WAN interface list and both DNS service objects from the daemon, parses them into current
 * and working DNSObject copies, and setView pushes them into the widgets. Listeners and text
 * watchers write every edit into the working copies and call checkNeedActivateApplyBtn, which
 * compares them with the current copies. Saving writes only the changed family back, re-reads
 * everything and rebuilds the view. The current IPv4 and IPv6 objects must exist before any
 * listener fires, which LoadView ensures by building them before setView runs.
 */
package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.DNSIfacesSpinnerAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DNSObject;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DNSFragment extends BaseFragment {

    private SwitchCompat manualV4Switch, manualV6Switch, defaultGwV4Switch, defaultGwV6Switch;
    private Spinner ifaceV4Spinner, ifaceV6Spinner;
    private CardView serversV4Card, serversV6Card, dnsIPV6Carview;
    private LinearLayout serversV4ContentLayout, serversV6ContentLayout;
    private LinearLayout defGwV4Layout, defGwV6Layout, applyBtn,
            addServerV4Btn, addServerV6Btn;
    TextView applyBtnTxt, addServerV4Txt,
            addServerV6Txt;
    /**
     * Spinner backing lists; a spinner position is used directly as an index into these, so each
     * list must match the adapter built from it in setView.
     */
    private ArrayList<WanConnGeneral> ifacesV4List, ifacesV6List;
    /**
     * The current objects hold what was last read from the device, while the new objects are
     * working copies that the widgets modify; isEquals between the two decides whether Apply is
     * enabled and whether Saving writes a family.
     */
    private DNSObject currentDnsV4, currentDnsV6, newDnsV4, newDnsV6;
    /**
     * Root of the inflated layout, kept so initView can look up widgets after onCreateView
     * returns.
     */
    private View v;
    /**
     * Kept so addServerItem can inflate server rows long after onCreateView.
     */
    LayoutInflater inflater;
    /**
     * True when no IPv4 server row shows an error; recomputed by getServersForJson after each edit
     * or removal and read by checkNeedActivateApplyBtn only while manual IPv4 mode is on.
     */
    boolean isValidV4 = true;
    boolean isValidV6 = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned at once while LoadView fetches the data in the background and fills
        // it in later.
        v = inflater.inflate(R.layout.dns_fragment_layout, container, false);
        this.inflater = inflater;
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.dns));
        new LoadView().execute();
        return v;
    }

    /**
     * Fills dnsObject from one DNS service JSON string. If the string does not parse, the object
     * is left untouched. A missing boolean keeps the object's previous value, while a missing
     * string field becomes "", so later Utils.isEmpty checks treat it as absent.
     */
    private void getDNSInfo(String servicesJsStr, DNSObject dnsObject) {
        JSONObject serviceJS;
        try {
            serviceJS = new JSONObject(servicesJsStr);
            try {
                dnsObject.setManualEnable(serviceJS.getBoolean("manual"));
            } catch (JSONException e) {
            }
            try {
                dnsObject.setDefGwEnable(serviceJS.getBoolean("defroute"));
            } catch (JSONException e) {
            }
            try {
                dnsObject.setServers(serviceJS.getString("servers"));
            } catch (JSONException e) {
                dnsObject.setServers("");
            }
            try {
                dnsObject.setIfname(serviceJS.getString("ifname"));
            } catch (JSONException e) {
                dnsObject.setIfname("");
            }
            try {
                dnsObject.setContag(serviceJS.getString("contag"));
            } catch (JSONException e) {
                dnsObject.setContag("");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns one IfaceInfo per entry under "iface_names", in the JSON iterator's order. An entry
     * without "port" is skipped through continue, an entry typed "bridge" is dropped, and an entry
     * with no type keeps the empty string and is kept. A parse failure returns whatever was
     * collected so far, possibly an empty list.
     */
    private ArrayList<IfaceInfo> getInterfacesInfo(String js) {
        ArrayList<IfaceInfo> ifacesInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(js).getJSONObject("iface_names");
            Iterator<String> keys = jsonObject.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                JSONObject jsonOb = jsonObject.getJSONObject(key);
                IfaceInfo ifaceInfo = new IfaceInfo();
                ifaceInfo.setIfaceKey(key);
                String type = "";
                try {
                    type = jsonOb.getString("type");
                    ifaceInfo.setIfaceType(type);
                } catch (JSONException e) {

                }
                try {
                    String port = jsonOb.getString("port");
                    ifaceInfo.setIfacePort(port);
                } catch (JSONException e) {
                    continue;
                }

                if (!type.equals("bridge")) {
                    ifacesInfoList.add(ifaceInfo);
                }
            }
        } catch (JSONException e) {

        }
        return ifacesInfoList;
    }

    /**
     * Rebuilds both spinner lists from scratch. For each interface kept by getInterfacesInfo it
     * turns every entry of its "services" object, and every entry of that service's "tunnels"
     * object, into a WanConnGeneral. A JSONException from a required lookup such as "services"
     * ends the whole scan, leaving the lists with what was added before it.
     */
    private void getIfacesList(String wanJsStr) {
        ifacesV4List = new ArrayList<>();
        ifacesV6List = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(wanJsStr);
            String iface;
            JSONObject jsIfaceObj;
            WanConnGeneral elem;
            ArrayList<IfaceInfo> ifacesInfoList = getInterfacesInfo(wanJsStr);
            for (int i = 0; i < ifacesInfoList.size(); i++) {
                iface = ifacesInfoList.get(i).getIfaceKey();
                jsIfaceObj = jsonObj.getJSONObject("iface_names").getJSONObject(iface);
                JSONObject jsOb = jsIfaceObj.getJSONObject("services");
                Iterator<String> jsKeys = jsOb.keys();
                String ifaceBr;
                while (jsKeys.hasNext()) {
                    ifaceBr = jsKeys.next();
                    JSONObject j = jsOb.getJSONObject(ifaceBr);
                    elem = new WanConnGeneral();

                    // A service without a "type" counts as "ip", which lands it in the IPv4 list
                    // below.
                    String type = "ip";
                    try {
                        type = j.getString("type");
                    } catch (JSONException e) {

                    }
                    try {
                        elem.setIface(j.getString("iface"));
                    } catch (JSONException e) {

                    }
                    try {
                        elem.setConTag(j.getString("contag"));
                    } catch (JSONException e) {

                    }
                    try {
                        elem.setName(j.getString("name"));
                    } catch (JSONException e) {

                    }

                    elem.setType(type);
                    // Routing by type: "ipv6" and "pppv6" go only to IPv6, "pppdual" goes to both
                    // lists, and anything else goes only to IPv4.
                    if (type.equals("ipv6") || type.equals("pppv6")) {
                        ifacesV6List.add(elem);
                    } else {
                        if (type.equals("pppdual")) {
                            ifacesV4List.add(elem);
                            ifacesV6List.add(elem);
                        } else {
                            ifacesV4List.add(elem);
                        }
                    }

                    // Tunnels nested in a service are classified with the same rule, except for
                    // the IPv6 condition on dual entries below.
                    if (j.has("tunnels")) {
                        JSONObject jsTunnel = j.getJSONObject("tunnels");
                        Iterator<String> jKeys = jsTunnel.keys();
                        String jsKey;
                        WanConnGeneral elemFromTunnels;
                        String typeFromTunnels;
                        while (jKeys.hasNext()) {
                            jsKey = jKeys.next();
                            JSONObject js = jsTunnel.getJSONObject(jsKey);
                            elemFromTunnels = new WanConnGeneral();
                            typeFromTunnels = "ip";

                            try {
                                typeFromTunnels = js.getString("type");
                            } catch (JSONException e) {

                            }
                            try {
                                elemFromTunnels.setIface(js.getString("iface"));
                            } catch (JSONException e) {

                            }
                            try {
                                elemFromTunnels.setConTag(js.getString("contag"));
                            } catch (JSONException e) {

                            }
                            try {
                                elemFromTunnels.setName(js.getString("name"));
                            } catch (JSONException e) {

                            }
                            elemFromTunnels.setType(typeFromTunnels);
                            if (typeFromTunnels.equals("ipv6") || typeFromTunnels.equals("pppv6")) {
                                ifacesV6List.add(elemFromTunnels);
                            } else {
                                if (typeFromTunnels.equals("pppdual")) {
                                    ifacesV4List.add(elemFromTunnels);
                                    // currentDnsV6 is not created yet on the first load
                                    if (currentDnsV6 == null || currentDnsV6.isAvailable()) {
                                        ifacesV6List.add(elemFromTunnels);
                                    }
                                } else {
                                    ifacesV4List.add(elemFromTunnels);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Binds every widget once; LoadView runs it in onPreExecute before initListener, which needs
     * these fields set.
     */
    private void initView() {
        manualV4Switch = (SwitchCompat) v.findViewById(R.id.manual_v4_switch);
        defaultGwV4Switch = (SwitchCompat) v.findViewById(R.id.default_gateway_dns_v4_switch);

        manualV6Switch = (SwitchCompat) v.findViewById(R.id.manual_v6_switch);
        defaultGwV6Switch = (SwitchCompat) v.findViewById(R.id.default_gateway_dns_v6_switch);

        ifaceV4Spinner = (Spinner) v.findViewById(R.id.iface_spinner_v4);
        ifaceV6Spinner = (Spinner) v.findViewById(R.id.iface_spinner_v6);

        serversV4Card = (CardView) v.findViewById(R.id.servers_v4_card);
        serversV6Card = (CardView) v.findViewById(R.id.servers_v6_card);

        defGwV4Layout = (LinearLayout) v.findViewById(R.id.default_gateway_dns_v4);
        defGwV6Layout = (LinearLayout) v.findViewById(R.id.default_gateway_dns_v6);

        addServerV4Btn = (LinearLayout) v.findViewById(R.id.add_server_v4_btn);
        addServerV6Btn = (LinearLayout) v.findViewById(R.id.add_server_v6_btn);
        applyBtn = (LinearLayout) v.findViewById(R.id.dns_apply_button);

        applyBtnTxt = (TextView) v.findViewById(R.id.dns_apply_btn_txt);

        addServerV4Txt = (TextView) v.findViewById(R.id.add_server_v4_txt);
        addServerV6Txt = (TextView) v.findViewById(R.id.add_server_v6_txt);

        serversV4ContentLayout = (LinearLayout) v.findViewById(R.id.servers_v4_content);
        serversV6ContentLayout = (LinearLayout) v.findViewById(R.id.servers_v6_content);

        dnsIPV6Carview = (CardView) v.findViewById(R.id.dns_ipv6_cardview);

        // Apply starts enabled; the switch and spinner updates that setView triggers later
        // re-evaluate it.
        enableBtn(applyBtn, applyBtnTxt);
    }

    /**
     * Each listener first mirrors the change into the UI, then copies it into newDnsV4 or newDnsV6
     * and re-checks Apply. Because setView sets widgets after these are attached, loading data
     * also runs them.
     */
    private void initListener() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Saving().execute();
            }
        });

        manualV4Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Manual mode shows the server card, hides the default-gateway option and locks
                // the interface spinner. Turning it off unlocks the spinner only if the
                // default-gateway switch is also off, so either option alone keeps it locked.
                if (isChecked) {
                    serversV4Card.setVisibility(View.VISIBLE);
                    defGwV4Layout.setVisibility(View.GONE);
                    ifaceV4Spinner.setEnabled(false);
                } else {
                    serversV4Card.setVisibility(View.GONE);
                    defGwV4Layout.setVisibility(View.VISIBLE);
                    if (!defaultGwV4Switch.isChecked()) {
                        ifaceV4Spinner.setEnabled(true);
                    }
                }
                // Keeps the working copy in step with the switch so checkNeedActivateApplyBtn
                // compares the latest state.
                newDnsV4.setManualEnable(isChecked);
                checkNeedActivateApplyBtn();
            }
        });

        manualV6Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    serversV6Card.setVisibility(View.VISIBLE);
                    defGwV6Layout.setVisibility(View.GONE);
                    ifaceV6Spinner.setEnabled(false);
                } else {
                    serversV6Card.setVisibility(View.GONE);
                    defGwV6Layout.setVisibility(View.VISIBLE);
                    if (!defaultGwV6Switch.isChecked()) {
                        ifaceV6Spinner.setEnabled(true);
                    }
                }
                newDnsV6.setManualEnable(isChecked);
                checkNeedActivateApplyBtn();
            }
        });

        defaultGwV4Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Using the default gateway's DNS makes the interface choice irrelevant, so the
                // spinner is locked while this is on.
                if (isChecked) {
                    ifaceV4Spinner.setEnabled(false);
                } else {
                    ifaceV4Spinner.setEnabled(true);
                }
                newDnsV4.setDefGwEnable(isChecked);
                checkNeedActivateApplyBtn();
            }
        });

        defaultGwV6Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ifaceV6Spinner.setEnabled(false);
                } else {
                    ifaceV6Spinner.setEnabled(true);
                }
                newDnsV6.setDefGwEnable(isChecked);
                checkNeedActivateApplyBtn();
            }
        });

        addServerV4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean picks which validator and which working object the new row's watcher
                // uses.
                addServerItem(serversV4ContentLayout, false);
            }
        });

        addServerV6Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addServerItem(serversV6ContentLayout, true);
            }
        });

        ifaceV4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the interface name and the connection tag of the chosen entry are stored;
                // setView later needs both to find the entry again.
                newDnsV4.setIfname(ifacesV4List.get(position).getIface());
                newDnsV4.setContag(ifacesV4List.get(position).getConTag());
                checkNeedActivateApplyBtn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ifaceV6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                newDnsV6.setIfname(ifacesV6List.get(position).getIface());
                newDnsV6.setContag(ifacesV6List.get(position).getConTag());
                checkNeedActivateApplyBtn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Apply is disabled when an enabled manual family has an invalid server row, where the IPv6
     * check counts only if IPv6 data is available. Otherwise Apply is disabled only when IPv4 is
     * unchanged and IPv6 is available and unchanged. When IPv6 is unavailable, that last condition
     * cannot hold, so Apply is enabled. Needs currentDnsV4, currentDnsV6 and newDnsV4 to be
     * non-null.
     */
    private void checkNeedActivateApplyBtn() {
        if (manualV4Switch.isChecked() && !isValidV4) {
            disableBtn(applyBtn, applyBtnTxt);
        } else if (manualV6Switch.isChecked() && currentDnsV6.isAvailable() && !isValidV6) {
            disableBtn(applyBtn, applyBtnTxt);
        } else {
            if (currentDnsV4.isEquals(newDnsV4) && currentDnsV6.isAvailable() && currentDnsV6.isEquals(newDnsV6)) {
                disableBtn(applyBtn, applyBtnTxt);
            } else {
                enableBtn(applyBtn, applyBtnTxt);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog, writes the changed families, re-reads the device state and
     * redraws the screen with it.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog progress = null;
        String resultJsonV4, resultJsonV6;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = res.getString(R.string.saving);
            progress = new CustomDotsDialog(mainActivity, message, R.drawable.icon_wifi);
            progress.setCancelable(false);
            progress.show();

            // The JSON is built on the UI thread before the background work starts, from the
            // working copies as they stand at the click.
            resultJsonV4 = getResultString(newDnsV4);
            if (currentDnsV6.isAvailable()) {
                resultJsonV6 = getResultString(newDnsV6);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unchanged families are not written, so saving only an IPv4 change leaves IPv6
            // untouched. The write uses the same number, 7 or 132, that the load reads from.
            if (!newDnsV4.isEquals(currentDnsV4)) {
                dcc.writeToDaemonExWithPos(username, password, ipAddress, 7, resultJsonV4, -1);
            }

            if (currentDnsV6.isAvailable() && !newDnsV6.isEquals(currentDnsV6)) {
                dcc.writeToDaemonExWithPos(username, password, ipAddress, 132, resultJsonV6, -1);
            }

            // After the writes, the interface list and the DNS objects are read again so the
            // screen shows what the device now reports rather than what was sent.
            dcc.CallRPCSimple(20);
            String wanJsStr = dcc.readFromDaemon(username, password, ipAddress, 1);
            String servicesV4JsStr = dcc.readFromDaemon(username, password, ipAddress, 7);

            // IPv4 state is refreshed only when the WAN read returned data; otherwise the previous
            // current and working copies stay.
            if (!Utils.isEmpty(wanJsStr)) {
                getIfacesList(wanJsStr);
                currentDnsV4 = new DNSObject();
                getDNSInfo(servicesV4JsStr, currentDnsV4);
                newDnsV4 = currentDnsV4.getClone();
            }

            if (currentDnsV6.isAvailable()) {
                String servicesV6JsStr = dcc.readFromDaemon(username, password, ipAddress, 132);
                currentDnsV6 = new DNSObject();
                getDNSInfo(servicesV6JsStr, currentDnsV6);
                newDnsV6 = currentDnsV6.getClone();
                // The fresh object is marked available again so the IPv6 checks elsewhere still
                // treat IPv6 as present after the reload.
                currentDnsV6.setAvailable(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // setView removes and rebuilds all server rows from the newly read state.
            setView();
            progress.dismiss();
        }
    }

    /**
     * Inflates one server row into parent, attaches a watcher that validates it as the user types,
     * wires its clear button, and enables or disables the add button according to the new row
     * count.
     */
    private void addServerItem(final ViewGroup parent, final boolean isV6) {
        final View view = inflater.inflate(R.layout.dns_server_item, parent, false);
        final TextInputLayout serverTi = (TextInputLayout) view.findViewById(R.id.server_ti);
        final EditText serverEdit = (EditText) view.findViewById(R.id._server_edit);
        // IPv6 rows get IPv6 validation only when IPv6 data is available. Any other row uses the
        // IPv4 watcher below, which validates with isValidIP and rebuilds the IPv4 server list.
        if (isV6 && currentDnsV6.isAvailable()) {
            serverEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty row clears its error, so it counts as valid and adds nothing to the
                    // joined server string.
                    String ip = serverEdit.getText().toString();
                    if (!Utils.isEmpty(ip)) {
                        if (!Validator.isIpv6Address(ip)) {
                            serverTi.setErrorEnabled(true);
                            serverTi.setError(res.getString(R.string.error_message_ip));
                            serverEdit.setTextColor(Color.RED);
                        } else {
                            serverTi.setErrorEnabled(false);
                            serverEdit.setTextColor(Color.BLACK);
                        }
                    } else {
                        serverTi.setErrorEnabled(false);
                    }
                    // Every keystroke rebuilds the whole server string from all rows, so newDnsV6
                    // always matches the visible rows.
                    isValidV6 = getServersForJson(serversV6ContentLayout, newDnsV6);
                    checkNeedActivateApplyBtn();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            serverEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String ip = serverEdit.getText().toString();
                    if (!Utils.isEmpty(ip)) {
                        if (!Validator.isValidIP(ip)) {
                            serverEdit.setTextColor(Color.RED);
                            serverTi.setErrorEnabled(true);
                            serverTi.setError(res.getString(R.string.error_message_ip));
                        } else {
                            serverEdit.setTextColor(Color.BLACK);
                            serverTi.setErrorEnabled(false);
                        }
                    } else {
                        serverTi.setErrorEnabled(false);
                    }
                    isValidV4 = getServersForJson(serversV4ContentLayout, newDnsV4);
                    checkNeedActivateApplyBtn();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        Button clearBtn = (Button) view.findViewById(R.id.clear_server_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first makes the attached watcher recompute while the row is
                // still in the layout. After removal the list and validity are computed again
                // without it.
                serverEdit.setText("");
                parent.removeView(view);
                if (isV6) {
                    isValidV6 = getServersForJson(serversV6ContentLayout, newDnsV6);
                    checkNeedActivateApplyBtn();
                    // Removing a row always leaves room for another, so the add button is
                    // re-enabled.
                    enableBtn(addServerV6Btn, addServerV6Txt);
                } else {
                    isValidV4 = getServersForJson(serversV4ContentLayout, newDnsV4);
                    checkNeedActivateApplyBtn();
                    enableBtn(addServerV4Btn, addServerV4Txt);
                }
            }
        });
        parent.addView(view);
        // Rows are capped at three: adding the third disables the add button and clearing any row
        // enables it again.
        if (parent.getChildCount() == 3) {
            if (isV6) {
                disableBtn(addServerV6Btn, addServerV6Txt);
            } else {
                disableBtn(addServerV4Btn, addServerV4Txt);
            }
        } else {
            if (isV6) {
                enableBtn(addServerV6Btn, addServerV6Txt);
            } else {
                enableBtn(addServerV4Btn, addServerV4Txt);
            }
        }

    }

    /**
     * The dimmed text colour is the only visual hint; the layout is also made unclickable.
     */
    private void disableBtn(LinearLayout btn, TextView txt) {
        btn.setEnabled(false);
        txt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));

    }

    private void enableBtn(LinearLayout btn, TextView txt) {
        btn.setEnabled(true);
        txt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
    }

    /**
     * Pushes the current objects into the widgets. It runs after LoadView and again after Saving,
     * so it starts by removing old server rows to avoid duplicates.
     */
    private void setView() {
        serversV4ContentLayout.removeAllViews();
        serversV6ContentLayout.removeAllViews();

        // The IPv6 card is only ever shown here, never hidden.
        if (currentDnsV6.isAvailable()) {
            dnsIPV6Carview.setVisibility(View.VISIBLE);
        }


        if (!Utils.isEmpty(ifacesV4List)) {
            DNSIfacesSpinnerAdapter adapter =
                    new DNSIfacesSpinnerAdapter(mainActivity, R.layout.spinner_item, R.layout.spinner_select_branch, ifacesV4List);
            ifaceV4Spinner.setAdapter(adapter);

            // The saved interface is selected only when both ifname and contag are known. Entries
            // must match on both, and if several match, the last one wins. The spinner's selection
            // listener then writes that entry into newDnsV4.
            if (!Utils.isEmpty(currentDnsV4.getIfname()) && !Utils.isEmpty(currentDnsV4.getContag())) {
                for (int i = 0; i < ifacesV4List.size(); i++) {
                    if (ifacesV4List.get(i).getConTag().equals(currentDnsV4.getContag()) && ifacesV4List.get(i).getIface().equals(currentDnsV4.getIfname()))
                        ifaceV4Spinner.setSelection(i);
                }
            }
        }

        if (!Utils.isEmpty(ifacesV6List) && currentDnsV6.isAvailable()) {
            DNSIfacesSpinnerAdapter adapter =
                    new DNSIfacesSpinnerAdapter(mainActivity, R.layout.spinner_item, R.layout.spinner_select_branch, ifacesV6List);
            ifaceV6Spinner.setAdapter(adapter);

            if (!Utils.isEmpty(currentDnsV6.getIfname()) && !Utils.isEmpty(currentDnsV6.getContag())) {
                for (int i = 0; i < ifacesV6List.size(); i++) {
                    if (ifacesV6List.get(i).getConTag().equals(currentDnsV6.getContag()) && ifacesV6List.get(i).getIface().equals(currentDnsV6.getIfname()))
                        ifaceV6Spinner.setSelection(i);
                }
            }
        }

        // These calls fire the listeners only when the state actually changes, which applies the
        // matching visibility and spinner lock and copies the same values into the working
        // objects.
        manualV4Switch.setChecked(currentDnsV4.isManualEnable());
        manualV6Switch.setChecked(currentDnsV6.isManualEnable());
        defaultGwV4Switch.setChecked(currentDnsV4.isDefGwEnable());
        defaultGwV6Switch.setChecked(currentDnsV6.isDefGwEnable());

        if (!Utils.isEmpty(currentDnsV4.getServers())) {
            // The server string is split on '|'. Java drops trailing empty parts, so "x|y|" yields
            // two rows "x" and "y".
            String[] ser = currentDnsV4.getServers().split("\\|");
            FrameLayout frameLayout;
            TextInputLayout tilLayout;
            for (int i = 0; i < ser.length; i++) {
                addServerItem(serversV4ContentLayout, false);
                // The casts assume the row nests as FrameLayout, then TextInputLayout, then a
                // FrameLayout holding the EditText at index 0. Setting the text fires the row
                // watcher, which validates it and refills newDnsV4's servers.
                frameLayout = (FrameLayout) serversV4ContentLayout.getChildAt(i);
                tilLayout = (TextInputLayout) frameLayout.getChildAt(0);
                ((EditText) ((FrameLayout) tilLayout.getChildAt(0)).getChildAt(0)).setText(ser[i]);
            }
            // An array of length 0 arises only when the string holds nothing but separators, for
            // example "|".
            if (ser.length == 0) {
                enableBtn(addServerV4Btn, addServerV4Txt);
            }
        }

        if (!Utils.isEmpty(currentDnsV6.getServers()) && currentDnsV6.isAvailable()) {
            String[] ser = currentDnsV6.getServers().split("\\|");
            FrameLayout frameLayout;
            TextInputLayout tilLayout;
            for (int i = 0; i < ser.length; i++) {
                addServerItem(serversV6ContentLayout, true);
                frameLayout = (FrameLayout) serversV6ContentLayout.getChildAt(i);
                tilLayout = (TextInputLayout) frameLayout.getChildAt(0);
                ((EditText) ((FrameLayout) tilLayout.getChildAt(0)).getChildAt(0)).setText(ser[i]);
            }
            if (ser.length == 0) {
                enableBtn(addServerV6Btn, addServerV6Txt);
            }
        }
    }

    /**
     * Serializes a DNSObject for the daemon. When either contag or ifname is empty, both are
     * omitted. For example, default gateway on, manual off and servers "x|" give
     * {"defroute":true,"manual":false,"servers":"x|"}. Values are concatenated as-is, with no
     * escaping.
     */
    private String getResultString(DNSObject newDns) {
        String res = "";
        if (Utils.isEmpty(newDns.getContag()) || Utils.isEmpty(newDns.getIfname())) {
            res = "{\"defroute\":" + newDns.isDefGwEnable() + ",\"manual\":" + newDns.isManualEnable() + ",\"servers\":\""
                    + newDns.getServers() + "\"}";
        } else {
            res = "{\"contag\":" + newDns.getContag() + ",\"defroute\":" + newDns.isDefGwEnable()
                    + ",\"ifname\":\"" + newDns.getIfname() + "\",\"manual\":" + newDns.isManualEnable() + ",\"servers\":\"" + newDns.getServers() + "\"}";
        }
        return res;
    }

    // Joins the non-empty server entries with '|' and reports whether none of them shows an error
    private boolean getServersForJson(LinearLayout serversContentLayout, DNSObject newDns) {
        String serv = "";
        boolean isValid = true;
        TextInputLayout serverTi;
        String servItem;
        for (int i = 0; i < serversContentLayout.getChildCount(); i++) {
            serverTi = (TextInputLayout) ((FrameLayout) serversContentLayout.getChildAt(i)).getChildAt(0);
            servItem = ((EditText) ((FrameLayout) serverTi.getChildAt(0)).getChildAt(0)).getText().toString();
            if (!Utils.isEmpty(servItem)) {
                serv = serv + servItem + "|";
            }
            if (serverTi.isErrorEnabled()) {
                isValid = false;
            }
        }
        newDns.setServers(serv);
        return isValid;
    }

    /**
     * Prepares the screen and loads its data. Widgets and listeners are set up on the UI thread
     * before the reads run in the background, and onPostExecute either draws the data or leaves
     * the screen.
     */
    class LoadView extends AsyncTask<Void, Integer, Void> {
        boolean isConnectedToDevice;
        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog can be cancelled, unlike the one used by Saving; it is dismissed in
            // onPostExecute in both outcomes.
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            initView();
            initListener();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty WAN string is taken as no connection; the two DNS strings are then ignored.
            String wanJsStr = dcc.readFromDaemon(username, password, ipAddress, 1);
            String servicesV4JsStr = dcc.readFromDaemon(username, password, ipAddress, 7);
            String servicesV6JsStr = dcc.readFromDaemon(username, password, ipAddress, 132);
            if (!Utils.isEmpty(wanJsStr)) {
                isConnectedToDevice = true;
                getIfacesList(wanJsStr);
                currentDnsV4 = new DNSObject();
                // Both current objects are created before any parsing, so later IPv6 checks never
                // hit null even when the device returned no IPv6 data.
                currentDnsV6 = new DNSObject();

                if (!Utils.isEmpty(servicesV4JsStr)) {
                    getDNSInfo(servicesV4JsStr, currentDnsV4);
                    newDnsV4 = currentDnsV4.getClone();
                    currentDnsV4.setAvailable(true);
                } else {
                    // With no IPv4 data, the working copy mirrors an empty current object, and
                    // availability stays unset.
                    newDnsV4 = currentDnsV4.getClone();
                }

                // newDnsV6 is set only when IPv6 data arrived.
                if (!Utils.isEmpty(servicesV6JsStr)) {
                    getDNSInfo(servicesV6JsStr, currentDnsV6);
                    newDnsV6 = currentDnsV6.getClone();
                    currentDnsV6.setAvailable(true);
                }

            } else {
                isConnectedToDevice = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isConnectedToDevice) {
                setView();
            } else {
                // Without a device connection, the user is sent back to the main screen with a
                // message instead of seeing an empty form.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            loadingProgress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Forwards the first reported value to the activity's shared progress bar.
            mainActivity.progressBar.setProgress(values[0]);
        }
    }
}
