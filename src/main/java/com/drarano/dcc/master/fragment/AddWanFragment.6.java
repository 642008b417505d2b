package com.drarano.dcc.master.fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.NeighbourNetInfoSpinnerAdapter;
import com.drarano.dcc.adapter.NetmaskAutocompleteAdapter;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Global3G;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.LteGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Init3GConnJson;
import com.drarano.dcc.utils.InitLteJson;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

/**
 * Screen for adding or editing a WAN connection. Save builds a JSON payload for the selected
 * connection type. Inside the master wizard (isFromMaster) the payload goes into the wizard
 * bundle. Otherwise it is saved, after a confirmation dialog when a connection of the same kind
 * already exists on the chosen interface.
 */
public class AddWanFragment extends BaseFragment {

    private ArrayList<String> connTypes;
    private ArrayList<String> algorithms;
    private ArrayList<String> encryptList;
    private ArrayList<NeighbourNetInfo> neighbours;
    private ArrayList<String> ipv6List;
    private ArrayList<String> usbModemListwith4g;
    private ArrayList<String> netmaskList;

    private LinearLayout deleteBtn;
    private LinearLayout saveBtn;
    private Spinner spinnerAlgorithms;
    private Spinner spinnerConnType;
    private Spinner spinnerIface;
    private AutoCompleteTextView netmaskAutoComplete;
    private Spinner spinnerEncrypt;
    private Spinner spinnerGetIpv6;
    private Spinner spinnerMac;
    private Spinner spinnerUsbModem;

    private TextInputLayout primarydnsTxtInputLayout;
    private TextInputLayout primarydnsDynTxtInputLayout;
    private EditText ipAddressStatEdit;
    private EditText gatewayEdit;
    private TextInputLayout ipAddressTxtInputLayout;
    private TextInputLayout gatewayIpTxtInputLayout;
    private TextInputLayout mtuTxtInputLayout;
    private SwitchCompat obtainsDNSAutoDynChb;
    private TextInputLayout pppUsernameTxtInputLayout;
    private TextInputLayout pppPasswordTxtInputLayout;
    private LinearLayout passwordLayout;
    private TextInputLayout dialNumberTxtInputLayout;

    private EditText nameEdit;
    private EditText dialNumberEdit;
    private EditText apnLteEdit;
    private EditText usernameLteEdit;
    private EditText passwordLteEdit;
    private SwitchCompat setLoginPassLteChb;

    private boolean isFilled;
    private boolean isValidIp = true;
    private boolean isNewConn;
    private boolean isFromMaster;
    private boolean isSupported5g;

    private Bundle masterBundel;

    private ArrayList<String> ifacesPorts;
    private ArrayList<String> ifacesPortsUsb;
    private ArrayList<IfaceInfo> ifacesInfoList;
    private WanConnGeneral currWanConn;

    private void initSpinnersSelectedListener() {
        setSelectionToConTypeSpinner();
        // Touching the netmask field opens the full suggestion list at once. Returning false lets
        // the touch still reach the view, so focus and cursor keep working.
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
        // For a new connection, picking an interface resets the form to defaults and rechecks the
        // IGMP option. When editing, it refills the form from currWanConn.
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

    public void initSpinners() {
        if (!Utils.isEmpty(connTypes)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, connTypes);
            adapter.setDropDownViewResource(R.layout.spinner_select_branch);
            spinnerConnType.setAdapter(adapter);
        }
        // In edit mode the interface spinner holds ethernet ports when the connection type is
        // "ethernet", and USB ports for any other type. For a new connection this method leaves
        // that spinner as it is.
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

    private void initButtonsSelectedListener() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newJson = "";
                String extraJson = "";
                String jsonForDeleting = null;
                String iface = "";
                // Requires the interface spinner to have a selected item, because
                // getSelectedItem() is dereferenced here.
                String port = spinnerIface.getSelectedItem().toString();
                // Maps the chosen port label to its interface key. If several entries share the
                // port, the last one wins. If none match, iface stays "".
                if (!Utils.isEmpty(ifacesInfoList)) {
                    for (IfaceInfo ifo : ifacesInfoList) {
                        if (ifo.getIfacePort().equals(port)) {
                            iface = ifo.getIfaceKey();
                        }
                    }
                }

                // Types are matched against localized string resources, so connTypes must hold
                // exactly these strings for any branch to run.
                if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe))) {
                    newJson = createPPPoeJson(0);
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static))) {
                    newJson = createStatIpJson(0);
                    // Static variants stop here when the JSON could not be built or the address or
                    // gateway is reserved. Reserved-address errors are shown on their fields.
                    if (Utils.isEmpty(newJson) || !isReadyForStaticsSetup()) {
                        return;
                    }
                    // Outside the wizard, a non-empty result means a connection of the same family
                    // already exists on this interface. Saving then goes through a confirmation
                    // dialog.
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic))) {
                    newJson = createDynIpJson(0);
                    // Dynamic variants stop while the primary DNS field shows an error.
                    if (primarydnsDynTxtInputLayout.isErrorEnabled()) {
                        return;
                    }
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._static_ipv6))) {
                    newJson = createStaticIpV6();
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ipv6", "staticv6", iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynamic_ipv6))) {
                    newJson = createDynamicIpV6();
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ipv6", "dynamicv6", iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._pppoe_ipv6))) {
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
                    // Combined variants send two payloads: the PPPoE part in extraJson and the IP
                    // part in newJson. PPPoE gets 1 for the static and 2 for the dynamic
                    // combination, and 0 when used alone.
                    extraJson = createPPPoeJson(1);
                    newJson = createStatIpJson(1);
                    if (!isFromMaster) {
                        jsonForDeleting = checkConnectionExistenceByType("ip", null, iface);
                    }
                } else if (spinnerConnType.getSelectedItem().equals(res.getString(R.string._dynpppoe))) {
                    extraJson = createPPPoeJson(2);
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

                // Nothing is saved or forwarded while the MTU field shows an error or no payload
                // was produced.
                if (!mtuTxtInputLayout.isErrorEnabled() && !Utils.isEmpty(newJson)) {
                    if (isFromMaster) {
                        // "wan_extra_1" is written only for the combined variants. The next wizard
                        // step is the LAN setup if "need_lan" is set, else Wi-Fi if "need_wifi" is
                        // set, else the password change.
                        masterBundel.putString("wan_1", newJson);
                        if (!Utils.isEmpty(extraJson)) {
                            masterBundel.putString("wan_extra_1", extraJson);
                        }
                        masterBundel.putBoolean("is_5g_supported", isSupported5g);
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
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currWanConn != null) {
                    // The delete request takes a JSON array with one branch name, e.g. branch wan1
                    // gives ["wan1"].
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
        // Returns false without marking the address or gateway fields when the primary DNS field
        // already shows an error.
        boolean isReady = false;
        if (!primarydnsTxtInputLayout.isErrorEnabled()) {
            if (checkIsReservedIp(ipAddressStatEdit.getText().toString(), netmaskAutoComplete.getText().toString(),
                    ipAddressStatEdit.getText().toString())) {
                ipAddressTxtInputLayout.setErrorEnabled(true);
                // The empty error is set first so the message is always set afresh, even when the
                // same text is already shown.
                ipAddressTxtInputLayout.setError("");
                ipAddressTxtInputLayout.setError(res.getString(R.string.error_reserved_ip));
            } else if (checkIsReservedIp(ipAddressStatEdit.getText().toString(), netmaskAutoComplete.getText().toString(),
                    gatewayEdit.getText().toString())) {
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
     * Returns "" and shows a toast when the name is empty, the DNS fields contain only spaces, or
     * the DNS addresses are invalid.
     */
    private String createLteJson() {
        String newJson = "";
        LteGlobal lteGlobal = new LteGlobal();
        getDynamicIp(lteGlobal);
        getGeneralInfo(lteGlobal, true);
        if (isNewConn) {
            // "create" marks a new connection. An edit keeps the branch of the existing one.
            lteGlobal.setIfaceBranch("create");
        } else {
            lteGlobal.setIfaceBranch(currWanConn.getIfaceBranch());
        }

        lteGlobal.setContype("lte");
        if (isNewConn) {
            // Takes the port and key of the last "lte" interface found. With none, port and iface
            // stay unset.
            for (IfaceInfo ifo : ifacesInfoList) {
                if (ifo.getIfaceType().equals("lte")) {
                    lteGlobal.setPort(ifo.getIfacePort());
                    lteGlobal.setIface(ifo.getIfaceKey());
                }
            }
        }

        // APN, username and password are set only when non-empty, so empty fields leave the
        // model's own values.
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

        // Maps the modem mode label "4g", "3g" or "2g" to 4, 3 or 2. Any other label gives 1.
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

        // Net effect: isFilled is true exactly when the name field is non-empty. The DNS switch
        // does not change the outcome.
        isFilled = !Utils.isEmpty(nameEdit.getText().toString()) ? true : false;
        if ((Utils.isEmpty(nameEdit.getText().toString())) ||
                (Utils.isEmpty(nameEdit.getText().toString()) && !obtainsDNSAutoDynChb.isChecked())) {
            isFilled = false;
        }

        if (isFilled) {
            // Space-only input is rejected before addresses are validated, so each case gets its
            // own message.
            boolean isOnlySpaces = isOnlySpacesInDynamicIp(lteGlobal.getObtainsAuto(), lteGlobal.getDns_prim(), lteGlobal.getDns_sec());
            if (!isOnlySpaces) {
                // The result stays in the isValidIp field after this call.
                isValidIp = isValidIpForDynamicIp(lteGlobal.getObtainsAuto(), lteGlobal.getDns_prim(), lteGlobal.getDns_sec());
                if (isValidIp) {
                    if (isFromMaster) {
                        // In the wizard the interface becomes "@any@", replacing the key found in
                        // the loop above.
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
     * Returns null when getPPPoe yields null. Returns "" when a required field is missing or a PPP
     * field shows an error. Otherwise returns the JSON.
     */
    private String create3GJson() {
        // isFilled is a shared field, so it is reset before this form's checks.
        isFilled = true;
        String newJson = "";
        Global3G conn3g = new Global3G();
        if (getPPPoe(conn3g) != null) {
            getGeneralInfo(conn3g, true);
            conn3g.setContype("3g");
            if (isNewConn) {
                for (IfaceInfo ifo : ifacesInfoList) {
                    if (ifo.getIfaceType().equals("3g")) {
                        conn3g.setPort(ifo.getIfacePort());
                        conn3g.setIface(ifo.getIfaceKey());
                    }
                }
            }

            // The dial number is required. Its error is cleared again once the field is filled.
            if (Utils.isEmpty(dialNumberEdit.getText().toString())) {
                dialNumberTxtInputLayout.setErrorEnabled(true);
                dialNumberTxtInputLayout.setError("");
                dialNumberTxtInputLayout.setError(res.getString(R.string.error_message_required_field));
                isFilled = false;
            } else {
                dialNumberTxtInputLayout.setErrorEnabled(false);
            }
            String modeStr = spinnerUsbModem.getSelectedItem().toString();
            int mode;
            // Unlike LTE there is no "4g" case, so a "4g" label maps to 1 here.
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
            // A password error counts only while the password block is visible. A username or
            // password error returns "" without a toast, since the field already shows it.
            if (isFilled) {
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
}
