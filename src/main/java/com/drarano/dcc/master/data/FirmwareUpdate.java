/*
 * Built empty with everything unset, or with server and enable given, in which case need_update
 * and show_update still start false.
 */
package com.drarano.dcc.master.data;

/**
 * The device's firmware-update settings: the update server and the enable, need_update and
 * show_update flags, all false until set.
 */
public class FirmwareUpdate {
    private String server;
    private boolean enable;
    private boolean need_update;
    private boolean show_update;

    public FirmwareUpdate() {
    }

    /**
     * Takes only server and enable; the other two flags need their setters afterwards.
     */
    public FirmwareUpdate(String server, boolean enable) {
        this.server = server;
        this.enable = enable;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setNeed_update(boolean need_update) {
        this.need_update = need_update;
    }

    public boolean isShow_update() {
        return show_update;
    }

    /**
     * Sets the flag read by isShow_update; nothing here links it to need_update.
     */
    public void setShow_update(boolean show_update) {
        this.show_update = show_update;
    }
}
