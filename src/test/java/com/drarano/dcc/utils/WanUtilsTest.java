/*
 * Checks how WanUtils reads a router's port map: split into one WAN port and LAN ports, the WAN
 * link taken from the WAN port's status alone, and the services of the WAN interfaces collected as
 * the connections to remove.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.data.Port;
import com.drarano.dcc.master.data.LanPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The port list (id 129) and WAN catalogue (id 87) readings that the wizard's cable check, VLAN step and apply rest on. */
public class WanUtilsTest {
    /**
     * port2 has no is_wan key and must still count as a LAN port. Only port5 is the WAN port, and
     * its status is false.
     */
    private static final String PORTS = "{\"port1\":{\"iface\":\"br0\",\"is_wan\":false,\"status\":true},"
            + "\"port2\":{\"iface\":\"br0\",\"status\":false},"
            + "\"port5\":{\"iface\":\"eth1\",\"is_wan\":true,\"status\":false}}";

    @Test
    public void wanPortAndItsLinkLanPortsTheRest() {
        List<Port> ports = WanUtils.getPorts(PORTS);
        assertEquals(3, ports.size());
        Port wan = WanUtils.getWanPort(ports);
        assertEquals("port5", wan.getName());
        assertEquals("eth1", wan.getIface());
        assertFalse(WanUtils.isWanConnected(ports));
        // That exact substring occurs only in port5's entry, so only the WAN port's status flips
        // to true. port1's status was already true, which shows that a LAN port's link does not
        // count.
        assertTrue(WanUtils.isWanConnected(WanUtils.getPorts(PORTS.replace("\"is_wan\":true,\"status\":false",
                "\"is_wan\":true,\"status\":true"))));

        List<String> lan = new ArrayList<>();
        for (LanPort port : WanUtils.getLanPorts(PORTS)) {
            lan.add(port.getName());
            // port1 has status true yet comes back not enabled, so isEnabled does not follow the
            // status field.
            assertFalse(port.isEnabled());
        }
        assertEquals(Arrays.asList("port1", "port2"), lan);

        // No WAN port: none to check, and no link.
        List<Port> lanOnly = WanUtils.getPorts("{\"port1\":{\"is_wan\":false,\"status\":true}}");
        assertNull(WanUtils.getWanPort(lanOnly));
        assertFalse(WanUtils.isWanConnected(lanOnly));
    }

    @Test
    public void wanConnectionsToRemoveAreTheServicesOfWanInterfaces() throws JSONException {
        // br0 is not WAN, so its service is skipped. usb0 (empty services) and wwan0 (no services
        // key) are WAN but add nothing, and neither may make the call throw.
        JSONObject ifaces = new JSONObject("{\"br0\":{\"is_wan\":false,\"services\":{\"br0\":{}}},"
                + "\"eth1\":{\"is_wan\":true,\"services\":{\"dynamic_eth1_1\":{},\"pppoe_eth1_2\":{}}},"
                + "\"usb0\":{\"is_wan\":true,\"services\":{}},\"wwan0\":{\"is_wan\":true}}");
        List<String> keys = WanUtils.getWanConnKeys(ifaces);
        assertEquals(2, keys.size());
        // The size is checked first, so containsAll rules out extra keys. The order of the keys is
        // not asserted.
        assertTrue(keys.containsAll(Arrays.asList("dynamic_eth1_1", "pppoe_eth1_2")));
    }
}
