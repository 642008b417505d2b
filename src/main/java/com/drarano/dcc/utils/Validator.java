/*
 * Validates typed network values with anchored regexes and small numeric checks. IPv4 text goes
 * through the IPV4 pattern and convertIpToNumber. IPv6 text goes through parseIpv6, which splits
 * at the single "::" and lets parseGroups read each side. isWithPrefix adds the "/n" form on top
 * of either. Subnet, network and broadcast checks combine these on unsigned 32-bit values held in
 * longs. No state is kept.
 */
package com.drarano.dcc.utils;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Static checks of what a user types into the settings screens: IPv4 and IPv6 addresses (plain
 * or with a "/prefix"), net masks, host names, ports and MTU. Every check answers false for null.
 * LanFieldsValidator hands its overlapping checks to the ones here.
 */
public class Validator {

    /**
     * Alternatives for 250-255, 200-249, 100-199, then one or two digits with no leading 0, so
     * "01" and "256" both fail.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern HEX_GROUP = Pattern.compile("[0-9a-fA-F]{1,4}");
    /**
     * One host label: it starts and ends with a letter or digit, has hyphens only inside, and is
     * at most 1 + 61 + 1 = 63 characters.
     */
    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
    private static final Pattern PORT = Pattern.compile("\\d{1,5}");
    /**
     * At most three digits, so the parseInt in isWithPrefix cannot overflow before the bound
     * check.
     */
    private static final Pattern PREFIX = Pattern.compile("\\d{1,3}");

    /** A dotted IPv4 address with four decimal parts 0-255 and no leading zeros, e.g. "192.168.0.1". */
    public static boolean isValidIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** An IPv4 address, with or without a "/0".."/32" prefix: "10.0.0.0/8" and "10.0.0.1" both pass. */
    public static boolean isIpAddressWithCIDR(String ip) {
        return isValidIP(ip) || isWithPrefix(ip, 32, false);
    }

    /** An IPv6 address without prefix, in full, "::"-compressed or IPv4-suffixed form. */
    public static boolean isIpv6Address(String ip) {
        return parseIpv6(ip) != null;
    }

    /** An IPv6 address, with or without a "/0".."/128" prefix: "2001:db8::/32" and "2001:db8::1" both pass. */
    public static boolean isIpv6AddressWithCIDR(String ip) {
        return isIpv6Address(ip) || isWithPrefix(ip, 128, true);
    }

    /** A contiguous IPv4 net mask of /1 to /32, e.g. "255.255.255.0"; "255.0.255.0" and "0.0.0.0" fail. */
    public static boolean isNetMask(String mask) {
        if (!isValidIP(mask)) {
            return false;
        }
        long inverted = ~convertIpToNumber(mask) & 0xFFFFFFFFL;
        return inverted != 0xFFFFFFFFL && (inverted & (inverted + 1)) == 0;
    }

    /**
     * A host name of dot-separated labels (letters, digits and inner hyphens, 1-63 characters each,
     * 253 in all), e.g. "my-pc" or "home.example.net".
     */
    public static boolean isHostName(String host) {
        if (host == null || host.isEmpty() || host.length() > 253) {
            return false;
        }
        // The -1 limit keeps empty labels, so "a..b" and a trailing dot fail.
        for (String label : host.split("\\.", -1)) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An IPv4 address or a fully qualified domain name: a host name of at least two labels whose
     * last label is not all digits, e.g. "vpn.provider.net". "localhost" and "10.0.0.256" fail.
     */
    public static boolean isValidIPFQDN(String address) {
        if (isValidIP(address)) {
            return true;
        }
        if (!isHostName(address) || !address.contains(".")) {
            return false;
        }
        String last = address.substring(address.lastIndexOf('.') + 1);
        return !last.matches("\\d+");
    }

    /** A port number 0-65535, digits only. */
    public static boolean isValidPort(String port) {
        // At most five digits keeps parseInt in range; "65536" matches the pattern and fails the
        // bound.
        return port != null && PORT.matcher(port).matches() && Integer.parseInt(port) <= 65535;
    }

    /** A port range "from:to" of two valid ports with from not above to, e.g. "1000:2000". */
    public static boolean isValidPortWithColon(String ports) {
        if (ports == null) {
            return false;
        }
        // The -1 limit keeps an empty side, so "1000:" gives two parts and fails on the empty one.
        String[] parts = ports.split(":", -1);
        return parts.length == 2 && isValidPort(parts[0]) && isValidPort(parts[1])
                && Integer.parseInt(parts[0]) <= Integer.parseInt(parts[1]);
    }

    /** A list of at least two valid ports separated by commas, e.g. "80,443". */
    public static boolean isValidPortWithComma(String ports) {
        if (ports == null) {
            return false;
        }
        String[] parts = ports.split(",", -1);
        // A single port without a comma is rejected here; isValidPort covers that form.
        if (parts.length < 2) {
            return false;
        }
        for (String part : parts) {
            if (!isValidPort(part)) {
                return false;
            }
        }
        return true;
    }

    /** An interface MTU of 576 to 1500 bytes, digits only. */
    public static boolean isValidMTU(String mtu) {
        // At most four digits, so parseInt cannot overflow.
        if (mtu == null || !mtu.matches("\\d{1,4}")) {
            return false;
        }
        int value = Integer.parseInt(mtu);
        return value >= 576 && value <= 1500;
    }

    /**
     * Strips leading zeros and keeps a single "0": "0080" gives "80", "000" gives "0" and "" stays
     * "". The result is written into JSON unquoted, as a number.
     */
    public static String validationForInt(String str) {
        String string = str;
        // The length test always keeps the last character, so all zeros give "0".
        while (string.length() > 1 && string.charAt(0) == '0') {
            string = string.substring(1);
        }
        return string;
    }

    /**
     * An IPv4 address as its unsigned 32-bit value (192.168.0.1 gives 3232235521). Callers that
     * need the bits cast it to int. For an IPv6 address only the lower 64 bits count, mapped so
     * that two addresses of one /64 compare with "<" in their real order. Any other text gives -1.
     */
    public static long convertIpToNumber(String ip) {
        if (isValidIP(ip)) {
            long number = 0;
            for (String part : ip.split("\\.")) {
                number = (number << 8) | Integer.parseInt(part);
            }
            return number;
        }
        BigInteger ipv6 = parseIpv6(ip);
        // Flipping the sign bit maps unsigned order onto signed order: low bits of all zeros
        // become Long.MIN_VALUE, and all ones become Long.MAX_VALUE.
        return ipv6 == null ? -1 : ipv6.longValue() ^ Long.MIN_VALUE;
    }

    /** True when ip and gateway lie in the same subnet of the given mask. */
    public static boolean isInSubnet(String ip, String gateway, String mask) {
        // For a mask that is not an IPv4 address this is -1, but the isValidIP tests below make
        // the result false first.
        long netmask = convertIpToNumber(mask);
        return isValidIP(ip) && isValidIP(gateway) && isValidIP(mask)
                && (convertIpToNumber(ip) & netmask) == (convertIpToNumber(gateway) & netmask);
    }

    /** True when ipForCheck is the network address of ipAddr's subnet, e.g. 192.168.0.0 for 192.168.0.5/24. */
    public static boolean isNetworkIp(String ipAddr, String mask, String ipForCheck) {
        return isValidIP(ipAddr) && isValidIP(mask) && isValidIP(ipForCheck)
                && convertIpToNumber(ipForCheck) == (convertIpToNumber(ipAddr) & convertIpToNumber(mask));
    }

    /** True when ipForCheck is the broadcast address of ipAddr's subnet, e.g. 192.168.0.255 for 192.168.0.5/24. */
    public static boolean isBroadcastIp(String ipAddr, String mask, String ipForCheck) {
        return isValidIP(ipAddr) && isValidIP(mask) && isValidIP(ipForCheck)
                && convertIpToNumber(ipForCheck)
                == ((convertIpToNumber(ipAddr) | ~convertIpToNumber(mask)) & 0xFFFFFFFFL);
    }

    /** "address/prefix" with the prefix 0..max; no other form passes. */
    static boolean isWithPrefix(String ip, int max, boolean ipv6) {
        if (ip == null) {
            return false;
        }
        int slash = ip.indexOf('/');
        if (slash < 0) {
            return false;
        }
        String address = ip.substring(0, slash);
        String prefix = ip.substring(slash + 1);
        return (ipv6 ? isIpv6Address(address) : isValidIP(address))
                && PREFIX.matcher(prefix).matches() && Integer.parseInt(prefix) <= max;
    }

    /**
     * The 128-bit value of an IPv6 address (no prefix), or null when the text is not one. Up to
     * eight groups of 1-4 hex digits, one "::" standing for one or more zero groups, and an IPv4
     * address in place of the last two groups.
     */
    static BigInteger parseIpv6(String ip) {
        if (ip == null || ip.isEmpty()) {
            return null;
        }
        int gap = ip.indexOf("::");
        // A second "::" is rejected, since the number of zero groups could not be fixed; ":::"
        // also fails, as the second search starts one place on.
        if (gap >= 0 && ip.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String head = gap >= 0 ? ip.substring(0, gap) : ip;
        String tail = gap >= 0 ? ip.substring(gap + 2) : "";
        // The head ends the address only when there is no gap, so only then may it end in an IPv4
        // part.
        int[] headGroups = parseGroups(head, gap < 0);
        int[] tailGroups = parseGroups(tail, true);
        if (headGroups == null || tailGroups == null) {
            return null;
        }
        int count = headGroups.length + tailGroups.length;
        // Without "::", exactly eight groups are needed; with it, at most seven, since "::" stands
        // for at least one zero group.
        if (gap < 0 ? count != 8 : count > 7) {
            return null;
        }
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < 8; i++) {
            // Head groups fill from the left, tail groups sit right-aligned at the end, and the
            // gap is zero: "2001:db8::1" gives 2001, db8, five zero groups, then 1.
            int group = i < headGroups.length ? headGroups[i]
                    : i >= 8 - tailGroups.length ? tailGroups[i - (8 - tailGroups.length)] : 0;
            value = value.shiftLeft(16).or(BigInteger.valueOf(group));
        }
        return value;
    }

    /** Colon-separated hex groups; the last part may be an IPv4 address when it ends the address. */
    private static int[] parseGroups(String part, boolean endsAddress) {
        if (part.isEmpty()) {
            // An empty side of "::", as the head of "::1", has no groups.
            return new int[0];
        }
        // The -1 limit keeps empty items from a leading, trailing or doubled colon, and these then
        // fail HEX_GROUP.
        String[] items = part.split(":", -1);
        // An IPv4 part fills two group slots, so the array gets one extra entry.
        int ipv4 = endsAddress && items[items.length - 1].contains(".") ? 1 : 0;
        int[] groups = new int[items.length + ipv4];
        for (int i = 0; i < items.length; i++) {
            if (ipv4 == 1 && i == items.length - 1) {
                if (!isValidIP(items[i])) {
                    return null;
                }
                long v4 = convertIpToNumber(items[i]);
                groups[i] = (int) (v4 >> 16);
                groups[i + 1] = (int) (v4 & 0xFFFF);
            } else if (HEX_GROUP.matcher(items[i]).matches()) {
                groups[i] = Integer.parseInt(items[i], 16);
            } else {
                return null;
            }
        }
        return groups;
    }
}
