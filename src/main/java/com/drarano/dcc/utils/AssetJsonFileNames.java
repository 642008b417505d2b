package com.drarano.dcc.utils;

/**
 * Names for JSON files to be used with the assets
 *
 */
public class AssetJsonFileNames {
    /**
     * Plain file names; callers resolve them against the app assets.
     */
    public static final String REGIONS = "regions.json";
    public static final String PROFILES = "profiles.new.json";
    public static final String HTTP_PROFILES = "all.somovd.json";
}
