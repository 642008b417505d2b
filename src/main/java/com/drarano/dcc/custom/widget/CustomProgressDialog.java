/*
 * Builds a centered, title-less dialog whose content is only the custom_progress_dialog_1 layout
 * and its progress bar.
 */
package com.drarano.dcc.custom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.drarano.dcc.R;

public class CustomProgressDialog extends Dialog {
    private View view;
    /**
     * This field is package-private, so other classes in this package can reach the bar directly.
     */
    ProgressBar progressBar;

    /**
     * The context must be an Activity because its layout inflater is cast and used.
     */
    public CustomProgressDialog(Context context, String progressText) {
        super(context, R.style.CustomProgressDialog);
        WindowManager.LayoutParams wMLP = getWindow().getAttributes();
        wMLP.gravity = Gravity.CENTER;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setAttributes(wMLP);
        setTitle(null);
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_progress_dialog_1, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_dialog_material);
        setContentView(view);
    }

    /**
     * This only delegates to Dialog.show(). The synchronized modifier makes concurrent calls on
     * the same dialog object run one at a time.
     */
    @Override
    public synchronized void show() {
        super.show();
    }
}
