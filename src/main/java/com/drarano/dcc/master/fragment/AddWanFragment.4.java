package com.drarano.dcc.master.fragment;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.DynamicIPv6Global;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPPOEv6Global;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;
import com.drarano.dcc.master.data.StaticIpV6Global;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.InitDynamicIPConnJson;
import com.drarano.dcc.utils.InitDynamicIPV6ConnJson;
import com.drarano.dcc.utils.InitPPPOEV6ConnJson;
import com.drarano.dcc.utils.InitStaticIPV6ConnJson;
import com.drarano.dcc.utils.InitStaticPPTPConnJson;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWanFragment extends BaseFragment {

    private EditText vendorEdit;
    private EditText hostEdit;
    private String dns_prim = "";
    private String dns_sec = "";

    private boolean isFromMaster;
    private boolean isNewConn;

    private NeighbourNetInfo currNetwork;
    private WanConnGeneral currWanConn;
    private EditText statIpv6gatewayAddressForDynEdit;
    private EditText primDnsServV6StatForDynEdit;
    private EditText secondDnsServV6StatForDynEdit;
    private EditText primDnsServDynEdit;
    private EditText secondDnsServDynEdit;
    private SwitchCompat obtainsDNSAutoDynChb;
    private EditText serviceNameEdit;
    private SwitchCompat extraIsolateConnChb;
    private SwitchCompat extraEnableRipChb;
    private SwitchCompat extraEnableIgmpChb;
    private SwitchCompat extraNatChb;
    private SwitchCompat extraFirewallChb;
    private SwitchCompat extraPingChb;
    private Spinner spinnerGetIpv6;
    private SwitchCompat obtainsDNSAutoDynV6Chb;
    private SwitchCompat slaacChb;
    private TextInputLayout pppUsernameTxtInputLayout;
    private TextInputLayout pppPasswordTxtInputLayout;
    private LinearLayout passwordLayout;
    private TextInputLayout serviceNameTxtInputLayout;
    private TextInputLayout primarydnsDynTxtInputLayout;
    private TextInputLayout gatwayStatIpv6TxtInputLayout;
    private TextInputLayout ipv6StatTxtInputLayout;
    private TextInputLayout statIpv6GatewayTxtInputLayout;
    private EditText primDnsServV6StatEdit;
    private EditText secondDnsServV6StatEdit;

    private boolean isValidIp = true;

    private EditText gatewayipV6StatEdit;
    private EditText ipv6AddressStatEdit;
    private boolean isFilled;



    /**
     * Builds the static IPv6 WAN request. Returns "" when a required field is empty, a field holds
     * only spaces, or an address fails validation; each case shows a toast.
     */
    private String createStaticIpV6() {
        // Reset on every call, because the field checks below only ever clear it.
        isFilled = true;
        String newJson = "";
        StaticIpV6Global staticIpV6 = new StaticIpV6Global();


        getGeneralInfo(staticIpV6, false);
        staticIpV6.setContype("staticv6");
        staticIpV6.setType("ipv6");

        String dns_primV6 = primDnsServV6StatEdit.getText().toString();
        String dns_secV6 = secondDnsServV6StatEdit.getText().toString();
        String ipStatV6 = "";
        // The address and the gateway are both required. An empty one marks its input layout with
        // an error and blocks the request.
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
        // A bare address is sent as a single-host prefix, so "2001:db8::1" becomes
        // "2001:db8::1/128". If the address is empty, isFilled is already false and no json is
        // built.
        if (!LanFieldsValidator.isIpv6WithCIDR(ipStatV6)) {
            ipStatV6 = ipStatV6 + "/128";
        }
        staticIpV6.setIpV6(ipStatV6);
        staticIpV6.setGwipV6(gwipV6);
        staticIpV6.setDns_primV6(dns_primV6);
        staticIpV6.setDns_secV6(dns_secV6);
        // A new connection is sent with branch "create". An edit reuses the branch of currWanConn,
        // which must then be non-null.
        if (isNewConn) {
            staticIpV6.setIfaceBranch("create");
        } else {
            staticIpV6.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            if (!isOnlySpacesInStaticIpv6(staticIpV6.getIpV6(), staticIpV6.getGwipV6(), staticIpV6.getDns_primV6(), staticIpV6.getDns_secV6())) {
                isValidIp = isValidIpForStaticIpv6(staticIpV6.getIpV6(), staticIpV6.getGwipV6(), staticIpV6.getDns_primV6(), staticIpV6.getDns_secV6());
                if (isValidIp) {
                    // Connections created from the master screen are bound to "@any@" rather than
                    // to a chosen interface.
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
        // Reads the LAN iface entry, its MAC and its dhcpd block. If any of these is missing, it
        // returns after currNetwork has already been replaced.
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

                currNetwork.setMac(jsBr0.getString("mac"));
                jsObj = jsBr0.getJSONObject("services")
                        .getJSONObject(lanIface);
                js = jsObj.getJSONObject("dhcpd");

            } catch (JSONException e) {
                return;
            }

            // dns_prim, dns_sec and the LAN ip are each optional. A missing key leaves the earlier
            // value in place.
            try {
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

    /**
     * Copies the six extra switches onto the given connection. Isolation is stored as setTableAlt.
     */
    private void getExtraInfoForMixedConn(WanConnGeneral wanConn) {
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

    /**
     * Fills the IPv4 DHCP part of a connection. It can only clear isFilled, so the caller must set
     * it beforehand.
     */
    private DynamicIPGlobal getDynamicIp(DynamicIPGlobal dynamicIp) {

        dynamicIp.setContype("dynamic");
        dynamicIp.setType("ip");


        boolean obtainsAuto = obtainsDNSAutoDynChb.isChecked();
        // The primary DNS is required only when DNS is not obtained automatically. The dns_prim
        // and dns_sec fields are shared with getDhcpdInfo, so in auto mode their current values
        // are what get stored.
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
            dns_sec = secondDnsServDynEdit.getText().toString();
            // Equal primary and secondary servers only mark the layout with an error. isFilled is
            // left unchanged here.
            if (!Utils.isEmpty(dns_sec) && !Utils.isEmpty(dns_prim)) {
                if (dns_sec.equals(dns_prim)) {
                    primarydnsDynTxtInputLayout.setError("");
                    primarydnsDynTxtInputLayout.setError(res.getString(R.string.error_prim_sec_are_equals));
                    primarydnsDynTxtInputLayout.setErrorEnabled(true);
                }
            }

        } else {
            isValidIp = true;
        }


        String vendorId = "";
        String hostname = "";
        // Vendor ID and hostname are optional. Non-empty values are passed through
        // validationForStrings.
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

    /**
     * chooseConn 0 is plain dynamic IP. chooseConn 1 is "dynpppoe", which also carries the extra
     * switches. Only mode 0 resets isFilled, so mode 1 depends on the value the caller leaves in
     * it.
     */
    private String createDynIpJson(int chooseConn) {
        String newJson = "";


        DynamicIPGlobal dynamicIp = new DynamicIPGlobal();
        if (chooseConn == 0) {
            isFilled = true;
        }
        getDynamicIp(dynamicIp);
        getGeneralInfo(dynamicIp, false);


        // This runs after getDynamicIp so that "dynpppoe" replaces the "dynamic" type set there.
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

    /**
     * Builds the DHCPv6 WAN request. Like the static case, it returns "" on any failed check.
     */
    private String createDynamicIpV6() {
        isFilled = true;
        String newJson = "";
        DynamicIPv6Global dynamicIpV6 = new DynamicIPv6Global();

        getGeneralInfo(dynamicIpV6, false);
        dynamicIpV6.setContype("dynamicv6");
        dynamicIpV6.setType("ipv6");

        getDynamicIpV6(dynamicIpV6);

        if (isNewConn) {
            dynamicIpV6.setIfaceBranch("create");
        } else {
            dynamicIpV6.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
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

    /**
     * Gateway and DNS fields are read only when their switches are off. An empty gateway with
     * SLAAC off clears isFilled, so the caller must set it true first.
     */
    private void getDynamicIpV6(DynamicIPv6Global dynamicIpV6) {

        boolean obtainsAuto = obtainsDNSAutoDynV6Chb.isChecked();
        boolean slaac = slaacChb.isChecked();


        String dns_prim_v6 = "";
        String dns_sec_v6 = "";
        if (!obtainsAuto) {
            dns_prim_v6 = primDnsServV6StatForDynEdit.getText().toString();
            dns_sec_v6 = secondDnsServV6StatForDynEdit.getText().toString();
        }
        String gatewayIPv6 = "";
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

        // Spinner positions 0 to 3 each set exactly one acquisition flag. Any other position
        // leaves all four false.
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

    /**
     * Returns null when getPPPoe rejects the PPP part. Returns "" on other failures, so callers
     * must handle both values.
     */
    @Nullable
    private String createPPPoeV6OrPPPoeDual(boolean isForPPPoedual) {

        isFilled = true;
        String newJson = "";
        PPPOEv6Global pppoeV6 = new PPPOEv6Global();

        getGeneralInfo(pppoeV6, false);
        DynamicIPv6Global dynamicIpV6 = new DynamicIPv6Global();
        // This runs before the PPP check, so gateway errors are already shown even when null is
        // returned.
        getDynamicIpV6(dynamicIpV6);
        PPPOEGlobal pppoe = new PPPOEGlobal();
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
        // The same object serves both modes; only the type strings differ.
        if (isForPPPoedual) {
            pppoeV6.setContype("pppoedual");
            pppoeV6.setType("pppdual");
        } else {
            pppoeV6.setContype("pppoev6");
            pppoeV6.setType("pppv6");
        }


        if (isFilled) {

            // If the username or a visible password shows an error, the method returns "" without
            // a toast. The password is ignored while its layout is GONE.
            if (!pppUsernameTxtInputLayout.isErrorEnabled() && (passwordLayout.getVisibility() == View.GONE || !pppPasswordTxtInputLayout.isErrorEnabled())) {
                boolean isOnlySpaces = isOnlySpacesInDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
                if (!isOnlySpaces) {
                    if (!isForPPPoedual) {
                        isValidIp = isValidIpForDynamicIpv6(dynamicIpV6.getSlaac(), dynamicIpV6.getGwipv6(), dynamicIpV6.getObtainsDNSAuto(), dynamicIpV6.getDns_primV6(), dynamicIpV6.getDns_secV6());
                    } else {
                        // Dual stack also needs the PPP static IPv4 address to be empty or valid.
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


    /**
     * Builds a PPTP or L2TP connection over a static IPv4 link. Returns null if either part is
     * rejected or the gateway is outside the subnet, and "" on other failures.
     */
    @Nullable
    private String createPPTPStaticIpOrL2tpJson(boolean isForL2tp) {

        String newJson = "";
        isFilled = true;
        PPTPStaticIpGlobal pptpStat = new PPTPStaticIpGlobal();

        // Both parts are built before the null check so that errors for both are shown in one
        // pass.
        StaticIPGlobal staticIp = getStaticIp();
        PPPOEGlobal pppoe = new PPPOEGlobal();
        PPPOEGlobal pppoe1 = getPPPoe(pppoe);
        if (pppoe1 == null || staticIp == null) {
            return null;
        }
        getGeneralInfo(pptpStat, false);
        // The extra switches go onto the static part, not onto pptpStat.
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

        // The service name (the VPN server) is required.
        if (Utils.isEmpty(serviceNameEdit.getText().toString())) {
            serviceNameTxtInputLayout.setError("");
            serviceNameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            serviceNameTxtInputLayout.setErrorEnabled(true);
            isFilled = false;
        } else {
            serviceNameTxtInputLayout.setErrorEnabled(false);
        }

        // pptpStat.getName() is read after getGeneralInfo has run on pptpStat. With name "wan1",
        // the static part becomes "wan1_stat" and the PPP part "wan1".
        if (isNewConn) {
            staticIp.setIfaceBranch("create");
            pppoe.setIfaceBranch("create");
            staticIp.setName(pptpStat.getName() + "_stat");
            pppoe.setName(pptpStat.getName());
        } else {
            // When editing, the names and branches of both parts are kept. currWanConn must be a
            // PPTPStaticIpGlobal, or the cast fails.
            staticIp.setName(((PPTPStaticIpGlobal) currWanConn).getStaticIP().getName());
            pppoe.setName(((PPTPStaticIpGlobal) currWanConn).getPppoe().getName());
            staticIp.setIfaceBranch(((PPTPStaticIpGlobal) currWanConn).getStaticIP().getIfaceBranch());
            pppoe.setIfaceBranch(((PPTPStaticIpGlobal) currWanConn).getPppoe().getIfaceBranch());
        }

        if (isFilled) {
            boolean isOnlySpaceInPPPOe = false;
            isOnlySpaceInPPPOe = isOnlySpacesInStatic(staticIp.getIp(), staticIp.getMask(), staticIp.getGwip(), staticIp.getDns_prim(), staticIp.getDns_sec());
            // Credential errors end the method with "" and no toast, the same as in the PPPoE IPv6
            // path.
            if (!pppUsernameTxtInputLayout.isErrorEnabled() && (passwordLayout.getVisibility() == View.GONE || !pppPasswordTxtInputLayout.isErrorEnabled())) {
                if (!isOnlySpaceInPPPOe) {
                    // Besides the static fields, the service must be a valid IP or FQDN, and the
                    // PPP static address must be empty or a valid IP.
                    isValidIp = isValidIpForStaticIp(staticIp.getIp(), staticIp.getMask(), staticIp.getGwip(), staticIp.getDns_prim(), staticIp.getDns_sec())
                            && Validator.isValidIPFQDN(pppoe.getService()) && (Validator.isValidIP(pppoe.getStatIPAddress()) || Utils.isEmpty(pppoe.getStatIPAddress()));
                    // The subnet check comes before the validity result. Out-of-subnet returns
                    // null rather than "".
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


}
