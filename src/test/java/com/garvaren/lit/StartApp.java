/*
 * Launches the app under Robolectric from SplashActivity and follows it through at most five
 * screens, printing each screen's class name and visible texts. The StandIn server is started once
 * for the class. launch waits on each activity for the intent it starts and hands that intent to
 * startActivity, which builds the next activity from it. The walk ends when a screen starts
 * nothing within five seconds, or after the fifth screen.
 */
package com.garvaren.lit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvaren.lit.View.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the stand-in server and launches the app from its launcher
 * activity under Robolectric (its host here), then prints each screen the app routes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void launch() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of five stops a pair of screens that open each other from looping forever. A
        // null activity means the previous screen started nothing.
        for (int screen = 0; screen < 5 && activity != null; screen++) {
            final Activity shown = activity;
            final Intent[] next = new Intent[1];
            try {
                // The lambda can only write into an effectively final array, so the found intent
                // is kept in next[0]. idleUntil throws AssertionError once 5 seconds pass with no
                // intent.
                StandIn.idleUntil(5, () -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null);
            } catch (AssertionError stayed) {
                // the app stays on this screen
            }
            System.out.println("Screen: " + shown.getClass().getSimpleName() + " " + StandIn.texts(shown.getWindow().getDecorView()));
            activity = next[0] == null ? null : startActivity(next[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) {
        try {
            // This resolves only an explicit intent that names its component class. The cast is
            // unchecked because the class comes from a name string.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Building with the intent hands the new activity its extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
