/*
 * Shows regions in a spinner for choosing a parent region. Each row shows the region's local name,
 * or its plain name when the local name is empty. Rows are inflated from the given resource, and
 * their text view is kept in a holder in the tag. getView casts the context to Activity to get the
 * inflater, so an Activity context is required.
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
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * Adapter for setwan parent region spinner
 */
public class ParentRegionsAdapter extends ArrayAdapter<Region> {

	static class ListItemHolder {

		private TextView parentTextView;
	}

	private Context context;
	private int resourceId;
	private List<Region> regions;

	public ParentRegionsAdapter(Context context, int textViewResourceId, List<Region> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		regions = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// The inflater is fetched on every call, even when a reused row means nothing gets
		// inflated.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ParentRegionsAdapter.ListItemHolder itemHolder;

		if (row == null) {
			row = inflater.inflate(resourceId, parent, false);
			itemHolder = new ParentRegionsAdapter.ListItemHolder();

			itemHolder.parentTextView = (TextView) row.findViewById(R.id.parent_txt);

			row.setTag(itemHolder);
		} else {
			itemHolder = (ParentRegionsAdapter.ListItemHolder) row.getTag();
		}

		String name = regions.get(position).getLocalName();
		// The local name wins. For example, an empty local name with name "X" shows "X". When both
		// are empty no text is set, and a reused row keeps its earlier text.
		if (!Utils.isEmpty(name)) {
			itemHolder.parentTextView.setText(name);
		} else if (!Utils.isEmpty(regions.get(position).getName())) {
			itemHolder.parentTextView.setText(regions.get(position).getName());
		}

		return row;
	}
}
