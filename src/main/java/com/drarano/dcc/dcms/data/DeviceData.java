/*
 * Public-field holder for one device's model, hardware and firmware versions, MAC and URL.
 */
package com.drarano.dcc.dcms.data;

public class DeviceData {

    public String model_name;
    public String hw_version;
    public String fw_version;
    public String mac;
    public String url;

}
