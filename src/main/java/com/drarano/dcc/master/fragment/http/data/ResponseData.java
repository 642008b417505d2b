/*
 * Each field is set on its own and none is derived from another, so a reader must check isValid
 * and errorCode separately.
 */
package com.drarano.dcc.master.fragment.http.data;

/**
 * The outcome of a config request: whether it is valid, the duration the device asks to wait,
 * and the error message and code. Everything reads false, 0 or null until set.
 */
public class ResponseData {
    private boolean isValid;
    /**
     * No unit is fixed here; reads 0 until set.
     */
    private int duration;
    private String errorMsg;
    /**
     * errorCode reads 0 until set, so 0 cannot tell an unset code from a real 0.
     */
    private int errorCode;

    public ResponseData() {
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
