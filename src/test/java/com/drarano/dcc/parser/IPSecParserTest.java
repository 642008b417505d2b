/*
 * Checks IPSecParser.parse. It reads the ipsec enable flag and only the first entry of tunnels
 * into one IPsecData. Fields that are absent or of the wrong type keep their defaults. It returns
 * null when there is no answer or no tunnel to read.
 */
package com.drarano.dcc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.data.IPsecData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shape IPSecParser reads (request 192): the IPsec state and its first tunnel. */
@RunWith(RobolectricTestRunner.class)
public class IPSecParserTest {

    @Test
    public void readsTheStateAndTheFirstTunnelOnly() {
        IPsecData data = IPSecParser.parse("{\"ipsec\":{\"enable\":true,\"tunnels\":["
                + "{\"peer\":\"203.0.113.1\",\"my_ident\":1,\"key\":\"psk\",\"iface\":\"eth1\",\"dpd_delay\":30,"
                + "\"anonymous\":false,\"alg\":true,\"remote_lifetime\":28800,\"sainfo_lifetime\":\"3600\","
                + "\"nets\":[{\"source\":\"192.168.0.0/24\",\"dest\":\"10.1.0.0/24\"}],"
                + "\"status\":[{\"state\":1,\"time\":20}]},"
                + "{\"peer\":\"198.51.100.9\"}]}}");
        // The second tunnel, with its different peer, is ignored; every value checked comes from
        // the first.
        assertTrue(data.isEnabled());
        assertEquals("203.0.113.1", data.getPeer());
        assertEquals(1, data.getMy_ident());
        assertEquals("psk", data.getKey());
        assertEquals(30, data.getDpd_delay());
        assertTrue(data.isAlg());
        assertEquals(28800, data.getRemote_lifetime());
        // sainfo_lifetime is kept as a string, while remote_lifetime and dpd_delay are read as
        // ints.
        assertEquals("3600", data.getSainfo_lifetime());
        assertEquals("192.168.0.0/24", data.getiPsecNets().get(0).getSource());
        assertEquals("10.1.0.0/24", data.getiPsecNets().get(0).getDest());
        // One status entry in the reply gives one element in the list.
        assertEquals(1, data.getiPsecStatuses().size());
    }

    @Test
    public void missingOrMistypedFieldsKeepTheirDefaults() {
        // No "enable", a dpd_delay that is no number, a nets entry that is no object.
        IPsecData data = IPSecParser.parse("{\"ipsec\":{\"tunnels\":[{\"peer\":\"203.0.113.1\","
                + "\"dpd_delay\":\"soon\",\"nets\":[{\"source\":\"192.168.0.0/24\"},\"10.1.0.0/24\"]}]}}");
        // A missing enable reads as false.
        assertFalse(data.isEnabled());
        assertEquals("203.0.113.1", data.getPeer());
        // A dpd_delay given as text falls back to 0 without failing the whole parse, and the
        // absent key stays null.
        assertEquals(0, data.getDpd_delay());
        assertNull(data.getKey());
        // One bad element in nets leaves the whole nets list null rather than partly filled; the
        // absent status array gives null as well.
        assertNull(data.getiPsecNets());
        assertNull(data.getiPsecStatuses());
    }

    @Test
    public void noTunnelOrNoAnswerGivesNothing() {
        // An empty body, an empty tunnels array, no tunnels key and no ipsec key all give null, so
        // callers need a null check before reading any field.
        assertNull(IPSecParser.parse(""));
        assertNull(IPSecParser.parse("{\"ipsec\":{\"enable\":true,\"tunnels\":[]}}"));
        assertNull(IPSecParser.parse("{\"ipsec\":{\"enable\":true}}"));
        assertNull(IPSecParser.parse("{\"dmz\":{}}"));
    }
}
