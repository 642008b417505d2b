/*
 * A plain Dialog that shows the custom_guest_del layout, with the app name as its title.
 */
package com.drarano.dcc.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drarano.dcc.R;

public class CustomEditTextDialog extends Dialog {
    private View view;

    public CustomEditTextDialog(Context context) {
        super(context);
        // The system inflater service is used here, so any Context works, not only an Activity.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_guest_del, null, false);
        setTitle(R.string.app_name);
        setContentView(view);
    }
}
