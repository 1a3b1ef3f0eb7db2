/*
 * Drives the Friends panel of MainActivity through Robolectric against the server that
 * StandIn.start() brings up once per class. Each test seeds users and friend links in the shared
 * Store, signs in through Home and opens the panel with openPanel. Answers arrive asynchronously,
 * so the tests poll the shown texts with Home.waitFor. The activity is kept in main so the @After
 * hook can sign out after whichever test ran. openPanel must run before type or any lookup on
 * main.
 */
package com.garvaren.lit.View.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendManager;
import com.garvaren.lit.View.Main.Home;
import com.garvaren.lit.View.Main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.Store;

/** The Friends panel (FriendTabController and its pages), opened from the home list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FriendsPanelTest {

    /**
     * Set by openPanel; signOut hands it to Home.signOut after each test.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @After
    public void signOut() {
        Home.signOut(main);
    }

    private static Store store() {
        return Home.store();
    }

    /** Signs in and opens the Friends panel from the home list's friends button. */
    private View openPanel(Store.User me, String waitForName) {
        main = Home.signIn(me);
        // Waits up to 30 seconds for the home list to show the given name, so the account's data
        // has loaded before the friends button is tapped.
        Home.waitFor(30, () -> Home.shown(main).contains(waitForName));
        main.findViewById(R.id.imgFriendDetail).performClick();
        View panel = main.findViewById(R.id.panelFriend);
        // The friend_list label shows that the panel's first page has been drawn.
        Home.waitFor(5, () -> Home.shown(main).contains(main.getString(R.string.friend_list)));
        return panel;
    }

    /**
     * Finds the touchable view with this id inside the friend fragment container and sets its
     * text; if several views match, the last in touchables order wins.
     */
    private void type(int id, String text) {
        EditText edit = null;
        for (View view : main.findViewById(R.id.FragmentContainerFriend).getTouchables()) {
            if (view.getId() == id) edit = (EditText) view;
        }
        edit.setText(text);
    }

    @Test
    public void friendsPanelListsRequestsSentAndSuggestionsAndBackClosesIt() {
        Store.User me = Home.user("Me");
        Store.User asker = Home.user("Ann");
        Store.User asked = Home.user("Pia");
        Store.User stranger = Home.user("Sam");
        store().addFriend(asker.id, me.id);
        store().addFriend(me.id, asked.id);
        View panel = openPanel(me, stranger.nickname);
        Home.waitFor(5, () -> StandIn.texts(panel).containsAll(Arrays.asList(asker.nickname, asked.nickname, stranger.nickname)));
        assertTrue(StandIn.texts(panel).containsAll(Arrays.asList(main.getString(R.string.friend_requests),
                main.getString(R.string.friend_requests_sent), main.getString(R.string.people_you_may_know))));

        // Home.tap finds the label and taps its row with id background; the Add friend page then
        // shows search_by_name.
        Home.tap(panel, main.getString(R.string.add_friend), R.id.background);
        Home.waitFor(5, () -> StandIn.texts(panel).contains(main.getString(R.string.search_by_name)));
        // The first back leaves the Add friend page and returns to the list that shows Ann; the
        // second back hides the whole panel.
        main.onBackPressed();
        Home.waitFor(5, () -> StandIn.texts(panel).contains(asker.nickname));
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void suggestionsRefreshedTwiceOverListEachPersonOnce() {
        Store.User me = Home.user("Me");
        Store.User stranger = Home.user("Sam");
        openPanel(me, stranger.nickname);
        // Two refreshes fired back to back, so both answers can land in the suggestions that
        // DataHandler holds.
        FriendManager.getInstance().loadSuggestedFriends(false, true);
        FriendManager.getInstance().loadSuggestedFriends(false, true);
        // Lets two seconds of wall-clock time pass, inside the 10-second wait, so both answers
        // have time to arrive.
        final long end = System.currentTimeMillis() + 2000;
        Home.waitFor(10, () -> System.currentTimeMillis() > end);
        List<String> ids = DataHandler.getInstance().getSuggestionIds();
        assertTrue(ids.toString(), ids.contains(stranger.id));
        // A duplicate id makes the set smaller than the list: for [a, b, a] the set has 2 entries
        // against 3.
        assertEquals(ids.toString(), new HashSet<>(ids).size(), ids.size());
    }

    @Test
    public void myFriendsSearchesOnTheServerAndTheBellMutesAFriend() {
        Store.User me = Home.user("Me");
        Store.User kept = Home.user("Kit");
        Store.User other = Home.user("Oz");
        Home.befriend(me, kept);
        Home.befriend(me, other);
        View panel = openPanel(me, other.nickname);
        Home.tap(panel, main.getString(R.string.friend_list), R.id.background);
        Home.waitFor(5, () -> StandIn.texts(panel).containsAll(Arrays.asList(kept.nickname, other.nickname)));

        // The first five characters of Kit's nickname; the list must narrow to Kit alone, and the
        // empty query after it must bring Oz back.
        type(R.id.edtSearchBar, kept.nickname.substring(0, 5));
        Home.waitFor(10, () -> !StandIn.texts(panel).contains(other.nickname) && StandIn.texts(panel).contains(kept.nickname));
        type(R.id.edtSearchBar, "");
        Home.waitFor(10, () -> StandIn.texts(panel).contains(other.nickname));

        // Taps the imageViewNotification bell in Kit's row; the muted entry of my metadata in the
        // Store must then hold Kit's id and not Oz's.
        Home.tap(panel, kept.nickname, R.id.imageViewNotification);
        Home.waitFor(10, () -> String.valueOf(me.userMetadata.get("muted")).contains(kept.id));
        assertFalse(String.valueOf(me.userMetadata.get("muted")).contains(other.id));
    }
}
