/*
 * Shows and edits a device's roaming settings through two switches and six text fields, reading
 * and writing them as JSON through dcc. On creation it binds the views, attaches a text watcher to
 * each field and listeners to the switches, then starts a read-only LoadView. LoadView parses the
 * reply into currentState, and setView copies currentState into the widgets. isSomethingChanged
 * compares the widgets against currentState to enable Apply. Apply runs isAllFilled and
 * isFieldValid, then Saving writes a full JSON built from the widgets and currentState, reads it
 * back and refreshes the view. If either task gets an empty reply, it pushes MainScreenFragment
 * and shows a no-connection toast.
 */
package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.RoamingObject;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingFragment extends BaseFragment {
    /**
     * Root of the inflated layout. initView looks up every widget inside it, so it must be set
     * before initView runs.
     */
    View view;
    SwitchCompat enableRoaming, enableMulticast;
    LinearLayout cardContentLayout, applyBtn;
    CardView qualityCard, multicastCard;
    /**
     * Last roaming state parsed from the device. It is null until the first successful parse and
     * is replaced by getCurrentStates on a background thread. The change detection, setView and
     * getJsonForSaving all read it.
     */
    RoamingObject currentState;
    TextInputLayout portNumberTil, maxTimeTil, minLevelTil, deadZoneTil, multicastTtlTil, multicastGroupTil;
    EditText portNumberEdit, maxTimeEdit, minLevelEdit, deadZoneEdit, multicastTtlEdit, multicastGroupEdit;
    TextView applyBtnTxt;

    /**
     * The calls run in a fixed order: initView must find the widgets before initListeners attaches
     * to them. LoadView(true) only reads from the device and writes nothing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.roaming);
        view = inflater.inflate(R.layout.roaming_layout, container, false);
        initView();
        initListeners();
        new LoadView(true).execute();
        return view;
    }

    /**
     * Expects a reply shaped like {"roaming":{...}}. If the text is not valid JSON, the exception
     * comes before the new RoamingObject is made, so currentState keeps its old value. If a
     * required key is missing or has the wrong type, parsing stops at that key: the trace is
     * printed and currentState keeps the new object with only the fields read before it.
     */
    private void getCurrentStates(String roamingJsonStr) {
        try {
            JSONObject roamingJs = new JSONObject(roamingJsonStr);
            currentState = new RoamingObject();
            JSONObject roamingJsObj = roamingJs.getJSONObject("roaming");
            currentState.setEnable(roamingJsObj.getBoolean("enable"));
            currentState.setMcSwitch(roamingJsObj.getBoolean("mc_switch"));
            currentState.setQualityLimit(roamingJsObj.getInt("quality_limit"));
            currentState.setQualityWidth(roamingJsObj.getInt("quality_width"));
            currentState.setMaxTimeout(roamingJsObj.getInt("max_timeout"));
            currentState.setPortno(roamingJsObj.getInt("portno"));
            currentState.setMcTTL(roamingJsObj.getInt("mc_ttl"));
            currentState.setMcGroupAddr(roamingJsObj.getString("mc_groupaddr"));
            // The three "_5g" keys are read in their own try. If they are absent, only these three
            // setters are skipped and the main fields above stay parsed. They are never shown on
            // screen, but getJsonForSaving sends them back unchanged.
            try{
                currentState.setQualityLimit5g(roamingJsObj.getInt("quality_limit_5g"));
                currentState.setQualityWidth5g(roamingJsObj.getInt("quality_width_5g"));
                currentState.setMaxTimeout5g(roamingJsObj.getInt("max_timeout_5g"));
            }catch (JSONException e){
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each int goes into the field as its decimal string, the same form isSomethingChanged
     * compares against. Every setText fires that field's watcher, which calls
     * activateApplyBtnIfNeeded. Once all fields match currentState, the last such call finds
     * nothing changed. setChecked with the stored enable flag does not make the roaming listener
     * write, because the flag equals currentState.isEnable().
     */
    private void setView() {
        enableRoaming.setChecked(currentState.isEnable());
        enableMulticast.setChecked(currentState.isMcSwitch());
        portNumberEdit.setText("" + currentState.getPortno());
        maxTimeEdit.setText("" + currentState.getMaxTimeout());
        minLevelEdit.setText("" + currentState.getQualityLimit());
        deadZoneEdit.setText("" + currentState.getQualityWidth());
        multicastTtlEdit.setText("" + currentState.getMcTTL());
        multicastGroupEdit.setText("" + currentState.getMcGroupAddr());
    }

    /**
     * Colours the group address red when Validator.isValidIP rejects it and black when it accepts
     * it. Empty text leaves the colour as it was. This watcher only changes colour and never sets
     * multicastGroupTil's error, so the colour plays no part in isFieldValid.
     */
    private void validationForEditTextIP() {
        multicastGroupEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ip = multicastGroupEdit.getText().toString();
                activateApplyBtnIfNeeded();
                if (!Utils.isEmpty(ip)) {
                    if (!Validator.isValidIP(ip)) {
                        multicastGroupEdit.setTextColor(Color.RED);
                    } else {
                        multicastGroupEdit.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Accepts -50 through 50 by looking at the sign and magnitude separately. For example, "-7"
     * gives magnitude 7, which is at most 50, so the error clears. "-60" gives 60, so the minimum
     * message appears. "60" shows the maximum message. Empty text leaves the previous error state
     * alone.
     */
    private void validationForDeadZoneEdit() {//-50...50
        deadZoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
                String deadZone = deadZoneEdit.getText().toString().trim();
                if (!Utils.isEmpty(deadZone)) {
                    // A leading minus sign is stripped, and the remaining digits are compared with
                    // 50 as a magnitude.
                    if (deadZone.startsWith("-")) {//negative number

                        if (deadZone.length() != 1) {
                            int curr = Integer.parseInt(deadZone.substring(1));
                            if (curr > 50) {
                                deadZoneTil.setError(res.getString(R.string.error_min_number) + " (-50)");
                                deadZoneTil.setErrorEnabled(true);
                            } else {
                                deadZoneTil.setErrorEnabled(false);
                            }
                        }else{
                            // A lone "-" counts as out of range, so the error stays set while the
                            // user is still typing a negative number.
                            deadZoneTil.setError(res.getString(R.string.error_min_number) + " (-50)");
                            deadZoneTil.setErrorEnabled(true);
                        }
                    } else {// positive number
                        int curr = Integer.parseInt(deadZone);
                        if (curr > 50) {
                            deadZoneTil.setError(res.getString(R.string.error_max_number) + " (50)");
                            deadZoneTil.setErrorEnabled(true);
                        } else {
                            deadZoneTil.setErrorEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Accepts 1 through 65535. For example, "0" shows the error_update_period message, "70000"
     * shows the maximum message with (65535), and "5000" clears the error. Empty text is left for
     * isAllFilled to catch when Apply is pressed.
     */
    private void validationForPortNumber() {
        portNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
                String port = portNumberEdit.getText().toString().trim();
                if (!Utils.isEmpty(port)) {
                    if (Integer.valueOf(port) < 1) {
                        portNumberTil.setError(res.getString(R.string.error_update_period));
                        portNumberTil.setErrorEnabled(true);
                    } else if (Integer.valueOf(port) > 65535) {
                        portNumberTil.setError(res.getString(R.string.error_max_number) + " (65535)");
                        portNumberTil.setErrorEnabled(true);
                    } else {
                        portNumberTil.setErrorEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Accepts 1 through 99. Below 1 it uses the same error_update_period message as the port
     * check, and above 99 the maximum message. Empty text keeps whatever error was set before.
     */
    private void validationForMinimulLevel() {
        minLevelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
                String percent = minLevelEdit.getText().toString().trim();
                if (!Utils.isEmpty(percent)) {
                    if (Integer.valueOf(percent) < 1) {
                        minLevelTil.setError(res.getString(R.string.error_update_period));
                        minLevelTil.setErrorEnabled(true);
                    } else if (Integer.valueOf(percent) > 99) {
                        minLevelTil.setError(res.getString(R.string.error_max_number) + " (99)");
                        minLevelTil.setErrorEnabled(true);
                    } else {
                        minLevelTil.setErrorEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The maximum-time field only updates the Apply button state and has no range check. Empty
     * input is still caught by isAllFilled.
     */
    private void validationForMaxTime() {
        maxTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks 1 through 64 only while the multicast switch is on. With multicast off, typing leaves
     * the TTL error flag as it was, and isFieldValid does not read that flag unless both switches
     * are on.
     */
    private void validationForMulticastTTL() {
        multicastTtlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
                if (enableMulticast.isChecked()) {
                    String mulTTL = multicastTtlEdit.getText().toString().trim();
                    if (!Utils.isEmpty(mulTTL)) {
                        if (Integer.valueOf(mulTTL) < 1) {
                            multicastTtlTil.setError(res.getString(R.string.error_update_period));
                            multicastTtlTil.setErrorEnabled(true);
                        } else if (Integer.valueOf(mulTTL) > 64) {
                            multicastTtlTil.setError(res.getString(R.string.error_max_number) + "(64)");
                            multicastTtlTil.setErrorEnabled(true);
                        } else {
                            multicastTtlTil.setErrorEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListeners() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of &&, isFieldValid runs only when isAllFilled finds every required
                // field non-empty. isAllFilled runs first and also sets or clears the error flags
                // on the checked fields.
                if (isAllFilled() && isFieldValid()) {
                    new Saving().execute();
                }
            }
        });
        enableRoaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling roaming writes the new enable flag to the device at once and reloads.
                // This does not wait for Apply. A change that only mirrors the stored state, as
                // done by setView, is not written.
                if (currentState == null || isChecked != currentState.isEnable()) {
                    new LoadView(false).execute();
                }
                activateApplyBtnIfNeeded();
                // The multicast card follows the multicast switch only while roaming is on.
                // Turning roaming off hides the content layout and both cards, whatever state the
                // multicast switch is in.
                if (isChecked) {
                    cardContentLayout.setVisibility(View.VISIBLE);
                    qualityCard.setVisibility(View.VISIBLE);
                    if (enableMulticast.isChecked()) {
                        multicastCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    cardContentLayout.setVisibility(View.GONE);
                    qualityCard.setVisibility(View.GONE);
                    multicastCard.setVisibility(View.GONE);
                }
            }
        });
        // Changes only the multicast card's visibility and the Apply state. It does not look at
        // the roaming switch.
        enableMulticast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activateApplyBtnIfNeeded();
                if (isChecked) {
                    multicastCard.setVisibility(View.VISIBLE);
                } else {
                    multicastCard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The Apply button's enabled state and its text colour move together, so a disabled button
     * also looks greyed out.
     */
    private void activateApplyBtnIfNeeded() {
        if (isSomethingChanged()) {
            applyBtn.setEnabled(true);
            applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        } else {
            applyBtn.setEnabled(false);
            applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        }
    }

    /**
     * Compares each field's text with the string form of the stored value. So, with a stored port
     * of 5000, "5000" is no change, but "05000" counts as a change. With roaming off, only the
     * enable flag counts. The multicast TTL and group text count only while multicast is on. It
     * returns false while currentState is null, so Apply stays disabled until the first load
     * succeeds.
     */
    private boolean isSomethingChanged() {
        return currentState != null && (enableRoaming.isChecked() != currentState.isEnable() ||
                (enableRoaming.isChecked() &&
                (!portNumberEdit.getText().toString().equals("" + currentState.getPortno()) ||
                 !maxTimeEdit.getText().toString().equals("" + currentState.getMaxTimeout()) ||
                 !minLevelEdit.getText().toString().equals("" + currentState.getQualityLimit()) ||
                 !deadZoneEdit.getText().toString().equals("" + currentState.getQualityWidth()) ||
                 enableMulticast.isChecked() != currentState.isMcSwitch() ||
                (enableMulticast.isChecked() &&
                (!multicastTtlEdit.getText().toString().equals("" + currentState.getMcTTL()) ||
                 !multicastGroupEdit.getText().toString().equals("" + currentState.getMcGroupAddr()))))));

    }

    /**
     * Reads the error flags already set by the watchers and isAllFilled; it does not re-parse any
     * text. With roaming off it returns true. The second block also requires the multicast group
     * and TTL flags to be clear when both switches are on.
     */
    private boolean isFieldValid() {

        boolean isOk= true;
        if (enableRoaming.isChecked()) {
            isOk = !portNumberTil.isErrorEnabled() && !maxTimeTil.isErrorEnabled() && !minLevelTil.isErrorEnabled() && !deadZoneTil.isErrorEnabled();
        }
        if (enableRoaming.isChecked() && enableMulticast.isChecked()) {
            isOk = isOk && !portNumberTil.isErrorEnabled() && !maxTimeTil.isErrorEnabled() && !minLevelTil.isErrorEnabled() && !deadZoneTil.isErrorEnabled() && !multicastGroupTil.isErrorEnabled() && !multicastTtlTil.isErrorEnabled();
        }
        return isOk;
    }

    /**
     * Checks every required field rather than stopping at the first empty one, so all empty fields
     * show the required-field message at once. Non-empty fields get their error cleared. With
     * roaming off it returns true and touches no field.
     */
    private boolean isAllFilled() {
        boolean isOk = true;
        if (enableRoaming.isChecked()) {
            if (Utils.isEmpty(portNumberEdit.getText().toString().trim())) {
                portNumberTil.setError(res.getString(R.string.error_message_required_field));
                portNumberTil.setErrorEnabled(true);
                isOk = false;
            } else {
                portNumberTil.setErrorEnabled(false);
            }
            if (Utils.isEmpty(maxTimeEdit.getText().toString().trim())) {
                maxTimeTil.setError(res.getString(R.string.error_message_required_field));
                maxTimeTil.setErrorEnabled(true);
                isOk = false;
            } else {
                maxTimeTil.setErrorEnabled(false);
            }
            if (Utils.isEmpty(minLevelEdit.getText().toString().trim())) {
                minLevelTil.setError(res.getString(R.string.error_message_required_field));
                minLevelTil.setErrorEnabled(true);
                isOk = false;
            } else {
                minLevelTil.setErrorEnabled(false);
            }
            if (Utils.isEmpty(deadZoneEdit.getText().toString().trim())) {
                deadZoneTil.setError(res.getString(R.string.error_message_required_field));
                deadZoneTil.setErrorEnabled(true);
                isOk = false;
            } else {
                deadZoneTil.setErrorEnabled(false);
            }
            if (enableMulticast.isChecked()) {
                if (Utils.isEmpty(multicastTtlEdit.getText().toString().trim())) {
                    multicastTtlTil.setError(res.getString(R.string.error_message_required_field));
                    multicastTtlTil.setErrorEnabled(true);
                    isOk = false;
                } else {
                    multicastTtlTil.setErrorEnabled(false);
                }
                if (Utils.isEmpty(multicastGroupEdit.getText().toString().trim())) {
                    multicastGroupTil.setError(res.getString(R.string.error_message_required_field));
                    multicastGroupTil.setErrorEnabled(true);
                    isOk = false;
                } else {
                    multicastGroupTil.setErrorEnabled(false);
                }
            }

        }
        return isOk;
    }

    /**
     * Builds the JSON by string concatenation, and the numeric field texts are inserted unquoted.
     * For example, min 30, dead zone 5, max time 10, port 5000 with multicast off gives
     * {"roaming":{"quality_limit":30,"quality_width":5,"max_timeout":10,...,"portno":5000,"mc_switch":false,...,"enable":true}}.
     * The "_5g" values always come from currentState, so currentState must not be null here.
     */
    private String getJsonForSaving() {
        String json;
        // With multicast on, TTL and group come from the fields, and the group is escaped with
        // JSONObject.quote. With multicast off, the stored TTL and group from currentState are
        // written back unchanged.
        if (enableMulticast.isChecked()) {
            json = "{\"roaming\":{" +
                    "\"quality_limit\":" + minLevelEdit.getText().toString() +
                    ",\"quality_width\":" + deadZoneEdit.getText().toString() +
                    ",\"max_timeout\":" + maxTimeEdit.getText().toString() +
                    ",\"quality_limit_5g\":" + currentState.getQualityLimit5g() +
                    ",\"quality_width_5g\":" + currentState.getQualityWidth5g() +
                    ",\"max_timeout_5g\":" + currentState.getMaxTimeout5g() +
                    ",\"portno\":" + portNumberEdit.getText().toString() +
                    ",\"mc_switch\":" + enableMulticast.isChecked() +
                    ",\"mc_ttl\":" + multicastTtlEdit.getText().toString() +
                    ",\"mc_groupaddr\":" + JSONObject.quote(multicastGroupEdit.getText().toString()) +
                    ",\"enable\":" + enableRoaming.isChecked() +
                    "}}";
        } else {
            json = "{\"roaming\":{" +
                    "\"quality_limit\":" + minLevelEdit.getText().toString() +
                    ",\"quality_width\":" + deadZoneEdit.getText().toString() +
                    ",\"max_timeout\":" + maxTimeEdit.getText().toString() +
                    ",\"quality_limit_5g\":" + currentState.getQualityLimit5g() +
                    ",\"quality_width_5g\":" + currentState.getQualityWidth5g() +
                    ",\"max_timeout_5g\":" + currentState.getMaxTimeout5g() +
                    ",\"portno\":" + portNumberEdit.getText().toString() +
                    ",\"mc_switch\":" + enableMulticast.isChecked() +
                    ",\"mc_ttl\":" + currentState.getMcTTL() +
                    ",\"mc_groupaddr\":\"" + currentState.getMcGroupAddr() + "\"" +
                    ",\"enable\":" + enableRoaming.isChecked() +
                    "}}";
        }
        return json;
    }

    /**
     * Saves the whole form. The JSON is built in onPreExecute on the UI thread, because it reads
     * widgets. The background thread then writes it, reads back the device state, waits one second
     * and calls CallRPCSimple(20). The dialog cannot be cancelled while this runs.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress;

        String jsonForSaving;
        boolean isConnectedToDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
            jsonForSaving = getJsonForSaving();
        }

        @Override
        protected Void doInBackground(Void... params) {
            dcc.writeToDaemonEx(username, password, ipAddress, 208, jsonForSaving);
            // Reading back after the write makes currentState, and then the view, reflect what the
            // device reports rather than what was sent.
            String roamingJsonStr = dcc.readFromDaemon(username, password, ipAddress, 208);
            if(!Utils.isEmpty(roamingJsonStr)){
                isConnectedToDevice=true;
                getCurrentStates(roamingJsonStr);
            }else{
                isConnectedToDevice = false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            dcc.CallRPCSimple(20);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A non-empty read-back refreshes the widgets. An empty one leaves this screen for
            // MainScreenFragment.
            if(isConnectedToDevice){
                setView();
            }else{
                mainActivity.pushFragment( new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            savingProgress.dismiss();
            super.onPostExecute(result);

        }
    }


    /**
     * Runs in two modes. With isOnlyLoading true it only reads and parses the roaming state. With
     * false it first writes just the enable flag and calls CallRPCSimple(20), then reads. Unlike
     * Saving, its dialog can be cancelled. It ends the same way Saving does, with setView on
     * success or MainScreenFragment on an empty reply.
     */
    private class LoadView extends AsyncTask<Void, Integer, Void> {

        private CustomProgressDialog loadingProgress;
        boolean isEnabled, isOnlyLoading, isConnectedToDevice ;

        public LoadView(boolean isOnlyLoading) {
            this.isOnlyLoading = isOnlyLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            // The switch is read here on the UI thread, so the background step works from this
            // captured value rather than touching the widget.
            if (!isOnlyLoading) {
                isEnabled = enableRoaming.isChecked();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            if (!isOnlyLoading) {
                // Only the enable key is sent, so the other roaming settings are not part of this
                // write.
                dcc.writeToDaemonEx(username, password, ipAddress, 208, "{\"roaming\":{\"enable\":" + isEnabled + "}}");
                dcc.CallRPCSimple(20);
            }
            String roamingJsonStr = dcc.readFromDaemon(username, password, ipAddress, 208);
            if(!Utils.isEmpty(roamingJsonStr)){
                isConnectedToDevice= true;
                getCurrentStates(roamingJsonStr);
            }else{
                isConnectedToDevice = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(isConnectedToDevice){
                setView();
            }else{
                mainActivity.pushFragment( new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            loadingProgress.dismiss();

            super.onPostExecute(result);

        }

        /**
         * Forwards the first progress value to the activity's shared progress bar.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mainActivity.progressBar.setProgress(values[0]);
        }
    }

    /**
     * The casts must match the widget types in roaming_layout.
     */
    private void initView() {
        enableRoaming = (SwitchCompat) view.findViewById(R.id.enable_roaming);
        enableMulticast = (SwitchCompat) view.findViewById(R.id.use_multicast_switch);
        cardContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        applyBtn = (LinearLayout) view.findViewById(R.id.apply_button);
        applyBtnTxt = (TextView) view.findViewById(R.id.apply_btn_txt);
        qualityCard = (CardView) view.findViewById(R.id.quality_card);
        multicastCard = (CardView) view.findViewById(R.id.multicast_card);

        portNumberTil = (TextInputLayout) view.findViewById(R.id.port_number_til);
        maxTimeTil = (TextInputLayout) view.findViewById(R.id.max_time_til);
        minLevelTil = (TextInputLayout) view.findViewById(R.id.min_level_til);
        deadZoneTil = (TextInputLayout) view.findViewById(R.id.dead_zone_til);
        multicastTtlTil = (TextInputLayout) view.findViewById(R.id.multicast_ttl_til);
        multicastGroupTil = (TextInputLayout) view.findViewById(R.id.multicast_group_til);

        portNumberEdit = (EditText) view.findViewById(R.id._port_number_edit);
        maxTimeEdit = (EditText) view.findViewById(R.id._max_time_edit);
        minLevelEdit = (EditText) view.findViewById(R.id._min_level_edit);
        deadZoneEdit = (EditText) view.findViewById(R.id._dead_zone_edit);
        multicastTtlEdit = (EditText) view.findViewById(R.id._multicast_ttl_edit);
        multicastGroupEdit = (EditText) view.findViewById(R.id._multicast_group_edit);
        // The watchers are attached here, before LoadView fills the fields. So setView's first
        // setText calls already run the range checks and the Apply-state update.
        validationForEditTextIP();
        validationForPortNumber();
        validationForMaxTime();
        validationForMinimulLevel();
        validationForDeadZoneEdit();
        validationForMulticastTTL();
    }

}
