/*
 * Describes one VLAN as an ID, a service name and the set of port numbers assigned to it. Helpers
 * add, remove and test ports and clear the mapping.
 */
package com.drarano.dcc.master.fragment.http.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VLANMaping implements Serializable {

    private Set<Integer> ports;
    private String serviceName;
    /**
     * Boxed so that removeAll can reset it to null, which means getVLANID may return null.
     */
    private Integer vlanID;

    public Integer getVLANID() {

        return vlanID;
    }
    public void setVLANID(int vlanID) {

        this.vlanID = vlanID;
    }

    public void setServiceName(String serviceName) {

        this.serviceName = serviceName;
    }
    public String getServiceName() {

        return serviceName;
    }

    public Set<Integer> getPorts() {

        return ports;
    }
    public void setPort(int portNumber) {

        // A port that is already present is ignored, because ports is a Set.
        ports.add(portNumber);
    }
    public boolean removePort(int portNumer) {

        return ports.remove(portNumer);
    }

    public VLANMaping() {

        ports = new HashSet<Integer>();
    }
    /**
     * Keeps the caller's set itself rather than a copy, so later port changes show up in that same
     * set.
     */
    public VLANMaping(Set<Integer> ports, String serviceName, int vlanID) {

        this.ports = ports;
        this.serviceName = serviceName;
        this.vlanID = vlanID;
    }

    public boolean checkPortUsed(int portNumber) {

        return ports.contains(portNumber);
    }

    /**
     * Empties the port set one element at a time through its iterator and clears the VLAN ID, but
     * keeps the service name.
     */
    public void removeAll() {

        for (Iterator<Integer> it = ports.iterator(); it.hasNext(); ) {
            it.next();
            it.remove();
        }

        vlanID = null;

    }

}
