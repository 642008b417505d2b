/*
 * Checks RandomString: nextString returns exactly the length given to the constructor, using only
 * ASCII letters and digits, and successive calls differ.
 */
package com.drarano.dcc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new guest key: the asked length, letters and digits only, a fresh value on each call. */
public class RandomStringTest {

    @Test
    public void lengthAlphabetAndFreshValues() {
        RandomString generator = new RandomString(8);
        String first = generator.nextString();
        assertEquals(8, first.length());
        assertTrue(first.matches("[A-Za-z0-9]{8}"));
        // Two 8-character values from 62 symbols collide with negligible odds, so this check is
        // not flaky in practice.
        assertNotEquals(first, generator.nextString());
        assertEquals(64, new RandomString(64).nextString().length());
    }
}
