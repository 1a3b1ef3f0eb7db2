/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest (Facebook's Graph server cannot be
 * reached here). It answers the permission requests of the Graph API from the access token:
 * GET /me/permissions lists the permissions granted at login, DELETE /me/permissions/{name}
 * revokes one and DELETE /me/permissions revokes all. The callback runs on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String PERMISSIONS = "/me/permissions";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * This stub ignores parameters; the Facebook SDK sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Answers locally on the main looper and returns nothing, unlike the Facebook SDK, which sends
     * the request over the network and returns its task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath.endsWith("/") ? graphPath.substring(0, graphPath.length() - 1) : graphPath;
        try {
            if (path.equals(PERMISSIONS) && httpMethod == HttpMethod.GET) {
                JSONArray data = new JSONArray();
                for (String permission : accessToken.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (path.equals(PERMISSIONS) && httpMethod == HttpMethod.DELETE) {
                accessToken.getPermissions().clear();
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (path.startsWith(PERMISSIONS + "/") && httpMethod == HttpMethod.DELETE) {
                accessToken.getPermissions().remove(path.substring(PERMISSIONS.length() + 1));
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(null, "Unsupported request: " + httpMethod + " " + graphPath);
    }
}
