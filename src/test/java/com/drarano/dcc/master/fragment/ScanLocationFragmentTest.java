/*
 * Covers two helpers of ScanLocationFragment: the distance between two latitude/longitude points,
 * and the text that generateRegionsTree writes into the fragment's builder by walking parent ids
 * through the static regions list. Because that list is static, every test that fills it must
 * clear it afterwards.
 */
package com.drarano.dcc.master.fragment;

import static org.junit.Assert.assertEquals;

import com.drarano.dcc.master.data.Region;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How ScanLocationFragment measures the way to a city and names it with its parents. */
@RunWith(RobolectricTestRunner.class)
public class ScanLocationFragmentTest {

    @After
    public void noRegions() {
        // regions outlives any fragment instance, so it is cleared after each test to keep one
        // test's tree out of the next.
        ScanLocationFragment.regions = null;
    }

    @Test
    public void distanceIsInMetres() {
        // One degree along the equator: 69.09 miles of 1609 m.
        assertEquals(111170, ScanLocationFragment.distFrom(0, 0, 0, 1), 5);
        assertEquals(111170, ScanLocationFragment.distFrom(0, 0, 1, 0), 5);
        // Identical points must give exactly zero, with no tolerance.
        assertEquals(0, ScanLocationFragment.distFrom(55.75f, 37.6f, 55.75f, 37.6f), 0);
    }

    @Test
    public void parentsAreNamedUpToTheTopAndSkippedOnesLeftOut() {
        Region province = region(1, 0, "Province", null, false);
        Region district = region(2, 1, "District", "Local District", false);
        Region city = region(3, 2, "City", null, false);
        // Parent id 0 marks the top, so the walk from the city ends at the province.
        ScanLocationFragment.regions = Arrays.asList(province, district, city);
        ScanLocationFragment scan = new ScanLocationFragment();
        // The builder is replaced before each call so that each result is read on its own.
        scan.builder = new StringBuilder();
        scan.generateRegionsTree(city);
        // The city's own name is left out, and a parent's local name is used instead of its name
        // when it has one.
        assertEquals("Local District, Province", scan.builder.toString());

        // A skipped parent drops out of the text, but the walk still continues past it to the
        // province.
        district.setSkip(true);
        scan.builder = new StringBuilder();
        scan.generateRegionsTree(city);
        assertEquals("Province", scan.builder.toString());
    }

    private static Region region(int id, int parent, String name, String localName, boolean skip) {
        Region region = new Region();
        region.setId(id);
        region.setParentId(parent);
        region.setName(name);
        region.setLocalName(localName);
        region.setSkip(skip);
        return region;
    }
}
