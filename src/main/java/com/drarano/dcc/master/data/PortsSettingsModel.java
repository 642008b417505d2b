/*
 * Describes one port: name, status, speed and flowControl strings, plus booleans for
 * autonegotiation, _10mHalf through _100mFull, and symFlowControl. The constructor sets all ten
 * fields at once, and setters change them one at a time. A list of ports can be sorted through
 * compareTo, which looks only at the last character of each name.
 */
package com.drarano.dcc.master.data;

import android.support.annotation.NonNull;

public class PortsSettingsModel implements Comparable<PortsSettingsModel> {

    private String name, status, speed, flowControl;
    /**
     * The _10mHalf to _100mFull flags are independent of one another, and nothing here keeps them
     * consistent with autonegotiation or speed.
     */
    private boolean autonegotiation, _10mHalf, _10mFull, _100mHalf, _100mFull,symFlowControl;



    /**
     * The parameter order differs from the field declaration order: autonegotiation comes third,
     * before speed and flowControl, so positional arguments must follow this signature.
     */
    public PortsSettingsModel(String name, String status, boolean autonegotiation, String speed, String flowControl,
                              boolean _10mHalf, boolean _10mFull, boolean _100mHalf, boolean _100mFull,
                              boolean symFlowControl) {
        this.name = name;
        this.status = status;
        this.autonegotiation = autonegotiation;
        this.speed = speed;
        this.flowControl = flowControl;
        this._10mHalf = _10mHalf;
        this._10mFull = _10mFull;
        this._100mHalf = _100mHalf;
        this._100mFull = _100mFull;
        this.symFlowControl = symFlowControl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAutonegotiation() {
        return autonegotiation;
    }

    public void setAutonegotiation(boolean autonegotiation) {
        this.autonegotiation = autonegotiation;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(String flowControl) {
        this.flowControl = flowControl;
    }

    public boolean is_10mHalf() {
        return _10mHalf;
    }

    public void set_10mHalf(boolean _10mHalf) {
        this._10mHalf = _10mHalf;
    }

    public boolean is_10mFull() {
        return _10mFull;
    }

    public void set_10mFull(boolean _10mFull) {
        this._10mFull = _10mFull;
    }

    public boolean is_100mHalf() {
        return _100mHalf;
    }

    public void set_100mHalf(boolean _100mHalf) {
        this._100mHalf = _100mHalf;
    }

    public boolean is_100mFull() {
        return _100mFull;
    }

    public void set_100mFull(boolean _100mFull) {
        this._100mFull = _100mFull;
    }

    public boolean isSymFlowControl() {
        return symFlowControl;
    }

    public void setSymFlowControl(boolean symFlowControl) {
        this.symFlowControl = symFlowControl;
    }

    // Orders ports by the last digit of their names; non-numeric endings sort as lower.
    @Override
    public int compareTo(@NonNull PortsSettingsModel another) {

        // Only the final character is compared, so "port10" yields "0" and sorts before "port3",
        // which yields "3". An empty name makes charAt(-1) throw before the try is reached, and a
        // null name throws NullPointerException.
        String mystring = String.valueOf(this.getName().charAt(this.getName().length() - 1));
        String anotherstring = String.valueOf(another.getName().charAt(another.getName().length() - 1));

        try {
            Integer this_integer = Integer.valueOf(mystring);
            Integer another_integer = Integer.valueOf(anotherstring);

            // Equal last digits give 0 even when the names differ; for example, "lan1" and "wan1"
            // compare as equal.
            if (this_integer > another_integer) {
                return 1;
            } else if (this_integer < another_integer) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
        }

        // This is reached only after Integer.valueOf fails on either side, and it returns -1 no
        // matter which of the two names has the non-digit ending.
        return -1;
    }
}
