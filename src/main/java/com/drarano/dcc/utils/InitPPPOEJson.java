/*
 * Builds the JSON string that creates a PPPoE WAN service on an interface. It merges a PPPOE form
 * object with the device's current DeviceWanInfo. Empty form fields fall back to device values or
 * to true, and the service is placed under the fixed "create" key.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.data.DeviceWanInfo;
import com.drarano.dcc.master.data.PPPOE;

public class InitPPPOEJson {

    public static String init(String iface, PPPOE pppoe, DeviceWanInfo devWanInfo){
        String port = devWanInfo.getPort();
        String mtu = "";
        // The service mtu prefers the form value and falls back to the device mtu; the
        // interface-level mtu below always uses the device value.
        if (!Utils.isEmpty(pppoe.getMtu())){
            mtu = pppoe.getMtu();
        } else mtu = devWanInfo.getMtu() + "";
        String nat = "";
        // nat, firewall and gwif default to the text "true" when the form leaves them empty.
        // Otherwise the form string is written without quotes, so it must be a JSON literal such
        // as "false".
        if (Utils.isEmpty(pppoe.getNat())){
            nat = true + "";
        } else nat = pppoe.getNat();
        String firewall = "";
        if (Utils.isEmpty(pppoe.getFirewall())){
            firewall = true + "";
        } else firewall = pppoe.getFirewall();
        if (!Utils.isEmpty(pppoe.getIgmp())){
            pppoe.getIgmp();
        }
        String gwif = "";
        if(Utils.isEmpty(pppoe.getGwif())){
            gwif = true + "";
        } else gwif = pppoe.getGwif();

        String service = "";
        // A service value equal to the text "null" is treated like an empty one.
        if(!Utils.isEmpty(pppoe.getService())  && !pppoe.getService().equals("null")) service = pppoe.getService();

        // Keep-alive is fixed at interval 30 and 3 fails, and auth, encryption and DNS are fixed.
        // The service contype comes from getType, while the interface-level contype is fixed to
        // "pppoe".
        String newJson =  "{\"" + iface + "\":{\"enable\":true,\"max_count\":" + devWanInfo.getMax_count() + ",\"mtu\":" + devWanInfo.getMtu() +
                ",\"port\":\"" + port + "\",\"type\":\"ethernet\",\"is_wan\":true,\"services\":" +
                "{\"create\":{\"enable\":true,\"type\":\"ppp\",\"servicename\":\"" + service +  "\",\"username\":\"" + pppoe.getUsername() +
                "\",\"password\":\"" + pppoe.getPassword() + "\",\"mtu\":" + mtu + ",\"nat\":" + nat  +
                ",\"firewall\":" +firewall +",\"keep_alive\":{\"interval\":30,\"fails\":3},\"gwif\":" + gwif+ ",\"name\":\"" + pppoe.getName() + "\",\"contype\":\"" + pppoe.getType() +
                "\",\"is_wan\":true,\"level\":3,\"wizard\":true,\"auto\":false," +
                "\"noauth\":false,\"encrypt\":\"0\",\"auth\":\"0\",\"apn\":\"\",\"dial_num\":\"\",\"ppp_ip_ext\":false,\"extra_options\":\"\"," +
                "\"static_ip\":\"\",\"dns_prim\":\"\",\"dns_sec\":\"\",\"ppp_debug\":false,\"rip\":false," +
                "\"table_alt\":false,\"ping_respond\":false}}," +
                "\"ifname\":\"" + iface + "\",\"contype\":\"pppoe\",\"wizard\":true}}";

        return newJson;

    }
}
