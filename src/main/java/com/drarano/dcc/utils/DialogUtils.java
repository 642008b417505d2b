/*
 * Builds the app's untitled, non-cancelable message dialogs, all from the fw_update_now_dialog
 * layout with its text view, OK button and second button. Since back-press and outside taps can't
 * close them, the user leaves only through the buttons, and each builder decides where they lead:
 * back to the main screen, to the scan screen, to a given login fragment, to the Wi-Fi IP
 * settings, or nowhere. Dialogs are created and shown on the calling thread, so callers such as
 * Rebooting invoke them from UI-thread callbacks.
 */
package com.drarano.dcc.utils;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;
import com.drarano.dcc.master.fragment.LoginFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.ScanBtnFragment;

public class DialogUtils {

    public static void buildMessageDialogDefault(String message,
                                                 final MainActivity activity) {
        // The activity is the dialog's context and is also used by the OK handler for its fragment
        // stack.
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog
                .findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);
        LinearLayout okBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Empties the activity's fragment stack before pushing the main screen, so earlier
                // screens are dropped.
                activity.fragmentStack.removeAllElements();
                activity.pushFragment(new MainScreenFragment());
                // Every OK press also resets the status on the static FirmwareCheckService.th,
                // which must be non-null by then or this throws NullPointerException.
                FirmwareCheckService.th.setStatus(false);
            }
        });
        LinearLayout cancelBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_cancel_btn);
        // The second button is hidden, leaving OK as the single exit.
        cancelBtn.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Creates dialog with default message and OK button.
     *
     * @param message Message in the dialog.
     * @param activity Activity to display the dialog
     */
    public static void buildMessageDialogDefaultWithoutCancel(String message,
                                                 final MainActivity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog
                .findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);
        LinearLayout okBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike buildMessageDialogDefault, OK only closes the dialog and leaves
                // navigation and service state alone.
                dialog.dismiss();
            }
        });
        LinearLayout cancelBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Creates dialog with a message and, if available, a button opening the Wi-Fi IP settings.
     */
    public static void buildMessageDialogForAvoidPoorInternet(String message,
                                                    final MainActivity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog
                .findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);
        LinearLayout okBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        LinearLayout cancelBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_cancel_btn);
        TextView tv = (TextView) dialog.findViewById(R.id.cancel_btn_txt);
        // The second button is relabeled as settings and shown only when some activity can handle
        // the Wi-Fi IP settings intent; otherwise its visibility stays as the layout defines it,
        // and its click listener is attached either way.
        tv.setText(activity.getResources().getString(R.string.settings));
        if (Utils.activityExists(activity,
                new Intent(Settings.ACTION_WIFI_IP_SETTINGS))) {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so on returning from settings it is still
                // shown until OK is pressed.
                activity.startActivity(new Intent(
                        Settings.ACTION_WIFI_IP_SETTINGS));
            }
        });
        dialog.show();
    }

    /**
     * Creates customized dialog for Chinese setup response
     */
    public static void buildMessageDialogForChineseSetupReponse(String message,
                                                      final MainActivity activity, boolean visibleStatIcon, boolean setInet) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog
                .findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);
        LinearLayout okBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_ok_btn);
        // The second button's label is set even though that button is hidden below.
        TextView tv = (TextView) dialog.findViewById(R.id.cancel_btn_txt);
        tv.setText(activity.getResources().getString(R.string.ok));
        ImageView inetStatus = (ImageView) dialog.findViewById(R.id.inet_status_icon);
        // The icon appears only when visibleStatIcon is true; setInet false then swaps in the
        // disconnected image, while true keeps the layout's image. E.g. (true, false) shows the
        // disconnected icon, and (false, any) leaves the icon as the layout sets it.
        if (visibleStatIcon) {
            inetStatus.setVisibility(View.VISIBLE);
            if (!setInet)
                inetStatus.setBackgroundResource(R.drawable.icon_disconect);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Clears the fragment stack and starts over at ScanBtnFragment, created with true.
                activity.fragmentStack.removeAllElements();
                activity.pushFragment(new ScanBtnFragment(true));
            }
        });
        LinearLayout cacelBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_cancel_btn);
        cacelBtn.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Creates dialog with a message to the user.
     * OK opens the login fragment, cancel closes the dialog and goes back.
     *
     * @param activity  Activity to display the dialog
     * @param message  message to be displayed on the dialog
     * @param fm Login fragment
     */
    public static void buildMessageDialogChinese(final MainActivity activity, String message,
                                                  final LoginFragment fm) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView text = (TextView) dialog
                .findViewById(R.id.fw_update_dialog_txt);
        text.setText(message);
        LinearLayout okBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
            // The supplied fragment is pushed on top of the current stack without clearing it,
            // unlike the default and setup-response dialogs.
            activity.pushFragment(fm);
            }
        });
        LinearLayout cacelBtn = (LinearLayout) dialog
                .findViewById(R.id.fw_update_cancel_btn);
        cacelBtn.setVisibility(View.VISIBLE);
        cacelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then lets the activity's back handling leave the current
                // screen.
                activity.onBackPressed();
            }
        });
        dialog.show();
    }

}
