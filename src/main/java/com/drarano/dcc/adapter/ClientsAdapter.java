/*
 * Lists connected clients, each row showing an IP address in a large text view and an interface
 * name in a small one. Rows are inflated only when no recycled view is given, with their text
 * views cached in a ViewHolder stored as the tag; the context must be an Activity to supply the
 * inflater.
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
import com.drarano.dcc.master.data.Clients;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * This adapter helps to populate all the clients
 * in a scrolling listview
 */
public class ClientsAdapter extends ArrayAdapter<Clients> {

    List<Clients> clientsList;
    private int resource;
    Context context;

    public ClientsAdapter(Context context, int resource, List<Clients> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.clientsList = objects;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Throws ClassCastException when the context is not an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        if(view == null) {

            view = inflater.inflate(resource, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ip = (TextView) view.findViewById(R.id.large_txt);
            viewHolder.iface = (TextView) view.findViewById(R.id.small_txt);
            view.setTag(viewHolder);

        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Only values that Utils.isNull accepts are written to the row.
        if(!Utils.isNull(clientsList.get(position).getIpAddress())){
            String ipText = clientsList.get(position).getIpAddress();
            viewHolder.ip.setText(ipText);
        }
        if(!Utils.isNull(clientsList.get(position).getIface())){
            String ifaceText = clientsList.get(position).getIface();
            viewHolder.iface.setText(ifaceText);
        }


        return view;
    }

    /**
     * Holds the two text views found once when the row is inflated.
     */
    private class ViewHolder {
        private TextView ip;
        private TextView iface;
    }

}
