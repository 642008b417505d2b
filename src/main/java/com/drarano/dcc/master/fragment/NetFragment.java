/*
 * Shows a two-item network menu, WAN and LAN, and pushes the matching fragment when one is tapped.
 * init must run before addItemOnNetList, because it finds the list view that the adapter and click
 * listener are attached to.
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

public class NetFragment extends BaseFragment {

    private ListView netListview;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.net_listview, container, false);
        init();
        addItemOnNetList();
        return view;
    }

    public void init() {
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.net));

        netListview = (ListView) view.findViewById(R.id.netList);
    }

    public void addItemOnNetList() {
        String[] netList = {res.getString(R.string.wan), res.getString(R.string.lan),};

        if (!Utils.isEmpty(netList)) {
            CustomSimpleListAdapter infoAdapter = new CustomSimpleListAdapter(mainActivity, netList);
            netListview.setAdapter(infoAdapter);
        }

        netListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Positions follow the array order above: 0 opens WAN and 1 opens LAN. The
                // fragment is pushed without checking what is already on top of the stack.
                if (position == 0) {
                    mainActivity.pushFragment(new WanMainFragment());
                } else if (position == 1) {
                    mainActivity.pushFragment(new LanFragment());
                }
            }
        });
    }
}
