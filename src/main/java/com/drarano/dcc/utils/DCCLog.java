/*
 * Keeps the app's files in a DCC folder at the root of external storage: appendLog adds
 * timestamped lines to a log file when the "logging" preference is on, createTarGz saves a
 * configuration archive per device, and isExistsSavedConfig looks for that archive by the same
 * name rule. The current log file name is kept in shared preferences under "last_log_file_name" so
 * later calls can reuse it.
 */
package com.drarano.dcc.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drarano.dcc.DCCApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Writes log to a file.
 *
 */
public class DCCLog {
    public static final String TAG = "DCCLog";

    /**
     * Writes log to a file in the DCC directory if enabled.
     *
     * @param message Message to log.
     */
    public static void appendLog(String message) {
        // Preferences are read on every call, so a change in settings applies to the next message.
        SharedPreferences sPref = PreferenceManager
                .getDefaultSharedPreferences(DCCApplication.getAppContext());
        boolean isLoggingEnabled = sPref.getBoolean("logging", false);
        boolean keepOldLogFile = sPref.getBoolean("keep_old_log_file", false);
        StringBuilder logFileName = new StringBuilder();
        // Customizing of writing log to a file is available in settings
        if (isLoggingEnabled) {
            File sdCard = Environment.getExternalStorageDirectory();
            String stringDate = DateFormat.getDateTimeInstance().format(
                    new Date());

            // Without keep_old_log_file, each call builds a new name from the current date-time
            // string and stores it, so calls that format to a different time go to different
            // files; with it set, the stored name is reused.
            if (!keepOldLogFile) {
                logFileName.append("log_").append(stringDate).append(".txt");
                SharedPreferences.Editor editor = sPref.edit();
                editor.putString("last_log_file_name", logFileName.toString());
                editor.apply();
            } else {
                logFileName.append(sPref.getString("last_log_file_name", ""));
            }

            // Create directory
            File dir = new File(sdCard.getAbsolutePath() + "/DCC");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File logFile = new File(dir, logFileName.toString());

            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                //BufferedWriter for performance, true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
                        true));
                // FileWriter was opened in append mode, so each call adds one line of the form
                // date:message after the existing content.
                buf.append(stringDate + ":" + message);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                Log.e("ljagflaasd", e.getMessage());
            }
        }
    }

    public static void createTarGz(String deviceId, InputStream inputStream) {
        File sdCard = Environment.getExternalStorageDirectory();

        // Create directory
        File dir = new File(sdCard.getAbsolutePath() + File.separator + "DCC");

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Colons are removed so the id fits a file name, e.g. AA:BB:CC:DD:EE:FF gives
        // config_AABBCCDDEEFF.tar.gz; a null deviceId throws NullPointerException here.
        String deviceMacWithoutTwoDot = deviceId.replaceAll(":", "");
        File configFile = new File(dir, "config_" + deviceMacWithoutTwoDot
                + ".tar.gz");

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "IOException :" + e.getMessage());
                appendLog("IOException :" + e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            // Without the append flag the stream truncates, so an earlier archive for the same
            // device is overwritten.
            OutputStream output = new FileOutputStream(configFile);
            int read = 0;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes each read filled.
            while ((read = inputStream.read(bytes)) > 0) {
                output.write(bytes, 0, read);
            }
            output.close();
            // The caller's stream is closed here, so it can't be reused afterwards.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            appendLog("Exception 74");
            Log.e(TAG, "Exception 74");
        }
    }

    public static boolean checkExternalMedia() {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        // Only a read-write mount counts; read-only and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states,
            // but all we need
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static boolean isExistsSavedConfig(String deviceId) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/DCC");

        // Checking also creates the DCC folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String deviceMacWithoutTwoDot = deviceId.replaceAll(":", "");
        // Same name rule as createTarGz, so an archive saved there for this device is found here.
        File configFile = new File(dir, "config_" + deviceMacWithoutTwoDot + ".tar.gz");
        return configFile.exists();
    }
}
