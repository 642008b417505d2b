/*
 * Shows the UPnP IGD screen: a switch for turning UPnP on and off and, when it is on, a card
 * listing the current port mappings. On creation LoadView reads the mapping list (daemon entry
 * 194) and the settings (entry 66) off the UI thread, then fills the card and sets the switch.
 * After that load, toggling the switch flips isEnabled and runs ChangeSettingsTask, which writes
 * the flag built by getSetupJson, issues RPC 20 and, when enabling, rereads the list. Both tasks
 * share baseList and isEnabled: getUPnPList and isEnabledUPnP fill them in the background, and
 * onPostExecute reads them on the UI thread.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.UPnPAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.BaseListItem;
import com.drarano.dcc.data.UPnPData;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UPnPIGDFragment extends BaseFragment{
    private View view;

    SwitchCompat switchCompat;
    RecyclerView upnpRecyclerView;
    CardView cardView;
    List<BaseListItem> baseList;

    UPnPAdapter uPnPAdapter;
    /**
     * Only isInLoadView starts true; isEnabled starts false. isInLoadView stays true until
     * LoadView has finished, so the switch listener ignores changes made while the loaded state is
     * being applied.
     */
    boolean isEnabled,isInLoadView = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.upnp_igd_layout,container,false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.upnp_igd));

        initView();

        // Runs after initView so the switch, its listener and the card all exist when LoadView's
        // onPostExecute touches them.
        new LoadView().execute();
        return view;
    }

    private void initView() {

        switchCompat = (SwitchCompat)view.findViewById(R.id.enable_upnp);
        upnpRecyclerView = (RecyclerView)view.findViewById(R.id.upnp_igd_listview);
        cardView = (CardView) view.findViewById(R.id.upnp_cardview);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips any change made while the initial load is still pending, including the
                // setChecked(true) done by LoadView.
                if (!isInLoadView) {
                    // The new state comes from inverting isEnabled, not from isChecked;
                    // ChangeSettingsTask then writes that inverted value.
                    if (isEnabled) {
                        isEnabled = false;
                        cardView.setVisibility(View.VISIBLE);
                    } else {
                        isEnabled = true;
                    }
                    new ChangeSettingsTask().execute();
                }
            }
        });
    }

    /**
     * parse the upnp list read from daemon
     */
    private void getUPnPList(String response){
        // An empty response leaves baseList unchanged, so the adapter is later built on whatever
        // list was there before.
        if(!Utils.isEmpty(response)){
            // A fresh list replaces the previous one. It is created before parsing starts, so a
            // JSONException partway through keeps the entries already added.
            baseList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i=0; i<jsonArray.length(); i++){
                    UPnPData uPnPData = new UPnPData();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each field is read in its own try block, so a missing or bad key leaves only
                    // that field unset and the rest of the entry is still built and added.
                    try {
                        String protocol = jsonObject.getString("protocol");
                        uPnPData.setProtocol(protocol);
                    } catch (Exception e) {
                    }

                    try {
                        String ext_port = jsonObject.getString("ext_port");
                        uPnPData.setExt_port(ext_port);
                    } catch (Exception e) {
                    }

                    try {
                        String addr = jsonObject.getString("addr");
                        uPnPData.setAddr(addr);
                    } catch (Exception e) {
                    }

                    try {
                        String port = jsonObject.getString("port");
                        uPnPData.setPort(port);
                    } catch (Exception e) {
                    }

                    try {
                        String timestamp = jsonObject.getString("timestamp");
                        uPnPData.setTimestamp(timestamp);
                    } catch (Exception e) {
                    }

                    try {
                        String descr = jsonObject.getString("descr");
                        uPnPData.setDescr(descr);
                    } catch (Exception e) {
                    }

                    BaseListItem baseListItem = new BaseListItem();
                    baseListItem.setTitle(uPnPData.getDescr()+" ("+uPnPData.getProtocol()+")");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(uPnPData.getAddr()).append(" (")
                            .append(uPnPData.getPort()).append(":")
                            .append(uPnPData.getExt_port()).append(")");
                    baseListItem.setShort_description(stringBuilder.toString());

                    baseList.add(baseListItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * read whether upnp is enabled from the settings
     */
    private void isEnabledUPnP(String response){
        try {
            // Expects an object holding an "upnp" object with a boolean "enable". If parsing
            // fails, isEnabled keeps its current value.
            JSONObject jsonObject = new JSONObject(response).getJSONObject("upnp");
            isEnabled = jsonObject.getBoolean("enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * change settings of upnp (enable or disable)
     */
    class ChangeSettingsTask extends AsyncTask <Void, Void, Void> {

        private CustomProgressDialog loadingProgress = null;
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.saving));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Writes the flag as left by the switch listener, then issues RPC 20 only after the
            // write.
            json = getSetupJson();
            dcc.writeToDaemonEx(username,password,ipAddress,66,json);
            dcc.callRpcSimple(username,password,ipAddress,20);
            // The list is reread only when enabling. On disable, baseList keeps its older
            // contents, which onPostExecute does not show.
            if(isEnabled){
                String response = dcc.readFromDaemon(username,password,ipAddress,194);
                getUPnPList(response);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgress.dismiss();

            // A new layout manager and adapter are set each time. They are built on whatever
            // baseList holds after doInBackground.
            if(isEnabled){
                cardView.setVisibility(View.VISIBLE);
                upnpRecyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                upnpRecyclerView.setLayoutManager(linearLayoutManager);

                uPnPAdapter = new UPnPAdapter(baseList, mainActivity,R.layout.upnp_list_item);
                upnpRecyclerView.setAdapter(uPnPAdapter);
            }else
                cardView.setVisibility(View.GONE);

        }
    }

    class LoadView extends AsyncTask<Void, Void, Void>{
        String response, enableResponse;
        @Override
        protected Void doInBackground(Void... params) {
            // Both reads happen before the check, so the list is fetched even when the settings
            // read comes back empty.
            response = dcc.readFromDaemon(username,password,ipAddress,194);
            enableResponse = dcc.readFromDaemon(username,password,ipAddress,66);

            // An empty settings response is treated as no connection: nothing is parsed, and
            // onPostExecute shows the no-connection dialog instead.
            if(!Utils.isEmpty(enableResponse)){
                getUPnPList(response);
                isEnabledUPnP(enableResponse);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!Utils.isEmpty(enableResponse)){
                if(isEnabled){
                    cardView.setVisibility(View.VISIBLE);
                    upnpRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    upnpRecyclerView.setLayoutManager(linearLayoutManager);

                    uPnPAdapter = new UPnPAdapter(baseList,mainActivity,R.layout.upnp_list_item);
                    upnpRecyclerView.setAdapter(uPnPAdapter);
                    // Checking the switch here fires its listener. The listener returns early
                    // because isInLoadView is only cleared on the line below.
                    switchCompat.setChecked(true);
                }
            }else{
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device),mainActivity);
            }
            // From here on, switch changes are written to the daemon.
            isInLoadView = false;
        }
    }

    /**
     * Returns {"enable":true} or {"enable":false}, according to isEnabled.
     */
    private String getSetupJson(){
        String json ="";
        if(isEnabled){
            json = "{"+
                    "\"enable\":"+"true"+
                    "}";
        }else{
            json = "{"+
                    "\"enable\":"+"false"+
                    "}";

        }

        return json;
    }
}
