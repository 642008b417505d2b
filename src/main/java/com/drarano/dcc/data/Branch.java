/*
 * Holds a branch's name, selecting field and service list, each set through its own setter.
 */
package com.drarano.dcc.data;

import java.util.List;

/**
 * A branch of the provider tree: its name, the field it selects, and the services under it.
 */
public class Branch {
    private String name;
    private String field;
    /**
     * Kept as the list passed in, not a copy.
     */
    private List<Service> services;

    public void setName(String name) {
        this.name = name;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
