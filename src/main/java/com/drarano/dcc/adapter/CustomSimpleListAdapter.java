/*
 * Shows each string of an array as one row in the platform's simple_list_item_1 layout, bound by
 * the string itself.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One-line rows for a fixed list of labels; a row's position is the label's index in the array.
 */
public class CustomSimpleListAdapter extends ArrayAdapter<String> {

    public CustomSimpleListAdapter(Context context, String[] values) {
        super(context, android.R.layout.simple_list_item_1, values);
    }
}
