package com.drarano.dcc.data;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable bean for one IPsec setup. It holds scalar settings with getters and setters, plus
 * a list of IPsecNets and a list of IPsecStatus entries. No constructor is declared, so every
 * field starts at the Java default (false, 0 or null) until it is set. Java serialization writes
 * the whole object, lists included, and it only succeeds if the list implementations and their
 * element types are also serializable.
 */
public class IPsecData implements Serializable {
    private boolean enabled;
    private String peer;
    /**
     * Stored as an int, separate from the String my_ident_value. The class does not tie the two
     * together.
     */
    private int my_ident;
    private String my_ident_value;
    private String key;
    private String iface;
    private String nat_t;
    private String exchange_mode;
    /**
     * dpd_delay and dpd_maxfail are plain ints with no range checks, so negative values are stored
     * as given.
     */
    private int dpd_delay;
    private int dpd_maxfail;
    private int tcpmss;
    /**
     * Set independently of tcpmss. Nothing here keeps the two consistent.
     */
    private int tcpmss_value;
    private boolean anonymous;

    private boolean alg;
    private String hash;
    private String dhgroup;
    /**
     * This lifetime is an int, while sainfo_lifetime below is a String, so the two are read and
     * written differently.
     */
    private int remote_lifetime;
    private String alg_ph2;
    private String auth_alg;
    private boolean enable_pfs;
    private String pfsgroup;
    private String sainfo_lifetime;

    /**
     * Both lists start as null, not empty, until their setters run.
     */
    private List<IPsecNets> iPsecNets;
    private List<IPsecStatus> iPsecStatuses;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public int getMy_ident() {
        return my_ident;
    }

    public void setMy_ident(int my_ident) {
        this.my_ident = my_ident;
    }

    public String getMy_ident_value() {
        return my_ident_value;
    }

    public void setMy_ident_value(String my_ident_value) {
        this.my_ident_value = my_ident_value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public String getNat_t() {
        return nat_t;
    }

    public void setNat_t(String nat_t) {
        this.nat_t = nat_t;
    }

    public String getExchange_mode() {
        return exchange_mode;
    }

    public void setExchange_mode(String exchange_mode) {
        this.exchange_mode = exchange_mode;
    }

    public int getDpd_delay() {
        return dpd_delay;
    }

    public void setDpd_delay(int dpd_delay) {
        this.dpd_delay = dpd_delay;
    }

    public int getDpd_maxfail() {
        return dpd_maxfail;
    }

    public void setDpd_maxfail(int dpd_maxfail) {
        this.dpd_maxfail = dpd_maxfail;
    }

    public int getTcpmss() {
        return tcpmss;
    }

    public void setTcpmss(int tcpmss) {
        this.tcpmss = tcpmss;
    }

    public int getTcpmss_value() {
        return tcpmss_value;
    }

    public void setTcpmss_value(int tcpmss_value) {
        this.tcpmss_value = tcpmss_value;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAlg() {
        return alg;
    }

    public void setAlg(boolean alg) {
        this.alg = alg;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getDhgroup() {
        return dhgroup;
    }

    public void setDhgroup(String dhgroup) {
        this.dhgroup = dhgroup;
    }

    public int getRemote_lifetime() {
        return remote_lifetime;
    }

    public void setRemote_lifetime(int remote_lifetime) {
        this.remote_lifetime = remote_lifetime;
    }

    public String getAlg_ph2() {
        return alg_ph2;
    }

    public void setAlg_ph2(String alg_ph2) {
        this.alg_ph2 = alg_ph2;
    }

    public String getAuth_alg() {
        return auth_alg;
    }

    public void setAuth_alg(String auth_alg) {
        this.auth_alg = auth_alg;
    }

    public boolean isEnable_pfs() {
        return enable_pfs;
    }

    public void setEnable_pfs(boolean enable_pfs) {
        this.enable_pfs = enable_pfs;
    }

    public String getPfsgroup() {
        return pfsgroup;
    }

    public void setPfsgroup(String pfsgroup) {
        this.pfsgroup = pfsgroup;
    }

    public String getSainfo_lifetime() {
        return sainfo_lifetime;
    }

    public void setSainfo_lifetime(String sainfo_lifetime) {
        this.sainfo_lifetime = sainfo_lifetime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * object.
     */
    public List<IPsecNets> getiPsecNets() {
        return iPsecNets;
    }

    /**
     * Keeps the caller's list reference with no copy, so later changes by the caller show up here
     * too.
     */
    public void setiPsecNets(List<IPsecNets> iPsecNets) {
        this.iPsecNets = iPsecNets;
    }

    /**
     * Returns null until setiPsecStatuses has been called.
     */
    public List<IPsecStatus> getiPsecStatuses() {
        return iPsecStatuses;
    }

    public void setiPsecStatuses(List<IPsecStatus> iPsecStatuses) {
        this.iPsecStatuses = iPsecStatuses;
    }
}
