/*
 * Every field is a String, so Java serialization of an instance needs nothing more; all three read
 * null until set.
 */
package com.drarano.dcc.data;

import java.io.Serializable;

/**
 * Pairs a name with its data, both as strings. data holds the service's config JSON as text, and
 * json the whole profile JSON as text when the service comes from a profile.
 */
public class Service implements Serializable {
    private String name;
    private String data;
    private String json;

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getJson() {
        return json;
    }

    /**
     * Stored as unparsed text, so malformed JSON only shows when a reader parses it.
     */
    public void setJson(String json) {
        this.json = json;
    }
}
