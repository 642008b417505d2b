/*
 * Shows the traffic counters of one LAN port on a detail screen. onCreateView inflates the layout,
 * puts the port statistics title into the activity's header, then calls initView and setViewValues
 * in that order. initView binds 28 TextViews from the inflated view. setViewValues reads a LanItem
 * from the fragment arguments under the key "port_status" and copies each counter string that is
 * not empty into its TextView. The strings are shown exactly as the getters return them; nothing
 * here parses or formats numbers.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.LanItem;
import com.drarano.dcc.utils.Utils;

/**
 * The screen is filled once, when its view is created, from the LanItem passed in the arguments;
 * nothing re-reads it later, so new counters need a new instance of this fragment with fresh
 * arguments.
 */
public class PortStatisticsDetailsFragment extends BaseFragment {

	private String alias;
	private String status;
	private String bytesSent;
	private String packetsSent;
	private String bytesReceived;
	private String packetsReceived;
	private String unicastPacketsSent;
	private String unicastPacketsReceived;
	private String multicastPacketsSent;
	private String multicastPacketsReceived;
	private String broadcastPacketsSent;
	private String broadcastPacketsReceived;
	private String discardPacketsSent;
	private String discardPacketsReceived;
	private String errorsSent;
	private String errorsReceived;
	private String collisions;
	private String excessiveCollisions;
	private String lateCollisions;
	private String unknownProtoPacketsReceived;
	private String pauseFramesSent;
	private String pauseFramesReceived;
	private String undersizePackets;
	private String packets64Bytes;
	private String packets65to127Bytes;
	private String packets128to255Bytes;
	private String packets256to511Bytes;
	private String packets512to1023Bytes;
	private String packets1024to1518Bytes;
	private String oversizePackets;
	private String fragments;
	private String CRCErroredPackets;
	private String jabbers;
	private String dropEvents;

	/**
	 * Each _Text field holds one string read from the LanItem in setViewValues and pairs by name
	 * with a _TW field below; it is read only within that same call.
	 */
	private String BYTES_SENT_Text;
	private String BYTES_RECEIVED_Text;
	private String PACKETS_SENT_Text;
	private String PACKETS_RECEIVED_Text;
	private String UNICAST_PACKETS_SENT_Text;
	private String UNICAST_PACKETS_RECEIVED_Text;
	private String MULTICAST_PACKETS_SENT_Text;
	private String MULTICAST_PACKETS_RECEIVED_Text;
	private String BROADCAST_PACKETS_SENT_Text;
	private String BROADCAST_PACKETS_RECEIVED_Text;
	private String PACKETS_DROPPED_WHILE_SENDING_Text;
	private String PACKETS_DROPPED_WHILE_RECEIVING_Text;
	private String ERRORS_OCCURRED_WHILE_SENDING_Text;
	private String UNKNOWN_PROTOCOL_PACKETS_RECEIVED_Text;
	private String PAUSE_FRAME_SENT_Text;
	private String PAUSE_FRAME_RECEIVED_Text;
	private String UNDERSIZE_PACKETS_Text;
	private String PACKETS_OF_64_BYTES_Text;
	private String PACKETS_OF_65_127_BYTES_Text;
	private String PACKETS_OF_128_255_BYTES_Text;
	private String PACKETS_OF_256_511_BYTES_Text;
	private String PACKETS_OF_512_1023_BYTES_Text;
	private String PACKETS_OF_1024_1518_BYTES_Text;
	private String OVERSIZE_PACKETS_Text;
	private String FRAGMENTS_Text;
	private String CRC_ERRORED_PACKETS_Text;
	private String JABBERS_Text;
	private String DROP_EVENTS_Text;

	/**
	 * These references point into the view inflated by onCreateView and are reassigned by initView
	 * each time a view is created, so they are valid only for the current view.
	 */
	private TextView BYTES_SENT_TW;
	private TextView BYTES_RECEIVED_TW;
	private TextView PACKETS_SENT_TW;
	private TextView PACKETS_RECEIVED_TW;
	private TextView UNICAST_PACKETS_SENT_TW;
	private TextView UNICAST_PACKETS_RECEIVED_TW;
	private TextView MULTICAST_PACKETS_SENT_TW;
	private TextView MULTICAST_PACKETS_RECEIVED_TW;
	private TextView BROADCAST_PACKETS_SENT_TW;
	private TextView BROADCAST_PACKETS_RECEIVED_TW;
	private TextView PACKETS_DROPPED_WHILE_SENDING_TW;
	private TextView PACKETS_DROPPED_WHILE_RECEIVING_TW;
	private TextView ERRORS_OCCURRED_WHILE_SENDING_TW;
	private TextView UNKNOWN_PROTOCOL_PACKETS_RECEIVED_TW;
	private TextView PAUSE_FRAME_SENT_TW;
	private TextView PAUSE_FRAME_RECEIVED_TW;
	private TextView UNDERSIZE_PACKETS_TW;
	private TextView PACKETS_OF_64_BYTES_TW;
	private TextView PACKETS_OF_65_127_BYTES_TW;
	private TextView PACKETS_OF_128_255_BYTES_TW;
	private TextView PACKETS_OF_256_511_BYTES_TW;
	private TextView PACKETS_OF_512_1023_BYTES_TW;
	private TextView PACKETS_OF_1024_1518_BYTES_TW;
	private TextView OVERSIZE_PACKETS_TW;
	private TextView FRAGMENTS_TW;
	private TextView CRC_ERRORED_PACKETS_TW;
	private TextView JABBERS_TW;
	private TextView DROP_EVENTS_TW;
	private String bytesSent_u64str;
	private String bytesReceived_u64str;
	private String packetsSent_u64str;
	private String packetsReceived_u64str;
	private String mBytesSent_u64str;
	private String mBytesReceived_u64str;

	private TextView mainHeaderTxt;
	/**
	 * Holds the result of getArguments(), which is the only way the LanItem reaches this fragment.
	 */
	private Bundle bundle;
	private LanItem lanItem;
	/**
	 * Root of the inflated layout; initView looks up every TextView through it, so it must be
	 * assigned before initView runs.
	 */
	private View view;

	/**
	 * Builds the view in three ordered steps: inflate, bind, fill. Moving setViewValues before
	 * initView would call setText on null fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching it here as well would give the view a parent twice.
		view = inflater.inflate(R.layout.status_port_statistics_lan, container,
				false);

		// mainActivity and res are not declared in this class, so they come from BaseFragment. The
		// header belongs to the activity, so this text replaces whatever title the previous screen
		// set, and it is rewritten whenever this view is recreated.
		mainActivity.mainHeaderTxt.setText(res
				.getString(R.string.port_statistics));
		initView();

		setViewValues();

		return view;
	}

	/**
	 * Every id must exist in the status_port_statistics_lan layout; for a missing id findViewById
	 * returns null, and the matching setText in setViewValues would throw a NullPointerException.
	 */
	private void initView() {
		BYTES_SENT_TW = (TextView) view.findViewById(R.id.traffic_sent_value);
		BYTES_RECEIVED_TW = (TextView) view
				.findViewById(R.id.traffic_received_value);
		PACKETS_SENT_TW = (TextView) view
				.findViewById(R.id.packets_sent_value);
		PACKETS_RECEIVED_TW = (TextView) view
				.findViewById(R.id.packets_received_value);
		UNICAST_PACKETS_SENT_TW = (TextView) view
				.findViewById(R.id.unicast_packets_sent_value);
		UNICAST_PACKETS_RECEIVED_TW = (TextView) view
				.findViewById(R.id.unicast_packets_received_value);
		MULTICAST_PACKETS_SENT_TW = (TextView) view
				.findViewById(R.id.multicast_packets_sent_value);
		MULTICAST_PACKETS_RECEIVED_TW = (TextView) view
				.findViewById(R.id.multicast_packets_received_value);
		BROADCAST_PACKETS_SENT_TW = (TextView) view
				.findViewById(R.id.broadcast_packets_sent_value);
		BROADCAST_PACKETS_RECEIVED_TW = (TextView) view
				.findViewById(R.id.broadcast_packets_received_value);
		PACKETS_DROPPED_WHILE_SENDING_TW = (TextView) view
				.findViewById(R.id.dropprd_packets_while_sending_value);
		PACKETS_DROPPED_WHILE_RECEIVING_TW = (TextView) view
				.findViewById(R.id.dropprd_packets_while_receiving_value);
		ERRORS_OCCURRED_WHILE_SENDING_TW = (TextView) view
				.findViewById(R.id.errors_occurred_while_sending_value);
		UNKNOWN_PROTOCOL_PACKETS_RECEIVED_TW = (TextView) view
				.findViewById(R.id.unknown_protocol_packets_received_value);
		PAUSE_FRAME_SENT_TW = (TextView) view
				.findViewById(R.id.pause_frame_sent_value);
		PAUSE_FRAME_RECEIVED_TW = (TextView) view
				.findViewById(R.id.pause_frame_received_value);
		UNDERSIZE_PACKETS_TW = (TextView) view
				.findViewById(R.id.undersize_packets_value);
		PACKETS_OF_64_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_64_bytes_value);
		PACKETS_OF_65_127_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_65_127_bytes_value);
		PACKETS_OF_128_255_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_128_255_bytes_value);
		PACKETS_OF_256_511_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_256_511_bytes_value);
		PACKETS_OF_512_1023_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_512_1023_bytes_value);
		PACKETS_OF_1024_1518_BYTES_TW = (TextView) view
				.findViewById(R.id.packets_of_1024_1518_bytes_value);
		OVERSIZE_PACKETS_TW = (TextView) view
				.findViewById(R.id.oversize_packets_value);
		FRAGMENTS_TW = (TextView) view.findViewById(R.id.fragments_value);
		CRC_ERRORED_PACKETS_TW = (TextView) view
				.findViewById(R.id.crc_errored_packets_value);
		JABBERS_TW = (TextView) view.findViewById(R.id.jabbers_value);
		DROP_EVENTS_TW = (TextView) view.findViewById(R.id.drop_events_value);
	}

	/**
	 * Preconditions: the fragment must have arguments, and they must hold a LanItem under
	 * "port_status". Without arguments, bundle is null and getSerializable throws. A missing key
	 * gives a null lanItem, and the first getter throws. Any other type stored under the key makes
	 * the cast throw a ClassCastException.
	 */
	private void setViewValues() {

		bundle = getArguments();
		lanItem = (LanItem) bundle.getSerializable("port_status");

		// Counters are copied into locals before any view is touched, so all getters run even for
		// values that are then skipped.
		BYTES_SENT_Text = lanItem.getBytesSent();
		BYTES_RECEIVED_Text = lanItem.getBytesReceived();
		PACKETS_SENT_Text = lanItem.getPacketsSent();
		PACKETS_RECEIVED_Text = lanItem.getPacketsReceived();
		UNICAST_PACKETS_SENT_Text = lanItem.getUnicastPacketsSent();
		UNICAST_PACKETS_RECEIVED_Text = lanItem.getUnicastPacketsReceived();
		MULTICAST_PACKETS_SENT_Text = lanItem.getMulticastPacketsSent();
		MULTICAST_PACKETS_RECEIVED_Text = lanItem.getMulticastPacketsReceived();
		BROADCAST_PACKETS_SENT_Text = lanItem.getBroadcastPacketsSent();
		BROADCAST_PACKETS_RECEIVED_Text = lanItem.getBroadcastPacketsReceived();
		// The rows labelled as dropped packets are filled from the discard counters, and the
		// sending-errors row from getErrorsSent; the names differ between LanItem and the layout.
		PACKETS_DROPPED_WHILE_SENDING_Text = lanItem.getDiscardPacketsSent();
		PACKETS_DROPPED_WHILE_RECEIVING_Text = lanItem
				.getDiscardPacketsReceived();
		ERRORS_OCCURRED_WHILE_SENDING_Text = lanItem.getErrorsSent();
		UNKNOWN_PROTOCOL_PACKETS_RECEIVED_Text = lanItem
				.getUnknownProtoPacketsReceived();
		PAUSE_FRAME_SENT_Text = lanItem.getPauseFramesSent();
		PAUSE_FRAME_RECEIVED_Text = lanItem.getPauseFramesReceived();
		UNDERSIZE_PACKETS_Text = lanItem.getUndersizePackets();
		PACKETS_OF_64_BYTES_Text = lanItem.getPackets64Bytes();
		PACKETS_OF_65_127_BYTES_Text = lanItem.getPackets65to127Bytes();
		PACKETS_OF_128_255_BYTES_Text = lanItem.getPackets128to255Bytes();
		PACKETS_OF_256_511_BYTES_Text = lanItem.getPackets256to511Bytes();
		PACKETS_OF_512_1023_BYTES_Text = lanItem.getPackets512to1023Bytes();
		PACKETS_OF_1024_1518_BYTES_Text = lanItem.getPackets1024to1518Bytes();
		OVERSIZE_PACKETS_Text = lanItem.getOversizePackets();
		FRAGMENTS_Text = lanItem.getFragments();
		CRC_ERRORED_PACKETS_Text = lanItem.getCRCErroredPackets();
		JABBERS_Text = lanItem.getJabbers();
		DROP_EVENTS_Text = lanItem.getDropEvents();

		// A value is written only when Utils.isEmpty rejects it. Otherwise the TextView keeps
		// whatever text the layout gave it, so a blank counter leaves the layout's default text
		// rather than clearing the row. For example, if getBytesSent returns "1024", the traffic
		// sent row shows "1024" exactly as given.
		if (!Utils.isEmpty(BYTES_SENT_Text)) {
			BYTES_SENT_TW.setText(BYTES_SENT_Text);
		}
		if (!Utils.isEmpty(BYTES_RECEIVED_Text)) {
			BYTES_RECEIVED_TW.setText(BYTES_RECEIVED_Text);
		}
		if (!Utils.isEmpty(PACKETS_SENT_Text)) {
			PACKETS_SENT_TW.setText(PACKETS_SENT_Text);
		}
		if (!Utils.isEmpty(PACKETS_RECEIVED_Text)) {
			PACKETS_RECEIVED_TW.setText(PACKETS_RECEIVED_Text);
		}
		// The unicast, multicast and broadcast rows follow the same pattern, each sent and
		// received pair checked on its own, so one empty direction does not hide the other.
		if (!Utils.isEmpty(UNICAST_PACKETS_SENT_Text)) {
			UNICAST_PACKETS_SENT_TW.setText(UNICAST_PACKETS_SENT_Text);
		}
		if (!Utils.isEmpty(UNICAST_PACKETS_RECEIVED_Text)) {
			UNICAST_PACKETS_RECEIVED_TW.setText(UNICAST_PACKETS_RECEIVED_Text);
		}
		if (!Utils.isEmpty(MULTICAST_PACKETS_SENT_Text)) {
			MULTICAST_PACKETS_SENT_TW.setText(MULTICAST_PACKETS_SENT_Text);
		}
		if (!Utils.isEmpty(MULTICAST_PACKETS_RECEIVED_Text)) {
			MULTICAST_PACKETS_RECEIVED_TW
					.setText(MULTICAST_PACKETS_RECEIVED_Text);
		}
		if (!Utils.isEmpty(BROADCAST_PACKETS_SENT_Text)) {
			BROADCAST_PACKETS_SENT_TW.setText(BROADCAST_PACKETS_SENT_Text);
		}
		if (!Utils.isEmpty(BROADCAST_PACKETS_RECEIVED_Text)) {
			BROADCAST_PACKETS_RECEIVED_TW
					.setText(BROADCAST_PACKETS_RECEIVED_Text);
		}
		if (!Utils.isEmpty(PACKETS_DROPPED_WHILE_SENDING_Text)) {
			PACKETS_DROPPED_WHILE_SENDING_TW
					.setText(PACKETS_DROPPED_WHILE_SENDING_Text);
		}
		if (!Utils.isEmpty(PACKETS_DROPPED_WHILE_RECEIVING_Text)) {
			PACKETS_DROPPED_WHILE_RECEIVING_TW
					.setText(PACKETS_DROPPED_WHILE_RECEIVING_Text);
		}
		if (!Utils.isEmpty(ERRORS_OCCURRED_WHILE_SENDING_Text)) {
			ERRORS_OCCURRED_WHILE_SENDING_TW
					.setText(ERRORS_OCCURRED_WHILE_SENDING_Text);
		}
		if (!Utils.isEmpty(UNKNOWN_PROTOCOL_PACKETS_RECEIVED_Text)) {
			UNKNOWN_PROTOCOL_PACKETS_RECEIVED_TW
					.setText(UNKNOWN_PROTOCOL_PACKETS_RECEIVED_Text);
		}
		// Pause frame counts are shown as received from the LanItem, with no unit or scaling added
		// here.
		if (!Utils.isEmpty(PAUSE_FRAME_SENT_Text)) {
			PAUSE_FRAME_SENT_TW.setText(PAUSE_FRAME_SENT_Text);
		}
		if (!Utils.isEmpty(PAUSE_FRAME_RECEIVED_Text)) {
			PAUSE_FRAME_RECEIVED_TW.setText(PAUSE_FRAME_RECEIVED_Text);
		}
		if (!Utils.isEmpty(UNDERSIZE_PACKETS_Text)) {
			UNDERSIZE_PACKETS_TW.setText(UNDERSIZE_PACKETS_Text);
		}
		// The size bucket rows are independent strings. No total is computed or checked against
		// the packet counts above, so inconsistent input is displayed unchanged.
		if (!Utils.isEmpty(PACKETS_OF_64_BYTES_Text)) {
			PACKETS_OF_64_BYTES_TW.setText(PACKETS_OF_64_BYTES_Text);
		}
		if (!Utils.isEmpty(PACKETS_OF_65_127_BYTES_Text)) {
			PACKETS_OF_65_127_BYTES_TW.setText(PACKETS_OF_65_127_BYTES_Text);
		}
		if (!Utils.isEmpty(PACKETS_OF_128_255_BYTES_Text)) {
			PACKETS_OF_128_255_BYTES_TW.setText(PACKETS_OF_128_255_BYTES_Text);
		}
		if (!Utils.isEmpty(PACKETS_OF_256_511_BYTES_Text)) {
			PACKETS_OF_256_511_BYTES_TW.setText(PACKETS_OF_256_511_BYTES_Text);
		}
		if (!Utils.isEmpty(PACKETS_OF_512_1023_BYTES_Text)) {
			PACKETS_OF_512_1023_BYTES_TW.setText(PACKETS_OF_512_1023_BYTES_Text);
		}
		if (!Utils.isEmpty(PACKETS_OF_1024_1518_BYTES_Text)) {
			PACKETS_OF_1024_1518_BYTES_TW
					.setText(PACKETS_OF_1024_1518_BYTES_Text);
		}
		// The oversize, fragments, CRC error, jabber and drop-event rows, down to the last check,
		// are filled from their own getters with the same empty check and keep their layout
		// default when skipped.
		if (!Utils.isEmpty(OVERSIZE_PACKETS_Text)) {
			OVERSIZE_PACKETS_TW.setText(OVERSIZE_PACKETS_Text);
		}
		if (!Utils.isEmpty(FRAGMENTS_Text)) {
			FRAGMENTS_TW.setText(FRAGMENTS_Text);
		}
		if (!Utils.isEmpty(CRC_ERRORED_PACKETS_Text)) {
			CRC_ERRORED_PACKETS_TW.setText(CRC_ERRORED_PACKETS_Text);
		}
		if (!Utils.isEmpty(JABBERS_Text)) {
			JABBERS_TW.setText(JABBERS_Text);
		}
		if (!Utils.isEmpty(DROP_EVENTS_Text)) {
			DROP_EVENTS_TW.setText(DROP_EVENTS_Text);
		}

	}

}
