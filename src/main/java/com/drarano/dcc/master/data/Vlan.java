/*
 * Mutable holder filled by setters; all fields but notExistsVid are strings or a list of strings,
 * each null until set.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;
import java.util.List;

/**
 * A VLAN from a provider profile: name, port, the LAN ports in it, QoS and VLAN id.
 * Serializing it needs the ports list to be serializable as well.
 */
public class Vlan implements Serializable {
    private String name;
    private String port;
    private List<String> ports;
    private String qos;
    private String style;
    /**
     * VLAN id as text; no range is checked here.
     */
    private String vid;
    /**
     * False until set; it is set on its own and never derived from vid here.
     */
    private boolean notExistsVid;
    private String vtype;

    public Vlan() {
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

    public List<String> getPorts() {
        return ports;
    }

    /**
     * Stores the list itself, not a copy, so later changes to that list show through getPorts;
     * null is accepted.
     */
    public void setPorts(List<String> ports) {
        this.ports = ports;
    }

    public String getQos() {
        return qos;
    }

    public void setQos(String qos) {
        this.qos = qos;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public boolean isNotExistsVid() {
        return notExistsVid;
    }

    public void setNotExistsVid(boolean notExistsVid) {
        this.notExistsVid = notExistsVid;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }
}
