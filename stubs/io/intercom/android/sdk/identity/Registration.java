/*
 * Stand-in for Intercom's io.intercom.android.sdk.identity.Registration (not served): a user id
 * and its attributes.
 */
package io.intercom.android.sdk.identity;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes from repeated withUserAttributes calls merge, and toString gives the id and the
 * attribute map for the stub's log lines.
 */
public class Registration {

    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(Map<String, ?> attributes) {
        this.attributes.putAll(attributes);
        return this;
    }

    @Override
    public String toString() {
        return userId + " " + attributes;
    }
}
