/*
 * Finds the configured region nearest to the device's last known location and offers it for setup.
 * When Google Play services are available, onCreateView builds a location client and loads the
 * region list, and onStart connects the client. onConnected reads the last location and starts
 * NearestLocationRequest, which picks the nearest region, builds its name chain and disconnects;
 * the yes and no buttons then replace skip. Yes passes the found region to SelectProfileForSetup,
 * while skip, no, a failed connection or missing Play services go to SelectProfileWithGPC.
 */
package com.drarano.dcc.master.fragment;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.parser.DataParser;
import com.drarano.dcc.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class ScanLocationFragment extends BaseFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	private View view;
	private Button skipBtn, yesBtn, noBtn;
	private LinearLayout backBtn;
	private TextView scanResTxt;
	/**
	 * Static, so the parsed region list is shared by every instance and is visible to other
	 * classes once onCreateView loads it.
	 */
	public static List<Region> regions;
	private Region foundRegion;
	private DataParser dataParser;
	private double latitude, longitude;
	StringBuilder builder;
	NearestLocationRequest locationReq;
	private GoogleApiClient mGoogleApiClient;
	boolean isSupportPlayServices;
	Location mLastLocation;
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity.toolbar.setVisibility(View.GONE);
		view = inflater.inflate(R.layout.scan_location, container, false);
		// The result is kept in a field because onStart and onStop check it before touching
		// mGoogleApiClient, which is only built when this is true.
		isSupportPlayServices = checkPlayServices();
		Log.e("ISSUPPORTED", "" + isSupportPlayServices);
		if (isSupportPlayServices) {
			buildGoogleApiClient();
			dataParser = new DataParser(mainActivity);
			regions = dataParser.getRegions();
			
			initView();
			initListeners();
		} else {
			mainActivity.pushFragment(new SelectProfileWithGPC());
		}
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		if (isSupportPlayServices) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isSupportPlayServices) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}
	
	
	public void initView() {
		
		// The drawer stays locked closed on this screen; the back button unlocks it again.
		mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mainActivity.progressBarLayout.setVisibility(View.GONE);
		
		skipBtn = (Button)view.findViewById(R.id.scan_loc_skip_btn);
		scanResTxt = (TextView)view.findViewById(R.id.scan_layout_txt);
		yesBtn = (Button)view.findViewById(R.id.scan_loc_yes_btn);
		noBtn = (Button)view.findViewById(R.id.scan_loc_no_btn);
		backBtn = (LinearLayout)view.findViewById(R.id.gpc_loc_back_btn);
	}
	
	
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}
	

	public void initListeners() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				mainActivity.onBackPressed();
				mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		});
		
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoogleApiClient.isConnected()) {
					mGoogleApiClient.disconnect();
				} 
				if (locationReq != null) {
					locationReq.cancel(true);
				}
				
				mainActivity.pushFragment(new SelectProfileWithGPC());
			}
		});
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Bundle bundle = new Bundle();
				// foundRegion is only assigned by NearestLocationRequest, whose onPostExecute
				// calls enableBtns to show this button.
				bundle.putSerializable("selected_region", foundRegion);
				
				SelectProfileForSetup spfs = new SelectProfileForSetup();
				spfs.setArguments(bundle);
				
				mainActivity.pushFragment(spfs);
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.pushFragment(new SelectProfileWithGPC());
			}
		});
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mainActivity.pushFragment(new SelectProfileWithGPC());
	}

	
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			// getLastLocation throws SecurityException when location permission is not granted;
			// mLastLocation then stays null, no search starts, and the skip and back buttons
			// remain the way on.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		} catch (SecurityException se) {
			
		}
		if (mLastLocation != null) {
			latitude = mLastLocation.getLatitude();
			longitude = mLastLocation.getLongitude();
		    new NearestLocationRequest().execute();
		}
	}

	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects after a suspension so that onConnected can run again.
		mGoogleApiClient.connect();
	}
	
	
	class NearestLocationRequest extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			foundRegion = getNearestRegion();
			builder = new StringBuilder();
			// generateRegionsTree fills builder with the parent names first, and the found
			// region's own name is then inserted at the front. For region C with parent B, whose
			// parent A has parentId 0, builder becomes "B, A" and then "C, B, A".
			generateRegionsTree(foundRegion);
			if (!Utils.isEmpty(foundRegion.getLocalName())) {
				builder.insert(0, ", ").insert(0, foundRegion.getLocalName());
			} else {
				builder.insert(0, ", ").insert(0, foundRegion.getName());
			}
			
			// Only one location fix is needed, so the client is released once the region is known.
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			scanResTxt.setText(builder.toString());
			enableBtns();
		}
	}
	
	
	/**
	 * Haversine great-circle distance, with the earth radius in miles and 1609 converting miles to
	 * meters. Two points one degree of latitude apart give c ≈ 0.017453, about 69.09 miles, or
	 * about 111,170 meters.
	 */
	public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
	    double earthRadius = 3958.75;
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double dist = earthRadius * c;

	    int meterConversion = 1609;

	    return new Float(dist * meterConversion).floatValue();
	}
	
	
	public Region getNearestRegion() {
		float diff = 0;
		Region currentRegion = null;
		for (Region region : regions) {
			float diff2 = distFrom((float)latitude, (float)longitude, (float) region.getLatitude(), (float)region.getLongitude());
			// A diff of 0 marks that no region has been seen yet, so the first region becomes the
			// candidate, and each later one replaces it only when strictly closer.
			if (diff ==  0) {
				diff = diff2;
				currentRegion = region;
			} 
			else if (diff > diff2) {
				diff = diff2;
				currentRegion = region;
			}
		}
		return currentRegion;
	}
	
	public void generateRegionsTree(Region region) {
		for (Region item : regions) {
			// Finds the parent by id and appends its local name, or else its name, unless the
			// parent is marked skip. It recurses while that parent has its own parent; a skipped
			// parent adds neither a name nor a comma, but its ancestors are still walked.
			if (item.getId() == region.getParentId()) {
				
				if (!item.isSkip()) {
					if (!Utils.isEmpty(item.getLocalName())) {
						builder.append(item.getLocalName());
					} else {
						builder.append(item.getName());
					}
				}
				
				if (item.getParentId() != 0) {
					if (!item.isSkip()) {
						builder.append(", ");
					}
					generateRegionsTree(item);
				}
				break;
			}
		}
	}
	
	public void enableBtns() {
		skipBtn.setVisibility(View.GONE);
		yesBtn.setVisibility(View.VISIBLE);
		noBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		
		boolean responce = false;
		// Any exception from the availability check is treated as unsupported.
		try {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainActivity);
			
			if (resultCode ==  ConnectionResult.SUCCESS) {
				responce = true;
			}
		} catch (Exception exc) {
			
		}
		return responce;
	}
	
	
}
