/*
 * Shows the IPsec enable switch and one tunnel row, loading both from the device in the
 * background. LoadView parses request 192 through IPSecParser and reads request 1 for WAN
 * interfaces. It shows the state first and attaches the switch listener only afterwards. Each
 * later switch change runs Enabling, and the two click handlers push AddIPsecFragment with the
 * ifaces list and either null or the loaded data.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.IPsecData;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.parser.IPSecParser;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPsec settings screen: the enable switch and the router's (first) tunnel. The add button opens
 * AddIPsecFragment empty, the tunnel row opens it with the tunnel.
 */
public class IPsecFragment extends BaseFragment {
    private View view;
    SwitchCompat enableSwitchCompat;
    CardView addTunnelCardView;
    Button addTunnelBtn;
    TextView tunnelTxt;
    /**
     * Set by LoadView once loading ends; while it is null, the tunnel row opens AddIPsecFragment
     * with null, just as the add button does.
     */
    IPsecData iPsecData;
    /** The router's WAN interfaces (id 1), which a tunnel can use. */
    ArrayList<String> ifaces = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ipsec_layout, container, false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.ipsec));
        // Views are bound first because initListeners and LoadView both use them.
        initView();
        initListeners();
        new LoadView().execute();
        return view;
    }

    public void initView(){
        enableSwitchCompat = (SwitchCompat)view.findViewById(R.id.enable_ipsec);
        addTunnelCardView = (CardView)view.findViewById(R.id.add_tunnel_cardview);
        addTunnelBtn = (Button)view.findViewById(R.id.add_tunnel_btn);
        tunnelTxt = (TextView)view.findViewById(R.id.ipsec_tunnel_txt);
    }

    private void initListeners(){
        addTunnelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ifaces is read at click time, so the list passed is whatever LoadView has built
                // by then.
                mainActivity.pushFragment(new AddIPsecFragment(null, ifaces));
            }
        });
        tunnelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.pushFragment(new AddIPsecFragment(iPsecData, ifaces));
            }
        });

    }


    class LoadView extends AsyncTask<Void, Void, Void>{

        String response;
        /**
         * Shadows the fragment field; onPostExecute copies it across on the UI thread.
         */
        IPsecData iPsecData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            response = dcc.readFromDaemon(username, password, ipAddress, 192);
            if(!Utils.isEmpty(response)){
                // An empty response leaves iPsecData null, so the switch and tunnel row keep their
                // layout state.
                iPsecData = IPSecParser.parse(response);
            }
            // A new list replaces the old one before it is filled, so each load starts empty.
            ifaces = new ArrayList<>();
            String ifacesJson = dcc.readFromDaemon(username, password, ipAddress, 1);
            try {
                // Keeps the keys of iface_names whose entry has is_wan set to true; optBoolean
                // gives false when the flag is absent. For
                // {"iface_names":{"eth0":{"is_wan":true},"br0":{}}} only eth0 is kept. A JSON
                // error is printed and the names found so far are kept.
                JSONObject names = new JSONObject(ifacesJson).getJSONObject("iface_names");
                for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                    String iface = it.next();
                    if (names.getJSONObject(iface).optBoolean("is_wan")) {
                        ifaces.add(iface);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            IPsecFragment.this.iPsecData = iPsecData;
            if (iPsecData != null) {
                enableSwitchCompat.setChecked(iPsecData.isEnabled());
                // An empty peer shows the dynamic IPsec label instead of an address.
                tunnelTxt.setText(Utils.isEmpty(iPsecData.getPeer()) ? res.getString(R.string.dynamic_ipsec) : iPsecData.getPeer());
                tunnelTxt.setVisibility(View.VISIBLE);
            }
            // Attached after the state is shown, so that only the user's change is written.
            enableSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    new Enabling(isChecked).execute();
                }
            });
        }
    }

    /**
     * Writes the enable switch (request 192) and saves.
     */
    class Enabling extends AsyncTask<Void, Void, Void> {
        boolean enable;

        Enabling(boolean enable) {
            this.enable = enable;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With enable false the body is {"ipsec":{"enable":false}}; neither call's result is
            // checked and nothing is shown afterwards.
            dcc.writeToDaemonEx(username, password, ipAddress, 192, "{\"ipsec\":{\"enable\":" + enable + "}}");
            dcc.CallRPCSimple(20);
            return null;
        }
    }
}
