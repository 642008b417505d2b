/*
 * Loads the device's WAN configuration as JSON through the dcc client and turns every service
 * under each non-bridge interface into a typed connection object. The objects fill three lists: a
 * main list, an IPv4 default-gateway list and an IPv6 default-gateway list, and one connection may
 * be in both gateway lists. LoadView runs the load when the view is created and again on each
 * swipe refresh. DeleteWans sends the checked branches for deletion, then re-reads and rebuilds
 * the same state. Each pass must run getInterfacesInfo before getConnectionsList, because only
 * interfaces gathered by the first are parsed by the second, and checkHasGwif reads the list the
 * second produces.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.WanConnsGwAdapter;
import com.drarano.dcc.adapter.WanConnsListAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DynamicIPGlobal;
import com.drarano.dcc.master.data.DynamicIPv6Global;
import com.drarano.dcc.master.data.Global3G;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.LteGlobal;
import com.drarano.dcc.master.data.PPPOEGlobal;
import com.drarano.dcc.master.data.PPPOEv6Global;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.StaticIPGlobal;
import com.drarano.dcc.master.data.StaticIpV6Global;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every load replaces the screen state held in these fields. wanConnections drives the main list
 * and the delete selection, and wanGwV4List and wanGwV6List hold the subsets bound to the two
 * gateway lists.
 */
public class WanMainFragment extends BaseFragment {

    private LinearLayout addWanBtn;
    private LinearLayout deleteWanBtn;
    private TextView deleteBtnTxt;
    private View view;
    private ListView wanConnList;
    /**
     * Holds every parsed connection in parse order, and is null until the first non-empty response
     * is parsed. The delete button and getSelectedItems read the checked flags of its entries, and
     * the add screen receives it as well.
     */
    private ArrayList<WanConnGeneral> wanConnections;
    private WanConnsListAdapter adapter;
    /**
     * adapterGw shows wanGwV4List and adapterGwV6 shows wanGwV6List, and each is rebuilt after
     * every load or delete.
     */
    private WanConnsGwAdapter adapterGw, adapterGwV6;
    private ListView wanConnGwList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds each interface that has a port key and whose type is not bridge, in JSON key order.
     * getConnectionsList looks up services only under these keys.
     */
    private ArrayList<IfaceInfo> ifacesInfoList;
    private LinearLayout wansGwLayout;
    private TextView gwifIsNotSetErrorTxt;
    /**
     * checkHasGwif sets hasGwif and hasGwifV6 when any connection has the matching flag. hasIpv6()
     * sets hasIpv6 when the LAN service object carries an ipv6 key.
     */
    private boolean hasGwif, hasGwifV6, hasIpv6;
    private ArrayList<WanConnGeneral> wanGwV4List;
    private ArrayList<WanConnGeneral> wanGwV6List;
    private CardView wansListcard, wansConnGwCard;
    private LinearLayout wansGwV6Layout;
    private TextView gwifIsNotSetErrorTxtV6;
    private ListView wanConnGwV6List;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.wan);
        // The view is inflated without being attached, because the framework attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.wan_main_layout, container, false);
        // Views must be bound before LoadView starts, since its onPreExecute already touches
        // refreshLayout and addWanBtn.
        initView();

        // The first load passes true, so it shows the cancellable loading dialog instead of the
        // swipe spinner.
        new LoadView(true).execute();
        return view;
    }

    /**
     * Runs from LoadView.doInBackground on every load. Because setOnClickListener and
     * setOnRefreshListener replace the earlier handler, repeated loads do not stack handlers.
     */
    private void initListener() {
        addWanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen gets the current connection list and the IPv6 flag from the most
                // recent load.
                mainActivity.pushFragment(new AddWanFragment(wanConnections, hasIpv6));
            }
        });

        deleteWanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is null when nothing has loaded yet and empty when no row is checked, and
                // in neither case is a delete task started.
                ArrayList<String> itemsForRemoving = getSelectedItems();

                if (!Utils.isEmpty(itemsForRemoving)) {
                    new DeleteWans(itemsForRemoving).execute();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false, so progress shows through the swipe spinner and the
                // activity progress bar instead of a dialog.
                new LoadView(false).execute();
            }
        });
    }

    /**
     * Collects the branch key of each checked connection, in list order. It returns null, not an
     * empty list, while wanConnections is still null, so callers have to handle both cases.
     */
    private ArrayList<String> getSelectedItems() {
        ArrayList<String> arr = new ArrayList<>();

        if (wanConnections == null) {
            arr = null;
        } else {
            for (int i = 0; i < wanConnections.size(); i++) {
                if (wanConnections.get(i).getIsChecked()) {
                    arr.add(wanConnections.get(i).getIfaceBranch());
                }
            }
        }

        return arr;
    }

    /**
     * Builds a JSON array of quoted branch names for the daemon. The first name opens the array
     * and each later name is prefixed with a comma, so items x and y give ["x","y"].
     */
    private void deleteWanConns(ArrayList<String> itemsForRemoving) {

        if (!Utils.isEmpty(itemsForRemoving)) {
            String jsonForRemoving = "[" + "\"" + itemsForRemoving.get(0) + "\"";
            for (int i = 1; i < itemsForRemoving.size(); i++) {
                jsonForRemoving += "," + "\"" + itemsForRemoving.get(i) + "\"";
            }
            jsonForRemoving += "]";

            // Uses the same selector value 1 and the same credentials that LoadView reads with.
            dcc.deleteOnDaemonEx(username, password, ipAddress, 1, jsonForRemoving);
            // Clearing the list also empties the list held by the DeleteWans task, because both
            // refer to the same object.
            itemsForRemoving.clear();
        }
    }

    /**
     * Rebuilds the three connection lists from the full configuration. For each interface in
     * ifacesInfoList it walks iface_names.<iface>.services, and each key there becomes the branch
     * of a service. The kind of a service comes from its contype, which any tunnel's contype
     * overrides, or from getConnTypeByType when neither is given. A JSONException on the outer
     * structure, such as a missing services object, stops the parse but keeps the entries added
     * before it.
     */
    private void getConnectionsList(String jsonStr) {
        // An empty response leaves the earlier lists untouched.
        if (!Utils.isEmpty(jsonStr)) {
            // The lists are replaced before parsing starts, so a parse that fails partway leaves
            // partial lists rather than the old ones.
            wanConnections = new ArrayList<>();
            wanGwV4List = new ArrayList<>();
            wanGwV6List = new ArrayList<>();

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                for (int i = 0; i < ifacesInfoList.size(); i++) {
                    String iface = ifacesInfoList.get(i).getIfaceKey();
                    JSONObject jsIfaceObj = jsonObj.getJSONObject("iface_names").getJSONObject(iface);
                    JSONObject jsOb = jsIfaceObj.getJSONObject("services");
                    Iterator<String> jsKeys = jsOb.keys();

                    while (jsKeys.hasNext()) {
                        String ifaceBr = jsKeys.next();
                        JSONObject j = jsOb.getJSONObject(ifaceBr);
                        String connType = "";
                        String typeFromTunnels = "";
                        String type = "";
                        // A service without connection_status shows the localized disconnected
                        // text.
                        String stat = res.getString(R.string.wan_conn_status_disconnected);

                        //region try get type and contype
                        try {
                            type = j.getString("type");
                        } catch (JSONException e) {
                        }

                        try {
                            connType = j.getString("contype");
                        } catch (JSONException e) {
                        }

                        //endregion
                        try {
                            stat = j.getString("connection_status");
                        } catch (JSONException e) { }

                        //region read tunnels
                        if (j.has("tunnels")) {
                            JSONObject jsTunnel = j.getJSONObject("tunnels");

                            Iterator<String> jKeys = jsTunnel.keys();
                            while (jKeys.hasNext()) {
                                String jsKey = jKeys.next();
                                JSONObject js = jsTunnel.getJSONObject(jsKey);

                                try {
                                    typeFromTunnels = js.getString("type");
                                } catch (JSONException e) {
                                }

                                if (js.has("contype"))
                                    connType = js.getString("contype");
                            }
                        }
                        //endregion

                        if (Utils.isEmpty(connType) && !Utils.isEmpty(type)) {
                            connType = getConnTypeByType(type, j, typeFromTunnels);
                        }

                        // A dynpppoe service whose type is ip is shown as a plain dynamic-IP
                        // connection.
                        if (connType.equals("dynamic") || (connType.equals("dynpppoe") && type.equals("ip"))) {
                            DynamicIPGlobal dynamicIp = new DynamicIPGlobal();

                            dynamicIp.setIfaceBranch(ifaceBr);
                            dynamicIp.setType(type);
                            dynamicIp.setContype(connType);
                            dynamicIp.setIface(iface);
                            dynamicIp.setStat(stat);

                            setGlobalInfo(dynamicIp, j, jsIfaceObj);
                            setDynamicIpInfo(dynamicIp, j);
                            setMiscellaneousInfo(dynamicIp, j);

                            wanConnections.add(dynamicIp);
                            wanGwV4List.add(dynamicIp);
                        } else if (connType.equals("static") || (connType.equals("statpppoe") && type.equals("ip"))) {
                            StaticIPGlobal staticIp = new StaticIPGlobal();

                            staticIp.setIfaceBranch(ifaceBr);
                            staticIp.setType(type);
                            staticIp.setContype(connType);
                            staticIp.setIface(iface);
                            staticIp.setStat(stat);

                            setGlobalInfo(staticIp, j, jsIfaceObj);
                            setStaticIpInfo(staticIp, j);
                            setMiscellaneousInfo(staticIp, j);

                            wanConnections.add(staticIp);
                            wanGwV4List.add(staticIp);
                        } else if (connType.equals("pppoe") || (connType.equals("statpppoe") && type.equals("ppp")) || (connType.equals("dynpppoe") && type.equals("ppp"))) {
                            PPPOEGlobal pppoe = new PPPOEGlobal();

                            pppoe.setIfaceBranch(ifaceBr);
                            pppoe.setType(type);
                            pppoe.setContype(connType);
                            pppoe.setIface(iface);
                            pppoe.setStat(stat);

                            setGlobalInfo(pppoe, j, jsIfaceObj);
                            setPPPoeInfo(pppoe, j);
                            setMiscellaneousInfo(pppoe, j);

                            wanConnections.add(pppoe);
                            wanGwV4List.add(pppoe);
                        } else if (connType.equals("staticv6")) {
                            StaticIpV6Global statIpV6 = new StaticIpV6Global();

                            statIpV6.setIfaceBranch(ifaceBr);
                            statIpV6.setType(type);
                            statIpV6.setContype(connType);
                            statIpV6.setIface(iface);
                            statIpV6.setStat(stat);

                            setGlobalInfo(statIpV6, j, jsIfaceObj);
                            setStaticIpV6Info(statIpV6, j);
                            setMiscellaneousInfo(statIpV6, j);

                            wanConnections.add(statIpV6);
                            wanGwV6List.add(statIpV6);
                        } else if (connType.equals("dynamicv6")) {
                            DynamicIPv6Global dynamicIPv6 = new DynamicIPv6Global();

                            dynamicIPv6.setIfaceBranch(ifaceBr);
                            dynamicIPv6.setType(type);
                            dynamicIPv6.setContype(connType);
                            dynamicIPv6.setIface(iface);
                            dynamicIPv6.setStat(stat);

                            setGlobalInfo(dynamicIPv6, j, jsIfaceObj);
                            setDynamicIpV6Info(dynamicIPv6, j);
                            setMiscellaneousInfo(dynamicIPv6, j);

                            wanConnections.add(dynamicIPv6);
                            wanGwV6List.add(dynamicIPv6);
                        } else if (connType.equals("pppoev6") || connType.equals("pppoedual")) {
                            PPPOEv6Global pppoev6 = new PPPOEv6Global();
                            PPPOEGlobal pppoe = new PPPOEGlobal();
                            DynamicIPv6Global dynamicIPv6 = new DynamicIPv6Global();

                            pppoev6.setIfaceBranch(ifaceBr);
                            pppoev6.setType(type);
                            pppoev6.setContype(connType);
                            // setPPPoeInfo compares getContype() with "3g", so the contype is set
                            // before it runs. The same order is kept in the tunnel branches.
                            pppoe.setContype(connType);
                            pppoev6.setIface(iface);
                            pppoev6.setStat(stat);

                            setGlobalInfo(pppoev6, j, jsIfaceObj);
                            setDynamicIpV6Info(dynamicIPv6, j);
                            setPPPoeInfo(pppoe, j);
                            setMiscellaneousInfo(pppoev6, j);

                            pppoev6.setDynamicIPv6Global(dynamicIPv6);
                            pppoev6.setPppoeGlobal(pppoe);

                            wanConnections.add(pppoev6);
                            wanGwV6List.add(pppoev6);

                            if (connType.equals("pppoedual"))
                                wanGwV4List.add(pppoev6);

                        } else if (connType.equals("statpptp") || connType.equals("statl2tp")) {
                            PPTPStaticIpGlobal pptpstat = new PPTPStaticIpGlobal();
                            PPPOEGlobal pppoe = new PPPOEGlobal();
                            StaticIPGlobal staticIp = new StaticIPGlobal();

                            pptpstat.setIfaceBranch(ifaceBr);
                            pptpstat.setType(type);
                            pptpstat.setContype(connType);
                            pppoe.setContype(connType);
                            pptpstat.setIface(iface);
                            // The static IP part keeps the service branch. The service's misc
                            // flags go to this part, and the tunnel's misc flags go to pptpstat.
                            staticIp.setIfaceBranch(ifaceBr);
                            pptpstat.setStat(stat);

                            setGlobalInfo(pptpstat, j, jsIfaceObj);
                            setStaticIpInfo(staticIp, j);
                            setMiscellaneousInfo(staticIp, j);

                            // Each tunnel overwrites the PPPoE fields and the branch, so with
                            // several tunnels the last one iterated wins.
                            if (j.has("tunnels")) {
                                JSONObject jsTunnel = j.getJSONObject("tunnels");

                                Iterator<String> jKeys = jsTunnel.keys();
                                while (jKeys.hasNext()) {
                                    String jsKey = jKeys.next();
                                    JSONObject js = jsTunnel.getJSONObject(jsKey);

                                    setMiscellaneousInfo(pptpstat, js);
                                    setPPPoeInfo(pppoe, js);
                                    pppoe.setIfaceBranch(jsKey);
                                }
                            }

                            pptpstat.setStaticIP(staticIp);
                            pptpstat.setPppoe(pppoe);

                            // The copy is taken before the tunnel values are applied, so it keeps
                            // the branch, gateway flag and status set from the service object.
                            PPTPStaticIpGlobal pptpstatStatCopy = (PPTPStaticIpGlobal) pptpstat.clone();
                            // The first-position flag marks the tunnel row. The copy is set to
                            // false further down.
                            pptpstat.setFirstPos(true);

                            // The tunnel row takes the tunnel's key as its branch, along with the
                            // tunnel's gwif and status. Without any tunnel, these come from a
                            // PPPoE part that was never given a branch.
                            pptpstat.setIfaceBranch(pppoe.getIfaceBranch());
                            pptpstat.setGwif(pppoe.getGwif());
                            pptpstat.setStat(pppoe.getStat());

                            try {
                                // The tunnel row is listed only when the tunnels object is
                                // non-empty. A missing tunnels key throws here and is swallowed,
                                // so only the copy is added.
                                if (j.getJSONObject("tunnels").length() != 0) {
                                    wanConnections.add(pptpstat);
                                    wanGwV4List.add(pptpstat);
                                }
                            } catch (Exception e) {
                            }

                            pptpstatStatCopy.setFirstPos(false);

                            // The service row is always added, and it comes after the tunnel row
                            // when both exist.
                            wanConnections.add(pptpstatStatCopy);
                            wanGwV4List.add(pptpstatStatCopy);

                        } else if (connType.equals("dynpptp") || connType.equals("dynl2tp")) {
                            PPTPDynIpGlobal pptpdyn = new PPTPDynIpGlobal();
                            PPPOEGlobal pppoe = new PPPOEGlobal();
                            DynamicIPGlobal dynamic = new DynamicIPGlobal();

                            pptpdyn.setIfaceBranch(ifaceBr);
                            pptpdyn.setType(type);
                            pptpdyn.setContype(connType);
                            pppoe.setContype(connType);
                            pptpdyn.setIface(iface);
                            pptpdyn.setStat(stat);
                            dynamic.setIfaceBranch(ifaceBr);

                            setGlobalInfo(pptpdyn, j, jsIfaceObj);
                            setMiscellaneousInfo(dynamic, j);
                            setDynamicIpInfo(dynamic, j);

                            if (j.has("tunnels")) {
                                JSONObject jsTunnel = j.getJSONObject("tunnels");

                                Iterator<String> jKeys = jsTunnel.keys();
                                while (jKeys.hasNext()) {
                                    String jsKey = jKeys.next();
                                    JSONObject js = jsTunnel.getJSONObject(jsKey);

                                    setMiscellaneousInfo(pptpdyn, js);
                                    setPPPoeInfo(pppoe, js);
                                    pppoe.setIfaceBranch(jsKey);
                                }
                            }

                            pptpdyn.setDynamicIP(dynamic);
                            pptpdyn.setPppoe(pppoe);

                            // As in the static case, the clone is taken before the tunnel's
                            // branch, gwif and status overwrite pptpdyn.
                            PPTPDynIpGlobal pptpdynDynCopy = (PPTPDynIpGlobal) pptpdyn.clone();
                            pptpdyn.setFirstPos(true);

                            pptpdyn.setIfaceBranch(pppoe.getIfaceBranch());
                            pptpdyn.setGwif(pppoe.getGwif());
                            pptpdyn.setStat(pppoe.getStat());
                            try {
                                // As in the static case, the tunnel row is added only when the
                                // tunnels object is non-empty, and the copy below is always added
                                // after it.
                                if (j.getJSONObject("tunnels").length() != 0) {
                                    wanConnections.add(pptpdyn);
                                    wanGwV4List.add(pptpdyn);
                                }
                            } catch (Exception e) { }

                            pptpdynDynCopy.setFirstPos(false);

                            wanConnections.add(pptpdynDynCopy);
                            wanGwV4List.add(pptpdynDynCopy);
                        } else if (connType.equals("3g")) {
                            // A 3G service is filled by the PPPoE reader. Its apn then replaces
                            // the service name there.
                            Global3G global3G = new Global3G();

                            global3G.setIfaceBranch(ifaceBr);
                            global3G.setType(type);
                            global3G.setContype(connType);
                            global3G.setIface(iface);
                            global3G.setStat(stat);

                            setGlobalInfo(global3G, j, jsIfaceObj);
                            setPPPoeInfo(global3G, j);
                            setMiscellaneousInfo(global3G, j);

                            // The mode is read from the interface object, not the service, and
                            // stays -1 when that key is missing or not an integer.
                            int mode = -1;
                            try {
                                mode = jsIfaceObj.getInt("mode");
                            } catch (JSONException e) {
                            }
                            global3G.setMode(mode);

                            wanConnections.add(global3G);
                            wanGwV4List.add(global3G);
                        } else if (connType.equals("lte")) {
                            // An LTE service uses the dynamic-IP reader together with an
                            // interface-level mode, an APN and optional credentials.
                            LteGlobal lteGlobal = new LteGlobal();

                            lteGlobal.setIfaceBranch(ifaceBr);
                            lteGlobal.setType(type);
                            lteGlobal.setContype(connType);
                            lteGlobal.setIface(iface);
                            lteGlobal.setStat(stat);

                            setGlobalInfo(lteGlobal, j, jsIfaceObj);
                            setDynamicIpInfo(lteGlobal, j);
                            setMiscellaneousInfo(lteGlobal, j);

                            int mode = -1;
                            try {
                                mode = jsIfaceObj.getInt("mode");
                            } catch (JSONException e) {
                            }
                            lteGlobal.setMode(mode);

                            try {
                                lteGlobal.setApn(j.getString("apn"));
                            } catch (JSONException e) { }

                            // setPass becomes true only when login and password are both present.
                            // When login exists but password does not, the username is already
                            // stored while setPass is false.
                            try {
                                lteGlobal.setUsername(j.getString("login"));
                                lteGlobal.setPassword(j.getString("password"));
                                lteGlobal.setSetPass(true);
                            } catch (JSONException e) {
                                lteGlobal.setSetPass(false);
                            }

                            wanConnections.add(lteGlobal);
                            wanGwV4List.add(lteGlobal);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Interface-level fields (mac, port, type, mtu) come from jsIfaceObj, and service-level fields
     * (name, gateway flags, enable) come from j. A missing key skips its setter, so the object
     * keeps its default for that field.
     */
    private void setGlobalInfo(WanConnGeneral wanConn, JSONObject j, JSONObject jsIfaceObj) {
        try {
            wanConn.setMac(jsIfaceObj.getString("mac"));
        } catch (JSONException e) { }

        try {
            wanConn.setPort(jsIfaceObj.getString("port"));
        } catch (JSONException e) { }

        try {
            wanConn.setTypeGeneral(jsIfaceObj.getString("type"));
        } catch (JSONException e) { }

        try {
            wanConn.setMtu(jsIfaceObj.getString("mtu"));
        } catch (JSONException e) { }

        try {
            wanConn.setName(j.getString("name"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setGwif(j.getBoolean("gwif"));
        } catch (JSONException e) {
        }
        try {
            wanConn.setGwifv6(j.getBoolean("gwifv6"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setEnable(j.getBoolean("enable"));
        } catch (JSONException e) {
        }

        // Every parse starts with nothing checked, which is why the delete button begins disabled
        // after a load.
        wanConn.setIsChecked(false);
    }

    /**
     * These flags are read from whichever object is passed in: the service for most kinds and the
     * tunnel for the PPTP and L2TP rows.
     */
    private void setMiscellaneousInfo(WanConnGeneral wanConn, JSONObject j) {
        try {
            wanConn.setTableAlt(j.getBoolean("table_alt"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setIgmp(j.getBoolean("igmp"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setPing(j.getBoolean("ping_respond"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setRip(j.getBoolean("rip"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setFirewall(j.getBoolean("firewall"));
        } catch (JSONException e) {
        }

        try {
            wanConn.setNat(j.getBoolean("nat"));
        } catch (JSONException e) {
        }
    }

    /**
     * The IPv6 gateway, DNS servers, SLAAC flags and DHCPv6 flags are read one key at a time. A
     * missing key leaves its field at the default.
     */
    private void setDynamicIpV6Info(DynamicIPv6Global dynamicIPv6, JSONObject j) {
        try {
            dynamicIPv6.setGwipv6(j.getString("gwipv6"));
        } catch (JSONException e) {
        }

        try {
            dynamicIPv6.setDns_primV6(j.getString("dns_primv6"));
        } catch (JSONException e) {
        }

        try {
            dynamicIPv6.setDns_secV6(j.getString("dns_secv6"));
        } catch (JSONException e) {
        }

        try {
            // dns_from_dhcp is tried first and dns_from_dhcpv6 is the fallback. When neither key
            // exists, the flag is left unchanged and the trace is printed.
            boolean obtainsDNSAuto = j.getBoolean("dns_from_dhcp");
            dynamicIPv6.setObtainsDNSAuto(obtainsDNSAuto);
        } catch (JSONException e) {
            try {
                dynamicIPv6.setObtainsDNSAuto(j.getBoolean("dns_from_dhcpv6"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        try {
            boolean slaaac = j.getBoolean("slaac");
            dynamicIPv6.setSlaac(slaaac);
        } catch (JSONException e) {
        }

        try {
            boolean ipv6_auto = j.getBoolean("ipv6_auto");
            dynamicIPv6.setIpv6Auto(ipv6_auto);
        } catch (JSONException e) {
        }
        try {
            boolean ipv6_by_slaac = j.getBoolean("ipv6_by_slaac");
            dynamicIPv6.setIpv6BySlaac(ipv6_by_slaac);
        } catch (JSONException e) {
        }

        try {
            dynamicIPv6.setIpv6ByDhcpv6(j.getBoolean("ipv6_by_dhcpv6"));
        } catch (JSONException e) { }

        try {
            dynamicIPv6.setIpv6ByDhcpv6Pd(j.getBoolean("ipv6_by_dhcpv6_pd"));
        } catch (JSONException e) { }
    }

    /**
     * Only the address, gateway and two DNS servers are read, each kept only when its key is
     * present.
     */
    private void setStaticIpV6Info(StaticIpV6Global statIpV6, JSONObject j) {
        try {
            statIpV6.setIpV6(j.getString("ipv6"));
        } catch (JSONException e) {
        }

        try {
            statIpV6.setGwipV6(j.getString("gwipv6"));
        } catch (JSONException e) {
        }

        try {
            statIpV6.setDns_primV6(j.getString("dns_primv6"));
        } catch (JSONException e) {
        }

        try {
            statIpV6.setDns_secV6(j.getString("dns_secv6"));
        } catch (JSONException e) {
        }
    }

    private String getConnectionStatusWhenInJsonItIsConnecting(String ifaceKey) {
        String json = dcc.readFromDaemon(username, password, ipAddress, 104);

        if (!Utils.isEmpty(json)) {
            try {
                JSONObject js = new JSONObject(json);
                JSONObject jsonObject = js.getJSONObject(ifaceKey);

                if (jsonObject.getString("state").equalsIgnoreCase("down")) {
                    return "Down";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "Connecting";
    }

    /**
     * This reader is shared by PPPoE, 3G and the tunnel part of PPTP and L2TP. gwif and
     * connection_status are read here too, and the tunnel rows copy both from it.
     */
    private void setPPPoeInfo(PPPOEGlobal pppoe, JSONObject j) {
        try {
            pppoe.setUsername(j.getString("username"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setGwif(j.getBoolean("gwif"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setPassword(j.getString("password"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setService(j.getString("servicename"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setAuthAlgorithm(j.getString("auth"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setStatIPAddress(j.getString("static_ip"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setStat(j.getString("connection_status"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setPppMtu(j.getString("mtu"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setName(j.getString("name"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setNoAuth(j.getBoolean("noauth"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setPppIpExtension(j.getBoolean("ppp_ip_ext"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setPppDebug(j.getBoolean("ppp_debug"));
        } catch (JSONException e) {
        }

        // keepAlive is set true first and reset to false if keep_alive or either of its fields is
        // missing. When fails is missing, interval may already have been stored.
        try {
            pppoe.setKeepAlive(true);

            pppoe.setInterval(j.getJSONObject("keep_alive").getString("interval"));

            pppoe.setFails(j.getJSONObject("keep_alive").getString("fails"));
        } catch (JSONException e) {
            pppoe.setKeepAlive(false);
        }

        // Dial-on-demand is true only when an ondemand string can be read. Its value becomes the
        // maximum idle time.
        try {
            pppoe.setDialOnDemand(true);

            pppoe.setMaxIdleTime(j.getString("ondemand"));
        } catch (JSONException e) {
            pppoe.setDialOnDemand(false);
        }

        try {
            pppoe.setEncrypt(j.getString("encrypt"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setAutoConn(j.getBoolean("auto"));
        } catch (JSONException e) {
        }

        if (pppoe.getContype().equals("3g")) {
            try {
                pppoe.setService(j.getString("apn"));
            } catch (JSONException e) {
            }
        }

        try {
            pppoe.setExtraOption(j.getString("extra_options"));
        } catch (JSONException e) {
        }

        try {
            pppoe.setDialNumber(j.getString("dial_num"));
        } catch (JSONException e) {
        }
    }

    /**
     * The secondary DNS is stored only when it is non-empty. An empty or missing dns_sec leaves
     * the field at its default.
     */
    private void setStaticIpInfo(StaticIPGlobal staticIp, JSONObject j) {
        try {
            staticIp.setIp(j.getString("ip"));
        } catch (JSONException e) {
        }

        try {
            staticIp.setMask(j.getString("mask"));
        } catch (JSONException e) {
        }

        try {
            staticIp.setName(j.getString("name"));
        } catch (JSONException e) {
        }

        try {
            staticIp.setGwip(j.getString("gwip"));
        } catch (JSONException e) {
        }

        try {
            staticIp.setDns_prim(j.getString("dns_prim"));
        } catch (JSONException e) {
        }

        String dnsSec = "";

        try {
            dnsSec = j.getString("dns_sec");
        } catch (JSONException e) {
        }

        if (!Utils.isEmpty(dnsSec))
            staticIp.setDns_sec(dnsSec);
    }

    /**
     * The DHCP-DNS flag, both DNS servers, name, vendor id and hostname are read, and any missing
     * key is skipped.
     */
    private void setDynamicIpInfo(DynamicIPGlobal dynamicIp, JSONObject j) {
        try {
            dynamicIp.setObtainsAuto(j.getBoolean("dns_from_dhcp"));
        } catch (JSONException e) {
        }

        try {
            dynamicIp.setDns_prim(j.getString("dns_prim"));
        } catch (JSONException e) {
        }

        try {
            dynamicIp.setName(j.getString("name"));
        } catch (JSONException e) {
        }

        try {
            dynamicIp.setDns_sec(j.getString("dns_sec"));
        } catch (JSONException e) {
        }

        try {
            dynamicIp.setVendorId(j.getString("vendor_id"));
        } catch (JSONException e) {
        }

        try {
            dynamicIp.setHostname(j.getString("hostname"));
        } catch (JSONException e) {
        }
    }

    /**
     * Derives the contype from the service type and the dhcp flag. Tunnel type pptp with dhcp true
     * gives "dynpptp", and without dhcp gives "statpptp". Tunnel type ppp with dhcp false gives
     * "statpppoe". An unknown tunnel type leaves just "stat" or "dyn", which no branch of
     * getConnectionsList matches.
     */
    private String getConnTypeByType(String type, JSONObject json, String typeFromTunnels) {
        String contype = "";

        if (!Utils.isEmpty(typeFromTunnels)) {
            contype = "stat";

            try {
                if (json.getBoolean("dhcp"))
                    contype = "dyn";
                else
                    contype = "stat";
            } catch (JSONException e) { }

            switch (typeFromTunnels) {

                case "l2tp":
                    contype += "l2tp";
                    break;
                case "pptp":
                    contype += "pptp";
                    break;
                case "ppp":
                    contype += "pppoe";
                    break;
            }

        } else {

            // Without tunnels, type ip with dhcp true gives "dynamic", and with dhcp false or
            // missing gives "static". An unrecognized type returns "", so the service is skipped.
            switch (type) {
                case "ip":
                    contype = "static";

                    try {
                        if (json.getBoolean("dhcp"))
                            contype = "dynamic";
                        else
                            contype = "static";
                    } catch (JSONException e) { }

                    break;
                case "ppp":
                    contype = "pppoe";
                    break;
                case "pppdual":
                    contype = "pppoedual";
                    break;
                case "ipv6":
                    // Without a "dhcp" key, or with "dhcp" set to false, the IPv6 service is
                    // static.
                    if (json.has("dhcp")) {
                        try {
                            if (json.getBoolean("dhcp")) {
                                contype = "dynamicv6";
                            } else {
                                contype = "staticv6";
                            }
                        } catch (JSONException e) {
                            // If dhcp exists but is not a boolean, contype stays "" and the
                            // service is skipped.
                            e.printStackTrace();
                        }
                    } else {
                        contype = "staticv6";
                    }

                    break;
                case "pppv6":
                    contype = "pppoev6";
                    break;
            }
        }
        return contype;
    }

    /**
     * The list is reset even for an empty response, so getConnectionsList then has no interfaces
     * to walk. A missing type counts as "", so such an interface is kept.
     */
    private void getInterfacesInfo(String js) {
        ifacesInfoList = new ArrayList<>();

        if (!Utils.isEmpty(js)) {
            try {
                JSONObject jsonObject = new JSONObject(js);
                jsonObject = jsonObject.getJSONObject("iface_names");

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {

                    String key = keys.next();
                    JSONObject jsonOb = jsonObject.getJSONObject(key);
                    IfaceInfo ifaceInfo = new IfaceInfo();
                    ifaceInfo.setIfaceKey(key);
                    String type = "";

                    try {
                        type = jsonOb.getString("type");
                        ifaceInfo.setIfaceType(type);
                    } catch (JSONException e) { }

                    try {
                        String port = jsonOb.getString("port");
                        ifaceInfo.setIfacePort(port);
                    } catch (JSONException e) {
                        // An interface without a port key is dropped before the bridge check runs.
                        continue;
                    }

                    if (!type.equals("bridge"))
                        ifacesInfoList.add(ifaceInfo);
                }

            } catch (JSONException e) { }
        }
    }

    /**
     * Expects wanConnections to be non-null. Both flags are cleared first, so a list with no
     * flagged connection leaves both false and the warning texts are shown.
     */
    private void checkHasGwif() {
        hasGwif = false;
        hasGwifV6 = false;

        for (int i = 0; i < wanConnections.size(); i++) {
            if (wanConnections.get(i).getGwif()) {
                hasGwif = true;
            }

            if (wanConnections.get(i).getGwifv6()) {
                hasGwifV6 = true;
            }
        }
    }

    /**
     * The main list is found under the platform id android.R.id.list, while the other views use
     * the app's own ids.
     */
    private void initView() {
        addWanBtn = (LinearLayout) view.findViewById(R.id._add_btn);
        gwifIsNotSetErrorTxt = (TextView) view.findViewById(R.id.gwif_is_not_set_error_txt);
        gwifIsNotSetErrorTxtV6 = (TextView) view.findViewById(R.id.gwifv6_is_not_set_error_txt);
        deleteWanBtn = (LinearLayout) view.findViewById(R.id._delete_btn);
        deleteBtnTxt = (TextView) view.findViewById(R.id.delete_btn_txt);
        wansGwLayout = (LinearLayout) view.findViewById(R.id.wans_gw_layout);
        wansGwV6Layout = (LinearLayout) view.findViewById(R.id.wans_gw_v6_layout);
        wanConnList = (ListView) view.findViewById(android.R.id.list);
        wanConnGwList = (ListView) view.findViewById(R.id.wans_gw_list);
        wanConnGwV6List = (ListView) view.findViewById(R.id.wans_gw_v6_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_wan);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mainActivity, R.color.login_bg));
        wansListcard = (CardView) view.findViewById(R.id.wans_list_card);
        wansConnGwCard = (CardView) view.findViewById(R.id.wans_gw_list_card);
    }

    /**
     * isDialogVisible picks the feedback style. true shows a blocking cancellable dialog, and
     * false shows the swipe spinner and activity progress bar and disables the add button until
     * the load ends.
     */
    private class LoadView extends AsyncTask<Void, Integer, Void> {

        private CustomProgressDialog loadingProgress = null;
        /**
         * isConnectedToDevice is written in the background and read in onPostExecute. It is true
         * only when the daemon returned a non-empty string.
         */
        boolean isConnectedToDevice, isDialogVisible;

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
            } else {
                refreshLayout.setRefreshing(true);
                mainActivity.progressBarLayout.setVisibility(View.VISIBLE);
                addWanBtn.setEnabled(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String jsonStr = dcc.readFromDaemon(username, password, ipAddress, 1);
            initListener();

            // Interfaces are parsed before connections because getConnectionsList only walks
            // ifacesInfoList. checkHasGwif comes last because it reads the list that was just
            // built.
            if (!Utils.isEmpty(jsonStr)) {
                getInterfacesInfo(jsonStr);

                isConnectedToDevice = true;

                hasIpv6(jsonStr);

                getConnectionsList(jsonStr);
                checkHasGwif();
            } else {
                isConnectedToDevice = false;
            }

            // A refresh publishes 100 steps with a 10 ms sleep between them. The bar moves through
            // 0 to 99 and the task runs at least about one second.
            if (!isDialogVisible) {
                for (int i = 0; i < 100; i++) {
                    publishProgress(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // With no reply from the device, the screen returns to the main screen and shows a
            // long toast.
            if (isConnectedToDevice) {
                if (!Utils.isEmpty(wanConnections)) {
                    // The adapter receives the IPv4 warning text view and the IPv6 flag along with
                    // the data.
                    adapter = new WanConnsListAdapter(WanMainFragment.this, R.layout._wan_connections_item, wanConnections, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxt, hasIpv6);
                    wanConnList.setAdapter(adapter);

                    if (Utils.isEmpty(wanGwV4List)) {
                        wansGwLayout.setVisibility(View.GONE);
                    } else {
                        wansGwLayout.setVisibility(View.VISIBLE);

                        // The last argument is false for the IPv4 gateway list and true for the
                        // IPv6 one, and each list gets its own warning text view.
                        adapterGw = new WanConnsGwAdapter(mainActivity, R.layout.wan_connections_gw_item, wanGwV4List, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxt, false);
                        wanConnGwList.setAdapter(adapterGw);
                    }

                    if (Utils.isEmpty(wanGwV6List)) {
                        wansGwV6Layout.setVisibility(View.GONE);
                    } else {
                        wansGwV6Layout.setVisibility(View.VISIBLE);

                        adapterGwV6 = new WanConnsGwAdapter(mainActivity, R.layout.wan_connections_gw_item, wanGwV6List, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxtV6, true);
                        wanConnGwV6List.setAdapter(adapterGwV6);
                    }
                    wansListcard.setVisibility(View.VISIBLE);
                    wansConnGwCard.setVisibility(View.VISIBLE);

                    if (!hasGwif)
                        gwifIsNotSetErrorTxt.setVisibility(View.VISIBLE);
                    else
                        gwifIsNotSetErrorTxt.setVisibility(View.GONE);

                    if (!hasGwifV6)
                        gwifIsNotSetErrorTxtV6.setVisibility(View.VISIBLE);
                    else
                        gwifIsNotSetErrorTxtV6.setVisibility(View.GONE);

                    deleteWanBtn.setVisibility(View.VISIBLE);
                    // Since every parse unchecks all entries, this leaves the delete button
                    // disabled until a row is checked.
                    enableOrDisableDeleteBtn();
                } else {
                    // INVISIBLE keeps the cards' space in the layout, while the warning texts use
                    // GONE and give up theirs.
                    wansListcard.setVisibility(View.INVISIBLE);
                    wansConnGwCard.setVisibility(View.INVISIBLE);
                    deleteWanBtn.setVisibility(View.INVISIBLE);
                    gwifIsNotSetErrorTxt.setVisibility(View.GONE);
                    gwifIsNotSetErrorTxtV6.setVisibility(View.GONE);
                }
            } else {
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }

            // The cleanup matches the branch taken in onPreExecute. After a refresh the progress
            // bar is reset to 0 and the add button is enabled again.
            if (isDialogVisible) {
                loadingProgress.dismiss();
            } else {
                mainActivity.progressBarLayout.setVisibility(View.GONE);
                mainActivity.progressBar.setProgress(0);
                refreshLayout.setRefreshing(false);
                addWanBtn.setEnabled(true);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mainActivity.progressBar.setProgress(values[0]);
        }
    }

    /**
     * The parameter is inverted: true disables the button and greys its text, and false enables
     * it.
     */
    private void disableDeleteBtn(boolean wantToDisable) {
        deleteWanBtn.setEnabled(!wantToDisable);
        if (wantToDisable)
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        else
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
    }

    /**
     * Finds the LAN interface name with Utils.getLanIface, then reads the service with the same
     * name under that interface. hasIpv6 is true when that service has an ipv6 key, and on a JSON
     * error the flag keeps its earlier value.
     */
    private void hasIpv6(String jsonStr) {
        if (!Utils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String getLanIface = Utils.getLanIface(jsonStr);

                jsonObject = jsonObject.getJSONObject("iface_names").getJSONObject(getLanIface).getJSONObject("services").getJSONObject(getLanIface);
                hasIpv6 = jsonObject.has("ipv6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables the delete button as soon as one checked connection is found, and disables it
     * otherwise. Expects wanConnections to be non-null.
     */
    public void enableOrDisableDeleteBtn() {

        for (WanConnGeneral conn : wanConnections) {
            if (conn.getIsChecked()) {
                disableDeleteBtn(false);
                return;
            }
        }

        disableDeleteBtn(true);
    }

    /**
     * Deletes the selected branches, then re-reads and rebuilds every list and flag the same way
     * LoadView does before rebinding the adapters.
     */
    class DeleteWans extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog removing = null;
        private ArrayList<String> itemsForRemoving;

        public DeleteWans(ArrayList<String> itemsForRemoving) {
            this.itemsForRemoving = itemsForRemoving;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            removing = new CustomProgressDialog(mainActivity, res.getString(R.string.removing));
            removing.setCancelable(true);
            removing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteWanConns(itemsForRemoving);

            // Runs between the delete and the re-read, so the new read happens after this call has
            // returned.
            dcc.CallRPCSimple(20);

            String newJsonStr = dcc.readFromDaemon(username, password, ipAddress, 1);

            // Unlike LoadView, the response is not checked for emptiness first. If it is empty,
            // ifacesInfoList is reset, but the connection lists and flags keep their earlier
            // values.
            hasIpv6(newJsonStr);
            getInterfacesInfo(newJsonStr);
            getConnectionsList(newJsonStr);
            checkHasGwif();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // All three adapters are rebuilt from the freshly parsed lists, so any selection made
            // before the delete is gone.
            adapter = new WanConnsListAdapter(WanMainFragment.this, R.layout._wan_connections_item, wanConnections, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxt, hasIpv6);
            wanConnList.setAdapter(adapter);

            if (Utils.isEmpty(wanGwV4List)) {
                wansGwLayout.setVisibility(View.GONE);
            } else {
                wansGwLayout.setVisibility(View.VISIBLE);

                adapterGw = new WanConnsGwAdapter(mainActivity, R.layout.wan_connections_gw_item, wanGwV4List, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxt, false);
                wanConnGwList.setAdapter(adapterGw);
            }

            if (Utils.isEmpty(wanGwV6List)) {
                wansGwV6Layout.setVisibility(View.GONE);
            } else {
                wansGwV6Layout.setVisibility(View.VISIBLE);

                adapterGwV6 = new WanConnsGwAdapter(mainActivity, R.layout.wan_connections_gw_item, wanGwV6List, ifacesInfoList, dcc, res, username, password, ipAddress, gwifIsNotSetErrorTxtV6, true);
                wanConnGwV6List.setAdapter(adapterGwV6);
            }

            // With no connections left, the cards and delete button become invisible and both
            // warning texts are removed from the layout.
            if (!Utils.isEmpty(wanConnections)) {
                deleteWanBtn.setVisibility(View.VISIBLE);

                wansListcard.setVisibility(View.VISIBLE);
                wansConnGwCard.setVisibility(View.VISIBLE);

                if (hasGwif)
                    gwifIsNotSetErrorTxt.setVisibility(View.GONE);
                else
                    gwifIsNotSetErrorTxt.setVisibility(View.VISIBLE);

                if (hasGwifV6)
                    gwifIsNotSetErrorTxtV6.setVisibility(View.GONE);
                else
                    gwifIsNotSetErrorTxtV6.setVisibility(View.VISIBLE);

            } else {
                wansListcard.setVisibility(View.INVISIBLE);
                wansConnGwCard.setVisibility(View.INVISIBLE);
                deleteWanBtn.setVisibility(View.INVISIBLE);
                gwifIsNotSetErrorTxt.setVisibility(View.GONE);
                gwifIsNotSetErrorTxtV6.setVisibility(View.GONE);
            }

            removing.dismiss();
        }
    }
}
