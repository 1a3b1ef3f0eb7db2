// Stand-in for Instabug's DateUtils (the Instabug SDK is not served).
package com.instabug.library.util;

public class DateUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
