/*
 * Lists guest-access network entries with SSID, auth mode and, only for modes isPasswordProtected
 * accepts, a password line; tapping a row passes its entry to the owning fragment's createDialog.
 * The adapter holds the fragment rather than a Context and takes both its super context and its
 * inflater from the fragment's activity. The fragment must therefore be attached when the adapter
 * is built and whenever getView runs.
 */
package com.drarano.dcc.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.GuestAccessData;
import com.drarano.dcc.master.fragment.GuestAccess24GFragment;
import com.drarano.dcc.master.fragment.GuestAccess5GFragment;
import com.drarano.dcc.utils.Utils;

import java.util.List;

/**
 * Adapter for displaying the guest access networks list
 */
public class GuestAccessAdapter extends ArrayAdapter<GuestAccessData> {

	/**
	 * The click handler opens the password dialog of this fragment: GuestAccess24GFragment or
	 * GuestAccess5GFragment.
	 */
	private BaseFragment context;

	private int resourceId;

	List<GuestAccessData> guestAccessList;
	private boolean is5G;
	LinearLayout deleteBtn;
	Resources res;

	/** Intializer */
	public GuestAccessAdapter(BaseFragment context, int resourceId,
			List<GuestAccessData> guestAccessList, boolean is5G,
			LinearLayout deleteBtn) {
		super(context.getActivity(), resourceId, guestAccessList);

		this.is5G = is5G;
		this.context = context;
		this.resourceId = resourceId;
		this.guestAccessList = guestAccessList;
		this.deleteBtn = deleteBtn;
	}

	/* private view holder class */
	static class ViewHolder {
		protected TextView ssidTxt;
		protected TextView authenticationType;
		protected TextView passwordTxt;
		protected TextView pwdTW;
		protected LinearLayout deleteBtn;
	}

	/** Override getView method */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater inflater = context.getActivity().getLayoutInflater();

		if (view == null) {
			view = inflater.inflate(resourceId, parent, false);
			// Makes the row itself clickable so the listener set below receives taps on it.
			view.setClickable(true);
			view.setFocusable(true);
			holder = new ViewHolder();
			holder.ssidTxt = (TextView) view
					.findViewById(R.id.guest_access_ssid_edit_id);
			holder.authenticationType = (TextView) view
					.findViewById(R.id.guest_access_auth_mode_spinner_id);
			holder.passwordTxt = (TextView) view
					.findViewById(R.id.guest_access_pswd_edit_id);
			holder.pwdTW = (TextView) view.findViewById(R.id.guest_access_pswd_tw_id);
			view.setTag(holder);
		}

		holder = (ViewHolder) view.getTag();

		// SSID and auth mode are set only when non-null; if either is null, the TextView keeps
		// whatever a recycled row showed before.
		if (!Utils.isNull(guestAccessList.get(position).getSSID())) {
			String ssidText = guestAccessList.get(position).getSSID();
			holder.ssidTxt.setText(ssidText);
		}

		if (!Utils.isNull(guestAccessList.get(position).getAuthMode())) {
			String authType = guestAccessList.get(position).getAuthMode();
			holder.authenticationType.setText(authType);
		}

		// The password and its label are shown together or hidden together (GONE), depending on
		// the auth mode.
		if (!Utils.isNull(guestAccessList.get(position))
				&& isPasswordProtected(guestAccessList.get(position)
						.getAuthMode())) {
			String passText = guestAccessList.get(position).getPassword();
			holder.passwordTxt.setText(passText);
			holder.passwordTxt.setVisibility(View.VISIBLE);
			holder.pwdTW.setVisibility(View.VISIBLE);
		} else {

			holder.passwordTxt.setVisibility(View.GONE);
			holder.pwdTW.setVisibility(View.GONE);
		}

		// The listener is reset per bind to capture this position. Any fragment that is not a
		// GuestAccess5GFragment is cast to GuestAccess24GFragment, so another BaseFragment would
		// throw ClassCastException.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof GuestAccess5GFragment) {
					((GuestAccess5GFragment) context).createDialog(guestAccessList.get(position));
				} else {
					((GuestAccess24GFragment) context).createDialog(guestAccessList.get(position));
				}
			}
		});

		return view;
	}

	/**
	 * check password protected or not
	 * 
	 * @param str
	 *            auth type
	 * @return false if OPEN, WPA2, WPA or WPA1WPA2, else true
	 */
	private boolean isPasswordProtected(String str) {
		// All name checks ignore case. An empty string passes the first clause and matches none of
		// the names, so it counts as protected, and so does a mode such as WPA2PSK, which equals
		// none of the listed names exactly.
		return (Utils.isEmpty(str) || !str.equalsIgnoreCase("OPEN"))
				&& !"WPA2".equalsIgnoreCase(str)
				&& !"WPA".equalsIgnoreCase(str)
				&& !"WPA1WPA2".equalsIgnoreCase(str);
	}

}
