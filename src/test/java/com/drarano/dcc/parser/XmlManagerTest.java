/*
 * Drives XmlManager over a config document held in memory. It reads a band's Wi-Fi values, detects
 * 5 GHz support, writes the admin password and a band's settings back, and reads the result from
 * the router's reply. The writers change the Document given to the constructor and return it
 * serialized, so the checks read tags straight from that same Document.
 */
package com.drarano.dcc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * The config XML of a "chinese" router as the wizard edits it: the
 * account password, and per band the SSID, security and key. ssid/authtype/encrtype count 0 =
 * 2.4 GHz, 1 = its guest network, 2 = 5 GHz, while key and active count 0 = 2.4 GHz, 1 = 5 GHz.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlManagerTest {
    /**
     * The guest entry has no nwkey block, so the document holds only two key nodes for three ssid
     * nodes; that is why key indexes and ssid indexes differ.
     */
    private static final String XML = "<postxml>"
            + "<module><device><account><entry><name>Admin</name><password>admin</password></entry></account></device></module>"
            + "<module><wifi>"
            + "<entry><ssid>Main</ssid><authtype>WPA+2PSK</authtype><encrtype>TKIP+AES</encrtype><nwkey><psk><key>main-key-1</key></psk></nwkey></entry>"
            + "<entry><ssid>Guest</ssid><authtype>OPEN</authtype><encrtype>NONE</encrtype></entry>"
            + "<entry><ssid>Main-5G</ssid><authtype>WPA+2PSK</authtype><encrtype>TKIP+AES</encrtype><nwkey><psk><key>five-key-1</key></psk></nwkey></entry>"
            + "</wifi></module>"
            + "<module><phyinf><active>1</active></phyinf><phyinf><active>1</active></phyinf></module></postxml>";

    @Test
    public void readsEachBandWithItsOwnKey() throws Exception {
        XmlManager xml = new XmlManager(Utils.StringToDocument(XML));
        // Bands are requested by ssid index. getWifiDataFromXml(2) still returns five-key-1, the
        // second key node, so the reader maps the band to its key itself.
        WiFiData main = xml.getWifiDataFromXml(0);
        assertEquals("Main", main.getSSID());
        assertEquals("WPA+2PSK", main.getAuthMode());
        assertEquals("main-key-1", main.getWPAPSK());
        WiFiData five = xml.getWifiDataFromXml(2);
        assertEquals("Main-5G", five.getSSID());
        assertEquals("five-key-1", five.getWPAPSK());
        assertTrue(xml.is5GSupported());
        // Removing the third ssid element alone is enough for is5GSupported to report false.
        assertFalse(new XmlManager(Utils.StringToDocument(XML.replace("<ssid>Main-5G</ssid>", ""))).is5GSupported());
    }

    @Test
    public void writesThePasswordAndABandsNetworkOrOnlyItsRadioOff() throws Exception {
        Document doc = Utils.StringToDocument(XML);
        XmlManager xml = new XmlManager(doc);
        // The returned string is the whole serialized document, with the new password in place.
        assertTrue(xml.changePasswordInXml("Secret123").contains("<password>Secret123</password>"));

        WiFiData five = new WiFiData();
        five.setRadio(true);
        five.setSSID("Home-5G");
        five.setAuthMode("OPEN");
        five.setEncType("NONE");
        // An open network with an empty key writes the key node as empty rather than removing it.
        five.setWPAPSK("");
        xml.changeWifiValuesInXml(five, 2);
        assertEquals("Home-5G", text(doc, "ssid", 2));
        assertEquals("OPEN", text(doc, "authtype", 2));
        assertEquals("NONE", text(doc, "encrtype", 2));
        assertEquals("", text(doc, "key", 1));
        // Turning the radio on writes 1 to the band's own active node, and the guest entry between
        // the two bands is left as it was.
        assertEquals("1", text(doc, "active", 1));
        assertEquals("Guest", text(doc, "ssid", 1));

        WiFiData off = new WiFiData();
        off.setRadio(false);
        off.setSSID("ignored");
        // With the radio off, only the active node changes: the SSID and key stay as they were,
        // even though off carries a different SSID.
        String out = xml.changeWifiValuesInXml(off, 0);
        assertEquals("0", text(doc, "active", 0));
        assertEquals("Main", text(doc, "ssid", 0));
        assertEquals("main-key-1", text(doc, "key", 0));
        // The output begins at the root element, so no XML declaration comes before it.
        assertTrue(out.startsWith("<postxml>"));
        // The 5 GHz radio off: its own active node, the one that switching it on writes.
        xml.changeWifiValuesInXml(off, 2);
        assertEquals("0", text(doc, "active", 1));
        assertEquals("Home-5G", text(doc, "ssid", 2));
    }

    @Test
    public void resultOfTheRoutersAnswer() throws Exception {
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><hedwig><result>OK</result><node></node><message></message></hedwig>";
        // getResultFromResponse reads the text of the result element from a reply that has its own
        // root.
        assertEquals("OK", new XmlManager(Utils.StringToDocument(answer)).getResultFromResponse());
    }

    /**
     * The index counts only elements with this tag name, in document order.
     */
    private static String text(Document doc, String tag, int index) {
        return doc.getElementsByTagName(tag).item(index).getTextContent();
    }
}
