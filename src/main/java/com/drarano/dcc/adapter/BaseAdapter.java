/*
 * Shows Wi-Fi scan results as rows with the network SSID and a signal icon chosen by strength and
 * by whether the network is open or secured. It keeps its own list field, and getCount, getItem
 * and getView all read that field, so setObjects can swap the whole result set and trigger a
 * redraw. Rows are recycled through a ListItemHolder stored as the view's tag.
 */
package com.drarano.dcc.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.wifi.scanner.Wifi;
import com.drarano.dcc.utils.DCCLog;

import java.util.List;

public class BaseAdapter extends ArrayAdapter<ScanResult> {

    /**
     * Backing data for getView, getCount and getItem; replaced as a whole by setObjects.
     */
    private List<ScanResult> list;
    private Context context;
    private int resourceId;
    /**
     * Number of buckets passed to calculateSignalLevel, which then yields 0 to 4, matching the
     * five icon pairs chosen in getView.
     */
    private int numLevels = 5;
    private int currentSignal;
    private boolean fromDevicesHistory = false;

    public BaseAdapter(Context context, int textViewResourceId,
                       List<ScanResult> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.list = objects;
    }

    public void setFromDevicesHistory(boolean fromDevicesHistory) {
        this.fromDevicesHistory = fromDevicesHistory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ListItemHolder bh;

        // The context must be an Activity or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        if (row == null) {
            bh = new ListItemHolder();
            row = inflater.inflate(resourceId, parent, false);
            bh.textView = (TextView) row.findViewById(R.id.base_text_id);
            bh.signalImg = (ImageView) row.findViewById(R.id.signal_wifi_image_id);

            bh.scan_btn_fw_name_ = (TextView) row.findViewById(R.id.scan_btn_fw_name_txt);
            bh.scanBtnSSID = (TextView) row.findViewById(R.id.scan_btn_ssid_txt);
            bh.scanBtnStatus = (TextView) row.findViewById(R.id.scan_btn_status_txt);

            bh.deicesHistoryLayout = (LinearLayout) row.findViewById(R.id.deices_history_layout);
            row.setTag(bh);
        } else {
            bh = (ListItemHolder) row.getTag();
        }
        //ssid
        DCCLog.appendLog("ssid "+list.get(position).SSID);
        // Set visible on every bind, whatever state the recycled row was left in.
        bh.textView.setVisibility(View.VISIBLE);
        bh.textView.setText(list.get(position).SSID);
        //signal level
        currentSignal = WifiManager.calculateSignalLevel(list.get(position).level, numLevels);
        // The security string from the scan result decides the icon family: open networks get the
        // wifi drawables, all others the secure drawables.
        String mScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(list.get(position));
        boolean mIsOpenNetwork = Wifi.ConfigSec.isOpenNetwork(mScanResultSecurity);

        // Each level from 0 to 4 selects one drawable; for example, level 3 on a secured network
        // shows securethree and on an open one wifithree.
        if (currentSignal == 0) {
            if (!mIsOpenNetwork) {
                bh.signalImg.setBackgroundResource(R.drawable.securezero);
            } else {
                bh.signalImg.setBackgroundResource(R.drawable.wifizero);
            }
        } else if (currentSignal == 1) {
            if (!mIsOpenNetwork) {
                bh.signalImg.setBackgroundResource(R.drawable.secureone);
            } else {
                bh.signalImg.setBackgroundResource(R.drawable.wifione);
            }
        } else if (currentSignal == 2) {
            if (!mIsOpenNetwork) {
                bh.signalImg.setBackgroundResource(R.drawable.securesecond);
            } else {
                bh.signalImg.setBackgroundResource(R.drawable.wifitwo);
            }
        } else if (currentSignal == 3) {
            if (!mIsOpenNetwork) {
                bh.signalImg.setBackgroundResource(R.drawable.securethree);
            } else {
                bh.signalImg.setBackgroundResource(R.drawable.wifithree);
            }
        } else if (currentSignal == 4) {
            if (!mIsOpenNetwork) {
                bh.signalImg.setBackgroundResource(R.drawable.securefour);
            } else {
                bh.signalImg.setBackgroundResource(R.drawable.wififour);
            }
        }
        return row;
    }

    static class ListItemHolder
    {
        private TextView textView;
        private ImageView signalImg;
        private TextView scan_btn_fw_name_ = null, scanBtnSSID = null;
        private TextView scanBtnStatus;
        private LinearLayout deicesHistoryLayout = null;
    }

    /**
     * Set objects to ArrayAdapter
     * @param objects the new list of scan results
     */
    public void setObjects(List<ScanResult> objects) {
        // Replaces the list the accessors read; notifyDataSetChanged makes the attached view ask
        // for the count and rows again.
        this.list = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts this adapter's own list, so the count follows the list last given to the
        // constructor or setObjects.
        return list.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id names a different result after setObjects
        // reorders the list.
        return position;
    }

}
