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

import com.drarano.dcc.R;
import com.drarano.dcc.data.IPsecData;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.parser.IPSecParser;
import com.drarano.dcc.utils.Utils;

/**
 * IPsec settings screen. The add button opens AddIPsecFragment.
 */
public class IPsecFragment extends BaseFragment {
    private View view;
    SwitchCompat enableSwitchCompat;
    CardView addTunnelCardView;
    Button addTunnelBtn;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ipsec_layout, container, false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.ipsec));
        initView();
        initListeners();
        return view;
    }

    public void initView(){
        enableSwitchCompat = (SwitchCompat)view.findViewById(R.id.enable_ipsec);
        addTunnelCardView = (CardView)view.findViewById(R.id.add_tunnel_cardview);
        addTunnelBtn = (Button)view.findViewById(R.id.add_tunnel_btn);
    }

    private void initListeners(){
        addTunnelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.pushFragment(new AddIPsecFragment());
            }
        });

    }


    /**
     * Reads the IPsec settings (request 192) off the main thread.
     */
    class LoadView extends AsyncTask<Void, Void, Void>{

        String response;
        IPsecData iPsecData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            response = dcc.readFromDaemon(username, password, ipAddress, 192);
            // The parser runs only on a non-empty reply, so iPsecData stays null when the device
            // returns nothing.
            if(!Utils.isEmpty(response)){
                iPsecData = IPSecParser.parse(response);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
