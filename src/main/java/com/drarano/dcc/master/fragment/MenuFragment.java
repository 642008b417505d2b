/*
 * Builds the navigation drawer from a per-device menu description kept as JSON in preferences, and
 * turns taps on it into pushes onto the main activity's fragment stack. onCreateView calls
 * initializedNavigationDrawer only when that saved string is non-empty.
 * initializedNavigationDrawer first fills the group and child collections through
 * setItemInNavigation and fillArrays, then attaches the adapter and listeners. Home, devices and
 * about are handled on the group tap. Child taps go through setMenuItemSelectedListener, which
 * maps the child's key to a fragment with getFragmentByKey. Both handlers depend on the fixed
 * group order set in setItemInNavigation.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.NavExpandableListAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.NavigationItemModel;
import com.drarano.dcc.utils.MenuConstants;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {

    /**
     * Raw JSON from the "connected_devices" preference; setItemInNavigation parses it and takes
     * the menu from the entry named by mac.
     */
    private String devicesString;
    private ExpandableListView drawerList;
    /**
     * Child keys per group, keyed by the group's localized title rather than its index, so two
     * groups with identical title text would share one entry. A value is null when fillArrays
     * could not read that group's array.
     */
    private HashMap<String, ArrayList<String>> drawerListChild;
    /**
     * Eleven groups in fixed order; a group's position in this list is the group position the
     * click handlers switch on.
     */
    private List<NavigationItemModel> drawerListGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list, container, false);
        drawerList = (ExpandableListView) view.findViewById(R.id.drawer_list);
        View listHeaderView = inflater.inflate(R.layout.nav_header_main, null, false);
        drawerList.addHeaderView(listHeaderView);
        // When the preference is missing the value is empty, and the list keeps only its header
        // with no adapter or listeners.
        devicesString = prefs.getString("connected_devices", "");

        if (!Utils.isEmpty(devicesString)) {
            initializedNavigationDrawer();
        }
        return view;
    }

    /**
     * initialized the navigation drawer
     */
    public void initializedNavigationDrawer() {
        setItemInNavigation();
        // The adapter gets the list and map objects that setItemInNavigation has just built, so
        // that call must come first.
        NavExpandableListAdapter navigationAdapter = new NavExpandableListAdapter(mainActivity, drawerListGroup, drawerListChild, res);
        drawerList.setAdapter(navigationAdapter);
        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only groups 0, 9 and 10 act on a group tap; the other groups only expand or
                // collapse to show their children.
                switch (groupPosition) {
                    case 0:
                        // home
                        if (mainActivity.fragmentStack.size() < 1 || !(mainActivity.fragmentStack.lastElement() instanceof MainScreenFragment)){
                            mainActivity.fragmentStack.clear();
                            mainActivity.pushFragment(new MainScreenFragment());
                        }

                        drawerList.setItemChecked(groupPosition, true);
                        mainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;
                    case 9:
                        // devices
                        if (mainActivity.fragmentStack.size() < 1 || !(mainActivity.fragmentStack.lastElement() instanceof ScanBtnFragment)){
                            final ScanBtnFragment scanBtnFragment = new ScanBtnFragment();
                            scanBtnFragment.setIgnoreSplash(true);
                            scanBtnFragment.disableBottomScanBtn();
                            mainActivity.pushFragment(scanBtnFragment);
                        }
                        drawerList.setItemChecked(groupPosition, true);
                        mainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;
                    case 10:
                        final AboutFragment aboutFm = new AboutFragment();
                        if (mainActivity.fragmentStack.size() < 1 || !(mainActivity.fragmentStack.lastElement() instanceof AboutFragment)){
                            // With exactly two entries, the top one is popped before pushFragment
                            // is called, so the stack holds a single entry at that moment; other
                            // sizes are left as they are.
                            if (mainActivity.fragmentStack.size() == 2) {
                                mainActivity.fragmentStack.pop();
                            }
                            mainActivity.pushFragment(aboutFm);
                        }
                        drawerList.setItemChecked(groupPosition, true);
                        mainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the tap unconsumed, so the list still expands or
                // collapses the group as usual.
                return false;
            }
        });

        // expandlist item's into group click listener
        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Both positions are passed on so the item key can be looked up in
                // drawerListChild.
                setMenuItemSelectedListener(groupPosition, childPosition);
                return false;
            }
        });
    }

    /**
     * Adding items in the navigation
     **/
    private void setItemInNavigation() {
        // New collections on each call, so rebuilding the drawer drops the previous groups and
        // children.
        drawerListGroup = new ArrayList<>();
        drawerListChild = new HashMap<>();
        drawerListGroup.add(new NavigationItemModel(R.drawable.home_vector_normal, R.drawable.home_vector_selected, res.getString(R.string.menu_home)));//home
        drawerListGroup.add(new NavigationItemModel(R.drawable.info_vector_normal, R.drawable.info_vector_selected, res.getString(R.string.menu_info))); //info
        drawerListGroup.add(new NavigationItemModel(R.drawable.statistics_vector_normal, R.drawable.statistics_vector_selected, res.getString(R.string.status_menu_item))); //stat
        drawerListGroup.add(new NavigationItemModel(R.drawable.wifi_vector_normal, R.drawable.wifi_vector_selected, res.getString(R.string.menu_wifi)));//wifi
        drawerListGroup.add(new NavigationItemModel(R.drawable.connections_setup_vector_normal, R.drawable.connection_setup_vector_selected, res.getString(R.string.menu_net)));// net
        drawerListGroup.add(new NavigationItemModel(R.drawable.more_vector_normal, R.drawable.more_vector_selected, res.getString(R.string.menu_advanced)));// advanced
        drawerListGroup.add(new NavigationItemModel(R.drawable.firewall_vector_normal, R.drawable.firewall_vector_selected, res.getString(R.string.menu_firewall)));// firewall
        drawerListGroup.add(new NavigationItemModel(R.drawable.settings_vector_normal, R.drawable.settings_vector_selected, res.getString(R.string.menu_system)));// system
        drawerListGroup.add(new NavigationItemModel(R.drawable.yandex_vector_normal, R.drawable.yandex_vector_selected, res.getString(R.string.menu_yandex)));// yandex
        drawerListGroup.add(new NavigationItemModel(R.drawable.device_vector_normal, R.drawable.device_vector_selected, res.getString(R.string.menu_devices)));// devices
        drawerListGroup.add(new NavigationItemModel(R.drawable.info_vector_normal, R.drawable.info_vector_selected, res.getString(R.string.menu_about)));// About

        // Each list starts empty, so if the saved JSON cannot be parsed every group is mapped to
        // an empty list rather than null.
        ArrayList<String> home = new ArrayList<>();
        ArrayList<String> statistics = new ArrayList<>();
        ArrayList<String> info = new ArrayList<>();
        ArrayList<String> wifi = new ArrayList<>();
        ArrayList<String> net = new ArrayList<>();
        ArrayList<String> advanced = new ArrayList<>();
        ArrayList<String> firewall = new ArrayList<>();
        ArrayList<String> system = new ArrayList<>();
        ArrayList<String> yandex = new ArrayList<>();
        ArrayList<String> devices = new ArrayList<>();
        ArrayList<String> about = new ArrayList<>();

        JSONObject js;
        JSONObject their_menu;
        try {
            // Expected shape: an object keyed by device whose entry holds a "menu" object, which
            // maps group names such as "wifi" to arrays of item keys.
            js = new JSONObject(devicesString);
            // If the mac entry or its "menu" object is absent, the JSONException skips every fill
            // below and the empty lists from above are kept.
            their_menu = js.getJSONObject(mac).getJSONObject("menu");

            // fillArrays handles its own errors and returns null for a missing key, so a group's
            // variable can become null here.
            home = fillArrays(home, their_menu, "home");
            statistics = fillArrays(statistics, their_menu, "statistics");
            info = fillArrays(info, their_menu, "info");
            wifi = fillArrays(wifi, their_menu, "wifi");
            net = fillArrays(net, their_menu, "net");
            advanced = fillArrays(advanced, their_menu, "advanced");
            firewall = fillArrays(firewall, their_menu, "firewall");
            system = fillArrays(system, their_menu, "system");
            yandex = fillArrays(yandex, their_menu, "yandex");
            devices = fillArrays(devices, their_menu, "devices");
            about = fillArrays(about, their_menu, "about");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Lists are paired with groups by index, so this order must match the group order above:
        // index 1 is info and index 2 is statistics, although the lists were declared in another
        // order.
        drawerListChild.put(drawerListGroup.get(0).getItemTitle(), home);// home
        drawerListChild.put(drawerListGroup.get(1).getItemTitle(), info);  //info
        drawerListChild.put(drawerListGroup.get(2).getItemTitle(), statistics);  //statistics
        drawerListChild.put(drawerListGroup.get(3).getItemTitle(), wifi);  //wifi
        drawerListChild.put(drawerListGroup.get(4).getItemTitle(), net);//net
        drawerListChild.put(drawerListGroup.get(5).getItemTitle(), advanced);// advanced
        drawerListChild.put(drawerListGroup.get(6).getItemTitle(), firewall);   //firewall
        drawerListChild.put(drawerListGroup.get(7).getItemTitle(), system);   //system
        drawerListChild.put(drawerListGroup.get(8).getItemTitle(), yandex); //yandex
        drawerListChild.put(drawerListGroup.get(9).getItemTitle(), devices);   //devices
        drawerListChild.put(drawerListGroup.get(10).getItemTitle(), about);   //about
    }

    /**
     * Adds the menu item keys stored under arrayKey to menuArray.
     *
     * @param menuArray      home, info n etc
     * @return the filled list, or null if the key could not be read
     */
    private ArrayList<String> fillArrays(ArrayList<String> menuArray, JSONObject currentDeviceMenu, String arrayKey) {
        try {
            // getJSONArray throws JSONException when the key is absent or does not hold an array,
            // which leads to the null result.
            JSONArray menuJs = currentDeviceMenu.getJSONArray(arrayKey);
            for (int i = 0; i < menuJs.length(); i++) {
                // Elements are cast, not converted, so each one must be a JSON string; for example
                // ["dev_info","net_info"] appends two keys to the caller's list.
                menuArray.add((String) menuJs.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Keys appended before the failure stay in the list object, but the caller replaces
            // its reference with this null.
            menuArray = null;
        }
        return menuArray;
    }

    /**
     * Creates the fragment for a menu item
     *
     * @param itemNameId :key of the selected menu item
     * @return fragment, or null for an unknown key
     */
    private BaseFragment getFragmentByKey(String itemNameId) {
	    // Each call creates a new instance, which setMenuItemSelectedListener compares by class
	    // with the fragment on top of the stack.
	    BaseFragment fragment;
        switch (itemNameId) {
            //INFO
            case "dev_info":
                fragment = new DeviceInfoFragment();
                break;
            case "net_info":
                fragment = new NetworkInfoFragment();
                break;

            //STATS
            case "network_statistics":
               fragment = new NetworkStatisticsFragment();
                break;
            case "dhcp":
                fragment = new DhcpFragment();
                break;
            case "routing_table":
                fragment = new RoutingTableFragment();
                break;
            case "clients":
                fragment = new ClientsFragment();
                break;
            case "port_statistics":
                fragment = new PortStatisticsFragment();
                break;
            case "active_sessions":
               fragment = new ActiveSessionsFragment();
                break;
            case "multicast_groups":
                fragment = new MulticastGroupsFragment();
                break;

            //WIFI
            case "wifi_basic_settings":
               fragment = new WifiBasic();
                break;
            case "wifi_security_settings":
                fragment = new WifiSecurityFragment();
                break;

            // The 5 GHz keys reuse the 2.4 GHz fragment classes and differ only by the "is_for_5g"
            // argument, set before the fragment is pushed.
            case "wifi_basic_settings_5g":
                final WifiBasic basic = new WifiBasic();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_for_5g", true);
                basic.setArguments(bundle);
                fragment = basic;
                break;

            case "wifi_security_settings_5g":
                final WifiSecurityFragment wifiSecurityFr = new WifiSecurityFragment();
                Bundle bundleSecurity = new Bundle();
                bundleSecurity.putBoolean("is_for_5g", true);
                wifiSecurityFr.setArguments(bundleSecurity);
                fragment = wifiSecurityFr;
                break;

            case "guest_access":
               fragment = new GuestAccessMainFragment();
                break;
            case "additional"://wifi_advanced_settings
               fragment = new WiFiAdditionalFragment();
                break;

            case "wmm":
               fragment = new WMMFragment();
                break;
            case "roaming":
               fragment = new RoamingFragment();
                break;

            //NET
            case "wan":  //wan
               fragment = new WanMainFragment();
                break;
            case "lan":  //lan
                fragment = new LanFragment();
                break;
            case "extender":
                fragment = new ExtenderFragment();
                break;
            case "dns":
               fragment = new DNSFragment();
                break;

            //ADVANCED
            case "ports_settings_title":
                fragment = new PortsSettingsFragment();
                break;
            case "bandwidth_control":
                fragment = new BandwidthControlFragment();
                break;
            case "redirect":
                fragment = new RedirectFragment();
                break;
            case "ddns":
                fragment = new DDNSFragment();
                break;
            case "tr_069_client":
                fragment = new TR069ClientFragment();
                break;

            case "upnp_igd":
                fragment = new UPnPIGDFragment();
                break;
            case "udpxy":
                fragment = new UDPXYFragment();
                break;
            case "igmp_title":
                fragment = new IgmpAlgPassthroughFragment();
               break;

            //FIREWALL
            case "ip_filters":
                fragment = new IpFiltersListFragment();
                break;
            case "mac_filter":
               fragment = new MacFilterFragment();
                break;
            case "url_filter":
                fragment = new URLFilterItemList();
                break;
            case "dmz":
               fragment = new DMZFragment();
                break;

            //SYSTEM
            case "configuration":
                fragment = new SystemConfigurationFragment();
                break;

            //YANDEX
            case "settings":
                fragment = new YandexSettings();
                break;
            case "devices_and_rules":
                fragment = new YandexDeviceAndRules();
                break;
            case "ipsec":
                fragment = new IPsecFragment();
                break;
            default:
                // An unknown key gives null; the caller then pushes nothing, but still marks the
                // item and closes the drawer.
                fragment = null;
                break;
        }
        return fragment;
    }

    /***
     * Action on the part of the drawer sub-menu
     */
    public void setMenuItemSelectedListener(int groupPosition, int itemPosition) {
        // Defaults to false when the preference has never been written.
        boolean isExtenderMode = prefs.getBoolean("is_extender_device", false);
        // Finds the child list through its group's title; the key at the tapped position is one
        // the device sent, e.g. "wan".
        ArrayList<String> childList = drawerListChild.get(drawerListGroup.get(groupPosition).getItemTitle());
        String name = childList.get(itemPosition);
        // items that are not available while the device works as an extender
        boolean actionOnExtender = groupPosition == 4 && itemPosition == 0 || groupPosition == 6 && (itemPosition == 0 || itemPosition == 1 || itemPosition == 2) || groupPosition == 8;
        if (isExtenderMode && actionOnExtender) {
            // The item's display name comes from the text resource MenuConstants.getMenuTextByKey
            // returns for the key.
            final String message = res.getString(R.string.device_is_in_extender_mode_, res.getString(MenuConstants.getMenuTextByKey(name)));
            Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
        } else {
            // No screen is opened while MainScreenFragment reports no connection to the device.
            if (MainScreenFragment.isConnected) {
               final BaseFragment fragment = getFragmentByKey(name);
                // A fragment whose class is already on top is not pushed again, so repeated taps
                // on one item do not stack copies; a null fragment is skipped too.
                if (fragment != null && (mainActivity.fragmentStack.size() < 1 || mainActivity.fragmentStack.lastElement().getClass() != fragment.getClass() )) {
                    // As with About, a stack of exactly two has its top popped first, so switching
                    // between submenu screens does not grow the stack past that point.
                    if(mainActivity.fragmentStack.size() == 2){
                        mainActivity.fragmentStack.pop();
                    }
                    mainActivity.pushFragment(fragment);
                }
            } else {
                Toast.makeText(mainActivity, R.string.no_connection_with_device, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every path, including the toasts and unknown keys, so the drawer closes after
        // any child tap.
        drawerList.setItemChecked(itemPosition, true);
        mainActivity.drawer.closeDrawer(GravityCompat.START);
    }
}
