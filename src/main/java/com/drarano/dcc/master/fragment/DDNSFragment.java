/*
 * Lets the user view, add, edit and delete the device's DDNS configuration. LoadView reads the
 * configuration in the background, keepCurrentMode parses it into ddnsArr, and setView binds
 * ddnsArr to the list and sets the add and delete buttons. createDialog opens an add or edit
 * dialog whose widgets initDialogView stores in fragment fields; those fields are shared with the
 * text watchers and isReadyForSaving. Saving and Removing write to the daemon, call
 * CallRPCSimple(20), re-read the configuration and redraw through setView. initView is called from
 * LoadView.onPreExecute, so the main-layout widgets are bound before any background work finishes.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.DDNSListAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.listener.OnDDNSItemClick;
import com.drarano.dcc.master.data.DDNSObject;
import com.drarano.dcc.master.data.DDNSServicesObject;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDNSFragment extends BaseFragment implements OnDDNSItemClick {

    /**
     * Main-layout buttons, bound by initView; their enabled state and text colour are switched
     * together through enableButton and disableButton.
     */
    private LinearLayout addBtn;
    private TextView     addBtnTxt;
    private LinearLayout deleteBtn;
    private TextView     deleteBtnTxt;
    private TextView     cardTitle;
    /**
     * Dialog widgets, reassigned by initDialogView each time createDialog runs, so they always
     * refer to the most recently opened dialog.
     */
    private EditText     hostnameEdit;
    private EditText     usernameEdit;
    private EditText     passwordEdit;
    private EditText     updatePeriodEdit;
    private LinearLayout saveBtn;
    private TextView     saveBtnTxt;
    private TextView     dialogTitle;
    private TextView     noDDNSMEssageTxt;

    private ListView ddnsListView;
    private View view;

    private Spinner serviceSpinner;

    private TextInputLayout hostnameTil;
    private TextInputLayout usernameTil;
    private TextInputLayout passwordTil;
    private TextInputLayout updatePeriodTil;

    /**
     * Current entries as last parsed. keepCurrentMode replaces the whole list, setView hands it to
     * the adapter, and checkForDeleting scans its checked flags.
     */
    private ArrayList<DDNSObject> ddnsArr = new ArrayList<DDNSObject>();

    /**
     * Written only by the host text watcher and read by isReadyForSaving. It is not reset when a
     * dialog opens, so it keeps its last value until the host text changes; the edit dialog
     * refreshes it because setting hostnameEdit's text fires the watcher.
     */
    private boolean isValidHost = false;

    /**
     * Array index, id and spinner position coincide (0 to 2), because initServiceSpinner adds the
     * names in index order. Saving looks a service up by spinner position, and keepCurrentMode
     * matches one by its system and service pair.
     */
    private DDNSServicesObject[] ddnsServices = new DDNSServicesObject[] {
            new DDNSServicesObject(0, "DLinkDDNS",  "dlinkddns.com", "dyndns@dyndns.org" ),
            new DDNSServicesObject(1, "DynDNS.com", "dyndns.com", "dyndns@dyndns.org" ),
            new DDNSServicesObject(2, "NoIP",       "ddns.net", "default@no-ip.com" ) };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.ddns));

        view = inflater.inflate(R.layout.ddns_fragment_layout, container, false);

        // LoadView.onPreExecute runs initView on the UI thread before the read starts, so setView
        // later finds its widgets bound.
        new LoadView().execute();

        return view;
    }

    @Override
    public void onItemClick(DDNSObject ddnsObj) {
        // Called through OnDDNSItemClick with the tapped entry; a non-null entry opens the dialog
        // in edit mode.
        createDialog(ddnsObj);
    }

    @Override
    public void checkForDeleting() {
        // Enables delete as soon as one entry is checked, stopping at the first hit, and disables
        // it when none are.
        boolean isNeedDeleteActive = false;
        for (DDNSObject elem: ddnsArr) {
            if(elem.isCheckedForDeleting()) {
                isNeedDeleteActive = true;
                break;
            }
        }

        if (isNeedDeleteActive) {
            enableButton(deleteBtn, deleteBtnTxt);
        } else {
            disableButton(deleteBtn, deleteBtnTxt);
        }
    }

    /**
     * A null argument opens an empty add dialog; otherwise the dialog is pre-filled from the given
     * entry for editing.
     */
    private  void createDialog(DDNSObject selectedElem) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_ddns);

        // Must come before the fields are filled, because it binds the widget references and
        // attaches the watchers that the setText calls below then fire.
        initDialogView(dialog);

        if (selectedElem != null) {
            dialogTitle.setText(res.getString(R.string.edit_ddns));
            hostnameEdit.setText(selectedElem.getHostName());
            usernameEdit.setText(selectedElem.getUsername());
            passwordEdit.setText(selectedElem.getPass());
            updatePeriodEdit.setText(selectedElem.getPeriod() + "");
            if (selectedElem.getDdnsServiceObj() != null) {
                // The stored service id doubles as the spinner position; an entry with no matching
                // service leaves the spinner on its first item.
                serviceSpinner.setSelection(selectedElem.getDdnsServiceObj().getId());
            }
            // Enables save when the chosen position differs from the first entry's stored service
            // id, or when that entry has no matching service.
            serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (ddnsArr.get(0).getDdnsServiceObj() == null
                            || position != ddnsArr.get(0).getDdnsServiceObj().getId()) {
                        enableButton(saveBtn, saveBtnTxt);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Runs after the pre-fill, whose setText calls made the watchers enable save, so an
            // edit dialog opens with save off until the user changes something.
            disableButton(saveBtn, saveBtnTxt);
        } else {
            dialogTitle.setText(res.getString(R.string.add_ddns));
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save proceeds only when every field passes isReadyForSaving. Otherwise the
                // errors are shown and the dialog stays open.
                if (isReadyForSaving()) {
                    // Always 0 to 2, since the spinner holds exactly the three ddnsServices names,
                    // so the array lookups below stay in range.
                    int serviceObjid =  serviceSpinner.getSelectedItemPosition();
                    // The period is inserted unquoted as a JSON number after passing through
                    // Validator.validationForInt; system and service come from the table, not from
                    // user text.
                    String period = Validator.validationForInt(updatePeriodEdit.getText().toString());
                    // User-entered values are quoted and escaped so they cannot break the JSON
                    String jsForSaving = "{\"system\":\"" + ddnsServices[serviceObjid].getSystem() + "\"," +
                            "\"host_name\":" + JSONObject.quote(hostnameEdit.getText().toString()) + "," + "\"period\":" + period + "," +
                            "\"service\":\"" + ddnsServices[serviceObjid].getService() + "\"," + "\"usr_name\":" +
                            JSONObject.quote(usernameEdit.getText().toString()) + "," + "\"pass\":" + JSONObject.quote(passwordEdit.getText().toString()) + "}";
                    new Saving(jsForSaving).execute();
                    // The dialog closes at once; Saving shows its own progress dialog and
                    // refreshes the list when done.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private boolean isReadyForSaving() {
        // Every field is checked without stopping early, so all invalid fields show their errors
        // at once; any failure makes the result false.
        boolean isOk = true;
        String host = hostnameEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        String pass = passwordEdit.getText().toString();
        String min = updatePeriodEdit.getText().toString();

        if (Utils.isEmpty(host)) {
            hostnameTil.setError(res.getString(R.string.error_message_required_field));
            hostnameTil.setErrorEnabled(true);
            isOk = false;
        } else {
            // Host validity comes from the watcher's flag and is not rechecked here.
            if(isValidHost) {
                hostnameTil.setErrorEnabled(false);
            } else {
                hostnameTil.setError(res.getString(R.string.error_host_ddns));
                hostnameTil.setErrorEnabled(true);
                isOk = false;
            }
        }

        if (Utils.isEmpty(username)) {
            usernameTil.setError(res.getString(R.string.error_message_required_field));
            usernameTil.setErrorEnabled(true);
            isOk = false;
        } else {
            usernameTil.setErrorEnabled(false);
        }

        if (Utils.isEmpty(pass)) {
            passwordTil.setError(res.getString(R.string.error_message_required_field));
            passwordTil.setErrorEnabled(true);
            isOk = false;
        } else {
            passwordTil.setErrorEnabled(false);
        }

        if (Utils.isEmpty(min)) {
            updatePeriodTil.setError(res.getString(R.string.error_message_required_field));
            updatePeriodTil.setErrorEnabled(true);
            isOk = false;
        } else {
            // The period must be numerically at least 1; for example, "0" shows the update-period
            // error and "15" clears it.
            if (Long.valueOf(min) >= 1) {
                updatePeriodTil.setErrorEnabled(false);
            } else {
                updatePeriodTil.setError(res.getString(R.string.error_update_period));
                updatePeriodTil.setErrorEnabled(true);
                isOk = false;
            }
        }

        return isOk;
    }

    private void  initDialogView(Dialog dialog) {
        // Binds the current dialog's widgets into the shared fields and attaches the watchers,
        // leaving save disabled until a watched field changes.
        saveBtn = (LinearLayout) dialog.findViewById(R.id.ddns_apply_btn);
        saveBtnTxt = (TextView) dialog.findViewById(R.id.ddns_apply_btn_txt);
        dialogTitle = (TextView) dialog.findViewById(R.id.ddns_dialog_title);
        hostnameEdit = (EditText) dialog.findViewById(R.id.host_edit);
        usernameEdit = (EditText) dialog.findViewById(R.id.ddns_username_edit);
        passwordEdit = (EditText) dialog.findViewById(R.id.ddns_pass_edit);
        updatePeriodEdit = (EditText) dialog.findViewById(R.id.ddns_update_period_edit);
        hostnameTil = (TextInputLayout) dialog.findViewById(R.id._ddns_host_ti);
        usernameTil = (TextInputLayout) dialog.findViewById(R.id._ddns_username_ti);
        passwordTil = (TextInputLayout) dialog.findViewById(R.id._password_ti_);
        updatePeriodTil = (TextInputLayout) dialog.findViewById(R.id._ddns_update_period_ti);

        serviceSpinner = (Spinner) dialog.findViewById(R.id.ddns_service_spin);
        initServiceSpinner();

        // Only the host field is validated as the user types; the other three just enable save.
        validationForHost(hostnameEdit);

        validationForEnablingSaveBtn(usernameEdit);
        validationForEnablingSaveBtn(passwordEdit);
        validationForEnablingSaveBtn(updatePeriodEdit);
        // Only the enabled flag is set here; the colour changes when a watcher calls enableButton.
        saveBtn.setEnabled(false);
    }

    private void initServiceSpinner() {
        // Names are added in index order so spinner positions match ddnsServices indices and ids.
        ArrayList<String> serviceNameList = new ArrayList();
        serviceNameList.add(ddnsServices[0].getName());
        serviceNameList.add(ddnsServices[1].getName());
        serviceNameList.add(ddnsServices[2].getName());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, serviceNameList);
        adapter.setDropDownViewResource(R.layout.spinner_select_branch);
        serviceSpinner.setAdapter(adapter);
    }

    private void setView() {
        // Add is enabled only when the list is empty. For example, zero entries shows the no-DDNS
        // message with add enabled, and one entry shows the card title with add disabled.
        if (ddnsArr.size() == 0) {
            cardTitle.setVisibility(View.GONE);
            noDDNSMEssageTxt.setVisibility(View.VISIBLE);
            enableButton(addBtn, addBtnTxt);
        } else {
            cardTitle.setVisibility(View.VISIBLE);
            noDDNSMEssageTxt.setVisibility(View.GONE);
            disableButton(addBtn, addBtnTxt);
        }

        // A new adapter is built on every refresh, so it always reflects the current ddnsArr.
        DDNSListAdapter adapter = new DDNSListAdapter(this, R.layout.yandex_rules_item, ddnsArr);
        ddnsListView.setAdapter(adapter);
        // Delete is reset to disabled after each rebind; checking an entry re-enables it through
        // checkForDeleting.
        disableButton(deleteBtn, deleteBtnTxt);
    }

    private void disableButton(LinearLayout btn, TextView txt) {
        btn.setEnabled(false);
        txt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
    }

    private void enableButton(LinearLayout btn, TextView txt) {
        btn.setEnabled(true);
        txt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
    }

    private void keepCurrentMode(String ddnsJsStr) {
        try {
            // Expects an object holding a "ddns" array. If that key is missing, ddnsArr is left
            // unchanged.
            JSONObject ddnsJsObj = new JSONObject(ddnsJsStr);
            JSONArray ddnsArray = ddnsJsObj.getJSONArray("ddns");

            // Assigned before the loop, so a missing key or wrong type in a later element leaves
            // only the entries parsed before it.
            ddnsArr = new ArrayList<DDNSObject>();

            for (int i = 0; i < ddnsArray.length(); i++) {
                DDNSObject elem = new DDNSObject();
                JSONObject ddnsJsObj1 = ddnsArray.getJSONObject(i);
                // Each element must carry all six keys, with period as an int; a missing one ends
                // parsing through the catch below.
                elem.setHostName(ddnsJsObj1.getString("host_name"));
                elem.setUsername(ddnsJsObj1.getString("usr_name"));
                elem.setPass(ddnsJsObj1.getString("pass"));
                elem.setPeriod(ddnsJsObj1.getInt("period"));
                String system = ddnsJsObj1.getString("system");
                String service = ddnsJsObj1.getString("service");

                // The three system and service pairs in the table differ, so at most one matches;
                // no match leaves the service object null, which createDialog and the spinner
                // listener check for.
                for (DDNSServicesObject obj: ddnsServices) {
                    if (system.equals(obj.getSystem()) && service.equals(obj.getService())) {
                        elem.setDdnsServiceObj(obj);
                    }
                }

                ddnsArr.add(elem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every change enables save. Non-empty text that Validator.isHostName rejects turns red and
     * clears the flag; accepted text turns black and sets it. Emptied text leaves both the colour
     * and the flag as they were.
     */
    private void validationForHost(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ip = editText.getText().toString();
                enableButton(saveBtn, saveBtnTxt);

                if (!Utils.isEmpty(ip)) {
                    if (!Validator.isHostName(ip)) {
                        isValidHost = false;
                        editText.setTextColor(Color.RED);
                        enableButton(saveBtn, saveBtnTxt);
                    } else {
                        isValidHost = true;
                        editText.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * No checks happen here; validation is deferred to isReadyForSaving when save is pressed.
     */
    private void validationForEnablingSaveBtn(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableButton(saveBtn, saveBtnTxt);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        addBtn = (LinearLayout) view.findViewById(R.id._add_ddns_btn);
        addBtnTxt = (TextView) view.findViewById(R.id._add_ddns_btn_txt);
        deleteBtn = (LinearLayout) view.findViewById(R.id._delete_btn_);
        deleteBtnTxt = (TextView) view.findViewById(R.id.cancel_btn_txt);
        cardTitle = (TextView) view.findViewById(R.id.ddns_card_title_txt);
        ddnsListView = (ListView) view.findViewById(R.id.ddns_listview);
        noDDNSMEssageTxt = (TextView) view.findViewById(R.id.message_no_ddns_txt);
        // Delete starts disabled until checkForDeleting or setView updates it; add's state is set
        // later by setView.
        deleteBtn.setEnabled(false);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog(null);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing sends the fixed body "{}" at position 0, independent of which entries
                // are checked.
                new Removing().execute();
            }
        });
    }

    private class LoadView extends AsyncTask<Void, Integer, Void> {

        private CustomProgressDialog loadingProgress = null;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
         * doInBackground returns.
         */
        boolean isConnectedToDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            initView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String ddnsJsStr = dcc.readFromDaemon(username, password, ipAddress, 6);

            // A null or empty response counts as no connection; anything else is parsed into
            // ddnsArr.
            if (!Utils.isEmpty(ddnsJsStr)) {
                isConnectedToDevice = true;
                keepCurrentMode(ddnsJsStr);
            } else {
                isConnectedToDevice = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(isConnectedToDevice) {
                setView();
            } else {
                // Without a connection the screen is replaced by MainScreenFragment and a toast
                // explains why.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }

            loadingProgress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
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
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving),
                    R.drawable.router);
            // Not cancelable, so the dialog stays up until the write, the call and the re-read
            // finish.
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The write happens first, then CallRPCSimple(20), then the configuration is read back
            // so the list shows what the device now holds.
            dcc.writeToDaemonExWithPos(username, password, ipAddress, 6, jsonForSaving, 0);
            dcc.CallRPCSimple(20);

            String ddnsJsStr = dcc.readFromDaemon(username, password, ipAddress, 6);

            // An empty re-read keeps the previous ddnsArr, and setView still redraws it.
            if (!Utils.isEmpty(ddnsJsStr)) {
                keepCurrentMode(ddnsJsStr);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rebinding also resets the add and delete buttons from the refreshed list.
            setView();

            savingProgress.dismiss();
        }
    }

    private class Removing extends AsyncTask<Void, Void, Void> {

        private CustomDotsDialog savingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.removing),
                    R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Follows the same order as Saving: delete, then CallRPCSimple(20), then a re-read
            // into ddnsArr.
            dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 6, "{}", 0);
            dcc.CallRPCSimple(20);

            String ddnsJsStr = dcc.readFromDaemon(username, password, ipAddress, 6);

            if (!Utils.isEmpty(ddnsJsStr)) {
                keepCurrentMode(ddnsJsStr);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Redraws from the re-read list, or from the previous one if the re-read was empty.
            setView();

            savingProgress.dismiss();
        }
    }
}
