// Stand-in for Instabug's survey settings singleton (here named settings.ShareTracker; the Instabug SDK is not served).
package com.instabug.library.settings;

public class ShareTracker {

    private static final ShareTracker instance = new ShareTracker();
    // The app turns no surveys off.
    private final boolean showSurveys = true;

    public static ShareTracker getInstance() {
        return instance;
    }

    public boolean shouldShowSurveys() {
        return showSurveys;
    }
}
