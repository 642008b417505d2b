/*
 * Serializable bean for one IP filter rule: list position, object ID, IPv4 or IPv6 flag, enabled
 * and checked flags, protocol, a main and an extra source and destination address, source and
 * destination ports, and an action. The fields are package-private, so code in this package can
 * read or write them without the accessors.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

public class IPInfoObjectForFilter implements Serializable {

    /**
     * Position and obj_id are separate ints; nothing here keeps them in step, so a rule's place in
     * a list can change while its ID stays the same.
     */
    int position;
    int obj_id;
    /**
     * The checked and enabled flags are distinct fields with their own setters, and both default
     * to false.
     */
    boolean isChecked;
    boolean isIpv6;
    boolean statusEnabled;
    /**
     * Stored as a bare int, and the action below is too; the numbering of both is not defined in
     * this class, and each reads 0 until set.
     */
    int protocol;
    String ipSourceMain;
    String ipSourceExtra;
    String ipDestinationMain;
    String ipDestinationExtra;
    /**
     * Ports are held as strings, so a range or an empty value passes through unparsed.
     */
    String portSource;
    String portDestination;
    int action;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Named setIsChecked rather than setChecked, so code that assumes bean naming will not find
     * it.
     */
    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getIpSourceMain() {
        return ipSourceMain;
    }

    public void setIpSourceMain(String ipSourceMain) {
        this.ipSourceMain = ipSourceMain;
    }

    public String getIpSourceExtra() {
        return ipSourceExtra;
    }

    public void setIpSourceExtra(String ipSourceExtra) {
        this.ipSourceExtra = ipSourceExtra;
    }

    public String getIpDestinationMain() {
        return ipDestinationMain;
    }

    public void setIpDestinationMain(String ipDestinationMain) {
        this.ipDestinationMain = ipDestinationMain;
    }

    public String getIpDestinationExtra() {
        return ipDestinationExtra;
    }

    public void setIpDestinationExtra(String ipDestinationExtra) {
        this.ipDestinationExtra = ipDestinationExtra;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    public boolean isIpv6() {
        return isIpv6;
    }

    public void setIsIpv6(boolean ipv6) {
        isIpv6 = ipv6;
    }

    public void setStatusEnabled(boolean statusEnabled) {
        this.statusEnabled = statusEnabled;
    }

    public String getPortSource() {
        return portSource;
    }

    public void setPortSource(String portSource) {
        this.portSource = portSource;
    }

    public String getPortDestination() {
        return portDestination;
    }

    public void setPortDestination(String portDestination) {
        this.portDestination = portDestination;
    }
}
