/*
 * Lets the user choose how the master wizard starts. A two-item spinner picks between setup by
 * location, which opens ScanLocationFragment, and manual setup, which opens ExtenderFragment with
 * is_from_master set. onCreateView binds the views before filling the spinner and attaching the
 * Next listener, because both steps use those views.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;

import java.util.ArrayList;

public class ChooseMasterConfigModeFragment extends BaseFragment {

    private Spinner configModeSpinner;
    private LinearLayout nextBtn;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.choose_master_config_mode_fr_layout, container, false);
        initViews();
        initSpinner();
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(R.string.config_wizard);
        super.onResume();
    }

    private void initListener() {

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the order of items added in initSpinner: 0 is by location, 1 is
                // manual; any other position does nothing.
                if (configModeSpinner.getSelectedItemPosition() == 0) {
                    mainActivity.pushFragment(new ScanLocationFragment());
                } else if (configModeSpinner.getSelectedItemPosition() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_from_master", true);
                    ExtenderFragment extenderFragment = new ExtenderFragment();
                    extenderFragment.setArguments(bundle);
                    mainActivity.pushFragment(extenderFragment);
                }
            }
        });
    }


    private void initSpinner() {
        // The order of items here fixes the meaning of the spinner positions read in the Next
        // listener.
        ArrayList<String> branchArray = new ArrayList<>();
        branchArray.add(res.getString(R.string.by_location));
        branchArray.add(res.getString(R.string.manual));

        ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(mainActivity, R.layout.spinner_item, branchArray);
        branchAdapter.setDropDownViewResource(R.layout.spinner_select_branch);
        configModeSpinner.setAdapter(branchAdapter);
    }

    private void initViews() {
        configModeSpinner = (Spinner) view.findViewById(R.id.config_mode_spinner);
        nextBtn = (LinearLayout) view.findViewById(R.id._apply_btn);
    }


}
