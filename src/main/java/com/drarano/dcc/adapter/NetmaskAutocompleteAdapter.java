/*
 * Supplies netmask suggestions to an autocomplete field. Its filter returns the whole netmask list
 * for any typed text, so every suggestion stays on offer. Rows are inflated from the drop-down
 * layout id given to the constructor. The separate item resource id goes only to the ArrayAdapter
 * superclass, and both the filter and getView read the same list the caller passed in.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.drarano.dcc.R;

import java.util.ArrayList;

/**
 * Autocomplete adapter for netmask settings
 */
public class NetmaskAutocompleteAdapter extends ArrayAdapter<String> {

	/**
	 * Holds the one text view of a suggestion row, which receives the netmask string.
	 */
	static class ViewHolder {

		TextView macAddress;

	}

	private int dropDownResId;
	LayoutInflater inflater;
	private ArrayList<String> netmasks;

	Context context;

	/**
	 * Filter that always offers the full netmask list for any non-null input
	 */
	private Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			// Each result is already a String, so toString gives the text put into the field when
			// a suggestion is picked.
			return resultValue.toString();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// A null constraint gives empty FilterResults with count 0, so publishResults does
			// nothing. Any other text, even an empty one, gets the full list and its size, with no
			// narrowing by what was typed.
			if (constraint != null) {
				FilterResults filterResults = new FilterResults();

				filterResults.values = netmasks;
				filterResults.count = netmasks.size();

				return filterResults;
			} else {
				return new FilterResults();
			}
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Refreshes only when at least one netmask exists; with an empty list the count is 0
			// and no notification is sent.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			}
		}
	};

	public NetmaskAutocompleteAdapter(Context context, int dropDownResId, ArrayList<String> netmasks,
			int itemResourceId) {

		super(context, itemResourceId, netmasks);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.netmasks = netmasks;
		this.dropDownResId = dropDownResId;
	}

	@NonNull
	@Override
	public View getView(int position, View v, @NonNull ViewGroup parent) {

		// New rows come from dropDownResId, not from the item resource id, and the holder goes
		// into the tag for later reuse.
		if (v == null) {
			LayoutInflater inf = inflater;
			v = inf.inflate(this.dropDownResId, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.macAddress = (TextView) v.findViewById(R.id.spinner_txt_id);

			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.macAddress.setText(netmasks.get(position));

		return v;
	}

	@NonNull
	@Override
	public Filter getFilter() {
		return nameFilter;
	}
}
