/*
 * Fragment that lists the providers whose profiles apply to a chosen region, so the user can start
 * setting up the connected device. On creation it reads the selected Region from its arguments and
 * starts SendRequest. That task loads the profiles in the background, keeps those tied to the
 * region or any of its ancestors, and reduces them to one row per provider. Tapping a row does one
 * of three things: it pushes SelectService when the provider has several profiles, pushes
 * WanPortStatus with the single profile's config, or shows a message. The list fields are filled
 * by the background thread and are read afterwards on the UI thread.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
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
import com.drarano.dcc.adapter.ProviderAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.request.RequestUtils;
import com.drarano.dcc.request.http.HttpConnector;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectProfileForSetup extends BaseFragment {
	public final static String TAG = "SelectProfileForSetup";

	private View view;
	private ListView listView;
	private LinearLayout backBtn, nextBtn;
	private Region selectedRegion;
	private List<Region> regions, parentRegions;
	private List<Profile> profiles, referingProfiles, profilesForList;
	private ProviderAdapter providersAdapter;
	private DataParser dataParser;

	/**
	 * Static, so it is shared by all instances. It holds the result of the last digest
	 * authentication probe and stays false until a task has run.
	 */
	private static boolean isSupportedHttp;

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.select_profile_for_setup, container,
				false);

		initView();
		initListeners();

		// Requires arguments that hold a Region under "selected_region". That region seeds
		// parentRegions, which getParentRegions then extends with the region's ancestors.
		selectedRegion = (Region) getArguments().getSerializable(
				"selected_region");
		parentRegions = new ArrayList<Region>();
		referingProfiles = new ArrayList<Profile>();
		parentRegions.add(selectedRegion);
		// Static region list that getParentRegions searches for parents.
		regions = ScanLocationFragment.regions;
		dataParser = new DataParser(mainActivity);

		// Started last, so the views and lists already exist when its callbacks run.
		new SendRequest().execute();
		return view;
	}

	/**
	 * Keeps each profile whose region ID matches any region in parentRegions. A profile with the
	 * same provider, description and link type as one already kept is skipped, so the first one in
	 * profiles order wins. Needs profiles loaded and parentRegions built first.
	 */
	public void getReferingProfiles() {
		for (Profile profile : profiles) {
			for (Region region : parentRegions) {
				if (profile.getRegionID() == region.getId()) {
					if (!isExistsSuchProfile(profile)) {
						referingProfiles.add(profile);
					}
				}
			}
		}
	}

	public boolean isExistsSuchProfile(Profile p) {
		boolean isExist = false;

		for (Profile profile : referingProfiles) {
			if (profile.getProvider().equals(p.getProvider())
					&& profile.getDescription().equals(p.getDescription())
					&& profile.getLinkType().equals(p.getLinkType())) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	/**
	 * Climbs the parent chain by appending the region whose ID equals the given region's parent
	 * ID, then recursing until a parent ID of 0. Example: regions 5→3, 3→1 and 1→0 turn [5] into
	 * [5, 3, 1]. If no region matches, the climb stops there.
	 */
	public void getParentRegions(Region region) {
		for (Region item : regions) {
			if (item.getId() == region.getParentId()) {
				parentRegions.add(item);
				if (item.getParentId() != 0) {
					getParentRegions(item);
				}
				break;
			}
		}
	}

	private void initProvidersAdapter() {

	}

	private void initView() {
		listView = (ListView) view.findViewById(android.R.id.list);
		backBtn = (LinearLayout) view.findViewById(R.id.provider_back_btn);
		nextBtn = (LinearLayout) view.findViewById(R.id.provider_next_btn);
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes profilesForList, which is the list the adapter shows.
				// All profiles of that row's provider are then gathered from referingProfiles.
				ArrayList<Profile> sendProfiles = getProfilesByProviderName(profilesForList
						.get(arg2).getProvider());
				if (sendProfiles.size() > 1) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("selected_provider", sendProfiles);

					SelectService selectService = new SelectService();
					selectService.setArguments(bundle);

					mainActivity.pushFragment(selectService);
				} else {
					// With a single profile, the vlan and lanports history is cleared, both in the
					// arguments and in the static field, before a fresh setup flow starts.
					Bundle b = getArguments();
					if (!Utils.isNull(b)) {
						b.putSerializable("vlans", null);
						b.putSerializable("lanports_history", null);
					}
					VlanFragment.lanportsHistory = null;
					// An empty config shows a message that keeps the user on this screen.
					if (Utils.isEmpty(sendProfiles.get(0).getConfig())) {
						buildMessageDialogDefault(
								res.getString(R.string.no_service), false);
					} else if (isSupportedService(sendProfiles.get(0))) {
						BaseFragment portsFragment = new WanPortStatus();

						Service service = new Service();
						service.setData(sendProfiles.get(0).getConfig());
						service.setJson(sendProfiles.get(0).getProfileJson());

						Bundle bundle = new Bundle();
						bundle.putSerializable("service_data", service);
						// WanPortStatus starts its step and count from zero.
						bundle.putInt("step", 0);
						bundle.putInt("count", 0);
						portsFragment.setArguments(bundle);

						mainActivity.pushFragment(portsFragment);
					}
					else
					{
						// An unsupported link type shows a message whose OK also navigates back.
						buildMessageDialogDefault(
								res.getString(R.string.settings_not_supported),
								true);
					}
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Keeps the first profile of each provider in referingProfiles order. Example: providers A, B,
	 * A give [A, B]. After a profile is added, the repeated check in the inner loop finds it, so
	 * each provider still appears only once.
	 */
	public void ignoreSameProfiles() {
		profilesForList = new ArrayList<Profile>();
		
		// Empty referingProfiles leave an empty list, which onPostExecute reports as settings not
		// found.
		if(!Utils.isEmpty(referingProfiles)) {
			profilesForList.add(referingProfiles.get(0));

			for (Profile profile : referingProfiles) {
				for (int i = 0; i < profilesForList.size(); i++) {
					if (!isExistsSuchProfileInList(profilesForList,
							profile.getProvider())) {
						profilesForList.add(profile);
					}
				}
			}
		}
	}

	public boolean isExistsSuchProfileInList(List<Profile> profilesList,
			String provider) {
		boolean isExist = false;

		for (int i = 0; i < profilesList.size(); i++) {
			if (profilesList.get(i).getProvider().equals(provider)) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	/**
	 * Matches the provider by exact string equality and keeps referingProfiles order.
	 */
	public ArrayList<Profile> getProfilesByProviderName(String name) {
		ArrayList<Profile> listForServices = new ArrayList<Profile>();

		for (int i = 0; i < referingProfiles.size(); i++) {
			if (referingProfiles.get(i).getProvider().equals(name)) {
				listForServices.add(referingProfiles.get(i));
			}
		}
		return listForServices;
	}
	
	/**
	 * A profile is supported only when its link type is non-empty and is neither "ADSL" nor "3G".
	 * The comparison is case-sensitive.
	 */
	boolean isSupportedService(Profile profile) {
		boolean isSupportedLinkType = false;
		if(!Utils.isEmpty(profile.getLinkType())) {
			isSupportedLinkType = !profile.getLinkType().equals("ADSL") && !profile.getLinkType().equals("3G");
		}
		return isSupportedLinkType;
	}
	
	/**
	 * The dialog cannot be cancelled and its cancel button is hidden, so OK is the only way out.
	 * Passing b as true makes OK also navigate back.
	 */
	private void buildMessageDialogDefault(String text, boolean b) {
		final boolean goToRegions = b;

		final Dialog dialog = new Dialog(mainActivity);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fw_update_now_dialog);

		TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
		textView.setText(text);

		LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (goToRegions) {
					mainActivity.onBackPressed();
				}
			}
		});

		LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
		cancelBtn.setVisibility(View.GONE);

		dialog.show();
	}

	public static boolean isSupportedHttp() {
		return isSupportedHttp;
	}
	
	/**
	 * Hides the back button and shows a non-cancelable progress dialog, does the loading off the
	 * UI thread, then restores the UI and fills the list.
	 */
	class SendRequest extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog progress;
		private boolean isConnected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			backBtn.setVisibility(View.GONE);
			progress = new CustomProgressDialog(mainActivity,
					res.getString(R.string.loading));
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If either check fails, isConnected stays false and profiles and profilesForList stay
			// unassigned.
			if (Utils.isCurrentDevice(wifiManager, mac)
					&& Utils.isConnectedToDevice(username, password, ipAddress)) {
				isConnected = true;

				new RequestUtils(ipAddress, username, password, null);
				HttpConnector connection = new HttpConnector(ipAddress,
						username, password);
				isSupportedHttp = connection.authenticateWithDigest();
				// The order matters: profiles and the ancestor regions must exist before
				// filtering, and deduplication by provider runs last.
				profiles = dataParser.getProfiles(isSupportedHttp);
				getParentRegions(selectedRegion);
				getReferingProfiles();
				ignoreSameProfiles();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			backBtn.setVisibility(View.VISIBLE);
			mainActivity.toolbar.setVisibility(View.VISIBLE);
			mainActivity.toggle.setDrawerIndicatorEnabled(false);
			mainActivity.mainHeaderTxt.setText(res.getString(R.string.select_provider));

			// Reports no connection, fills the list, or shows a settings-not-found message whose
			// OK navigates back.
			if (!isConnected) {
				DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
			} else if (!Utils.isEmpty(profilesForList)) {
				providersAdapter = new ProviderAdapter(mainActivity,
						R.layout.provider_item, profilesForList);
				listView.setAdapter(providersAdapter);
			} else {
				buildMessageDialogDefault(
						res.getString(R.string.settings_not_found), true);
			}
		}
	}
}
