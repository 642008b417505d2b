/*
 * Holds display options: the isShowVid and isShowports flags, a title, a vid string, an int
 * vlanHint and a list of selectedPorts. Because it implements Serializable, it can go through Java
 * serialization. That succeeds only if the List given to setSelectedPorts is itself serializable,
 * such as an ArrayList.
 */
package com.drarano.dcc.master.data;

import java.io.Serializable;
import java.util.List;

public class ScreenOptions implements Serializable {
    private boolean isShowVid, isShowports;
    private String vid, title;
    private int vlanHint;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getSelectedPorts.
     */
    private List<String> selectedPorts;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ScreenOptions() {
    }

    /**
     * Only the two visibility flags are set here; title, vid and selectedPorts stay null, and
     * vlanHint stays 0.
     */
    public ScreenOptions(boolean isShowVid, boolean isShowports) {
        this.isShowVid = isShowVid;
        this.isShowports = isShowports;
    }

    public boolean isShowVid() {
        return isShowVid;
    }

    public void setShowVid(boolean showVid) {
        isShowVid = showVid;
    }

    public boolean isShowports() {
        return isShowports;
    }

    public void setShowports(boolean showports) {
        isShowports = showports;
    }

    public int getVlanHint() {
        return vlanHint;
    }

    public void setVlanHint(int vlanHint) {
        this.vlanHint = vlanHint;
    }

    public List<String> getSelectedPorts() {
        return selectedPorts;
    }

    public void setSelectedPorts(List<String> selectedPorts) {
        this.selectedPorts = selectedPorts;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
