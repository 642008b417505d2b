/*
 * Shows the LAN devices and the per-device protection rules that live in the router's DHCP
 * reservation list, lets the user add, edit and delete rules, and writes them back. LoadView reads
 * three daemon responses off the UI thread and fills three lists: rulesModels with the editable
 * rules, rulesModelsCurrentState with clones of them, and knownIpMacList with the seen devices. It
 * then binds the rules and device lists to adapters. Every edit goes through createDialog and
 * checkAndSave, and then updateViewAfterDialogDismissing copies rule data onto device rows and
 * turns the save button on or off by comparing rulesModels with the clones. Saving rebuilds the
 * LAN interface JSON from rulesModels, writes it, and on success refreshes the clones.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.KnownIPMACListAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.listener.OnRuleItemClickListener;
import com.drarano.dcc.master.data.YandexRulesModel;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.LanFieldsValidator;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as `this` to both list adapters and implements the rule-row click and
 * delete-button callbacks from OnRuleItemClickListener.
 */
public class YandexDeviceAndRules extends BaseFragment implements OnRuleItemClickListener{

    /**
     * These strings are written as the "mode" of each reserved entry, matched by the switch in
     * createDialog, and compared with the "default" value read at load.
     */
    public static final String SAFE_MODE = "safe";
    public static final String CHILD_MODE = "child";
    public static final String PROTECTION_OFF_MODE = "off";

    /**
     * Set by the text watchers on the dialog fields and reset to true each time a dialog opens. An
     * empty field never sets them false; isFieldFilled checks for emptiness separately.
     */
    boolean isIpValid = true;
    boolean isMacValid = true;
    View view;
    /**
     * rulesModels is the working list, edited in place. rulesModelsCurrentState holds clones taken
     * at load or after the last save and is only replaced, never edited, so isAnythingChanged can
     * compare against it.
     */
    ArrayList<YandexRulesModel> rulesModels;
    ArrayList<YandexRulesModel> rulesModelsCurrentState;
    KnownIPMACListAdapter knownIpMacListAdapter;
    KnownIPMACListAdapter ruleModelsAdapter;
    /**
     * Devices from the neighbour read; compareLists overwrites their mode and name, and an empty
     * mode means the device has no rule.
     */
    ArrayList<YandexRulesModel> knownIpMacList;
    ListView knownIpMacsListView;
    ListView rulesListView;
    LinearLayout saveBtn;
    LinearLayout addBtn;
    LinearLayout deleteBtn;
    LinearLayout buttonsLayout;
    TextView saveBtnTxt;
    TextView deleteBtnTxt;
    CardView messageCard;
    /**
     * True while the open dialog creates a rule; checkAndSave then rejects a MAC that already has
     * a rule and appends the new model.
     */
    boolean needToCheckHasRuleWithSuchMac = false;
    /**
     * Read from the "default" key. It preselects a radio button when creating a rule and stays
     * null if the key is missing.
     */
    String defaultMode;
    /**
     * When false, setMessageVisibility hides the button bar and shows the message card.
     */
    boolean isRuleEnabled;
    /**
     * Dialog widgets, reassigned by initDialogView each time a dialog opens, so checkAndSave and
     * isFieldFilled read whichever dialog was opened last.
     */
    EditText macEdit;
    EditText ipEdit;
    EditText nameEdit;
    TextInputLayout macTil;
    TextInputLayout ipTil;
    RadioButton offRb;
    RadioButton safeRb;
    RadioButton childRb;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.devices_and_rules);
        view = inflater.inflate(R.layout.yandex_device_and_rules, container, false);
        // execute() runs onPreExecute on this thread before returning, and initView there calls
        // view.findViewById, so view must already be inflated.
        new LoadView().execute();
        return view;
    }

    private void initListeners() {
        knownIpMacsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the device row itself. createDialog uses it directly only when it has no
                // mode; otherwise it edits the matching entry in rulesModels.
                createDialog(knownIpMacList.get(position), false, false);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null rule; with isFromAdd true, createDialog never reads it.
                createDialog(null, true, false);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Saving().execute();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes after deleting, so device rows lose the mode and name of the deleted
                // rules and the save button is re-evaluated against the clones.
                deleteCheckedItems();
                updateViewAfterDialogDismissing();
            }
        });
    }

    private void initView() {
        knownIpMacsListView = view.findViewById(R.id.known_ip_mac_list);
        rulesListView = view.findViewById(R.id.rules_list);
        messageCard = view.findViewById(R.id.message_about_enabling_rules);
        buttonsLayout = view.findViewById(R.id.buttons_layout);
        saveBtn = view.findViewById(R.id._save_btn_);
        // Both buttons start disabled; isAnythingChanged enables save and
        // checkForActivatingDeleteBtn enables delete.
        saveBtn.setEnabled(false);
        saveBtnTxt = view.findViewById(R.id.save_btn_txt);
        addBtn = view.findViewById(R.id._add_btn_);
        deleteBtn = view.findViewById(R.id._delete_btn_);
        deleteBtnTxt = view.findViewById(R.id.cancel_btn_txt);
        deleteBtn.setEnabled(false);
    }

    /**
     * There are three entry cases: add (null, true, false), device row (device, false, false) and
     * rule row (rule, false, true). A device with no mode opens a new-rule dialog; a device with a
     * mode, or a rule row, opens an edit dialog for an existing rule.
     */
    private void createDialog(@NonNull final YandexRulesModel selectedRule, boolean isFromAdd, boolean isFromRulesList) {
        isMacValid = true;
        isIpValid = true;
        needToCheckHasRuleWithSuchMac = false;
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.yandex_rule_dialog_content);
        initDialogView(dialog);
        final LinearLayout removeBtn = dialog.findViewById(R.id._remove_rule_btn);
        final LinearLayout saveBtn = dialog.findViewById(R.id._save_rule_btn);
        // The watchers are attached before the fields are prefilled, so the setText calls below
        // already run validation on the stored MAC and IP.
        addMacValidation(macEdit, macTil);
        addIpValidation(ipEdit, ipTil);
        // Starts as the default mode and is replaced by the rule's own mode when editing; if it
        // stays null, no radio button is checked.
        String protectionMode = defaultMode;
        final YandexRulesModel model;
        if (!isFromAdd) {
            macEdit.setText(selectedRule.getMacAddress());
            ipEdit.setText(selectedRule.getIpAddress());
            nameEdit.setText(selectedRule.getName());
            if (Utils.isEmpty(selectedRule.getProtectionMode())) {
                // known device without a rule yet: create a new one
                ((TextView)dialog.findViewById(R.id.dialog_title)).setText(res.getString(R.string.create_rule));
                model = new YandexRulesModel();
                removeBtn.setVisibility(View.INVISIBLE);
                needToCheckHasRuleWithSuchMac = true;
            } else {
                ((TextView)dialog.findViewById(R.id.dialog_title)).setText(res.getString(R.string.edit_rule));
                protectionMode = selectedRule.getProtectionMode();
                removeBtn.setVisibility(View.VISIBLE);
                // The MAC is locked while editing because every lookup (getCreatedRule,
                // hasRuleWithSuchMac, isAnythingChanged) matches rules by MAC.
                macEdit.setEnabled(false);
                if (isFromRulesList) {
                    model = selectedRule;
                } else {
                    // Looks up the rule by the device's MAC, so saving or removing acts on the
                    // entry in rulesModels rather than on the device row.
                    model = getCreatedRule(selectedRule.getMacAddress());
                }
            }
        } else {
            model = new YandexRulesModel();
            ((TextView)dialog.findViewById(R.id.dialog_title)).setText(res.getString(R.string.create_rule));
            removeBtn.setVisibility(View.INVISIBLE);
            needToCheckHasRuleWithSuchMac = true;
        }
        // A Java switch on a null String throws NullPointerException, hence this guard.
        if (protectionMode != null) {
            switch (protectionMode) {
                case PROTECTION_OFF_MODE:
                    offRb.setChecked(true);
                    break;
                case SAFE_MODE:
                    safeRb.setChecked(true);
                    break;
                case CHILD_MODE:
                    childRb.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when checkAndSave succeeds; on failure it stays open with
                // its field errors or the duplicate message.
                if (checkAndSave(model, needToCheckHasRuleWithSuchMac)) {
                    updateViewAfterDialogDismissing();
                    dialog.dismiss();
                }
            }
        });
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button is visible only in edit dialogs, so model is an entry taken
                // from rulesModels.
                rulesModels.remove(model);
                updateViewAfterDialogDismissing();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Succeeds only if both fields are non-empty and the last watcher results are valid. A new
     * rule whose MAC is already used shows a message and returns false with the list unchanged.
     * The fields are written onto the same object that was appended or looked up, so rulesModels
     * changes in place, and the clones let isAnythingChanged see the edit.
     */
    private boolean checkAndSave(YandexRulesModel ruleForSaving, boolean needToCheckHasRuleWithSuchMac) {
        boolean saved = false;
        String ipStr = ipEdit.getText().toString();
        String macStr = macEdit.getText().toString();
        // isFieldFilled also sets or clears the required-field errors as a side effect.
        if (isFieldFilled(ipStr, macStr)
                && isMacValid && isIpValid) {
            if (needToCheckHasRuleWithSuchMac) {
                if (hasRuleWithSuchMac(macStr)) {
                    DialogUtils.buildMessageDialogDefaultWithoutCancel(res.getString(R.string.error_has_such_rule), mainActivity);
                    return saved;
                } else {
                    rulesModels.add(ruleForSaving);
                }
            }
            ruleForSaving.setMacAddress(macStr);
            ruleForSaving.setIpAddress(ipStr);
            ruleForSaving.setName(nameEdit.getText().toString());
            // If no radio button is checked, the model keeps whatever mode it already had.
            if (offRb.isChecked()) {
                ruleForSaving.setProtectionMode(PROTECTION_OFF_MODE);
            } else if (safeRb.isChecked()) {
                ruleForSaving.setProtectionMode(SAFE_MODE);
            } else if (childRb.isChecked()) {
                ruleForSaving.setProtectionMode(CHILD_MODE);
            }
            saved = true;
        }
        return saved;
    }

    /**
     * Returns false when either field is empty and marks each empty field as required. An error on
     * a non-empty field is cleared only if its validity flag is true, so a format error stays
     * visible. For example, an empty MAC with an invalid IP shows "required" on the MAC and keeps
     * the IP format error.
     */
    private boolean isFieldFilled(String ipStr, String macStr) {
        boolean filled = true;
        if (Utils.isEmpty(macStr)
                || Utils.isEmpty(ipStr)) {
            if (Utils.isEmpty(macStr)) {
                macTil.setError(res.getString(R.string.error_message_required_field));
                macTil.setErrorEnabled(true);
            } else {
                if (isMacValid) {
                    macTil.setErrorEnabled(false);
                }
            }
            if (Utils.isEmpty(ipStr)) {
                ipTil.setError(res.getString(R.string.error_message_required_field));
                ipTil.setErrorEnabled(true);
            } else {
                if (isIpValid) {
                    ipTil.setErrorEnabled(false);
                }
            }
            filled = false;
        }
        return filled;
    }

    /**
     * Must run before the validation watchers are attached and before the fields are filled, since
     * both use these fields.
     */
    private void initDialogView(Dialog dialog) {
        macEdit = dialog.findViewById(R.id._mac_edit);
        macTil = dialog.findViewById(R.id._mac_ti);
        ipTil = dialog.findViewById(R.id._ip_ti);
        ipEdit = dialog.findViewById(R.id._ip_edit);
        nameEdit = dialog.findViewById(R.id._name_edit);
        offRb = dialog.findViewById(R.id.protection_off_rb);
        safeRb = dialog.findViewById(R.id.safe_rb);
        childRb = dialog.findViewById(R.id.child_rb);
    }

    /**
     * Returns the first rule whose MAC equals the given string exactly (case-sensitive), or null
     * if none does.
     */
    private YandexRulesModel getCreatedRule(String mac) {
        for (YandexRulesModel model : rulesModels) {
            if (model.getMacAddress().equals(mac)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Uses the same exact, case-sensitive MAC comparison as getCreatedRule.
     */
    private boolean hasRuleWithSuchMac(String mac) {
        boolean findReg = false;
        for (YandexRulesModel elem : rulesModels) {
            if (elem.getMacAddress().equals(mac)) {
                findReg = true;
                break;
            }
        }
        return findReg;
    }

    /**
     * Validates the trimmed IP text on every change and accepts either an IPv4 or an IPv6 address.
     */
    private void addIpValidation(final EditText ipEdit,final TextInputLayout ipTil) {
        ipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ipText = ipEdit.getText().toString().trim();
                // An empty field shows the required error but leaves isIpValid unchanged;
                // isFieldFilled catches emptiness when saving.
                if (Utils.isEmpty(ipText)) {
                    ipTil.setErrorEnabled(true);
                    ipTil.setError(res.getString(R.string.error_message_required_field));
                } else {
                    if (!Validator.isValidIP(ipText) && !Validator.isIpv6Address(ipText)) {
                        ipTil.setErrorEnabled(true);
                        ipTil.setError(res.getString(R.string.error_message_ip));
                        isIpValid = false;
                    } else {
                        ipTil.setErrorEnabled(false);
                        isIpValid = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Works like the IP watcher, using LanFieldsValidator.isMacAddress; an empty field leaves
     * isMacValid unchanged.
     */
    private void addMacValidation(final EditText macEdit, final TextInputLayout macTil) {
        macEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String macText = macEdit.getText().toString().trim();
                if (Utils.isEmpty(macText)) {
                    macTil.setErrorEnabled(true);
                    macTil.setError(res.getString(R.string.error_message_required_field));
                } else {
                    if (!LanFieldsValidator.isMacAddress(macText)) {
                        macTil.setErrorEnabled(true);
                        macTil.setError(res.getString(R.string.error_mac));
                        isMacValid = false;
                    } else {
                        macTil.setErrorEnabled(false);
                        isMacValid = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes checked rules while walking the list by index. After each removal, i and size step
     * back so the element that shifts into slot i is still checked. Example: [A*, B*, C] removes A
     * at i=0, checks B at i=0 again and removes it, and leaves [C] with size 1. The delete button
     * is disabled only when the list ends up empty.
     */
    private void deleteCheckedItems() {
        int size = rulesModels.size();
        for (int i = 0; i < size; i++) {
            if (rulesModels.get(i).isCheckedForDeleting()) {
                rulesModels.remove(rulesModels.get(i));
                i--;
                size--;
            }
        }
        if (size == 0) {
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
            deleteBtn.setEnabled(false);
        }
    }

    @Override
    public void onRuleItemClick(YandexRulesModel selectedRule) {
        createDialog(selectedRule, false, true);
    }

    @Override
    public void checkForActivatingDeleteBtn() {
        boolean needActivate = false;
        for (YandexRulesModel elem : rulesModels) {
            if (elem.isCheckedForDeleting()) {
                needActivate = true;
                break;
            }
        }
        if (needActivate) {
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
            deleteBtn.setEnabled(true);
        } else {
            deleteBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
            deleteBtn.setEnabled(false);
        }
    }

    /**
     * compareLists runs first so the device rows hold updated modes and names before both adapters
     * redraw; the save button state is decided last.
     */
    private void updateViewAfterDialogDismissing() {
        compareLists();
        ruleModelsAdapter.notifyDataSetChanged();
        knownIpMacListAdapter.notifyDataSetChanged();
        isAnythingChanged();
    }


    /**
     * A disabled feature hides the save, add and delete bar, so no edits can start.
     */
    private void setMessageVisibility() {
        if (isRuleEnabled) {
            messageCard.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            messageCard.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each key has its own try block, so a missing "enabled" still lets "default" be read. On
     * empty or malformed input, both fields keep their earlier values (false and null at first).
     */
    private void checkIsRuleEnabled(String yandexRulesJsonStr) {
        if (!Utils.isEmpty(yandexRulesJsonStr)) {
            JSONObject yandexModeJson;
            try {
                yandexModeJson = new JSONObject(yandexRulesJsonStr);
                try {
                    isRuleEnabled = yandexModeJson.getBoolean("enabled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    defaultMode = yandexModeJson.getString("default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Copies mode and name from matching rules onto the known devices
    private void compareLists() {
        // Each device is compared with every rule using isEqualsOnlyIpMac. If several rules match,
        // the last match sets the mode and name; with no match, both are cleared to "". An empty
        // rule list clears every device.
        if (!Utils.isEmpty(knownIpMacList)) {
            for (YandexRulesModel elem : knownIpMacList) {
                if (Utils.isEmpty(rulesModels)) {
                    elem.setProtectionMode("");
                    elem.setName("");
                } else {
                    boolean containsSuchRule = false;
                    for (YandexRulesModel ruleElem : rulesModels) {
                        if (ruleElem.isEqualsOnlyIpMac(elem)) {
                            elem.setProtectionMode(ruleElem.getProtectionMode());
                            elem.setName(ruleElem.getName());
                            containsSuchRule = true;
                        }
                    }
                    if (!containsSuchRule) {
                        elem.setProtectionMode("");
                        elem.setName("");
                    }
                }
            }
        }
    }

    /**
     * The adapter gets the same rulesModels instance, so in-place edits and removals appear after
     * notifyDataSetChanged.
     */
    private void initRulesListView() {
        ruleModelsAdapter = new KnownIPMACListAdapter(this, R.layout.yandex_rules_item,
                rulesModels, true, saveBtn, saveBtnTxt);
        rulesListView.setAdapter(ruleModelsAdapter);
    }

    /**
     * Reads iface_names.<lan>.services.<lan>.dhcpd.reserved, with the key taken from
     * Utils.getLanIface. Both lists are created before parsing, so a parse failure leaves them
     * empty rather than null. Entries are kept up to the first missing path element.
     */
    private void getRuleList(String wanJsonStr) {
        rulesModels = new ArrayList<>();
        rulesModelsCurrentState = new ArrayList<>();
        try {
            JSONObject wanJson = new JSONObject(wanJsonStr);
            String lanIface = Utils.getLanIface(wanJsonStr);
            JSONArray reservedArray = wanJson.getJSONObject("iface_names").getJSONObject(lanIface)
                    .getJSONObject("services").getJSONObject(lanIface)
                    .getJSONObject("dhcpd").getJSONArray("reserved");
            YandexRulesModel yandexRulesModel;
            for (int i = 0; i < reservedArray.length(); i++) {
                yandexRulesModel = new YandexRulesModel();
                try {
                    yandexRulesModel.setIpAddress(reservedArray.getJSONObject(i).getString("ip"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    yandexRulesModel.setMacAddress(reservedArray.getJSONObject(i).getString("mac"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    yandexRulesModel.setProtectionMode(reservedArray.getJSONObject(i).getString("mode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    yandexRulesModel.setProtectionMode("");
                }
                try {
                    yandexRulesModel.setName(reservedArray.getJSONObject(i).getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing name or mode becomes "" rather than staying unset (a LAN
                    // reservation has no mode). Missing ip or mac are only logged.
                    yandexRulesModel.setName("");
                }
                rulesModels.add(yandexRulesModel);
                // Stores a clone so later in-place edits to the working rule do not change the
                // comparison snapshot.
                rulesModelsCurrentState.add(yandexRulesModel.cloneRule());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same adapter class as the rules list, built over knownIpMacList with the false flag
     * and its own row layout.
     */
    private void initKnownIPMacsList() {
        knownIpMacListAdapter = new KnownIPMACListAdapter(this, R.layout.known_ip_mac_address_list_item, knownIpMacList, false,
                saveBtn, saveBtnTxt);
        knownIpMacsListView.setAdapter(knownIpMacListAdapter);
    }

    /**
     * Expects a JSON array of objects with "ip" and "mac". The list is created only for non-empty
     * input, and each device starts with an empty mode until compareLists fills it in.
     */
    private void getKnownIPMacList(String json) {
        if (!Utils.isEmpty(json)) {
            YandexRulesModel yandexRulesModel;
            knownIpMacList = new ArrayList<>();
            JSONArray jsArr;
            try {
                jsArr = new JSONArray(json);
                for (int i = 0; i < jsArr.length(); i++) {
                    yandexRulesModel = new YandexRulesModel();
                    try {
                        yandexRulesModel.setIpAddress(jsArr.getJSONObject(i).getString("ip"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        yandexRulesModel.setMacAddress(jsArr.getJSONObject(i).getString("mac"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    yandexRulesModel.setProtectionMode("");
                    knownIpMacList.add(yandexRulesModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Enables the save button when the rules differ from the loaded state
    public void isAnythingChanged() {
        // Different sizes count as a change. With equal sizes, each current rule must find a
        // snapshot entry with the same MAC that also passes isEquals. Example: snapshot [A safe]
        // against current [A child] enables save, and replacing rule A with rule B keeps the size
        // but finds no MAC match, which also enables save.
        if (rulesModels.size() == rulesModelsCurrentState.size()) {
            for (YandexRulesModel elem : rulesModels) {
                boolean hasSuchMac = false;
                for (YandexRulesModel yandexRulesModel : rulesModelsCurrentState) {
                    if (elem.getMacAddress().equals(yandexRulesModel.getMacAddress())) {
                        hasSuchMac = true;
                        if (!elem.isEquals(yandexRulesModel)) {
                            saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
                            saveBtn.setEnabled(true);
                            return;
                        }
                    }
                }
                if (!hasSuchMac) {
                    saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
                    saveBtn.setEnabled(true);
                    return;
                }
            }
            // Every rule matched an identical snapshot entry, so there is nothing to save.
            saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
            saveBtn.setEnabled(false);
        } else {
            saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
            saveBtn.setEnabled(true);
        }
    }

    // Builds the LAN interface config with the reserved list replaced by the current rules
    private String getJsonForSaving() {
        String key;
        // Reads the full configuration again with the same read code as at load, so the LAN
        // interface object sent back carries its current values apart from the reservations.
        String jsonDslWan = dcc.readFromDaemon(username, password, ipAddress, 1);
        if (!Utils.isEmpty(jsonDslWan)) {
            JSONObject jsonDslWanObj;
            try {
                jsonDslWanObj = new JSONObject(jsonDslWan);
                key = Utils.getLanIface(jsonDslWan);
                JSONObject lanJsonObj = jsonDslWanObj.getJSONObject("iface_names").getJSONObject(key);
                JSONObject dhcpdJsObj = lanJsonObj.getJSONObject("services").getJSONObject(key).getJSONObject("dhcpd");
                String reservedStr = "[]";
                JSONArray newReservedArray = new JSONArray(reservedStr);
                for (YandexRulesModel elem : rulesModels) {
                    JSONObject newRule = new JSONObject();
                    newRule.put("ip", elem.getIpAddress());
                    newRule.put("mac", elem.getMacAddress());
                    newRule.put("mode", elem.getProtectionMode());
                    if (!Utils.isEmpty(elem.getName())) {
                        newRule.put("name", elem.getName());
                    }
                    newReservedArray.put(newRule);
                }
                // dhcpdJsObj is nested inside lanJsonObj, so this put replaces the reserved array
                // in the object that is serialised below.
                dhcpdJsObj.put("reserved", newReservedArray);
                // Wraps the LAN interface object in a single-key object, {"<lan>": {...}}. The
                // method returns null when the read is empty or parsing fails.
                return "{\"" + key + "\":" + lanJsonObj.toString() + "}";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads data off the UI thread and binds it afterwards. The progress dialog can be cancelled,
     * but the task keeps running.
     */
    private class LoadView extends AsyncTask<Void, Integer, Void> {

        private CustomProgressDialog loadingProgress = null;
        boolean isConnectedToDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
            // Views and listeners are set up on the UI thread before the background reads; the
            // adapters are attached only in onPostExecute.
            initView();
            initListeners();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The three reads run one after another, and only the first result decides success.
            // The parse order matters: devices and rules must exist before compareLists merges
            // them.
            String wanJsonStr = dcc.readFromDaemon(username, password, ipAddress, 1);
            String neighboursJsonStr = dcc.readFromDaemon(username, password, ipAddress, 187);
            String yandexRulesJsonStr = dcc.readFromDaemon(username, password, ipAddress, 179);
            if (!Utils.isEmpty(wanJsonStr)) {
                checkIsRuleEnabled(yandexRulesJsonStr);
                getKnownIPMacList(neighboursJsonStr);
                getRuleList(wanJsonStr);
                compareLists();
                isConnectedToDevice = true;
            } else {
                isConnectedToDevice = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void b) {
            // Without a connection the screen is replaced by the main screen, and a toast explains
            // why.
            if (isConnectedToDevice) {
                initKnownIPMacsList();
                initRulesListView();
                setMessageVisibility();
            } else {
                mainActivity.pushFragment(new MainScreenFragment());
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            loadingProgress.dismiss();
            super.onPostExecute(b);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Sets the activity progress bar from the first published value.
            mainActivity.progressBar.setProgress(values[0]);
        }
    }

    /**
     * Writes the rules behind a progress dialog the user cannot cancel, then updates the snapshot
     * on the UI thread.
     */
    private class Saving extends AsyncTask<Void, Void, Void> {
        private CustomDotsDialog savingProgress = null;
        boolean isWritten;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProgress = new CustomDotsDialog(mainActivity, res.getString(R.string.saving), R.drawable.router);
            savingProgress.setCancelable(false);
            savingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // isWritten becomes true once the JSON was built and the write call returned; the
            // write's own result is not checked.
            String jsonForSaving = getJsonForSaving();
            if (!Utils.isEmpty(jsonForSaving)) {
                dcc.writeToDaemonEx(username, password, ipAddress, 1, jsonForSaving);
                isWritten = true;
            }
            try {
                // The one-second pause and the following RPC call run whether or not anything was
                // written.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            dcc.CallRPCSimple(20);
            return null;
        }

        @Override
        protected void onPostExecute(Void b) {
            super.onPostExecute(b);
            // After a write rulesModelsCurrentState is refreshed, so later edits are compared
            // against the saved state.
            if (isWritten) {
                // The snapshot is rebuilt from fresh clones so later edits are compared with what
                // was just written.
                rulesModelsCurrentState.clear();
                for (YandexRulesModel elem : rulesModels) {
                    rulesModelsCurrentState.add(elem.cloneRule());
                }
                saveBtnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
                saveBtn.setEnabled(false);
            } else {
                // A null JSON (empty read or parse failure) lands here with the snapshot and save
                // button unchanged.
                Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
            }
            savingProgress.dismiss();
        }
    }
}
