/*
 * Checks the body that initVlanJson builds for one IPTV port. Its vlans array holds the LAN item
 * given as text, then a wan item for the WAN port, then a bridge item, but only when a VLAN ID
 * exists. The call also receives the WAN interface and port names, credentials and Router's
 * address.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.data.Vlan;
import com.drarano.dcc.stub.Router;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VLAN layout the wizard's apply writes to id 119 for an IPTV port, with and without a VLAN ID. */
@RunWith(RobolectricTestRunner.class)
public class InitVlanJsonTest {
    /**
     * The LAN item is passed as a JSON string and must come back unchanged as the first array
     * element.
     */
    private static final String LAN = "{\"name\":\"lan\",\"dest\":\"lan\",\"vid\":null,\"ports\":{\"port1\":{\"tag\":false}},\"pos\":1}";

    @Before
    public void router() {
        // Router is used through static calls, so it is reset to start each test from the same
        // point.
        Router.reset();
    }

    @Test
    public void withAnIdTheVlanIsABridgeWithoutOneItsPortJoinsTheWan() throws JSONException {
        // With an ID: the lan as it is, a plain wan (the router's WAN port), and the bridge: the WAN
        // port tagged, the chosen port untagged.
        JSONArray vlans = write(iptv("200", "port4"));
        assertEquals(3, vlans.length());
        assertEquals("lan", vlans.getJSONObject(0).getString("name"));
        JSONObject wan = vlans.getJSONObject(1);
        assertEquals("wan", wan.getString("dest"));
        // With an ID, the wan holds only the WAN port, untagged; the chosen port is not in it.
        assertEquals(1, wan.getJSONObject("ports").length());
        assertFalse(wan.getJSONObject("ports").getJSONObject("port5").getBoolean("tag"));
        JSONObject bridge = vlans.getJSONObject(2);
        assertEquals("IPTV", bridge.getString("name"));
        // The vid string 200 is written as the number 200.
        assertEquals(200, bridge.getInt("vid"));
        assertEquals("bridge", bridge.getString("dest"));
        assertTrue(bridge.getJSONObject("ports").getJSONObject("port5").getBoolean("tag"));
        assertFalse(bridge.getJSONObject("ports").getJSONObject("port4").getBoolean("tag"));

        // Without one: no IPTV item; the chosen port is untagged in the wan with the WAN port.
        vlans = write(iptv(null, "port3"));
        assertEquals(2, vlans.length());
        wan = vlans.getJSONObject(1);
        assertEquals("wan", wan.getString("name"));
        // The wan item takes its ifname from the interface argument, eth1.
        assertEquals("eth1", wan.getString("ifname"));
        assertFalse(wan.getJSONObject("ports").getJSONObject("port5").getBoolean("tag"));
        assertFalse(wan.getJSONObject("ports").getJSONObject("port3").getBoolean("tag"));
    }

    private static Vlan iptv(String vid, String port) {
        Vlan vlan = new Vlan();
        vlan.setName("IPTV");
        vlan.setVid(vid);
        // notExistsVid is set exactly when vid is null, matching the two cases under test.
        vlan.setNotExistsVid(vid == null);
        vlan.setPorts(Collections.singletonList(port));
        return vlan;
    }

    private static JSONArray write(Vlan vlan) throws JSONException {
        // Only the vlans array of the returned body is checked.
        String json = InitVlanJson.initVlanJson(Collections.singletonList(vlan), "eth1", "port5", LAN,
                "admin", "admin", Router.getAddress());
        return new JSONObject(json).getJSONArray("vlans");
    }
}
