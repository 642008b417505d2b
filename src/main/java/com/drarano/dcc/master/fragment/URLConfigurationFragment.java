/*
 * Shows and edits the URL filter settings held in daemon entry 71: an on/off switch and a two-item
 * spinner for the filter type. URLAsyncTask reads the stored flag and type and builds the spinner
 * adapter in the background, then attaches listeners and copies the values into the views on the
 * UI thread. The listeners enable Apply only when a control differs from the loaded values.
 * ApplyAsyncTask writes the new JSON, issues RPC 20 and rereads entry 71, so the loaded values
 * become the new baseline. The toolbar shows a back arrow, which the arrow's click and onPause
 * both swap back to the drawer menu icon.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class URLConfigurationFragment extends BaseFragment {
    private View view;
    private LinearLayout applyBtn;
    private TextView applyBtnTxt;
    private TextView urlFilterTypeTxt;
    private SwitchCompat urlFilterStateCheck;
    private Spinner urlFilterTypeSpinner;
    /**
     * Replaced by each showProgress call, and dismissed by the onPostExecute of the task that
     * opened it.
     */
    CustomProgressDialog progress;

    /**
     * The FromJson fields hold the last values read from the daemon and act as the baseline the
     * listeners compare against. urlFilterType and isUrlFilterStateChecked hold what createNewJson
     * last wrote.
     */
    private String urlFilterTypeFromJson, urlFilterType;
    private boolean urlFilterEnabledFromJson, isUrlFilterStateChecked = false;
    private int urlFilterSpinnerPosition;

    private ArrayAdapter<String> urlFilterTypeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configurateToolBarWithItems();
        view = inflater.inflate(R.layout.url_filter_configuration_layout, container, false);
        // init must run before the task starts, because its onPostExecute uses the views found
        // here.
        init();
        URLAsyncTask urlAsyncTask = new URLAsyncTask();
        urlAsyncTask.execute();

        return view;
    }

    /**
     * this method is for configurate toolbar elements
     */
    private void configurateToolBarWithItems() {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        String title = res.getString(R.string.url_filter) + " / " + res.getString(R.string.url_configuration);
        mainActivity.mainHeaderTxt.setText(title);


        // Replaces the drawer icon with a back arrow. Clicking it goes back and restores both the
        // menu icon and the drawer-opening click handler.
        mainActivity.toolbar.setNavigationIcon(ContextCompat.getDrawable(mainActivity, R.drawable.arrow_back));

        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
                mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
                mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.drawer.openDrawer(Gravity.START);
                    }
                });
            }
        });
    }


    /**
     * change the lock of buttons
     */
    public void setEnableButton(LinearLayout button, TextView btnTxt) {
        // The label colour and the enabled state change together, so the label shows whether Apply
        // can be pressed.
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        button.setEnabled(true);
    }

    public void setDisableButton(LinearLayout button, TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        button.setEnabled(false);
    }

    /**
     * init the variables
     */
    public void init() {
        applyBtn = (LinearLayout) view.findViewById(R.id.apply_button);
        applyBtnTxt = (TextView) view.findViewById(R.id.apply_btn_txt);
        urlFilterTypeTxt = (TextView) view.findViewById(R.id.url_filter_type_txt);
        urlFilterStateCheck = (SwitchCompat) view.findViewById(R.id.url_filter_state_check);
        urlFilterTypeSpinner = (Spinner) view.findViewById(R.id.url_filter_type_spinner);
    }

    /**
     * show the progress
     */
    public void showProgress() {
        progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
        progress.setCancelable(true);
        progress.show();
    }

    /**
     * read the response from daemon
     * parsed the response
     */
    public void getValuesFromJson() {
        // Called on the background thread by both tasks. An empty response or unparsable JSON
        // returns early and keeps the previous baseline. Each key is read on its own, so a missing
        // key keeps only its own old value.
        String json = dcc.readFromDaemon(username, password, ipAddress, 71);
        if (!Utils.isEmpty(json)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                return;
            }
            try {
                urlFilterEnabledFromJson = jsonObj.getBoolean("enable");
            } catch (JSONException e) {
            }
            try {
                urlFilterTypeFromJson = jsonObj.getString("type");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * set the values from json on the field
     */
    public void setValuesOnField() {
        // Apply starts disabled. The setChecked and setSelection calls below pass through the
        // listeners attached just before, which compare against this same baseline and leave Apply
        // disabled.
        setDisableButton(applyBtn, applyBtnTxt);
        if (urlFilterEnabledFromJson) {
            urlFilterStateCheck.setChecked(true);
            urlFilterTypeTxt.setTextColor(res.getColor(R.color.big_txt_color));
            urlFilterTypeSpinner.setFocusable(true);
            urlFilterTypeSpinner.setClickable(true);
            urlFilterTypeSpinner.setEnabled(true);

            // Spinner position 0 stands for "Exclude" and position 1 for "Include". Any other
            // stored type, including null, selects position 1.
            if ("Exclude".equals(urlFilterTypeFromJson))
                urlFilterTypeSpinner.setSelection(0);
            else
                urlFilterTypeSpinner.setSelection(1);
        } else {
            urlFilterStateCheck.setChecked(false);
            urlFilterTypeTxt.setTextColor(res.getColor(R.color.text_disable));
            urlFilterTypeSpinner.setFocusable(false);
            urlFilterTypeSpinner.setClickable(false);
            urlFilterTypeSpinner.setEnabled(false);
            // With the filter off, the spinner is reset to the "Exclude" position and locked.
            urlFilterTypeSpinner.setSelection(0);
        }
    }

    /**
     * add the two filter type items in spinner
     */
    public void addItemOnURLFilterTypeSpinner() {

        List<String> urlFilterTypeList = new ArrayList<>();
        urlFilterTypeList.add(res.getString(R.string.url_filter_type_selected));
        urlFilterTypeList.add(res.getString(R.string.url_filter_type_except_selected));


        // Built in the background. setListeners later attaches it to the spinner on the UI thread,
        // so it must exist before setListeners runs.
        urlFilterTypeAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, urlFilterTypeList);
    }

    /**
     * create string json and write it on daemon
     */
    public void createNewJson() {

        urlFilterSpinnerPosition = urlFilterTypeSpinner.getSelectedItemPosition();

        // A disabled filter is always written with type "Exclude". When the filter is on, the type
        // follows the spinner position.
        if (urlFilterStateCheck.isChecked()) {
            isUrlFilterStateChecked = true;
            if (urlFilterSpinnerPosition == 0)
                urlFilterType = "Exclude";
            else
                urlFilterType = "Include";
        } else {
            isUrlFilterStateChecked = false;
            urlFilterType = "Exclude";
        }

        // For example, switch on and position 1 give { "enable": true,"type": "Include" }.
        String newJson = "{ " + "\"enable\": " + isUrlFilterStateChecked + "," +
                "\"type\": " + "\"" + urlFilterType + "\"" + " }";

        // The write to entry 71 is followed by RPC 20. ApplyAsyncTask then rereads the same entry.
        dcc.writeToDaemonEx(username, password, ipAddress, 71, newJson);
        dcc.CallRPCSimple(20);
    }

    /**
     * set all listeners
     */
    public void setListeners() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyAsyncTask applyAsyncTask = new ApplyAsyncTask();
                applyAsyncTask.execute();
            }
        });

        urlFilterStateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (urlFilterStateCheck.isChecked()) {
                    urlFilterTypeTxt.setTextColor(res.getColor(R.color.big_txt_color));
                    urlFilterTypeSpinner.setFocusable(true);
                    urlFilterTypeSpinner.setClickable(true);
                    urlFilterTypeSpinner.setEnabled(true);
                } else {
                    urlFilterTypeTxt.setTextColor(res.getColor(R.color.text_disable));
                    urlFilterTypeSpinner.setFocusable(false);
                    urlFilterTypeSpinner.setClickable(false);
                    urlFilterTypeSpinner.setEnabled(false);
                }

                // This listener sets Apply from the switch alone, compared with the loaded flag.
                // The spinner listener below checks only the type, so whichever control changed
                // last decides the button state.
                if (urlFilterStateCheck.isChecked() != urlFilterEnabledFromJson)
                    setEnableButton(applyBtn, applyBtnTxt);
                else
                    setDisableButton(applyBtn, applyBtnTxt);
            }
        });

        // Attached here on the UI thread rather than in the background task, because setting a
        // spinner's adapter works on the view.
        urlFilterTypeAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        urlFilterTypeSpinner.setAdapter(urlFilterTypeAdapter);
        urlFilterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUrlFilterTypeChanged())
                    setEnableButton(applyBtn, applyBtnTxt);
                else
                    setDisableButton(applyBtn, applyBtnTxt);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * load the filter settings and fill the spinner
     */
    public class URLAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The adapter must be built here, before onPostExecute, where setListeners hands it to
            // the spinner.
            getValuesFromJson();
            addItemOnURLFilterTypeSpinner();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Listeners go in before the values are set, so the programmatic changes made by
            // setValuesOnField run through them.
            setListeners();
            setValuesOnField();
            progress.dismiss();
        }
    }

    /**
     * write the new json on daemon
     */
    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes first and then rereads, so the baseline fields reflect what the daemon
            // returns after the change.
            createNewJson();
            getValuesFromJson();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            setValuesOnField();
            setDisableButton(applyBtn, applyBtnTxt);
        }
    }

    @Override
    public void onPause() {
        // Restores the drawer menu icon and its handler whenever the fragment is left, not only
        // through the back arrow.
        mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.drawer.openDrawer(Gravity.START);
            }
        });
        super.onPause();
    }

    /**
     * check if is changed spinner position
     */
    public boolean isUrlFilterTypeChanged() {
        boolean isChanged = false;

        if ("Exclude".equals(urlFilterTypeFromJson)) {
            if (urlFilterTypeSpinner.getSelectedItemPosition() != 0)
                isChanged = true;
        } else if ("Include".equals(urlFilterTypeFromJson)) {
            if (urlFilterTypeSpinner.getSelectedItemPosition() != 1)
                isChanged = true;
        }
        return isChanged;
    }

}
