/*
 * Builds a JSON object string from a TR's settings. The two flags are written as bare booleans,
 * and the interval and credential fields as quoted strings, with the URL and credentials passed
 * through Utils.escapeJson.
 */
package com.drarano.dcc.utils;

import com.drarano.dcc.master.data.TR;

public class InitDefTRJson {
    public static String init(TR tr) {
        // Each string value's closing quote comes from the next append's leading \", so the final
        // "\"}" closes ConnReqPwd.
        String newJson = new StringBuilder().append("{\"Enable\":").append(tr.isEnable())
                .append(",\"InformEnable\":").append(tr.isInformEnable())
                .append(",\"InformInterval\":\"").append(tr.getInformInterval())
                .append("\",\"AcsURL\":\"").append(Utils.escapeJson(tr.getAcsURL()))
                .append("\",\"AcsUser\":\"").append(Utils.escapeJson(tr.getAcsUser()))
                .append("\",\"AcsPwd\":\"").append(Utils.escapeJson(tr.getAcsPwd()))
                .append("\",\"ConnReqUser\":\"").append(Utils.escapeJson(tr.getConnReqUser()))
                .append("\",\"ConnReqPwd\":\"").append(Utils.escapeJson(tr.getConnReqPwd()))
                .append("\"}").toString();
        return newJson;
    }
}
