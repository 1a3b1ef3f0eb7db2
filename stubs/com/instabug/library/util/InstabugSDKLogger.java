// Stand-in for Instabug's InstabugSDKLogger (the Instabug SDK is not served): logs through android.util.Log.
package com.instabug.library.util;

import android.util.Log;

public class InstabugSDKLogger {

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void v(Object tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(Object tag, String msg, Throwable throwable) {
        Log.e(tag(tag), msg, throwable);
    }

    private static String tag(Object tag) {
        return "Instabug-" + (tag instanceof Class ? ((Class<?>) tag).getSimpleName() : tag.getClass().getSimpleName());
    }
}
