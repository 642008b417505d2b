/*
 * Loads the TR-069 client settings from the device, shows them in a form and writes the edited
 * form back. On creation the interface list is seeded with an "ANY_WAN" entry shown as
 * "automatic". TR069ClientAsyncTask then reads the interface table (passing 87) and the settings
 * (passing 70) off the UI thread, adds a "LAN" entry for each bridge and one entry for each
 * service of each WAN interface, and preselects the spinner through getSelectedIfacePos. Apply
 * validates the port and URL, then ApplyAsyncTask builds JSON from the form and the chosen entry,
 * writes it under 70 and sends RPC code 20.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.TrIface;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TR069ClientFragment extends BaseFragment {
    View view;
    CustomProgressDialog progress;

    /**
     * Labels for the spinner, in step with ifaces: index i here labels ifaces.get(i), and
     * selectedPos indexes both lists.
     */
    private List<String> ifacesToView;
    private List<TrIface> ifaces;

    private Spinner interfaceSpinner;
    private SwitchCompat tr069Enable;
    private SwitchCompat informEnable;
    private EditText informIntervalEt;
    private EditText acsUrlAddressEt;
    private EditText acsUsernameEt;
    private EditText acsPasswordEt;
    private EditText connReqUsernameEt;
    private EditText connReqPasswordEt;
    private EditText connReqPortEt;
    private EditText connReqPathEt;
    private LinearLayout applyButton;
    LinearLayout headerWizardBtn;

    private ArrayAdapter<String> interfaceSpinnerListAdapter;

    /**
     * Filled by getValuesFromJson. A key that is absent or unreadable leaves its field at the Java
     * default, false or null.
     */
    private boolean isTr069EnableFromJson;
    private boolean isTr069Enable;
    private String l2_key;
    private String l3_key;
    private String acsUrlAddressFromJson;
    private String acsUsernameFromJson;
    private String acsPasswordFromJson;
    private boolean isInformEnableFromJson;
    private boolean isInformEnable;
    private String informIntervalFromJson;
    private String connReqUsernameFromJson;
    private String connReqPasswordFromJson;
    private String connReqPortFromJson;
    private String connReqPathFromJson;

    /**
     * Snapshot of the form taken by creteNewJson at apply time.
     */
    private String acsUrlAddressFromEt;
    private String acsUsernameFromEt;
    private String acsPasswordFromEt;
    private String informIntervalFromEt;
    private String connReqUsernameFromEt;
    private String connReqPasswordFromEt;
    private String connReqPortFromEt;
    private String connReqPathFromEt;

    String json;
    /**
     * If the device reply has no "iface" key, this default matches the seeded first entry, so
     * getSelectedIfacePos falls back to position 0.
     */
    String iface = "ANY_WAN";
    private String interfaceFromJson;
    private TextInputLayout portTi;
    private TextInputLayout urlTi;

    /**
     * Updated by the spinner listener; until the user or setSelection changes it, Apply uses entry
     * 0.
     */
    int selectedPos = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tr_069_client, container, false);

        mainActivity.mainHeaderTxt.setText(res.getString(R.string.tr_069_client));

        ifaces = new ArrayList<>();
        ifacesToView = new ArrayList<>();

        // This entry has only an iface and no L2 or L3 key, so choosing it sends no l2_key or
        // l3_key.
        TrIface trIface = new TrIface();
        trIface.setIface("ANY_WAN");

        ifaces.add(trIface);
        ifacesToView.add("automatic");

        initViews();

        setListeners();

        TR069ClientAsyncTask tr069ClientAsyncTask = new TR069ClientAsyncTask();
        tr069ClientAsyncTask.execute();

        return view;
    }

    /**
     * Each call replaces progress with a new dialog. A task's onPostExecute dismisses whichever
     * dialog progress points to at that moment.
     */
    public void showProgress() {
        progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
        progress.setCancelable(true);
        progress.show();
    }

    public void initViews() {
        interfaceSpinner = (Spinner) view.findViewById(R.id.tr_interface_spinner);

        tr069Enable = (SwitchCompat) view.findViewById(R.id.tr_069_enable_check);
        informEnable = (SwitchCompat) view.findViewById(R.id.tr_069_inform_settings_enable_check);

        informIntervalEt = (EditText) view.findViewById(R.id.tr_069_inform_settings_interval_edit);
        acsUrlAddressEt = (EditText) view.findViewById(R.id.tr_069_url_address_edit);
        acsUsernameEt = (EditText) view.findViewById(R.id.tr_069_username_edit);
        acsPasswordEt = (EditText) view.findViewById(R.id.tr_069_password_edit);
        connReqUsernameEt = (EditText) view.findViewById(R.id.tr_069_connrequest_username_edit);
        connReqPasswordEt = (EditText) view.findViewById(R.id.tr_069_connrequest_password_edit);
        connReqPortEt = (EditText) view.findViewById(R.id.tr_069_connrequest_port_edit);
        connReqPathEt = (EditText) view.findViewById(R.id.tr_069_connrequest_path_edit);

        applyButton = (LinearLayout) view.findViewById(R.id.tr_apply_button);

        portTi = (TextInputLayout) view.findViewById(R.id.tr_069_connrequest_port_text);
        urlTi = (TextInputLayout) view.findViewById(R.id.tr_069_url_address_text);
    }


    /**
     * Runs on the background thread. An empty reply changes nothing, and a reply that is not valid
     * JSON returns before any field is read. Each key has its own try, so a missing key leaves
     * only that field unchanged. getString turns non-string values into text, so
     * {"InformInterval": 300} gives "300".
     */
    public void getValuesFromJson() {

        json = dcc.readFromDaemon(username, password, ipAddress, 70);

        if (!Utils.isEmpty(json)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                return;
            }
            try {
                isTr069EnableFromJson = jsonObj.getBoolean("Enable");
            } catch (JSONException e) {
            }

            try {
                iface = jsonObj.getString("iface");
            } catch (JSONException e) {
            }

            try {
                l2_key = jsonObj.getString("l2_key");
            } catch (JSONException e) {
            }

            try {
                l3_key = jsonObj.getString("l3_key");
            } catch (JSONException e) {
            }

            try {
                isInformEnableFromJson = jsonObj.getBoolean("InformEnable");
            } catch (JSONException e) {
            }

            try {
                acsUrlAddressFromJson = jsonObj.getString("AcsURL");
            } catch (JSONException e) {
            }

            try {
                acsUsernameFromJson = jsonObj.getString("AcsUser");
            } catch (JSONException e) {
            }

            try {
                acsPasswordFromJson = jsonObj.getString("AcsPwd");
            } catch (JSONException e) {
            }

            try {
                informIntervalFromJson = jsonObj.getString("InformInterval");
            } catch (JSONException e) {
            }

            try {
                connReqUsernameFromJson = jsonObj.getString("ConnReqUser");
            } catch (JSONException e) {
            }

            try {
                connReqPasswordFromJson = jsonObj.getString("ConnReqPwd");
            } catch (JSONException e) {
            }

            try {
                connReqPortFromJson = jsonObj.getString("ConnReqPort");
            } catch (JSONException e) {
            }

            try {
                connReqPathFromJson = jsonObj.getString("ConnReqPath");
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Keys whose type is "bridge" add one entry, with iface, L2 and L3 all set to the key,
     * labelled "LAN". Interfaces accepted by Utils.isWanIface add one entry per service. For
     * example, "wan0" with services "s1" and "s2" adds two entries with iface and L2 "wan0" and L3
     * "s1" and "s2", each labelled by that service's "name". Any other type is skipped. A
     * JSONException ends the loop, and entries added before it stay.
     */
    private void getIfaces(String ifacesJson) {
        try {
            JSONObject jsonObject = new JSONObject(ifacesJson);
            JSONObject ifacesJsonObject = jsonObject.getJSONObject("ifaces");
            Iterator<String> keys = ifacesJsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next().toString();

                JSONObject curJsonObject = ifacesJsonObject.getJSONObject(key);

                if (curJsonObject.getString("type").equals("bridge")) {
                    TrIface trIface = new TrIface();
                    trIface.setIface(key);
                    trIface.setL2_key(key);
                    trIface.setL3_key(key);

                    ifaces.add(trIface);
                    ifacesToView.add("LAN");
                } else if (Utils.isWanIface(curJsonObject)) {
                    JSONObject jsonObject1 = curJsonObject.getJSONObject("services");
                    Iterator<String> serviceKeys = jsonObject1.keys();

                    while (serviceKeys.hasNext()) {
                        String serviceKey = serviceKeys.next().toString();
                        TrIface trIface = new TrIface();
                        trIface.setIface(key);
                        trIface.setL2_key(key);
                        trIface.setL3_key(serviceKey);

                        ifaces.add(trIface);
                        JSONObject ifaceJsonObject2 = jsonObject1.getJSONObject(serviceKey);
                        ifacesToView.add(ifaceJsonObject2.getString("name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * isConnected depends only on the interface read returning text; the settings read comes after
     * it and does not affect the flag.
     */
    public class TR069ClientAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean isConnected;
        int ifacePos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String ifacesJson = dcc.readFromDaemon(username, password, ipAddress, 87);

            if (!Utils.isEmpty(ifacesJson)) {
                isConnected = true;

                getIfaces(ifacesJson);

                getValuesFromJson();

                // Must follow both reads, since it compares the filled list against the iface and
                // l3_key just read.
                ifacePos = getSelectedIfacePos();

            } else {
                isConnected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the spinner and the form fields can be filled here.
            progress.dismiss();
            if (isConnected) {
                if (!Utils.isEmpty(ifacesToView)) {
                    interfaceSpinnerListAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, ifacesToView);
                    interfaceSpinnerListAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);

                    interfaceSpinner.setAdapter(interfaceSpinnerListAdapter);
                    // Passing true animates the jump to the entry chosen by getSelectedIfacePos.
                    interfaceSpinner.setSelection(ifacePos, true);
                }
                setDefaultValues();
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }

        }
    }

    /**
     * The switches are only ever turned on here. A false from the device leaves the state set by
     * the layout. The interval is written only when non-empty, so the layout's text stays
     * otherwise. The other fields are set even when null, which a TextView shows as empty text.
     */
    public void setDefaultValues() {
        if (isTr069EnableFromJson) {
            tr069Enable.setChecked(true);
        }

        if (isInformEnableFromJson) {
            informEnable.setChecked(true);
        }
        acsUrlAddressEt.setText(acsUrlAddressFromJson);
        acsUsernameEt.setText(acsUsernameFromJson);
        acsPasswordEt.setText(acsPasswordFromJson);
        if (!Utils.isEmpty(informIntervalFromJson)) {
            informIntervalEt.setText(informIntervalFromJson);
        }
        connReqUsernameEt.setText(connReqUsernameFromJson);
        connReqPasswordEt.setText(connReqPasswordFromJson);

        connReqPortEt.setText(connReqPortFromJson);

        connReqPathEt.setText(connReqPathFromJson);
    }

    /**
     * No result is reported back. onPostExecute only closes the progress dialog.
     */
    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            creteNewJson();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
        }

    }

    /**
     * Example: entry "br0" (a bridge, so L2 and L3 are "br0"), enable on, inform off, interval
     * "300", port "7547" gives {"iface": "br0","Enable": true,"InformEnable":
     * false,"InformInterval": "300",…,"ConnReqPort": 7547,"l2_key":"br0","l3_key":"br0"}. The
     * booleans and the port are written bare, and the text fields are quoted.
     */
    public void creteNewJson() {
        TrIface trIface = ifaces.get(selectedPos);

        if (tr069Enable.isChecked()) {
            isTr069Enable = true;
        } else {
            isTr069Enable = false;
        }
        if (informEnable.isChecked()) {
            isInformEnable = true;
        } else {
            isInformEnable = false;
        }
        acsUrlAddressFromEt = acsUrlAddressEt.getText().toString();
        acsUsernameFromEt = acsUsernameEt.getText().toString();
        acsPasswordFromEt = acsPasswordEt.getText().toString();
        informIntervalFromEt = informIntervalEt.getText().toString();
        connReqUsernameFromEt = connReqUsernameEt.getText().toString();
        connReqPasswordFromEt = connReqPasswordEt.getText().toString();
        connReqPortFromEt = Validator.validationForInt(connReqPortEt.getText().toString());
        connReqPathFromEt = connReqPathEt.getText().toString();

        // User-entered values are quoted and escaped so they cannot break the JSON
        String newJson = "{\"iface\": \"" + trIface.getIface() + "\"" +
                ",\"Enable\": " + isTr069Enable +
                ",\"InformEnable\": " + isInformEnable +
                ",\"InformInterval\": " + JSONObject.quote(informIntervalFromEt) +
                ",\"AcsURL\": " + JSONObject.quote(acsUrlAddressFromEt) +
                ",\"AcsUser\": " + JSONObject.quote(acsUsernameFromEt) +
                ",\"AcsPwd\": " + JSONObject.quote(acsPasswordFromEt) +
                ",\"ConnReqUser\": " + JSONObject.quote(connReqUsernameFromEt) +
                ",\"ConnReqPwd\": " + JSONObject.quote(connReqPasswordFromEt) +
                ",\"ConnReqPath\": " + JSONObject.quote(connReqPathFromEt);
        // An empty port is left out rather than written without a value.
        if (!Utils.isEmpty(connReqPortFromEt)) {
            newJson += ",\"ConnReqPort\": " + connReqPortFromEt;
        }
        // Only entries that carry an L3 key add the key pair, so the "automatic" entry sends just
        // "iface": "ANY_WAN".
        if (!Utils.isEmpty(trIface.getL3_key())) {
            newJson += ",\"l2_key\":\"" + trIface.getL2_key() + "\"" +
                    ",\"l3_key\":\"" + trIface.getL3_key() + "\"";
        }

        String endJson = "}";

        String totalJson = newJson + endJson;

        // The write is followed by RPC code 20, the same code the system screen's save button
        // sends.
        dcc.writeToDaemonEx(username, password, ipAddress, 70, totalJson);

        dcc.CallRPCSimple(20);
    }

    public void setListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs on the UI thread before any task starts. If it fails, the field
                // errors stay on screen and nothing is sent.
                if (isAllFieldsValid()) {
                    ApplyAsyncTask applyAsyncTask = new ApplyAsyncTask();
                    applyAsyncTask.execute();
                }
            }
        });

        interfaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Both fields are checked before returning, so a bad port and a bad URL show their errors
     * together. An empty port or URL passes and clears its error.
     */
    private boolean isAllFieldsValid() {
        boolean ok = true;

        String port = Validator.validationForInt(connReqPortEt.getText().toString());
        if (!Utils.isEmpty(port)) {
            if (!Validator.isValidPort(port)) {
                // A port rejected by Validator.isValidPort gets the maximum-number message with
                // "(65535)" appended. A port it accepts that is below 1 gets the second message.
                portTi.setError(res.getString(R.string.error_max_number) + "(65535)");
                portTi.setErrorEnabled(true);
                ok = false;
            } else if (Integer.valueOf(port) < 1) {
                portTi.setError(res.getString(R.string.error_update_period));
                portTi.setErrorEnabled(true);
                ok = false;
            } else {
                portTi.setErrorEnabled(false);
            }
        } else {
            portTi.setErrorEnabled(false);
        }

        String url = acsUrlAddressEt.getText().toString();
        if (!Utils.isEmpty(url)) {
            if (!Validator.isValidIPFQDN(url)) {
                urlTi.setError(res.getString(R.string.error_url));
                urlTi.setErrorEnabled(true);
                ok = false;
            } else {
                urlTi.setErrorEnabled(false);
            }
        } else {
            urlTi.setErrorEnabled(false);
        }

        return ok;
    }

    /**
     * The first entry whose non-empty L3 key equals the stored l3_key wins at once. Otherwise the
     * last entry whose iface equals the stored iface is used, and 0 if none matches. With list
     * [ANY_WAN, br0, wan0/s1, wan0/s2], iface "wan0" and l3_key "s2" give 3. With l3_key "s9" both
     * wan0 entries match by iface, and the later one, 3, is kept.
     */
    private int getSelectedIfacePos() {
        int i;
        int currPos = 0;

        for (i = 0; i < ifaces.size(); i++) {

            // Entry 0 has no L3 key, so it can only match through its iface "ANY_WAN".
            if (!Utils.isEmpty(ifaces.get(i).getL3_key()) && ifaces.get(i).getL3_key().equals(l3_key)) {
                return i;
            } else if (ifaces.get(i).getIface().equals(iface)) {
                currPos = i;
            }
        }
        return currPos;
    }
}
