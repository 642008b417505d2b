/*
 * Declares native calls, from the same "client" library as DCCNativeFunctions, for account login
 * and registration, token retrieval, listing, adding, editing and deleting devices, and a
 * handle-based connection. Most return their reply as a String; ip_connect, dcms_connect and
 * send_data return an int.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.dcms.data.DeviceData;

public class DCMSNativeFunctions {
    static {
        System.loadLibrary("client");
    }

    public native int ip_connect(String host, int handle);
    public native String dcms_login(String login, String password);
    public native String dcms_reguser(String login_email, String password, String email);
    public native String dcms_get_token(String login_email, String password);
    public native String dcms_get_dev_param(String token);
    public native String dcms_get_dev_list();
    public native String dcms_del_dev(String device_id);
    public native String dcms_check_device(String deviceId);
    public native String dcms_add_device(String deviceId, String deviceName, String driveId, DeviceData deviceData);
    public native int dcms_connect(String token);
    public native int send_data(int handle, String data);
    public native String recive_data(int handle);
    public native void clear_conn_data();
    public native String dcms_edit_device(String deviceId, DeviceData deviceData);
}
