/*
 * Binds a list of IP filter rules to rows and keeps a shared delete button in step with the rows'
 * checkboxes. Each row shows the rule's protocol, source and destination endpoints, allow or deny
 * action, on or off status and id. getView fills each row from clientsIpList through getProtocol,
 * getSource and getDestination, and wires two listeners per row. A tap on the row opens an edit
 * screen through the hosting MainActivity. A checkbox change writes the item's checked flag back
 * into the list and then sets the delete button's colour and clickability; the button and its
 * label belong to the caller and are only restyled here.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;
import com.drarano.dcc.master.data.IPInfoObjectForFilter;
import com.drarano.dcc.master.fragment.AddIpInBlockedList;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

public class IpFiltersAdapter extends ArrayAdapter<IPInfoObjectForFilter> {
    Context context;
    int resourceId;
    ArrayList<IPInfoObjectForFilter> clientsIpList;
    Resources res;
    /**
     * Passed on unchanged to the edit screen; the brackets around addresses follow each item's own
     * isIpv6 flag instead.
     */
    boolean hasIpv6;
    /**
     * Clickable while at least one item in clientsIpList is checked, and not clickable when none
     * is.
     */
    LinearLayout deleteBtn;
    TextView deleteTxt;
    LayoutInflater inflater;

    public IpFiltersAdapter(Context context, int resourceId,
                            ArrayList<IPInfoObjectForFilter> clientsIpList, Resources res, boolean hasIpv6, LinearLayout deleteBtn, TextView deleteTxt) {
        super(context, resourceId, clientsIpList);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.resourceId = resourceId;
        this.clientsIpList = clientsIpList;
        this.res = res;
        this.hasIpv6 = hasIpv6;
        this.deleteBtn = deleteBtn;
        this.deleteTxt = deleteTxt;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View row = convertView;
        com.drarano.dcc.adapter.IpFiltersAdapter.ViewHolder viewHolder;

        // A new row is inflated and its child views are looked up once, then stored in the tag so
        // that a recycled row skips the lookups.
        if (convertView == null) {
            // initialize View
            row = inflater.inflate(resourceId, parent, false);
            //make clicking available
            row.setClickable(true);
            row.setFocusable(true);

            viewHolder = new com.drarano.dcc.adapter.IpFiltersAdapter.ViewHolder();
            viewHolder.protocolTxt = (TextView) row
                    .findViewById(R.id._protocol_txt);

            viewHolder.sourceTxt = (TextView) row.findViewById(R.id._source_txt);
            viewHolder.destinationTxt = (TextView) row
                    .findViewById(R.id._destination_txt);
            viewHolder.actionTxt = (TextView) row
                    .findViewById(R.id._action_txt);
            viewHolder.statusTxt = (TextView) row
                    .findViewById(R.id._status_txt);
            viewHolder.idTxt = (TextView) row
                    .findViewById(R.id._number_txt);
            viewHolder.isCheckedCb = (CheckBox) row.findViewById(R.id._check_for_delete_ip_chb);

            viewHolder.mainLayout = (LinearLayout) row.findViewById(R.id.main_content_layout);

            row.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) row.getTag();

        String protocol = getProtocol(clientsIpList.get(position).getProtocol());
        viewHolder.protocolTxt.setText(protocol);

        viewHolder.idTxt.setText(clientsIpList.get(position).getObj_id() + "");

        // Decides whether getSource and getDestination wrap the addresses in square brackets.
        boolean isv6 = clientsIpList.get(position).isIpv6();

        //set source
        String source = getSource(position, isv6);
        viewHolder.sourceTxt.setText(source);

        //set destination
        String destination = getDestination(position, isv6);
        viewHolder.destinationTxt.setText(destination);

        // The listener captures position and calls getItem(position) when tapped; context must be
        // a MainActivity, or the cast throws ClassCastException.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).pushFragment(new AddIpInBlockedList(false, getItem(position), hasIpv6));
            }

        });

        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not write into the item that row showed before.
        viewHolder.isCheckedCb.setOnCheckedChangeListener(null);
        viewHolder.isCheckedCb.setChecked(clientsIpList.get(position).isChecked());
        viewHolder.isCheckedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                clientsIpList.get(position).setIsChecked(isChecked);
                // Checking always enables the button; unchecking scans the whole list, so the
                // button stays enabled while any other item is still checked.
                if (isChecked) {
                    deleteTxt.setTextColor(ContextCompat.getColor(context, R.color.bottom_btns_col));
                    deleteBtn.setClickable(true);
                } else if(checkIsItemsChecked()){
                    deleteTxt.setTextColor(ContextCompat.getColor(context, R.color.bottom_btns_col));
                    deleteBtn.setClickable(true);
                } else {
                    deleteTxt.setTextColor(ContextCompat.getColor(context, R.color.text_disable));
                    deleteBtn.setClickable(false);
                }
            }
        });

        //set action
        int action = clientsIpList.get(position).getAction();
        // Every action value other than 0 is shown as deny, not only 1.
        if (action == 0) {
            //allow
            viewHolder.actionTxt.setText(res.getString(R.string.allow));
        } else {
            //deny
            viewHolder.actionTxt.setText(res.getString(R.string.deny));
        }

        //set status
        boolean status = clientsIpList.get(position).isStatusEnabled();
        if (status) {
            viewHolder.statusTxt.setText(res.getString(R.string.on_));
        } else {
            viewHolder.statusTxt.setText(res.getString(R.string.off_));
        }

        return row;
    }

    /**
     * Scans the list in order and returns true at the first checked item; an empty list gives
     * false.
     */
    private boolean checkIsItemsChecked(){
        for (IPInfoObjectForFilter ipObj : clientsIpList){
            if(ipObj.isChecked()) return true;
        }

        return false;
    }

    /**
     * Maps protocol codes 0 to 4 to labels, with 4 shown as the localised all string in angle
     * brackets; any other code gives an empty string.
     */
    private String getProtocol(int protocol){
        String proto = "";
        if( protocol == 0){
            proto = "TCP/UDP";
        } else if (protocol == 1){
            proto = "TCP";
        } else if (protocol == 2){
            proto = "UDP";
        } else if (protocol == 3){
            proto = "ICMP";
        } else if (protocol == 4){
            proto = "<" + res.getString(R.string.all) + ">";
        }

        return proto;
    }

    private String getSource(int position, boolean isV6){
        String sourceIp = "";
        String source = "";
        if(!Utils.isEmpty(clientsIpList.get(position).getIpSourceMain())){
            sourceIp += clientsIpList.get(position).getIpSourceMain();
        }
        if(!Utils.isEmpty(clientsIpList.get(position).getIpSourceExtra())){
            sourceIp += "-" + clientsIpList.get(position).getIpSourceExtra();
        }
        if(Utils.isEmpty(sourceIp)){
            sourceIp = "<" + res.getString(R.string.all) + ">";
        }

        if(isV6){
            source = "[" + sourceIp + "]";
        } else {
            source = sourceIp;
        }

        source += ":";

        if(!Utils.isEmpty(clientsIpList.get(position).getPortSource())){
            source += clientsIpList.get(position).getPortSource();
        } else {
            source += "<" + res.getString(R.string.all) + ">";
        }

        return source;
    }

    /**
     * Applies the same formatting as getSource to the destination address, extra address and port.
     */
    private String getDestination(int position, boolean isV6){
        String destIp = "";
        String dest = "";
        if(!Utils.isEmpty(clientsIpList.get(position).getIpDestinationMain())){
            destIp += clientsIpList.get(position).getIpDestinationMain();
        }
        if(!Utils.isEmpty(clientsIpList.get(position).getIpDestinationExtra())){
            destIp += "-" + clientsIpList.get(position).getIpDestinationExtra();
        }

        if(Utils.isEmpty(destIp)){
            destIp = "<" + res.getString(R.string.all) + ">";
        }

        if(isV6){
            dest = "[" + destIp + "]";
        } else {
            dest = destIp;
        }

        dest += ":";

        if(!Utils.isEmpty(clientsIpList.get(position).getPortDestination())){
            dest += clientsIpList.get(position).getPortDestination();
        } else {
            dest += "<" + res.getString(R.string.all) + ">";
        }

        return dest;
    }

    /**
     * Caches a row's child views; one instance is made per inflated row and kept in its tag.
     */
    static class ViewHolder {
        protected TextView protocolTxt;
        protected TextView sourceTxt;
        protected TextView destinationTxt;
        protected TextView actionTxt;
        protected TextView statusTxt;
        protected TextView idTxt;
        protected CheckBox isCheckedCb;
        protected LinearLayout mainLayout;
    }
}
