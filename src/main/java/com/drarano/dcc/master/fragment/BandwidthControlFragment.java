/*
 * Shows per-port bandwidth limits and lets one port's egress limit be changed. LoadView reads
 * request 230 in the background, and keepCurrentMode turns the reply into bandwidthList, which
 * setView shows. Tapping a row opens a dialog. A valid save changes that element's egress value,
 * then Saving writes a one-port JSON object, rereads 230 and shows the new list. bandwidthList is
 * shared by the background tasks, which replace it, and the UI thread, which reads it in setView
 * and the click listener.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.BandwidthControlAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.BandwidthControlObject;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BandwidthControlFragment extends BaseFragment {

	View view;
	ListView listView;
	ArrayList<BandwidthControlObject> bandwidthList;
	BandwidthControlAdapter adapter;
	SwitchCompat enableSwitch;
	LinearLayout dialogContent;
	TextView dialogTitle;
	EditText limitEdit;
	TextInputLayout maxRateTi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity.toolbar.setVisibility(View.VISIBLE);
		mainActivity.mainHeaderTxt.setText(R.string.bandwidth_control);
		view = inflater.inflate(R.layout.bandwidth_control_fr_layout, container, false);
		new LoadView().execute();
		return view;
	}

	/**
	 * Expects an object keyed by port, each value holding max_bandwidth, ingress_bandwidth and
	 * egress_bandwidth as ints. The list is replaced before parsing, so on a JSON error it holds
	 * the ports read so far, or none.
	 */
	private void keepCurrentMode(String bandwidthControlJsStr) {
		bandwidthList = new ArrayList<BandwidthControlObject>();
		try {

			JSONObject bandwidthControlJs = new JSONObject(bandwidthControlJsStr);
			Iterator<String> keys = bandwidthControlJs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				BandwidthControlObject elem = new BandwidthControlObject();
				elem.setPortKey(key);
				JSONObject elemJsObj = bandwidthControlJs.getJSONObject(key);
				elem.setMaxBandwidth(elemJsObj.getInt("max_bandwidth"));
				elem.setIngressBandwidth(elemJsObj.getInt("ingress_bandwidth"));
				elem.setEgressBandwidth(elemJsObj.getInt("egress_bandwidth"));
				bandwidthList.add(elem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.bandwidth_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes bandwidthList because the adapter is built from the same
				// list.
				createDialog(bandwidthList.get(position));
			}
		});
	}

	private void setView() {
		// An empty list removes any previous adapter.
		if (!Utils.isEmpty(bandwidthList)) {
			adapter = new BandwidthControlAdapter(mainActivity, R.layout.bandwidth_control_list_item, bandwidthList,
					res);
			listView.setAdapter(adapter);

		} else {
			adapter = null;
			listView.setAdapter(null);
		}
	}

	private void createDialog(@NonNull final BandwidthControlObject selectedElem) {
		final Dialog dialog = new Dialog(mainActivity);
		dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.banwidth_dialog_content);
		initDialogView(dialog);
		dialogTitle.setText(selectedElem.getPortKey());
		// A negative egress means no limit: the switch starts off and the field shows the port's
		// maximum as a starting value.
		if(selectedElem.getEgressBandwidth() < 0){
			enableSwitch.setChecked(false);
			limitEdit.setText(""+selectedElem.getMaxBandwidth());
		}else{
			enableSwitch.setChecked(true);
			dialogContent.setVisibility(View.VISIBLE);
			limitEdit.setText(""+selectedElem.getEgressBandwidth());
		}
		
		LinearLayout saveBtn = (LinearLayout) dialog.findViewById(R.id._save_rule_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure the dialog stays open with the error mark on the field.
				if(isReadyForSaving(selectedElem)){
					// Built after isReadyForSaving so it carries the new egress. Example: port
					// lan1 with ingress 100, max 1000 and an entered 500 gives
					// {"lan1":{"ingress_bandwidth":100,"max_bandwidth":1000,"egress_bandwidth":500}}.
					String jsForSaving = "{\""+selectedElem.getPortKey()+"\":{\"ingress_bandwidth\":"+selectedElem.getIngressBandwidth()
					+",\"max_bandwidth\":"+selectedElem.getMaxBandwidth()
					+",\"egress_bandwidth\":"+selectedElem.getEgressBandwidth()+"}}";
					new Saving(jsForSaving).execute();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		
	}
	private boolean isReadyForSaving(BandwidthControlObject selectedElem){
		if(enableSwitch.isChecked()){
			String entered = limitEdit.getText().toString();
			if(Utils.isEmpty(entered)){
				maxRateTi.setErrorEnabled(true);
				maxRateTi.setError(res.getString(R.string.error_message_required_field));
				return false;
			}
			// The limit may equal the maximum but not exceed it: with max 1000, 1000 passes and
			// 1001 shows the error with (1000).
			if(Integer.valueOf(entered) > selectedElem.getMaxBandwidth()){
				maxRateTi.setErrorEnabled(true);
				maxRateTi.setError(res.getString(R.string.egress_error_message)+" ("+selectedElem.getMaxBandwidth()+")");
				return false;
			}
			// The element in bandwidthList is changed in place, so it holds the new value even if
			// the reread after saving comes back empty.
			selectedElem.setEgressBandwidth(Integer.valueOf(entered));
			
		}else{
			// -1 is the same no-limit mark that createDialog tests for.
			selectedElem.setEgressBandwidth(-1);
		}
		return true;
	}

	/**
	 * The dialog fields are replaced each time a dialog opens, so they refer to the latest dialog.
	 */
	private void initDialogView(Dialog dialog) {
		enableSwitch = (SwitchCompat) dialog.findViewById(R.id.enable_rule);
		dialogContent = (LinearLayout) dialog.findViewById(R.id.dialog_content);
		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		limitEdit = (EditText) dialog.findViewById(R.id._max_rate_edit);
		maxRateTi = (TextInputLayout) dialog.findViewById(R.id._max_rate_ti);
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					dialogContent.setVisibility(View.VISIBLE);
				} else {
					dialogContent.setVisibility(View.GONE);
				}
			}
		});
	}

	private class LoadView extends AsyncTask<Void, Integer, Void> {
		private CustomProgressDialog loadingProgress = null;
		boolean isConnectedToDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
			loadingProgress.setCancelable(true);
			loadingProgress.show();
			// Runs on the UI thread before the read, so the list view and its click listener exist
			// when setView runs.
			initView();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String bandwidthControlJsStr = dcc.readFromDaemon(username, password, ipAddress, 230);

			if (!Utils.isEmpty(bandwidthControlJsStr)) {
				isConnectedToDevice = true;
				keepCurrentMode(bandwidthControlJsStr);
			} else {
				isConnectedToDevice = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only an empty reply counts as no connection. An unparsable reply shows nothing,
			// because setView sets no adapter for an empty list.
			if (isConnectedToDevice) {
				setView();
			} else {
				// Leaves for the main screen when the read gave nothing.
				mainActivity.pushFragment(new MainScreenFragment());
				Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG)
						.show();
			}

			loadingProgress.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			mainActivity.progressBar.setProgress(values[0]);
		}
	}

	private class Saving extends AsyncTask<Void, Void, Void> {
		private CustomDotsDialog savingProgress = null;
		String jsonForSaving;

		public Saving(String jsonForSaving) {
			this.jsonForSaving = jsonForSaving;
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

			// The write sends only the changed port; CallRPCSimple(20) follows it before the
			// reread.
			dcc.writeToDaemonEx(username, password, ipAddress, 230, jsonForSaving);
			dcc.CallRPCSimple(20);
			// Reread so the list shows what the router now holds; an empty reply leaves the edited
			// list as it was.
			String bandwidthControlJsStr = dcc.readFromDaemon(username, password, ipAddress, 230);
			if (!Utils.isEmpty(bandwidthControlJsStr)) {
				keepCurrentMode(bandwidthControlJsStr);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setView makes a new adapter from the list the background step left.
			setView();
			savingProgress.dismiss();
		}
	}
}
