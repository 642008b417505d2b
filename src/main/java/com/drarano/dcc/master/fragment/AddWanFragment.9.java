package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

public class AddWanFragment extends BaseFragment {

	private LinearLayout deleteBtn;
	private LinearLayout saveBtn;
	
	private boolean isFromMaster;
	private boolean isSupported5g;

	private boolean isNewConn;

	private Spinner spinnerConnType;
	private Spinner spinnerIface;
	
	private SwitchCompat obtainsDNSAutoDynChb;
	
	private EditText nameEdit;

	private EditText primDnsServDynEdit;
	private EditText secondDnsServDynEdit;
	


	/*
	 * Fetches device data in the background, then sets up the form's
	 * spinners, listeners and enabled states on the UI thread.
	 */
	private class LoadView extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog loadingProgress = null;
		private boolean isConnectedToDevice;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
			this.loadingProgress.setCancelable(true);
			this.loadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// This one read serves twice: a null or empty reply means no connection, and a
			// non-empty reply is reused below for interface and DHCP info.
			final String jsonForCheckingConnectionWithDevice = dcc.readFromDaemon(username, password, ipAddress, 1);
			
			if (!Utils.isEmpty(jsonForCheckingConnectionWithDevice)) {
				this.isConnectedToDevice = true;
				getConnTypesListForSpinner();
				getUsbModemList();
				getInterfacesInfo(jsonForCheckingConnectionWithDevice);
				getIfacesPorts();
				getDhcpdInfo(jsonForCheckingConnectionWithDevice);
				getAlgorithmsListForSpinner();
				getMacesListForSpinner();
				getIpv6ListForSpinner();
				getEncryptListForSpinner();
				getNetMaskList();
				// The 5 GHz check runs only when opened from the master flow; otherwise
				// isSupported5g keeps its previous value.
				if (isFromMaster) {
					isSupported5g = is5GSupported();
				}				
			} else {
				this.isConnectedToDevice = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no connection, no form setup runs; the dialog is dismissed and the user is
			// returned to the main screen.
			if (!this.isConnectedToDevice) {
				this.loadingProgress.dismiss();
				mainActivity.pushFragment(new MainScreenFragment());
				Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
			} else {
				initSpinners();
				initCheckBoxListener();
				initSpinnersSelectedListener();
				initButtonsSelectedListener();

				// Connection type, interface and name are editable only for a new connection and
				// locked when editing an existing one.
				if (isNewConn) {
					deleteBtn.setVisibility(View.INVISIBLE);
					spinnerConnType.setClickable(true);
					spinnerConnType.setFocusable(true);
					spinnerConnType.setEnabled(true);
					spinnerIface.setClickable(true);
					spinnerIface.setFocusable(true);
					spinnerIface.setEnabled(true);
					nameEdit.setFocusable(true);
					nameEdit.setEnabled(true);
				} else {
					deleteBtn.setVisibility(View.VISIBLE);
					saveBtn.setVisibility(View.VISIBLE);
					spinnerConnType.setClickable(false);
					spinnerConnType.setFocusable(false);
					spinnerConnType.setEnabled(false);
					spinnerIface.setClickable(false);
					spinnerIface.setFocusable(false);
					spinnerIface.setEnabled(false);
					nameEdit.setFocusable(false);
					nameEdit.setEnabled(false);
				}

				// Manual DNS fields are editable only while automatic DNS is switched off.
				if (obtainsDNSAutoDynChb.isChecked()) {
					primDnsServDynEdit.setEnabled(false);
					secondDnsServDynEdit.setEnabled(false);
				} else {
					primDnsServDynEdit.setEnabled(true);
					secondDnsServDynEdit.setEnabled(true);
				}
				// The dialog stays up until the form state above is fully applied.
				this.loadingProgress.dismiss();
			}
		}
	}

}
