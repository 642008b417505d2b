/*
 * Mutable holder filled by setters; hostName, username and pass are strings stored unchecked, and
 * checkedForDeleting starts false and changes only through its setter.
 */
package com.drarano.dcc.master.data;

/**
 * One DDNS entry on the device. ddnsServiceObj stays null when the entry matches none of the
 * known services.
 */
public class DDNSObject {
    private String hostName;
    private String username;
    private String pass;
    /**
     * Period as an int, 0 until set; no unit or range is enforced here.
     */
    private int period;
    /**
     * Held by reference, so several entries may share one service object.
     */
    private DDNSServicesObject ddnsServiceObj;
    private boolean checkedForDeleting;

    public DDNSObject() {
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * May return null, so check the result before calling its getters.
     */
    public DDNSServicesObject getDdnsServiceObj() {
        return ddnsServiceObj;
    }

    public void setDdnsServiceObj(DDNSServicesObject ddnsServiceObj) {
        this.ddnsServiceObj = ddnsServiceObj;
    }

    public boolean isCheckedForDeleting() {
        return checkedForDeleting;
    }

    public void setCheckedForDeleting(boolean checkedForDeleting) {
        this.checkedForDeleting = checkedForDeleting;
    }
}
