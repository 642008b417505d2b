/*
 * Fills the port settings list, each row showing a port name, a status icon, a status text and a
 * speed. A port whose status is exactly "Up" gets the connected icon and its speed. Any other
 * status gets the disconnected icon, the down text and "-" instead of a speed. getItem reads the
 * same list passed to the superclass, so both use the same positions.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.PortsSettingsModel;

import java.util.List;

/**
 * Class provides port details on PortSettings fragment list
 */
public class PortsSettingsAdapter extends ArrayAdapter<PortsSettingsModel> {

	private Context context;
	/**
	 * Not set in the constructor; getView reassigns it on each call from the context's inflater
	 * service.
	 */
	LayoutInflater inflater;
	private List<PortsSettingsModel> portModelList;
	int resourceId;

	static class ViewHolder {

		protected TextView portName;
		protected TextView portStatusTxt;
		protected TextView speedTxt;
		protected ImageView portStatusImage;
	}

	public PortsSettingsAdapter(Context context, int textViewResourceId, List<PortsSettingsModel> portModelList) {
		super(context, textViewResourceId, portModelList);

		this.context = context;
		resourceId = textViewResourceId;
		this.portModelList = portModelList;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		String inflaterString = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflaterString);
		inflater = layoutInflater;

		if (v == null) {

			LayoutInflater mInflater = inflater;
			v = mInflater.inflate(resourceId, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.portName = v.findViewById(R.id.port_name);
			holder.speedTxt = v.findViewById(R.id.speed_txt);
			holder.portStatusTxt = v.findViewById(R.id.port_status_txt);
			holder.portStatusImage = v.findViewById(R.id.port_status_iv);

			v.setTag(holder);

		}

		ViewHolder holder = (ViewHolder) v.getTag();

		// The status must not be null, because equals is called on it directly and a null status
		// throws NullPointerException.
		String connStatus = portModelList.get(position).getStatus();

		holder.portName.setText(portModelList.get(position).getName());

		// The comparison is case-sensitive, so "up" or "UP" takes the down branch.
		if (connStatus.equals("Up")) {
			// The icon is set as the image view's background, not as its image source.
			holder.portStatusImage.setBackgroundResource(R.drawable.conn_connected_icon);
			holder.portStatusTxt.setText(R.string.port_settings_status);

			holder.speedTxt.setText(portModelList.get(position).getSpeed());
		} else {
			holder.portStatusImage.setBackgroundResource(R.drawable.conn_disconnected);
			holder.portStatusTxt.setText(R.string.port_settings_status_down);
			// "-" overwrites the speed field, so a reused row never shows an earlier port's speed.
			holder.speedTxt.setText("-");
		}

		return v;

	}

	/**
	 * Returns the entry at that position from the list; a position out of range throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public PortsSettingsModel getItem(int position) {

		PortsSettingsModel portSettingsModel = portModelList.get(position);

		return portSettingsModel;

	}

}
