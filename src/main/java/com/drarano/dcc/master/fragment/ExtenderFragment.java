/*
 * Lets the user pick how the device connects (wired or by extending Wi-Fi) and its work mode. It
 * then either applies the mode at once or forwards the choices to the next setup screen. The
 * connection spinner fills the work-mode spinner and shows the apply button, and the apply handler
 * writes mode flags into a Bundle shared through the flow. Outside the master flow, wired choices
 * are written to the device by the Saving task, which reconnects to Wi-Fi and starts Rebooting. In
 * the master flow, or for Wi-Fi extension, the Bundle is passed to another fragment instead.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.process.Rebooting;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;

public class ExtenderFragment extends BaseFragment {

    private View view;
    private Spinner connMethodSpinner, workModeSpinner;
    private LinearLayout workModeLayout, applyBtn;
    private TextView applyBtnTxt;
    private Bundle bundle;
    /**
     * Read from the "is_from_master" argument and false when there are no arguments; it decides
     * between saving now and handing the settings on.
     */
    private boolean isFromMaster;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.extender_layout, container, false);
        bundle = getArguments();
        if (bundle != null) {

            isFromMaster = bundle.getBoolean("is_from_master");

        } else {
            // A fresh Bundle when there are no arguments, so later puts never hit null; otherwise
            // the argument Bundle itself is filled and handed on, keeping its earlier keys.
            bundle = new Bundle();
        }

        initView();
        initApplyButton();


        return view;
    }

    private void initApplyButton() {
        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Choices are matched by comparing the selected item with the same string
                // resources used to fill the spinners, so labels and comparisons have to stay in
                // step.
                if (connMethodSpinner.getSelectedItem().equals(res.getString(R.string.wired))) {

                    // Access point asks for confirmation in a dialog first; the need_* flags mark
                    // which of LAN, Wi-Fi and WAN setup the rest of the flow needs.
                    if (workModeSpinner.getSelectedItem().equals(res.getString(R.string.access_point))) {
                        String jsonForSaving = "{\"device_mode\":\"ap\"}";

                        bundle.putBoolean("need_lan", true);
                        bundle.putBoolean("need_wifi", true);
                        bundle.putBoolean("need_wan", false);

                        bundle.putString("router_mode_for_info", "ap");

                        buildMessageDialog(jsonForSaving);

                    } else if (workModeSpinner.getSelectedItem().equals(res.getString(R.string.router))) {
                        String jsonForSaving = "{\"device_mode\":\"router\"}";

                        bundle.putBoolean("need_lan", false);
                        bundle.putBoolean("need_wifi", true);
                        bundle.putBoolean("need_wan", true);

                        bundle.putString("router_mode_for_info", "router");

                        // Router mode clears the extender flag in preferences on both paths,
                        // before the save or the hand-off.
                        prefs.edit().putBoolean("is_extender_device", false).apply();

                        if (!isFromMaster)
                            new Saving(jsonForSaving).execute();
                        else {
                            keepInfoInBundleAndChangeFragment(jsonForSaving);
                        }
                    }

                } else if (connMethodSpinner.getSelectedItem().equals(res.getString(R.string.extend_wifi))) {

                    // Wi-Fi extension always continues in ExtenderWifiMethodFragment, and no
                    // device write happens here; if none of the three modes matches,
                    // router_mode_for_info keeps whatever the Bundle already held.
                    ExtenderWifiMethodFragment extFr = new ExtenderWifiMethodFragment();

                    if (workModeSpinner.getSelectedItem().equals(res.getString(R.string.client))) {

                        bundle.putString("router_mode_for_info", "client");

                    } else if (workModeSpinner.getSelectedItem().equals(res.getString(R.string.repeater))) {

                        bundle.putString("router_mode_for_info", "repeater");


                    } else if (workModeSpinner.getSelectedItem().equals(res.getString(R.string.wisp_repeater))) {

                        bundle.putString("router_mode_for_info", "wisp");

                    }


                    // Written explicitly because a fresh Bundle would lack the key.
                    if (isFromMaster) {
                        bundle.putBoolean("is_from_master", true);

                    } else {
                        bundle.putBoolean("is_from_master", false);

                    }

                    extFr.setArguments(bundle);
                    mainActivity.pushFragment(extFr);


                }


            }
        });

    }

    /**
     * Stores the pending writes under keys that carry the daemon request numbers: router_mode_112
     * holds the same mode JSON Saving writes with 112, and api_client_110 holds the same
     * ApCliEnable-false JSON it writes with 110. need_wan then picks the next screen:
     * AddWanFragment when set (router), otherwise LanInManualMasterFragment (access point).
     */
    private void keepInfoInBundleAndChangeFragment(String jsonForSaving) {
        bundle.putBoolean("wifi_broadcast_35", true);
        bundle.putString("router_mode_112", jsonForSaving);
        bundle.putString("api_client_110", "{\"apcli\":{\"ApCliEnable\":false}}");
        bundle.putBoolean("is_from_master", true);

        if (bundle.getBoolean("need_wan")) {

            AddWanFragment addWanFragment = new AddWanFragment();
            addWanFragment.setArguments(bundle);
            mainActivity.pushFragment(addWanFragment);

        } else {
            LanInManualMasterFragment lanFragment = new LanInManualMasterFragment();
            lanFragment.setArguments(bundle);

            mainActivity.pushFragment(lanFragment);
        }


    }

    /**
     * Confirmation for access point mode that cannot be cancelled by back or outside taps. OK sets
     * the extender flag and saves when not in the master flow, or hands the settings on in the
     * master flow; cancel only closes it.
     */
    private void buildMessageDialog(final String jsonForSaving) {
        final Dialog dialog = new Dialog(mainActivity);

        dialog.setTitle(mainActivity.getResources().getString(R.string.app_name));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fw_update_now_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(res.getString(R.string.message_for_client_mode));

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();


                if (!isFromMaster) {
                    prefs.edit().putBoolean("is_extender_device", true).apply();
                    new Saving(jsonForSaving).execute();
                } else {
                    keepInfoInBundleAndChangeFragment(jsonForSaving);
                }

            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void initView() {
        mainActivity.mainHeaderTxt.setText(R.string.extender);

        connMethodSpinner = (Spinner) view.findViewById(R.id.conn_method_spinner);
        workModeSpinner = (Spinner) view.findViewById(R.id.work_mode_spinner);
        workModeLayout = (LinearLayout) view.findViewById(R.id.work_mode_layout);
        applyBtn = (LinearLayout) view.findViewById(R.id._apply_btn);
        applyBtnTxt = (TextView) view.findViewById(R.id._apply_btn_txt);


        // Index 0 is a prompt rather than a method; the listener hides the work-mode row and the
        // apply button for it.
        ArrayList<String> connMethods = new ArrayList<String>();
        connMethods.add(res.getString(R.string.select_conn_method));
        connMethods.add(res.getString(R.string.wired));
        connMethods.add(res.getString(R.string.extend_wifi));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, connMethods);
        adapter.setDropDownViewResource(R.layout.spinner_select_branch);
        connMethodSpinner.setAdapter(adapter);


        connMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    workModeLayout.setVisibility(View.GONE);
                    applyBtn.setVisibility(View.GONE);

                } else if (position == 1) {
                    initWorkModeSpinner(true);
                    // In the master flow the button keeps its current label, because pressing it
                    // there moves to the next screen rather than saving.
                    if (!isFromMaster)
                        applyBtnTxt.setText(res.getString(R.string.save));
                    applyBtn.setVisibility(View.VISIBLE);

                } else if (position == 2) {
                    initWorkModeSpinner(false);
                    applyBtnTxt.setText(res.getString(R.string.next));
                    applyBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Replaces the work-mode adapter on every method change, so the first mode of the new list
     * becomes selected: router for wired, WISP repeater for Wi-Fi extension.
     */
    private void initWorkModeSpinner(boolean isCheckedWired) {

        ArrayList<String> workModes = new ArrayList<String>();
        if (isCheckedWired) {

            workModes.add(res.getString(R.string.router));
            workModes.add(res.getString(R.string.access_point));

        } else {

            workModes.add(res.getString(R.string.wisp_repeater));
            workModes.add(res.getString(R.string.repeater));
            workModes.add(res.getString(R.string.client));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, workModes);
        adapter.setDropDownViewResource(R.layout.spinner_select_branch);
        workModeSpinner.setAdapter(adapter);

        workModeLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Applies a wired work mode to the device outside the master flow; newJson is the device_mode
     * JSON chosen by the apply handler.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        String newJson;
        boolean isConnectedWithDevice;

        public Saving(String newJson) {
            super();
            this.newJson = newJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving),R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Order of steps: write the device mode with 112, call RPC 20, write ApCli disabled
            // with 110 at position -1, wait one second, then reconnect to currentSSID; RPC 20 is
            // called again only after a successful reconnect.
            dcc.writeToDaemonEx(username, password, ipAddress, 112, newJson);
            dcc.CallRPCSimple(20);

            String apCliEnableStr = "{\"apcli\":{\"ApCliEnable\":false}}";
            dcc.writeToDaemonExWithPos(username, password, ipAddress, 110, apCliEnableStr, -1);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
            // The result decides onPostExecute: Rebooting is started on success, and the
            // no-connection dialog is shown otherwise.
            isConnectedWithDevice = wifiConnector.connectToConfiguredWiFi();

            if (isConnectedWithDevice)
                dcc.CallRPCSimple(20);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProgress.dismiss();
            if (!isConnectedWithDevice) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            } else {
                new Rebooting(mainActivity, res, dcc, currentSSID).execute();
            }
        }
    }
}
