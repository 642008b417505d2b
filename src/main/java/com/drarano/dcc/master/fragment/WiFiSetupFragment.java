/*
 * Runs the Wi-Fi step of a device setup wizard: it fills a form (radio switch, network name,
 * security type, key, channel) from the device, checks the input on Next, writes the result into
 * the shared argument bundle and pushes the next screen. There are three paths. When "is_chinese"
 * is set, the values come from an XML config string and changes are written back through
 * XmlManager. Otherwise they come from the "service_data" JSON and daemon reads, and when
 * "is_from_master" is set an open-network switch replaces the security spinner. The bundle
 * received in getArguments is changed in place and handed on to every following fragment.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.ScreenOptions;
import com.drarano.dcc.master.data.Vlan;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.parser.XmlManager;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Wizard screen for the 2.4 GHz Wi-Fi settings. All daemon reads and view setup happen inside
 * onCreateView, and the listeners are attached only at its end.
 */
public class WiFiSetupFragment extends BaseFragment{

    private View view;
    private LinearLayout wifiInfoLayout,nextBtn,backBtn;
    private SwitchCompat enabledWiFiCheckBox;
    private EditText wifiConnNameEditText,wifiPassEditText;
    /**
     * Finger y at ACTION_DOWN on the info panel; on ACTION_UP, newY minus this gives the drag
     * direction.
     */
    private int oldY;
    private int newY;
    private Spinner encryptTypeSpinner, channelSpinner;
    /**
     * Security choices shown in the spinner. In the XML path, index i here matches index i of
     * authTypeConfigValues and encTypes, so one spinner position selects a display name, an auth
     * mode and an encryption type together.
     */
    private List<String> values;
    private ArrayAdapter<String> encryptTypeSpinnerAdapter, channelSpinnerAdapter;
    /**
     * Auth mode picked on Next: the display name in the JSON path, or the config value such as
     * "WPA+2PSK" in the XML path.
     */
    private String encryptType;
    private String encType;
    private String ssid;
    private TextInputLayout passTil;
    private LinearLayout mainLayout, channelLayout, encryptSpinnerLayout;
    private boolean enabled;
    private Service service;
    private List<String> wifiChannelsList;
    private int topMenuHeight;
    private BaseFragment finalFragment;
    private ArrayList<ScreenOptions> screenOptionsList;
    private ArrayList<Vlan> vlans;
    /**
     * Number of VLAN screens built by getVlansWithoutPortsAndVid, passed on as "count".
     */
    private int count = 0;
    /**
     * Never changed in this class, so "step" is always passed on as 0.
     */
    private int step = 0;
    /**
     * Mirrors the radio switch for the non-master Next path; it is set by the switch listener and
     * by setDefaultValues, because setDefaultValues runs before the listener is attached.
     */
    private boolean isCheckedWifi = true;
    private TextView infoTxt1;
    private String infoStr;
    private String lowerInfoStr;
    /**
     * Arguments of this fragment; later keys ("wifi_data", "vlans", "config_xml" and so on) are
     * added to this same object before it is passed to the next screen.
     */
    private Bundle bundle;
    private boolean isChineseDevice;
    private String configXml;
    private Document doc;
    private XmlManager xmlManager;
    /**
     * Current Wi-Fi settings. Loaded from XML or service JSON at start, and replaced by a new
     * object built from the form on Next in the non-master path.
     */
    private WiFiData wifiData;
    private List<String> authTypeConfigValues;
    private List<String> encTypes;
    private boolean isFromMaster;
    /**
     * Key read from daemon request 35 in the master path and put in the password field.
     */
    private String defaultWiFiPass;
    /**
     * Key read when the login password is "admin"; it is saved for the current device in the
     * "connected_devices" preference.
     */
    private String defaultPass;
    private LinearLayout encryptionForManualMasterLayout;
    private SwitchCompat isOpenNetworkChb;


    /**
     * Builds the screen. isFromMaster is read before initView because initView uses it to pick the
     * security widgets. The XML path fills the form from the first Wi-Fi entry of the config, and
     * the JSON path fills it from service data and daemon replies. initListeners is called last,
     * so the setChecked calls made while filling the form do not open the radio-off dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_wifi));
        view = inflater.inflate(R.layout.wifi_setup_layout, container, false);
        infoStr = res.getString(R.string.wifi_info_msg);
        // The info string resource must have at least 80 characters, or substring throws.
        lowerInfoStr = infoStr.substring(0,80)+"...";
        inflater.inflate(R.layout.spinner_item, container, false);
        bundle = getArguments();
        if (bundle!=null){
            isFromMaster = bundle.getBoolean("is_from_master");
        }
        initView();
        // Read outside the null check above, so this path expects arguments to be present.
        isChineseDevice = bundle.getBoolean("is_chinese");
        topMenuHeight = mainActivity.toolbar.getHeight();
        if (isChineseDevice){

            configXml = bundle.getString("config_xml");
            try {
                doc = Utils.StringToDocument(configXml);
                xmlManager = new XmlManager(doc);
                // Index 0 selects the first Wi-Fi entry of the config; the same index is used when
                // writing back in changeWifiValuesInXml.
                wifiData = xmlManager.getWifiDataFromXml(0);
                wifiConnNameEditText.setText(wifiData.getSSID());
                wifiPassEditText.setText(wifiData.getWPAPSK());
                if(isPasswordProtected(wifiData.getAuthMode())){
                    passTil.setVisibility(View.VISIBLE);
                }
                // Three lists kept in step by position: 0 is "None" / "OPEN" / "NONE", 1 is
                // "WPA-PERSONAL" / "WPA+2PSK" / "TKIP+AES". Adding a choice means adding it at the
                // same index in all three.
                values = new ArrayList<String>();
                values.add("None");
                values.add("WPA-PERSONAL");
                authTypeConfigValues = new ArrayList<String>();
                authTypeConfigValues.add("OPEN");
                authTypeConfigValues.add("WPA+2PSK");
                // No channel row in the XML path; wifiChannelsList stays unset and the channel
                // sent on Next is null.
                channelLayout.setVisibility(View.GONE);
                encTypes = new ArrayList<String>();
                encTypes.add("NONE");
                encTypes.add("TKIP+AES");
                initEncryptTypeSpinner();
                enabledWiFiCheckBox.setChecked(true);

            } catch (Exception e) {
                e.printStackTrace();
                VlanFragment.lanportsHistory = null;
                if (!Utils.isNull(bundle)) {
                    bundle.clear();
                }
                mainActivity.fragmentStack.removeAllElements();
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }

        }else {
            if (!isFromMaster) {
                // Must run before getWiFiDefValues in this path, since that method writes the key
                // into the wifiData created here.
                getDefaultValues();
            }
            getWiFiDefValues();
            // The channel list has to exist before setDefaultValues selects the current channel in
            // it.
            initChannelSpinner();
            if (!isFromMaster) {
                setDefaultValues();
                initEncryptTypeSpinner();
            }else {
                // The master path gets no security spinner adapter; only the generated name and
                // the daemon's default key are filled in.
                setSSIDValue();
                if (!Utils.isEmpty(defaultWiFiPass)) {
                    wifiPassEditText.setText(defaultWiFiPass);
                }
            }
        }
        initListeners();

        return view;

    }

    /**
     * Master-path security input: the channel row and security spinner are hidden and the
     * open-network switch is shown. The key field starts visible and is hidden while the switch is
     * on, which matches the "OPEN" or "WPA2PSK" choice made on Next.
     */
    private void initEncryptionForManualMaster() {
        channelLayout.setVisibility(View.GONE);
        encryptSpinnerLayout.setVisibility(View.GONE);
        encryptionForManualMasterLayout.setVisibility(View.VISIBLE);
        passTil.setVisibility(View.VISIBLE);
        isOpenNetworkChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    passTil.setVisibility(View.GONE);
                }else {
                    passTil.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds the views of the inflated layout; view must already be inflated, and isFromMaster
     * already read.
     */
    private void initView() {
        wifiInfoLayout  = (LinearLayout) view.findViewById(R.id.wifi_info_block);
        enabledWiFiCheckBox =  (SwitchCompat) view.findViewById(R.id.wifi_conn_on);
        nextBtn = (LinearLayout) view.findViewById(R.id.wifi_next_btn_id);
        backBtn = (LinearLayout) view.findViewById(R.id.wifi_back_btn);
        wifiConnNameEditText = (EditText) view.findViewById(R.id.wifi_conn_name_edit_id);
        encryptTypeSpinner = (Spinner) view.findViewById(R.id.wifi_encrypt_type_edit_id);
        wifiPassEditText = (EditText) view.findViewById(R.id.wifi_pass_edit_id);
        channelSpinner = (Spinner) view.findViewById(R.id.wifi_channel_spinner_id);
        passTil = (TextInputLayout) view.findViewById(R.id.wifi_pass_til);
        mainLayout = (LinearLayout) view.findViewById(R.id.wifi_main_layout);
        infoTxt1 = (TextView) view.findViewById(R.id.wifi_info1_txt_id);
        channelLayout = (LinearLayout) view.findViewById(R.id.wifi_channel_layout);
        encryptSpinnerLayout = (LinearLayout) view.findViewById(R.id.wifi_encrypt_type_layout);
        encryptionForManualMasterLayout = (LinearLayout) view.findViewById(R.id.wifi_encryption_manual_master_layout);
        isOpenNetworkChb = (SwitchCompat) view.findViewById(R.id.wifi_encryption_manual_master_chb);
        if (isFromMaster){
            initEncryptionForManualMaster();
        }

    }

    /**
     * Attaches the drag handler of the info panel, the security spinner, Next, Back and the radio
     * switch listeners.
     */
    private void initListeners() {
        // 40 dp is the collapsed height of the info text; 200 dp is the expanded height used
        // below.
        infoTxt1.setHeight(Utils.dpToPix(40,mainActivity));
        wifiInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for every event keeps MOVE and UP events coming to this panel
                // after DOWN.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    oldY =(int) event.getY();


                } else if(event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // Finger y is measured against the toolbar height. Example with density 2 and
                    // a 150 px toolbar: 40 dp is 80 px and 200 dp is 400 px. y = 300 gives 150, so
                    // the text follows the finger at 150 px. y = 600 gives 450, so only the
                    // expanded background is set.
                    int y = (int) event.getY();
                    if (y - topMenuHeight <= Utils.dpToPix(40,mainActivity)){
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    }else
                    if(y - topMenuHeight >= Utils.dpToPix(200,mainActivity)){
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    }else{
                        infoTxt1.setHeight(y - topMenuHeight);
                    }

                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    newY = (int) event.getY();
                    // A positive difference (finger moved down) animates the panel open to 200 dp.
                    // Zero or negative, including a plain tap, animates it closed to 40 dp.
                    int differenceY = newY-oldY;
                    if (differenceY>0){
                        ResizeAnimation re = new ResizeAnimation(infoTxt1,infoTxt1.getHeight(),Utils.dpToPix(200,mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        wifiInfoLayout.startAnimation(re);
                    }else {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(40, mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        wifiInfoLayout.startAnimation(re);
                    }

                }
                return true;
            }

        });
        encryptTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                hideKeyboard();
                // The key field follows the chosen entry: "None" and the open-type names hide it
                // and any other name shows it.
                if(!isPasswordProtected(values.get(position))){

                    passTil.setVisibility(View.GONE);
                } else {
                    passTil.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Master path: checks the fields, builds WiFiData from the switches and fields,
                // then goes to the 5 GHz screen when "is_5g_supported" is set, or to the password
                // screen otherwise.
                if (isFromMaster){
                    if (!isAllFieldsFilled()){
                        Toast.makeText(mainActivity, R.string.error_wan_dynamic_ip, Toast.LENGTH_SHORT).show();
                    }else {
                        // With the radio on and a key asked for (not an open network), the key
                        // must not be blank and must have at least 8 characters.
                        if (enabledWiFiCheckBox.isChecked() && !isOpenNetworkChb.isChecked()) {

                            if (Utils.isEmpty(wifiPassEditText.getText().toString().trim())) {
                                Toast.makeText(mainActivity, R.string.error_spaces_not_allowed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (wifiPassEditText.getText().toString().length() < 8) {
                                Toast.makeText(mainActivity, R.string.wifi_pass_error_message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The channel row is hidden in this path, so this is the spinner's initial
                        // selection from initChannelSpinner.
                        String channel = wifiChannelsList.get(channelSpinner.getSelectedItemPosition());
                        WiFiData wifiData = new WiFiData();
                        wifiData.setRadio(enabledWiFiCheckBox.isChecked());
                        wifiData.setSSID(wifiConnNameEditText.getText().toString());
                        if (isOpenNetworkChb.isChecked()){
                            wifiData.setAuthMode("OPEN");
                        }else {
                            wifiData.setAuthMode("WPA2PSK");
                        }
                        // The key is stored even when the network is open.
                        wifiData.setWPAPSK(wifiPassEditText.getText().toString());
                        wifiData.setChannel(channel);
                        bundle.putSerializable("wifi_data", wifiData);
                        boolean has5G = bundle.getBoolean("is_5g_supported");
                        if (has5G){
                            WiFiSetup5GFragment wiFiSetup5GFragment = new WiFiSetup5GFragment();
                            wiFiSetup5GFragment.setArguments(bundle);
                            mainActivity.pushFragment(wiFiSetup5GFragment);
                        }else {
                            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                            changePasswordFragment.setArguments(bundle);
                            mainActivity.pushFragment(changePasswordFragment);
                        }
                    }
                }else {
                    // Non-master path, radio off: no field checks. VLAN screens follow when the
                    // service data lists VLANs, otherwise the final screen, or the 5 GHz screen
                    // for XML devices that support it.
                    bundle.putBoolean("is_enabled_wifi", isCheckedWifi);
                    if (!isCheckedWifi) {
                        // getVlans catches every exception and only assigns vlans when the "vlan"
                        // array is non-empty, so vlans can keep an earlier value here.
                        getVlans();
                        // When VLANs exist, each gets a ScreenOptions entry and the VLAN screen
                        // walks through them using "count" and "step".
                        if (!Utils.isEmpty(vlans)) {
                            getVlansWithoutPortsAndVid();
                            if (!Utils.isEmpty(screenOptionsList)) {
                                bundle.putSerializable("screen_options", screenOptionsList);
                                bundle.putSerializable("vlans", vlans);
                                bundle.putInt("count", count);
                                bundle.putInt("step", step);
                                BaseFragment vlanFragment = new VlanFragment();
                                vlanFragment.setArguments(bundle);
                                mainActivity.pushFragment(vlanFragment);

                            } else {
                                finalFragment = new FinalFragment();
                                bundle.putSerializable("vlans", vlans);
                                finalFragment.setArguments(bundle);
                                mainActivity.pushFragment(finalFragment);

                            }
                        } else {
                            try {
                                if (isChineseDevice) {
                                    // Only the radio state is taken from the form here. The other
                                    // wifiData values are still the ones loaded from the XML in
                                    // onCreateView.
                                    wifiData.setRadio(false);
                                    configXml = xmlManager.changeWifiValuesInXml(wifiData, 0);
                                    bundle.putString("config_xml", configXml);
                                    if (xmlManager.is5GSupported()) {
                                        WiFiSetup5GFragment wiFiSetup5GFragment = new WiFiSetup5GFragment();
                                        wiFiSetup5GFragment.setArguments(bundle);
                                        mainActivity.pushFragment(wiFiSetup5GFragment);
                                        // Return so the final screen is not pushed as well.
                                        return;
                                    }
                                }
                                finalFragment = new FinalFragment();
                                finalFragment.setArguments(bundle);
                                mainActivity.pushFragment(finalFragment);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Radio on: reads the form, picks values at the spinner position and
                        // checks them before building WiFiData.
                        ssid = wifiConnNameEditText.getText().toString();
                        encryptType = values.get(encryptTypeSpinner.getSelectedItemPosition());
                        if (isChineseDevice) {
                            // In the XML path the display name is replaced by the config values at
                            // the same position, e.g. position 1 gives "WPA+2PSK" and "TKIP+AES".
                            encryptType = authTypeConfigValues.get(encryptTypeSpinner.getSelectedItemPosition());
                            encType = encTypes.get(encryptTypeSpinner.getSelectedItemPosition());
                        }

                        String wifiPass = wifiPassEditText.getText().toString();
                        String channel = null;
                        if (!isChineseDevice) {
                            channel = wifiChannelsList.get(channelSpinner.getSelectedItemPosition());
                        }
                        // Checks run in order: empty name, then empty key when protected, then key
                        // length. For a protected mode the key must have 8 to 63 characters: 7 or
                        // 64 characters show the length error, while open modes accept any key.
                        if (!Utils.isEmpty(ssid)) {

                            if (isPasswordProtected(encryptType) && Utils.isEmpty(wifiPass)) {
                                Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
                            } else {
                                if (isPasswordProtected(encryptType) && (wifiPass.length() < 8 || wifiPass.length() > 63)) {
                                    Toast.makeText(mainActivity, res.getString(R.string.wifi_pass_error_message), Toast.LENGTH_SHORT).show();
                                } else {

                                    // A new object replaces the one loaded at start, so only
                                    // values set here reach the next screen or the XML.
                                    wifiData = new WiFiData();
                                    wifiData.setRadio(enabledWiFiCheckBox.isChecked());
                                    wifiData.setSSID(ssid);
                                    wifiData.setAuthMode(encryptType);
                                    if (isChineseDevice) {
                                        wifiData.setEncType(encType);
                                    }
                                    wifiData.setWPAPSK(wifiPassEditText.getText().toString());
                                    wifiData.setChannel(channel);
                                    bundle.putSerializable("wifi_data", wifiData);
                                    getVlans();
                                    if (!Utils.isEmpty(vlans)) {
                                        getVlansWithoutPortsAndVid();
                                        if (!Utils.isEmpty(screenOptionsList)) {
                                            bundle.putSerializable("screen_options", screenOptionsList);
                                            bundle.putSerializable("vlans", vlans);
                                            bundle.putInt("count", count);
                                            bundle.putInt("step", step);
                                            BaseFragment vlanFragment = new VlanFragment();
                                            vlanFragment.setArguments(bundle);
                                            mainActivity.pushFragment(vlanFragment);

                                        } else {
                                            finalFragment = new FinalFragment();
                                            bundle.putSerializable("vlans", vlans);
                                            finalFragment.setArguments(bundle);
                                            mainActivity.pushFragment(finalFragment);

                                        }
                                    } else {
                                        try {
                                            if (isChineseDevice) {
                                                // Keeps the display name (e.g. "WPA-PERSONAL") next
                                                // to the config auth mode for changeWifiValuesInXml.
                                                wifiData.setAuthOriginalValue(values.get(encryptTypeSpinner.getSelectedItemPosition()));
                                                configXml = xmlManager.changeWifiValuesInXml(wifiData, 0);
                                                bundle.putString("config_xml", configXml);
                                                if (xmlManager.is5GSupported()) {
                                                    WiFiSetup5GFragment wiFiSetup5GFragment = new WiFiSetup5GFragment();
                                                    wiFiSetup5GFragment.setArguments(bundle);
                                                    mainActivity.pushFragment(wiFiSetup5GFragment);
                                                    return;
                                                }
                                            }
                                            finalFragment = new FinalFragment();
                                            finalFragment.setArguments(bundle);
                                            mainActivity.pushFragment(finalFragment);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled by the activity's own back logic.
                mainActivity.onBackPressed();
            }
        });

        // Turning the radio off shows an information dialog whose OK button only closes it; the
        // switch stays off and the form is hidden. Turning it on shows the form again.
        enabledWiFiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!isChecked){
                    final Dialog dialog = new Dialog(mainActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.wifi_off_dialog);
                    TextView msgTxt = (TextView) dialog.findViewById(R.id.wifi_off_dialog_txt);
                    msgTxt.setText(res.getString(R.string.wifi_off_dialog_msg));
                    LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.wifi_off_ok_btn);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    isCheckedWifi = false;
                    mainLayout.setVisibility(View.GONE);
                }else {
                    isCheckedWifi = true;
                    mainLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Returns true whenever the radio is off. With the radio on it needs a non-empty name, and a
     * non-empty key unless the open-network switch is on. Example: radio on, name "Home", key
     * empty, open switch off gives false.
     */
    private boolean isAllFieldsFilled() {
        boolean result = true;
        if (enabledWiFiCheckBox.isChecked()){
            if (Utils.isEmpty(wifiConnNameEditText.getText().toString())){
                result = false;
            } else if (!isOpenNetworkChb.isChecked() && Utils.isEmpty(wifiPassEditText.getText().toString())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * False for "OPEN", "WPA2", "WPA", "WPA1WPA2" and "none" in any case, true for every other
     * mode. E.g. "WPA2PSK" gives true and "None" gives false. Callers must pass a non-null mode,
     * since equalsIgnoreCase is called on it.
     */
    private boolean isPasswordProtected(String authMode){

        return  !authMode.equalsIgnoreCase("OPEN") && !authMode.equalsIgnoreCase("WPA2")  &&
                !authMode.equalsIgnoreCase("WPA") && !authMode.equalsIgnoreCase("WPA1WPA2") &&
                !authMode.equalsIgnoreCase("none");
    }

    /**
     * Loads current settings from the first "wifi" entry of the "service_data" JSON into a new
     * wifiData. Each optional field has its own try, so a missing key leaves that field unset.
     * Some branches return early and skip the later fields.
     */
    private void getDefaultValues() {
        service = (Service) bundle.getSerializable("service_data");

        try {
            JSONObject core = new JSONObject(service.getData().toString());
            JSONObject wifiJsonObj = core.getJSONArray("wifi").getJSONObject(0);
            if (!Utils.isNull(wifiJsonObj)) {
                wifiData = new WiFiData();
                wifiData.setRadio(wifiJsonObj.getJSONObject("Radio").getBoolean("value"));
                // With the "admin" login this reads daemon request 35 at once, storing its key in
                // wifiData and the default-password preference.
                if(password.equals("admin")) {
                    getWiFiDefValues();
                }
                // Radio off: the name, key, auth mode and security list come from the first
                // "mbssid" entry of daemon request 35 instead. An empty reply resets the app to
                // the main screen. Either way the method returns, so no channel is set.
                if (!wifiData.isRadio()) {
                    String jsonRespW = new DCCFunctions().readFromDaemon(username, password, ipAddress, 35);
                    if(!Utils.isEmpty(jsonRespW)) {
                        JSONObject jsonObjw = new JSONObject(jsonRespW);
                        JSONArray jsonArrayA = jsonObjw.getJSONArray("AuthAvailable");
                        values = new ArrayList<String>();
                        for (int i = 0; i < jsonArrayA.length(); i++) {
                            // "SHARED" is left out of the security choices, here and in the other
                            // lists built from "AuthAvailable".
                            if(!jsonArrayA.getJSONObject(i).getString("Id").equals("SHARED")) {
                                values.add(jsonArrayA.getJSONObject(i).getString("Id"));
                            }
                        }
                        JSONObject jsonObjc = jsonObjw.getJSONArray("mbssid").getJSONObject(0);
                        wifiData.setSSID(jsonObjc.getString("SSID"));
                        wifiData.setWPAPSK(jsonObjc.getString("WPAPSK"));
                        wifiData.setAuthMode(jsonObjc.getString("AuthMode"));

                    }else {
                        VlanFragment.lanportsHistory = null;
                        if (!Utils.isNull(bundle)) {
                            bundle.clear();
                        }
                        mainActivity.fragmentStack.removeAllElements();
                        mainActivity.pushFragment(new MainScreenFragment());
                        Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                try {
                    wifiData.setSSID(wifiJsonObj.getJSONObject("SSID").getString("value"));
                }catch (JSONException e){}
                try {
                    wifiData.setAuthMode(wifiJsonObj.getJSONObject("AuthMode").getString("value"));
                }catch (JSONException e){}
                values = new ArrayList<String>();
                try {
                    // The security choices come from the "values" array of "AuthMode". If it is
                    // missing, the list comes from request 35 and the method returns before the
                    // key and channel are read.
                    JSONArray jsonArray = wifiJsonObj.getJSONObject("AuthMode").getJSONArray("values");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        values.add(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    String jsonRespW = new DCCFunctions().readFromDaemon(username, password, ipAddress, 35);
                    if (!Utils.isEmpty(jsonRespW)) {
                        JSONObject jsonObjw = new JSONObject(jsonRespW);
                        JSONArray jsonArrayA = jsonObjw.getJSONArray("AuthAvailable");
                        values = new ArrayList<String>();
                        for (int i = 0; i < jsonArrayA.length(); i++) {
                            if (!jsonArrayA.getJSONObject(i).getString("Id").equals("SHARED")) {
                                values.add(jsonArrayA.getJSONObject(i).getString("Id"));
                            }
                        }
                    }
                    return;
                }
                try {
                    wifiData.setWPAPSK(wifiJsonObj.getJSONObject("WPAPSK").getString("value"));
                }catch (JSONException e){}
                try {
                    wifiData.setChannel(wifiJsonObj.getJSONObject("Channel").getString("value"));
                }catch (JSONException e){}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads daemon request 35, rebuilds the security list from "AuthAvailable" and takes the key
     * of the first "mbssid" entry. Returns true for any non-empty reply, even if parsing then
     * fails, and false for an empty one. Because onCreateView calls it after getDefaultValues, its
     * list and key replace those from the service data.
     */
    public boolean getWiFiDefValues() {
        String jsonRespW = new DCCFunctions().readFromDaemon(username,password,ipAddress,35);
        if(!Utils.isEmpty(jsonRespW)) {
            try {
                JSONObject jsonObjw = new JSONObject(jsonRespW);
                JSONArray jsonArrayA = jsonObjw.getJSONArray("AuthAvailable");
                values = new ArrayList<String>();
                for (int i = 0; i < jsonArrayA.length(); i++) {
                    if (!jsonArrayA.getJSONObject(i).getString("Id").equals("SHARED")) {
                        values.add(jsonArrayA.getJSONObject(i).getString("Id"));
                    }
                }
                JSONObject jsonObjc = jsonObjw.getJSONArray("mbssid").getJSONObject(0);
                // Non-master: wifiData must already exist here, so getDefaultValues has to run
                // first.
                if (!isFromMaster) {
                    try {
                        wifiData.setWPAPSK(jsonObjc.getString("WPAPSK"));
                    } catch (JSONException e) {
                    }
                    if (password.equals("admin")) {
                        defaultPass = wifiData.getWPAPSK();
                        if (!Utils.isEmpty(defaultPass)) {
                            setDefaultPassToConnectedDevice();
                        }
                    }
                } else {
                    defaultWiFiPass = jsonObjc.getString("WPAPSK");
                }

            } catch (JSONException e) {
            }
            return true;
        }
        return false;
    }

    /**
     * The "connected_devices" preference holds a JSON object keyed by device MAC. The key is added
     * as "default_password" to the entry for mac and written with a synchronous commit. A missing
     * entry throws JSONException, which is ignored, so nothing is saved.
     */
    private void setDefaultPassToConnectedDevice() {
        String connectedDevicesStr = prefs.getString("connected_devices", null);
        try {
            JSONObject jsonObject = new JSONObject(connectedDevicesStr);
            JSONObject currentDevice = jsonObject.getJSONObject(mac);
            currentDevice.put("default_password", defaultPass);
            prefs.edit().putString("connected_devices", jsonObject.toString()).commit();
        } catch (JSONException e) {

        }
    }

    /**
     * Copies wifiData into the form. Sets the radio state, form visibility and isCheckedWifi by
     * hand, since the switch listener is not attached yet.
     */
    private void setDefaultValues() {
        if (wifiData.isRadio()) {
            enabledWiFiCheckBox.setChecked(true);
        } else {
            enabledWiFiCheckBox.setChecked(false);
            isCheckedWifi = false;
            mainLayout.setVisibility(View.GONE);
        }
        // This overwrites the name field with a generated name, so the SSID loaded into wifiData
        // is never shown in this path.
        setSSIDValue();
        if (isPasswordProtected(wifiData.getAuthMode())) {
            passTil.setVisibility(View.VISIBLE);
        }
        if (!Utils.isEmpty(wifiData.getWPAPSK())) {
            wifiPassEditText.setText(wifiData.getWPAPSK());
        }
        // getChannelPos gives -1 when the channel is not in the list, e.g. when wifiData has no
        // channel.
        channelSpinner.setSelection(getChannelPos(wifiData.getChannel()), false);
    }

    /**
     * Sets the name field to deviceName, a dash and the last four characters of the WAN MAC
     * without colons. Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then "EEFF", so a
     * device named "Router" gets "Router-EEFF". A non-empty MAC must keep at least four characters
     * after the colons are removed.
     */
    private void setSSIDValue() {
        StringBuilder builder = new StringBuilder();
        String wanMac = getWanMac();
        String lastDigitsMacStr;
        if (!Utils.isEmpty(wanMac)) {
            String macWithoutD = wanMac.replace(":", "");
            lastDigitsMacStr = macWithoutD.substring(macWithoutD.length() - 4, macWithoutD.length());
        } else {
            // When no MAC could be read, the four characters come from
            // Utils.simulateMacLastSimbols.
            lastDigitsMacStr = Utils.simulateMacLastSimbols();
        }
        builder.append(deviceName).append("-").append(lastDigitsMacStr);
        wifiConnNameEditText.setText(builder.toString());
    }

    /**
     * The first read uses request 67 and, after an empty reply, one retry uses request 87. It
     * blocks the calling thread. Returns null if both replies are empty, or if the reply has no
     * "factory_wan_mac".
     */
    private String getWanMac() {
        String jsonResp;
        String wanMacJson = null;
        try {
            jsonResp = dcc.readFromDaemon(username, password, ipAddress, 67);
            if (Utils.isEmpty(jsonResp)) {
                jsonResp = dcc.readFromDaemon(username, password, ipAddress, 87);
            }
            if (Utils.isEmpty(jsonResp)) {
                return null;
            }
            Log.e("JSON", jsonResp);
            JSONObject rootObject;
            try {
                rootObject = new JSONObject(jsonResp);
                wanMacJson = rootObject.getString("factory_wan_mac");
            } catch (JSONException e) {
                return null;

            }
        } catch (Exception e) {
            return null;
        }
        return wanMacJson;
    }

    /**
     * The adapter wraps wifiChannelsList, so the list must be built first and its order is the
     * order of the spinner positions.
     */
    private void initChannelSpinner() {
        initWiFiChannelsList();
        channelSpinnerAdapter = new ArrayAdapter<String>(mainActivity,
                R.layout.spinner_item,wifiChannelsList);
        channelSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        channelSpinner.setAdapter(channelSpinnerAdapter);
    }

    /**
     * Fills the channels from the "ChannelList" of daemon request 37. On an empty reply the app
     * resets to the main screen and the list is left empty.
     */
    private void initWiFiChannelsList() {
        String jsonRespWifiChannels = new DCCFunctions().readFromDaemon(username,password,ipAddress,37);
        if(!Utils.isEmpty(jsonRespWifiChannels)) {
            // On a parse error the list keeps the channels added before it.
            wifiChannelsList = new ArrayList<String>();
            try {
                JSONArray channels = new JSONObject(jsonRespWifiChannels).getJSONArray("ChannelList");
                for (int i= 0; i < channels.length(); i++) {
                    wifiChannelsList.add(channels.getString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            wifiChannelsList = new ArrayList<String>();
            VlanFragment.lanportsHistory = null;
            if (!Utils.isNull(bundle)) {
                bundle.clear();
            }
            mainActivity.fragmentStack.removeAllElements();
            mainActivity.pushFragment(new MainScreenFragment());
            Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Index of the first exact, case-sensitive match, or -1. A null channel always gives -1.
     */
    private int getChannelPos(String channel) {
        for (int i = 0; i < wifiChannelsList.size(); i++) {
            if(wifiChannelsList.get(i).equals(channel)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs values and wifiData set; selects the entry that matches the current auth mode without
     * animation.
     */
    private void initEncryptTypeSpinner() {
            encryptTypeSpinnerAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, values);
            encryptTypeSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
            encryptTypeSpinner.setAdapter(encryptTypeSpinnerAdapter);
            encryptTypeSpinner.setSelection(getSecurityPos(wifiData.getAuthMode()), false);
    }

    /**
     * Returns the last matching index, or 0 when nothing matches. In the XML path the mode is also
     * compared with authTypeConfigValues at the same index, so "WPA+2PSK" gives 1 and an unknown
     * mode gives 0 ("None"). That list must be at least as long as values.
     */
    private int getSecurityPos(String authMode) {
        int pos = 0;
        for (int i = 0; i < values.size(); i++) {
            if(values.get(i).equals(authMode) || (isChineseDevice && authTypeConfigValues.get(i).equals(authMode))){
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Builds vlans from the "vlan" array of the service data. Each field is optional, and a
     * missing field is skipped without stopping the loop. When the array is empty, vlans is not
     * reassigned.
     */
    private void getVlans() {
        try {
            JSONObject core = new JSONObject(service.getData().toString());
            JSONArray jsonArr = core.getJSONArray("vlan");
            if (jsonArr.length()>0) {
                vlans = new ArrayList<Vlan>();

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject currJsonObj = jsonArr.getJSONObject(i);
                    Vlan vlan = new Vlan();

                    try {
                        vlan.setName(currJsonObj.getJSONObject("name").getString("value"));
                    } catch (JSONException e){
                    }
                    try {
                        vlan.setPort(currJsonObj.getJSONObject("port").getString("value"));
                    } catch (JSONException e){
                    }
                    try {
                        vlan.setQos(currJsonObj.getJSONObject("qos").getString("value"));
                    }catch (JSONException e){
                    }
                    try {
                        vlan.setStyle(currJsonObj.getJSONObject("style").getString("value"));
                    }catch (JSONException e){
                    }
                    try {
                        // An empty vid becomes the text "null", while a missing vid sets the
                        // not-exists flag so its screen hides the vid field.
                        String vid = currJsonObj.getJSONObject("vid").getString("value");
                        vlan.setVid(vid);
                        if (Utils.isEmpty(vid)){
                            vlan.setVid("null");
                        }
                    }catch (JSONException e){
                        vlan.setNotExistsVid(true);
                    }
                    try {
                        vlan.setVtype(currJsonObj.getJSONObject("vtype").getString("value"));
                    }catch (JSONException e){
                    }
                    try {
                        // Spaces are removed and empty pieces dropped, so "1, 2,,3" gives ["1",
                        // "2", "3"].
                        String portsStr = currJsonObj.getJSONObject("ports").getString("value");
                        List<String> selectedPorts = new ArrayList<String>();
                        for (String port : portsStr.replace(" ", "").split(",")) {
                            if (!Utils.isEmpty(port)) {
                                selectedPorts.add(port);
                            }
                        }
                        vlan.setPorts(selectedPorts);
                    }catch (JSONException e){
                    }
                    vlans.add(vlan);
                }
                Log.e("WifiSetupFragment", ""+vlans.size());
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WifiSetupFragment", "JSONException");

        }catch (Exception e){

        }
    }

    /**
     * Creates one ScreenOptions per VLAN, in order, and counts them into count. Ports are always
     * shown. The vid is shown only when the VLAN has one, and a single "port" value takes
     * precedence over the "ports" list as the preselected ports.
     */
    private void getVlansWithoutPortsAndVid() {
        screenOptionsList = new ArrayList<ScreenOptions>();
        count = 0;
        for (Vlan vlan : vlans) {
            ScreenOptions so = new ScreenOptions();
            so.setShowports(true);
            // The VLAN name must be non-null here, since it is lower-cased.
            setVlanHintToScreenOptions(vlan.getName(),so);

            if (vlan.isNotExistsVid()){
                so.setShowVid(false);
            }else {
                so.setShowVid(true);
                so.setVid(vlan.getVid());
            }
            count=count+1;

            List<String> selectedPorts = new ArrayList<>();
            if (!Utils.isEmpty(vlan.getPort())){
                selectedPorts.add(vlan.getPort());
                so.setSelectedPorts(selectedPorts);
            } else if (!Utils.isEmpty(vlan.getPorts())) {
                selectedPorts = vlan.getPorts();
                so.setSelectedPorts(selectedPorts);
            }

            screenOptionsList.add(so);

        }

    }

    /**
     * Picks hint and title by case-insensitive substring, checked in this order: "internet",
     * "iptv", "voip". So "IPTV internet" gets the internet hint. Any other name gets the internet
     * hint and the VLAN setup title.
     */
    private void setVlanHintToScreenOptions(String name, ScreenOptions scrOpt) {
        String nameLower = name.toLowerCase();
        if (nameLower.contains("internet")){
            scrOpt.setVlanHint(R.string.vlan_internet_hint);
            scrOpt.setTitle(res.getString(R.string.setup_vlan));
        } else if (nameLower.contains("iptv")){
            scrOpt.setVlanHint(R.string.vlan_iptv_hint);
            scrOpt.setTitle(res.getString(R.string.iptv_settings));
        } else if (nameLower.contains("voip") ){
            scrOpt.setVlanHint(R.string.vlan_voip_hint);
            scrOpt.setTitle(res.getString(R.string.voip_settings));
        } else {
            scrOpt.setVlanHint(R.string.vlan_internet_hint);
            scrOpt.setTitle(res.getString(R.string.setup_vlan));
        }
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus; HIDE_NOT_ALWAYS
     * leaves it open if the user opened it explicitly.
     */
    private void hideKeyboard() {
        View view = mainActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mainActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
