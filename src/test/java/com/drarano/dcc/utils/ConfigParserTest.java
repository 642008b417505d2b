/*
 * Checks ConfigParser's readers on a saved backup. SSID, key and auth mode come from the first
 * mbssid entry, and the password from the first passwd entry. A missing element or key gives null
 * rather than an exception.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the restore takes from a saved backup: the first network's SSID, key and security,
 * and the first account's password; null for what the backup lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    @Test
    public void readsTheFirstNetworkAndAccountAndNullForWhatIsMissing() throws Exception {
        JSONObject backup = new JSONObject("{\"passwd\":[{\"login\":\"admin\",\"pass\":\"owner-pass-1\"},"
                + "{\"login\":\"guest\",\"pass\":\"other\"}],\"wifi\":{\"mbssid\":[{\"SSID\":\"Home\","
                + "\"WPAPSK\":\"wifi-secret\",\"AuthMode\":\"WPA2PSK\"},{\"SSID\":\"Home.2\"}]}}");
        assertEquals("Home", ConfigParser.getSSID(backup));
        assertEquals("wifi-secret", ConfigParser.getWPAPSK(backup));
        assertEquals("WPA2PSK", ConfigParser.getAuthMode(backup));
        assertEquals("owner-pass-1", ConfigParser.getPasswd(backup));

        JSONObject open = new JSONObject("{\"passwd\":[],\"wifi\":{\"mbssid\":[{\"SSID\":12,\"AuthMode\":\"OPEN\"}]}}");
        // A numeric SSID comes back in its string form.
        assertEquals("12", ConfigParser.getSSID(open));
        assertNull(ConfigParser.getWPAPSK(open));
        // An empty passwd array and a network with no WPAPSK both give null.
        assertNull(ConfigParser.getPasswd(open));
        // An empty mbssid list gives a null SSID.
        assertNull(ConfigParser.getSSID(new JSONObject("{\"wifi\":{\"mbssid\":[]}}")));
    }
}
