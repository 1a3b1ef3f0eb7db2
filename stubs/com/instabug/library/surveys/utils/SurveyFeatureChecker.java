// Stand-in for Instabug's SurveyFeatureChecker (the Instabug SDK is not served): surveys are on once Instabug is built.
package com.instabug.library.surveys.utils;

import com.instabug.library.Instabug;

public class SurveyFeatureChecker {

    public static boolean isFeatureEnabled() {
        return Instabug.isBuilt();
    }
}
