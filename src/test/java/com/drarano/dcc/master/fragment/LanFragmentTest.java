/*
 * Checks the DHCP pool bounds that LanFragment computes from the last octet of the LAN address and
 * the block size of the mask. In each case the pool takes the side of the block with more room, so
 * the address itself is never handed out.
 */
package com.drarano.dcc.master.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DHCP pool that LanFragment offers for a LAN address: the block of the mask, without the address. */
@RunWith(RobolectricTestRunner.class)
public class LanFragmentTest {

    @Test
    public void poolKeepsTheAddressOutsideAndStaysInItsBlock() {
        LanFragment lan = new LanFragment();
        // /24, address in the lower half: the pool runs from just after it to .254.
        assertEquals("2", lan.startIpRange(1, 256));
        assertEquals("254", lan.endIpRange(1, 256));
        // /24, address in the upper half: the pool ends just before it.
        assertEquals("1", lan.startIpRange(200, 256));
        assertEquals("199", lan.endIpRange(200, 256));
        // /26 (block 64): address .70 gives .71 to .126.
        assertEquals("71", lan.startIpRange(70, 64));
        assertEquals("126", lan.endIpRange(70, 64));
    }
}
