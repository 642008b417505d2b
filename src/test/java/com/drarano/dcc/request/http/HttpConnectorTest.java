/*
 * Checks the digest login steps of HttpConnector. First it takes the realm and nonce from the
 * challenge header of a 401 reply. Then username and password are set on that DigestFieldAuth, and
 * encodeResponseHeaderField computes the response with a fresh client nonce. Finally
 * buildDigestRequestHeader formats the header from the same object, so it must run after the
 * encode step.
 */
package com.drarano.dcc.request.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drarano.dcc.master.fragment.http.data.DigestFieldAuth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The digest log-in the HTTP wizard and the probe rest on: the realm and nonce taken
 * from the router's anweb-authenticate challenge, the response computed from them, and the
 * Authorization header that carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {
    private final HttpConnector connector = new HttpConnector("127.0.0.15", "admin", "owner-pass-1");

    @Test
    public void challengeGivesRealmAndNonceAndNothingWithoutIt() {
        Map<String, List<String>> headers = new HashMap<>();
        // HttpURLConnection header maps keep the status line under a null key, so the parser has
        // to accept a null header name.
        headers.put(null, Collections.singletonList("HTTP/1.1 401 Unauthorized"));
        headers.put("Content-Type", Collections.singletonList("text/plain"));
        headers.put("anweb-authenticate", Collections.singletonList(
                "Digest algorithm=\"MD5\", realm=\"HR-2410\", nonce=\"9f86d081884c7d65\", qop=\"auth\""));
        DigestFieldAuth auth = connector.getDigestFieldAuth(headers);
        assertNotNull(auth);
        assertEquals("HR-2410", auth.getRealm());
        assertEquals("9f86d081884c7d65", auth.getNonce());

        headers.remove("anweb-authenticate");
        headers.put("WWW-Authenticate", Collections.singletonList("Digest realm=\"x\", nonce=\"y\""));
        // Only the custom challenge header is read: a standard WWW-Authenticate header alone gives
        // null, and so does a null map.
        assertNull(connector.getDigestFieldAuth(headers));
        assertNull(connector.getDigestFieldAuth(null));
    }

    @Test
    public void responseIsTheMd5DigestOverAPostToTheUriAndTheHeaderCarriesIt() throws Exception {
        DigestFieldAuth auth = new DigestFieldAuth("HR-2410", "9f86d081884c7d65");
        auth.setUsername("admin");
        auth.setPassword("owner-pass-1");
        // The uri is passed without its leading slash; the slash is added both before hashing and
        // in the header, so HA2 covers POST:/jsonrpc.
        connector.encodeResponseHeaderField(auth, "jsonrpc");

        String cnonce = auth.getCnonce();
        assertNotNull(cnonce);
        String ha1 = md5("admin:HR-2410:owner-pass-1");
        String ha2 = md5("POST:/jsonrpc");
        // The qop=auth form: HA1:nonce:nc:cnonce:qop:HA2, with the nonce count fixed at 00000001
        // in this exchange.
        assertEquals(md5(ha1 + ":9f86d081884c7d65:00000001:" + cnonce + ":auth:" + ha2), auth.getResponse());

        // qop and nc go unquoted while the other values are quoted; response and cnonce must be
        // the ones stored by the encode step.
        assertEquals("Digest username=\"admin\", realm=\"HR-2410\", nonce=\"9f86d081884c7d65\", uri=\"/jsonrpc\", "
                + "response=\"" + auth.getResponse() + "\", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\"",
                connector.buildDigestRequestHeader(auth, "jsonrpc"));

        DigestFieldAuth again = new DigestFieldAuth("HR-2410", "9f86d081884c7d65");
        again.setUsername("admin");
        again.setPassword("owner-pass-1");
        connector.encodeResponseHeaderField(again, "jsonrpc");
        // Each encode draws a new cnonce, so the same credentials and challenge still give a
        // different response.
        assertNotEquals(cnonce, again.getCnonce());
        assertNotEquals(auth.getResponse(), again.getResponse());
    }

    /**
     * Lowercase hex padded to 32 digits, so a digest that starts with zero bytes still compares
     * equal.
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
