/*
 * Shows the system screen, whose four card buttons send simple RPC codes to the device through dcc
 * or shut the app down. Save starts ConfigTask at once with code 20. Reboot, factory reset and
 * exit first open a confirmation dialog from buildMessageDialog, whose OK button maps choice 1, 2
 * or 3 to ConfigTask with 6, ConfigTask with 10, or exit(). ConfigTask keeps a non-cancelable dots
 * dialog up while the call and a fixed wait run on a background thread, then picks a toast by the
 * same code. After a reboot it rejoins the Wi-Fi network named by currentSSID and sends code 20
 * again.
 */
package com.drarano.dcc.master.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.WIFIConnector;

public class SystemConfigurationFragment extends BaseFragment {

    /**
     * Written on ConfigTask's background thread by reconnectAfterRebooting and kept between tasks,
     * so an attempt that throws before assigning it returns the previous result.
     */
    private boolean connectionStatus;
    View view;
    CardView saveBtn;
    CardView rebootBtn;
    CardView factoryBtn;
    CardView exitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The toolbar and header text belong to the hosting activity and are shared by every
        // fragment, so each screen sets them when its view is created.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.system);

        view = inflater.inflate(R.layout.system_configuration_layout, container, false);

        // initView must run before initListener, because the listeners are attached to the
        // CardView fields that initView looks up.
        initView();
        initListener();

        return view;
    }

    private void initListener() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save has no confirmation step; it sends code 20 straight away under the "saving"
                // title.
                new ConfigTask(R.string.saving, 20).execute();
            }
        });

        rebootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the choice that the dialog's OK handler turns into an
                // action: 1 reboots, 2 resets and 3 exits.
                buildMessageDialog(res.getString(R.string.dialod_rebooting), 1);
            }
        });

        factoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildMessageDialog(res.getString(R.string.dialod_resetting), 2);
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildMessageDialog(res.getString(R.string.dialod_exiting), 3);
            }
        });
    }

    private void initView() {
        saveBtn = (CardView) view.findViewById(R.id.save_btn);
        rebootBtn = (CardView) view.findViewById(R.id.reboot_btn);
        factoryBtn = (CardView) view.findViewById(R.id.factory_btn);
        exitBtn = (CardView) view.findViewById(R.id.exit_btn);
    }

    /**
     * An AsyncTask can run only once, so every click builds a fresh ConfigTask. rpc picks both the
     * wait in doInBackground and the toast in onPostExecute.
     */
    private class ConfigTask extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog savingProgress = null;
        int rpc;
        int strTitleId;

        public ConfigTask(int strTitleId, int rpc) {
            this.strTitleId = strTitleId;
            this.rpc = rpc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the work starts; because it is not cancelable, it
            // stays up until onPostExecute dismisses it.
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(strTitleId), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The wait depends on the code. Codes 6 and 10 wait 35 seconds, code 20 waits 2
            // seconds, and any other code returns at once. The dots dialog stays up for the whole
            // time.
            dcc.CallRPCSimple(rpc);
            if (rpc == 6) {
                try {
                    Thread.sleep(35000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only a reboot rejoins the network, and only after its 35-second wait; a reset
                // waits the same time but does not reconnect.
                reconnectAfterRebooting();
            } else if (rpc == 10) {
                try {
                    Thread.sleep(35000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (rpc == 20) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Uses mainActivity as the context and the fragment's currentSSID. Any exception is
         * swallowed, so the task still reaches onPostExecute and the dialog is still dismissed.
         */
        private Boolean reconnectAfterRebooting() {
            try {
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                connectionStatus = wifiConnector.connectToConfiguredWiFi();
                // Once reconnected, save the configuration
                if (connectionStatus) {
                    dcc.CallRPCSimple(20);
                }
            } catch (Exception e) {
            }
            return connectionStatus;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The toast is picked only by rpc. Nothing here looks at the RPC result or at
            // connectionStatus, and a code other than 6, 10 or 20 shows no toast.
            savingProgress.dismiss();

            if (rpc == 20) {
                Toast.makeText(mainActivity, res.getString(R.string.saving_successfully_done), Toast.LENGTH_LONG).show();

            } else if (rpc == 6) {
                Toast.makeText(mainActivity, res.getString(R.string.rebooting_successfully_done), Toast.LENGTH_LONG).show();
            } else if (rpc == 10) {
                Toast.makeText(mainActivity, res.getString(R.string.resetting_successfully_done), Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Uses the firmware-update dialog layout with new text. Inside the OK handler, which is 1 for
     * reboot, 2 for reset or 3 for exit; any other value only closes the dialog.
     */
    private void buildMessageDialog(String text, int which) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (which == 1) {
                    new ConfigTask(R.string.rebooting, 6).execute();
                } else if (which == 2) {
                    new ConfigTask(R.string.resetting, 10).execute();
                } else if (which == 3) {
                    exit();
                }
                // The task is started first and the dialog closed afterwards; ConfigTask then
                // shows its own progress dialog.
                dialog.dismiss();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        // Cancel is made visible and only closes the dialog, starting no task.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears the fragments, stops FirmwareCheckService, brings the home screen up as a new task
     * and finishes the activity. System.exit(0) then ends the process. getActivity returns null
     * once the fragment is detached, hence the check.
     */
    private void exit() {
        mainActivity.clearFragments();
        mainActivity.stopService(new Intent(mainActivity, FirmwareCheckService.class));
        // Clear and kill application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Activity act = getActivity();
        if (act != null) {
            act.finish();
        }
        System.exit(0);
    }

}
