/*
 * Name is fixed at construction; the two flags change through setters.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * A LAN port in the VLAN screens: its name, whether it is selected for the VLAN, and whether
 * another VLAN already holds it.
 */
public class LanPort implements Serializable {
    private String name;
    private boolean enabled;
    private boolean unavailable;

    /**
     * All three values must be given, and the name cannot be changed later.
     */
    public LanPort(String name, boolean enabled, boolean unavailable) {
        this.name = name;
        this.enabled = enabled;
        this.unavailable = unavailable;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only the selection flag; unavailable is not checked, so a port marked unavailable
     * can still be set enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }
}
