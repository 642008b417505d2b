/*
 * Extends DynamicIPGlobal with a mode number, an apn string and optional credentials, all held as
 * mutable fields with plain accessors and no checks.
 */
package com.drarano.dcc.master.data;

public class LteGlobal extends DynamicIPGlobal {
    private int mode;
    private String apn;

    /**
     * setPass is a separate flag from username and password, and nothing here ties them together,
     * so those fields keep whatever was set whatever the flag's value.
     */
    private boolean setPass;
    private String username;
    private String password;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public boolean isSetPass() {
        return setPass;
    }

    public void setSetPass(boolean setPass) {
        this.setPass = setPass;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
