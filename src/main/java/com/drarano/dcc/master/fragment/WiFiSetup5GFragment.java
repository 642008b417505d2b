/*
 * Runs one step of a setup flow for the 5 GHz radio. It fills a form, checks what the user enters,
 * stores a WiFiData in the shared argument Bundle under "wifi_data_5g" and pushes the next
 * fragment. onCreateView picks one of three sources from two Bundle flags: entry 2 of the XML
 * under "config_xml" when isChineseDevice is set, daemon replies plus a generated SSID when
 * isFromMaster is set, and otherwise the "service_data" JSON plus daemon replies. Fields such as
 * values, wifiData and wifiChannelsList are filled during setup and read later by the listeners,
 * so initListeners runs last. Next leads to ChangePasswordFragment on the isFromMaster path, and
 * otherwise to VlanFragment or FinalFragment.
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

public class WiFiSetup5GFragment extends BaseFragment {

    /**
     * Set only on the isChineseDevice path, parsed from configXml; xmlManager wraps it for reading
     * and rewriting entry 2.
     */
    private Document doc;
    private XmlManager xmlManager;
    /**
     * Holds the incoming XML and, after Next, the rewritten XML that is put back under
     * "config_xml".
     */
    private String configXml;
    /**
     * Model behind the form: loaded during setup, then replaced by a fresh object when Next passes
     * validation with the radio on.
     */
    private WiFiData wifiData;

    private LinearLayout nextBtn;
    private LinearLayout backBtn;
    private EditText wifiConnNameEditText;
    private Spinner encryptTypeSpinner;
    private EditText wifiPassEditText;
    private TextInputLayout passTil;
    private LinearLayout wifiInfoLayout;
    private TextView infoTxt1;
    private LinearLayout mainLayout;
    private Spinner channelSpinner;
    private LinearLayout channelLayout;
    private LinearLayout encryptSpinnerLayout;

    private LinearLayout encryptionForManualMasterLayout;
    private SwitchCompat isOpenNetworkChb;

    private String infoStr;
    private String lowerInfoStr;
    /**
     * oldY is the touch Y at ACTION_DOWN and newY the Y at ACTION_UP; their difference picks
     * expand or collapse for the info panel.
     */
    private int newY;
    private int oldY;
    /**
     * Toolbar height read in onCreateView and subtracted from touch Y while dragging the info
     * panel.
     */
    private int topMenuHeight;
    /**
     * Never changed from 0 in this class; it is passed to VlanFragment under "step".
     */
    private int step = 0;
    private boolean isFromMaster;

    private boolean enabled;
    private SwitchCompat enabledWiFiCheckBox;
    private Bundle bundle;
    private View view;
    private ArrayAdapter<String> encryptTypeSpinnerAdapter;
    /**
     * Labels shown in the encryption spinner. On the isChineseDevice path position i here matches
     * position i in authTypeConfigValues and encTypes.
     */
    private List<String> values;
    /**
     * Null except on the isChineseDevice path, which is why getSecurityPos checks it before use.
     */
    private List<String> authTypeConfigValues;
    private String encryptType;
    private String ssid;

    /**
     * Starts empty and is replaced by initWiFiChannelsList. Next reads it by the channel spinner's
     * selected position.
     */
    private List<String> wifiChannelsList = new ArrayList<>();
    private ArrayAdapter<String> channelSpinnerAdapter;

    private Service service;
    private String encType;
    private List<String> encTypes;

    private ArrayList<ScreenOptions> screenOptionsList;
    /**
     * Number of ScreenOptions built by getVlansWithoutPortsAndVid, passed on under "count".
     */
    private int count = 0;
    private ArrayList<Vlan> vlans;
    private BaseFragment finalFragment;

    /**
     * Daemon-supplied key kept only on the isFromMaster path, shown as the prefilled password.
     */
    private String defaultWiFiPass;
    private String defaultPass;

    private boolean isChineseDevice;

    private boolean is5G;

    /**
     * Mirrors the radio switch and starts true. Next uses it to choose between skipping validation
     * and building a new WiFiData.
     */
    private boolean isCheckedWifi = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_wifi) + " 5GHz");
        view = inflater.inflate(R.layout.wifi_setup_layout, container, false);
        infoStr = res.getString(R.string.wifi_info_msg);
        // The wifi_info_msg string must be at least 80 characters long, or substring throws.
        lowerInfoStr = infoStr.substring(0, 80) + "...";
        inflater.inflate(R.layout.spinner_item, container, false);
        bundle = getArguments();
        if(bundle!=null){
            isFromMaster = bundle.getBoolean("is_from_master");
        }
        // Must come after isFromMaster is read, because initView swaps in the manual-master
        // encryption controls based on it.
        initView();

        isChineseDevice = bundle.getBoolean("is_chinese");

        topMenuHeight = mainActivity.toolbar.getHeight();
        if(isChineseDevice){
            configXml = bundle.getString("config_xml");
            try {
                doc = Utils.StringToDocument(configXml);
                xmlManager = new XmlManager(doc);
                // The auth mode, SSID and key come from entry 2 of the parsed XML. The channel row
                // is hidden, so this path sends a null channel.
                wifiData = xmlManager.getWifiDataFromXml(2);
                wifiConnNameEditText.setText(wifiData.getSSID());
                wifiPassEditText.setText(wifiData.getWPAPSK());
                // For example an auth mode of "OPEN" returns false, so the password field keeps
                // its layout visibility.
                if(isPasswordProtected(wifiData.getAuthMode())){
                    passTil.setVisibility(View.VISIBLE);
                }
                // Three parallel lists indexed by spinner position. Position 1 shows
                // "WPA-PERSONAL", writes "WPA+2PSK" as the auth mode and "TKIP+AES" as the
                // encryption type.
                values = new ArrayList<>();
                values.add("None");
                values.add("WPA-PERSONAL");
                authTypeConfigValues = new ArrayList<>();
                authTypeConfigValues.add("OPEN");
                authTypeConfigValues.add("WPA+2PSK");
                channelLayout.setVisibility(View.GONE);
                encTypes = new ArrayList<>();
                encTypes.add("NONE");
                encTypes.add("TKIP+AES");
                initEncryptTypeSpinner();
                enabledWiFiCheckBox.setChecked(true);
            } catch (Exception e){
                e.printStackTrace();
                VlanFragment.lanportsHistory = null;
                if (!Utils.isNull(bundle)) {
                    bundle.clear();
                }
                mainActivity.fragmentStack.removeAllElements();
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
        } else {
            if(!isFromMaster){
                // Fills wifiData and values from the service JSON. getWiFiDefValues then reads
                // daemon query 35, rebuilds values and, off the master path, needs wifiData to be
                // non-null to overwrite its key.
                getDefaultValues();
            }
            getWiFiDefValues();
            initChannelSpinner();
            if(!isFromMaster) {
                // Listeners are not attached yet, so setting the switch here fires no listener;
                // setDefaultValues therefore sets isCheckedWifi and hides the form itself.
                setDefaultValues();
                initEncryptTypeSpinner();
            } else {
                // The master path never calls initEncryptTypeSpinner, because its spinner row is
                // hidden and replaced by the open-network switch.
                setSSIDValue();
                if(!Utils.isEmpty(defaultWiFiPass)){
                    wifiPassEditText.setText(defaultWiFiPass);
                }
            }
        }
        // Attached after all initial values are set, so the starting state of the radio switch
        // does not raise the Wi-Fi-off dialog.
        initListeners();

        return view;
    }

    /**
     * Replaces the encryption spinner with a single open-network switch; checking it hides the
     * password field, unchecking it shows it again. The channel row is hidden, yet Next still
     * reads the hidden spinner's current selection.
     */
    private void initEncryptionForManualMaster() {
        channelLayout.setVisibility(View.GONE);
        encryptSpinnerLayout.setVisibility(View.GONE);
        encryptionForManualMasterLayout.setVisibility(View.VISIBLE);
        passTil.setVisibility(View.VISIBLE);
        isOpenNetworkChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passTil.setVisibility(View.GONE);
                } else {
                    passTil.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Needs the inflated view and isFromMaster, so onCreateView calls it only after both are set.
     */
    private void initView() {
        wifiInfoLayout = (LinearLayout) view.findViewById(R.id.wifi_info_block);
        enabledWiFiCheckBox = (SwitchCompat) view.findViewById(R.id.wifi_conn_on);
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
        if(isFromMaster) {
            initEncryptionForManualMaster();
        }
    }

    private void initListeners() {
        // 40 dp is the collapsed height of the info text and 200 dp the expanded one; the touch
        // handler below moves between the two.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));
        // While dragging, the text height follows the finger only between 40 dp and 200 dp below
        // the toolbar; outside that range only the background changes. For example, with a 150 px
        // toolbar, 40 dp = 120 px and 200 dp = 600 px, a move at y = 400 sets the height to 250
        // px.
        wifiInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int y = (int) event.getY();
                    if(y-topMenuHeight<=Utils.dpToPix(40, mainActivity))
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    else if(y-topMenuHeight>=Utils.dpToPix(200, mainActivity))
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    else
                        infoTxt1.setHeight(y - topMenuHeight);
                }
                // A net downward drag (for example down at 100 and up at 130, difference 30)
                // animates to 200 dp; a zero or upward difference collapses to 40 dp.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ResizeAnimation re;
                    newY = (int) event.getY();
                    int differenceY = newY - oldY;

                    if (differenceY > 0) {
                        re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(200, mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        wifiInfoLayout.startAnimation(re);
                    } else {
                        re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(40, mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        wifiInfoLayout.startAnimation(re);
                    }

                }
                // Returning true claims the gesture at ACTION_DOWN, which is needed to keep
                // getting the MOVE and UP events.
                return true;
            }
        });
        encryptTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // The position indexes the display labels, so on the isChineseDevice path "None"
                // hides the password and "WPA-PERSONAL" shows it.
                if (!isPasswordProtected(values.get(position))) {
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
                if (isFromMaster) {
                    if (isAllFieldsFilled()) {
                        // With the radio switch on and a key asked for (not an open network),
                        // the password is checked. Blank or space-only text gets the spaces
                        // error. Otherwise anything under 8 characters is rejected, counting
                        // untrimmed length.
                        if(enabledWiFiCheckBox.isChecked() && !isOpenNetworkChb.isChecked()){
                            if(Utils.isEmpty(wifiPassEditText.getText().toString().trim())){
                                Toast.makeText(mainActivity, R.string.error_spaces_not_allowed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(wifiPassEditText.getText().toString().length() < 8){
                                Toast.makeText(mainActivity, R.string.wifi_pass_error_message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The channel spinner's row is hidden on this path, so this is whatever
                        // position it currently holds.
                        String channel = wifiChannelsList.get(channelSpinner.getSelectedItemPosition());
                        WiFiData wifiData = new WiFiData();
                        wifiData.setRadio(enabledWiFiCheckBox.isChecked());
                        wifiData.setSSID(wifiConnNameEditText.getText().toString());
                        // The password text is stored even when the network is open; only the auth
                        // mode marks it as unused.
                        if(isOpenNetworkChb.isChecked()){
                            wifiData.setAuthMode("OPEN");
                        } else {
                            wifiData.setAuthMode("WPA2PSK");
                        }
                        wifiData.setWPAPSK(wifiPassEditText.getText().toString());
                        wifiData.setChannel(channel);
                        // Written into the same Bundle that arrived, so earlier steps' entries go
                        // on to ChangePasswordFragment with it.
                        bundle.putSerializable("wifi_data_5g", wifiData);
                        BaseFragment changePasswordFragment = new ChangePasswordFragment();
                        changePasswordFragment.setArguments(bundle);
                        mainActivity.pushFragment(changePasswordFragment);
                    } else {
                        // Shows the error_wan_dynamic_ip string when isAllFieldsFilled fails.
                        Toast.makeText(mainActivity, R.string.error_wan_dynamic_ip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {

                    // Radio off skips all field checks and sends the loaded wifiData with only its
                    // radio flag changed.
                    wifiData.setRadio(isCheckedWifi);

                    if(!isCheckedWifi){
                        bundle.putSerializable("wifi_data_5g", wifiData);
                        // getVlans keeps the previous vlans list when the service data has no
                        // entries, so an earlier click's result can carry over.
                        getVlans();
                        if (!Utils.isEmpty(vlans)) {
                            getVlansWithoutPortsAndVid();
                            // getVlansWithoutPortsAndVid adds one ScreenOptions per VLAN, so a
                            // non-empty vlans list gives a non-empty screenOptionsList here.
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
                                // Only this branch rewrites entry 2 of the XML; the VLAN branches
                                // pass wifiData without changing "config_xml". An exception here
                                // is only printed, and no fragment is pushed.
                                if(isChineseDevice){
                                    configXml = xmlManager.changeWifiValuesInXml(wifiData, 2);
                                    bundle.putString("config_xml", configXml);
                                    bundle.putSerializable("wifi_data_5g", wifiData);
                                }
                                finalFragment = new FinalFragment();
                                finalFragment.setArguments(bundle);
                                mainActivity.pushFragment(finalFragment);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ssid = wifiConnNameEditText.getText().toString();
                        // Starts from the display label and, on the isChineseDevice path, is
                        // replaced by the matching config values. For example position 1 gives
                        // "WPA+2PSK" and "TKIP+AES".
                        encryptType = values.get(encryptTypeSpinner.getSelectedItemPosition());
                        if(isChineseDevice){
                            encryptType = authTypeConfigValues.get(encryptTypeSpinner.getSelectedItemPosition());
                            encType = encTypes.get(encryptTypeSpinner.getSelectedItemPosition());
                        }
                        String wifiPass = wifiPassEditText.getText().toString();
                        String channel = null;
                        // The XML path loads no channel list, so channel stays null there.
                        if(!isChineseDevice){
                            channel = wifiChannelsList.get(channelSpinner.getSelectedItemPosition());
                        }
                        // Checks run in order: SSID must be non-empty, then a protected mode needs
                        // a password of 8 to 63 characters. For example "WPA+2PSK" with a
                        // 7-character key gets wifi_pass_error_message, while "OPEN" accepts any
                        // key.
                        if (!Utils.isEmpty(ssid)) {
                            if (isPasswordProtected(encryptType) && Utils.isEmpty(wifiPass)) {
                                Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
                            } else if (isPasswordProtected(encryptType) && (wifiPass.length() < 8 || wifiPass.length() > 63)) {
                                Toast.makeText(mainActivity, res.getString(R.string.wifi_pass_error_message), Toast.LENGTH_SHORT).show();
                            } else {
                                // A new object replaces the one loaded from the device, so nothing
                                // loaded earlier (such as an XML-only field) carries over except
                                // what is set here.
                                wifiData = new WiFiData();
                                wifiData.setRadio(enabledWiFiCheckBox.isChecked());
                                wifiData.setSSID(ssid);
                                wifiData.setAuthMode(encryptType);
                                if(isChineseDevice){
                                    wifiData.setEncType(encType);
                                }
                                wifiData.setWPAPSK(wifiPassEditText.getText().toString());
                                wifiData.setChannel(channel);
                                bundle.putSerializable("wifi_data_5g", wifiData);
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
                                            // Keeps the display label (for example "WPA-PERSONAL")
                                            // next to the config auth mode before entry 2 of the
                                            // XML is rewritten.
                                            wifiData.setAuthOriginalValue(values.get(encryptTypeSpinner.getSelectedItemPosition()));
                                            configXml = xmlManager.changeWifiValuesInXml(wifiData, 2);
                                            bundle.putString("config_xml", configXml);
                                        }
                                        finalFragment = new FinalFragment();
                                        finalFragment.setArguments(bundle);
                                        mainActivity.pushFragment(finalFragment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Shown when the SSID is empty, using the same string as the
                            // empty-password case.
                            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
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
        // Turning the radio off shows a one-button notice dialog, clears isCheckedWifi and hides
        // the form; turning it on restores both. Next reads isCheckedWifi, not the switch, on the
        // non-master path.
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
                    } else {
                        isCheckedWifi = true;
                        mainLayout.setVisibility(View.VISIBLE);
                    }
            }
        });
    }
    
    /**
     * Case-insensitive. Exactly five names count as open: "OPEN", "WPA2", "WPA", "WPA1WPA2" and
     * "none". Anything else, such as "WPA2PSK", "WPA-PERSONAL" or "WPA+2PSK", counts as needing a
     * key. authMode must be non-null.
     */
    private boolean isPasswordProtected(String authMode) {
        if (authMode.equalsIgnoreCase("OPEN")
                || authMode.equalsIgnoreCase("WPA2")
                || authMode.equalsIgnoreCase("WPA")
                || authMode.equalsIgnoreCase("WPA1WPA2")
                || authMode.equalsIgnoreCase("none")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the Service stored under "service_data" and uses the first entry of its "wifi" JSON
     * array as the source of the saved settings.
     */
    private void getDefaultValues() {
        service = (Service) bundle.getSerializable("service_data");
        JSONArray jsonArr;
        JSONObject jsonObjw = null;
        try {
            jsonArr = new JSONObject(service.getData().toString()).getJSONArray("wifi");
            jsonObjw = jsonArr.getJSONObject(0);
            if (Utils.isNull(jsonObjw)) {
                return;
            }
            wifiData = new WiFiData();
            // A missing "Radio" value throws, lands in the outer catch and leaves wifiData with
            // only defaults.
            wifiData.setRadio(jsonObjw.getJSONObject("Radio").getBoolean("value"));

            // When password equals "admin", daemon query 35 runs here and again from onCreateView.
            if(password.equals("admin")) {
                getWiFiDefValues();
            }

            // With the radio off, everything comes from daemon query 35: auth options without
            // "SHARED", and SSID, key and auth mode from the first "mbssid" entry. The method
            // returns either way, so no channel is read. An empty reply resets the flow to
            // MainScreenFragment.
            if(!wifiData.isRadio()){
                DCCFunctions f=new DCCFunctions();
                String infoStr = f.readFromDaemon(username, password, ipAddress, 35);
                if(!Utils.isEmpty(infoStr)) {
                    JSONObject jsonObj = new JSONObject(infoStr);
                    jsonArr = jsonObj.getJSONArray("AuthAvailable");
                    values = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        if (!jsonArr.getJSONObject(i).getString("Id").equals("SHARED")) {
                            values.add(jsonArr.getJSONObject(i).getString("Id"));
                        }
                    }
                    JSONObject jsonObjc = jsonObj.getJSONArray("mbssid").getJSONObject(0);
                    wifiData.setSSID(jsonObjc.getString("SSID"));
                    wifiData.setWPAPSK(jsonObjc.getString("WPAPSK"));
                    wifiData.setAuthMode(jsonObjc.getString("AuthMode"));
                } else {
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
            // Each optional key has its own try, so a missing key leaves only that field unset.
            try {
                wifiData.setSSID(jsonObjw.getJSONObject("SSID").getString("value"));
            } catch (JSONException e) {
            }
            try {
                wifiData.setAuthMode(jsonObjw.getJSONObject("AuthMode").getString("value"));
            } catch (JSONException e) {
            }

            this.values = new ArrayList<>();
            try {
                // The local JSONArray named values is out of scope in the catch below, so "values"
                // there means the field.
                JSONArray values = jsonObjw.getJSONObject("AuthMode").getJSONArray("values");
                for (int i = 0; i < values.length(); i++) {
                    this.values.add(values.get(i).toString());
                }
            } catch (JSONException e) {
                // Without an AuthMode "values" list, the options come from daemon query 35
                // instead. The early return also skips reading WPAPSK and Channel from the service
                // data.
                DCCFunctions f = new DCCFunctions();
                String infoStr = f.readFromDaemon(username, password, ipAddress, 35);
                if (!Utils.isEmpty(infoStr)) {
                    JSONObject jsonObj = new JSONObject(infoStr);
                    jsonArr = jsonObj.getJSONArray("AuthAvailable");
                    values = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        if (!jsonArr.getJSONObject(i).getString("Id").equals("SHARED")) {
                            values.add(jsonArr.getJSONObject(i).getString("Id"));
                        }
                    }
                }
                return;
            }
            try {
                wifiData.setWPAPSK(jsonObjw.getJSONObject("WPAPSK").getString("value"));
            } catch (JSONException e) {
            }
            try {
                wifiData.setChannel(jsonObjw.getJSONObject("Channel").getString("value"));
            } catch (JSONException ej) {
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true whenever the daemon reply is non-empty, even if parsing then fails part way and
     * leaves values partly filled; it returns false on an empty reply. The result is not used by
     * the shown callers.
     */
    public boolean getWiFiDefValues() {
        JSONArray jsonArr;
        JSONObject jsonObjw;
        DCCFunctions f = new DCCFunctions();
        String infoStr = f.readFromDaemon(username, password, ipAddress, 35);
        if (!Utils.isEmpty(infoStr)) {
            try {
                jsonObjw = new JSONObject(infoStr);
                jsonArr = jsonObjw.getJSONArray("AuthAvailable");
                values = new ArrayList<>();
                // Drops the "SHARED" option. For example Ids "OPEN", "SHARED", "WPA2PSK" give
                // values ["OPEN", "WPA2PSK"].
                for (int i = 0; i < jsonArr.length(); i++) {
                    if (!jsonArr.getJSONObject(i).getString("Id").equals("SHARED")) {
                        values.add(jsonArr.getJSONObject(i).getString("Id"));
                    }
                }
                JSONObject jsonObjc = jsonObjw.getJSONArray("mbssid").getJSONObject(0);
                // Off the master path the first "mbssid" key overwrites wifiData's key. When
                // password equals "admin" it is also saved for the connected device. The master
                // path only keeps it in defaultWiFiPass.
                if(!isFromMaster){
                    try {
                        wifiData.setWPAPSK(jsonObjc.getString("WPAPSK"));
                    } catch (JSONException e) {
                    }
                    if(password.equals("admin")) {
                        defaultPass = wifiData.getWPAPSK();
                        if(!Utils.isEmpty(defaultPass)){
                            setDefaultPassToConnectedDevice();
                        }
                    }
                } else {
                    defaultWiFiPass = jsonObjc.getString("WPAPSK");
                }
            } catch (JSONException ex) {

            }
            return true;
        }
        return false;
    }

    /**
     * The "connected_devices" preference is a JSON object keyed by device MAC. This adds
     * "default_password" under the entry for mac and saves it with a blocking commit. If that
     * entry is missing, the JSONException is swallowed and nothing is written.
     */
    private void setDefaultPassToConnectedDevice() {
        String connectedDevices = prefs.getString("connected_devices", null);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(connectedDevices);
            jsonObject.getJSONObject(mac).put("default_password", defaultPass);
            prefs.edit().putString("connected_devices", jsonObject.toString()).commit();
        } catch (JSONException ex) {
        }
    }

    /**
     * Pushes the loaded wifiData into the form; with the radio off it also hides the form itself,
     * because the switch listener is not attached yet.
     */
    private void setDefaultValues() {
        if(wifiData.isRadio()){
            enabledWiFiCheckBox.setChecked(true);
        } else {
            enabledWiFiCheckBox.setChecked(false);
            isCheckedWifi = false;
            mainLayout.setVisibility(View.GONE);
        }
        setSSIDValue();
        if(isPasswordProtected(wifiData.getAuthMode())){
            passTil.setVisibility(View.VISIBLE);
        }
        if(!Utils.isEmpty(wifiData.getWPAPSK())){
            wifiPassEditText.setText(wifiData.getWPAPSK());
        }
        // getChannelPos gives -1 when the saved channel is not in wifiChannelsList.
        channelSpinner.setSelection(getChannelPos(wifiData.getChannel()), false);
    }

    /**
     * Builds deviceName, "-", the last four characters of the WAN MAC without colons, then
     * "-5GHz". For example "00:11:22:33:AB:CD" becomes "00112233ABCD", giving the suffix "ABCD"
     * and the SSID "<deviceName>-ABCD-5GHz". With no MAC, Utils.simulateMacLastSimbols supplies
     * the four characters.
     */
    private void setSSIDValue() {
        StringBuilder ssidStr = new StringBuilder();
        String wanMac = getWanMac();
        String lastDigitsMacStr;
        if(!Utils.isEmpty(wanMac)){
            StringBuilder macBuilder = new StringBuilder();
            macBuilder.append(wanMac);
            String macWithoutD = macBuilder.toString().replace(":", "");
            lastDigitsMacStr = macWithoutD.substring(macWithoutD.length() - 4, macWithoutD.length());
        } else {
            lastDigitsMacStr = Utils.simulateMacLastSimbols();
        }
        ssidStr.append(deviceName).append("-").append(lastDigitsMacStr)
                .append("-5GHz");
        wifiConnNameEditText.setText(ssidStr.toString());
    }

    /**
     * Blocks the calling thread until the daemon replies. After an empty first reply it tries a
     * different query once. It returns null if both replies are empty, or if the reply has no
     * "factory_wan_mac" key or is not valid JSON.
     */
    private String getWanMac() {
        try {
            // Any exception thrown by either read is also swallowed and ends in null.
            String infoStr = dcc.readFromDaemon(username, password, ipAddress, 67);
            if(Utils.isEmpty(infoStr)){
                infoStr = dcc.readFromDaemon(username, password, ipAddress, 87);
            }
            if(Utils.isEmpty(infoStr)){
                return null;
            }
            Log.e("JSON", infoStr);
            try {
                JSONObject jsonObj = new JSONObject(infoStr);
                return jsonObj.getString("factory_wan_mac");
            } catch (JSONException e) {
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * The adapter keeps a reference to the list object, and initWiFiChannelsList replaces that
     * object, so it must run first.
     */
    private void initChannelSpinner() {
        initWiFiChannelsList();
        channelSpinnerAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, wifiChannelsList);
        channelSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        channelSpinner.setAdapter(channelSpinnerAdapter);
    }

    private void initWiFiChannelsList() {
        DCCFunctions d = new DCCFunctions();
        // Daemon query 37 returns a "ChannelList" array of strings. A parse error keeps the
        // entries read so far; an empty reply resets the flow and leaves the list empty.
        String channelsStr = d.readFromDaemon(username, password, ipAddress, 37);
        if(!Utils.isEmpty(channelsStr)){
            wifiChannelsList = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(channelsStr);
                JSONArray channels = jsonObj.getJSONArray("ChannelList");
                for (int i = 0; i < channels.length(); i++) {
                    wifiChannelsList.add(channels.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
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
     * Index of the first exact match, or -1 when there is none; a null channel never matches.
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
     * values must already be filled. The saved auth mode is preselected, except on the master
     * path, where the spinner is hidden.
     */
    private void initEncryptTypeSpinner() {
        encryptTypeSpinnerAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, values);
        encryptTypeSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        encryptTypeSpinner.setAdapter(encryptTypeSpinnerAdapter);
        if(!isFromMaster) {
            int pos = getSecurityPos(wifiData.getAuthMode());
            encryptTypeSpinner.setSelection(pos, false);
        }
    }

    /**
     * The last matching index wins and 0 is the default. For example on the isChineseDevice path
     * "WPA+2PSK" matches authTypeConfigValues at 1, so the result is 1. authTypeConfigValues, when
     * set, must be at least as long as values.
     */
    private int getSecurityPos(String authMode) {
        int pos = 0;
        for (int i = 0; i < values.size(); i++) {
            // config values only exist for Chinese devices
            if(values.get(i).equals(authMode)
                    || (authTypeConfigValues != null && authTypeConfigValues.get(i).equals(authMode))){
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Parses the "vlan" array of the service data into Vlan objects, each field in its own try. On
     * the isChineseDevice path service is never assigned, so the NullPointerException falls into
     * the last catch and vlans stays as it was.
     */
    private void getVlans() {
        try {
            JSONArray jsonArr = new JSONObject(service.getData().toString()).getJSONArray("vlan");
            if (jsonArr.length() > 0) {
                vlans = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    Vlan vlan = new Vlan();
                    try {
                        vlan.setName(jsonObj.getJSONObject("name").getString("value"));
                    } catch (JSONException e) {
                    }
                    try {
                        vlan.setPort(jsonObj.getJSONObject("port").getString("value"));
                    } catch (JSONException e) {
                    }
                    try {
                        vlan.setQos(jsonObj.getJSONObject("qos").getString("value"));
                    } catch (JSONException e) {
                    }
                    try {
                        vlan.setStyle(jsonObj.getJSONObject("style").getString("value"));
                    } catch (JSONException e) {
                    }
                    try {
                        // An empty vid is stored as the text "null", while a missing vid key sets
                        // notExistsVid; getVlansWithoutPortsAndVid hides the VID input only in the
                        // second case.
                        String vid = jsonObj.getJSONObject("vid").getString("value");
                        vlan.setVid(vid);
                        if(Utils.isEmpty(vid))
                            vlan.setVid("null");
                    } catch (JSONException e) {
                        vlan.setNotExistsVid(true);
                    }
                    try {
                        vlan.setVtype(jsonObj.getJSONObject("vtype").getString("value"));
                    } catch (JSONException e) {
                    }
                    try {
                        String portsStr = jsonObj.getJSONObject("ports").getString("value");
                        List<String> selectedPorts = new ArrayList<>();
                        // Spaces are removed and empty items dropped, so " 1, 2,,3" gives ["1",
                        // "2", "3"].
                        String[] strArr = portsStr.replace(" ", "").split(",");
                        for (String aStrArr : strArr) {
                            if (!Utils.isEmpty(aStrArr)) {
                                selectedPorts.add(aStrArr);
                            }
                        }
                        vlan.setPorts(selectedPorts);
                    } catch (JSONException e) {
                    }
                    vlans.add(vlan);
                }
                Log.e("WifiSetupFragment", vlans.size() + "");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("WifiSetupFragment", "JSONException");
        } catch (Exception ex) {

        }
    }

    /**
     * Builds one ScreenOptions per VLAN in list order, so count ends equal to vlans.size(). A
     * single "port" value takes priority over the "ports" list for the preselected ports.
     */
    private void getVlansWithoutPortsAndVid() {
        screenOptionsList = new ArrayList<>();
        count = 0;
        for (Vlan vlan : vlans) {
            ScreenOptions so = new ScreenOptions();
            so.setShowports(true);
            setVlanHintToScreenOptions(vlan.getName(), so);
            if (vlan.isNotExistsVid()) {
                so.setShowVid(false);
            } else {
                so.setShowVid(true);
                so.setVid(vlan.getVid());
            }
            count++;
            List<String> selectedPorts = new ArrayList<>();
            if (!Utils.isEmpty(vlan.getPort())) {
                selectedPorts.add(vlan.getPort());
                so.setSelectedPorts(selectedPorts);
            } else {
                if(!Utils.isEmpty(vlan.getPorts())) {
                    selectedPorts = vlan.getPorts();
                    so.setSelectedPorts(selectedPorts);
                }
            }
            screenOptionsList.add(so);
        }
    }

    /**
     * Picks the hint and title from the first keyword found in the lowercased name, checked in the
     * order internet, iptv, voip. For example "My IPTV" gets the IPTV texts, and a name with none
     * of them falls back to the internet texts. name must be non-null.
     */
    private void setVlanHintToScreenOptions(String name, ScreenOptions scrOpt) {
        String nameLower = name.toLowerCase();
        if (nameLower.contains("internet")) {
            scrOpt.setVlanHint(R.string.vlan_internet_hint);
            scrOpt.setTitle(res.getString(R.string.setup_vlan));
        } else if (nameLower.contains("iptv")) {
            scrOpt.setVlanHint(R.string.vlan_iptv_hint);
            scrOpt.setTitle(res.getString(R.string.iptv_settings));
        } else if (nameLower.contains("voip")) {
            scrOpt.setVlanHint(R.string.vlan_voip_hint);
            scrOpt.setTitle(res.getString(R.string.voip_settings));
        } else {
            scrOpt.setVlanHint(R.string.vlan_internet_hint);
            scrOpt.setTitle(res.getString(R.string.setup_vlan));
        }
    }

    /**
     * Uses the window token of whichever view has focus; with no focused view there is nothing to
     * hide.
     */
    private void hideKeyboard() {
        View view = mainActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void getWiFiModesList() {
        values = new ArrayList<>();
        values.add("OPEN");
        values.add("WPAPSK");
    }

    /**
     * Always true when the radio switch is off. When it is on, the SSID must be non-empty, and so
     * must the password unless the open-network switch is checked. The 8-character check happens
     * afterwards in the Next handler.
     */
    private boolean isAllFieldsFilled(){
        boolean resp = true;
        if(enabledWiFiCheckBox.isChecked()){
            if(Utils.isEmpty(wifiConnNameEditText.getText().toString())) {
                resp = false;
            } else {
                if (!isOpenNetworkChb.isChecked() && Utils.isEmpty(wifiPassEditText.getText().toString())) {
                    resp = false;
                }
            }
        }
        return resp;
    }
}
