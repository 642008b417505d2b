package com.drarano.dcc.data;

/**
 * Pairs a name with its data, both as strings.
 */
public class DataItem {
    private String name;
    private String data;
}
