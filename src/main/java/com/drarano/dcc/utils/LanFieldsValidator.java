/*
 * A thin layer over Validator for the LAN screen. Most checks pass straight through.
 * convertIpv6ToNumber and isIpv6WithCIDR reuse Validator's package-private parseIpv6 and
 * isWithPrefix, and the rest add subnet, pool, reserved-range, MAC, integer and lease checks of
 * their own. IPv4 arithmetic works on the unsigned 32-bit long from Validator.convertIpToNumber,
 * or on its int bits. Every method is static and keeps no state.
 */
package com.drarano.dcc.utils;

import java.math.BigInteger;

/**
 * Static checks of the LAN screen's fields (address, mask, DHCP pool and lease, IPv6 prefix,
 * reserved addresses). The checks it shares with Validator are handed to Validator.
 */
public class LanFieldsValidator {

    /** Same as Validator.isValidIP. */
    public static boolean isValidIp(String ip) {
        return Validator.isValidIP(ip);
    }

    /** Same as Validator.isValidIP: the dotted form, which a net mask also has. */
    public static boolean isIpAddress(String ip) {
        return Validator.isValidIP(ip);
    }

    /** Same as Validator.isNetMask. */
    public static boolean isValidNetmask(String netmask) {
        return Validator.isNetMask(netmask);
    }

    /** Same as Validator.isIpv6Address. */
    public static boolean isValidIpv6(String ip) {
        return Validator.isIpv6Address(ip);
    }

    /** Same as Validator.isIpv6AddressWithCIDR: the prefix is optional. */
    public static boolean isIpv6AddressWithCIDR(String ip) {
        return Validator.isIpv6AddressWithCIDR(ip);
    }

    /** An IPv6 address that carries a "/0".."/128" prefix, e.g. "fd00::1/64"; "fd00::1" fails. */
    public static boolean isIpv6WithCIDR(String ip) {
        return Validator.isWithPrefix(ip, 128, true);
    }

    /** Same as Validator.isHostName. */
    public static boolean isHostName(String host) {
        return Validator.isHostName(host);
    }

    /** Same as Validator.convertIpToNumber; callers cast the result to int to work on the bits. */
    public static long convertIpToNumber(String ip) {
        return Validator.convertIpToNumber(ip);
    }

    /** The 128-bit value of an IPv6 address; a "/prefix" is ignored. Null when it is not one. */
    public static BigInteger convertIpv6ToNumber(String ip) {
        if (ip == null) {
            return null;
        }
        int slash = ip.indexOf('/');
        // Everything from the first slash on is dropped unchecked, so "fd00::1/abc" gives the
        // value of fd00::1.
        return Validator.parseIpv6(slash < 0 ? ip : ip.substring(0, slash));
    }

    /** True when ip and otherIp (the int bits of IPv4 addresses) lie in the same subnet of netmask. */
    public static boolean isInSameNet(int netmask, int ip, int otherIp) {
        return (ip & netmask) == (otherIp & netmask);
    }

    /** True when the first prefixLength bits of the two IPv6 addresses are equal. */
    public static boolean isSameNetIpv6(String ipv6, String otherIpv6, int prefixLength) {
        BigInteger first = convertIpv6ToNumber(ipv6);
        BigInteger second = convertIpv6ToNumber(otherIpv6);
        if (first == null || second == null) {
            return false;
        }
        // The prefix is clamped to 0..128: 64 compares the upper 64 bits, 0 makes any two
        // addresses equal, and 200 acts as 128.
        int hostBits = 128 - Math.max(0, Math.min(128, prefixLength));
        return first.shiftRight(hostBits).equals(second.shiftRight(hostBits));
    }

    /**
     * The size of the address block that the mask leaves in the last octet: 256 for /24 and
     * shorter masks, 64 for 255.255.255.192, 1 for /32.
     */
    public static int getPow(String netmask) {
        int prefix = Long.bitCount(Validator.convertIpToNumber(netmask));
        // Host bits are capped at 8, so the block never exceeds one octet: /26 gives 1 << 6 = 64,
        // and /16 gives 1 << 8 = 256.
        return 1 << Math.min(8, 32 - prefix);
    }

    /**
     * True when ip may serve as the router's LAN address beside the DHCP pool start..end, that is
     * when it lies outside the pool (LanFragment shows error_ip_in_dhcp_range on false). A pool
     * that is not two IPv4 addresses cannot clash, so it gives true.
     */
    public static boolean isIpAddressInDNSRange(String ip, String rangeStart, String rangeEnd) {
        if (!Validator.isValidIP(ip) || !Validator.isValidIP(rangeStart) || !Validator.isValidIP(rangeEnd)) {
            return true;
        }
        long address = Validator.convertIpToNumber(ip);
        return address < Validator.convertIpToNumber(rangeStart) || address > Validator.convertIpToNumber(rangeEnd);
    }

    /**
     * True for IPv4 addresses that cannot be a LAN host: 0.0.0.0/8, loopback 127.0.0.0/8,
     * link-local 169.254.0.0/16 and everything from 224.0.0.0 on (multicast, reserved, broadcast).
     */
    public static boolean isIpReserved(String ip) {
        if (!Validator.isValidIP(ip)) {
            // Text that is not an IPv4 address gives false, not true.
            return false;
        }
        long address = Validator.convertIpToNumber(ip);
        long first = address >> 24;
        // (169 << 8) | 254 is 43262, the upper 16 bits of every 169.254.x.x address.
        return first == 0 || first == 127 || first >= 224 || (address >> 16) == ((169 << 8) | 254);
    }

    /** Six pairs of hex digits separated by colons, e.g. "AA:bb:01:23:45:67". */
    public static boolean isMacAddress(String mac) {
        return mac != null && mac.matches("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}");
    }

    /** Digits only, with a value that fits an int, so Integer.parseInt accepts it. */
    public static boolean isDigit(String value) {
        // At most ten digits keeps Long.parseLong from overflowing; "2147483648" matches the
        // pattern and fails the bound.
        return value != null && value.matches("\\d{1,10}") && Long.parseLong(value) <= Integer.MAX_VALUE;
    }

    /** A lease time in whole minutes from 1 to 10080 (one week); the screen sends it as seconds. */
    public static boolean isValidLeaseTime(float leaseTime) {
        // The last test rejects fractions: 30.5 fails and 30.0 passes.
        return leaseTime >= 1 && leaseTime <= 10080 && leaseTime == (float) Math.floor(leaseTime);
    }
}
