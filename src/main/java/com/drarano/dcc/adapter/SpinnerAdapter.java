/*
 * Shows countries by name in a spinner. The closed spinner uses a new TextView in the tabDark
 * colour. The drop-down inflates spinner_select_branch on every call and returns the text view
 * found inside it.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.Country;

import java.util.List;

/**
 * Adapter for country spinner
 */
public class SpinnerAdapter extends ArrayAdapter<Country> {

	private Context context;
	private List<Country> objects;

	public SpinnerAdapter(Context context, int textViewResourceId, List<Country> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The passed view v is not reused; a new TextView is made for each call.
		TextView text = new TextView(context);
		text.setText(objects.get(position).getName());
		text.setTextColor(context.getResources().getColor(R.color.tabDark));
		return text;
	}

	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {
		LayoutInflater flater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflated fresh for each drop-down item, whatever v holds.
		View row = flater.inflate(R.layout.spinner_select_branch, parent, false);
		TextView label = (TextView) row.findViewById(R.id.spinner_txt_id);
		label.setText(objects.get(position).getName());
		// Returns the label found inside the inflated row, not the row itself.
		return label;
	}
}
