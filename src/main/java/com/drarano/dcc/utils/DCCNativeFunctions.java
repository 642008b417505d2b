/*
 * Declares the Java side of the native device client; every method is implemented in the "client"
 * library, which the static block loads when the class is first initialised, before any native
 * method can run.
 */
package com.drarano.dcc.utils;

/**
 * Functions to get  information from devices.
 * Implemented on native side.
 *
 */
public class DCCNativeFunctions {
    static {
        System.loadLibrary("client");
    }

    /**
     * DCCFunctions calls this and set_resident_addr before its daemon reads and writes, so later
     * native calls use the credentials and address stored here.
     */
    public native void set_auth_data(String auth_str, String pass_str);

    public native void set_resident_addr(String web);

    public native int is_resident_dead();

    public native String WriteToDaemonExWithRes(int descr, String data);
    public native String ReadFromDaemon(int descr);
    public native int  WriteToDaemonEx(int descr,String data);
    public native int  DeleteOnDaemonEx(int descr,String data);
    public native int WriteToDaemonExWithPos(int descr,String data,int path);
    public native int DeleteOnDaemonExWithPos(int descr,String data,int path);
    public native String CallRPCNoCopy(int cmd,String data);
    public native int CallRPCSimple(int cmd);
    public native void CallRPCNonBlocking(int cmd,String data);
    public native int get_auth_state();
    public native String ReadFromDaemonSpec(int descr);
}
