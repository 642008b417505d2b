/*
 * Fills the dots in proportion to the time elapsed since setDilay and stops redrawing once that
 * time is over.
 */
package com.drarano.dcc.custom.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * The dots of DotsProgressBar lit one after another, once, over the time given to setDilay, and
 * then left all lit: the progress of one step of CustomDotsDialog.
 */
public class DotsProgressBarOnce extends DotsProgressBar {

    private long start;
    private int duration;

    public DotsProgressBarOnce(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts again from no lit dot; all are lit after durationMs. Example: with 10000, one more
     * dot lights every 2 s.
     */
    public void setDilay(int durationMs) {
        start = SystemClock.uptimeMillis();
        duration = durationMs;
        invalidate();
    }

    @Override
    protected boolean isLit(int i, long now) {
        // !isRunning is tested first, so with duration 0 before setDilay all dots are lit and the
        // division is never reached. Example: duration 10000 with 4500 ms elapsed gives 22500 /
        // 10000 = 2, so dots 0 and 1 are lit.
        return !isRunning(now) || i < (now - start) * DOTS / duration;
    }

    @Override
    protected boolean isRunning(long now) {
        return now - start < duration;
    }
}
