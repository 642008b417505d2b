/*
 * Shows and edits one settings block on a connected device: an on/off switch plus four numeric
 * text fields. LoadView reads a JSON string under the key "udpxy" in the background, and
 * keepCurrentMode stores its values as a baseline. setView then copies that baseline into the
 * switch and the fields. A text watcher on each field validates it as the user types, and the
 * Apply button is enabled only when no field shows an error and something differs from the
 * baseline. ApplyAsyncTask writes the values back, makes an RPC call, reads the block again and
 * rebuilds the baseline. initView must run before either task, because both tasks write into its
 * views.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two copies of each setting: the baseline parsed from the device (enableUDPXY and the four
 * Str fields) and the texts last read from the edit fields (the four EtValue fields); the Apply
 * button compares the two.
 */
public class UDPXYFragment extends BaseFragment {
    View view;
    TextView infoTxt;
    LinearLayout  infoLayout;
    TextView statusTxt;
    SwitchCompat enableSwitch;
    EditText portEt;
    EditText dataBufferSizeEt;
    EditText clientBufferSizeEt;
    EditText maxClientNumberEt;
    /**
     * Baseline switch state; a failed parse leaves it at its previous value, since the catch block
     * resets only the four strings.
     */
    boolean enableUDPXY;
    /**
     * Baseline strings stay null until a parse succeeds and are set back to null when one fails;
     * hasBaseline tests exactly these four.
     */
    String portStr;
    String socBufStr;
    String bufCliStr;
    String maxCliStr;
    /**
     * Current field texts, set by the text watchers and by getEtValues; they are null until one of
     * those runs, and equals(null) on a baseline string then returns false, so an untouched field
     * counts as changed.
     */
    String portEtValue;
    String dataBufferSizeEtValue;
    String clientBufferSizeEtValue;
    String maxClientNumberEtValue;
    TextInputLayout portTil;
    TextInputLayout dataBufferSizeTil;
    TextInputLayout clientBufferSizeTil;
    TextInputLayout maxClientNumberTil;
    LinearLayout mainLayout;
    /**
     * Written only by isNumberInRange when it returns false: 0 means below the minimum, 1 means
     * above the maximum; callers read it right after that false result.
     */
    int rangeError;
    LinearLayout applyBtn;
    TextView applyBtnTxt;
    /**
     * oldY is recorded on touch down and newY on touch up; their difference decides whether the
     * info panel expands or collapses.
     */
    int oldY;
    int newY;
    /**
     * Subtracted from every touch y before the height thresholds are compared; as an int field it
     * starts at 0.
     */
    int topMenuHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.udpxy);

        view = inflater.inflate(R.layout.udpxy_layout, container, false);
        // Views must be bound before LoadView starts, because its onPostExecute writes into them;
        // the task runs asynchronously, so the view is returned before any data arrives.
        initView();
        new LoadView().execute();
        return view;
    }


    public void initView() {
        infoTxt = (TextView) view.findViewById(R.id.udpxy_info_txt);
        infoLayout = (LinearLayout) view.findViewById(R.id.udpxy_info_block);
        statusTxt = (TextView) view.findViewById(R.id.status_link_txt);
        enableSwitch = (SwitchCompat) view.findViewById(R.id.udpxy_enable_check);
        portEt = (EditText) view.findViewById(R.id.udpxy_port_et);
        dataBufferSizeEt = (EditText) view.findViewById(R.id.udpxy_data_buffer_size_et);
        clientBufferSizeEt = (EditText) view.findViewById(R.id.udpxy_client_buffer_size_et);
        maxClientNumberEt = (EditText) view.findViewById(R.id.udpxy_max_client_number_et);
        mainLayout = (LinearLayout) view.findViewById(R.id.udpxy_main_layout);
        portTil = (TextInputLayout) view.findViewById(R.id.udpxy_port_til);
        dataBufferSizeTil = (TextInputLayout) view.findViewById(R.id.udpxy_data_buffer_size_til);
        clientBufferSizeTil = (TextInputLayout) view.findViewById(R.id.udpxy_client_buffer_size_til);
        maxClientNumberTil = (TextInputLayout) view.findViewById(R.id.udpxy_max_client_number_til);
        applyBtn = (LinearLayout) view.findViewById(R.id.udpxy_apply_button);
        applyBtnTxt = (TextView) view.findViewById(R.id.udpxy_apply_btn_txt);


        // Apply stays disabled until loading and a later edit produce a difference from the
        // baseline.
        disableApplyBtn();
        initListeners();
    }

    private void enableApplyBtn() {
        // The text colour and the enabled flag change together, so the button looks exactly as
        // usable as it is.
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity ,R.color.bottom_btns_col));
        applyBtn.setEnabled(true);
    }

    private void disableApplyBtn() {
        applyBtnTxt.setTextColor(ContextCompat.getColor(mainActivity ,R.color.text_disable));
        applyBtn.setEnabled(false);
    }

    public void initListeners() {
        // The info text starts collapsed at 40 dp; the touch handler below lets the user drag it
        // between 40 dp and 190 dp.
        infoTxt.setHeight(Utils.dpToPix(40,mainActivity));
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    oldY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    int y = (int) event.getY();
                    // While dragging, the height follows the finger between the two thresholds; if
                    // dpToPix gave 120 for 40 dp and 570 for 190 dp, a y of 300 sets the height to
                    // 300, and y values outside that band only swap the background.
                    if ((y-topMenuHeight) <= Utils.dpToPix(40,mainActivity)){
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    } else if ((y-topMenuHeight)>= Utils.dpToPix(190,mainActivity)) {
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    } else {
                        infoTxt.setHeight((y-topMenuHeight));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP){
                    ResizeAnimation re;
                    newY = (int) event.getY();
                    int differenceY = newY-oldY;
                    // A net downward drag expands the panel to 190 dp over 190 ms; an upward drag
                    // or a zero difference, such as a plain tap, collapses it to 40 dp.
                    if (differenceY>0){
                        re = new ResizeAnimation(infoTxt,infoTxt.getHeight(),Utils.dpToPix(190,mainActivity));
                        re.setDuration(190);
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        infoLayout.startAnimation(re);
                    }else {
                        re = new ResizeAnimation(infoTxt,infoTxt.getHeight(),Utils.dpToPix(40,mainActivity));
                        re.setDuration(190);
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        infoLayout.startAnimation(re);
                    }
                }

                // Returning true consumes every event, which keeps MOVE and UP events coming to
                // this layout after DOWN.
                return true;
            }
        });

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mainLayout.setVisibility(View.VISIBLE);
                }else {
                    // Turning the switch off first restores the baseline texts; each setText fires
                    // that field's watcher, so the EtValue fields and error flags match the
                    // baseline before checkApplyBtnState compares them.
                    setValues();
                    mainLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(enableSwitch.getWindowToken(), 0);
                }
                // Runs for both switch states, so switching back to the baseline state can disable
                // Apply again.
                checkApplyBtnState();
            }
        });

        portEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The branches here are: an empty text enables Apply directly without validating,
                // a non-digit text shows the not-a-number error, and a digit text is range-checked
                // against 1..65535. For example, "0" sets rangeError to 0 and shows the "less"
                // message with (1), while "70000" sets it to 1 and shows the "more" message with
                // (65535).
                portEtValue = portEt.getText().toString();
                if (!Utils.isEmpty(portEtValue)){
                    if (LanFieldsValidator.isDigit(portEtValue)) {
                        // Clears any earlier not-a-number error before the range check; the range
                        // branch may set a new error right after.
                        hideError(portTil);
                        int portValue = Integer.parseInt(portEtValue);
                        if (isNumberInRange(portValue,1,65535) == false) {
                            if (rangeError == 0) {
                                setRangeError(portTil,R.string.error_number_less,1);
                            } else {
                                setRangeError(portTil,R.string.error_number_more,65535);
                            }
                        } else {
                            hideError(portTil);
                        }
                    } else {
                        setError(portTil,R.string.error_not_number);
                    }
                    // Only non-empty input reaches this check, so the error flags set above are
                    // already in place when isErrorVisibile reads them.
                    checkApplyBtnState();
                }else {
                    enableApplyBtn();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        dataBufferSizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataBufferSizeEtValue = dataBufferSizeEt.getText().toString();
                if (!Utils.isEmpty(dataBufferSizeEtValue)){
                    if (LanFieldsValidator.isDigit(dataBufferSizeEtValue)) {
                        hideError(dataBufferSizeTil);
                        int dataValue = Integer.parseInt(dataBufferSizeEtValue);
                        // Same flow as the port field, with an inclusive range of 4096..1048576;
                        // "2048" gives the "less" error with (4096).
                        if (isNumberInRange(dataValue,4096,1048576) == false) {
                            if (rangeError == 0) {
                                setRangeError(dataBufferSizeTil,R.string.error_number_less,4096);
                            } else {
                                setRangeError(dataBufferSizeTil,R.string.error_number_more,1048576);
                            }
                        } else {
                            hideError(dataBufferSizeTil);
                        }
                    } else {
                        setError(dataBufferSizeTil,R.string.error_not_number);
                    }
                    checkApplyBtnState();
                }else {
                    enableApplyBtn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clientBufferSizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clientBufferSizeEtValue = clientBufferSizeEt.getText().toString();
                if (!Utils.isEmpty(clientBufferSizeEtValue)){
                    if (LanFieldsValidator.isDigit(clientBufferSizeEtValue)) {
                        hideError(clientBufferSizeTil);
                        int clientValue = Integer.parseInt(clientBufferSizeEtValue);
                        // Uses the same 4096..1048576 bounds as the data buffer field.
                        if (isNumberInRange(clientValue,4096,1048576) == false) {
                            if (rangeError == 0) {
                                setRangeError(clientBufferSizeTil,R.string.error_number_less,4096);
                            } else {
                                setRangeError(clientBufferSizeTil,R.string.error_number_more,1048576);
                            }
                        } else {
                            hideError(clientBufferSizeTil);
                        }
                    } else {
                        setError(clientBufferSizeTil,R.string.error_not_number);
                    }
                    checkApplyBtnState();
                }else {
                    enableApplyBtn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        maxClientNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                maxClientNumberEtValue = maxClientNumberEt.getText().toString();
                if (!Utils.isEmpty(maxClientNumberEtValue)){
                    if (LanFieldsValidator.isDigit(maxClientNumberEtValue)) {
                        hideError(maxClientNumberTil);
                        int maxValue = Integer.parseInt(maxClientNumberEtValue);
                        // Inclusive range 1..10; "11" sets rangeError to 1 and shows the "more"
                        // error with (10).
                        if (isNumberInRange(maxValue,1,10) == false) {
                            if (rangeError == 0) {
                                setRangeError(maxClientNumberTil,R.string.error_number_less,1);
                            } else {
                                setRangeError(maxClientNumberTil,R.string.error_number_more,10);
                            }
                        } else {
                            hideError(maxClientNumberTil);
                        }
                    } else {
                        setError(maxClientNumberTil,R.string.error_not_number);
                    }
                    checkApplyBtnState();
                }else {
                    enableApplyBtn();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmptyFields re-reads all four texts first; if any is empty, only the empty
                // fields get an error and nothing is sent, otherwise the write task starts.
                if (isEmptyFields() == true){
                    setErrorInEmptyFields();
                } else {
                    new ApplyAsyncTask().execute();
                }

            }
        });

    }

    /**
     * Returns true at the first of the four layouts whose error is enabled; this relies on
     * hideError turning the error flag off, not only clearing its text.
     */
    public boolean isErrorVisibile () {
        boolean isErrorVisibile = true;
        TextInputLayout[] tilErrors = {portTil,dataBufferSizeTil,clientBufferSizeTil,maxClientNumberTil};
        for (int i =0;i<tilErrors.length;i++) {
            if (tilErrors[i].isErrorEnabled()) {
                return isErrorVisibile;

            }
        }
        isErrorVisibile=false;
        return isErrorVisibile;
    }

    private boolean isThereChangeExist() {
        boolean thereAreChanges = false;
        // Without a complete baseline this reports no change, so Apply stays disabled after a
        // failed load or reread.
        if (!hasBaseline()) {
            return thereAreChanges;
        }
        // A change is a different switch state or any field text that differs from its baseline
        // string; the comparison is exact, so "08080" differs from "8080".
        if (enableUDPXY != enableSwitch.isChecked()                         ||
                portStr.equals(portEtValue) == false                                  ||
                socBufStr.equals(dataBufferSizeEtValue) == false                      ||
                bufCliStr.equals(clientBufferSizeEtValue) == false                    ||
                maxCliStr.equals(maxClientNumberEtValue) == false                     )   {
            thereAreChanges = true;
        }
        return thereAreChanges;
    }

    private boolean hasBaseline() {
        return portStr != null && socBufStr != null && bufCliStr != null && maxCliStr != null;
    }

    /**
     * Disables Apply when an error is shown or nothing changed; the inner test is the exact
     * opposite, so one of the two branches always runs.
     */
    public void checkApplyBtnState () {

        if (isErrorVisibile() || !isThereChangeExist()) {
            disableApplyBtn();
        } else {
            if (!isErrorVisibile() && isThereChangeExist()) {
                enableApplyBtn();
            }
        }

    }

    public void setRangeError(TextInputLayout til, int error, int range) {
        til.setErrorEnabled(true);
        // The message is the resource text followed by the limit in parentheses, for example the
        // "more" text followed by " (65535)".
        til.setError(res.getString(error).concat(" ").concat("("+range+")"));
    }

    public void setError(TextInputLayout til, int error) {
        til.setErrorEnabled(true);
        til.setError(res.getString(error));
    }

    public void hideError(TextInputLayout til) {
        // The text is cleared before the error is disabled; the disabled flag is what
        // isErrorVisibile checks.
        til.setError(null);
        til.setErrorEnabled(false);
    }


    /**
     * Both bounds are inclusive: (1, 1, 10) and (10, 1, 10) return true and leave rangeError
     * unchanged, while (0, 1, 10) returns false and sets it to 0.
     */
    public boolean isNumberInRange (int number, int minRange, int maxRange) {
        boolean returnValue = false;
        if (number < minRange) {
            rangeError = 0;
        } else if (number > maxRange) {
            rangeError = 1;
        } else {
            returnValue = true;
        }
        return returnValue;
    }

    public boolean isEmptyFields() {
        boolean isFieldsEmpty = false;
        // Reads the fields directly, so the result reflects the current text even where no watcher
        // has updated the EtValue fields.
        getEtValues();
        if (Utils.isEmpty(portEtValue) || Utils.isEmpty(dataBufferSizeEtValue) || Utils.isEmpty(clientBufferSizeEtValue) || Utils.isEmpty(maxClientNumberEtValue)) {
            isFieldsEmpty = true;
        }
        return isFieldsEmpty;
    }

    /**
     * Only adds the empty-field error; a non-empty field keeps whatever error state it already
     * has.
     */
    void emptyField(String etValue, TextInputLayout til) {
        if (Utils.isEmpty(etValue)) {
            setError(til,R.string.error_empty_field);
        }
    }


    public void setErrorInEmptyFields() {
        getEtValues();
        emptyField(portEtValue,portTil);
        emptyField(dataBufferSizeEtValue,dataBufferSizeTil);
        emptyField(clientBufferSizeEtValue,clientBufferSizeTil);
        emptyField(maxClientNumberEtValue,maxClientNumberTil);
    }

    public void getEtValues() {
        portEtValue = portEt.getText().toString();
        dataBufferSizeEtValue = dataBufferSizeEt.getText().toString();
        clientBufferSizeEtValue = clientBufferSizeEt.getText().toString();
        maxClientNumberEtValue = maxClientNumberEt.getText().toString();
    }

    public void writeNewValues(){
        getEtValues();
        // The JSON is built by concatenation: enabled is a bare boolean and the other four values
        // go in as quoted strings, exactly as typed.
        String udpxyNewJson = "{\"udpxy\":{\"enabled\":"+enableSwitch.isChecked()+",\"port\":\""+portEtValue+"\",\"socbuf\":\""+dataBufferSizeEtValue+"\",\"bufcli\":\""+clientBufferSizeEtValue+"\",\"maxcli\":\""+maxClientNumberEtValue+"\"}}";
        // Runs on ApplyAsyncTask's background thread and sends the JSON with the same 203
        // identifier that the reads use, and -1 as the last argument.
        dcc.writeToDaemonExWithPos(username,password,ipAddress,203,udpxyNewJson,-1);
    }

    public void keepCurrentMode (String udpxyJsonStr) {
        try {
            // Expects a top-level object with a "udpxy" object inside it; a missing key or a
            // malformed string throws JSONException.
            JSONObject js = new JSONObject(udpxyJsonStr).getJSONObject("udpxy");
            enableUDPXY = js.getBoolean("enabled");
            portStr = js.getString("port");
            socBufStr = js.getString("socbuf");
            bufCliStr = js.getString("bufcli");
            maxCliStr = js.getString("maxcli");
        } catch (JSONException e) {
            e.printStackTrace();
            // Nulling the four strings makes hasBaseline false, which the callers treat as having
            // no usable data.
            portStr = null;
            socBufStr = null;
            bufCliStr = null;
            maxCliStr = null;
        }
    }

    public void setView() {
        // setChecked fires the switch listener when the state actually changes, so turning it off
        // here already runs setValues once; visibility is then set explicitly for both states.
        enableSwitch.setChecked(enableUDPXY);
        if(enableUDPXY) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }

        // Fills the fields from the baseline; each setText fires its watcher, so the values,
        // errors and Apply state follow the new data.
        setValues();

    }

    public void setValues() {
        if (!hasBaseline()) {
            return;
        }
        // Empty baseline strings are skipped, so the matching field keeps whatever text it already
        // has.
        if (!portStr.isEmpty()) {
            portEt.setText(portStr);
        }
        if (!socBufStr.isEmpty()) {
            dataBufferSizeEt.setText(socBufStr);
        }
        if (!bufCliStr.isEmpty()) {
            clientBufferSizeEt.setText(bufCliStr);
        }
        if (!maxCliStr.isEmpty()) {
            maxClientNumberEt.setText(maxCliStr);
        }
    }

    /**
     * Runs the first load: it shows a cancelable progress dialog, reads the block in the
     * background, then fills the screen or leaves it.
     */
    public class LoadView extends AsyncTask<Void,Void,Void> {
        private CustomProgressDialog loadingProgress = null;
        boolean isConnectedtoDevice;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity,res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String udpxyJsonStr = dcc.readFromDaemon(username,password,ipAddress,203);
            // A null or empty reply counts as no connection; a non-empty reply that fails to parse
            // also ends as no connection, because keepCurrentMode clears the baseline.
            if(!Utils.isEmpty(udpxyJsonStr)) {
                keepCurrentMode(udpxyJsonStr);
                isConnectedtoDevice = hasBaseline();

            } else {
                isConnectedtoDevice = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (isConnectedtoDevice) {
                setView();
            } else {
                // Without data the user is sent to the main screen and shown a short no-connection
                // toast.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity,res.getString(R.string.no_connection_with_device),Toast.LENGTH_SHORT).show();
            }


            // The dialog is dismissed only after setView, so the user never sees the fields before
            // they are filled.
            loadingProgress.dismiss();

            // The status link uses the baseline port, not the port being edited in its field.
            statusTxt.setText(Html.fromHtml(res.getString(R.string.status_link_txt)+" <a href=\"http://192.168.0.1:"+portStr+"/status/\">"+res.getString(R.string.status_txt)+"</a>"));
            statusTxt.setMovementMethod(LinkMovementMethod.getInstance());

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Applies the edits: it writes the new values, makes RPC call 20, then reads the block back
     * for onPostExecute to show.
     */
    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {
        private CustomProgressDialog progress = null;
        String udpxyJsonStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new CustomProgressDialog(mainActivity,res.getString(R.string.loading));
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The write, the RPC call and the read run in this order on one background thread, so
            // the read happens after the other two.
            writeNewValues();
            dcc.CallRPCSimple(20);
            udpxyJsonStr = dcc.readFromDaemon(username,password,ipAddress,203);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // After writing, the task reads the values back in the background and rebuilds the
            // baseline here. The fields and the Apply state then follow what the device actually holds.
            if(!Utils.isEmpty(udpxyJsonStr)) {
                keepCurrentMode(udpxyJsonStr);
                if (hasBaseline()) {
                    setView();
                }
            } else {
                // An empty reply to the reread leaves the screen like a failed first load; a reply
                // that cannot be parsed instead keeps the screen but clears the baseline, which
                // keeps Apply disabled.
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity,res.getString(R.string.no_connection_with_device),Toast.LENGTH_SHORT).show();
            }

        }
    }


}
