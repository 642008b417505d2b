/*
 * Holds one item as two strings, largeString and smallString. The constructor's second parameter
 * and the getMsallString/setMsallString pair all read and write smallString, so callers must use
 * those accessor names.
 */
package com.drarano.dcc.master.data;

public class StatisticsListItem {
    private String largeString;
    private String smallString;

    public StatisticsListItem(){}

    public StatisticsListItem(String largeString, String msallString){
        this.largeString = largeString;
        this.smallString = msallString;
    }

    public String getLargeString() {
        return largeString;
    }

    public void setLargeString(String largeString) {
        this.largeString = largeString;
    }

    public String getMsallString() {
        return smallString;
    }

    public void setMsallString(String msallString) {
        this.smallString = msallString;
    }
}
