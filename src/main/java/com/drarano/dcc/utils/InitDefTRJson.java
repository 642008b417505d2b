/*
 * Serializes a TR settings object into a flat JSON object with eight keys, from Enable through
 * ConnReqPwd.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.TR;

public class InitDefTRJson {
    public static String init(TR tr) {
        // The two flags from isEnable and isInformEnable are written bare, while InformInterval
        // and every URL, user and password field are quoted text, so an interval of 300 becomes
        // "300".
        String newJson = new StringBuilder().append("{\"Enable\":").append(tr.isEnable())
                .append(",\"InformEnable\":").append(tr.isInformEnable())
                .append(",\"InformInterval\":\"").append(tr.getInformInterval())
                .append("\",\"AcsURL\":\"").append(tr.getAcsURL())
                .append("\",\"AcsUser\":\"").append(tr.getAcsUser())
                .append("\",\"AcsPwd\":\"").append(tr.getAcsPwd())
                .append("\",\"ConnReqUser\":\"").append(tr.getConnReqUser())
                .append("\",\"ConnReqPwd\":\"").append(tr.getConnReqPwd())
                .append("\"}").toString();
        return newJson;
    }
}
