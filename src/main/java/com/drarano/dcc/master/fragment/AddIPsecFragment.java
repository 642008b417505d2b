/*
 * Edits or creates one IPsec tunnel and sends it to the router. onCreateView takes the tunnel and
 * interface names from its fields or, after recreation, from the arguments. It then finds the
 * views, fills them and hooks the two buttons. Apply checks the required fields, builds the tunnel
 * JSON from the spinners, switches and texts, and hands it to Saving; delete hands Saving an empty
 * body. Saving writes or deletes in the background, then leaves the screen.
 */
package com.drarano.dcc.master.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.data.IPsecData;
import com.drarano.dcc.data.IPsecNets;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for one IPsec entry, split into three cards: general settings, first phase and second
 * phase. It writes the tunnel in the shape IPSecParser reads (request 192): a new one at position
 * -1, the router's first tunnel at position 0; delete removes that one.
 */
public class AddIPsecFragment extends BaseFragment
{

	LinearLayout applyBtn;
	LinearLayout deleteBtn;
	LinearLayout dynamicIpsec_lay;
	LinearLayout enableDpd_lay;
	LinearLayout allowTraffic_lay;
	LinearLayout enablePfs_lay;
	
	private View view;
	TextView applyBtn_tv;
	TextView deleteBtn_tv;
	CardView settings_cardView;
	CardView firstPhase_cardView;
	CardView secondPhase_cardView;
	
	EditText remoteHost_et;
	EditText identifierValue_et;
	EditText preSharedKey_et;
	EditText dpdDelay_et;
	EditText maxNumbfail_et;
	EditText ipSecSa_et;
	EditText ikeSa_et;
	EditText tcpMssValue_et;
	
	TextInputLayout remoteHost_til;
	TextInputLayout identifierValue_til;
	TextInputLayout preSharedKey_til;
	TextInputLayout dpdDelay_til;
	TextInputLayout maxNumbfail_til;
	TextInputLayout ipSecSa_til;
	TextInputLayout ikeSa_til;
	TextInputLayout tcpMssValue_til;
	
	Spinner identifier_spin;
	Spinner interface_spin;
	Spinner natTraversal_spin;
	Spinner exchangeMode_spin;
	Spinner tcpMss_spin;
	Spinner encryptAlg_spin1;
	Spinner hashing_spin1;
	Spinner dhGroup_spin1;
	Spinner encryptAlg_spin2;
	Spinner hashing_spin2;
	Spinner dhGroup_spin2;
	
	SwitchCompat dynamicipsec_sw;
	SwitchCompat enableDpd_sw;
	SwitchCompat allowTraffic_sw;
	SwitchCompat enablePfs_sw;

	/** The values each spinner offers, as the router names them; my_ident and tcpmss are positions. */
	static final String[] IDENTIFIERS = {"address", "fqdn", "user_fqdn"};
	static final String[] NAT_TRAVERSALS = {"on", "off", "force"};
	static final String[] EXCHANGE_MODES = {"main", "aggressive"};
	static final String[] HASHES = {"md5", "sha1", "sha256"};
	static final String[] DH_GROUPS = {"1", "2", "5", "14"};
	static final String[] ENCRYPTIONS = {"des", "3des", "aes128", "aes192", "aes256"};
	/**
	 * Offered by the phase-two hash spinner; phase one uses HASHES instead.
	 */
	static final String[] AUTH_ALGS = {"hmac_md5", "hmac_sha1", "hmac_sha256"};

	/** The tunnel being changed, or null for a new one. */
	IPsecData iPsecData;
	/**
	 * Held as a copy so that setSpinner, which may append the router's interface, does not change
	 * the caller's list. It is null on an instance made by the empty constructor until
	 * onCreateView fills it.
	 */
	List<String> ifaces;

	/** The system uses this constructor when it makes the screen again; the tunnel and interfaces are in the arguments. */
	public AddIPsecFragment() {
	}

	public AddIPsecFragment(IPsecData iPsecData, List<String> ifaces) {
		this.iPsecData = iPsecData;
		this.ifaces = new ArrayList<>(ifaces);
		// The same values go into the arguments so that a recreated screen, whose fields start
		// empty, can read them back.
		Bundle args = new Bundle();
		args.putSerializable("ipsec_data", iPsecData);
		args.putStringArrayList("ifaces", new ArrayList<>(ifaces));
		setArguments(args);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// ifaces, not iPsecData, marks a recreated instance, because iPsecData is null for a new
		// tunnel as well.
		if (ifaces == null) {
			iPsecData = (IPsecData) getArguments().getSerializable("ipsec_data");
			ifaces = getArguments().getStringArrayList("ifaces");
		}
		view = inflater.inflate(R.layout.add_ipsec_fragment, container, false);
		// initView must come first: setView and initListeners use the views it looks up.
		initView();
		setView();
		initListeners();

		return view;
	}

	/** Fills the spinners, and the fields from the tunnel when one is changed. */
	private void setView() {
		// A blank IPsecData lets the spinner calls below run the same way for a new tunnel; where
		// its getters give null, setSpinner picks nothing and the spinner stays on its first item.
		IPsecData data = iPsecData != null ? iPsecData : new IPsecData();
		setSpinner(interface_spin, ifaces, data.getIface());
		// The identifier and TCP MSS spinners get no value here because the router stores them as
		// positions, which are set below with setSelection.
		setSpinner(identifier_spin, new ArrayList<>(Arrays.asList(IDENTIFIERS)), null);
		setSpinner(natTraversal_spin, new ArrayList<>(Arrays.asList(NAT_TRAVERSALS)), data.getNat_t());
		// The order matters: position 2 is manual, which getTunnelJson tests before requiring an
		// MSS value.
		setSpinner(tcpMss_spin, new ArrayList<>(Arrays.asList(res.getString(R.string.disabled),
				res.getString(R.string.auto), res.getString(R.string.manual))), null);
		setSpinner(exchangeMode_spin, new ArrayList<>(Arrays.asList(EXCHANGE_MODES)), data.getExchange_mode());
		setSpinner(hashing_spin1, new ArrayList<>(Arrays.asList(HASHES)), data.getHash());
		setSpinner(dhGroup_spin1, new ArrayList<>(Arrays.asList(DH_GROUPS)), data.getDhgroup());
		setSpinner(encryptAlg_spin2, new ArrayList<>(Arrays.asList(ENCRYPTIONS)), data.getAlg_ph2());
		setSpinner(hashing_spin2, new ArrayList<>(Arrays.asList(AUTH_ALGS)), data.getAuth_alg());
		setSpinner(dhGroup_spin2, new ArrayList<>(Arrays.asList(DH_GROUPS)), data.getPfsgroup());
		if (iPsecData == null) {
			// A new tunnel: empty fields, nothing to delete.
			deleteBtn.setVisibility(View.INVISIBLE);
			return;
		}
		identifier_spin.setSelection(data.getMy_ident());
		tcpMss_spin.setSelection(data.getTcpmss());
		dynamicipsec_sw.setChecked(data.isAnonymous());
		remoteHost_et.setText(data.getPeer());
		identifierValue_et.setText(data.getMy_ident_value());
		preSharedKey_et.setText(data.getKey());
		// DPD is on while the router holds a delay.
		enableDpd_sw.setChecked(data.getDpd_delay() > 0);
		// The delay text is written even when it is 0 and DPD shows as off.
		dpdDelay_et.setText(String.valueOf(data.getDpd_delay()));
		maxNumbfail_et.setText(String.valueOf(data.getDpd_maxfail()));
		allowTraffic_sw.setChecked(data.isAlg());
		tcpMssValue_et.setText(String.valueOf(data.getTcpmss_value()));
		ikeSa_et.setText(String.valueOf(data.getRemote_lifetime()));
		enablePfs_sw.setChecked(data.isEnable_pfs());
		ipSecSa_et.setText(data.getSainfo_lifetime());
	}

	/** A value the list lacks is added, so that the router's value is kept. */
	private void setSpinner(Spinner spinner, List<String> items, String value) {
		// Example: the router's interface is ppp1 and the list is [eth0, eth1]; ppp1 is appended,
		// giving three items, and indexOf then selects position 2. The list passed in is changed,
		// so callers give a fresh or copied list.
		if (value != null && !items.contains(value)) {
			items.add(value);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_select_branch);
		spinner.setAdapter(adapter);
		if (value != null) {
			spinner.setSelection(items.indexOf(value));
		}
	}

	private void initListeners() {
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null means a required field was empty or the JSON failed; nothing is sent and
				// the screen stays.
				String tunnel = getTunnelJson();
				if (tunnel != null) {
					new Saving(tunnel, false).execute();
				}
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body carries no data; the position that Saving passes picks what is removed.
				new Saving("{}", true).execute();
			}
		});
	}

	/**
	 * The remote host (unless dynamic), the key, the lifetimes, the DPD values while DPD is on and
	 * the MSS value when set by hand are required; null if one is empty.
	 */
	private String getTunnelJson() {
		// Single & keeps every call running, so each empty field gets its error mark in one tap;
		// && would stop at the first one.
		boolean filled = filled(preSharedKey_et, preSharedKey_til) & filled(ikeSa_et, ikeSa_til)
				& filled(ipSecSa_et, ipSecSa_til);
		if (!dynamicipsec_sw.isChecked()) {
			// Compound &= also evaluates its right side every time, so these checks mark their
			// fields even after an earlier failure.
			filled &= filled(remoteHost_et, remoteHost_til);
		}
		if (enableDpd_sw.isChecked()) {
			filled &= filled(dpdDelay_et, dpdDelay_til) & filled(maxNumbfail_et, maxNumbfail_til);
		}
		if (tcpMss_spin.getSelectedItemPosition() == 2) {
			filled &= filled(tcpMssValue_et, tcpMssValue_til);
		}
		if (!filled) {
			return null;
		}
		try {
			JSONObject tunnel = new JSONObject();
			// The peer is sent even when dynamic IPsec is on and the field was not required, so it
			// may be empty.
			tunnel.put("peer", remoteHost_et.getText().toString());
			// my_ident and tcpmss go as positions, the form setView reads back.
			tunnel.put("my_ident", identifier_spin.getSelectedItemPosition());
			tunnel.put("my_ident_value", identifierValue_et.getText().toString());
			tunnel.put("key", preSharedKey_et.getText().toString());
			tunnel.put("iface", interface_spin.getSelectedItem());
			tunnel.put("nat_t", natTraversal_spin.getSelectedItem());
			tunnel.put("exchange_mode", exchangeMode_spin.getSelectedItem());
			// 0 turns DPD off, matching setView, which shows DPD on only for a delay above 0;
			// dpd_maxfail is sent in either case.
			tunnel.put("dpd_delay", enableDpd_sw.isChecked() ? number(dpdDelay_et) : 0);
			tunnel.put("dpd_maxfail", number(maxNumbfail_et));
			tunnel.put("tcpmss", tcpMss_spin.getSelectedItemPosition());
			// Sent in every MSS mode; an empty field gives 0.
			tunnel.put("tcpmss_value", number(tcpMssValue_et));
			tunnel.put("anonymous", dynamicipsec_sw.isChecked());
			tunnel.put("alg", allowTraffic_sw.isChecked());
			tunnel.put("hash", hashing_spin1.getSelectedItem());
			tunnel.put("dhgroup", dhGroup_spin1.getSelectedItem());
			tunnel.put("remote_lifetime", number(ikeSa_et));
			tunnel.put("alg_ph2", encryptAlg_spin2.getSelectedItem());
			tunnel.put("auth_alg", hashing_spin2.getSelectedItem());
			tunnel.put("enable_pfs", enablePfs_sw.isChecked());
			tunnel.put("pfsgroup", dhGroup_spin2.getSelectedItem());
			// The IPsec SA lifetime goes as text while the IKE lifetime goes as a number, matching
			// the types setView reads.
			tunnel.put("sainfo_lifetime", ipSecSa_et.getText().toString());
			// The form has no fields for the networks: a changed tunnel keeps its own.
			JSONArray nets = new JSONArray();
			if (iPsecData != null && iPsecData.getiPsecNets() != null) {
				for (IPsecNets net : iPsecData.getiPsecNets()) {
					// Each network becomes an object with source and dest; a new tunnel sends an
					// empty array.
					nets.put(new JSONObject().put("source", net.getSource()).put("dest", net.getDest()));
				}
			}
			tunnel.put("nets", nets);
			return tunnel.toString();
		} catch (JSONException e) {
			// A failed put drops the whole tunnel rather than sending part of it.
			return null;
		}
	}

	private boolean filled(EditText editText, TextInputLayout til) {
		if (Utils.isEmpty(editText.getText().toString())) {
			til.setError(res.getString(R.string.error_message_required_field));
			til.setErrorEnabled(true);
			return false;
		}
		// Clearing the error when the field is filled removes a mark left by an earlier failed
		// tap.
		til.setErrorEnabled(false);
		return true;
	}

	/** The number in a field (its input type takes digits only); 0 when empty. */
	private static int number(EditText editText) {
		String text = editText.getText().toString();
		// Empty counts as 0 so that optional fields, such as the DPD values while DPD is off, can
		// still be read.
		return Utils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}

	/**
	 * Writes the tunnel (or deletes the router's first one), saves, and goes back to the list.
	 */
	private class Saving extends AsyncTask<Void, Void, Void> {
		private CustomDotsDialog progress;
		String tunnel;
		boolean delete;

		Saving(String tunnel, boolean delete) {
			this.tunnel = tunnel;
			this.delete = delete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new CustomDotsDialog(mainActivity, res.getString(delete ? R.string.removing : R.string.saving), R.drawable.router);
			// Not cancelable, so the dialog cannot be dismissed while the write runs.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (delete) {
				// The tunnel string here is the empty object from the delete button.
				dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 192, tunnel, 0);
			} else {
				dcc.writeToDaemonExWithPos(username, password, ipAddress, 192, tunnel, iPsecData == null ? -1 : 0);
			}
			// Runs after the write or delete returns, on the same background thread, with the same
			// argument the bandwidth screen uses after its write.
			dcc.CallRPCSimple(20);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progress.dismiss();
			// Leaves the form once the background calls return, whatever they reported.
			mainActivity.popFragment();
		}
	}

	/**
	 * Looks up every view by id in the inflated layout; the fields stay null if it is skipped, so
	 * it must run before setView.
	 */
	public void initView(){
		
		settings_cardView = (CardView) view.findViewById(R.id.ipsec_settings_cardview);
		firstPhase_cardView = (CardView) view.findViewById(R.id.ipsec_first_phase_cardview);
		secondPhase_cardView = (CardView) view.findViewById(R.id.ipsec_second_phase_cardview);
		
		dynamicIpsec_lay = (LinearLayout) view.findViewById(R.id.ipsec_dynamic_ipsec_lay);
		enableDpd_lay = (LinearLayout) view.findViewById(R.id.ipsec_enable_dpd_lay );
		allowTraffic_lay = (LinearLayout) view.findViewById(R.id.ipsec_allow_traffic_lay );
		enablePfs_lay = (LinearLayout) view.findViewById(R.id.ipsec_enable_pfs_lay );
		
		deleteBtn = (LinearLayout) view.findViewById(R.id.ipsec_delete_button );
		applyBtn = (LinearLayout) view.findViewById(R.id.ipsec_apply_button );
		
		dynamicipsec_sw = (SwitchCompat) view.findViewById(R.id.ipsec_dynamic_ipsec_sw );
		enableDpd_sw= (SwitchCompat) view.findViewById(R.id.ipsec_enable_dpd_sw);
		allowTraffic_sw = (SwitchCompat) view.findViewById(R.id.ipsec_allow_traffic_sw );
		enablePfs_sw = (SwitchCompat) view.findViewById(R.id.ipsec_enable_pfs_sw );
		
		remoteHost_til = (TextInputLayout) view.findViewById(R.id.ipsec_remote_host_til);
		identifierValue_til = (TextInputLayout) view.findViewById(R.id.ipsec_identifier_value_til);
		preSharedKey_til = (TextInputLayout) view.findViewById(R.id.ipsec_pre_shared_key_til);
		dpdDelay_til = (TextInputLayout) view.findViewById(R.id.ipsec_dpd_delay_til);
		maxNumbfail_til = (TextInputLayout) view.findViewById(R.id.ipsec_max_numb_fail_til);
		tcpMssValue_til = (TextInputLayout) view.findViewById(R.id.ipsec_tcp_mss_value_til);
		ikeSa_til = (TextInputLayout) view.findViewById(R.id.ipsec_ike_sa_til);
		ipSecSa_til = (TextInputLayout) view.findViewById(R.id.ipsec_sa_til);
		
		remoteHost_et = (EditText) view.findViewById(R.id.ipsec_remote_host_et);
		identifierValue_et = (EditText) view.findViewById(R.id.ipsec_identifier_value_et);
		preSharedKey_et = (EditText) view.findViewById(R.id.ipsec_pre_shared_key_et);
		dpdDelay_et = (EditText) view.findViewById(R.id.ipsec_dpd_delay_et);
		maxNumbfail_et = (EditText) view.findViewById(R.id.ipsec_max_numb_fail_et);
		tcpMssValue_et = (EditText) view.findViewById(R.id.ipsec_tcp_mss_value_et);
		ikeSa_et= (EditText) view.findViewById(R.id.ipsec_ike_sa_tv);
		ipSecSa_et= (EditText) view.findViewById(R.id.ipsec_sa_tv);
		
		identifier_spin = (Spinner) view.findViewById(R.id.ipsec_identifier_spin);
		interface_spin = (Spinner) view.findViewById(R.id.ipsec_interface_spin);
		natTraversal_spin = (Spinner) view.findViewById(R.id.ipsec_nat_traversal_spin);
		exchangeMode_spin = (Spinner) view.findViewById(R.id.ipsec_exchange_mode_spin);
		tcpMss_spin = (Spinner) view.findViewById(R.id.ipsec_tcp_mss_spin);
		encryptAlg_spin1 = (Spinner) view.findViewById(R.id.ipsec_encryption_algorithm_spin);
		hashing_spin1 = (Spinner) view.findViewById(R.id.ipsec_hashing_spin);
		dhGroup_spin1 = (Spinner) view.findViewById(R.id.ipsec_dhgroup_spin);
		encryptAlg_spin2 = (Spinner) view.findViewById(R.id.ipsec_encryption_algorithm_spin_2);
		hashing_spin2 = (Spinner) view.findViewById(R.id.ipsec_hashing_spin_2);
		dhGroup_spin2 = (Spinner) view.findViewById(R.id.ipsec_dhgroup_spin_2);
		
		deleteBtn_tv = (TextView) view.findViewById(R.id.ipsec_delete_btn_txt);
		applyBtn_tv = (TextView) view.findViewById(R.id.ipsec_apply_btn_txt);
		
	}
	
}
