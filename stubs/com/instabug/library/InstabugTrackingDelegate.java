// Stand-in for Instabug's InstabugTrackingDelegate (the Instabug SDK is not served): an activity's touch makes it the current one.
package com.instabug.library;

import android.app.Activity;
import android.view.MotionEvent;

import com.instabug.library.tracking.CurrentActivityTracker;

public class InstabugTrackingDelegate {

    public static void notifyActivityGotTouchEvent(MotionEvent event, Activity activity) {
        CurrentActivityTracker.getInstance().setCurrentActivity(activity);
    }
}
