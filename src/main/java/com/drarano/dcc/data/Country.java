/*
 * Plain holder of a country code and its display name, both null until their setters are called.
 */
package com.drarano.dcc.data;

/**
 * A Wi-Fi country: the code sent to the device and the name shown in the list.
 */
public class Country {
    private String code;
    private String name;

    public Country() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
