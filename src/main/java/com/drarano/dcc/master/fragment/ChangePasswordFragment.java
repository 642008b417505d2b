/*
 * Drives the password step of the setup wizard: the user either types and confirms a new admin
 * password or keeps the current one with a switch. The Next button checks the input and pushes the
 * next wizard screen. The argument bundle received in onCreate is changed in place and handed to
 * each following fragment, so it carries the choices forward. For devices not flagged Chinese, a
 * Converter links to JavaScript: startRequiredFragment sends the device JSON out, and the
 * somovdToNative callback adds the system password and picks the WAN, WiFi, VLAN or final HTTP
 * screen.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.convertor.Converter;
import com.drarano.dcc.convertor.ConverterListener;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.fragment.http.FinalFragmentForHttp;
import com.drarano.dcc.master.fragment.http.VLANConfigureFragment;
import com.drarano.dcc.master.fragment.http.WanSettingsFragment;
import com.drarano.dcc.master.fragment.http.WiFiConfigureFragment;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.parser.XmlManager;
import com.drarano.dcc.parser.http.UtilsHttpFragments;
import com.drarano.dcc.utils.Utils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {

    private LinearLayout backBtn;
    private LinearLayout nextBtn;
    private TextInputLayout newPassTxtIL;
    private TextInputLayout confirmPassTxtIL;
    private EditText newPassEditText;
    private EditText confirmPassEditText;
    /**
     * Whether the user is setting a new password. It starts true and disableLayout clears it when
     * the keep-current switch is on. It is written into the bundle so later screens know which
     * path was taken.
     */
    private boolean changepass = true;
    private String pass;
    private String confirmPass;
    private SwitchCompat currentPassCheckBox;
    private Service service;
    private Bundle bundle;
    private boolean isFromMaster;
    private BaseFragment pppoeSetupFragment;
    private BaseFragment wifiSetupFragment;
    private boolean isChineseDevice;
    private String configXml;
    private Converter converter = null;
    private LinearLayout current_pass_ly;
    private String portsJson;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is required here. The same object becomes the arguments of every
        // fragment pushed from this screen, so keys added later travel down the wizard.
        bundle = getArguments();
        portsJson = bundle.getString("ports");
        isChineseDevice = bundle.getBoolean("is_chinese");
        isFromMaster = bundle.getBoolean("is_from_master");

        mainActivity.toggle.setDrawerIndicatorEnabled(false);

        // Only non-Chinese devices get a JavaScript Converter. The Chinese path works from the
        // config_xml argument instead, and startRequiredFragment is only reached on non-Chinese
        // paths.
        if (!isChineseDevice) {
            converter = new Converter(mainActivity);
            converter.setConverterLisner(new ConverterListener() {
                @Override
                public void nativeToSomovd(String json) {
                }

                // Called with the converter's result JSON. It stores the config, with the system
                // password added, under the data key. It then picks the first screen whose view
                // exists, checked in the order WAN, WiFi, VLAN, and falls back to the final HTTP
                // screen.
                @Override
                public void somovdToNative(String json) {
                    Log.e("SomovdToNative JSON", "===========================================");
                    Log.e("SomovdToNative JSON", json);
                    Log.e("SomovdToNative JSON", "===========================================");

                    BaseFragment wanSettings = null;
                    org.json.JSONObject response = null;

                    try {
                        response = new org.json.JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Config.SystemPassword is filled from the pass field, so it holds the value
                    // captured when Next was last clicked.
                    bundle.putSerializable("data", new Config(putSystemPassToConfig(response.toString())));

                    if (converter.isViewExist(response, "WAN")) {
                        wanSettings = new WanSettingsFragment();

                    } else if (converter.isViewExist(response, "WiFi")) {
                        wanSettings = new WiFiConfigureFragment();

                    } else if (converter.isViewExist(response, "VLAN")) {
                        // The VLAN screen starts at the first service: its mappings come from
                        // Config.VLAN.services and VLANIndex is set to 0.
                        JSONObject servicJSON = (JSONObject) UtilsHttpFragments.getValueByKey("Config.VLAN.services", response);
                        Vector<VLANMaping> vlanMapings = UtilsHttpFragments.createVLANServiceList(servicJSON);
                        wanSettings = new VLANConfigureFragment();
                        bundle.putSerializable("service", vlanMapings);
                        bundle.putInt("VLANIndex", 0);

                    } else {
                        wanSettings = new FinalFragmentForHttp();
                    }

                    assert wanSettings != null;
                    wanSettings.setArguments(bundle);
                    mainActivity.pushFragment(wanSettings);
                }
            });

        } else {
            configXml = bundle.getString("config_xml");
        }
    }

    /**
     * Filled as side effects of isExistsPPOE from the matching WAN entry, then copied into the
     * bundle on the non-master path.
     */
    String vpnServer;
    boolean editableVpnServer;
    private String wanType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.change_password));
        view = inflater.inflate(R.layout.change_password_layout, container, false);
        // Cleared each time the view is created, so a password from an earlier visit is not passed
        // on unless Next stores a new one.
        bundle.putString("admin_pass", "");
        initView();

        String pswd = prefs.getString("password", "");
        if (!Utils.isEmpty(pswd)) {
            // When the saved login password is exactly admin, the current-password row is hidden;
            // INVISIBLE keeps its space in the layout.
            if ("admin".equals(pswd)) {
                current_pass_ly.setVisibility(View.INVISIBLE);
            }

        }

        initListeners();
        return view;
    }

    private void initView() {
        current_pass_ly = (LinearLayout) view.findViewById(R.id.current_pass_ly);
        newPassEditText = (EditText) view.findViewById(R.id.new_password_edit_id);
        confirmPassEditText = (EditText) view.findViewById(R.id.confirm_password_edit_id);
        currentPassCheckBox = (SwitchCompat) view.findViewById(R.id.current_pass_checkbox);
        nextBtn = (LinearLayout) view.findViewById(R.id._next_btn_);
        backBtn = (LinearLayout) view.findViewById(R.id._back_btn_);
        newPassTxtIL = (TextInputLayout) view.findViewById(R.id.new_pass_layout);
        confirmPassTxtIL = (TextInputLayout) view.findViewById(R.id.confirm_pass_layout);
        newPassTxtIL.setHint(res.getString(R.string.new_password));
        confirmPassTxtIL.setHint(res.getString(R.string.confirm_password));

        // Applies the disabled state again if the keep-current switch had already turned
        // changepass off before the view was rebuilt.
        if (!changepass) {
            disableLayout();
        }
    }

    private void initListeners() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = newPassEditText.getText().toString();
                confirmPass = confirmPassEditText.getText().toString();

                // Master flow: checks the input and forwards to ManualMasterSetupInfo; no device
                // config is built on this path.
                if (isFromMaster) {
                    if (!currentPassCheckBox.isChecked()) {

                        // Checks run in order: either field empty, then either field only
                        // whitespace, then the two not matching, then the value admin. Each
                        // failure shows its own toast and stops. For example, pass "  " passes the
                        // first check but fails the trim check.
                        if (Utils.isEmpty(pass) || Utils.isEmpty(confirmPass)) {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Utils.isEmpty(pass.trim()) || Utils.isEmpty(confirmPass.trim())) {
                            Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (pass.equals(confirmPass)) {
                            // A new password equal to admin is refused with the same_with_login
                            // message.
                            if (!pass.equals("admin")) {
                                bundle.putString("admin_pass", pass);
                                ManualMasterSetupInfo manualMasterSetupInfo = new ManualMasterSetupInfo();
                                manualMasterSetupInfo.setArguments(bundle);
                                mainActivity.pushFragment(manualMasterSetupInfo);
                            } else {
                                Toast.makeText(mainActivity, res.getString(R.string.same_with_login), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_pppoe_password_not_much), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // With the keep-current switch on, the existing password value is
                        // forwarded as admin_pass without any checks.
                        bundle.putString("admin_pass", password);
                        ManualMasterSetupInfo manualMasterSetupInfo = new ManualMasterSetupInfo();
                        manualMasterSetupInfo.setArguments(bundle);
                        mainActivity.pushFragment(manualMasterSetupInfo);
                    }

                } else {
                    // Non-master flow. The WAN scan runs only for non-Chinese devices without HTTP
                    // support. Otherwise the local isExistsPPOE stays false, and the VPN fields
                    // keep whatever values they held before.
                    boolean isExistsPPOE = false;
                    if (!isChineseDevice) {
                        if (!SelectProfileForSetup.isSupportedHttp()) {
                            isExistsPPOE = isExistsPPOE();
                            bundle.putBoolean("isExistsPPOE", isExistsPPOE);
                        }
                        // wan_type is written only after isExistsPPOE has found a PPPoE, PPTP or
                        // L2TP entry; vpn_server may be null if no scan set it.
                        if (!Utils.isEmpty(wanType))
                            bundle.putString("wan_type",wanType);
                        bundle.putString("vpn_server", vpnServer);
                        bundle.putBoolean("is_editable_vpn_server", editableVpnServer);
                    }
                    bundle.putBoolean("changepass", changepass);

                    if (changepass) {
                        if (Utils.isEmpty(pass) || Utils.isEmpty(confirmPass)) {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (Utils.isEmpty(pass.trim()) || Utils.isEmpty(confirmPass.trim())) {
                            Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (pass.equals(confirmPass)) {
                            if (!pass.equals("admin")) {
                                bundle.putString("admin_pass", pass);

                                // For Chinese devices the new password is written into the XML
                                // config, which is put back into the bundle. If parsing or editing
                                // throws, the bundle keeps the original XML and the wizard still
                                // moves on to WiFi setup.
                                if (isChineseDevice) {
                                    try {
                                        if (changepass) {
                                            XmlManager xmlManager = new XmlManager(Utils.StringToDocument(configXml));
                                            configXml = xmlManager.changePasswordInXml(pass);
                                            bundle.putString("config_xml", configXml);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    wifiSetupFragment = new WiFiSetupFragment();
                                    wifiSetupFragment.setArguments(bundle);
                                    mainActivity.pushFragment(wifiSetupFragment);

                                } else {
                                    // Screen order for other devices: HTTP-capable ones go through
                                    // the converter. Otherwise PPPoE/VPN setup follows if a
                                    // matching WAN entry exists, else WiFi setup.
                                    if (SelectProfileForSetup.isSupportedHttp()) {
                                        startRequiredFragment();

                                    } else if (isExistsPPOE) {
                                        pppoeSetupFragment = new PPPOESetupFragment();
                                        pppoeSetupFragment.setArguments(bundle);
                                        mainActivity.pushFragment(pppoeSetupFragment);

                                    } else {
                                        wifiSetupFragment = new WiFiSetupFragment();
                                        wifiSetupFragment.setArguments(bundle);
                                        mainActivity.pushFragment(wifiSetupFragment);
                                    }
                                }

                            } else {
                                Toast.makeText(mainActivity, res.getString(R.string.same_with_login), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_pppoe_password_not_much), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Keeping the current password skips all checks. The same screen order
                        // applies, but isExistsPPOE is evaluated here again rather than reusing an
                        // earlier result.
                        if (!isChineseDevice && SelectProfileForSetup.isSupportedHttp()) {
                            startRequiredFragment();

                        } else if (!isChineseDevice && isExistsPPOE()) {
                            pppoeSetupFragment = new PPPOESetupFragment();
                            pppoeSetupFragment.setArguments(bundle);
                            mainActivity.pushFragment(pppoeSetupFragment);
                        } else {
                            wifiSetupFragment = new WiFiSetupFragment();
                            wifiSetupFragment.setArguments(bundle);
                            mainActivity.pushFragment(wifiSetupFragment);
                        }
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        currentPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means keep the current password: the fields are cleared and locked and
                // changepass false is recorded. Unchecked makes the fields editable again and
                // restores their hints.
                if (isChecked) {
                    disableLayout();
                    bundle.putBoolean("changepass", changepass);
                } else {
                    changepass = true;
                    newPassEditText.setEnabled(true);
                    newPassTxtIL.setHint(res.getString(R.string.new_password));
                    confirmPassEditText.setEnabled(true);
                    confirmPassTxtIL.setHint(res.getString(R.string.confirm_password));
                    currentPassCheckBox.setChecked(false);
                    bundle.putBoolean("changepass", changepass);
                }
            }
        });
    }


    /**
     * Scans the wan array of the service_data JSON for the first entry whose type value contains
     * pppoe or equals pptp or l2tp, and stores that type in wanType. For example, types ["dhcp",
     * "pppoe_dual", "l2tp"] stop at the second entry with wanType pppoe_dual. An empty array, no
     * match or an unreadable wan list returns false.
     */
    private boolean isExistsPPOE() {
        service = (Service) bundle.getSerializable("service_data");
        JSONArray jsonArr = null;
        JSONObject jsonObj = null;
        boolean found = false;
        try {
            jsonArr = new JSONObject(service.getData().toString()).getJSONArray("wan");

            if (jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObj = jsonArr.getJSONObject(i);
                    if (jsonObj.getJSONObject("type")
                            .getString("value")
                            .contains("pppoe") || jsonObj.getJSONObject("type")
                            .getString("value")
                            .equals("pptp") || jsonObj.getJSONObject("type")
                            .getString("value")
                            .equals("l2tp")) {

                        wanType = jsonObj.getJSONObject("type").getString("value");
                        found = true;

                        break;
                    }
                }
                // no PPPoE, PPTP or L2TP connection among the WAN entries
                if (!found) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException je) {
            return false;
        }

        // vpn_server is optional. A missing key leaves vpnServer unchanged, and a missing or empty
        // flags array leaves editableVpnServer unchanged, yet the result is still true.
        try {
            vpnServer=jsonObj.getJSONObject("vpn_server").getString("value");
        } catch (JSONException e) {

        }

        try {
            JSONArray flagsArray = jsonObj.getJSONObject("vpn_server").
                    getJSONArray("flags");

            if (!Utils.isNull(flagsArray) && flagsArray.length() != 0) {
                editableVpnServer = DataParser.isEditableConfig(flagsArray);
            }

        } catch (JSONException e) {

        }
        return true;
    }


    /**
     * Tags the service JSON with DeviceClass DIR and passes it to the JavaScript somovdToNative
     * function through the converter whose listener was set up in onCreate.
     */
    private void startRequiredFragment() {
        service = (Service) bundle.getSerializable("service_data");
        try {
            org.json.JSONObject jsonObj = new org.json.JSONObject(service.getJson());
            jsonObj.getJSONObject("Config").put("DeviceClass", "DIR");

            // When the config has a VLAN section, the available ports are added first. With no
            // ports argument, getPorts has already sent the user to the main screen, so the
            // JavaScript call is skipped.
            if (jsonObj.getJSONObject("Config").has("VLAN")) {
                jsonObj.getJSONObject("Config").getJSONObject("VLAN").put("avail_ports", getPorts());
                if (Utils.isEmpty(portsJson))
                    return;
            }

            Log.e("w v W Jordan", jsonObj.toString());
            converter.callJavaScriptFunction("somovdToNative", jsonObj);

        } catch (JSONException e) {
        }
    }

    /**
     * Builds the port list by counting matches of "port" followed by a digit from 1 to 9 in the
     * ports argument. It emits port1 up to that count and always ends with wifi1. For example,
     * "port2,port4" gives ["port1","port2","wifi1"]; the actual digits are not kept.
     */
    private JSONArray getPorts() {
        String patternStr = "port[1-9]";
        Pattern pattern = Pattern.compile(patternStr);
        JSONArray ports = new JSONArray();
        int count = 1;
        if (!Utils.isEmpty(portsJson)) {

            Matcher matcher = pattern.matcher(portsJson);
            while (matcher.find()) {
                ports.put(String.format("port%d", count));
                count++;
            }
        } else {
            // A missing ports argument is treated as a lost connection: the fragment stack is
            // cleared, the main screen is shown, and the returned list holds only wifi1.
            Log.e("JavaScriptListener", "ERROR: not connect to router");
            mainActivity.fragmentStack.removeAllElements();
            mainActivity.pushFragment(new MainScreenFragment());
            Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
        }
        ports.put("wifi1");
        return ports;
    }

    /**
     * Clears and locks both fields so nothing stale is submitted when the user keeps the current
     * password. The next click then skips the checks because changepass is false.
     */
    private void disableLayout() {
        changepass = false;
        newPassEditText.setEnabled(false);
        newPassEditText.setText("");
        newPassTxtIL.setEnabled(false);
        newPassTxtIL.setHint("");
        confirmPassEditText.setEnabled(false);
        confirmPassEditText.setText("");
        confirmPassTxtIL.setHint("");
    }

    /**
     * Adds Config.SystemPassword with login admin and the pass captured at Next. If the JSON
     * cannot be parsed or has no Config object, the input string is returned unchanged.
     */
    private String putSystemPassToConfig(String json) {
        try {
            org.json.JSONObject jObject = new org.json.JSONObject(json);
            org.json.JSONObject systemPassword = new org.json.JSONObject();
            systemPassword.put("Login", "admin");
            systemPassword.put("Password", pass);
            jObject.getJSONObject("Config").put("SystemPassword", systemPassword).toString();
            json = jObject.toString();

        } catch (JSONException e1) {
        }

        return json;
    }
}
