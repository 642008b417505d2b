/*
 * Shows the device's ports as a row of tiles, reports whether the WAN port is connected, and lets
 * the user go on to the password screen. On creation it reads the address and credentials from the
 * default shared preferences, fetches the port list once with readFromDaemon, draws the non-WAN
 * ports followed by an Internet tile, and starts a polling thread. That thread repeats the same
 * request every second and posts message 1 or 2 to a UI-thread Handler, which switches the status
 * box between connected and disconnected. The shared stop flag ends polling: onPause and both Next
 * paths set it, while onResume clears it and starts a new poller. wanStatus, set by drawing and by
 * the handler, decides whether Next asks for confirmation first.
 */
package com.drarano.dcc.master.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WanUtils;

import java.util.List;

public class WanPortStatus extends BaseFragment {
	private View view;
	private LinearLayout nextBtn,backBtn;
	private ImageView isWanPortConnected;
	private TextView wanStatusTextView;
	
	private LinearLayout portsMainLayout; 
	private LinearLayout messageBox;
	
	private DCCFunctions dcc;
	/**
	 * Built anew on each Next click and given the same arguments Bundle this fragment received,
	 * extended with the WAN interface, the WAN port name and the raw ports JSON.
	 */
	private BaseFragment changePassFragment;
	
	private SharedPreferences preferences;
	/**
	 * Connection values read from preferences default to the empty string when the key is missing.
	 * portsJson keeps the raw reply from the first fetch so it can be forwarded unchanged.
	 */
	private String ipAddress,username,password,portsJson;
	private Bundle bundle;
	private List<Port> ports;
	
	private Handler handler;
	
	private AlertDialog dialog;
	
	private Thread th;
	
	/**
	 * stop is written on the UI thread and read by the polling thread on each pass of its loop.
	 * wanStatus holds the last known WAN state and decides whether the Next handler shows the
	 * confirmation dialog.
	 */
	private boolean stop,wanStatus;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainActivity.toolbar.setVisibility(View.VISIBLE);
		mainActivity.mainHeaderTxt.setText(res.getString(R.string.wan_port_status));
		view=inflater.inflate(R.layout.wan_port_status, container,false);
		
		bundle = getArguments();
		// Views must be looked up before updatePortsView and initListeners, because both use them.
		// The credentials and dcc likewise have to be ready before the first fetch.
		initView();
		preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		
		getPrefsValues();
		
		dcc = new DCCFunctions();
		updatePortsView();
		
		initListeners();
		
		// Created here on the UI thread, so handleMessage runs there and may update views. It must
		// exist before backgroundChecking starts, because the poller sends to it. Message codes
		// other than 1 and 2 are ignored.
		handler = new Handler(){
		       @Override
		       public void handleMessage(Message msg) {
		           switch (msg.what) {
		               case 1:
		            	   onlineConnectionLayout();
		                   break;
		               case 2:
		                   offlineConnectionLayout();
		                   break;
		           }
		       }
		    };
		    
		    backgroundChecking();
		
		return view;
	}

	private void initView(){
		portsMainLayout = (LinearLayout) view.findViewById(R.id.ports_main_layout);
		wanStatusTextView = (TextView) view.findViewById(R.id.wan_status_textview_id);
		nextBtn = (LinearLayout) view.findViewById(R.id.wan_port_next_btn_id);
		backBtn = (LinearLayout) view.findViewById(R.id.wan_port_back_btn);
		messageBox = (LinearLayout) view.findViewById(R.id.message_box_id);
		isWanPortConnected = (ImageView) view.findViewById(R.id.is_wan_port_connected);
		messageBox = (LinearLayout) view.findViewById(R.id.message_box_id);
	}
	
	/**
	 * Missing keys yield empty strings, which are passed to readFromDaemon as they are.
	 */
	private void getPrefsValues(){
		ipAddress=preferences.getString("ipAddress", "");
		username=preferences.getString("username", "");
		password=preferences.getString("password", "");
	}
	
	private void initListeners(){
		nextBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Any exception while building the arguments falls back to the main screen. One
				// example is getArguments having returned null, which leaves bundle null.
				try {
					changePassFragment = new ChangePasswordFragment();
					// getWanPort is called twice on the same list, once for the interface and once
					// for the name.
					bundle.putString("iface", WanUtils.getWanPort(ports).getIface());
					bundle.putSerializable("wan_port", WanUtils.getWanPort(ports).getName());
					bundle.putString("ports",portsJson);
					changePassFragment.setArguments(bundle);
					// Stop polling before leaving this screen; Cancel stays, and the polling goes on.
					if(wanStatus){
						stop = true;
						mainActivity.pushFragment(changePassFragment);
					}else{
						// With the WAN down the user is warned first. OK then sets stop and
						// proceeds exactly as in the connected case.
						AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
						builder.setMessage(R.string.error_wan_disconnect);
				        builder.setPositiveButton(R.string.ok,
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface arg0,
				                            int arg1) {
				                    	stop = true;
				                    	mainActivity.pushFragment(changePassFragment);
				                    }
				                });
				        
				        builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						});
				        
						dialog = builder.create();
						dialog.show();
					}
				} catch (Exception e) {
					mainActivity.pushFragment(new MainScreenFragment());
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mainActivity.onBackPressed();
			}
		});
	}
	
	private void updatePortsView(){
		try {
			// Synchronous fetch with the argument 129, the same value the poller uses. The reply
			// is parsed and drawn only when it is non-empty.
			portsJson = dcc.readFromDaemon(username, password, ipAddress, 129);
			if(!Utils.isEmpty(portsJson)){
				ports = WanUtils.getPorts(portsJson);
				showPorts();
			}else{
				// An empty reply is treated as a lost connection. The saved LAN history and this
				// fragment's arguments are cleared and the fragment stack is emptied before the
				// main screen is pushed and a toast is shown.
				VlanFragment.lanportsHistory = null;
				if(!Utils.isNull(bundle)){
					bundle.clear();
				}
				mainActivity.fragmentStack.removeAllElements();
				mainActivity.pushFragment(new MainScreenFragment());
				Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e){
		}
	}
	
	private void showPorts(){
		// Clears the earlier tiles so that a redraw does not duplicate them.
		portsMainLayout.removeAllViewsInLayout();

		
		// i counts only non-WAN ports, starting at 1, and drives both the margins and the labels.
		int i = 0;
		for (Port port : ports) {
			if(!port.isWan()){
				i++;
				/************************* Main CONTAIN LAYOUT *************************/
				LinearLayout linearLayout = new LinearLayout(mainActivity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The first LAN tile gets a 10dp left inset. The third is shifted 14dp left, next
				// to the LAN title that is inserted just before it.
				if(i == 1){
					lp.setMargins(dpToPix(10), 0, 0, 0);
				}
				if(i == 3){
					lp.setMargins(dpToPix(-14), 0, 0, 0);
				}
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			
				/************************* Port LAYOUT *************************/
				LinearLayout linearLayoutPort = new LinearLayout(mainActivity);
				LinearLayout.LayoutParams lpPort = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayoutPort.setOrientation(LinearLayout.VERTICAL);
				lpPort.setMargins(0, dpToPix(10), 0, 0);
				linearLayoutPort.setBackgroundColor(res.getColor(R.color.ports_second_layout_bg));
			
				/************************* Port IMAGE *************************/
				ImageView imageView = new ImageView(mainActivity); 
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Edge tiles get wider outer margins. The test i == ports.size()-1 matches the
				// last LAN tile when the list holds exactly one WAN entry. With 5 ports, one of
				// them WAN, the LAN tiles are i = 1..4, and i == 4 gets the 10dp right margin.
				if(i == 1){
					imageViewParams.setMargins(dpToPix(8), dpToPix(9), dpToPix(2), dpToPix(8));
				}else if(i == ports.size()-1){
					imageViewParams.setMargins(dpToPix(2), dpToPix(9), dpToPix(10), dpToPix(8));
				}else {
					imageViewParams.setMargins(dpToPix(2), dpToPix(9), dpToPix(2), dpToPix(8));
				}
				imageView.setBackgroundResource(R.drawable.port);
				imageView.setLayoutParams(imageViewParams);
				
				linearLayoutPort.addView(imageView);
	            linearLayoutPort.setLayoutParams(lpPort);
	            
	          /************************* DESCRIPTION OF THE PORTS *************************/ 
	            LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	            if(i == 1){
	            	textViewLayout.setMargins(dpToPix(8), dpToPix(5), dpToPix(2), dpToPix(5));
				}else if(i == ports.size()-1){
					textViewLayout.setMargins(dpToPix(2), dpToPix(5), dpToPix(10), dpToPix(5));
				}else {
					textViewLayout.setMargins(dpToPix(2), dpToPix(5), dpToPix(2), dpToPix(5));
				}
	            
	            TextView textView = new TextView(mainActivity);
	            // Labels count down. With 5 ports, tiles i = 1..4 show 4, 3, 2, 1, so the
	            // numbering decreases from left to right.
	            textView.setText(""+(ports.size()-i));
	            textView.setTextColor(res.getColor(android.R.color.white));
	            textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
	            textView.setLayoutParams(textViewLayout);
			
				linearLayout.setLayoutParams(lp);
				linearLayout.addView(linearLayoutPort);
				linearLayout.addView(textView);
				
				/************************* LAN Title Under *************************/
				if(i == 3){
					LinearLayout linearLayout2 = new LinearLayout(mainActivity);
		            LinearLayout.LayoutParams textViewLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            textViewLayout2.gravity = Gravity.BOTTOM;
		            textViewLayout2.setMargins(dpToPix(-13), 0, 0, 0);
		            linearLayout2.setLayoutParams(textViewLayout2);
		            
		            LinearLayout.LayoutParams textViewLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            textViewLayoutParams2.setMargins(0, 0, 0, dpToPix(5));
		            
		            TextView textView2 = new TextView(mainActivity);
		            textView2.setText("LAN");
		            textView2.setTextColor(res.getColor(R.color.lan_color));
		            textView2.setLayoutParams(textViewLayoutParams2);
		            
		            linearLayout2.addView(textView2);
		            
		            portsMainLayout.addView(linearLayout2);
				}
				linearLayout.invalidate();
				portsMainLayout.addView(linearLayout);
			}else{
				// For the WAN entry, the connected branch also swaps the message box and icon and
				// sets wanStatus. The disconnected branch changes only the text and colour,
				// leaving the box, the icon and wanStatus as they were.
				if(port.isStatus()){
					wanStatusTextView.setText(res.getString(R.string.connected));
					messageBox.setBackgroundResource(R.drawable.status_connected);
					isWanPortConnected.setBackgroundResource(R.drawable.connected_icon);
					wanStatusTextView.setTextColor(res.getColor(R.color.wan_is_connected_green));
					wanStatus = true;
				}else{
					wanStatusTextView.setText(res.getString(R.string.not_connected));
					wanStatusTextView.setTextColor(res.getColor(R.color.wan_is_connected_red));
				}
			}
		}
		
		/******************* WAN *******************/
		
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		// The Internet tile is appended after the loop on every call, whether or not a WAN entry
		// was found, so it always ends the row, with a 10dp right margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, dpToPix(10), 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout linearLayoutPort = new LinearLayout(mainActivity);
		LinearLayout.LayoutParams lpPort = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutPort.setOrientation(LinearLayout.VERTICAL);
		lpPort.setMargins(0, dpToPix(10), 0, 0);
		linearLayoutPort.setBackgroundColor(res.getColor(R.color.wan_bg_color));
	
    	/************************* Port IMAGE *************************/
		ImageView imageView = new ImageView(mainActivity); 
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		imageViewParams.setMargins(dpToPix(11), dpToPix(9), dpToPix(11), dpToPix(8));
		imageView.setBackgroundResource(R.drawable.internet_port);
		imageView.setLayoutParams(imageViewParams);
		linearLayoutPort.addView(imageView);
        linearLayoutPort.setLayoutParams(lpPort);
		LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        textViewLayout.setMargins(dpToPix(2), dpToPix(5), dpToPix(2), dpToPix(5));
            
        TextView textView = new TextView(mainActivity);
        textView.setText(res.getString(R.string.internet));
        textView.setTextColor(res.getColor(R.color.internet));
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        textView.setLayoutParams(textViewLayout);
        
        linearLayout.setLayoutParams(lp);
        linearLayout.addView(linearLayoutPort);
        linearLayout.addView(textView);
        
        portsMainLayout.addView(linearLayout);
	}
	
	public void drawWanPort(){
		
	}
	

	/**
	 * Starts a worker that runs until it sees stop. Each pass sleeps one second, repeats the port
	 * request, and posts 1 when WanUtils.isWanConnected reports the WAN up and 2 otherwise. An
	 * empty reply posts nothing and the loop simply waits again.
	 */
	private void backgroundChecking(){
		th = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stop) {
					try {
						// The sleep comes first, so the first status update arrives about a second
						// after start. An interrupt is only logged and the loop carries on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String jsons = dcc.readFromDaemon(username, password, ipAddress, 129);
					if(!Utils.isEmpty(jsons)){
						List<Port> portss = WanUtils.getPorts(jsons);
						boolean isWanPortConnecteds = WanUtils.isWanConnected(portss);
						// stop is checked again after the blocking request, so a poller stopped
						// mid-request does not post a late update. It still exits only at the next
						// loop test.
						if (isWanPortConnecteds && !stop) {
							Message msg = new Message();
		    	            msg.what = 1;
		    	            handler.sendMessage(msg);
						} else if (!isWanPortConnecteds && !stop) {
							Message msg = new Message();
		    	            msg.what = 2;
		    	            handler.sendMessage(msg);
						}
					}
				}
			}
		});
		th.start();
	}
		
		@Override
		public void onPause() {
			super.onPause();
			// Ends the current poller after its present pass; the thread is not joined.
			stop = true;
			mainActivity.toolbar.setVisibility(View.GONE);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// stop is cleared before the new worker starts, because its loop exits at once while
			// stop is true.
			stop = false;
			backgroundChecking();
		}
		
		/**
		 * Converts dp to pixels by the screen density, truncating toward zero. At density 1.5, 9dp
		 * gives 13 and -13dp gives -19.
		 */
		private int dpToPix(int dp) {
			float d = mainActivity.getResources().getDisplayMetrics().density;
			int margin = (int)(dp * d);
			return margin;
		}
		
		  /**
		   * Run by the handler for message 1, and matches the connected branch of showPorts.
		   */
		  public void onlineConnectionLayout(){
	          	wanStatusTextView.setText(res.getString(R.string.connected));
				messageBox.setBackgroundResource(R.drawable.status_connected);
				isWanPortConnected.setBackgroundResource(R.drawable.connected_icon);
				wanStatusTextView.setTextColor(res.getColor(R.color.wan_is_connected_green));
				wanStatus = true;
	          }
	          
	          /**
	           * Run for message 2. Unlike showPorts, it also resets the box and the icon and sets
	           * wanStatus to false, so after a poll the Next dialog follows the live state.
	           */
	          public void offlineConnectionLayout(){
					wanStatusTextView.setText(res.getString(R.string.not_connected));
					wanStatusTextView.setTextColor(res.getColor(R.color.wan_is_connected_red));
					messageBox.setBackgroundResource(R.drawable.status_disconnected);
					isWanPortConnected.setBackgroundResource(R.drawable.disconnected_icon);
					wanStatus = false;
		      }
}
