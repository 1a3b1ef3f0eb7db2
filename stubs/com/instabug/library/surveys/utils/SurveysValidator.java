// Stand-in for Instabug's SurveysValidator (the Instabug SDK is not served): a cached survey is valid when it is not
// answered and the app's version code reaches the survey's minimum.
package com.instabug.library.surveys.utils;

import com.instabug.library.settings.SurveySettings;
import com.instabug.library.surveys.cache.SurveysCacheManager;
import com.instabug.library.surveys.models.Survey;

import java.text.ParseException;

public class SurveysValidator {

    private final int appVersionCode;

    public SurveysValidator(SurveySettings settings, String appVersionName, int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public boolean hasValidSurvey() throws ParseException {
        return getFirstValidSurvey() != null;
    }

    public Survey getFirstValidSurvey() throws ParseException {
        for (Survey survey : SurveysCacheManager.getCache().getValues()) {
            if (!survey.isAnswered() && appVersionCode >= survey.getMinVersionCode()) {
                return survey;
            }
        }
        return null;
    }
}
