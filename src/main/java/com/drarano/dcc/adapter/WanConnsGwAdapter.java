/*
 * Shows WAN connections as rows with a radio button marking the default gateway, for IPv4 or for
 * IPv6 depending on isForV6. The constructor finds the currently flagged rows from the shared
 * list. A tap on an unchecked radio button moves the selection and rewrites the flags on every
 * list item through notifyObjects. It then starts ChangeDefaultGatewayTask, which sends the chosen
 * interface to the daemon in the background and afterwards calls RPC 20. The task's removal path
 * instead deletes on the daemon, drops the entry and recomputes both selected positions.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.master.data.IfaceInfo;
import com.drarano.dcc.master.data.PPTPDynIpGlobal;
import com.drarano.dcc.master.data.PPTPStaticIpGlobal;
import com.drarano.dcc.master.data.WanConnGeneral;
import com.drarano.dcc.utils.DCCFunctions;

import java.util.ArrayList;

public class WanConnsGwAdapter extends ArrayAdapter<WanConnGeneral> {
	/**
	 * Index of the IPv4 default gateway row; -1 means none is flagged.
	 */
	private int selectedPosition = -1;
	/**
	 * Index of the IPv6 default gateway row; -1 means none is flagged.
	 */
	private int selectedPositionv6 = -1;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<WanConnGeneral> wanConnections;
	private int resourceId;
	private ArrayList<IfaceInfo> ifacesInfoList;
	private DCCFunctions dcc;
	boolean isForV6;
	private Resources res;
	private String username;
	private String password;
	private String ipAddress;
	private TextView gwifIsNotsetErrTxt;

	public WanConnsGwAdapter(Context context, int textViewResourceId, ArrayList<WanConnGeneral> objects,
			ArrayList<IfaceInfo> ifacesInfos, DCCFunctions dcc, Resources res, String username, String password,
			String ipAddress, TextView gwifIsNotsetErrTxt, boolean isForV6) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.wanConnections = objects;
		this.resourceId = textViewResourceId;
		this.ifacesInfoList = ifacesInfos;
		this.dcc = dcc;
		this.isForV6 = isForV6;
		this.res = res;
		this.username = username;
		this.password = password;
		this.ipAddress = ipAddress;
		this.gwifIsNotsetErrTxt = gwifIsNotsetErrTxt;

		// Any later flagged entry overrides an earlier one, but a flagged entry with isFirstPos
		// stops the scan. For example, flags at 1 and 3 with entry 1 first-pos give 1, while flags
		// at 1 and 3 with neither first-pos give 3.
		for (int i = 0; i < wanConnections.size(); i++) {
			WanConnGeneral temp = wanConnections.get(i);
			if (temp.getGwif()) {
				selectedPosition = i;
				if (temp.isFirstPos())
					break;
			}
		}// set the current default gateway

		// No early exit here, so the last IPv6-flagged entry wins.
		for (int j = 0; j < wanConnections.size(); j++) {
			WanConnGeneral temp = wanConnections.get(j);
			if (temp.getGwifv6()) {
				selectedPositionv6 = j;
			}
		}

	}


	@Override
	public WanConnGeneral getItem(int position) {

		return wanConnections.get(position);
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

		View rowView = convertView;
		// if item is not yet built it means it needs to be built
		if (rowView == null) {
			rowView = this.inflater.inflate(this.resourceId, parent, false);
			rowView.setClickable(true);
			rowView.setFocusable(true);

			// Create a ViewHolder from the item View
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.nameTxt = (TextView) rowView.findViewById(R.id.connection_name_txt);

			viewHolder.gwifChb = (RadioButton) rowView.findViewById(R.id._default_gateway_rb);

			// Save the ViewHolder in the item View
			rowView.setTag(viewHolder);
		}

		WanConnGeneral wcg = wanConnections.get(position);
		String connName = wcg.getName();

		// For PPTP/L2TP entries the label comes from a nested part: the PPPoE side on the
		// first-pos row, the static or dynamic IP side otherwise. The casts assume the concrete
		// class matches contype.
		if ((wcg.getContype().equals("statpptp")
				|| wcg.getContype().equals("statl2tp"))) {
			if (!wcg.isFirstPos()) {
				connName = ((PPTPStaticIpGlobal) wcg).getStaticIP().getName();
			} else {
				connName = ((PPTPStaticIpGlobal) wcg).getPppoe().getName();
			}
		} else if (wcg.getContype().equals("dynpptp")
				|| wcg.getContype().equals("dynl2tp")) {
			if (!wcg.isFirstPos()) {
				connName = ((PPTPDynIpGlobal) wcg).getDynamicIP().getName();
			} else {
				connName = ((PPTPDynIpGlobal) wcg).getPppoe().getName();
			}
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.nameTxt.setText(connName);

		if (!isForV6) {
			// The flag is captured when the row is bound, so the listener below reflects the state
			// at bind time. The notifyDataSetChanged call rebinds the rows so the flag stays
			// current.
			final boolean isDefaultGayeway = (position == selectedPosition);
			holder.gwifChb.setChecked(isDefaultGayeway);
			// The row index is stored on the button because the button can be reused for other
			// positions.
			holder.gwifChb.setTag(position);
			holder.gwifChb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isDefaultGayeway) {
						selectedPosition = (Integer) v.getTag();
						notifyDataSetChanged();
						notifyObjects(selectedPosition, true);
						String iface = null;
						WanConnGeneral currentDefaultGateway = wanConnections.get(selectedPosition);

						// A first-pos entry takes its interface from the nested PPPoE part; any
						// other entry uses its own branch.
						if (currentDefaultGateway.isFirstPos()) {
							if (currentDefaultGateway.getContype().equals("statpptp")
									|| currentDefaultGateway.getContype().equals("statl2tp")) {
								iface = ((PPTPStaticIpGlobal) currentDefaultGateway).getPppoe().getIfaceBranch();
							} else if (currentDefaultGateway.getContype().equals("dynpptp")
									|| currentDefaultGateway.getContype().equals("dynl2tp")) {
								iface = ((PPTPDynIpGlobal) currentDefaultGateway).getPppoe().getIfaceBranch();
							}
						} else {
							iface = currentDefaultGateway.getIfaceBranch();
						}
						// The interface is wrapped in a one-element JSON string array, for example
						// ["x"], and sent as RPC method 62 without removal.
						ChangeDefaultGatewayTask at = new ChangeDefaultGatewayTask("[\"" + iface + "\"]", 62,
								res.getString(R.string.saving), false, -1);
						at.execute();
						gwifIsNotsetErrTxt.setVisibility(View.GONE);
					}
				}
			});
		} else {
			final boolean isDefaultGayewayv6 = (position == selectedPositionv6);
			holder.gwifChb.setChecked(isDefaultGayewayv6);
			holder.gwifChb.setTag(position);
			holder.gwifChb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isDefaultGayewayv6) {
						selectedPositionv6 = (Integer) v.getTag();
						notifyDataSetChanged();
						notifyObjects(selectedPositionv6, false);
						WanConnGeneral currentDefaultGateway = wanConnections.get(selectedPositionv6);
						// The IPv6 path always uses the entry's own branch and RPC method 131.
						ChangeDefaultGatewayTask at = new ChangeDefaultGatewayTask(
								"[\"" + currentDefaultGateway.getIfaceBranch() + "\"]", 131,
								res.getString(R.string.saving), false, -1);
						at.execute();
						gwifIsNotsetErrTxt.setVisibility(View.GONE);
					}
				}
			});
		}

		return rowView;
	}

	// marks only the connection at pos as default gateway (IPv4 when type is true, IPv6 otherwise)
	private void notifyObjects(int pos, boolean type) {
		for (int i = 0; i < wanConnections.size(); i++) {
			if (type) {
				wanConnections.get(i).setGwif(pos == i);
			} else {
				wanConnections.get(i).setGwifv6(pos == i);
			}
		}
	}

	static class ViewHolder {
		protected TextView nameTxt;
		protected RadioButton gwifChb;
	}

	/**
	 * Runs one daemon write or delete off the UI thread. A progress dialog is shown from start to
	 * finish.
	 */
	private class ChangeDefaultGatewayTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog savingProgress = null;
		String gwIface;
		int rpc;
		String title;
		boolean isRemoving;
		int positon;

		/**
		 * The first argument is the payload sent to the daemon, not a title. positionOnArray is
		 * only used when isNeedToRemove is true.
		 */
		public ChangeDefaultGatewayTask(String title, int methodRpc, String savingTitle, boolean isNeedToRemove,
				int positionOnArray) {
			this.gwIface = title;
			this.rpc = methodRpc;
			this.title = savingTitle;
			this.isRemoving = isNeedToRemove;
			positon = positionOnArray;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			this.savingProgress = new CustomProgressDialog(context, this.title);
			this.savingProgress.setCancelable(true);
			this.savingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!isRemoving) {
				dcc.writeToDaemonEx(username, password, ipAddress, rpc, this.gwIface);
			} else {
				dcc.deleteOnDaemonEx(username, password, ipAddress, 1, gwIface);
			}

			// wait one second before the follow-up call
			try {
				// One-second pause between the daemon change and the RPC 20 call. An interrupt is
				// only logged, and the call still follows.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			dcc.CallRPCSimple(20);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// determine who is the default gateway;
			if (isRemoving) {

				// The other mode's selection stays at -1 after this reset. Only the mode shown by
				// this adapter is recomputed, and the last flagged entry wins.
				wanConnections.remove(positon);
				boolean flag = false;
				selectedPosition = -1;
				selectedPositionv6 = -1;
				for (int i = 0; i < wanConnections.size(); i++) {
					if (isForV6) {
						if (wanConnections.get(i).getGwifv6()) {
							selectedPositionv6 = i;
							flag = true;
						}

					} else {// for ipv4

						if (wanConnections.get(i).getGwif()) {
							selectedPosition = i;
							flag = true;
						}

					}

				}

				// If no entry remains flagged for this mode, the "gateway not set" error text is
				// shown again.
				if (!flag) {
					gwifIsNotsetErrTxt.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
			}
			savingProgress.dismiss();
		}

	}
}
