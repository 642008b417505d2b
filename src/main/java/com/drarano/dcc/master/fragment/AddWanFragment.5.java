package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.InitDynamicPPTPConnJson;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

/**
 * Form for creating or editing a WAN connection. isNewConn selects create versus edit, and
 * isFromMaster selects the master flow.
 */
public class AddWanFragment extends BaseFragment {

    private boolean isFromMaster;
    private boolean isNewConn;
    private boolean isFilled;
    /**
     * Starts true and is recomputed by each validation pass.
     */
    private boolean isValidIp = true;

    private WanConnGeneral currWanConn;
    private ArrayList<WanConnGeneral> existingWanConns;

    private LinearLayout generalSettings, encryptLayout, lteLayout, lcpLayout, saveBtn,
            deleteBtn, pppDebugLayout, dynamicServersLayout, enableIGMPLayout,
            connectAutoLayout, pppIpExtensionLayout, isolateConnLayout, enableRipLayout,
            natLayout, passwordLayout, lteLoginPassLayout;

    private CardView ethernetLayout, pppLayout, miscellaneousLayout, iPLayout,
            iPDynLayout, dynamicIpv6Layout, miscellaneousForMixedConnsLayout;

    private EditText confirmPasswordEdit, maxIdleTimeEdit, lcpFailsEdit, lcpIntervalEdit,
            pppMtuEdit, mtuEdit, serviceNameEdit, extraOptionsEdit, nameEdit, passwordEditPPP,
            primDnsServV6StatForDynEdit, secondDnsServV6StatForDynEdit, dialNumberEdit,
            primDnsServStatEdit, secondDnsServStatEdit, ipAddressStatEdit, gatewayEdit, hostEdit,
            primDnsServDynEdit, secondDnsServDynEdit, ipv6AddressStatEdit, gatewayipV6StatEdit, secondDnsServV6StatEdit,
            primDnsServV6StatEdit, pppStatIpAddressEdit, apnLteEdit, passwordLteEdit;

    private SwitchCompat dialOnDemandChb, enableChb, pppIpExtensionChb, isolateConnChb, enableIgmpChb, enableRipChb, keepAliveChb,
            natChb, firewallChb, pingChb, extraEnableRipChb, extraEnableIgmpChb, extraNatChb, extraFirewallChb, extraPingChb,
            extraIsolateConnChb, obtainsDNSAutoDynChb, obtainsDNSAutoDynV6Chb, pppDebugChb, slaacChb, autoConnChb, noAuthorizationChb,
            setLoginPassLteChb;

    private Spinner spinnerConnType, spinnerIface, spinnerAlgorithms, spinnerEncrypt;

    private TextInputLayout dialNumberTxtInputLayout, serviceNameTxtInputLayout, maxIdleTxtInputLayout, lcpFailsTxtInputLayout,
            lcpIntervalTxtInputLayout, pppPasswordTxtInputLayout, mtuTxtInputLayout, pppUsernameTxtInputLayout, nameTxtInputLayout,
            primarydnsTxtInputLayout, pppConfirmPasswordTxtInputLayout,
            primarydnsDynTxtInputLayout, ipAddressTxtInputLayout, netmaskTxtInputLayout, gatewayIpTxtInputLayout,
            extraOptionsLayout, pppMtuTxtInputLayout, secondarydnsDynTxtInputLayout, ipv6StatTxtInputLayout, gatwayStatIpv6TxtInputLayout;

    private AutoCompleteTextView netmaskAutoComplete;

    private TextView igmpMessageTxt, igmpMessageForMixedTxt, saveBtnTxt;

    /**
     * Has three outcomes the caller must tell apart: null when getPPPoe rejects the PPP part, an
     * empty string when any later check fails, and the built JSON only when every check passes.
     */
    @Nullable
    private String createPPTPDynIpOrL2tpJson(boolean isForL2tp) {

        // Reset on every build. The field checks below clear it when a required value is missing.
        isFilled = true;
        String newJson = "";
        PPTPDynIpGlobal pptpdyn = new PPTPDynIpGlobal();
        DynamicIPGlobal dynamicIP = new DynamicIPGlobal();
        getDynamicIp(dynamicIP);

        PPPOEGlobal pppoe = new PPPOEGlobal();
        if (getPPPoe(pppoe) == null) {
            return null;
        }

        // Must run before the name assignments below, because a new connection builds both
        // sub-interface names from pptpdyn.getName().
        getGeneralInfo(pptpdyn, false);
        getExtraInfoForMixedConn(dynamicIP);

        pptpdyn.setDynamicIP(dynamicIP);
        pptpdyn.setPppoe(pppoe);

        // Set after getGeneralInfo, so these values win over anything it wrote to the same fields.
        if (isForL2tp) {
            pptpdyn.setContype("dynl2tp");
            pptpdyn.setType("l2tp");
        } else {
            pptpdyn.setContype("dynpptp");
            pptpdyn.setType("pptp");
        }

        // An empty service name marks the form incomplete. The IP checks here only run when it is
        // present.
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

            // The dynamic-IP half is named after the connection plus a suffix, so a connection
            // named "wan1" gets "wan1_dyn", and the PPP half keeps "wan1".
            dynamicIP.setName(pptpdyn.getName() + "_dyn");
            pppoe.setName(pptpdyn.getName());

        } else {
            // When editing, currWanConn must be a PPTPDynIpGlobal or these casts throw. The
            // existing sub-interface names and branches are reused so the saved JSON still refers
            // to the same interfaces.
            dynamicIP.setName(((PPTPDynIpGlobal) currWanConn).getDynamicIP().getName());
            pppoe.setName(((PPTPDynIpGlobal) currWanConn).getPppoe().getName());
            dynamicIP.setIfaceBranch(((PPTPDynIpGlobal) currWanConn).getDynamicIP().getIfaceBranch());
            pppoe.setIfaceBranch(((PPTPDynIpGlobal) currWanConn).getPppoe().getIfaceBranch());
        }

        if (isFilled) {
            // A username error ends the build with an empty string and no toast, since the field
            // itself already shows the error.
            if (!pppUsernameTxtInputLayout.isErrorEnabled()) {
                // The password error only counts while the password block is shown; a hidden
                // password layout never blocks saving.
                if (!(passwordLayout.getVisibility() == View.GONE) && pppPasswordTxtInputLayout.isErrorEnabled()) {
                    return newJson;
                }
                boolean isOnlySpaces = isOnlySpacesInDynamicIp(dynamicIP.getObtainsAuto(), dynamicIP.getDns_prim(), dynamicIP.getDns_sec());
                if (!isOnlySpaces) {
                    // The static IP address of the PPP part may be left empty
                    isValidIp = isValidIpForDynamicIp(dynamicIP.getObtainsAuto(), dynamicIP.getDns_prim(), dynamicIP.getDns_sec())
                            && Validator.isValidIPFQDN(pppoe.getService())
                            && (Validator.isValidIP(pppoe.getStatIPAddress()) || Utils.isEmpty(pppoe.getStatIPAddress()));
                    if (isValidIp) {
                        // In the master flow the interface is not fixed, so the connection is
                        // bound to "@any@" instead of the chosen one.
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
            // Only an incomplete form reaches this toast; invalid addresses and spaces are
            // reported by their own toasts above.
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }
        return newJson;
    }

    /**
     * A modal confirm dialog. It cannot be cancelled by back or an outside tap, so only the two
     * buttons close it.
     */
    private void buildMessageDialog(String message, int connectionExists, String json, String newJson, String jsonForDeleting) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);

        TextView text = dialog.findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);

        LinearLayout okBtn = dialog.findViewById(R.id.fw_update_ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving starts only when connectionExists is exactly 1 and there is JSON to send;
                // any other value just closes the dialog.
                if ((connectionExists == 1) && !Utils.isEmpty(json)) {
                    new Saving(json, newJson, jsonForDeleting, res.getString(R.string.saving)).execute();
                }
                dialog.dismiss();
            }
        });
        LinearLayout cancelBtn = dialog.findViewById(R.id.fw_update_cancel_btn);
        // The cancel button in this layout is shown explicitly so the user can back out without
        // saving.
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
        if (isNewConn) {
            // existingWanConns must be set before a new connection is checked.
            for (int i = 0; i < existingWanConns.size(); i++) {
                WanConnGeneral conn = existingWanConns.get(i);
                if ((conn.getType().equals(type)) && (conn.getIface().equals(iface))) {
                    // An empty contype matches on type and interface alone; otherwise contype must
                    // match too.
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
     * Needs the fragment view to be inflated already, since every lookup goes through view.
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
        // Suggestions appear after the first typed character.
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

        // In the master flow the save button reads "next" instead of its usual label.
        if (isFromMaster) {
            saveBtnTxt.setText(R.string.next);
        }
    }
}
