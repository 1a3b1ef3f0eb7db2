/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse (Facebook's Graph server cannot be
 * reached here): the JSON answer of a Graph request, or its error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    /**
     * Null when the request failed.
     */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + (json != null ? json.toString() : "error: " + error) + "}";
    }
}
