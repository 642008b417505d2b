/*
 * Shows and edits a router's extra Wi-Fi settings (bandwidth, transmit power, protection mode,
 * guard interval, switches and five numeric fields) read from a daemon through dcc. onCreateView
 * runs a fixed chain: bind views, read and parse the daemon reply into *FromJs snapshot fields,
 * fill the spinners, copy the snapshot into the widgets, then attach listeners. Each listener
 * updates a current-value field and calls checkApllyBtnState, which enables Apply only when no
 * field error is shown and some value differs from the snapshot. Apply builds a JSON string by
 * hand and writes it back from SaveAsyncTask off the UI thread.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in three groups of fields: the widgets, the values read from the daemon
 * (*FromJs) and the values the user currently has chosen (*Value, is*Check, *EtValue); change
 * detection compares the last two groups.
 */
public class WiFiAdditionalFragment extends BaseFragment{

    private LinearLayout applyBtn;
    private TextView applyBtnTxt;

    private Spinner bandwidthSpinner;
    private Spinner txPowerSpinner;
    private Spinner bgProtectionSpinner;
    private Spinner shortGiSpinner;

    private SwitchCompat dropMulticastCheck;
    private SwitchCompat adaptivityModeCheck;
    /**
     * Current switch states, kept in step by the switch listeners and written out by writeNewJson.
     */
    private boolean isDropMulticastCheck;
    private boolean isAdaptivityModeCheck;

    /**
     * Raw daemon reply, shared by getValues and initSpinners, which each parse it on their own.
     */
    private  String json;

    private EditText beaconPeriodEt;
    private EditText rtsThresholdEt;
    private EditText fragTresholdEt;
    private EditText dtimPeriodEt;
    private EditText stationKeepAliveEt;

    private TextInputLayout beaconPeriodTil;
    private TextInputLayout rtsThresholdTil;
    private TextInputLayout fragTresholdTil;
    private TextInputLayout dtimPeriodTil;
    private TextInputLayout stationKeepAliveTil;

    /**
     * Current text of the numeric fields; refreshed from the EditTexts by several methods before
     * each use, so they are only as fresh as the last read.
     */
    private String beaconPeriodEtValue;
    private String rtsThresholdEtValue;
    private String fragTresholdEtValue;
    private String dtimPeriodEtValue;
    private String stationKeepAliveEtValue;

    private View view;

    /**
     * bandwidthNames and bandwidthIds are parallel lists: position i in the spinner shows
     * bandwidthNames[i] and stands for bandwidthIds[i].
     */
    private List<String> bandwidthNames;
    private List<String> bandwidthIds;
    private List<String> txPowerValues;
    private List<String> bgProtectionvalues;
    private List<String> shortGiValues;

    private JSONObject jsonObj;
    /**
     * Current selections as they are sent to the daemon: a bandwidth id, a tx power string, a
     * protection index as text ("0".."2") and "enable"/"disable" for the guard interval.
     */
    private String bandwidthValue;
    private String txPowerValue;
    private String bgProtectionValue;
    private String shortGiValue;

    /**
     * Snapshot of the settings as loaded; a key absent from the reply leaves its field null
     * (strings) or false (booleans).
     */
    private String bandwidthFromJs;
    private String txPowerFromJs;
    private String bgProtectionFromJs;
    private String shortGiFromJs;
    private boolean dropMulticastCheckFromJs;
    private boolean adaptivityModeCheckFromJs;
    private String beaconPeriodFromJs;
    private String rtsThresholdFromJs;
    private String fragTresholdFromJs;
    private String dtimPeriodFromJs;
    private String stationKeepAliveFromJs;

    private LinearLayout txBeamformingLayout;
    private SwitchCompat txBeamformingChb;
    /**
     * txBeamforming is the loaded value; hasTxBeamforming records whether the reply carried that
     * key at all and decides if the switch is shown, compared and sent.
     */
    private boolean txBeamforming;
    private boolean hasTxBeamforming;

    private String authMode;
    /**
     * Set by isNumberInRange as a side effect: 0 when the number was below the minimum, 1 when
     * above the maximum; only meaningful right after a false return.
     */
    private int rangeError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Toolbar and header come from the hosting activity, set before inflating so the title
        // shows on this screen.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.additional));

        view = inflater.inflate(R.layout.wifi_additional_layout, container, false);

        // Order matters: getValues must fill json before initSpinners parses it, setValues needs
        // the spinner lists, and listeners come last so setValues' setChecked and setText calls
        // reach no listener and cannot switch Apply on.
        initView();
        getValues();
        initSpinners();
        setValues();
        initListeners();
        return view;
    }

    /**
     * Binds every widget from the inflated view; Apply starts disabled because nothing has changed
     * yet.
     */
    public void initView(){
        bandwidthSpinner = (Spinner) view.findViewById(R.id.bandwidth_spinner);
        txPowerSpinner = (Spinner) view.findViewById(R.id.tx_power_spinner);
        bgProtectionSpinner = (Spinner) view.findViewById(R.id.bg_protection_spinner);
        shortGiSpinner = (Spinner) view.findViewById(R.id.short_gi_spinner);

        dropMulticastCheck = (SwitchCompat) view.findViewById(R.id.drop_multicast_check);
        adaptivityModeCheck = (SwitchCompat) view.findViewById(R.id.adaptivity_mode_check);

        beaconPeriodTil = (TextInputLayout) view.findViewById(R.id.beacon_period_til);
        rtsThresholdTil = (TextInputLayout) view.findViewById(R.id.rts_threshold_til);
        fragTresholdTil = (TextInputLayout) view.findViewById(R.id.frag_treshold_til);
        dtimPeriodTil = (TextInputLayout) view.findViewById(R.id.dtim_period_til);
        stationKeepAliveTil = (TextInputLayout) view.findViewById(R.id.station_keep_alive_til);

        beaconPeriodEt = (EditText) view.findViewById(R.id.beacon_period_et);
        rtsThresholdEt = (EditText) view.findViewById(R.id.rts_threshold_et);
        fragTresholdEt = (EditText) view.findViewById(R.id.frag_treshold_et);
        dtimPeriodEt = (EditText) view.findViewById(R.id.dtim_period_et);
        stationKeepAliveEt = (EditText) view.findViewById(R.id.station_keep_alive_et);

        applyBtn = (LinearLayout) view.findViewById(R.id.apply_btn);
        applyBtnTxt = (TextView) view.findViewById(R.id.apply_btn_txt);
        setDisableButton(applyBtn, applyBtnTxt);

        txBeamformingLayout = (LinearLayout) view.findViewById(R.id.tx_beamforming_layout);
        txBeamformingChb = (SwitchCompat) view.findViewById(R.id.tx_beamforming_chb);
    }

    /**
     * Request code 35 asks the daemon for the current settings; on an empty reply nothing is
     * parsed and all snapshot fields keep their defaults.
     */
    public void getValues(){
        json = dcc.readFromDaemon(username, password, ipAddress, 35);
        if (!Utils.isEmpty(json)) {
            try {
                JSONObject addonSettingsObj = new JSONObject(json).getJSONObject("addon_settings");
                // Each key is read in its own try so a missing or mistyped key only leaves that
                // one field at its default while the rest still load.
                try {
                    bandwidthFromJs = addonSettingsObj.getString("BandWidth");
                } catch (JSONException e) {

                }
                try {
                    txPowerFromJs = addonSettingsObj.getString("TxPower");
                } catch (JSONException e) {

                }
                try {
                    bgProtectionFromJs = addonSettingsObj.getString("BGProtection");
                } catch (JSONException e) {

                }
                try {
                    shortGiFromJs = addonSettingsObj.getString("HTGI");
                } catch (JSONException e) {

                }
                try {
                    dropMulticastCheckFromJs = addonSettingsObj.getBoolean("igmpdrop");
                } catch (JSONException e) {

                }
                try {
                    adaptivityModeCheckFromJs = addonSettingsObj.getBoolean("AdaptivityMode");
                } catch (JSONException e) {

                }
                try {
                    beaconPeriodFromJs = addonSettingsObj.getString("BeaconPeriod");
                } catch (JSONException e) {

                }
                try {
                    rtsThresholdFromJs = addonSettingsObj.getString("RTSThreshold");
                } catch (JSONException e) {

                }
                try {
                    fragTresholdFromJs = addonSettingsObj.getString("FragThreshold");
                } catch (JSONException e) {

                }
                try {
                    dtimPeriodFromJs = addonSettingsObj.getString("DtimPeriod");
                } catch (JSONException e) {

                }
                try {
                    stationKeepAliveFromJs = addonSettingsObj.getString("StationKeepAlive");
                } catch (JSONException e) {

                }
                // The TxBeamforming key is optional: hasTxBeamforming becomes true only when it is
                // present as a boolean, which later shows the switch and adds it to the written
                // JSON.
                try {
                    txBeamforming = addonSettingsObj.getBoolean("TxBeamforming");
                    hasTxBeamforming = true;
                } catch (JSONException e) {
                    hasTxBeamforming = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists are created before the json check so setValues and the listeners can always iterate
     * them, even when the daemon returned nothing.
     */
    public void initSpinners() {
        bandwidthNames = new ArrayList<>();
        bandwidthIds = new ArrayList<>();
        txPowerValues = new ArrayList<>();
        bgProtectionvalues = new ArrayList<>();
        shortGiValues = new ArrayList<>();

        if (!Utils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject( json );
                // Both arrays are fetched before either adapter is set, so if either key is
                // missing the exception skips both bandwidth and tx power adapters and their lists
                // stay empty.
                JSONArray bandwidthAvailableArray = jsonObj.getJSONArray("BandwidthAvailable");
                JSONArray txPowerAvailableArray  = jsonObj.getJSONArray("TxPowerAvailable");

                if (bandwidthAvailableArray.length() != 0) {
                    for (int i = 0; i < bandwidthAvailableArray.length(); i++) {
                        // Each bandwidth entry is an object: Name is shown to the user, Id is what
                        // gets sent, kept at the same index.
                        bandwidthNames.add(bandwidthAvailableArray.getJSONObject(i).getString("Name"));
                        bandwidthIds.add(bandwidthAvailableArray.getJSONObject(i).getString("Id"));
                    }
                }

                ArrayAdapter<String> bandwidthAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, bandwidthNames);
                bandwidthAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
                bandwidthSpinner.setAdapter(bandwidthAdapter);

                if (txPowerAvailableArray.length() != 0) {
                    for (int i = 0; i < txPowerAvailableArray.length(); i++) {
                        // Tx power entries are plain strings used both as label and as sent value.
                        txPowerValues.add(txPowerAvailableArray.getString(i));
                    }
                }
                ArrayAdapter<String> txPowerAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, txPowerValues);
                txPowerAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
                txPowerSpinner.setAdapter(txPowerAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Protection choices are fixed; their positions 0, 1 and 2 are what the daemon receives,
        // so this order must match its meaning of those numbers.
        bgProtectionvalues.add(res.getString(R.string.wifi_auto));
        bgProtectionvalues.add(res.getString(R.string.always_on));
        bgProtectionvalues.add(res.getString(R.string.always_off));

        ArrayAdapter<String> bgProtectionAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, bgProtectionvalues);
        bgProtectionAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        bgProtectionSpinner.setAdapter(bgProtectionAdapter);

        // Guard interval position 0 maps to "enable" and position 1 to "disable" in the spinner
        // listener and in setValues.
        shortGiValues.add(res.getString(R.string.on));
        shortGiValues.add(res.getString(R.string.disable));

        ArrayAdapter<String> shortGiAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, shortGiValues);
        shortGiAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        shortGiSpinner.setAdapter(shortGiAdapter);
    }

    /**
     * Copies the loaded snapshot into widgets and seeds the current-value fields with the same
     * values, so isChangeExist starts out false for each setting that was loaded.
     */
    public void setValues(){
        // The beamforming row is hidden entirely when the daemon did not report that setting.
        if (hasTxBeamforming) {
            txBeamformingLayout.setVisibility(View.VISIBLE);
            txBeamformingChb.setChecked(txBeamforming);
        } else {
            txBeamformingLayout.setVisibility(View.GONE);
        }

        // set bandwidth
        for (int i = 0; i < bandwidthIds.size(); i++){
            // Matches by id, not by label; if no id matches, the spinner stays at its first entry
            // and bandwidthValue stays null until the user picks something.
            if (bandwidthIds.get(i).equals(bandwidthFromJs)) {
                bandwidthSpinner.setSelection(i);
                bandwidthValue = bandwidthIds.get(i);
            }
        }

        // set txPower
        for (int i = 0; i < txPowerValues.size(); i++){
            if (txPowerValues.get(i).equals(txPowerFromJs)) {
                txPowerSpinner.setSelection(i);
                txPowerValue = txPowerValues.get(i);
            }
        }

        // set bgProtection
        for (int i = 0; i < bgProtectionvalues.size(); i++){
            // Loaded protection value is an index as text; for example "2" selects the third entry
            // and sets bgProtectionValue to "2", while a value outside "0".."2" selects nothing.
            if (String.valueOf(i).equals(bgProtectionFromJs)) {
                bgProtectionSpinner.setSelection(i);
                bgProtectionValue = String.valueOf(i);
            }
        }

        // set shortGi
        if ("enable".equals(shortGiFromJs)) {
            shortGiSpinner.setSelection(0);
            shortGiValue = shortGiFromJs;
        } else {
            shortGiSpinner.setSelection(1);
            shortGiValue = shortGiFromJs;
        }

        // set dropMulticastCheck
        if (dropMulticastCheckFromJs) {
            dropMulticastCheck.setChecked(true);
            isDropMulticastCheck = dropMulticastCheckFromJs;
        } else {
            dropMulticastCheck.setChecked(false);
            isDropMulticastCheck = dropMulticastCheckFromJs;
        }

        // set adaptivityModeCheck
        if (adaptivityModeCheckFromJs) {
            adaptivityModeCheck.setChecked(true);
            isAdaptivityModeCheck = adaptivityModeCheckFromJs;
        } else {
            adaptivityModeCheck.setChecked(false);
            isAdaptivityModeCheck = adaptivityModeCheckFromJs;
        }

        // set beaconPeriod
        if (!Utils.isEmpty(beaconPeriodFromJs)) {
            // Empty or missing values leave the field blank, which isEmptyFields later reports
            // when Apply is pressed.
            beaconPeriodEt.setText(beaconPeriodFromJs);
        }

        // set rtsThresholdEt
        if (!Utils.isEmpty(rtsThresholdFromJs)) {
            rtsThresholdEt.setText(rtsThresholdFromJs);
        }

        // set fragTresholdEt
        if (!Utils.isEmpty(fragTresholdFromJs)) {
            fragTresholdEt.setText(fragTresholdFromJs);
        }

        // set dtimPeriodEt
        if (!Utils.isEmpty(dtimPeriodFromJs)) {
            dtimPeriodEt.setText(dtimPeriodFromJs);
        }

        // set stationKeepAliveEt
        if (!Utils.isEmpty(stationKeepAliveFromJs)) {
            stationKeepAliveEt.setText(stationKeepAliveFromJs);
        }
    }

    /**
     * Attaches all change listeners and the Apply handler; every listener ends in
     * checkApllyBtnState so the button always reflects the newest state.
     */
    public void initListeners() {
        bandwidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the id at the selected position; with an empty id list the value is left
                // as it was.
                if (bandwidthIds.size() != 0) {
                    for (int i = 0; i < bandwidthIds.size(); i++) {
                        if (i == position) {
                            bandwidthValue = bandwidthIds.get(i);
                        }
                    }
                }
                checkApllyBtnState();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txPowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (txPowerValues.size() != 0) {
                    for (int i = 0; i < txPowerValues.size(); i++) {
                        if (i == position) {
                            txPowerValue = txPowerValues.get(i);
                        }
                    }
                }
                checkApllyBtnState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bgProtectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (bgProtectionvalues.size() != 0) {
                    for (int i = 0; i < bgProtectionvalues.size(); i++) {
                        if (i == position) {
                            // Stores the position itself as text, matching how setValues reads the
                            // loaded value.
                            bgProtectionValue = String.valueOf(i);
                        }
                    }
                }
                checkApllyBtnState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        shortGiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "enable" and anything else "disable", matching the order built in
                // initSpinners.
                if(position == 0)
                    shortGiValue = "enable";
                else {
                    shortGiValue = "disable";
                }
                checkApllyBtnState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dropMulticastCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isDropMulticastCheck = true;
                } else {
                    isDropMulticastCheck = false;
                }
                checkApllyBtnState();
            }
        });

        // The switch state is read directly in isChangeExist and writeNewJson, so this listener
        // only rechecks the button.
        txBeamformingChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkApllyBtnState();
            }
        });

        adaptivityModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAdaptivityModeCheck = true;
                } else {
                    isAdaptivityModeCheck = false;
                }
                checkApllyBtnState();
            }
        });

        beaconPeriodEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Validates on every keystroke: digits are parsed and checked against 20..1024
            // inclusive, and the error text says which bound was crossed; for example "10" sets
            // rangeError to 0 and shows the less message with (20), "2000" shows the more message
            // with (1024).
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                beaconPeriodEtValue = beaconPeriodEt.getText().toString();
                if (!Utils.isEmpty(beaconPeriodEtValue)) {
                    if (LanFieldsValidator.isDigit(beaconPeriodEtValue)) {
                        hideError(beaconPeriodTil);
                        int beaconPeriodValue = Integer.parseInt(beaconPeriodEtValue);
                        if (!isNumberInRange(beaconPeriodValue, 20, 1024)) {
                            if (rangeError == 0) {
                                setRangeError(beaconPeriodTil, R.string.error_number_less, 20);
                            } else {
                                setRangeError(beaconPeriodTil, R.string.error_number_more, 1024);
                            }
                        } else {
                            hideError(beaconPeriodTil);
                        }
                    } else {
                        setError(beaconPeriodTil, R.string.error_not_number);
                    }
                    checkApllyBtnState();
                } else {
                    hideError(beaconPeriodTil);
                    setEnableButton(applyBtn, applyBtnTxt);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rtsThresholdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rtsThresholdEtValue = rtsThresholdEt.getText().toString();
                if (!Utils.isEmpty(rtsThresholdEtValue)) {
                    if (LanFieldsValidator.isDigit(rtsThresholdEtValue)) {
                        hideError(rtsThresholdTil);
                        int rtsThresholdValue = Integer.parseInt(rtsThresholdEtValue);
                        if (!isNumberInRange(rtsThresholdValue, 0, 2347)) {
                            if (rangeError == 0) {
                                setRangeError(rtsThresholdTil, R.string.error_number_less, 0);
                            } else {
                                setRangeError(rtsThresholdTil, R.string.error_number_more, 2347);
                            }
                        } else {
                            hideError(rtsThresholdTil);
                        }
                    } else {
                        setError(rtsThresholdTil, R.string.error_not_number);
                    }
                    checkApllyBtnState();
                } else {
                    setEnableButton(applyBtn, applyBtnTxt);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fragTresholdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragTresholdEtValue = fragTresholdEt.getText().toString();
                if (!Utils.isEmpty(fragTresholdEtValue)) {
                    if (LanFieldsValidator.isDigit(fragTresholdEtValue)) {
                        hideError(fragTresholdTil);
                        int fragTresholdValue = Integer.parseInt(fragTresholdEtValue);
                        if (!isNumberInRange(fragTresholdValue, 0, 2346)) {
                            if (rangeError == 0) {
                                setRangeError(fragTresholdTil, R.string.error_number_less, 0);
                            } else {
                                setRangeError(fragTresholdTil, R.string.error_number_more, 2346);
                            }
                        } else {
                            hideError(fragTresholdTil);
                        }
                    } else {
                        setError(fragTresholdTil, R.string.error_not_number);
                    }
                    checkApllyBtnState();
                } else {
                    setEnableButton(applyBtn, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dtimPeriodEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dtimPeriodEtValue = dtimPeriodEt.getText().toString();
                if (!Utils.isEmpty(dtimPeriodEtValue)) {
                    if (LanFieldsValidator.isDigit(dtimPeriodEtValue)) {
                        int dtimPeriodValue = Integer.parseInt(dtimPeriodEtValue);
                        hideError(dtimPeriodTil);
                        if (!isNumberInRange(dtimPeriodValue, 1, 255)) {
                            if (rangeError == 0) {
                                setRangeError(dtimPeriodTil, R.string.error_number_less, 1);
                            } else {
                                setRangeError(dtimPeriodTil, R.string.error_number_more, 255);
                            }
                        } else {
                            hideError(dtimPeriodTil);
                        }
                    } else {
                        setError(dtimPeriodTil, R.string.error_not_number);
                    }
                    checkApllyBtnState();
                } else {
                    setEnableButton(applyBtn, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        stationKeepAliveEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stationKeepAliveEtValue = stationKeepAliveEt.getText().toString();
                if (!Utils.isEmpty(stationKeepAliveEtValue)) {
                    if (LanFieldsValidator.isDigit(stationKeepAliveEtValue)) {
                        int stationKeepAliveValue = Integer.parseInt(stationKeepAliveEtValue);
                        hideError(stationKeepAliveTil);
                        if (!isNumberInRange(stationKeepAliveValue, 0, 65535)) {
                            if (rangeError == 0) {
                                setRangeError(stationKeepAliveTil, R.string.error_number_less, 0);
                            } else {
                                setRangeError(stationKeepAliveTil, R.string.error_number_more, 65535);
                            }
                        } else {
                            hideError(stationKeepAliveTil);
                        }
                    } else {
                        setError(stationKeepAliveTil, R.string.error_not_number);
                    }
                    checkApllyBtnState();
                } else {
                    setEnableButton(applyBtn, applyBtnTxt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }); 

        // Blank fields block saving and get an empty-field error each; otherwise the save runs in
        // the background.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmptyFields()) {
                    setErrorInEmptyFields();
                } else {
                    new WiFiAdditionalFragment.SaveAsyncTask().execute();
                }
            }
        });

    }

    /**
     * Enabled and disabled look differ only by text color plus the enabled flag on the container.
     */
    public void setEnableButton(LinearLayout button, TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        button.setEnabled(true);
    }

    public void setDisableButton(LinearLayout button, TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        button.setEnabled(false);
    }

    /**
     * Builds the message as the string resource, a space, then the bound in parentheses, e.g.
     * "<text> (1024)".
     */
    public void setRangeError(TextInputLayout til, int error, int range){
        til.setErrorEnabled(true);
        til.setError(res.getString(error).concat(" ").concat("(" + range + ")"));
    }

    public void setError(TextInputLayout til, int error){
        til.setErrorEnabled(true);
        til.setError(res.getString(error));
    }

    /**
     * Disabling the error as well as clearing its text matters: isErrorVisibile checks
     * isErrorEnabled, so a field only stops blocking Apply once this runs.
     */
    public void hideError(TextInputLayout til){
        til.setError(null);
        til.setErrorEnabled(false);
    }

    /**
     * Bounds are inclusive; the side effect on rangeError tells callers which message to show, so
     * they must read it only after a false result.
     */
    public boolean isNumberInRange(int number, int minRange, int maxRange){
        boolean inRange;
        if (number < minRange) {
            rangeError = 0;
            inRange = false;
        } else if(number > maxRange) {
            rangeError = 1;
            inRange = false;
        }
        else {
            inRange = true;
        }
        return inRange;
    }

    /**
     * Apply is disabled while any field shows an error or nothing differs from the loaded
     * snapshot, and enabled otherwise.
     */
    public void checkApllyBtnState(){
        if(isErrorVisibile() || !isChangeExist()){
            setDisableButton(applyBtn, applyBtnTxt);
        } else {
            if(!isErrorVisibile() || isChangeExist()) {
                setEnableButton(applyBtn, applyBtnTxt);
            }
        }
    }

    /**
     * Re-reads the five texts, then reports true if any current value differs from the snapshot;
     * spinner values use null-safe TextUtils.equals, while the texts use String.equals, so a text
     * field whose loaded value was null always counts as changed.
     */
    public boolean isChangeExist(){
        beaconPeriodEtValue = beaconPeriodEt.getText().toString();
        rtsThresholdEtValue = rtsThresholdEt.getText().toString();
        fragTresholdEtValue = fragTresholdEt.getText().toString();
        dtimPeriodEtValue = dtimPeriodEt.getText().toString();
        stationKeepAliveEtValue = stationKeepAliveEt.getText().toString();
        String bandwidthValue = this.bandwidthValue;

        // The beamforming switch is compared against the loaded value only when the daemon
        // reported that setting; otherwise the two branches are the same.
        return hasTxBeamforming ? !TextUtils.equals(this.bandwidthValue, bandwidthFromJs) || !TextUtils.equals(txPowerValue, txPowerFromJs) ||
                !TextUtils.equals(bgProtectionValue, bgProtectionFromJs) || !TextUtils.equals(shortGiValue, shortGiFromJs) ||
                isDropMulticastCheck != dropMulticastCheckFromJs || isAdaptivityModeCheck != adaptivityModeCheckFromJs
                || !beaconPeriodEtValue.equals(beaconPeriodFromJs) ||
                !rtsThresholdEtValue.equals(rtsThresholdFromJs) ||
                !fragTresholdEtValue.equals(fragTresholdFromJs) ||
                !dtimPeriodEtValue.equals(dtimPeriodFromJs) || txBeamforming != txBeamformingChb.isChecked() ||
                !stationKeepAliveEtValue.equals(stationKeepAliveFromJs) :
                !TextUtils.equals(this.bandwidthValue, bandwidthFromJs)
                || !TextUtils.equals(txPowerValue, txPowerFromJs) || !TextUtils.equals(bgProtectionValue, bgProtectionFromJs)
                || !TextUtils.equals(shortGiValue, shortGiFromJs) || isDropMulticastCheck != dropMulticastCheckFromJs
                || isAdaptivityModeCheck != adaptivityModeCheckFromJs || !beaconPeriodEtValue.equals(beaconPeriodFromJs) ||
                !rtsThresholdEtValue.equals(rtsThresholdFromJs) ||
                !fragTresholdEtValue.equals(fragTresholdFromJs) ||
                !dtimPeriodEtValue.equals(dtimPeriodFromJs) || !stationKeepAliveEtValue.equals(stationKeepAliveFromJs);
    }

    /**
     * Scans the five text layouts and stops at the first with its error enabled; spinners and
     * switches never carry errors.
     */
    public boolean isErrorVisibile() {
        TextInputLayout[] tilErrors = {beaconPeriodTil, rtsThresholdTil, fragTresholdTil, dtimPeriodTil, stationKeepAliveTil};
        boolean hasVisibleError = false;
        for (int i = 0; i < tilErrors.length; i++) {
            if (tilErrors[i].isErrorEnabled()) {
                hasVisibleError = true;
                break;
            }
        }
        return hasVisibleError;
    }

    /**
     * True when any of the five numeric fields is blank; all five are required before saving.
     */
    public boolean isEmptyFields() {
        boolean isFieldsEmpty;
        beaconPeriodEtValue = beaconPeriodEt.getText().toString();
        rtsThresholdEtValue = rtsThresholdEt.getText().toString();
        fragTresholdEtValue = fragTresholdEt.getText().toString();
        dtimPeriodEtValue = dtimPeriodEt.getText().toString();
        stationKeepAliveEtValue = stationKeepAliveEt.getText().toString();

        if (Utils.isEmpty(beaconPeriodEtValue) || Utils.isEmpty(rtsThresholdEtValue)||
                Utils.isEmpty(fragTresholdEtValue) || Utils.isEmpty(dtimPeriodEtValue) ||
                Utils.isEmpty(stationKeepAliveEtValue)) {
            isFieldsEmpty = true;
        } else {
            isFieldsEmpty = false;
        }
        return isFieldsEmpty;
    }

    /**
     * Marks every blank field separately, so several errors can show at once; this also leaves
     * isErrorVisibile true until the user edits them.
     */
    public void setErrorInEmptyFields() {
        beaconPeriodEtValue = beaconPeriodEt.getText().toString();
        rtsThresholdEtValue = rtsThresholdEt.getText().toString();
        fragTresholdEtValue = fragTresholdEt.getText().toString();
        dtimPeriodEtValue = dtimPeriodEt.getText().toString();
        stationKeepAliveEtValue = stationKeepAliveEt.getText().toString();

        if (Utils.isEmpty(beaconPeriodEtValue)) {
            setError(beaconPeriodTil, R.string.error_empty_field);
        }
        if (Utils.isEmpty(rtsThresholdEtValue)) {
            setError(rtsThresholdTil, R.string.error_empty_field);
        }
        if (Utils.isEmpty(fragTresholdEtValue)) {
            setError(fragTresholdTil, R.string.error_empty_field);
        }
        if (Utils.isEmpty(dtimPeriodEtValue)) {
            setError(dtimPeriodTil, R.string.error_empty_field);
        }
        if (Utils.isEmpty(stationKeepAliveEtValue)) {
            setError(stationKeepAliveTil, R.string.error_empty_field);
        }
    }

    /**
     * Reads the fields once more and concatenates the JSON by hand, so values are inserted without
     * escaping; igmpdrop and AdaptivityMode are written as bare booleans (e.g. "igmpdrop":false)
     * while every other value, TxBeamforming included, is a quoted string such as "true".
     */
    public void writeNewJson() {
        beaconPeriodEtValue = beaconPeriodEt.getText().toString();
        rtsThresholdEtValue = rtsThresholdEt.getText().toString();
        fragTresholdEtValue = fragTresholdEt.getText().toString();
        dtimPeriodEtValue = dtimPeriodEt.getText().toString();
        stationKeepAliveEtValue = stationKeepAliveEt.getText().toString();

        String additionalNewJson;

        // TxBeamforming is only included when the daemon reported it, so devices without the
        // setting get the same keys they sent minus nothing new.
        if (hasTxBeamforming) {
            additionalNewJson = "{\"addon_settings\":{\"BandWidth\":\"" + bandwidthValue +
                    "\",\"TxPower\":\"" + txPowerValue +
                    "\",\"BGProtection\":\"" + bgProtectionValue +
                    "\",\"HTGI\":\"" + shortGiValue +
                    "\",\"igmpdrop\":" + isDropMulticastCheck +
                    ",\"AdaptivityMode\":" + isAdaptivityModeCheck +
                    ",\"BeaconPeriod\":\"" + beaconPeriodEtValue +
                    "\",\"RTSThreshold\":\"" + rtsThresholdEtValue +
                    "\",\"TxBeamforming\":\"" + txBeamformingChb.isChecked() +
                    "\",\"FragThreshold\":\"" + fragTresholdEtValue +
                    "\",\"DtimPeriod\":\"" + dtimPeriodEtValue +
                    "\",\"StationKeepAlive\":\"" + stationKeepAliveEtValue + "\"}}";
        } else {
            additionalNewJson = "{\"addon_settings\":{\"BandWidth\":\"" + bandwidthValue +
                    "\",\"TxPower\":\"" + txPowerValue +
                    "\",\"BGProtection\":\"" + bgProtectionValue +
                    "\",\"HTGI\":\"" + shortGiValue +
                    "\",\"igmpdrop\":" + isDropMulticastCheck +
                    ",\"AdaptivityMode\":" + isAdaptivityModeCheck +
                    ",\"BeaconPeriod\":\"" + beaconPeriodEtValue +
                    "\",\"RTSThreshold\":\"" + rtsThresholdEtValue +
                    "\",\"FragThreshold\":\"" + fragTresholdEtValue +
                    "\",\"DtimPeriod\":\"" + dtimPeriodEtValue +
                    "\",\"StationKeepAlive\":\"" + stationKeepAliveEtValue + "\"}}";
        }
        // Request code 105 writes the settings; the -1 position argument is passed as is to dcc.
        dcc.writeToDaemonExWithPos(username, password, ipAddress, 105, additionalNewJson, -1);
    }

    //  AsyncTask to save changes
    public class SaveAsyncTask extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        private Boolean connectionStatus = false;
        private String jsonWIFI = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread in onPreExecute; setCancelable(false) keeps the user from
            // leaving mid-save.
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
             // The write happens first, then the phone reconnects to currentSSID, and only if that
             // reconnection reports success is RPC 20 called; any exception is printed and the
             // task still finishes.
             try {
                 writeNewJson();
                 WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                 connectionStatus = wifiConnector.connectToConfiguredWiFi();
                 if (connectionStatus) {
                     dcc.CallRPCSimple(20);
                 }

             } catch (Exception ex) {
                 ex.printStackTrace();
             }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread whether or not the background work succeeded, so the dialog
            // never stays open.
            savingProgress.dismiss();
        }
    }
}
