/*
 * Shows and edits the device setting read under the "dmz" JSON key: an enable flag, a NAT loopback
 * flag and a target IP. LoadView reads it from the daemon on a background thread and stores it in
 * isEnabled, isEnabledSnat and ipAdd, along with a list of neighbour IPs for autocomplete, then
 * pushes everything into the widgets. Those three fields are the last known device state:
 * checkForApplyBtn compares the widgets against them, so Apply is enabled only when something
 * differs. Saving writes a JSON payload, triggers an RPC and re-reads, so the fields and widgets
 * show the device's state after the save.
 */
package com.drarano.dcc.master.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.IpAddressesAutoCompleteTxtAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMZFragment extends BaseFragment {
    private View view;
    private SwitchCompat enableSwitch;
    private SwitchCompat enableNATLoopbackSwitch;
    private TextInputLayout ipAddressTi;
    private AutoCompleteTextView ipAddressAutoTxt;
    private LinearLayout applyBtn;
    private TextView applyBtnTxt;

    /**
     * Last values read from the daemon; they serve as the baseline for checkForApplyBtn and as the
     * values Saving sends when the enable switch is off. ipAdd starts non-null so equals() works
     * before any read.
     */
    private boolean isEnabled;
    private boolean isEnabledSnat;
    private String ipAdd = "";

    /**
     * Rebuilt by getIpAddressesList on each load or save, and holds only entries whose ip passes
     * Validator.isValidIP.
     */
    private ArrayList<NeighbourNetInfo> ipAddressesV4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText("DMZ");
        view = inflater.inflate(R.layout.dmz_layout, container, false);
        new LoadView().execute();
        return view;
    }

    private class LoadView extends AsyncTask<Void, Integer, Void> {

        private CustomProgressDialog loadingProgress = null;
        /**
         * Set on the background thread and read in onPostExecute to choose between filling the
         * form and leaving the screen.
         */
        boolean isConnectedToDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            // Binds the widgets on the UI thread before doInBackground starts, so setView and
            // validationIpv4 in onPostExecute find every field bound.
            initView();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // An empty reply is treated as no connection. A reply that is present but fails to
            // parse still counts as connected, and the form then shows the field defaults.
            String dmzJsStr = dcc.readFromDaemon(username, password, ipAddress, 23);
            if (!Utils.isEmpty(dmzJsStr)) {
                isConnectedToDevice = true;
                keepCurrentMode(dmzJsStr);
                getIpAddressesList();
            } else {
                isConnectedToDevice = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (isConnectedToDevice) {
                setView();
                validationIpv4();
            } else {
                // Without a reply the user is sent back to the main screen instead of seeing a
                // form with unread values.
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

    /**
     * Expects {"dmz":{"enable":..,"enable_snat":..,"ip":..}} and assigns the fields in that order.
     * A missing key throws partway through, so earlier fields are updated and later ones keep
     * their old values. For example, a reply with no "ip" updates both flags but leaves ipAdd
     * unchanged.
     */
    private void keepCurrentMode(String dmzJsStr) {
        try {
            JSONObject myJsObj = new JSONObject(dmzJsStr);
            JSONObject dmz = myJsObj.getJSONObject("dmz");
            isEnabled = dmz.getBoolean("enable");
            isEnabledSnat = dmz.getBoolean("enable_snat");
            ipAdd = dmz.getString("ip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the form to the daemon, triggers an RPC, then reloads state exactly as LoadView does.
     * Its dialog cannot be cancelled, so the user waits for the whole sequence.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog progress = null;
        String resultJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = res.getString(R.string.saving);
            progress = new CustomDotsDialog(mainActivity, message, R.drawable.icon_wifi);
            progress.setCancelable(false);
            progress.show();
            if (enableSwitch.isChecked()) {
                resultJson = "{\"enable\":" + enableSwitch.isChecked() + ",\"enable_snat\":" + enableNATLoopbackSwitch.isChecked() + ",\"ip\":\"" + ipAddressAutoTxt.getText().toString().trim() + "\"}";
            } else {
                // When disabled, the stored NAT flag and IP are sent rather than the widgets. The
                // enable listener has already unchecked the NAT switch, so only the enable flag
                // changes on the device.
                resultJson = "{\"enable\":" + enableSwitch.isChecked() + ",\"enable_snat\":" + isEnabledSnat + ",\"ip\":\"" + ipAdd + "\"}";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The write, the RPC call and the re-read must stay in this order so the re-read
            // reflects the saved values.
            dcc.writeToDaemonExWithPos(username, password, ipAddress, 23, resultJson, -1);
            dcc.CallRPCSimple(20);
            String dmzJsStr = dcc.readFromDaemon(username, password, ipAddress, 23);
            // If the re-read is empty, the fields keep their pre-save values, and setView restores
            // the form to the state before the edit.
            if (!Utils.isEmpty(dmzJsStr)) {
                keepCurrentMode(dmzJsStr);
                getIpAddressesList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setView();
            validationIpv4();
            progress.dismiss();
        }
    }

    /**
     * Copies the stored state into the widgets and resets Apply to disabled, since the widgets now
     * match the baseline. setChecked fires the check listeners when it changes state. The enable
     * switch is set first and the NAT switch second, so the NAT switch ends at the stored value
     * even if the enable listener just unchecked it.
     */
    private void setView() {
        enableSwitch.setChecked(isEnabled);
        enableNATLoopbackSwitch.setChecked(isEnabledSnat);
        ipAddressAutoTxt.setText(ipAdd);
        // The adapter is attached only when at least one valid neighbour IP was read; otherwise
        // the field has no suggestions.
        if (!Utils.isEmpty(ipAddressesV4)) {
            IpAddressesAutoCompleteTxtAdapter adapter = new IpAddressesAutoCompleteTxtAdapter(mainActivity,
                    R.layout.neighbour_net_info_item, ipAddressesV4, R.layout.ip_filter_spinner_item);
            ipAddressAutoTxt.setAdapter(adapter);
        }
        // Opens the full suggestion list on touch. Returning false lets the normal touch handling,
        // such as focus and cursor placement, still run.
        ipAddressAutoTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ipAddressAutoTxt.showDropDown();
                return false;
            }
        });
        disableApplyBtn();
    }

    /**
     * Colours the IP text red when it is non-empty and invalid, and black when valid. Empty text
     * keeps its current colour. Every change re-runs checkForApplyBtn so Apply tracks edits to the
     * IP.
     */
    private void validationIpv4() {
        ipAddressAutoTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ip = ipAddressAutoTxt.getText().toString();
                if (!Utils.isEmpty(ip)) {
                    if (!Validator.isValidIP(ip)) {
                        ipAddressAutoTxt.setTextColor(Color.RED);
                    } else {
                        ipAddressAutoTxt.setTextColor(Color.BLACK);
                    }
                }
                checkForApplyBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Binds the widgets and installs the switch and Apply listeners. Apply starts disabled until
     * the form differs from the stored state.
     */
    private void initView() {
        enableSwitch = (SwitchCompat) view.findViewById(R.id.dmz_state_check);
        enableNATLoopbackSwitch = (SwitchCompat) view.findViewById(R.id.nat_loopback_state_check);
        ipAddressTi = (TextInputLayout) view.findViewById(R.id.dmz_ip_til);
        ipAddressAutoTxt = (AutoCompleteTextView) view.findViewById(R.id.dmz_ip_autoTxt);
        // A threshold of 1 shows suggestions after the first typed character.
        ipAddressAutoTxt.setThreshold(1);
        applyBtn = (LinearLayout) view.findViewById(R.id.dmz_apply_button);
        applyBtnTxt = (TextView) view.findViewById(R.id.dmz_apply_btn_txt);
        disableApplyBtn();
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkForApplyBtn();
                // Turning enable on re-enables the dependent widgets; their values are left as
                // they were.
                if (b) {
                    enableNATLoopbackSwitch.setEnabled(true);
                    ipAddressAutoTxt.setEnabled(true);
                    ipAddressTi.setEnabled(true);
                } else {
                    // Unchecking NAT here fires its own listener, which runs checkForApplyBtn
                    // again with the final switch states.
                    enableNATLoopbackSwitch.setChecked(false);
                    enableNATLoopbackSwitch.setEnabled(false);
                    ipAddressAutoTxt.setEnabled(false);
                    ipAddressTi.setEnabled(false);
                    ipAddressTi.setErrorEnabled(false);
                }
            }
        });
        enableNATLoopbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkForApplyBtn();
            }
        });
        // When enabled, the IP must be non-empty and pass Validator.isValidIP before saving, with
        // the reason shown on the TextInputLayout. When disabled, it saves without checking the
        // IP, because Saving then sends the stored ipAdd.
        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (enableSwitch.isChecked()) {
                    String ip = ipAddressAutoTxt.getText().toString();
                    if (Utils.isEmpty(ip)) {
                        ipAddressTi.setError(res.getString(R.string.error_message_required_field));
                        ipAddressTi.setErrorEnabled(true);
                    } else if (!Validator.isValidIP(ip)) {
                        ipAddressTi.setError(res.getString(R.string.error_message_ip));
                        ipAddressTi.setErrorEnabled(true);
                    } else {
                        ipAddressTi.setErrorEnabled(false);
                        new Saving().execute();
                    }
                } else {
                    ipAddressTi.setErrorEnabled(false);
                    new Saving().execute();
                }
            }
        });
    }

    private void checkForApplyBtn() {
        if (isEnabled == enableSwitch.isChecked() && isEnabledSnat == enableNATLoopbackSwitch.isChecked() && ipAdd.equals(ipAddressAutoTxt.getText().toString().trim())) {
            disableApplyBtn();
        } else {
            enableApplyBtn();
        }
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
     * Runs on the background thread. It expects a JSON array of {ip, mac} objects and keeps only
     * entries with a valid IP. The list is reset first, so an empty reply leaves it empty, and a
     * parse error partway through keeps the entries added before it.
     */
    private void getIpAddressesList() {
        ipAddressesV4 = new ArrayList<>();
        String neighbourJs = dcc.readFromDaemon(username, password, ipAddress, 187);
        if (!Utils.isEmpty(neighbourJs)) {
            try {
                JSONArray jsArr = new JSONArray(neighbourJs);
                for (int i = 0; i < jsArr.length(); i++) {
                    String ip = jsArr.getJSONObject(i).getString("ip");
                    String mac = jsArr.getJSONObject(i).getString("mac");
                    if (Validator.isValidIP(ip)) {
                        NeighbourNetInfo nb = new NeighbourNetInfo();
                        nb.setIp(ip);
                        nb.setMac(mac);
                        ipAddressesV4.add(nb);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
