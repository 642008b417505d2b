/*
 * Collects a static LAN address (IP, optional gateway and netmask) on one setup screen and
 * forwards it to the next step. onViewCreated finds the views, attaches live text-colour watchers,
 * wires the buttons and fills the netmask dropdown. Pressing Next runs isAllValid, which shows
 * errors on the input layouts and returns whether every check passed. On success the values are
 * written as a JSON string into the fragment's own arguments bundle. That bundle is then pushed
 * with either WiFiSetupFragment or ChangePasswordFragment, chosen by its need_wifi flag.
 */
package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.NetmaskAutocompleteAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

public class LanInManualMasterFragment extends BaseFragment {

    private LinearLayout nextBtn;
    private LinearLayout backBtn;

    private TextInputLayout ipAddressTil;
    private TextInputLayout gatewayTil;
    private EditText ipAddressEdit;
    private EditText gatewayEdit;

    private AutoCompleteTextView netmaskAutoComplete;
    private TextInputLayout netmaskTil;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(R.layout.lan_in_manual_master_fr_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must come first, because the other init methods dereference the fields it
        // assigns and would throw NullPointerException if run before it.
        initViews(view);
        initValidations();
        initListeners();
        initNetMaskList();
        super.onViewCreated(view, savedInstanceState);
    }

    private ArrayList<String> getNetMaskList() {
        ArrayList<String> netmaskList = new ArrayList<String>();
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

        return netmaskList;
    }

    private void initNetMaskList() {
        // mainActivity is inherited from BaseFragment, and the adapter is given two layout
        // resources along with the mask list.
        NetmaskAutocompleteAdapter netmaskAdapter = new NetmaskAutocompleteAdapter(mainActivity, R.layout.spinner_select_branch, getNetMaskList(), R.layout.ip_filter_spinner_item);
        netmaskAutoComplete.setAdapter(netmaskAdapter);
    }

    private void initListeners() {
        // Any touch opens the full suggestion list without typing; returning false lets the normal
        // touch handling (focus, cursor placement) continue.
        netmaskAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                netmaskAutoComplete.showDropDown();
                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAllValid also sets or clears the error text on each field, so an invalid press
                // shows the problems and keeps the user on this screen.
                if (isAllValid()) {
                    createJsonAndSendToNextPage();
                }

            }
        });

    }

    private void createJsonAndSendToNextPage() {

        // The typed text is concatenated in as it stands; an empty gateway produces "gwip":"".
        String lanJson = "{\"@any@\":{\"is_wan\":false,\"type\":\"bridge\",\"services\":{\"@any@\":{\"type\":\"ip\",\"gwip\":\""+gatewayEdit.getText().toString()+"\",\"ip\":\""+ipAddressEdit.getText().toString()+"\",\"mask\":\""+ netmaskAutoComplete.getText().toString()+"\"}}}}";

        // The received bundle is extended in place and handed on, so keys set by earlier screens,
        // such as need_wifi, reach the next fragment too.
        Bundle bundle = getArguments();
        bundle.putString("lan_json", lanJson);
        bundle.putString("lan_ip_address", ipAddressEdit.getText().toString());
        // Bundle.getBoolean returns false for an absent key, so a bundle without need_wifi routes
        // to ChangePasswordFragment.
        boolean needWifi = bundle.getBoolean("need_wifi");
        if (needWifi) {
            WiFiSetupFragment nextFragment = new WiFiSetupFragment();
            nextFragment.setArguments(bundle);
            mainActivity.pushFragment(nextFragment);
        } else {
            ChangePasswordFragment nextFragment = new ChangePasswordFragment();
            nextFragment.setArguments(bundle);
            mainActivity.pushFragment(nextFragment);
        }

    }

    private boolean isAllValid() {
        // Only the two branches that assign true can make the result valid; every other path
        // leaves it false.
        boolean valid = false;
        String ipAdd = ipAddressEdit.getText().toString();
        String netmask = netmaskAutoComplete.getText().toString();
        String gateway = gatewayEdit.getText().toString();
        // All three format checks run unconditionally, so each faulty field shows its error in the
        // same press instead of stopping at the first one.
        checkIsEmptyAndIsValidIp(ipAdd, ipAddressTil);
        checkIsEmptyAndIsValidGateway(gateway, gatewayTil);
        checkIsEmptyAndIsValidMask(netmask, netmaskTil);

        // checkIsEmptyAndIsValidGateway leaves the layout untouched for empty input, so this
        // clears an error left over from an earlier press once the user empties the gateway.
        if (Utils.isEmpty(gateway)) {
            gatewayTil.setError("");
            gatewayTil.setErrorEnabled(false);
        }

        // The cross-field checks below run only when all three fields passed their format checks.
        if (!(ipAddressTil.isErrorEnabled() || gatewayTil.isErrorEnabled() || netmaskTil.isErrorEnabled())) {
            // The IP is passed both as the subnet address and as the value to test, so it must not
            // be a reserved address of its own subnet.
            if (checkIsReservedIp(ipAdd, netmask, ipAdd)) {
                ipAddressTil.setError(res.getString(R.string.error_reserved_ip));
                ipAddressTil.setErrorEnabled(true);
            } else if (Utils.isEmpty(gateway)) {
                valid = true;
            } else if (checkIsReservedIp(ipAdd, netmask, gateway)) { //check when gateway is not empty
                gatewayTil.setError(res.getString(R.string.error_reserved_ip));
                gatewayTil.setErrorEnabled(true);
            } else if (ipAdd.equals(gateway)) {
                gatewayTil.setError(res.getString(R.string.error_wan_matched_ip));
                gatewayTil.setErrorEnabled(true);
            } else if (!Validator.isInSubnet(ipAdd, gateway, netmask)) {
                gatewayTil.setError(res.getString(R.string.error_gwip_out_of_subnet));
                gatewayTil.setErrorEnabled(true);
            } else {
                valid = true;

            }
        }

        return valid;
    }



    /**
     * The parameters carry the gateway text and the gateway layout despite their names; unlike the
     * other two checkers, empty input is not an error here.
     */
    private void checkIsEmptyAndIsValidGateway(String ipAdd, TextInputLayout ipAddressTil) {
        if (Utils.isEmpty(ipAdd)) {
            // gateway is optional, an empty value is not an error
        } else if (!Validator.isValidIP(ipAdd)) {
            ipAddressTil.setError(res.getString(R.string.error_message_ip));
            ipAddressTil.setErrorEnabled(true);
        } else {
            ipAddressTil.setError("");
            ipAddressTil.setErrorEnabled(false);
        }
    }

    /**
     * The IP is mandatory, so empty input shows the required-field message first.
     */
    private void checkIsEmptyAndIsValidIp(String ipAdd, TextInputLayout ipAddressTil) {
        if (Utils.isEmpty(ipAdd)) {
            ipAddressTil.setError(res.getString(R.string.error_message_required_field));
            ipAddressTil.setErrorEnabled(true);
        } else if (!Validator.isValidIP(ipAdd)) {
            ipAddressTil.setError(res.getString(R.string.error_message_ip));
            ipAddressTil.setErrorEnabled(true);
        } else {
            ipAddressTil.setError("");
            ipAddressTil.setErrorEnabled(false);
        }
    }

    /**
     * Any text passing Validator.isNetMask is accepted, even if it was typed rather than picked
     * from the dropdown list.
     */
    private void checkIsEmptyAndIsValidMask(String ipAdd, TextInputLayout ipAddressTil) {
        if (Utils.isEmpty(ipAdd)) {
            ipAddressTil.setError(res.getString(R.string.error_message_required_field));
            ipAddressTil.setErrorEnabled(true);
        } else if (!Validator.isNetMask(ipAdd)) {
            ipAddressTil.setError(res.getString(R.string.error_message_netmask));
            ipAddressTil.setErrorEnabled(true);
        } else {
            ipAddressTil.setError("");
            ipAddressTil.setErrorEnabled(false);
        }
    }

    /**
     * One Validator call uses the IP and mask as the subnet and tests ipForCheck against it for
     * the network address, the other for the broadcast address.
     */
    private boolean checkIsReservedIp(String ipAddr, String mask, String ipForCheck) {
        return Validator.isNetworkIp(ipAddr, mask, ipForCheck) || Validator.isBroadcastIp(ipAddr, mask, ipForCheck);
    }

    private void initViews(View view) {

        ipAddressEdit = (EditText) view.findViewById(R.id.lan_manual_ip_edit);
        gatewayEdit = (EditText) view.findViewById(R.id.lan_manual_gateway_edit);
        ipAddressTil = (TextInputLayout) view.findViewById(R.id.ip_address_til);
        netmaskTil = (TextInputLayout) view.findViewById(R.id.netmask_til);
        gatewayTil = (TextInputLayout) view.findViewById(R.id.gateway_address_til);

        backBtn = (LinearLayout) view.findViewById(R.id.lan_manual_back_btn);
        nextBtn = (LinearLayout) view.findViewById(R.id.lan_manual_next_btn);

        netmaskAutoComplete = (AutoCompleteTextView) view.findViewById(R.id.lan_manual_netmask_autocomplete);
        // A threshold of 1 starts filtering suggestions after the first typed character.
        netmaskAutoComplete.setThreshold(1);
    }

    private void initValidations() {
        validationForEditTextIP(ipAddressEdit);
        validationForEditTextIP(gatewayEdit);
        validationForNetMask();
    }

    /**
     * Gives only live feedback by colouring the text; it sets no error and does not affect whether
     * Next proceeds.
     */
    private void validationForEditTextIP(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ip = editText.getText().toString();
                // Empty text skips recolouring, so the field keeps whichever colour it last had.
                if (!Utils.isEmpty(ip)) {
                    if (!Validator.isValidIP(ip)) {
                        editText.setTextColor(Color.RED);
                    } else {
                        editText.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void validationForNetMask() {
        netmaskAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String netmask = netmaskAutoComplete.getText().toString();
                if (!Utils.isEmpty(netmask)) {
                    // The text turns black only when it passes both the IP format check and the
                    // mask check.
                    if (!(Validator.isValidIP(netmask) && Validator.isNetMask(netmask))) {
                        netmaskAutoComplete.setTextColor(Color.RED);
                    } else {
                        netmaskAutoComplete.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
