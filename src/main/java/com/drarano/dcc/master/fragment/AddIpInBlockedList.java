/*
 * Builds a form for one IP filter rule: protocol, allow or deny action, on/off status, IP version,
 * source and destination addresses each with an optional second address, and ports. The form
 * either creates a rule or edits currIPObj. onCreateView restores the constructor data from the
 * arguments and starts LoadView, which binds the views on the UI thread, builds the spinner lists
 * and reads neighbour addresses through dcc in the background, then wires listeners and fills the
 * form. The save button runs getIpInfoObjForSaving, which shows a toast and returns null at the
 * first problem, or returns the text from InitIpFilters.init that Saving writes through dcc.
 * Spinner positions are stored as the rule's codes, so the list order in getListes fixes what each
 * code means.
 */
package com.drarano.dcc.master.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.adapter.IpAddressesAutoCompleteTxtAdapter;
import com.drarano.dcc.custom.widget.CustomDotsDialog;
import com.drarano.dcc.custom.widget.CustomProgressDialog;
import com.drarano.dcc.data.NeighbourNetInfo;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.IPInfoObjectForFilter;
import com.drarano.dcc.utils.InitIpFilters;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Works in two modes set by the constructors: the first makes a new rule with id last_id + 1 and
 * checks it against allBlockedClientsList for duplicates; the second edits currIPObj at its stored
 * position. Fields are shared between the UI-thread steps and LoadView's background step.
 */
public class AddIpInBlockedList extends BaseFragment {

	/**
	 * Root of the inflated layout; initView looks up every child through it, so it must be set
	 * before LoadView starts.
	 */
	View view = null;

	Spinner spinnerProtocol;

	Spinner spinnerAction;

	Spinner spinnerIpVersion;

	AutoCompleteTextView sourceAutoCompleteTxt;

	AutoCompleteTextView destinationAutoCompleteTxt;

	SwitchCompat statusChb;

	EditText sourceExtraEdit;

	EditText destinationExtraEdit;

	LinearLayout portsLayout;

	LinearLayout saveBtn;

	LinearLayout deleteBtn;

	LinearLayout ipVersionLayout;

	EditText sourcePortEdit;

	EditText destinationPortEdit;

	TextView portsLayoutTitle;

	/**
	 * Positions 0 to 4 are TCP/UDP, TCP, UDP, ICMP and <all>; the selected position is saved as
	 * the protocol code, so 3 and 4 are the protocols without ports.
	 */
	ArrayList<String> protocolsList;

	/**
	 * Position 1 is IPv6; setView selects it for IPv6 rules and leaves IPv4 at position 0
	 * otherwise.
	 */
	ArrayList<String> ipVersionsList;

	/**
	 * Position 0 is allow and 1 is deny; the selected position is saved as the action code.
	 */
	ArrayList<String> actionsList;

	/**
	 * Neighbour addresses that Validator.isValidIP accepts, offered as suggestions while IPv4 is
	 * selected.
	 */
	ArrayList<NeighbourNetInfo> ipAddressesV4;

	/**
	 * Neighbour addresses that fail the IPv4 check but pass Validator.isIpv6Address, offered while
	 * IPv6 is selected.
	 */
	ArrayList<NeighbourNetInfo> ipAddressesV6;

	/**
	 * Each pair wraps the first and second address fields of one side, so range errors can be
	 * marked on both.
	 */
	TextInputLayout sourceStartIpTil;
	TextInputLayout sourceEndIpTil;
	TextInputLayout destStartIpTil;
	TextInputLayout destEndIpTil;

	/**
	 * Id base for a new rule: the saved rule gets last_id + 1. The edit constructor leaves it at
	 * 0.
	 */
	int last_id;

	/**
	 * Chooses add or edit: it decides the id, the write position, the duplicate check and whether
	 * the delete button shows.
	 */
	boolean isNew;

	/**
	 * Null for a new rule; in edit mode it supplies the initial form values, the id, the position
	 * and the deletion payload.
	 */
	IPInfoObjectForFilter currIPObj;

	/**
	 * Set only by the new-rule constructor, and read only by the duplicate check on the new-rule
	 * path.
	 */
	ArrayList<IPInfoObjectForFilter> allBlockedClientsList;

	/**
	 * When false, the IP version row is hidden and the spinner stays on IPv4.
	 */
	boolean hasIpv6;

	/**
	 * Arguments are restored first so a screen the system made again has its fields before
	 * anything reads them. The view is inflated before LoadView.execute because execute runs
	 * onPreExecute at once on this thread, and initView there needs view. The form is filled
	 * later, after the background load ends.
	 */
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		restoreFromArguments();
		configurateToolBarWithItems();

		view = inflater.inflate(R.layout.add_ip_in_blocked_list, container, false);

		new LoadView().execute();
		return view;
	}

	/**
	 * The back arrow pops this screen and then puts back the drawer icon and drawer-opening
	 * listener. onPause does the same, so the toolbar is restored however the screen is left.
	 */
	private void configurateToolBarWithItems() {
		mainActivity.toolbar.setVisibility(View.VISIBLE);
		mainActivity.mainHeaderTxt.setText("");

		mainActivity.toolbar.setNavigationIcon(ContextCompat.getDrawable(mainActivity, R.drawable.arrow_back));
		mainActivity.toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
				mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
				mainActivity.toolbar.setNavigationOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.drawer.openDrawer(GravityCompat.START);
					}
				});
			}
		});
	}

	/** The system uses this constructor when it makes the screen again; the rule's data is in the arguments. */
	public AddIpInBlockedList() {
	}

	/**
	 * New-rule mode. The values are copied into the arguments so a screen the system makes again
	 * gets the same data.
	 */
	public AddIpInBlockedList(int last_id, boolean hasIpv6,
			ArrayList<IPInfoObjectForFilter> allBlockedClientsList) {
		this.last_id = last_id;
		this.isNew = true;
		this.currIPObj = null;
		this.hasIpv6 = hasIpv6;
		this.allBlockedClientsList = allBlockedClientsList;
		keepInArguments();
	}

	/**
	 * Edit mode, with isNew given by the caller. last_id keeps 0 and allBlockedClientsList stays
	 * null, and both are stored in the arguments that way.
	 */
	public AddIpInBlockedList(boolean isNew, IPInfoObjectForFilter currIPObj, boolean hasIpv6) {
		this.isNew = isNew;
		this.currIPObj = currIPObj;
		this.hasIpv6 = hasIpv6;
		keepInArguments();
	}

	/**
	 * Keys here must match those read in restoreFromArguments. The rule object and list go in as
	 * Serializable, so a restored screen gets copies rather than the caller's instances.
	 */
	private void keepInArguments() {
		Bundle args = new Bundle();
		args.putInt("last_id", last_id);
		args.putBoolean("is_new", isNew);
		args.putSerializable("curr_ip_obj", currIPObj);
		args.putBoolean("has_ipv6", hasIpv6);
		args.putSerializable("all_blocked_clients", allBlockedClientsList);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	private void restoreFromArguments() {
		Bundle args = getArguments();
		// Both constructors set the arguments, so they hold the same values as the fields; only a
		// screen that the system made again with the empty constructor gets its data from here.
		if (args != null) {
			last_id = args.getInt("last_id");
			isNew = args.getBoolean("is_new");
			// The getSerializable results are cast unchecked, which is why the method carries
			// @SuppressWarnings.
			currIPObj = (IPInfoObjectForFilter) args.getSerializable("curr_ip_obj");
			hasIpv6 = args.getBoolean("has_ipv6");
			allBlockedClientsList = (ArrayList<IPInfoObjectForFilter>) args.getSerializable("all_blocked_clients");
		}
	}

	/**
	 * Fills the form from currIPObj in edit mode only; a new rule keeps the spinner defaults and
	 * empty fields. Stored protocol and action codes are used directly as spinner positions, so it
	 * must run after initSpinners has set the adapters. The selection listeners are already
	 * attached when this runs. Second addresses are written only when non-empty.
	 */
	private void setView() {
		if (!isNew) {
			int protocol = this.currIPObj.getProtocol();
			int action = this.currIPObj.getAction();
			boolean status = this.currIPObj.isStatusEnabled();
			boolean isIpv6 = this.currIPObj.isIpv6();
			String sourceIpMain = this.currIPObj.getIpSourceMain();
			String sourceIpExtra = this.currIPObj.getIpSourceExtra();
			String destIpMain = this.currIPObj.getIpDestinationMain();
			String destIpExta = this.currIPObj.getIpDestinationExtra();
			String sourcePort = this.currIPObj.getPortSource();
			String destPort = this.currIPObj.getPortDestination();

			spinnerProtocol.setSelection(protocol);
			spinnerAction.setSelection(action);
			statusChb.setChecked(status);
			if (isIpv6) {
				spinnerIpVersion.setSelection(1);
			}
			sourceAutoCompleteTxt.setText(sourceIpMain);
			if (!Utils.isEmpty(sourceIpExtra)) {
				sourceExtraEdit.setText(sourceIpExtra);
			}
			if (!Utils.isEmpty(destIpExta)) {
				destinationExtraEdit.setText(destIpExta);
			}
			destinationAutoCompleteTxt.setText(destIpMain);
			// Ports are skipped for ICMP (3) and <all> (4), matching how getIpInfoObjForSaving
			// saves them as empty.
			if (protocol != 3 && protocol != 4) {
				sourcePortEdit.setText(sourcePort);
				destinationPortEdit.setText(destPort);
			}
		}
	}

	/**
	 * The protocol listener turns the port fields on for TCP/UDP, TCP and UDP and off for ICMP and
	 * <all>. The version listener swaps both address suggestion lists between the IPv4 and IPv6
	 * neighbours, then reruns addValidationForIpAddresses to recolour the address fields for the
	 * new version.
	 */
	private void initSpinnersItemSelectedListener() {
		spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (protocolsList.get(position).equals("TCP/UDP")) {
					setEnabledToPortsLayoutItem(true, R.color.big_txt_color);
				} else if (protocolsList.get(position).equals("TCP")) {
					setEnabledToPortsLayoutItem(true, R.color.big_txt_color);
				} else if (protocolsList.get(position).equals("UDP")) {
					setEnabledToPortsLayoutItem(true, R.color.big_txt_color);
				} else if (protocolsList.get(position).equals("ICMP")) {
					setEnabledToPortsLayoutItem(false, R.color.text_disable);
				} else if (protocolsList.get(position).equals("<" + res.getString(R.string.all) + ">")) {
					setEnabledToPortsLayoutItem(false, R.color.text_disable);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerIpVersion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (ipVersionsList.get(position).equalsIgnoreCase("IPv6")) {
					// Initialize IPv6 Auto complete listeSources
					ArrayAdapter adapter = new IpAddressesAutoCompleteTxtAdapter(mainActivity, R.layout.neighbour_net_info_item, ipAddressesV6, R.layout.ip_filter_spinner_item);
					sourceAutoCompleteTxt.setAdapter(adapter);
					destinationAutoCompleteTxt.setAdapter(adapter);
					addValidationForIpAddresses();
				} else {
					// Initialize IPv4 Auto complete listeSources
					ArrayAdapter adapter = new IpAddressesAutoCompleteTxtAdapter(mainActivity, R.layout.neighbour_net_info_item, ipAddressesV4, R.layout.ip_filter_spinner_item);
					sourceAutoCompleteTxt.setAdapter(adapter);
					destinationAutoCompleteTxt.setAdapter(adapter);
					addValidationForIpAddresses();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * When enabled, the title gets colorPrimary and colorId is used only for the two port fields'
	 * text; when disabled, colorId colours the title too. Disabled fields keep their text, but
	 * getIpInfoObjForSaving saves empty ports for protocols 3 and 4.
	 */
	private void setEnabledToPortsLayoutItem(boolean boo, int colorId) {
		if (boo) {
			portsLayoutTitle.setTextColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary));
		} else {
			portsLayoutTitle.setTextColor(ContextCompat.getColor(mainActivity, colorId));
		}

		sourcePortEdit.setEnabled(boo);
		sourcePortEdit.setClickable(boo);
		sourcePortEdit.setTextColor(ContextCompat.getColor(mainActivity, colorId));

		destinationPortEdit.setEnabled(boo);
		destinationPortEdit.setClickable(boo);
		destinationPortEdit.setTextColor(ContextCompat.getColor(mainActivity, colorId));
	}

	/**
	 * Runs on LoadView's background thread and only builds lists from resource strings. The order
	 * of each list defines the codes that are saved and restored.
	 */
	private void getListes() {

		protocolsList = new ArrayList<>();
		protocolsList.add("TCP/UDP");
		protocolsList.add("TCP");
		protocolsList.add("UDP");
		protocolsList.add("ICMP");
		protocolsList.add("<" + res.getString(R.string.all) + ">");

		actionsList = new ArrayList<>();
		actionsList.add(res.getString(R.string.allow));
		actionsList.add(res.getString(R.string.deny));

		ipVersionsList = new ArrayList<>();
		ipVersionsList.add("IPv4");
		ipVersionsList.add("IPv6");
	}

	private void getIpAddressesList() {
		ipAddressesV4 = new ArrayList<>();
		ipAddressesV6 = new ArrayList<>();
		String js = dcc.readFromDaemon(username, password, ipAddress, 187);
		if (!Utils.isEmpty(js)) {
			try {
				JSONArray jsArr = new JSONArray(js);
				for (int i = 0; i < jsArr.length(); i++) {
					String ip = jsArr.getJSONObject(i).getString("ip");
					String mac = jsArr.getJSONObject(i).getString("mac");
					NeighbourNetInfo nb = new NeighbourNetInfo();
					nb.setIp(ip);
					nb.setMac(mac);
					if (Validator.isValidIP(ip)) {
						ipAddressesV4.add(nb);
					} else if (Validator.isIpv6Address(ip)) {
						ipAddressesV6.add(nb);
					}
				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Touching either address field opens its suggestion list; returning false lets the normal
	 * touch handling, such as focus and cursor placement, go on.
	 */
	private void initListeners() {
		sourceAutoCompleteTxt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sourceAutoCompleteTxt.showDropDown();
				return false;
			}
		});

		destinationAutoCompleteTxt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				destinationAutoCompleteTxt.showDropDown();
				return false;
			}
		});

		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty result means validation failed and a toast has already been
				// shown, so nothing is sent.
				String newJs = getIpInfoObjForSaving();
				if (!Utils.isEmpty(newJs)) {
					new Saving(res.getString(R.string.saving), newJs).execute();
				}
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on currIPObj, so it is only meaningful in edit mode; LoadView hides the
				// button for new rules.
				new Removing().execute();
			}
		});
	}

	/**
	 * Reads the form and returns the rule text from InitIpFilters.init, or null after a toast at
	 * the first problem. Each side, source then destination, is checked the same way. If both
	 * addresses are filled, they form a range: equal text, a subnet form in either field, or a
	 * start that does not convert to a smaller number than the end is rejected. A lone first
	 * address is stored as typed and checked later. A lone second address must not be a subnet.
	 * Then come port format checks, a final version check, the empty-rule check and, for new
	 * rules, the duplicate check.
	 */
	@SuppressLint("ShowToast")
	private String getIpInfoObjForSaving() {
		IPInfoObjectForFilter ipInfoObj = new IPInfoObjectForFilter();
		int id_;
		if (isNew) {
			id_ = last_id + 1;
		} else {
			id_ = currIPObj.getObj_id();
		}
		int proto = spinnerProtocol.getSelectedItemPosition();
		int action = spinnerAction.getSelectedItemPosition();
		boolean status = statusChb.isChecked();
		boolean isIpVersion6 = ((String) (spinnerIpVersion.getSelectedItem())).equalsIgnoreCase("IPv6");
		String sourceIpMain;
		String sourceIpExtra;
		String destIpMain;
		String destIpExtra;
		// Blank sides are saved as empty text rather than null.
		ipInfoObj.setIpSourceMain("");
		ipInfoObj.setIpSourceExtra("");
		sourceIpMain = sourceAutoCompleteTxt.getText().toString();
		sourceIpExtra = sourceExtraEdit.getText().toString();
		if (!Utils.isEmpty(sourceIpMain)) {
			if (!Utils.isEmpty(sourceIpExtra)) {
				if (sourceIpMain.equals(sourceIpExtra)) {
					Toast.makeText(mainActivity,
							res.getString(R.string.error_start_and_end_is_equal),
							Toast.LENGTH_SHORT).show();
					sourceStartIpTil.setErrorEnabled(true);
					sourceStartIpTil.setError(res.getString(R.string.error_start_and_end_is_equal));
					sourceEndIpTil.setErrorEnabled(true);
					return null;
				} else {
					sourceEndIpTil.setErrorEnabled(false);
					sourceStartIpTil.setErrorEnabled(false);
				}
				if (isIpVersion6) {
					// A value that passes the CIDR check but not the plain-address check carries a
					// prefix; a range may not use one. For example, 2001:db8::/64 in either field
					// gives the subnet error.
					if ((Validator.isIpv6AddressWithCIDR(sourceIpExtra) && !Validator.isIpv6Address(sourceIpExtra))
							|| (Validator.isIpv6AddressWithCIDR(sourceIpMain) && !Validator.isIpv6Address(sourceIpMain))) {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_using_subnet),
								Toast.LENGTH_SHORT).show();
						return null;
					} else if (Validator.isIpv6Address(sourceIpMain) && Validator.isIpv6Address(sourceIpExtra)) {
						if (Validator.convertIpToNumber(sourceIpMain) < Validator.convertIpToNumber(sourceIpExtra)) {
							ipInfoObj.setIpSourceMain(sourceIpMain);
							ipInfoObj.setIpSourceExtra(sourceIpExtra);
							sourceStartIpTil.setErrorEnabled(false);
							sourceEndIpTil.setErrorEnabled(false);
						} else {
							sourceStartIpTil.setErrorEnabled(true);
							sourceEndIpTil.setErrorEnabled(true);
							sourceStartIpTil.setError(res.getString(R.string.error_start_is_more_than_end));
							Toast.makeText(mainActivity,
									res.getString(R.string.error_start_is_more_than_end),
									Toast.LENGTH_SHORT).show();
							return null;
						}
					} else {
						// Both fields are filled, neither has a prefix, but at least one is not a
						// valid address for the selected version.
						Toast.makeText(mainActivity,
								res.getString(R.string.error_wan_ppp_ip),
								Toast.LENGTH_SHORT).show();
						return null;
					}
				} else {
					if ((Validator.isIpAddressWithCIDR(sourceIpExtra) && !Validator.isValidIP(sourceIpExtra))
							|| (Validator.isIpAddressWithCIDR(sourceIpMain) && !Validator.isValidIP(sourceIpMain))) {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_using_subnet),
								Toast.LENGTH_SHORT).show();
						return null;
					} else if (Validator.isValidIP(sourceIpMain) && Validator.isValidIP(sourceIpExtra)) {
						if (Validator.convertIpToNumber(sourceIpMain) < Validator.convertIpToNumber(sourceIpExtra)) {
							ipInfoObj.setIpSourceMain(sourceIpMain);
							ipInfoObj.setIpSourceExtra(sourceIpExtra);
							sourceStartIpTil.setErrorEnabled(false);
							sourceEndIpTil.setErrorEnabled(false);
						} else {
							sourceStartIpTil.setErrorEnabled(true);
							sourceEndIpTil.setErrorEnabled(true);
							sourceStartIpTil.setError(res.getString(R.string.error_start_is_more_than_end));
							Toast.makeText(mainActivity,
									res.getString(R.string.error_start_is_more_than_end),
									Toast.LENGTH_SHORT).show();
							return null;
						}
					} else {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_wan_ppp_ip),
								Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			} else {
				// Only the first address is set; it may be a plain address or a subnet, and its
				// version is checked near the end.
				ipInfoObj.setIpSourceMain(sourceIpMain);
			}
		} else if (!Utils.isEmpty(sourceIpExtra)) {
			if (isIpVersion6) {
				if ((Validator.isIpv6AddressWithCIDR(sourceIpExtra) && !Validator.isIpv6Address(sourceIpExtra))) {
					Toast.makeText(mainActivity,
							res.getString(R.string.error_using_subnet),
							Toast.LENGTH_SHORT).show();
					return null;
				}
			} else {
				if (Validator.isIpAddressWithCIDR(sourceIpExtra) && !Validator.isValidIP(sourceIpExtra)) {
					Toast.makeText(mainActivity,
							res.getString(R.string.error_using_subnet),
							Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			ipInfoObj.setIpSourceExtra(sourceIpExtra);
		}

		ipInfoObj.setObj_id(id_);
		ipInfoObj.setIpDestinationMain("");
		ipInfoObj.setIpDestinationExtra("");
		destIpMain = destinationAutoCompleteTxt.getText().toString();
		destIpExtra = destinationExtraEdit.getText().toString();
		if (!Utils.isEmpty(destIpMain)) {
			if (!Utils.isEmpty(destIpExtra)) {
				if (destIpMain.equals(destIpExtra)) {
					Toast.makeText(mainActivity,
							res.getString(R.string.error_start_and_end_is_equal),
							Toast.LENGTH_SHORT).show();
					destStartIpTil.setErrorEnabled(true);
					destStartIpTil.setError(res.getString(R.string.error_start_and_end_is_equal));
					destEndIpTil.setErrorEnabled(true);
					return null;
				} else {
					destStartIpTil.setErrorEnabled(false);
					destEndIpTil.setErrorEnabled(false);
				}
				if (isIpVersion6) {
					if ((Validator.isIpv6AddressWithCIDR(destIpExtra) && !Validator.isIpv6Address(destIpExtra))
							|| (Validator.isIpv6AddressWithCIDR(destIpMain) && !Validator.isIpv6Address(destIpMain))) {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_using_subnet),
								Toast.LENGTH_SHORT).show();
						return null;
					} else if (Validator.isIpv6Address(destIpMain) && Validator.isIpv6Address(destIpExtra)) {
						if (Validator.convertIpToNumber(destIpMain) < Validator.convertIpToNumber(destIpExtra)) {
							ipInfoObj.setIpDestinationMain(destIpMain);
							ipInfoObj.setIpDestinationExtra(destIpExtra);
							destStartIpTil.setErrorEnabled(false);
							destEndIpTil.setErrorEnabled(false);
						} else {
							destStartIpTil.setErrorEnabled(true);
							destEndIpTil.setErrorEnabled(true);
							destStartIpTil.setError(res.getString(R.string.error_start_is_more_than_end));
							Toast.makeText(mainActivity, res.getString(R.string.error_start_is_more_than_end), Toast.LENGTH_SHORT).show();
							return null;
						}
					} else {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
						return null;
					}
				} else {
					if ((Validator.isIpAddressWithCIDR(destIpExtra) && !Validator.isValidIP(destIpExtra))
							|| (Validator.isIpAddressWithCIDR(destIpMain) && !Validator.isValidIP(destIpMain))) {
						Toast.makeText(mainActivity, res.getString(R.string.error_using_subnet), Toast.LENGTH_SHORT).show();
						return null;
					} else if (Validator.isValidIP(destIpMain) && Validator.isValidIP(destIpExtra)) {
						if (Validator.convertIpToNumber(destIpMain) < Validator.convertIpToNumber(destIpExtra)) {
							ipInfoObj.setIpDestinationMain(destIpMain);
							ipInfoObj.setIpDestinationExtra(destIpExtra);
							destStartIpTil.setErrorEnabled(false);
							destEndIpTil.setErrorEnabled(false);
						} else {
							destStartIpTil.setErrorEnabled(true);
							destEndIpTil.setErrorEnabled(true);
							destStartIpTil.setError(res.getString(R.string.error_start_is_more_than_end));
							Toast.makeText(mainActivity,
									res.getString(R.string.error_start_is_more_than_end),
									Toast.LENGTH_SHORT).show();
							return null;
						}
					} else {
						Toast.makeText(mainActivity,
								res.getString(R.string.error_wan_ppp_ip),
								Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			} else {
				ipInfoObj.setIpDestinationMain(destIpMain);
			}
		} else if (!Utils.isEmpty(destIpExtra)) {
			if (isIpVersion6) {
				if ((Validator.isIpv6AddressWithCIDR(destIpExtra) && !Validator.isIpv6Address(destIpExtra))) {
					Toast.makeText(mainActivity, res.getString(R.string.error_using_subnet), Toast.LENGTH_SHORT).show();
					return null;
				}
			} else {
				if (Validator.isIpAddressWithCIDR(destIpExtra) && !Validator.isValidIP(destIpExtra)) {
					Toast.makeText(mainActivity, res.getString(R.string.error_using_subnet), Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			ipInfoObj.setIpDestinationExtra(destIpExtra);
		}

		String sourcePort = sourcePortEdit.getText().toString();
		String destinationPort = destinationPortEdit.getText().toString();

		// ICMP and <all> carry no ports, so any port text is dropped from the saved rule.
		if (proto == 3 || proto == 4) {
			ipInfoObj.setPortSource("");
			ipInfoObj.setPortDestination("");
		} else {
			boolean havePortsSameType = false;
			// Filled ports must share a format (plain, colon form or comma form); a blank on
			// either side counts as matching. For example, 80 with 1000:2000 fails here, while 80
			// with an empty destination passes on to the check below.
			if (Utils.isEmpty(sourcePort) || Utils.isEmpty(destinationPort)) {
				havePortsSameType = true;
			} else if (Validator.isValidPort(sourcePort) && Validator.isValidPort(destinationPort)) {
				havePortsSameType = true;
			} else if (Validator.isValidPortWithColon(sourcePort) && Validator.isValidPortWithColon(destinationPort)) {
				havePortsSameType = true;
			} else if (Validator.isValidPortWithComma(sourcePort) && Validator.isValidPortWithComma(destinationPort)) {
				havePortsSameType = true;
			}
			if (!havePortsSameType) {
				Toast.makeText(mainActivity, res.getString(R.string.error_ports_are_not_in_same_format), Toast.LENGTH_SHORT).show();
				return null;
			}

			ipInfoObj.setPortSource(sourcePort);
			ipInfoObj.setPortDestination(destinationPort);
		}

		ipInfoObj.setProtocol(proto);
		ipInfoObj.setAction(action);
		ipInfoObj.setStatusEnabled(status);
		ipInfoObj.setIsIpv6(isIpVersion6);

		boolean isValidPorts = true;
		boolean isValid = false;

		// Ports only matter for protocols other than ICMP and <all>; a filled-in port must match a known format
		if (proto != 3 && proto != 4) {
			if ((!Utils.isEmpty(sourcePort) && !Validator.isValidPort(sourcePort) && !Validator.isValidPortWithComma(sourcePort) && !Validator.isValidPortWithColon(sourcePort))
					|| (!Utils.isEmpty(destinationPort) && !Validator.isValidPort(destinationPort) && !Validator.isValidPortWithComma(destinationPort) && !Validator.isValidPortWithColon(destinationPort))) {
				isValidPorts = false;
			}
		}

		// Final address check for the selected version: first addresses may be plain or with a
		// prefix, and second addresses must be plain. Lone first addresses are checked only here,
		// so an address of the other version fails with the address error.
		if (!isIpVersion6) {
			if (Utils.isEmpty(sourceIpMain) || Validator.isIpAddressWithCIDR(sourceIpMain)) {
				if (Utils.isEmpty(sourceIpExtra) || Validator.isValidIP(sourceIpExtra)) {
					if (Utils.isEmpty(destIpMain) || Validator.isIpAddressWithCIDR(destIpMain)) {
						if (Utils.isEmpty(destIpExtra) || Validator.isValidIP(destIpExtra)) {
							isValid = true;
						}
					}
				}
			}
		} else {
			if (Utils.isEmpty(sourceIpMain) || Validator.isIpv6AddressWithCIDR(sourceIpMain)) {
				if (Utils.isEmpty(sourceIpExtra) || Validator.isIpv6Address(sourceIpExtra)) {
					if (Utils.isEmpty(destIpMain) || Validator.isIpv6AddressWithCIDR(destIpMain)) {
						if (Utils.isEmpty(destIpExtra) || Validator.isIpv6Address(destIpExtra)) {
							isValid = true;
						}
					}
				}
			}
		}

		if (isValid) {
			if (isValidPorts) {
				// A rule needs at least one address, or a port for a protocol that uses ports. For
				// example, ICMP with all four address fields blank is rejected whatever the port
				// fields hold.
				if (Utils.isEmpty(sourceIpMain) && Utils.isEmpty(sourceIpExtra) && Utils.isEmpty(destIpMain) && Utils.isEmpty(destIpExtra)
						&& (proto == 3 || proto == 4 || (Utils.isEmpty(sourcePort) && Utils.isEmpty(destinationPort)))) {
					Toast.makeText(mainActivity, res.getString(R.string.error_not_specified_rule_parameters), Toast.LENGTH_SHORT).show();
					return null;
				} else {
					// Only new rules are checked for duplicates; an edit keeps its id and replaces
					// its own entry.
					if (isNew) {
						boolean containsSameObj = false;
						String text = "";
						// Compares the typed text and choices with every existing rule, ignoring
						// case in text fields. If several match, the toast names the id of the
						// last one.
						for (IPInfoObjectForFilter ipObj : allBlockedClientsList) {
							if (ipObj.getProtocol() == proto
									&& ipObj.getIpSourceMain().equalsIgnoreCase(sourceIpMain)
									&& ipObj.getIpSourceExtra().equalsIgnoreCase(sourceIpExtra)
									&& ipObj.getIpDestinationMain().equalsIgnoreCase(destIpMain)
									&& ipObj.getIpDestinationExtra().equalsIgnoreCase(destIpExtra)
									&& ipObj.getPortSource().equalsIgnoreCase(sourcePort)
									&& ipObj.getPortDestination().equalsIgnoreCase(destinationPort)
									&& ipObj.getAction() == action
									&& ipObj.isStatusEnabled() == status
									&& ipObj.isIpv6() == isIpVersion6) {
								containsSameObj = true;
								text = res.getString(R.string.error_there_is_the_same_filter)
										+ ipObj.getObj_id() + ".";
							}
						}
						if (containsSameObj) {
							Toast.makeText(mainActivity, text,
									Toast.LENGTH_SHORT).show();
							return null;
						} else {
							// Removing calls the same method with true and uses its result for
							// deletion.
							return InitIpFilters.init(ipInfoObj, false);
						}
					} else {
						return InitIpFilters.init(ipInfoObj, false);
					}
				}
			} else {
				Toast.makeText(mainActivity, res.getString(R.string.error_ports),
						Toast.LENGTH_SHORT).show();
				return null;
			}
		} else {
			Toast.makeText(mainActivity,
					res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Attaches an adapter only to a non-empty list. Address suggestions start with the IPv4
	 * neighbours; the version listener swaps them later.
	 */
	private void initSpinners() {
		if (!Utils.isEmpty(this.protocolsList)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, protocolsList);
			adapter.setDropDownViewResource(R.layout.spinner_select_branch);
			spinnerProtocol.setAdapter(adapter);
		}

		if (!Utils.isEmpty(this.actionsList)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, actionsList);
			adapter.setDropDownViewResource(R.layout.spinner_select_branch);
			spinnerAction.setAdapter(adapter);
		}

		if (!Utils.isEmpty(this.ipVersionsList)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, ipVersionsList);
			adapter.setDropDownViewResource(R.layout.spinner_select_branch);
			spinnerIpVersion.setAdapter(adapter);
		}

		if (!Utils.isEmpty(this.ipAddressesV4)) {
			// Initialize IPv4 Auto complete listeSources
			ArrayAdapter adapter = new IpAddressesAutoCompleteTxtAdapter(mainActivity, R.layout.neighbour_net_info_item, ipAddressesV4, R.layout.ip_filter_spinner_item);
			sourceAutoCompleteTxt.setAdapter(adapter);
			destinationAutoCompleteTxt.setAdapter(adapter);
		}
	}

	/**
	 * Called from LoadView.onPreExecute on the UI thread, so every field is bound before the
	 * background step and before any listener or setView touches it.
	 */
	private void initView() {
		spinnerProtocol = (Spinner) view.findViewById(R.id.protocol_spinner);
		spinnerAction = (Spinner) view.findViewById(R.id.action_spinner);
		spinnerIpVersion = (Spinner) view.findViewById(R.id.ip_version_spinner);
		sourceAutoCompleteTxt = (AutoCompleteTextView) view.findViewById(R.id.source_autocomplete);

		// Suggestions appear after one typed character.
		sourceAutoCompleteTxt.setThreshold(1);
		destinationAutoCompleteTxt = (AutoCompleteTextView) view.findViewById(R.id.destination_autocomplete);
		destinationAutoCompleteTxt.setThreshold(1);
		statusChb = (SwitchCompat) view.findViewById(R.id._status_chb);
		sourceExtraEdit = (EditText) view.findViewById(R.id._source_extra_ip_edit);
		destinationExtraEdit = (EditText) view.findViewById(R.id._destination_extra_ip_edit);
		portsLayout = (LinearLayout) view.findViewById(R.id.ports_layout);

		saveBtn = (LinearLayout) view.findViewById(R.id._save_btn_);
		deleteBtn = (LinearLayout) view.findViewById(R.id._delete_btn_);

		ipVersionLayout = (LinearLayout) view.findViewById(R.id.ip_version_layout);
		sourcePortEdit = (EditText) view.findViewById(R.id._source_port_edit);
		destinationPortEdit = (EditText) view.findViewById(R.id._destination_port_edit);

		portsLayoutTitle = (TextView) view.findViewById(R.id.ports_layout_title);

		sourceStartIpTil = (TextInputLayout) view.findViewById(R.id.source_start_ip_til);
		sourceEndIpTil = (TextInputLayout) view.findViewById(R.id.source_end_ip_til);

		destStartIpTil = (TextInputLayout) view.findViewById(R.id.destination_start_ip_til);
		destEndIpTil = (TextInputLayout) view.findViewById(R.id.destination_end_ip_til);
	}

	/**
	 * Adds IPv4 watchers to the four address fields and colours their current text. When IPv6 is
	 * selected, it also adds IPv6 watchers and recolours with the IPv6 check. Watchers added by
	 * earlier calls stay attached, because each call adds new ones.
	 */
	private void addValidationForIpAddresses() {
		validationForEdittextIP(sourceAutoCompleteTxt, false);
		validationForEdittextIP(sourceExtraEdit, false);
		validationForEdittextIP(destinationAutoCompleteTxt, false);
		validationForEdittextIP(destinationExtraEdit, false);
		checkValidationIp(sourceAutoCompleteTxt);
		checkValidationIp(sourceExtraEdit);
		checkValidationIp(destinationAutoCompleteTxt);
		checkValidationIp(destinationExtraEdit);
		if (((String) spinnerIpVersion.getSelectedItem()).equalsIgnoreCase("IPv6")) {
			validationForEdittextIP(sourceAutoCompleteTxt, true);
			validationForEdittextIP(sourceExtraEdit, true);
			validationForEdittextIP(destinationAutoCompleteTxt, true);
			validationForEdittextIP(destinationExtraEdit, true);
			checkValidationIpV6(sourceAutoCompleteTxt);
			checkValidationIpV6(sourceExtraEdit);
			checkValidationIpV6(destinationAutoCompleteTxt);
			checkValidationIpV6(destinationExtraEdit);
		}
	}

	/**
	 * Recolours the field on every text change with the check for the version given at attach
	 * time.
	 */
	private void validationForEdittextIP(final EditText editText, final boolean isV6) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isV6) {
					checkValidationIp(editText);
				} else {
					checkValidationIpV6(editText);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Red when Validator.isIpAddressWithCIDR rejects the text, black when it accepts it. Empty
	 * text leaves the colour as it was.
	 */
	private void checkValidationIp(EditText edTxt) {
		String ip = edTxt.getText().toString();
		if (!Utils.isEmpty(ip)) {
			if (!Validator.isIpAddressWithCIDR(ip)) {
				edTxt.setTextColor(Color.RED);
			} else {
				edTxt.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Same as checkValidationIp but with Validator.isIpv6AddressWithCIDR.
	 */
	private void checkValidationIpV6(EditText edTxt) {
		String ip = edTxt.getText().toString();
		if (!Utils.isEmpty(ip)) {
			if (!Validator.isIpv6AddressWithCIDR(ip)) {
				edTxt.setTextColor(Color.RED);
			} else {
				edTxt.setTextColor(Color.BLACK);
			}
		}
	}

	private void validationForPorts(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPortsValidation(editText);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void addValidationForPorts() {
		validationForPorts(sourcePortEdit);
		validationForPorts(destinationPortEdit);
	}

	/**
	 * Black when the text passes any of the three port formats, red otherwise. Empty text keeps
	 * its colour.
	 */
	private void checkPortsValidation(EditText edTxt) {
		String ip = edTxt.getText().toString();
		if (!Utils.isEmpty(ip)) {
			if (Validator.isValidPort(ip) || Validator.isValidPortWithComma(ip) || Validator.isValidPortWithColon(ip)) {
				edTxt.setTextColor(Color.BLACK);
			} else {
				edTxt.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Puts back the drawer icon and drawer-opening listener, so the screen underneath gets a
	 * normal toolbar even when this one is left without the back arrow.
	 */
	@Override
	public void onPause() {
		mainActivity.toolbar.setNavigationIcon(mainActivity.navMenuDefaultDraweble);
		mainActivity.toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.drawer.openDrawer(GravityCompat.START);
			}
		});
		super.onPause();
	}

	/**
	 * Writes the rule text from getIpInfoObjForSaving through dcc with request 88 and then closes
	 * the screen. The dialog cannot be cancelled, so the user waits until the write and the
	 * follow-up call end.
	 */
	private class Saving extends AsyncTask<Void, Void, Void> {

		private CustomDotsDialog savingProgress = null;
		String newJson;
		/**
		 * Holds the dialog's title text itself, not a resource id.
		 */
		String titleId;

		public Saving(String titleId, String json) {
			this.titleId = titleId;
			this.newJson = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savingProgress = new CustomDotsDialog(mainActivity, titleId, R.drawable.router);
			savingProgress.setCancelable(false);
			savingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new rule is written at position -1; an edit is written at currIPObj's stored
			// position.
			if (isNew) {
				dcc.writeToDaemonExWithPos(username, password, ipAddress, 88, newJson, -1);
			} else {
				dcc.writeToDaemonExWithPos(username, password, ipAddress, 88, newJson, currIPObj.getPosition());
			}
			try {
				// Waits one second between the write and the CallRPCSimple call.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dcc.CallRPCSimple(20);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			savingProgress.dismiss();
			mainActivity.popFragment();
		}
	}

	/**
	 * Deletes currIPObj from its stored position and closes the screen. Its dialog can be
	 * cancelled, unlike the saving one.
	 */
	class Removing extends AsyncTask<Void, Void, Void> {

		private CustomProgressDialog removing = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			removing = new CustomProgressDialog(mainActivity, res.getString(R.string.removing));
			removing.setCancelable(true);
			removing.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Passing true builds the deletion text from the stored rule, not from the form, so
			// unsaved edits have no effect here.
			String jsonForDeleting = InitIpFilters.init(currIPObj, true);

			dcc.deleteOnDaemonExWithPos(username, password, ipAddress, 88, jsonForDeleting, currIPObj.getPosition());

			dcc.CallRPCSimple(20);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mainActivity.popFragment();
			removing.dismiss();
		}
	}

	/**
	 * Loads the screen in three steps. First it binds views on the UI thread. Next it builds lists
	 * and reads neighbour addresses in the background. Last it wires everything up on the UI
	 * thread. The progress dialog is dismissed only after the form is filled.
	 */
	private class LoadView extends AsyncTask<Void, Void, Void> {

		private CustomProgressDialog loadingProgress = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress = new CustomProgressDialog(mainActivity, res.getString(R.string.loading));
			loadingProgress.setCancelable(true);
			loadingProgress.show();
			initView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getListes();
			getIpAddressesList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Adapters are set before the selection listeners and before setView, because setView
			// selects spinner positions that need the lists in place.
			initListeners();
			initSpinners();
			initSpinnersItemSelectedListener();
			addValidationForIpAddresses();
			addValidationForPorts();
			setView();
			// Without IPv6 the version row is hidden, so rules stay IPv4.
			if (!hasIpv6) {
				ipVersionLayout.setVisibility(View.GONE);
			} else {
				ipVersionLayout.setVisibility(View.VISIBLE);
			}
			if (isNew) {
				// INVISIBLE keeps the row's layout space and stops clicks, so a new rule cannot
				// start Removing with a null currIPObj.
				deleteBtn.setVisibility(View.INVISIBLE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
			loadingProgress.dismiss();
		}
	}
}
