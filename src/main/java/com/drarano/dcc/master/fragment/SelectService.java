/*
 * Lists the service profiles handed in under "selected_provider" and starts configuration for the
 * one tapped. A tap first wipes VLAN and LAN port history from the fragment's arguments and from
 * VlanFragment's static field. It then shows a one-button message dialog when the profile has no
 * config or an unsupported link type. Otherwise it pushes WanPortStatus with a Service built from
 * the profile's config and JSON.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.ServicesAdapter;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

public class SelectService extends BaseFragment {

    private View view;
    private ServicesAdapter servicesAdapter;
    /**
     * Profiles received as arguments; list positions index straight into this list when a row is
     * tapped.
     */
    private ArrayList<Profile> services;
    private ListView listView;
    private LinearLayout backBtn;
    private LinearLayout nextBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.select_service, container, false);

        initView();
        initListeners();

        mainActivity.mainHeaderTxt.setText(res.getString(R.string.select_service));

        // Unchecked cast: the caller must put an ArrayList of Profile under this key, and
        // arguments must have been set.
        services = (ArrayList<Profile>) getArguments().getSerializable("selected_provider");
        servicesAdapter = new ServicesAdapter(mainActivity, R.layout.new_list_item, services);

        listView.setAdapter(servicesAdapter);

        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(android.R.id.list);
        backBtn = (LinearLayout) view.findViewById(R.id.service_back_btn);
        nextBtn = (LinearLayout) view.findViewById(R.id.service_next_btn);
    }

    private void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // History left from an earlier pick is cleared in both the arguments and the
                // static field before a new service is opened.
                Bundle bundles = getArguments();
                if (!Utils.isNull(bundles)) {
                    bundles.putSerializable("vlans", null);
                    bundles.putSerializable("lanports_history", null);
                }
                VlanFragment.lanportsHistory = null;

                // A profile with empty config is rejected before its link type is checked.
                if (Utils.isEmpty(services.get(position).getConfig())) {
                    buildMessageDialogDefault(res.getString(R.string.no_service));
                } else if (isSupportedService(services.get(position))) {
                    BaseFragment portsFragment = new WanPortStatus();
                    Service service = new Service();
                    service.setData(services.get(position).getConfig());
                    service.setJson(services.get(position).getProfileJson());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("service_data", service);
                    // WanPortStatus starts with step and count both at 0.
                    bundle.putInt("step", 0);
                    bundle.putInt("count", 0);
                    portsFragment.setArguments(bundle);
                    mainActivity.pushFragment(portsFragment);
                } else {
                    buildMessageDialogDefault(res.getString(R.string.settings_not_supported));
                }


            }
        });
    }

    /**
     * Reuses the firmware-update dialog layout as a plain message box: it has no title, Cancel is
     * hidden and OK dismisses it, while back presses and outside taps cannot close it.
     */
    private void buildMessageDialogDefault(String text) {
        Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancel.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Supported means a non-empty link type that is neither "ADSL" nor "3G". The comparison is
     * case-sensitive, so "ETH" and "adsl" pass while "" and "3G" fail.
     */
    boolean isSupportedService(Profile profile) {
        return !Utils.isEmpty(profile.getLinkType()) && (!profile.getLinkType().equals("ADSL") && !profile.getLinkType().equals("3G"));
    }
}
