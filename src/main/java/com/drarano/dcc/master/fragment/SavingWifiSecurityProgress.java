/*
 * Shows a full-screen dots progress screen: onCreateView hides the main toolbar before inflating
 * the progress layout, then initView looks up the title TextView and the DotsProgressBar from it.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.DotsProgressBar;
import com.drarano.dcc.fragment.BaseFragment;

public class SavingWifiSecurityProgress extends BaseFragment {
	
	TextView progressTitle;
	DotsProgressBar dotsProgressBar;
	
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity.toolbar.setVisibility(View.GONE);
		view = inflater.inflate(R.layout.progress_dots, container, false);
		
		initView();
		return view;
	}
	
	
	/**
	 * Both lookups go through view, so this must run after the layout is inflated.
	 */
	private void initView() {
		progressTitle = (TextView)view.findViewById(R.id.progress_title);
		dotsProgressBar = (DotsProgressBar)view.findViewById(R.id.dots_progress_bar);
	}
}
