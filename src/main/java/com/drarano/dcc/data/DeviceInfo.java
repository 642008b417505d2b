/*
 * A bean of seven firmware-description strings, each with a getter and a setter. Nothing is parsed
 * or validated, so each value keeps whatever format the caller supplied, including null.
 */
package com.drarano.dcc.data;

public class DeviceInfo {
    private String fw_name;
    private String fw_date;
    private String fw_summary;
    private String fw_version;
    private String fw_vendor;
    private String fw_device_id;
    private String fw_bugs;

    /**
     * All seven fields stay null until they are set.
     */
    public DeviceInfo() {}

    /**
     * fw_device_id comes first, then the other six fields in declaration order. Every parameter is
     * a String, so a call with arguments in the wrong order still compiles.
     */
    public DeviceInfo(String fw_device_id, String fw_name, String fw_date, String fw_summary, String fw_version, String fw_vendor, String fw_bugs) {
        this.fw_device_id = fw_device_id;
        this.fw_name = fw_name;
        this.fw_date = fw_date;
        this.fw_summary = fw_summary;
        this.fw_version = fw_version;
        this.fw_vendor = fw_vendor;
        this.fw_bugs = fw_bugs;
    }

    public String getFw_device_id() {
        return fw_device_id;
    }

    public void setFw_device_id(String fw_device_id) {
        this.fw_device_id = fw_device_id;
    }

    public String getFw_name() {
        return fw_name;
    }

    public void setFw_name(String fw_name) {
        this.fw_name = fw_name;
    }

    public String getFw_date() {
        return fw_date;
    }

    public void setFw_date(String fw_date) {
        this.fw_date = fw_date;
    }

    public String getFw_summary() {
        return fw_summary;
    }

    public void setFw_summary(String fw_summary) {
        this.fw_summary = fw_summary;
    }

    public String getFw_version() {
        return fw_version;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public String getFw_vendor() {
        return fw_vendor;
    }

    public void setFw_vendor(String fw_vendor) {
        this.fw_vendor = fw_vendor;
    }

    public String getFw_bugs() {
        return fw_bugs;
    }

    public void setFw_bugs(String fw_bugs) {
        this.fw_bugs = fw_bugs;
    }
}
