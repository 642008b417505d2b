/*
 * Shows multicast group entries as two-line rows, with the group IP address in the large text and
 * the interface in the small text. Rows are inflated from the given resource through the hosting
 * Activity's inflater and recycled through a ViewHolder stored in the view's tag.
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
import com.drarano.dcc.master.data.MulticastGroupItem;
import com.drarano.dcc.utils.Utils;

import java.util.List;

public class MulticastGroupAdapter extends ArrayAdapter<MulticastGroupItem> {

    private int resource;
    Context context;
    List<MulticastGroupItem> groupList;

    public MulticastGroupAdapter(Context context, int resource, List<MulticastGroupItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        groupList = objects;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        // The context must be an Activity, because the inflater is taken from it through a cast.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        ViewHolder viewHolder;

        if(convertView==null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.ipAddress = (TextView) convertView.findViewById(R.id.large_txt);
            viewHolder.iface = (TextView) convertView.findViewById(R.id.small_txt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null value is skipped, so the view keeps whatever text it already holds.
        if(!Utils.isNull(groupList.get(position).getIpAddress())){
            String ipAddsText = groupList.get(position).getIpAddress();
            viewHolder.ipAddress.setText(ipAddsText);
        }

        if(!Utils.isNull(groupList.get(position).getIface())){
            String ifaceText = groupList.get(position).getIface();
            viewHolder.iface.setText(ifaceText);
        }

        return convertView;

    }

    private class ViewHolder{
        private TextView ipAddress;
        private TextView iface;
    }
}
