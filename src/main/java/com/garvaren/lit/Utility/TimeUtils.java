/*
 * Time helpers for Unix seconds and milliseconds, plus a feed timestamp kept in the private feed
 * preferences file. The class also builds relative-time text for activity entries. formatTimeAgo
 * picks one unit from the elapsed seconds and wraps it in the ago string. It then wraps that in a
 * sentence chosen by the activity key, if the key is one it knows.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;

public class TimeUtils {

    public static int nowSeconds(){
        // Milliseconds are divided by 1000 and narrowed to int, so fractional seconds are dropped.
        return (int)(System.currentTimeMillis()/1000);
    }

    public static long nowMillis(){
        return System.currentTimeMillis();
    }

    public static void setFeedTimestamp(Context context, long time){
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("feed",Context.MODE_PRIVATE).edit();
        prefsEditor.putLong("timestamp",time);
        // commit writes synchronously before returning.
        prefsEditor.commit();
    }

    public static long getFeedTimestamp(Context context){
        SharedPreferences pref = context.getSharedPreferences("feed",Context.MODE_PRIVATE);
        // A missing value yields a fixed default rather than 0.
        return pref.getLong("timestamp", 1472688000L);
    }

    public static String formatTimeAgo(Context context, long timestamp, String activity){
        long currentTimestamp = nowSeconds();
        // This is the elapsed time in seconds. A timestamp in the future gives a negative value,
        // which reads as just now.
        long time = currentTimestamp - timestamp;

        String formatedString = "";

        if (time < 60) {
            formatedString = context.getResources().getString(R.string.just_now);
        }else if (time/60 < 60) {
            formatedString = context.getResources().getString(R.string.minute, String.valueOf(time/60));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }else if (time/3600 < 24) {
            formatedString = context.getResources().getString(R.string.hour, String.valueOf(time/3600));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }else if (time/86400 < 7) {
            formatedString = context.getResources().getString(R.string.day, String.valueOf(time/86400));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }else if (time/604800 < 4) {
            formatedString = context.getResources().getString(R.string.week, String.valueOf(time/604800));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }else if (time/2419200 < 12) {
            formatedString = context.getResources().getString(R.string.month, String.valueOf(time/2419200));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }else {
            formatedString = context.getResources().getString(R.string.year, String.valueOf(time/29030400));
            formatedString = context.getResources().getString(R.string.ago, formatedString);
        }

        // Unknown activity keys return the bare time text.
        if (activity.equals("became_friends")) {
            formatedString = context.getResources().getString(R.string.became_friends, formatedString);
        }else if (activity.equals("last_online")) {
            formatedString = context.getResources().getString(R.string.last_online, formatedString);
        }else if (activity.equals("last_said_hi")) {
            formatedString = context.getResources().getString(R.string.last_said_hi, formatedString);
        }else if (activity.equals("last_together")) {
            formatedString = context.getResources().getString(R.string.last_together, formatedString);
        }

        return formatedString;
    }

    // expires three days (in seconds) after the stored time
    public static boolean hasExpired(UserModel userModel) {
        // The user's rank is read here as a time in seconds. With rank 1000 the sum is 260200, so
        // the user counts as expired from nowSeconds 260201 on.
        return (nowSeconds() > (userModel.getRank() + 259200));
    }
}
