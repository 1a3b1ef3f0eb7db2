// Stand-in for Instabug's survey settings singleton (the Instabug SDK is not served).
package com.instabug.library.settings;

public class SurveySettings {

    private static final SurveySettings instance = new SurveySettings();
    // The app turns no surveys off.
    private final boolean showSurveys = true;

    public static SurveySettings getInstance() {
        return instance;
    }

    public boolean shouldShowSurveys() {
        return showSurveys;
    }
}
