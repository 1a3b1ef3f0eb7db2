/*
 * Checks under Robolectric that sending the "com.garvaren.lit.stream" broadcast to the application
 * makes the app start MainActivity as a new task.
 */
package com.garvaren.lit.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garvaren.lit.View.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcasts the app answers from outside a screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void tappingTheStreamBubbleBringsBackTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.garvaren.lit.stream"));
        // Delivering the broadcast needs the main looper run, because the receiver's start request
        // must be recorded before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // This is null if nothing was started, and then the next line fails with a
        // NullPointerException.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a receiver's.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
