/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken (Facebook's sign-in and Graph server
 * cannot be reached here): the token of the current Facebook login and the permissions granted
 * with it.
 */
package com.facebook;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = new LinkedHashSet<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only; the real SDK also persists it.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    Set<String> getPermissions() {
        return permissions;
    }
}
