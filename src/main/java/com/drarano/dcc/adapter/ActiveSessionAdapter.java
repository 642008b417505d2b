/*
 * Binds each active session in a list to a row showing source and destination address and port
 * plus protocol. getView inflates the row layout only when no recycled view is given, caches its
 * five text views in a ViewHolder stored as the view's tag, and on every call refills them from
 * the session at the given position. The context must be an Activity because the inflater is taken
 * from it.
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
import com.drarano.dcc.master.data.ActiveSession;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * This adapter helps to populate all the activeSessions
 * in scrolling listview
 */
public class ActiveSessionAdapter  extends ArrayAdapter<ActiveSession>{

    /**
     * Layout inflated for each new row; it must contain the five ids looked up in getView.
     */
    private int resource;
    Context context;
    /**
     * Sessions read by position in getView.
     */
    List<ActiveSession> activeSessionsList;

    public ActiveSessionAdapter(Context context, int resource, List<ActiveSession> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.activeSessionsList = objects;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // Only a fresh row is inflated and scanned with findViewById; a recycled row already
        // carries its holder as its tag.
        if(view == null) {

            view = inflater.inflate(resource, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.sourceIp = (TextView) view.findViewById(R.id.source_ip);
            viewHolder.sourcePort = (TextView) view.findViewById(R.id.source_port);
            viewHolder.destIp = (TextView) view.findViewById(R.id.destination_ip);
            viewHolder.destPort = (TextView) view.findViewById(R.id.destintion_port);
            viewHolder.protocolType = (TextView) view.findViewById(R.id.protocol);

            view.setTag(viewHolder);

        }

        // New and recycled rows both reach this point with a holder in their tag, so one lookup
        // serves both cases.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // A field that Utils.isNull rejects is cleared, so a recycled row shows no text from
        // an earlier position.
        if(!Utils.isNull(activeSessionsList.get(position).getSourceIp())){
            String sourceIPText = activeSessionsList.get(position).getSourceIp();
            viewHolder.sourceIp.setText(sourceIPText);
        } else {
            viewHolder.sourceIp.setText("");
        }
        if(!Utils.isNull(activeSessionsList.get(position).getSourcePort())){
            String sourcePortText = activeSessionsList.get(position).getSourcePort();
            viewHolder.sourcePort.setText(sourcePortText);
        } else {
            viewHolder.sourcePort.setText("");
        }
        if(!Utils.isNull(activeSessionsList.get(position).getDestinationIp())){
            String destinationIPText = activeSessionsList.get(position).getDestinationIp();
            viewHolder.destIp.setText(destinationIPText);
        } else {
            viewHolder.destIp.setText("");
        }
        if(!Utils.isNull(activeSessionsList.get(position).getDestinationPort())){
            String destinationPortText = activeSessionsList.get(position).getDestinationPort();
            viewHolder.destPort.setText(destinationPortText);
        } else {
            viewHolder.destPort.setText("");
        }
        if(!Utils.isNull(activeSessionsList.get(position).getProtocolType())){
            String protocolText = activeSessionsList.get(position).getProtocolType();
            viewHolder.protocolType.setText(protocolText);
        } else {
            viewHolder.protocolType.setText("");
        }


        return view;
    }

    /**
     * Caches the row's text views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        private TextView sourceIp;
        private TextView sourcePort;
        private TextView destIp;
        private TextView destPort;
        private TextView protocolType;

    }
}
