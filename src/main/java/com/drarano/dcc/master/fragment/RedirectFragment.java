/*
 * Shows and edits a device's redirect settings: one master switch plus up to four reason switches.
 * On creation, LoadView binds the widgets and shows a blocking dialog, reads a JSON string from
 * the device in the background, then copies its flags into the boolean fields and onto the
 * switches, or returns to the main screen if nothing came back. The boolean fields hold the last
 * known device state, and every switch change compares against them to decide whether Apply is
 * enabled. Saving builds JSON from the visible switches, writes it, and then adopts it as the new
 * known state.
 */
package com.drarano.dcc.master.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectFragment extends BaseFragment{
    private View view;

    private SwitchCompat enableRedirectSwitch;
    private SwitchCompat physicalConnErrorSwitch;
    private SwitchCompat theDeviceIsNotConfiguredSwitch;
    private SwitchCompat noConnectionSwitch;
    private SwitchCompat firmwareUpdateSwitch;

    private CardView reasonsCard;
    private LinearLayout applyBtn;
    private TextView applyBtnTxt;

    private LinearLayout cableLayout;
    private LinearLayout connectionsLayout;
    private LinearLayout flashingLayout;
    private LinearLayout factoryLayout;

    /**
     * Last state read from or written to the device. A module absent from the JSON leaves its
     * field unchanged, so it stays false unless an earlier parse set it.
     */
    private boolean enableRedirect;
    private boolean physicalConnError;
    private boolean theDeviceIsNotConfigured;
    private boolean noConnection;
    private boolean firmwareUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.redirect);

        view = inflater.inflate(R.layout.redirect_fragment_layout, container, false);

        // Loading is asynchronous: the inflated view is returned at once and filled in when the
        // task finishes, which is why widgets are bound in the task's onPreExecute on the UI
        // thread.
        new LoadView().execute();

        return view;

    }

    private class LoadView extends AsyncTask<Void, Integer, Void> {

        boolean isConnectedToDevice;
        String redirectJsonStr;
        private CustomProgressDialog loadingProgress = null;

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it, on success
            // or failure alike.
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(false);
            loadingProgress.show();

            // initView must run before keepCurrentMode, which hides module rows through the layout
            // fields bound here.
            initView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            redirectJsonStr = dcc.readFromDaemon(username, password, ipAddress, 162);
            // Any response that Utils.isEmpty does not reject counts as a connection; its content
            // is only checked later, when it is parsed.
            if (!Utils.isEmpty(redirectJsonStr)) {
                isConnectedToDevice = true;
            } else
                isConnectedToDevice = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isConnectedToDevice) {
                // keepCurrentMode has to come first: setView's setChecked calls fire the
                // listeners, and because the fields already match the switches, checkForApplyBtn
                // keeps Apply disabled.
                keepCurrentMode(redirectJsonStr);
                setView();
            } else {
                // Without a response, the user is sent back to the main screen and the fields keep
                // their previous values.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            loadingProgress.dismiss();
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mainActivity.progressBar.setProgress(values[0]);
        }
    }

    /**
     * "enable" and "modules" are required: if either is missing, the outer catch only logs, and no
     * row is hidden. Each module is optional on its own: a missing one hides its row, and
     * getResultJson then leaves it out of later writes. Example:
     * {"enable":true,"modules":{"cable":{"enable":false}}} sets enableRedirect true and
     * physicalConnError false, and hides the connections, factory and flashing rows.
     */
    private void keepCurrentMode(String redirectJsonStr) {
        try {
            JSONObject js = new JSONObject(redirectJsonStr);

            enableRedirect = js.getBoolean("enable");
            JSONObject modulesJsObj = js.getJSONObject("modules");
            try {
                physicalConnError = modulesJsObj.getJSONObject("cable").getBoolean("enable");
            } catch (JSONException e) {
                cableLayout.setVisibility(View.GONE);
            }
            try {
                noConnection = modulesJsObj.getJSONObject("connections").getBoolean("enable");
            } catch (JSONException e) {
                connectionsLayout.setVisibility(View.GONE);
            }
            try {
                theDeviceIsNotConfigured = modulesJsObj.getJSONObject("factory").getBoolean("enable");
            } catch (JSONException e) {
                factoryLayout.setVisibility(View.GONE);
            }
            try {
                firmwareUpdate = modulesJsObj.getJSONObject("flashing").getBoolean("enable");
            } catch (JSONException e) {
                flashingLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        enableRedirectSwitch.setChecked(enableRedirect);
        // The reasons card follows the same rule as the master switch listener: it is visible only
        // while redirect is enabled.
        if (enableRedirect) {
            reasonsCard.setVisibility(View.VISIBLE);
        } else {
            reasonsCard.setVisibility(View.GONE);
        }
        physicalConnErrorSwitch.setChecked(physicalConnError);
        noConnectionSwitch.setChecked(noConnection);
        theDeviceIsNotConfiguredSwitch.setChecked(theDeviceIsNotConfigured);
        firmwareUpdateSwitch.setChecked(firmwareUpdate);
    }

    private void initView() {

        enableRedirectSwitch = view.findViewById(R.id.enable_redirect);
        physicalConnErrorSwitch = view.findViewById(R.id.physical_conn_error_switch);
        theDeviceIsNotConfiguredSwitch = view.findViewById(R.id.device_is_not_configured_switch);
        noConnectionSwitch = view.findViewById(R.id.no_connection_switch);
        firmwareUpdateSwitch = view.findViewById(R.id.firmware_update_switch);

        reasonsCard = view.findViewById(R.id.reasons_card);
        applyBtn = view.findViewById(R.id.apply_button);
        applyBtnTxt = view.findViewById(R.id.apply_btn_txt);

        cableLayout = view.findViewById(R.id.cable_layout);
        connectionsLayout = view.findViewById(R.id.connections_layout);
        flashingLayout = view.findViewById(R.id.flashing_layout);
        factoryLayout = view.findViewById(R.id.factory_layout);

        // Apply starts disabled so nothing can be written before the device state has been loaded.
        disableApplyBtn();

        initListeners();

    }

    /**
     * Every switch rechecks Apply on change, and the master switch also shows or hides the reasons
     * card.
     */
    private void initListeners() {
        enableRedirectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
                if (isChecked)
                    reasonsCard.setVisibility(View.VISIBLE);
                else
                    reasonsCard.setVisibility(View.GONE);
            }
        });
        physicalConnErrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
            }
        });
        theDeviceIsNotConfiguredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
            }
        });
        theDeviceIsNotConfiguredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
            }
        });
        noConnectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
            }
        });
        firmwareUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForApplyBtn();
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only while Apply is enabled, which means at least one switch differs
                // from the known state.
                new Saving().execute();
            }
        });
    }

    /**
     * Apply is enabled only while at least one switch differs from the device's state, as read or
     * as last applied. Switching a value back to that state disables it again.
     */
    private void checkForApplyBtn() {
        // Example: the device reads as enable true with all modules false. Turning the cable
        // switch on makes the second comparison fail and enables Apply; turning it back off makes
        // all five match again. Switches in hidden rows keep the values setView gave them, so they
        // never cause a mismatch.
        if (enableRedirect == enableRedirectSwitch.isChecked() &&
                physicalConnError == physicalConnErrorSwitch.isChecked() &&
                theDeviceIsNotConfigured == theDeviceIsNotConfiguredSwitch.isChecked() &&
                noConnection == noConnectionSwitch.isChecked() &&
                firmwareUpdate == firmwareUpdateSwitch.isChecked()) {
            disableApplyBtn();
        } else {
            enableApplyBtn();
        }
    }

    @SuppressLint("NewApi")
    private void enableApplyBtn() {
        // The button is a LinearLayout, so its enabled state is also shown through the label's
        // text color.
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));

        applyBtn.setEnabled(true);
    }

    @SuppressLint("NewApi")
    private void disableApplyBtn() {
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));

        applyBtn.setEnabled(false);
    }

    /**
     * Saves the current switch state to the device, then makes that state the new baseline for
     * Apply.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog progress = null;
        String resultJson;

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.icon_wifi);
            progress.setCancelable(false);
            progress.show();

            // The JSON is built here on the UI thread because it reads switch and row state; the
            // background thread only does the write.
            resultJson = getResultJson();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the same 162 argument as LoadView's read, so the value read there is the one
            // replaced here.
            dcc.writeToDaemonEx(username, password, ipAddress, 162, resultJson);
            dcc.CallRPCSimple(20);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // What was written is now the router's state, and Apply compares against it.
            keepCurrentMode(resultJson);
            checkForApplyBtn();
        }
    }

    private String getResultJson() {
        // JSON is assembled by string concatenation, and a module is included only when its row is
        // visible, so modules the device did not report are never sent. Example: with all rows
        // visible, master on and only cable on, the result is
        // {"enable":true,"modules":{"cable":{"enable":true},"connections":{"enable":false},"factory":{"enable":false},"flashing":{"enable":false}}}.
        String resJs = "{\"enable\":" + enableRedirectSwitch.isChecked() + ",\"modules\":{";
        if (cableLayout.getVisibility() == View.VISIBLE) {
            resJs += "\"cable\":{\"enable\":" + physicalConnErrorSwitch.isChecked() + "},";
        }
        if (connectionsLayout.getVisibility() == View.VISIBLE) {
            resJs += "\"connections\":{\"enable\":" + noConnectionSwitch.isChecked() + "},";
        }
        if (factoryLayout.getVisibility() == View.VISIBLE) {
            resJs += "\"factory\":{\"enable\":" + theDeviceIsNotConfiguredSwitch.isChecked() + "},";
        }
        if (flashingLayout.getVisibility() == View.VISIBLE) {
            // Flashing is appended last, so unlike the others it adds no trailing comma.
            resJs += "\"flashing\":{\"enable\":" + firmwareUpdateSwitch.isChecked() + "}";
        }
        // Drop the trailing comma left when the last module is hidden
        if (resJs.charAt(resJs.length() - 1) == ',') {
            resJs = resJs.substring(0, resJs.length() - 1);
        }
        // If no module row is visible, the string still ends in "{", nothing is trimmed, and the
        // result is {"enable":true,"modules":{}} or the same with false.
        resJs += "}}";
        return resJs;
    }
}
