/*
 * Shows routing table entries as two-line rows, the destination on the large text and the
 * interface name on the small one. Rows are reused through a ViewHolder in the view's tag. The
 * inflater is taken from the context cast to Activity on each call. A null field skips its
 * setText, so that text view keeps its current content.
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
import com.drarano.dcc.master.data.RoutingTableItem;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * NetworkSettings adapter
 */
public class RoutingTableItemAdapter extends ArrayAdapter<RoutingTableItem> {

	private int resource;
	List<RoutingTableItem> routingTableItemList;
	Context context;

	public RoutingTableItemAdapter(Context context, int resource, List<RoutingTableItem> objects) {
		super(context, resource, objects);

		this.resource = resource;
		this.context = context;
		routingTableItemList = objects;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Requires an Activity context; any other context throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		if (v == null) {
			v = inflater.inflate(resource, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.destination = v.findViewById(R.id.large_txt);
			viewHolder.iface = v.findViewById(R.id.small_txt);

			v.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		// Null is checked for each field on its own, so an entry with a destination but no
		// interface still updates the large text.
		if (!Utils.isNull(routingTableItemList.get(position).getDestination())) {
			String destinationText = routingTableItemList.get(position).getDestination();
			viewHolder.destination.setText(destinationText);
		}

		if (!Utils.isNull(routingTableItemList.get(position).getIface())) {
			String ifaceText = routingTableItemList.get(position).getIface();
			viewHolder.iface.setText(ifaceText);
		}

		return v;
	}

	private class ViewHolder {
		private TextView destination;
		private TextView iface;
	}
}
