/*
 * Pairs a list of LanPort entries with a vid string in a Serializable bean; the constructor and
 * setLanPorts keep the given list reference, so later changes made through that list show up in
 * getLanPorts.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LanPortsAndVid implements Serializable {
    private ArrayList<LanPort> lanPorts;
    private String vid;

    public LanPortsAndVid(){}

    public LanPortsAndVid(ArrayList<LanPort> lanPorts, String vid) {
        this.lanPorts = lanPorts;
        this.vid = vid;
    }

    public ArrayList<LanPort>  getLanPorts() {
        return lanPorts;
    }

    public void setLanPorts(ArrayList<LanPort>  lanPorts) {
        this.lanPorts = lanPorts;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
