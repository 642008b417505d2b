/*
 * Regions form a tree by ids, not references: a child names its parent through parentId, so
 * walking the tree means looking regions up by id.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * A region or city of the region tree. parentId 0 marks a top-level region; hintStr is set only
 * by the screen that shows it.
 */
public class Region implements Serializable {
    private int id;
    private int parentId;
    private String name;
    /**
     * localName is kept beside name; which one is shown is left to the reader.
     */
    private String localName;
    /**
     * Coordinates are doubles, 0.0 until set, so an unset region reads as latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;
    /**
     * skip starts false; nothing here acts on it.
     */
    private boolean skip;
    private String hintStr;

    public Region() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public String getHintStr() {
        return hintStr;
    }

    /**
     * Stored as given; null clears the hint.
     */
    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
    }
}
