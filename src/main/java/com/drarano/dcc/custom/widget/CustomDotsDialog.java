/*
 * Builds a centered, title-less dialog that shows an image, a title text, a wifi-state text and
 * one of two dot progress bars. The constructor inflates the layout and keeps references to its
 * child views. Callers then change them through the setters. setOncePlayed decides which bar is
 * visible, and setProgressDilay passes a delay to the bar shown in once mode.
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

public class CustomDotsDialog extends Dialog {
    private View view;
    private ImageView imageView;
    private DotsProgressBar dotsProgressBar;
    private DotsProgressBarOnce dotsProgressBarOnce;
    private TextView progressTitleTxt;
    /**
     * Empty until setWifiState is called. The constructor never writes to it.
     */
    private TextView wifiState;
    /**
     * Chooses which progress bar is visible. Only setOncePlayed changes it, and it starts as
     * false.
     */
    private boolean isOncePlayed;

    /**
     * The context must be an Activity because its layout inflater is used, and the cast throws
     * ClassCastException for any other Context. sourceImageId is a drawable resource that is
     * applied as the image's background.
     */
    public CustomDotsDialog(Context context, String progressText, int sourceImageId) {
        super(context, R.style.CustomProgressDialog);
        WindowManager.LayoutParams wMLP = getWindow().getAttributes();
        wMLP.gravity = Gravity.CENTER;
        // Android requires window features to be requested before any content is added.
        // setContentView runs at the end of this constructor, so this line must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setAttributes(wMLP);
        setTitle(null);
        // The layout is inflated with a null root, so it is not attached here. setContentView
        // below attaches it to the dialog window.
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.progress_dots, null, false);
        dotsProgressBar = (DotsProgressBar) view.findViewById(R.id.dots_progress_bar);
        dotsProgressBarOnce = (DotsProgressBarOnce) view.findViewById(R.id.dots_progress_bar_once);
        if (isOncePlayed) {
            dotsProgressBarOnce.setVisibility(View.VISIBLE);
            dotsProgressBar.setVisibility(View.GONE);
        }
        imageView = (ImageView) view.findViewById(R.id.dots_dialog_image);
        imageView.setBackgroundResource(sourceImageId);
        progressTitleTxt = (TextView) view.findViewById(R.id.progress_title);
        wifiState = (TextView) view.findViewById(R.id.wifi_state_txt_id);
        progressTitleTxt.setText(progressText);
        setContentView(view);
    }

    public void setProgressText(String string) {
        this.progressTitleTxt.setText(string);
    }

    public void setImageView(int id) {
        imageView.setBackgroundResource(id);
    }

    public void setWifiState(String txt) {
        wifiState.setText(txt);
    }

    /**
     * Exactly one of the two bars ends up visible: the once bar when the argument is true, and the
     * repeating bar when it is false. The other bar is set to GONE, so it frees its layout space.
     */
    public void setOncePlayed(boolean oncePlayed) {
        isOncePlayed = oncePlayed;
        if(isOncePlayed) {
            dotsProgressBarOnce.setVisibility(View.VISIBLE);
            dotsProgressBar.setVisibility(View.GONE);
        } else {
            dotsProgressBarOnce.setVisibility(View.GONE);
            dotsProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the once-mode bar receives this value. The repeating bar is unaffected.
     */
    public void setProgressDilay(int dilay) {
        dotsProgressBarOnce.setDilay(dilay);
    }
}
