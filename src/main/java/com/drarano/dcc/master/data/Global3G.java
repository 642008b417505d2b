/*
 * Inherits every PPPOEGlobal field and adds one int, so an instance can be used wherever a
 * PPPOEGlobal is expected.
 */
package com.drarano.dcc.master.data;

/**
 * Adds the modem mode to the PPPoE settings of a 3G connection. mode reads 0 until set.
 */
public class Global3G extends PPPOEGlobal {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
