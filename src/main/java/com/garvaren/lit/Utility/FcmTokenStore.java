/*
 * Saves the FCM token under "fcm_token" in the FCM preferences file; clearing writes null, which
 * SharedPreferences treats as removing the key.
 */
package com.garvaren.lit.Utility;

import android.content.Context;

import com.garvaren.lit.R;

public class FcmTokenStore {

    public static void saveFcmToken(Context context, String token) {
        context.getSharedPreferences(context.getString(R.string.fcm_preferences), Context.MODE_PRIVATE).edit().putString("fcm_token", token).apply();
    }

    public static void clearFcmToken(Context context) {
        context.getSharedPreferences(context.getString(R.string.fcm_preferences), Context.MODE_PRIVATE).edit().putString("fcm_token", null).apply();
    }
}
