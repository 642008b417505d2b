/*
 * Shows a swipeable page for each client in the list passed in the arguments, starting at the
 * selected client, with one lock/unlock button that blocks or unblocks the client on the current
 * page. The arguments fill clientList, and the pager holds one detail fragment per client. The
 * adapter's getCount sets currentItem, the shared state that the button, the JSON builders and
 * BlockingProcess all read. A click builds a MAC-filter JSON payload, sends it through dcc on a
 * background thread and then goes back. While resumed, a broadcast receiver keeps requesting Wi-Fi
 * scans and copies each result set into wifiList.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CirclePageIndicator;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WifiClient;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MacFilterDetailsFragment extends BaseFragment {

    View view;
    ViewPager viewPager;
    TextView devNameTxt;
    ArrayList<WifiClient> clientList;
    String deviceName;
    Button mac_detail_back_btn;
    WifiManager wifiManager;
    public static final int RECONNECT_TIMEOUT = 10;
    public int timer = 0;
    CirclePageIndicator circlePageIndicator;
    WifiClient selectedClient;
    WifiClient currentItem;
    String mac;
    LinearLayout isBlockBtn;
    ImageView isBlockImg;
    TextView isBlockTxt;
    LinearLayout progressLayout;
    /**
     * Set to true once the receiver has handled any broadcast.
     */
    private boolean isColledOnReceive;
    /**
     * Records whether the most recently clicked client has this device's own MAC.
     */
    private boolean isSameMac = false;


    /**
     * Synchronized copy of the latest scan results, refilled by reloadScanResult.
     */
    private List<ScanResult> wifiList;
    private List<ScanResult> wifiList1;

    /**
     * The receiver is registered in onResume and unregistered in onPause, so scanning repeats only
     * between those calls.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            isColledOnReceive = true;
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                wifiList1 = wifiManager.getScanResults();

                reloadScanResult();
            }
            // A new scan is requested after every broadcast, which keeps results coming while the
            // receiver stays registered.
            wifiManager.startScan();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Hides the shared toolbar for this screen; onDestroy shows it again.
        mainActivity.toolbar.setVisibility(View.GONE);

        view = inflater.inflate(R.layout.grid_item_details_layout, container, false);
        wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
        wifiList = Collections.synchronizedList(new ArrayList<ScanResult>());

        // Expects a Bundle with "wifi_clients", "device_name" and "selected_client"; without
        // arguments, getArguments() returns null and these calls throw.
        clientList = (ArrayList<WifiClient>) getArguments().getSerializable("wifi_clients");
        deviceName = getArguments().getString("device_name");
        selectedClient = (WifiClient) getArguments().getSerializable("selected_client");
        // initView must run first, because initListeners and initViewPager use the views it finds.
        initView();
        initListeners();
        devNameTxt.setText(deviceName);
        initViewPager();
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        WifiManager wifiManager =(WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
        // This device's own Wi-Fi MAC, compared later with the shown client's MAC so that blocking
        // our own connection needs confirmation.
        String Mac = wifiManager.getConnectionInfo().getMacAddress();
        mac = Mac;
        // Dots are set up only for two or more clients. The radius of 5 is scaled by screen
        // density, so a density of 2.0 gives 10 pixels.
        if(!Utils.isEmpty(clientList) && clientList.size() > 1) {
            final float density = getResources().getDisplayMetrics().density;
            circlePageIndicator.setViewPager(viewPager);
            circlePageIndicator.setCurrentItem(selectedClient.getPos());
            circlePageIndicator.setRadius(5 * density);
            circlePageIndicator.setPageColor(res.getColor(R.color.progress_dots_blue));
            circlePageIndicator.setFillColor(res.getColor(android.R.color.white));
        }
        return view;
    }

    void initView(){
        viewPager = (ViewPager) view.findViewById(R.id.mac_filter_detail_pager);
        devNameTxt = (TextView) view.findViewById(R.id.mac_filter_detail_dev_name);
        mac_detail_back_btn = (Button) view.findViewById(R.id.mac_detail_back_btn);
        isBlockBtn = (LinearLayout) view.findViewById(R.id.mac_filter_is_block_layout);
        isBlockImg = (ImageView) view.findViewById(R.id.mac_filter_is_block_img);
        isBlockTxt = (TextView) view.findViewById(R.id.mac_filter_is_block_txt);
        progressLayout = (LinearLayout)view.findViewById(R.id.mac_filter_detail_progress_layout);
    }

    void initListeners(){
         mac_detail_back_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mainActivity.onBackPressed();
             }
         });

    }

    /**
     * Builds one fragment per client in clientList order, so page i matches clientList.get(i);
     * getCount relies on this mapping.
     */
    void initViewPager(){

        List<MacFilterDetailInfoFragment> mdfif = new ArrayList<>();

        for(WifiClient client : clientList){
            mdfif.add(new MacFilterDetailInfoFragment(client));
        }
        PagerAdapter pagerAdapter = new PagerAdapter(fm, mdfif);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Produces {"mac":"<mac>","enable":"DROP"} for the client on the current page.
     */
    private String initMacFilterJsonForLan(){
        String EndPolicy ="DROP";
        String ret = "{" +
              "\"mac\":" + "\"" + currentItem.getMac() + "\"" +","+
                "\"enable\":" + "\"" +EndPolicy+"\"" + "" +
                "}";
        return ret;
    }

    /**
     * For mac aa:bb this gives {"MacFilterList": {"mac":"aa:bb","hostname": "","active":true},
     * "AccessPolicy": 2}.
     */
    public String initMacFilterJson(){
        String hostName = "";
        int AccessPolicy = 2;
        String ret = "{\"MacFilterList\": {"
                + "\"mac\":" + "\"" + currentItem.getMac() + "\"" +","
                + "\"hostname\": \"" + hostName + "\","
                + "\"active\":" + "true}, \"AccessPolicy\": "
                + AccessPolicy + "}";
        return ret;
    }


    /**
     * Same shape as initMacFilterJson, with the keys prefixed by "5G_".
     */
    public String initMacFilter5GJson(){

        String hostName = "";
        int AccessPolicy = 2;
        String ret = "{\"5G_MacFilterList\": {"
                + "\"mac\":" + "\"" + currentItem.getMac() + "\"" +","
                + "\"hostname\": \"" + hostName + "\","
                + "\"active\":" + "true}, \"5G_AccessPolicy\": "
                + AccessPolicy + "}";
        return ret;
    }

    /**
     * Reads currentItem when doInBackground runs, so it acts on the page that was current then.
     * The network calls stay off the UI thread.
     */
    class BlockingProcess extends AsyncTask<Void, Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            int method;
            // The stored position is passed only on the delete paths.
            int pos = currentItem.getPositonForRemoving();

            // A client named "WLAN" uses method 42 with a band-specific payload; any other name
            // uses method 74 with the LAN payload.
            if(currentItem.getName().equalsIgnoreCase("WLAN")){
                String band = currentItem.getBand();
                String macfilterjson="";
                boolean band5G = false;
                // The 5G payload is chosen only when the band equals "5 GHz", ignoring case; a
                // null or empty band falls back to the plain payload.
                if(!Utils.isEmpty(band)) {
                    band5G = band.equalsIgnoreCase("5 GHz");
                    if (band5G){
                        macfilterjson = initMacFilter5GJson();
                    }else {
                        macfilterjson = initMacFilterJson();
                    }
                }else {
                    macfilterjson = initMacFilterJson();
                }

                // A blocked client is unblocked by deleting its entry at pos. An unblocked client
                // is blocked by writing a new entry with position -1.
                if(currentItem.isBlocked()){
                    method = 42;
                    dcc.deleteOnDaemonExWithPos(username, password,
                            ipAddress, method, macfilterjson, pos);
                }else{
                    method = 42;
                    dcc.writeToDaemonExWithPos(username, password,
                            ipAddress, method, macfilterjson, -1);
                }
            }else{
                String macfilterjson = initMacFilterJsonForLan();
                if(currentItem.isBlocked()){
                    method = 74;
                    dcc.deleteOnDaemonExWithPos(username, password,
                            ipAddress, method, macfilterjson, pos);
                }else{
                    method = 74;
                    // The LAN write path uses the call without a position argument.
                    dcc.writeToDaemonEx(username, password,
                            ipAddress, method, macfilterjson);
                }
            }
            // Runs after every branch.
            dcc.CallRPCSimple(20);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mainActivity.onBackPressed();
        }
    }

   /**
    * The dialog cannot be cancelled, so only its two buttons close it. OK starts blocking; Cancel
    * changes nothing.
    */
   private void buildMessageDialog(final String txt){
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(txt);

        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               hideDetailLayout();
               new BlockingProcess().execute();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Swaps the details for a progress view and hides the button, so no second task can start
     * while one runs.
     */
    private void hideDetailLayout(){
        progressLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        circlePageIndicator.setVisibility(View.GONE);
        isBlockBtn.setVisibility(View.GONE);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        List<MacFilterDetailInfoFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<MacFilterDetailInfoFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty or null list yields no fragment.
            if(!Utils.isEmpty(fragments)){
                return fragments.get(position);
            }
            return null;
        }

        // Also refreshes the lock button for the page currently shown
        @Override
        public int getCount() {
            // ViewPager calls getCount whenever it needs the page count, and this is the only
            // place currentItem is assigned. The button label and click listener are rebuilt on
            // every call to follow the page shown.
            if(!Utils.isEmpty(fragments)){
                currentItem = clientList.get(viewPager.getCurrentItem());
                // A blocked client shows the unlock text and makes the icon visible; an unblocked
                // one shows the lock text.
                if(clientList.get(viewPager.getCurrentItem()).isBlocked()){
                    isBlockTxt.setText(res.getString(R.string.unlock));
                    isBlockImg.setVisibility(View.VISIBLE);
                    isBlockImg.setBackgroundResource(R.drawable.unlock);
                }else{
                    isBlockTxt.setText(res.getString(R.string.lock));
                    isBlockImg.setBackgroundResource(R.drawable.w_unlock);
                }
              isBlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The MAC comparison ignores case.
                        if (currentItem.getMac().equalsIgnoreCase(mac)){
                            isSameMac = true;
                            // Unblocking this device goes ahead at once, while blocking it first
                            // asks for confirmation with the same_mac message.
                            if (currentItem.isBlocked()){
                                hideDetailLayout();
                                new BlockingProcess().execute();
                            }else {
                                buildMessageDialog(res.getString(R.string.same_mac));
                            }
                        }else {
                            isSameMac = false;
                            hideDetailLayout();
                        new BlockingProcess().execute();}
                    }
                });
                return fragments.size();
            }
            return 0;
        }
    }


    /**
     * Leaves wifiList empty when the latest results are null or empty; otherwise it replaces the
     * contents with them.
     */
    private void  reloadScanResult(){
        if(!Utils.isEmpty(wifiList)){
            wifiList.clear();
        }
        if(!Utils.isEmpty(wifiList1)){
            wifiList.addAll(wifiList1);
        }
    }

    public void onResume(){
        // Registers before starting the scan, so the first results broadcast is not missed.
        mainActivity.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the toolbar that onCreateView hid.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
    }

    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught, so pausing still succeeds.
        try {
            mainActivity.unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException e) {}
    }
}
