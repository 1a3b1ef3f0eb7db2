/*
 * Checks how the app keeps its push token and which Firebase topics it subscribes to. topics
 * copies the private topic set of the FirebaseMessaging instance by reflection while holding that
 * instance's lock, and storedToken reads the token saved in the fcm_preferences file. The first
 * test follows a token from refresh through sign-in, where a friend's topic and the android topic
 * are subscribed, to sign-out, which removes the stored token and waits for a new one. The others
 * cover DeleteTokenService and topic names built from ids.
 */
package com.garvaren.lit.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.PushTopicManager;
import com.garvaren.lit.View.Main.Home;
import com.garvaren.lit.View.Main.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import standin.Store;

/** The push token the app keeps and the topics it listens on. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    /**
     * Signs out through whatever activity the test left in main.
     */
    @After
    public void signOut() {
        Home.signOut(main);
    }

    /** The topics this app instance is subscribed to, as the Firebase stand-in holds them. */
    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // The field is private, so it is opened with setAccessible; the copy is taken under the
        // instance's lock so a consistent set is returned.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        synchronized (FirebaseMessaging.getInstance()) {
            return new HashSet<>((Set<String>) topics.get(FirebaseMessaging.getInstance()));
        }
    }

    private static String storedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fcm_preferences", Context.MODE_PRIVATE).getString("fcm_token", null);
    }

    @Test
    public void signedInUserHearsFriendsPushesAndSignOutRenewsTheToken() throws Exception {
        Store.User me = Home.user("Me");
        Store.User pal = Home.user("Pal");
        Home.befriend(me, pal);
        // Running the refresh service stores the current token, compared with FirebaseInstanceId
        // just after.
        Robolectric.buildService(FcmTokenRefreshService.class).create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, storedToken());

        main = Home.signIn(me);
        // A friend's topic is the friend's id followed by .friends; it is subscribed
        // asynchronously after sign-in, hence the wait.
        StandIn.idleUntil(15, () -> topics().contains(pal.id + ".friends"));
        assertTrue(topics().contains("android"));

        Home.signOut(main);
        // Cleared so the teardown passes null instead of the activity already signed out.
        main = null;
        assertNull(storedToken());
        // Sign-out removes the stored token at once; a different token only appears later.
        StandIn.idleUntil(10, () -> !token.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void deleteTokenServiceIssuesANewToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // handleIntent runs the service's work on the test thread, so the token can be compared
        // right after.
        Robolectric.buildIntentService(DeleteTokenService.class, new Intent()).create().handleIntent();

        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void facebookFriendIdsBecomeValidTopicsAndBlankOnesAreSkipped() throws Exception {
        // The id's | becomes _, so facebook|10203 gives the topic facebook_10203.friends.
        PushTopicManager.getInstance().subscribeFriendsTopicById("facebook|10203");
        Set<String> before = topics();
        // An empty id must be skipped: the topic set afterwards must equal the snapshot taken
        // before it.
        PushTopicManager.getInstance().subscribeFriendsTopicById("");

        assertTrue(before.contains("facebook_10203.friends"));
        assertEquals(before, topics());
        assertFalse(before.contains(".friends"));
    }
}
