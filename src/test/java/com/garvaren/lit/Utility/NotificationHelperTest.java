/*
 * Checks how NotificationHelper.showNotification posts push notifications, reading them back
 * through Robolectric's notification-manager shadow by tag and id. Online-friend notices share id
 * 1 and a single notification whose tag lists the newest three sender ids. Said-hi notices use id
 * 2 and friend requests use id 3, each tagged with the sender id, so a repeat from one sender
 * replaces only its own notification. Tapping a notification fires its content intent, which
 * starts an activity whose extras carry the sender ids and the type number.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

/** How push notifications are grouped, replaced and opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        // The shadow is looked up on each call, and its size counts the notifications still
        // showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    /**
     * send() fires the PendingIntent. The activity it starts is recorded by the application
     * shadow, which is where the opened intent is read from.
     */
    private Intent opened(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onlineFriendsShareOneNotificationOfTheThreeNewest() {
        NotificationHelper.showNotification(app, "friend_online", "a1", "Ann");
        NotificationHelper.showNotification(app, "friend_online", "b2", "Ben");
        NotificationHelper.showNotification(app, "friend_online", "c3", "Cat");
        NotificationHelper.showNotification(app, "friend_online", "b2", "Ben");
        NotificationHelper.showNotification(app, "friend_online", "d4", "Dan");

        assertEquals(1, notifications().size());
        // Senders arrive as a1, b2, c3, then b2 again. The repeat adds no entry and does not move
        // Ben up, so Dan's arrival leaves d4, c3, b2 and drops a1. Each id is followed by ", ",
        // including the last.
        Notification shown = notifications().getNotification("d4, c3, b2, ", 1);
        assertEquals("\uD83C\uDF89 Now online: Dan, Cat, Ben", text(shown));
    }

    @Test
    public void onlineNotificationOpensTheAppWithEveryoneInIt() throws Exception {
        NotificationHelper.showNotification(app, "friend_online", "a1", "Ann");
        NotificationHelper.showNotification(app, "friend_online", "b2", "Ben");

        Intent intent = opened(notifications().getNotification("b2, a1, ", 1));
        // The ids come newest first, in the same order as the tag.
        assertEquals(Arrays.asList("b2", "a1"), intent.getStringArrayListExtra("user_ids"));
        assertEquals(1, intent.getIntExtra("notification_type", -1));
    }

    @Test
    public void openingTheMainScreenClearsTheOnlineList() {
        NotificationHelper.showNotification(app, "friend_online", "a1", "Ann");
        // Passing true clears the remembered online list, so Ben then starts a new list of one.
        NotificationHelper.cancelOnlineNotifications(app, true);
        NotificationHelper.showNotification(app, "friend_online", "b2", "Ben");

        assertEquals(1, notifications().size());
        assertEquals("\uD83C\uDF89 Now online: Ben", text(notifications().getNotification("b2, ", 1)));
    }

    @Test
    public void aSenderReplacesOnlyItsOwnNotification() {
        NotificationHelper.showNotification(app, "friend_request", "a1", "Ann");
        NotificationHelper.showNotification(app, "friend_request", "b2", "Ben");
        NotificationHelper.showNotification(app, "user_said_hi", "a1", "Ann");
        NotificationHelper.showNotification(app, "user_said_hi", "a1", "Ann");

        // Friend requests from a1 and b2 are two notifications under id 3. The two said-hi posts
        // from a1 share tag a1 and id 2, so they count once, giving 3 in total.
        assertEquals(3, notifications().size());
        assertEquals("\uD83D\uDC4A Ann said hi!", text(notifications().getNotification("a1", 2)));
        // The greeting's sender is also recorded in the "friend_greeting" set of
        // notification_preferences.
        assertTrue(app.getSharedPreferences("notification_preferences", Context.MODE_PRIVATE)
                .getStringSet("friend_greeting", null).contains("a1"));
    }

    @Test
    public void eachGreetingIsDismissedForItsOwnSender() {
        NotificationHelper.showNotification(app, "user_said_hi", "a1", "Ann");
        NotificationHelper.showNotification(app, "user_said_hi", "b2", "Ben");

        // The delete intent is read without firing it. Its extra names the sender whose greeting
        // is dismissed.
        Intent dismissed = shadowOf(notifications().getNotification("b2", 2).deleteIntent).getSavedIntent();
        assertEquals("b2", dismissed.getStringExtra("notificationTag"));
    }

    @Test
    public void eachNotificationOpensTheAppForItsOwnSender() throws Exception {
        NotificationHelper.showNotification(app, "friend_request", "a1", "Ann");
        NotificationHelper.showNotification(app, "friend_accepted", "b2", "Ben");

        // Ann's request is found under id 3 and opens with her own id, not Ben's.
        Intent intent = opened(notifications().getNotification("a1", 3));
        assertEquals("a1", intent.getStringExtra("user_id"));
        assertEquals(3, intent.getIntExtra("notification_type", -1));
    }
}
