/*
 * Both values are fixed in the constructor; with no setters, they cannot change afterwards.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;

/**
 * A choice made while walking the provider tree: the level's label and the chosen value.
 */
public class BranchDataForFinal implements Serializable {
    private String label;
    private String value;

    /**
     * Stores both strings unchecked; null is accepted.
     */
    public BranchDataForFinal(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
