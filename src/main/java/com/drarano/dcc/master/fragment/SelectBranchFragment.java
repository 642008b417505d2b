/*
 * Builds a chain of dropdowns, one for each level of a tree of NextObject entries read through
 * DataParser. Choosing an entry drops every deeper level and adds a dropdown for that entry's
 * children when it has any. Each level is a vertical layout whose id equals its depth and whose
 * index in layoutList matches it. With the remember switch on, the chosen positions are saved to
 * shared preferences as a comma-separated string when moving on, then replayed level by level the
 * next time the view is built. The next button takes the deepest selection, checks its data with
 * isSupportedService, and pushes a WanPortStatus fragment or shows a one-button message dialog.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.NextObjectsSpinnerAdapter;
import com.drarano.dcc.data.Service;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.BranchDataForFinal;
import com.drarano.dcc.master.data.NextObject;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBranchFragment extends BaseFragment {

    private View view;
    private TextView rememberTxt;
    private TextView nextBtnTxt;
    private TextView backBtnTxt;
    private LinearLayout nextBtn;
    private LinearLayout backBtn;
    private LinearLayout next_object_layout;
    /**
     * Children of the root entry, which fill the first dropdown.
     */
    private List<NextObject> nextObjects;
    /**
     * Root entry from DataParser; its field titles level 0 and its DefTR is passed on by the next
     * button.
     */
    private NextObject nextObject;
    private DataParser dataParser;
    private SwitchCompat rememberCheckBox;
    private boolean isCheckedRemember;
    /**
     * Saved spinner positions, one per level from the top; only allocated when the remember switch
     * was on at view creation, otherwise it stays null.
     */
    private List<Integer> selectedItems;
    /**
     * True while saved positions are still being replayed into newly built levels; cleared once
     * every saved position has been used.
     */
    public boolean isFirstColl;
    /**
     * Level containers in depth order, so index i holds the layout whose id is i.
     */
    private List<LinearLayout> layoutList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.select_branch));
        // Reset on each view creation so replay of saved positions starts again from level 0.
        isFirstColl = true;
        restoreIndex = 0;
        nextLayoutId = 0;
        view = inflater.inflate(R.layout.select_branch_layout, container, false);
        layoutList = new ArrayList<LinearLayout>();
        initView();


        isCheckedRemember = prefs.getBoolean("isCheckedRemember", false);
        if (isCheckedRemember) {
            selectedItems = new ArrayList<>();
            // Set before initListeners attaches the change listener, so restoring the switch does
            // not write back to preferences.
            rememberCheckBox.setChecked(isCheckedRemember);
            getSelectedItems();
        }
        // Clears any levels left in the container; layoutList was just recreated empty, which
        // keeps both in step.
        next_object_layout.removeAllViews();
        dataParser = new DataParser(mainActivity);
        nextObject = dataParser.getNextObjects();
        nextObjects = dataParser.getChildNextObjects(nextObject);
        // Builds level 0 only; deeper levels are added from the selection listener.
        createSpinner(nextObjects, nextObject.getField());
        initListeners();
        return view;
    }

    /**
     * Id and depth given to the next level that createSpinner builds; level 0 uses 0.
     */
    int nextLayoutId = 0;
    /**
     * Position in selectedItems to apply to the next level built while replaying.
     */
    int restoreIndex = 0;

    /**
     * Builds one level and appends it to next_object_layout and layoutList. Child 0 of the
     * container is a row holding the title and an asterisk, and child 1 is the Spinner over
     * nextList. The next button and setSelectedItems read children by these positions, so this
     * order must be kept.
     */
    public void createSpinner(final List<NextObject> nextList, String title) {
        final LinearLayout mainLayout = new LinearLayout(mainActivity);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        mainLayoutParams.setMargins(0, dpToPix(23), 0, 0);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setId(nextLayoutId);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linerLayout = new LinearLayout(mainActivity);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, dpToPix(20), 0, 0);

        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView textView = new TextView(mainActivity);
        textView.setPadding(dpToPix(10), 0, 0, 0);
        textView.setTextColor(res.getColor(R.color.big_txt_color));
        textView.setTextSize(15);
        String titleStr = "";
        // Maps the level's field name to a string resource; any other or empty field leaves the
        // label empty.
        if (!Utils.isEmpty(title) && title.equals("BRANCH")) {
            titleStr = res.getString(R.string.branch);
        } else if (!Utils.isEmpty(title) && title.equals("SERVICE")) {
            titleStr = res.getString(R.string.service);
        } else if (!Utils.isEmpty(title) && title.equals("PROVIDER")) {
            titleStr = res.getString(R.string.provider);
        } else if (!Utils.isEmpty(title) && title.equals("CITY/PROVIDER")) {
            titleStr = res.getString(R.string.city_provider);
        } else if (!Utils.isEmpty(title) && title.equals("REGION/PROVIDER")) {
            titleStr = res.getString(R.string.region_provider);
        } else if (!Utils.isEmpty(title) && title.equals("COUNTRY")) {
            titleStr = res.getString(R.string.country);
        } else if (!Utils.isEmpty(title) && title.equals("REGION")) {
            titleStr = res.getString(R.string.region);
        } else if (!Utils.isEmpty(title) && title.equals("CITY")) {
            titleStr = res.getString(R.string.city);
        } else if (!Utils.isEmpty(title) && title.equals("LINK_TYPE")) {
            titleStr = res.getString(R.string.link_type);
        }
        textView.setText(titleStr);
        textView.setLayoutParams(txtLp);

        LinearLayout.LayoutParams astTxtLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView astTextView = new TextView(mainActivity);
        // The asterisk only appears next to a known label.
        if (!Utils.isEmpty(titleStr)) {
            astTextView.setText(res.getString(R.string.ast));
        }
        astTextView.setTextColor(res.getColor(R.color.ast_color));
        astTextView.setTextSize(15);
        astTextView.setLayoutParams(astTxtLp);

        linerLayout.addView(textView);
        linerLayout.addView(astTextView);
        mainLayout.addView(linerLayout);
        LinearLayout.LayoutParams spinnerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPix(44)
        );

        spinnerLp.setMargins(dpToPix(10), 0, dpToPix(10), 0);

        Spinner spinner = new Spinner(mainActivity);
        spinner.setBackgroundResource(R.drawable.select_bg);
        spinner.setLayoutParams(spinnerLp);

        NextObjectsSpinnerAdapter nextObjectsSpinnerAdapter = new NextObjectsSpinnerAdapter(mainActivity, R.layout.spinner_select_branch, nextList);
        nextObjectsSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        spinner.setAdapter(nextObjectsSpinnerAdapter);
        // While replaying, each new level takes the next saved position, which is skipped when it
        // is out of range for this list. Example: saved "2,0" sets level 0 to 2 and level 1 to 0,
        // then restoreIndex returns to 0 and replay stops, so later levels keep their first entry.
        if (isCheckedRemember && isFirstColl && !Utils.isNull(selectedItems) && selectedItems.size() > 0) {
            if (selectedItems.get(restoreIndex) < nextList.size()) {
                spinner.setSelection(selectedItems.get(restoreIndex));
            }
            ++restoreIndex;

            if (restoreIndex == selectedItems.size()) {
                restoreIndex = 0;
                isFirstColl = false;
            }
        }
        layoutList.add(mainLayout);
        mainLayout.addView(spinner);
        next_object_layout.addView(mainLayout);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // arg2 is the chosen position in nextList. Android spinners also report their
                // first selection after layout, which is how building one level cascades into its
                // children, including replayed positions.
                NextObject currentNextObj = nextList.get(arg2);
                int currTag = mainLayout.getId();

                // Drops every level deeper than this one from both the container and layoutList.
                // Example: with levels 0, 1 and 2 and a change at level 0, i runs 2 then 1,
                // leaving only level 0.
                for (int i = layoutList.size() - 1; i > currTag; i--) {
                    next_object_layout.removeView(view.findViewById(layoutList.get(i).getId()));
                    layoutList.remove(layoutList.get(i));
                }
                // Only entries with a child array whose parsed list is non-empty get a next level,
                // one deeper than this one and matching its index in layoutList.
                if (!Utils.isNull(currentNextObj.getJsonArr())) {
                    List<NextObject> currentNextObjList = dataParser.getChildNextObjects(currentNextObj);
                    if (!Utils.isEmpty(currentNextObjList)) {
                        nextLayoutId = currTag + 1;
                        createSpinner(currentNextObjList, currentNextObj.getField());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.e("LAYOUT LIST SIZE ON NOTHING", "" + layoutList.size());
            }
        });
    }

    private void initListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Clears VLAN and LAN port history in this fragment's arguments and in the static
                // VlanFragment field, so the next flow starts without earlier port data.
                Bundle bundles = getArguments();
                if (!Utils.isNull(bundles)) {
                    bundles.putSerializable("vlans", null);
                    bundles.putSerializable("lanports_history", null);
                }
                VlanFragment.lanportsHistory = null;
                BaseFragment portsFragment = new WanPortStatus();
                // Positions are saved before the service checks, so they are kept even when a
                // dialog is shown instead of moving on.
                if (isCheckedRemember) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("selected_items", setSelectedItems());
                    Log.e("TOKENS", setSelectedItems());
                    editor.commit();
                }
                // The deepest level holds the final choice. layoutList always keeps level 0,
                // because the removal loop never goes below the changed level, and child 1 of each
                // container is its Spinner.
                LinearLayout mainLayout = layoutList.get(layoutList.size() - 1);
                Spinner spinner = (Spinner) mainLayout.getChildAt(1);
                NextObject currNextObj = (NextObject) spinner.getSelectedItem();

                // A selection without a data object has nothing to configure, so the no-service
                // message is shown.
                if (!Utils.isNull(currNextObj) && !Utils.isNull(currNextObj.getDataJsonObj())) {
                    Service service = new Service();
                    service.setName(currNextObj.getName());
                    service.setData(currNextObj.getDataJsonObj().toString());
                    ArrayList<BranchDataForFinal> selectedElements = new ArrayList<>();
                    // Collects one label and choice pair per level, top to bottom, taking the
                    // label from the first view in the title row.
                    for (int i = 0; i < layoutList.size(); i++) {
                        Spinner sp = (Spinner) layoutList.get(i).getChildAt(1);
                        NextObject currObj = (NextObject) sp.getSelectedItem();
                        LinearLayout ll = (LinearLayout) (((LinearLayout) layoutList.get(i)).getChildAt(0));
                        TextView txt = (TextView) ll.getChildAt(0);
                        BranchDataForFinal b = new BranchDataForFinal(txt.getText().toString(), currObj.getName());
                        selectedElements.add(b);
                    }

                    // The pushed fragment starts with step and count at 0.
                    if(isSupportedService(service)){
                        Bundle bundle = new Bundle();
                        bundle.putString("deftr",nextObject.getDefTR());
                        bundle.putSerializable("service_data", service);
                        bundle.putSerializable("selected_elements_for_final", selectedElements);
                        bundle.putInt("step", 0);
                        bundle.putInt("count", 0);
                        portsFragment.setArguments(bundle);
                        mainActivity.pushFragment(portsFragment);
                    } else buildMessageDialogDefault(res.getString(R.string.settings_not_supported));
                } else buildMessageDialogDefault(res.getString(R.string.no_service));
            }
        });
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The field is read by the next button and the preference by onCreateView, so both
                // are updated.
                isCheckedRemember = isChecked;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isCheckedRemember", isChecked);
                editor.commit();

                isCheckedRemember = isChecked;

                // Turning remember off also wipes the saved positions, so a later onCreateView
                // with remember on reads an empty string.
                if (!isChecked) {
                    SharedPreferences.Editor editors = prefs.edit();
                    editors.putString("selected_items", "");
                    editors.commit();
                }
            }
        });
    }

    /**
     * Looks up the static views; it must run after view is inflated and before initListeners,
     * which uses these references.
     */
    private void initView() {
        next_object_layout = (LinearLayout) view.findViewById(R.id.next_object_layout);
        nextBtn = (LinearLayout) view.findViewById(R.id.select_branch_next_btn_id);
        nextBtnTxt = (TextView) view.findViewById(R.id.next_btn_txt);
        rememberCheckBox = (SwitchCompat) view.findViewById(R.id.remember_branch_checkbx);
        backBtn = (LinearLayout) view.findViewById(R.id.select_br_back_btn);
        backBtnTxt = (TextView) view.findViewById(R.id.back_btn_txt);
    }

    /**
     * Scales dp by screen density and truncates; for example 23 dp at density 1.5 gives 34 px.
     */
    private int dpToPix(int dp) {
        float d = mainActivity.getResources().getDisplayMetrics().density;
        int margin = (int) (dp * d);
        return margin;
    }

    /**
     * Shows a non-cancelable message on the firmware update dialog layout, with the cancel button
     * hidden so only OK, which dismisses it, remains.
     */
    private void buildMessageDialogDefault(String text) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);
        LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * <h> getSelectedItems </h>
     * This method gets selected indexes stored in shared prefs that were chosen for items
     * in spinner list and convert them to selectedItems list.
     */
    public void getSelectedItems() {
        // Requires selectedItems to be allocated first. Example: "2,0,1" gives [2, 0, 1]. An empty
        // value splits into one empty token whose parse throws, leaving the list empty; a bad
        // token stops parsing but keeps the entries added before it.
        String s = prefs.getString("selected_items", "");
        Log.e("GETSELECTEDITEMS", s);
        String[] strArr = s.split(",");
        try {
            for (int i = 0; i < strArr.length; i++) {
                selectedItems.add(Integer.parseInt(strArr[i]));
            }
        } catch (Exception e) {
        }
    }

    /**
     * <h> setSelectedItems </h>
     * This method converts indexes of selected items of the spinners in the layouts to a string.
     *
     * @return comma-separated string of the selected indexes.
     */
    public String setSelectedItems() {

        // Writes each level's Spinner position in depth order with commas only between them;
        // positions 2, 0, 1 give "2,0,1", and no levels give an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < layoutList.size(); i++) {
            if (i != layoutList.size() - 1) {
                stringBuilder.append(((Spinner) layoutList.get(i).getChildAt(1)).getSelectedItemPosition()).append(",");
            } else {
                stringBuilder.append(((Spinner) layoutList.get(i).getChildAt(1)).getSelectedItemPosition());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Accepts only data that parses as an object with a wan array in which no entry has a type
     * value of 3g or a vci, vpi or adsl object. An empty wan array passes, while a missing wan
     * array or unparsable data rejects.
     */
    private boolean isSupportedService(Service service) {
        try {
            JSONObject jObject = new JSONObject(service.getData().toString());
            JSONArray arr = jObject.getJSONArray("wan");
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject internetObj = arr.getJSONObject(i);
                    try {
                        // A missing type or value throws and is ignored, so the entry goes on to
                        // the remaining checks.
                        if (internetObj.getJSONObject("type").getString("value").equals("3g")) return false;
                    } catch (JSONException e) { }
                    // Nested catches try vci, then vpi, then adsl; each lookup only succeeds for
                    // an object value, and the first one found rejects the service.
                    try {
                        internetObj.getJSONObject("vci");
                        return false;
                    } catch (JSONException e) {
                        try {
                            internetObj.getJSONObject("vpi");
                            return false;
                        } catch (JSONException ex) {
                            try {
                                internetObj.getJSONObject("adsl");
                                return false;
                            } catch (JSONException exx) { }
                        }
                    }
                }
            }
            return true;
        } catch (JSONException ex) {
            return false;
        }
    }
}
