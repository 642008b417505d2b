/*
 * Serializes firmware-update settings into a small JSON object with the server, the enable flag,
 * and check_updates always true.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.FirmwareUpdate;

public class InitFirmwareUpdateJson {
    public static String init(FirmwareUpdate firmwareUpdate) {
        String newJson = new StringBuilder().append("{\"server\":\"").append(firmwareUpdate.getServer())
                .append("\",\"enable\":").append(firmwareUpdate.isEnable())
                .append(",\"check_updates\":true}").toString();
        return newJson;
    }
}
