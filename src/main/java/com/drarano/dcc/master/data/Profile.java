/*
 * Mutable holder filled by setters; profileJson and config are not parsed here, so a malformed
 * string only shows when a reader parses it.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * A provider profile: provider, region id, description and link type, with its config and the
 * whole profile kept as JSON text.
 */
public class Profile implements Serializable {
    private String profileJson;
    private String provider;
    /**
     * 0 until set; nothing here checks it against any region.
     */
    private int regionID;
    private String description;
    /**
     * Free text; no fixed set of link types is enforced.
     */
    private String linkType;
    private String config;

    public Profile() {
    }

    public String getProfileJson() {
        return profileJson;
    }

    /**
     * Stored as given, and getProfileJson returns the same String.
     */
    public void setProfileJson(String profileJson) {
        this.profileJson = profileJson;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getRegionID() {
        return regionID;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
