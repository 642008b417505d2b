/*
 * Builds a centered, title-less dialog with an icon, a title text and a message text. Callers fill
 * each part through the setters after construction. The message can be hidden or shown
 * independently of the rest.
 */
package com.drarano.dcc.custom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.dcc.R;

public class CustomFwUpdateDialog extends Dialog {
    private View view;
    private TextView txt;
    private TextView titleTxt;
    private ImageView img;

    public CustomFwUpdateDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        WindowManager.LayoutParams wMLP = getWindow().getAttributes();
        wMLP.gravity = Gravity.CENTER;
        // This must come before setContentView at the end of the constructor, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setAttributes(wMLP);
        setTitle(null);
        // The cast requires an Activity context and throws ClassCastException for any other
        // Context.
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_progress_dialog, null, false);
        img = (ImageView) view.findViewById(R.id.fw_update_icon_id);
        txt = (TextView) view.findViewById(R.id.fw_text_progress_id);
        titleTxt = (TextView) view.findViewById(R.id.fw_update_text_id);
        setContentView(view);
    }

    public void setMessage(String message) {
        txt.setText(message);
    }


    /**
     * The id is a drawable resource that is set as the view background, not as the image source.
     */
    public void setImageView(int id) {
        img.setBackgroundResource(id);
    }

    public void setFWTitle(String title) {
        titleTxt.setText(title);
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the hidden message also gives up its layout
     * space.
     */
    public void enableProgressTxt(boolean enable) {
        if(enable) {
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }
    }
}
