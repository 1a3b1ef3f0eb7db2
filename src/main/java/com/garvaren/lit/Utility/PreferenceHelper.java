/*
 * Reads and writes flags and values in the app's private SharedPreferences file, whose name comes
 * from R.string.app_preferences. Each getter and setter takes a Context. With a null context a
 * setter does nothing and a getter returns false or 0. Setters use apply, so the value is in
 * memory at once and reaches disk in the background. clearAllPreferences instead wipes four
 * preference files with commit, which writes synchronously.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvaren.lit.R;

public class PreferenceHelper {

    /**
     * Stores true under show_tutorial_activity, the key isTutorialShown reads. No method here sets
     * it back to false, other than clearAllPreferences.
     */
    public static void setTutorialShown(Context context) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("show_tutorial_activity", true)
                    .apply();
        }
    }

    /**
     * Returns false both for a null context and for a key never written.
     */
    public static boolean isTutorialShown(Context context) {
        return context != null && context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                .getBoolean("show_tutorial_activity", false);
    }

    /**
     * Unlike the other boolean setters, this one can store false as well as true.
     */
    public static void setProfilePictureShown(Context context, boolean value) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("show_profile_picture", value)
                    .apply();
        }
    }

    public static boolean isProfilePictureShown(Context context) {
        return context != null && context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                .getBoolean("show_profile_picture", false);
    }

    public static void setFacebookConnected(Context context) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_facebook_connected", true)
                    .apply();
        }
    }

    public static boolean isFacebookConnected(Context context) {
        return context != null && context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                .getBoolean("is_facebook_connected", false);
    }

    public static void setUsernameConnected(Context context) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_username_connected", true)
                    .apply();
        }
    }

    public static void setSmsCreated(Context context) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_sms_created", true)
                    .apply();
        }
    }

    public static boolean isSmsCreated(Context context) {
        return context != null && context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                .getBoolean("is_sms_created", false);
    }

    /**
     * Stores an absolute expiry time in seconds. For example, written when nowSeconds is 1000000,
     * it holds 1604800.
     */
    public static void setHyperlinkHidden(Context context) {
        if (context != null) {
            // hidden for one week (in seconds)
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putLong("hyperlink_hidden_until", TimeUtils.nowSeconds() + 604800)
                    .apply();
        }
    }

    public static boolean isHyperlinkHidden(Context context) {
        boolean isHidden = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
            // The result is hidden only while now is strictly before the stored expiry, and the
            // default 0 (never set, or cleared) gives false. With 1604800 stored, now 1604799
            // gives true and now 1604800 gives false.
            if (sharedPreferences.getLong("hyperlink_hidden_until", 0) >= TimeUtils.nowSeconds()) {
                if (TimeUtils.nowSeconds() < sharedPreferences.getLong("hyperlink_hidden_until", 0)) {
                    isHidden = true;
                }
            }
        }
        return isHidden;
    }

    public static void setVersionName(Context context, String versionName) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putString("version_name", versionName)
                    .apply();
        }
    }

    public static void setVersionCode(Context context, int versionCode) {
        if (context != null) {
            context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putInt("version_code", versionCode)
                    .apply();
        }
    }

    /**
     * Returns 0 when the context is null or no version code was stored.
     */
    public static int getVersionCode(Context context) {
        return context != null ? context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).getInt("version_code", 0) : 0;
    }

    /**
     * Empties the app, FCM, notification and auth0 preference files. The context must not be null,
     * since it is used with no check.
     */
    public static void clearAllPreferences(Context context){

        // commit blocks until the write is done, so each file is empty on disk before the next one
        // is cleared.
        SharedPreferences.Editor pref = context.getSharedPreferences(context.getString(R.string.app_preferences),Context.MODE_PRIVATE).edit();
        pref.clear();
        pref.commit();

        pref = context.getSharedPreferences(context.getString(R.string.fcm_preferences),Context.MODE_PRIVATE).edit();
        pref.clear();
        pref.commit();

        pref = context.getSharedPreferences(context.getString(R.string.notification_preferences),Context.MODE_PRIVATE).edit();
        pref.clear();
        pref.commit();

        pref = context.getSharedPreferences(context.getString(R.string.auth0_preferences),Context.MODE_PRIVATE).edit();
        pref.clear();
        pref.commit();
    }
}
