/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (not served). No crash report
 * is sent anywhere here; the kit is only started by Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
