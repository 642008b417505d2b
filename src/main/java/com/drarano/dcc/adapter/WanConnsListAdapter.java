/*
 * Backs the WAN connections list in WanMainFragment. Each row shows the connection name, a
 * localized type label, a status icon and a delete checkbox. Tapping a row pushes AddWanFragment
 * to edit that item together with the whole list. Toggling the checkbox stores the state on the
 * item and asks the fragment to refresh its delete button. The constructor also records the last
 * IPv4 and IPv6 gateway-flagged rows in selectedPosition and selectedPositionv6.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.master.fragment.AddWanFragment;
import com.drarano.dcc.master.fragment.WanMainFragment;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

public class WanConnsListAdapter extends ArrayAdapter<WanConnGeneral> {
	int selectedPosition = -1;
	int selectedPositionv6 = -1;
	LayoutInflater inflater;
	WanMainFragment context;
	ArrayList<WanConnGeneral> wanConnections;
	int resourceId;
	ArrayList<IfaceInfo> ifacesInfoList;
	DCCFunctions dcc;
	Resources res;
	String username;
	String password;
	boolean hasipv6;
	String ipAddress;
	TextView gwifIsNotsetErrTxt;


	public WanConnsListAdapter(WanMainFragment context, int textViewResourceId, ArrayList<WanConnGeneral> objects,
							   ArrayList<IfaceInfo> ifacesInfos, DCCFunctions dcc, Resources res, String username, String password,
							   String ipAddress, TextView gwifIsNotsetErrTxt, boolean hasipv6) {

		super(context.getContext(), textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.wanConnections = objects;
		this.resourceId = textViewResourceId;
		this.ifacesInfoList = ifacesInfos;
		this.dcc = dcc;
		this.res = res;
		this.username = username;
		this.password = password;
		this.hasipv6 = hasipv6;
		this.ipAddress = ipAddress;
		this.gwifIsNotsetErrTxt = gwifIsNotsetErrTxt;

		// One pass fills both indexes. In each, a later flagged entry overrides an earlier one,
		// and an index stays -1 if nothing is flagged.
		for (int i = 0; i < wanConnections.size(); i++) {
			if (wanConnections.get(i).getGwif()) {
				selectedPosition = i;
			}
			if (wanConnections.get(i).getGwifv6()) {
				selectedPositionv6 = i;
			}
		}

	}

	@Override
	public WanConnGeneral getItem(int position) {

		return wanConnections.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// if item is not yet built it means it needs to be built
		if (rowView == null) {
			rowView = this.inflater.inflate(this.resourceId, parent, false);
			rowView.setClickable(true);
			rowView.setFocusable(true);

			// Create a ViewHolder from the item View
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.nameTxt = (TextView) rowView.findViewById(R.id._name_wan_txt);
			viewHolder.connTypeTxt = (TextView) rowView.findViewById(R.id._conn_type_wan_txt);
			viewHolder.statusTxt = (ImageView) rowView.findViewById(R.id._status_wan_txt);
			viewHolder.isChecked = (CheckBox) rowView.findViewById(R.id._check_for_delete_chb);
			viewHolder.mainLayout = (LinearLayout) rowView.findViewById(R.id._wan_conn_item);

			// Save the ViewHolder in the item View
			rowView.setTag(viewHolder);
		}

		// fill data

		String contype = wanConnections.get(position).getContype();
		String type = wanConnections.get(position).getType();

		// The raw contype is used for the name logic below; only the displayed label is
		// translated.
		contype = changeConnType(contype, type, wanConnections.get(position).isFirstPos());

		WanConnGeneral wcg = wanConnections.get(position);
		String connName = wcg.getName();

		// PPTP/L2TP names come from the nested PPPoE part on the first-pos row and from the static
		// or dynamic IP part otherwise. The casts rely on contype matching the concrete class.
		if ((wcg.getContype().equals("statpptp")
				|| wcg.getContype().equals("statl2tp"))) {
			if (!wcg.isFirstPos()) {
				connName = ((PPTPStaticIpGlobal) wcg).getStaticIP().getName();
			} else {
				connName = ((PPTPStaticIpGlobal) wcg).getPppoe().getName();
			}
		} else if (wcg.getContype().equals("dynpptp")
				|| wcg.getContype().equals("dynl2tp")) {
			if (!wcg.isFirstPos()) {
				connName = ((PPTPDynIpGlobal) wcg).getDynamicIP().getName();
			} else {
				connName = ((PPTPDynIpGlobal) wcg).getPppoe().getName();
			}
		}

		ViewHolder viewHolder = (ViewHolder) rowView.getTag();

		viewHolder.nameTxt.setText(connName);
		viewHolder.connTypeTxt.setText(contype);

		String status = wanConnections.get(position).getStat();

		// Only Down, Disconnected, Connected and Connecting, in any case, change the icon. An
		// empty or unknown status leaves whatever background the reused row already had.
		if (!Utils.isEmpty(status)) {
			if (status.equalsIgnoreCase("Down") || status.equalsIgnoreCase("Disconnected")) {
				viewHolder.statusTxt.setBackgroundResource(R.drawable.conn_disconnected);
			} else if (status.equalsIgnoreCase("Connected")) {
				viewHolder.statusTxt.setBackgroundResource(R.drawable.conn_connected_icon);
			} else if (status.equalsIgnoreCase("Connecting")) {
				viewHolder.statusTxt.setBackgroundResource(R.drawable.conn_connecting);
			}
		}

		// The listener captures this call's position, so it is replaced on every bind to follow
		// recycled rows.
		viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context.getContext())
						.pushFragment(new AddWanFragment(getItem(position), wanConnections, hasipv6));
			}
		});

		// The listener is replaced before setChecked below. Otherwise, on a recycled row,
		// setChecked would fire the previous row's listener and write this state into another
		// item. With this order it only writes the item's own value back and refreshes the delete
		// button.
		viewHolder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wanConnections.get(position).setIsChecked(isChecked);
				context.enableOrDisableDeleteBtn();
			}
		});

		viewHolder.isChecked.setChecked(wanConnections.get(position).getIsChecked());

		return rowView;
	}

	/**
	 * Maps a raw connection type code to a localized label, and returns unknown codes unchanged.
	 * statpppoe and dynpppoe depend on type: "ip" gives static or dynamic, anything else gives
	 * PPPoE. PPTP/L2TP codes show the tunnel label on the first-pos row and the underlying static
	 * or dynamic label otherwise. For example, "dynl2tp" with isFirstPOs false gives the _dynamic
	 * string.
	 */
	private String changeConnType(String contype, String type, boolean isFirstPOs) {

		if (contype.equals("statpppoe")) {
			if (type.equals("ip")) {
				contype = res.getString(R.string._static);
			} else {
				contype = res.getString(R.string._pppoe);
			}

		} else if (contype.equals("dynpppoe")) {
			if (type.equals("ip")) {
				contype = res.getString(R.string._dynamic);
			} else {
				contype = res.getString(R.string._pppoe);
			}

		} else if (contype.equals("dynamic")) {
			contype = res.getString(R.string._dynamic);
		} else if (contype.equals("pppoe")) {
			contype = res.getString(R.string._pppoe);
		} else if (contype.equals("static")) {
			contype = res.getString(R.string._static);
		} else if (contype.equals("staticv6")) {
			contype = res.getString(R.string._static_ipv6);
		} else if (contype.equals("dynamicv6")) {
			contype = res.getString(R.string._dynamic_ipv6);
		} else if (contype.equals("pppoev6")) {
			contype = res.getString(R.string._pppoe_ipv6);
		} else if (contype.equals("pppoedual")) {
			contype = res.getString(R.string._pppoedual);
		} else if (contype.equals("statpptp")) {
			if (isFirstPOs) {
				contype = res.getString(R.string.pptp);
			} else {
				contype = res.getString(R.string._static);
			}
		} else if (contype.equals("dynpptp")) {
			if (isFirstPOs) {
				contype = res.getString(R.string.pptp);
			} else {
				contype = res.getString(R.string._dynamic);
			}
		} else if (contype.equals("statl2tp")) {
			if (isFirstPOs) {
				contype = res.getString(R.string.l2tp);
			} else {
				contype = res.getString(R.string._static);
			}
		} else if (contype.equals("dynl2tp")) {
			if (isFirstPOs) {
				contype = res.getString(R.string.l2tp);
			} else {
				contype = res.getString(R.string._dynamic);
			}
		} else if (contype.equals("3g")) {
			contype = res.getString(R.string._3g);
		} else if (contype.equals("lte")) {
			contype = res.getString(R.string._lte);
		}

		return contype;

	}

	static class ViewHolder {
		protected TextView nameTxt;
		protected TextView connTypeTxt;
		protected ImageView statusTxt;
		protected LinearLayout mainLayout;
		protected CheckBox isChecked;
	}

}
