/*
 * Shows a subset of Wi-Fi clients in a grid with the activity toolbar hidden, and tapping a cell
 * opens MacFilterDetailsFragment for that client. onCreateView restores fields from the arguments
 * first, so the grid and its click handler work whether the fragment came from the list
 * constructor or was recreated through the empty one.
 */
package com.drarano.dcc.master.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.DevicesGridviewAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WifiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The client lists and device name arrive through the constructor and are also kept in the arguments
 * so the fragment can be recreated; the non-default constructor is why the ValidFragment check is suppressed.
 */
@SuppressLint("ValidFragment")
public class GridViewFragment extends BaseFragment {

    View view;
    GridView gridView;
    DevicesGridviewAdapter gridAdapter;
    List<WifiClient> wifiClients;
    String deviceName;
    ArrayList<WifiClient> allWifiClients;

    public GridViewFragment() {
    }

    public GridViewFragment(List<WifiClient> wifiClients, ArrayList<WifiClient> allList, String deviceName) {
        this.wifiClients = wifiClients;
        this.deviceName = deviceName;
        allWifiClients = allList;
        Bundle args = new Bundle();
        // The List is copied into an ArrayList because the List interface is not Serializable;
        // allList is already an ArrayList and is stored as is.
        args.putSerializable("wifi_clients", new ArrayList<WifiClient>(wifiClients));
        args.putSerializable("all_wifi_clients", allList);
        args.putString("device_name", deviceName);
        setArguments(args);
    }

    @SuppressWarnings("unchecked")
    private void restoreFromArguments() {
        Bundle args = getArguments();
        // Restores only when wifiClients is still null, which happens after recreation through the
        // empty constructor; with no arguments the fields stay null.
        if (wifiClients == null && args != null) {
            wifiClients = (List<WifiClient>) args.getSerializable("wifi_clients");
            allWifiClients = (ArrayList<WifiClient>) args.getSerializable("all_wifi_clients");
            deviceName = args.getString("device_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreFromArguments();
        // Hides the shared activity toolbar; nothing in this fragment shows it again.
        mainActivity.toolbar.setVisibility(View.GONE);

        view = inflater.inflate(R.layout.grid_layout, container, false);
        gridView = (GridView) view.findViewById(R.id.wifi_clients_grid);

        gridAdapter = new DevicesGridviewAdapter(mainActivity, R.layout.wifi_clients_grid_item, wifiClients);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            onGridItemClick((GridView) arg0, arg1, arg2, arg3);
            }
        });

        return view;
    }

    /**
     * position indexes wifiClients, the subset shown in the grid, while the outgoing
     * "wifi_clients" key carries the full allWifiClients list rather than that subset.
     */
    public void onGridItemClick(GridView g, View v, int position, long id) {
        MacFilterDetailsFragment mfdf = new MacFilterDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName);
        bundle.putSerializable("selected_client", wifiClients.get(position));
        bundle.putSerializable("wifi_clients", allWifiClients);
        mfdf.setArguments(bundle);
        mainActivity.pushFragment(mfdf);
    }
}
