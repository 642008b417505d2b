/*
 * Runs DataParser against the app's data files and checks what each reader keeps: the supported
 * firmware list, the device info parsed from a JSON reply, the regions in file order, and the
 * provider profiles filtered down to Ethernet ones. A copy of regions.json in external storage
 * replaces the built-in list. The counts and values asserted here are tied to the content of those
 * files, so editing the data means updating these numbers.
 */
package com.drarano.dcc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.drarano.dcc.master.data.DeviceInfo;
import com.drarano.dcc.master.data.Profile;
import com.drarano.dcc.master.data.Region;
import com.drarano.dcc.master.data.SupportedFirmware;
import com.drarano.dcc.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules DataParser reads the bundled data files by: supported firmwares, regions, provider profiles. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    /**
     * Robolectric's application context lets DataParser open the app's assets without a device.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DataParser parser = new DataParser(context);

    @Test
    public void supportedFirmwaresNameTheRouterAndRejectOthers() {
        List<SupportedFirmware> list = parser.getSupportedFirmwares();
        // The firmware list holds exactly two entries.
        assertEquals(2, list.size());

        // Good: the router stand-in's anonymous reply names a listed model at or above its minimum.
        DeviceInfo device = parser.getDeviceInfo("{\"fw_device_id\":\"HR-2410\",\"fw_version\":\"3.1.2\"}");
        // The device id from the reply is matched against each entry's device name, and the
        // matching entry gives an update time of 180000.
        SupportedFirmware entry = find(list, device.getFw_device_id());
        assertEquals(180000, entry.getFwUpdateTime());
        assertEquals("3.1.2", device.getFw_version());

        // Bad: an unlisted model has no entry, and a reply that is not JSON gives no device info.
        DeviceInfo other = parser.getDeviceInfo("{\"fw_device_id\":\"HR-9999\",\"fw_version\":\"9.0.0\"}");
        assertNull(find(list, other.getFw_device_id()));
        // A body that cannot be parsed yields null, not an empty DeviceInfo, so callers must check
        // for null.
        assertNull(parser.getDeviceInfo("not json"));
    }

    @Test
    public void regionsKeepFileOrderAndExternalCopyWins() throws Exception {
        List<Region> regions = parser.getRegions();
        // Nine regions come back in file order: the first is top-level (parent 0), and the second
        // is city 11 under parent 1.
        assertEquals(9, regions.size());
        assertEquals("North Province", regions.get(0).getName());
        assertEquals(0, regions.get(0).getParentId());
        Region city = regions.get(1);
        assertEquals(11, city.getId());
        assertEquals(1, city.getParentId());
        assertFalse(city.isSkip());
        // Geo holds longitude first, then latitude.
        assertEquals(30.40, city.getLongitude(), 1e-9);
        assertEquals(60.10, city.getLatitude(), 1e-9);

        // A regions.json in the DCC folder of external storage wins outright: its single entry
        // becomes the whole list.
        File copy = new File(Environment.getExternalStorageDirectory(), "DCC/regions.json");
        copy.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(copy);
        out.write("[{\"ID\":5,\"Parent\":0,\"Name\":\"Copy\",\"Skip\":true}]".getBytes("UTF-8"));
        out.close();
        try {
            List<Region> fromCopy = parser.getRegions();
            assertEquals(1, fromCopy.size());
            assertTrue(fromCopy.get(0).isSkip());
        } finally {
            copy.delete();
        }
    }

    @Test
    public void profilesKeepOnlyEthernetServicesWithFixedStaticAddresses() throws Exception {
        // The raw profiles array is the baseline that the filtered list is measured against.
        JSONArray all = new JSONArray(Utils.loadJSONFromAsset(context, "profiles.new.json"));
        List<Profile> profiles = parser.getProfiles(false);
        // Dropped: the ADSL profile and the static profile whose address is editable.
        assertEquals(all.length() - 2, profiles.size());

        Set<String> wanTypes = new HashSet<String>();
        boolean hasVlan = false;
        for (Profile p : profiles) {
            assertEquals("Ethernet", p.getLinkType());
            // Each kept profile carries its source JSON, whose Provider matches the parsed
            // provider, and a config string with wan and wifi sections.
            assertEquals(p.getProvider(), new JSONObject(p.getProfileJson()).getString("Provider"));
            JSONObject config = new JSONObject(p.getConfig());
            JSONArray wan = config.getJSONArray("wan");
            for (int i = 0; i < wan.length(); i++) {
                wanTypes.add(wan.getJSONObject(i).getJSONObject("type").getString("value"));
            }
            // The first Wi-Fi entry's Radio value is true in every kept profile.
            assertTrue(config.getJSONArray("wifi").getJSONObject(0).getJSONObject("Radio").getBoolean("value"));
            hasVlan |= config.has("vlan");
        }
        // Across all kept profiles every one of the five WAN types appears, and at least one
        // profile has a vlan section.
        assertTrue(wanTypes.containsAll(Arrays.asList("pppoe", "ipoedynamic", "ipoestatic", "l2tp", "pptp")));
        assertTrue(hasVlan);

        // Every city reaches at least two providers through its own id and its province's.
        for (Region r : parser.getRegions()) {
            // Regions with parent 0 are provinces and are skipped. A city counts the profiles tied
            // to its own id or to its parent's id.
            if (r.getParentId() != 0) {
                Set<String> providers = new HashSet<String>();
                for (Profile p : profiles) {
                    if (p.getRegionID() == r.getId() || p.getRegionID() == r.getParentId()) {
                        providers.add(p.getProvider());
                    }
                }
                // The region name is the failure message, so a failing run names the city that is
                // short of providers.
                assertTrue(r.getName(), providers.size() >= 2);
            }
        }

        // isEditableConfig looks for the exact lowercase string editable anywhere in the array; a
        // capitalised Editable does not count.
        assertTrue(DataParser.isEditableConfig(new JSONArray("[\"x\",\"editable\"]")));
        assertFalse(DataParser.isEditableConfig(new JSONArray("[\"Editable\"]")));
    }

    /**
     * Linear search by device name that returns the first match, or null when none matches, which
     * is the unsupported case above.
     */
    private static SupportedFirmware find(List<SupportedFirmware> list, String deviceName) {
        for (SupportedFirmware sf : list) {
            if (sf.getDeviceName().equals(deviceName)) {
                return sf;
            }
        }
        return null;
    }
}
