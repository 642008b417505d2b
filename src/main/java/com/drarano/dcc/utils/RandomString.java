/*
 * Builds strings by drawing each character independently from the 62 letters and digits, using one
 * SecureRandom per instance. The length is fixed at construction, and each nextString call gives a
 * fresh string.
 */
package com.drarano.dcc.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings of a fixed length made of Latin letters and digits, e.g. the key of a new guest
 * Wi-Fi network. It picks each character the way Utils.simulateMacLastSimbols does, from a wider
 * alphabet and with a SecureRandom.
 */
public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Random random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    /** A new string of the given length on each call. */
    public String nextString() {
        StringBuilder builder = new StringBuilder(length);
        // A length of 0 gives an empty string.
        while (builder.length() < length) {
            // nextInt(62) gives each symbol the same chance.
            builder.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        return builder.toString();
    }
}
