/*
 * Fills spinner rows for regions with two lines: a parent line holding the region's local name, or
 * its plain name when that is empty, and a child line holding either the selected-item text passed
 * to the constructor or the region's own hint. Rows are recycled through a holder kept as the
 * view's tag, and the context must be an Activity for the inflater lookup.
 */
package com.drarano.dcc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * Adapter for regions's second dropdown (with parent, child)
 */
public class ChildsSpinnerAdapter extends ArrayAdapter<Region> {

    private Context context;
    private List<Region> regions;
    private int resourceId;
    /**
     * Text used for the child line of every row unless that row's region has a non-empty hint.
     */
    private String childStr = null;

    public ChildsSpinnerAdapter(Context context, int textViewResourceId, List<Region> objects, String seletedItem) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.regions = objects;
        this.childStr = seletedItem;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ListItemHolder lih;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        if (row == null) {
            row = inflater.inflate(resourceId, parent, false);
            lih = new ListItemHolder();
            lih.parentTextView = (TextView) row.findViewById(R.id.parent_txt);
            lih.childTextView = (TextView) row.findViewById(R.id.child_txt);
            row.setTag(lih);
        } else {
            lih = (ListItemHolder) row.getTag();
        }

        // The local name wins; the plain name is used only when the local name is empty.
        String parentName = regions.get(position).getLocalName();

        //parent
        if (!Utils.isEmpty(parentName)) {
            lih.parentTextView.setText(parentName);
        } else {
            if (!Utils.isEmpty(regions.get(position).getName())) {
            lih.parentTextView.setText(regions.get(position).getName());
            }
        }
        //child
        if (!Utils.isEmpty(childStr)) {
            lih.childTextView.setText(childStr);
        }
        // Runs after the selected-item text, so a non-empty hint overrides it: with childStr
        // "North" and hint "Pick one", the child line shows "Pick one".
        if (!Utils.isEmpty(regions.get(position).getHintStr())) {
            lih.childTextView.setText(regions.get(position).getHintStr());
        }
        return row;
    }

    static class ListItemHolder
    {
        private TextView parentTextView = null;
        private TextView childTextView = null;
    }

}
