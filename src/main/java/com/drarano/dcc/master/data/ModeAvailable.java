/*
 * Mutable pair of strings filled by setters; both read null until set.
 */
package com.drarano.dcc.master.data;

/**
 * A wireless mode the device offers: the id sent to the device and the name shown in the list.
 */
public class ModeAvailable {
    private String id;
    private String name;

    public ModeAvailable() {
    }

    public String getId() {
        return id;
    }

    /**
     * Stored as given; nothing checks that the device accepts the id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
