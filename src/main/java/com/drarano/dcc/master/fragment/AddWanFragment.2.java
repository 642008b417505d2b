package com.drarano.dcc.master.fragment;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarano.dcc.R;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.DynamicIPv6Global;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;
import com.drarano.dcc.master.data.StaticIpV6Global;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWanFragment extends BaseFragment {

    private SwitchCompat autoConnChb;
    private EditText confirmPasswordEdit;
    private EditText dialNumberEdit;
    private SwitchCompat dialOnDemandChb;
    private SwitchCompat enableChb;
    private SwitchCompat enableIgmpChb;
    private SwitchCompat enableRipChb;
    private EditText extraOptionsEdit;
    private SwitchCompat firewallChb;
    private EditText gatewayEdit;
    private EditText gatewayipV6StatEdit;
    private EditText hostEdit;
    private ArrayList<IfaceInfo> ifacesInfoList;
    private EditText ipAddressStatEdit;
    private EditText ipv6AddressStatEdit;
    private boolean isFilled;
    private SwitchCompat isolateConnChb;
    private SwitchCompat keepAliveChb;
    private EditText lcpFailsEdit;
    private EditText lcpIntervalEdit;
    private LinearLayout lcpLayout;
    private LinearLayout lteLoginPassLayout;
    private EditText maxIdleTimeEdit;
    private TextInputLayout maxIdleTxtInputLayout;
    private EditText mtuEdit;
    private TextInputLayout mtuTxtInputLayout;
    private EditText nameEdit;
    private TextInputLayout nameTxtInputLayout;
    private SwitchCompat natChb;
    private AutoCompleteTextView netmaskAutoComplete;
    private SwitchCompat noAuthorizationChb;
    private SwitchCompat obtainsDNSAutoDynChb;
    private SwitchCompat obtainsDNSAutoDynV6Chb;
    private EditText passwordEditPPP;
    private LinearLayout passwordLayout;
    private EditText passwordLteEdit;
    private SwitchCompat pingChb;
    private SwitchCompat pppDebugChb;
    private SwitchCompat pppIpExtensionChb;
    private EditText pppMtuEdit;
    private EditText pppStatIpAddressEdit;
    private TextInputLayout pppUsernameTxtInputLayout;
    private EditText primDnsServDynEdit;
    private EditText primDnsServStatEdit;
    private EditText primDnsServV6StatEdit;
    private EditText primDnsServV6StatForDynEdit;
    private EditText secondDnsServDynEdit;
    private EditText secondDnsServStatEdit;
    private EditText secondDnsServV6StatEdit;
    private EditText secondDnsServV6StatForDynEdit;
    private EditText serviceNameEdit;
    private SwitchCompat setLoginPassLteChb;
    private SwitchCompat slaacChb;
    private Spinner spinnerAlgorithms;
    private Spinner spinnerEncrypt;
    private Spinner spinnerGetIpv6;
    private Spinner spinnerIface;
    private Spinner spinnerMac;
    private TextInputLayout statIpv6GatewayTxtInputLayout;
    private EditText statIpv6gatewayAddressForDynEdit;
    private LinearLayout statServersLayout;
    private EditText usernameEditPPP;
    private EditText usernameLteEdit;
    private EditText vendorEdit;
    private String dns_prim = "";
    private String dns_sec = "";
    private WanConnGeneral currWanConn;
    private int ifaceNameTag;

    private void setPPPOEConnView(PPPOEGlobal connection) {
        if (connection != null) {
            // Values are skipped when empty or when they are the literal text "null" in any case,
            // so the field keeps its current text and never shows the word. The same rule applies
            // to every string field below.
            if (!Utils.isEmpty(connection.getUsername()) && !connection.getUsername().equalsIgnoreCase("null")) {
                usernameEditPPP.setText(connection.getUsername());
            }
            if (!Utils.isEmpty(connection.getPassword()) && !connection.getPassword().equalsIgnoreCase("null")) {
                passwordEditPPP.setText(connection.getPassword());
                confirmPasswordEdit.setText(connection.getPassword());
            }
            if (!Utils.isEmpty(connection.getService()) && !connection.getService().equalsIgnoreCase("null")) {
                serviceNameEdit.setText(connection.getService());
            }
            if (!Utils.isEmpty(connection.getAuthAlgorithm()) && !connection.getAuthAlgorithm().equalsIgnoreCase("null")) {
                // The stored algorithm is a decimal spinner position, not a label. It must parse
                // as an int and be within the spinner's item range, or valueOf or setSelection
                // fails.
                spinnerAlgorithms.setSelection(Integer.valueOf(connection.getAuthAlgorithm()));
            }
            if (!Utils.isEmpty(connection.getStatIPAddress()) && !connection.getStatIPAddress().equalsIgnoreCase("null")) {
                pppStatIpAddressEdit.setText(connection.getStatIPAddress());
            }
            // A null Boolean means the value was absent, so the switch keeps its current state
            // instead of being forced off.
            if ((connection.getNoAuth()) != null) {
                noAuthorizationChb.setChecked(connection.getNoAuth());
            }
            if ((connection.getPppIpExtension()) != null) {
                pppIpExtensionChb.setChecked(connection.getPppIpExtension());
            }
            if ((connection.getPppDebug()) != null) {
                pppDebugChb.setChecked(connection.getPppDebug());
            }
            if (!Utils.isEmpty(connection.getPppMtu()) && !connection.getPppMtu().equalsIgnoreCase("null")) {
                pppMtuEdit.setText(connection.getPppMtu());
            }
            if ((connection.getKeepAlive()) != null) {
                keepAliveChb.setChecked(connection.getKeepAlive());
            }
            if (!Utils.isEmpty(connection.getInterval()) && !connection.getInterval().equalsIgnoreCase("null")) {
                lcpIntervalEdit.setText(connection.getInterval());
            }
            if (!Utils.isEmpty(connection.getFails()) && !connection.getFails().equalsIgnoreCase("null")) {
                lcpFailsEdit.setText(connection.getFails());
            }
            if (!Utils.isEmpty(connection.getDialNumber()) && !connection.getDialNumber().equalsIgnoreCase("null")) {
                dialNumberEdit.setText(connection.getDialNumber());
            }
            if (!Utils.isEmpty(connection.getExtraOption()) && !connection.getExtraOption().equalsIgnoreCase("null")) {
                extraOptionsEdit.setText(connection.getExtraOption());
            }
            if ((connection.getDialOnDemand()) != null) {
                dialOnDemandChb.setChecked(connection.getDialOnDemand());
            }
            if (!Utils.isEmpty(connection.getMaxIdleTime()) && !connection.getMaxIdleTime().equalsIgnoreCase("null")) {
                maxIdleTimeEdit.setText(connection.getMaxIdleTime());
            }
            if (!Utils.isEmpty(connection.getEncrypt()) && !connection.getEncrypt().equalsIgnoreCase("null")) {
                spinnerEncrypt.setSelection(Integer.valueOf(connection.getEncrypt()));
            }
            if ((connection.getAutoConn()) != null) {
                autoConnChb.setChecked(connection.getAutoConn());
            }
        }
    }

    private void setDynamicConnView(DynamicIPGlobal connection) {
        if (connection != null) {
            // The DNS fields are filled only when the obtains-auto flag is present. With a null
            // flag the stored DNS servers are ignored as well.
            if ((connection.getObtainsAuto()) != null) {
                obtainsDNSAutoDynChb.setChecked(connection.getObtainsAuto());
                if (!Utils.isEmpty(connection.getDns_prim()) && !connection.getDns_prim().equalsIgnoreCase("null")) {
                    primDnsServDynEdit.setText(connection.getDns_prim());
                }
                if (!Utils.isEmpty(connection.getDns_sec()) && !connection.getDns_sec().equalsIgnoreCase("null")) {
                    secondDnsServDynEdit.setText(connection.getDns_sec());
                }
            }
            if (!Utils.isEmpty(connection.getVendorId()) && !connection.getVendorId().equalsIgnoreCase("null")) {
                vendorEdit.setText(connection.getVendorId());
            }
            if (!Utils.isEmpty(connection.getHostname()) && !connection.getHostname().equalsIgnoreCase("null")) {
                hostEdit.setText(connection.getHostname());
            }
        }
    }

    private void setDynamicIpv6ConnView(DynamicIPv6Global connection) {
        if (connection != null) {
            // The first true flag wins, in this order: SLAAC, DHCPv6, DHCPv6-PD. Spinner positions
            // 1 to 3 follow the same order, and position 0 is used when none is set.
            if (connection.getIpv6BySlaac()) {
                spinnerGetIpv6.setSelection(1);
            } else if (connection.getIpv6ByDhcpv6()) {
                spinnerGetIpv6.setSelection(2);
            } else if (connection.getIpv6ByDhcpv6Pd()) {
                spinnerGetIpv6.setSelection(3);
            } else {
                spinnerGetIpv6.setSelection(0);
            }
            if (connection.getSlaac()) {
                slaacChb.setChecked(true);
            } else {
                slaacChb.setChecked(false);
            }
            if (connection.getObtainsDNSAuto()) {
                obtainsDNSAutoDynV6Chb.setChecked(true);
            } else {
                obtainsDNSAutoDynV6Chb.setChecked(false);
            }
            if (!Utils.isEmpty(connection.getGwipv6()) && !connection.getGwipv6().equalsIgnoreCase("null")) {
                statIpv6gatewayAddressForDynEdit.setText(connection.getGwipv6());
            }
            if (!Utils.isEmpty(connection.getDns_primV6()) && !connection.getDns_primV6().equalsIgnoreCase("null")) {
                primDnsServV6StatForDynEdit.setText(connection.getDns_primV6());
            }
            if (!Utils.isEmpty(connection.getDns_secV6()) && !connection.getDns_secV6().equalsIgnoreCase("null")) {
                secondDnsServV6StatForDynEdit.setText(connection.getDns_secV6());
            }
        }
    }

    private void setStaticConnView(StaticIPGlobal connection) {
        if (connection != null) {
            if (!Utils.isEmpty(connection.getIp()) && !connection.getIp().equalsIgnoreCase("null")) {
                ipAddressStatEdit.setText(connection.getIp());
            }
            if (!Utils.isEmpty(connection.getMask()) && !connection.getMask().equalsIgnoreCase("null")) {
                netmaskAutoComplete.setText(connection.getMask());
            }
            if (!Utils.isEmpty(connection.getGwip()) && !connection.getGwip().equalsIgnoreCase("null")) {
                gatewayEdit.setText(connection.getGwip());
            }
            if (!Utils.isEmpty(connection.getDns_prim()) && !connection.getDns_prim().equalsIgnoreCase("null")) {
                primDnsServStatEdit.setText(connection.getDns_prim());
            }
            if (!Utils.isEmpty(connection.getDns_sec()) && !connection.getDns_sec().equalsIgnoreCase("null")) {
                secondDnsServStatEdit.setText(connection.getDns_sec());
            }
        }
    }

    /**
     * The caller must pass a StaticIpV6Global or null. A null passes the cast and is ignored, but
     * any other WanConnGeneral subtype throws ClassCastException before the null check runs.
     */
    private void setStaticIpv6ConnView(WanConnGeneral currWanConn) {
        StaticIpV6Global connection = (StaticIpV6Global) currWanConn;
        if (connection != null) {
            if (!Utils.isEmpty(connection.getIpV6()) && !connection.getIpV6().equalsIgnoreCase("null")) {
                ipv6AddressStatEdit.setText(connection.getIpV6());
            }
            if (!Utils.isEmpty(connection.getGwipV6()) && !connection.getGwipV6().equalsIgnoreCase("null")) {
                gatewayipV6StatEdit.setText(connection.getGwipV6());
            }
            if (!Utils.isEmpty(connection.getDns_primV6()) && !connection.getDns_primV6().equalsIgnoreCase("null")) {
                primDnsServV6StatEdit.setText(connection.getDns_primV6());
            }
            if (!Utils.isEmpty(connection.getDns_secV6()) && !connection.getDns_secV6().equalsIgnoreCase("null")) {
                secondDnsServV6StatEdit.setText(connection.getDns_secV6());
            }
        }
    }

    private void setDefaultView() {
        String name = getName();
        if (!Utils.isEmpty(getMtu())) {
            mtuEdit.setText(getMtu());
        } else {
            // 1500 is the MTU fallback when getMtu() gives nothing. The PPP MTU below is always
            // reset to 1492, whatever is stored.
            mtuEdit.setText("1500");
        }
        if (!Utils.isEmpty(name)) {
            // The default name joins getName(), the selected interface item and the tag. For
            // example, "WAN", "port5" and 2 give "WAN" + "port5" + "_" + 2 = "WANport5_2".
            nameEdit.setText(name + spinnerIface.getSelectedItem() + "_" + ifaceNameTag);
        }
        String PPP_MTU_NAME = "1492";
        pppMtuEdit.setText(PPP_MTU_NAME);
        if (!Utils.isEmpty(dns_prim)) {
            primDnsServDynEdit.setText(dns_prim);
        }
        if (!Utils.isEmpty(dns_sec)) {
            secondDnsServDynEdit.setText(dns_sec);
        }
        // The dynamic DNS fields start disabled. Only unchecking obtainsDNSAutoDynChb enables them
        // through its listener.
        primDnsServDynEdit.setEnabled(false);
        secondDnsServDynEdit.setEnabled(false);
    }

    /**
     * Rebuilds ifacesInfoList from scratch on every call. An empty body leaves an empty list.
     * Malformed JSON stops the loop and keeps whatever entries were already added. Entry order
     * follows JSONObject key iteration.
     */
    private void getInterfacesInfo(String respBody) {
        ifacesInfoList = new ArrayList<>();
        if (!Utils.isEmpty(respBody)) {
            try {
                JSONObject response = new JSONObject(respBody);
                JSONObject iface_names = response.getJSONObject("iface_names");
                Iterator<String> iter = iface_names.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject jsonOb = iface_names.getJSONObject(key);
                    IfaceInfo ifaceInfo = new IfaceInfo();
                    ifaceInfo.setIfaceKey(key);
                    // A missing "type" leaves the type as "". Such an entry is still kept, because
                    // only the exact value "bridge" is filtered out.
                    String type = "";
                    try {
                        type = jsonOb.getString("type");
                        ifaceInfo.setIfaceType(type);
                    } catch (JSONException e) {
                    }
                    // Interfaces without a port are skipped
                    try {
                        String port = jsonOb.getString("port");
                        ifaceInfo.setIfacePort(port);
                    } catch (JSONException e) {
                        continue;
                    }
                    // Bridge interfaces are not offered as WAN candidates.
                    if (!type.equals("bridge")) {
                        ifacesInfoList.add(ifaceInfo);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Each listener runs only when the checked state actually changes. When a switch hides its
     * section, the listener also empties the fields in that section, so hidden values are not read
     * back later.
     */
    public void initCheckBoxListener() {

        noAuthorizationChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no authorization the password is not used, so it is cleared and hidden. The
                // username hint drops its required marker, and any earlier required-field error is
                // removed.
                if (isChecked) {
                    passwordLayout.setVisibility(View.GONE);
                    passwordEditPPP.setText("");
                    confirmPasswordEdit.setText("");
                    pppUsernameTxtInputLayout.setHint(res.getString(R.string.ppp_username));
                    pppUsernameTxtInputLayout.setErrorEnabled(false);
                } else {
                    passwordLayout.setVisibility(View.VISIBLE);
                    pppUsernameTxtInputLayout.setHint(res.getString(R.string.ppp_username_required));
                }
            }
        });
        // Turning keep-alive off hides the LCP section and clears its interval and failure counts.
        keepAliveChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lcpLayout.setVisibility(View.VISIBLE);
                } else {
                    lcpLayout.setVisibility(View.GONE);
                    lcpFailsEdit.setText("");
                    lcpIntervalEdit.setText("");
                }
            }
        });
        dialOnDemandChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maxIdleTxtInputLayout.setVisibility(View.VISIBLE);
                } else {
                    maxIdleTxtInputLayout.setVisibility(View.GONE);
                    maxIdleTimeEdit.setText("");
                }
            }
        });
        obtainsDNSAutoDynChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    primDnsServDynEdit.setEnabled(false);
                    secondDnsServDynEdit.setEnabled(false);
                } else {
                    primDnsServDynEdit.setEnabled(true);
                    secondDnsServDynEdit.setEnabled(true);
                }
            }
        });
        // SLAAC supplies the gateway, so the manual IPv6 gateway field is hidden and emptied.
        slaacChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    statIpv6GatewayTxtInputLayout.setVisibility(View.GONE);
                    statIpv6gatewayAddressForDynEdit.setText("");
                } else {
                    statIpv6GatewayTxtInputLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        obtainsDNSAutoDynV6Chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    statServersLayout.setVisibility(View.GONE);
                    primDnsServV6StatEdit.setText("");
                    secondDnsServV6StatEdit.setText("");
                } else {
                    statServersLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Unchecking hides the LTE login section and empties both credentials, so none are sent
        // when login is turned off.
        setLoginPassLteChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lteLoginPassLayout.setVisibility(View.VISIBLE);
                } else {
                    lteLoginPassLayout.setVisibility(View.GONE);
                    usernameLteEdit.setText("");
                    passwordLteEdit.setText("");
                }
            }
        });
    }

    /**
     * Copies the form into the given connection and reports missing required input only by setting
     * isFilled to false. This method never sets isFilled back to true, so the caller must reset it
     * before each validation pass.
     */
    private void getGeneralInfo(WanConnGeneral connection, boolean is3gOr4g) {
        String iface = "";
        String conType = "";
        String name = "";
        // Requires a selected item in spinnerIface; toString() is called on it directly.
        String port = spinnerIface.getSelectedItem().toString();
        String mtu = "";
        String mac = "";
        boolean isolateConn;
        boolean enableRip;
        boolean enableIgmp;
        boolean nat;
        boolean firewall;
        boolean ping;
        boolean gwif = false;
        // An edited connection keeps its own interface key. A new one looks the key up by matching
        // the selected port. If several entries share the port, the last one wins. With no match,
        // iface stays empty and setIface is skipped.
        if (currWanConn != null) {
            iface = currWanConn.getIface();
        } else {
            if (!Utils.isEmpty(ifacesInfoList))
                for (IfaceInfo ifo : ifacesInfoList) {
                    if (ifo.getIfacePort().equals(port)) {
                        iface = ifo.getIfaceKey();
                    }
                }
        }
        // A non-empty name is passed through validationForStrings before use. An empty name marks
        // the form incomplete and shows the required-field error.
        if (!Utils.isEmpty(nameEdit.getText().toString())) {
            name = validationForStrings(nameEdit.getText().toString());
            nameTxtInputLayout.setErrorEnabled(false);
        } else {
            nameTxtInputLayout.setErrorEnabled(true);
            nameTxtInputLayout.setError("");
            nameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            isFilled = false;
        }
        boolean enable = enableChb.isChecked();
        // 3G/4G connections take no MTU or MAC from this form, so those fields are neither
        // validated nor written.
        if (!is3gOr4g) {
            // An MTU that fails Validator.isValidMTU only shows an error here. A missing MTU also
            // sets isFilled to false.
            if (!Utils.isEmpty(mtuEdit.getText().toString())) {
                mtu = mtuEdit.getText().toString();
                mtu = validationForInt(mtu);
                if (Validator.isValidMTU(mtu)) {
                    mtuTxtInputLayout.setErrorEnabled(false);
                    mtuTxtInputLayout.setError("");
                } else {
                    mtuTxtInputLayout.setErrorEnabled(true);
                    mtuTxtInputLayout.setError("");
                    mtuTxtInputLayout.setError(res.getString(R.string.error_mtu));
                }
            } else {
                isFilled = false;
                mtuTxtInputLayout.setErrorEnabled(true);
                mtuTxtInputLayout.setError("");
                mtuTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            }
        }
        if (!is3gOr4g) {
            // The MAC spinner's adapter must hold NeighbourNetInfo items, or this cast fails.
            mac = ((NeighbourNetInfo) spinnerMac.getSelectedItem()).getMac();
        }
        isolateConn = isolateConnChb.isChecked();
        enableRip = enableRipChb.isChecked();
        enableIgmp = enableIgmpChb.isChecked();
        nat = natChb.isChecked();
        firewall = firewallChb.isChecked();
        ping = pingChb.isChecked();

        // Empty string values are not written, so the connection keeps whatever it already held
        // for those fields. The switch values below are always written.
        if (!Utils.isEmpty(iface)) connection.setIface(iface);
        if (!Utils.isEmpty(conType)) connection.setContype(conType);
        if (!Utils.isEmpty(name)) connection.setName(name);
        if (!Utils.isEmpty(port)) connection.setPort(port);
        if (!Utils.isEmpty(mac)) connection.setMac(mac);
        if (!Utils.isEmpty(mtu)) connection.setMtu(mtu);
        connection.setFirewall(firewall);
        connection.setIgmp(enableIgmp);
        connection.setNat(nat);
        connection.setTableAlt(isolateConn);
        connection.setRip(enableRip);
        connection.setPing(ping);
        connection.setGwif(gwif);
        connection.setEnable(enable);

    }
}
