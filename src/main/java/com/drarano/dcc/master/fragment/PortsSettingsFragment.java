/*
 * Shows one row per switch port, read as JSON from the daemon, and lets the user edit a port in a
 * dialog and save it back. onCreateView loads the ports once, sorts them and binds them to the
 * list, and a row click opens createDialog for that list position. The dialog widgets write each
 * change straight into the matching PortsSettingsModel in portsList, which is the only state
 * shared between the list, the dialog and the save path. Saving runs SaveAsyncTask, which rebuilds
 * a JSON fragment for that one port from the model and sends it to the daemon off the UI thread.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.PortsSettingsAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.PortsSettingsModel;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PortsSettingsFragment extends BaseFragment {

    private View view;

    private LinearLayout portConfigLayout;

    private Spinner portConfigSpeedSpinner;

    private ListView portsListview;

    private SwitchCompat _10mHalfCheck;

    private SwitchCompat _10mFullCheck;

    private SwitchCompat _100mHalfCheck;

    private SwitchCompat _100mFullCheck;

    private SwitchCompat symmFlowControlCheck;

    /**
     * Scratch reference to the model most recently built by getValues; it is replaced for every
     * parsed port.
     */
    private PortsSettingsModel portModel;

    /**
     * Port models in sorted order, so a list-view position is used directly as an index into this
     * list by the dialog and the save task.
     */
    private List<PortsSettingsModel> portsList;

    /**
     * Spinner entries rebuilt on every dialog open; index 0 means automatic negotiation and
     * indexes 1 to 4 are the fixed speeds.
     */
    private List<String> portSpeedValues;

    private ArrayAdapter portSpeedSpinnerAdapter;

    private PortsSettingsAdapter adapter;

    /**
     * The FromJs fields are per-port scratch values that getValues overwrites on each loop pass
     * before passing them to the model constructor.
     */
    private String speedFromJs;

    private String statusFromJs;

    private boolean autonegotiationFromJs;

    private String flowControlFromJs;

    private boolean symFlowControlPauseFromJs;

    private boolean _10mHalfFromJs;

    private boolean _10mFullFromJs;

    private boolean _100mHalfFromJs;

    private boolean _100mFullFromJs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.ports_settings_title));

        // The list must exist before getValues runs, because parsing appends to it.
        portsList = new ArrayList<>();

        view = inflater.inflate(R.layout.ports_settings_layout, container, false);
        // The list view is looked up first because getValues ends by binding the adapter to it.
        initMainView();
        getValues();
        initMainListeners();
        return view;
    }

    public void initMainView() {
        portsListview = (ListView) view.findViewById(R.id.ports_settings_listview);
    }

    public void initDialogView(Dialog dialog) {
        portConfigSpeedSpinner = (Spinner) dialog.findViewById(R.id.port_config_speed_spinner);
        portConfigLayout = (LinearLayout) dialog.findViewById(R.id.port_config_layout);
        _10mHalfCheck = (SwitchCompat) dialog.findViewById(R.id._10m_half_check);
        _10mFullCheck = (SwitchCompat) dialog.findViewById(R.id._10m_full_check);
        _100mHalfCheck = (SwitchCompat) dialog.findViewById(R.id._100m_half_check);
        _100mFullCheck = (SwitchCompat) dialog.findViewById(R.id._100m_full_check);
        symmFlowControlCheck = (SwitchCompat) dialog.findViewById(R.id.symm_flow_control_check);
    }

    public void initMainListeners() {
        portsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                createDialog(position);
            }
        });
    }

    /**
     * Each listener captures portPosition, so every toggle edits only that port's model; edits
     * stay in memory even if the dialog is cancelled without saving.
     */
    public void initDialogListeners(final int portPosition) {

        // A one-element array serves as a mutable counter that the anonymous listener can change.
        final int[] checkCount = {0};

        portConfigSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner reports its initial selection once after layout, so the first
                // callback is skipped; otherwise opening the dialog would rerun changeSpeedState
                // and reset the switches from the stored speed.
                ++checkCount[0];

                if (checkCount[0] > 1) {
                    changeSpeedState(position, portPosition);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        _10mHalfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    portsList.get(portPosition).set_10mHalf(true);
                } else {
                    portsList.get(portPosition).set_10mHalf(false);
                }
            }
        });

        _10mFullCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    portsList.get(portPosition).set_10mFull(true);
                } else {
                    portsList.get(portPosition).set_10mFull(false);
                }
            }
        });

        _100mHalfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    portsList.get(portPosition).set_100mHalf(true);
                } else {
                    portsList.get(portPosition).set_100mHalf(false);
                }
            }
        });

        _100mFullCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    portsList.get(portPosition).set_100mFull(true);
                } else {
                    portsList.get(portPosition).set_100mFull(false);
                }
            }
        });

        symmFlowControlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    portsList.get(portPosition).setSymFlowControl(true);
                } else{
                    portsList.get(portPosition).setSymFlowControl(false);
                }
            }
        });



    }

    /**
     * Applies a spinner choice to the model and the dialog switches; checking a switch here also
     * fires its listener, so the port's advertisement flags are rewritten to match.
     */
    public void changeSpeedState(int speedValuePos, int portPos) {

        String[] switchTxt = {"10M-Half", "10M-Full", "100M-Half", "100M-Full"};
        SwitchCompat[] swiches = {_10mHalfCheck, _10mFullCheck, _100mHalfCheck, _100mFullCheck};

        // A fixed speed is chosen only by matching the spinner text against these literals. For
        // example, position 3 with resource text "100M-Half" stores speed "100M-Half", checks
        // switch index 2 and clears the other three; an entry whose text matches no literal leaves
        // the speed unchanged and clears every switch.
        if (speedValuePos != 0) {
            portConfigLayout.setVisibility(View.GONE);
            portsList.get(portPos).setAutonegotiation(false);
            for (int i = 0; i < switchTxt.length; i++) {
                if (portSpeedValues.get(speedValuePos).equals(switchTxt[i])) {
                    portsList.get(portPos).setSpeed(switchTxt[i]);
                    swiches[i].setChecked(true);
                } else {
                    swiches[i].setChecked(false);
                }
            }

        } else {
            // Back on automatic negotiation, the switches are set from the stored speed, so
            // exactly the switch named by that speed is checked, and none when the speed is empty
            // or unknown.
            portConfigLayout.setVisibility(View.VISIBLE);
            portsList.get(portPos).setAutonegotiation(true);
            for (int i = 0; i < switchTxt.length; i++) {
                if (portsList.get(portPos).getSpeed().equals(switchTxt[i])) {
                    swiches[i].setChecked(true);
                } else {
                    swiches[i].setChecked(false);
                }
            }

        }

    }

    private void getValues() {
        // An empty or missing reply skips parsing and leaves the list view without an adapter.
        String json = dcc.readFromDaemon(username, password, ipAddress, 175);

        JSONObject jsonObj;
        if (!Utils.isEmpty(json)) {
            try {
                jsonObj = new JSONObject(json);
                Iterator<String> iterator = jsonObj.keys();

                // Parsing runs once per top-level key, and each key is a port name. These fields
                // are reset for each port, so a key missing from one port leaves its default value.
                while (iterator.hasNext()) {
                    String portName = iterator.next();
                    JSONObject portObj = jsonObj.getJSONObject(portName);

                    // Reset before each optional read so a value from the previous port is not
                    // carried over.
                    statusFromJs = "";
                    autonegotiationFromJs = false;
                    speedFromJs = "";
                    flowControlFromJs = "";
                    symFlowControlPauseFromJs = false;

                    try {
                        statusFromJs = portObj.getString("status");
                    } catch (JSONException e) {
                    }

                    try {
                        autonegotiationFromJs = portObj.getBoolean("autonegotiation");
                    } catch (JSONException e) {
                    }

                    try {
                        speedFromJs = portObj.getString("speed");
                    } catch (JSONException e) {
                    }

                    try {
                        flowControlFromJs = portObj.getString("flow-control");
                    } catch (JSONException e) {
                    }

                    try {
                        symFlowControlPauseFromJs = portObj.getBoolean("pause");
                    } catch (JSONException e) {
                    }

                    // Unlike the keys above, the advertisement object and its four flags are
                    // required; a missing one throws to the outer catch, which stops parsing, yet
                    // the ports parsed so far are still shown.
                    JSONObject advertObj = portObj.getJSONObject("advertisement");
                    _10mHalfFromJs = advertObj.getBoolean("10M-Half");
                    _10mFullFromJs = advertObj.getBoolean("10M-Full");
                    _100mHalfFromJs = advertObj.getBoolean("100M-Half");
                    _100mFullFromJs = advertObj.getBoolean("100M-Full");

                    portModel = new PortsSettingsModel(portName, statusFromJs, autonegotiationFromJs,
                            speedFromJs, flowControlFromJs, _10mHalfFromJs, _10mFullFromJs,
                            _100mHalfFromJs, _100mFullFromJs, symFlowControlPauseFromJs);
                    portsList.add(portModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after parsing even when it failed partway, so the list shows whatever was
            // collected.
            initPortsListView();
        }
    }

    public void initPortsListView() {
        // Sorting uses the model's own ordering and must happen before the adapter is built,
        // because later code indexes portsList by row position.
        Collections.sort(portsList);
        adapter = new PortsSettingsAdapter(mainActivity, R.layout.ports_settings_item, portsList);

        portsListview.setAdapter(adapter);
    }

    private void createDialog(final int position) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.port_config_setup);

        // Widgets are looked up before values are set, and values are set before listeners are
        // attached, so the initial setChecked calls do not write back into the model.
        initDialogView(dialog);
        setDialogValues(position);
        initDialogListeners(position);

        LinearLayout saveBtn = (LinearLayout) dialog.findViewById(R.id.port_config_save_btn);

        // The title comes from the port at the clicked position.
        if (portsList.size() != 0) {
            for (int i = 0; i < portsList.size(); i++) {
                ((TextView) dialog.findViewById(R.id.port_config_dialog_title)).setText(portsList.get(position).getName());
            }
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the background save starts, and the save uses
                // whatever the model holds at that moment.
                dialog.dismiss();
                new SaveAsyncTask().execute(position);
            }
        });

        dialog.show();
    }

    /**
     * Builds the speed spinner and fills the dialog from the stored model; the spinner text for
     * fixed speeds has to equal the speed strings the daemon sends for the match below to find
     * them.
     */
    public void setDialogValues(int position) {

        portSpeedValues = new ArrayList<>();
        portSpeedValues.add(res.getString(R.string.speed_auto));
        portSpeedValues.add(res.getString(R.string._10m_half));
        portSpeedValues.add(res.getString(R.string._10m_full));
        portSpeedValues.add(res.getString(R.string._100m_half));
        portSpeedValues.add(res.getString(R.string._100m_full));

        portSpeedSpinnerAdapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item,
                portSpeedValues);
        portSpeedSpinnerAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        portConfigSpeedSpinner.setAdapter(portSpeedSpinnerAdapter);

        if (portsList.size() != 0) {
            // With automatic negotiation the extra settings panel is shown, the spinner sits on
            // entry 0, and each switch mirrors its stored advertisement flag and pause setting.
            if (portsList.get(position).isAutonegotiation()) {
                portsList.get(position).setAutonegotiation(true);
                portConfigLayout.setVisibility(View.VISIBLE);
                portConfigSpeedSpinner.setSelection(0);

                if (portsList.get(position).is_10mHalf()) {
                    _10mHalfCheck.setChecked(true);
                } else {
                    _10mHalfCheck.setChecked(false);
                }

                if (portsList.get(position).is_10mFull()) {
                    _10mFullCheck.setChecked(true);
                } else {
                    _10mFullCheck.setChecked(false);
                }

                if (portsList.get(position).is_100mHalf()) {
                    _100mHalfCheck.setChecked(true);
                } else {
                    _100mHalfCheck.setChecked(false);
                }

                if (portsList.get(position).is_100mFull()) {
                    _100mFullCheck.setChecked(true);
                } else {
                    _100mFullCheck.setChecked(false);
                }

                if(portsList.get(position).isSymFlowControl()){
                    symmFlowControlCheck.setChecked(true);
                }else{
                    symmFlowControlCheck.setChecked(false);
                }

            } else {
                portsList.get(position).setAutonegotiation(false);
                portConfigLayout.setVisibility(View.GONE);

                for (int i = 0; i < portSpeedValues.size(); i++) {

                    if (portsList.get(position).getSpeed().equals(portSpeedValues.get(i))) {
                        portConfigSpeedSpinner.setSelection(i);
                    }

                }

            }
        }

    }

    /**
     * Serialises only the fields the daemon needs for the chosen mode and writes them to the same
     * channel getValues reads from.
     */
    public void writeNewValues(int pos) {

        String portModelJson = "";

        boolean isAutonegotiation = portsList.get(pos).isAutonegotiation();
        boolean _10mHalfValue = portsList.get(pos).is_10mHalf();
        boolean _10mFullValue = portsList.get(pos).is_10mFull();
        boolean _100mHalfValue = portsList.get(pos).is_100mHalf();
        boolean _100mFullValue = portsList.get(pos).is_100mFull();
        boolean symFlowControl = portsList.get(pos).isSymFlowControl();

        // For example, port "eth1" with automatic negotiation and only 100M-Full advertised gives
        // {"eth1":
        // {"autonegotiation":true,"advertisement":{"10M-Half":false,"10M-Full":false,"100M-Half":false,"100M-Full":true},"pause":false}}.
        if (isAutonegotiation) {
            portModelJson = portModelJson + "{\"" + portsList.get(pos).getName() + "\": " + "{\"autonegotiation\":" + isAutonegotiation + ","
                    + "\"advertisement\":{\"10M-Half\":" + _10mHalfValue + ",\"10M-Full\":" + _10mFullValue + ",\"100M-Half\":" + _100mHalfValue + ",\"100M-Full\":" + _100mFullValue + "}," +
                    "\"pause\":"+ symFlowControl +"}}";
        } else {
            // A fixed-speed port sends only the speed, for example {"eth1":
            // {"autonegotiation":false,"speed":"100M-Full"}}; advertisement and pause are left
            // out.
            portModelJson = portModelJson + "{\"" + portsList.get(pos).getName() + "\": " + "{\"autonegotiation\":" + isAutonegotiation + "," +
                    "\"speed\":\"" + portsList.get(pos).getSpeed() + "\"}}";
        }

        dcc.writeToDaemonEx(username, password, ipAddress, 175, portModelJson);

    }

    /**
     * Performs the network write away from the UI thread while a progress dialog blocks further
     * input.
     */
    public class SaveAsyncTask extends AsyncTask<Integer, Void, Void> {
        private CustomDotsDialog progress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            // The progress dialog cannot be cancelled, so the user cannot reopen a port dialog
            // until the save finishes.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The single parameter is the list position of the port to save.
            int pos = params[0];
            writeNewValues(pos);
            // Called only after the write returns, so it always follows the new values being sent.
            dcc.CallRPCSimple(20);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once the background work returns; the toast is shown without
            // checking any result from the daemon.
            progress.dismiss();
            Toast.makeText(mainActivity, R.string.save_port_setting_messsage, Toast.LENGTH_SHORT).show();
        }
    }

}
