/*
 * Renders each WifiClient as a grid cell with a device-type icon guessed from substrings of its
 * lowercased hostname, a lock overlay when the client is blocked, and the hostname text or an
 * "unknown" label. Cells are reused through a GridItemHolder stored in the view tag. Clients named
 * "WLAN" fall back to a phone icon, and all other clients to a PC icon.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.WifiClient;
import com.drarano.dcc.utils.Utils;

import java.util.List;

public class DevicesGridviewAdapter extends ArrayAdapter<WifiClient> {
	Context context;
	List<WifiClient> clients;
	int resourceId;

	public DevicesGridviewAdapter(Context context, int resource,
			List<WifiClient> objects) {
		super(context, resource, objects);
		this.context = context;
		this.clients = objects;
		this.resourceId = resource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		GridItemHolder gridItemHolder;

		// The inflater comes from the system service, so any Context works here, unlike adapters
		// that cast to Activity.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (row == null) {
			row = inflater.inflate(resourceId, parent, false);
			gridItemHolder = new GridItemHolder();
			gridItemHolder.imageView = (ImageView) row
					.findViewById(R.id.grid_img);
			gridItemHolder.lockImageView = (LinearLayout) row
					.findViewById(R.id.mac_filter_block_layout);
			gridItemHolder.textView = (TextView) row
					.findViewById(R.id.grid_txt);
			row.setTag(gridItemHolder);
		} else {
			gridItemHolder = (GridItemHolder) row.getTag();
		}
		String hostname = clients.get(position).getHostname();
		// getName must not be null here. For WLAN clients, tablet keywords are checked before
		// gamepad ones because "ipad" also contains "pad".
		if (clients.get(position).getName().equals("WLAN")) {
			if (!Utils.isEmpty(hostname)) {
				hostname = hostname.toLowerCase();
				if (hostname.contains("ipad") || hostname.contains("tab")) {
					gridItemHolder.imageView
							.setBackgroundResource(R.drawable.tablet);
				} else if (hostname.contains("game") || hostname.contains("pad")) {
					gridItemHolder.imageView
							.setBackgroundResource(R.drawable.gamepad);
				} else if (hostname.contains("tv")) {
					gridItemHolder.imageView
							.setBackgroundResource(R.drawable.tv);
				} else
					gridItemHolder.imageView
							.setBackgroundResource(R.drawable.phone);
			} else {
				gridItemHolder.imageView
						.setBackgroundResource(R.drawable.phone);
			}
		} else if (!Utils.isEmpty(hostname)) {
			hostname = hostname.toLowerCase();
			if (hostname.contains("tv")) {
				gridItemHolder.imageView.setBackgroundResource(R.drawable.tv);
			} else if (hostname.contains("ipad") || hostname.contains("tab")) {
				gridItemHolder.imageView
						.setBackgroundResource(R.drawable.tablet);
			} else if (hostname.contains("game") || hostname.contains("pad")) {
				gridItemHolder.imageView
						.setBackgroundResource(R.drawable.gamepad);
			} else
				gridItemHolder.imageView.setBackgroundResource(R.drawable.pc);
		} else {
			gridItemHolder.imageView.setBackgroundResource(R.drawable.pc);
		}

		// A blocked client shows the lock and shifts the icon right by 20 dp. The top margin of 15
		// is raw pixels and is not converted. Fresh LayoutParams on both branches stop a recycled
		// cell from keeping another client's shift.
		if (clients.get(position).isBlocked()) {
			gridItemHolder.lockImageView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageViewParams.setMargins(Utils.dpToPix(20, context), 15, 0, 0);
			gridItemHolder.imageView.setLayoutParams(imageViewParams);
		} else {
			gridItemHolder.lockImageView.setVisibility(View.GONE);
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageViewParams.setMargins(0, 15, 0, 0);
			gridItemHolder.imageView.setLayoutParams(imageViewParams);
		}
		// When Utils.isEmpty reports the hostname as empty, the localized unknown string is shown
		// instead.
		String hostnames = clients.get(position).getHostname();
		if (!Utils.isEmpty(hostnames)) {

			gridItemHolder.textView.setText(hostnames);
		} else
			gridItemHolder.textView.setText(context.getResources().getString(
					R.string.unknown));

		return row;
	}

	public class GridItemHolder {
		private ImageView imageView;
		private LinearLayout lockImageView;
		private TextView textView;
	}

}
