/*
 * Each call reads the process-wide auth pair and address once before forwarding to Router.
 * CallRPCNoCopy and CallRPCNonBlocking drop their data argument and run the command as
 * CallRPCSimple does.
 */
package com.drarano.dcc.stub;

import com.drarano.dcc.utils.DCCNativeFunctions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "client" behind utils/DCCNativeFunctions: a Robolectric
 * shadow (registered by shadows= in src/test/resources/robolectric.properties) that skips
 * System.loadLibrary and hands each native call to the router stand-in (Router). As in the
 * library, the log-in data and the address are process-wide and the last writer wins; where no
 * router answers at the address, reads answer "" and the other calls -1.
 */
@Implements(DCCNativeFunctions.class)
public class ShadowDCCNativeFunctions {
    /** A read takes a little time, as on a device; the screens that poll without a pause need it. */
    private static final long READ_MILLIS = 20;

    private static volatile String[] auth = {null, null};
    private static volatile String addr;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void set_auth_data(String auth_str, String pass_str) {
        auth = new String[] {auth_str, pass_str};
    }

    @Implementation
    protected void set_resident_addr(String web) {
        addr = web;
    }

    @Implementation
    protected String ReadFromDaemonSpec(int descr) {
        try {
            Thread.sleep(READ_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String[] a = auth;
        return Router.read(addr, a[0], a[1], descr);
    }

    @Implementation
    protected int WriteToDaemonEx(int descr, String data) {
        String[] a = auth;
        return Router.write(addr, a[0], a[1], descr, data, null);
    }

    @Implementation
    protected int WriteToDaemonExWithPos(int descr, String data, int path) {
        String[] a = auth;
        return Router.write(addr, a[0], a[1], descr, data, path);
    }

    @Implementation
    protected int DeleteOnDaemonEx(int descr, String data) {
        String[] a = auth;
        return Router.delete(addr, a[0], a[1], descr, data, -1);
    }

    @Implementation
    protected int DeleteOnDaemonExWithPos(int descr, String data, int path) {
        String[] a = auth;
        return Router.delete(addr, a[0], a[1], descr, data, path);
    }

    @Implementation
    protected String WriteToDaemonExWithRes(int descr, String data) {
        String[] a = auth;
        return Router.writeWithRes(addr, a[0], a[1], descr, data);
    }

    @Implementation
    protected int CallRPCSimple(int cmd) {
        String[] a = auth;
        return Router.rpc(addr, a[0], a[1], cmd);
    }

    /** Used by DCCFunctions.saveBlocking and firmwareUpdate: the command's answer as text. */
    @Implementation
    protected String CallRPCNoCopy(int cmd, String data) {
        return String.valueOf(CallRPCSimple(cmd));
    }

    /** Used by DCCFunctions.rebootDevice, resetAndRebootDevice and save. */
    @Implementation
    protected void CallRPCNonBlocking(int cmd, String data) {
        CallRPCSimple(cmd);
    }
}
