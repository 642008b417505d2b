/*
 * Pins down the input checks of Validator and LanFieldsValidator with accepted and rejected
 * samples: IPv4 and IPv6 addresses with and without prefixes, masks, host names, ports, MTU,
 * subnet arithmetic, DHCP ranges, MAC addresses and lease times. Some helpers return numbers, and
 * the comparisons here fix their value and order. No Android runtime is involved, so the class
 * runs under plain JUnit.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

/** The input rules of Validator and LanFieldsValidator, each with what the screens take and refuse. */
public class ValidatorTest {

    @Test
    public void ipv4Ipv6AndPrefixes() {
        assertTrue(Validator.isValidIP("192.168.0.1"));
        assertTrue(Validator.isValidIP("0.0.0.0"));
        assertFalse(Validator.isValidIP("192.168.0.256"));
        // An octet with a leading zero is refused, as are three octets and surrounding whitespace;
        // null gives false rather than throwing.
        assertFalse(Validator.isValidIP("192.168.01.1"));
        assertFalse(Validator.isValidIP("192.168.0"));
        assertFalse(Validator.isValidIP(" 10.0.0.1"));
        assertFalse(Validator.isValidIP(null));

        assertTrue(Validator.isIpAddressWithCIDR("10.0.0.0/8"));
        // The prefix is optional, but once a slash is present it needs a number no greater than
        // 32.
        assertTrue(Validator.isIpAddressWithCIDR("10.0.0.1"));
        assertFalse(Validator.isIpAddressWithCIDR("10.0.0.0/33"));
        assertFalse(Validator.isIpAddressWithCIDR("10.0.0.0/"));

        assertTrue(Validator.isIpv6Address("2001:db8::1"));
        // The all-zero :: and an IPv4 tail are accepted; two :: groups, nine groups, a non-hex
        // digit, plain IPv4 or a prefix are refused.
        assertTrue(Validator.isIpv6Address("::"));
        assertTrue(Validator.isIpv6Address("fe80:0:0:0:0:0:0:1"));
        assertTrue(Validator.isIpv6Address("::ffff:192.168.0.1"));
        assertFalse(Validator.isIpv6Address("2001:db8::1::2"));
        assertFalse(Validator.isIpv6Address("1:2:3:4:5:6:7:8:9"));
        assertFalse(Validator.isIpv6Address("2001:db8::g"));
        assertFalse(Validator.isIpv6Address("192.168.0.1"));
        assertFalse(Validator.isIpv6Address("2001:db8::/64"));

        // The Validator form takes an optional prefix up to 128, while
        // LanFieldsValidator.isIpv6WithCIDR requires one.
        assertTrue(Validator.isIpv6AddressWithCIDR("2001:db8::/64"));
        assertTrue(Validator.isIpv6AddressWithCIDR("2001:db8::1"));
        assertFalse(Validator.isIpv6AddressWithCIDR("2001:db8::/129"));
        assertTrue(LanFieldsValidator.isIpv6WithCIDR("fd00::1/64"));
        assertFalse(LanFieldsValidator.isIpv6WithCIDR("fd00::1"));

        // Range ends compare in their real order, IPv6 ones within a /64.
        assertEquals(3232235521L, Validator.convertIpToNumber("192.168.0.1"));
        assertTrue(Validator.convertIpToNumber("10.0.0.9") < Validator.convertIpToNumber("192.168.0.1"));
        assertTrue(Validator.convertIpToNumber("2001:db8::1") < Validator.convertIpToNumber("2001:db8::ffff:0:0:1"));
        // The /64 suffix is ignored and the full 128-bit value is returned as a BigInteger:
        // 8000::1 is 2^127 + 1.
        assertEquals(BigInteger.ONE.shiftLeft(127).add(BigInteger.ONE),
                LanFieldsValidator.convertIpv6ToNumber("8000::1/64"));
    }

    @Test
    public void netMasks() {
        // A mask must be contiguous ones followed by zeros: a single top bit passes, while a gap,
        // a trailing one bit, all zeros or three octets fail.
        assertTrue(Validator.isNetMask("255.255.255.0"));
        assertTrue(Validator.isNetMask("255.255.255.252"));
        assertTrue(Validator.isNetMask("128.0.0.0"));
        assertFalse(Validator.isNetMask("255.0.255.0"));
        assertFalse(Validator.isNetMask("255.255.255.1"));
        assertFalse(Validator.isNetMask("0.0.0.0"));
        assertFalse(Validator.isNetMask("255.255.255"));
    }

    @Test
    public void hostNamesAndIpOrFqdn() {
        // Labels of letters, digits and hyphens joined by dots pass; a leading hyphen, an
        // underscore, an empty label or an empty string fail.
        assertTrue(Validator.isHostName("my-pc"));
        assertTrue(Validator.isHostName("home.example.net"));
        assertFalse(Validator.isHostName("-pc"));
        assertFalse(Validator.isHostName("my_pc"));
        assertFalse(Validator.isHostName("a..b"));
        assertFalse(Validator.isHostName(""));

        // A valid IPv4 or a dotted name passes; a single label, an out-of-range octet and a URL
        // with a scheme fail.
        assertTrue(Validator.isValidIPFQDN("acs.example.com"));
        assertTrue(Validator.isValidIPFQDN("10.0.0.1"));
        assertFalse(Validator.isValidIPFQDN("localhost"));
        assertFalse(Validator.isValidIPFQDN("10.0.0.256"));
        assertFalse(Validator.isValidIPFQDN("http://acs.example.com"));
    }

    @Test
    public void portsAndRanges() {
        // Digits only, from 0 to 65535; an empty string fails.
        assertTrue(Validator.isValidPort("0"));
        assertTrue(Validator.isValidPort("65535"));
        assertFalse(Validator.isValidPort("65536"));
        assertFalse(Validator.isValidPort("8o"));
        assertFalse(Validator.isValidPort(""));

        // A colon range needs both ends, with the start not above the end.
        assertTrue(Validator.isValidPortWithColon("1000:2000"));
        assertFalse(Validator.isValidPortWithColon("2000:1000"));
        assertFalse(Validator.isValidPortWithColon("1000:"));
        assertFalse(Validator.isValidPortWithColon("80"));

        // A comma list needs at least two ports, no empty entries and every entry a valid port.
        assertTrue(Validator.isValidPortWithComma("80,443,8080"));
        assertFalse(Validator.isValidPortWithComma("80"));
        assertFalse(Validator.isValidPortWithComma("80,,443"));
        assertFalse(Validator.isValidPortWithComma("80,70000"));
    }

    @Test
    public void mtu() {
        // Both bounds, 576 and 1500, are inclusive.
        assertTrue(Validator.isValidMTU("1500"));
        assertTrue(Validator.isValidMTU("576"));
        assertFalse(Validator.isValidMTU("575"));
        assertFalse(Validator.isValidMTU("1501"));
        assertFalse(Validator.isValidMTU("15o0"));
    }

    @Test
    public void subnetMembershipNetworkAndBroadcast() {
        assertTrue(Validator.isInSubnet("192.168.0.10", "192.168.0.1", "255.255.255.0"));
        assertFalse(Validator.isInSubnet("192.168.1.10", "192.168.0.1", "255.255.255.0"));
        // The third argument must be the network address of the first under the mask. For a /26
        // the block of .70 is .64 to .127, so its broadcast is .127.
        assertTrue(Validator.isNetworkIp("192.168.0.10", "255.255.255.0", "192.168.0.0"));
        assertFalse(Validator.isNetworkIp("192.168.0.10", "255.255.255.0", "192.168.0.1"));
        assertTrue(Validator.isBroadcastIp("10.0.0.70", "255.255.255.192", "10.0.0.127"));
        assertFalse(Validator.isBroadcastIp("10.0.0.70", "255.255.255.192", "10.0.0.255"));

        // LanFragment works on the int bits of the long numbers.
        int mask = (int) LanFieldsValidator.convertIpToNumber("255.255.255.0");
        int lan = (int) LanFieldsValidator.convertIpToNumber("192.168.0.1");
        assertTrue(LanFieldsValidator.isInSameNet(mask, lan, (int) LanFieldsValidator.convertIpToNumber("192.168.0.200")));
        assertFalse(LanFieldsValidator.isInSameNet(mask, lan, (int) LanFieldsValidator.convertIpToNumber("192.168.1.2")));
        // Only the first prefix-length bits are compared: fd00::ffff stays in fd00::/64, while
        // fd00:0:0:1::1 leaves it.
        assertTrue(LanFieldsValidator.isSameNetIpv6("fd00::1", "fd00::ffff", 64));
        assertFalse(LanFieldsValidator.isSameNetIpv6("fd00::1", "fd00:0:0:1::1", 64));

        // The block size of the last octet: 256 - 192 = 64, and a last octet of 0 gives 256
        // whatever the earlier octets are.
        assertEquals(256, LanFieldsValidator.getPow("255.255.0.0"));
        assertEquals(256, LanFieldsValidator.getPow("255.255.255.0"));
        assertEquals(64, LanFieldsValidator.getPow("255.255.255.192"));
    }

    @Test
    public void lanAddressPoolMacNumbersAndLease() {
        // Loopback, multicast and link-local addresses are reserved; a private LAN address is not.
        assertTrue(LanFieldsValidator.isIpReserved("127.0.0.1"));
        assertTrue(LanFieldsValidator.isIpReserved("224.0.0.1"));
        assertTrue(LanFieldsValidator.isIpReserved("169.254.1.1"));
        assertFalse(LanFieldsValidator.isIpReserved("192.168.0.1"));

        // True means the LAN address stays outside the DHCP pool.
        assertTrue(LanFieldsValidator.isIpAddressInDNSRange("192.168.0.1", "192.168.0.100", "192.168.0.199"));
        assertFalse(LanFieldsValidator.isIpAddressInDNSRange("192.168.0.150", "192.168.0.100", "192.168.0.199"));
        // An empty range start makes the check pass, so a half-filled range does not block the LAN
        // address.
        assertTrue(LanFieldsValidator.isIpAddressInDNSRange("192.168.0.150", "", "192.168.0.199"));

        // Six colon-separated hex pairs in either case pass; hyphens or five pairs fail.
        assertTrue(LanFieldsValidator.isMacAddress("AA:bb:01:23:45:67"));
        assertFalse(LanFieldsValidator.isMacAddress("AA-BB-01-23-45-67"));
        assertFalse(LanFieldsValidator.isMacAddress("AA:BB:01:23:45"));

        // Only plain non-negative digit strings pass; a sign, a letter or an 11-digit value fail.
        assertTrue(LanFieldsValidator.isDigit("2347"));
        assertFalse(LanFieldsValidator.isDigit("-1"));
        assertFalse(LanFieldsValidator.isDigit("12a"));
        assertFalse(LanFieldsValidator.isDigit("99999999999"));

        // Whole positive values pass up to a limit below 10081; 0 and a fraction fail.
        assertTrue(LanFieldsValidator.isValidLeaseTime(1440f));
        assertFalse(LanFieldsValidator.isValidLeaseTime(0f));
        assertFalse(LanFieldsValidator.isValidLeaseTime(1.5f));
        assertFalse(LanFieldsValidator.isValidLeaseTime(10081f));
    }

    @Test
    public void validationForIntStripsLeadingZeros() {
        // Leading zeros are removed but a lone 0 remains, and an empty string comes back empty.
        assertEquals("80", Validator.validationForInt("0080"));
        assertEquals("0", Validator.validationForInt("000"));
        assertEquals("1500", Validator.validationForInt("1500"));
        assertEquals("", Validator.validationForInt(""));
    }
}
