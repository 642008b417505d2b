/*
 * Lists networks available to an extender, each row showing the SSID and a signal icon chosen from
 * a percent strength and whether the security string marks the network PSK-protected. The inflater
 * is fetched once in the constructor, and rows are reused through a ViewHolder in the view tag.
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
import com.drarano.dcc.master.data.NetworkItemForExtender;

import java.util.List;

public class ExtenderNetworksListAdapter extends ArrayAdapter<NetworkItemForExtender> {

	private int resourceId;
	private List<NetworkItemForExtender> networks;
	LayoutInflater inflater;

	/** Intializer */
	public ExtenderNetworksListAdapter(Context context, int resourceId, List<NetworkItemForExtender> networks) {
		super(context, resourceId, networks);
		this.resourceId = resourceId;
		this.networks = networks;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* override getView method */
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		ViewHolder listItemHolder;
		if (row == null) {
			listItemHolder = new ViewHolder();
			row = inflater.inflate(resourceId, parent, false);
			listItemHolder.SSIDTxt = (TextView) row.findViewById(R.id.base_text_id);
			listItemHolder.signalImg = (ImageView) row.findViewById(R.id.signal_wifi_image_id);
			row.setTag(listItemHolder);
		} else {
			listItemHolder = (ViewHolder) row.getTag();
		}

		// The SSID view is set visible on every bind, whatever the inflated layout declares.
		listItemHolder.SSIDTxt.setVisibility(View.VISIBLE);
		listItemHolder.SSIDTxt.setText(networks.get(position).getSsid());
		int signalInPercent = networks.get(position).getSig();
		boolean isOpen = true;
		// A network counts as secured only when its security string is not "NONE" (in any case)
		// and contains "PSK" (case-sensitive); "WPA2-PSK" gets a secure icon, while "WEP" gets an
		// open one. getSec must not return null.
		if ( !networks.get(position).getSec().equalsIgnoreCase("NONE") && networks.get(position).getSec().contains("PSK")) {
			isOpen = false;
		}
		int drawableId = getSignalImageDrawable(signalInPercent, isOpen);
		listItemHolder.signalImg.setBackgroundResource(drawableId);
		return row;
	}

	/**
	 * 
	 * @param signalInPercent
	 *            Signal strength in percent
	 * @param isOpen
	 *            if true, wifi drawable else secure drawable
	 * @return drawable id
	 */
	private int getSignalImageDrawable(int signalInPercent, boolean isOpen) {
		// The default also covers values outside 0 to 100, which get wifizero even for a secured
		// network. Bands are 20 wide, so 55 falls in 40 to 59 and gives securesecond or wifitwo.
		// In 0 to 19 an open network keeps this default.
		int drawableId = R.drawable.wifizero;

		if (signalInPercent >= 0 && signalInPercent < 20) {
			if (!isOpen)
				drawableId = R.drawable.securezero;

		} else if (signalInPercent >= 20 && signalInPercent < 40) {
			if (!isOpen)
				drawableId = R.drawable.secureone;
			else
				drawableId = R.drawable.wifione;

		} else if (signalInPercent >= 40 && signalInPercent < 60) {
			if (!isOpen)
				drawableId = R.drawable.securesecond;
			else
				drawableId = R.drawable.wifitwo;

		} else if (signalInPercent >= 60 && signalInPercent < 80) {
			if (!isOpen)
				drawableId = R.drawable.securethree;
			else
				drawableId = R.drawable.wifithree;

		} else if (signalInPercent >= 80 && signalInPercent <= 100) {
			if (!isOpen)
				drawableId = R.drawable.securefour;
			else
				drawableId = R.drawable.wififour;
		}

		return drawableId;
	}

	/**
	 * Caches the SSID and icon views for a recycled row.
	 */
	class ViewHolder {
		private TextView SSIDTxt;
		private ImageView signalImg;
	}
}
