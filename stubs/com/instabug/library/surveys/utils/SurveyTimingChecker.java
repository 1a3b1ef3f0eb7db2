// Stand-in for Instabug's SurveyTimingChecker (the Instabug SDK is not served): a survey waits a second after the
// fetch and may then show only over an activity that is on screen and not finishing.
package com.instabug.library.surveys.utils;

import android.app.Activity;

import com.instabug.library.tracking.CurrentActivityTracker;

public class SurveyTimingChecker {

    public static final long DELAY_BEFORE_SHOWING = 1000;

    public static boolean canShowSurvey() {
        Activity activity = CurrentActivityTracker.getInstance().getCurrentActivity();
        return activity != null && !activity.isFinishing();
    }
}
