/*
 * Checks, under Robolectric, that InitDefTRJson.init turns a TR into JSON text whose URL, user and
 * password strings read back unchanged after parsing, even with embedded quotes and backslashes,
 * and whose inform interval reads back as 300.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;

import com.drarano.dcc.master.data.TR;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TR-069 settings the profile wizard writes to id 70: each text keeps its quotes and backslashes. */
@RunWith(RobolectricTestRunner.class)
public class InitDefTRJsonTest {

    @Test
    public void textsWithQuotesAndBackslashesStayWhole() throws JSONException {
        TR tr = new TR(true, "http://acs.example.com/\"cwmp\"", true, 300, "acs\\user", "acs\"pwd", "cr\"user", "cr\\pwd", "");
        // Parsing the produced text is the real check: a quote or backslash left unescaped would
        // end a string early, so parsing fails or the value read back differs.
        JSONObject json = new JSONObject(InitDefTRJson.init(tr));
        assertEquals("http://acs.example.com/\"cwmp\"", json.getString("AcsURL"));
        assertEquals("acs\\user", json.getString("AcsUser"));
        assertEquals("acs\"pwd", json.getString("AcsPwd"));
        assertEquals("cr\"user", json.getString("ConnReqUser"));
        assertEquals("cr\\pwd", json.getString("ConnReqPwd"));
        assertEquals(300, json.getInt("InformInterval"));
    }
}
