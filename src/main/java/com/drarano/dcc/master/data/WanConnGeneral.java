/*
 * Holds the settings of one WAN connection as plain mutable fields. Text values include name, MTU,
 * port, interface and MAC, and on/off flags include enable, firewall, NAT, IGMP and RIP. Every
 * field is set and read through its own accessor, with no checks and no links between fields, so
 * calls can come in any order. Unset strings stay null and unset flags stay false. The stat,
 * isChecked and isFirstPos fields are private, so code outside the class reaches them only through
 * accessors. clone gives an independent field-by-field copy.
 */
package com.drarano.dcc.master.data;

public class WanConnGeneral implements Cloneable {
    protected String name;

    protected String type;

    protected String mtu;

    protected String port;

    protected boolean gwif;

    protected boolean gwifv6;

    protected String iface;

    //тип подключения
    protected String contype;

    protected String ifaceBranch;

    protected String conTag;

    protected boolean enable;

    protected boolean firewall;

    protected boolean igmp;

    protected boolean nat;

    protected boolean tableAlt;

    protected boolean rip;

    protected boolean ping;

    protected String mac;

    private String stat;

    //для хранения выбрано ли подключение или нет для отображения
    private boolean isChecked;

    private boolean isFirstPos;

    protected String typeGeneral;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMtu() {
        return mtu;
    }

    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    /**
     * The primitive flag is boxed on the way out, so this getter never returns null; the same
     * holds for every Boolean getter here.
     */
    public Boolean getGwif() {
        return gwif;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; the same holds for every Boolean setter here.
     */
    public void setGwif(Boolean gwif) {
        this.gwif = gwif;
    }

    public String getContype() {
        return contype;
    }

    public void setContype(String contype) {
        this.contype = contype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIfaceBranch() {
        return ifaceBranch;
    }

    public void setIfaceBranch(String ifaceBranch) {
        this.ifaceBranch = ifaceBranch;
    }

    public String getConTag() {
        return conTag;
    }

    public void setConTag(String conTag) {
        this.conTag = conTag;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getFirewall() {
        return firewall;
    }

    public void setFirewall(Boolean firewall) {
        this.firewall = firewall;
    }

    public Boolean getIgmp() {
        return igmp;
    }

    public void setIgmp(Boolean igmp) {
        this.igmp = igmp;
    }

    public Boolean getNat() {
        return nat;
    }

    public void setNat(Boolean nat) {
        this.nat = nat;
    }

    public Boolean getTableAlt() {
        return tableAlt;
    }

    public void setTableAlt(Boolean tableAlt) {
        this.tableAlt = tableAlt;
    }

    public Boolean getRip() {
        return rip;
    }

    public void setRip(Boolean rip) {
        this.rip = rip;
    }

    public Boolean getPing() {
        return ping;
    }

    public void setPing(Boolean ping) {
        this.ping = ping;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public Boolean getGwifv6() {
        return gwifv6;
    }

    public void setGwifv6(Boolean gwifv6) {
        this.gwifv6 = gwifv6;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    public String getTypeGeneral() {
        return typeGeneral;
    }

    public void setTypeGeneral(String typeGeneral) {
        this.typeGeneral = typeGeneral;
    }

    /**
     * Unlike the other flags, these accessors use primitive boolean, so no boxing or unboxing
     * takes place.
     */
    public boolean isFirstPos() {
        return isFirstPos;
    }

    public void setFirstPos(boolean firstPos) {
        isFirstPos = firstPos;
    }

    /**
     * Object.clone copies every field as is, and all fields are primitives or immutable strings,
     * so changing the copy through its setters never alters the original.
     */
    @Override
    public Object clone(){
        try {
            return super.clone();
        }catch(CloneNotSupportedException ex){
            throw new Error("Something impossible just happened");
        }
    }

}
