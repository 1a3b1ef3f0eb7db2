/*
 * Checks Add friend's search by name from end to end. It seeds 25 users that share a fresh name
 * tag, types into the panel's search bar and scrolls the results list until a second page loads.
 * It also checks that pausing and resuming the activity leaves the bar with the same number of
 * text watchers. Tapping a result's positive action must leave a pending request in the Store, and
 * main is kept for the @After sign-out.
 */
package com.garvaren.lit.View.Friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.View.Main.Home;
import com.garvaren.lit.View.Main.MainActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/**
 * Friends panel, Add friend, Search by name: results page on through the Link header as the list
 * is scrolled (on a phone-sized screen, so that one page fills it).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByNameTest {

    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @After
    public void signOut() {
        Home.signOut(main);
    }

    private void type(View panel, String text) {
        for (View view : panel.getTouchables()) {
            if (view.getId() == R.id.edtSearchBar) ((EditText) view).setText(text);
        }
    }

    @Test
    public void searchByNamePagesThroughResultsAndSendsAFriendRequest() {
        Store.User me = Home.user("Me");
        // A tag unique to this run, so the search matches only the users seeded here: nanoTime
        // modulo 1000000 is written in base 36 in at most four digits, for example 999999 gives
        // lflr.
        String tag = "Zq" + Long.toString(System.nanoTime() % 1000000, 36);
        Store.User[] found = new Store.User[25];
        for (int i = 0; i < found.length; i++) {
            found[i] = Home.user(tag);
        }
        main = Home.signIn(me);
        Home.waitFor(30, () -> Home.shown(main).contains(me.nickname));
        main.findViewById(R.id.imgFriendDetail).performClick();
        View panel = main.findViewById(R.id.panelFriend);
        Home.waitFor(10, () -> StandIn.texts(panel).contains(main.getString(R.string.add_friend)));
        Home.tap(panel, main.getString(R.string.add_friend), R.id.background);
        Home.waitFor(5, () -> StandIn.texts(panel).contains(main.getString(R.string.search_by_name)));
        Home.tap(panel, main.getString(R.string.search_by_name), R.id.background);
        Home.waitFor(5, () -> panel.findViewById(R.id.edtSearchBar) != null);

        type(panel, "nobody" + tag);
        // A query that matches no one shows friend_search_no_result, formatted with the query and
        // a trailing ~.
        Home.waitFor(10, () -> StandIn.texts(panel).contains(main.getString(R.string.friend_search_no_result, "nobody" + tag + "~")));

        // the app goes to the background and comes back: a keystroke still makes one search
        EditText bar = (EditText) panel.findViewById(R.id.edtSearchBar);
        // Counted before the pause, so a resume that adds another watcher shows up as a larger
        // count.
        int watchers = shadowOf(bar).getWatchers().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        SignedIn.idleFor(100);
        assertEquals(watchers, shadowOf(bar).getWatchers().size());

        // The tag is typed in lower case, so the seeded names must be found whatever their letter
        // case.
        type(panel, tag.toLowerCase());
        SuperRecyclerView list = (SuperRecyclerView) panel.findViewById(R.id.recyclerView);
        // The first page holds 20 of the 25 matches, and rows must be laid out before a scroll can
        // reach the end.
        Home.waitFor(10, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20
                && list.getRecyclerView().getChildCount() > 0);
        // Scrolling far past the end must load the next page and bring the count to 25, the first
        // 20 plus the remaining 5.
        list.getRecyclerView().scrollBy(0, 100000);
        Home.waitFor(10, () -> list.getAdapter().getItemCount() == 25);

        list.getRecyclerView().scrollToPosition(0);
        Home.waitFor(5, () -> Home.row(panel, found[0].nickname) != null);
        // tvActionPositive in the first result's row sends the request; the Store must then list
        // that user first among my pending requests.
        Home.tap(panel, found[0].nickname, R.id.tvActionPositive);
        Home.waitFor(10, () -> !Home.store().pendingsOf(me.id).isEmpty());
        assertEquals(found[0].id, Home.store().pendingsOf(me.id).get(0).id);
    }
}
