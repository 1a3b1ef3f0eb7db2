package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard. The track methods are called where a click, a login or a focus loss
 * leaves the keyboard open; they all hide it.
 */
public class ClickTracker {

    /**
     * The view only provides the window token; it does not need focus.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 means the keyboard is hidden however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing when no view of the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    public static void track(Activity activity) {
        hideKeyboard(activity);
    }

    public static void trackClick(Activity activity) {
        hideKeyboard(activity);
    }

    public static void trackLogin(Activity activity) {
        hideKeyboard(activity);
    }

    public static void trackView(Activity activity, View view) {
        // This works even when nothing in the activity has focus, because the given view provides
        // the window.
        hideKeyboard(activity, view);
    }
}
