/*
 * Shows the URL filter entries held by a device daemon as editable rows, lets the user add, check,
 * remove and edit them, and writes the result back. URLAddressesAsyncTask loads the list off the
 * UI thread, initUrlsView builds one row per URLAddressModel, and the add, remove and apply
 * buttons validate before ApplyAsyncTask writes and reloads. urlAddressesList holds one model per
 * row in the same order as the row container's children, and each row's index is also its checkbox
 * tag. isUrlAlreadyExist leaves a code in stateOfExistingUrl and a row index in edittextPosition,
 * which callers read right after the call. isTextChanged fills positionList and newObjList for
 * writeUrlsToDevice.
 */
package com.drarano.dcc.master.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.URLAddressModel;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mainActivity, res, dcc, username, password and ipAddress are not declared here and are inherited
 * from BaseFragment; every daemon call passes the last three.
 */
public class URLAddressesFragment extends BaseFragment {
    private CardView urlAddressesTitleCardview, urlAddressesCardView;
    /**
     * urlAddressCheck is the header select-all box. urlAddressItemCheck is reassigned to each
     * newly inflated row's box, and inside the select-all listener to each row's box in turn, so
     * it refers only to the last one touched.
     */
    private CheckBox urlAddressCheck, urlAddressItemCheck;
    private LinearLayout addButton, removeButton, applyButton;
    private TextView removeBtnTxt, applyBtnTxt, addBtnTxt;
    private ScrollView listScroll;
    private View view;
    private LinearLayout urlAddressesListView;
    private LayoutInflater inflater, vInflater;
    private EditText etUrlAddress;

    CustomProgressDialog progress;
    /**
     * urlAddressesList keeps one model per visible row in container order. removedObjectsList
     * gathers every model present at each remove press until writeUrlsToDevice clears it.
     */
    private List<URLAddressModel> urlAddressesList, removedObjectsList, urlsWithoutWww;
    /**
     * positionList and newObjList are parallel: entry i of newObjList is the JSON object to write
     * at the row index held in entry i of positionList.
     */
    private List<Integer> positionList;
    private List<String> newObjList;
    private List<String> removedUrlTexts;
    private URLAddressModel model;
    /**
     * uncheckedItem is 1 when the last row toggle left some row unchecked and 0 when it left all
     * rows checked; the select-all listener reads it to tell a user uncheck from one caused by a
     * row.
     */
    private int removedItemPosition = 0, uncheckedItem;
    /**
     * tag counts up across remove presses, so each model checked at removal gets a positive,
     * growing tag that writeUrlsToDevice uses to pick deletions. edittextPosition is the row that
     * dialog 4's cancel button clears, -1 for none. stateOfExistingUrl holds the code from the
     * last isUrlAlreadyExist call.
     */
    private int tag = 0, edittextPosition = -1, stateOfExistingUrl;
    private String fullUrlJson, filteredUrljson, newUrlObject;
    /**
     * isRemoved stays true from the first removal until ApplyAsyncTask finishes; isEmptyFieldAdded
     * is set when a blank row is appended and cleared by a removal; isTextChanged caches the last
     * isTextChanged result.
     */
    private boolean isUrlExist, isEmptyFieldAdded = false, isRemoved = false, isTextChanged = false;


    /**
     * init must find the views before setListeners attaches click handlers. The handlers read the
     * lists only when a button is pressed, so creating the lists after setListeners still works.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configurateToolBarWithItems();
        view = inflater.inflate(R.layout.url_addresses_layout, container, false);

        init();
        setListeners();
        urlAddressesList = new ArrayList<>();
        removedObjectsList = new ArrayList<>();
        removedUrlTexts = new ArrayList<>();
        urlsWithoutWww = new ArrayList<>();
        positionList = new ArrayList<>();
        newObjList = new ArrayList<>();

        // The list is still empty here, so no watcher is attached;
        // URLAddressesAsyncTask.onPostExecute calls this again once rows exist.
        setListenerOnFields();
        // The daemon read runs in doInBackground and rows appear only in onPostExecute, so the
        // view returned below starts with no rows.
        URLAddressesAsyncTask urlAddressesAsyncTask = new URLAddressesAsyncTask();
        urlAddressesAsyncTask.execute();
        return view;
    }

    /**
     * Swaps the navigation icon for a back arrow. Its click goes back and then restores the drawer
     * icon and a click that opens the drawer, the same state onPause sets.
     */
    private void configurateToolBarWithItems() {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.url_filter) + " / " + res.getString(R.string.url_addresses));
        mainActivity.toolbar.setNavigationIcon(ContextCompat.getDrawable(mainActivity, R.drawable.arrow_back));
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
                mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
                mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.drawer.openDrawer(GravityCompat.START);
                    }
                });
            }
        });
    }

    /**
     * Creates a new dialog on every call and stores it in progress, which both tasks dismiss in
     * onPostExecute. It starts cancelable; ApplyAsyncTask turns that off so a write cannot be
     * dismissed while it runs.
     */
    public void showProgress() {
        progress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
        progress.setCancelable(true);
        progress.show();
    }

    /**
     * Must run after the layout is inflated into view. The remove, apply and add buttons are
     * LinearLayouts whose text labels are recolored by setEnableButton and setDisableButton.
     */
    public void init() {
        urlAddressCheck = (CheckBox) view.findViewById(R.id.url_address_check);
        listScroll = (ScrollView) view.findViewById(R.id.scroll_view);
        urlAddressesTitleCardview = (CardView) view.findViewById(R.id.url_addresses_title_cardview);
        urlAddressesCardView = (CardView) view.findViewById(R.id.url_addresses_cardView);
        urlAddressesListView = (LinearLayout) view.findViewById(R.id.url_address_list);
        removeButton = (LinearLayout) view.findViewById(R.id.remove_btn);
        applyButton = (LinearLayout) view.findViewById(R.id.apply_btn);
        addButton = (LinearLayout) view.findViewById(R.id.add_btn);
        removeBtnTxt = (TextView) view.findViewById(R.id.remove_btn_txt);
        applyBtnTxt = (TextView) view.findViewById(R.id.apply_btn_txt);
        addBtnTxt = (TextView) view.findViewById(R.id.add_btn_txt);

    }

    public String getUrlsFromJson() {
        String newUrlObj = "";
        fullUrlJson = dcc.readFromDaemon(username, password, ipAddress, 72);
        if (!Utils.isEmpty(fullUrlJson)) {
            try {
                JSONArray jsonArr = new JSONArray(fullUrlJson);
                for (int i = 0; i < jsonArr.length(); i++) {
                    String existingUrlAddress = jsonArr.getJSONObject(i).getString("url");
                    if (existingUrlAddress.length() > 4) {
                        if (!existingUrlAddress.substring(0, 4).equals("www.")) {
                            URLAddressModel urlModel = new URLAddressModel(existingUrlAddress);
                            urlAddressesList.add(urlModel);
                            urlAddressesList.get(urlAddressesList.size() - 1).setIsFromDevice(true);
                        }
                    } else {
                        URLAddressModel urlModel = new URLAddressModel(existingUrlAddress);
                        urlAddressesList.add(urlModel);
                        urlAddressesList.get(urlAddressesList.size() - 1).setIsFromDevice(true);
                    }
                }
                // Builds the baseline from the kept models, e.g. a single a.com row gives [{"url"
                // : "a.com"}]. With nothing kept filteredUrljson becomes null, which
                // isUrlAlreadyExist reports as code 17.
                if (urlAddressesList.size() != 0) {
                    for (int i = 0; i < urlAddressesList.size(); i++) {
                        newUrlObj += "{" + "\"url\" : " + "\"" + urlAddressesList.get(i).getUrlAddress() + "\"" + "}";
                        if (i != urlAddressesList.size() - 1) {
                            newUrlObj += ",";
                        }
                    }
                    filteredUrljson = "[" + newUrlObj + "]";
                } else {
                    filteredUrljson = null;
                }
            } catch (JSONException e) {
            }
        }
        return filteredUrljson;
    }

    /**
     * Rebuilds every row from urlAddressesList with tag equal to its index, so row i is child i of
     * the container. Apply and remove start disabled because a freshly built list has nothing
     * checked or edited.
     */
    public void initUrlsView() {
        urlAddressesListView.removeAllViews();
        for (int i = 0; i < urlAddressesList.size(); i++) {
            urlAddressesTitleCardview.setVisibility(View.VISIBLE);
            urlAddressesCardView.setVisibility(View.VISIBLE);
            addItemsOnUrlAddressesList(urlAddressesList.get(i), true, i);
        }
        setDisableButton(applyButton, applyBtnTxt);
        setDisableButton(removeButton, removeBtnTxt);
    }

    /**
     * Runs on the add button. A blank row is appended only when no row is empty, none starts with
     * http, and isUrlAlreadyExist reports no blocking clash; otherwise a message dialog opens
     * instead. Apply is enabled up front in every case.
     */
    public void addEmptyUrlAddressModel() {
        String urlAddressFromEt;
        boolean isUrlWhitProtocol = false;
        setEnableButton(applyButton, applyBtnTxt);

        // All rows are scanned first, so a protocol prefix in any row, not only the newest, blocks
        // the add.
        if (urlAddressesList.size() != 0) {
            for (int i = 0; i < urlAddressesList.size(); i++) {
                urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                if (isUrlAddressWithProtocol(urlAddressFromEt)) {
                    isUrlWhitProtocol = true;
                }
            }
        }

        if (urlAddressesList.size() != 0) {
            if (isEmptyUrlAddress()) {
                checkEmptyUrlAddressField();
            } else if (isUrlWhitProtocol) {
                checkUrlType();
            } else if (isUrlAlreadyExist() && (stateOfExistingUrl == 1 || stateOfExistingUrl == 4
                    || stateOfExistingUrl == 5 || stateOfExistingUrl == 7 || stateOfExistingUrl == 12)) {
                // Reached when isUrlAlreadyExist returned true with any of its true codes except
                // 0; the call runs before stateOfExistingUrl is read, so the test sees the fresh
                // code. The dialog's cancel button clears the row at edittextPosition.
                buildMessageDialog(res.getString(R.string.error_url_existing_values), 4);
            } else {
                // The new model is marked as not from the device, so writeUrlsToDevice adds it as
                // a new entry instead of rewriting one by position.
                model = new URLAddressModel("");
                model.setIsFromDevice(false);
                urlAddressesList.add(model);
                // addItemsOnUrlAddressesList also posts a scroll, which runs after the new row is
                // laid out.
                listScroll.fullScroll(View.FOCUS_DOWN);
                addItemsOnUrlAddressesList(model, true, urlAddressesList.size() - 1);
                final EditText editText = (EditText) urlAddressesList.get(urlAddressesList.size() - 1).getView().findViewById(R.id.et_url_address);
                // Focus is requested in a posted runnable so it happens after the new row is
                // attached to the window.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                    }
                });
                // Together with isRemoved this turns code 0 into 1 in isUrlAlreadyExist.
                isEmptyFieldAdded = true;
            }
        } else {
            // With no rows there is nothing to validate, so the first blank row goes in straight
            // away at index 0.
            model = new URLAddressModel("");
            model.setIsFromDevice(false);
            urlAddressesList.add(model);
            addItemsOnUrlAddressesList(model, true, 0);
            final EditText editText = (EditText) urlAddressesList.get(urlAddressesList.size() - 1).getView().findViewById(R.id.et_url_address);
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
            });
            isEmptyFieldAdded = true;
        }
    }

    /**
     * Opens the protocol dialog for the first row whose text starts with http and stops, so a call
     * opens at most one dialog; that dialog's cancel clears every such row.
     */
    public void checkUrlType() {
        String urlAddressFromEt;
        if (urlAddressesList.size() != 0) {
            for (int i = 0; i < urlAddressesList.size(); i++) {
                urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                if (isUrlAddressWithProtocol(urlAddressFromEt)) {
                    buildMessageDialog(res.getString(R.string.error_url_with_protocol), 3);
                    return;
                }
            }
        }
    }

    /**
     * True as soon as one row's field is empty; an empty list gives false. It reads the live
     * EditText, not the model, because model text is refreshed only when rows are rebuilt.
     */
    public boolean isEmptyUrlAddress() {
        boolean isUrlAddressEmpty = false;
        String urlAddressFromEt;
        if (urlAddressesList.size() != 0) {
            for (int i = 0; i < urlAddressesList.size(); i++) {
                urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                if (Utils.isEmpty(urlAddressFromEt)) {
                    isUrlAddressEmpty = true;
                    break;
                } else {
                    isUrlAddressEmpty = false;
                }
            }
        }
        return isUrlAddressEmpty;
    }

    /**
     * Same scan as isEmptyUrlAddress, but opens dialog 1 on the first empty row instead of
     * returning a flag.
     */
    public void checkEmptyUrlAddressField() {
        String urlAddressFromEt;
        if (urlAddressesList.size() != 0) {
            for (int i = 0; i < urlAddressesList.size(); i++) {
                urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                if (Utils.isEmpty(urlAddressFromEt)) {
                    buildMessageDialog(res.getString(R.string.error_empty_url_address), 1);
                    return;
                }
            }
        }

    }

    /**
     * Inflates one row for model and appends it to the container. tag must equal the model's index
     * in urlAddressesList and its child position, because the checkbox listener finds both its
     * model and its view by that number. For every caller here model is urlAddressesList.get(tag).
     * The header box's listener is replaced on each call by an equivalent one.
     */
    public void addItemsOnUrlAddressesList(URLAddressModel model, boolean isInRefresh, int tag) {
        vInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vInflater.inflate(R.layout.url_address_item, null);
        urlAddressItemCheck = (CheckBox) v.findViewById(R.id.url_address_item_check);

        // Both branches do the same: store the index on the row box and the header box and reset
        // the model to unchecked.
        if (!isInRefresh) {
            urlAddressItemCheck.setTag(tag);
            urlAddressCheck.setTag(tag);
            model.setIsChecked(false);
        } else {
            urlAddressItemCheck.setTag(tag);
            urlAddressCheck.setTag(tag);
            model.setIsChecked(false);
        }

        // Row toggle: marks the model, locks its text while checked, refreshes the remove button,
        // and syncs the header box. Example: with three rows, checking the third while the other
        // two are checked counts 3 of 3, so the header turns on and uncheckedItem becomes 0.
        OnCheckedChangeListener itemCheckListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int checkedItems = 0;
                // The tag is both the model index and the child index in urlAddressesListView.
                int position = Integer.parseInt(buttonView.getTag().toString());
                urlAddressesList.get(position).setIsChecked(isChecked);

                View viewItem = urlAddressesListView.getChildAt(position);
                etUrlAddress = (EditText) viewItem.findViewById(R.id.et_url_address);
                if (isChecked) {
                    checkRemoveButtonState();
                    etUrlAddress.setEnabled(false);
                } else {
                    checkRemoveButtonState();
                    etUrlAddress.setEnabled(true);
                }

                // uncheckedItem is set to 1 before the header is cleared, so the header's own
                // listener sees that a single row caused it and leaves the other rows checked.
                if (urlAddressesList.size() != 0) {
                    for (int i = 0; i < urlAddressesList.size(); i++) {
                        if (urlAddressesList.get(i).isChecked()) {
                            checkedItems++;
                        }
                    }
                    if (checkedItems == urlAddressesList.size()) {
                        urlAddressCheck.setChecked(true);
                        uncheckedItem = 0;
                    } else if (checkedItems < urlAddressesList.size()) {
                        uncheckedItem = 1;
                        urlAddressCheck.setChecked(false);
                    }
                }
            }
        };

        // Header toggle. Checking it checks every row; unchecking it clears every row only when
        // uncheckedItem is not 1, that is when the user cleared it. Each setChecked on a row box
        // fires that row's listener, which sets the model again and refreshes the remove button
        // and uncheckedItem.
        OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int uncheckedItemCount = uncheckedItem;
                if (isChecked) {
                    // This runs before the models change, so the final remove button state comes
                    // from the row listeners fired inside the loop.
                    checkRemoveButtonState();
                    if (urlAddressesList.size() != 0) {
                        for (int i = 0; i < urlAddressesList.size(); i++) {
                            View view = urlAddressesListView.getChildAt(i);
                            etUrlAddress = (EditText) view.findViewById(R.id.et_url_address);
                            urlAddressItemCheck = (CheckBox) view.findViewById(R.id.url_address_item_check);
                            urlAddressesList.get(i).setIsChecked(isChecked);
                            urlAddressItemCheck.setChecked(true);
                            etUrlAddress.setEnabled(false);
                        }
                    }
                } else if (uncheckedItemCount != 1) {
                    checkRemoveButtonState();
                    if (urlAddressesList.size() != 0) {
                        for (int i = 0; i < urlAddressesList.size(); i++) {

                            View view = urlAddressesListView.getChildAt(i);
                            etUrlAddress = (EditText) view.findViewById(R.id.et_url_address);
                            urlAddressItemCheck = (CheckBox) view.findViewById(R.id.url_address_item_check);

                            urlAddressesList.get(i).setIsChecked(isChecked);
                            urlAddressItemCheck.setChecked(false);
                            etUrlAddress.setEnabled(true);
                        }
                    }
                }
            }
        };

        urlAddressItemCheck.setOnCheckedChangeListener(itemCheckListener);
        urlAddressCheck.setOnCheckedChangeListener(checkListener);

        // The row shows the model's stored text; a blank model from the add button shows an empty
        // field.
        etUrlAddress = (EditText) v.findViewById(R.id.et_url_address);
        if (model.getUrlAddress() != null) {
            etUrlAddress.setText(model.getUrlAddress());
        }

        int size = urlAddressesList.size();
        urlAddressesTitleCardview.setVisibility(View.VISIBLE);
        urlAddressesCardView.setVisibility(View.VISIBLE);
        urlAddressesListView.setVisibility(View.VISIBLE);

        // The model keeps a reference to its row view, and every later read of row text goes
        // through getView(), so the model must point at the view actually shown. The refresh
        // branch stores the view and unchecks the model again, matching the fresh, unchecked box.
        if (!isInRefresh) {
            model.setView(v);
            v.setTag(urlAddressItemCheck.getTag());
        } else {
            v.setTag(tag);
            model.setView(v);
            urlAddressesList.get(tag).setView(v);
            urlAddressesList.get(tag).setIsChecked(false);
        }
        urlAddressesListView.addView(v);
        // Posted so the scroll runs after the new child is measured, bringing the last row into
        // view.
        listScroll.post(new Runnable() {

            @Override
            public void run() {
                listScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Label color and clickability change together, so the color always shows whether the button
     * responds.
     */
    public void setEnableButton(LinearLayout button, TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottom_btns_col));
        button.setEnabled(true);
    }

    /**
     * Grey label and no clicks.
     */
    public void setDisableButton(LinearLayout button, TextView btnTxt) {
        btnTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_disable));
        button.setEnabled(false);
    }

    /**
     * Rebuilds all rows after a removal. Before each row is rebuilt, updateItemsInUrlAddressesList
     * copies the text of every model's current view into the model; models not yet rebuilt still
     * point to their detached old views, which keep their text, so typed text survives. Fresh
     * views need fresh text watchers, hence setListenerOnFields afterwards.
     */
    public void updateUrlAddressesView() {
        urlAddressesListView.removeAllViews();
        for (int i = 0; i < urlAddressesList.size(); i++) {
            updateItemsInUrlAddressesList();
            addItemsOnUrlAddressesList(urlAddressesList.get(i), true, i);
        }
        setListenerOnFields();
        // With no rows the loop does nothing and no checkbox can refresh the button, so remove is
        // disabled here.
        if (urlAddressesList.size() == 0) {
            setDisableButton(removeButton, removeBtnTxt);
        }
    }

    /**
     * Writes each row's on-screen text into its model; this is the only place model text changes
     * after loading.
     */
    public void updateItemsInUrlAddressesList() {
        for (int i = 0; i < urlAddressesList.size(); i++) {
            String urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
            urlAddressesList.get(i).setUrlAddress(urlAddressFromEt);
        }
    }

    /**
     * Returns true when the remove branch ran; the click handler ignores the result. Every current
     * model, checked or not, goes into removedObjectsList, but only checked ones get a positive
     * tag, and only those are deleted later. Example: rows a.com and b.com with b.com checked and
     * tag at 0 give b.com tag 1 and removedUrlTexts holding b.com.
     */
    public boolean removeItemsFromUrlAddressesView() {
        removedUrlTexts = new ArrayList<>();
        for (int i = 0; i < urlAddressesList.size(); i++) {

            removedObjectsList.add(urlAddressesList.get(i));
            removedItemPosition = i;
            urlAddressesList.get(i).setPosition(removedItemPosition);
            if (urlAddressesList.get(i).isChecked()) {
                urlAddressesList.get(i).setTag(++tag);
            }
        }
        // i steps back after each removal so the element that slides into slot i is tested too.
        for (int i = 0; i < urlAddressesList.size(); i++) {
            if (urlAddressesList.get(i).isChecked()) {
                removedUrlTexts.add(((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString());
                urlAddressesList.remove(i);
                i--;
                isRemoved = true;
            }
        }
        // isRemoved stays true until ApplyAsyncTask completes, so after a first removal this
        // branch runs on every press.
        if (isRemoved) {
            isEmptyFieldAdded = false;
            updateUrlAddressesView();
            setDisableButton(removeButton, removeBtnTxt);
            urlAddressCheck.setChecked(false);

            // isUrlAlreadyExist reads removedUrlTexts filled above, so retyping a removed entry
            // later reports code 4. Apply is disabled only for codes 0 and 12 with a true result;
            // 0 means the row count equals the baseline and each row matches a baseline entry.
            if (isUrlAlreadyExist() && (stateOfExistingUrl == 0 || stateOfExistingUrl == 12)) {
                setDisableButton(applyButton, applyBtnTxt);
            } else {
                setEnableButton(applyButton, applyBtnTxt);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a message dialog that back cannot dismiss. which picks the buttons: 1 closes on OK, 2
     * starts ApplyAsyncTask on OK, 3 and 4 also show a cancel button that clears offending text.
     * The cancel button starts hidden.
     */
    private void buildMessageDialog(String text, int which) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fw_update_now_dialog);

        final TextView textView = (TextView) dialog.findViewById(R.id.fw_update_dialog_txt);
        textView.setText(text);
        final LinearLayout okBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_ok_btn);
        final LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.fw_update_cancel_btn);
        cancelBtn.setVisibility(View.GONE);

        if (which == 1) {
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

        } else if (which == 2) {
            // Opened with the filter-off message when isUrlFilterEnable returns false; confirming
            // still runs the write.
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    new ApplyAsyncTask().execute();
                }
            });

        } else if (which == 3) {
            // For 3 only the cancel button gets a handler; it clears every row whose text starts
            // with http, the same test checkUrlType used to open the dialog.
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (urlAddressesList.size() != 0) {
                        String urlAddressFromEt = "";
                        for (int i = 0; i < urlAddressesList.size(); i++) {
                            urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                            if (isUrlAddressWithProtocol(urlAddressFromEt)) {
                                ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).setText("");
                            }
                        }
                    }
                }
            });

        } else if (which == 4) {
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // edittextPosition comes from the isUrlAlreadyExist call made before the
                    // dialog opened; code 11 leaves it at -1, so nothing is cleared for
                    // duplicates.
                    if (edittextPosition != -1) {
                        ((EditText) urlAddressesList.get(edittextPosition).getView().findViewById(R.id.et_url_address)).setText("");
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Enables remove at the first checked model and stops; each unchecked model before it disables
     * the button. With an empty list nothing changes, which is why callers that empty the list
     * disable it themselves.
     */
    public void checkRemoveButtonState() {
        for (int i = 0; i < urlAddressesList.size(); i++) {
            if (urlAddressesList.get(i).isChecked()) {
                setEnableButton(removeButton, removeBtnTxt);
                break;
            } else {
                setDisableButton(removeButton, removeBtnTxt);
            }
        }
    }

    /**
     * Builds a one-key JSON object by concatenation, e.g. a.com gives {"url":"a.com"}; the text is
     * inserted as it is.
     */
    public String getUrlAddressObject(String urlAddress) {
        return "{\"url\":" + "\"" + urlAddress + "\"" + "}";
    }

    /**
     * Called from onCreateView and again after loading; setOnClickListener replaces the earlier
     * handler, so each button keeps one handler.
     */
    public void setListeners() {

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addEmptyUrlAddressModel();
            }
        });

        // Both cards are hidden once the last row is gone, so no empty list card stays on screen.
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                removeItemsFromUrlAddressesView();
                if (urlAddressesList.size() == 0) {
                    urlAddressesTitleCardview.setVisibility(View.GONE);
                    urlAddressesCardView.setVisibility(View.GONE);
                }
            }
        });

        // Apply validates in a fixed order: empty fields, protocol prefixes, then blocking clashes
        // from isUrlAlreadyExist, and only then writes. When the rows match the baseline (code 0)
        // a press does nothing.
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isUrlWhitProtocol = false;
                if (urlAddressesList.size() != 0) {
                    String urlAddressFromEt = "";
                    for (int i = 0; i < urlAddressesList.size(); i++) {
                        urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                        if (isUrlAddressWithProtocol(urlAddressFromEt)) {
                            isUrlWhitProtocol = true;
                        }
                    }
                }
                // Empty fields only get a toast here, while the add button opens dialog 1 for
                // them.
                if (isEmptyUrlAddress()) {
                    Toast.makeText(mainActivity, res.getString(R.string.toast_empty_fields), Toast.LENGTH_SHORT).show();
                } else if (isUrlWhitProtocol) {
                    checkUrlType();
                } else if (isUrlAlreadyExist() && (stateOfExistingUrl == 1 || stateOfExistingUrl == 4
                        || stateOfExistingUrl == 5 || stateOfExistingUrl == 7 || stateOfExistingUrl == 12)) {
                    buildMessageDialog(res.getString(R.string.error_url_existing_values), 4);
                } else {
                    // isUrlAlreadyExist runs again to refresh the code and edittextPosition, and
                    // the branches below act only on a false result. Most codes write only after
                    // isUrlFilterEnable confirms the filter is on, otherwise dialog 2 asks first.
                    if (!isUrlAlreadyExist()) {
                        // 11 means two rows hold the same text.
                        if (stateOfExistingUrl == 11) {
                            buildMessageDialog(res.getString(R.string.error_url_existing_values), 4);
                        } else if (stateOfExistingUrl == 2) {
                            // For 2, isTextChanged both confirms an edit and refills positionList
                            // and newObjList, which writeUrlsToDevice uses to rewrite the edited
                            // rows in place.
                            if (isTextChanged()) {
                                if (isUrlFilterEnable()) {
                                    new ApplyAsyncTask().execute();
                                } else {
                                    buildMessageDialog(res.getString(R.string.error_url_filter_off), 2);
                                }
                            }
                        } else if (stateOfExistingUrl == 8 || stateOfExistingUrl == 13) {
                            // The remaining false codes all take the same path: check the filter,
                            // then write or ask.
                            if (isUrlFilterEnable()) {
                                new ApplyAsyncTask().execute();
                            } else {
                                buildMessageDialog(res.getString(R.string.error_url_filter_off), 2);
                            }
                        } else if (stateOfExistingUrl == 3 || stateOfExistingUrl == 6 || stateOfExistingUrl == 14
                                || stateOfExistingUrl == 15 || stateOfExistingUrl == 16) {
                            if (isUrlFilterEnable()) {
                                new ApplyAsyncTask().execute();
                            } else {
                                buildMessageDialog(res.getString(R.string.error_url_filter_off), 2);
                            }
                        } else if (stateOfExistingUrl == 9 || stateOfExistingUrl == 10) {
                            if (isUrlFilterEnable()) {
                                new ApplyAsyncTask().execute();
                            } else {
                                buildMessageDialog(res.getString(R.string.error_url_filter_off), 2);
                            }
                        } else if (stateOfExistingUrl == 17) {
                            // 17 is set when filteredUrljson is empty, so there is no baseline to
                            // check and the write runs without the filter check.
                            new ApplyAsyncTask().execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a watcher to each row's current EditText; after each change apply is disabled when
     * isUrlAlreadyExist reports code 0 or 12 with true, otherwise enabled. A view keeps every
     * watcher added to it, and every call here follows a rebuild that made new views.
     */
    public void setListenerOnFields() {
        if (urlAddressesList.size() != 0) {
            for (int i = 0; i < urlAddressesList.size(); i++) {
                EditText et = (EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address);
                et.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The full state check reruns on every keystroke, so it also refreshes
                        // edittextPosition and, through isTextChanged, positionList and
                        // newObjList.
                        if (isUrlAlreadyExist() && (stateOfExistingUrl == 0 || stateOfExistingUrl == 12)) {
                            setDisableButton(applyButton, applyBtnTxt);
                        } else {
                            setEnableButton(applyButton, applyBtnTxt);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }

    public boolean isUrlAddressWithProtocol(String urlAddress) {
        boolean isUrlWithProtocol = false;
        String httpProtocol = "", httpsProtocol = "";

        if (!Utils.isEmpty(urlAddress)) {
            if (urlAddress.length() > 4) {
                httpProtocol = urlAddress.substring(0, 4);
                httpsProtocol = urlAddress.substring(0, 5);
            }
            if (httpProtocol.equals("http") || httpsProtocol.equals("https")) {
                isUrlWithProtocol = true;
            }
        }
        return isUrlWithProtocol;
    }

    /**
     * Reads the filter settings with id 71 on the calling thread and returns its enable flag. An
     * empty reply, bad JSON or a missing key all give false, because getBoolean throws
     * JSONException and the catch keeps the default.
     */
    public boolean isUrlFilterEnable() {
        boolean urlFilterEnabledFromJson = false;
        String json = dcc.readFromDaemon(username, password, ipAddress, 71);
        if (!Utils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                urlFilterEnabledFromJson = obj.getBoolean("enable");
            } catch (JSONException e) {
            }
        }
        return urlFilterEnabledFromJson;
    }

    /**
     * Classifies the rows against the filteredUrljson baseline and leaves the result in
     * stateOfExistingUrl. Codes returned with true are 0, 1, 4, 5, 7 and 12; all others come with
     * false. It may also set edittextPosition and, through isTextChanged, refill positionList and
     * newObjList. A JSON error returns whatever flag was reached.
     */
    public boolean isUrlAlreadyExist() {
        isUrlExist = false;
        String urlAddressFromEt, dublicateValueLocal, dublicateUrl, existingUrlAddress, dublicateValue;
        int count = 0;

        // No baseline at all gives code 17 and false.
        if (!Utils.isEmpty(filteredUrljson)) {
            try {
                JSONArray residentArray = new JSONArray(filteredUrljson);

                if (urlAddressesList.size() != 0) {
                    for (int i = 0; i < urlAddressesList.size(); i++) {

                        // Row i is checked for duplicates first: the inner loop counts row i
                        // itself, so a count above 1 means another row holds the same text.
                        // Example: rows a.com, b.com, a.com stop at i = 0 with code 11 and
                        // edittextPosition -1.
                        urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();

                        for (int j = 0; j < urlAddressesList.size(); j++) {
                            dublicateValueLocal = ((EditText) urlAddressesList.get(j).getView().findViewById(R.id.et_url_address)).getText().toString();

                            if (urlAddressFromEt.equals(dublicateValueLocal)) {
                                count++;
                            }
                        }
                        if (count > 1) {
                            isUrlExist = false;
                            stateOfExistingUrl = 11;
                            edittextPosition = -1;
                            return isUrlExist;
                        } else {
                            count = 0;
                        }

                        // Fewer rows than baseline entries arise after a removal, since loading
                        // makes one row per baseline entry.
                        if (residentArray.length() != 0) {
                            if (urlAddressesList.size() < residentArray.length()) {
                                // Code 3: each row equals one of the first rows.size() baseline
                                // entries, as when entries were removed from the end; the break
                                // leaves the row loop and the method returns false.
                                if (isUrlListPartsEqualJsonPart()) {
                                    isUrlExist = false;
                                    stateOfExistingUrl = 3;
                                    break;
                                } else {
                                    // Otherwise a row equal to a removed text gives 4 with that
                                    // row's position. If no row matches, the code is 16 when a
                                    // loaded row was edited and 13 when not, returned at the last
                                    // row.
                                    if (removedUrlTexts.size() != 0) {
                                        for (int k = 0; k < removedUrlTexts.size(); k++) {
                                            String removedText = removedUrlTexts.get(k);
                                            if (urlAddressFromEt.equals(removedText)) {
                                                isUrlExist = true;
                                                stateOfExistingUrl = 4;
                                                edittextPosition = i;
                                                return isUrlExist;
                                            } else {
                                                if (isTextChanged()) {
                                                    isUrlExist = false;
                                                    stateOfExistingUrl = 16;
                                                    if (i == urlAddressesList.size() - 1) {
                                                        return isUrlExist;
                                                    }
                                                } else {
                                                    isUrlExist = false;
                                                    stateOfExistingUrl = 13;
                                                    if (i == urlAddressesList.size() - 1) {
                                                        return isUrlExist;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Compares against each baseline entry j; with fewer rows than entries
                            // neither branch below applies, so only the checks above decide.
                            for (int j = 0; j < residentArray.length(); j++) {
                                existingUrlAddress = residentArray.getJSONObject(j).getString("url");
                                // Equal counts: when every row matches a baseline entry the list
                                // is unchanged, code 0, or 1 when both a removal and a blank-row
                                // add happened since the last apply.
                                if (urlAddressesList.size() == residentArray.length()) {
                                    if (isUrlListEqualsJsonObjects()) {
                                        isUrlExist = true;
                                        stateOfExistingUrl = 0;
                                        if (isRemoved && isEmptyFieldAdded) {
                                            stateOfExistingUrl = 1;
                                            return isUrlExist;
                                        } else {
                                            return isUrlExist;
                                        }
                                    } else {
                                        // For a loaded row, 14 means no loaded row was edited and
                                        // 2 means one was; for 2 the scan moves to the next row
                                        // unless this is the last.
                                        if (urlAddressesList.get(i).isFromDevice()) {
                                            if (!isTextChanged()) {
                                                isUrlExist = false;
                                                stateOfExistingUrl = 14;
                                                return isUrlExist;
                                            } else {
                                                isUrlExist = false;
                                                stateOfExistingUrl = 2;
                                                if (i == urlAddressesList.size() - 1) {
                                                    return isUrlExist;
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else {
                                            // For a new row, equality with entry j gives 12 and
                                            // marks the row, returned at once only on the last
                                            // row; otherwise the j loop goes on, and a later miss
                                            // sets 15, returned at the last entry.
                                            dublicateValue = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                                            if (dublicateValue.equals(existingUrlAddress)) {
                                                isUrlExist = true;
                                                stateOfExistingUrl = 12;
                                                edittextPosition = i;
                                                if (i == urlAddressesList.size() - 1) {
                                                    return isUrlExist;
                                                }

                                            } else {
                                                isUrlExist = false;
                                                stateOfExistingUrl = 15;
                                                if (j == residentArray.length() - 1) {
                                                    return isUrlExist;
                                                }
                                            }
                                        }
                                    }
                                } else if (urlAddressesList.size() > residentArray.length()) {
                                    // More rows than entries means rows were added. The extra
                                    // rows, from index residentArray.length() on, are compared
                                    // with entry j: a match returns 5 when the leading rows all
                                    // match the baseline and 7 otherwise, with edittextPosition on
                                    // the extra row. Example: baseline a.com, b.com and rows
                                    // a.com, b.com, c.com end with code 6 at j = 1, k = 2.
                                    if (isUrlListEqualsJsonObjects()) {
                                        for (int k = residentArray.length(); k < urlAddressesList.size(); k++) {
                                            dublicateUrl = ((EditText) urlAddressesList.get(k).getView().findViewById(R.id.et_url_address)).getText().toString();
                                            if (dublicateUrl.equals(existingUrlAddress)) {
                                                isUrlExist = true;
                                                stateOfExistingUrl = 5;
                                                edittextPosition = k;
                                                return isUrlExist;
                                            } else {
                                                isUrlExist = false;
                                                stateOfExistingUrl = 6;
                                                if (j == residentArray.length() - 1 && k == urlAddressesList.size() - 1) {
                                                    return isUrlExist;
                                                }
                                            }
                                        }
                                    } else {
                                        // Same scan when the leading rows no longer all match the
                                        // baseline, giving 7 or 8.
                                        for (int k = residentArray.length(); k < urlAddressesList.size(); k++) {
                                            dublicateUrl = ((EditText) urlAddressesList.get(k).getView().findViewById(R.id.et_url_address)).getText().toString();
                                            if (dublicateUrl.equals(existingUrlAddress)) {
                                                isUrlExist = true;
                                                stateOfExistingUrl = 7;
                                                edittextPosition = k;
                                                return isUrlExist;
                                            } else {
                                                isUrlExist = false;
                                                stateOfExistingUrl = 8;
                                                if (j == residentArray.length() - 1 && k == urlAddressesList.size() - 1) {
                                                    return isUrlExist;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty baseline array gives 9.
                            isUrlExist = false;
                            stateOfExistingUrl = 9;
                        }
                    }

                } else {
                    // No rows: after a removal with a non-empty baseline this is 10, a change to
                    // apply; otherwise 12 with true.
                    if (isRemoved && residentArray.length() != 0) {
                        isUrlExist = false;
                        stateOfExistingUrl = 10;
                    } else {
                        isUrlExist = true;
                        stateOfExistingUrl = 12;
                    }
                }
            } catch (JSONException e) {
            }
        } else {
            isUrlExist = false;
            stateOfExistingUrl = 17;
        }

        return isUrlExist;
    }

    /**
     * Used when rows are fewer than baseline entries. Each row i is compared with the first
     * rows.size() entries only; a miss sets edittextPosition to i and returns false. Example:
     * baseline a.com, b.com, c.com with rows a.com, b.com gives true; rows a.com, c.com give false
     * at i = 1, because c.com lies beyond the first two entries.
     */
    public boolean isUrlListPartsEqualJsonPart() {
        boolean isUrlExist = false;
        String urlAddressFromEt, urlFromJson;
        JSONArray residentArray;
        if (!Utils.isEmpty(filteredUrljson)) {
            try {
                residentArray = new JSONArray(filteredUrljson);
            } catch (JSONException e) {
                return isUrlExist;
            }
            try {
                if (urlAddressesList.size() != 0 && residentArray.length() != 0) {
                    for (int i = 0; i < urlAddressesList.size(); i++) {
                        urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                        for (int j = 0; j < urlAddressesList.size(); j++) {
                            urlFromJson = residentArray.getJSONObject(j).getString("url");
                            if (urlAddressFromEt.equals(urlFromJson)) {
                                isUrlExist = true;
                                if (i == urlAddressesList.size() - 1) {
                                    return isUrlExist;
                                } else {
                                    break;
                                }
                            } else {
                                isUrlExist = false;
                                if (j == urlAddressesList.size() - 1) {
                                    edittextPosition = i;
                                    return isUrlExist;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return isUrlExist;
    }

    /**
     * Needs at least as many rows as baseline entries, since row indexes run up to the entry
     * count. True when each of the first residentArray.length() rows equals some baseline entry,
     * in any order; the first row with no match returns false. Example: baseline a.com, b.com with
     * rows b.com, a.com, x.com gives true and edittextPosition 1.
     */
    public boolean isUrlListEqualsJsonObjects() {
        boolean isUrlEqualsJsonObj = false;
        String urlAddressFromEt, urlFromJson;
        JSONArray residentArray;

        if (!Utils.isEmpty(filteredUrljson)) {
            try {
                residentArray = new JSONArray(filteredUrljson);
            } catch (JSONException e) {
                return isUrlEqualsJsonObj;
            }
            try {
                if (urlAddressesList.size() != 0 && residentArray.length() != 0) {
                    for (int i = 0; i < residentArray.length(); i++) {
                        urlAddressFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                        for (int j = 0; j < residentArray.length(); j++) {
                            urlFromJson = residentArray.getJSONObject(j).getString("url");
                            if (urlAddressFromEt.equals(urlFromJson)) {
                                isUrlEqualsJsonObj = true;
                                if (i == residentArray.length() - 1) {
                                    edittextPosition = i;
                                    return isUrlEqualsJsonObj;
                                } else {
                                    break;
                                }
                            } else {
                                isUrlEqualsJsonObj = false;
                                if (j == residentArray.length() - 1) {
                                    return isUrlEqualsJsonObj;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return isUrlEqualsJsonObj;
    }

    /**
     * Reports whether a row loaded from the device was edited. Such a row's text matches no device
     * entry. Its index goes into positionList and its new JSON object into newObjList at the same
     * index, and writeUrlsToDevice later writes it back at that position. Every call first clears
     * both lists and then records the edits it finds. Once a match is found on the last compared
     * row, the result is whether positionList holds anything.
     */
    public boolean isTextChanged() {
        String urlFromEt, urlFromJson;
        // Cleared first so positions from an earlier call never reach writeUrlsToDevice.
        positionList.clear();
        newObjList.clear();
        if (!Utils.isEmpty(filteredUrljson)) {

            try {
                JSONArray jsonArr = new JSONArray(filteredUrljson);
                for (int i = 0; i < urlAddressesList.size(); i++) {
                    urlFromEt = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();

                    for (int j = 0; j < jsonArr.length(); j++) {
                        urlFromJson = jsonArr.getJSONObject(j).getString("url");
                        if (urlFromEt.equals(urlFromJson)) {
                            isTextChanged = false;
                            // The last compared row is rows.size()-1 when rows are fewer than
                            // entries, otherwise entries-1. If that row matches nothing, no early
                            // return happens and the final flag is returned. Example: baseline
                            // a.com, b.com with loaded rows a.com, x.com: row 1 misses both
                            // entries, so position 1 and {"url":"x.com"} are recorded and true is
                            // returned after the loop.
                            if (urlAddressesList.size() < jsonArr.length()) {
                                if (i == urlAddressesList.size() - 1) {
                                    if (positionList.size() > 0) {
                                        return isTextChanged = true;
                                    } else {
                                        return isTextChanged = false;
                                    }
                                }
                            } else {
                                if (i == jsonArr.length() - 1) {
                                    if (positionList.size() > 0) {
                                        return isTextChanged = true;
                                    } else {
                                        return isTextChanged = false;
                                    }
                                }
                            }
                            break;
                        } else {
                            // A miss on a new row also sets the flag but records nothing, because
                            // only loaded rows are rewritten by position.
                            isTextChanged = true;
                            if (j == jsonArr.length() - 1 && urlAddressesList.get(i).isFromDevice()) {
                                positionList.add(i);
                                newUrlObject = getUrlAddressObject(urlFromEt);
                                newObjList.add(newUrlObject);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return isTextChanged;
    }

    public String getInputedUrlAddressOtherType(String inputedUrlAddress) {
        String inputedUrlAddressOtherType;
        if (inputedUrlAddress.length() >= 4) {
            if (inputedUrlAddress.substring(0, 4).equals("www.")) {
                inputedUrlAddressOtherType = inputedUrlAddress.substring(4);
            } else {
                inputedUrlAddressOtherType = "www.".concat(inputedUrlAddress);
            }
        } else {
            inputedUrlAddressOtherType = "www.".concat(inputedUrlAddress);
        }
        return inputedUrlAddressOtherType;
    }

    private void writeUrlsToDevice() {
        if (urlAddressesList.size() != 0) {
            if (removedObjectsList.size() != 0) {
                for (int i = 0; i < removedObjectsList.size(); i++) {
                    // Only models checked at removal have a positive tag; unchecked models
                    // collected in the same pass are skipped.
                    if (removedObjectsList.get(i).getTag() > 0) {
                        if (!Utils.isEmpty(fullUrlJson)) {
                            String existingUrlAddress;
                            try {
                                JSONArray jsonArr = new JSONArray(fullUrlJson);
                                // Walks the raw list from the end so deleting index j does not
                                // shift entries still to visit; the list is re-read after each
                                // delete so fullUrlJson matches the device for the next pass.
                                for (int j = jsonArr.length() - 1; j >= 0; j--) {
                                    existingUrlAddress = jsonArr.getJSONObject(j).getString("url");
                                    if (removedObjectsList.get(i).getUrlAddress().equals(existingUrlAddress)) {
                                        String removedObjects = "{" + "\" url\"" + " : " + "\"" + removedObjectsList.get(i).getUrlAddress() + "\"" + "}";
                                        dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 72, removedObjects, j);
                                        fullUrlJson = dcc.readFromDaemon(username, password, ipAddress, 72);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (!Utils.isEmpty(fullUrlJson)) {
                            String existingUrlAddress;
                            try {
                                JSONArray wwwArray = new JSONArray(fullUrlJson);
                                for (int j = wwwArray.length() - 1; j >= 0; j--) {
                                    existingUrlAddress = wwwArray.getJSONObject(j).getString("url");
                                    if (existingUrlAddress.equals("www.".concat(removedObjectsList.get(i).getUrlAddress()))) {
                                        String removedObjects = "{" + "\" url\"" + " : " + "\"" + existingUrlAddress + "\"" + "}";
                                        dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 72, removedObjects, j);
                                        fullUrlJson = dcc.readFromDaemon(username, password, ipAddress, 72);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                removedObjectsList.clear();
            }

            // Rewrites edited loaded rows using the lists from the most recent isTextChanged call;
            // the positions are row indexes.
            if (positionList.size() != 0) {
                for (int i = 0; i < positionList.size(); i++) {
                    dcc.writeToDaemonExWithPos(username, password, ipAddress, 72, newObjList.get(i), positionList.get(i));
                }
                positionList.clear();
                newObjList.clear();
            }

            String shortUrlObject = "";
            String longUrlObject = "";
            int urlType = 0;
            String inputedUrlAddressStr;
            String inputedUrlAddressOtherTypeStr;
            for (URLAddressModel urlAddressModel : urlAddressesList) {
                if (!urlAddressModel.isFromDevice()) {
                    inputedUrlAddressStr = ((EditText) urlAddressModel.getView().findViewById(R.id.et_url_address)).getText().toString();

                    if (!Utils.isEmpty(inputedUrlAddressStr)) {
                        if (inputedUrlAddressStr.length() > 4) {
                            String sub = inputedUrlAddressStr.substring(0, 4);
                            if (sub.equals("www.")) {
                                inputedUrlAddressOtherTypeStr = getInputedUrlAddressOtherType(inputedUrlAddressStr);
                                shortUrlObject = getUrlAddressObject(inputedUrlAddressOtherTypeStr);
                                longUrlObject = getUrlAddressObject(inputedUrlAddressStr);
                                urlType = 1;
                            } else {
                                inputedUrlAddressOtherTypeStr = getInputedUrlAddressOtherType(inputedUrlAddressStr);
                                shortUrlObject = getUrlAddressObject(inputedUrlAddressStr);
                                longUrlObject = getUrlAddressObject(inputedUrlAddressOtherTypeStr);
                                urlType = 2;
                            }
                        } else {
                            urlType = 3;
                            inputedUrlAddressOtherTypeStr = getInputedUrlAddressOtherType(inputedUrlAddressStr);
                            shortUrlObject = getUrlAddressObject(inputedUrlAddressStr);
                            longUrlObject = getUrlAddressObject(inputedUrlAddressOtherTypeStr);
                        }
                    }

                    if (!isUrlOtherTypeExist(urlAddressModel)) {
                        dcc.writeToDaemonExWithPos(username, password, ipAddress, 72, longUrlObject, -1);
                        dcc.writeToDaemonExWithPos(username, password, ipAddress, 72, shortUrlObject, -1);
                    } else {
                        if (urlType == 1) {
                            dcc.writeToDaemonExWithPos(username, password, ipAddress, 72, longUrlObject, -1);

                        } else if (urlType == 2 || urlType == 3) {
                            dcc.writeToDaemonExWithPos(username, password, ipAddress, 72, shortUrlObject, -1);
                        }
                    }
                }
            }
        } else {
            // No rows left: one delete request carrying a clear flag replaces per-entry deletes.
            dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 72, "{\"clear\":true}", -1);
        }
    }

    public boolean isUrlOtherTypeExist(URLAddressModel urlAddressModel) {
        boolean isOtherTypeExist = false;
        String inputedUrlAddressStr, urlAddress;
        if (!urlAddressModel.isFromDevice()) {
            inputedUrlAddressStr = ((EditText) urlAddressModel.getView().findViewById(R.id.et_url_address)).getText().toString();

            for (int i = 0; i < urlAddressesList.size(); i++) {
                urlAddress = ((EditText) urlAddressesList.get(i).getView().findViewById(R.id.et_url_address)).getText().toString();
                if (inputedUrlAddressStr.equals(getInputedUrlAddressOtherType(urlAddress))) {
                    isOtherTypeExist = true;
                    break;
                } else {
                    isOtherTypeExist = false;
                }
                if (i == urlAddressesList.size() - 1) {
                    return isOtherTypeExist;
                }
            }
        }
        return isOtherTypeExist;
    }

    /**
     * Writes the edits, calls CallRPCSimple(20), reloads the device list, then rebuilds the rows
     * on the UI thread.
     */
    public class ApplyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // Not cancelable during a write, unlike the load dialog.
            progress.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            writeUrlsToDevice();
            dcc.CallRPCSimple(20);

            // A new list is needed because getUrlsFromJson appends; when the read returns data the
            // reload also replaces fullUrlJson and filteredUrljson, making the written list the
            // new baseline.
            urlAddressesList = new ArrayList<URLAddressModel>();
            getUrlsFromJson();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // New views need new text watchers, and isRemoved is reset because the removals have
            // now been written.
            initUrlsView();
            setListenerOnFields();
            isRemoved = false;
        }
    }

    /**
     * Initial load: shows a cancelable progress dialog, reads the list in the background, then
     * builds rows, watchers and button handlers.
     */
    public class URLAddressesAsyncTask extends AsyncTask<Void, Void, Void> {
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            response = getUrlsFromJson();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // initUrlsView leaves apply and remove disabled until the user checks or edits
            // something.
            initUrlsView();
            setListenerOnFields();
            setListeners();
        }
    }

    /**
     * Restores the drawer icon and the drawer-opening click so other screens do not keep this
     * screen's back arrow.
     */
    @Override
    public void onPause() {
        mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.drawer.openDrawer(GravityCompat.START);
            }
        });
        super.onPause();
    }
}
