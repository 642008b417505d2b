/*
 * Holds a raw JSON string and parses it into a JSONObject on demand. The string can come from the
 * constructor or the setter, and it is parsed again on every call.
 */
package com.drarano.dcc.master.fragment.http.data;

import android.support.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Config implements Serializable {

    String json = null;

    public Config() {}

    public Config(String json) {

        this.json = json;
    }

    /**
     * Returns null when the stored text is not valid JSON, because the JSONException is caught and
     * only printed.
     */
    @Nullable
    public JSONObject getJsonObject() {

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }
    public void setJSON(String json) {

        this.json = json;

    }



}
