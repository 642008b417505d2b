/*
 * Checks how getResponseStatus turns the router's JSON reply into a ResponseData. It is valid only
 * when the result holds a numeric duration and no error object is present. When both parts appear,
 * both are still read, so the duration and the error code can be inspected separately.
 */
package com.drarano.dcc.master.fragment.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcc.master.fragment.http.data.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the HTTP wizard's apply reads the router's answer to /dcc_apply: valid only with a duration
 * to wait and no error; an error's code picks the message the failure dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalFragmentForHttpTest {
    private final FinalFragmentForHttp fragment = new FinalFragmentForHttp();

    @Test
    public void validOnlyWithADurationAndNoError() {
        ResponseData done = fragment.getResponseStatus("{\"result\":{\"duration\":3000}}");
        assertTrue(done.isValid());
        assertEquals(3000, done.getDuration());
        // With no error object the message stays null.
        assertNull(done.getErrorMsg());

        ResponseData refused = fragment.getResponseStatus("{\"error\":{\"code\":-32605,\"message\":\"auth error\"}}");
        assertFalse(refused.isValid());
        assertEquals(-32605, refused.getErrorCode());
        assertEquals("auth error", refused.getErrorMsg());

        ResponseData both = fragment.getResponseStatus(
                "{\"result\":{\"duration\":3000},\"error\":{\"code\":-32604,\"message\":\"request data invalid\"}}");
        // A reply that carries both a result and an error is invalid even though its duration is
        // read: the error outweighs the duration.
        assertFalse(both.isValid());
        assertEquals(3000, both.getDuration());
        assertEquals(-32604, both.getErrorCode());

        // An empty result, a duration given as text and a body that is not JSON all give an
        // invalid status rather than an exception.
        assertFalse(fragment.getResponseStatus("{\"result\":{}}").isValid());
        assertFalse(fragment.getResponseStatus("{\"result\":{\"duration\":\"soon\"}}").isValid());
        assertFalse(fragment.getResponseStatus("<html>busy</html>").isValid());
    }
}
