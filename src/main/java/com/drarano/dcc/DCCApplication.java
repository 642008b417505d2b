/*
 * Keeps process-wide state in static fields that any class can read without a Context: the
 * application context, captured once when the process starts, and a foreground flag that changes
 * only through setForeground.
 */
package com.drarano.dcc;

import android.app.Application;
import android.content.Context;

/**
 * Application class: the application context and whether the app is in the foreground.
 */
public class DCCApplication extends Application {
    /**
     * Null until onCreate runs; it is the application context, not an activity's, so holding it
     * statically keeps no screen alive.
     */
    private static Context appContext;
    /**
     * volatile, so a flag set on one thread is seen at once by reads on any other.
     */
    private static volatile boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }
}
