/*
 * Builds the form for creating or editing one WAN connection and turns what the user enters into
 * JSON for the device daemon. LoadView reads the device state in the background: interfaces, LAN
 * DHCP data, neighbours and, in the wizard, 5 GHz support. On the UI thread it then fills the
 * spinners and attaches the listeners. Choosing a type in spinnerConnType shows that type's card
 * sections, refills defaults or the edited connection, and attaches text validators. Save calls
 * one create* builder per type, which fills a WanConnGeneral subclass through getGeneralInfo,
 * getPPPoe, getStaticIp, getDynamicIp or getDynamicIpV6, and reports problems through isFilled,
 * isValidIp and TextInputLayout error flags. The resulting JSON goes into the wizard bundle or is
 * written by Saving, and DeleteWanTask removes the edited connection.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.NeighbourNetInfoSpinnerAdapter;
import com.drarano.dcc.adapter.NetmaskAutocompleteAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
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
import com.drarano.dcc.master.data.StaticIpV6Global;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Init3GConnJson;
import com.drarano.dcc.utils.InitDynamicIPConnJson;
import com.drarano.dcc.utils.InitDynamicIPV6ConnJson;
import com.drarano.dcc.utils.InitDynamicPPTPConnJson;
import com.drarano.dcc.utils.InitLteJson;
import com.drarano.dcc.utils.InitPPPOEConnJson;
import com.drarano.dcc.utils.InitPPPOEV6ConnJson;
import com.drarano.dcc.utils.InitStaticIPConnJson;
import com.drarano.dcc.utils.InitStaticIPV6ConnJson;
import com.drarano.dcc.utils.InitStaticPPTPConnJson;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the WAN form fields and turns them into PPPoE or static IP connection JSON. Validation
 * results travel through the isFilled and isValidIp fields and the error state of the
 * TextInputLayouts, so the order of calls matters.
 *
 * Form for creating or editing a WAN connection. isNewConn selects create versus edit, and
 * isFromMaster selects the master flow.
 *
 * Screen for adding or editing a WAN connection. Save builds a JSON payload for the selected
 * connection type. Inside the master wizard (isFromMaster) the payload goes into the wizard
 * bundle. Otherwise it is saved, after a confirmation dialog when a connection of the same kind
 * already exists on the chosen interface.
 *
 * Form for a WAN connection whose visible sections, defaults and field checks follow the selected
 * connection type. isNewConn chooses between setDefaultView and setView as the starting state.
 *
 * Screen for creating (isNewConn) or editing a WAN connection. An edited connection arrives in
 * currWanConn, and existingWanConns supplies defaults such as the MTU.
 */
public class AddWanFragment extends BaseFragment {

    /**
     * DNS pair shared across methods. getDhcpdInfo first fills it from the LAN DHCP server
     * settings, setDefaultView copies it into the dynamic DNS fields, and getStaticIp and
     * getDynamicIp later overwrite it from the form. A branch that finds the primary field empty
     * leaves the previous value in place, so that value can still reach the saved object.
     */
    private String dns_prim = "";
    private String dns_sec = "";
    /**
     * Root of R.layout.add_wan, inflated in onCreateView; initView looks up every widget field
     * below inside it.
     */
    private View view;
    /**
     * The connection being edited, set only by the three-argument constructor and null for a new
     * one. Its contype picks the spinner selection, its fields fill the form in setView, and its
     * getIfaceBranch value is reused as the branch key when the edit is saved or deleted.
     */
    private WanConnGeneral currWanConn;
    /**
     * spinnerUsbModem switches its adapter between usbModemList and usbModemListwith4g depending
     * on whether 3G or LTE is chosen, so a given position means a different mode in each case.
     */
    private Spinner spinnerIface, spinnerConnType, spinnerAlgorithms, spinnerEncrypt, spinnerGetIpv6, spinnerMac, spinnerUsbModem;
    private LinearLayout deleteBtn, passwordLayout, encryptLayout, isolateConnLayout, enableIGMPLayout, enableRipLayout,
            generalSettings, lcpLayout, pppDebugLayout, connectAutoLayout, saveBtn, statServersLayout, dynamicServersLayout,
            lteLayout, lteLoginPassLayout, pppIpExtensionLayout, natLayout;
    /**
     * All of these lists are built in LoadView.doInBackground and bound in initSpinners or
     * initIfaceSpinner. ifacesPorts holds the ports of ethernet interfaces, and ifacesPortsUsb
     * holds the ports of every other type, without duplicates.
     */
    private ArrayList<String> connTypes, encryptList, ipv6List, algorithms, netmaskList, ifacesPorts, usbModemList, usbModemListwith4g, ifacesPortsUsb;
    /**
     * Card sections that connTypeSpinnerItemSelectedListener shows or hides per connection type.
     * miscellaneousForMixedConnsLayout carries the extra* switches used by the mixed PPTP, L2TP
     * and PPPoE-plus-IP types.
     */
    private CardView pppLayout, ethernetLayout, statIpv6Layout, miscellaneousLayout, iPLayout, iPDynLayout,dynamicIpv6Layout, usbModemLayout, miscellaneousForMixedConnsLayout;
    private EditText nameEdit, vendorEdit, ipAddressStatEdit, gatewayEdit, hostEdit, primDnsServStatEdit, secondDnsServStatEdit, passwordEditPPP,
            confirmPasswordEdit, ipv6AddressStatEdit, gatewayipV6StatEdit, primDnsServV6StatEdit, mtuEdit, maxIdleTimeEdit, dialNumberEdit,
            serviceNameEdit, pppStatIpAddressEdit, statIpv6gatewayAddressForDynEdit,
            primDnsServV6StatForDynEdit, secondDnsServV6StatForDynEdit,lcpIntervalEdit, lcpFailsEdit, pppMtuEdit, primDnsServDynEdit, secondDnsServDynEdit,
            secondDnsServV6StatEdit, apnLteEdit, passwordLteEdit, usernameLteEdit, usernameEditPPP, extraOptionsEdit;
    /**
     * Netmask field that suggests entries from netmaskList. initView sets the threshold to 1, and
     * the touch listener in initSpinnersSelectedListener opens the list on tap.
     */
    private AutoCompleteTextView netmaskAutoComplete;
    /**
     * The extra* switches mirror the general IGMP, isolation, RIP, NAT, firewall and ping
     * switches. getExtraInfoForMixedConn writes them onto the IP part of a mixed connection, and
     * setExtraViewForMixedConn reads them back when editing.
     */
    private SwitchCompat enableChb, enableIgmpChb, isolateConnChb, enableRipChb, natChb, dialOnDemandChb, keepAliveChb, noAuthorizationChb,
            pppIpExtensionChb, pppDebugChb, slaacChb, autoConnChb, firewallChb, pingChb, obtainsDNSAutoDynChb, obtainsDNSAutoDynV6Chb,
            extraEnableIgmpChb, extraIsolateConnChb, extraEnableRipChb, extraNatChb, extraFirewallChb, extraPingChb, setLoginPassLteChb;
    /**
     * Besides showing messages, the error-enabled state of these layouts works as validation
     * output. Save and several create* methods read isErrorEnabled() after the builders have run
     * to decide whether to continue.
     */
    private TextInputLayout nameTxtInputLayout, ipAddressTxtInputLayout, netmaskTxtInputLayout, gatewayIpTxtInputLayout, primarydnsTxtInputLayout,
            pppPasswordTxtInputLayout, pppConfirmPasswordTxtInputLayout, ipv6StatTxtInputLayout, gatwayStatIpv6TxtInputLayout,
            mtuTxtInputLayout, maxIdleTxtInputLayout, dialNumberTxtInputLayout, serviceNameTxtInputLayout,
            pppUsernameTxtInputLayout, lcpIntervalTxtInputLayout, lcpFailsTxtInputLayout,
            statIpv6GatewayTxtInputLayout, extraOptionsLayout, pppMtuTxtInputLayout, primarydnsDynTxtInputLayout, secondarydnsDynTxtInputLayout,
            statIpAddressLayout;
    /**
     * The IGMP message views show which other connection already uses IGMP; checkIGMPOption shows
     * or hides them, and saveBtnTxt becomes "next" in the wizard.
     */
    private TextView igmpMessageTxt,igmpMessageForMixedTxt, saveBtnTxt;
    /**
     * Connections already on the device, as handed in by the caller. checkIGMPConn,
     * checkConnectionExistenceByType and getMtu read it, and its size sets ifaceNameTag.
     */
    private ArrayList<WanConnGeneral> existingWanConns;
    /**
     * The router's own LAN entry, built by getDhcpdInfo. getMacesListForSpinner puts it first in
     * neighbours, so MAC spinner position 0 is the device's LAN MAC.
     */
    private NeighbourNetInfo currNetwork;
    private ArrayList<NeighbourNetInfo> neighbours;
    /**
     * isValidIp starts true and is shared by every field that has one of the validation watchers,
     * so it only reflects the field whose text changed most recently. An empty field always resets
     * it to true.
     * Starts true and is recomputed by each validation pass.
     * One validity flag written by every field check on the form. It starts true, and most type
     * branches reset it when a type is chosen.
     */
    private boolean isValidIp = true, isSupported5g, hasIpV6 = true, isFilled;
    /**
     * The fragment arguments. In the wizard, Save adds wan_1, wan_extra_1 and is_5g_supported to
     * this same bundle and hands it to the next fragment.
     */
    private Bundle masterBundel;
    private boolean isFromMaster;

    /**
     * Non-bridge interfaces that have a port, produced by getInterfacesInfo and used to map a
     * selected port back to its interface key.
     */
    private ArrayList<IfaceInfo> ifacesInfoList;
    /**
     * Set by checkIGMPConn to the last existing connection with IGMP on. That method only assigns
     * it and never clears it, so once set it keeps its value for later calls.
     */
    private WanConnGeneral connWithIGMP;
    /**
     * The no-argument constructor leaves this true, so it behaves like the new-connection case.
     */
    private boolean isNewConn = true;
    /**
     * Suffix for default names, equal to existingWanConns.size() + 1. For example, with two
     * existing connections it is 3 and a static name becomes "static_" + port + "_3". It stays 0
     * when the two-argument constructor is not used.
     */
    private int ifaceNameTag;

    /**
     * Leaves currWanConn and existingWanConns null and isNewConn true; the wizard reaches this
     * form with arguments set afterwards.
     */
    public AddWanFragment() {
    }

    /**
     * Edit mode: stores the connection to edit and the existing list, and turns off isNewConn so
     * that setView and the form locks in LoadView apply.
     */
    public AddWanFragment(WanConnGeneral currWanCon, ArrayList<WanConnGeneral> existingWanCons, boolean hasIpV6) {
        this.currWanConn = currWanCon;
        isNewConn = false;
        this.hasIpV6 = hasIpV6;
        this.existingWanConns = existingWanCons;
    }

    /**
     * Create mode. existingWanCons must be non-null because size() is called on it right away to
     * compute ifaceNameTag.
     */
    public AddWanFragment(ArrayList<WanConnGeneral> existingWanCons, boolean hasIpV6) {
        this.existingWanConns = existingWanCons;
        ifaceNameTag = existingWanConns.size() + 1;
        this.hasIpV6 = hasIpV6;
        isNewConn = true;
    }

    /**
     * Reads the arguments before initView because initView uses isFromMaster for the Save label.
     * The view is returned at once, and spinners and listeners are attached later in
     * LoadView.onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        configurateToolBarWithItems();
        view = inflater.inflate(R.layout.add_wan, container, false);
        masterBundel = getArguments();
        if (masterBundel != null) {
            isFromMaster = masterBundel.getBoolean("is_from_master");
        }

        // Widget lookups must finish before LoadView starts, since its onPostExecute uses every
        // field.
        initView();

        // Device reads go through LoadView so that they run off the UI thread.
        new LoadView().execute();

        return view;
    }

    /**
     * Shows the toolbar with a back arrow. Tapping it pops the fragment and then restores the menu
     * icon, whose click opens the drawer; onPause restores the same icon too.
     */
    private void configurateToolBarWithItems() {

        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText("");
        mainActivity.toolbar.setNavigationIcon(ContextCompat.getDrawable(mainActivity, R.drawable.arrow_back));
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
     * Finds an existing connection with IGMP on and stores it in connWithIGMP. PPTP and L2TP
     * connections keep the flag on their inner static or dynamic IP part. pppoe, pppoev6,
     * dynamicv6 and staticv6 are skipped, and every other type is read directly. When editing,
     * connections with the same branch as currWanConn are skipped so the edited one cannot block
     * itself. Later matches overwrite earlier ones.
     */
    private void checkIGMPConn() {

        for(int i = 0; i < existingWanConns.size(); i++){
            if (existingWanConns.get(i).getContype().equals("statl2tp") || existingWanConns.get(i).getContype().equals("statpptp")) {
                // Relies on statl2tp and statpptp connections being PPTPStaticIpGlobal instances;
                // a different class would throw ClassCastException here.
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
                // Likewise, dynl2tp and dynpptp must be PPTPDynIpGlobal instances.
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
                // pppoedual is not in this exclusion list, so its own IGMP flag is read here;
                // checkIGMPOption treats that type specially.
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

    /**
     * Decides whether the IGMP switches may be used. In the wizard both are unlocked. Otherwise
     * another connection with IGMP on blocks them, and they are unchecked, made unclickable and
     * labelled with that connection's name. This happens if the other connection is pppoedual,
     * sits on a different interface, or the form itself is set to pppoedual.
     */
    private void checkIGMPOption() {

        if (isFromMaster) {

            igmpMessageTxt.setVisibility(View.GONE);
            enableIgmpChb.setClickable(true);

            igmpMessageForMixedTxt.setVisibility(View.GONE);
            extraEnableIgmpChb.setClickable(true);

        }else {

            checkIGMPConn();
            // With no IGMP holder found, both switches are unlocked and the messages are hidden.
            if (this.connWithIGMP != null) { //control by ifaces
                {
                    String message = res.getString(R.string.igmp_message);
                    // Resolves the selected port to its interface key. The last matching entry
                    // wins, and with no match iface stays "", which differs from the holder's
                    // interface and therefore blocks the switches.
                    String port = spinnerIface.getSelectedItem().toString();
                    String iface = "";
                    if (!Utils.isEmpty(ifacesInfoList)) {
                        for (IfaceInfo ifo : ifacesInfoList) {
                            if (ifo.getIfacePort().equals(port)) {
                                iface = ifo.getIfaceKey();
                            }
                        }
                    }

                    // When editing, nothing changes if the holder has the same branch as the
                    // edited connection; the switches keep their state.
                    if (isNewConn || !this.connWithIGMP.getIfaceBranch().equals(currWanConn.getIfaceBranch())) {
                        // A pppoedual connection with IGMP blocks the option on every interface.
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
                            // The holder sits on another interface, so both the general and the
                            // mixed switch are blocked.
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

                            // Same interface: only a pppoedual form is blocked, and only
                            // igmpMessageTxt is updated in that case.
                            if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoedual))) {

                                String igmpConnName = this.connWithIGMP.getName();
                                igmpMessageTxt.setVisibility(View.VISIBLE);

                                enableIgmpChb.setChecked(false);
                                enableIgmpChb.setClickable(false);

                                igmpMessageTxt.setText(message + " " + "(" + igmpConnName + ")");

                            }else {
                                // Same interface and not pppoedual: the option is free to use.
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

    /**
     * Copies currWanConn into the widgets. Common fields go first, then the type-specific part
     * chosen by the current spinnerConnType item. That item was set from the connection's contype
     * by setSelectionToConTypeSpinner, so the cast in each branch depends on currWanConn being the
     * matching subclass. Called when the type or interface selection changes while editing.
     */
    private void setView() {

        if (currWanConn != null) {
            WanConnGeneral wanCon = currWanConn;

            if (!Utils.isEmpty(wanCon.getPort())) {
                // setPrompt only sets the dropdown title; the selected port is not changed here.
                spinnerIface.setPrompt(wanCon.getPort());
            }

            if (!Utils.isEmpty(wanCon.getName())) {
                nameEdit.setText(wanCon.getName());
            }
            if (!Utils.isEmpty(wanCon.getMtu())) {
                mtuEdit.setText(wanCon.getMtu());
            }
            // Looks for the neighbour whose MAC equals the stored one, ignoring case; the last
            // match wins. If none matches, position stays -1.
            if (!Utils.isEmpty(wanCon.getMac())) {
                String mac = wanCon.getMac();
                int position = -1;
                for (int i = 0; i < neighbours.size(); i++) {
                    if (neighbours.get(i).getMac().equalsIgnoreCase(mac)) {
                        position = i;
                    }
                }
                spinnerMac.setSelection(position);
            }

            // The Boolean getters are checked for null so that an unset value leaves the switch as
            // it is.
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

            if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe))) {

                // Plain PPPoE connections are PPPOEGlobal instances.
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

                // pppoev6 and pppoedual both use PPPOEv6Global, which carries a dynamic IPv6 part
                // and a PPPoE part that are shown in their own sections.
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

                // Mixed static types carry a PPP part and a static IP part. The IP part's IGMP,
                // NAT and similar flags go to the extra* switches, not the general ones.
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

                // Global3G is handed to setPPPOEConnView, so it shares the PPPoE fields. Mode 2
                // maps to position 2 and mode 3 to position 1, matching usbModemList's order of
                // auto, 3g, 2g; create3GJson turns the text back into the mode.
                Global3G globalCon = (Global3G) wanCon;
                setPPPOEConnView(globalCon);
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
                // LTE reuses the dynamic-IP DNS, vendor and host fields, then adds its modem, APN
                // and login values.
                LteGlobal lteCon = (LteGlobal) wanCon;
                setDynamicConnView(lteCon);
                setLteView(lteCon);
            }
        }
    }

    /**
     * Maps the stored mode to a usbModemListwith4g position (auto, 4g, 3g, 2g): 4 goes to 1, 3 to
     * 2, 2 to 3, and anything else to 0. For example, mode 3 selects position 2, "3g", which
     * createLteJson maps back to 3.
     */
    private void setLteView(LteGlobal lteCon) {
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
        // Stored strings may hold the literal text "null", so that value is treated like an empty
        // one and leaves the field blank.
        if (!Utils.isEmpty(apn) && !apn.equalsIgnoreCase("null")) {
            apnLteEdit.setText(apn);
        }
        // Checking this switch fires its listener, which shows lteLoginPassLayout; unchecking it
        // clears both LTE login fields before they are refilled below.
        setLoginPassLteChb.setChecked(lteCon.isSetPass());

        if (!Utils.isEmpty(lteCon.getUsername()) && !lteCon.getUsername().equalsIgnoreCase("null")) {
            usernameLteEdit.setText(lteCon.getUsername());
        }
        if (!Utils.isEmpty(lteCon.getPassword()) && !lteCon.getPassword().equalsIgnoreCase("null")) {
            passwordLteEdit.setText(lteCon .getPassword());
        }
    }

    /**
     * Fills the mixed-connection switches from the IP part of a PPTP or L2TP connection; null
     * flags leave a switch unchanged.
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

    /**
     * Null-safe filler for the PPP fields. Each text field is set only if its value is non-empty
     * and not the text "null". The switches are restored through their listeners, so noAuth,
     * keepAlive and dialOnDemand also show or hide the fields that depend on them.
     */
    private void setPPPOEConnView(PPPOEGlobal connection) {
        if (connection != null) {
            if (!Utils.isEmpty(connection.getUsername()) && !connection.getUsername().equalsIgnoreCase("null")) {
                usernameEditPPP.setText(connection.getUsername());
            }
            // The confirmation field gets the same value so that saving without changes passes the
            // password match in getPPPoe.
            if (!Utils.isEmpty(connection.getPassword()) && !connection.getPassword().equalsIgnoreCase("null")) {
                passwordEditPPP.setText(connection.getPassword());
                confirmPasswordEdit.setText(connection.getPassword());
            }
            if (!Utils.isEmpty(connection.getService()) && !connection.getService().equalsIgnoreCase("null")) {
                serviceNameEdit.setText(connection.getService());
            }
            if (!Utils.isEmpty(connection.getAuthAlgorithm()) && !connection.getAuthAlgorithm().equalsIgnoreCase("null")) {
                // The algorithm is stored as a spinner position in text, as getPPPoe writes it; a
                // non-numeric value would make Integer.valueOf throw NumberFormatException.
                spinnerAlgorithms.setSelection(Integer.valueOf(connection.getAuthAlgorithm()));
            }
            // The PPP static address is restored whether or not its section is visible for the
            // current type.
            if (!Utils.isEmpty(connection.getStatIPAddress()) && !connection.getStatIPAddress().equalsIgnoreCase("null")) {
                pppStatIpAddressEdit.setText(connection.getStatIPAddress());
            }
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
                // Encryption is also a stored spinner position, for example "2" for the third
                // entry of encryptList.
                spinnerEncrypt.setSelection(Integer.valueOf(connection.getEncrypt()));
            }
            if ((connection.getAutoConn()) != null) {
                autoConnChb.setChecked(connection.getAutoConn());
            }
        }
    }

    /**
     * Restores the DNS mode and the manual DNS values, vendor ID and hostname. Setting the switch
     * fires its listener, which enables or disables the DNS fields. The DNS text is filled
     * whenever the flag is non-null, even with automatic DNS on.
     */
    private void setDynamicConnView(DynamicIPGlobal connection) {
        if (connection != null) {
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

    /**
     * The first true flag among SLAAC, DHCPv6 and DHCPv6-PD selects position 1, 2 or 3, otherwise
     * position 0 (automatic). This is the reverse of the switch in getDynamicIpV6.
     */
    private void setDynamicIpv6ConnView(DynamicIPv6Global connection) {
        if (connection != null) {
            if (connection.getIpv6BySlaac()) {
                spinnerGetIpv6.setSelection(1);
            } else if (connection.getIpv6ByDhcpv6()) {
                spinnerGetIpv6.setSelection(2);
            } else if (connection.getIpv6ByDhcpv6Pd()) {
                spinnerGetIpv6.setSelection(3);
            } else {
                spinnerGetIpv6.setSelection(0);
            }
            // The switches are set before the gateway text because checking slaacChb clears
            // statIpv6gatewayAddressForDynEdit in its listener; filling the text afterwards keeps
            // the stored gateway.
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

    /**
     * Restores the static IPv4 fields; the dns_prim and dns_sec fields of the fragment are not
     * touched here.
     */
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

    private void setStaticIpv6ConnView(WanConnGeneral currWanConn) {
        // The cast comes before the null check; a null currWanConn casts to null and skips the
        // body.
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

    /**
     * Defaults for a new connection. The MTU comes from the first existing connection or is 1500,
     * and the PPP MTU is 1492. The name is the type prefix, then the selected port, "_" and
     * ifaceNameTag. The LAN DHCP DNS servers go into the dynamic DNS fields, which are disabled
     * whatever the switch shows.
     */
    private void setDefaultView() {
        String name = getName();
        // getMtu returns the first existing connection's MTU, which may be empty; in that case
        // 1500 is used.
        if (!Utils.isEmpty(getMtu())) {
            mtuEdit.setText(getMtu());
        } else {
            mtuEdit.setText("1500");
        }
        if (!Utils.isEmpty(name)) {
            // With the "select" item chosen, getName returns "" and the name field is left alone.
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
        // Disabling here, rather than following obtainsDNSAutoDynChb, shows the DHCP values as
        // read-only defaults.
        primDnsServDynEdit.setEnabled(false);
        secondDnsServDynEdit.setEnabled(false);
    }

    /**
     * Parses the "iface_names" object of the device response. Each key becomes an IfaceInfo with
     * that key, its "type" (left "" if missing) and its "port". Entries without a port are
     * dropped, and so are those with type "bridge". The list is recreated at the start, so a parse
     * error leaves the entries added before it.
     */
    private void getInterfacesInfo(String respBody) {
        ifacesInfoList = new ArrayList<>();
        if (!Utils.isEmpty(respBody)) {
            try {
                // A missing "iface_names" object or bad JSON ends the parse in the outer catch,
                // which keeps whatever was added so far.
                JSONObject response = new JSONObject(respBody);
                JSONObject iface_names = response.getJSONObject("iface_names");
                Iterator<String> iter = iface_names.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject jsonOb = iface_names.getJSONObject(key);
                    IfaceInfo ifaceInfo = new IfaceInfo();
                    ifaceInfo.setIfaceKey(key);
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
                    // Example: k1 with type ethernet and port p1 is kept, k2 with type bridge is
                    // dropped, and k3 with type 3g but no port is dropped by the port check above.
                    if (!type.equals("bridge")) {
                        ifacesInfoList.add(ifaceInfo);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Links each switch to the fields that depend on it. Turning an option off hides its fields
     * and also empties them, so values the user can no longer see are not read back by getPPPoe or
     * getDynamicIpV6.
     */
    public void initCheckBoxListener() {

        // With no authentication the password fields are hidden and emptied, the username hint
        // becomes optional and its error is cleared; getPPPoe then skips the password checks and
        // the empty-username error.
        noAuthorizationChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        // getPPPoe reads the LCP interval and fail count only while keep-alive is on; the fields
        // are emptied when it is turned off.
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
        // Max idle time is required in getPPPoe only while dial-on-demand is checked.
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
        // Only enables or disables the dynamic DNS fields; their text is kept and getDynamicIp
        // ignores it while automatic DNS is on.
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
        // SLAAC hides and empties the IPv6 gateway field, because getDynamicIpV6 requires a
        // gateway only when SLAAC is off.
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
        // Hides statServersLayout and empties primDnsServV6StatEdit and secondDnsServV6StatEdit
        // when automatic IPv6 DNS is turned on.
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
        // LTE username and password are shown only with this switch on; turning it off empties
        // them, so createLteJson skips their setters.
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
     * Writes the fields shared by every type into the given connection. The interface comes from
     * currWanConn when editing, otherwise from the key whose port matches the selected port. The
     * name is required and has its quotes escaped. MTU and MAC are read only when is3gOr4g is
     * false. Empty strings skip their setters, so values set earlier by the caller survive.
     */
    private void getGeneralInfo(WanConnGeneral connection, boolean is3gOr4g) {
        String iface = "";
        String conType = "";
        String name = "";
        // Precondition: spinnerIface has a selected item, otherwise toString() throws
        // NullPointerException.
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
        // A missing name clears isFilled, which makes the calling create* method show its
        // required-fields toast.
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
        if (!is3gOr4g) {
            if (!Utils.isEmpty(mtuEdit.getText().toString())) {
                mtu = mtuEdit.getText().toString();
                // An invalid MTU sets an error but leaves isFilled as it is; Save checks
                // mtuTxtInputLayout.isErrorEnabled() before it saves or continues the wizard.
                mtu = Validator.validationForInt(mtu);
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
            // spinnerMac must have a selected NeighbourNetInfo; the cast and getMac() depend on
            // it.
            mac = ((NeighbourNetInfo) spinnerMac.getSelectedItem()).getMac();
        }
        isolateConn = isolateConnChb.isChecked();
        enableRip = enableRipChb.isChecked();
        enableIgmp = enableIgmpChb.isChecked();
        nat = natChb.isChecked();
        firewall = firewallChb.isChecked();
        ping = pingChb.isChecked();

        if (!Utils.isEmpty(iface)) connection.setIface(iface);
        // conType is never assigned in this method, so this setter is skipped and the contype
        // chosen by the caller stays in place.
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
        // gwif is fixed to false here for every connection built through this method.
        connection.setGwif(gwif);
        connection.setEnable(enable);

    }

    /**
     * Builds PPPoE JSON. chooseConn 0 is plain PPPoE, 1 the PPP half of static+PPPoE and 2 the PPP
     * half of dynamic+PPPoE. Returns null when getPPPoe stops on a password mismatch, "" on other
     * failures, and the JSON otherwise. Save stops a mixed type when this result is empty, so
     * createStatIpJson or createDynIpJson then start with the isFilled value of true left here.
     */
    @Nullable
    private String createPPPoeJson(int chooseConn) {
        // isFilled starts true and is cleared by the required-field checks in getPPPoe and
        // getGeneralInfo.
        isFilled = true;
        PPPOEGlobal pppoe = new PPPOEGlobal();
        if (getPPPoe(pppoe) == null) {
            return null;
        }

        // getPPPoe has already set contype "pppoe"; getGeneralInfo keeps it, and the branches
        // below replace it for the mixed types.
        getGeneralInfo(pppoe, false);
        if (chooseConn == 1) {
            pppoe.setContype("statpppoe");
        } else if (chooseConn == 2) {
            pppoe.setContype("dynpppoe");
        }
        if (isNewConn) {
            pppoe.setIfaceBranch("create");
            if (chooseConn != 0) {
                // For new mixed connections the PPP half gets a "_ppp" suffix, for example
                // "statpppoe_p1_3" becomes "statpppoe_p1_3_ppp", while the IP half keeps the base
                // name.
                pppoe.setName(pppoe.getName() + "_ppp");
            }
        } else {
            pppoe.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            // Whitespace-only username or password entries set an error without clearing isFilled,
            // so they are caught here and give an empty result with no toast.
            if (pppUsernameTxtInputLayout.isErrorEnabled() || (passwordLayout.getVisibility() != View.GONE && pppPasswordTxtInputLayout.isErrorEnabled())) {
                return "";
            } else {
                // isValidIp is not recomputed in this method; it holds the last value left by a
                // text watcher or by the reset when the type was chosen.
                if (isValidIp) {
                    if (isFromMaster) {
                        // In the wizard the interface key is replaced with "@any@" just before
                        // serializing.
                        pppoe.setIface("@any@");
                    }
                    return InitPPPOEConnJson.init(pppoe);
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * Fills the PPP fields from the widgets and returns the same object. It returns null only when
     * the password and its confirmation differ. Every other problem is reported by clearing
     * isFilled or by enabling an error on a TextInputLayout, which the caller checks afterwards.
     * Also used for Global3G and for the PPP part of PPTP and L2TP.
     */
    @Nullable
    private PPPOEGlobal getPPPoe(PPPOEGlobal pppoe) {
        // Defaults that callers may replace afterwards, for example with statpppoe, 3g or
        // pppoedual.
        pppoe.setContype("pppoe");
        pppoe.setType("ppp");

        boolean noAuth = noAuthorizationChb.isChecked();
        String usernamePPP = "";
        if (!Utils.isEmpty(usernameEditPPP.getText().toString())) {
            // A username of spaces only gets an error but does not clear isFilled; callers detect
            // it through pppUsernameTxtInputLayout.isErrorEnabled().
            if (!Utils.isEmpty(usernameEditPPP.getText().toString().trim())) {
                usernamePPP = validationForStrings(usernameEditPPP.getText().toString());
                pppUsernameTxtInputLayout.setErrorEnabled(false);
                pppUsernameTxtInputLayout.setError("");
            } else {
                pppUsernameTxtInputLayout.setError("");
                pppUsernameTxtInputLayout.setError(res.getString(R.string.error_spaces_not_allowed));
                pppUsernameTxtInputLayout.setErrorEnabled(true);
            }
        } else if (!noAuth) {
            // An empty username is required only when authentication is on.
            isFilled = false;
            pppUsernameTxtInputLayout.setError("");
            pppUsernameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            pppUsernameTxtInputLayout.setErrorEnabled(true);
        } else {
            // With no authentication an empty username is accepted and any old error is cleared.
            pppUsernameTxtInputLayout.setErrorEnabled(false);
            pppUsernameTxtInputLayout.setError("");
        }

        String passwordPPP = "";
        // With no authentication the password checks are skipped and an empty password is stored.
        if (!noAuth) {
            if (!Utils.isEmpty(passwordEditPPP.getText().toString())) {
                if (!Utils.isEmpty(passwordEditPPP.getText().toString().trim())) {
                    pppPasswordTxtInputLayout.setErrorEnabled(false);
                    pppPasswordTxtInputLayout.setError("");
                    // Quotes are escaped before storing, so a"b is stored as a\"b.
                    passwordPPP = validationForStrings(passwordEditPPP.getText().toString());

                    String confirmPassword = "";
                    if (!Utils.isEmpty(confirmPasswordEdit.getText().toString())) {
                        confirmPassword = confirmPasswordEdit.getText().toString();
                        pppConfirmPasswordTxtInputLayout.setErrorEnabled(false);
                        pppConfirmPasswordTxtInputLayout.setError("");
                    } else {
                        isFilled = false;
                        pppConfirmPasswordTxtInputLayout.setError("");
                        pppConfirmPasswordTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                        pppConfirmPasswordTxtInputLayout.setErrorEnabled(true);
                    }
                    // passwordPPP is already escaped, so compare it with the escaped confirmation
                    if (!validationForStrings(confirmPassword).equals(passwordPPP)) {
                        // An empty confirmation also reaches this point, because the password is
                        // non-empty here. The required-field error and the mismatch toast then
                        // both appear, and null is returned.
                        isFilled = false;
                        Toast.makeText(mainActivity, res.getString(R.string.error_wan_pppoe_password_not_much), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                } else {
                    pppPasswordTxtInputLayout.setError("");
                    pppPasswordTxtInputLayout.setError(res.getString(R.string.error_spaces_not_allowed));
                    pppPasswordTxtInputLayout.setErrorEnabled(true);
                }
            } else {
                isFilled = false;
                pppPasswordTxtInputLayout.setError("");
                pppPasswordTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                pppPasswordTxtInputLayout.setErrorEnabled(true);
            }
        }

        // The service name is optional here; the PPTP and L2TP builders require it separately.
        String serviceName = "";
        if (!Utils.isEmpty(serviceNameEdit.getText().toString().trim())) {
            serviceName = validationForStrings(serviceNameEdit.getText().toString());
        }
        //get selected spinner position
        String algorithm = spinnerAlgorithms.getSelectedItemPosition() + "";

        String pppMtu = "";
        // The PPP MTU is required. Leading zeros are stripped, but there is no range check like
        // isValidMTU.
        if (!Utils.isEmpty(pppMtuEdit.getText().toString().trim())) {
            pppMtu = pppMtuEdit.getText().toString();
            pppMtu = Validator.validationForInt(pppMtu);
            pppMtuTxtInputLayout.setErrorEnabled(false);
        } else {
            isFilled = false;
            pppMtuTxtInputLayout.setError("");
            pppMtuTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            pppMtuTxtInputLayout.setErrorEnabled(true);
        }

        // Dial number and extra options are optional here; create3GJson requires the dial number
        // itself.
        String dialNumber = "";
        if (!Utils.isEmpty(dialNumberEdit.getText().toString())) {
            dialNumber = dialNumberEdit.getText().toString();
        }

        String extraOptions = "";
        if (!Utils.isEmpty(extraOptionsEdit.getText().toString())) {
            extraOptions = extraOptionsEdit.getText().toString();
        }

        pppoe.setDialNumber(dialNumber);
        pppoe.setExtraOption(extraOptions);

        boolean keepAlive = keepAliveChb.isChecked();
        String lcpInterval = "";
        String lcpFails = "";
        // LCP interval and fail count are required only with keep-alive on; otherwise they are
        // stored as "".
        if (keepAlive) {
            if (!Utils.isEmpty(lcpIntervalEdit.getText().toString())) {
                lcpInterval = lcpIntervalEdit.getText().toString();
                lcpInterval = Validator.validationForInt(lcpInterval);
                lcpIntervalTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                // Unlike the other required fields, the error here is set with error display
                // turned off, while isFilled is still cleared.
                lcpIntervalTxtInputLayout.setErrorEnabled(false);
                lcpIntervalTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            }

            if (!Utils.isEmpty(lcpFailsEdit.getText().toString())) {
                lcpFails = lcpFailsEdit.getText().toString();
                lcpFails = Validator.validationForInt(lcpFails);
                lcpFailsTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                lcpFailsTxtInputLayout.setErrorEnabled(false);
                lcpFailsTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            }
        }

        // Max idle time is required only with dial-on-demand on.
        boolean dialOnDemand = dialOnDemandChb.isChecked();
        String maxIdleTime = "";
        if (dialOnDemand) {
            if (!Utils.isEmpty(maxIdleTimeEdit.getText().toString())) {
                maxIdleTime = maxIdleTimeEdit.getText().toString();
                maxIdleTime = Validator.validationForInt(maxIdleTime);
                maxIdleTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                maxIdleTxtInputLayout.setError("");
                maxIdleTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                maxIdleTxtInputLayout.setErrorEnabled(true);
            }
        }

        boolean pppIpExtension = pppIpExtensionChb.isChecked();
        // Uses the edit's own visibility flag; otherwise the static PPP address is not set on the
        // object.
        if (pppStatIpAddressEdit.getVisibility() == View.VISIBLE) {
            pppoe.setStatIPAddress(pppStatIpAddressEdit.getText().toString());
        }

        boolean pppDebug = pppDebugChb.isChecked();
        boolean autoConn = autoConnChb.isChecked();
        pppoe.setAutoConn(autoConn);

        // Stored as the spinner position in text, for example "0" for the first entry of
        // encryptList.
        String encryption = spinnerEncrypt.getSelectedItemPosition() + "";
        pppoe.setEncrypt(encryption);

        pppoe.setUsername(usernamePPP);
        pppoe.setPassword(passwordPPP);
        pppoe.setService(serviceName);
        pppoe.setAuthAlgorithm(algorithm);
        pppoe.setPppMtu(pppMtu);
        pppoe.setNoAuth(noAuth);
        pppoe.setPppIpExtension(pppIpExtension);
        pppoe.setPppDebug(pppDebug);
        pppoe.setKeepAlive(keepAlive);
        pppoe.setInterval(lcpInterval);
        pppoe.setFails(lcpFails);
        pppoe.setDialOnDemand(dialOnDemand);
        pppoe.setMaxIdleTime(maxIdleTime);

        return pppoe;
    }

    // strips leading zeros, keeping a single "0"
    private String validationForInt(String str) {
        // str must be non-empty because charAt(0) is read first. Example: "0080" gives "80" and
        // "000" gives "0".
        String string = str;
        while (string.charAt(0) == '0') {
            if (string.length() != 1)
                string = string.substring(1);
            else
                break;
        }
        return string;
    }

    // escapes double quotes
    private String validationForStrings(String str) {
        // Example: my"name becomes my\"name; backslashes already in the input are left unchanged.
        return str.replace("\"", "\\\"");
    }

    /**
     * Builds static IPv4 JSON. chooseConn 0 is a plain static connection and 1 the IP half of
     * static+PPPoE, which gets contype statpppoe and the extra* switches. Returns null when
     * getStaticIp stops (gateway equals IP) or the gateway is outside the subnet, "" on other
     * failures, and the JSON otherwise.
     */
    private String createStatIpJson(int chooseConn) {
        String json = "";
        // For chooseConn 1, isFilled carries over from createPPPoeJson, which Save has already
        // checked.
        if (chooseConn == 0) {
            isFilled = true;
        }
        // getStaticIp runs before getGeneralInfo; the latter does not set a contype, so "static"
        // stays for the plain type.
        StaticIPGlobal staticIP = getStaticIp();
        if (staticIP == null) {
            return null;
        }

        getGeneralInfo(staticIP, false);
        if (chooseConn == 1) {
            staticIP.setContype("statpppoe");
            // The extra* switches overwrite the general ones that getGeneralInfo has just set, so
            // this must come after it.
            getExtraInfoForMixedConn(staticIP);
        }
        if (isNewConn) {
            staticIP.setIfaceBranch("create");
        } else {
            staticIP.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            // Whitespace-only values are reported before the format checks, which would also
            // reject them.
            boolean isOnlySpaces = isOnlySpacesInStatic(staticIP.getIp(), staticIP.getMask(), staticIP.getGwip(),
                    staticIP.getDns_prim(), staticIP.getDns_sec());

            if (!isOnlySpaces) {
                // isValidIp is recomputed from the stored values, replacing whatever the text
                // watchers left.
                isValidIp = isValidIpForStaticIp(staticIP.getIp(), staticIP.getMask(), staticIP.getGwip(),
                        staticIP.getDns_prim(), staticIP.getDns_sec());
                // checkIsInSubnetIp reads the widgets directly and skips its test if isValidIp is
                // now false.
                if (checkIsInSubnetIp()) {
                    if (isValidIp) {
                        if (isFromMaster) {
                            staticIP.setIface("@any@");
                        }
                        json = InitStaticIPConnJson.init(staticIP);
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_gwip_out_of_subnet), Toast.LENGTH_SHORT).show();
                    return null;
                }
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        // json stays "" on every failure path that does not return null.
        return json;
    }

    /**
     * True for "  ", false for "" and for "a ".
     */
    private boolean isOnlySpaces(String stringForCheck) {
        return !Utils.isEmpty(stringForCheck) && Utils.isEmpty(stringForCheck.trim());
    }

    private boolean isOnlySpacesInStatic(String ipAddress, String netmask, String gatewayIp, String primaryDns,
                                         String secondaryDns) {
        // Any single field of spaces is enough to return true.
        return isOnlySpaces(ipAddress) || isOnlySpaces(netmask) || isOnlySpaces(gatewayIp) || isOnlySpaces(primaryDns)
                || isOnlySpaces(secondaryDns);
    }

    private boolean isValidIpForStaticIp(String ipAddress, String netmask, String gatewayIp, String primaryDns,
                                         String secondaryDns) {
        // The primary DNS is required to pass Validator.isValidIP, while the secondary DNS may
        // also be empty.
        return Validator.isValidIP(ipAddress) && Validator.isNetMask(netmask) && Validator.isValidIP(gatewayIp)
                && Validator.isValidIP(primaryDns) && (Validator.isValidIP(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    private boolean isOnlySpacesInStaticIpv6(String ipAddress, String gatewayIp, String primaryDns,
                                             String secondaryDns) {
        // IPv6 counterpart of isOnlySpacesInStatic without a netmask, since the address carries
        // its prefix.
        return isOnlySpaces(ipAddress) || isOnlySpaces(gatewayIp) || isOnlySpaces(primaryDns)
                || isOnlySpaces(secondaryDns);
    }

    private boolean isValidIpForStaticIpv6(String ipAddress, String gatewayIp, String primaryDns, String secondaryDns) {
        // The address must include a prefix length, for example 2001:db8::5/64. The gateway must
        // pass isIpv6Address, and both DNS servers may be empty.
        return Validator.isIpv6AddressWithCIDR(ipAddress) && Validator.isIpv6Address(gatewayIp)
                && (Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns))
                && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    private boolean isOnlySpacesInDynamicIp(boolean obtainAuto, String primaryDns, String secondaryDns) {
        // With automatic DNS the DNS fields are not checked at all.
        return !obtainAuto && (isOnlySpaces(primaryDns) || isOnlySpaces(secondaryDns));
    }

    private boolean isValidIpForDynamicIp(boolean obtainAuto, String primaryDns, String secondaryDns) {
        // Parsed as obtainAuto || (primary valid && (secondary valid || secondary empty)).
        return obtainAuto || Validator.isValidIP(primaryDns) && (Validator.isValidIP(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    private boolean isOnlySpacesInDynamicIpv6(boolean obtainGwBySlaac, String staticIp, boolean obtainAuto, String primaryDns,
                                              String secondaryDns) {
        // obtainGwBySlaac is the SLAAC switch, staticIp the IPv6 gateway, and obtainAuto the
        // automatic DNS switch.
        boolean isOnlySpaces = false;

        // Automatic DNS: only the gateway matters, and only when SLAAC is off.
        if (obtainAuto) {
            if (!obtainGwBySlaac && isOnlySpaces(staticIp)) {
                isOnlySpaces = true;
            }
        } else if (obtainGwBySlaac) {
            if (isOnlySpaces(primaryDns) || isOnlySpaces(secondaryDns)) {
                isOnlySpaces = true;
            }
        } else if (isOnlySpaces(staticIp) || isOnlySpaces(primaryDns) || isOnlySpaces(secondaryDns)) {
            isOnlySpaces = true;
        }

        return isOnlySpaces;
    }

    private boolean isValidIpForDynamicIpv6(boolean obtainGwBySlaac, String staticIp, boolean obtainAuto,
                                            String primaryDns, String secondaryDns) {
        boolean isValidIpv6 = false;

        if (obtainAuto) {
            if (obtainGwBySlaac || Validator.isIpv6Address(staticIp)) {
                isValidIpv6 = true;
            }
        } else if (obtainGwBySlaac) {
            // SLAAC without automatic DNS: only the DNS fields are checked.
            if ((Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns)) && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns))) {
                isValidIpv6 = true;
            }
        } else {
            // Neither option: the gateway must be valid and each DNS may be empty or valid.
            if (Validator.isIpv6Address(staticIp) && (Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns)) && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns))) {
                isValidIpv6 = true;
            }
        }

        return isValidIpv6;
    }

    private boolean checkIsInSubnetIp() {
        // The test runs only when IP, gateway and mask are all non-empty and isValidIp is true;
        // otherwise the method returns true and leaves the gateway field alone.
        if (!Utils.isEmpty(ipAddressStatEdit.getText().toString())
                && !Utils.isEmpty(gatewayEdit.getText().toString())
                && !Utils.isEmpty(netmaskAutoComplete.getText().toString()) && isValidIp) {
            // If Validator.isInSubnet rejects the three values, the gateway turns red with an
            // out-of-subnet error and false is returned; the callers then show a toast and return
            // null.
            if (!Validator.isInSubnet(ipAddressStatEdit.getText().toString(), gatewayEdit.getText().toString(), netmaskAutoComplete.getText().toString())) {
                gatewayEdit.setTextColor(Color.RED);
                gatewayIpTxtInputLayout.setError("");
                gatewayIpTxtInputLayout.setError(res.getString(R.string.error_gwip_out_of_subnet));
                gatewayIpTxtInputLayout.setErrorEnabled(true);
                return false;
            } else {
                // A passing test resets the colour and clears an earlier out-of-subnet error.
                gatewayEdit.setTextColor(Color.BLACK);
                gatewayIpTxtInputLayout.setErrorEnabled(false);
                gatewayIpTxtInputLayout.setError("");
            }
        }
        return true;
    }

    @Nullable
    private StaticIPGlobal getStaticIp() {
        // Reads the static IPv4 section. IP, mask, gateway and primary DNS are required; the
        // secondary DNS is optional. Returns null only when gateway and IP are equal. The other
        // problems are reported through isFilled and the layouts.
        StaticIPGlobal staticIP = new StaticIPGlobal();
        staticIP.setContype("static");
        staticIP.setType("ip");

        // The primary DNS value is written into the shared dns_prim field, which is stored on the
        // object below.
        if (!Utils.isEmpty(primDnsServStatEdit.getText().toString())) {
            dns_prim = primDnsServStatEdit.getText().toString();
            primarydnsTxtInputLayout.setErrorEnabled(false);
            primarydnsTxtInputLayout.setError("");
        } else {
            isFilled = false;
            primarydnsTxtInputLayout.setError("");
            primarydnsTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            primarydnsTxtInputLayout.setErrorEnabled(true);
        }

        dns_sec = secondDnsServStatEdit.getText().toString();
        // Equal primary and secondary DNS set an error without clearing isFilled; Save catches it
        // through isReadyForStaticsSetup, which checks primarydnsTxtInputLayout.
        if (!Utils.isEmpty(dns_sec) && !Utils.isEmpty(dns_prim)) {
            if (dns_sec.equals(dns_prim)) {
                primarydnsTxtInputLayout.setError("");
                primarydnsTxtInputLayout.setError(res.getString(R.string.error_prim_sec_are_equals));
                primarydnsTxtInputLayout.setErrorEnabled(true);

            }
        }

        String ipStat = "";
        if (!Utils.isEmpty(ipAddressStatEdit.getText().toString())) {
            ipStat = ipAddressStatEdit.getText().toString();
            ipAddressTxtInputLayout.setErrorEnabled(false);
            ipAddressTxtInputLayout.setError("");
        } else {
            isFilled = false;
            ipAddressTxtInputLayout.setError("");
            ipAddressTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            ipAddressTxtInputLayout.setErrorEnabled(true);
        }

        String netmask = "";
        if (!Utils.isEmpty(netmaskAutoComplete.getText().toString())) {
            netmask = netmaskAutoComplete.getText().toString();
            netmaskTxtInputLayout.setErrorEnabled(false);
            netmaskTxtInputLayout.setError("");
        } else {
            isFilled = false;
            netmaskTxtInputLayout.setError("");
            netmaskTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            netmaskTxtInputLayout.setErrorEnabled(true);
        }

        String gwip = "";
        if (!Utils.isEmpty(gatewayEdit.getText().toString())) {
            gwip = gatewayEdit.getText().toString();
            gatewayIpTxtInputLayout.setErrorEnabled(false);
            gatewayIpTxtInputLayout.setError("");
        } else {
            isFilled = false;
            gatewayIpTxtInputLayout.setError("");
            gatewayIpTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            gatewayIpTxtInputLayout.setErrorEnabled(true);
        }

        if (!Utils.isEmpty(gwip) && !Utils.isEmpty(ipStat)) {
            if (gwip.equals(ipStat)) {
                gatewayIpTxtInputLayout.setError("");
                gatewayIpTxtInputLayout.setError(res.getString(R.string.error_wan_matched_ip));
                gatewayIpTxtInputLayout.setErrorEnabled(true);
                return null;
            }
        }

        // Empty strings are stored for fields left blank; isFilled already records that they are
        // missing.
        staticIP.setIp(ipStat);
        staticIP.setMask(netmask);
        staticIP.setGwip(gwip);
        staticIP.setDns_prim(dns_prim);
        staticIP.setDns_sec(dns_sec);

        return staticIP;
    }

    private String createStaticIpV6() {
        // Builds static IPv6 JSON and returns "" on failure. There is no null path, and contype
        // and type are set after getGeneralInfo.
        isFilled = true;
        String newJson = "";
        StaticIpV6Global staticIpV6 = new StaticIpV6Global();


        getGeneralInfo(staticIpV6, false);
        staticIpV6.setContype("staticv6");
        staticIpV6.setType("ipv6");

        // DNS servers are optional and taken as typed.
        String dns_primV6 = primDnsServV6StatEdit.getText().toString();
        String dns_secV6 = secondDnsServV6StatEdit.getText().toString();
        String ipStatV6 = "";
        if (!Utils.isEmpty(ipv6AddressStatEdit.getText().toString())) {
            ipStatV6 = ipv6AddressStatEdit.getText().toString();
            ipv6StatTxtInputLayout.setErrorEnabled(false);
        } else {
            isFilled = false;
            ipv6StatTxtInputLayout.setError("");
            ipv6StatTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            ipv6StatTxtInputLayout.setErrorEnabled(true);
        }

        String gwipV6 = "";
        if (!Utils.isEmpty(gatewayipV6StatEdit.getText().toString())) {
            gwipV6 = gatewayipV6StatEdit.getText().toString();
            gatwayStatIpv6TxtInputLayout.setErrorEnabled(false);
        } else {
            isFilled = false;
            gatwayStatIpv6TxtInputLayout.setError("");
            gatwayStatIpv6TxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            gatwayStatIpv6TxtInputLayout.setErrorEnabled(true);
        }
        // A bare address gets a single-host prefix: "2001:db8::5" is stored as "2001:db8::5/128".
        if (!LanFieldsValidator.isIpv6WithCIDR(ipStatV6)) {
            ipStatV6 = ipStatV6 + "/128";
        }
        staticIpV6.setIpV6(ipStatV6);
        staticIpV6.setGwipV6(gwipV6);
        staticIpV6.setDns_primV6(dns_primV6);
        staticIpV6.setDns_secV6(dns_secV6);
        if (isNewConn) {
            staticIpV6.setIfaceBranch("create");
        } else {
            staticIpV6.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            if (!isOnlySpacesInStaticIpv6(staticIpV6.getIpV6(), staticIpV6.getGwipV6(), staticIpV6.getDns_primV6(), staticIpV6.getDns_secV6())) {
                // isValidIp is recomputed from the stored values; the appended prefix lets a bare
                // address pass the CIDR check.
                isValidIp = isValidIpForStaticIpv6(staticIpV6.getIpV6(), staticIpV6.getGwipV6(), staticIpV6.getDns_primV6(), staticIpV6.getDns_secV6());
                if (isValidIp) {
                    if (isFromMaster) {
                        staticIpV6.setIface("@any@");
                    }

                    newJson = InitStaticIPV6ConnJson.init(staticIpV6);
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;
    }

    //get LAN services settings
    private void getDhcpdInfo(String json) {
        // Fills currNetwork and the DNS defaults from the device response. The path is
        // iface_names[lan], then services[lan], then dhcpd, where lan is the key from
        // Utils.getLanIface. currNetwork is created before parsing, so even on an early return it
        // is still added to neighbours, possibly with only a host and a MAC.
        if (!Utils.isEmpty(json)) {
            currNetwork = new NeighbourNetInfo();
            currNetwork.setHost("");
            JSONObject jsBr0;
            JSONObject js;
            JSONObject jsObj;

            try {
                JSONObject jsonObj = new JSONObject(json);
                String lanIface = Utils.getLanIface(json);
                jsBr0 = jsonObj.getJSONObject("iface_names")
                        .getJSONObject(lanIface);

                // The MAC is set before the deeper lookups, so it survives if the services or
                // dhcpd objects are missing.
                currNetwork.setMac(jsBr0.getString("mac"));
                jsObj = jsBr0.getJSONObject("services")
                        .getJSONObject(lanIface);
                js = jsObj.getJSONObject("dhcpd");

            } catch (JSONException e) {
                // A missing object on the path leaves dns_prim, dns_sec and the IP as they were.
                return;
            }

            try {
                // Each key is read separately, so a missing one keeps the earlier value of that
                // field.
                dns_prim = js.getString("dns_prim");

            } catch (JSONException e) {
            }

            try {
                dns_sec = js.getString("dns_sec");
            } catch (JSONException e) {

            }

            try {
                currNetwork.setIp(jsObj.getString("ip"));

            } catch (JSONException e) {

            }
        }

    }

    private void getExtraInfoForMixedConn(WanConnGeneral wanConn) {
        // Copies the mixed-connection switches onto the given part. Callers run it after
        // getGeneralInfo so these values win over the general switches on that object.
        boolean isolateConn = extraIsolateConnChb.isChecked();
        boolean rip = extraEnableRipChb.isChecked();
        boolean igmp = extraEnableIgmpChb.isChecked();
        boolean nat = extraNatChb.isChecked();
        boolean firewall = extraFirewallChb.isChecked();
        boolean ping = extraPingChb.isChecked();
        wanConn.setFirewall(firewall);
        wanConn.setIgmp(igmp);
        wanConn.setNat(nat);
        wanConn.setTableAlt(isolateConn);
        wanConn.setRip(rip);
        wanConn.setPing(ping);
    }

    private DynamicIPGlobal getDynamicIp(DynamicIPGlobal dynamicIp) {

        // Reads the dynamic-IP section into the given object and returns it; it is also used for
        // LteGlobal. Contype and type are defaults that callers may change.
        dynamicIp.setContype("dynamic");
        dynamicIp.setType("ip");


        boolean obtainsAuto = obtainsDNSAutoDynChb.isChecked();
        // Manual DNS: primary required, secondary optional. Equal values set an error without
        // clearing isFilled; Save checks primarydnsDynTxtInputLayout after building.
        if (!obtainsAuto) {
            if (!Utils.isEmpty(primDnsServDynEdit.getText().toString())) {
                dns_prim = primDnsServDynEdit.getText().toString();
                primarydnsDynTxtInputLayout.setErrorEnabled(false);
                primarydnsDynTxtInputLayout.setError("");
            } else {
                isFilled = false;
                primarydnsDynTxtInputLayout.setError("");
                primarydnsDynTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                primarydnsDynTxtInputLayout.setErrorEnabled(true);
            }
            // dns_sec is overwritten even when empty, while an empty primary leaves the earlier
            // dns_prim value.
            dns_sec = secondDnsServDynEdit.getText().toString();
            if (!Utils.isEmpty(dns_sec) && !Utils.isEmpty(dns_prim)) {
                if (dns_sec.equals(dns_prim)) {
                    primarydnsDynTxtInputLayout.setError("");
                    primarydnsDynTxtInputLayout.setError(res.getString(R.string.error_prim_sec_are_equals));
                    primarydnsDynTxtInputLayout.setErrorEnabled(true);
                }
            }

        } else {
            // With automatic DNS, isValidIp and the primary DNS error are reset, and the fields
            // are not read. The object still receives the current dns_prim and dns_sec values, for
            // example the LAN DHCP ones from getDhcpdInfo.
            isValidIp = true;
            primarydnsDynTxtInputLayout.setErrorEnabled(false);
            primarydnsDynTxtInputLayout.setError("");
        }


        String vendorId = "";
        String hostname = "";
        // Vendor ID and hostname are optional and have their quotes escaped.
        if (!Utils.isEmpty(vendorEdit.getText().toString())) {
            vendorId = validationForStrings(vendorEdit.getText().toString());
        }
        if (!Utils.isEmpty(hostEdit.getText().toString())) {
            hostname = validationForStrings(hostEdit.getText().toString());
        }

        dynamicIp.setObtainsAuto(obtainsAuto);
        dynamicIp.setDns_prim(dns_prim);
        dynamicIp.setDns_sec(dns_sec);
        dynamicIp.setVendorId(vendorId);
        dynamicIp.setHostname(hostname);

        return dynamicIp;
    }

    private String createDynIpJson(int chooseConn) {
        // Builds dynamic IPv4 JSON; chooseConn 1 is the IP half of dynamic+PPPoE. Returns "" on
        // failure.
        String newJson = "";


        DynamicIPGlobal dynamicIp = new DynamicIPGlobal();
        // For chooseConn 1, isFilled carries over from createPPPoeJson, as in createStatIpJson.
        if (chooseConn == 0) {
            isFilled = true;
        }
        // getDynamicIp sets contype "dynamic" first; getGeneralInfo leaves it, and chooseConn 1
        // replaces it with dynpppoe below.
        getDynamicIp(dynamicIp);
        getGeneralInfo(dynamicIp, false);


        if (chooseConn == 1) {
            dynamicIp.setContype("dynpppoe");
            getExtraInfoForMixedConn(dynamicIp);
        }

        if (isNewConn) {
            dynamicIp.setIfaceBranch("create");
        } else {
            dynamicIp.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            // isValidIp is recomputed from the stored DNS values; with automatic DNS it comes out
            // true.
            boolean isOnlySpaces = isOnlySpacesInDynamicIp(dynamicIp.getObtainsAuto(), dynamicIp.getDns_prim(), dynamicIp.getDns_sec());
            if (!isOnlySpaces) {
                isValidIp = isValidIpForDynamicIp(dynamicIp.getObtainsAuto(), dynamicIp.getDns_prim(), dynamicIp.getDns_sec());
                if (isValidIp) {

                    if (isFromMaster)
                        dynamicIp.setIface("@any@");
                    newJson = InitDynamicIPConnJson.init(dynamicIp);
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_dyn_dns), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;
    }

    private String createDynamicIpV6() {
        // Builds dynamic IPv6 JSON from the general fields and the IPv6 section, returning "" on
        // failure.
        isFilled = true;
        String newJson = "";
        DynamicIPv6Global dynamicIpV6 = new DynamicIPv6Global();

        getGeneralInfo(dynamicIpV6, false);
        dynamicIpV6.setContype("dynamicv6");
        dynamicIpV6.setType("ipv6");

        // getDynamicIpV6 may clear isFilled when SLAAC is off and the gateway is empty.
        getDynamicIpV6(dynamicIpV6);

        if (isNewConn) {
            dynamicIpV6.setIfaceBranch("create");
        } else {
            dynamicIpV6.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            // Argument order: SLAAC flag, gateway, automatic DNS flag, primary DNS, secondary DNS.
            boolean isOnlySpaces = isOnlySpacesInDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
            if (!isOnlySpaces) {
                isValidIp = isValidIpForDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
                if (isValidIp) {
                    if (isFromMaster)
                        dynamicIpV6.setIface("@any@");
                    newJson = InitDynamicIPV6ConnJson.init(dynamicIpV6);
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;
    }

    private void getDynamicIpV6(DynamicIPv6Global dynamicIpV6) {

        // Reads the dynamic IPv6 section. DNS values are taken only with automatic DNS off and the
        // gateway only with SLAAC off; skipped values are stored as "". The address method comes
        // from the spinner position.
        boolean obtainsAuto = obtainsDNSAutoDynV6Chb.isChecked();
        boolean slaac = slaacChb.isChecked();


        String dns_prim_v6 = "";
        String dns_sec_v6 = "";
        if (!obtainsAuto) {
            dns_prim_v6 = primDnsServV6StatForDynEdit.getText().toString();
            dns_sec_v6 = secondDnsServV6StatForDynEdit.getText().toString();
        }
        String gatewayIPv6 = "";
        // Without SLAAC the gateway is required and its absence clears isFilled.
        if (!slaac) {
            if (!Utils.isEmpty(statIpv6gatewayAddressForDynEdit.getText().toString())) {
                gatewayIPv6 = statIpv6gatewayAddressForDynEdit.getText().toString();
                statIpv6GatewayTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                statIpv6GatewayTxtInputLayout.setError("");
                statIpv6GatewayTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                statIpv6GatewayTxtInputLayout.setErrorEnabled(true);
            }

        }

        boolean ipv6BySlaac = false;
        boolean ipv6ByDhcpv6 = false;
        boolean ipv6Auto = false;
        boolean ipv6ByDhcpv6Pd = false;

        // Positions follow ipv6List: 0 automatic, 1 SLAAC, 2 DHCPv6, 3 prefix delegation only. At
        // most one flag is set, and a position outside 0 to 3 leaves all four false.
        switch (spinnerGetIpv6.getSelectedItemPosition()) {
            case 0:
                ipv6Auto = true;
                break;
            case 1:
                ipv6BySlaac = true;
                break;
            case 2:
                ipv6ByDhcpv6 = true;
                break;
            case 3:
                ipv6ByDhcpv6Pd = true;
                break;
        }

        dynamicIpV6.setObtainsDNSAuto(obtainsAuto);
        dynamicIpV6.setDns_primV6(dns_prim_v6);
        dynamicIpV6.setDns_secV6(dns_sec_v6);
        dynamicIpV6.setSlaac(slaac);
        dynamicIpV6.setGwipv6(gatewayIPv6);
        dynamicIpV6.setIpv6Auto(ipv6Auto);
        dynamicIpV6.setIpv6BySlaac(ipv6BySlaac);
        dynamicIpV6.setIpv6ByDhcpv6(ipv6ByDhcpv6);
        dynamicIpV6.setIpv6ByDhcpv6Pd(ipv6ByDhcpv6Pd);
    }

    @Nullable
    private String createPPPoeV6OrPPPoeDual(boolean isForPPPoedual) {

        // Builds pppoev6 JSON, or pppoedual JSON when the flag is true. Returns null on a password
        // mismatch from getPPPoe and "" on other failures; username and password errors give ""
        // without a toast.
        isFilled = true;
        String newJson = "";
        PPPOEv6Global pppoeV6 = new PPPOEv6Global();

        // General fields go on the outer object, and the dynamic IPv6 and PPPoE parts are built as
        // separate objects and attached.
        getGeneralInfo(pppoeV6, false);
        DynamicIPv6Global dynamicIpV6 = new DynamicIPv6Global();
        getDynamicIpV6(dynamicIpV6);
        PPPOEGlobal pppoe = new PPPOEGlobal();
        // The IPv6 part was already read above, so its gateway error may be showing when this
        // returns null.
        if (getPPPoe(pppoe) == null) {
            return null;
        }
        pppoeV6.setDynamicIPv6Global(dynamicIpV6);

        pppoeV6.setPppoeGlobal(pppoe);
        if (isNewConn) {
            pppoeV6.setIfaceBranch("create");
        } else {
            pppoeV6.setIfaceBranch(currWanConn.getIfaceBranch());
        }
        if (isForPPPoedual) {
            pppoeV6.setContype("pppoedual");
            pppoeV6.setType("pppdual");
        } else {
            pppoeV6.setContype("pppoev6");
            pppoeV6.setType("pppv6");
        }


        if (isFilled) {

            // Catches the whitespace-only username and password errors that getPPPoe flags without
            // clearing isFilled.
            if (!pppUsernameTxtInputLayout.isErrorEnabled() && (passwordLayout.getVisibility() == View.GONE || !pppPasswordTxtInputLayout.isErrorEnabled())) {
                boolean isOnlySpaces = isOnlySpacesInDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
                if (!isOnlySpaces) {
                    if (!isForPPPoedual) {
                        isValidIp = isValidIpForDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
                    } else {
                        // Dual stack also checks the PPP static IPv4 address, which may be empty.
                        isValidIp = isValidIpForDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6()) && (Utils.isEmpty(pppoe.getStatIPAddress()) || Validator.isValidIP(pppoe.getStatIPAddress()));
                    }

                    if (isValidIp) {
                        if (isFromMaster)
                            pppoeV6.setIface("@any@");
                        newJson = InitPPPOEV6ConnJson.init(pppoeV6);
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;

    }

    @Nullable
    private String createPPTPStaticIpOrL2tpJson(boolean isForL2tp) {

        // Builds static PPTP or L2TP JSON: a static IP part, a PPP part and a required VPN server
        // in the service-name field. Returns null when either part builder returns null or the
        // gateway is outside the subnet, and "" on other failures.
        String newJson = "";
        isFilled = true;
        PPTPStaticIpGlobal pptpStat = new PPTPStaticIpGlobal();

        // Both parts are read before the null check, so the errors of both sections are shown in
        // one pass.
        StaticIPGlobal staticIp = getStaticIp();
        PPPOEGlobal pppoe = new PPPOEGlobal();
        PPPOEGlobal pppoe1 = getPPPoe(pppoe);
        if (pppoe1 == null || staticIp == null) {
            return null;
        }
        // The outer object gets the general switches and the IP part gets the extra* switches.
        getGeneralInfo(pptpStat, false);
        getExtraInfoForMixedConn(staticIp);

        if (isForL2tp) {
            pptpStat.setContype("statl2tp");
            pptpStat.setType("l2tp");
        } else {
            pptpStat.setContype("statpptp");
            pptpStat.setType("pptp");
        }

        pptpStat.setStaticIP(staticIp);
        pptpStat.setPppoe(pppoe);

        // The server field is optional in getPPPoe but required for this type.
        if (Utils.isEmpty(serviceNameEdit.getText().toString())) {
            serviceNameTxtInputLayout.setError("");
            serviceNameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            serviceNameTxtInputLayout.setErrorEnabled(true);
            isFilled = false;
        } else {
            serviceNameTxtInputLayout.setErrorEnabled(false);
        }

        // New connection: both parts get the "create" branch. The IP part is named after the outer
        // name plus "_stat", for example "statpptp_p1_3_stat", and the PPP part takes the outer
        // name.
        if (isNewConn) {
            staticIp.setIfaceBranch("create");
            pppoe.setIfaceBranch("create");
            staticIp.setName(pptpStat.getName() + "_stat");
            pppoe.setName(pptpStat.getName());
        } else {
            // Edit: names and branches are copied from the parts of currWanConn, which must be a
            // PPTPStaticIpGlobal.
            staticIp.setName(((PPTPStaticIpGlobal) currWanConn).getStaticIP().getName());
            pppoe.setName(((PPTPStaticIpGlobal) currWanConn).getPppoe().getName());
            staticIp.setIfaceBranch(((PPTPStaticIpGlobal) currWanConn).getStaticIP().getIfaceBranch());
            pppoe.setIfaceBranch(((PPTPStaticIpGlobal) currWanConn).getPppoe().getIfaceBranch());
        }

        if (isFilled) {
            boolean isOnlySpaceInPPPOe = false;
            // Despite the variable name, the whitespace test covers the static IP fields.
            isOnlySpaceInPPPOe = isOnlySpacesInStatic(staticIp.getIp(), staticIp.getMask(), staticIp.getGwip(), staticIp.getDns_prim(), staticIp.getDns_sec());
            if (!pppUsernameTxtInputLayout.isErrorEnabled() && (passwordLayout.getVisibility() == View.GONE || !pppPasswordTxtInputLayout.isErrorEnabled())) {
                if (!isOnlySpaceInPPPOe) {
                    // Valid only if the static fields pass, the VPN server passes isValidIPFQDN,
                    // and the PPP static address is valid or empty.
                    isValidIp = isValidIpForStaticIp(staticIp.getIp(), staticIp.getMask(), staticIp.getGwip(), staticIp.getDns_prim(), staticIp.getDns_sec())
                            && Validator.isValidIPFQDN(pppoe.getService()) && (Validator.isValidIP(pppoe.getStatIPAddress()) || Utils.isEmpty(pppoe.getStatIPAddress()));
                    // The subnet check reads the widget text and may color the gateway red;
                    // failing it returns null.
                    if (checkIsInSubnetIp()) {
                        if (isValidIp) {
                            if (isFromMaster)
                                pptpStat.setIface("@any@");
                            newJson = InitStaticPPTPConnJson.init(pptpStat);
                        } else {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.error_gwip_out_of_subnet), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;
    }

    @Nullable
    private String createPPTPDynIpOrL2tpJson(boolean isForL2tp) {

        // Dynamic counterpart of createPPTPStaticIpOrL2tpJson, with dynamic IP, PPP and a required
        // VPN server. Returns null only when getPPPoe returns null.
        isFilled = true;
        String newJson = "";
        PPTPDynIpGlobal pptpdyn = new PPTPDynIpGlobal();
        DynamicIPGlobal dynamicIP = new DynamicIPGlobal();
        // The dynamic part is read first, so its DNS errors show even if the PPP part then stops
        // the build.
        getDynamicIp(dynamicIP);

        PPPOEGlobal pppoe = new PPPOEGlobal();
        if (getPPPoe(pppoe) == null) {
            return null;
        }

        getGeneralInfo(pptpdyn, false);
        // The extra* switches are written onto the dynamic part, after getGeneralInfo has set the
        // general ones on the outer object.
        getExtraInfoForMixedConn(dynamicIP);

        pptpdyn.setDynamicIP(dynamicIP);
        pptpdyn.setPppoe(pppoe);

        if (isForL2tp) {
            pptpdyn.setContype("dynl2tp");
            pptpdyn.setType("l2tp");
        } else {
            pptpdyn.setContype("dynpptp");
            pptpdyn.setType("pptp");
        }

        // The VPN server is required. If it is present, isValidIp is set from it and the PPP
        // static address; this value is replaced by the full check further down when that check is
        // reached.
        if (Utils.isEmpty(serviceNameEdit.getText().toString())) {
            isFilled = false;
            serviceNameTxtInputLayout.setError("");
            serviceNameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            serviceNameTxtInputLayout.setErrorEnabled(true);
        } else {
            serviceNameTxtInputLayout.setErrorEnabled(false);
            isValidIp = Validator.isValidIPFQDN(serviceNameEdit.getText().toString())
                    && (Utils.isEmpty(pppStatIpAddressEdit.getText().toString())
                    || Validator.isValidIP(pppStatIpAddressEdit.getText().toString()));
        }

        if (isNewConn) {
            dynamicIP.setIfaceBranch("create");
            pppoe.setIfaceBranch("create");

            // New parts are named after the outer name, the dynamic part with a "_dyn" suffix.
            dynamicIP.setName(pptpdyn.getName() + "_dyn");
            pppoe.setName(pptpdyn.getName());

        } else {
            // Edit: currWanConn must be a PPTPDynIpGlobal, and its parts supply the names and
            // branches.
            dynamicIP.setName(((PPTPDynIpGlobal) currWanConn).getDynamicIP().getName());
            pppoe.setName(((PPTPDynIpGlobal) currWanConn).getPppoe().getName());
            dynamicIP.setIfaceBranch(((PPTPDynIpGlobal) currWanConn).getDynamicIP().getIfaceBranch());
            pppoe.setIfaceBranch(((PPTPDynIpGlobal) currWanConn).getPppoe().getIfaceBranch());
        }

        if (isFilled) {
            if (!pppUsernameTxtInputLayout.isErrorEnabled()) {
                // A password error while the password section is shown ends the build with "" and
                // no toast.
                if (!(passwordLayout.getVisibility() == View.GONE) && pppPasswordTxtInputLayout.isErrorEnabled()) {
                    return newJson;
                }
                // Whitespace is checked only in the manual DNS fields, and only when automatic DNS
                // is off.
                boolean isOnlySpaces = isOnlySpacesInDynamicIp(dynamicIP.getObtainsAuto(), dynamicIP.getDns_prim(), dynamicIP.getDns_sec());
                if (!isOnlySpaces) {
                    // The static IP address of the PPP part may be left empty
                    isValidIp = isValidIpForDynamicIp(dynamicIP.getObtainsAuto(), dynamicIP.getDns_prim(), dynamicIP.getDns_sec())
                            && Validator.isValidIPFQDN(pppoe.getService())
                            && (Validator.isValidIP(pppoe.getStatIPAddress()) || Utils.isEmpty(pppoe.getStatIPAddress()));
                    if (isValidIp) {
                        if (isFromMaster) {
                            pptpdyn.setIface("@any@");
                        }
                        newJson = InitDynamicPPTPConnJson.init(pptpdyn);
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();

                }
            }
        } else {
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }
        return newJson;
    }

    /**
     * Asks for confirmation before a save that replaces an existing connection. OK starts Saving
     * only when connectionExists is 1 and json is non-empty; Cancel just closes. Save passes its
     * newJson as json and its extraJson as newJson, and Saving receives them in that order.
     */
    private void buildMessageDialog(String message, int connectionExists, String json, String newJson, String jsonForDeleting) {
        final Dialog dialog = new Dialog(mainActivity);
        // Not cancelable, so the back key cannot close it; only one of the two buttons does.
        dialog.setCancelable(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the firmware-update dialog layout, with its text replaced by the message.
        dialog.setContentView(R.layout.fw_update_now_dialog);

        TextView text = dialog.findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);

        LinearLayout okBtn = dialog.findViewById(R.id.fw_update_ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes after OK whether or not a save was started.
                if ((connectionExists == 1) && !Utils.isEmpty(json)) {
                    new Saving(json, newJson, jsonForDeleting, res.getString(R.string.saving)).execute();
                }
                dialog.dismiss();
            }
        });
        LinearLayout cancelBtn = dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Nullable
    private String checkConnectionExistenceByType(String type, String contype, String iface) {
        // For new connections only, returns the branch of the first existing connection with the
        // same type on the same interface, wrapped as a one-element JSON array, for example
        // ["b2"]. Saving deletes that branch after writing the new one. Returns null when editing
        // or when nothing matches.
        if (isNewConn) {
            for (int i = 0; i < existingWanConns.size(); i++) {
                WanConnGeneral conn = existingWanConns.get(i);
                if ((conn.getType().equals(type)) && (conn.getIface().equals(iface))) {
                    // An empty or null contype matches any contype of that type, so for "ip" any
                    // IPv4 connection on the interface matches.
                    if (Utils.isEmpty(contype)) {
                        return "[\"" + conn.getIfaceBranch() + "\"]";
                    } else if (conn.getContype().equals(contype)) {
                        return "[\"" + conn.getIfaceBranch() + "\"]";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up every widget in view; it must run before anything else touches these fields.
     */
    private void initView() {
        saveBtnTxt = view.findViewById(R.id.save_btn_txt);
        spinnerConnType = view.findViewById(R.id.conn_type_spinner);
        spinnerIface = view.findViewById(R.id.iface_spinner);
        spinnerMac = view.findViewById(R.id.mac_spinner);
        spinnerAlgorithms = view.findViewById(R.id.authentication_algorithm_spinner);
        spinnerGetIpv6 = view.findViewById(R.id.get_ipv6_spinner);
        spinnerEncrypt = view.findViewById(R.id.encrypt_spinner);
        spinnerUsbModem = view.findViewById(R.id.usb_modem_spinner);
        generalSettings = view.findViewById(R.id.general_settings_layout);
        ethernetLayout = view.findViewById(R.id.ethernet_layout);
        passwordLayout = view.findViewById(R.id.password_layout);
        pppLayout = view.findViewById(R.id.ppp_layout);
        lcpLayout = view.findViewById(R.id.lcp_layout);
        miscellaneousLayout = view.findViewById(R.id.miscellaneous_layout);
        pppDebugLayout = view.findViewById(R.id.ppp_debug_layout);
        statIpAddressLayout = view.findViewById(R.id.stat_ip_address_layout);
        dynamicServersLayout = view.findViewById(R.id.dynamic_dns_server_dyn_layout);
        natLayout = view.findViewById(R.id.nat_layout);
        enableIGMPLayout = view.findViewById(R.id.enable_igmp_layout);
        iPLayout = view.findViewById(R.id.ip_layout);
        iPDynLayout = view.findViewById(R.id.ip_dyn_layout);
        statIpv6Layout = view.findViewById(R.id.ip_static_v6_layout);
        dynamicIpv6Layout = view.findViewById(R.id.dynamic_ipv6_layout);
        statServersLayout = view.findViewById(R.id.static_servers_layout);
        connectAutoLayout = view.findViewById(R.id.connect_auto_layout);
        encryptLayout = view.findViewById(R.id.encrypt_layout);
        miscellaneousForMixedConnsLayout = view.findViewById(R.id.miscellaneous_for_mixed_conn_layout);
        extraOptionsLayout = view.findViewById(R.id.extra_options_layout);
        statIpv6GatewayTxtInputLayout = view.findViewById(R.id.static_ipv6_gateway_ti);
        pppIpExtensionLayout = view.findViewById(R.id.ppp_ip_extension_layout);
        isolateConnLayout = view.findViewById(R.id.isolate_conn_layout);
        enableRipLayout = view.findViewById(R.id.enable_rip_layout);
        usbModemLayout = view.findViewById(R.id.usb_modem_layout);
        lteLayout = view.findViewById(R.id.lte_layout);
        lteLoginPassLayout = view.findViewById(R.id.username_pass_lte_layout);

        mtuEdit = view.findViewById(R.id._mtu_edit);
        nameEdit = view.findViewById(R.id._name_edit);
        pppMtuEdit = view.findViewById(R.id._ppp_mtu_edit);
        usernameEditPPP = view.findViewById(R.id._ppp_username_edit);
        passwordEditPPP = view.findViewById(R.id._pass_edit);
        serviceNameEdit = view.findViewById(R.id._service_name_edit);
        lcpIntervalEdit = view.findViewById(R.id._lcp_interval_edit);
        lcpFailsEdit = view.findViewById(R.id._lcp_fails_edit);
        maxIdleTimeEdit = view.findViewById(R.id._max_idle_time_edit);
        pppStatIpAddressEdit = view.findViewById(R.id._stat_ip_address_edit);
        primDnsServDynEdit = view.findViewById(R.id._primary_dns_server_dyn_edit);
        secondDnsServDynEdit = view.findViewById(R.id._secondary_dns_server_dyn_edit);
        vendorEdit = view.findViewById(R.id._vendor_id_edit);
        hostEdit = view.findViewById(R.id._hostname_edit);
        ipAddressStatEdit = view.findViewById(R.id._ip_address_edit);
        netmaskAutoComplete = view.findViewById(R.id._netmask_autoComplete);
        // Threshold 1 makes suggestions appear after the first typed character.
        netmaskAutoComplete.setThreshold(1);
        gatewayEdit = view.findViewById(R.id._gateway_ip_address_edit);
        primDnsServStatEdit = view.findViewById(R.id._primary_dns_server_edit);
        secondDnsServStatEdit = view.findViewById(R.id._secondary_dns_server_edit);
        confirmPasswordEdit = view.findViewById(R.id._confirm_pass_edit);
        ipv6AddressStatEdit = view.findViewById(R.id._ip_address_static_v6_edit);
        gatewayipV6StatEdit = view.findViewById(R.id._gateway_ip_address_static_v6_edit);
        primDnsServV6StatEdit = view.findViewById(R.id._primary_dns_server_static_v6_edit);
        secondDnsServV6StatEdit = view.findViewById(R.id._secondary_dns_server_static_v6_edit);
        statIpv6gatewayAddressForDynEdit = view.findViewById(R.id._static_ipv6_gateway_edit);
        primDnsServV6StatForDynEdit = view.findViewById(R.id._stat_primary_dns_edit);
        secondDnsServV6StatForDynEdit = view.findViewById(R.id._secondary_edit);
        dialNumberEdit = view.findViewById(R.id._dial_number_edit);
        extraOptionsEdit = view.findViewById(R.id._extra_options_edit);

        apnLteEdit = view.findViewById(R.id._apn_lte_edit);
        usernameLteEdit = view.findViewById(R.id._username_lte_edit);
        passwordLteEdit = view.findViewById(R.id._pass_lte_edit);

        enableChb = view.findViewById(R.id._enable_dir_chb);
        noAuthorizationChb = view.findViewById(R.id._without_auth_chb);
        keepAliveChb = view.findViewById(R.id._keep_alive_chb);
        dialOnDemandChb = view.findViewById(R.id._dial_on_demand_chb);
        obtainsDNSAutoDynChb = view.findViewById(R.id._obtain_dns_auto_ip_dyn_chb);
        pppIpExtensionChb = view.findViewById(R.id._ppp_ip_extension_chb);
        pppDebugChb = view.findViewById(R.id._ppp_debug_chb);
        isolateConnChb = view.findViewById(R.id._isolate_conn_chb);
        enableRipChb = view.findViewById(R.id._enable_rip_chb);
        enableIgmpChb = view.findViewById(R.id._enable_igmp_chb);
        natChb = view.findViewById(R.id._nat_chb);
        firewallChb = view.findViewById(R.id._firewall_chb);
        pingChb = view.findViewById(R.id._ping_chb);
        slaacChb = view.findViewById(R.id._slaac_chb);
        obtainsDNSAutoDynV6Chb = view.findViewById(R.id._obtain_dns_auto_chb);

        extraIsolateConnChb = view.findViewById(R.id._isolate_conn_for_mixed_conn_chb);
        extraEnableRipChb = view.findViewById(R.id._enable_rip_for_mixed_conn_chb);
        extraEnableIgmpChb = view.findViewById(R.id._enable_igmp_for_mixed_conn_chb);
        extraNatChb = view.findViewById(R.id._nat_for_mixed_conn_chb);
        extraFirewallChb = view.findViewById(R.id._firewall_for_mixed_conn_chb);
        extraPingChb = view.findViewById(R.id._ping_for_mixed_conn_chb);
        autoConnChb = view.findViewById(R.id._connect_auto_chb);
        setLoginPassLteChb = view.findViewById(R.id._set_username_pass_chb);

        igmpMessageTxt = view.findViewById(R.id.igmp_option_message_txt);
        igmpMessageForMixedTxt = view.findViewById(R.id.igmp_option_message_for_mixed_txt);

        nameTxtInputLayout = view.findViewById(R.id._name_ti);
        mtuTxtInputLayout = view.findViewById(R.id._mtu_ti);
        ipAddressTxtInputLayout = view.findViewById(R.id._ip_address_ti);
        netmaskTxtInputLayout = view.findViewById(R.id._netmask_ti);
        gatewayIpTxtInputLayout = view.findViewById(R.id._gateway_ip_ti);
        primarydnsTxtInputLayout = view.findViewById(R.id._primary_dns_ti);
        primarydnsDynTxtInputLayout = view.findViewById(R.id._primary_dns_dyn_ti);
        secondarydnsDynTxtInputLayout = view.findViewById(R.id._secondary_dns_dyn_ti);
        pppUsernameTxtInputLayout = view.findViewById(R.id._ppp_username_ti);
        pppPasswordTxtInputLayout = view.findViewById(R.id._pass_ti);
        pppConfirmPasswordTxtInputLayout = view.findViewById(R.id._confirm_pass_ti);
        serviceNameTxtInputLayout = view.findViewById(R.id._service_name_ti);
        dialNumberTxtInputLayout = view.findViewById(R.id._dial_number_ti);
        pppMtuTxtInputLayout = view.findViewById(R.id._ppp_mtu_ti);
        lcpIntervalTxtInputLayout = view.findViewById(R.id.lcp_interval_ti);
        lcpFailsTxtInputLayout = view.findViewById(R.id.lcp_fails_ti);
        maxIdleTxtInputLayout = view.findViewById(R.id.max_idle_time_ti);
        ipv6StatTxtInputLayout = view.findViewById(R.id.ip_static_v6_address_ti);
        gatwayStatIpv6TxtInputLayout = view.findViewById(R.id.gateway_ip_address_static_v6_ti);
        saveBtn = view.findViewById(R.id._save_btn_);
        deleteBtn = view.findViewById(R.id._delete_btn_);

        // In the wizard the button leads to the next step, so its label is "next".
        if (isFromMaster) {
            saveBtnTxt.setText(R.string.next);
        }
    }

    /**
     * Selects the edited connection's type, then attaches the listeners. The type listener
     * refreshes the form through connTypeSpinnerItemSelectedListener, and the interface listener
     * reapplies defaults or the stored values.
     */
    private void initSpinnersSelectedListener() {
        // Runs before the listener is attached; the attached listener still receives the selection
        // when the spinner lays out.
        setSelectionToConTypeSpinner();
        // Touch opens the netmask list; returning false lets the normal focus and cursor handling
        // continue.
        netmaskAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                netmaskAutoComplete.showDropDown();
                return false;
            }
        });
        spinnerConnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                connTypeSpinnerItemSelectedListener(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // IGMP blocking depends on the interface, so a new connection rechecks it whenever the
        // port changes. When editing, the stored values are reapplied.
        spinnerIface.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isNewConn) {
                    setDefaultView();
                    checkIGMPOption();
                } else {
                    setView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds the lists built in the background to their spinners; empty lists leave a spinner
     * without an adapter. When editing, the port spinner gets ethernet or USB ports depending on
     * the connection's general type. New connections get theirs from the type branch.
     */
    public void initSpinners() {
        if (!Utils.isEmpty(connTypes)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, connTypes);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerConnType.setAdapter(adapter);
        }
        if (!isNewConn) {
            if (currWanConn.getTypeGeneral().equals("ethernet")) {
                initIfaceSpinner(ifacesPorts, spinnerIface);
            } else {
                initIfaceSpinner(ifacesPortsUsb, spinnerIface);
            }
        }
        if (!Utils.isEmpty(algorithms)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, algorithms);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerAlgorithms.setAdapter(adapter);
        }
        if (!Utils.isEmpty(neighbours)) {
            NeighbourNetInfoSpinnerAdapter adapter = new NeighbourNetInfoSpinnerAdapter(mainActivity,
                    R.layout.neighbour_net_info_item, neighbours);
            spinnerMac.setAdapter(adapter);
        }
        if (!Utils.isEmpty(ipv6List)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, ipv6List);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerGetIpv6.setAdapter(adapter);
        }
        if (!Utils.isEmpty(encryptList)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, encryptList);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerEncrypt.setAdapter(adapter);
        }
        // The USB modem spinner starts with the 4G list; the 3G branch replaces it with
        // usbModemList.
        if (!Utils.isEmpty(usbModemListwith4g)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, usbModemListwith4g);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerUsbModem.setAdapter(adapter);
        }
        NetmaskAutocompleteAdapter netmaskAdapter =
                new NetmaskAutocompleteAdapter(mainActivity, R.layout.spinner_select_branch, netmaskList,
                        R.layout.ip_filter_spinner_item);
        netmaskAutoComplete.setAdapter(netmaskAdapter);
    }

    /**
     * Save: resolves the selected port to an interface key and builds JSON for the selected type.
     * Builders that fail show their own messages and leave an empty or null result. Types with a
     * replace check also look for an existing connection, outside the wizard. The result then goes
     * to the wizard bundle, to a confirmation dialog, or straight to Saving.
     */
    private void initButtonsSelectedListener() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newJson = "";
                String extraJson = "";
                String jsonForDeleting = null;
                String iface = "";
                // Same port-to-key lookup as in getGeneralInfo; a port without a match leaves
                // iface "", which matches no existing connection.
                String port = spinnerIface.getSelectedItem().toString();
                if (!Utils.isEmpty(ifacesInfoList)) {
                    for (IfaceInfo ifo : ifacesInfoList) {
                        if (ifo.getIfacePort().equals(port)) {
                            iface = ifo.getIfaceKey();
                        }
                    }
                }

                if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe))) {
                    newJson = createPPPoeJson(0);
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static))) {
                    newJson = createStatIpJson(0);
                    // Static types also reject a network or broadcast address and a primary DNS
                    // error, checks that the builder leaves to this handler.
                    if (Utils.isEmpty(newJson) || !isReadyForStaticsSetup()) {
                        return;
                    }
                    if (!isFromMaster) {
                        // Type "ip" with no contype: a new static connection replaces whatever
                        // IPv4 connection already sits on this interface.
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic))) {
                    newJson = createDynIpJson(0);
                    // Equal DNS servers only raise a layout error in getDynamicIp, so the handler
                    // stops here.
                    if (primarydnsDynTxtInputLayout.isErrorEnabled()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static_ipv6))) {
                    newJson = createStaticIpV6();
                    if (!isFromMaster) {
                        // IPv6 uses the contype too, so a static IPv6 connection replaces only a
                        // static IPv6 one on the same interface.
                        jsonForDeleting = checkConnectionExistenceByType("ipv6", "staticv6", iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic_ipv6))) {
                    newJson = createDynamicIpV6();
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ipv6", "dynamicv6", iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe_ipv6))) {
                    // The PPPoE, PPPoE IPv6, dual, 3G and LTE types skip the replace check.
                    newJson = createPPPoeV6OrPPPoeDual(false);
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoedual))) {
                    newJson = createPPPoeV6OrPPPoeDual(true);
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statpptp))) {
                    newJson = createPPTPStaticIpOrL2tpJson(false);
                    if (Utils.isEmpty(newJson) || !isReadyForStaticsSetup()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpptp))) {
                    newJson = createPPTPDynIpOrL2tpJson(false);
                    if (primarydnsDynTxtInputLayout.isErrorEnabled()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statpppoe))) {
                    // The PPP half goes in extraJson and must build first; a failure stops before
                    // the IP half is built.
                    extraJson = createPPPoeJson(1);
                    if (Utils.isEmpty(extraJson)) {
                        return;
                    }
                    // newJson holds the IP half; Saving writes newJson before extraJson.
                    newJson = createStatIpJson(1);
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpppoe))) {
                    extraJson = createPPPoeJson(2);
                    if (Utils.isEmpty(extraJson)) {
                        return;
                    }
                    newJson = createDynIpJson(1);
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._statl2tp))) {
                    newJson = createPPTPStaticIpOrL2tpJson(true);
                    if (Utils.isEmpty(newJson) || !isReadyForStaticsSetup()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynl2tp))) {
                    newJson = createPPTPDynIpOrL2tpJson(true);
                    if (primarydnsDynTxtInputLayout.isErrorEnabled()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._3g))) {
                    newJson = create3GJson();
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._lte))) {
                    newJson = createLteJson();
                }

                // Nothing happens while the MTU shows an error or newJson is empty; the messages
                // are already on screen.
                if (!mtuTxtInputLayout.isErrorEnabled() && !Utils.isEmpty(newJson)) {
                    if (isFromMaster) {
                        // The wizard does not write now; the JSON goes into the bundle for the
                        // later steps.
                        masterBundel.putString("wan_1", newJson);
                        if (!Utils.isEmpty(extraJson)) {
                            masterBundel.putString("wan_extra_1", extraJson);
                        }
                        masterBundel.putBoolean("is_5g_supported", isSupported5g);
                        // Next step: LAN if need_lan, else Wi-Fi if need_wifi, else the password
                        // screen.
                        if (masterBundel.getBoolean("need_lan")) {
                            LanInManualMasterFragment lanFragment = new LanInManualMasterFragment();
                            lanFragment.setArguments(masterBundel);
                            mainActivity.pushFragment(lanFragment);
                        } else if (masterBundel.getBoolean("need_wifi")) {
                            WiFiSetupFragment wiFiSetupFragment = new WiFiSetupFragment();
                            wiFiSetupFragment.setArguments(masterBundel);
                            mainActivity.pushFragment(wiFiSetupFragment);
                        } else {
                            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                            changePasswordFragment.setArguments(masterBundel);
                            mainActivity.pushFragment(changePasswordFragment);
                        }
                    } else if (!Utils.isEmpty(jsonForDeleting)) {
                        buildMessageDialog(res.getString(R.string.dialog_saving_new_wan_conn),
                                1, newJson, extraJson, jsonForDeleting);
                    } else {
                        new Saving(newJson, extraJson, jsonForDeleting,
                                res.getString(R.string.saving)).execute();
                    }
                }
            }
        });
        // The delete button is shown only when editing; the branch is wrapped in the same
        // one-element JSON array format.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currWanConn != null) {
                    String connIface = "[\"" + currWanConn.getIfaceBranch() + "\"]";
                    new DeleteWanTask(connIface).execute();
                }
            }
        });
    }

    /**
     * Checks that the primary DNS has no error and that neither the static IP address
     * nor the gateway is the network or broadcast address of the subnet.
     *
     * @return true if the static settings can be saved
     */
    private boolean isReadyForStaticsSetup() {
        boolean isReady = false;
        if (!primarydnsTxtInputLayout.isErrorEnabled()) {
            if (checkIsReservedIp(ipAddressStatEdit.getText().toString(), netmaskAutoComplete.getText().toString(),
                    ipAddressStatEdit.getText().toString())) {
                ipAddressTxtInputLayout.setErrorEnabled(true);
                ipAddressTxtInputLayout.setError("");
                ipAddressTxtInputLayout.setError(res.getString(R.string.error_reserved_ip));
            } else if (checkIsReservedIp(ipAddressStatEdit.getText().toString(), netmaskAutoComplete.getText().toString(),
                    gatewayEdit.getText().toString())) {
                // The gateway is tested against the subnet of the entered IP and mask in the same
                // way.
                gatewayIpTxtInputLayout.setErrorEnabled(true);
                gatewayIpTxtInputLayout.setError("");
                gatewayIpTxtInputLayout.setError(res.getString(R.string.error_reserved_ip));
            } else {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * @return true if ipForCheck is the network or broadcast address of the subnet given by ipAddr and mask
     */
    private boolean checkIsReservedIp(String ipAddr, String mask, String ipForCheck) {
        return (Validator.isNetworkIp(ipAddr, mask, ipForCheck) ||
                Validator.isBroadcastIp(ipAddr, mask, ipForCheck));
    }

    /**
     * Builds LTE JSON: the dynamic-IP fields plus modem mode, APN and optional login. For a new
     * connection, port and interface come from the last interface of type "lte" in ifacesInfoList.
     * Returns "" on failure.
     */
    private String createLteJson() {
        String newJson = "";
        LteGlobal lteGlobal = new LteGlobal();
        getDynamicIp(lteGlobal);
        // is3gOr4g true skips the MTU and MAC, since the form hides the ethernet section for this
        // type.
        getGeneralInfo(lteGlobal, true);
        if (isNewConn) {
            lteGlobal.setIfaceBranch("create");
        } else {
            lteGlobal.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        lteGlobal.setContype("lte");
        if (isNewConn) {
            for (IfaceInfo ifo : ifacesInfoList) {
                if (ifo.getIfaceType().equals("lte")) {
                    lteGlobal.setPort(ifo.getIfacePort());
                    lteGlobal.setIface(ifo.getIfaceKey());
                }
            }
        }

        // APN, username and password are set only when non-empty, so blank fields keep the
        // object's defaults.
        if (!Utils.isEmpty(apnLteEdit.getText().toString())) {
            lteGlobal.setApn(apnLteEdit.getText().toString());
        }
        lteGlobal.setSetPass(setLoginPassLteChb.isChecked());
        if (!Utils.isEmpty(usernameLteEdit.getText().toString())) {
            lteGlobal.setUsername(usernameLteEdit.getText().toString());
        }
        if (!Utils.isEmpty(passwordLteEdit.getText().toString())) {
            lteGlobal.setPassword(passwordLteEdit.getText().toString());
        }

        // The text follows usbModemListwith4g. Example: "4g" gives 4, "3g" 3, "2g" 2, and "auto"
        // falls to 1.
        String modeStr = spinnerUsbModem.getSelectedItem().toString();
        int mode;
        switch (modeStr) {
            case "4g":
                mode = 4;
                break;
            case "3g":
                mode = 3;
                break;
            case "2g":
                mode = 2;
                break;
            default:
                mode = 1;
                break;
        }
        lteGlobal.setMode(mode);

        // These lines overwrite isFilled, so it ends up true exactly when the name is non-empty,
        // whatever getDynamicIp and getGeneralInfo set.
        isFilled = !Utils.isEmpty(nameEdit.getText().toString()) ? true : false;
        if ((Utils.isEmpty(nameEdit.getText().toString())) ||
                (Utils.isEmpty(nameEdit.getText().toString()) && !obtainsDNSAutoDynChb.isChecked())) {
            isFilled = false;
        }

        // DNS checks follow the dynamic-IP rules, so automatic DNS skips them.
        if (isFilled) {
            boolean isOnlySpaces = isOnlySpacesInDynamicIp(lteGlobal.getObtainsAuto(), lteGlobal.getDns_prim(), lteGlobal.getDns_sec());
            if (!isOnlySpaces) {
                isValidIp = isValidIpForDynamicIp(lteGlobal.getObtainsAuto(), lteGlobal.getDns_prim(), lteGlobal.getDns_sec());
                if (isValidIp) {
                    if (isFromMaster) {
                        lteGlobal.setIface("@any@");
                    }
                    newJson = InitLteJson.init(lteGlobal);
                } else {
                    Toast.makeText(mainActivity,
                            res.getString(R.string.error_wan_dyn_dns), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mainActivity,
                        res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mainActivity,
                    res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return newJson;
    }

    /**
     * Builds 3G JSON through getPPPoe on a Global3G. The dial number is required, and the mode
     * comes from usbModemList. Returns null when getPPPoe stops on a password mismatch and "" on
     * other failures; there is no IP format check.
     */
    private String create3GJson() {
        isFilled = true;
        String newJson = "";
        Global3G conn3g = new Global3G();
        if (getPPPoe(conn3g) != null) {
            getGeneralInfo(conn3g, true);
            conn3g.setContype("3g");
            if (isNewConn) {
                // For a new connection, port and interface come from the last interface of type
                // "3g".
                for (IfaceInfo ifo : ifacesInfoList) {
                    if (ifo.getIfaceType().equals("3g")) {
                        conn3g.setPort(ifo.getIfacePort());
                        conn3g.setIface(ifo.getIfaceKey());
                    }
                }
            }

            // getPPPoe treats the dial number as optional, so it is required here.
            if (Utils.isEmpty(dialNumberEdit.getText().toString())) {
                dialNumberTxtInputLayout.setErrorEnabled(true);
                dialNumberTxtInputLayout.setError("");
                dialNumberTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                isFilled = false;
            } else {
                dialNumberTxtInputLayout.setErrorEnabled(false);
            }
            // Example: "3g" gives 3, "2g" 2, and "auto" falls to 1; setView maps these back to
            // positions.
            String modeStr = spinnerUsbModem.getSelectedItem().toString();
            int mode;
            switch (modeStr) {
                case "3g":
                    mode = 3;
                    break;
                case "2g":
                    mode = 2;
                    break;
                default:
                    mode = 1;
                    break;
            }
            conn3g.setMode(mode);
            if (isNewConn) {
                conn3g.setIfaceBranch("create");
            } else {
                conn3g.setIfaceBranch(currWanConn.getIfaceBranch());
            }
            if (isFilled) {
                // Username or password errors leave newJson "" without a toast.
                if (!pppUsernameTxtInputLayout.isErrorEnabled() &&
                        (passwordLayout.getVisibility() == View.GONE ||
                                !pppPasswordTxtInputLayout.isErrorEnabled())) {
                    if (isFromMaster) {
                        conn3g.setIface("@any@");
                    }
                    newJson = Init3GConnJson.init(conn3g);
                }
            } else {
                Toast.makeText(mainActivity,
                        res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
            }
        } else {
            newJson = null;
        }

        return newJson;
    }

    /**
     * Shows the form sections that match the selected connection type and attaches the
     * matching field validators.
     */
    private void connTypeSpinnerItemSelectedListener(int position) {
        // The fields are refilled before the sections change, so the selected type's default name
        // or stored values are present once shown.
        if (isNewConn) {
            setDefaultView();
        }else{
            setView();
        }
        // The "select" entry hides every section and the Save button.
        if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string.select_conn))){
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
            // PPPoE shows the PPP section with its static-address field and keeps the IGMP row
            // hidden.
            generalSettings.setVisibility(View.VISIBLE);
            ethernetLayout.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            miscellaneousLayout.setVisibility(View.VISIBLE);
            pppLayout.setVisibility(View.VISIBLE);
            statIpAddressLayout.setVisibility(View.VISIBLE);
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
            // Each branch resets isValidIp so that a leftover false from the previous type does
            // not block this one.
            isValidIp = true;
            // addTextChangedListener adds to the existing watchers, so each visit to a branch
            // attaches another watcher to these fields, and all of them write isValidIp.
            validationForEdittextIP(pppStatIpAddressEdit);
            // For new connections the port list is reloaded here, since the 3G and LTE branches
            // replace it with USB ports.
            if (isNewConn) {
                initIfaceSpinner(ifacesPorts,spinnerIface);
            }



        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._static))){
                // Static IPv4 turns IGMP on by default for new connections, then lets
                // checkIGMPOption uncheck and lock it if another connection holds IGMP.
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
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                // This runs after the default is set so that a conflict can override it.
                checkIGMPOption();
                isValidIp = true;
                validationForEdittextIP(ipAddressStatEdit);
                validationForEdittextIP(primDnsServStatEdit);
                validationForEdittextIP(secondDnsServStatEdit);
                validationForEdittextIP(gatewayEdit);
                validationForEdittextNetMask();


        }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._dynamic))){
                // Dynamic IPv4 follows the static IGMP handling and validates only the manual DNS
                // fields.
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
                // Static IPv6 hides NAT and IGMP. Its address field gets its own watcher with a
                // CIDR check; the other fields use the plain IPv6 watcher.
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
                    enableIgmpChb.setChecked(true);
                    initIfaceSpinner(ifacesPorts,spinnerIface);
                }
                isValidIp = true;
                ipv6AddressStatEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Unlike the shared helpers, an empty address is also passed to the CIDR
                        // check here instead of counting as valid.
                        String ipv6 = ipv6AddressStatEdit.getText().toString();
                        if (!Validator.isIpv6AddressWithCIDR(ipv6)) {
                            ipv6AddressStatEdit.setTextColor(Color.RED);
                            isValidIp = false;
                        } else {
                            ipv6AddressStatEdit.setTextColor(Color.BLACK);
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
                // Dynamic IPv6 validates the gateway and DNS fields of the dynamic IPv6 section.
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
                // PPPoE over IPv6 shows the PPP section without its static IPv4 field, and hides
                // NAT and IGMP.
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
                // Dual stack shows both the IPv4 static PPP field and the IPv6 section. IGMP
                // starts off for new connections and is still subject to checkIGMPOption.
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
                // Static PPTP or L2TP shows the PPP, static IP, encryption, auto-connect and
                // mixed-switch sections. The service field is relabelled as the VPN server and
                // checked as an IP or host name.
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
                // Dynamic PPTP or L2TP matches the static variant with the dynamic IP section
                // instead of the static one.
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
                // Static plus PPPoE shows the PPP section, the static IP section and the mixed
                // switches, because Save builds two connections from this form.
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
                // Dynamic plus PPPoE is the dynamic counterpart of the branch above.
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
                // 3G hides the ethernet section, relabels the service field as APN, and shows the
                // dial number and extra options. The modem spinner is reset to the list without
                // 4g.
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
                lteLayout.setVisibility(View.GONE);
                if (isNewConn) {
                    // New 3G connections pick from the non-ethernet ports.
                    initIfaceSpinner(ifacesPortsUsb,spinnerIface);
                }
                initIfaceSpinner(usbModemList,spinnerUsbModem);
            }else if (connTypes.get(position).equalsIgnoreCase(res.getString(R.string._lte))) {
                // LTE uses the dynamic IP section for DNS plus the LTE section. The modem spinner
                // gets the list with 4g, so setLteView's positions line up.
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
                validationForEdittextIP(primDnsServDynEdit);
                validationForEdittextIP(secondDnsServDynEdit);

            }
        }

    /**
     * Binds any string list to any spinner; despite the name it is also used for the modem
     * spinner. An empty list leaves the previous adapter in place.
     */
    private void initIfaceSpinner(ArrayList<String> list, Spinner spinnerName) {
        if (!Utils.isEmpty(list)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerName.setAdapter(adapter);
        }
    }

    /**
     * When editing, selects the label that matches the stored contype. statpppoe and dynpppoe come
     * in two parts: the part of type "ip" opens as static or dynamic, and the other part as PPPoE.
     */
    private void setSelectionToConTypeSpinner() {
        if (!isNewConn) {
            int selectionId = 0;
            switch (currWanConn.getContype()) {
                case "dynamic":
                    // indexOf gives -1 when the label is missing from connTypes, for example an
                    // IPv6 type when hasIpV6 is false.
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
                // An unknown contype keeps position 0, the "select" entry.
                default:
                    break;
            }
            spinnerConnType.setSelection(selectionId);
        }
    }

	/**
	 * Watches one IPv4 field and writes the shared isValidIp. An empty field counts as valid, an
	 * invalid one turns red, and the create* methods later read or replace the flag.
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
	 * Like validationForEdittextIP, but accepts an IP address or a host name, as judged by
	 * Validator.isValidIPFQDN; used for the VPN server field.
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
	 * IPv6 variant; the address must pass Validator.isIpv6Address, and an empty field counts as
	 * valid.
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
	 * Accepts the password when authentication is off, when it is empty, or when it has at least 5
	 * characters. Example: "abcd" fails with a toast and "abcde" passes.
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
	 * The order here sets the spinner positions, with the "select" entry at 0. The four IPv6 types
	 * are added when hasIpV6 is true. Outside the wizard, the 3G and LTE labels are added once for
	 * every interface of that type, so two 3G interfaces add the label twice.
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

	/**
	 * The position of each entry is what getPPPoe stores as the algorithm, from 0 for auto to 4
	 * for ms_chap_v2.
	 */
	public void getAlgorithmsListForSpinner() {
        algorithms = new ArrayList<>();
        algorithms.add(res.getString(R.string.auto));
        algorithms.add(res.getString(R.string.pap));
        algorithms.add(res.getString(R.string.chap));
        algorithms.add(res.getString(R.string.ms_chap));
        algorithms.add(res.getString(R.string.ms_chap_v2));
	}

    /**
     * Prefix for the default name in setDefaultView; the "select" entry and unknown labels give
     * "".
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
     * Builds the MAC spinner entries: the device's own LAN entry first, then the neighbours
     * reported by the daemon for request code 187 as objects with ip, mac and hostname. A parse
     * error stops the loop and keeps the entries added before it.
     */
    private void getMacesListForSpinner() {
        neighbours = new ArrayList<>();
        if (currNetwork != null) {
            neighbours.add(currNetwork);
        }
        String js;
        // A network read, which is why this runs inside LoadView.doInBackground.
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

    /**
     * The order must match the switch in getDynamicIpV6 and the positions in
     * setDynamicIpv6ConnView.
     */
    private void getIpv6ListForSpinner() {
        ipv6List = new ArrayList<>();
        ipv6List.add(res.getString(R.string.automatically));
        ipv6List.add(res.getString(R.string.by_slaac));
        ipv6List.add(res.getString(R.string.ipv6_by_dhcpv6));
        ipv6List.add(res.getString(R.string.get_only_dhcp_pd));
    }

    /**
     * The position of each entry is the value getPPPoe stores as the encryption.
     */
    private void getEncryptListForSpinner() {
        encryptList = new ArrayList<>();
        encryptList.add(res.getString(R.string.no_encrypt));
        encryptList.add(res.getString(R.string.mppe_40_bit));
        encryptList.add(res.getString(R.string.mppe_128_bit));
        encryptList.add(res.getString(R.string.mppe_40_128_bit));
    }

    /**
     * Falls back to 1500 without existing connections; otherwise the first connection's MTU, which
     * setDefaultView also checks for emptiness.
     */
    private String getMtu() {
        return Utils.isEmpty(existingWanConns) ? "1500" : existingWanConns.get(0).getMtu();
    }

    /**
     * Reads request code 35 from the daemon and reports true exactly when the response is a JSON
     * object with a "5G_mbssid" array. An empty or unparseable response gives false.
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

    /**
     * Splits ports by interface type. Ethernet ports go to ifacesPorts as they come, and every
     * other port goes once into ifacesPortsUsb. It needs ifacesInfoList, so getInterfacesInfo must
     * run first.
     */
    private void getIfacesPorts() {
        ifacesPorts = new ArrayList<>();
        ifacesPortsUsb = new ArrayList<>();
        for (IfaceInfo ifaceInfo : ifacesInfoList) {
            if (ifaceInfo.getIfaceType().equals("ethernet")) {
                ifacesPorts.add(ifaceInfo.getIfacePort());
            } else if (!ifacesPortsUsb.contains(ifaceInfo.getIfacePort())) {
                ifacesPortsUsb.add(ifaceInfo.getIfacePort());
            }
        }
    }

    /**
     * These texts are matched literally by the mode switches in create3GJson and createLteJson, so
     * changing a label changes the mode that is saved.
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

    /**
     * Restores the menu icon and the drawer click, whatever way the user leaves the fragment.
     */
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

    /**
     * Deletes the edited connection on the daemon, then calls CallRPCSimple(20) and pops the
     * fragment. The progress dialog can be cancelled, but that does not stop the task.
     */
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
            // jsonForDeleting is the one-element branch array built by the delete button.
            if (!Utils.isEmpty(jsonForDeleting)) {
                dcc.deleteOnDaemonEx(username, password, ipAddress, 1, jsonForDeleting);
                try {
                    // A one-second pause separates the delete from the following call.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            dcc.CallRPCSimple(20);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            removing.dismiss();
            mainActivity.popFragment();

        }
    }

    /**
     * Writes newJson, then extraJson, then deletes the replaced branch, with a one-second pause
     * after each step, and finishes with CallRPCSimple(20). Nothing is written when the
     * reachability read returns nothing; the user is then sent to the main screen.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        /**
         * Set in doInBackground and read in onPostExecute, which runs on the UI thread.
         */
        private boolean isConnectedWithDevice;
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
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A non-empty response to request code 1 is taken as proof that the device is
            // reachable.
            String jsonForCheckingConnectionWithDevice = dcc.readFromDaemon(username, password, ipAddress, 1);
            if (!Utils.isEmpty(jsonForCheckingConnectionWithDevice)) {
                isConnectedWithDevice = true;

                if (!Utils.isEmpty(newJson)) {
                    dcc.writeToDaemonEx(username, password, ipAddress, 1, newJson);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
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


                // The old branch is deleted after the new connection has been written.
                if (!Utils.isEmpty(jsonForDeleting)) {
                    dcc.deleteOnDaemonEx(username, password, ipAddress, 1, jsonForDeleting);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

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
            // After a successful save the form is popped; otherwise the main screen is pushed with
            // a no-connection message.
            if (isConnectedWithDevice) {
                mainActivity.popFragment();
            } else {
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

	/*
	 * Fetches device data in the background, then sets up the form's
	 * spinners, listeners and enabled states on the UI thread.
	 */
	private class LoadView extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown on the UI thread in onPreExecute and dismissed in onPostExecute on both paths.
		 */
		private CustomProgressDialog loadingProgress = null;
		/**
		 * Written in doInBackground and read in onPostExecute.
		 */
		private boolean isConnectedToDevice;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
			this.loadingProgress.setCancelable(true);
			this.loadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The same request code 1 response serves as the reachability check and as the source
			// for the interface and LAN DHCP data.
			final String jsonForCheckingConnectionWithDevice = dcc.readFromDaemon(username, password, ipAddress, 1);
			
			if (!Utils.isEmpty(jsonForCheckingConnectionWithDevice)) {
				this.isConnectedToDevice = true;
				getUsbModemList();
				// Must come before getConnTypesListForSpinner and getIfacesPorts, which both read
				// ifacesInfoList.
				getInterfacesInfo(jsonForCheckingConnectionWithDevice);
				getConnTypesListForSpinner();
				getIfacesPorts();
				// Must come before getMacesListForSpinner so that currNetwork is ready to head the
				// MAC list.
				getDhcpdInfo(jsonForCheckingConnectionWithDevice);
				getAlgorithmsListForSpinner();
				getMacesListForSpinner();
				getIpv6ListForSpinner();
				getEncryptListForSpinner();
				getNetMaskList();
				// 5 GHz support matters only for the wizard's later Wi-Fi step, so it is read only
				// there.
				if (isFromMaster) {
					isSupported5g = is5GSupported();
				}				
			} else {
				this.isConnectedToDevice = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without a device response, no spinners or listeners are set up and the user is sent
			// to the main screen.
			if (!this.isConnectedToDevice) {
				this.loadingProgress.dismiss();
				mainActivity.pushFragment(new MainScreenFragment());
				Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
			} else {
				// Adapters must be set before the listeners, because the selection listeners read
				// the selected items.
				initSpinners();
				initCheckBoxListener();
				initSpinnersSelectedListener();
				initButtonsSelectedListener();

				// A new connection may choose its type, port and name. When editing, these three
				// are locked and the delete button is shown.
				if (isNewConn) {
					deleteBtn.setVisibility(View.INVISIBLE);
					spinnerConnType.setClickable(true);
					spinnerConnType.setFocusable(true);
					spinnerConnType.setEnabled(true);
					spinnerIface.setClickable(true);
					spinnerIface.setFocusable(true);
					spinnerIface.setEnabled(true);
					nameEdit.setFocusable(true);
					nameEdit.setEnabled(true);
				} else {
					deleteBtn.setVisibility(View.VISIBLE);
					saveBtn.setVisibility(View.VISIBLE);
					spinnerConnType.setClickable(false);
					spinnerConnType.setFocusable(false);
					spinnerConnType.setEnabled(false);
					spinnerIface.setClickable(false);
					spinnerIface.setFocusable(false);
					spinnerIface.setEnabled(false);
					nameEdit.setFocusable(false);
					nameEdit.setEnabled(false);
				}

				// Brings the dynamic DNS fields in line with the switch, whatever state the layout
				// started in.
				if (obtainsDNSAutoDynChb.isChecked()) {
					primDnsServDynEdit.setEnabled(false);
					secondDnsServDynEdit.setEnabled(false);
				} else {
					primDnsServDynEdit.setEnabled(true);
					secondDnsServDynEdit.setEnabled(true);
				}
				this.loadingProgress.dismiss();
			}
		}
	}
}
