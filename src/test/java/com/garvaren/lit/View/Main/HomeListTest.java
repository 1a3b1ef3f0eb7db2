/*
 * Seeds friends, incoming and outgoing requests and plain users in StandInServer's store, signs
 * one user in through Home.signIn, and checks what the home list on MainActivity shows and what
 * tapping its rows sends back. Each row is found by the nickname it shows, and a view inside it is
 * tapped through Home.tap. Results are awaited with Home.waitFor, which moves the main looper's
 * clock forward between checks, and are then read from the store or the screen. A single addFriend
 * call stands for one side asking; Home.befriend makes both calls.
 */
package com.garvaren.lit.View.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import standin.Store;

/** The home "activity" list (View/Main/FriendFragment) and what its rows do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeListTest {

    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @After
    public void signOut() {
        // Closes the screen Home.signIn opened and signs the app out, so the next test starts from
        // empty managers.
        Home.signOut(main);
    }

    private static Store store() {
        return Home.store();
    }

    @Test
    public void homeListShowsFriendsRequestsAndSuggestionsAndFiltersByName() {
        Store.User me = Home.user("Me");
        Store.User friend = Home.user("Fay");
        Store.User asker = Home.user("Ash");
        Store.User asked = Home.user("Pam");
        Store.User stranger = Home.user("Sue");
        Home.befriend(me, friend);
        // One direction only: Ash has asked me, so Ash's row should show as an incoming request.
        store().addFriend(asker.id, me.id);
        store().addFriend(me.id, asked.id);
        main = Home.signIn(me);
        // Sue has no link to me, so her row can only come from the suggestions. The first load is
        // given 30 seconds.
        Home.waitFor(30, () -> Home.shown(main).containsAll(java.util.Arrays.asList(friend.nickname, asker.nickname, stranger.nickname)));
        assertTrue(Home.shown(main).contains("Became friends Just now"));

        ((EditText) main.findViewById(R.id.edtSearch)).setText(friend.nickname.substring(0, 4).toUpperCase());
        // Waiting until Sue is gone shows that the filter has run before the other rows are
        // checked.
        Home.waitFor(5, () -> !Home.shown(main).contains(stranger.nickname));
        List<String> filtered = Home.shown(main);
        assertTrue(filtered.contains(friend.nickname));
        assertFalse(filtered.contains(asker.nickname));
        assertFalse(filtered.contains(asked.nickname));
    }

    @Test
    public void acceptingAndIgnoringRequestsAnswersThemOnTheServer() {
        Store.User me = Home.user("Me");
        Store.User liked = Home.user("Kim");
        Store.User ignored = Home.user("Ian");
        store().addFriend(liked.id, me.id);
        store().addFriend(ignored.id, me.id);
        main = Home.signIn(me);
        Home.waitFor(30, () -> Home.shown(main).containsAll(java.util.Arrays.asList(liked.nickname, ignored.nickname)));

        Home.tap(main, liked.nickname, R.id.tvActionPositive);
        Home.tap(main, ignored.nickname, R.id.tvActionNegative);
        // An empty requestsOf shows that both requests were answered, the ignored one included,
        // while only Kim became a friend.
        Home.waitFor(10, () -> store().areFriends(me.id, liked.id) && store().requestsOf(me.id).isEmpty());
        assertFalse(store().areFriends(me.id, ignored.id));
    }

    @Test
    public void addingOrDismissingASuggestionReachesTheServer() {
        Store.User me = Home.user("Me");
        Store.User added = Home.user("Ada");
        Store.User dismissed = Home.user("Dan");
        main = Home.signIn(me);
        Home.waitFor(30, () -> Home.shown(main).containsAll(java.util.Arrays.asList(added.nickname, dismissed.nickname)));

        Home.tap(main, added.nickname, R.id.tvActionPositive);
        Home.tap(main, dismissed.nickname, R.id.tvActionNegative);
        // Adding should leave a pending request from me; dismissing should drop Dan from the
        // server's suggestions.
        Home.waitFor(10, () -> !store().pendingsOf(me.id).isEmpty() && !store().suggestionsFor(me.id).contains(dismissed));
        // Only one request was sent, so the first pending entry must be Ada.
        assertEquals(added.id, store().pendingsOf(me.id).get(0).id);
        // The dismissed row must also leave the list on the screen, not just on the server.
        Home.waitFor(5, () -> !Home.shown(main).contains(dismissed.nickname));
    }

    @Test
    public void sayingHiToAFriendReachesTheirFeed() {
        Store.User me = Home.user("Me");
        Store.User friend = Home.user("Hal");
        Home.befriend(me, friend);
        main = Home.signIn(me);
        Home.waitFor(30, () -> Home.shown(main).contains(friend.nickname));

        Home.tap(main, friend.nickname, R.id.sayhi);
        Home.waitFor(10, () -> {
            // Scans Hal's feed for an entry by me with the event last_said_hi. The second argument
            // is passed as 0.
            for (Store.FeedItem item : store().feedOf(friend.id, 0)) {
                if (item.userId.equals(me.id) && item.event.equals("last_said_hi")) return true;
            }
            return false;
        });
        // The row switches to the said-hi label once the greeting is sent.
        assertTrue(Home.shown(main).contains(main.getString(R.string.label_said_hi)));
    }

    @Test
    public void feedTextsGreetingDotAndAnIncomingHiShowWithoutAnotherRedraw() throws Exception {
        Store.User me = Home.user("Me");
        Store.User first = Home.user("Flo");
        Store.User second = Home.user("Sam");
        Home.befriend(me, first);
        Home.befriend(me, second);
        // a push said that the second friend greeted me while the app was closed
        NotificationHelper.showNotification(RuntimeEnvironment.getApplication(), "user_said_hi", second.id, second.nickname);
        main = Home.signIn(me);
        // One "Became friends Just now" line for each of the two friends shows that both rows are
        // drawn.
        Home.waitFor(30, () -> Collections.frequency(Home.shown(main), "Became friends Just now") == 2);
        // The dot appears only in the row of the friend who greeted me.
        assertTrue(Home.row(main.getWindow().getDecorView(), second.nickname).findViewById(R.id.imgSayHiDot).isShown());

        // the first friend says hi from their phone; it arrives over PubNub
        String presence = ServerConfig.apiUrl + "/v2/presence/sub-key/" + ServerConfig.subscribeKey + "/channel/user." + me.id + "-user_said_hi";
        // Waits until the app listens on its said-hi channel, so that the hi sent next is not
        // lost.
        Home.waitFor(20, () -> new OkHttpClient().newCall(new Request.Builder().url(presence).build()).execute().body().string().contains("\"occupancy\":1"));
        // The token comes from RoomsTest.idToken, which logs Flo in through Auth0.
        String token = RoomsTest.idToken(first);
        // Sent as Flo to my message/hi endpoint with an empty body; the server relays it to me
        // over PubNub.
        new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.apiUrl + "/1/user/" + me.id + "/message/hi")
                .header("Authorization", "Bearer " + token).post(RequestBody.create(null, new byte[0])).build()).execute().close();
        Home.waitFor(15, () -> Home.shown(main).contains("Said hi Just now"));
        // Each nickname must appear once, so the hi updates the existing row rather than adding a
        // second one for the same friend.
        assertEquals(1, Collections.frequency(Home.shown(main), first.nickname));
        assertEquals(1, Collections.frequency(Home.shown(main), second.nickname));
    }

    @Test
    public void profileCardOfAFriendMutesTheirNotifications() {
        Store.User me = Home.user("Me");
        Store.User friend = Home.user("Mo");
        Home.befriend(me, friend);
        main = Home.signIn(me);
        Home.waitFor(30, () -> Home.shown(main).contains(friend.nickname));

        // Tapping the row's title opens the friend's profile card.
        Home.tap(main, friend.nickname, R.id.tvTitle);
        // The card may not be built yet, so the null check comes before isShown.
        Home.waitFor(5, () -> main.findViewById(R.id.llNotification) != null && main.findViewById(R.id.llNotification).isShown());
        main.findViewById(R.id.llNotification).performClick();
        // Muting is stored in my user metadata under muted. Its text form is searched for Mo's id
        // whatever type the server keeps it in.
        Home.waitFor(10, () -> String.valueOf(me.userMetadata.get("muted")).contains(friend.id));
    }
}
