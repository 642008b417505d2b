/*
 * Lets the user pick an upstream Wi-Fi network reported by the device and apply it as the device's
 * client uplink, with the device mode taken from the "router_mode_for_info" argument. onCreateView
 * reads the arguments and wires the views, then LoadView fetches the network list, parses it into
 * networksList and installs the adapter and item-click listener. Picking an item fills the SSID
 * and BSSID fields, enables save and shows the password field only for PSK networks. Save
 * validates the key and runs Saving, at once for "wisp" or after a confirmation dialog otherwise.
 * Saving either writes the mode and config to the device and reboots it, or, in the master flow,
 * stores them in the shared bundle and pushes the next setup fragment.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.ExtenderNetworksListAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.NetworkItemForExtender;
import com.drarano.dcc.process.Rebooting;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.InitWiFiJsons;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtenderWifiMethodFragment extends BaseFragment {

    View view;
    LinearLayout saveBtn;
    EditText ssidEdit;
    EditText bssidEdit;
    EditText pskKeyEdit;
    TextInputLayout pskKeyTi;
    ExtenderNetworksListAdapter adapter;
    ListView connsListView;
    ArrayList<NetworkItemForExtender> networksList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until a list item is clicked; the save button stays disabled until then, so the save
     * handler can call getSec() on it.
     */
    NetworkItemForExtender selectedNetwork;
    TextView saveBtnTxt;
    /**
     * Compared with "wisp" and "client"; any other value takes the third branch in Saving (AP mode
     * with LAN and Wi-Fi steps).
     */
    String whichModeChecked;
    /**
     * The same arguments object is handed to the next fragment in the master flow, so values put
     * into it travel onward.
     */
    Bundle bundle;
    boolean isFromMaster;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.extender_wifi_method_layout, container, false);
        bundle = getArguments();
        // Arguments are required here because getArguments() is dereferenced without a null check.
        whichModeChecked = bundle.getString("router_mode_for_info");
        isFromMaster = bundle.getBoolean("is_from_master");

        initView();
        initListeners();
        // Created before LoadView runs, since its onPostExecute clears and refills this list.
        networksList = new ArrayList<>();
        new LoadView(true).execute();

        return view;
    }

    private void initListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reload shows only the refresh spinner instead of the blocking loading
                // dialog.
                new LoadView(false).execute();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty for networks without PSK and is then written as an empty quoted key.
                String pskKey = "";
                if (selectedNetwork.getSec().contains("PSK")){
                    // The untrimmed and then the trimmed text are checked, so "   " passes the
                    // first test but fails the second with its own message.
                    if (Utils.isEmpty(pskKeyEdit.getText().toString())) {
                        Toast.makeText(mainActivity, res.getString(R.string.toast_empty_fields), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Utils.isEmpty(pskKeyEdit.getText().toString().trim())){
                        Toast.makeText(mainActivity, res.getString(R.string.error_spaces_not_allowed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pskKey = pskKeyEdit.getText().toString();
                    // Length is measured on the untrimmed key, so leading or trailing spaces count
                    // toward the 8-character minimum.
                    if (pskKey.length() < 8){
                        Toast.makeText(mainActivity, res.getString(R.string.error_extender_pass), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (whichModeChecked.equals("wisp")){
                    new Saving(pskKey).execute();
                }else
                    buildMessageDialog(pskKey);
            }
        });
    }

    /**
     * Reuses the firmware-update dialog layout with a client-mode message; because it is not
     * cancelable, the user must press OK, which dismisses it and starts Saving with the same key,
     * or cancel, which only dismisses it.
     */
    private void buildMessageDialog(final String pskKey){
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setTitle(mainActivity.getResources().getString(R.string.app_name));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(res.getString(R.string.message_for_client_mode));
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick( View arg0) {
                dialog.dismiss ();
                new Saving(pskKey).execute();
            }
        }) ;
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick( View arg0) {
                dialog.dismiss ();
            }
        }) ;

        dialog.show ();
    }

    private class Saving extends AsyncTask <Void, Void, Void> {

        private CustomDotsDialog savingProgress = null;
        String pskKey;
        /**
         * Decides onPostExecute in the direct path: false shows the no-connection dialog, true
         * starts Rebooting.
         */
        boolean isConnectedWithDevice;

        Saving(String pass){
            pskKey = pass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String changeMode;
            // "wisp" maps to device_mode router with is_extender_device false, every other mode to
            // ap with true; the preference is written before any device write, so it persists even
            // if those writes fail.
            if (whichModeChecked.equals("wisp")){
                changeMode = "{\"device_mode\":\"router\"}";
                prefs.edit().putBoolean("is_extender_device", false).apply();
            }else {
                changeMode = "{\"device_mode\":\"ap\"}";
                prefs.edit().putBoolean("is_extender_device", true).apply();
            }
            String configJson = getConfigJson(pskKey);
            // Built from the current SSID and the selected network's channel; it is sent only in
            // the direct client-mode path.
            String broadcast = InitWiFiJsons.initWiFiBasicJson(currentSSID, "" + selectedNetwork.getChannel(), false);

            // Direct path order: mode write, config write, a one-second pause, then reconnecting
            // the phone to currentSSID before anything else is sent.
            if (!isFromMaster) {
                dcc.writeToDaemonEx(username, password, ipAddress, 112, changeMode);
                dcc.writeToDaemonExWithPos(username, password, ipAddress, 110, configJson, -1);
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                isConnectedWithDevice = new WIFIConnector(mainActivity, currentSSID).connectToConfiguredWiFi();
                if (isConnectedWithDevice) {
                    // Non-client modes issue call 20 and keep the flag true so Rebooting follows;
                    // client mode sends the broadcast config, waits, then forces the flag false so
                    // the no-connection dialog is shown instead.
                    if (!whichModeChecked.equals("client")) {
                        dcc.CallRPCSimple(20);
                    } else {
                        dcc.writeToDaemonExWithPos(username, password, ipAddress, 35, broadcast, -1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isConnectedWithDevice = false;
                    }
                }
            }else {
                // Master path sends nothing to the device; the JSON is stored under keys carrying
                // the matching codes for later setup fragments to apply.
                bundle.putBoolean("is_from_master", true);
                bundle.putString("router_mode_112", changeMode);
                bundle.putString("api_client_110", configJson);

                // Routing: client needs LAN only and no broadcast; wisp needs WAN and Wi-Fi via
                // AddWanFragment; any other mode needs LAN and Wi-Fi via
                // LanInManualMasterFragment.
                if (whichModeChecked.equals("client")) {
                    bundle.putBoolean("wifi_broadcast_35", false);
                    bundle.putBoolean("need_lan", true);
                    bundle.putBoolean("need_wifi", false);
                    bundle.putBoolean("need_wan", false);
                    LanInManualMasterFragment lan = new LanInManualMasterFragment();
                    lan.setArguments(bundle);
                    mainActivity.pushFragment(lan);
                }else{
                    bundle.putBoolean("wifi_broadcast_35", true);
                    if (whichModeChecked.equals("wisp")) {
                        bundle.putBoolean("need_lan", false);
                        bundle.putBoolean("need_wifi", true);
                        bundle.putBoolean("need_wan", true);
                        AddWanFragment wanFragment = new AddWanFragment();
                        wanFragment.setArguments(bundle);
                        mainActivity.pushFragment(wanFragment);
                    }else{
                        bundle.putBoolean("need_lan", true);
                        bundle.putBoolean("need_wifi", true);
                        bundle.putBoolean("need_wan", false);
                        LanInManualMasterFragment lan = new LanInManualMasterFragment();
                        lan.setArguments(bundle);
                        mainActivity.pushFragment(lan);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProgress.dismiss();

            // Only the direct path reports a result; the master path has already moved on to the
            // next fragment.
            if (!isFromMaster) {
                if (!isConnectedWithDevice) {
                    DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
                } else {
                    new Rebooting(mainActivity, res, dcc, currentSSID).execute();
                }
            }
        }

    }

    private void initView(){
        ssidEdit = (EditText) view.findViewById(R.id._edxtender_ssid_edit);
        bssidEdit = (EditText) view.findViewById(R.id._edxtender_bssid_edit);
        pskKeyEdit = (EditText) view.findViewById(R.id._edxtender_password_edit);
        pskKeyTi = (TextInputLayout) view.findViewById(R.id._edxtender_password_edit_ti);
        saveBtn = (LinearLayout) view.findViewById(R.id._save_btn);
        // Disabled until a network is chosen, which guarantees selectedNetwork is set when save is
        // clicked.
        saveBtn.setEnabled(false);
        saveBtnTxt = (TextView) view.findViewById(R.id._save_btn_txt);
        connsListView = (ListView) view.findViewById(R.id.connections_list);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_extender);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mainActivity, R.color.login_bg));

        // In the master flow nothing is written here, so the button reads "next" instead of save.
        if (isFromMaster)
            saveBtnTxt.setText(R.string.next);
    }

    /**
     * Re-registered after each load that produced a non-empty list, replacing the previous
     * listener.
     */
    private void initOnListItemSelectedListener(){
        connsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
                saveBtn.setEnabled(true);
                // The position indexes networksList, the same list the adapter displays.
                selectedNetwork = networksList.get(position);
                boolean isOpen = true;
                // Any security string containing "PSK" needs a password; everything else hides the
                // password field.
                if (selectedNetwork.getSec().contains("PSK"))
                    isOpen = false;

                if (isOpen)
                    pskKeyTi.setVisibility(View.GONE);
                else
                    pskKeyTi.setVisibility(View.VISIBLE);

                ssidEdit.setText(selectedNetwork.getSsid());
                bssidEdit.setText(selectedNetwork.getBssid());
            }
        });
    }

    /**
     * Appends parsed entries without clearing; the caller clears first. Each field has its own
     * try, so a missing or mistyped key leaves only that field at its default while the rest are
     * still set; if the text is not a JSON array, nothing is added.
     */
    private void getNetworksList(String networksListJson){
        try {
            JSONArray netsArray = new JSONArray(networksListJson);
            for (int i = 0; i < netsArray.length(); i++){
                JSONObject networkItem = (JSONObject) netsArray.get(i);
                NetworkItemForExtender netItem = new NetworkItemForExtender();
                try {
                    netItem.setNt(networkItem.getString("nt"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setWidth(networkItem.getInt("width"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setSig(networkItem.getInt("sig"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setChannel(networkItem.getInt("channel"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setWmode(networkItem.getString("wmode"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setSsid(networkItem.getString("ssid"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setBssid(networkItem.getString("bssid"));
                } catch (JSONException ignored) {
                }
                try {
                    netItem.setSec(networkItem.getString("sec"));
                } catch (JSONException ignored) {
                }

                networksList.add(netItem);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * isDialogVisible is true for the first load (cancelable loading dialog) and false for swipe
     * refreshes (spinner).
     */
    private class LoadView extends AsyncTask<Void, Void, Void>{

        private CustomProgressDialog loadingProgress = null;
        boolean isDialogVisible;
        String jsonStr;

        public LoadView(boolean isDialogVisible) {
            this.isDialogVisible = isDialogVisible;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isDialogVisible) {
                loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
                loadingProgress.setCancelable(true);
                loadingProgress.show();
            }else {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            jsonStr = dcc.readFromDaemon(username, password, ipAddress, 133);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list is cleared only when a non-empty reply arrives, so an empty reply keeps the
            // previous entries on screen.
            if (!Utils.isEmpty(jsonStr)) {
                networksList.clear();
                getNetworksList(jsonStr);
            }
            // A non-empty list gets a fresh adapter and listener; an empty list with an existing
            // adapter only refreshes it.
            if (!Utils.isEmpty(networksList)) {
                adapter = new ExtenderNetworksListAdapter(mainActivity, R.layout.base_list_item, networksList);
                connsListView.setAdapter(adapter);
                initOnListItemSelectedListener();
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Hides whichever indicator onPreExecute showed.
            if (isDialogVisible) {
                loadingProgress.dismiss();
            }else {
                refreshLayout.setRefreshing(false);
            }
            super.onPostExecute(aVoid);
        }
    }

    // Security string has the form "AUTH/ENCRYPTION"; open networks carry only the auth part.
    private String getConfigJson(String pskKey){
        // For example "AUTH/ENC" gives auth "AUTH" and encryption "ENC", while "AUTH" alone gives
        // encryption "NONE"; parts after the second are ignored.
        String[] sec = selectedNetwork.getSec().split("\\/");
        String apCliAuthMode = sec[0];
        String apCliEncrypType = "NONE";
        if (sec.length != 1)
            apCliEncrypType = sec[1];

        // SSID and key pass through JSONObject.quote, which escapes quotes and backslashes; BSSID,
        // auth and encryption are inserted unquoted. Band is fixed at 2.4 GHz, ApCliConnect is
        // false and the four key-string slots are empty.
        return "{\"apcli\":{\"ApCliBssid\":\"" + selectedNetwork.getBssid() + "\",\"ApCliConnect\":false,\"ApCliEnable\":true,\"ApCliRangeFreq\":\"2.4 GHz\",\"ApCliSsid\":"+ JSONObject.quote(selectedNetwork.getSsid()) + ",\"ApCliAuthMode\":\""+ apCliAuthMode + "\",\"ApCliDefaultKeyId\":\"1\",\"ApCliEncrypType\":\""+ apCliEncrypType + "\",\"ApCliKey1Str\":\"\",\"ApCliKey2Str\":\"\",\"ApCliKey3Str\":\"\",\"ApCliKey4Str\":\"\",\"ApCliWPAPSK\":" + JSONObject.quote(pskKey) + "}}";
    }
}
