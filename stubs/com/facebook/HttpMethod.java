/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod (the SDK is not in the build).
 */
package com.facebook;

/**
 * Only GET and DELETE exist here; the Facebook SDK's enum also has POST.
 */
public enum HttpMethod {
    GET, DELETE
}
