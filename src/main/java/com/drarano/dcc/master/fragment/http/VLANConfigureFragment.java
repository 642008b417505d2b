/*
 * Lets the user assign LAN ports and a VLAN ID to one service in a vector of VLAN service
 * mappings, editing a shared JSON config and moving through the services one screen at a time.
 * onCreateView reads the config and the mapping vector from its arguments, resolves the current
 * service name and its vid path, then builds the port list from the router's reported port count
 * and the config's lan group array. Clicking a port or typing an ID writes straight into the
 * Config JSON and into the VLANMaping at the current index. Next validates, then pushes either
 * another instance of this fragment for the following index or a FinalFragmentForHttp, passing the
 * same Bundle with the updated config and mapping.
 */
package com.drarano.dcc.master.fragment.http;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.R;
import com.drarano.dcc.convertor.Converter;
import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;
import com.drarano.dcc.parser.http.UtilsHttpFragments;
import com.drarano.dcc.utils.ResizeAnimation;
import com.drarano.dcc.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VLANConfigureFragment extends BaseFragment {

    private View view;

    private LinearLayout vlanBackBtn;
    private LinearLayout vlanNextBtn;
    private Bundle bundle;
    private Converter converter;
    private Config data;

    private LinearLayout infoLayout;
    private RelativeLayout topMenuLayout;
    private TextView infoTxt1;

    private int oldY;
    private int newY;
    private int topMenuHeight;
    /**
     * String resource id of the hint text; it stays 0 for services other than voip, iptv and
     * internet.
     */
    private int hint;
    /**
     * Expanded height of the hint panel in dp, chosen from hint in initListener; it stays 0 when
     * there is no hint.
     */
    private int hintHeight;

    private final String TAG = "VLANConfigFragment";

    /**
     * Position in vlanMaping of the service this screen configures. nextVLAN sets it on a new
     * instance before that instance is pushed.
     */
    private int vlanIndex = 0;
    private JSONObject somovd;
    private final String VLAN_PORTS_PATH = "Config.VLAN.groups.lan";
    private ListView ports;
    /**
     * Ports as shown: highest LAN number first, down to port 1, then a trailing "INTERNET" entry.
     * Click handlers depend on this order to map a list position back to a lan array index.
     */
    private ArrayList<VLANPort> vlanPorts;

    private String serviceName;
    private String serviceType;
    private String vidPath;

    private EditText vlanVidEditId;
    private TextInputLayout vlanIDTil;
    private Integer vlanNumber;
    private final Integer MAX_VLAN_ID = 4094;

    private Vector<VLANMaping> vlanMaping = null;
    private LinearLayout layoutForPorts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.http_vlan_configure_fragment, container, false);
        bundle = getArguments();
        data = (Config)getArguments().getSerializable("data");
        // The index is read from the fragment on top of the activity's stack, so that entry must
        // be a VLANConfigureFragment carrying the index that nextVLAN set.
        vlanIndex = ((VLANConfigureFragment) mainActivity.fragmentStack.peek()).vlanIndex;
        Log.e(TAG, "VLANINDEX:"+vlanIndex);
        vlanMaping = (Vector<VLANMaping>)getArguments().getSerializable("service");
        converter = new Converter(mainActivity);
        JSONObject vlanServices = (JSONObject) UtilsHttpFragments.getValueByKey("Config.VLAN.services", data.getJsonObject());
        // Order matters: createVIDPath sets serviceName, which initView needs; setServiceName then
        // fills infoTxt1, which initView finds; and initListener picks hintHeight from the hint
        // that setServiceName chose.
        createVIDPath();
        initView();
        setServiceName();
        initListener();

        return view;
    }

    /**
     * Sets the header and hint text for the current service. Unknown services get a "setup <name>"
     * header and a hidden hint block.
     */
    private void setServiceName() {
        Log.e(TAG, serviceName);
        if ("voip".equalsIgnoreCase(serviceName)) {
            mainActivity.mainHeaderTxt.setText(getResources().getText(R.string.voip_settings));
            hint = R.string.vlan_voip_hint;
        } else if ("iptv".equalsIgnoreCase(serviceName)) {
            mainActivity.mainHeaderTxt.setText(getResources().getText(R.string.iptv_settings));
            hint = R.string.vlan_iptv_hint;
        } else if ("internet".equalsIgnoreCase(serviceName)) {
            mainActivity.mainHeaderTxt.setText(getResources().getText(R.string.setup_vlan));
            hint = R.string.vlan_internet_hint;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(res.getString(R.string.setup)).append(" ").append(serviceName);
            mainActivity.mainHeaderTxt.setText(builder.toString());
            LinearLayout hintLayout = (LinearLayout) view.findViewById(R.id.vlan_info_block);
            hintLayout.setVisibility(View.INVISIBLE);
        }
        if (hint != 0) {
            infoTxt1.setText(res.getString(hint));
        }
    }

    /**
     * Resolves the service at vlanIndex and its vid key, for example "iptv" gives
     * "Config.VLAN.services.iptv.vid". Any exception, such as an index past the end of the vector,
     * is printed and leaves both fields null.
     */
    private void createVIDPath() {
        try {
            serviceName = vlanMaping.get(vlanIndex).getServiceName();
            vidPath = String.format("%s.%s.vid", "Config.VLAN.services", serviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads "Config.VLAN.services.<serviceName>.type" from the config JSON; initVLANID uses the
     * result to decide whether the ID field is shown.
     */
    private String getServiceType() {
        String path = String.format("%s.%s.type", "Config.VLAN.services", serviceName);
        String serviceType = (String) UtilsHttpFragments.getValueByKey(path, data.getJsonObject());

        return serviceType;
    }

    private void initView() {

        layoutForPorts = (LinearLayout) view.findViewById(R.id.layoutForPorts);

        // The internet service gets no port picker, so checkPorts skips the port requirement for
        // it.
        if ("internet".equalsIgnoreCase(serviceName)) {
            layoutForPorts.setVisibility(View.GONE);
        }
        ports = (ListView) view.findViewById(R.id.vlan_ports_list_view);
        vlanVidEditId = (EditText) view.findViewById(R.id.vlan_vid_edit_id);
        vlanIDTil = (TextInputLayout) view.findViewById(R.id.vlan_vid_til);
        vlanPorts = new ArrayList<>();
        initVLANPortsList();
        VLANModelAdapter modelAdapter = new VLANModelAdapter(vlanPorts);
        ports.setAdapter(modelAdapter);
        serviceType = getServiceType();
        initVLANID();
        vlanBackBtn = (LinearLayout) view.findViewById(R.id.vlan_back_btn);
        vlanNextBtn = (LinearLayout) view.findViewById(R.id.vlan_next_btn);
        infoTxt1 = (TextView) view.findViewById(R.id.vlan_info1_txt_id);
        infoLayout = (LinearLayout) view.findViewById(R.id.vlan_info_block);
        topMenuHeight = mainActivity.toolbar.getHeight();
    }

    private void initVLANID() {
        // The VLAN ID field is shown only for the types "want" or "bridge" (case-insensitive).
        // When it is hidden, checkVLANID passes without reading it.
        if ("want".equalsIgnoreCase(serviceType) || "bridge".equalsIgnoreCase(serviceType)) {
            vlanIDTil.setVisibility(View.VISIBLE);
        } else {
            vlanIDTil.setVisibility(View.GONE);
        }
    }

    /**
     * Builds vlanPorts from the lan group array, walking from the highest port down. With
     * portCount 4, i runs 4,3,2,1 while j runs 3,2,1,0, so port i reads array element i-1.
     */
    private void initVLANPortsList() {
        JSONArray values = (JSONArray) UtilsHttpFragments.getValueByKey(VLAN_PORTS_PATH, data.getJsonObject());
        VLANPort port;
        int portCount = getPortCount();
        for (int i = portCount, j = portCount-1; i >= 1; i--, j--) {
            try {
                String serviceStr = values.getJSONObject(j).getString("service");
                // Empty service: the port is free. Ports already held by the current mapping, or
                // owned by this service in the config, are selected and clickable. Ports owned by
                // another service are selected but disabled, and they are also recorded in that
                // service's mapping.
                if ("".equals(serviceStr)) {
                    port = new VLANPort(String.valueOf(i), false, false);
                } else if (vlanMaping.get(vlanIndex).checkPortUsed(i)) {
                    port = new VLANPort(String.valueOf(i), true, false);
                } else if (serviceStr.equals(serviceName)) {
                    port = new VLANPort(String.valueOf(i), true, false);
                    setVlanMapingPortByService(serviceStr, i);
                } else {
                    port = new VLANPort(String.valueOf(i), true, true);
                    setVlanMapingPortByService(serviceStr, i);
                }
                vlanPorts.add(port);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // The trailing WAN entry; its non-numeric label makes the adapter and the click handler
        // treat it as not selectable.
        vlanPorts.add(new VLANPort("INTERNET", false, false));
    }

    /**
     * Adds the port number to every mapping whose service name matches; more than one mapping with
     * the same name would all get the port.
     */
    private void setVlanMapingPortByService(String serviceStr, int number) {
        for (VLANMaping model: vlanMaping) {
            if (serviceStr.equals(model.getServiceName())) {
                model.setPort(number);
            }
        }
    }

    /**
     * Asks the daemon for a status string using the inherited credentials and address. An empty
     * reply sends the user back to the main screen and returns 0, so only the INTERNET entry gets
     * built.
     */
    private int getPortCount() {
        int lanCount = 0;
        String event = dcc.readFromDaemon(username, password, ipAddress, 129);
        if (!Utils.isEmpty(event)) {
            lanCount = calculateRouterPortCount(event);
        } else {
            redirectMainScreenFragment();
        }
        return lanCount;
    }
    /**
     * Counts each "port" followed by a digit 1–9 in the reply. For example, "port1 port2 port3
     * port4" gives 4, and "port0" is not counted.
     */
    private int calculateRouterPortCount(String event) {
        assert event != null;
        Pattern pattern = Pattern.compile("port[1-9]");
        Matcher matcher = pattern.matcher(event);
        int lanCount = 0;
        while (matcher.find()) {
            lanCount++;
        }
        return lanCount;
    }
    private void redirectMainScreenFragment() {
        Log.e(TAG, "ERROR: not connect to router");
        // Clears the whole fragment stack before showing the main screen, so back navigation does
        // not return to this flow.
        mainActivity.fragmentStack.removeAllElements();
        mainActivity.pushFragment(new MainScreenFragment());
        Toast.makeText(mainActivity, res.getString(R.string.no_connection_with_device), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the VLAN ID of the previous service in the vector, or null for the first service.
     * Only this immediate neighbour is compared.
     */
    private Integer getPriviesVALID() {
        Integer priviesVlanId = null;
        if (vlanIndex != 0) {
            priviesVlanId = vlanMaping.get(vlanIndex - 1).getVLANID();
        }
        return priviesVlanId;
    }

    /**
     * Returns true and shows a toast when the ID equals the previous service's ID. For example,
     * previous 100 and current 100 gives true. A null on either side gives false.
     */
    private boolean isUsedVLANID(Integer currentVlanId) {
        assert currentVlanId != null : "The vlanNumber is null";
        boolean isUsed = false;
        Integer priviesVlanId = getPriviesVALID();
        if ((priviesVlanId != null) && (currentVlanId != null) && (priviesVlanId.compareTo(currentVlanId) == 0)) {
            Toast.makeText(mainActivity, String.format(mainActivity.getString(R.string.VLAN_ID_USED), priviesVlanId), Toast.LENGTH_LONG).show();
            isUsed = true;
        }
        return isUsed;
    }

    /**
     * Runs on every edit of the ID field. An ID that is neither a repeat nor greater than
     * MAX_VLAN_ID is stored both in the mapping and at vidPath in the config.
     */
    private void setVLANID(Integer vlanNumber) {
        if (!isUsedVLANID(vlanNumber)) {
            if (isValidVLANNumber(vlanNumber)) {
                vlanMaping.get(vlanIndex).setVLANID(vlanNumber);
                UtilsHttpFragments.setValueByKey(vidPath, vlanNumber, data);
            } else {
                Toast.makeText(mainActivity, String.format(mainActivity.getString(R.string.VLAN_ID_MAX), MAX_VLAN_ID, vlanNumber), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initListener() {
        ports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VLANPort temp = vlanPorts.get(position);
                ImageView tempPort = (ImageView) view.findViewById(R.id.vlan_port);
                int i = position;
                // Converts the list position to a lan array index, because the list is reversed
                // and ends with INTERNET. With 4 ports the size is 5, so position 0 (port 4) gives
                // j=3 and position 3 (port 1) gives j=0.
                int j = vlanPorts.size() - 2 - i;
                // Disabled ports, owned by other services, and the INTERNET entry ignore clicks;
                // other ports toggle.
                if (!temp.isSelectDisable()) {
                    if (!temp.getLanPortNumber().equals("INTERNET")) {
                        if (temp.isSelected) {
                            unselectedPort(temp, tempPort, j);
                        } else {
                            selectPort(temp, tempPort, j);
                        }
                    }
                }
            }
        });

        vlanBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onBackPressed();
            }
        });

        vlanNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    onNext();
                }
            }
        });

        vlanVidEditId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text is parsed into vlanNumber and applied at once. Clearing the field
                // leaves vlanNumber and the mapping at their last values.
                String vlanID = vlanVidEditId.getText().toString();
                if (!"".equals(vlanID)) {
                    vlanNumber = Integer.valueOf(vlanID);
                    setVLANID(vlanNumber);
                }
            }
        });

        // The hint starts collapsed at 40dp; the values below are the expanded heights in dp for
        // each known hint.
        infoTxt1.setHeight(Utils.dpToPix(40, mainActivity));
        if (hint == R.string.vlan_internet_hint) {
            hintHeight = 90;
        } else if (hint == R.string.vlan_voip_hint) {
            hintHeight = 255;
        } else if (hint == R.string.vlan_iptv_hint) {
            hintHeight = 235;
        }

        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch start is kept in oldY so that ACTION_UP can tell whether the drag went
                // down or up.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    oldY = (int) motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // While dragging, the text height follows the finger's offset below the
                    // toolbar. Near 40dp or past hintHeight only the background changes, so the
                    // height stays within those limits.
                    int newY = (int) motionEvent.getY();
                    if ((newY - topMenuHeight) <= Utils.dpToPix(40, mainActivity)) {
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                    } else if (newY - topMenuHeight >= Utils.dpToPix(hintHeight, mainActivity)) {
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                    } else {
                        infoTxt1.setHeight((newY - topMenuHeight));
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    newY = (int) motionEvent.getY();
                    int r = newY - oldY;

                    // On release, a downward drag animates the text to its full hintHeight and any
                    // other drag collapses it to 40dp, both over 200 ms. Returning true consumes
                    // every touch event on the panel.
                    if (r > 0) {

                        ResizeAnimation resizeAnimation = new ResizeAnimation(
                                infoTxt1,
                                infoTxt1.getHeight(),
                                Utils.dpToPix(hintHeight, mainActivity)
                        );
                        resizeAnimation.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_pressed_bg);
                        infoLayout.startAnimation(resizeAnimation);
                    } else {
                        ResizeAnimation resizeAnimation = new ResizeAnimation(
                                infoTxt1,
                                infoTxt1.getHeight(),
                                Utils.dpToPix(40, mainActivity)
                        );
                        resizeAnimation.setDuration(200);
                        infoLayout.setBackgroundResource(R.drawable.info_img_bg);
                        infoLayout.startAnimation(resizeAnimation);
                    }
                }
                return true;
            }

        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one error toast appears. When the
     * ID field is hidden, vlanNumber can be null, and isUsedVLANID then returns false.
     */
    private boolean isValid () {
        return checkPorts() && checkVLANID() && !isUsedVLANID(vlanNumber);
    }

    /**
     * Passes when the ID field is hidden. Otherwise the text must be non-empty and within
     * 0..MAX_VLAN_ID, and both failures show the same error_message_empty toast.
     */
    private boolean checkVLANID() {
        boolean result= false;
        if (vlanIDTil.getVisibility() == View.VISIBLE) {
            String vlanID = vlanVidEditId.getText().toString();
            if ("".equals(vlanID)) {
                Toast.makeText(mainActivity, getResources().getText(R.string.error_message_empty), Toast.LENGTH_LONG).show();
            } else {
                int numberID = Integer.parseInt(vlanID);
                if ((numberID < 0) || (numberID > MAX_VLAN_ID)) {
                    Toast.makeText(mainActivity, getResources().getText(R.string.error_message_empty), Toast.LENGTH_LONG).show();
                } else {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * With the port picker visible, the current mapping must hold at least one port; the internet
     * service, whose picker is hidden, always passes.
     */
    private boolean checkPorts() {
        boolean result;
        if (layoutForPorts.getVisibility() == View.VISIBLE) {
            if (vlanMaping.get(vlanIndex).getPorts().size() != 0) {
                result = true;
            } else {
                Toast.makeText(mainActivity, getResources().getText(R.string.vlan_error_message), Toast.LENGTH_LONG).show();
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Accepts any value not greater than MAX_VLAN_ID: compareTo returns 1 only when vlanNumber is
     * larger.
     */
    private boolean isValidVLANNumber(Integer vlanNumber) {
        boolean status = false;
        if (vlanNumber.compareTo(MAX_VLAN_ID) != 1) {
            status = true;
        }
        return status;
    }

    /**
     * True when another service follows this one. With 3 mappings, index 1 gives true because 2 <
     * 3, and index 2 gives false.
     */
    private boolean checkServiceOfVLANExists() {
        int nextVLANIndex = vlanIndex + 1;
        return vlanMaping.size() > nextVLANIndex;
    }

    /**
     * Reuses this fragment's Bundle for the next screen, with the edited config and mapping. The
     * new instance carries vlanIndex+1, which its onCreateView reads back from the stack.
     */
    private void nextVLAN() {
        bundle.putSerializable("data", data);
        VLANConfigureFragment fragment = new VLANConfigureFragment();
        fragment.vlanIndex = vlanIndex + 1;
        bundle.putSerializable("service", vlanMaping);
        assert fragment != null;
        fragment.setArguments(bundle);
        mainActivity.pushFragment(fragment);
    }

    private void onNext() {
        
        Log.e("rrrrrjrrrrrrrrrr", data.getJsonObject().toString());
        if (checkServiceOfVLANExists()) {
            nextVLAN();
        } else {
            // After the last service, the same "data" and "service" keys go to the final screen.
            bundle.putSerializable("data", data);
            BaseFragment fragment = new FinalFragmentForHttp();
            bundle.putSerializable("service", vlanMaping);
            assert fragment != null;
            fragment.setArguments(bundle);
            mainActivity.pushFragment(fragment);
        }
    }

    /**
     * Frees the port: restores the selectable drawable, writes "" to
     * "Config.VLAN.groups.lan.<i>.service" (for example i=2 gives
     * "Config.VLAN.groups.lan.2.service") and removes the port number from the current mapping.
     */
    private void unselectedPort(VLANPort temp, ImageView tempPort, int i) {
        tempPort.setImageResource(0);
        tempPort.setBackgroundResource(R.drawable.lan_port_for_select);
        temp.setIsSelected(false);
        String path = String.format("%s.%d.service", VLAN_PORTS_PATH, i);
        UtilsHttpFragments.setValueByKey(path, "", data);
        vlanMaping.get(vlanIndex).removePort(Integer.valueOf(temp.getLanPortNumber()));
    }
    /**
     * Claims the port for the current service: writes serviceName at the port's lan array index
     * and adds the port number to the current mapping. The row image is updated directly instead
     * of through the adapter.
     */
    private void selectPort(VLANPort port, ImageView portView, int position){
        portView.setImageResource(0);
        portView.setBackgroundResource(R.drawable.lan_port_selected);
        port.setIsSelected(true);
        String path = String.format("%s.%d.service", VLAN_PORTS_PATH, position);
        UtilsHttpFragments.setValueByKey(path, serviceName, data);
        vlanMaping.get(vlanIndex).setPort(Integer.valueOf(port.getLanPortNumber()));
        Log.e(TAG, data.getJsonObject().toString());
    }

    /**
     * Renders vlanPorts as a row of port images, giving the first, the last LAN and the WAN entry
     * their own layouts.
     */
    class VLANModelAdapter extends BaseAdapter {

        private List<VLANPort> list = new ArrayList<>();
        private LayoutInflater layoutInflater;
        private ImageView vlanPort;
        private View adapterView;


        public VLANModelAdapter(List<VLANPort> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) mainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new view is inflated by position: the last entry uses the WAN layout, the first the
         * left edge, the second-to-last the right edge, and the rest the plain port layout. A
         * non-null convertView is reused as given.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            adapterView = view;
            if (adapterView == null) {
                int wanPortNum = list.size() - 1;
                int portNum = list.size() - 2;
                if (wanPortNum == i) {
                    adapterView = layoutInflater.inflate(R.layout.http_wan_port, viewGroup, false);
                } else if (i == 0) {
                    adapterView = layoutInflater.inflate(R.layout.http_vlan_port_left, viewGroup, false);
                } else if (portNum == i) {
                    adapterView = layoutInflater.inflate(R.layout.http_vlan_port_right, viewGroup, false);
                } else {
                    adapterView = layoutInflater.inflate(R.layout.http_vlan_port, viewGroup, false);
                }
            }
            initView(i);
            return adapterView;
        }
        /**
         * Hides both LAN labels, then styles the row from the port's state. A label that does not
         * parse as a number, namely INTERNET, falls into the catch and is drawn as a disabled
         * internet port.
         */
        private void initView(int position) {
            vlanPort = (ImageView) adapterView.findViewById(R.id.vlan_port);
            TextView vlanPortNumber = (TextView) adapterView.findViewById(R.id.vlan_port_number);
            vlanPortNumber.setText(list.get(position).getLanPortNumber());
            TextView lan1 = (TextView)adapterView.findViewById(R.id.lan1);
            TextView lan2 = (TextView)adapterView.findViewById(R.id.lan2);
            if (lan1 != null) {
                lan1.setVisibility(View.GONE);
                lan2.setVisibility(View.GONE);
            }

            try {
                int port =  Integer.parseInt(list.get(position).getLanPortNumber());
                if(list.get(position).isSelected() && !list.get(position).isSelectDisable()) {
                    vlanPort.setImageResource(0);
                    vlanPort.setBackgroundResource(R.drawable.lan_port_selected);
                } else if(list.get(position).isSelectDisable()) {
                    vlanPort.setImageResource(0);
                    vlanPort.setBackgroundResource(R.drawable.lan_port_passive);
                }  else {
                    vlanPort.setImageResource(0);
                    vlanPort.setBackgroundResource(R.drawable.lan_port_for_select);
                }
                vlanPortNumber.setTextColor(0);
                vlanPortNumber.setTextColor(mainActivity.getResources().getColor(R.color.vlan_number));
                // Shows the LAN label under the two middle entries. With 5 entries, mid is 1
                // (lan2) and mid1 is 2 (lan1).
                int mid = list.size()/2-1;
                int mid1 = list.size()/2;
                if (mid == position) {
                    lan2.setVisibility(View.VISIBLE);
                    lan2.setTextColor(mainActivity.getResources().getColor(R.color.lan_color));

                } else if (mid1 == position) {
                    lan1.setVisibility(View.VISIBLE);
                    lan1.setTextColor(mainActivity.getResources().getColor(R.color.lan_color));
                }
            } catch (NumberFormatException e) {
                vlanPort.setImageResource(0);
                vlanPort.setBackgroundResource(R.drawable.internet_port_transparent);
                vlanPort.setEnabled(false);
                vlanPortNumber.setTextColor(mainActivity.getResources().getColor(R.color.lan_color));
            }
        }
    }

    /**
     * State of one shown port: its label (a number or "INTERNET"), whether it is selected, and
     * whether clicks are blocked because another service owns it.
     */
    class VLANPort {
        private boolean isSelected = false;
        private String lanPortNumber;
        private boolean selectDisable = false;

        public VLANPort() {
        }

        public VLANPort (String lanPortNumber, boolean isSelected, boolean selectDisable) {
            this.lanPortNumber = lanPortNumber;
            this.isSelected = isSelected;
            this.selectDisable = selectDisable;
        }

        public String getLanPortNumber() {
            return lanPortNumber;
        }

        public void setLanPortNumber(String lanPortNumber) {
            this.lanPortNumber = lanPortNumber;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelectDisable() {
            return selectDisable;
        }

        public void setSelectDisable(boolean selectDisable) {
            this.selectDisable = selectDisable;
        }
    }
}
