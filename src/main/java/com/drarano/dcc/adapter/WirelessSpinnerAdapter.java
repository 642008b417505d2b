/*
 * Spinner adapter over ModeAvailable items that shows each item's name. The closed spinner gets a
 * plain TextView in the tabDark color, and the drop-down list uses rows from the
 * spinner_select_branch layout.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.ModeAvailable;

import java.util.List;

public class WirelessSpinnerAdapter extends ArrayAdapter<ModeAvailable> {
	
	private Context context;
	private List<ModeAvailable> objects;
	
	public WirelessSpinnerAdapter(Context context, int resourceId,
			List<ModeAvailable> objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View recycle, ViewGroup parent) {
		// A new TextView is built on every call and the recycled view is ignored, so the layout
		// resource given to the constructor is not used here.
		TextView textView = new TextView(context);
		textView.setText(objects.get(position).getName());
		textView.setTextColor(context.getResources().getColor(R.color.tabDark));
		return textView;
	}

	@Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
		// The inflater is looked up on every call, and convertView is not reused.
		final LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated each time and returned whole.
		final View rowView = inflater.inflate(R.layout.spinner_select_branch, parent, false);
		final TextView spinnerText = (TextView)rowView.findViewById(R.id.spinner_txt_id);
		spinnerText.setText(objects.get(position).getName());

        return rowView;
    }
}
