/*
 * Binds each GlobalDevInfoWithScanResult to a list row that shows the device name, its current
 * SSID, a status text and, when a scan result is present, a Wi-Fi signal icon. getView reuses
 * inflated rows through a ListItemHolder kept in the row tag, and on each call it resets the
 * status text, its color, the menu visibility and the icon. The three-dots menu opens a dialog
 * whose first item deletes the device from both the backing list and the JSON stored under
 * "connected_devices" in the default shared preferences. setObjects swaps the backing list that
 * getCount, getItem and the dialog all read.
 */
package com.drarano.dcc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.GlobalDevInfoWithScanResult;
import com.drarano.dcc.master.data.GlobalDeviceInfo;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesAdapter extends ArrayAdapter<GlobalDevInfoWithScanResult> {
	
	private int resourceId;
	private List<GlobalDevInfoWithScanResult> list;
	private Context context;
	/**
	 * Number of buckets passed to WifiManager.calculateSignalLevel, so currentSignal always falls
	 * in 0 to 4, one per icon pair in getView.
	 */
	private int numLevels = 5;
	/**
	 * Overwritten on every getView call that has a scan result; it holds no value between rows.
	 */
	private int currentSignal;

	/** Intializer */
	public DevicesAdapter(Context context, int resourceId,
			List<GlobalDevInfoWithScanResult> objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.resourceId = resourceId;
		this.list = objects;
		// prefs is declared further down with "= null", but Java runs field initializers before
		// the constructor body, so this assignment is the one that stays.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ListItemHolder listItemHolder;

		// The cast requires the adapter to be built with an Activity, otherwise it throws
		// ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		// Layout tweaks such as hiding the base text and plain signal image happen only when a row
		// is first inflated; recycled rows keep them.
		if (row == null) {
			listItemHolder = new ListItemHolder();
			row = inflater.inflate(resourceId, parent, false);
			listItemHolder.textView = (TextView) row
					.findViewById(R.id.base_text_id);
			listItemHolder.signalImg   = (ImageView) row
					.findViewById(R.id.signal_wifi_image_id);
			listItemHolder.scan_btn_fw_name_ = (TextView) row
					.findViewById(R.id.scan_btn_fw_name_txt);
			listItemHolder.scanBtnSSID  = (TextView) row
					.findViewById(R.id.scan_btn_ssid_txt);
			listItemHolder.scanBtnStatus = (TextView) row
					.findViewById(R.id.scan_btn_status_txt);
			listItemHolder.deicesHistoryLayout = (LinearLayout) row.findViewById(R.id.deices_history_layout);
			listItemHolder.deicesHistoryLayout.setVisibility(View.VISIBLE);
			listItemHolder.textView.setVisibility(View.GONE);
			
			listItemHolder.dotsMenuLayout = (LinearLayout) row.findViewById(R.id.dots_menu_layout);
			listItemHolder.getSignalImgDevices  = (ImageView) row
					.findViewById(R.id.signal_wifi_image_devices);
			listItemHolder.dotsMenuLayout.setVisibility(View.VISIBLE);
			listItemHolder.signalImg.setVisibility(View.GONE);
			row.setTag(listItemHolder);
		} else {
			listItemHolder = (ListItemHolder) row.getTag();
		}
		GlobalDeviceInfo globalDeviceInfo = list.get(position)
				.getConnectedDevice();
		listItemHolder.scan_btn_fw_name_.setText(globalDeviceInfo
				.getDeviceName());
		listItemHolder.scanBtnSSID.setText(globalDeviceInfo.getCurrentSSID());
		// The status defaults to available. isCurrent is tested first, so a current device reads
		// as connected even when it has no scan result.
		String statusStr = context.getResources().getString(
				R.string.available);
		listItemHolder.scanBtnStatus.setTextColor(context.getResources()
				.getColor(R.color.version_txt_color));
		// The menu is made visible again on every bind because the current-device branch hides it,
		// and a recycled row would otherwise stay hidden.
		listItemHolder.dotsMenuLayout.setVisibility(View.VISIBLE);
		if (list.get(position).isCurrent()) {
			statusStr = context.getResources().getString(
					R.string.connected_add_devices);
			listItemHolder.scanBtnStatus.setTextColor(context.getResources()
					.getColor(R.color.stroke_green));
			listItemHolder.dotsMenuLayout.setVisibility(View.GONE);
		} else if (Utils.isNull(list.get(position).getScanResult())) {
			statusStr = context.getResources().getString(
					R.string.not_available);
			listItemHolder.scanBtnStatus.setTextColor(context.getResources()
					.getColor(R.color.mac_filter_detail_txt_2));
		}
		listItemHolder.scanBtnStatus.setText(statusStr);
		
		
		// Without a scan result the icon is set INVISIBLE rather than GONE, so it keeps its space
		// in the row.
		if (!Utils.isNull(list.get(position).getScanResult())) {
			listItemHolder.getSignalImgDevices.setVisibility(View.VISIBLE);
			// With numLevels 5 the level is 0 to 4; for example, level 3 on a secured network
			// selects securethree, and on an open network selects wifithree.
			currentSignal = WifiManager.calculateSignalLevel(
					list.get(position).getScanResult().level, numLevels);
			String mScanResultSecurity = Wifi.ConfigSec
					.getScanResultSecurity(list.get(position).getScanResult());
			boolean mIsOpenNetwork = Wifi.ConfigSec
					.isOpenNetwork(mScanResultSecurity);

			if (currentSignal == 0) {
				if (!mIsOpenNetwork)
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.securezero);
				else
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.wifizero);
			} else if (currentSignal == 1) {
				if (!mIsOpenNetwork)
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.secureone);
				else
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.wifione);
			} else if (currentSignal == 2) {
				if (!mIsOpenNetwork)
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.securesecond);
				else
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.wifitwo);
			} else if (currentSignal == 3) {
				if (!mIsOpenNetwork)
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.securethree);
				else
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.wifithree);
			} else if (currentSignal == 4) {
				if (!mIsOpenNetwork)
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.securefour);
				else
					listItemHolder.getSignalImgDevices
							.setBackgroundResource(R.drawable.wififour);
			}
		} else {
			listItemHolder.getSignalImgDevices.setVisibility(View.INVISIBLE);
		}
		

		// The listener is replaced on every bind so it captures this row's current position; the
		// dialog reads list.get(position) only when clicked.
		listItemHolder.dotsMenuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.app_name)
						.setItems(R.array.popup_values, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// which 0 is the first entry of R.array.popup_values; the
									// other entries do nothing.
									if (which == 0){
										// The MAC is read before list.remove, since after removal
										// position points at a different item. A stored value that
										// fails to parse raises JSONException, which is caught,
										// leaving both the list and prefs unchanged.
										JSONObject jsonObject = new JSONObject(prefs.getString("connected_devices", null));
										jsonObject.remove(list.get(position).getConnectedDevice().getMAC());
										list.remove(position);
										// commit writes synchronously, so the stored JSON already
										// matches the shortened list when notifyDataSetChanged
										// redraws.
										prefs.edit().putString("connected_devices", jsonObject.toString()).commit();
										notifyDataSetChanged();
									}
									
								} catch (JSONException e) {
								}
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});

		return row;
	}
	
	private SharedPreferences prefs = null;

	public void setObjects(List<GlobalDevInfoWithScanResult> objects) {
		this.list = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GlobalDevInfoWithScanResult getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes when an earlier item is removed.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	static class ListItemHolder {
		private TextView textView;
		private ImageView signalImg;
		private ImageView getSignalImgDevices;
		private TextView scan_btn_fw_name_ = null;
		private TextView scanBtnSSID = null;
		private TextView scanBtnStatus;
		private LinearLayout deicesHistoryLayout = null;
		private LinearLayout dotsMenuLayout;
		
	}

	private boolean fromDevicesHistory = false;
}
