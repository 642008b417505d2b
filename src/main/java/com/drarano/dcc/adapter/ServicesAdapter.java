/*
 * Lists profiles by their description rather than their provider name, one text view per row. Rows
 * are reused through a holder in the tag. getView casts the context to Activity to get the
 * inflater.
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
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * Adapter for service list
 */
public class ServicesAdapter extends ArrayAdapter<Profile> {

	static class ListItemHolder {

		private TextView textView;
	}

	private Context context;
	private int resourceId;
	private List<Profile> providers;

	public ServicesAdapter(Context context, int textViewResourceId, List<Profile> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		providers = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ListItemHolder itemHolder;

		if (row == null) {
			row = inflater.inflate(resourceId, parent, false);
			itemHolder = new ListItemHolder();

			// The layout must contain a view with the parent_txt id, the same id the region
			// spinner row uses.
			itemHolder.textView = row.findViewById(R.id.parent_txt);
			row.setTag(itemHolder);
		} else {
			itemHolder = (ListItemHolder) row.getTag();
		}

		String serviceName = providers.get(position).getDescription();

		// An empty description skips setText, so a reused row keeps its earlier text.
		if (!Utils.isEmpty(serviceName)) {
			itemHolder.textView.setText(serviceName);
		}

		return row;
	}
}
