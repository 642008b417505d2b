/*
 * Fetches the device's client list and shows it as a tappable list. onCreateView inflates the
 * layout and sets the header, attaches the item-click handler, then starts LoadView. LoadView
 * reads a JSON array in the background, turns each element into a Clients object, and on the UI
 * thread either binds the list to an adapter or shows a no-connection dialog. clientsList is the
 * shared state: LoadView fills it, onPostExecute checks it for null, and the click handler reads
 * from it when opening ClientsDetailsFragment.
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
import com.drarano.dcc.adapter.ClientsAdapter;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.Clients;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientsFragment extends BaseFragment {

    /**
     * JSON keys read from each array element; the interface value is stored under the key "name".
     */
    private static final String IPADDRESS = "ip";
    private static final String IFACE = "name";
    private static final String MACADDRESS = "mac";
    private static final String FLAGS = "flags";

    private View view;
    private TextView mainHeaderTxt;
    private ListView clientsListView;
    /**
     * Stays null until a response parses as a JSON array, and onPostExecute treats null as
     * failure; once assigned, it keeps whatever was added even if parsing stops partway.
     */
    private ArrayList<Clients> clientsList;
    private String clientsStr;
    /**
     * Reassigned to a fresh instance for every array element, so each list entry is a distinct
     * object.
     */
    Clients clients;
    ClientsDetailsFragment clientsDetailsFragment;
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.statistics_list, container, false);
        mainActivity.mainHeaderTxt.setText(res.getString(R.string.clients));

        // initView must run first, because initListeners attaches the handler to the ListView that
        // initView looks up.
        initView();
        initListeners();
        // Loading is asynchronous, so the view is returned empty and filled in later by
        // onPostExecute.
        new LoadView().execute();
        return view;
    }

    private void initView() {
        clientsListView = (ListView)view.findViewById(R.id.statistics_list);
    }

    private void initListeners() {
        clientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clientsDetailsFragment = new ClientsDetailsFragment();
                bundle = new Bundle();
                // The position indexes clientsList directly, which matches the adapter order
                // because the adapter is built from this same list.
                bundle.putSerializable("clients", clientsList.get(position));
                clientsDetailsFragment.setArguments(bundle);
                mainActivity.pushFragment(clientsDetailsFragment);
            }
        });
    }

    class LoadView extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog loadingProgress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
            loadingProgress.setCancelable(true);
            loadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty response skips parsing, so clientsList keeps its earlier value, which is
            // null on a first load.
            clientsStr = dcc.readFromDaemon(username, password, ipAddress, 187);
            try {
                if(!Utils.isEmpty(clientsStr)) {
                    JSONArray clientsJsonArray = new JSONArray(clientsStr);
                    clientsList = new ArrayList<Clients>();
                    for (int i = 0; i < clientsJsonArray.length(); i++) {
                        clients = new Clients();
                            JSONObject clientsJsonObject = clientsJsonArray.getJSONObject(i);
                            // Each field is read in its own try block, so a missing key leaves
                            // only that field unset and the element is still added; for example,
                            // an element with ip and mac but no flags still becomes a Clients
                            // entry.
                            try {
                                String ipAddress = clientsJsonObject.getString(IPADDRESS);
                                clients.setIpAddress(ipAddress);
                            } catch (JSONException e) {
                            }
                            try {
                                String flags = clientsJsonObject.getString(FLAGS);
                                clients.setFlags(flags);
                            } catch (JSONException e) {
                            }
                            try {
                                String mac = clientsJsonObject.getString(MACADDRESS);
                                clients.setMac(mac);
                            } catch (JSONException e) {
                            }
                            try {
                                String iface = clientsJsonObject.getString(IFACE);
                                clients.setIface(iface);
                            } catch (JSONException e) {
                            }
                        clientsList.add(clients);
                    }
                }
            } catch (JSONException ex) {
                // A response that is not an array leaves clientsList untouched, but a non-object
                // element fails after the list was created, leaving the elements parsed before it.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingProgress.dismiss();
            // A non-null but empty list still shows an empty card; only a missing or unparseable
            // array triggers the dialog.
            if(!Utils.isNull(clientsList)) {
                ClientsAdapter adapter = new ClientsAdapter(mainActivity, R.layout.status_list_item, clientsList);
                clientsListView.setAdapter(adapter);
                ((CardView)view.findViewById(R.id.dhcp_cardview)).setVisibility(View.VISIBLE);
            } else {
                DialogUtils.buildMessageDialogDefault(res.getString(R.string.no_connection_with_device), mainActivity);
            }
        }
    }

}
