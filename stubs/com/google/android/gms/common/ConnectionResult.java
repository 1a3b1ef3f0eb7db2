/*
 * Stand-in for Play services' com.google.android.gms.common.ConnectionResult (Play services are
 * not served and not present here); the app only receives it.
 */
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services, whose result carries an error code.
 */
public class ConnectionResult {
}
