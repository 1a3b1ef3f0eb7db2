/*
 * Pulls the "sub" claim from a JWT by base64url-decoding its payload segment; the signature
 * segment is never read.
 */
package com.garvaren.lit.Utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtDecoder {
    public static String getSubject(String jwtToken) throws JSONException {
        String user_id = null;
        try {
            // Splitting on a literal dot gives header, payload and signature; a token with no dot
            // fails at split[1].
            String[] split = jwtToken.split("\\.");
            Logger.debug("JWT_DECODED", "Header: " + decodeSegment(split[0]));
            Logger.debug("JWT_DECODED", "Body: " + (new JSONObject(decodeSegment(split[1])).get("sub")));
            // A payload without "sub" throws JSONException to the caller; null returns only if
            // decoding throws UnsupportedEncodingException.
            user_id = new JSONObject(decodeSegment(split[1])).getString("sub");
        } catch (UnsupportedEncodingException e) {
        }
        return user_id;
    }

    private static String decodeSegment(String data) throws UnsupportedEncodingException {
        // JWT segments are base64url without padding.
        byte[] decodeBytes = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
        return new String(decodeBytes, "UTF-8");
    }
}
