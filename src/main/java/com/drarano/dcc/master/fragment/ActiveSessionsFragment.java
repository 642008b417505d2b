/*
 * Lists the router's active sessions. When the view is made, a background task reads request 180
 * from the daemon and turns the reply into ActiveSession rows. Back on the UI thread, it either
 * shows them in the list with its card or, when no list was built, shows a no-connection dialog.
 * The list field carries the result from one thread to the other. AsyncTask runs onPostExecute
 * after doInBackground, so the list is read only after it has been filled.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.ActiveSessionAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.ActiveSession;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSessionsFragment extends BaseFragment
{

	private View view;
	private ListView listView;
	private ArrayList<ActiveSession> activesessionsList;

	private static final String SOURCE_IP = "source_ip";
	private static final String SOURCE_PORT = "source_port";
	private static final String DESTINATION_IP = "dest_ip";
	private static final String DESTINATION_PORT = "dest_port";

	private static final String PROTOCOL = "protocols";

	private TextView sourceIpTW;
	private TextView sourcePortTW;
	private TextView destinationIPTW;
	private TextView destinationPotrTW;

	private TextView protocolTW;

	private String sourceIpText;
	private String sourcePortText;
	private String destinationIpText;
	private String protocolText;
	private String destinationPortText;

	private TextView mainHeaderTxt;

	ActiveSession activeSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.statistics_list, container, false);
		mainActivity.mainHeaderTxt.setText(res
				.getString(R.string.active_sessions));
		initView();
		// Started after initView so the list view exists when onPostExecute sets its adapter.
		new LoadView().execute();
		return view;
	}

	private void initView()
	{
		listView = (ListView) view.findViewById(R.id.statistics_list);
	}

	class LoadView extends AsyncTask<Void, Void, Void>
	{

		private CustomProgressDialog loadingProgress = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loadingProgress = new CustomProgressDialog(mainActivity,
					res.getString(R.string.loading));
			// The user may cancel the loading dialog; the task keeps running and still dismisses
			// it in onPostExecute.
			loadingProgress.setCancelable(true);
			loadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			// /////////////////////// ACTIVE SESSIONS /////////////////////
			String activeSessionsStr = dcc.readFromDaemon(username, password,
					ipAddress, 180);

			try
			{
				// The reply must be a JSON array with one object per source host. If it is not, an
				// empty reply included, the exception comes before the list is assigned, so the
				// list stays null on a first run and the dialog shows.
				JSONArray activeSessionsJsonArray = new JSONArray(
						activeSessionsStr);

				activesessionsList = new ArrayList<ActiveSession>();

				for (int i = 0; i < activeSessionsJsonArray.length(); i++)
				{
					JSONObject activeSessionJsonObject = activeSessionsJsonArray
							.getJSONObject(i);

					// A host without a protocols object is skipped rather than ending the whole
					// parse.
					JSONObject activeSessionObj = null;
					try
					{
						activeSessionObj = activeSessionJsonObject
								.getJSONObject(PROTOCOL);
					}

					catch (JSONException jsException)
					{
						// do nothing
					}

					if (activeSessionObj == null)
					{
						continue;
					}

					// Each key of protocols names a protocol and maps to an array of sessions; one
					// row is made per session, with the key as its type.
					Iterator<String> keys = activeSessionObj.keys();
					while (keys.hasNext())
					{
						String key = keys.next();

						JSONArray protocolsArray = activeSessionObj
								.getJSONArray(key);
						for (int j = 0; j < protocolsArray.length(); j++)
						{
							JSONObject activeSessionObject = (JSONObject) protocolsArray
									.get(j);
							ActiveSession activeSession = new ActiveSession();
							// The source IP is read from the host object, while ports and
							// destination IP come from the session object; a missing field throws
							// and ends the parse, keeping the rows added so far.
							activeSession.setSourceIp(activeSessionJsonObject
									.getString(SOURCE_IP));
							activeSession.setSourcePort(activeSessionObject
									.getString(SOURCE_PORT));
							activeSession.setDestinationIp(activeSessionObject
									.getString(DESTINATION_IP));
							activeSession.setDestinationPort(activeSessionObject
									.getString(DESTINATION_PORT));
							activeSession.setProtocolType(key);

							activesessionsList.add(activeSession);
						}
					}
				}
			}

			catch (JSONException jsException)
			{

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			loadingProgress.dismiss();

			// A list cut short by a parse error after the array was read reaches this test as it
			// stands.
			if (!Utils.isNull(activesessionsList))
			{
				ActiveSessionAdapter adapter = new ActiveSessionAdapter(
						mainActivity,
						R.layout.status_clients_and_sessions_list_item,
						activesessionsList);
				listView.setAdapter(adapter);

				CardView dhcpCardView = (CardView) view
						.findViewById(R.id.dhcp_cardview);
				dhcpCardView.setVisibility(View.VISIBLE);
			}

			else
			{
				DialogUtils.buildMessageDialogDefault(
						res.getString(R.string.no_connection_with_device),
						mainActivity);
			}
		}
	}

}
