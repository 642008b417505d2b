/*
 * Shows the details of one routing table entry: onCreateView inflates the layout and sets the
 * shared header to the routing table title. It then looks up the six TextViews in initView and
 * fills them in setViewValues. The entry arrives as a Serializable under the "routingTable"
 * argument key, which RoutingTableFragment sets when a list row is tapped, so the arguments must
 * be set before the view is created.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.RoutingTableItem;
import com.drarano.dcc.utils.Utils;

public class RoutingTableDetailsFragment extends BaseFragment {
	
	private TextView mainHeaderTxt;
	
	
	private View view;
	private TextView ifaceTW, destinationTW, gatewayTW, maskTW, flagsTW, metricTW;
	private String ifaceText, destinationText, gatewayText, maskText, flagsText, metricText;
	
	Bundle bundle;
	RoutingTableItem routingTableItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.status_routing_table, container, false);
		mainActivity.mainHeaderTxt.setText(res.getString(R.string.routing_table));
		initView();
		// initView must run first, because setViewValues writes into the TextViews that initView
		// finds.
		setViewValues();
		return view;
	}
	
	
	private void initView() {
		ifaceTW = (TextView)view.findViewById(R.id.routing_iface_txt);
		gatewayTW = (TextView)view.findViewById(R.id.routing_gateway_txt);
		destinationTW = (TextView)view.findViewById(R.id.routing_destination_txt);
		maskTW = (TextView)view.findViewById(R.id.routing_mask_txt);
		flagsTW = (TextView)view.findViewById(R.id.routing_flags_txt);
		metricTW = (TextView)view.findViewById(R.id.routing_metric_txt);
	}

	
	private void setViewValues() {
		// getArguments is used without a null check, so this fragment only works when it is
		// created with a Bundle holding the item.
		bundle = getArguments();
		routingTableItem = (RoutingTableItem)bundle.getSerializable("routingTable");
		
		ifaceText = routingTableItem.getIface();
		gatewayText = routingTableItem.getGateway();
		destinationText = routingTableItem.getDestination();
		maskText = routingTableItem.getMask();
		flagsText = routingTableItem.getFlags();
		metricText = routingTableItem.getMetric();
		
		// A field that Utils.isEmpty reports as empty is skipped, so that TextView keeps whatever
		// text the layout gives it.
		if (!Utils.isEmpty(ifaceText)) {
			ifaceTW.setText(ifaceText);
		}
		
		if (!Utils.isEmpty(gatewayText)) {
			gatewayTW.setText(gatewayText);
		}
		
		if (!Utils.isEmpty(destinationText)) {
			destinationTW.setText(destinationText);
		}
		
		if (!Utils.isEmpty(maskText)) {
			maskTW.setText(maskText);
		}
		
		if(!Utils.isEmpty(flagsText)){
			flagsTW.setText(flagsText);
		}
		
		if (!Utils.isEmpty(metricText)) {
			metricTW.setText(metricText);
		}
	}
}
