/*
 * Shows a WAN setup form built from the "View" object of the Config passed in the fragment
 * arguments, then checks the input, saves it back into the Config and opens the next setup step.
 * onCreateView maps field names to input layouts, hides all of them, shows those whose name is the
 * last dot-separated part of some View key, and pre-fills the visible inputs from the JSON. Next
 * runs checkValues, then setValueInJSONObject copies each visible input into the Config at its
 * View path. The same arguments Bundle then goes to the Wi-Fi, VLAN or final fragment. Back pops
 * the fragment, and dragging the info block resizes its text.
 */
package com.drarano.dcc.master.fragment.http;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;
import com.drarano.dcc.parser.http.UtilsHttpFragments;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;
import com.drarano.dcc.utils.Validator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WanSettingsFragment extends BaseFragment {

    private TextView infoTxt1;
    private EditText usernameEdit, passwordEdit, serviceNameEdit, dnsPrimEdit, gatewayIpAddress, subnetMask, staticIpAddress;
    private Bundle bundle;
    private Config data;
    private LinearLayout nextButton, backButton;
    private TextInputLayout usernameWanLayout,
                            passwordWanLayout,
                            serviceNameLayout,
                            gatewayIPAddressLayout,
                            staticIPAddressLayout,
                            staticSubnetMaskLayout,
                            dnsPrimLayout;
    private View view;
    /**
     * Keys are the last dot-separated part of View JSON keys, such as Username; being a HashMap,
     * it visits fields in no fixed order in checkValues and setValueInFields.
     */
    private Map<String, View> viewMap = new HashMap<>();
    private final String USERNAME = "Username";
    private final String DNS_PRIM = "DNSServer1";
    private final String PASSWORD = "Password";
    private final String SERVICE_NAME = "ServiceName";
    private final String GATEWAY_IP_ADDRESS = "GatewayIPAddress";
    private final String ADDRESS = "Address";
    private final String SUBNET_MASK = "SubnetMask";
    /**
     * Replacement last parts used by changePathForL2tp, so Address and SubnetMask are also stored
     * under a second path.
     */
    private final String ADDRESS_FOR_L2TP = "StaticIPAddress0";
    private final String SUBNET_FOR_L2TP = "StaticIPSubnetMask0";
    private LinearLayout infoLayout;
    /**
     * Expanded info text height in dp, chosen by locale in initListener.
     */
    int infoHeight;
    /**
     * Touch Y positions in pixels at ACTION_DOWN and ACTION_UP; their difference picks expand or
     * collapse.
     */
    int oldY, newY;
    private int topMenuHeight;

    private final String TAG = "WanSettingsFragmentw";
    /**
     * Set by checkValues and read by onClickNextButton to pick the error toast; since checking
     * stops at the first failing field, isAllFieldsFilled describes that field.
     */
    private boolean isAllFieldsFilled = true;
    private boolean isSubnetValid = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.http_wan_setting_fragment, container, false);
        bundle = getArguments();
        // The arguments must hold a Config under the key data, and getArguments must not be null
        // here.
        data = (Config) bundle.getSerializable("data");
        initView();
        // Order matters: the map is filled before layouts are hidden, all are hidden before those
        // named in View are shown, and setValueInFields fills only inputs that are visible by
        // then.
        setLayoutGone();
        setLayoutVisible();
        initListener();
        setValueInFields();
        return view;
    }

    private void setLayoutVisible() {

        try {

            boolean isWanTypeSet = false;
            // A missing View object throws JSONException, which is only printed, leaving every
            // layout hidden.
            JSONObject viewJSON = data.getJsonObject().getJSONObject("View");
            Iterator<String> keys = viewJSON.keys();

            while (keys.hasNext()){

                String key = keys.next();

                View v = viewMap.get(getStringAfterPoint(key));

                if (v != null){

                    // Only the first matching key in the JSON object's iteration order sets the
                    // header: the setup text plus what UtilsHttpFragments returns for index 2 of
                    // that key.
                    if (!isWanTypeSet){
                        isWanTypeSet = true;
                        String wanTypeStr = UtilsHttpFragments.getValueByIndexFromArray(key, 2);
                        mainActivity.mainHeaderTxt.setText(res.getString(R.string.setup) + " " + wanTypeStr);
                    }

                    Log.e("key ===== ", key);
                    v.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides each layout in viewMap so that only those named in View end up shown.
     */
    private void setLayoutGone() {

        for (String key : viewMap.keySet()){
            viewMap.get(key).setVisibility(View.GONE);
        }

    }

    private void initView() {

        usernameWanLayout = view.findViewById(R.id.username_wan_layout);
        viewMap.put(USERNAME, usernameWanLayout);
        passwordWanLayout = view.findViewById(R.id.password_wan_layout);
        viewMap.put(PASSWORD, passwordWanLayout);
        serviceNameLayout = view.findViewById(R.id.service_name_layout);
        viewMap.put(SERVICE_NAME, serviceNameLayout);
        gatewayIPAddressLayout = view.findViewById(R.id.gateway_ip_address_layout);
        viewMap.put(GATEWAY_IP_ADDRESS, gatewayIPAddressLayout);
        staticIPAddressLayout = view.findViewById(R.id.static_ip_address_layout);
        viewMap.put(ADDRESS, staticIPAddressLayout);
        staticSubnetMaskLayout = view.findViewById(R.id.static_subnet_mask_layout);
        viewMap.put(SUBNET_MASK, staticSubnetMaskLayout);
        dnsPrimLayout = view.findViewById(R.id.dns_prim_layout);
        viewMap.put(DNS_PRIM, dnsPrimLayout);
        backButton = view.findViewById(R.id.ppoe_back_btn);
        nextButton = view.findViewById(R.id.ppoe_next_btn);
        infoLayout = view.findViewById(R.id.pppoe_info_block);
        // Read once here; the info block's touch listener subtracts it from drag positions.
        topMenuHeight = mainActivity.toolbar.getHeight();
        infoTxt1 = view.findViewById(R.id.ppoe_info1_txt_id);
        usernameEdit = view.findViewById(R.id.pppoe_username_edit_id);
        passwordEdit = view.findViewById(R.id.pppoe_password_edit_id);
        serviceNameEdit = view.findViewById(R.id.service_name_edit_id);
        gatewayIpAddress = view.findViewById(R.id.gateway_ip_address);
        staticIpAddress = view.findViewById(R.id.static_ip_address);
        subnetMask = view.findViewById(R.id.subnet_mask);
        dnsPrimEdit = view.findViewById(R.id.dns_prim);

    }

    private void setTypeFace(int id) {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextButton();
            }
        });

        // Expanded height is 125dp for English and 175dp for any other language.
        if (Locale.getDefault().getLanguage().equals("en")) {
            infoHeight = 125;
        } else {
            infoHeight = 175;
        }

        // Starts collapsed at 40dp, the same height the drag and collapse use as the lower bound.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));

        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    int y = (int) event.getY();
                    // The text follows the finger only while y minus the toolbar height is
                    // strictly between 40dp and infoHeight dp in pixels; with a toolbar of 150 and
                    // y of 400 it becomes 250px tall if 250 lies in that range, otherwise the
                    // height stays unchanged.
                    if ((y - topMenuHeight) > Utils.dpToPix(40, mainActivity) &&
                            (y - topMenuHeight) < Utils.dpToPix(infoHeight, mainActivity)) {
                        infoTxt1.setHeight(y - topMenuHeight);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    newY = (int) event.getY();
                    int differenceY = newY - oldY;

                    // A net downward drag expands to infoHeight dp with the pressed background;
                    // zero or upward movement collapses to 40dp with the normal background, over
                    // 200 ms either way.
                    if (differenceY > 0) {

                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight()
                                , Utils.dpToPix(infoHeight, mainActivity));
                        re.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        infoLayout.startAnimation(re);

                    } else {
                        ResizeAnimation re = new ResizeAnimation(infoTxt1, infoTxt1.getHeight()
                                , Utils.dpToPix(40, mainActivity));
                        re.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        infoLayout.startAnimation(re);
                    }
                }

                // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
                return true;
            }

        });

    }

    private void onClickBackButton() {
        mainActivity.popFragment();
    }

    private void onClickNextButton() {

        if (checkValues()){

            BaseFragment fragment;

            // The next fragment depends on which views the Config lists: Wi-Fi first, then VLAN,
            // otherwise the final step.
            if (UtilsHttpFragments.checkViewExistsJSON("WiFi", data)){
                fragment = new WiFiConfigureFragment();
            }else if (UtilsHttpFragments.checkViewExistsJSON("VLAN", data)){

                fragment = new VLANConfigureFragment();
                // The VLAN step gets the service list built from Config.VLAN.services and starts
                // at index 0.
                JSONObject servicJSON = (JSONObject) UtilsHttpFragments.getValueByKey("Config.VLAN.services", data.getJsonObject());
                Vector<VLANMaping> vlanMapings = UtilsHttpFragments.createVLANServiceList(servicJSON);
                bundle.putSerializable("service", vlanMapings);
                bundle.putInt("VLANIndex", 0);

            }else{
                fragment = new FinalFragmentForHttp();
            }


            // Inputs are copied into data only after they pass the checks and before the Config
            // goes into the bundle, so the next fragment sees the edited values.
            setValueInJSONObject();
            // This is the arguments Bundle this fragment received, so its existing keys carry
            // forward along with the updated Config.
            bundle.putSerializable("data", data);
            assert fragment != null;
            fragment.setArguments(bundle);
            mainActivity.pushFragment(fragment);

        }else{
            // An empty field gives the dynamic IP message, a filled but malformed subnet mask
            // gives the netmask message, and any other failure gives the IP message.
            if (isAllFieldsFilled){
                if (isSubnetValid){
                    Toast.makeText(mainActivity, res.getString(R.string.error_message_ip), Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(mainActivity, res.getString(R.string.error_message_netmask), Toast.LENGTH_SHORT).show();
                }
            } else{
                Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void setValueInJSONObject() {

        JSONObject json;

        try {

            json = data.getJsonObject().getJSONObject("View");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()){
                String path = keys.next();
                String key = getStringAfterPoint(path);

                // Only fields shown on screen are written, so hidden fields keep their JSON
                // values.
                if (viewMap.get(key) != null && viewMap.get(key).getVisibility() == View.VISIBLE){

                    if (key.equals(USERNAME)){
                        UtilsHttpFragments.setValueByKey(path, usernameEdit.getText().toString(), data);
                    }else if (key.equals(PASSWORD)){
                        UtilsHttpFragments.setValueByKey(path, passwordEdit.getText().toString(), data);
                        // A password also sets false at the sibling key WithoutAuth; a.b.Password
                        // gives a.b.WithoutAuth.
                        UtilsHttpFragments.setValueByKey(getKeyWithoutLastParam(path) + "WithoutAuth", false, data);
                    }else if (key.equals(ADDRESS)){
                        UtilsHttpFragments.setValueByKey(path, staticIpAddress.getText().toString(), data);
                        // Address and SubnetMask are each written twice: at their own path and at
                        // the L2TP path from changePathForL2tp.
                        String pathForL2tp = changePathForL2tp(path, ADDRESS);
                        UtilsHttpFragments.setValueByKey(pathForL2tp, staticIpAddress.getText().toString(), data);
                    }else if (key.equals(GATEWAY_IP_ADDRESS)){
                        UtilsHttpFragments.setValueByKey(path, gatewayIpAddress.getText().toString(), data);
                    }else if (key.equals(SERVICE_NAME)){
                        UtilsHttpFragments.setValueByKey(path, serviceNameEdit.getText().toString(), data);
                    }else if (key.equals(SUBNET_MASK)){
                        UtilsHttpFragments.setValueByKey(path, subnetMask.getText().toString(), data);
                        String pathForL2tp = changePathForL2tp(path, SUBNET_MASK);
                        UtilsHttpFragments.setValueByKey(pathForL2tp, subnetMask.getText().toString(), data);
                    }else if (key.equals(DNS_PRIM)){
                        UtilsHttpFragments.setValueByKey(path, dnsPrimEdit.getText().toString(), data);
                    }

                }
            }

        } catch (JSONException e) {
            // On JSONException nothing more is written, and the caller still moves on to the next
            // fragment.
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }

    private String changePathForL2tp(String path, String key) {

        String result = "";

        String[] pathArray = path.split("\\.");

        // Keeps all but the last three dot-separated parts, then appends the L2TP name;
        // A.B.C.D.Address gives A.B.StaticIPAddress0. With three or fewer parts the loop adds
        // nothing, and the result is just the L2TP name.
        for (int i = 0; i < pathArray.length - 3; i++){
            result += pathArray[i] + ".";
        }


        // For any other key the result is only the shortened prefix with its trailing dot.
        switch (key){

            case ADDRESS:
                result += ADDRESS_FOR_L2TP;
                break;

            case SUBNET_MASK:
                result += SUBNET_FOR_L2TP;
                break;

        }

        return result;
    }

    private boolean checkValues() {

        // The flags are reset on each call; status is overwritten per field, and the loop returns
        // at the first visible field that fails.
        boolean status = true;
        isAllFieldsFilled = true;
        isSubnetValid = true;

        for (String key : viewMap.keySet()){

            if (viewMap.get(key).getVisibility() != View.VISIBLE) continue ;

            if (USERNAME.equals(key)){

                String name = usernameEdit.getText().toString();
                // Username must be non-blank after trimming, while the password below only has to
                // be non-empty, so a password of spaces passes.
                status = isFieldFilled(name);
                isAllFieldsFilled = isFieldFilled(name);

            } else if (PASSWORD.equals(key)){

                String password = passwordEdit.getText().toString();
                status = checkPassword(password);
                isAllFieldsFilled = checkPassword(password);

            } else if (SERVICE_NAME.equals(key)){

                String serviceName = serviceNameEdit.getText().toString();
                isAllFieldsFilled = isFieldFilled(serviceName);
                status = checkServiceName(serviceName);

                // A non-empty service name must also be an IP or FQDN by Validator; if not, a
                // toast is shown here and false is returned.
                if (status && !Validator.isValidIPFQDN(serviceName)){
                    Toast.makeText(mainActivity, res.getString(R.string.error_wan_ppp_ip), Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else if (GATEWAY_IP_ADDRESS.equals(key)){

                // Gateway has no separate empty check, since an empty string already fails the
                // IPv4 pattern.
                String gateway = gatewayIpAddress.getText().toString();
                isAllFieldsFilled = isFieldFilled(gateway);
                status = checkGatewayIpAddress(gateway);

            } else if (ADDRESS.equals(key)){

                String ipAddress = staticIpAddress.getText().toString();
                isAllFieldsFilled = isFieldFilled(ipAddress);
                status = checkIpAddress(ipAddress);

            } else if (SUBNET_MASK.equals(key)){

                String mask = subnetMask.getText().toString();
                isAllFieldsFilled = isFieldFilled(mask);
                status = checkSubnetMask(mask);
                isSubnetValid = checkSubnetMask(mask);

            } else if (DNS_PRIM.equals(key)){

                String dnsPrim = dnsPrimEdit.getText().toString();
                isAllFieldsFilled = isFieldFilled(dnsPrim);
                // DNS uses the same IPv4 check as the static address.
                status = checkIpAddress(dnsPrim);

            }

            if (!status){
                return status;
            }

        }

        if (!status){
            Toast.makeText(mainActivity, res.getString(R.string.error_wan_dynamic_ip), Toast.LENGTH_SHORT).show();
        }

        return status;
    }

    private boolean checkSubnetMask(String mask) {
        return !Utils.isEmpty(mask) && Patterns.IP_ADDRESS.matcher(mask).matches();
    }

    private boolean checkIpAddress(String ipAddress) {
        return !Utils.isEmpty(ipAddress) && Patterns.IP_ADDRESS.matcher(ipAddress).matches();
    }

    private boolean checkGatewayIpAddress(String gateway) {
        return Patterns.IP_ADDRESS.matcher(gateway).matches();
    }

    private boolean checkServiceName(String serviceName) {
        return !Utils.isEmpty(serviceName);
    }

    private boolean checkPassword(String password) {
        return !Utils.isEmpty(password);
    }

    private boolean isFieldFilled(String name) {
        // Trims before testing, so input of only spaces counts as empty.
        return !Utils.isEmpty(name.trim());
    }

    private String getPathOfView(String key) throws JSONException {

        // Throws JSONException when data has no View object, which ends setValueInFields early.
        JSONObject json = data.getJsonObject().getJSONObject("View");
        Iterator<String> keys = json.keys();
        String s;

        while (keys.hasNext()){

            s = keys.next();

            // Matching is on the last dot-separated part, so the key Address does not match a
            // path ending in GatewayIPAddress. The first View key in iteration order whose last
            // part equals it wins, and null means no View key matches it.
            if (getStringAfterPoint(s).equals(key)){
                return s;
            }
        }
        return null;

    }

    private String getStringAfterPoint(String key) {
        // Returns the last dot-separated part, or the whole string if it has no dot;
        // Config.WAN.x.Username gives Username.
        String[] split = key.split("\\.");
        return split[split.length - 1];
    }

    private void setValueInFields() {

        try {

            for (String key : viewMap.keySet()){

                // Each viewMap key is matched against View keys by last part, and keys with no
                // match are skipped.
                String path = getPathOfView(key);

                if (path != null){

                    // The value at that path must be a String for this cast.
                    String value = (String) UtilsHttpFragments.getValueByKey(path, data.getJsonObject());

                    if (viewMap.get(key).getVisibility() == View.VISIBLE){

                        if (USERNAME.equals(key)){

                            // The literal empty marks an unset value, so the input keeps its
                            // layout default.
                            if (!"empty".equals(value)) usernameEdit.setText(value);

                        } else if (PASSWORD.equals(key)){

                            if (!"empty".equals(value)) passwordEdit.setText(value);

                        } else if (SERVICE_NAME.equals(key)){

                            if (!"empty".equals(value)) serviceNameEdit.setText(value);

                        } else if (GATEWAY_IP_ADDRESS.equals(key)){

                            if (!"empty".equals(value)) gatewayIpAddress.setText(value);

                        } else if (ADDRESS.equals(key)){

                            if (!"empty".equals(value)) staticIpAddress.setText(value);

                        } else if (SUBNET_MASK.equals(key)){

                            if (!"empty".equals(value)) subnetMask.setText(value);

                        } else if (DNS_PRIM.equals(key)){

                            if (!"empty".equals(value)) dnsPrimEdit.setText(value);

                        }

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String getKeyWithoutLastParam(String key) {

        String[] keys = key.split("\\.");
        StringBuilder stringBuilder = new StringBuilder();

        // Drops the last part but keeps the trailing dot, so a.b.Password gives a.b. and callers
        // append a sibling name directly.
        for (int i = 0; i < keys.length - 1; i++){
            stringBuilder.append(keys[i]).append(".");
        }

        return stringBuilder.toString();
    }

}
