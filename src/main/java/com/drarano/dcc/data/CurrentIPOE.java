/*
 * Keeps a port key beside that port's JSON, both set once in the constructor.
 */
package com.drarano.dcc.data;

import org.json.JSONObject;

/**
 * A WAN-capable port that can carry an IPoE connection: the port's key and its JSON object as
 * the device reported it. The JSON object is kept by reference.
 */
public class CurrentIPOE {
    private String port;
    private JSONObject portJson;

    /**
     * Stores both arguments unchecked; null is accepted for either.
     */
    public CurrentIPOE(String port, JSONObject portJson) {
        this.port = port;
        this.portJson = portJson;
    }
}
