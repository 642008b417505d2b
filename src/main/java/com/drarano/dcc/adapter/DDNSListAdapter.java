/*
 * Lists dynamic DNS entries for a DDNSFragment, each row showing a host name, its service name and
 * a checkbox that marks the entry for deletion. The fragment doubles as the OnDDNSItemClick
 * listener: a tap on the row body calls onItemClick with that entry, and each checkbox change
 * stores the flag on the entry and then calls checkForDeleting so the fragment can react to the
 * marked set.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.listener.OnDDNSItemClick;
import com.drarano.dcc.master.data.DDNSObject;
import com.drarano.dcc.master.fragment.DDNSFragment;

import java.util.ArrayList;

public class DDNSListAdapter extends ArrayAdapter<DDNSObject> {
    private LayoutInflater inflater;
    private int resId;
    private ArrayList<DDNSObject> objects;
    private OnDDNSItemClick listener;

    public DDNSListAdapter(DDNSFragment fragment, int resourceId, ArrayList<DDNSObject> objectsList) {
        super(fragment.getContext(), resourceId, objectsList);
        // Assigned directly, as DDNSFragment implements OnDDNSItemClick.
        listener = fragment;
        inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resId = resourceId;
        objects = objectsList;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resId, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.baseTxt = (TextView) convertView.findViewById(R.id._ip_address_txt);
            vh.descriptionTxt = (TextView) convertView.findViewById(R.id._protection_type_txt);
            vh.mainLayout = (LinearLayout) convertView.findViewById(R.id.rule_content_layout);
            vh.ruleChb = (CheckBox) convertView.findViewById(R.id._check_rule_for_delete_chb);
            convertView.setTag(vh);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final DDNSObject selectedObj = objects.get(position);
        convertView.setFocusable(false);
        // Listeners are reassigned on every bind so a recycled row reports the entry now at this
        // position, not the one it showed before.
        vh.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(selectedObj);
            }
        });

        // Set before setChecked below, so if that call flips the box on a recycled row, the new
        // listener writes the same value back to this entry and calls checkForDeleting, leaving
        // the previous entry's flag untouched.
        vh.ruleChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                objects.get(position).setCheckedForDeleting(b);
                listener.checkForDeleting();
            }
        });

        vh.baseTxt.setText(objects.get(position).getHostName());
        // An entry that matches none of the known services shows no description.
        if (objects.get(position).getDdnsServiceObj() != null) {
            vh.descriptionTxt.setText(objects.get(position).getDdnsServiceObj().getService());
        } else {
            vh.descriptionTxt.setText("");
        }
        // Restores the stored deletion mark, so the checkbox state stays with the entry rather
        // than with the recycled view.
        vh.ruleChb.setChecked(objects.get(position).isCheckedForDeleting());

        return convertView;
    }

    private static class ViewHolder {
        private TextView baseTxt;
        private TextView descriptionTxt;
        private LinearLayout mainLayout;
        private CheckBox ruleChb;
    }
}
