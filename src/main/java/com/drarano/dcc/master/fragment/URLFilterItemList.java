/*
 * onCreateView inflates the layout, then initView finds the ListView and sets the header,
 * initListeners wires the clicks, and only then is the two-label adapter attached. initView must
 * run after the inflate, since it searches the inflated view, and before initListeners, which uses
 * listView. Each tap builds a new fragment and hands it to mainActivity.pushFragment.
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

/**
 * Two-entry menu of the URL filter (drawer key url_filter): its configuration (on/off and type)
 * and its list of addresses.
 */
public class URLFilterItemList extends BaseFragment {

    /**
     * Held so initView can search the inflated layout.
     */
    private View view;
    private ListView listView;
    CustomSimpleListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Made visible each time the view is built, whatever state an earlier screen left it in.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.wifi_settings_list, container, false);

        initView();
        initListeners();
        // Labels come from resources, so they follow the device language.
        String[] values = new String[]{res.getString(R.string.url_configuration), res.getString(R.string.url_addresses)};
        listAdapter = new CustomSimpleListAdapter(mainActivity, values);
        listView.setAdapter(listAdapter);
        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.list);
        mainActivity.mainHeaderTxt.setText(R.string.url_filter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the values array built in onCreateView.
                if (position == 0) {
                    mainActivity.pushFragment(new URLConfigurationFragment());
                } else if (position == 1) {
                    mainActivity.pushFragment(new URLAddressesFragment());
                }
            }
        });
    }
}
