/*
 * Shows each Dhcp entry as two text lines, the hostname in the large text view and the IP address
 * in the small one, reusing rows through a ViewHolder kept in the view tag. The inflater is taken
 * from the context cast to Activity, so the adapter must be built with an Activity.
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
import com.drarano.dcc.master.data.Dhcp;
import com.drarano.dcc.utils.Utils;

import java.util.List;

public class DhcpAdapter extends ArrayAdapter<Dhcp> {

	Context context;
	List<Dhcp> dhcpsList;
	private int resource;

	public DhcpAdapter(Context context, int layout, List<Dhcp> dhcpsList) {
		super(context, layout, dhcpsList);
		this.resource = layout;
		this.context = context;
		this.dhcpsList = dhcpsList;
	}

	/* private view holder class */
	private class ViewHolder {
		private TextView hostname;
		private TextView ip;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater inflate = (LayoutInflater) ((Activity) context)
				.getLayoutInflater();

		if (convertView == null) {
			convertView = inflate.inflate(resource, parent, false);
			holder = new ViewHolder();

			holder.hostname = (TextView) convertView
					.findViewById(R.id.large_txt);
			holder.ip = (TextView) convertView.findViewById(R.id.small_txt);

			convertView.setTag(holder);
		}

		// The holder is always read back from the tag, which covers both a freshly inflated row
		// and a recycled one.
		holder = (ViewHolder) convertView.getTag();

		// A null value clears the view's text, so a recycled row shows nothing from an
		// earlier entry.
		if (!Utils.isNull(dhcpsList.get(position).getHostname())) {
			String hostnameText = dhcpsList.get(position).getHostname();
			holder.hostname.setText(hostnameText);
		} else {
			holder.hostname.setText("");
		}

		// The IP address follows the same rule as the hostname: null becomes an empty string.
		if (!Utils.isNull(dhcpsList.get(position).getIpAddress())) {
			String ipText = dhcpsList.get(position).getIpAddress();
			holder.ip.setText(ipText);
		} else {
			holder.ip.setText("");
		}

		return convertView;
	}

}
