/*
 * Immutable: both resource ids and the title are set once in the constructor and only read
 * afterwards.
 */
package com.drarano.dcc.master.data;

/**
 * A group of the navigation menu: its icon, its icon when selected (drawable resource ids), and
 * its title.
 */
public class NavigationItemModel {
    private int itemIconResourceId;
    private int itemIconSelectedResourceId;
    private String itemTitle;

    /**
     * Ids are plain ints, so any int compiles; nothing here checks that they name drawables.
     */
    public NavigationItemModel(int itemIconResourceId, int itemIconSelectedResourceId, String itemTitle) {
        this.itemIconResourceId = itemIconResourceId;
        this.itemIconSelectedResourceId = itemIconSelectedResourceId;
        this.itemTitle = itemTitle;
    }

    public int getItemIconResourceId() {
        return itemIconResourceId;
    }

    public int getItemIconSelectedResourceId() {
        return itemIconSelectedResourceId;
    }

    public String getItemTitle() {
        return itemTitle;
    }
}
