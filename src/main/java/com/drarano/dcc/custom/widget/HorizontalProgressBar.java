/*
 * A plain Dialog, titled with the fw_update_dialog string, that hosts a single horizontal progress
 * bar.
 */
package com.drarano.dcc.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.drarano.dcc.R;

public class HorizontalProgressBar extends Dialog {

    private View view;
    /**
     * The field is public so callers can drive the bar directly. The dialog has no methods of its
     * own for it.
     */
    public ProgressBar progressBar;
    public HorizontalProgressBar(Context context) {
        super(context);
        // The system inflater service is used here, so any Context works.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.horizontal_progressbar, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.horizontal_progressbar);
        setTitle(R.string.fw_update_dialog);
        setContentView(view);
    }
}
