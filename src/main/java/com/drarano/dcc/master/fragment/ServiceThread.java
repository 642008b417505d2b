/*
 * Pairs a waiting flag with a lock object so that another thread can wake a waiter:
 * setStatus(false) calls notify on the current lock object while holding its monitor. A waiter has
 * to block on the same object that getObject returns, and a notify made while nobody is waiting is
 * lost.
 */
package com.drarano.dcc.master.fragment;

import android.util.Log;

public class ServiceThread extends Thread {

    private boolean isWaiting;
    private Object object;

    public ServiceThread() {
        this.object = new Object();
    }

    public Object getObject() {
        return object;
    }

    /**
     * Replacing the lock changes which object later setStatus calls notify.
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Passing true only records the flag. Passing false also wakes one waiting thread, and the
     * synchronized block is required because notify throws IllegalMonitorStateException without
     * the monitor.
     */
    public void setStatus(boolean status) {
        isWaiting = status;
        if (!status) {
            synchronized (object) {
                Log.e("THREAD", "NOTIFY");
                object.notify();
            }
        }
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * Changes the flag without notifying anyone, unlike setStatus(false).
     */
    public void setWaiting(boolean waiting) {
        isWaiting = waiting;
    }
}
