/*
 * Feeds NextObject items to a spinner and shows getName() in both the closed view and the
 * drop-down rows, not toString. No drop-down layout is set here, so until the caller calls
 * setDropDownViewResource the drop-down rows also use resourceId.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.master.data.NextObject;

import java.util.List;

/**
 * Spinner of the next choices of a branch profile; each row shows the choice's name. The layout,
 * and the drop-down layout the caller sets, must have a TextView as root.
 */
public class NextObjectsSpinnerAdapter extends ArrayAdapter<NextObject> {

    public NextObjectsSpinnerAdapter(Context context, int resourceId, List<NextObject> objects) {
        super(context, resourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView or inflates resourceId and first writes the item's toString,
        // which the name then replaces.
        TextView text = (TextView) super.getView(position, convertView, parent);
        text.setText(getItem(position).getName());
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getDropDownView(position, convertView, parent);
        text.setText(getItem(position).getName());
        return text;
    }
}
