/*
 * Supplies NeighbourNetInfo suggestions to an auto-complete field, showing each neighbour's IP and
 * MAC with the host fields hidden. Its filter does not narrow the list: any non-null typed text
 * yields every entry, and picking one inserts its IP address. Rows are inflated from
 * dropDownResId, while itemResId is only passed to the superclass.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.NeighbourNetInfo;

import java.util.ArrayList;

public class IpAddressesAutoCompleteTxtAdapter extends ArrayAdapter<NeighbourNetInfo> {

	private ArrayList<NeighbourNetInfo> nb;
	Context context;
	LayoutInflater inflater;
	int dropDownResId;
	int itemResId;

	/* initializer */
	public IpAddressesAutoCompleteTxtAdapter(Context context, int selectDropdrownId, ArrayList<NeighbourNetInfo> nb, int textViewResourceId) {
		super(context, textViewResourceId, nb);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.nb = nb;
		this.dropDownResId = selectDropdrownId;
		itemResId = textViewResourceId;
	}

	/** Override get View method */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;;
		if (view == null) {
			// The host text and its title are hidden once, at inflation, and recycled rows keep
			// them hidden.
			view = inflater.inflate(dropDownResId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ipAddress = (TextView) view.findViewById(R.id._ip_txt);
			viewHolder.macAddress = (TextView) view.findViewById(R.id._mac_txt);
			viewHolder.hostAddress = (TextView) view.findViewById(R.id._host_txt);
			viewHolder.hostAddress.setVisibility(View.GONE);
			view.findViewById(R.id.host_title).setVisibility(View.GONE);
			view.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) view.getTag();
		viewHolder.ipAddress.setText(nb.get(position).getIp());
		viewHolder.macAddress.setText(nb.get(position).getMac());

		return view;
	}

	/* private view holder class */
	static class ViewHolder {
		protected TextView ipAddress;
		protected TextView macAddress;
		protected TextView hostAddress;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// Determines the text placed into the field when a suggestion is picked: the IP
			// address.
			return ((NeighbourNetInfo) (resultValue)).getIp();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults;
			// A non-null constraint returns the whole list with count nb.size(), whatever was
			// typed; a null constraint returns empty results with count 0.
			if (constraint != null) {
				filterResults = new FilterResults();
				filterResults.values = nb;
				filterResults.count = nb.size();

			} else {
				filterResults = new FilterResults();
			}

			return filterResults;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Only non-empty results trigger a redraw; empty ones leave the adapter unchanged.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			}
		}

	};
	
	

	@Override
	public Filter getFilter() {
		// Returns the same Filter instance on every call.
		return nameFilter;
	}
}
