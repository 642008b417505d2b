/*
 * Animates a TextView's height between two values by setting the height on every frame and
 * requesting a new layout.
 */
package com.drarano.dcc.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class ResizeAnimation extends Animation
{
    private float mToHeight;
    private float mFromHeight;

    private View mView;

    public ResizeAnimation(View v, float fromHeight, float toHeight) {
        mToHeight = toHeight;
        mFromHeight = fromHeight;
        mView = v;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend on the interpolated time: from 100 to 300 at 0.25 gives 150, and the int
        // cast drops any fraction.
        float height =
                (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        // The constructor accepts any View, but this cast needs a TextView and throws
        // ClassCastException otherwise.
        TextView textView = (TextView) mView;
        textView.setHeight((int) height);
        mView.requestLayout();
    }
}
