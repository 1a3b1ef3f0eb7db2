package com.garvaren.lit.Utility;

import com.garvaren.lit.App;

/**
 * Connectivity check for callers without a Context; it uses the application context.
 */
public class AppNetworkUtils {

    /**
     * Returns false when there is no active network.
     */
    public static boolean isConnected() {
        return ConnectivityHelper.isOnline(App.getAppContext());
    }
}
