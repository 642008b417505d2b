/*
 * Stores one set of connection settings as a plain bean on top of WanConnGeneral. It holds Boolean
 * flags for connecting, authentication, keep-alive, debug and dialing, plus String fields for
 * credentials and tuning values. No field is checked or converted, so each getter returns exactly
 * what its setter last received, or null if it was never set. PPPOEv6Global, PPTPDynIpGlobal and
 * PPTPStaticIpGlobal each embed one instance as a field.
 */
package com.drarano.dcc.master.data;

public class PPPOEGlobal extends WanConnGeneral {
    /**
     * The flags are boxed Boolean, so each stays null until set; unboxing an unset getter result
     * into a boolean throws NullPointerException.
     */
    private Boolean autoConn,noAuth,keepAlive;
    private Boolean pppIpExtension,pppDebug,dialOnDemand;
    /**
     * encrypt and service are free strings; no fixed set of values is enforced here.
     */
    private String encrypt,service;

    /**
     * Values such as fails, interval, pppMtu and maxIdleTime are kept as String, so any parsing
     * and range checking falls to the caller; an empty or non-numeric value is stored as given.
     */
    private String username,password,fails,interval,authAlgorithm,statIPAddress,pppMtu,dialNumber,maxIdleTime,extraOption;

    public Boolean getAutoConn() {
        return autoConn;
    }

    public void setAutoConn(Boolean autoConn) {
        this.autoConn = autoConn;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public Boolean getNoAuth() {
        return noAuth;
    }

    public void setNoAuth(Boolean noAuth) {
        this.noAuth = noAuth;
    }

    public String getAuthAlgorithm() {
        return authAlgorithm;
    }

    public void setAuthAlgorithm(String authAlgorithm) {
        this.authAlgorithm = authAlgorithm;
    }

    public Boolean getPppIpExtension() {
        return pppIpExtension;
    }

    public void setPppIpExtension(Boolean pppIpExtension) {
        this.pppIpExtension = pppIpExtension;
    }

    public String getStatIPAddress() {
        return statIPAddress;
    }

    public void setStatIPAddress(String statIPAddress) {
        this.statIPAddress = statIPAddress;
    }

    public Boolean getPppDebug() {
        return pppDebug;
    }

    public void setPppDebug(Boolean pppDebug) {
        this.pppDebug = pppDebug;
    }

    public String getPppMtu() {
        return pppMtu;
    }

    public void setPppMtu(String pppMtu) {
        this.pppMtu = pppMtu;
    }

    public Boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getFails() {
        return fails;
    }

    public void setFails(String fails) {
        this.fails = fails;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public Boolean getDialOnDemand() {
        return dialOnDemand;
    }

    public void setDialOnDemand(Boolean dialOnDemand) {
        this.dialOnDemand = dialOnDemand;
    }

    public String getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(String maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public String getExtraOption() {
        return extraOption;
    }

    public void setExtraOption(String extraOption) {
        this.extraOption = extraOption;
    }
}
