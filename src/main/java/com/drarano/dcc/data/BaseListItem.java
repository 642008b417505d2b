/*
 * Holds the title and short description of one two-line row, as UPnPAdapter shows them; both are
 * null until set.
 */
package com.drarano.dcc.data;

/**
 * One row of a two-line list: a title above a short description.
 */
public class BaseListItem {
    private String title;
    private String short_description;

    public BaseListItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }
}
