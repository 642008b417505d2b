/*
 * Shows device firmware details read from the daemon and parsed by dataParser into the shared
 * devInfo field. LoadView does the read in the background: style 0 shows a cancelable dialog for
 * the first load, and style 1, started by swipe or the toolbar update button, shows the swipe
 * indicator and the toolbar progress bar. onPostExecute fills the text views through
 * setViewValues, or shows a no-connection dialog when nothing has ever been parsed. initView must
 * run before any LoadView, because onPreExecute and onPostExecute use the widgets it binds.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

public class DeviceInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    TextView fw_device_id;
    TextView fw_name;
    TextView fw_date;
    TextView fw_summary;
    TextView fw_version;
    TextView fw_vendor;
    TextView fw_bugs;
    LinearLayout mainLayout;
    DeviceInfo devInfo;
    View view;
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.dev_info));

        view = inflater.inflate(R.layout.info_device_fragment, container, false);
        initView();
        new LoadView(0).execute();
        return view;
    }

    /**
     * style 0 is the initial load with a dialog; style 1 is a refresh that drives the swipe
     * indicator and the shared toolbar progress bar.
     */
    class LoadView extends AsyncTask<Void, Integer, Void> {
        private CustomProgressDialog progress = null;
        int style;

        public LoadView(int style) {
            this.style = style;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("DCC", "onPreExecute");
            if (style == 0) {
                progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
                progress.setCancelable(true);
                progress.show();
            } else if (style == 1) {
                mSwipeRefreshLayout.setRefreshing(true);
                mainActivity.progressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mainActivity.progressBar.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The read happens first, then a fixed delay. Style 0 waits 1000 ms. Style 1 publishes
            // 0 through 99 with 10 ms between steps, about one second in total, and
            // onProgressUpdate moves the toolbar progress bar with each value.
            getDeviceInfo();
            Log.e("DCC", "doInBackground");
            if (style == 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } else {
                for (int i = 0; i < 100; i++) {
                    this.publishProgress(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("DCC", "onPostExecute");

            if (style == 0) {
                progress.dismiss();
            } else if (style == 1) {
                mainActivity.progressBarLayout.setVisibility(View.GONE);
                mainActivity.progressBar.setProgress(0);
                mSwipeRefreshLayout.setRefreshing(false);

            }
            // The update button was hidden when the refresh started; showing it again here,
            // together with the isRefreshing check, keeps two refreshes from running at once.
            mainActivity.updateImageView.setVisibility(View.VISIBLE);
            // devInfo is only replaced on a non-empty reply, so a refresh that reads nothing shows
            // the previous values again rather than the dialog.
            if (!Utils.isNull(devInfo)) {
                mainLayout.setVisibility(View.VISIBLE);
                setViewValues();
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }

    /**
     * Runs on the background thread. An empty reply leaves devInfo as it was, which may be null on
     * the first load.
     */
    private void getDeviceInfo() {
        String json = dcc.readFromDaemon(username, password, ipAddress, 67);
        if (!Utils.isEmpty(json)) {
            devInfo = dataParser.getDeviceInfo(json);
        }
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mainActivity, R.color.login_bg));
        // The update button belongs to the activity's toolbar, so this fragment replaces its click
        // listener. A click is ignored while the swipe indicator is already refreshing.
        mainActivity.updateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mainActivity.updateImageView.setVisibility(View.GONE);
                    new LoadView(1).execute();
                }
            }
        });
        mainLayout = (LinearLayout) view.findViewById(R.id.main_device_info_layout);
        fw_device_id = (TextView) view.findViewById(R.id._fw_device_id);
        fw_name = (TextView) view.findViewById(R.id._fw_name);
        fw_date = (TextView) view.findViewById(R.id._fw_date);
        fw_summary = (TextView) view.findViewById(R.id._fw_summary);
        fw_version = (TextView) view.findViewById(R.id._fw_version);
        fw_vendor = (TextView) view.findViewById(R.id._fw_vendor);
        fw_bugs = (TextView) view.findViewById(R.id._fw_bugs);
    }

    /**
     * Summary values that match the two known keys, compared case-insensitively, are replaced by
     * localized strings, and any other summary is shown as is. An empty summary leaves the view
     * unchanged. A bugs value that contains the known support contact is swapped for an HTML
     * resource string with clickable links; otherwise the raw value is shown.
     */
    void setViewValues() {
        fw_device_id.setText(devInfo.getFw_device_id());
        fw_name.setText(devInfo.getFw_name());
        fw_date.setText(devInfo.getFw_date());
        String summary = devInfo.getFw_summary();
        if (!Utils.isEmpty(summary)) {
            if (summary.equalsIgnoreCase("devInfoPromVers")) {
                fw_summary.setText(res.getString(R.string.devInfoPromVers));
            } else if (summary.equalsIgnoreCase("devInfoTestVers")) {
                fw_summary.setText(res.getString(R.string.devInfoTestVers));
            } else {
                fw_summary.setText(summary);
            }
        }
        fw_version.setText(devInfo.getFw_version());
        fw_vendor.setText(devInfo.getFw_vendor());
        if (devInfo.getFw_bugs().contains("support@vendor.example")) {
            fw_bugs.setText(Html.fromHtml(res.getString(R.string.support)));
            fw_bugs.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            fw_bugs.setText(devInfo.getFw_bugs());
        }
    }

    @Override
    public void onBackPressed(BaseFragment currentFragment) {
        super.onBackPressed(currentFragment);
    }

    /**
     * Called by the swipe gesture. It hides the update button, just as a button click does, before
     * starting a style 1 load.
     */
    @Override
    public void onRefresh() {
        mainActivity.updateImageView.setVisibility(View.GONE);
        new LoadView(1).execute();
    }

    /**
     * Hides the shared toolbar button when this screen pauses; only LoadView's onPostExecute shows
     * it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainActivity.updateImageView.setVisibility(View.GONE);
    }


}
