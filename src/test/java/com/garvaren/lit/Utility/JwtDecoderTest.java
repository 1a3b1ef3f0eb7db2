/*
 * Checks that JwtDecoder.getSubject reads "sub" from a token's middle segment. It must decode
 * URL-safe Base64 without padding, and throw JSONException when the payload has no subject.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtDecoderTest {

    /**
     * Every token here shares this first segment and the same last segment; only the middle
     * segment varies between cases.
     */
    private static final String HEADER = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9";

    @Test
    public void subjectIsReadFromTheBase64UrlPayload() throws Exception {
        // {"sub":"ann"}, without the padding a JWT leaves off
        assertEquals("ann", JwtDecoder.getSubject(HEADER + ".eyJzdWIiOiJhbm4ifQ.c2ln"));
        // {"sub":"auth0|58f1c2?"}: its payload holds '_', from the URL-safe alphabet
        assertEquals("auth0|58f1c2?", JwtDecoder.getSubject(HEADER + ".eyJzdWIiOiJhdXRoMHw1OGYxYzI_In0.c2ln"));
    }

    @Test(expected = JSONException.class)
    public void tokenWithoutSubjectIsRefused() throws Exception {
        // {"name":"ann"}
        JwtDecoder.getSubject(HEADER + ".eyJuYW1lIjoiYW5uIn0.c2ln");
    }
}
