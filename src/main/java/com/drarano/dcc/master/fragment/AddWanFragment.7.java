package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

/**
 * Form for a WAN connection whose visible sections, defaults and field checks follow the selected
 * connection type. isNewConn chooses between setDefaultView and setView as the starting state.
 */
public class AddWanFragment extends BaseFragment {

    private LinearLayout generalSettings, encryptLayout, natLayout, pppDebugLayout, pppIpExtensionLayout, enableIGMPLayout,connectAutoLayout,enableRipLayout,isolateConnLayout,saveBtn,lteLayout;
    private CardView pppLayout, ethernetLayout, miscellaneousLayout, miscellaneousForMixedConnsLayout, iPLayout, iPDynLayout, statIpv6Layout, dynamicIpv6Layout, usbModemLayout;
    private TextInputLayout extraOptionsLayout, dialNumberTxtInputLayout, serviceNameTxtInputLayout,statIpAddressLayout;
    private Spinner spinnerIface,spinnerUsbModem;
    private SwitchCompat enableIgmpChb;
    private EditText pppStatIpAddressEdit,primDnsServDynEdit,secondDnsServDynEdit;

    private ArrayList<String> ifacesPorts;
    private ArrayList<String> ifacesPortsUsb;
    /**
     * One validity flag written by every field check on the form. It starts true, and most type
     * branches reset it when a type is chosen.
     */
    private boolean isValidIp = true;
    private boolean isNewConn;
    private EditText ipv6AddressStatEdit,gatewayipV6StatEdit,primDnsServV6StatEdit,secondDnsServV6StatEdit;
    private EditText statIpv6gatewayAddressForDynEdit,primDnsServV6StatForDynEdit,secondDnsServV6StatForDynEdit;
    private EditText ipAddressStatEdit,primDnsServStatEdit,secondDnsServStatEdit,gatewayEdit,serviceNameEdit;
    /**
     * usbModemList feeds the modem spinner for 3G, usbModemListwith4g for LTE.
     */
    private ArrayList<String> usbModemList,usbModemListwith4g;
    private ArrayList<String> connTypes;


    /**
     * Shows the form sections that match the selected connection type and attaches the
     * matching field validators.
     */
    private void connTypeSpinnerItemSelectedListener(int position) {
        // Runs before the type branches, so the per-type visibility below is applied last. Any
        // view the chosen branch does not touch keeps whatever this call or the previous selection
        // left.
        if (isNewConn) {
            setDefaultView();
        }else{
            setView();
        }
        // Types are matched by label text, ignoring case, against string resources, so the entries
        // of connTypes must come from these same resources. A label that matches no branch gets
        // only the reset above. position must be a valid index into connTypes, or get throws.
        if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string.select_conn))){
            // The placeholder hides every section and the save button, so nothing can be saved
            // until a real type is chosen.
            generalSettings.setVisibility(View.GONE);
            ethernetLayout.setVisibility(View.GONE);
            pppLayout.setVisibility(View.GONE);
            miscellaneousLayout.setVisibility(View.GONE);
            iPLayout.setVisibility(View.GONE);
            iPDynLayout.setVisibility(View.GONE);
            statIpv6Layout.setVisibility(View.GONE);
            dynamicIpv6Layout.setVisibility(View.GONE);
            miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
            usbModemLayout.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._pppoe))) {
            generalSettings.setVisibility(View.VISIBLE);
            ethernetLayout.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            miscellaneousLayout.setVisibility(View.VISIBLE);
            pppLayout.setVisibility(View.VISIBLE);
            statIpAddressLayout.setVisibility(View.VISIBLE);
            // pppDebugLayout is shown here and in other PPP and mobile branches but never hidden
            // in this method. After switching to a type that does not set it, it stays as the
            // earlier selection or the reset above left it.
            pppDebugLayout.setVisibility(View.VISIBLE);
            iPLayout.setVisibility(View.GONE);
            iPDynLayout.setVisibility(View.GONE);
            statIpv6Layout.setVisibility(View.GONE);
            dynamicIpv6Layout.setVisibility(View.GONE);
            natLayout.setVisibility(View.VISIBLE);
            enableIGMPLayout.setVisibility(View.GONE);
            connectAutoLayout.setVisibility(View.GONE);
            serviceNameTxtInputLayout.setHint(res.getString(R.string.service_name));
            encryptLayout.setVisibility(View.GONE);
            miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
            extraOptionsLayout.setVisibility(View.GONE);
            dialNumberTxtInputLayout.setVisibility(View.GONE);
            pppIpExtensionLayout.setVisibility(View.VISIBLE);
            isolateConnLayout.setVisibility(View.VISIBLE);
            enableRipLayout.setVisibility(View.VISIBLE);
            usbModemLayout.setVisibility(View.GONE);
            // isValidIp is shared by every check on the form. Clearing it before attaching this
            // type's checks stops a value rejected under a previously selected type from blocking
            // this one.
            isValidIp = true;
            validationForEdittextIP(pppStatIpAddressEdit);
            // The interface spinner is reloaded only for a new connection. When editing, it is
            // left as it was set up before this call.
            if (isNewConn) {
                initIfaceSpinner(ifacesPorts,spinnerIface);
            }



        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._static))){
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.VISIBLE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.VISIBLE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    // For a new connection, IGMP defaults to on for static, dynamic and IPv6-only
                    // types and to off for dual, tunnelled and PPPoE static/dynamic types. An
                    // existing connection keeps its setting because the checkbox is only set when
                    // isNewConn is true.
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                // Called after the default is applied, so it sees the checkbox value chosen for
                // this type.
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(ipAddressStatEdit);
                validationForEdittextIP(primDnsServStatEdit);
                validationForEdittextIP(secondDnsServStatEdit);
                validationForEdittextIP(gatewayEdit);
                // The netmask is checked only for types that show iPLayout, the static IPv4
                // section.
                validationForEdittextNetMask();


        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynamic))){
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.VISIBLE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.VISIBLE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(primDnsServDynEdit);
                validationForEdittextIP(secondDnsServDynEdit);



        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._static_ipv6))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.VISIBLE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.GONE);
                enableIGMPLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    // The checkbox is set even though enableIGMPLayout is hidden for this type and
                    // checkIGMPOption is not called. The user can neither see nor change this
                    // value here.
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                isValidIp = true;
                // TextView keeps every watcher it is given, so each time this type is selected
                // another watcher is attached to this field. All of them write the same isValidIp
                // flag.
                ipv6AddressStatEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String ipv6 = ipv6AddressStatEdit.getText().toString();
                        // The address must carry a CIDR prefix to pass Validator. A rejected value
                        // turns red and clears isValidIp.
                        if (!Validator.isIpv6AddressWithCIDR(ipv6)) {
                            ipv6AddressStatEdit.setTextColor(Color.RED);
                            isValidIp = false;
                        } else {
                            ipv6AddressStatEdit.setTextColor(Color.BLACK);
                            // This sets isValidIp to true whenever this field becomes valid,
                            // overwriting a false that another field's check may have left.
                            isValidIp = true;
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                validationForEdittextIPV6(gatewayipV6StatEdit);
                validationForEdittextIPV6(primDnsServV6StatEdit);
                validationForEdittextIPV6(secondDnsServV6StatEdit);


            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynamic_ipv6))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.VISIBLE);
                natLayout.setVisibility(View.GONE);
                enableIGMPLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                isValidIp = true;
                validationForEdittextIPV6(statIpv6gatewayAddressForDynEdit);
                validationForEdittextIPV6(primDnsServV6StatForDynEdit);
                validationForEdittextIPV6(secondDnsServV6StatForDynEdit);


            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._pppoe_ipv6))) {
                // PPPoE over IPv6 reuses the dynamic IPv6 section and its fields. It hides the PPP
                // static IPv4 address and NAT, and attaches no IPv4 checks.
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                connectAutoLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.VISIBLE);
                natLayout.setVisibility(View.GONE);
                enableIGMPLayout.setVisibility(View.GONE);
                statIpAddressLayout.setVisibility(View.GONE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.service_name));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                isValidIp = true;
                validationForEdittextIPV6(statIpv6gatewayAddressForDynEdit);
                validationForEdittextIPV6(primDnsServV6StatForDynEdit);
                validationForEdittextIPV6(secondDnsServV6StatForDynEdit);


            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._pppoedual))) {
                // Dual stack shows both the IPv4 PPP static address and the dynamic IPv6 section,
                // and attaches IPv4 and IPv6 checks to fields from each.
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                connectAutoLayout.setVisibility(View.GONE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.VISIBLE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.VISIBLE);
                statIpAddressLayout.setVisibility(View.VISIBLE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.service_name));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(false);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(pppStatIpAddressEdit);
                validationForEdittextIPV6(statIpv6gatewayAddressForDynEdit);
                validationForEdittextIPV6(primDnsServV6StatForDynEdit);
                validationForEdittextIPV6(secondDnsServV6StatForDynEdit);

            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._statpptp))
                    || connTypes.get(position).equalsIgnoreCase(res.getString(R.string._statl2tp))) {
                // Static PPTP and L2TP share one form. Both the static IPv4 section and the PPP
                // static address are validated, and the VPN server may be an IP address or a host
                // name.
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.VISIBLE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                statIpAddressLayout.setVisibility(View.VISIBLE);
                connectAutoLayout.setVisibility(View.VISIBLE);
                // The same text field holds the PPPoE service name, the VPN server or the APN
                // depending on type. Only its hint changes, not its content, so text typed under
                // one type stays when switching.
                serviceNameTxtInputLayout.setHint(res.getString(R.string.vpn_server));
                encryptLayout.setVisibility(View.VISIBLE);
                miscellaneousForMixedConnsLayout.setVisibility(View.VISIBLE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(false);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(ipAddressStatEdit);
                validationForEdittextIP(primDnsServStatEdit);
                validationForEdittextIP(secondDnsServStatEdit);
                validationForEdittextIP(gatewayEdit);
                validationForEdittextIP(pppStatIpAddressEdit);
                validationForEdittextIPWithFQDN(serviceNameEdit);
                validationForEdittextNetMask();

            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynpptp))
                    || connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynl2tp))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.VISIBLE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                connectAutoLayout.setVisibility(View.VISIBLE);
                statIpAddressLayout.setVisibility(View.VISIBLE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.vpn_server));
                encryptLayout.setVisibility(View.VISIBLE);
                miscellaneousForMixedConnsLayout.setVisibility(View.VISIBLE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(false);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(primDnsServDynEdit);
                validationForEdittextIP(secondDnsServDynEdit);
                validationForEdittextIP(pppStatIpAddressEdit);
                validationForEdittextIPWithFQDN(serviceNameEdit);

            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._statpppoe))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                statIpAddressLayout.setVisibility(View.VISIBLE);
                pppDebugLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.VISIBLE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                connectAutoLayout.setVisibility(View.GONE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.service_name));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.VISIBLE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(false);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(ipAddressStatEdit);
                validationForEdittextIP(primDnsServStatEdit);
                validationForEdittextIP(secondDnsServStatEdit);
                validationForEdittextIP(gatewayEdit);
                validationForEdittextIP(pppStatIpAddressEdit);
                validationForEdittextNetMask();


            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynpppoe))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                statIpAddressLayout.setVisibility(View.VISIBLE);
                pppDebugLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.VISIBLE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                connectAutoLayout.setVisibility(View.GONE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.service_name));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.VISIBLE);
                extraOptionsLayout.setVisibility(View.GONE);
                dialNumberTxtInputLayout.setVisibility(View.GONE);
                pppIpExtensionLayout.setVisibility(View.VISIBLE);
                isolateConnLayout.setVisibility(View.VISIBLE);
                enableRipLayout.setVisibility(View.VISIBLE);
                usbModemLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    enableIgmpChb.setChecked(false);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(pppStatIpAddressEdit);
                validationForEdittextIP(primDnsServDynEdit);
                validationForEdittextIP(secondDnsServDynEdit);


            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._3g))) {
                // Neither mobile branch resets isValidIp, so it keeps what the previous type's
                // checks left. 3G attaches no field checks at all. Both mobile types hide the
                // ethernet section.
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.GONE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.VISIBLE);
                statIpAddressLayout.setVisibility(View.GONE);
                pppDebugLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.GONE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                connectAutoLayout.setVisibility(View.GONE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.apn));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                extraOptionsLayout.setVisibility(View.VISIBLE);
                    dialNumberTxtInputLayout.setVisibility(View.VISIBLE);
                pppIpExtensionLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.GONE);
                enableRipLayout.setVisibility(View.GONE);
                usbModemLayout.setVisibility(View.VISIBLE);
                // lteLayout is set only in the 3G and LTE branches. Other types leave it as one of
                // these branches or the reset above left it.
                lteLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    // Mobile types draw interfaces from ifacesPortsUsb rather than ifacesPorts.
                    initIfaceSpinner(ifacesPortsUsb,spinnerIface);
                }
                // The modem list is reloaded on every selection, new connection or not, unlike the
                // interface list. LTE uses usbModemListwith4g instead.
                initIfaceSpinner(usbModemList,spinnerUsbModem);
            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._lte))) {
                generalSettings.setVisibility(View.VISIBLE);
                ethernetLayout.setVisibility(View.GONE);
                saveBtn.setVisibility(View.VISIBLE);
                miscellaneousLayout.setVisibility(View.VISIBLE);
                pppLayout.setVisibility(View.GONE);
                statIpAddressLayout.setVisibility(View.GONE);
                pppDebugLayout.setVisibility(View.VISIBLE);
                iPLayout.setVisibility(View.GONE);
                iPDynLayout.setVisibility(View.VISIBLE);
                statIpv6Layout.setVisibility(View.GONE);
                dynamicIpv6Layout.setVisibility(View.GONE);
                natLayout.setVisibility(View.VISIBLE);
                enableIGMPLayout.setVisibility(View.GONE);
                connectAutoLayout.setVisibility(View.GONE);
                serviceNameTxtInputLayout.setHint(res.getString(R.string.apn));
                encryptLayout.setVisibility(View.GONE);
                miscellaneousForMixedConnsLayout.setVisibility(View.GONE);
                extraOptionsLayout.setVisibility(View.VISIBLE);
                dialNumberTxtInputLayout.setVisibility(View.VISIBLE);
                pppIpExtensionLayout.setVisibility(View.GONE);
                isolateConnLayout.setVisibility(View.GONE);
                enableRipLayout.setVisibility(View.GONE);
                usbModemLayout.setVisibility(View.VISIBLE);
                lteLayout.setVisibility(View.VISIBLE);
                if (isNewConn) {
                    initIfaceSpinner(ifacesPortsUsb,spinnerIface);
                }
                initIfaceSpinner(usbModemListwith4g,spinnerUsbModem);
                // LTE shows iPDynLayout, so its DNS fields get the same IPv4 checks as the dynamic
                // type.
                validationForEdittextIP(primDnsServDynEdit);
                validationForEdittextIP(secondDnsServDynEdit);

            }
        }
}
