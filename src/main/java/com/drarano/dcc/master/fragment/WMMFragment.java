/*
 * Shows the device's WMM setting and lets the user turn it on or off. onCreateView binds one
 * shared four-row adapter to both lists and starts LoadView. LoadView reads config block 111 from
 * the daemon in the background, parses the WmmCapable flag and the "ap" and "sta" arrays into
 * WMMData lists, then shows the flag in the switch and the card visibility. When the user taps the
 * switch, wmmCapable is updated and WriteConfigProcess runs: it rereads block 111, writes it back
 * with the new flag, reconnects to the current Wi-Fi and calls RPC 20. Tapping a list row opens a
 * details fragment for that row's entry.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.CustomSimpleListAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.custom.widget.NonScrollListView;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WMMData;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMMFragment extends BaseFragment {
    private View view;
    //UI
    private SwitchCompat enableWMM;
    private NonScrollListView accessPointListView,stationListView;
    private CardView accessPointCardView,stationCardView;
    //Object
    private boolean wmmCapable;
    /**
     * Both lists stay null until LoadView parses a response, and stay null if their key is
     * missing, so the click listeners must check for null before indexing.
     */
    private List<WMMData> apList,stationList;
    /**
     * Holds the four access-category labels; a row's index is the index passed on as "pos" and
     * used to look up apList or stationList.
     */
    private String[] list;
    private CustomSimpleListAdapter listAdapter;
    private String setupConfig1,setupConfig2;






    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wmm_layout, container, false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.wmm));
        initView();
        initListeners();
        // The order is background, best effort, video, voice. Both list views share this one
        // adapter, so each always shows these four rows, whatever the device returned.
        list = new String[] { res.getString(R.string.background),res.getString(R.string.best_effort),res.getString(R.string.video),res.getString(R.string.voice)};
        listAdapter = new CustomSimpleListAdapter(mainActivity,list);
        accessPointListView.setAdapter(listAdapter);
        stationListView.setAdapter(listAdapter);
        // The listeners are already attached at this point, so the programmatic setChecked in
        // LoadView.onPostExecute reaches the switch listener and is filtered there by the
        // isPressed guard.
        new LoadView().execute();
        return view;
    }

    //===============================================
    //===============================================
    //================INIT VIEW METHOD===============
    //===============================================
    //===============================================
    public void initView(){
        enableWMM = view.findViewById(R.id.wmm_enable_check);
        accessPointListView = view.findViewById(R.id.wmm_ap_listview);
        stationListView = view.findViewById(R.id.wmm_station_listview);
        accessPointCardView = view.findViewById(R.id.wmm_ap_cardview);
        stationCardView = view.findViewById(R.id.wmm_station_cardview);
    }

    //===============================================
    //===============================================
    //=============INIT LISTENER METHOD==============
    //===============================================
    //===============================================
    public void initListeners(){
        //===============================================
        //                WMM ENABLE SWITCH
        //===============================================
        enableWMM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked called from LoadView also fires this listener. Without the isPressed
                // check, loading a WMM-enabled device would immediately start a write back to it.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        wmmCapable = true;
                        accessPointCardView.setVisibility(View.VISIBLE);
                        stationCardView.setVisibility(View.VISIBLE);
                        // wmmCapable is set before execute, because createWmmEnableConfig reads
                        // this field on the background thread to build the value it writes.
                        new WriteConfigProcess().execute();
                    } else {
                        wmmCapable = false;
                        accessPointCardView.setVisibility(View.GONE);
                        stationCardView.setVisibility(View.GONE);
                        new WriteConfigProcess().execute();
                    }
                }
            }
        });
        //========================================================
        //             ACCESS_POINT_LIST CLICK LISTENER
        //========================================================
        accessPointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is null if the load failed or the key was absent, and it can hold fewer
                // than four entries. For example, with two "ap" entries, tapping row 3 does
                // nothing.
                if (apList == null || position >= apList.size()) {
                    return;
                }
                WMMDetailsFragment wmmDetailsFragment = new WMMDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mode", "ap");
                bundle.putInt("pos", position);
                // The position indexes straight into apList, so a row with no entry in the
                // device's "ap" array opens nothing.
                bundle.putSerializable("item_data", (Serializable) apList.get(position));
                wmmDetailsFragment.setArguments(bundle);
                mainActivity.pushFragment(wmmDetailsFragment);
            }
        });
        //========================================================
        //             STATION_LIST CLICK LISTENER
        //========================================================
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stationList == null || position >= stationList.size()) {
                    return;
                }
                WMMDetailsFragment wmmDetailsFragment = new WMMDetailsFragment();
                Bundle bundle = new Bundle();
                // "sta" tells the details fragment that the entry comes from stationList rather
                // than apList; otherwise the bundle matches the access-point case.
                bundle.putString("mode", "sta");
                bundle.putInt("pos", position);
                bundle.putSerializable("item_data", (Serializable) stationList.get(position));
                wmmDetailsFragment.setArguments(bundle);
                mainActivity.pushFragment(wmmDetailsFragment);
            }
        });
    }

    /**
     * Runs on the LoadView background thread. If "WmmCapable" is missing or not a boolean,
     * getBoolean throws and the outer catch leaves both lists unchanged. Each array is parsed in
     * its own try, so a missing "ap" still lets "sta" load.
     */
    private void initLists(String deviceRes){
        try {
            JSONObject jsonObject = new JSONObject(deviceRes);
            wmmCapable = jsonObject.getBoolean("WmmCapable");
            try{
                JSONArray apJsonArray = jsonObject.getJSONArray("ap");
                this.apList = parseDevRes(apJsonArray);
            }catch (JSONException e){}
            try{
                JSONArray apJsonArray = jsonObject.getJSONArray("sta");
                this.stationList = parseDevRes(apJsonArray);
            }catch (JSONException e){}
            jsonObject.getJSONArray("sta");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each array element into one WMMData. Every field is read in its own try, so a missing
     * or non-integer key leaves that setter uncalled. For example, {"aifsn":2,"acm":1} sets only
     * AIFSN 2 and ACM true. An element that is not an object throws to the outer catch, which ends
     * the loop and returns the entries already built.
     */
    private List<WMMData> parseDevRes(JSONArray jsonArray){
        List<WMMData> wmmDataList = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++) {
                WMMData wmmData = new WMMData();
                JSONObject apJsonObject1 = jsonArray.getJSONObject(i);
                try {
                    int aifsn = apJsonObject1.getInt("aifsn");
                    wmmData.setAIFSN(aifsn);
                }catch (JSONException e){}
                try {
                    int cwmin = apJsonObject1.getInt("cwmin");
                    wmmData.setCWMin(cwmin);
                }catch (JSONException e){}
                try {
                    int cwmax = apJsonObject1.getInt("cwmax");
                    wmmData.setCWMax(cwmax);
                }catch (JSONException e){}
                try {
                    int txop = apJsonObject1.getInt("txop");
                    wmmData.setTXOP(txop);
                }catch (JSONException e){}
                try {
                    int acm = apJsonObject1.getInt("acm");
                    // Any nonzero integer counts as true, so acm 2 gives true and only 0 gives
                    // false; the same rule applies to ack below.
                    wmmData.setACM(acm == 0?false:true);
                }catch (JSONException e){}
                try {
                    int ack = apJsonObject1.getInt("ack");
                    wmmData.setACK(ack == 0?false:true);
                }catch (JSONException e){}
                wmmDataList.add(wmmData);
            }
        } catch (JSONException e) {}
        return wmmDataList;
    }
    /**
     * Changes only the WmmCapable key of the freshly read config and keeps every other key as the
     * device sent it. Returns null if devRes does not parse as JSON, and that null is what gets
     * passed on to writeToDaemonEx.
     */
    private String createWmmEnableConfig(String devRes){
        String wmmConfig = null;
        try {
            JSONObject jsonObject = new JSONObject(devRes);
            jsonObject.put("WmmCapable",wmmCapable);
            wmmConfig = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wmmConfig;
    }
    private void createSetupConfigs(String wifiRes){
        try {
            JSONObject jsonObject = new JSONObject(wifiRes);
            int mbssidCur = jsonObject.getInt("mbssidCur");
            setupConfig1 = "\"mbssidCur\":"+mbssidCur+",\"wifiReboot\":false";
            JSONObject mbssidObject = jsonObject.getJSONArray("mbssid").getJSONObject(0);
            String ssid = mbssidObject.getString("SSID");
            String maxStaNum = mbssidObject.getString("MaxStaNum");
            int bwRestrict = mbssidObject.getInt("BwRestrict");
            boolean hideSSID = mbssidObject.getBoolean("HideSSID");
            boolean wifiBroadcast = mbssidObject.getBoolean("WifiBroadcast");
            boolean isolation = mbssidObject.getBoolean("Isolation");
            setupConfig2 = "\"mbssid\":[{"+
                    "\"SSID\":\""+ssid+"\""+
                    ",\"MaxStaNum\":\""+maxStaNum+"\""+
                    ",\"BwRestrict\":"+bwRestrict+""+
                    ",\"HideSSID\":"+hideSSID+""+
                    ",\"WifiBroadcast\":"+wifiBroadcast+""+
                    ",\"Isolation\":"+isolation+""+
                    "}]";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //===============================================
    //===============================================
    //============CONFIG LOADER TASK=================
    //===============================================
    //===============================================
    class LoadView extends AsyncTask<Void, Void, Void> {
        /**
         * Raw response text; it is checked for emptiness in both doInBackground and onPostExecute.
         */
        private String deviceResInTask;
        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Not cancelable, so the user cannot touch the screen until onPostExecute dismisses
            // the dialog.
            loadingProgress.setCancelable(false);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Block 111 is the same block WriteConfigProcess reads and writes, so both tasks work
            // on one config object.
            deviceResInTask = dcc.readFromDaemon(username, password, ipAddress, 111);
            if (!Utils.isEmpty(deviceResInTask)) {
                // The fields set here are read in onPostExecute on the UI thread; AsyncTask runs
                // onPostExecute only after doInBackground has returned.
                initLists(deviceResInTask);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgress.dismiss();
            // An empty response means nothing was parsed, so the switch and cards keep their
            // inflated state and only the dialog appears.
            if (Utils.isEmpty(deviceResInTask)) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }else{
                //===========================================================
                //                    ENABLE OR DISABLE WMM
                //===========================================================
                if(wmmCapable){
                    enableWMM.setChecked(true);
                    accessPointCardView.setVisibility(View.VISIBLE);
                    stationCardView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //===============================================
    //===============================================
    //=============CONFIG WRITER TASK================
    //===============================================
    //===============================================
    class WriteConfigProcess extends AsyncTask<Void, Void, Void> {
        /**
         * The read response from this run; it is the base for the config that gets written back.
         */
        private String deviceResInTask;
        private String wifiRes;
        private CustomProgressDialog loadingProgress = null;
        /**
         * Stays false unless a reconnect is attempted and succeeds, so an empty read also ends in
         * the no-connection dialog.
         */
        private boolean connStatus;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(false);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rereads rather than reusing LoadView's response, so the write is built on the
            // device's current config with only WmmCapable changed.
            deviceResInTask = dcc.readFromDaemon(username, password, ipAddress, 111);
            if (!Utils.isEmpty(deviceResInTask)) {
                String writeConfigStr = createWmmEnableConfig(deviceResInTask);
                dcc.writeToDaemonEx(username, password, ipAddress, 111, writeConfigStr);

                //===============================================
                //============SEND CONNECTION REQUEST============
                //===============================================
                try {
                    // Waits 2000 ms after the write before reconnecting. An interrupt only prints
                    // the trace and the steps continue.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // currentSSID and mainActivity come from the base fragment; the connector tries to
                // rejoin that network.
                WIFIConnector wifiConnector = new WIFIConnector(mainActivity,currentSSID);
                connStatus = wifiConnector.connectToConfiguredWiFi();
                if(connStatus){
                    // RPC 20 is sent only after the reconnect succeeded; if it fails, the write
                    // stays in place but this call is skipped.
                    dcc.CallRPCSimple(20);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgress.dismiss();
            // The dialog covers both an empty read and a failed reconnect, because connStatus
            // keeps its default of false when the read returned nothing.
            if (!connStatus) {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }
}
