/*
 * Holds one set of values: Enable, AcsURL, InformEnable, InformInterval, AcsUser, AcsPwd,
 * ConnReqUser, ConnReqPwd and auth_from_ppp. A constructor fills all nine, and each has its own
 * getter and setter. No value is checked or transformed on the way in or out.
 */
package com.drarano.dcc.master.data;

public class TR {
    private boolean Enable;
    private String AcsURL;
    private boolean InformEnable;
    /**
     * InformInterval is an int with no range check, so zero or negative values are stored as
     * given.
     */
    private int InformInterval;
    private String AcsUser;
    private String AcsPwd;
    private String ConnReqUser;
    private String ConnReqPwd;
    /**
     * auth_from_ppp is a String rather than a boolean, so whatever text the caller passes is kept
     * unchanged.
     */
    private String auth_from_ppp;

    /**
     * The empty constructor leaves both booleans false, InformInterval 0 and every String null.
     */
    public TR() {
    }

    /**
     * The parameters are lowerCamelCase while the fields start with a capital, so the assignments
     * below need no this prefix. Only auth_from_ppp shares its parameter's exact name, which is
     * why it uses this.
     */
    public TR(boolean enable, String acsURL, boolean informEnable, int informInterval, String acsUser, String acsPwd,
              String connReqUser, String connReqPwd, String auth_from_ppp) {
        Enable = enable;
        AcsURL = acsURL;
        InformEnable = informEnable;
        InformInterval = informInterval;
        AcsUser = acsUser;
        AcsPwd = acsPwd;
        ConnReqUser = connReqUser;
        ConnReqPwd = connReqPwd;
        this.auth_from_ppp = auth_from_ppp;
    }

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public String getAcsURL() {
        return AcsURL;
    }

    public void setAcsURL(String acsURL) {
        AcsURL = acsURL;
    }

    public boolean isInformEnable() {
        return InformEnable;
    }

    public void setInformEnable(boolean informEnable) {
        InformEnable = informEnable;
    }

    public int getInformInterval() {
        return InformInterval;
    }

    public void setInformInterval(int informInterval) {
        InformInterval = informInterval;
    }

    public String getAcsUser() {
        return AcsUser;
    }

    public void setAcsUser(String acsUser) {
        AcsUser = acsUser;
    }

    public String getAcsPwd() {
        return AcsPwd;
    }

    public void setAcsPwd(String acsPwd) {
        AcsPwd = acsPwd;
    }

    public String getAuth_from_ppp() {
        return auth_from_ppp;
    }

    public void setAuth_from_ppp(String auth_from_ppp) {
        this.auth_from_ppp = auth_from_ppp;
    }

    public String getConnReqUser() {
        return ConnReqUser;
    }

    public void setConnReqUser(String connReqUser) {
        ConnReqUser = connReqUser;
    }

    public String getConnReqPwd() {
        return ConnReqPwd;
    }

    public void setConnReqPwd(String connReqPwd) {
        ConnReqPwd = connReqPwd;
    }
}
