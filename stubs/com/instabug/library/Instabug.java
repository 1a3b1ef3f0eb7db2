// Stand-in for Instabug's Instabug class and its Builder (the Instabug SDK is not served). build() enables the SDK,
// tracks the current activity, starts the SurveyManager and starts a session; invoke() opens the support conversation.
package com.instabug.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.session.SessionStateReceiver;
import com.instabug.library.surveys.SurveyManager;
import com.instabug.library.tracking.CurrentActivityTracker;

public class Instabug {

    private static Instabug instance;
    private static InstabugState state = InstabugState.DISABLED;
    private final Application application;

    private Instabug(Application application) {
        this.application = application;
    }

    public static boolean isBuilt() {
        return instance != null;
    }

    public static InstabugState getState() {
        return state;
    }

    public static void setState(InstabugState newState) {
        state = newState;
    }

    /**
     * Opens the conversation screen over the current activity, or as a new task from the
     * application when no activity is tracked. Call it only once built.
     */
    public static void invoke() {
        Activity current = CurrentActivityTracker.getInstance().getCurrentActivity();
        Context context = current != null ? current : instance.application;
        Intent intent = new Intent(context, InstabugActivity.class);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {

        private final Application application;

        public Builder(Application application, String token) {
            // The token is ignored here; the Instabug SDK uses it to identify the app.
            this.application = application;
        }

        // Only NONE is used: no gesture opens Instabug, only invoke().
        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            return this;
        }

        public Instabug build() {
            instance = new Instabug(application);
            state = InstabugState.ENABLED;
            application.registerActivityLifecycleCallbacks(CurrentActivityTracker.getInstance());
            SurveyManager.getInstance(application).start();
            SessionStateReceiver.sendSessionState(application, SessionStateReceiver.SessionState.Start);
            return instance;
        }
    }
}
