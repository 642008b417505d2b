/*
 * Pairs a display name with the BaseFragment it stands for. The constructor sets both, and the
 * setters can replace them later.
 */
package com.drarano.dcc.data;

import com.drarano.dcc.fragment.BaseFragment;

public class MenuItem {
    private String itemName;
    private BaseFragment fragment;

    /**
     * There are no null checks, so either argument is stored exactly as given.
     */
    public MenuItem(String name, BaseFragment fragment) {
        this.itemName = name;
        this.fragment = fragment;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
