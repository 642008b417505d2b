/*
 * Draws DOTS circles in a row and redraws on each STEP_MS boundary of the uptime clock, asking
 * isLit which dots to fill. Subclasses change only isLit and isRunning, and drawing stops
 * scheduling redraws once isRunning is false.
 */
package com.drarano.dcc.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarano.dcc.R;

/**
 * A row of dots in which the lit dot steps from left to right, over and over: the endless
 * "working" animation of CustomDotsDialog. DotsProgressBarOnce lights them differently.
 */
public class DotsProgressBar extends View {

    protected static final int DOTS = 5;
    protected static final int STEP_MS = 300;

    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp: at density 2 a radius of 10 px, so a width of 180 px plus padding.
        radius = 5 * getResources().getDisplayMetrics().density;
        litPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        dimPaint.setColor(ContextCompat.getColor(context, R.color.progress_dots_blue));
    }

    /**
     * Whether dot i (0 is the leftmost) is lit at uptime now.
     */
    protected boolean isLit(int i, long now) {
        // Example: at uptime 1000 ms, 1000 / 300 = 3 and 3 % 5 = 3, so the fourth dot is lit.
        return i == (now / STEP_MS) % DOTS;
    }

    /**
     * Whether the dots still change after uptime now.
     */
    protected boolean isRunning(long now) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dots are one diameter apart.
        int width = (int) Math.ceil(radius * 2 * (2 * DOTS - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // The first centre is one radius in from the left edge of the centred row.
        float x = (getWidth() - radius * 2 * (2 * DOTS - 1)) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(x + i * radius * 4, y, radius, isLit(i, now) ? litPaint : dimPaint);
        }
        if (isRunning(now)) {
            // Waits only until the next step boundary, e.g. 200 ms at uptime 1000, so steps follow
            // the clock rather than drifting with drawing time.
            postInvalidateDelayed(STEP_MS - now % STEP_MS);
        }
    }
}
