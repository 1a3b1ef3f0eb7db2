/*
 * Refreshes the auth token at startup when its refresh time has passed or the stored version code
 * is below 32, then always records version code 32 and version name "1.3.17" in preferences.
 */
package com.garvaren.lit.Utility;

import android.content.Context;

public class AppUpgradeHelper {

    public static void upgradeIfNeeded(Context context) {
        // The refresh window ends 300 seconds (5 * 60) after the expiration time; a token older
        // than that falls through to the version-code check instead.
        if (TimeUtils.nowSeconds() > AuthApi.getRefreshTime(context) && TimeUtils.nowSeconds() < (AuthApi.getExpirationTime(context) + 5 * 60)) {
            //refresh token
            Analytics.logTokenRefresh(AccountManager.getInstance().loadUserId(context));
            AuthApi.refreshToken(context);
        } else if (32 > PreferenceHelper.getVersionCode(context)) {
            //refresh token and upgrade
            Analytics.logTokenRefresh(AccountManager.getInstance().loadUserId(context));
            AuthApi.refreshToken(context);
        }

        //upgrade code
        PreferenceHelper.setVersionCode(context, 32);

        //upgrade name
        PreferenceHelper.setVersionName(context, "1.3.17");
    }
}
