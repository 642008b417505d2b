/*
 * Builds a read-only summary of the settings entered for a device: WAN, LAN, 2.4 GHz and optional
 * 5 GHz Wi-Fi, admin password and work mode. Almost everything comes from the fragment's argument
 * Bundle, plus one device query for model and firmware. onCreateView inflates the layout, binds
 * every view in initView, then runs one filler per section that reveals rows and sets their text;
 * the WAN and LAN fillers hide their card when the Bundle doesn't ask for that section. WAN
 * parsing picks a display routine from the "contype" value, and those routines share the objJson
 * field, so what a routine reads depends on which routine last assigned it. Next forwards the same
 * Bundle to ManualMasterLastFragment and Back pops this fragment.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that shows to the master full information about new User settings to be applied to the found Slave device
 *
 * @see BaseFragment
 */

public class ManualMasterSetupInfo extends BaseFragment {

    /**
     * TextViews of Wan fields/views
     */
    private TextView txtWanName, txtFirstIdentifier, txtFirstGotData, txtSecondIdentifier, txtSecondGotData, txtThirdIdentifier,
            txtThirdGotData, txtForthIdentifier, txtForthGotData, txtSecondPartGotData, txtFifthIdentifier, txtFifthGotData,
            txtSixthIdentifier, txtSixthGotData;

    /**
     * TextViews of Lan and WiFi for 2.4GHz fields/views
     */
    private TextView txtLanIpIdentifier, txtLanIpGotInfo, txtLanMaskIdentifier, txtLanMaskGotInfo,
            txtWifiEnabledGotData, txtWifiSSIDGotData, txtWifiEncryptGotData, txtWifiPassGotData;

    /**
     * TextViews of WiFi for 5GHz if exist fields/views
     */
    private TextView txtWifi5GEnabledGotData, txtWifi5GSSIDGotData, txtWifi5GEncryptGotData, txtWifi5GPassGotData;

    /**
     * TextViews of Admin and Device Info fields/views
     */
    private TextView txtDevModelGotInfo, txtDevSoftVersionGotInfo, txtDevModeGotInfo, txtDevForthIdentifier,
            txtDevForthGotInfo, txtAdminPassGotInfo;

    /**
     * CardViews for combining to the cards main fields/views
     *
     * @see CardView
     */
    private CardView cvWan, cvLan, cvWifiConfIp, cvWifi5GConfIp;

    /**
     * Objects for holding WiFi data objects for 2.4GHz and if exist 5GHz
     *
     * @see WiFiData
     */
    private WiFiData wifiData, wifi5GData;

    /**
     * Json Object holding the currently parsed part of the WAN settings
     *
     * @see JSONObject
     */
    private JSONObject objJson;

    /**
     * LinearLayouts for combining to the respective fields/views
     *
     * @see LinearLayout
     */
    private LinearLayout back_btn, next_btn, llFirst, llSecond, llThird, llForth, llFifth, llSixth, llWifiSSID,
            llWifiEncrypt, llWifiPass, llWifi5GSSID, llWifi5GEncrypt, llWifi5GPass;

    /**
     * The argument Bundle is read once and handed to every filler and to the Next listener, so any
     * key a later screen needs must already be in these arguments.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Bundle bundle = getArguments();

        mainActivity.mainHeaderTxt.setText(res.getString(R.string.specified_settings));
        View view = inflater.inflate(R.layout.manual_master_setup_info, container, false);

        // initView has to run before the fillers, since they all write to the view fields it
        // assigns and would otherwise dereference null.
        initView(view);

        // Each section filler writes to its own set of views, so swapping their order doesn't
        // change the screen; only the WAN path shares state, through objJson.
        getWanInfo(bundle);
        getLanInfo(bundle);
        getWifiInfo(bundle);
        getAdminInfo(bundle);
        getWorkModeInfo(bundle);
        // The listeners capture this same Bundle, so the next screen gets exactly the arguments
        // shown here.
        setListenersToButtons(bundle);

        return view;

    }

    /**
     * Looks up every view once and stores it in a field; each id must exist in
     * manual_master_setup_info, or the field stays null and a later setText or setVisibility call
     * on it throws.
     */
    private void initView(View view) {

        cvWan = (CardView) view.findViewById(R.id.cvWan);
        txtWanName = (TextView) view.findViewById(R.id.txtWanName);

        llFirst = (LinearLayout) view.findViewById(R.id.llFirst);
        txtFirstIdentifier = (TextView) view.findViewById(R.id.txtFirstIdentifier);
        txtFirstGotData = (TextView) view.findViewById(R.id.txtFirstGotData);

        llSecond = (LinearLayout) view.findViewById(R.id.llSecond);
        txtSecondIdentifier = (TextView) view.findViewById(R.id.txtSecondIdentifier);
        txtSecondGotData = (TextView) view.findViewById(R.id.txtSecondGotData);

        llThird = (LinearLayout) view.findViewById(R.id.llThird);
        txtThirdIdentifier = (TextView) view.findViewById(R.id.txtThirdIdentifier);
        txtThirdGotData = (TextView) view.findViewById(R.id.txtThirdGotData);

        llForth = (LinearLayout) view.findViewById(R.id.llForth);
        txtForthIdentifier = (TextView) view.findViewById(R.id.txtForthIdentifier);
        txtForthGotData = (TextView) view.findViewById(R.id.txtForthGotData);
        txtSecondPartGotData = (TextView) view.findViewById(R.id.txtSecondPartGotData);

        llFifth = (LinearLayout) view.findViewById(R.id.llFifth);
        txtFifthIdentifier = (TextView) view.findViewById(R.id.txtFifthIdentifier);
        txtFifthGotData = (TextView) view.findViewById(R.id.txtFifthGotData);

        llSixth = (LinearLayout) view.findViewById(R.id.llSixth);
        txtSixthIdentifier = (TextView) view.findViewById(R.id.txtSixthIdentifier);
        txtSixthGotData = (TextView) view.findViewById(R.id.txtSixthGotData);

        cvLan = (CardView) view.findViewById(R.id.cvLan);
        txtLanIpIdentifier = (TextView) view.findViewById(R.id.txtLanIpIdentifier);
        txtLanIpGotInfo = (TextView) view.findViewById(R.id.txtLanIpGotInfo);
        txtLanMaskIdentifier = (TextView) view.findViewById(R.id.txtLanMaskIdentifier);
        txtLanMaskGotInfo = (TextView) view.findViewById(R.id.txtLanMaskGotInfo);

        cvWifiConfIp = (CardView) view.findViewById(R.id.cvWifiConfIp);
        txtWifiEnabledGotData = (TextView) view.findViewById(R.id.txtWifiEnabledGotData);
        llWifiSSID = (LinearLayout) view.findViewById(R.id.llWifiSSID);
        txtWifiSSIDGotData = (TextView) view.findViewById(R.id.txtWifiSSIDGotData);
        llWifiEncrypt = (LinearLayout) view.findViewById(R.id.llWifiEncrypt);
        txtWifiEncryptGotData = (TextView) view.findViewById(R.id.txtWifiEncryptGotData);
        llWifiPass = (LinearLayout) view.findViewById(R.id.llWifiPass);
        txtWifiPassGotData = (TextView) view.findViewById(R.id.txtWifiPassGotData);

        cvWifi5GConfIp = (CardView) view.findViewById(R.id.cvWifi5GConfIp);
        txtWifi5GEnabledGotData = (TextView) view.findViewById(R.id.txtWifi5GEnabledGotData);
        llWifi5GSSID = (LinearLayout) view.findViewById(R.id.llWifi5GSSID);
        txtWifi5GSSIDGotData = (TextView) view.findViewById(R.id.txtWifi5GSSIDGotData);
        llWifi5GEncrypt = (LinearLayout) view.findViewById(R.id.llWifi5GEncrypt);
        txtWifi5GEncryptGotData = (TextView) view.findViewById(R.id.txtWifi5GEncryptGotData);
        llWifi5GPass = (LinearLayout) view.findViewById(R.id.llWifi5GPass);
        txtWifi5GPassGotData = (TextView) view.findViewById(R.id.txtWifi5GPassGotData);

        txtDevModelGotInfo = (TextView) view.findViewById(R.id.txtDevModelGotInfo);
        txtDevSoftVersionGotInfo = (TextView) view.findViewById(R.id.txtDevSoftVersionGotInfo);
        txtDevModeGotInfo = (TextView) view.findViewById(R.id.txtDevModeGotInfo);
        txtDevForthIdentifier = (TextView) view.findViewById(R.id.txtDevForthIdentifier);
        txtDevForthGotInfo = (TextView) view.findViewById(R.id.txtDevForthGotInfo);
        txtAdminPassGotInfo = (TextView) view.findViewById(R.id.txtAdminPassGotInfo);

        // back_btn and next_btn are LinearLayouts acting as buttons; setListenersToButtons gives
        // them their click handlers.
        back_btn = (LinearLayout) view.findViewById(R.id.back_btn);
        next_btn = (LinearLayout) view.findViewById(R.id.next_btn);
    }

    /**
     * Method for setting listeners to the buttons
     */

    private void setListenersToButtons(final Bundle bundle) {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment through the host activity without touching the Bundle.
                mainActivity.popFragment();
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new ManualMasterLastFragment is built on each tap and given this screen's
                // argument Bundle as its own arguments.
                ManualMasterLastFragment mmLastFrag = new ManualMasterLastFragment();
                mmLastFrag.setArguments(bundle);
                mainActivity.pushFragment(mmLastFrag);

            }
        });
    }

    /**
     * Method for parsing JSON String for getting all Wan information and sorting it with a special method by ConType info
     */

    private void getWanInfo(Bundle bundle) {

        // The WAN card needs both a non-empty "wan_1" JSON string and the "need_wan" flag;
        // Bundle.getBoolean yields false for an absent key, so a Bundle without the flag hides the
        // card.
        String wanJsonStr = bundle.getString("wan_1");

        if (!Utils.isEmpty(wanJsonStr) && bundle.getBoolean("need_wan")) {
            try {

                JSONObject wanJson = new JSONObject(wanJsonStr);
                // objJson is pointed at @any@ → services → create before dispatch because
                // getPpoeInfo reads username and password from this field, not from its JSONObject
                // argument.
                objJson = wanJson.getJSONObject("@any@")
                        .getJSONObject("services").getJSONObject("create");
                // If "contype" is missing, getString throws JSONException, the empty handler
                // swallows it, nothing is dispatched and the card stays visible with no rows
                // filled.
                String wanConType = objJson.getString("contype");

                checkWanConType(wanConType, wanJson, bundle);

            } catch (JSONException e) {
            }
        } else {
            cvWan.setVisibility(View.GONE);

        }
    }

    /**
     * Method for checking what a type of the connection the device now works by ConType info
     */

    private void checkWanConType(String wanConType, JSONObject wanJson, Bundle bundle) {

        // Dispatch uses the exact, case-sensitive contype text; a value not listed here leaves the
        // title and all rows unset, and "dynamic" only sets a title with no rows.
        switch (wanConType) {

            case "pppoe":
                getPpoeInfo(wanJson, R.string._pppoe);
                break;
            case "static":
                getStaticInfo(wanJson);
                break;
            case "dynamic":
                txtWanName.setText(R.string._dynamic_ipv4);
                break;
            case "statpptp":
                // Static and dynamic PPTP share one display, reading credentials and server from
                // the nested tunnels object.
                getL2tpAndPptpInfo(wanJson, R.string.pptp);
                break;
            case "dynpptp":
                getL2tpAndPptpInfo(wanJson, R.string.pptp);
                break;

            // Trace for "statpppoe": getPpoeInfo first sets the title to PPPoE and fills rows five
            // and six, then the PPPoE label appears in txtSecondPartGotData, then getStaticInfo
            // replaces the title with static IPv4 and fills rows one to four, so the final card
            // shows both groups.
            case "statpppoe":
                getJsonForPpoe(bundle);
                txtSecondPartGotData.setVisibility(View.VISIBLE);
                txtSecondPartGotData.setText(R.string._pppoe);
                getStaticInfo(wanJson);
                break;
            // For "dynpppoe" only the PPPoE title and rows five and six appear.
            case "dynpppoe":
                getJsonForPpoe(bundle);
                break;

            // L2TP uses the same tunnel fields and rows as PPTP, differing only in title.
            case "statl2tp":
                getL2tpAndPptpInfo(wanJson, R.string.l2tp);
                break;
            case "dynl2tp":
                getL2tpAndPptpInfo(wanJson, R.string.l2tp);
                break;
            case "staticv6":
                getStaticIpv6Info(wanJson);
                break;
            case "dynamicv6":
                getDynamicIpv6(wanJson);
                break;
            case "pppoev6":
                getPpoeInfo(wanJson, R.string._pppoe_ipv6);
                break;
            case "pppoedual":
                getPpoeInfo(wanJson, R.string._pppoedual);
                break;

        }
    }

    /**
     * Parses "wan_extra_1" and passes it to getPpoeInfo, which takes its values from the objJson
     * field; at this point that field still holds the create object from "wan_1". A malformed
     * extra string skips the PPPoE title and rows entirely.
     */
    private void getJsonForPpoe(Bundle bundle) {

        String wanJsonStrExtra = bundle.getString("wan_extra_1");
        try {

            JSONObject wanJsonExtra = new JSONObject(wanJsonStrExtra);

            getPpoeInfo(wanJsonExtra, R.string._pppoe);

        } catch (JSONException e) {

        }
    }
    /**
     * Method for showing data for PPPOE type of internet connection
     */

    private void getPpoeInfo(JSONObject wanJson, int wanName) {

        // The title is set before parsing, so it shows even when the credentials can't be read;
        // rows five and six are used, which keeps them apart from rows one to four that
        // getStaticInfo fills in the "statpppoe" case.
        txtWanName.setText(wanName);

        try {

            // A missing "username" skips both rows; a missing "password" leaves the username row
            // shown alone.
            String username = objJson.getString("username");
            llFifth.setVisibility(View.VISIBLE);
            txtFifthIdentifier.setText(R.string.username);
            txtFifthGotData.setText(username);

            String password = objJson.getString("password");
            llSixth.setVisibility(View.VISIBLE);
            txtSixthIdentifier.setText(R.string.final_pass);
            txtSixthGotData.setText(password);

        } catch (JSONException e) {

        }
    }

    /**
     * Method for showing data for PPTP or L2TP type of internet connection
     */

    private void getL2tpAndPptpInfo(JSONObject wanJson, int wanName) {

        // Title first, so it survives a parse failure.
        txtWanName.setText(wanName);
        try {

            // objJson is replaced by the nested tunnels → create object, so after this call the
            // field no longer points at the services create object.
            objJson = wanJson.getJSONObject("@any@").getJSONObject("services")
                    .getJSONObject("create").getJSONObject("tunnels").getJSONObject("create");
            // Rows fill in order; e.g. if "servicename" is missing, username and password rows are
            // already visible and filled, and the third row keeps its layout state.
            String username = objJson.getString("username");
            llFirst.setVisibility(View.VISIBLE);
            txtFirstIdentifier.setText(R.string.username);
            txtFirstGotData.setText(username);

            String password = objJson.getString("password");
            llSecond.setVisibility(View.VISIBLE);
            txtSecondIdentifier.setText(R.string.final_pass);
            txtSecondGotData.setText(password);

            String servicename = objJson.getString("servicename");
            llThird.setVisibility(View.VISIBLE);
            txtThirdIdentifier.setText(R.string.vpn_server_address_dots);
            txtThirdGotData.setText(servicename);

        } catch (JSONException e) {

        }
    }

    /**
     * Method for showing data for static type of internet connection
     */

    private void getStaticInfo(JSONObject wanJson) {

        // The title is set first; objJson is then re-read from wanJson rather than relying on the
        // field's current value.
        txtWanName.setText(R.string._static_ipv4);

        try {

            objJson = wanJson.getJSONObject("@any@").getJSONObject("services")
                    .getJSONObject("create");
            // Keys "ip", "mask", "gwip" and "dns_prim" fill rows one to four in that order; the
            // first missing key stops filling at that row.
            String ip_address = objJson.getString("ip");
            llFirst.setVisibility(View.VISIBLE);
            txtFirstIdentifier.setText(R.string.ip_address_dots);
            txtFirstGotData.setText(ip_address);

            String netmask = objJson.getString("mask");
            llSecond.setVisibility(View.VISIBLE);
            txtSecondIdentifier.setText(R.string.sub_mask);
            txtSecondGotData.setText(netmask);

            String gip = objJson.getString("gwip");
            llThird.setVisibility(View.VISIBLE);
            txtThirdIdentifier.setText(R.string.GatewayIPAddress);
            txtThirdGotData.setText(gip);

            // Only the primary DNS server is shown.
            String dns_prim = objJson.getString("dns_prim");
            llForth.setVisibility(View.VISIBLE);
            txtForthIdentifier.setText(R.string.dns_ip_address);
            txtForthGotData.setText(dns_prim);


        } catch (JSONException e) {
            // A failure is only logged, under tag "tag"; rows already filled stay visible.
            Log.d("tag", "Static");
        }
    }

    /**
     * Method for showing data for static IPv6 type of internet connection
     */

    private void getStaticIpv6Info(JSONObject wanJson) {

        // Static IPv6 uses two rows: address from "ipv6" and gateway from "gwipv6".
        txtWanName.setText(R.string._static_ipv6);

        try {
            objJson = wanJson.getJSONObject("@any@").getJSONObject("services")
                    .getJSONObject("create");
            String ipv6 = objJson.getString("ipv6");
            llFirst.setVisibility(View.VISIBLE);
            txtFirstIdentifier.setText(R.string.ip_address_dots);
            txtFirstGotData.setText(ipv6);

            String gwipv6 = objJson.getString("gwipv6");
            llSecond.setVisibility(View.VISIBLE);
            txtSecondIdentifier.setText(R.string.GatewayIPAddress);
            txtSecondGotData.setText(gwipv6);

        } catch (JSONException e) {

        }
    }

    /**
     * Method for showing data for dynamic IPv6 type of internet connection
     */

    private void getDynamicIpv6(JSONObject wanJson) {

        txtWanName.setText(R.string._dynamic_ipv6);

        try {

            // Row one is made visible with its label before parsing, so it appears even if any of
            // the four flags below is missing.
            llFirst.setVisibility(View.VISIBLE);
            txtFirstIdentifier.setText(R.string.get_ipv6);

            objJson = wanJson.getJSONObject("@any@").getJSONObject("services")
                    .getJSONObject("create");
            // All four keys must be present, since a missing one throws before any value text is
            // set.
            String ipv6_by_slaac = objJson.getString("ipv6_by_slaac");
            String ipv6_by_dhcpv6 = objJson.getString("ipv6_by_dhcpv6");
            String ipv6_auto = objJson.getString("ipv6_auto");
            String ipv6_by_dhcpv6_pd = objJson.getString("ipv6_by_dhcpv6_pd");

            // Flags are checked in fixed priority, each compared to the text "true": e.g. slaac
            // "false", dhcpv6 "true", auto "true" shows the DHCPv6 label; if none is "true", the
            // value text is left unchanged.
            if ("true".equals(ipv6_by_slaac)) {
                txtFirstGotData.setText(R.string.by_slaac);
            } else if ("true".equals(ipv6_by_dhcpv6)) {
                txtFirstGotData.setText(R.string.ipv6_by_dhcpv6);
            } else if ("true".equals(ipv6_auto)) {
                txtFirstGotData.setText(R.string.automatically);
            } else if ("true".equals(ipv6_by_dhcpv6_pd)) {
                txtFirstGotData.setText(R.string.get_only_dhcp_pd);
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Method for checking Is it necessary to show user Lan settings
     */

    private void getLanInfo(Bundle bundle) {
        // Same rule as WAN: the LAN card needs a non-empty "lan_json" string and the "need_lan"
        // flag, otherwise it is hidden.
        String lanJsonStr = bundle.getString("lan_json");

        if (!Utils.isEmpty(lanJsonStr) && bundle.getBoolean("need_lan")) {
            try {

                JSONObject lanJson = new JSONObject(lanJsonStr);
                setLanInfo(lanJson);

            } catch (JSONException e) {
                // Unlike the WAN path, a malformed LAN string is reported as a short toast of the
                // exception text, and the card's visibility is left unchanged.
                Toast.makeText(mainActivity, e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            cvLan.setVisibility(View.GONE);
        }
    }

    /**
     * Method for showing Lan network data
     */

    private void setLanInfo(JSONObject lanJson) {
        // The card is shown before parsing, so it appears even when the keys below are missing;
        // the LAN data lives under @any@ → services → @any@.
        cvLan.setVisibility(View.VISIBLE);
        try {

            JSONObject currJson = lanJson.getJSONObject("@any@")
                    .getJSONObject("services")
                    .getJSONObject("@any@");

            String lanIp = currJson.getString("ip");
            txtLanIpIdentifier.setText(R.string.ip_address_dots);
            txtLanIpGotInfo.setText(lanIp);
            String lanMask = currJson.getString("mask");
            txtLanMaskIdentifier.setText(R.string.sub_mask);
            txtLanMaskGotInfo.setText(lanMask);


        } catch (JSONException e) {

        }
    }

    /**
     * Method for checking Is it necessary to show user WiFi settings
     */

    private void getWifiInfo(Bundle bundle) {
        // Wi-Fi data arrives as a serialized WiFiData; when it is absent or "need_wifi" is false,
        // neither Wi-Fi card's visibility is changed here and the 5 GHz flag is never read.
        wifiData = (WiFiData) bundle.getSerializable("wifi_data");

        if (wifiData != null && bundle.getBoolean("need_wifi")) {

            setWifiBasicInfo(wifiData);

            cvWifiConfIp.setVisibility(View.VISIBLE);

            // The 5 GHz card appears only when "is_5g_supported" is true, and then "wifi_data_5g"
            // must hold a WiFiData because setWifi5GInfo calls its methods directly.
            boolean is5gSupported = bundle.getBoolean("is_5g_supported");

            if (is5gSupported) {
                cvWifi5GConfIp.setVisibility(View.VISIBLE);
                wifi5GData = (WiFiData) bundle.getSerializable("wifi_data_5g");
                setWifi5GInfo(wifi5GData);
            }

        }

    }

    /**
     * Method for showing 2.4GHz WiFi data, hiding the password when the authentication mode is open
     */

    private void setWifiBasicInfo(WiFiData wifiData) {

        // A disabled radio hides the SSID, encryption and password rows; their texts are still set
        // below, so only visibility keeps them off screen.
        boolean isEnabled = wifiData.isRadio();
        if (isEnabled) {
            txtWifiEnabledGotData.setText(R.string.yes);

        } else {
            llWifiSSID.setVisibility(View.GONE);
            llWifiEncrypt.setVisibility(View.GONE);
            llWifiPass.setVisibility(View.GONE);
            txtWifiEnabledGotData.setText(R.string.no);
        }

        txtWifiSSIDGotData.setText(wifiData.getSSID());
        txtWifiEncryptGotData.setText(wifiData.getAuthMode());

        // The password row is hidden for the exact uppercase auth mode "OPEN"; any other mode
        // shows getWPAPSK(). With the radio off the row is already hidden, so this only matters
        // when enabled.
        if (wifiData.getAuthMode().equals("OPEN")) {
            llWifiPass.setVisibility(View.GONE);
        } else {
            txtWifiPassGotData.setText(wifiData.getWPAPSK());
        }

    }

    /**
     * Method for showing 5GHz WiFi data, hiding the password when the authentication mode is open
     */

    private void setWifi5GInfo(WiFiData wifi5GData) {

        // Same rules as the 2.4 GHz method, only with SSID and encryption set before the radio
        // check, which gives the same resulting screen.
        boolean isEnabled = wifi5GData.isRadio();
        txtWifi5GSSIDGotData.setText(wifi5GData.getSSID());
        txtWifi5GEncryptGotData.setText(wifi5GData.getAuthMode());

        if (isEnabled) {
            txtWifi5GEnabledGotData.setText(R.string.yes);
        } else {
            llWifi5GSSID.setVisibility(View.GONE);
            llWifi5GEncrypt.setVisibility(View.GONE);
            llWifi5GPass.setVisibility(View.GONE);
            txtWifi5GEnabledGotData.setText(R.string.no);
        }

        if (wifi5GData.getAuthMode().equals("OPEN")) {
            llWifi5GPass.setVisibility(View.GONE);
        } else {
            txtWifi5GPassGotData.setText(wifi5GData.getWPAPSK());
        }
    }

    /**
     * Method for getting device admin's password from the bundle
     */

    private void getAdminInfo(Bundle bundle) {

        // The admin password is shown as plain text taken directly from the "admin_pass" key.
        txtAdminPassGotInfo.setText(bundle.getString("admin_pass"));
    }

    /**
     * Method for getting current workmode of the device
     */

    private void getWorkModeInfo(Bundle bundle) {
        // Unlike the other sections, this one asks the device itself, passing the fields username,
        // password and ipAddress, which this class doesn't declare, and the value 67; onCreateView
        // waits for the returned string.
        String devInfoStr = dcc.readFromDaemon(username, password, ipAddress, 67);
        try {
            JSONObject devInfoJson = new JSONObject(devInfoStr);

            // The response must be a JSON object with "fw_name" and "fw_version"; if parsing
            // fails, none of the device rows, including the mode, are set.
            txtDevModelGotInfo.setText(devInfoJson.getString("fw_name"));
            txtDevSoftVersionGotInfo.setText(devInfoJson.getString("fw_version"));

            // The raw mode string is shown first; checkDevMode replaces it with a localized label
            // for the five known modes, so an unknown mode stays on screen as raw text.
            String devMode = bundle.getString("router_mode_for_info");
            txtDevModeGotInfo.setText(devMode);

            // devMode must be non-null here: a switch on a null String throws
            // NullPointerException, which the JSONException handler doesn't catch.
            checkDevMode(devMode, bundle);

        } catch (JSONException e) {

        }
    }

    /**
     * Method for checking which of the modes the device now has and showing it in the view
     */

    private void checkDevMode(String devMode, Bundle bundle) {

        // Mode values are matched exactly; an unmatched value leaves the fourth device row as the
        // layout defines it.
        switch (devMode) {
            case "router":
                setDataWMRouter();
                break;
            case "ap":
                setDataWMAccessPoint();
                break;
            case "wisp":
                setDataWMWispRepeater();
                break;
            case "repeater":
                setDataWMRepeaterAndClient(bundle, R.string.repeater);
                break;
            case "client":
                setDataWMRepeaterAndClient(bundle, R.string.client);
                break;
        }
    }

    /**
     * Method for setting and showing Router Workmode
     */

    private void setDataWMRouter() {
        // Router mode reveals the fourth row and fills it with the ipAddress field.
        txtDevModeGotInfo.setText(R.string.router);
        txtDevForthIdentifier.setVisibility(View.VISIBLE);
        txtDevForthGotInfo.setVisibility(View.VISIBLE);
        txtDevForthIdentifier.setText(R.string.ip);
        txtDevForthGotInfo.setText(ipAddress);
    }

    /**
     * Method for setting and showing AccessPoint Workmode
     */

    private void setDataWMAccessPoint() {
        // Access point mode hides the fourth row's label and value entirely.
        txtDevModeGotInfo.setText(R.string.access_point);
        txtDevForthIdentifier.setVisibility(View.GONE);
        txtDevForthGotInfo.setVisibility(View.GONE);
    }

    /**
     * Method for setting and showing WISP/Repeater Workmode
     */

    private void setDataWMWispRepeater() {
        // Shows the same ipAddress row as router mode, under a different mode label.
        txtDevModeGotInfo.setText(R.string.wisp_repeater);
        txtDevForthIdentifier.setVisibility(View.VISIBLE);
        txtDevForthIdentifier.setText(R.string.ip);
        txtDevForthGotInfo.setVisibility(View.VISIBLE);
        txtDevForthGotInfo.setText(ipAddress);
    }

    /**
     * Method for setting and showing Repeater/Client Workmode
     */

    private void setDataWMRepeaterAndClient(Bundle bundle, int modeName) {
        // Repeater and client share this method, differing only in the mode label passed in; the
        // fourth row is made visible before parsing, so if "api_client_110" is malformed or lacks
        // apcli.ApCliSsid the row shows whatever text the layout holds.
        txtDevModeGotInfo.setText(modeName);
        txtDevForthIdentifier.setVisibility(View.VISIBLE);
        txtDevForthGotInfo.setVisibility(View.VISIBLE);
        String clientSsid = bundle.getString("api_client_110");

        try {
            JSONObject jsonClientSsid = new JSONObject(clientSsid);
            // The client SSID is read from the "ApCliSsid" key inside the "apcli" object of that
            // JSON string.
            String gotClientSsid = jsonClientSsid.getJSONObject("apcli")
                    .getString("ApCliSsid");

            txtDevForthIdentifier.setText(R.string.client_ssid);
            txtDevForthGotInfo.setText(gotClientSsid);

        } catch (JSONException e) {

        }
    }
}
