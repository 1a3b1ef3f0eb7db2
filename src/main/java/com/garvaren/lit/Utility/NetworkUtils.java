/*
 * Asks ConnectivityHelper whether the given context's device has a connected network.
 */
package com.garvaren.lit.Utility;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityHelper.isOnline(context);
    }
}
