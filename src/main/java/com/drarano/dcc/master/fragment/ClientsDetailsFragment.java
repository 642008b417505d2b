/*
 * Shows the flags, IP address, MAC and interface of one client taken from the clients argument.
 * onCreateView binds the four text views before setViewValues fills them, so those calls must stay
 * in that order.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Clients;
import com.drarano.dcc.utils.Utils;

public class ClientsDetailsFragment extends BaseFragment {

    private View view;
    Bundle bundle;
    Clients clients;
    private TextView flagsTW;
    private TextView ipTW;
    private TextView macTW;
    private TextView ifaceTW;
    private TextView mainHeaderTxt;
    private String flagsText;
    private String ipText;
    private String macText;
    private String ifaceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.status_clients, container, false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.clients));
        initView();
        setViewValues();
        return view;
    }

    private void initView() {
        flagsTW = (TextView) view.findViewById(R.id.clients_flags_txt);
        ipTW = (TextView) view.findViewById(R.id.clients_ip_txt);
        macTW = (TextView) view.findViewById(R.id.clients_mac_txt);
        ifaceTW = (TextView) view.findViewById(R.id.clients_iface_txt);
    }

    /**
     * Needs a Clients object under the clients key. Any field that Utils.isEmpty reports as empty
     * leaves its text view with the text set in the layout.
     */
    private void setViewValues() {
        bundle = getArguments();
        clients = (Clients) bundle.getSerializable("clients");
        flagsText = clients.getFlags();
        ipText = clients.getIpAddress();
        macText = clients.getMac();
        ifaceText = clients.getIface();

        if (!Utils.isEmpty(flagsText))
            flagsTW.setText(flagsText);
        if (!Utils.isEmpty(ipText))
            ipTW.setText(ipText);

        if (!Utils.isEmpty(macText))
            macTW.setText(macText);
        if (!Utils.isEmpty(ifaceText))
            ifaceTW.setText(ifaceText);
    }

}
