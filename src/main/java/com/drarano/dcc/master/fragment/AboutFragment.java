/*
 * Shows the about screen: it sets the main header, then fills one text view with the about string,
 * with the version text formatted into it and parsed as HTML so that its links can be tapped.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;

public class AboutFragment extends BaseFragment {

	private View view;
	private TextView aboutTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.about, container, false);
		initView();

		return view;
	}

	public void initView()
	{
		mainActivity.mainHeaderTxt.setText(res.getString(R.string.about));
		aboutTextView = (TextView) view.findViewById(R.id.about_txt);

		// The version string fills the first format placeholder of the about_sub_menu string.
		String aboutStr = String.format(res.getString(R.string.about_sub_menu), "1.8.3");
		aboutTextView.setText(Html.fromHtml(aboutStr));
		aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
