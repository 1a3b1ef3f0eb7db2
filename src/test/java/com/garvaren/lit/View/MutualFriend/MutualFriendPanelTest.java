/*
 * Robolectric tests check that a stranger's profile card leads to a panel listing the friends the
 * signed-in user shares with them. Each test seeds three users in the StandInServer store, links
 * them so exactly one user is friends with both sides, signs in and opens MainActivity. The second
 * test also saves, destroys and rebuilds the activity from its bundle before opening the panel
 * again. All tests share one server started once per class, and the cleanup after each test hides
 * the card and closes sign-in state.
 */
package com.garvaren.lit.View.MutualFriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.View.Friend.SignedIn;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.Widget.ProfileCard;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MutualFriendPanelTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, so users seeded by every test land in the same store.
        StandIn.start();
    }

    @After
    public void close() {
        // The card is a single shared instance; it is hidden and awaited before sign-in state is
        // closed.
        ProfileCard.getInstance().dismiss();
        StandIn.idleUntil(5, () -> !ProfileCard.getInstance().isVisible());
        SignedIn.closeAll();
    }

    /**
     * Adds the link in each direction so the friendship reads the same from either user.
     */
    private static void befriend(Store.User a, Store.User b) {
        StandInServer.getStore().addFriend(a.id, b.id);
        StandInServer.getStore().addFriend(b.id, a.id);
    }

    @Test
    public void profileCardListsTheFriendsWeShare() {
        Store.User me = SignedIn.seedUser("me");
        Store.User shared = SignedIn.seedUser("shared");
        Store.User stranger = SignedIn.seedUser("stranger");
        // me and stranger are not friends, so their only shared friend is shared, which gives the
        // count of one that showMutualFriends waits for.
        befriend(me, shared);
        befriend(shared, stranger);
        SignedIn.signIn(me);
        MainActivity main = SignedIn.launch(MainActivity.class, null);

        View panel = showMutualFriends(main, stranger);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The list fills after the panel shows, so this polls for the nickname before checking the
        // header text.
        StandIn.idleUntil(10, () -> StandIn.texts(panel).contains(shared.nickname));
        assertTrue(StandIn.texts(panel).contains(main.getString(R.string.mutual_friends)));
    }

    @Test
    public void restoredScreenListsTheFriendsWeShareAgain() {
        Store.User me = SignedIn.seedUser("me");
        Store.User shared = SignedIn.seedUser("shared");
        Store.User stranger = SignedIn.seedUser("stranger");
        befriend(me, shared);
        befriend(shared, stranger);
        SignedIn.signIn(me);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        showMutualFriends(first.get(), stranger);
        // The card from the first activity is hidden before that activity is saved and torn down.
        ProfileCard.getInstance().dismiss();
        StandIn.idleUntil(5, () -> !ProfileCard.getInstance().isVisible());
        // the screen is saved with its list page and made again from that state
        Bundle saved = new Bundle();
        // State is saved before pause, stop and destroy, matching the order the platform uses.
        first.saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) creates the new activity with the bundle, so it starts from the saved
        // state.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(saved);
        try {
            View panel = showMutualFriends(restored.get(), stranger);
            StandIn.idleUntil(10, () -> StandIn.texts(panel).contains(shared.nickname));
        } finally {
            // Runs even when the wait above fails, so the rebuilt activity is always torn down.
            restored.pause().stop().destroy();
        }
    }

    /** Opens the stranger's profile card and taps its mutual friends count; returns the panel. */
    private static View showMutualFriends(MainActivity main, Store.User stranger) {
        ProfileCard.getInstance().show(main, new UserModel(stranger.id, stranger.nickname));
        // mutual_friends_var formatted with 1 is the exact text the card shows for one shared
        // friend; the code waits for it, then taps it.
        String oneMutual = main.getString(R.string.mutual_friends_var, 1);
        StandIn.idleUntil(10, () -> SignedIn.findText(main.getWindow().getDecorView(), oneMutual) != null);
        SignedIn.tapText(main.getWindow().getDecorView(), oneMutual);
        return main.findViewById(R.id.panelMutualFriend);
    }
}
