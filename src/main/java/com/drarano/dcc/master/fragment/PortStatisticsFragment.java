/*
 * Fetches per-port traffic counters from the device daemon on a background thread, turns each
 * entry of the JSON reply into a LanItem and lists them, and opens a details fragment for the row
 * the user taps. onCreateView inflates the layout, binds the list and its click listener, then
 * starts LoadView. LoadView's doInBackground fills the shared lanItemsList field, and
 * onPostExecute, back on the UI thread, either attaches an adapter built from that list or shows a
 * no-connection dialog. The click listener reads lanItemsList by row position, so it depends on
 * the adapter having been built from that same list.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.PortStatusAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.LanItem;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PortStatisticsFragment extends BaseFragment {
    /**
     * Contants
     */
    private static final String IS_WAN = "is_wan";
    /**
     * JSON key names looked up in each port object of the daemon reply; each must match the
     * daemon's key exactly, because a mismatched key throws inside its own try block and just
     * leaves that LanItem field unset, with no error shown.
     */
    private static final String ALIAS = "alias";
    private static final String STATUS = "status";
    private static final String BYTES_SENT = "BytesSent";
    private static final String BYTES_RECEIVED = "BytesReceived";
    private static final String PACKETS_SENT = "PacketsSent";
    private static final String PACKETS_RECEIVED = "PacketsReceived";
    private static final String UNICAST_PACKETS_SENT = "UnicastPacketsSent";
    private static final String UNICAST_PACKETS_RECEIVED = "UnicastPacketsReceived";
    private static final String MULTICAST_PACKETS_SENT = "MulticastPacketsSent";
    private static final String MULTICAST_PACKETS_RECEIVED = "MulticastPacketsReceived";
    private static final String BROADCAST_PACKETS_SENT = "BroadcastPacketsSent";
    private static final String BROADCAST_PACKETS_RECEIVED = "BroadcastPacketsReceived";
    private static final String PACKETS_DROPPED_WHILE_SENDING = "DiscardPacketsSent";
    private static final String PACKETS_DROPPED_WHILE_RECEIVING = "DiscardPacketsReceived";
    private static final String ERRORS_OCCURRED_WHILE_SENDING = "ErrorsSent";
    private static final String UNKNOWN_PROTOCOL_PACKETS_RECEIVED = "UnknownProtoPacketsReceived";
    private static final String PAUSE_FRAME_SENT = "PauseFramesSent";
    private static final String PAUSE_FRAME_RECEIVED = "PauseFramesReceived";
    private static final String UNDERSIZE_PACKETS = "UndersizePackets";
    private static final String PACKETS_OF_64_BYTES = "Packets64Bytes";
    private static final String PACKETS_OF_65_127_BYTES = "Packets65to127Bytes";
    private static final String PACKETS_OF_128_255_BYTES = "Packets128to255Bytes";
    private static final String PACKETS_OF_256_511_BYTES = "Packets256to511Bytes";
    private static final String PACKETS_OF_512_1023_BYTES = "Packets512to1023Bytes";
    private static final String PACKETS_OF_1024_1518_BYTES = "Packets1024to1518Bytes";
    private static final String OVERSIZE_PACKETS = "OversizePackets";
    private static final String FRAGMENTS = "Fragments";
    private static final String CRC_ERRORED_PACKETS = "CRCErroredPackets";
    private static final String JABBERS = "Jabbers";
    private static final String DROP_EVENTS = "DropEvents";

    /**
     * Replaced with a fresh instance on every tap, so no details fragment is reused between rows.
     */
    private PortStatisticsDetailsFragment portStatusdetailsFragment;
    private TextView mainHeaderTxt;
    private ListView lanItemsListView;
    /**
     * Written on the background thread in doInBackground, then read in onPostExecute and in the
     * click listener; row positions map one to one onto its indices because the adapter is built
     * from this list.
     */
    private ArrayList<LanItem> lanItemsList;
    private Bundle bundle;
    /**
     * Raw reply text from the daemon, fed straight to the JSONObject constructor; a reply that is
     * not a JSON object makes that constructor throw.
     */
    private String portsStr;
    /**
     * Root of the inflated layout, kept so initView and onPostExecute can look up child views
     * after onCreateView has returned it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.statistics_list, container, false);
        // The shared activity header is set each time this view is created, so it shows this
        // screen's title again when the user comes back to it.
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.port_statistics));
        // initView must run before initListeners and before the task starts, since both use
        // lanItemsListView and would hit a null field otherwise.
        initView();
        initListeners();
        // Started on every view creation, so coming back to this screen reloads the statistics
        // from the daemon.
        new PortStatisticsFragment.LoadView().execute();
        return view;
    }

    private void initView() {
        lanItemsListView = (ListView) view.findViewById(R.id.statistics_list);
    }

    private void initListeners() {
        // The listener is set before any adapter exists; it only fires once onPostExecute has
        // attached one, by which time lanItemsList holds the rows.
        lanItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                portStatusdetailsFragment = new PortStatisticsDetailsFragment();
                bundle = new Bundle();
                // The tapped LanItem travels under the key "port_status"; the cast means LanItem
                // must be Serializable, or this throws a ClassCastException at tap time.
                bundle.putSerializable("port_status", (Serializable) lanItemsList.get(position));
                portStatusdetailsFragment.setArguments(bundle);
                mainActivity.pushFragment(portStatusdetailsFragment);
            }
        });

    }

    /**
     * Takes no input, reports no progress and returns nothing; it hands its result back only
     * through the outer fragment's lanItemsList field.
     */
    class LoadView extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute because that runs on the UI thread, synchronously inside
            // execute(), before the background work begins.
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            // Cancelable lets the user close the dialog with Back, but the task keeps running and
            // onPostExecute still calls dismiss on it.
            loadingProgress.setCancelable(true);
            loadingProgress.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // 129 is the daemon request code for the port statistics
            portsStr = dcc.readFromDaemon(username, password, ipAddress, 129);
            try {
                // The list is made only once the reply parses, so an empty reply leaves it null and
                // onPostExecute shows the no-connection dialog.
                JSONObject lansObj = new JSONObject(portsStr);
                lanItemsList = new ArrayList<LanItem>();

                // Each top-level key names one port and its value must itself be an object; if any
                // value is not an object, getJSONObject throws, the outer catch ends the loop, and
                // the list keeps only the ports added before that key.
                Iterator<String> keys = lansObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject object = lansObj.getJSONObject(key);
                    LanItem lan = new LanItem();


                    // Every field is read in its own try block, so one missing or wrongly typed
                    // key skips only its setter; for example, an object with an alias but no
                    // status still gets its alias and every counter that is present.
                    try {
                        String alias = object.getString(ALIAS);
                        lan.setAlias(alias);
                    } catch (JSONException e) {
                    }
                    try {
                        // getBoolean accepts a JSON boolean or the strings "true" or "false" in
                        // any case; any other value throws and leaves the status unset.
                        boolean status = object.getBoolean(STATUS);
                        lan.setStatus(status);
                    } catch (JSONException e) {
                    }

                    try {
                        // Counters are kept as text; getString turns a numeric value such as 1024
                        // into "1024", so nothing here does arithmetic on them.
                        String bytesSent = object.getString(BYTES_SENT);
                        lan.setBytesSent(bytesSent);
                    } catch (JSONException e) {
                    }

                    try {
                        String bytesReceived = object.getString(BYTES_RECEIVED);
                        lan.setBytesReceived(bytesReceived);
                    } catch (JSONException e) {
                    }

                    try {
                        String packetsSent = object.getString(PACKETS_SENT);
                        lan.setPacketsSent(packetsSent);
                    } catch (JSONException e) {
                    }

                    try {
                        String packetsReceived = object.getString(PACKETS_RECEIVED);
                        lan.setPacketsReceived(packetsReceived);
                    } catch (JSONException e) {
                    }

                    try {
                        String unicastPacketsSent = object.getString(UNICAST_PACKETS_SENT);
                        lan.setUnicastPacketsSent(unicastPacketsSent);
                    } catch (JSONException e) {
                    }

                    try {
                        String unicastPacketsReceived = object.getString(UNICAST_PACKETS_RECEIVED);
                        lan.setUnicastPacketsReceived(unicastPacketsReceived);
                    } catch (JSONException e) {
                    }

                    try {
                        String multicastpacketsSent = object.getString(MULTICAST_PACKETS_SENT);
                        lan.setMulticastPacketsSent(multicastpacketsSent);
                    } catch (JSONException e) {
                    }
                    try {
                        String multicastpacketsreceived = object.getString(MULTICAST_PACKETS_RECEIVED);
                        lan.setMulticastPacketsReceived(multicastpacketsreceived);
                    } catch (JSONException e) {
                    }
                    try {
                        String broadcastPacketsSent = object.getString(BROADCAST_PACKETS_SENT);
                        lan.setBroadcastPacketsSent(broadcastPacketsSent);
                    } catch (JSONException e) {
                    }
                    try {
                        String broadcastpacketsReceived = object.getString(BROADCAST_PACKETS_RECEIVED);
                        lan.setBroadcastPacketsReceived(broadcastpacketsReceived);
                    } catch (JSONException e) {
                    }
                    try {
                        String packetsDroppedWhileSending = object.getString(PACKETS_DROPPED_WHILE_SENDING);
                        lan.setDiscardPacketsSent(packetsDroppedWhileSending);
                    } catch (JSONException e) {
                    }
                    try {
                        String packetsDroppedWhileReceiving = object.getString(PACKETS_DROPPED_WHILE_RECEIVING);
                        lan.setDiscardPacketsReceived(packetsDroppedWhileReceiving);
                    } catch (JSONException e) {
                    }
                    try {
                        String errorsOccurredWhileSending = object.getString(ERRORS_OCCURRED_WHILE_SENDING);
                        lan.setErrorsSent(errorsOccurredWhileSending);
                    } catch (JSONException e) {
                    }
                    try {
                        String unknownProtocolsReceived = object.getString(UNKNOWN_PROTOCOL_PACKETS_RECEIVED);
                        lan.setUnknownProtoPacketsReceived(unknownProtocolsReceived);
                    } catch (JSONException e) {
                    }
                    try {
                        String pauseFrameSent = object.getString(PAUSE_FRAME_SENT);
                        lan.setPauseFramesSent(pauseFrameSent);
                    } catch (JSONException e) {
                    }
                    try {
                        String pauseFrameReceived = object.getString(PAUSE_FRAME_RECEIVED);
                        lan.setPauseFramesReceived(pauseFrameReceived);
                    } catch (JSONException e) {
                    }

                    // The size-bucket counters that follow are copied the same way as the ones
                    // above, one key to one setter.
                    try {
                        String undersizePackets = object.getString(UNDERSIZE_PACKETS);
                        lan.setUndersizePackets(undersizePackets);
                    } catch (JSONException e) {
                    }
                    try {
                        String packetsOf64Bytes = object.getString(PACKETS_OF_64_BYTES);
                        lan.setPackets64Bytes(packetsOf64Bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String packets65_127bytes = object.getString(PACKETS_OF_65_127_BYTES);
                        lan.setPackets65to127Bytes(packets65_127bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String packets128_255bytes = object.getString(PACKETS_OF_128_255_BYTES);
                        lan.setPackets128to255Bytes(packets128_255bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String packets256_511bytes = object.getString(PACKETS_OF_256_511_BYTES);
                        lan.setPackets256to511Bytes(packets256_511bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String packets512_1023bytes = object.getString(PACKETS_OF_512_1023_BYTES);
                        lan.setPackets512to1023Bytes(packets512_1023bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String packets1024_1518bytes = object.getString(PACKETS_OF_1024_1518_BYTES);
                        lan.setPackets1024to1518Bytes(packets1024_1518bytes);
                    } catch (JSONException e) {
                    }
                    try {
                        String oversizePackets = object.getString(OVERSIZE_PACKETS);
                        lan.setOversizePackets(oversizePackets);
                    } catch (JSONException e) {
                    }
                    try {
                        String fragments = object.getString(FRAGMENTS);
                        lan.setFragments(fragments);
                    } catch (JSONException e) {
                    }
                    try {
                        String crcErroredPackets = object.getString(CRC_ERRORED_PACKETS);
                        lan.setCRCErroredPackets(crcErroredPackets);
                    } catch (JSONException e) {
                    }
                    try {
                        String jabbers = object.getString(JABBERS);
                        lan.setJabbers(jabbers);
                    } catch (JSONException e) {
                    }
                    try {
                        String dropEvents = object.getString(DROP_EVENTS);
                        lan.setDropEvents(dropEvents);
                    } catch (JSONException e) {
                    }

                    // Every port object is added even when none of its fields could be read, so
                    // the list has one row per top-level key that was processed.
                    lanItemsList.add(lan);

                }

            } catch (JSONException e) {
            }
            // Nothing is returned because the outcome is signalled only through whether
            // lanItemsList was built.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before the branch, so the loading dialog closes on both the success and
            // the failure path.
            loadingProgress.dismiss();
            // A reply that parsed as an object produces a list here, even if some ports were
            // skipped or some fields left unset.
            if (!Utils.isNull(lanItemsList)) {
                PortStatusAdapter adapter = new PortStatusAdapter(mainActivity, R.layout.status_list_item, lanItemsList);
                // The card holding the list is made visible only on this success path.
                lanItemsListView.setAdapter(adapter);
                ((CardView) view.findViewById(R.id.dhcp_cardview)).setVisibility(View.VISIBLE);
            } else {

                // On this path no adapter is set, so the list stays empty and its click listener
                // never fires.
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);

            }
        }
    }

}
