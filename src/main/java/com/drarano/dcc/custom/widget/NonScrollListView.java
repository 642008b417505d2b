/*
 * Measures the list with an effectively unbounded height so it takes the full height of all its
 * rows.
 */
package com.drarano.dcc.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for lists inside a ScrollView (the WMM screen); the
 * ScrollView scrolls, the list never does.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits in a MeasureSpec, whose top two bits carry the mode; AT_MOST makes
        // ListView measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
