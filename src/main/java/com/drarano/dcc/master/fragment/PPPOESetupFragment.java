/*
 * Collects the login details for a PPPoE, PPTP, L2TP or dual PPPoE connection and passes them to
 * the next setup step. onCreateView reads the connection type and VPN server settings from the
 * fragment arguments, sets the header, and hides the info block for PPTP and L2TP. initListeners
 * then wires the Next button, the Back button and a draggable info panel. Next checks that the
 * fields are filled in, adds the values to the same argument Bundle and pushes a WiFiSetupFragment
 * with it.
 */
package com.drarano.dcc.master.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;

import java.util.Locale;

public class PPPOESetupFragment extends BaseFragment {
    private View view;
    private LinearLayout nextBtn;
    private LinearLayout backBtn;
    private TextView infoTxt;
    private TextView infoTxt1;
    private LinearLayout infoLayout;
    private boolean enabled;
    private String infoStr;
    private String lowerInfoStr;
    private String username, password;
    String vpnServer;
    private Bundle bundle;
    private BaseFragment wifiSetupFragment;
    private int topMenuHeight;
    private EditText usernameEditText;
    private EditText vpnServerEditText;
    private EditText passwordEditText;
    private TextInputLayout usernameTil, passwordTil, vpnTil;
    int infoHeight;
    long oldTime , newTime;

    int oldY, newY;
    boolean isEditableVpnServer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setVisibility(View.VISIBLE);
        infoStr = res.getString(R.string.pppoe_info_msg);
        // substring(0, 65) throws StringIndexOutOfBoundsException if the localized message is
        // shorter than 65 characters.
        lowerInfoStr = infoStr.substring(0, 65) + "...";
        view = inflater.inflate(R.layout.pppoe_setup_layout, container, false);
        bundle = getArguments();
        // Must run after the inflate above, because initView looks up every child in view.
        initView();
        // This is the toolbar height at this moment. The drag handler subtracts it from the touch
        // Y so the panel height follows the finger.
        topMenuHeight = mainActivity.toolbar.getHeight();

        // Arguments must be present and contain "wan_type", otherwise the equals calls below throw
        // a NullPointerException. An unrecognized type leaves the header text and info block
        // unchanged.
        final String wanType = bundle.getString("wan_type");
        vpnServer = bundle.getString("vpn_server");
        isEditableVpnServer = bundle.getBoolean("is_editable_vpn_server");

        if(wanType.equals("pppoe")){
            mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_ppoe));
        } else if(wanType.equals("pptp")){
            mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_pptp));
            infoLayout.setVisibility(View.GONE);
        } else if(wanType.equals("l2tp")){
            mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_l2tp));
            infoLayout.setVisibility(View.GONE);
        } else if(wanType.equals("pppoedual")){
            mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup_ppoe_dual));
        }
        if(isEditableVpnServer){
            vpnTil.setVisibility(View.VISIBLE);
            // The field is prefilled only when a non-empty server arrived in the arguments.
            // Otherwise the user types it.
            if(!Utils.isEmpty(vpnServer))
                vpnServerEditText.setText(vpnServer);
        }
        initListeners();
        return view;

    }

    private void initView() {
        usernameEditText = (EditText) view.findViewById(R.id.pppoe_username_edit_id);
        passwordEditText = (EditText) view.findViewById(R.id.pppoe_password_edit_id);
        vpnServerEditText = (EditText) view.findViewById(R.id.vpn_server_edit_id);
        vpnTil = (TextInputLayout) view.findViewById(R.id.vpn_layout);
        usernameTil = (TextInputLayout) view.findViewById(R.id.username_til);
        passwordTil = (TextInputLayout) view.findViewById(R.id.password_til);
        infoTxt1 = (TextView) view.findViewById(R.id.ppoe_info1_txt_id);
        nextBtn = (LinearLayout) view.findViewById(R.id.ppoe_next_btn);
        backBtn = (LinearLayout) view.findViewById(R.id.ppoe_back_btn);
        infoLayout = (LinearLayout)view.findViewById(R.id.pppoe_info_block);
    }

    private void initListeners() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are re-read on every click, so the fields' current text is what gets
                // validated and forwarded.
                username = usernameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                vpnServer = vpnServerEditText.getText().toString();
                // Only when both credentials are non-empty are both error states cleared. The VPN
                // check then applies only when the server field is editable.
                if(!Utils.isEmpty(username) && !Utils.isEmpty(password)){
                    usernameTil.setErrorEnabled(false);
                    passwordTil.setErrorEnabled(false);
                    if(isEditableVpnServer && Utils.isEmpty(vpnServer)){
                        vpnTil.setErrorEnabled(true);
                        vpnTil.setError(res.getString(R.string.error_message_required_field));
                    } else {
                        vpnTil.setErrorEnabled(false);
                        wifiSetupFragment = new WiFiSetupFragment();
                        // The fragment's own argument Bundle is reused, so the next fragment
                        // receives wan_type and vpn_server together with the new keys. This also
                        // changes this fragment's arguments.
                        bundle.putString("pppoe_username", username);
                        bundle.putString("pppoe_password", password);
                        if(isEditableVpnServer)
                            bundle.putString("vpn_server_address", vpnServer);
                        wifiSetupFragment.setArguments(bundle);
                        mainActivity.pushFragment(wifiSetupFragment);
                    }

                } else if (Utils.isEmpty(username) && !Utils.isEmpty(password)){
                    usernameTil.setErrorEnabled(true);
                    usernameTil.setError(res.getString(R.string.error_message_required_field));
                    passwordTil.setErrorEnabled(false);
                } else if (Utils.isEmpty(password) && !Utils.isEmpty(username)) {
                    usernameTil.setErrorEnabled(false);
                    passwordTil.setErrorEnabled(true);
                    passwordTil.setError(res.getString(R.string.error_message_required_field));
                } else {
                    usernameTil.setErrorEnabled(true);
                    passwordTil.setErrorEnabled(true);
                    passwordTil.setError(res.getString(R.string.error_message_required_field));
                    usernameTil.setError(res.getString(R.string.error_message_required_field));
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onBackPressed();
            }
        });

        // Sets the expanded panel height in dp: 125 when the default language is English, 175 for
        // any other language.
        if(Locale.getDefault().getLanguage().equals("en"))
            infoHeight = 125;
        else
            infoHeight = 175;

        // The text starts collapsed at 40dp, the same minimum the drag handler enforces.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));
        // Dragging the info block resizes it; on release it expands or collapses by drag direction
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The Y at touch-down is stored so that release can tell whether the drag went
                // down or up.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) motionEvent.getY();
                } else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    int y = (int) motionEvent.getY();
                    // The new height is accepted only strictly between 40dp and infoHeight dp. For
                    // example, with topMenuHeight 100 and touch Y 250, the height becomes 150px if
                    // that lies inside those bounds.
                    if((y - topMenuHeight) > Utils.dpToPix(40, mainActivity) && (y - topMenuHeight) < Utils.dpToPix(infoHeight, mainActivity))
                        infoTxt1.setHeight(y - topMenuHeight);
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    newY = (int) motionEvent.getY();
                    int differenceY = newY - oldY;
                    // A downward drag animates the panel to infoHeight over 200ms and uses the
                    // pressed background. Zero or upward movement, including a plain tap,
                    // collapses it to 40dp.
                    if(differenceY > 0){
                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight(), Utils.dpToPix(infoHeight, mainActivity));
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
                // Returning true consumes every event, which is needed for this view to keep
                // receiving the MOVE and UP events of the gesture.
                return true;
            }
        });
    }
}
