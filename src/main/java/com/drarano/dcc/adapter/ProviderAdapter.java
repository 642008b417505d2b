/*
 * Lists service provider profiles by provider name, one text view per row. Rows are reused through
 * a holder kept in the row's tag. getView casts the context to Activity to get the inflater, so an
 * Activity context is needed. Each name shown is also written to the log under the tag PROVIDER.
 */
package com.drarano.dcc.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * Adapter for service providers list
 */
public class ProviderAdapter extends ArrayAdapter<Profile> {

	/**
	 * Holds a row's views across reuse; getView fills in only textView.
	 */
	static class ListItemHolder {

		private TextView textView;
		private ImageView imageView;
	}

	private Context context;
	private int resourceId;
	private List<Profile> providers;

	public ProviderAdapter(Context context, int textViewResourceId, List<Profile> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		providers = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ProviderAdapter.ListItemHolder itemHolder;

		if (row == null) {
			row = inflater.inflate(resourceId, parent, false);
			itemHolder = new ProviderAdapter.ListItemHolder();

			itemHolder.textView = row.findViewById(R.id.provider_item_txt);
			row.setTag(itemHolder);
		} else {
			itemHolder = (ProviderAdapter.ListItemHolder) row.getTag();
		}

		String providerName = providers.get(position).getProvider();
		// An empty provider name skips both setText and the log line, leaving a reused row's
		// earlier text.
		if (!Utils.isEmpty(providerName)) {
			itemHolder.textView.setText(providerName);
			// Logs at error level each time a row is bound, so scrolling repeats the entry.
			Log.e("PROVIDER", providerName);
		}

		return row;
	}
}
