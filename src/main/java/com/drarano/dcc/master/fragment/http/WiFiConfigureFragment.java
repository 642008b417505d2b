/*
 * Drives one step of a setup wizard in which the user configures the device's WiFi radio, reading
 * and writing a serialized Config that is passed between fragments. onCreateView must run
 * initView, initListener, goneLayouts and setupView in that order: views and viewMap must exist
 * before listeners attach, every section is hidden, and then only the sections whose keys appear
 * under the config's "View" object are shown and filled. Values come from the config, or from
 * daemon reads when the config has none. On Next the fields are validated and written back into
 * the config. The config and a WiFiData summary then travel in the same Bundle to either the VLAN
 * step or the final step.
 */
package com.drarano.dcc.master.fragment.http;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;
import com.drarano.dcc.parser.http.UtilsHttpFragments;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section views are keyed by config path, so one map drives hiding, showing and filling them. The
 * same paths are used when the edited values are written back.
 */
public class WiFiConfigureFragment extends BaseFragment {
    // key
    private final String ENABLE = "Config.WiFi.Radio.1.Enable";
    /**
     * MODE_ENABLED and PRE_SHARED_KEY select views and are read from the config, while the
     * MODE_ENABLED_Real and PRE_SHARED_KEY_Real paths are the ones written in putDataInJSONConfig.
     */
    private final String CHANNEL = "Config.WiFi.Radio.1.Channel";
    private final String AUTO_CHANNEL_ENABLE = "Config.WiFi.Radio.1.AutoChannelEnable";
    private final String SSID = "Config.WiFi.Radio.1.AccessPoint.1.SSID";
    private final String MODE_ENABLED = "Config.WiFi.Radio.1.AccessPoint.1.ModeEnabled";
    private final String MODE_ENABLED_Real = "Config.WiFi.Radio.1.AccessPoint.1.Security.ModeEnabled";
    private final String PRE_SHARED_KEY = "Config.WiFi.Radio.1.AccessPoint.1.PreSharedKey";
    private final String PRE_SHARED_KEY_Real = "Config.WiFi.Radio.1.AccessPoint.1.Security.PreSharedKey";
    /**
     * Toolbar height, captured in initView and subtracted from touch y so that the info panel
     * height is measured below the top menu.
     */
    private int topMenuHeight;
    /**
     * oldY is taken on ACTION_DOWN and newY on ACTION_UP; their difference decides whether the
     * info panel expands or collapses.
     */
    private int oldY;
    private int newY;
    private View view;
    private Config data;
    private TextView header;
    private Bundle bundle;
    
    /**
     * Holds five entries, filled in initView; goneLayouts hides every entry and setupView re-shows
     * the ones listed in the config's "View" object.
     */
    private Map<String, View> viewMap = new HashMap<>();
    /**
     * Display labels for the encryption spinner, filled once from "ModesSupported" with WEP
     * dropped and "None" shown as "Open".
     */
    private List<String> valuesModeEnabled = new ArrayList<>();
    /**
     * Channel labels "1" to "13", filled once by setChannel; the spinner position indexes directly
     * into this list.
     */
    private List<String> wifiChannelsList = new ArrayList<>();
    
    private LinearLayout nextBtn;
    private LinearLayout backBtn;
    private TextView infoTxt1;
    private SwitchCompat enabledWiFiCheckBox, autoChannelSwitch;
    private EditText wifiConnNameEditText, wifiPassEditText;
    private Spinner encryptTypeSpinner, channelSpinner;
    private ArrayAdapter<String> encryptTypeSpinnerAdapter, channelSpinnerAdapter;
    private LinearLayout mainLayout, wifiInfoLayout, wifiAutoChannelSectionLayout;
    private LinearLayout wifiEnableSectionLayout, wifiChannelSectionLayout;
    private TextInputLayout wifiSsidSectionLayout, wifiPassSectionLayout; // TextInputLayout
    private LinearLayout wifiEncryptTypeLayout;
    private TextView topMenuTxt;
    private RelativeLayout topMenuLayout;
    private final String TAG = "WiFiConfigureFragment";
    /**
     * Mirrors the enable switch through enableWifi and is copied into the bundle and WiFiData when
     * moving on.
     */
    private boolean isCheckedWifi;
    /**
     * modeEnableValue holds the display form ("Open" rather than "None"); channel and autoChannel
     * are filled from the daemon reply in getWIFIPassword.
     */
    private String modeEnableValue, channel, autoChannel = "1";
    /**
     * Channel string written to the config: a list entry such as "6", or "auto" once the
     * auto-channel switch is turned on.
     */
    private String chanelValue = null;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.http_wifi_configure_fragment, container, false);
        
        // The fragment requires a "data" argument holding a Config; a missing bundle or entry
        // fails in the calls below.
        data = (Config) getArguments().getSerializable("data");
        
        
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_wifi));
        
        // The incoming arguments are kept and later reused as the next fragment's arguments, so
        // every key already present is passed along.
        bundle = getArguments();
        
        try {
            Log.e("View ->>>>..", data.getJsonObject().getJSONObject("View").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        initView();
        initListener();
        goneLayouts();
        setupView();
        // WiFi Chenel to false
        channelSpinner.setEnabled(false);
        
        return view;
    }
    
    /**
     * The switch listener fires only on changes, so the main layout's visibility is re-applied
     * from the switch state each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (enabledWiFiCheckBox.isChecked()) {
            enableWifi(true);
        } else {
            enableWifi(false);
        }
    }
    
    /**
     * Every mapped section is hidden, and the auto-channel row then copies the channel section's
     * visibility; because the loop has just hidden the channel section, that row ends up hidden as
     * well.
     */
    private void goneLayouts() {
        for (String key : viewMap.keySet()) {
            View v = viewMap.get(key);
            v.setVisibility(View.GONE);
        }
        
        if (wifiChannelSectionLayout.getVisibility() == View.VISIBLE) {
            wifiAutoChannelSectionLayout.setVisibility(View.VISIBLE);
        } else {
            wifiAutoChannelSectionLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only keys whose second dot segment is "WiFi" are handled, e.g.
     * "Config.WiFi.Radio.1.Channel". Each such key must be one of the five in viewMap, or get(key)
     * returns null.
     */
    private void setupView() {
        try {
            Iterator<String> iterator = data.getJsonObject().getJSONObject("View").keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e("Ewwwwwwwww", key);
                if ("WiFi".equals(key.split("\\.")[1])) {
                    viewMap.get(key).setVisibility(View.VISIBLE);
                    setValueOfKey(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * String.valueOf turns a missing value into the text "null", which setPassword and setChannel
     * test for. The SSID is rebuilt on every call, whatever the key. ENABLE and SSID keys reach
     * the logging branch.
     */
    private void setValueOfKey(String key) {
        assert key != null;
        if (viewMap.get(key).getVisibility() == View.VISIBLE) {
            String value = String.valueOf(
                UtilsHttpFragments.getValueByKey(key, data.getJsonObject()));
            
            setSSIDValue();
            
            
            if (key.equals(MODE_ENABLED)) {
                setModeEnable(key);
            } else if (key.equals(PRE_SHARED_KEY)) {
                setPassword(value);
            } else if (key.equals(CHANNEL)) {
                setChannel(value);
            } else {
                Log.e(TAG, String.format("The %s key doesn't exit in wif fragment", key));
            }
        }
    }
    
    
    /**
     * With no stored value, channel 13 is preselected. With a value that is not in the list,
     * indexOf gives -1 for the spinner selection, but chanelValue still takes the value.
     */
    private void setChannel(String value) {
        if (wifiChannelsList.size() == 0) {
            for (int i = 1; i <= 13; i++) {
                wifiChannelsList.add(String.valueOf(i));
            }
        }
        
        if (!"null".equals(value)) {
            if (wifiChannelsList.size() == 0) {
                wifiChannelsList.add(value);
            }
            initChannelSpinner(value);
        } else {
            initChannelSpinner(String.valueOf(13));
        }
    }
    
    // Reads the password from the device; also picks up auto channel and channel when present
    private String getWIFIPassword() {
        String wifiPassword = null;
        JSONObject wifiDevData = getWIFISetting();
        
        // The outer catch also covers a null result from getWIFISetting, so an empty or unparsable
        // daemon reply yields a null password instead of an exception.
        try {
            try {
                // The password is the "WPAPSK" field of the first "mbssid" entry; if it is missing
                // the method returns at once, and "Auto_channel" and "Channel" are not read.
                wifiPassword = wifiDevData.getJSONArray("mbssid").getJSONObject(0).getString("WPAPSK");
            } catch (JSONException e) {
                return wifiPassword;
            }
            try {
                autoChannel = wifiDevData.getString("Auto_channel");
            } catch (JSONException e) {
            }
            try {
                channel = wifiDevData.getString("Channel");
            } catch (JSONException e2) {
            }
        } catch (Exception e) {
        }
        return wifiPassword;
    }
    
    /**
     * Returns null when the daemon reply is empty or is not valid JSON; callers must handle null.
     */
    private JSONObject getWIFISetting() {
        JSONObject object = null;
        String json = dcc.readFromDaemon(username, password, ipAddress, 35);
        
        if (!Utils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
            }
        }
        return object;
    }
    
    
    /**
     * A password stored in the config takes priority; only an absent ("null") or empty value
     * triggers a read from the device, and an empty device reply leaves the field as it is.
     */
    private void setPassword(String value) {
        if ("null".equals(value) || "".equals(value)) {
            String wifiPass = getWIFIPassword();
            if (!Utils.isEmpty(wifiPass)) {
                wifiPassEditText.setText(wifiPass);
            }
        } else {
            wifiPassEditText.setText(value);
        }
    }
    
    /**
     * The current mode is looked up by the key's last segment ("ModeEnabled"), not by the full
     * path. The supported list comes from a comma-separated string, e.g.
     * "None,WEP-64,WPA2-Personal" gives ["Open", "WPA2-Personal"]. The list is built only while it
     * is empty, so repeated calls do not duplicate entries.
     */
    private void setModeEnable(String key) {
        String[] split1 = key.split("\\.");
        
        String value = UtilsHttpFragments.getValueFromJSONObjectByKey(data.getJsonObject(),
            split1[split1.length - 1]);
        
            
        String[] split = UtilsHttpFragments.getValueFromJSONObjectByKey(
            data.getJsonObject(), "ModesSupported").split(",");
        
        if (valuesModeEnabled.size() == 0) {

            for (String val : split) {
                if ("WEP-64".equalsIgnoreCase(val) || "WEP-128".equalsIgnoreCase(val)) {
                    continue;
                }
                
                if ("None".equalsIgnoreCase(val)) {
                    val = "Open";
                }
                
                valuesModeEnabled.add(val);
            }
        }
        
        
        initEncryptTypeSpinner(value);
    }
    
    /**
     * The SSID is the device name, a dash and the last four characters of the WAN MAC without
     * colons. For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then "EEFF", giving
     * "<deviceName>-EEFF". A MAC shorter than four characters after stripping would make substring
     * throw. Any text already in the field is overwritten.
     */
    private void setSSIDValue() {
        StringBuilder builder = new StringBuilder();
        String wanMac = getWanMac();
        String lastDigitsMacStr;
        
        if (!Utils.isEmpty(wanMac)) {
            String macWithoutD = wanMac.replace(":", "");
            lastDigitsMacStr = macWithoutD.substring(macWithoutD.length() - 4, macWithoutD.length());
        } else {
            lastDigitsMacStr = Utils.simulateMacLastSimbols();
        }
        
        builder.append(deviceName)
            .append("-")
            .append(lastDigitsMacStr);
        
        wifiConnNameEditText.setText(builder.toString());
    }
    
    
    /**
     * Returns null if the reply lacks "factory_wan_mac" or any step throws, and setSSIDValue then
     * uses the simulated suffix.
     */
    private String getWanMac() {
        try {
            String json = dcc.readFromDaemon(username, password, ipAddress, 67);
            // Retries once on an empty reply; the retry uses request 87, not 67.
            if (Utils.isEmpty(json)) {
                json = dcc.readFromDaemon(username, password, ipAddress, 87);
            }
            
            Log.e("JSON", json);
            try {
                return new JSONObject(json).getString("factory_wan_mac");
            } catch (JSONException e) {
            }
        } catch (Exception e) {
        }
        
        return null;
    }
    
    /**
     * A new adapter is built over the shared channel list on each call, so the spinner always
     * shows the list's current contents.
     */
    private void initChannelSpinner(String select) {
        
        channelSpinnerAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item,
                wifiChannelsList);
        channelSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        channelSpinner.setAdapter(channelSpinnerAdapter);
        channelSpinner.setSelection(wifiChannelsList.indexOf(select));
        chanelValue = select;
    }
    
    /**
     * The incoming mode is mapped from "None" to "Open" so that it matches the spinner labels;
     * setSelection is called without animation. The display form is stored and converted back by
     * getOriginalModeEnableValue when saving.
     */
    private void initEncryptTypeSpinner(String select) {
        encryptTypeSpinnerAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item,
            valuesModeEnabled);
        encryptTypeSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        encryptTypeSpinner.setAdapter(encryptTypeSpinnerAdapter);
        
        if ("None".equalsIgnoreCase(select)) {
            select = "Open";
        }
        encryptTypeSpinner.setSelection(valuesModeEnabled.indexOf(select), false);
        
        modeEnableValue = select;
    }
    
    
    /**
     * viewMap keys must match the config paths exactly, because setupView looks the views up by
     * the paths found in the config.
     */
    void initView() {
        wifiAutoChannelSectionLayout = (LinearLayout) view.findViewById(R.id.wifi_auto_channel_layout);
        
        wifiEnableSectionLayout = (LinearLayout) view.
            findViewById(R.id.wifi_enable_section_layout);
        
        wifiChannelSectionLayout = (LinearLayout) view.
            findViewById(R.id.wifi_channel_section_layout);
        
        wifiSsidSectionLayout = (TextInputLayout) view.
            findViewById(R.id.wifi_ssid_section_til);
        
        wifiEncryptTypeLayout = (LinearLayout) view.
            findViewById(R.id.wifi_encrypt_type_layout);
        
        wifiPassSectionLayout = (TextInputLayout) view.
            findViewById(R.id.wifi_pass_section_til);
        
        viewMap.put(ENABLE, wifiEnableSectionLayout);
        viewMap.put(CHANNEL, wifiChannelSectionLayout);
        viewMap.put(SSID, wifiSsidSectionLayout);
        viewMap.put(MODE_ENABLED, wifiEncryptTypeLayout);
        viewMap.put(PRE_SHARED_KEY, wifiPassSectionLayout);
        
        topMenuHeight = mainActivity.toolbar.getHeight();
        
        wifiInfoLayout = (LinearLayout) view.findViewById(R.id.wifi_info_block);
        infoTxt1 = (TextView) view.findViewById(R.id.wifi_info1_txt_id);
        
        enabledWiFiCheckBox = (SwitchCompat) view.findViewById(R.id.wifi_conn_on);
        // Both switches are checked before initListener attaches their listeners, so this initial
        // state neither opens the WiFi-off dialog nor changes chanelValue.
        enabledWiFiCheckBox.setChecked(true);
        
        autoChannelSwitch = (SwitchCompat) view.findViewById(R.id.wifi_autochannel_on);
        autoChannelSwitch.setChecked(true);
        
        nextBtn = (LinearLayout) view.findViewById(R.id.wifi_next_btn_id);
        backBtn = (LinearLayout) view.findViewById(R.id.wifi_back_btn);
        wifiConnNameEditText = (EditText) view.findViewById(R.id.wifi_conn_name_edit_id);
        
        encryptTypeSpinner = (Spinner) view.findViewById(R.id.wifi_encrypt_type_edit_id);
        
        wifiPassEditText = (EditText) view.findViewById(R.id.wifi_pass_edit_id);
        channelSpinner = (Spinner) view.findViewById(R.id.wifi_channel_spinner_id);
        
        mainLayout = (LinearLayout) view.findViewById(R.id.wifi_main_layout);
        
        infoTxt1 = (TextView) view.findViewById(R.id.wifi_info1_txt_id);
    }
    
    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextButton();
            }
        });
        
        // Turning WiFi off shows an informational dialog and hides the settings; turning it on
        // only shows them again.
        enabledWiFiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    showDialog();
                }
                
                enableWifi(isChecked);
            }
        });
        
        autoChannelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto mode records "auto", resets the spinner to its first entry and locks it.
                // Turning auto off only unlocks the spinner, and the channel is then picked up
                // from the selection.
                if (isChecked) {
                    chanelValue = "auto";
                    channelSpinner.setSelection(0, false);
                    channelSpinner.setEnabled(false);
                }
                else {
                    channelSpinner.setEnabled(true);
                }
            }
        });
        
        
        encryptTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes valuesModeEnabled, the same list that backs the adapter. A
                // switch to "Open" hides the password section, which also turns off its validation
                // and saving.
                modeEnableValue = valuesModeEnabled.get(position);
                wifiPasswordHideOrShow(modeEnableValue);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chanelValue = wifiChannelsList.get(position);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        
        
        
        // The info text starts collapsed at 40dp. Dragging resizes it between 40dp and 200dp below
        // the top menu, and releasing snaps it fully open or closed.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));
        //  working areas for the text.
        wifiInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int y = (int) event.getY();
                    // During a drag, y minus the toolbar height at or below 40dp shows the
                    // collapsed background, at or above 200dp shows the expanded one, and anything
                    // in between sets the text height to follow the finger.
                    if (y - topMenuHeight <= Utils.dpToPix(40, mainActivity)) {
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    } else if (y - topMenuHeight >= Utils.dpToPix(200, mainActivity)) {
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    } else {
                        infoTxt1.setHeight(y - topMenuHeight);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    
                    newY = (int) event.getY();
                    int differenceY = newY - oldY;
                    // A downward drag (positive difference) animates to 200dp with the expanded
                    // background; a zero or upward drag animates to 40dp. Both animations take 200
                    // ms.
                    if (differenceY > 0) {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1,
                            infoTxt1.getHeight(), Utils.dpToPix(200, mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        wifiInfoLayout.startAnimation(re);
                    } else {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1,
                            infoTxt1.getHeight(), Utils.dpToPix(40, mainActivity));
                        re.setDuration(200);
                        wifiInfoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        wifiInfoLayout.startAnimation(re);
                    }
                }
                
                
                // Returning true consumes every event, so the layout keeps receiving MOVE and UP
                // for the gesture it started.
                return true;
            }
        });
    }
    
    /**
     * Keeps isCheckedWifi and the main layout's visibility in step with the switch.
     */
    private void enableWifi(boolean isChecked) {
        isCheckedWifi = isChecked;
        if (isChecked) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * The dialog has only an OK button that dismisses it; it does not change the switch, so WiFi
     * stays off.
     */
    private void showDialog() {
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
    }
    
    
    private void wifiPasswordHideOrShow(String modeEnableValue) {
        if ("Open".equalsIgnoreCase(modeEnableValue)) {
            wifiPassSectionLayout.setVisibility(View.GONE);
        } else {
            wifiPassSectionLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The VLAN services object is turned into a list for the VLAN step, which starts at index 0.
     * putDataInJSONConfig runs before data is added to the bundle, so the serialized config
     * carries this screen's edits.
     */
    private void nextVLANView() {
        BaseFragment fragment = new VLANConfigureFragment();
        JSONObject servicJSON = (JSONObject) UtilsHttpFragments.getValueByKey("Config.VLAN.services",
            data.getJsonObject());
        Vector<VLANMaping> vlanMapings = UtilsHttpFragments.createVLANServiceList(servicJSON);
        
        putDataInJSONConfig();
        
        // For loading cur wifi data;
        bundle.putBoolean("is_enabled_wifi", isCheckedWifi);
        WiFiData wifiData = new WiFiData();
        wifiData.setSSID(wifiConnNameEditText.getText().toString());
        wifiData.setAuthMode(getOriginalModeEnableValue(modeEnableValue));
        wifiData.setWPAPSK(wifiPassEditText.getText().toString());
        wifiData.setRadio(isCheckedWifi);
        bundle.putSerializable("wifi_data", wifiData);
        
        bundle.putSerializable("data", data);
        bundle.putSerializable("service", vlanMapings);
        bundle.putInt("VLANIndex", 0);
        fragment.setArguments(bundle);
        
        mainActivity.pushFragment(fragment);
    }
    
    /**
     * Invalid input only shows a toast. Otherwise the VLAN step follows when the config's view
     * lists VLAN, and the final step follows when it does not; both receive the same WiFiData
     * fields.
     */
    private void onClickNextButton() {
        if (checkFieldValue()) {
            if (UtilsHttpFragments.checkViewExistsJSON("VLAN", data)) {
                nextVLANView();
            } else {
                putDataInJSONConfig();
                bundle.putSerializable("data", data);
    
                bundle.putBoolean("is_enabled_wifi", isCheckedWifi);
                WiFiData wifiData = new WiFiData();
                wifiData.setSSID(wifiConnNameEditText.getText().toString());
                wifiData.setAuthMode(getOriginalModeEnableValue(modeEnableValue));
                wifiData.setWPAPSK(wifiPassEditText.getText().toString());
                wifiData.setRadio(isCheckedWifi);
                bundle.putSerializable("wifi_data", wifiData);
                FinalFragmentForHttp finalFragmentForHttp = new FinalFragmentForHttp();
                finalFragmentForHttp.setArguments(bundle);
                mainActivity.pushFragment(finalFragmentForHttp);
            }
        } else {
            Toast.makeText(mainActivity, R.string.enter_valid_info, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Validation applies only while WiFi is enabled. Both checks always run, and either one can
     * fail the form.
     */
    private boolean checkFieldValue() {
        boolean status = true;
        if (enabledWiFiCheckBox.isChecked()) {
            if (!checkSSIDValue()) {
                status = false;
            }
            if (!checkPasswordValue()) {
                status = false;
            }
        } else {
            status = true;
        }
        return status;
    }
    
    /**
     * The password is checked only while its section is visible (any mode other than Open) and
     * needs at least 8 characters, so "1234567" fails and "12345678" passes.
     */
    private boolean checkPasswordValue() {
        boolean status = true;
        if (wifiPassSectionLayout.getVisibility() == View.VISIBLE) {
            if ("".equals(wifiPassEditText.getText().toString())) {
                status = false;
            }
            // password must have at least 8 characters
            else if (wifiPassEditText.getText().toString().length() <= 7) {
                status = false;
            }
        }
        return status;
    }
    
    /**
     * Utils.isEmpty decides whether an SSID is present; the text is not trimmed here.
     */
    private boolean checkSSIDValue() {
        boolean status = true;
        String ssid = wifiConnNameEditText.getText().toString();
        if (Utils.isEmpty(ssid)) {
            status = false;
        }
        return status;
    }
    
    /**
     * With WiFi enabled, the config receives the enable flag, SSID, mode in config form, the
     * password when its section is visible, the channel and the auto-channel flag. With WiFi
     * disabled, only the enable flag is set to false.
     */
    private void putDataInJSONConfig() {
        if (enabledWiFiCheckBox.isChecked()) {
            UtilsHttpFragments.setValueByKey(ENABLE, true, data);
            
            UtilsHttpFragments.setValueByKey(SSID, wifiConnNameEditText.getText()
                .toString(), data);
                
            UtilsHttpFragments.setValueByKey(MODE_ENABLED_Real,
                getOriginalModeEnableValue(modeEnableValue), data);
                
            if (wifiPassSectionLayout.getVisibility() == View.VISIBLE) {
                UtilsHttpFragments.setValueByKey(PRE_SHARED_KEY_Real, wifiPassEditText
                    .getText().toString(), data);
            }
            // An enabled spinner means auto is off, so the channel is taken from the current
            // selection. Otherwise chanelValue, e.g. "auto", is written, and the auto-channel flag
            // is stored as the inverse of the spinner's enabled state.
            if (channelSpinner.isEnabled()) {
                chanelValue = wifiChannelsList.get(channelSpinner.getSelectedItemPosition());
            }
                
            UtilsHttpFragments.setValueByKey(CHANNEL, chanelValue, data);
            
            // set auto channel value
            UtilsHttpFragments.setValueByKey(AUTO_CHANNEL_ENABLE, !channelSpinner.isEnabled(), data);
            
        } else {
            UtilsHttpFragments.setValueByKey(ENABLE, false, data);
        }
    }
    
    /**
     * Reverses the display mapping, turning "Open" back into "None" in any letter case; every
     * other label passes through unchanged.
     */
    private String getOriginalModeEnableValue(String modeEnableValue) {
        if ("Open".equalsIgnoreCase(modeEnableValue)) {
            return "None";
        }
        return modeEnableValue;
    }
    
    private void onClickBackButton() {
        mainActivity.popFragment();
    }
    
}
