/*
 * Shows a two-item menu and opens the screen the user picks. The is_from_info argument switches it
 * between Wi-Fi settings (basic and security) and information (device and network), and the header
 * text and the click targets both follow that flag.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.CustomSimpleListAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

import java.util.List;

public class WifiSettingsList extends BaseFragment {

    private View view;
    private ListView listView;
    List <String> wifiSettingsList;
    CustomSimpleListAdapter listAdapter;
    boolean isFromInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity.toolbar.setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.wifi_settings_list, container, false);
        // Read before initView, which picks the header from isFromInfo.
        if(!Utils.isNull(getArguments())){
            isFromInfo = getArguments().getBoolean("is_from_info");
        }

        initView();
        initListeners();
        String[] values ;
        // The item order here must match the positions handled in the click listener.
        if(!isFromInfo){
            values = new String[]{res.getString(R.string.wifi_basic_settings), res.getString(R.string.wifi_security_settings)};
        }else {
            values = new String[]{res.getString(R.string.dev_info), res.getString(R.string.net_info)};
        }
        listAdapter = new CustomSimpleListAdapter(mainActivity, values);
        listView.setAdapter(listAdapter);
        return view;
    }

    private void initView(){
        listView = (ListView)view.findViewById(R.id.list);
        if(!isFromInfo){
            mainActivity.mainHeaderTxt.setText(R.string.wifi);
        }else {
            mainActivity.mainHeaderTxt.setText(R.string.info);
        }
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first label and position 1 the second; other positions do
                // nothing. Security settings open with no arguments, so WifiSecurityFragment
                // starts in its 2.4 GHz mode.
                if(position == 0){
                    if(!isFromInfo) {
                        mainActivity.pushFragment(new WifiBasic());
                    }else {
                        mainActivity.pushFragment(new DeviceInfoFragment());
                    }
                }else if(position == 1){
                    if(!isFromInfo) {
                        mainActivity.pushFragment(new WifiSecurityFragment());
                    }else {
                        mainActivity.pushFragment(new NetworkInfoFragment());
                    }
                }
            }
        });

    }
}
