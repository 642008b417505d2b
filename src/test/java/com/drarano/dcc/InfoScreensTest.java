/*
 * Drives the drawer's read-only screens through the phone stub against the router stub. Each test
 * logs in, opens a screen by its menu key and checks the values the stub serves. Where a screen
 * has details, the test taps a row to open them and goes back. Each test then ends in
 * assertNoConnection, which silences the router and reopens the screen to get the no-connection
 * dialog. Router state is changed with static Router setters, which the next read picks up. The
 * rows helper flattens each list row into its visible, id-bearing texts, so list contents compare
 * as plain strings.
 */
package com.drarano.dcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.dcc.master.fragment.DhcpDetailsFragment;
import com.drarano.dcc.master.fragment.DhcpFragment;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.MulticastGroupsFragment;
import com.drarano.dcc.master.fragment.NetworkStatisticsDetailsFragment;
import com.drarano.dcc.master.fragment.NetworkStatisticsFragment;
import com.drarano.dcc.stub.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's information and statistics screens, each read from the router, with
 * their detail screens, their refresh and their message when the router does not answer.
 */
public class InfoScreensTest extends AppTest {

    /** Device information; the update icon reads it again; a silent router. */
    @Test
    public void deviceInfoShowsTheFirmwareAndRefreshes() {
        logIn();
        phone.menu("dev_info");
        assertEquals("HR-2410", phone.text("_fw_device_id"));
        assertEquals("HomeRouter-2410", phone.text("_fw_name"));
        assertEquals("3.1.2", phone.text("_fw_version"));
        // The summary field is compared with the app's own string resource rather than a value
        // served by the router.
        assertEquals(string(R.string.devInfoPromVers), phone.text("_fw_summary"));
        assertEquals("2024-03-18", phone.text("_fw_date"));
        assertEquals("Example Networks", phone.text("_fw_vendor"));
        // The support resource holds HTML, and the screen shows it with the markup stripped, so
        // the expected text goes through the same Html.fromHtml call.
        assertEquals(Html.fromHtml(string(R.string.support)).toString(), phone.text("_fw_bugs"));

        // Only the stub's answer changes; the screen keeps showing 3.1.2 until something reads it
        // again.
        Router.setFirmware("3.1.3");
        phone.tap("header_update_img");
        // The update icon starts an asynchronous read, so the test polls for up to 10 seconds
        // instead of asserting right after the tap.
        assertTrue(phone.waitFor(() -> "3.1.3".equals(phone.text("_fw_version")), 10000));

        // A refresh that gets no answer keeps what the screen shows.
        Router.setOff(true);
        swipe();
        // A failed swipe refresh opens no dialog, unlike reopening the screen, which
        // assertNoConnection checks at the end.
        assertNull(phone.dialog());
        assertEquals("3.1.3", phone.text("_fw_version"));
        assertNoConnection("dev_info");
    }

    /**
     * Network information with its DNS-filtering block; a swipe reads it again (the WAN cable
     * pulled); a silent router.
     */
    @Test
    public void networkInfoShowsLanWifiAndWanAndRefreshes() {
        logIn();
        phone.menu("net_info");
        assertEquals("192.168.0.1", phone.text("_lan_ip"));
        assertEquals("02:1A:2B:3C:4D:60", phone.text("_lan_mac"));
        assertEquals(SSID, phone.text("_ssid"));
        assertEquals("WPA2PSK", phone.text("net_status_security_txt"));
        // Connection type and status are localized resources, while addresses are compared as the
        // router serves them.
        assertEquals(string(R.string._dynamic), phone.text("_wan_conn_type"));
        assertEquals(string(R.string.wan_conn_status_connected), phone.text("_wan_conn_status"));
        assertEquals("100.72.14.23", phone.text("_wan_conn_ip_txt"));
        // DNS filtering (179) off, default mode safe: the three devices without a reservation are in it.
        assertEquals(string(R.string.disabled), phone.text("is_enabled_txt"));
        // Each mode's count is joined to a plural-like resource with a space, so three devices
        // give "3 " plus devices_more and none gives "0 " plus devices_zero.
        assertEquals("3 " + string(R.string.devices_more), phone.text("safe_mode"));
        assertEquals("0 " + string(R.string.devices_zero), phone.text("child_mode"));

        // Pulling the WAN cable changes only the WAN status; the swipe reads again and the status
        // becomes cabel_conn_status.
        Router.setWanCable(false);
        swipe();
        assertEquals(string(R.string.cabel_conn_status), phone.text("_wan_conn_status"));
        assertNoConnection("net_info");
    }

    /** Network statistics, and an interface's details with its traffic in MB. */
    @Test
    public void networkStatisticsListInterfacesAndShowOnesDetails() {
        logIn();
        phone.menu("network_statistics");
        // Each row is the interface name followed by its address, in the order the router lists
        // them.
        assertEquals(Arrays.asList("LAN 192.168.0.1", "Internet 100.72.14.23"), rows("statistics_list"));

        phone.tap("Internet");
        assertTrue(phone.fragment() instanceof NetworkStatisticsDetailsFragment);
        // The details load asynchronously, so the test waits for the traffic text, shown in MByte
        // with two decimals and joined by a slash.
        assertTrue(phone.waitFor(() -> "512.00MByte/80.00MByte".equals(phone.text("rxtx_txt")), 10000));
        assertEquals("Internet", phone.text("name_txt"));
        assertEquals("02:1A:2B:3C:4D:5F", phone.text("mac_txt"));
        assertEquals("1500", phone.text("mtu_txt"));
        assertEquals("100.72.14.23", phone.text("ip_txt"));
        assertEquals("100.72.0.1", phone.text("gateway_txt"));
        assertEquals("100.72.0.1", phone.text("primary_dns_txt"));
        assertEquals("100.72.0.2", phone.text("secondary_dns_txt"));
        // The interface has no IPv6 address, and no ipv6_txt view is found in the details screen.
        assertNull(phone.find("ipv6_txt"));
        phone.back();
        // Back returns to the list fragment rather than to the main screen.
        assertTrue(phone.fragment() instanceof NetworkStatisticsFragment);
        assertNoConnection("network_statistics");
    }

    /** DHCP leases, and a lease's details with the time left (zero parts left out). */
    @Test
    public void dhcpListsLeasesAndShowsTheTimeLeft() {
        logIn();
        phone.menu("dhcp");
        // Rows are hostname then address, in the router's lease order, not sorted.
        assertEquals(Arrays.asList("desktop-pc 192.168.0.50", "phone 192.168.0.101", "laptop 192.168.0.102",
                "smart-tv 192.168.0.103"), rows("statistics_list"));

        phone.tap("phone");
        assertTrue(phone.fragment() instanceof DhcpDetailsFragment);
        assertEquals("phone", phone.text("dhcp_hostname_txt"));
        assertEquals("192.168.0.101", phone.text("dhcp_ip_txt"));
        assertEquals("02:5C:11:22:33:02", phone.text("dhcp_mac_txt"));
        // Each part is a number followed by its unit resource, with parts separated by a space, so
        // 22 h 16 min 51 s reads "22" hour " 16" minute " 51" seconds.
        assertEquals("22" + string(R.string.hour) + " 16" + string(R.string.minute) + " 51" + string(R.string.seconds),
                phone.text("dhcp_expires_txt"));
        phone.back();
        phone.tap("desktop-pc");
        assertTrue(phone.fragment() instanceof DhcpDetailsFragment);
        // The desktop lease has exactly 24 hours left, so the zero minute and second parts are
        // dropped, and the trim compares only the hour part.
        assertEquals("24" + string(R.string.hour), phone.text("dhcp_expires_txt").trim());
        phone.back();
        assertTrue(phone.fragment() instanceof DhcpFragment);
        assertNoConnection("dhcp");
    }

    /** The routing table, and a route's details. */
    @Test
    public void routingTableListsRoutesAndShowsOnesDetails() {
        logIn();
        phone.menu("routing_table");
        // Rows are destination then interface; tapping uses the destination text to find the row.
        assertEquals(Arrays.asList("0.0.0.0 eth1", "100.72.0.0 eth1", "192.168.0.0 br0"), rows("statistics_list"));
        phone.tap("192.168.0.0");
        assertEquals("192.168.0.0", phone.text("routing_destination_txt"));
        assertEquals("255.255.255.0", phone.text("routing_mask_txt"));
        assertEquals("0.0.0.0", phone.text("routing_gateway_txt"));
        assertEquals("br0", phone.text("routing_iface_txt"));
        assertEquals("0", phone.text("routing_metric_txt"));
        // Flags are shown exactly as the router sends them.
        assertEquals("U", phone.text("routing_flags_txt"));
        assertNoConnection("routing_table");
    }

    /** The clients, and a client's details. */
    @Test
    public void clientsListAddressesAndShowOnesDetails() {
        logIn();
        phone.menu("clients");
        // Rows are client address then interface.
        assertEquals(Arrays.asList("192.168.0.50 br0", "192.168.0.101 br0", "192.168.0.102 br0", "192.168.0.103 br0"),
                rows("statistics_list"));
        phone.tap("192.168.0.103");
        assertEquals("192.168.0.103", phone.text("clients_ip_txt"));
        assertEquals("02:5C:11:22:33:04", phone.text("clients_mac_txt"));
        assertEquals("br0", phone.text("clients_iface_txt"));
        // The flags field is shown as raw text from the router, here "unreachable".
        assertEquals("unreachable", phone.text("clients_flags_txt"));
        assertNoConnection("clients");
    }

    /** The ports with their link, and a port's counters. */
    @Test
    public void portStatisticsListPortsAndShowOnesCounters() {
        // Port link states reuse the WAN connected and disconnected resources.
        String up = string(R.string.wan_conn_status_connected);
        String down = string(R.string.wan_conn_status_disconnected);
        logIn();
        phone.menu("port_statistics");
        assertEquals(Arrays.asList("LAN1 " + up, "LAN2 " + down, "LAN3 " + down, "LAN4 " + down, "WAN " + up),
                rows("statistics_list"));
        phone.tap("LAN1");
        // Port counters are shown as raw integers, without the MB formatting of the interface
        // details.
        assertEquals("524288000", phone.text("traffic_sent_value"));
        assertEquals("73400320", phone.text("traffic_received_value"));
        assertEquals("402113", phone.text("packets_sent_value"));
        assertEquals("287334", phone.text("packets_received_value"));
        assertEquals("1450", phone.text("multicast_packets_sent_value"));
        assertEquals("453", phone.text("broadcast_packets_sent_value"));
        assertEquals("212", phone.text("broadcast_packets_received_value"));
        assertEquals("120443", phone.text("packets_of_64_bytes_value"));
        assertEquals("429614", phone.text("packets_of_1024_1518_bytes_value"));
        assertNoConnection("port_statistics");
    }

    /** The active sessions, one row per connection of each source. */
    @Test
    public void activeSessionsListEachConnection() {
        logIn();
        phone.menu("active_sessions");
        // One row per connection, so a source with three connections gives three rows, each with
        // source address, source port, destination address, destination port and protocol.
        assertEquals(Arrays.asList("192.168.0.102 51012 203.0.113.10 443 tcp", "192.168.0.102 51013 203.0.113.25 443 tcp",
                "192.168.0.102 40220 100.72.0.1 53 udp", "192.168.0.103 38211 198.51.100.7 443 tcp"),
                rows("statistics_list"));
        assertNoConnection("active_sessions");
    }

    /** The multicast groups of each interface; back leaves the screen and its read loop. */
    @Test
    public void multicastGroupsListEachInterfacesGroups() {
        logIn();
        phone.menu("multicast_groups");
        assertTrue(phone.fragment() instanceof MulticastGroupsFragment);
        // The screen's read loop fills the list after it opens, so the test waits until the IPv4
        // list has a row.
        assertTrue(phone.waitFor(() -> !rows("multicast_group_listview_ipv4").isEmpty(), 10000));
        // All of an interface's groups sit in one text view separated by a newline, followed by
        // the interface name.
        assertEquals(Arrays.asList("239.255.255.250\n224.0.0.251 br0"), rows("multicast_group_listview_ipv4"));
        phone.back();
        assertTrue(phone.fragment() instanceof MainScreenFragment);
    }

    /**
     * The router stops answering; opening the screen again (from a screen that reads nothing, so
     * that the drawer still takes it) brings the "no connection" message.
     */
    private void assertNoConnection(String key) {
        Router.setOff(true);
        phone.menu("about");
        phone.menu(key);
        // The dialog appears only once the read fails, so the wait allows up to 30 seconds.
        assertTrue(phone.waitFor(() -> phone.find("fw_update_dialog_txt") != null, 30000));
        assertEquals(string(R.string.no_connection_with_device), phone.text("fw_update_dialog_txt"));
    }

    /** A swipe down on the screen: its refresh listener is the fragment. */
    private void swipe() {
        ((SwipeRefreshLayout.OnRefreshListener) phone.fragment()).onRefresh();
        // Running the looper until idle lets the refresh's posted work reach the views before the
        // assertions.
        phone.idle();
    }

    /** Each row of a list (scrolled into view or not): the texts of its views that have an id. */
    private List<String> rows(String listId) {
        ListView list = (ListView) phone.find(listId);
        List<String> rows = new ArrayList<>();
        // A missing adapter gives an empty list; passing null as convertView makes the adapter
        // build each row anew, so rows off screen are included too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            // The trailing space appended after the last text is trimmed away.
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its children, so hidden fields never
        // appear in a row.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with an id count, so unlabelled static captions stay out of the row
        // text.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String string(int id) {
        // Expected texts come from the app's resources, so the assertions follow whatever locale
        // the test runs in.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
