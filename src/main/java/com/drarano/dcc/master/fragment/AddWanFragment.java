package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.DynamicIPv6Global;
import com.drarano.dcc.master.data.Global3G;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.LteGlobal;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPPOEv6Global;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

public class AddWanFragment extends BaseFragment {

    private String dns_prim = "";
    private String dns_sec = "";
    private View view;
    private WanConnGeneral currWanConn;
    private Spinner spinnerIface, spinnerConnType, spinnerAlgorithms, spinnerEncrypt, spinnerGetIpv6, spinnerMac, spinnerUsbModem;
    private LinearLayout deleteBtn, passwordLayout, encryptLayout, isolateConnLayout, enableIGMPLayout, enableRipLayout,
            generalSettings, lcpLayout, pppDebugLayout, connectAutoLayout, saveBtn, statServersLayout, dynamicServersLayout,
            lteLayout, lteLoginPassLayout, pppIpExtensionLayout, natLayout;
    private ArrayList<String> connTypes, encryptList, ipv6List, algorithms, netmaskList, ifacesPorts, usbModemList, usbModemListwith4g, ifacesPortsUsb;
    private CardView pppLayout, ethernetLayout, statIpv6Layout, miscellaneousLayout, iPLayout, iPDynLayout,dynamicIpv6Layout, usbModemLayout, miscellaneousForMixedConnsLayout;
    private EditText nameEdit, vendorEdit, ipAddressStatEdit, gatewayEdit, hostEdit, primDnsServStatEdit, secondDnsServStatEdit, passwordEditPPP,
            confirmPasswordEdit, ipv6AddressStatEdit, gatewayipV6StatEdit, primDnsServV6StatEdit, mtuEdit, maxIdleTimeEdit, dialNumberEdit,
            serviceNameEdit, pppStatIpAddressEdit, statIpv6gatewayAddressForDynEdit,
            primDnsServV6StatForDynEdit, secondDnsServV6StatForDynEdit,lcpIntervalEdit, lcpFailsEdit, pppMtuEdit, primDnsServDynEdit, secondDnsServDynEdit,
            secondDnsServV6StatEdit, apnLteEdit, passwordLteEdit, usernameLteEdit, usernameEditPPP, extraOptionsEdit;
    private AutoCompleteTextView netmaskAutoComplete;
    private SwitchCompat enableChb, enableIgmpChb, isolateConnChb, enableRipChb, natChb, dialOnDemandChb, keepAliveChb, noAuthorizationChb,
            pppIpExtensionChb, pppDebugChb, slaacChb, autoConnChb, firewallChb, pingChb, obtainsDNSAutoDynChb, obtainsDNSAutoDynV6Chb,
            extraEnableIgmpChb, extraIsolateConnChb, extraEnableRipChb, extraNatChb, extraFirewallChb, extraPingChb, setLoginPassLteChb;
    private TextInputLayout nameTxtInputLayout, ipAddressTxtInputLayout, netmaskTxtInputLayout, gatewayIpTxtInputLayout, primarydnsTxtInputLayout,
            pppPasswordTxtInputLayout, pppConfirmPasswordTxtInputLayout, ipv6StatTxtInputLayout, gatwayStatIpv6TxtInputLayout,
            mtuTxtInputLayout, maxIdleTxtInputLayout, dialNumberTxtInputLayout, serviceNameTxtInputLayout,
            pppUsernameTxtInputLayout, lcpIntervalTxtInputLayout, lcpFailsTxtInputLayout,
            statIpv6GatewayTxtInputLayout, extraOptionsLayout, pppMtuTxtInputLayout, primarydnsDynTxtInputLayout, secondarydnsDynTxtInputLayout,
            statIpAddressLayout;
    private TextView igmpMessageTxt,igmpMessageForMixedTxt, saveBtnTxt;
    private ArrayList<WanConnGeneral> existingWanConns;
    private NeighbourNetInfo currNetwork;
    private ArrayList<NeighbourNetInfo> neighbours;
    private boolean isValidIp = true, isSupported5g, hasIpV6 = true, isFilled;
    private Bundle masterBundel;
    private boolean isFromMaster;

    private ArrayList<IfaceInfo> ifacesInfoList;
    private WanConnGeneral connWithIGMP;
    private boolean isNewConn = true;
    private int ifaceNameTag;

    /**
     * Leaves existingWanConns null, so any path that reaches checkIGMPConn will throw.
     */
    public AddWanFragment() {
    }

    /**
     * Editing constructor. It does not set ifaceNameTag, so the tag keeps its default of 0.
     */
    public AddWanFragment(WanConnGeneral currWanCon, ArrayList<WanConnGeneral> existingWanCons, boolean hasIpV6) {
        this.currWanConn = currWanCon;
        isNewConn = false;
        this.hasIpV6 = hasIpV6;
        this.existingWanConns = existingWanCons;
    }

    /**
     * For a new connection existingWanCons must be non-null. The tag is the next free index, for
     * example 3 existing connections give 4.
     */
    public AddWanFragment(ArrayList<WanConnGeneral> existingWanCons, boolean hasIpV6) {
        this.existingWanConns = existingWanCons;
        ifaceNameTag = existingWanConns.size() + 1;
        this.hasIpV6 = hasIpV6;
        isNewConn = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        configurateToolBarWithItems();
        view = inflater.inflate(R.layout.add_wan, container, false);
        // The arguments must be read before initView and LoadView run, because the IGMP logic
        // depends on isFromMaster.
        masterBundel = getArguments();
        if (masterBundel != null) {
            isFromMaster = masterBundel.getBoolean("is_from_master");
        }

        initView();

        new LoadView().execute();

        return view;
    }

    private void configurateToolBarWithItems() {

        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText("");
        mainActivity.toolbar.setNavigationIcon(ContextCompat.getDrawable(mainActivity, R.drawable.arrow_back));
        // The back arrow pops this screen, then restores the menu icon and the drawer-opening
        // listener. This way the arrow's handler runs only once.
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
                mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
                mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.drawer.openDrawer(Gravity.START);
                    }
                });
            }
        });

    }

    /**
     * Sets connWithIGMP to the last existing connection with IGMP on, excluding any connection on
     * the same interface branch as the one being edited. It never resets the field to null, so a
     * match from an earlier call survives later calls.
     */
    private void checkIGMPConn() {

        for(int i = 0; i < existingWanConns.size(); i++){
            // The type must be checked before the cast: static and dynamic L2TP/PPTP keep their
            // IGMP flag in the nested IP settings, not on the outer object.
            if (existingWanConns.get(i).getContype().equals("statl2tp") || existingWanConns.get(i).getContype().equals("statpptp")) {
                StaticIPGlobal staticIP = ((PPTPStaticIpGlobal) existingWanConns.get(i)).getStaticIP();
                if (staticIP.getIgmp()) {
                    if (currWanConn != null) {
                        if (!existingWanConns.get(i).getIfaceBranch().equalsIgnoreCase(currWanConn.getIfaceBranch())) {
                            this.connWithIGMP = existingWanConns.get(i);
                        }
                    } else {
                        this.connWithIGMP = existingWanConns.get(i);
                    }
                }
            } else if (existingWanConns.get(i).getContype().equals("dynl2tp") || existingWanConns.get(i).getContype().equals("dynpptp")) {
                DynamicIPGlobal dynamicIP = ((PPTPDynIpGlobal) existingWanConns.get(i)).getDynamicIP();
                if (dynamicIP.getIgmp()) {
                    if (currWanConn != null) {
                        if (!existingWanConns.get(i).getIfaceBranch().equalsIgnoreCase(currWanConn.getIfaceBranch())) {
                            this.connWithIGMP = existingWanConns.get(i);
                        }
                    } else {
                        this.connWithIGMP = existingWanConns.get(i);
                    }
                }
            } else {
                // PPPoE, PPPoE IPv6, dynamic IPv6 and static IPv6 connections are never treated as
                // holding IGMP.
                if (!existingWanConns.get(i).getContype().equals("pppoe") &&
                        !existingWanConns.get(i).getContype().equals("pppoev6") &&
                        !existingWanConns.get(i).getContype().equals("dynamicv6") &&
                        !existingWanConns.get(i).getContype().equals("staticv6")) {
                    if (existingWanConns.get(i).getIgmp()) {
                        if (currWanConn != null) {
                            if (!existingWanConns.get(i).getIfaceBranch().equalsIgnoreCase(currWanConn.getIfaceBranch())) {
                                this.connWithIGMP = existingWanConns.get(i);
                            }
                        } else {
                            this.connWithIGMP = existingWanConns.get(i);
                        }
                    }
                }
            }
        }
    }

    private void checkIGMPOption() {

        // Connections created from the master flow never lock the IGMP switches, whatever other
        // connections use.
        if (isFromMaster) {

            igmpMessageTxt.setVisibility(View.GONE);
            enableIgmpChb.setClickable(true);

            igmpMessageForMixedTxt.setVisibility(View.GONE);
            extraEnableIgmpChb.setClickable(true);

        }else {

            checkIGMPConn();
            if (this.connWithIGMP != null) { //control by ifaces
                {
                    String message = res.getString(R.string.igmp_message);
                    // Requires spinnerIface to have a selected item; with an empty spinner this
                    // throws.
                    String port = spinnerIface.getSelectedItem().toString();
                    String iface = "";
                    if (!Utils.isEmpty(ifacesInfoList)) {
                        // Maps the selected port to its interface key. If several entries share
                        // the port, the last one wins. If none match, iface stays empty and never
                        // equals a connection's interface.
                        for (IfaceInfo ifo : ifacesInfoList) {
                            if (ifo.getIfacePort().equals(port)) {
                                iface = ifo.getIfaceKey();
                            }
                        }
                    }

                    // When editing, checkIGMPConn has already skipped the same branch, so this is
                    // true whenever connWithIGMP is set. When it is false, the IGMP switches keep
                    // their current state.
                    if (isNewConn || !this.connWithIGMP.getIfaceBranch().equals(currWanConn.getIfaceBranch())) {
                        if (this.connWithIGMP.getContype().equals("pppoedual")) {

                            String igmpConnName = this.connWithIGMP.getName();
                            igmpMessageTxt.setVisibility(View.VISIBLE);
                            igmpMessageTxt.setText(message + " " + "(" + igmpConnName + ")");

                            enableIgmpChb.setChecked(false);
                            enableIgmpChb.setClickable(false);

                            igmpMessageForMixedTxt.setVisibility(View.VISIBLE);
                            igmpMessageForMixedTxt.setText(message + " " + "(" + igmpConnName + ")");

                            extraEnableIgmpChb.setChecked(false);
                            extraEnableIgmpChb.setClickable(false);

                        } else if (!iface.equals(this.connWithIGMP.getIface())) {
                            String igmpConnName = this.connWithIGMP.getName();
                            igmpMessageTxt.setVisibility(View.VISIBLE);
                            igmpMessageTxt.setText(message + " " + "(" + igmpConnName + ")");

                            enableIgmpChb.setChecked(false);
                            enableIgmpChb.setClickable(false);

                            igmpMessageForMixedTxt.setVisibility(View.VISIBLE);
                            igmpMessageForMixedTxt.setText(message + " " + "(" + igmpConnName + ")");

                            extraEnableIgmpChb.setChecked(false);
                            extraEnableIgmpChb.setClickable(false);
                        } else {

                            // On the same interface, only PPPoE dual-stack is locked out, and only
                            // the main IGMP switch. The mixed-connection switch and its message
                            // are left as they were.
                            if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoedual))) {

                                String igmpConnName = this.connWithIGMP.getName();
                                igmpMessageTxt.setVisibility(View.VISIBLE);

                                enableIgmpChb.setChecked(false);
                                enableIgmpChb.setClickable(false);

                                igmpMessageTxt.setText(message + " " + "(" + igmpConnName + ")");

                            }else {
                                igmpMessageTxt.setVisibility(View.GONE);
                                enableIgmpChb.setClickable(true);

                                igmpMessageForMixedTxt.setVisibility(View.GONE);
                                extraEnableIgmpChb.setClickable(true);
                            }

                        }
                    }

                }
            } else {
                {
                    igmpMessageTxt.setVisibility(View.GONE);
                    enableIgmpChb.setClickable(true);

                    igmpMessageForMixedTxt.setVisibility(View.GONE);
                    extraEnableIgmpChb.setClickable(true);
                }
            }
        }

    }

    private void setView() {

        if (currWanConn != null) {
            WanConnGeneral wanCon = currWanConn;

            if (!Utils.isEmpty(wanCon.getPort())) {
                // Only the spinner prompt is set here; the selected interface does not change.
                spinnerIface.setPrompt(wanCon.getPort());
            }

            if (!Utils.isEmpty(wanCon.getName())) {
                nameEdit.setText(wanCon.getName());
            }
            if (!Utils.isEmpty(wanCon.getMtu())) {
                mtuEdit.setText(wanCon.getMtu());
            }
            if (!Utils.isEmpty(wanCon.getMac())) {
                String mac = wanCon.getMac();
                // Stays -1 when no neighbour has this MAC. When several match, the last one is
                // selected.
                int position = -1;
                for (int i = 0; i < neighbours.size(); i++) {
                    if (neighbours.get(i).getMac().equalsIgnoreCase(mac)) {
                        position = i;
                    }
                }
                spinnerMac.setSelection(position);
            }

            // Each flag is nullable. A null value leaves the switch at its layout default instead
            // of forcing it off.
            if (wanCon.getEnable() != null) {
                enableChb.setChecked(wanCon.getEnable());
            }
            if (wanCon.getIgmp() != null) {
                enableIgmpChb.setChecked(wanCon.getIgmp());
            }
            if (wanCon.getTableAlt() != null) {
                isolateConnChb.setChecked(wanCon.getTableAlt());
            }
            if (wanCon.getRip() != null) {
                enableRipChb.setChecked(wanCon.getRip());
            }
            if (wanCon.getNat() != null) {
                natChb.setChecked(wanCon.getNat());
            }
            if (wanCon.getFirewall() != null) {
                firewallChb.setChecked(wanCon.getFirewall());
            }
            if (wanCon.getPing() != null) {
                pingChb.setChecked(wanCon.getPing());
            }

            // The cast in each branch trusts the connection type already selected in
            // spinnerConnType. If that selection does not match wanCon's real class, the cast
            // throws ClassCastException, so the spinner must be set before this runs.
            if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe))) {

                PPPOEGlobal pppoe = (PPPOEGlobal) wanCon;
                setPPPOEConnView(pppoe);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic))) {

                DynamicIPGlobal dynamicIp = (DynamicIPGlobal) wanCon;
                setDynamicConnView(dynamicIp);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static))) {

                StaticIPGlobal staticIp = (StaticIPGlobal) wanCon;
                setStaticConnView(staticIp);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static_ipv6))) {

                setStaticIpv6ConnView(wanCon);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic_ipv6))) {

                DynamicIPv6Global dynamicIPv6 = (DynamicIPv6Global) wanCon;
                setDynamicIpv6ConnView(dynamicIPv6);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe_ipv6))) {

                // PPPoE IPv6 and PPPoE dual-stack share the same class. The IPv6 part is applied
                // before the PPPoE part.
                PPPOEv6Global pppoeIpv6 = (PPPOEv6Global) wanCon;

                DynamicIPv6Global dynamicIPv6 = pppoeIpv6.getDynamicIPv6Global();
                setDynamicIpv6ConnView(dynamicIPv6);

                PPPOEGlobal pppoe = pppoeIpv6.getPppoeGlobal();
                setPPPOEConnView(pppoe);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoedual))) {

                PPPOEv6Global pppoeIpv6 = (PPPOEv6Global) wanCon;

                DynamicIPv6Global dynamicIPv6 = pppoeIpv6.getDynamicIPv6Global();
                setDynamicIpv6ConnView(dynamicIPv6);

                PPPOEGlobal pppoe = pppoeIpv6.getPppoeGlobal();
                setPPPOEConnView(pppoe);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statpptp)) ||
                    spinnerConnType.getSelectedItem().equals(res.getString(R.string._statl2tp))) {

                // For L2TP/PPTP the PPPoE fields are filled first, then the IP fields. The extra
                // switches then take their values from the inner IP settings, not from the outer
                // connection.
                PPTPStaticIpGlobal pptpStatic = (PPTPStaticIpGlobal) wanCon;

                PPPOEGlobal pppoe = pptpStatic.getPppoe();
                setPPPOEConnView(pppoe);
                StaticIPGlobal staticIP = pptpStatic.getStaticIP();
                setStaticConnView(staticIP);
                setExtraViewForMixedConn(staticIP);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpptp)) ||
                    spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynl2tp))) {

                PPTPDynIpGlobal pptpDyn = (PPTPDynIpGlobal) wanCon;

                PPPOEGlobal pppoe = pptpDyn.getPppoe();
                setPPPOEConnView(pppoe);
                DynamicIPGlobal dynIP = pptpDyn.getDynamicIP();
                setDynamicConnView(dynIP);
                setExtraViewForMixedConn(dynIP);

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._3g))) {

                Global3G globalCon = (Global3G) wanCon;
                setPPPOEConnView(globalCon);
                // Maps the stored modem mode to a spinner position: mode 2 gives item 2, mode 3
                // gives item 1, and any other value gives item 0.
                int mode = globalCon.getMode();
                switch (mode) {
                    case 2:
                        spinnerUsbModem.setSelection(2);
                        break;
                    case 3:
                        spinnerUsbModem.setSelection(1);
                        break;
                    default:
                        spinnerUsbModem.setSelection(0);
                        break;
                }

            } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._lte))) {
                LteGlobal lteCon = (LteGlobal) wanCon;
                setDynamicConnView(lteCon);
                setLteView(lteCon);
            }
        }
    }

    private void setLteView(LteGlobal lteCon) {
        // The LTE order differs from 3G: mode 2 gives item 3, mode 3 gives item 2, mode 4 gives
        // item 1, and anything else gives item 0.
        int mode = lteCon.getMode();
        switch (mode) {
            case 2:
                spinnerUsbModem.setSelection(3);
                break;
            case 3:
                spinnerUsbModem.setSelection(2);
                break;
            case 4:
                spinnerUsbModem.setSelection(1);
                break;
            default:
                spinnerUsbModem.setSelection(0);
                break;
        }
        String apn = lteCon.getApn();
        // The literal text "null", in any case, counts as no value, so it is never shown in the
        // field.
        if (!Utils.isEmpty(apn) && !apn.equalsIgnoreCase("null")) {
            apnLteEdit.setText(apn);
        }
        setLoginPassLteChb.setChecked(lteCon.isSetPass());

        if (!Utils.isEmpty(lteCon.getUsername()) && !lteCon.getUsername().equalsIgnoreCase("null")) {
            usernameLteEdit.setText(lteCon.getUsername());
        }
        if (!Utils.isEmpty(lteCon.getPassword()) && !lteCon.getPassword().equalsIgnoreCase("null")) {
            passwordLteEdit.setText(lteCon .getPassword());
        }
    }

    /**
     * Copies the optional flags into the second set of switches used by mixed connection types.
     * Null flags leave those switches unchanged. The enable flag is not copied.
     */
    private void setExtraViewForMixedConn(WanConnGeneral wanCon) {

        if (wanCon.getIgmp() != null) {
            extraEnableIgmpChb.setChecked(wanCon.getIgmp());
        }
        if (wanCon.getTableAlt() != null) {
            extraIsolateConnChb.setChecked(wanCon.getTableAlt());
        }
        if (wanCon.getRip() != null) {
            extraEnableRipChb.setChecked(wanCon.getRip());
        }
        if (wanCon.getNat() != null) {
            extraNatChb.setChecked(wanCon.getNat());
        }
        if (wanCon.getFirewall() != null) {
            extraFirewallChb.setChecked(wanCon.getFirewall());
        }
        if (wanCon.getPing() != null) {
            extraPingChb.setChecked(wanCon.getPing());
        }
    }
}
