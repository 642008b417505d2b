/*
 * Feeds WanConnGeneral objects to a spinner, with one layout for the closed spinner and another
 * for its drop-down rows. Both views show each connection's getName() in place of the object's
 * toString.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.master.data.WanConnGeneral;

import java.util.ArrayList;

/**
 * Spinner of the WAN connections a DNS setting can be bound to; each row shows the connection's
 * name. Both layouts must have a TextView as root.
 */
public class DNSIfacesSpinnerAdapter extends ArrayAdapter<WanConnGeneral> {

    public DNSIfacesSpinnerAdapter(Context context, int itemLayout, int dropDownLayout, ArrayList<WanConnGeneral> objects) {
        super(context, itemLayout, objects);
        // Without this call the drop-down rows would use itemLayout as well.
        setDropDownViewResource(dropDownLayout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView or inflates itemLayout and fills it with the item's toString,
        // which setText then replaces with the name.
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
