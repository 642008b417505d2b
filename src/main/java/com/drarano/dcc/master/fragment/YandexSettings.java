/*
 * Shows and edits a device setting that is stored as a JSON object with a boolean "enabled" and a
 * string "default" mode, read and written through dcc with the number 179. LoadView runs first: on
 * the UI thread it binds the widgets and attaches listeners, then reads the setting in the
 * background and either fills the screen or returns to the main screen. Each change to the switch
 * or a radio button calls checkIsAnythingChanged, which compares the controls with currentState
 * and currentDefaultMode and enables the apply button only when they differ. Saving writes the
 * JSON, reads it back and redraws the screen from the values the device reports.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class YandexSettings extends BaseFragment {

    View view;
    SwitchCompat enableRule;
    LinearLayout applyBtn;
    TextView applyBtnTxt;
    RadioButton protectionOffRb, safeRb, childRb;
    /**
     * The last values read from the device, used as the baseline for change detection;
     * currentDefaultMode starts as "" and stays so if no "default" key is read.
     */
    boolean currentState;
    String currentDefaultMode = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.settings);
        view = inflater.inflate(R.layout.yandex_settings_layout, container, false);
        // The view is returned at once and filled later; LoadView needs view to be set before it
        // runs because its onPreExecute looks widgets up in it.
        new LoadView().execute();
        return view;
    }

    private void initListeners() {
        // The listener also fires when setView calls setChecked, so loading shows or hides the
        // mode card and rechecks the apply button as well.
        enableRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    view.findViewById(R.id.deafult_mode_card).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.deafult_mode_card).setVisibility(View.GONE);
                }
                checkIsAnythingChanged();
            }
        });

        safeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIsAnythingChanged();
            }
        });

        childRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIsAnythingChanged();
            }
        });

        protectionOffRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIsAnythingChanged();
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jsonForSaving = getJsonForSaving();
                if (!Utils.isEmpty(jsonForSaving))
                    new Saving(jsonForSaving).execute();
            }
        });
    }

    /**
     * Builds the JSON by concatenation, checking child first, then off, then safe; for example,
     * switch on with safe checked gives {"enabled":true,"default":"safe"}, and with no radio
     * checked the mode is "".
     */
    private String getJsonForSaving() {
        String defaultMode = "";
        if (childRb.isChecked())
            defaultMode = "child";
        else if (protectionOffRb.isChecked())
            defaultMode = "off";
        else if (safeRb.isChecked())
            defaultMode = "safe";
        return "{\"enabled\":" + enableRule.isChecked() + ",\"default\":\"" + defaultMode + "\"}";

    }

    /**
     * With the switch off, there is a change only if the device had the rule enabled. With the
     * switch on and the device enabled, the radio for the stored mode must be checked to count as
     * unchanged. For example, stored child with safe checked breaks out of the switch and enables
     * the button. If the device was disabled, turning the switch on is always a change.
     */
    private void checkIsAnythingChanged() {
        boolean isCheckedEnable = enableRule.isChecked();
        if (isCheckedEnable) {
            if (currentState) {
                switch (currentDefaultMode) {
                    case "child":
                        if (childRb.isChecked()) {
                            disableApplyBtn();
                            return;
                        }
                        break;
                    case "safe":
                        if (safeRb.isChecked()) {
                            disableApplyBtn();
                            return;
                        }
                        break;
                    case "off":
                        if (protectionOffRb.isChecked()) {
                            disableApplyBtn();
                            return;
                        }
                        break;
                    // A stored mode other than child, safe or off returns without touching the
                    // button.
                    default:
                        // Unknown stored mode: leave the apply button as it is
                        return;
                }
            }
            enableApplyBtn();
        } else {
            if (currentState) {
                enableApplyBtn();
            } else {
                disableApplyBtn();
            }
        }
    }

    private void initView() {
        enableRule = (SwitchCompat) view.findViewById(R.id.enable_rule);
        protectionOffRb = (RadioButton) view.findViewById(R.id.protection_off_rb);
        safeRb = (RadioButton) view.findViewById(R.id.safe_rb);
        childRb = (RadioButton) view.findViewById(R.id.child_rb);
        applyBtn = (LinearLayout) view.findViewById(R.id.apply_button);
        applyBtnTxt = (TextView) view.findViewById(R.id.apply_btn_txt);
        // The button starts disabled so nothing can be applied before a difference from the device
        // state appears.
        disableApplyBtn();
    }

    private void enableApplyBtn() {
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        applyBtn.setEnabled(true);
    }

    private void disableApplyBtn() {
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        applyBtn.setEnabled(false);
    }

    /**
     * Runs on a background thread from both tasks. Each key has its own try, so a missing
     * "enabled" still lets "default" be read. A key that fails, or text that is not JSON, leaves
     * the earlier value in place.
     */
    private void getCurrentStates(String yandexModeJsonStr) {
        try {
            JSONObject yandexModeJson = new JSONObject(yandexModeJsonStr);
            try {
                currentState = yandexModeJson.getBoolean("enabled");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                currentDefaultMode = yandexModeJson.getString("default");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class Saving extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog savingProgress = null;
        String jsonForSaving;


        public Saving(String jsonForSaving) {
            this.jsonForSaving = jsonForSaving;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // the dialog.
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The write is followed by a one-second pause, then CallRPCSimple(20), then a read of
            // the same setting, so the screen shows what the device reports rather than what was
            // sent.
            dcc.writeToDaemonEx(username, password, ipAddress, 179, jsonForSaving);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            dcc.CallRPCSimple(20);
            String yandexModeJsonStr = dcc.readFromDaemon(username, password, ipAddress, 179);
            // If the read-back is empty, the fields keep their values from before the save, and
            // setView then shows those older values.
            if (!Utils.isEmpty(yandexModeJsonStr))
                getCurrentStates(yandexModeJsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setView();
            // setView fires the listeners, which may enable the button; disabling it afterwards
            // leaves it off, since the controls now match the stored state.
            disableApplyBtn();
            savingProgress.dismiss();
        }
    }

    /**
     * Pushes the stored state into the controls; an unrecognised mode leaves the radio buttons as
     * they were.
     */
    private void setView() {
        enableRule.setChecked(currentState);
        switch (currentDefaultMode) {
            case "child":
                childRb.setChecked(true);
                break;
            case "safe":
                safeRb.setChecked(true);
                break;
            case "off":
                protectionOffRb.setChecked(true);
                break;
        }
    }

    private class LoadView extends AsyncTask<Void, Integer, Void> {
        private CustomProgressDialog loadingProgress = null;
        boolean isConnectedToDevice;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Unlike the saving dialog, this one can be dismissed by the user while the read is
            // still running.
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            // initView must run before initListeners, because the listeners are attached to the
            // widget fields that initView assigns.
            initView();
            initListeners();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String yandexModeJsonStr = dcc.readFromDaemon(username, password, ipAddress, 179);
            // An empty reply is the only sign of a lost connection; text that fails to parse still
            // counts as connected.
            if (!Utils.isEmpty(yandexModeJsonStr)) {
                isConnectedToDevice = true;
                getCurrentStates(yandexModeJsonStr);
            } else
                isConnectedToDevice = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isConnectedToDevice)
                setView();
            else {
                // With no reply, the screen is replaced by the main screen and the user is told
                // there is no connection to the device.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            loadingProgress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mainActivity.progressBar.setProgress(values[0]);
        }
    }
}
