/*
 * Bundles a field string, a name, a defTR string, an org.json JSONArray and a JSONObject into one
 * mutable holder; the four-argument constructor sets all of them except defTR, which is filled
 * only through setDefTR.
 */
package com.drarano.dcc.master.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class NextObject {
    private String field;
    private String name;
    private String defTR;
    /**
     * Both JSON values are stored by reference, so edits made through getJsonArr or getDataJsonObj
     * change the same instances the caller passed in.
     */
    private JSONArray jsonArr;
    private JSONObject dataJsonObj;

    public NextObject() {
    }

    public NextObject(String field, String name, JSONArray jsonArr, JSONObject dataJsonObj) {
        this.field = field;
        this.name = name;
        this.jsonArr = jsonArr;
        this.dataJsonObj = dataJsonObj;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONArray getJsonArr() {
        return jsonArr;
    }

    public void setJsonArr(JSONArray jsonArr) {
        this.jsonArr = jsonArr;
    }

    public JSONObject getDataJsonObj() {
        return dataJsonObj;
    }

    public void setDataJsonObj(JSONObject dataJsonObj) {
        this.dataJsonObj = dataJsonObj;
    }

    public String getDefTR() {
        return defTR;
    }

    public void setDefTR(String defTR) {
        this.defTR = defTR;
    }
}
