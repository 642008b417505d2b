/*
 * Presents guest access as a pager with a 2.4 GHz tab and, when the device JSON has a 5G_mbssid
 * array, a 5 GHz tab. onCreateView reads request 35 as raw JSON and checks mbssidMax before it
 * builds the adapter. The adapter's constructor decides the tabs and gives every page the same raw
 * string under guest_access_str. The read must come before initView, because that constructor uses
 * guestAccessStr.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.GuestAccessMBSSID;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestAccessMainFragment extends BaseFragment {

    private View view;
    private TitleAdapter titleAdapter;
    private ViewPager viewPager;
    private LinearLayout headerWizardBtn;
    private String guestAccessStr;
    private PagerTabStrip pagerTabStrip;
    /**
     * Set by supported_5G, which the adapter constructor calls; false until then.
     */
    private boolean supports5G = false;
    /**
     * Guest Access item data class
     */
    private GuestAccessMBSSID guestAccessMBSSID;
    String two_four_ghz, five_ghz;
    private static final String MBSSID_MAX = "mbssidMax";
    JSONObject jsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.guest_access));
        view = inflater.inflate(R.layout.guest_access_main, container, false);

        getGuestAccessStr();
        // After an empty read this shows the no-connection dialog and returns a null view, so no
        // pager is built.
        if (Utils.isEmpty(this.guestAccessStr)) {
            DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            return null;
        }
        getGuestAccessMBSSID();
        // The fragment pops itself and shows a dialog, yet execution continues and still builds
        // and returns the view.
        if (!isGuestAccessSupported()) {
            mainActivity.onBackPressed();
            DialogUtils.buildMessageDialogDefault(res.getString(R.string.guest_access_not_supported), mainActivity);
        }

        initView();
        initPagerAdapter();
        return view;
    }


    private void initPagerAdapter() {
        viewPager.setAdapter(titleAdapter);
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        titleAdapter = new TitleAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_ip_filters);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTabStrip);
    }


    /**
     * Returns null when the string is empty. If the JSON fails to parse or lacks mbssidMax, the
     * new object is returned with its initial max, which isGuestAccessSupported then tests.
     */
    private GuestAccessMBSSID getGuestAccessMBSSID() {

        try {
            if (!Utils.isEmpty(this.guestAccessStr)) {
                this.guestAccessMBSSID = new GuestAccessMBSSID();
                jsonObject = new JSONObject(this.guestAccessStr);

                int mbssidMax = jsonObject.getInt(MBSSID_MAX);
                this.guestAccessMBSSID.setMbssidMax(mbssidMax);
            }
            return guestAccessMBSSID;
        } catch (JSONException e) {
        }

        return guestAccessMBSSID;
    }

    public void getGuestAccessStr() {
        this.guestAccessStr = dcc.readFromDaemon(username, password, ipAddress, 35);
    }

    /**
     * getJSONArray throws when 5G_mbssid is missing or is not an array; the catch then leaves
     * supports5G at its previous value, which is false on first use.
     */
    private void supported_5G() {
        try {

            JSONArray guestAccessJsonArray_5G = new JSONObject(guestAccessStr).getJSONArray("5G_mbssid");
            if (!Utils.isNull(guestAccessJsonArray_5G))
                supports5G = true;
            else
                supports5G = false;

        } catch (JSONException e) {
        }
    }

    private boolean isGuestAccessSupported() {
        return guestAccessMBSSID.getMbssidMax() > 1;
    }

    /**
     * Pages are created once in the constructor, and getItem returns those same instances: two
     * pages when 5 GHz is present, otherwise one.
     */
    class TitleAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private Fragment[] frags;


        public TitleAdapter(FragmentManager fm) {
            super(fm);
            supported_5G();
            Bundle bundle = new Bundle();
            bundle.putString("guest_access_str", guestAccessStr);
            two_four_ghz = res.getString(R.string.two_for_ghz);
            if (supports5G) {
                five_ghz = res.getString(R.string.five_ghz);
                titles = new String[]{two_four_ghz, five_ghz};
                frags = new Fragment[titles.length];
                frags[0] = new GuestAccess24GFragment();
                frags[1] = new GuestAccess5GFragment();
                frags[0].setArguments(bundle);
                frags[1].setArguments(bundle);
            } else {
                titles = new String[]{two_four_ghz};
                frags = new Fragment[titles.length];
                frags[0] = new GuestAccess24GFragment();
                frags[0].setArguments(bundle);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return frags[position];
        }

        /**
         * Left empty, so saved page states are not restored into the fragment manager.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            return frags.length;
        }

    }
}
