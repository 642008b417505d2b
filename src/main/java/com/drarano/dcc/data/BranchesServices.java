/*
 * Pairs the branch list and plain service list of one parent, each stored as the list given.
 */
package com.drarano.dcc.data;

import java.util.List;

/**
 * The sub-branches and the plain services found under one parent branch.
 */
public class BranchesServices {
    private List<Branch> branches;
    private List<Service> services;

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
