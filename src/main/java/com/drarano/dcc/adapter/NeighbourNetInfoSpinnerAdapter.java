/*
 * Feeds a spinner from a list of neighbour network entries. The closed spinner shows only an
 * entry's MAC, in a TextView built on each call. The open drop-down inflates the layout whose id
 * was passed in and fills its IP, MAC and host fields. getCount, getItem and getItemId all read
 * the caller's list directly, and the item id is just the position.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.NeighbourNetInfo;

import java.util.ArrayList;

/**
 * Adapter for NeighbourNetInfo spinner, contains NeighbourNetInfo classes (MAC, IP, hostname)
 */
public class NeighbourNetInfoSpinnerAdapter extends BaseAdapter {

	/**
	 * Keeps the three text views of an inflated drop-down row, so a reused row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		protected TextView ipAddress;
		protected TextView macAddress;
		protected TextView hostAddress;
	}

	/**
	 * Layout inflated for each new drop-down row; it must contain the _ip_txt, _mac_txt and
	 * _host_txt views, or the holder fields stay null.
	 */
	int resId;
	LayoutInflater inflater;
	private ArrayList<NeighbourNetInfo> nb;
	Context context;

	public NeighbourNetInfoSpinnerAdapter(Context context, int textViewResourceId, ArrayList<NeighbourNetInfo> nb) {

		String inflaterString = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflaterString);
		inflater = layoutInflater;
		this.context = context;
		this.nb = nb;

		resId = textViewResourceId;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// The passed view v plays no part here: a new TextView is made on every call, showing the
		// MAC in the tabDark colour.
		TextView text = new TextView(context);

		text.setText(nb.get(position).getMac());
		text.setTextColor(ContextCompat.getColor(context, R.color.tabDark));
		return text;
	}

	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {

		// Only a newly inflated row gets a holder; a reused row already carries one in its tag
		// from an earlier call.
		if (v == null) {

			LayoutInflater inf = inflater;
			v = inf.inflate(resId, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.ipAddress = (TextView) v.findViewById(R.id._ip_txt);
			holder.macAddress = (TextView) v.findViewById(R.id._mac_txt);
			holder.hostAddress = (TextView) v.findViewById(R.id._host_txt);

			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.ipAddress.setText(nb.get(position).getIp());
		holder.macAddress.setText(nb.get(position).getMac());
		holder.hostAddress.setText(nb.get(position).getHost());

		return v;
	}

	@Override
	public int getCount() {
		return nb.size();
	}

	@Override
	public Object getItem(int position) {
		return nb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
