/*
 * Lists per-port egress bandwidth limits: each row shows a port key and either its limit as a
 * number or a "not limited" string from the supplied resources. The inflater is fetched once in
 * the constructor, and rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.BandwidthControlObject;

import java.util.List;

public class BandwidthControlAdapter extends ArrayAdapter<BandwidthControlObject> {
    List<BandwidthControlObject> objects;
    int resourceId;
    Resources res;
    LayoutInflater inflater;

    public BandwidthControlAdapter(Context context, int resource, List<BandwidthControlObject> objects, Resources resources) {
        super(context, resource, objects);
        this.objects = objects;
        resourceId = resource;
        res = resources;
        // Taken from the system service, so the context need not be an Activity here.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            vh = new ViewHolder();
            vh.basicTxt = (TextView) convertView.findViewById(R.id._basic_txt);
            vh.descTxt = (TextView) convertView.findViewById(R.id._description_txt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.basicTxt.setText(objects.get(position).getPortKey());
        // A negative value marks a port with no limit and zero or above is shown as digits: 512
        // becomes "512", while -1 shows the not_limited string.
        int val = objects.get(position).getEgressBandwidth();
        if (val < 0) {
            vh.descTxt.setText(res.getString(R.string.not_limited));
        } else {
            vh.descTxt.setText(val + "" );
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView basicTxt;
        private TextView descTxt;
    }
}
