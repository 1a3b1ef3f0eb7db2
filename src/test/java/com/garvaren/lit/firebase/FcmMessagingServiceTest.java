/*
 * push builds a MESSAGING_EVENT intent carrying type, user_id and nickname extras and runs
 * FcmMessagingService with it through create and startCommand, while shown reads back every
 * notification the NotificationManager shadow holds. Before each test AccountManager is reset, so
 * no signed-in state is held in memory. The tests check that a friend request becomes one
 * notification whose tap leads through SplashActivity to MainActivity with the push's extras, and
 * that an empty nickname produces none.
 */
package com.garvaren.lit.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.View.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message while no session runs becomes a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void noSessionRunning() {
        // the process was started by the push: nothing is signed in in memory
        AccountManager.getInstance().reset();
    }

    static void push(String type, String userId, String nickname) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("type", type).putExtra("user_id", userId).putExtra("nickname", nickname);
        // Each call creates a new service instance and delivers one message to it.
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
    }

    static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void friendRequestPushOpensTheAppForThatSender() throws Exception {
        Accounts.grantCameraAndMic();
        Accounts.signIn(Accounts.create());
        // Reset again after signing in: the stored account remains while nothing is held in
        // memory, as when the push starts the process.
        AccountManager.getInstance().reset();

        push("friend_request", "5a1b2c3d4e", "Robin");

        assertEquals(1, shown().size());
        assertEquals("Robin sent you a friend request \uD83D\uDC40", shadowOf(shown().get(0)).getContentText().toString());

        // Sending the content intent starts its activity, which Robolectric records on the
        // application.
        shown().get(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // The splash, started from the tap, must forward the sender's id, a notification type of 3
        // and the push marker to MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent main = Accounts.nextStarted(splash, 10);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("5a1b2c3d4e", main.getStringExtra("user_id"));
        assertEquals(3, main.getIntExtra("notification_type", -1));
        assertTrue(main.getBooleanExtra("is_push_notification", false));
    }

    @Test
    public void pushWithoutNicknameShowsNothing() {
        // An empty nickname must leave the notification list empty.
        push("friend_request", "5a1b2c3d4e", "");

        assertEquals(0, shown().size());
    }
}
