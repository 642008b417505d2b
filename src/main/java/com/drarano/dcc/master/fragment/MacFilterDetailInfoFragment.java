/*
 * Shows a detail page for one network client: its hostname (or an "unknown" string when the
 * hostname is empty), its MAC and IP, a device icon picked from keywords in the hostname, and
 * markers for blocked and unreachable clients. The client comes from the constructor or, when the
 * page is rebuilt, from the "client" argument, which onCreateView reads back before anything uses
 * the client. initView looks up the views first and setViewValues then fills them, so that order
 * must hold.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.WifiClient;
import com.drarano.dcc.utils.Utils;

public class MacFilterDetailInfoFragment extends BaseFragment {

	View view;
	View blockBtnView;
	TextView nameTxt;
	TextView macTxt;
	TextView ipTxt;
	TextView nameTxtValue;
	TextView macTxtValue;
	TextView ipTxtValue;
    TextView isBlockTxt;
	ImageView mainImg;
    ImageView isBlockImg;
	ImageView blockImg;
    ImageView reachableImg;
	LinearLayout isBlockBtn;
	
	WifiClient client;
	
	
	/** The system uses this constructor when it makes the page again; the client is in the arguments. */
	public MacFilterDetailInfoFragment() {
	}

	/**
	 * Keeps the client and also saves it as a serializable argument, so a rebuilt page can recover
	 * it.
	 */
	public MacFilterDetailInfoFragment(WifiClient client){
		this.client = client;
		Bundle args = new Bundle();
		args.putSerializable("client", client);
		setArguments(args);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState){
		// The field is still empty only after the no-argument constructor ran, so the client is
		// read back from the arguments here.
		if (client == null) {
			client = (WifiClient) getArguments().getSerializable("client");
		}
		view = inflater.inflate(R.layout.mac_filter_detail_item, container, false);
        blockBtnView = inflater.inflate(R.layout.grid_item_details_layout, container, false);
		initView();
		setViewValues();
		return view;
	}
	
	void initView(){
		nameTxtValue = (TextView)view.findViewById(R.id.mac_filter_det_name);
		macTxtValue = (TextView)view.findViewById(R.id.mac_filter_det_mac);
		ipTxtValue = (TextView)view.findViewById(R.id.mac_filter_det_ip);
		
		blockImg = (ImageView)view.findViewById(R.id.mac_filter_detail_block_btn);
        isBlockBtn = (LinearLayout)blockBtnView.findViewById(R.id.mac_filter_is_block_layout);

        mainImg = (ImageView)view.findViewById(R.id.mac_filter_detail_img);
		nameTxt = (TextView)view.findViewById(R.id.mac_filter_detail_name);
		macTxt = (TextView)view.findViewById(R.id.mac_filter_detail_mac);
		ipTxt = (TextView)view.findViewById(R.id.mac_filter_detail_ip);
        reachableImg = (ImageView)view.findViewById(R.id.mac_filter_detail_reachable_btn);
	}
	
	/**
	 * The block and reachability markers are only ever made visible here, never hidden again.
	 */
	void setViewValues(){
		String name = client.getHostname();
		if(!Utils.isEmpty(name)){
			nameTxtValue.setText(name);
		} else {
			nameTxtValue.setText(res.getString(R.string.unknown));
		}
		if(client.isBlocked()) {
			blockImg.setVisibility(View.VISIBLE);
		}
		client.getHostname();
		// Clients named "WLAN" fall back to a phone icon, other clients to a PC icon. Keyword
		// checks run on the lower-cased hostname, so "Living-Room TV" matches "tv".
		if(client.getName().equals("WLAN")){
			if(!Utils.isEmpty(name)){
				name = name.toLowerCase();
				if(name.contains("ipad")||name.contains("tab")) {
					mainImg.setBackgroundResource(R.drawable.l_tablet);
				} else {
		            // "ipad" and "tab" are checked before "pad", so a hostname like "myipad" gets
		            // the tablet icon, not the gamepad.
		            if (name.contains("game")||name.contains("pad")){
		            	mainImg.setBackgroundResource(R.drawable.l_gamepad);
		            }else if(name.contains("tv")) {
                        mainImg.setBackgroundResource(R.drawable.l_tv);
                    } else {
                        mainImg.setBackgroundResource(R.drawable.l_phone);
		            }
				}
	        } else {
	        	mainImg.setBackgroundResource(R.drawable.l_phone);
	        }
		} else {
			if(!Utils.isEmpty(name)){
				name = name.toLowerCase();
                // Here "tv" is checked before the tablet keywords, unlike in the WLAN branch, so
                // "tvtab" gets the TV icon here but the tablet icon there.
                if (name.contains("tv")){
                    mainImg.setBackgroundResource(R.drawable.l_tv);
                } else if(name.contains("ipad")||name.contains("tab")) {
		            mainImg.setBackgroundResource(R.drawable.l_tablet);
		        } else {
		            if (name.contains("game")||name.contains("pad")) {
		            	mainImg.setBackgroundResource(R.drawable.l_gamepad);
		            } else {
		            	mainImg.setBackgroundResource(R.drawable.l_pc);
		            }
		        }
	        } else {
	        	mainImg.setBackgroundResource(R.drawable.l_pc);
	        }
		}
		macTxtValue.setText(client.getMac());
		ipTxtValue.setText(client.getIp());
		if(!client.isReachable()) {
			reachableImg.setVisibility(View.VISIBLE);
		}
	}
}
