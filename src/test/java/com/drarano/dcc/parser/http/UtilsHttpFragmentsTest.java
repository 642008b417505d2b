/*
 * Checks the dotted-path helpers the HTTP wizard uses on a provider profile. Each segment names an
 * object key, and a numeric segment indexes into an array. Reads give null for a missing key, and
 * writes change the Config's own JSONObject in place. Also covers the View flags and building the
 * VLAN service list.
 */
package com.drarano.dcc.parser.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.fragment.http.data.Config;
import com.drarano.dcc.master.fragment.http.data.VLANMaping;

import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key paths that the HTTP-device wizard reads and writes a provider profile by. */
@RunWith(RobolectricTestRunner.class)
public class UtilsHttpFragmentsTest {

    private static final String PROFILE = "{\"Config\":{\"WAN\":[{\"type\":\"pppoe\",\"login\":\"\"}],"
            + "\"VLAN\":{\"services\":{\"iptv\":{\"vid\":\"10\"},\"voip\":{\"vid\":\"x\"}}}},"
            + "\"View\":{\"View.ssid\":true}}";

    @Test
    public void pathsReadAndWriteNestedObjectsAndArrays() throws Exception {
        Config config = new Config(PROFILE);
        // SERVICE_PATH ends in services and resolves to the object that holds one entry per
        // service.
        JSONObject services = (JSONObject) UtilsHttpFragments.getValueByKey(
                UtilsHttpFragments.SERVICE_PATH, config.getJsonObject());
        assertTrue(services.has("iptv"));
        assertNull(UtilsHttpFragments.getValueByKey("Config.VLAN.none", config.getJsonObject()));

        // The 0 segment selects the first WAN array element; the read-back through getJsonObject
        // shows the write landed in the Config itself.
        UtilsHttpFragments.setValueByKey("Config.WAN.0.login", "user1", config);
        assertEquals("user1", config.getJsonObject().getJSONObject("Config")
                .getJSONArray("WAN").getJSONObject(0).getString("login"));
        // getValueFromJSONObjectByKey finds a key at any depth, here inside the WAN array, and
        // returns the string NULL, not null, when nothing matches.
        assertEquals("user1", UtilsHttpFragments.getValueFromJSONObjectByKey(config.getJsonObject(), "login"));
        assertEquals("NULL", UtilsHttpFragments.getValueFromJSONObjectByKey(config.getJsonObject(), "password"));
    }

    @Test
    public void viewKeysAndServiceList() throws Exception {
        Config config = new Config(PROFILE);
        // checkViewExistsJSON looks up View.<name> under View: View.ssid is present, and no wan
        // entry exists.
        assertTrue(UtilsHttpFragments.checkViewExistsJSON("ssid", config));
        assertFalse(UtilsHttpFragments.checkViewExistsJSON("wan", config));

        Vector<VLANMaping> list = UtilsHttpFragments.createVLANServiceList(new JSONObject(PROFILE)
                .getJSONObject("Config").getJSONObject("VLAN").getJSONObject("services"));
        assertEquals(2, list.size());
        for (VLANMaping m : list) {
            // A numeric vid string becomes an Integer, while voip's vid x leaves the ID null
            // instead of throwing.
            assertEquals("iptv".equals(m.getServiceName()) ? Integer.valueOf(10) : null, m.getVLANID());
        }
        // An index of -1 counts from the end of the dotted path, which gives its last segment.
        assertEquals("services", UtilsHttpFragments.getValueByIndexFromArray(UtilsHttpFragments.SERVICE_PATH, -1));
    }
}
