/*
 * Lists LAN ports as two-line rows, the alias on the large text and the connection state on the
 * small text below it. A true status shows CONNECTED in green and a false one shows DISCONNECTED
 * in red. Rows are reused through a ViewHolder in the view's tag. The context is cast to Activity
 * on each getView call to get the inflater.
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
import com.drarano.dcc.master.data.LanItem;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * PortDetails adapter
 */
public class PortStatusAdapter extends ArrayAdapter<LanItem> {

	private int resource;
	Context context;
	List<LanItem> lanItemsList;

	public PortStatusAdapter(Context context, int resource, List<LanItem> objects) {
		super(context, resource, objects);

		this.resource = resource;
		this.context = context;
		lanItemsList = objects;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Requires an Activity context; any other context throws ClassCastException here.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		if (v == null) {
			v = inflater.inflate(resource, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.alias = v.findViewById(R.id.large_txt);
			viewHolder.status = v.findViewById(R.id.small_txt);

			v.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		// A null alias skips setText, so the large text keeps its current content.
		if (!Utils.isNull(lanItemsList.get(position).getAlias())) {
			String aliasText = lanItemsList.get(position).getAlias();
			viewHolder.alias.setText(aliasText);
		}

		// When the status is null, neither the text nor the colour is set. Otherwise true takes
		// the connected string and green, and false takes the disconnected string and red.
		if (!Utils.isNull(lanItemsList.get(position).getStatus())) {
			boolean statusTxt = lanItemsList.get(position).getStatus();
			if (statusTxt) {
				viewHolder.status.setText(R.string.CONNECTED);
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.wan_is_connected_green));
			} else {
				viewHolder.status.setText(R.string.DISCONNECTED);
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.wan_is_connected_red));
			}

		}

		return v;
	}

	private class ViewHolder {
		private TextView alias;
		private TextView status;
	}
}
