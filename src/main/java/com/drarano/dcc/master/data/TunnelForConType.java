/*
 * Pairs a type string with a useipv6 flag; type starts null and useipv6 false until the setters
 * run.
 */
package com.drarano.dcc.master.data;

public class TunnelForConType {
    private String type;
    private boolean useipv6;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUseipv6() {
        return useipv6;
    }

    public void setUseipv6(boolean useipv6) {
        this.useipv6 = useipv6;
    }
}
