/*
 * Shows a service menu with a logging switch kept in the "logging" preference and a fixed build
 * identifier string.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;

public class ServiceMenu extends BaseFragment {

    public static final String TAG = "ServiceMenu";
    private View view;
    private LinearLayout headerWizardBtn;
    private TextView buildNumberTxt;
    private SwitchCompat logCheckBox;

    private String gitCommitHashcode;
    private RelativeLayout headerLayout;

    private boolean isHeaderVisible;
    /**
     * In-memory copy of the "logging" preference that the switch's click handler toggles.
     */
    boolean isChecked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.service_menu));
        view = inflater.inflate(R.layout.service_menu_layout, container, false);
        // Read before initView, which uses the flag to set the switch's starting state.
        isChecked = prefs.getBoolean("logging", false);
        initView();
        initListeners();

        // The build identifier is a literal in the code, not read from the package at runtime.
        gitCommitHashcode = "3da3281";
        buildNumberTxt.setText(gitCommitHashcode);
        return view;
    }

    public void initView() {
        logCheckBox = (SwitchCompat) view.findViewById(R.id.logging_checkbox);
        buildNumberTxt = (TextView) view.findViewById(R.id.build_version_value);
        if (isChecked) {
            logCheckBox.setChecked(true);
        }
    }

    public void initListeners() {

        // A click listener, not a change listener: the flag decides the new state, and the switch
        // is set to match it. commit writes the preference synchronously before returning.
        logCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    isChecked = false;
                    logCheckBox.setChecked(false);
                    prefs.edit().putBoolean("logging", false).commit();
                } else {
                    isChecked = true;
                    logCheckBox.setChecked(true);
                    prefs.edit().putBoolean("logging", true).commit();
                }
            }
        });
    }

    public void isHeaderVisible(boolean value) {
        isHeaderVisible = value;
    }


}
