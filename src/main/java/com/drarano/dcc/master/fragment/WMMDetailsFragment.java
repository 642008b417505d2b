/*
 * Shows and edits one set of WMM parameters (AIFSN, CWMin, CWMax, TXOP, ACM, ACK) passed in
 * through the fragment arguments, and writes any change back to the device. onCreateView reads the
 * arguments, binds the views and fills the controls from the WMMData. It then starts with Apply
 * disabled and only afterwards attaches the change listeners. Each listener re-checks the whole
 * form, so Apply is enabled only while some control differs from the stored values. Pressing Apply
 * copies the controls into WMMData and runs WriteConfigProcess. That task reads the device config,
 * patches the entry at mode/pos, writes it back, reconnects to Wi-Fi and returns to the previous
 * screen on success.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WMMData;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WIFIConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class WMMDetailsFragment extends BaseFragment{

    /**
     * Entry being edited; the save click overwrites it before the write, and
     * checkIsSomethingChanged compares the controls against it.
     */
    private WMMData wmmData;
    /**
     * Key of the JSON array in the device config that holds this entry; the value "sta" also hides
     * the ACK row.
     */
    private String mode;
    /**
     * Index of the entry inside the mode array; it also selects the CWMax option list, and only
     * the values 0 to 3 assign cwmaxArr.
     */
    private int pos;
    private Spinner aifsnSpinner, cwMinSpinner, cwmaxSpinner;
    private EditText txopEditText;
    private SwitchCompat acmSwitchCompat, ackSwitchCompat;
    private View view;
    private LinearLayout saveBtn;
    private TextView saveBtnTxt;
    /**
     * Strings shown by the three spinners; the save click parses the selected string, while other
     * methods work from the selected position.
     */
    private String[] aifsnArr, cwminArr, cwmaxArr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wmm_details_layout, container, false);

        mainActivity.mainHeaderTxt.setText(res.getString(R.string.wmm));

        Bundle b = getArguments();
        wmmData = (WMMData)b.getSerializable("item_data");
        mode = b.getString("mode");
        pos = b.getInt("pos");

        // The order matters: views are bound before listeners, and values are set before the
        // change listeners exist, so filling the form does not run the change check.
        initView();
        initListeners();
        setViewValues();
        disableApplyBtn();
        initListenersForCheckingChanges();
        return view;
    }

    /**
     * Routes every control to activateApplyBtnIfNeeded, which re-evaluates the whole form, so
     * undoing an edit disables Apply again.
     */
    private void initListenersForCheckingChanges() {
        initSpinnersListener(aifsnSpinner);
        initSpinnersListener(cwMinSpinner);
        initSpinnersListener(cwmaxSpinner);

        acmSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activateApplyBtnIfNeeded();
            }
        });

        ackSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activateApplyBtnIfNeeded();
            }
        });

        txopEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateApplyBtnIfNeeded();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shared spinner listener; onNothingSelected leaves the button state unchanged.
     */
    private void initSpinnersListener(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activateApplyBtnIfNeeded();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Must run after the layout is inflated into view, since every lookup searches that view.
     */
    public void initView() {
        aifsnSpinner = (Spinner) view.findViewById(R.id.wmm_aifsn_spinner);
        cwMinSpinner = (Spinner) view.findViewById(R.id.wmm_cwmin_spinner);
        cwmaxSpinner = (Spinner) view.findViewById(R.id.wmm_cwmax_spinner);
        txopEditText = (EditText) view.findViewById(R.id.wmm_txop_edit_id);
        acmSwitchCompat = (SwitchCompat) view.findViewById(R.id.wmm_acm_check);
        ackSwitchCompat = (SwitchCompat) view.findViewById(R.id.wmm_ack_check);
        saveBtn = (LinearLayout) view.findViewById(R.id.wmm_save_btn);
        saveBtnTxt = (TextView) view.findViewById(R.id.wmm_save_btn_txt);
    }

    /**
     * The enabled flag and the text colour are always switched together, here and in
     * enableApplyBtn.
     */
    private void disableApplyBtn(){
        saveBtn.setEnabled(false);
        saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
    }

    private void enableApplyBtn(){
        saveBtn.setEnabled(true);
        saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
    }

    public void initListeners() {
        //save button click
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty TXOP field makes the click return silently, so nothing is stored or
                // written even though Apply may be enabled.
                String txop = txopEditText.getText().toString();
                if (Utils.isEmpty(txop)){
                    return;
                }
                // Stores the number shown in the spinner, so CWMin at position 2 stores 7.
                wmmData.setAIFSN(Integer.parseInt(aifsnArr[aifsnSpinner.getSelectedItemPosition()]));
                wmmData.setCWMin(Integer.parseInt(cwminArr[cwMinSpinner.getSelectedItemPosition()]));
                wmmData.setCWMax(Integer.parseInt(cwmaxArr[cwmaxSpinner.getSelectedItemPosition()]));
                wmmData.setTXOP(Integer.parseInt(txop));
                wmmData.setACM(acmSwitchCompat.isChecked());
                wmmData.setACK(ackSwitchCompat.isChecked());

                // The write runs off the UI thread; createWMMConfig reads TXOP, ACM and ACK back
                // from the wmmData just updated.
                new WriteConfigProcess().execute();
            }
        });
    }

    private void setViewValues() {
        initAifsnSpinner();
        // Concatenating with an empty string turns the int into its decimal text for the field.
        txopEditText.setText("" + wmmData.getTXOP());
        ackSwitchCompat.setChecked(wmmData.isACK());
        acmSwitchCompat.setChecked(wmmData.isACM());
        if (mode.equals("sta")){
            view.findViewById(R.id.wmm_ack_layout).setVisibility(View.GONE);
        }
        // Stored values map to position value-1, so AIFSN 3 selects position 2, which shows "3".
        if ((wmmData.getAIFSN()-1) < aifsnArr.length){
            aifsnSpinner.setSelection(wmmData.getAIFSN()-1, true);
        }
        if ((wmmData.getCWMin()-1) < cwminArr.length){
            cwMinSpinner.setSelection(wmmData.getCWMin()-1, true);
        }
        if ((wmmData.getCWMax()-1) < cwmaxArr.length){
            cwmaxSpinner.setSelection(wmmData.getCWMax()-1, true);
        }
    }

    /**
     * Builds the option arrays first, then attaches an adapter to each of the three spinners, not
     * only the AIFSN one.
     */
    private void initAifsnSpinner() {
        initSpinnerArrs();
        // Spinner Drop down elements
        // Creating adapter for aifsnSpinner
        ArrayAdapter<String> aifsnAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, aifsnArr);
        aifsnAdapter.setDropDownViewResource(R.layout.spinner_select_branch);

        // attaching data adapter to aifsnSpinner
        aifsnSpinner.setAdapter(aifsnAdapter);

        ArrayAdapter<String> cwminAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, cwminArr);
        cwminAdapter.setDropDownViewResource(R.layout.spinner_select_branch);

        // attaching data adapter to cwminSpinner
        cwMinSpinner.setAdapter(cwminAdapter);

        ArrayAdapter<String> cwmaxAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, cwmaxArr);
        cwmaxAdapter.setDropDownViewResource(R.layout.spinner_select_branch);

        // attaching data adapter to cwmaxSpinner
        cwmaxSpinner.setAdapter(cwmaxAdapter);
    }

    /**
     * AIFSN offers 1 to 15; the CWMax list shrinks as pos grows: 10 options for 0, 6 for 1, 4 for
     * 2 and 3 for 3.
     */
    private void initSpinnerArrs() {
        aifsnArr = new String[15];
        for (int i = 0; i < aifsnArr.length; ++i) {
            aifsnArr[i] = "" + (i+1);
        }

        cwminArr = new String[]{"1", "3", "7", "15"};

        if (pos == 0){
            cwmaxArr = new String[] {"1", "3", "7", "15", "31", "63", "127", "255", "511", "1023"};
        } else if (pos == 1){
            cwmaxArr = new String[] {"1", "3", "7", "15", "31", "63"};
        } else if (pos == 2){
            cwmaxArr = new String[] {"1", "3", "7", "15"};
        } else if (pos == 3){
            cwmaxArr = new String[] {"1", "3", "7"};
        }
    }

    /**
     * Linear search returning the index of the first equal string, or -1 when no entry matches.
     */
    private int getSpinnerValuePos(String value, String[] strArr){
        for (int i=0; i<strArr.length; i++){
            if (strArr[i].equals(value)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the device response, takes the object at index pos of the array named by mode and
     * overwrites its fields with string values. It returns the whole document as text, or null
     * when parsing or the lookup throws JSONException.
     */
    private String createWMMConfig(String wmmDevRes) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(wmmDevRes);

            JSONObject modeObject = jsonObject.getJSONArray(mode).getJSONObject(pos);

            // Spinner fields are written as position+1, so CWMax at position 4 writes "5".
            modeObject.put("aifsn", "" + (aifsnSpinner.getSelectedItemPosition() + 1));
            modeObject.put("cwmin", "" + (cwMinSpinner.getSelectedItemPosition() + 1));
            modeObject.put("cwmax", "" + (cwmaxSpinner.getSelectedItemPosition() + 1));
            modeObject.put("txop", "" + wmmData.getTXOP());
            modeObject.put("acm", wmmData.isACM() ? "1" : "0");
            // A failure while setting ack alone is swallowed, so the rest of the config is still
            // returned.
            try {
                modeObject.put("ack", wmmData.isACK() ? "1" : "0");
            } catch (JSONException e){}

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void activateApplyBtnIfNeeded() {
        if (checkIsSomethingChanged()){
            enableApplyBtn();
        } else {
            disableApplyBtn();
        }
    }

    /**
     * Checks each control against wmmData in turn and returns at the first difference.
     */
    private boolean checkIsSomethingChanged() {
        int newAifsn = aifsnSpinner.getSelectedItemPosition()+1;
        int oldAifsn = wmmData.getAIFSN();
        if (newAifsn != oldAifsn)
            return true;

        int newCWMin = cwMinSpinner.getSelectedItemPosition() + 1;
        int oldCWMin = wmmData.getCWMin();
        if (newCWMin != oldCWMin)
            return true;

        int newCWMax = cwmaxSpinner.getSelectedItemPosition() + 1;
        int oldCWMax = wmmData.getCWMax();
        if (newCWMax != oldCWMax)
            return true;

        String txopText = txopEditText.getText().toString();
        // an empty TXOP field differs from any stored value
        if (Utils.isEmpty(txopText))
            return true;
        int newTXOP = Integer.parseInt(txopText);
        int oldTXOP = wmmData.getTXOP();
        if (newTXOP != oldTXOP)
            return true;

        boolean newACK = ackSwitchCompat.isChecked();
        boolean oldACK = wmmData.isACK();
        if (newACK != oldACK)
            return true;

        boolean newACM = acmSwitchCompat.isChecked();
        boolean oldACM = wmmData.isACM();
        if (newACM != oldACM)
            return true;

        return false;
    }


    /**
     * Runs the whole write with a non-cancelable progress dialog. The background step reads the
     * config from the daemon, writes the patched version, waits, reconnects to currentSSID and
     * then issues an RPC call. onPostExecute dismisses the dialog and either reports a lost
     * connection or navigates back.
     */
    class WriteConfigProcess extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog loadingProgress = null;
        private String deviceResInTask;
        private String wifiRes;
        /**
         * Stays false when the read is empty or the config cannot be built, so those cases also
         * end in the no-connection dialog.
         */
        private boolean connStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(false);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deviceResInTask = dcc.readFromDaemon(username, password, ipAddress, 111);
            // An empty read skips the write and the reconnect entirely.
            if (!Utils.isEmpty(deviceResInTask)) {
                String writeConfigStr = createWMMConfig(deviceResInTask);
                // A null config means the JSON could not be patched; nothing is written.
                if (writeConfigStr == null) {
                    return null;
                }
                dcc.writeToDaemonEx(username, password, ipAddress, 111, writeConfigStr);

                try {
                    // Pauses two seconds after the write before reconnecting; an interruption is
                    // only logged and the task continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                WIFIConnector wifiConnector = new WIFIConnector(mainActivity, currentSSID);
                connStatus = wifiConnector.connectToConfiguredWiFi();
                // The RPC call is made only after the Wi-Fi connection succeeds.
                if (connStatus){
                    dcc.CallRPCSimple(20);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed on the UI thread before either the dialog or the back navigation.
            loadingProgress.dismiss();

            if (!connStatus){
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            } else {
                //root fragment onBackPressed
                mainActivity.onBackPressed();
            }
        }
    }



}
