// Stand-in for Instabug's IntentFactory (the Instabug SDK is not served): intents for the SDK's screens.
package com.instabug.library;

import android.app.Activity;
import android.content.Intent;

import com.instabug.library.surveys.SurveyActivity;
import com.instabug.library.surveys.models.Survey;

public class IntentFactory {

    public static Intent getSurveyIntent(Activity activity, Survey survey) {
        return new Intent(activity, SurveyActivity.class).putExtra(SurveyActivity.EXTRA_SURVEY, survey);
    }
}
