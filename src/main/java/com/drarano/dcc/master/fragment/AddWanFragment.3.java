package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.InitPPPOEConnJson;
import com.drarano.dcc.utils.InitStaticIPConnJson;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

/**
 * Collects the WAN form fields and turns them into PPPoE or static IP connection JSON. Validation
 * results travel through the isFilled and isValidIp fields and the error state of the
 * TextInputLayouts, so the order of calls matters.
 */
public class AddWanFragment extends BaseFragment {
    private boolean isFilled;
    private boolean isValidIp = true;
    private EditText usernameEditPPP;
    private EditText passwordEditPPP;
    private EditText confirmPasswordEdit;
    private EditText serviceNameEdit;
    private Spinner spinnerAlgorithms;
    private EditText pppMtuEdit;
    private EditText dialNumberEdit;
    private EditText extraOptionsEdit;
    private EditText lcpIntervalEdit;
    private EditText lcpFailsEdit;
    private EditText maxIdleTimeEdit;
    private SwitchCompat noAuthorizationChb;
    private SwitchCompat pppIpExtensionChb;
    private SwitchCompat pppDebugChb;
    private SwitchCompat autoConnChb;
    private Spinner spinnerEncrypt;
    private EditText primDnsServStatEdit;
    private String dns_prim = "";
    private EditText secondDnsServStatEdit;
    private String dns_sec = "";
    private AutoCompleteTextView netmaskAutoComplete;
    private EditText ipAddressStatEdit;
    private EditText gatewayEdit;
    private EditText pppStatIpAddressEdit;
    private SwitchCompat keepAliveChb;
    private SwitchCompat dialOnDemandChb;
    private LinearLayout passwordLayout;

    private TextInputLayout pppUsernameTxtInputLayout;
    private TextInputLayout pppPasswordTxtInputLayout;
    private TextInputLayout lcpFailsTxtInputLayout;
    private TextInputLayout lcpIntervalTxtInputLayout;
    private TextInputLayout maxIdleTxtInputLayout;
    private TextInputLayout pppConfirmPasswordTxtInputLayout;
    private TextInputLayout primarydnsTxtInputLayout;
    private TextInputLayout ipAddressTxtInputLayout;
    private TextInputLayout netmaskTxtInputLayout;
    private TextInputLayout gatewayIpTxtInputLayout;
    private TextInputLayout pppMtuTxtInputLayout;
    private WanConnGeneral currWanConn;
    private boolean isFromMaster;
    private boolean isNewConn;

    @Nullable
    private String createPPPoeJson(int chooseConn) {
        // Reset before getPPPoe, which clears it for every empty required field.
        isFilled = true;
        PPPOEGlobal pppoe = new PPPOEGlobal();
        if (getPPPoe(pppoe) == null) {
            return null;
        }

        getGeneralInfo(pppoe, false);
        if (chooseConn == 1) {
            pppoe.setContype("statpppoe");
        } else if (chooseConn == 2) {
            pppoe.setContype("dynpppoe");
        }
        if (isNewConn) {
            pppoe.setIfaceBranch("create");
            if (chooseConn != 0) {
                // Only new mixed connections get the suffix, for example "wan1" becomes
                // "wan1_ppp". Existing connections keep their name.
                pppoe.setName(pppoe.getName() + "_ppp");
            }
        } else {
            pppoe.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            // Fields holding only spaces set an error but leave isFilled true, so this check is
            // what rejects them. The password error is skipped while the password layout is gone.
            if (pppUsernameTxtInputLayout.isErrorEnabled() || (passwordLayout.getVisibility() != View.GONE && pppPasswordTxtInputLayout.isErrorEnabled())) {
                return "";
            } else {
                // Not recomputed here. It holds the result of the last static IP check and starts
                // as true.
                if (isValidIp) {
                    if (isFromMaster) {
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

    @Nullable
    private PPPOEGlobal getPPPoe(PPPOEGlobal pppoe) {
        pppoe.setContype("pppoe");
        pppoe.setType("ppp");

        boolean noAuth = noAuthorizationChb.isChecked();
        String usernamePPP = "";
        if (!Utils.isEmpty(usernameEditPPP.getText().toString())) {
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
            isFilled = false;
            pppUsernameTxtInputLayout.setError("");
            pppUsernameTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            pppUsernameTxtInputLayout.setErrorEnabled(true);
        } else {
            pppUsernameTxtInputLayout.setErrorEnabled(false);
            pppUsernameTxtInputLayout.setError("");
        }

        String passwordPPP = "";
        if (!noAuth) {
            if (!Utils.isEmpty(passwordEditPPP.getText().toString())) {
                if (!Utils.isEmpty(passwordEditPPP.getText().toString().trim())) {
                    pppPasswordTxtInputLayout.setErrorEnabled(false);
                    pppPasswordTxtInputLayout.setError("");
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

        String serviceName = "";
        if (!Utils.isEmpty(serviceNameEdit.getText().toString().trim())) {
            serviceName = validationForStrings(serviceNameEdit.getText().toString());
        }
        //get selected spinner position
        String algorithm = spinnerAlgorithms.getSelectedItemPosition() + "";

        String pppMtu = "";
        if (!Utils.isEmpty(pppMtuEdit.getText().toString().trim())) {
            pppMtu = pppMtuEdit.getText().toString();
            // The trim check above guarantees a non-empty string, which validationForInt needs.
            pppMtu = validationForInt(pppMtu);
            pppMtuTxtInputLayout.setErrorEnabled(false);
        } else {
            isFilled = false;
            pppMtuTxtInputLayout.setError("");
            pppMtuTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            pppMtuTxtInputLayout.setErrorEnabled(true);
        }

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
        if (keepAlive) {
            // The interval and fail count are only required, and only read, while keep-alive is
            // on. Otherwise they stay "".
            if (!Utils.isEmpty(lcpIntervalEdit.getText().toString())) {
                lcpInterval = lcpIntervalEdit.getText().toString();
                lcpInterval = validationForInt(lcpInterval);
                lcpIntervalTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                lcpIntervalTxtInputLayout.setErrorEnabled(false);
                lcpIntervalTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            }

            if (!Utils.isEmpty(lcpFailsEdit.getText().toString())) {
                lcpFails = lcpFailsEdit.getText().toString();
                lcpFails = validationForInt(lcpFails);
                lcpFailsTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                lcpFailsTxtInputLayout.setErrorEnabled(false);
                lcpFailsTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
            }
        }

        boolean dialOnDemand = dialOnDemandChb.isChecked();
        String maxIdleTime = "";
        if (dialOnDemand) {
            if (!Utils.isEmpty(maxIdleTimeEdit.getText().toString())) {
                maxIdleTime = maxIdleTimeEdit.getText().toString();
                maxIdleTime = validationForInt(maxIdleTime);
                maxIdleTxtInputLayout.setErrorEnabled(false);
            } else {
                isFilled = false;
                maxIdleTxtInputLayout.setError("");
                maxIdleTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                maxIdleTxtInputLayout.setErrorEnabled(true);
            }
        }

        boolean pppIpExtension = pppIpExtensionChb.isChecked();
        // The PPP static address is only copied while its field is shown. Otherwise the setter is
        // not called.
        if (pppStatIpAddressEdit.getVisibility() == View.VISIBLE) {
            pppoe.setStatIPAddress(pppStatIpAddressEdit.getText().toString());
        }

        boolean pppDebug = pppDebugChb.isChecked();
        boolean autoConn = autoConnChb.isChecked();
        pppoe.setAutoConn(autoConn);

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
        return str.replace("\"", "\\\"");
    }

    /**
     * Returns null when the gateway equals the IP or lies outside the subnet, "" when a check
     * fails after a toast, and the JSON otherwise.
     */
    private String createStatIpJson(int chooseConn) {
        String json = "";
        // Only a static-only connection resets isFilled. For a mixed connection, earlier failures
        // in the same submission still count.
        if (chooseConn == 0) {
            isFilled = true;
        }
        StaticIPGlobal staticIP = getStaticIp();
        if (staticIP == null) {
            return null;
        }

        getGeneralInfo(staticIP, false);
        if (chooseConn == 1) {
            staticIP.setContype("statpppoe");
            getExtraInfoForMixedConn(staticIP);
        }
        if (isNewConn) {
            staticIP.setIfaceBranch("create");
        } else {
            staticIP.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        if (isFilled) {
            boolean isOnlySpaces = isOnlySpacesInStatic(staticIP.getIp(), staticIP.getMask(), staticIP.getGwip(),
                    staticIP.getDns_prim(), staticIP.getDns_sec());

            if (!isOnlySpaces) {
                // Must be assigned before checkIsInSubnetIp, which skips the subnet test while
                // isValidIp is false.
                isValidIp = isValidIpForStaticIp(staticIP.getIp(), staticIP.getMask(), staticIP.getGwip(),
                        staticIP.getDns_prim(), staticIP.getDns_sec());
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

        return json;
    }

    /**
     * True for "   ", false for "" and for "a ". Empty fields are handled by the required-field
     * checks instead.
     */
    private boolean isOnlySpaces(String stringForCheck) {
        return !Utils.isEmpty(stringForCheck) && Utils.isEmpty(stringForCheck.trim());
    }

    private boolean isOnlySpacesInStatic(String ipAddress, String netmask, String gatewayIp, String primaryDns,
                                         String secondaryDns) {
        return isOnlySpaces(ipAddress) || isOnlySpaces(netmask) || isOnlySpaces(gatewayIp) || isOnlySpaces(primaryDns)
                || isOnlySpaces(secondaryDns);
    }

    private boolean isValidIpForStaticIp(String ipAddress, String netmask, String gatewayIp, String primaryDns,
                                         String secondaryDns) {
        // The secondary DNS may be empty, but the primary must be a valid address.
        return Validator.isValidIP(ipAddress) && Validator.isNetMask(netmask) && Validator.isValidIP(gatewayIp)
                && Validator.isValidIP(primaryDns) && (Validator.isValidIP(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    private boolean isOnlySpacesInStaticIpv6(String ipAddress, String gatewayIp, String primaryDns,
                                             String secondaryDns) {
        return isOnlySpaces(ipAddress) || isOnlySpaces(gatewayIp) || isOnlySpaces(primaryDns)
                || isOnlySpaces(secondaryDns);
    }

    private boolean isValidIpForStaticIpv6(String ipAddress, String gatewayIp, String primaryDns, String secondaryDns) {
        // The address must carry a prefix length, as in "2001:db8::1/64". The gateway is required,
        // and both DNS servers may be empty.
        return Validator.isIpv6AddressWithCIDR(ipAddress) && Validator.isIpv6Address(gatewayIp)
                && (Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns))
                && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    private boolean isOnlySpacesInDynamicIp(boolean obtainAuto, String primaryDns, String secondaryDns) {
        // With automatic DNS the DNS fields are not inspected at all.
        return !obtainAuto && (isOnlySpaces(primaryDns) || isOnlySpaces(secondaryDns));
    }

    private boolean isValidIpForDynamicIp(boolean obtainAuto, String primaryDns, String secondaryDns) {
        // Parsed as obtainAuto || (primary valid && secondary valid or empty).
        return obtainAuto || Validator.isValidIP(primaryDns) && (Validator.isValidIP(secondaryDns) || Utils.isEmpty(secondaryDns));
    }

    /**
     * Three cases. With automatic DNS and no SLAAC gateway, only the static IP is checked. With
     * SLAAC and manual DNS, only the DNS fields are checked. With neither, all three are checked.
     */
    private boolean isOnlySpacesInDynamicIpv6(boolean obtainGwBySlaac, String staticIp, boolean obtainAuto, String primaryDns,
                                              String secondaryDns) {
        boolean isOnlySpaces = false;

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

    /**
     * Mirrors isOnlySpacesInDynamicIpv6. The IPv6 DNS fields are optional whenever they are
     * checked.
     */
    private boolean isValidIpForDynamicIpv6(boolean obtainGwBySlaac, String staticIp, boolean obtainAuto,
                                            String primaryDns, String secondaryDns) {
        boolean isValidIpv6 = false;

        if (obtainAuto) {
            if (obtainGwBySlaac || Validator.isIpv6Address(staticIp)) {
                isValidIpv6 = true;
            }
        } else if (obtainGwBySlaac) {
            if ((Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns)) && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns))) {
                isValidIpv6 = true;
            }
        } else {
            if (Validator.isIpv6Address(staticIp) && (Validator.isIpv6Address(primaryDns) || Utils.isEmpty(primaryDns)) && (Validator.isIpv6Address(secondaryDns) || Utils.isEmpty(secondaryDns))) {
                isValidIpv6 = true;
            }
        }

        return isValidIpv6;
    }

    /**
     * Reads the edit texts directly rather than the built object. It returns true without testing
     * when any field is empty or the addresses are invalid, so those cases are reported elsewhere.
     */
    private boolean checkIsInSubnetIp() {
        if (!Utils.isEmpty(ipAddressStatEdit.getText().toString())
                && !Utils.isEmpty(gatewayEdit.getText().toString())
                && !Utils.isEmpty(netmaskAutoComplete.getText().toString()) && isValidIp) {
            if (!Validator.isInSubnet(ipAddressStatEdit.getText().toString(), gatewayEdit.getText().toString(), netmaskAutoComplete.getText().toString())) {
                // The red text and error are cleared again only when a later check finds the
                // gateway inside the subnet.
                gatewayEdit.setTextColor(Color.RED);
                gatewayIpTxtInputLayout.setError("");
                gatewayIpTxtInputLayout.setError(res.getString(R.string.error_gwip_out_of_subnet));
                gatewayIpTxtInputLayout.setErrorEnabled(true);
                return false;
            } else {
                gatewayEdit.setTextColor(Color.BLACK);
                gatewayIpTxtInputLayout.setErrorEnabled(false);
                gatewayIpTxtInputLayout.setError("");
            }
        }
        return true;
    }

    @Nullable
    private StaticIPGlobal getStaticIp() {
        StaticIPGlobal staticIP = new StaticIPGlobal();
        staticIP.setContype("static");
        staticIP.setType("ip");

        if (!Utils.isEmpty(primDnsServStatEdit.getText().toString())) {
            // dns_prim is a field and is only assigned here. An empty primary field keeps whatever
            // dns_prim held before.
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
        if (!Utils.isEmpty(dns_sec) && !Utils.isEmpty(dns_prim)) {
            // Equal servers only mark the field. isFilled is not cleared, and building continues.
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

        // Both values must be non-empty for this comparison, so an empty field is reported only as
        // required.
        if (!Utils.isEmpty(gwip) && !Utils.isEmpty(ipStat)) {
            if (gwip.equals(ipStat)) {
                gatewayIpTxtInputLayout.setError("");
                gatewayIpTxtInputLayout.setError(res.getString(R.string.error_wan_matched_ip));
                gatewayIpTxtInputLayout.setErrorEnabled(true);
                return null;
            }
        }

        staticIP.setIp(ipStat);
        staticIP.setMask(netmask);
        staticIP.setGwip(gwip);
        staticIP.setDns_prim(dns_prim);
        staticIP.setDns_sec(dns_sec);

        return staticIP;
    }

}
