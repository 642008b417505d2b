/*
 * Shows each rule's IP address and translated protection mode in a list row. When built as a rules
 * list, it also makes rows tappable and checkable for deletion. Taps and checkbox changes go to
 * the hosting fragment through OnRuleItemClickListener. A tap hands over the rule. A check change
 * first stores the flag on the model and then asks the fragment to re-evaluate its delete button.
 * Rows are recycled through a ViewHolder kept in the row tag.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.listener.OnRuleItemClickListener;
import com.drarano.dcc.master.data.YandexRulesModel;
import com.drarano.dcc.master.fragment.YandexDeviceAndRules;

import java.util.ArrayList;

public class KnownIPMACListAdapter extends ArrayAdapter<YandexRulesModel> {
    private Context context;
    private OnRuleItemClickListener listener;
    private LayoutInflater inflater;
    private ArrayList<YandexRulesModel> rulesModels;
    private ArrayList<YandexRulesModel> rulesCurrentModels;
    private boolean isRulesList;
    private int resId;
    private LinearLayout saveBtn;
    private TextView saveBtnTxt;

    /**
     * The fragment supplies both the context and the listener, so it must already be attached for
     * getContext to be non-null. objects is kept by reference, so flag changes land in the
     * caller's list, while rulesCurrentModels is a separate list filled with the same elements.
     */
    public KnownIPMACListAdapter(@NonNull YandexDeviceAndRules fragment, int resource, @NonNull ArrayList<YandexRulesModel> objects, boolean isRulesList, LinearLayout saveBtn, TextView saveBtnTxt) {
        super(fragment.getContext(), resource, objects);
        this.context = fragment.getContext();
        this.listener = fragment;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rulesModels = objects;
        this.isRulesList = isRulesList;
        this.rulesCurrentModels = new ArrayList<>();
        this.rulesCurrentModels.addAll(objects);
        this.resId = resource;
        this.saveBtn = saveBtn;
        this.saveBtnTxt = saveBtnTxt;
    }

    @NonNull
    @Override
    public View getView(final int position, View row, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (row == null) {
            row = inflater.inflate(resId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ipAddress = row.findViewById(R.id._ip_address_txt);
            viewHolder.protectionModeTxt = row.findViewById(R.id._protection_type_txt);
            viewHolder.mainLayout = row.findViewById(R.id.rule_content_layout);
            viewHolder.ruleChb = row.findViewById(R.id._check_rule_for_delete_chb);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        final YandexRulesModel selectedRule = rulesModels.get(position);
        // When isRulesList is false no listeners are attached, so the row only displays data.
        if(isRulesList) {
            row.setFocusable(false);
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRuleItemClick(selectedRule);
                }
            });

            // A reused row shows this rule's own flag; the old listener is dropped first so that
            // setting it does not mark the row's previous rule.
            viewHolder.ruleChb.setOnCheckedChangeListener(null);
            viewHolder.ruleChb.setChecked(selectedRule.isCheckedForDeleting());
            viewHolder.ruleChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The write goes through position, and the fragment decides whether the delete
                    // button is enabled because it can see every rule's flag.
                    rulesModels.get(position).setCheckedForDeleting(isChecked);
                    listener.checkForActivatingDeleteBtn();
                }
            });
        }

        viewHolder.ipAddress.setText(rulesModels.get(position).getIpAddress());
        viewHolder.protectionModeTxt.setText(getProtactionModeInAllLanguages(rulesModels.get(position).getProtectionMode()));


        return row;
    }

    /**
     * Maps the modes off, safe and child to localised strings; any other value gives an empty
     * string, and a null mode makes the String switch throw NullPointerException.
     */
    private String getProtactionModeInAllLanguages(String protectionMode){
        Resources res = context.getResources();
        String translatedString = "";
        switch (protectionMode){
            case "off":
                translatedString = res.getString(R.string.protection_off);
                break;
            case "safe":
                translatedString = res.getString(R.string.safe);
                break;
            case "child":
                translatedString = res.getString(R.string.child);
                break;
        }
        return translatedString;
    }

    private static class ViewHolder{
        protected TextView ipAddress;
        protected TextView protectionModeTxt;
        protected LinearLayout mainLayout;
        protected CheckBox ruleChb;
    }
}
