/*
 * Loads IGMP, ALG and passthrough settings from the device, shows them in a spinner and seven
 * switches, and writes them back when Apply is pressed. IGMPAsyncTask first probes the device and
 * then calls getValues() in the background and setValues() on the UI thread. The widget listeners
 * copy each change into an is* field. ApplyAsyncTask compares those fields or switch states
 * against the *FromJs baseline, always writes all three JSON blocks, and then either shows a toast
 * or offers a reboot. RebootAsyncTask reboots, waits, reconnects Wi-Fi and reloads the baseline
 * into the UI.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and edits IGMP mode, zero-source-address handling, SIP/RTSP ALG and PPPoE/IPsec/L2TP/PPTP
 * passthrough. Each setting has a *FromJs value as loaded from or last saved to the device and an is* value that
 * follows the UI. Apply compares the two to decide between saving and rebooting.
 */
public class IgmpAlgPassthroughFragment extends BaseFragment {

    /**
     * Root of the inflated layout; initView() looks up every widget through it, so it must be
     * assigned before initView() runs.
     */
    private View view;
    private LinearLayout applyBtn;
    //IGMP
    private Spinner igmpStateSpinner;
    /**
     * Holds the spinner labels in a fixed order: index 0 is v2, 1 is v3 and 2 is off. setValues()
     * and the spinner listener depend on these same indexes.
     */
    private List<String> igmpSpinnerValues;
    private ArrayAdapter adapter;
    private boolean igmpEnableFromJs;
    /**
     * Kept as a string because the spinner mapping and the Apply comparison both use string
     * equality against it, for example "2" or "3".
     */
    private String igmpVersionFromJs;
    private boolean isIgmpEnable;
    /**
     * Version chosen in the spinner; 2 or 3, and also 2 when IGMP is turned off.
     */
    private int igmpVersion = 0;
    private SwitchCompat packetsAddressCheck;
    private boolean zeroSrcAddrFromJs;
    private boolean isZeroSrcAddr;
    //Header ALG & Passthrough
    private SwitchCompat sipCheck;
    private boolean sipFromJs;
    private boolean isSip;
    private SwitchCompat rtspCheck;
    private boolean rtspFromJs;
    private boolean isRtsp;
    //Passthrough
    private SwitchCompat pppoePassCheck;
    private boolean pppoPassFromJs;
    private boolean isPppoPass;
    private SwitchCompat ipsecPassCheck;
    private boolean ipSecPassFromJs;
    private boolean isIpSecPass;
    private SwitchCompat l2tpPassCheck;
    private boolean l2tpPassFromJs;
    private boolean isL2tpPass;
    private SwitchCompat pptpPassCheck;
    private boolean pptpPassFromJs;
    private boolean isPptpPass;

    //required reboot / save
    private boolean isRequiredReboot = false;
    /**
     * Set by ApplyAsyncTask.onPreExecute() and read in its onPostExecute(). A reboot is flagged
     * when the zero-source, SIP or RTSP switch differs from the baseline, and a save when only
     * IGMP or passthrough values differ.
     */
    private boolean isRequiredSave = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.igmp_title));
        view = inflater.inflate(R.layout.igmp_layout, container, false);
        initView();
        initListeners();
        // Starts the asynchronous load; the spinner adapter is only attached once that task
        // finishes.
        new IGMPAsyncTask().execute();
        return view;
    }

    /**
     * Must run after the layout is inflated and before initListeners(), which calls methods on
     * every widget found here.
     */
    public void initView(){
        igmpStateSpinner = (Spinner) view.findViewById(R.id.igmp_state_spinner);
        packetsAddressCheck = (SwitchCompat) view.findViewById(R.id.packets_address_check);
        sipCheck = (SwitchCompat) view.findViewById(R.id.sip_check);
        rtspCheck = (SwitchCompat) view.findViewById(R.id.rtsp_check);
        pppoePassCheck = (SwitchCompat) view.findViewById(R.id.pppoe_pass_check);
        ipsecPassCheck = (SwitchCompat) view.findViewById(R.id.ipsec_pass_check);
        l2tpPassCheck = (SwitchCompat) view.findViewById(R.id.l2tp_pass_check);
        pptpPassCheck = (SwitchCompat) view.findViewById(R.id.pptp_pass_check);
        applyBtn = (LinearLayout) view.findViewById(R.id.apply_btn);
    }

    /**
     * Runs on a background thread: it performs three blocking daemon reads and fills only the
     * *FromJs fields, leaving the widgets untouched so that setValues() can apply them on the UI
     * thread.
     */
    public void getValues(){
        String igmpEnableJson = dcc.readFromDaemon(username, password, ipAddress, 68);
        String igmpNetfilter = dcc.readFromDaemon(username, password, ipAddress, 183);
        String igmpPassJson = dcc.readFromDaemon(username, password, ipAddress, 188);
        // On an empty reply the block is skipped, and the related fields keep their earlier
        // values: false or null on the first load.
        if(!Utils.isEmpty(igmpEnableJson)){
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(igmpEnableJson);
                // Each key has its own try, so a missing or mistyped key leaves only that field
                // unchanged and the remaining keys are still read.
                try {
                    igmpEnableFromJs = jsonObj.getBoolean("enable");
                } catch (JSONException e) {}
                try {
                    igmpVersionFromJs = jsonObj.getString("version");
                } catch (JSONException e) {}
                try {
                    zeroSrcAddrFromJs = jsonObj.getBoolean("zeroSrcAddr");
                } catch (JSONException e) {}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!Utils.isEmpty(igmpNetfilter)){
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(igmpNetfilter);
                // If the "netfilter" object is missing, control jumps to the outer catch, so
                // neither sip nor rtsp is read.
                JSONObject netFilterObj = jsonObj.getJSONObject("netfilter");
                try {
                    sipFromJs = netFilterObj.getBoolean("sip");
                } catch (JSONException e) {}
                try {
                    rtspFromJs = netFilterObj.getBoolean("rtsp");
                } catch (JSONException e) {}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!Utils.isEmpty(igmpPassJson)){
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(igmpPassJson);
                try {
                    // The PPPoE passthrough flag arrives under the key "enabled" in this reply.
                    pppoPassFromJs = jsonObj.getBoolean("enabled");
                } catch (JSONException e) {}
                try {
                    ipSecPassFromJs = jsonObj.getBoolean("ipsec");
                } catch (JSONException e) {}
                try {
                    l2tpPassFromJs = jsonObj.getBoolean("l2tp");
                } catch (JSONException e) {}
                try {
                    pptpPassFromJs = jsonObj.getBoolean("pptp");
                } catch (JSONException e) {}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the baseline into the widgets and must run on the UI thread. Changes it makes fire
     * the listeners in initListeners(), which updates the is* fields to match. The
     * igmpVersionFromJs check only runs when IGMP is enabled.
     */
    public void setValues(){
        if(igmpEnableFromJs){
            // Version "2" selects index 0. Any other version, such as "3", selects index 1, and
            // disabled IGMP selects index 2.
            if(igmpVersionFromJs.equals("2")){
                igmpStateSpinner.setSelection(0);
            }else{
                igmpStateSpinner.setSelection(1);
            }
        }else{
            igmpStateSpinner.setSelection(2);
        }
        // setChecked only fires the listener when the state actually changes. An is* field that is
        // still false therefore stays in step with a switch that stays unchecked.
        if(zeroSrcAddrFromJs){
            packetsAddressCheck.setChecked(true);
        }else{
            packetsAddressCheck.setChecked(false);
        }
        if(sipFromJs){
            sipCheck.setChecked(true);
        }else{
            sipCheck.setChecked(false);
        }
        if(rtspFromJs){
            rtspCheck.setChecked(true);
        } else{
            rtspCheck.setChecked(false);
        }
        if(pppoPassFromJs){
            pppoePassCheck.setChecked(true);
        }else{
            pppoePassCheck.setChecked(false);
        }
        if(ipSecPassFromJs){
            ipsecPassCheck.setChecked(true);
        }else{
            ipsecPassCheck.setChecked(false);
        }
        if(l2tpPassFromJs){
            l2tpPassCheck.setChecked(true);
        }else{
            l2tpPassCheck.setChecked(false);
        }
        if(pptpPassFromJs){
            pptpPassCheck.setChecked(true);
        }else{
            pptpPassCheck.setChecked(false);
        }
    }

    /**
     * Builds and attaches the three-entry adapter. IGMPAsyncTask calls it before setValues() so
     * that the selection indexes exist.
     */
    public void initIGMPSpinner(){
        igmpSpinnerValues = new ArrayList<>();
        igmpSpinnerValues.add(res.getString(R.string.igmp_v2));
        igmpSpinnerValues.add(res.getString(R.string.igmp_v3));
        igmpSpinnerValues.add(res.getString(R.string.igmp_off));
        // The label order here must match the position checks in the spinner listener and the
        // indexes used in setValues().
        adapter = new ArrayAdapter(mainActivity, R.layout.spinner_item, igmpSpinnerValues);
        adapter.setDropDownViewResource(R.layout.spinner_select_branch);
        igmpStateSpinner.setAdapter(adapter);
    }

    /**
     * Each switch listener mirrors its checked state into the matching is* field, which is what
     * writeNewValues() sends. The spinner listener turns a position into the enable flag and a
     * version.
     */
    public void initListeners() {
        igmpStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 1 gives isIgmpEnable true and igmpVersion 3, which
                // writeNewValues() sends as "enable":true,"version":3.
                if (position == 0) {
                    isIgmpEnable = true;
                    igmpVersion = 2;
                } else if (position == 1) {
                    isIgmpEnable = true;
                    igmpVersion = 3;
                } else {
                    // Turning IGMP off still sends version 2 alongside "enable":false.
                    isIgmpEnable = false;
                    igmpVersion = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Mirrors the zero-source-address switch; a change here makes Apply take the reboot path.
        packetsAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isZeroSrcAddr = true;
                }else{
                    isZeroSrcAddr = false;
                }
            }
        });
        sipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isSip = true;
                }else{
                    isSip = false;
                }
            }
        });
        rtspCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isRtsp = true;
                }else{
                    isRtsp = false;
                }
            }
        });
        pppoePassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isPppoPass = true;
                }else{
                    isPppoPass = false;
                }
            }
        });
        ipsecPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isIpSecPass = true;
                }else{
                    isIpSecPass = false;
                }
            }
        });
        l2tpPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isL2tpPass = true;
                }else{
                    isL2tpPass = false;
                }
            }
        });
        pptpPassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isPptpPass = true;
                }else{
                    isPptpPass = false;
                }
            }
        });
        // Apply always starts the write task; whether to save or reboot is decided inside its
        // onPreExecute().
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ApplyAsyncTask().execute();
            }
        });
    }

    /**
     * Blocking call, made from ApplyAsyncTask's background thread. It rebuilds all three JSON
     * bodies from the is* fields and writes them to the same daemon indexes that getValues()
     * reads, whether or not anything changed.
     */
    public void writeNewValues(){
        String igmpEnableJson;
        String igmpNetfilterJson;
        String igmpPassJson;

        // Example: enable true, version 3 and zero source off give
        // {"enable":true,"version":3,"zeroSrcAddr":false}. The version goes out as a bare number,
        // while getValues() reads it back with getString.
        igmpEnableJson = "{\"enable\":" + isIgmpEnable + "," + "\"version\":" + igmpVersion + "," +
                "\"zeroSrcAddr\":" + isZeroSrcAddr + "}";

        igmpNetfilterJson = "{\"netfilter\":{\"sip\":" + isSip + "," + "\"rtsp\":" + isRtsp + "}}";

        // Key order differs from the read side, which looks each key up by name. PPPoE goes under
        // "enabled" here too.
        igmpPassJson = "{\"enabled\":" + isPppoPass + "," + "\"pptp\":" + isPptpPass
                + "," + "\"l2tp\":" + isL2tpPass + "," + "\"ipsec\":" + isIpSecPass + "}";

        // The three writes run in this order, one after another, and their results are not
        // checked.
        dcc.writeToDaemonExWithPos(username, password, ipAddress, 68, igmpEnableJson, -1);
        dcc.writeToDaemonExWithPos(username, password, ipAddress, 183, igmpNetfilterJson, -1);
        dcc.writeToDaemonExWithPos(username, password, ipAddress, 188, igmpPassJson, -1);
    }

    /**
     * Shows a non-cancelable message. Only delayTime 1 wires the OK button to start
     * RebootAsyncTask and shows a Cancel button that just closes the dialog.
     */
    private void buildMessageDialog(String msg, int delayTime) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(msg);
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        if (delayTime == 1) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new RebootAsyncTask().execute();
                }
            });
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /* Reboot Feature Async Task */
    public class RebootAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Non-cancelable for the whole reboot, wait and reconnect cycle, so the user cannot act
         * until onPostExecute() dismisses it.
         */
        private CustomDotsDialog savingProgress = null;
        private boolean connectionStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.rebooting), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the reboot call, then waits on this background thread while the device
            // restarts.
            dcc.CallRPCSimple(6);
            try {
                // 35,000 ms, or 35 seconds, before reconnecting; an interrupt only logs and the
                // task continues straight to the reconnect.
                Thread.sleep(35000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Any exception while reconnecting is swallowed, so the task always goes on to reload
            // the values.
            reconnectAfterRebooting();
            // Clears the flag so the next Apply starts without a pending reboot from this round.
            isRequiredReboot = false;
            // Refreshes every baseline from the device. This includes the zero-source, SIP and
            // RTSP values, which the save path does not update.
            getValues();
            return null;
        }

        private void reconnectAfterRebooting() {
            try {
                // Tries to rejoin the network whose name is held in currentSSID.
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                connectionStatus = wifiConnector.connectToConfiguredWiFi();
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProgress.dismiss();
            // Runs on the UI thread, so it can push the reloaded values into the widgets and,
            // through their listeners, into the is* fields.
            setValues();
        }

    }

    /* Apply Results Async Task */
    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Can be cancelled by the user, but cancelling only closes the dialog and does not stop
         * the write.
         */
        private CustomProgressDialog progress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Switch states are read here on the UI thread, before the background write begins.
            boolean isPacketAddressCheck = packetsAddressCheck.isChecked();
            boolean isSipCheck = sipCheck.isChecked();
            boolean isRtspCheck = rtspCheck.isChecked();
            // A difference in any of these three switches sets the reboot flag and skips the save
            // check entirely.
            if(isPacketAddressCheck == zeroSrcAddrFromJs && isSipCheck == sipFromJs && isRtspCheck == rtspFromJs){
                // Example: a baseline of enabled with version "3", with spinner index 1 and no
                // passthrough change, gives "3".equals("3") and every check matches, so neither
                // flag is set.
                if(isIgmpEnable == igmpEnableFromJs && String.valueOf(igmpVersion).equals(igmpVersionFromJs)
                        && pppoePassCheck.isChecked() == pppoPassFromJs && ipsecPassCheck.isChecked() == ipSecPassFromJs
                        &&l2tpPassCheck.isChecked() == l2tpPassFromJs && pptpPassCheck.isChecked() == pptpPassFromJs){

                }else{
                    // Only reached when the three reboot-relevant switches match but an IGMP or
                    // passthrough value differs.
                    isRequiredSave = true;
                }
            }else{
                // The reboot path takes priority, so the save flag is left unchanged in this case.
                isRequiredReboot = true;
            }
            // Shown after the comparison, so the dialog covers only the write in doInBackground().
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes all three blocks even when neither flag was set.
            writeNewValues();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // The reboot path issues the same call as the save path and then asks whether to
            // reboot now. isRequiredReboot is cleared only when RebootAsyncTask runs.
            if(isRequiredReboot){
                dcc.CallRPCSimple(20);
                buildMessageDialog(res.getString(R.string.reboot_status_rpc_simple), 1);
            }else if(isRequiredSave){
                dcc.CallRPCSimple(20);
                Toast.makeText(mainActivity, R.string.save_port_setting_messsage, Toast.LENGTH_SHORT).show();
                // Clearing the flag lets a later Apply with no changes pass without saving again.
                isRequiredSave = false;
                // Moves the baseline to the values just written, so pressing Apply again does not
                // flag a save. The zero-source, SIP and RTSP baselines are left unchanged here.
                igmpEnableFromJs = isIgmpEnable;
                igmpVersionFromJs = String.valueOf(igmpVersion);
                pppoPassFromJs = isPppoPass;
                ipSecPassFromJs = isIpSecPass;
                l2tpPassFromJs = isL2tpPass;
                pptpPassFromJs = isPptpPass;
            }
        }

    }

    /* IGMP Async Task */
    public class IGMPAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Can be cancelled by the user; doing so closes the dialog but does not stop the
         * background read.
         */
        private CustomProgressDialog progress = null;
        private boolean isConnected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The reply from index 67 is only checked for being non-empty; it serves as the
            // connection check before the three value reads.
            final String jsForCheckingConn = dcc.readFromDaemon(username, password, ipAddress, 67);
            if (!Utils.isEmpty(jsForCheckingConn)) {
                isConnected = true;
                // Values are read only after the check succeeds, so when the device cannot be
                // reached the baselines keep their defaults and no widget is updated.
                getValues();
            } else {
                isConnected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            if (isConnected) {
                // The adapter must be attached before setValues() so that selection indexes 0–2
                // refer to its three entries. On failure, only the no-connection message is shown.
                initIGMPSpinner();
                setValues();
            } else
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
        }
    }

}
