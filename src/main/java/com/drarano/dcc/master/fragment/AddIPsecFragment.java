package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;

/**
 * Form for one IPsec entry, split into three cards: general settings, first phase and second
 * phase.
 */
public class AddIPsecFragment extends BaseFragment
{

	/**
	 * Apply and delete are clickable LinearLayouts, and their labels are the separate TextViews
	 * kept in applyBtn_tv and deleteBtn_tv.
	 */
	LinearLayout applyBtn;
	LinearLayout deleteBtn;
	/**
	 * Each *_lay row holds the matching *_sw switch, so the row and the switch can be handled
	 * separately.
	 */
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
	
	/**
	 * Each EditText sits inside the TextInputLayout of the same prefix; errors are set on the
	 * layout, not on the text field.
	 */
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
	/**
	 * Spinners ending in 1 belong to the first-phase card and those ending in 2 to the
	 * second-phase card.
	 */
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

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.add_ipsec_fragment, container, false);

		return view;
	}

	/**
	 * Needs view from onCreateView, and every id must exist in add_ipsec_fragment with the cast
	 * type; a missing id stores null without any error here.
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
		// These ids end in _tv but are cast to EditText, so the layout must declare EditText (or a
		// subclass) for them.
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
