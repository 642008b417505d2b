/*
 * Carries one progress update: an int res, a message in str, a connectingStatus string, an
 * updateProgress value, a visibility flag, and the dilay and isOncePlayed values. The constructors
 * fill different subsets of fields; ints left unset default to 0 and strings to null. dilay and
 * isOncePlayed have getters but no setters, so only the five-argument constructor can set them.
 */
package com.drarano.dcc.master.data;

public class ProgressUpdateObj {
    /**
     * isProgressVisible starts false under every constructor and changes only through
     * setProgressVisible.
     */
    private boolean isProgressVisible = false, isOncePlayed;
    private String str,connectingStatus;
    private int res, updateProgress, dilay;

    public ProgressUpdateObj() {
    }

    public ProgressUpdateObj(int res, String str) {
        this.res = res;
        this.str = str;
        this.connectingStatus=connectingStatus;
    }

    /**
     * This constructor leaves dilay at 0, isOncePlayed false and updateProgress 0.
     */
    public ProgressUpdateObj(int res, String str, String connectingStatus) {
        this.res = res;
        this.str = str;
        this.connectingStatus = connectingStatus;
    }

    public ProgressUpdateObj(int res, String str, String connectingStatus,int dilay,boolean isOncePlayed) {
        this.res = res;
        this.str = str;
        this.connectingStatus = connectingStatus;
        this.dilay = dilay;
        this.isOncePlayed = isOncePlayed;
    }

    public String getConnectingStatus() {
        return connectingStatus;
    }

    public void setConnectingStatus(String connectingStatus) {
        this.connectingStatus = connectingStatus;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
    }

    public int getDilay() {
        return dilay;
    }

    public boolean isOncePlayed() {
        return isOncePlayed;
    }
}
