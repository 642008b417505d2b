/*
 * Tab page listing the IPv6 filter rules handed in by IpFiltersListFragment. The list, IPv6 flag
 * and shared delete button with its label come through the constructor, and onCreateView inflates
 * the layout and binds them to an IpFiltersAdapter.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.IpFiltersAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.IPInfoObjectForFilter;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

public class Ipv6 extends BaseFragment {

    CardView ipv6ListCardview;
    View view;
    public ListView ipv6ListView;

    ArrayList<IPInfoObjectForFilter> clientsList;

    boolean hasIpv6;
    LinearLayout deleteBtn;
    TextView deleteTxt;

    /**
     * Empty constructor kept for the framework; a fragment created through it has no list, flag or
     * buttons set.
     */
    public Ipv6() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ipv6_list_layout, container, false);
        initView();

        return view;
    }

    public Ipv6(ArrayList<IPInfoObjectForFilter> clientsList, boolean hasIpv6, LinearLayout deleteBtn,
                TextView deleteTxt) {
        this.clientsList = clientsList;
        this.hasIpv6 = hasIpv6;
        this.deleteBtn = deleteBtn;
        this.deleteTxt = deleteTxt;
    }

    private void initView() {
        ipv6ListView = (ListView) view.findViewById(R.id.ipv6_list);
        ipv6ListCardview = (CardView) view.findViewById(R.id.ipv6_list_cardview);

        // The card is made visible and the adapter set only when there are IPv6 rules to show.
        if (!Utils.isEmpty(clientsList)) {
            ipv6ListCardview.setVisibility(View.VISIBLE);
            // Rows share the parent screen's delete button and label through the adapter, so
            // checking a row here affects the same controls as the Ipv4 tab.
            IpFiltersAdapter adapter = new IpFiltersAdapter(mainActivity, R.layout.ip_filters_item, clientsList,
                    res, hasIpv6, deleteBtn, deleteTxt);
            ipv6ListView.setAdapter(adapter);
        }
    }
}
