/*
 * Lets the user walk a tree of regions, linked by parent id with 0 marking the top level, and pick
 * a region that has no children. The chosen region is then passed to SelectProfileForSetup under
 * "selected_region". The region list lives in a static field of ScanLocationFragment and is parsed
 * from the data file only when that field is empty. List clicks descend one level or select a
 * leaf, the up button climbs one level, and typing in the search field replaces the list with
 * prefix matches. The handlers share currentRegions, currentCity, isEnabledNext and the builder
 * buffer that generateRegionsTree appends ancestor names into, so each caller resets builder
 * before using it.
 */
package com.drarano.dcc.master.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.ChildsSpinnerAdapter;
import com.drarano.dcc.adapter.ParentRegionsAdapter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectProfileWithGPC extends BaseFragment {

    private View view;
    private EditText searchEditText;
    private ListView listView;
    private LinearLayout upBtn;
    private LinearLayout nextBtn;
    private TextView txt1;
    private TextView txt2;
    private RelativeLayout paginationLayout;
    /**
     * Leaf region picked by a list click; the up button sets it back to null, and Next sends it
     * on.
     */
    private Region currentCity;
    private List<Region> regions;
    /**
     * Regions of the level or search result currently in the list; the up button reads the parent
     * of its first element to tell which level is on screen.
     */
    private List<Region> currentRegions;
    private ParentRegionsAdapter adapter;
    private ChildsSpinnerAdapter childsAdapter;
    /**
     * Gates the Next button: it is set true only when a clicked region has no children, and
     * disableNext clears it.
     */
    boolean isEnabledNext;
    /**
     * Shared output buffer of generateRegionsTree, which only appends to it; every caller assigns
     * a fresh StringBuilder first, so a later call overwrites what an earlier one built.
     */
    StringBuilder builder;
    private LinearLayout backBtn;
    private TextView backBtnTxt;
    private TextView nextBtnTxt;
    private ImageView nextBtnImg;

    LocationManager locationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.GONE);
        view = inflater.inflate(R.layout.select_profile_gps, container, false);

        builder = new StringBuilder();

        initView();
        initListeners();

        // Reuses the regions already held by ScanLocationFragment, so the data file is parsed only
        // while that static list is empty.
        regions = ScanLocationFragment.regions;

        // Load the regions from the data file if they were not loaded yet
        if (Utils.isEmpty(regions)) {
            dataParser = new DataParser(mainActivity);
            ScanLocationFragment.regions = dataParser.getRegions();
            regions = ScanLocationFragment.regions;
        }

        // The first screen lists the top-level regions, those whose parent id is 0.
        adapter = new ParentRegionsAdapter(mainActivity, R.layout.new_list_item, getRegionsByParentId(0));
        listView.setAdapter(adapter);

        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(android.R.id.list);
        nextBtn = (LinearLayout) view.findViewById(R.id.gpc_next_btn);
        backBtn = (LinearLayout) view.findViewById(R.id.gpc_back_btn);
        backBtnTxt = (TextView) view.findViewById(R.id.back_btn_txt);
        nextBtnTxt = (TextView) view.findViewById(R.id.next_btn_txt);
        upBtn = (LinearLayout) view.findViewById(R.id.up_btn);
        txt1 = (TextView) view.findViewById(R.id.pagination_txt_1);
        txt2 = (TextView) view.findViewById(R.id.pagination_txt_2);
        searchEditText = (EditText) view.findViewById(R.id.search_edit);
        paginationLayout = (RelativeLayout) view.findViewById(R.id.pagination_layout);
        nextBtnImg = (ImageView) view.findViewById(R.id.gpc_next_btn_img);
    }

    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The watcher is detached while the text is cleared; otherwise afterTextChanged
                // would run, reset the list to the top level and disable Next in the middle of
                // this click.
                searchEditText.removeTextChangedListener(txtWatcher);
                searchEditText.setText("");
                hideKeyboard();
                searchEditText.addTextChangedListener(txtWatcher);
                paginationLayout.setVisibility(View.VISIBLE);
                Region region = (Region) parent.getItemAtPosition(position);
                int parentId = region.getId();
                String name = region.getLocalName();
                // The display name prefers the local name and falls back to the plain name when
                // the local one is empty.
                if (Utils.isEmpty(name)) {
                    name = region.getName();
                }
                txt1.setText(name);
                // A region with children replaces the list with them, and each row hint is the
                // ancestor path of the first child, which is the clicked region plus its
                // ancestors. Example: with Country (id 1, parent 0), Province (id 5, parent 1) and
                // City (id 9, parent 5), clicking Province lists City with the hint "Province,
                // Country".
                List<Region> cR = getRegionsByParentId(parentId);
                if (!Utils.isEmpty(cR)) {
                    isEnabledNext = false;
                    builder = new StringBuilder();
                    generateRegionsTree(cR.get(0));
                    currentRegions = cR;
                    childsAdapter = new ChildsSpinnerAdapter(mainActivity, R.layout.new_child_item, cR, builder.toString());
                    listView.setAdapter(childsAdapter);
                } else {
                    // No children means a leaf: Next is enabled and the region is kept, while the
                    // list goes on showing its siblings.
                    isEnabledNext = true;
                    enableNext();
                    currentCity = region;
                }
                // The subtitle is the clicked region's own ancestor path, "Country" for Province
                // in the example above. It is hidden when empty, as for a top-level region when no
                // region has id 0.
                builder = new StringBuilder();
                generateRegionsTree(region);
                String subTitle = builder.toString();
                if (!Utils.isEmpty(subTitle)) {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.setText(subTitle);
                } else {
                    txt2.setVisibility(View.GONE);
                }
            }
        });

        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableNext();
                // With a leaf selected, Up moves the header to the leaf's parent, reloads the
                // leaf's sibling list and clears the selection.
                if (currentCity != null) {
                    Region parentRegion = getRegionById(currentCity.getParentId());
                    if (parentRegion != null) {
                        String name = parentRegion.getLocalName();
                        if (Utils.isEmpty(name)) {
                            name = parentRegion.getName();
                        }
                        txt1.setText(name);
                        currentRegions = getRegionsByParentId(currentCity.getParentId());
                        if (!Utils.isEmpty(currentRegions)) {
                            builder = new StringBuilder();
                            generateRegionsTree(currentRegions.get(0));
                            childsAdapter = new ChildsSpinnerAdapter(mainActivity, R.layout.new_child_item, currentRegions, builder.toString());
                            builder = new StringBuilder();
                            if (parentRegion != null) {
                                generateRegionsTree(parentRegion);
                            }
                            String subTitle = builder.toString();
                            if (!Utils.isEmpty(subTitle)) {
                                txt2.setVisibility(View.VISIBLE);
                                txt2.setText(subTitle);
                            } else {
                                txt2.setVisibility(View.GONE);
                            }
                            listView.setAdapter(childsAdapter);
                            currentCity = null;
                        }
                    }
                } else {
                    // With no leaf selected, r is the parent of the first shown region and heads
                    // the current level, and r1 is its grandparent; the list moves up to r and its
                    // siblings, headed by r1. This relies on currentRegions holding at least one
                    // region. Example: while City is listed under Province, Up shows Province and
                    // its siblings headed by Country. When r is top level, r1 is null, the header
                    // is hidden and the top-level regions are shown with the child adapter.
                    Region r = getRegionById(currentRegions.get(0).getParentId());
                    if (r != null) {
                        Region r1 = getRegionById(r.getParentId());
                        if (r1 != null) {
                            String name = r1.getLocalName();
                            if (Utils.isEmpty(name)) {
                                name = r1.getName();
                            }
                            txt1.setText(name);
                        } else {
                            paginationLayout.setVisibility(View.GONE);
                        }

                        if (r != null) {
                            currentRegions = getRegionsByParentId(r.getParentId());
                        }

                        if (!Utils.isEmpty(currentRegions)) {
                            builder = new StringBuilder();
                            generateRegionsTree(currentRegions.get(0));
                            childsAdapter = new ChildsSpinnerAdapter(mainActivity, R.layout.new_child_item, currentRegions, builder.toString());
                            builder = new StringBuilder();
                            if (r1 != null) {
                                generateRegionsTree(r1);
                            }
                            String subTitle = builder.toString();
                            if (!Utils.isEmpty(subTitle)) {
                                txt2.setVisibility(View.VISIBLE);
                                txt2.setText(subTitle);
                            } else {
                                txt2.setVisibility(View.GONE);
                            }
                            listView.setAdapter(childsAdapter);
                        }

                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        // Clicks do nothing until a leaf is selected; the Region travels as a Serializable
        // argument.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabledNext) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selected_region", currentCity);

                    SelectProfileForSetup spfs = new SelectProfileForSetup();
                    spfs.setArguments(bundle);
                    mainActivity.pushFragment(spfs);
                }
            }
        });

        // Attached last so the search field drives the list from the start; item clicks detach and
        // reattach it around their own text clear.
        searchEditText.addTextChangedListener(txtWatcher);
    }

    /**
     * Linear scan over all regions that keeps their original order; it returns an empty list,
     * never null, when nothing matches.
     */
    public List<Region> getRegionsByParentId(int parentId) {
        List<Region> ch = new ArrayList<>();
        for (Region r : regions) {
            if (r.getParentId() == parentId) {
                ch.add(r);
            }
        }
        return ch;
    }

    /**
     * Returns the first region with this id, or null when none has it; the up button uses null to
     * detect the top of the tree.
     */
    public Region getRegionById(int id) {
        Region r = null;
        for (Region r1 : regions) {
            if (r1.getId() == id) {
                return r1;
            }
        }
        return r;
    }

    /**
     * Case-insensitive prefix match on the plain name only, skipping top-level regions. Each match
     * gets its ancestor path stored as its hint, which changes the shared Region objects and
     * replaces builder. Example: "nor" matches a region named "Northfield" that has a parent, but
     * not a top-level "Northfield".
     */
    public List<Region> getRegionsByName(String name) {
        List<Region> ch = new ArrayList<>();
        for (Region r : regions) {
            if (r.getName().toLowerCase().startsWith(name.toLowerCase()) && r.getParentId() != 0) {
                builder = new StringBuilder();
                generateRegionsTree(r);
                r.setHintStr(builder.toString());
                ch.add(r);
            }
        }
        return ch;
    }

    /**
     * Every edit disables Next. Non-empty text shows search results with the pagination header
     * hidden, and empty text goes back to the top-level list.
     */
    TextWatcher txtWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = searchEditText.getText().toString();
            disableNext();
            if (!Utils.isEmpty(str)) {
                paginationLayout.setVisibility(View.GONE);
                List<Region> list = getRegionsByName(str);
                if (!Utils.isEmpty(list)) {
                    currentRegions = list;
                    // Search rows get a null hint because getRegionsByName has already stored a
                    // hint on each matched region.
                    childsAdapter = new ChildsSpinnerAdapter(mainActivity, R.layout.new_child_item, list, null);
                    listView.setAdapter(childsAdapter);
                } else {
                    // With no matches the list is left blank by removing its adapter.
                    listView.setAdapter(null);
                }
            } else {
                List<Region> list = getRegionsByParentId(0);
                currentRegions = list;
                adapter = new ParentRegionsAdapter(mainActivity, R.layout.new_list_item, list);
                listView.setAdapter(adapter);
            }
        }
    };

    public void hideKeyboard() {
        // Uses the search field's window token, so it closes the keyboard opened for that field.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    // Appends the names of all ancestors of the region to the builder, separated by commas
    public void generateRegionsTree(Region region) {
        // Finds the direct parent by id and stops scanning once it is found. The recursion ends at
        // a parent whose own parent id is 0, and that parent's name is still appended. A parent
        // marked skip adds neither a name nor a separator, but the walk continues through it to
        // its ancestors.
        for (Region r : regions) {
            if (r.getId() == region.getParentId()) {
                if (!r.isSkip()) {
                    if (!Utils.isEmpty(r.getLocalName())) {
                        builder.append(r.getLocalName());
                    } else {
                        builder.append(r.getName());
                    }
                }
                if (r.getParentId() != 0) {
                    if (!r.isSkip()) {
                        builder.append(", ");
                    }
                    generateRegionsTree(r);
                }
                break;
            }
        }
    }

    /**
     * Restyles Next as active without touching isEnabledNext; the item click sets that flag before
     * calling this.
     */
    public void enableNext() {
        nextBtnTxt.setTextColor(res.getColor(android.R.color.white));
        nextBtnImg.setBackgroundResource(R.drawable.arrow_for_button_next);
    }

    /**
     * Clears the flag as well as restyling, so every handler that calls it leaves Next inert until
     * a leaf is clicked again.
     */
    public void disableNext() {
        isEnabledNext = false;
        nextBtnTxt.setTextColor(res.getColor(R.color.child_item_bg));
        nextBtnImg.setBackgroundResource(R.drawable.next);
    }
}
