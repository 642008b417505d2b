/*
 * Renders each network statistics entry as a two-line row. The name goes on the large text, green
 * when its state is "up" and red for any other non-null state. The IP goes on the small text and
 * is hidden when absent. The inflater comes from the context cast to Activity, so the constructor
 * needs an Activity context, and rows are reused through a ViewHolder stored in each view's tag.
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
import com.drarano.dcc.master.data.NetworkStatistics;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * NetworkStatistics adapter, class contains data classes list
 */
public class NetworkStatisticsAdapter extends ArrayAdapter<NetworkStatistics> {

	private int resource;
	LayoutInflater inflater;
	Context context;
	List<NetworkStatistics> networkStatisticsList;

	public NetworkStatisticsAdapter(Context context, int resource, List<NetworkStatistics> objects) {
		super(context, resource, objects);

		this.resource = resource;
		this.context = context;
		networkStatisticsList = objects;
		// Throws ClassCastException if the context is not an Activity, for example an application
		// context.
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(resource, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = v.findViewById(R.id.large_txt);
			viewHolder.ip = v.findViewById(R.id.small_txt);

			v.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		// A null name skips setText, so the text view keeps whatever it last showed.
		if (!Utils.isNull(networkStatisticsList.get(position).getName())) {
			String nameText = networkStatisticsList.get(position).getName();
			viewHolder.name.setText(nameText);
		}

		if (!Utils.isNull(networkStatisticsList.get(position).getState())) {
			// The match is exact and case-sensitive: "up" gives green, while "Up", "down" or any
			// other value gives red. A null state leaves the colour unchanged.
			if (networkStatisticsList.get(position).getState().equals("up")) {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.wan_is_connected_green));
			} else {
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.wan_is_connected_red));
			}
		}

		// The IP is hidden when it is empty or holds the literal text "null". INVISIBLE keeps the
		// small text's space in the layout, so row height stays the same.
		if (!Utils.isEmpty(networkStatisticsList.get(position).getIp())
				&& !networkStatisticsList.get(position).getIp().equals("null")) {
			viewHolder.ip.setVisibility(View.VISIBLE);
			viewHolder.ip.setText(networkStatisticsList.get(position).getIp());
		} else {
			viewHolder.ip.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Holder for a row's name and IP text views, kept in the row's tag.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView ip;
	}
}
