/*
 * Feeds a spinner of LAN hosts. The closed spinner always shows a fixed prompt label, while the
 * open drop-down shows one row per LanIpMacAddressModel with its IP, MAC and host name. getView
 * builds a fresh TextView on each call and ignores position and convertView. getDropDownView hands
 * off to getCustomView, which inflates resourceId, reuses rows through a ViewHolder tag, and hides
 * the content of an item flagged as first.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.LanIpMacAddressModel;
import com.drarano.dcc.utils.Utils;

import java.util.List;

public class LanIpMacAddressAdapter extends ArrayAdapter<LanIpMacAddressModel> {

    int resourceId;
    private Context context;
    private List<LanIpMacAddressModel> list;
    LayoutInflater inflater;

    public LanIpMacAddressAdapter(Context context, int textViewResourceId, List<LanIpMacAddressModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new label is created on each call; its text and colour come only from resources, so no
        // recycled view or item data is needed.
        TextView label = new TextView(context);
        label.setText(R.string.select_ip_mac_address);
        label.setTextColor(context.getResources().getColor(R.color.tabDark));

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Returns the drop-down row for position, fetching the inflater again on each call. The
     * inflated layout must contain the ids used below, since a missing view leaves a null holder
     * field that throws when it is used.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;
        ViewHolder viewHolder;

        if (row == null) {
            row = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.lanIpAddressValue = row.findViewById(R.id.lanIpAddressValue);
            viewHolder.lanMacAddressValue = row.findViewById(R.id.lanMacAddressValue);
            viewHolder.lanHostAddressValue = row.findViewById(R.id.lanHostAddressValue);
            viewHolder.lanIpAddress = row.findViewById(R.id.lanIpAddress);
            viewHolder.lanMacAddress = row.findViewById(R.id.lanMacAddress);
            viewHolder.lanHostAddress = row.findViewById(R.id.lanHostAddress);
            viewHolder.layout = row.findViewById(R.id.lanIpMacList);
            viewHolder.promptForSpinner = row.findViewById(R.id.prompt_for_spinner);


            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // An item flagged as first keeps its row but has the content hidden; the prompt view is
        // hidden in both branches.
        if (list.get(position).isFirst()) {
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.promptForSpinner.setVisibility(View.GONE);
        } else {
            viewHolder.layout.setVisibility(View.VISIBLE);
            viewHolder.promptForSpinner.setVisibility(View.GONE);

            // Text is set on every bind so that a recycled row does not keep another host's
            // addresses.
            viewHolder.lanIpAddressValue.setText(list.get(position).getIp());
            viewHolder.lanMacAddressValue.setText(list.get(position).getMac());
            String host = list.get(position).getHost();

            // The host is written only when it is non-empty; otherwise the view is cleared.
            if (!Utils.isEmpty(host)) {
                viewHolder.lanHostAddressValue.setText(host);
            } else {
                viewHolder.lanHostAddressValue.setText("");
            }
        }
        return row;

    }

    static class ViewHolder {
        protected TextView lanIpAddressValue;
        protected TextView lanMacAddressValue;
        protected TextView lanHostAddressValue;
        protected TextView lanIpAddress;
        protected TextView lanMacAddress;
        protected TextView lanHostAddress;
        protected LinearLayout layout;
        protected TextView promptForSpinner;
    }


}
