/*
 * Groups a provider name and a branch name with an org.json JSONArray and JSONObject. References
 * are stored and returned as given. Edits made to the JSON objects through a getter therefore
 * change the data this instance holds.
 */
package com.drarano.dcc.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentBranches {
    private String providerName;
    private String branchName;
    private JSONArray jsonArr;
    private JSONObject jsonObj;

    /**
     * All four fields stay null until they are set.
     */
    public ParentBranches() {}
    /**
     * All four arguments are stored unchecked, and nulls are accepted.
     */
    public ParentBranches(String providerName, String branchName, JSONArray jsonArr, JSONObject jsonObj) {
        this.providerName = providerName;
        this.branchName = branchName;
        this.jsonArr = jsonArr;
        this.jsonObj = jsonObj;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public JSONArray getJsonArr() {
        return jsonArr;
    }

    public void setJsonArr(JSONArray jsonArr) {
        this.jsonArr = jsonArr;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }
}
