/*
 * Shows one step of a multi-screen setup flow: a title, a draggable hint panel, an optional VID
 * text field and an optional row of LAN port images read from the device, which the user taps to
 * select. Each step is a new instance of this class driven by the same argument Bundle, whose
 * "step" and "count" values say which ScreenOptions entry to show and how many steps remain.
 * Selections are saved per step in the static lanportsHistory map, so later steps can grey out
 * ports that earlier steps took. When count falls below 1 the Next button hands the map to
 * FinalFragment. If the device read returns nothing, the flow is reset to MainScreenFragment.
 */
package com.drarano.dcc.master.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.data.Port;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.data.LanPort;
import com.drarano.dcc.master.data.LanPortsAndVid;
import com.drarano.dcc.master.data.ScreenOptions;
import com.drarano.dcc.utils.DCCFunctions;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.WanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VlanFragment extends BaseFragment {
    private View view;
    private List<Port> ports;
    /**
     * Index into screenoptionsList for the step on screen; also the key under which this step's
     * choice goes into lanportsHistory.
     */
    private int steps = 0;
    private LinearLayout portsMainLayout;
    private SharedPreferences preferences;
    private String ipAddress;
    private String username;
    private String password;
    private Bundle bundle;
    private ArrayList<ScreenOptions> screenoptionsList;
    private TextInputLayout vlanIdTil;
    private EditText vlanVidEditText;
    /**
     * Holds this step's sorted port list and VID. The port objects in it are the ones the tap
     * listeners toggle, so what gets stored in lanportsHistory reflects the taps.
     */
    private LanPortsAndVid lanPortsAndVid;
    /**
     * Number of steps still left, including this one; Next lowers it and moves to FinalFragment
     * once it drops below 1.
     */
    private int count;
    /**
     * Static, so it is shared by every instance and outlives each screen; it maps step index to
     * that step's ports and VID. getInstance creates it lazily and showPorts sets it to null on a
     * failed read.
     */
    public static HashMap<Integer, LanPortsAndVid> lanportsHistory;
    private List<LanPort> currentLanPorts;
    private List<LanPort> notCurrentlanPorts;
    private LinearLayout infoLayout;
    private TextView infoTxt1;
    /**
     * Y of the last ACTION_DOWN on the info block, compared with the ACTION_UP position to pick
     * expand or collapse.
     */
    private int oldY;
    private int newY;
    private LinearLayout backBtn;
    /**
     * Toolbar height in pixels, subtracted from touch Y so the hint height follows the finger.
     */
    private int topMenuHeight;
    private LinearLayout nextBtn;
    private String infoStr;
    /**
     * String resource id of the hint shown, used only to choose hintHeight.
     */
    private int hint;
    /**
     * Expanded hint height in dp, set from hint in initListeners; it stays 0 when hint matches
     * none of the three known strings.
     */
    private int hintHeight;
    private boolean enabled;
    private ArrayList<LanPort> disabledPorts;
    private ArrayList<LanPort> lanPorts;
    private String lowerInfoStr;
    /**
     * Port names the current ScreenOptions marks as selected in advance; showPorts enables
     * matching ports that are not unavailable.
     */
    private List<String> selectedPorts;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order here matters: views are bound before the hint text is set, and preferences are
        // loaded before showPorts reads from the device with those credentials.
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.vlan_layout, container, false);
        initView();
        topMenuHeight = mainActivity.toolbar.getHeight();
        getInstance();
        lanPortsAndVid = new LanPortsAndVid();
        bundle = getArguments();
        // The same Bundle object travels between steps, so these values are the ones the previous
        // step or onBackPressed wrote.
        count = bundle.getInt("count");
        steps = bundle.getInt("step");
        Log.i("COUNT", "" + count);
        Log.i("STEP", "" + steps);
        screenoptionsList = (ArrayList<ScreenOptions>) bundle.getSerializable("screen_options");
        mainActivity.mainHeaderTxt.setText(screenoptionsList.get(steps).getTitle());
        String vlanHint = res.getString(screenoptionsList.get(steps).getVlanHint());
        // The hint text is only used when the resource for this step resolves to a non-empty
        // string; otherwise hint stays 0.
        if (!Utils.isEmpty(vlanHint)) {
            infoStr = vlanHint;
            hint = screenoptionsList.get(steps).getVlanHint();
            infoTxt1.setText(infoStr);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        getPrefsValues();
        if (!Utils.isEmpty(screenoptionsList)) {
            selectedPorts = screenoptionsList.get(steps).getSelectedPorts();
            // showPorts may replace this screen with the main screen when the device gives no
            // data, but the code below still runs.
            if (screenoptionsList.get(steps).isShowports()) {
                portsMainLayout.setVisibility(View.VISIBLE);
                showPorts();
            }
            if (screenoptionsList.get(steps).isShowVid()) {
                vlanIdTil.setVisibility(View.VISIBLE);
                if (!Utils.isEmpty(screenoptionsList.get(steps).getVid())) {
                    if (!Utils.isEmpty(screenoptionsList.get(steps).getVid())) {
                        // A stored VID of the literal text "null" is treated as absent and leaves
                        // the field empty.
                        if (!screenoptionsList.get(steps).getVid().equals("null")) {
                            vlanVidEditText.setText(screenoptionsList.get(steps).getVid());
                        }
                    }
                }
            }
        }

        initListeners();
        return view;
    }

    /**
     * Creates the shared map only if it is null, so history from earlier steps survives when a new
     * step's instance is made.
     */
    private void getInstance() {
        if (Utils.isNull(lanportsHistory)) {
            lanportsHistory = new HashMap<>();
        }
    }

    private void initView() {
        portsMainLayout = (LinearLayout) view.findViewById(R.id.vlan_ports_main_layout);
        infoLayout = (LinearLayout) view.findViewById(R.id.vlan_info_block);
        nextBtn = (LinearLayout) view.findViewById(R.id.vlan_next_btn);
        backBtn = (LinearLayout) view.findViewById(R.id.vlan_back_btn);
        vlanIdTil = (TextInputLayout) view.findViewById(R.id.vlan_vid_til);
        vlanVidEditText = (EditText) view.findViewById(R.id.vlan_vid_edit_id);
        infoTxt1 = (TextView) view.findViewById(R.id.vlan_info1_txt_id);

    }

    /**
     * Credentials and address for the device; an empty string is used when a key is missing.
     */
    private void getPrefsValues() {
        ipAddress = preferences.getString("ipAddress", "");
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
    }

    private void initListeners() {


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity, which in turn may call this class's onBackPressed to
                // roll step and count back.
                mainActivity.onBackPressed();
            }
        });

        // Starts collapsed at 40dp; the drag gesture then moves the height between 40dp and
        // hintHeight.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));
        if (hint == R.string.vlan_internet_hint) {
            hintHeight = 90;
        } else if (hint == R.string.vlan_voip_hint) {
            hintHeight = 255;
        } else if (hint == R.string.vlan_iptv_hint) {
            hintHeight = 235;
        }

        // Dragging the info block expands or collapses the hint text
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While moving, at or below 40dp (after subtracting the toolbar) the collapsed
                    // background is shown, at or above hintHeight the expanded one, and in between
                    // the text height follows the finger.
                    int y = ((int) event.getY());
                    if ((y - topMenuHeight) <= Utils.dpToPix(40, mainActivity)) {
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    } else if ((y - topMenuHeight) >= Utils.dpToPix(hintHeight, mainActivity)) {
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    } else {
                        infoTxt1.setHeight((y - topMenuHeight));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    newY = (int) event.getY();
                    // A downward drag expands and any other drag collapses; for example DOWN at
                    // y=100 and UP at y=160 gives 60, so the text animates over 200ms from its
                    // current height to hintHeight dp.
                    int differenceY = newY - oldY;
                    if (differenceY > 0) {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(hintHeight, mainActivity));
                        re.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        infoLayout.startAnimation(re);
                    } else {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(40, mainActivity));
                        re.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        infoLayout.startAnimation(re);
                    }
                }
                // Returning true consumes the touch so MOVE and UP events keep coming to this
                // listener.
                return true;
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (screenoptionsList.get(steps).isShowVid()) {
                    String vid = vlanVidEditText.getText().toString();
                    // An empty VID stops the step with a toast and keeps the user here.
                    if (Utils.isEmpty(vid)) {
                        Toast.makeText(mainActivity, res.getString(R.string.fill_required_fields), Toast.LENGTH_LONG).show();
                        return;
                    }
                    lanPortsAndVid.setVid(vid);
                }
                if (screenoptionsList.get(steps).isShowports()) {
                    // With ports shown, at least one must be selected; otherwise a toast appears
                    // and nothing is saved.
                    if (isSelectedAtListOne()) {
                        // Decrementing and storing happen before branching, so the stored entry
                        // for this step exists whether the next screen is FinalFragment or another
                        // step. For example count 2 becomes 1, so step goes from 0 to 1 and a new
                        // VlanFragment is pushed.
                        count--;
                        lanportsHistory.put(steps, lanPortsAndVid);
                        if (count < 1) {
                            // FinalFragment receives the whole map of every step's ports and VIDs
                            // in the shared Bundle.
                            bundle.putSerializable("lanports_history", lanportsHistory);
                            FinalFragment finalFragment = new FinalFragment();
                            finalFragment.setArguments(bundle);
                            Log.i("COUNT", "" + count);
                            Log.i("STEP", "" + steps);
                            mainActivity.pushFragment(finalFragment);
                        } else {
                            steps++;
                            // Next step and remaining count are written into the same Bundle
                            // before it is handed to the new instance, which reads them in
                            // onCreateView.
                            bundle.putInt("step", steps);
                            bundle.putInt("count", count);
                            VlanFragment vlanFragment = new VlanFragment();
                            Log.i("COUNT", "" + count);
                            Log.i("STEP", "" + steps);
                            vlanFragment.setArguments(bundle);
                            mainActivity.pushFragment(vlanFragment);
                        }
                    } else {
                        Toast.makeText(mainActivity, res.getString(R.string.vlan_error_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Steps without ports skip selection checks but still store an entry, so the
                    // step keys in lanportsHistory stay continuous.
                    count--;
                    lanportsHistory.put(steps, lanPortsAndVid);
                    if (count < 1) {
                        bundle.putSerializable("lanports_history", lanportsHistory);
                        Log.i("COUNT", "" + count);
                        Log.i("STEP", "" + steps);
                        FinalFragment finalFragment = new FinalFragment();
                        finalFragment.setArguments(bundle);
                        mainActivity.pushFragment(finalFragment);
                    } else {
                        steps++;
                        bundle.putInt("step", steps);
                        bundle.putInt("count", count);
                        Log.i("COUNT", "" + count);
                        Log.i("STEP", "" + steps);
                        bundle.putSerializable("lanports_history", lanportsHistory);
                        VlanFragment vlanFragment = new VlanFragment();
                        vlanFragment.setArguments(bundle);
                        mainActivity.pushFragment(vlanFragment);
                    }
                }
            }
        });

    }

    /**
     * Clears the row, reads port data from the device and builds one column per LAN port, then a
     * WAN column if the data has one. Ports are sorted highest number first before this step's
     * saved selection and other steps' reservations are applied by position.
     */
    private void showPorts() {
        portsMainLayout.removeAllViewsInLayout();
        DCCFunctions dcc = new DCCFunctions();
        // The last argument is passed to the device read unchanged; the JSON reply is the only
        // source of port data here.
        String json = dcc.readFromDaemon(username, password, ipAddress, 129);
        if (!Utils.isEmpty(json)) {
            lanPortsAndVid.setLanPorts(sortLanPorts(WanUtils.getLanPorts(json)));
            // Must run after setLanPorts, since it indexes into the freshly sorted list.
            getCurrentLanPorts(steps);

            int i = 0;

            for (final LanPort port : lanPortsAndVid.getLanPorts()) {
                i++;

                final LinearLayout linearLayout = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first column gets a left margin, and the third gets a negative one to make
                // room for the "LAN" label inserted before it.
                if (i == 1) {
                    lp.setMargins(dpToPix(10), 0, 0, 0);
                }
                if (i == 3) {
                    lp.setMargins(dpToPix(-14), 0, 0, 0);
                }

                linearLayout.setOrientation(LinearLayout.VERTICAL);

                final LinearLayout linearLayoutPort = new LinearLayout(mainActivity);
                final LinearLayout.LayoutParams lpPort = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutPort.setOrientation(LinearLayout.VERTICAL);

                lpPort.setMargins(0, dpToPix(10), 0, 0);
                linearLayoutPort.setBackgroundColor(res.getColor(R.color.ports_second_layout_bg));
                final ImageView imageView = new ImageView(mainActivity);

                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The first and last port images get wider outer margins than the rest, so the row
                // has even edges.
                if (i == 1) {
                    imageViewParams.setMargins(dpToPix(8), dpToPix(9), dpToPix(2), dpToPix(8));
                } else if (i == lanPortsAndVid.getLanPorts().size()) {
                    imageViewParams.setMargins(dpToPix(2), dpToPix(9), dpToPix(10), dpToPix(8));
                } else {
                    imageViewParams.setMargins(dpToPix(2), dpToPix(9), dpToPix(2), dpToPix(8));
                }

                // Preselection from ScreenOptions never overrides a port reserved by another step,
                // and it only ever enables ports, never clears them.
                if (!port.isUnavailable()) {
                    if (!Utils.isEmpty(selectedPorts)) {
                        if (isInProfilePort(port.getName())) {
                            port.setEnabled(true);
                        }
                    }
                }

                // Selected wins over unavailable when choosing the image, then passive, then the
                // selectable image.
                if (port.isEnabled()) {
                    imageView.setBackgroundResource(R.drawable.lan_port_selected);
                } else if (port.isUnavailable()) {
                    imageView.setBackgroundResource(R.drawable.lan_port_passive);
                } else {
                    imageView.setImageResource(R.drawable.lan_port_for_select);
                }


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on unavailable ports do nothing; others toggle enabled and switch
                        // between the selected and selectable backgrounds, clearing the foreground
                        // image set at build time.
                        if (!port.isUnavailable()) {

                            if (port.isEnabled()) {
                                port.setEnabled(false);
                                imageView.setImageResource(0);
                                imageView.setBackgroundResource(R.drawable.lan_port_for_select);

                            } else {
                                imageView.setImageResource(0);
                                port.setEnabled(true);
                                imageView.setBackgroundResource(R.drawable.lan_port_selected);
                            }
                        }
                    }
                });
                imageView.setLayoutParams(imageViewParams);
                linearLayoutPort.addView(imageView);
                linearLayoutPort.setLayoutParams(lpPort);


                final LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                if (i == 1) {
                    textViewLayout.setMargins(dpToPix(8), dpToPix(5), dpToPix(2), dpToPix(5));
                } else if (i == lanPortsAndVid.getLanPorts().size()) {
                    textViewLayout.setMargins(dpToPix(2), dpToPix(5), dpToPix(10), dpToPix(5));
                } else {
                    textViewLayout.setMargins(dpToPix(2), dpToPix(5), dpToPix(2), dpToPix(5));
                }

                TextView textView = new TextView(mainActivity);
                // The label counts down so it matches the sorted order: with 4 ports, i=1 shows
                // "4" and i=4 shows "1".
                textView.setText("" + (lanPortsAndVid.getLanPorts().size() + 1 - i));
                textView.setTextColor(res.getColor(android.R.color.white));
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                textView.setLayoutParams(textViewLayout);


                linearLayout.setLayoutParams(lp);
                linearLayout.addView(linearLayoutPort);
                linearLayout.addView(textView);

                // The "LAN" caption goes in as its own view just before the third port column,
                // pulled left by a negative margin.
                if (i == 3) {
                    LinearLayout linearLayout23 = new LinearLayout(mainActivity);
                    LinearLayout.LayoutParams textViewLayout23 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewLayout23.gravity = Gravity.BOTTOM;

                    textViewLayout23.setMargins(dpToPix(-13), 0, 0, 0);
                    linearLayout23.setLayoutParams(textViewLayout23);

                    LinearLayout.LayoutParams textViewLayoutParams23 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    textViewLayoutParams23.setMargins(0, 0, 0, dpToPix(5));


                    TextView textView23 = new TextView(mainActivity);
                    textView23.setText("LAN");
                    textView23.setTextColor(res.getColor(R.color.lan_color));
                    textView23.setLayoutParams(textViewLayoutParams23);
                    linearLayout23.addView(textView23);
                    portsMainLayout.addView(linearLayout23);
                }
                linearLayout.invalidate();
                portsMainLayout.addView(linearLayout);
            }
            // The WAN column comes from the full port list in the same JSON and is only drawn,
            // with no tap handling.
            ports = WanUtils.getPorts(json);

            if (!Utils.isNull(WanUtils.getWanPort(ports))) {


                final LinearLayout linearLayoutW = new LinearLayout(mainActivity);
                LinearLayout.LayoutParams lpW = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lpW.setMargins(0, 0, dpToPix(10), 0);
                linearLayoutW.setOrientation(LinearLayout.VERTICAL);

                final LinearLayout linearLayoutPortW = new LinearLayout(mainActivity);
                final LinearLayout.LayoutParams lpPortW = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutPortW.setOrientation(LinearLayout.VERTICAL);

                lpPortW.setMargins(0, dpToPix(10), 0, 0);
                linearLayoutPortW.setBackgroundColor(res.getColor(R.color.wan_port_tr));
                final ImageView imageViewW = new ImageView(mainActivity);


                LinearLayout.LayoutParams imageViewParamsW = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                imageViewParamsW.setMargins(dpToPix(11), dpToPix(9), dpToPix(11), dpToPix(8));
                imageViewW.setBackgroundResource(R.drawable.internet_port_transparent);


                imageViewW.setLayoutParams(imageViewParamsW);
                linearLayoutPortW.addView(imageViewW);
                linearLayoutPortW.setLayoutParams(lpPortW);


                final LinearLayout.LayoutParams textViewLayoutW = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                textViewLayoutW.setMargins(dpToPix(2), dpToPix(5), dpToPix(2), dpToPix(5));

                TextView textViewW = new TextView(mainActivity);
                textViewW.setText(res.getString(R.string.internet));
                textViewW.setTextColor(res.getColor(R.color.internet));
                textViewW.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                textViewW.setLayoutParams(textViewLayoutW);

                linearLayoutW.setLayoutParams(lpW);
                linearLayoutW.addView(linearLayoutPortW);
                linearLayoutW.addView(textViewW);
                portsMainLayout.addView(linearLayoutW);
            }
        } else {
            // With no reply from the device, all wizard state is dropped: history, Bundle values
            // and the fragment stack, and then the main screen is shown with a toast.
            lanportsHistory = null;
            if (!Utils.isNull(bundle)) {
                bundle.clear();
            }
            mainActivity.fragmentStack.removeAllElements();
            mainActivity.pushFragment(new MainScreenFragment());
            Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True as soon as one port in this step's list is enabled; false for an empty list.
     */
    private boolean isSelectedAtListOne() {
        for (LanPort port : lanPortsAndVid.getLanPorts()) {
            if (port.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    // Restores this step's selection and marks ports taken by other steps as unavailable
    private void getCurrentLanPorts(int step) {
        if (!Utils.isNull(lanportsHistory)) {
            for (int key : lanportsHistory.keySet()) {
                if (key == step) {
                    currentLanPorts = lanportsHistory.get(key).getLanPorts();
                    if (!Utils.isEmpty(currentLanPorts)) {
                        for (int i = 0; i < currentLanPorts.size(); i++) {
                            if (currentLanPorts.get(i).isEnabled()) {
                                lanPortsAndVid.getLanPorts().get(i).setEnabled(true);
                            }
                        }
                    }
                } else {
                    notCurrentlanPorts = lanportsHistory.get(key).getLanPorts();
                    if (!Utils.isEmpty(notCurrentlanPorts)) {
                        for (int i = 0; i < notCurrentlanPorts.size(); i++) {
                            if (notCurrentlanPorts.get(i).isEnabled()) {
                                lanPortsAndVid.getLanPorts().get(i).setUnavailable(true);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed(BaseFragment baseFragment) {
        // When count is 0, only count is restored before the usual back handling. Otherwise the
        // step is moved back by one and a step is given back to count; these go into the Bundle,
        // which is then set as baseFragment's arguments.
        if (count == 0) {
            count++;
            super.onBackPressed(baseFragment);
        } else {
            steps--;
            count++;
            bundle.putInt("step", steps);
            bundle.putInt("count", count);
            baseFragment.setArguments(bundle);
            super.onBackPressed(baseFragment);

        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates; for example 10dp at density 2.0
     * gives 20, and -14dp at density 1.5 gives -21.
     */
    private int dpToPix(int value) {
        float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (value * scale);
    }

    // Orders ports by the number in their name, highest first
    public ArrayList<LanPort> sortLanPorts(List<LanPort> lanPorts) {
        ArrayList<LanPort> portArrayList = new ArrayList<>();

        for (int i = lanPorts.size(); i > 0; i--) {
            for (int j = 0; j < lanPorts.size(); j++) {
                if (lanPorts.get(j).getName().contains("" + i)) {
                    portArrayList.add(lanPorts.get(j));
                    break;
                }
            }
        }
        return portArrayList;
    }
    /**
     * Exact, case-sensitive match against the preselected names; selectedPorts must be non-empty
     * here, as showPorts checks before calling it.
     */
    private boolean isInProfilePort(String portName) {
        for (String item : selectedPorts) {
            if (portName.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
