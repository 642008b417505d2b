/*
 * Immutable: all four values are set in the constructor and only read through getters afterwards.
 */
package com.drarano.dcc.master.data;

/**
 * A DDNS provider the app offers: its id (its index in the list), the name shown, and the
 * service host and system the device stores.
 */
public class DDNSServicesObject {
    private int id;
    private String name;
    private String service;
    private String system;

    /**
     * id is stored as given; nothing here ties it to a list position, so the caller must pass the
     * matching index.
     */
    public DDNSServicesObject(int id, String name, String service, String system) {
        this.id = id;
        this.name = name;
        this.service = service;
        this.system = system;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getService() {
        return service;
    }

    public String getSystem() {
        return system;
    }
}
