/*
 * Plain holder for a status string and its detail text, filled by the two-argument constructor or
 * the setters and read back through getters, with no checking.
 */
package com.drarano.dcc.master.fragment.http.data;

public class DCCStatus {

    /**
     * Both fields stay null until set, because the no-argument constructor assigns nothing.
     */
    private String dccStatus, dccStatusDetails;

    public DCCStatus() {}

    public DCCStatus(String dccStatus, String dccStatusDetails) {

        this.dccStatus = dccStatus;
        this.dccStatusDetails = dccStatusDetails;
    }

    public String getDccStatus() {

        return dccStatus;
    }
    public void setDccStatus(String dccStatus) {

        this.dccStatus = dccStatus;
    }

    public String getDccStatusDetails() {

        return dccStatusDetails;
    }
    public void setDccStatusDetails(String dccStatusDetails) {

        this.dccStatusDetails = dccStatusDetails;
    }



}
