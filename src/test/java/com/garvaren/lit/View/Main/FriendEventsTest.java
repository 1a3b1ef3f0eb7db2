/*
 * Checks that a friend request sent by another user reaches the open main screen live over PubNub,
 * and that accepting it makes the two users friends on the server. The test first waits until the
 * app's subscription shows in the presence data of the request channel, because a message
 * published before anyone listens would be missed. It then logs Robin in through Auth0 and posts
 * to my friends endpoint with Robin's token. The banner text and the tvAccept tap are checked on
 * the screen, and the friendship in StandInServer's store.
 */
package com.garvaren.lit.View.Main;

import static org.junit.Assert.assertTrue;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.ServerConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;
import standin.Store;

/** Friend events arrive over PubNub while the main screen is open. */
@RunWith(RobolectricTestRunner.class)
public class FriendEventsTest {

    /**
     * One client is shared by every call in the class.
     */
    private static final OkHttpClient http = new OkHttpClient();

    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @After
    public void signOut() {
        Home.signOut(main);
    }

    /**
     * Returns the body as text. try-with-resources closes the response even if reading it fails.
     */
    private static String get(String url) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void friendRequestShowsUpLiveAndCanBeAccepted() throws Exception {
        final Store.User me = Home.user("Me");
        Store.User robin = Home.user("Robin");
        main = Home.signIn(me);
        // the app listens on its request channel once it has loaded the profile
        String presence = ServerConfig.apiUrl + "/v2/presence/sub-key/" + ServerConfig.subscribeKey + "/channel/user." + me.id + "-friend_request_pending";
        // An occupancy of 1 means the app's subscriber has joined. Until then, the request posted
        // below could go out before anyone listens.
        StandIn.idleUntil(20, () -> get(presence).contains("\"occupancy\":1"));

        // Robin asks, from another phone
        String token = new AuthenticationAPIClient(new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain))
                .login(robin.username, robin.password, "Username-Password-Authentication").execute().getIdToken();
        // Posting to my friends endpoint with Robin's token records a request from Robin to me,
        // which the server then pushes to my request channel.
        try (Response response = http.newCall(new Request.Builder().url(ServerConfig.apiUrl + "/1/user/" + me.id + "/friends")
                .header("Authorization", "Bearer " + token).post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute()) {
            assertTrue(response.isSuccessful());
        }

        // The banner text is built from Robin's nickname, so a match shows that the event for this
        // user arrived.
        StandIn.idleUntil(15, () -> StandIn.texts(main.getWindow().getDecorView()).contains(robin.nickname + " wants to be your friend"));
        main.findViewById(R.id.tvAccept).performClick();
        // The check reads the server's store directly, so it passes only once the app's accept
        // request has been handled.
        StandIn.idleUntil(10, () -> StandInServer.getStore().areFriends(me.id, robin.id));
    }
}
