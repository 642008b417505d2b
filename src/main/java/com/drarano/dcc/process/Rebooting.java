/*
 * Reboots the device and then rejoins its Wi-Fi network as an AsyncTask, with a non-cancelable
 * progress dialog covering the wait. AsyncTask runs onPreExecute, then doInBackground on a worker
 * thread, then onPostExecute on the UI thread, so the dialog exists before it is dismissed and the
 * connection result is written before it is read.
 */
package com.drarano.dcc.process;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.utils.CMDCommands;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.WIFIConnector;

public class Rebooting extends AsyncTask<Void, Void, Void> {

	private MainActivity mainActivity;
	private CustomDotsDialog savingProgress = null;
	private DCCFunctions dcc;
	private Resources res;
	private String currentSSID;
	private boolean isConnectedWithDevice;

	public Rebooting(MainActivity mainActivity, Resources res,
			DCCFunctions dcc, String currentSSID) {
		this.mainActivity = mainActivity;
		this.res = res;
		this.dcc = dcc;
		this.currentSSID = currentSSID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		savingProgress = new CustomDotsDialog(mainActivity,
				res.getString(R.string.rebooting), R.drawable.router);
		savingProgress.setCancelable(false);
		savingProgress.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The int result is ignored; the reconnect below runs either way.
		dcc.CallRPCSimple(CMDCommands.CMD_REBOOT);

		// Wait for the device to reboot before reconnecting
		try {
			// Fixed 35-second pause; an interrupt ends it early and reconnection is still tried.
			Thread.sleep(35000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		WIFIConnector wifiConnector = new WIFIConnector(mainActivity,
				currentSSID);
		isConnectedWithDevice = wifiConnector.connectToConfiguredWiFi();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		savingProgress.dismiss();
		// On failure the default message dialog sends the user back to the main screen once OK is
		// pressed.
		if (isConnectedWithDevice) {
			mainActivity.pushFragment(new MainScreenFragment());
			Toast.makeText(mainActivity,
					res.getString(R.string.rebooting_successfully_done),
					Toast.LENGTH_LONG).show();
		} else {
			DialogUtils.buildMessageDialogDefault(
					res.getString(R.string.no_connection_with_device),
					mainActivity);
		}
	}

}
