/*
 * Exercises MainActivity's camera page, rooms and video against StandInServer, with friends
 * simulated in the same process. Each Friend is a PubNub client that announces its room in
 * presence state and can publish video into that room's OpenTok session. Tests sign in by storing
 * an Auth0 ID token and a profile directly, open the activity without an intent, and drive it with
 * touch events dispatched on its window. Because no frames are drawn, the main looper's clock is
 * stepped by hand. Room state is read from the RoomManager singleton, and pages from the pagers'
 * adapters. Before each test freshSession resets the app's statics, and closeApp after it ends the
 * Friend clients, the activity and pending background saves.
 */
package com.garvaren.lit.View.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.garvaren.lit.Adapter.friend.MainPagerAdapter;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.BubbleManager;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.SplashActivity;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.Widget.VideoElementView;
import com.garvaren.lit.Widget.VideoGridView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.txusballesteros.bubbles.BubbleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.StandInServer;
import standin.Store;

/** The camera, rooms and video, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Set by open or by a test that builds the activity itself, and closed in closeApp.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Every Friend adds itself here in its constructor, so closeApp can end its PubNub client and
     * video even when the test failed halfway.
     */
    private final List<Friend> friends = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    /** App statics outlive a test: the last session is ended the way the app ends one. */
    @Before
    public void endLastSession() throws Exception {
        freshSession();
    }

    /**
     * Public so other test classes can reset the app the same way. Logout runs first so the
     * managers are emptied before the next sign-in fills them again.
     */
    public static void freshSession() throws Exception {
        LogoutHelper.logout(RuntimeEnvironment.getApplication(), false);
        // A throwaway adapter is built only to call setSelectedTab, putting the selected tab back
        // to the camera before the next activity opens.
        new MainPagerAdapter(null, null).setSelectedTab("camera");
        StandIn.forgetEarlierTestsServices();
    }

    @After
    public void closeApp() throws InterruptedException {
        // Friends are ended first, so their leaving reaches the app while it still runs.
        for (Friend friend : friends) {
            friend.pubnub.destroy();
            if (friend.video != null) friend.video.disconnect();
        }
        if (controller != null) {
            // Pausing here can show the floating bubble, which is why the bubbles are hidden right
            // after.
            controller.pause().stop().destroy();
        }
        // a bubble shown on that pause is taken down again
        BubbleManager.getInstance().hideBubbles();
        // Lets the queued hide and other work posted on the pause run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // the saving started on pause finishes before this test's database is closed
        CountDownLatch saved = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only after
        // every save queued before it. The await gives that up to 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        saved.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void ownCameraPreviewAndOwnRoom() {
        final Store.User me = signIn(newUser("cam"));
        MainActivity activity = open();

        // Both the room and its session must exist, since the session arrives later from the
        // server.
        StandIn.idleUntil(10, () -> RoomManager.getInstance().getMyRoom() != null
                && RoomManager.getInstance().getMyRoom().getSession() != null);
        // The app's own room must be the one the server holds for this user.
        assertEquals(StandInServer.getStore().roomOf(me.id).id, RoomManager.getInstance().getMyRoom().getRoomId());
        // assertSame checks that the same object is used, so the app starts in its own room as the
        // current one.
        assertSame(RoomManager.getInstance().getMyRoom(), RoomManager.getInstance().getCurrentRoom());

        // A tap before the camera shows reaches the preview page without failing there.
        CameraPreviewFragment page = (CameraPreviewFragment) page(activity);
        // Registered only around the tap, so any failure counted comes from this tap. of(page)
        // keeps only what the preview page itself threw.
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        // The tap lands in the middle of the window, before the 1.5 s delay below has added the
        // camera view.
        tap(activity, activity.getWindow().getDecorView());
        EventBus.getDefault().unregister(failures);
        assertTrue(failures.of(page).toString(), failures.of(page).isEmpty());

        // The preview shows the camera 1.5 s after the page resumes.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ViewGroup preview = (ViewGroup) page.getView().findViewById(R.id.container);
        // Exactly one child shows that the preview was added once.
        assertEquals(1, preview.getChildCount());
        VideoElementView tile = (VideoElementView) preview.getChildAt(0);
        // The publisher's view must sit somewhere inside the tile, not only in the container.
        assertTrue(isUnder(PublisherManager.getInstance().initPublisher(activity).getView(), tile));
    }

    @Test
    public void friendsRoomAppearsInTheHomeList() {
        Store.User me = signIn(newUser("home"));
        Friend friend = new Friend(me, "ann");
        MainActivity activity = open();

        // Tab 0 is the home list; its fragment's view is searched for the friend's row.
        final View home = ((Fragment) tab(activity, 0)).getView();
        waitFor(15, () -> StandIn.texts(home).contains(friend.user.nickname));
        assertTrue(StandIn.texts(home).contains("Join"));
        // With a single friend in a room, that friend's room must be the first joinable one.
        assertEquals(friend.room.id, RoomManager.getInstance().getJoinableRooms().get(0).getRoomId());
    }

    @Test
    public void roomOfTheLastFriendInARoomGoesWhenTheFriendLeftWhileWeWereAway() {
        Store.User me = signIn(newUser("away"));
        Friend friend = new Friend(me, "kim");
        open();
        waitFor(15, () -> joinable(friend));

        // Unsubscribing while paused makes the friend leave its room channel without the app
        // seeing it happen live.
        controller.pause();
        friend.pubnub.unsubscribeAll();
        controller.resume();
        // After resume the app must find out on its own that the room is empty and drop it from
        // its list.
        waitFor(15, () -> !RoomManager.getInstance().getRoomIds().contains(friend.room.id));
    }

    @Test
    public void joiningFromTheHomeListPutsUsInTheFriendsVideoRoom() {
        Store.User me = signIn(newUser("join"));
        Friend friend = new Friend(me, "bo");
        // The video is started before the activity opens, so the room already has a publisher to
        // join.
        friend.startVideo();
        MainActivity activity = open();

        joinFromHomeList(activity, friend);
        assertEquals(friend.room.id, RoomManager.getInstance().getCurrentRoom().getRoomId());
        // the friend's client gets our video
        waitFor(5, () -> friend.received.size() == 1);
    }

    @Test
    public void roomGridShowsBothTilesAndLeaveGoesBackToTheCamera() {
        Store.User me = signIn(newUser("grid"));
        Friend friend = new Friend(me, "cy");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);

        final VideoGridView grid = find(((Fragment) page(activity)).getView(), VideoGridView.class);
        // Subscribers are keyed by user id, so the friend's entry means their video has a tile.
        waitFor(5, () -> grid.getSubscribers().containsKey(friend.user.id));

        // The leave button is reached through a dispatched touch because the room page hit-tests
        // its buttons itself.
        tap(activity, activity.findViewById(R.id.btnLeaveChat));
        waitFor(5, () -> page(activity) instanceof CameraPreviewFragment);
        // our video is gone from the friend's session
        waitFor(5, () -> friend.received.isEmpty());
    }

    @Test
    public void roomMenuMutesFlipsTheCameraAndLocksTheRoom() {
        Store.User me = signIn(newUser("menu"));
        Friend friend = new Friend(me, "di");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);
        waitFor(5, () -> friend.received.size() == 1);

        menu(activity, R.id.llMic);
        // Muting must reach the stream the friend receives, not just the local button.
        assertFalse(friend.received.get(0).hasAudio());
        menu(activity, R.id.llCam);
        // The camera starts at the front, so one flip must give BACK.
        assertEquals(RoomModel.CameraPosition.BACK, RoomManager.getInstance().getCameraFacing());
        menu(activity, R.id.llLock);
        // The lock is read back from my presence state on my status channel, as the friend's
        // client sees it. Gson turns a JSON true into a Boolean, so TRUE.equals matches.
        waitFor(5, () -> Boolean.TRUE.equals(friend.stateOf(me, "user." + me.id + "-status").get("room_lock_state")));
        // The same state still names the room we are in.
        assertEquals(friend.room.id, friend.stateOf(me, "user." + me.id + "-status").get("in_room"));
    }

    @Test
    public void roomParticipantsPanelListsUsFirstThenTheOthers() {
        Store.User me = signIn(newUser("who"));
        Friend friend = new Friend(me, "ed");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);

        final View home = ((Fragment) tab(activity, 0)).getView();
        waitFor(5, () -> StandIn.texts(home).contains("Current room"));
        // Tapping the room name in the home list opens the participants panel.
        View name = find(home, R.id.textViewRoomName);
        name.performClick();
        waitFor(5, () -> activity.findViewById(R.id.panelRoomParticipants).getVisibility() == View.VISIBLE);
        List<String> shown = StandIn.texts(activity.findViewById(R.id.FragmentContainerRoomParticipants));
        // If my nickname were missing, indexOf would give -1 and fail the first check. If the
        // friend were missing, their -1 would fail the second, so the test also proves both are
        // listed. The text of the list goes in the message when it fails.
        assertTrue(shown.toString(), shown.indexOf(me.nickname) >= 0 && shown.indexOf(me.nickname) < shown.indexOf(friend.user.nickname));
    }

    @Test
    public void pausingInARoomShowsTheFloatingBubble() {
        Store.User me = signIn(newUser("bub"));
        Friend friend = new Friend(me, "fay");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);
        // the user lets the app draw over other apps in the system settings
        ShadowSettings.setCanDrawOverlays(true);

        controller.pause();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        boolean bubble = false;
        // The bubble is a window of its own, so all window views are scanned for a BubbleLayout.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            bubble |= window instanceof BubbleLayout;
        }
        assertTrue(bubble);
        controller.resume();
        // back in the app the bubble window goes away
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // and the room shows one grid, not one more for each resume
        assertEquals(1, all(((Fragment) page(activity)).getView(), VideoGridView.class).size());
    }

    @Test
    public void tileTapOpensTheProfileCardAndDoubleTapOnOwnTileFlipsTheCamera() {
        Store.User me = signIn(newUser("tap"));
        Friend friend = new Friend(me, "hy");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);
        final VideoGridView grid = find(((Fragment) page(activity)).getView(), VideoGridView.class);
        waitFor(5, () -> grid.getSubscribers().containsKey(friend.user.id));

        // A tap on the friend's tile opens the card with their profile.
        tap(activity, grid.getSubscribers().get(friend.user.id));
        waitFor(5, () -> ProfileCard.getInstance().isVisible());
        // The nickname in the card must be the friend's, showing that the card opened for the
        // tapped tile.
        assertEquals(friend.user.nickname, ((TextView) find(activity.getWindow().getDecorView(), R.id.tvNickname)).getText().toString());
        View own = PublisherManager.getInstance().initPublisher(activity).getView();
        // Two taps in a row, with no looper time moved between them, make the double tap on our
        // own tile.
        tap(activity, own);
        tap(activity, own);
        waitFor(5, () -> RoomManager.getInstance().getCameraFacing() == RoomModel.CameraPosition.BACK);
    }

    @Test
    public void swipingToTheNextPageJoinsTheNextRoomAndBackReturnsToTheCamera() {
        Store.User me = signIn(newUser("swipe"));
        Friend friend = new Friend(me, "ira");
        friend.startVideo();
        MainActivity activity = open();
        // The friend's room must be known with its session before a swipe can reach its page.
        waitFor(15, () -> joinable(friend));

        // the next room's page lies left of the current one
        swipe(activity, 1);
        // The swipe must join the room and start publishing there, as a tap on Join does.
        waitUntilIn(activity, friend);
        // a swipe is no tap: the tile the finger went down on opens no profile card
        assertFalse(ProfileCard.getInstance().isVisible());
        // Swiping back the other way is expected to leave the room and show the camera page again.
        swipe(activity, -1);
        waitFor(5, () -> page(activity) instanceof CameraPreviewFragment);
        assertFalse(ProfileCard.getInstance().isVisible());
    }

    @Test
    public void pullingDownFromTheButtonBarShowsTheHomeList() {
        signIn(newUser("pull"));
        MainActivity activity = open();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewPagerTabs);
        // The main screen opens on tab 1; the home list is tab 0, above it.
        assertEquals(1, tabs.getCurrentItem());

        // the finger goes down on the more button, which takes the touch, and moves down
        int[] at = new int[2];
        // The start point is 10 pixels in from the top left corner of the more button, in window
        // coordinates.
        activity.findViewById(R.id.imgMore).getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves goes a further height/15 down, so the last move ends 2/3 of
            // the window below the start. For a 1500 pixel window that is steps of 100 and an end
            // 1000 pixels lower, matching the ACTION_UP at height/1.5.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 10 + i * decor.getHeight() / 15f, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10 + decor.getHeight() / 1.5f, 0));
        // The pull must move the tab pager to the home list even though the touch began on the
        // button.
        waitFor(5, () -> tabs.getCurrentItem() == 0);
    }

    @Test
    public void aVideoFromSomeoneWeDoNotKnowGetsATileInTheRoom() throws Exception {
        Store.User me = signIn(newUser("who"));
        Friend friend = new Friend(me, "kai");
        friend.startVideo();
        MainActivity activity = open();
        joinFromHomeList(activity, friend);
        final VideoGridView grid = find(((Fragment) page(activity)).getView(), VideoGridView.class);
        waitFor(5, () -> grid.getSubscribers().containsKey(friend.user.id));

        // someone unknown to us turns on the camera in the friend's room
        Store.User stranger = newUser("lu");
        // With the stranger's own token, the room endpoint returns the OpenTok session id and a
        // token for this room.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.apiUrl + "/1/room/" + friend.room.id)
                .header("Authorization", "Bearer " + idToken(stranger)).build()).execute();
        JsonObject opentok = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("opentok");
        Session video = new Session(RuntimeEnvironment.getApplication(), ServerConfig.appId, opentok.get("session").getAsString());
        video.connect(opentok.get("token").getAsString());
        video.publish(new Publisher(RuntimeEnvironment.getApplication(), stranger.nickname));
        waitFor(10, () -> grid.getSubscribers().containsKey(stranger.id));
        // Disconnected here because this session, unlike a Friend's, is not ended in closeApp.
        video.disconnect();
    }

    @Test
    public void pageDotsCountTheRoomsMarkTheTabAndFollowARoomThatCloses() {
        Store.User me = signIn(newUser("dots"));
        Friend gus = new Friend(me, "gus");
        Friend hal = new Friend(me, "hal");
        gus.startVideo();
        MainActivity activity = open();
        ViewGroup dots = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        // Three dots: one for the camera page and one for each friend's room.
        waitFor(15, () -> dots.getChildCount() == 3);
        // While the camera page is current, its dot carries view_state 11.
        assertEquals(11, dots.getChildAt(0).getTag(R.string.view_state));

        joinFromHomeList(activity, gus);
        // Dot 0 belongs to the camera, so a room's dot sits one past its joinable index. Gus at
        // index 0 marks dot 1.
        int joined = RoomManager.getInstance().getJoinableRoomIds().indexOf(gus.room.id) + 1;
        assertEquals(11, dots.getChildAt(joined).getTag(R.string.view_state));
        // After joining, the 11 moves to the joined room's dot and the camera dot carries 12.
        assertEquals(12, dots.getChildAt(0).getTag(R.string.view_state));
        // Hal leaves his room, which should close it and remove one dot.
        hal.pubnub.unsubscribeAll();
        waitFor(15, () -> dots.getChildCount() == 2);
        // With two dots left, dot 1 is Gus's room and still carries 11, so the mark follows the
        // room and not its old position.
        assertEquals(11, dots.getChildAt(1).getTag(R.string.view_state));
        // the home list keeps the room that remains, as our current room
        List<String> rooms = new ArrayList<>();
        for (TextView name : all(((Fragment) tab(activity, 0)).getView(), TextView.class)) {
            // Each shown room name is joined with the label of its textJoin sibling, so the text
            // records both the room and how it is labelled.
            if (name.getId() == R.id.textViewRoomName && name.isShown()) rooms.add(name.getText() + " " + ((TextView) ((View) name.getParent()).findViewById(R.id.textJoin)).getText());
        }
        assertEquals(1, rooms.size());
        // The room left must show Gus's nickname and be labelled as the current room, not as one
        // to join.
        assertTrue(rooms.get(0), rooms.get(0).contains(gus.user.nickname) && rooms.get(0).endsWith("Current room"));
    }

    @Test
    public void tappedSaidHiNotificationEndsInTheFriendsRoom() throws Exception {
        Store.User me = signIn(newUser("push"));
        Friend friend = new Friend(me, "jo");
        friend.startVideo();
        Accounts.grantCameraAndMic();
        open();
        waitFor(15, () -> joinable(friend));
        // The app is closed, as when a push arrives with no screen open.
        controller.pause().stop().destroy();
        // The old room object is kept, so a newly made own room can be told apart from it later.
        RoomModel ownRoom = RoomManager.getInstance().getMyRoom();
        Application app = RuntimeEnvironment.getApplication();
        // A said-hi notification from the friend, as a push would post it.
        NotificationHelper.showNotification(app, "user_said_hi", friend.user.id, friend.user.nickname);

        // the tap opens the last screen of the notification's stack
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // the launch screen that the sign-out before this test started is not where the tap leads
        shadowOf(app).clearNextStartedActivities();
        // The splash screen handles the tapped intent and starts the next screen, which is built
        // from that intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, Accounts.nextStarted(splash, 10));
        MainActivity activity = controller.setup().get();
        // The tap must end in the friend's room, joined and publishing.
        waitUntilIn(activity, friend);
        // our own room, made anew on this start, has come back from the server meanwhile
        waitFor(10, () -> RoomManager.getInstance().getMyRoom() != ownRoom && RoomManager.getInstance().getMyRoom().hasSessionInfo());
        // The current room must still be the friend's after our own room has come back.
        assertEquals(friend.room.id, RoomManager.getInstance().getCurrentRoom().getRoomId());
        // The friend receives exactly one stream, ours.
        waitFor(5, () -> friend.received.size() == 1);
    }

    // ---- helpers

    /** Waits for the room in the home list, taps its Join and waits until we are connected in it. */
    private void joinFromHomeList(final MainActivity activity, final Friend friend) {
        // The room row is in tab 0, the home list, and is found there by the friend's nickname.
        final View home = ((Fragment) tab(activity, 0)).getView();
        // Both the row's text and the room's session are needed before Join can work.
        waitFor(15, () -> StandIn.texts(home).contains(friend.user.nickname) && joinable(friend));
        for (TextView join : all(home, TextView.class)) {
            // Every Join label whose parent row shows the friend's nickname is clicked. That
            // parent is the row that holds both.
            if (join.getText().toString().equals("Join") && StandIn.texts((View) join.getParent()).contains(friend.user.nickname)) join.performClick();
        }
        waitUntilIn(activity, friend);
    }

    /** The friend's room is known with its session, and counts as a friends' room. */
    private static boolean joinable(Friend friend) {
        RoomModel room = RoomManager.getInstance().getRoom(friend.room.id);
        // The room must have its session info and no users who are not friends, or the app would
        // not treat it as a friend's room.
        return room != null && room.hasSessionInfo() && !room.hasNonFriendUsers();
    }

    /** Waits until the friend's room is the page shown and the current room, and we publish in it. */
    private static void waitUntilIn(MainActivity activity, Friend friend) {
        // A non-empty publisher list on the current room's session means our own video is going
        // out there.
        waitFor(20, () -> page(activity) instanceof RoomFragment && RoomManager.getInstance().getCurrentRoom() != null
                && RoomManager.getInstance().getCurrentRoom().getRoomId().equals(friend.room.id)
                && !RoomManager.getInstance().getCurrentRoom().getSession().getPublishers().isEmpty());
    }

    /** A finger swipe across the main page to the right (1) or left (-1), through the window; then the room pager settles. */
    private static void swipe(MainActivity activity, int direction) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerRooms);
        View decor = activity.getWindow().getDecorView();
        // Direction 1 moves the finger from 10% to 80% of the width, -1 the other way. On a 1080
        // pixel wide window that is 108 to 864, in ten moves of about 75.6 pixels.
        float from = (direction > 0 ? 0.1f : 0.8f) * decor.getWidth();
        float to = (direction > 0 ? 0.8f : 0.1f) * decor.getWidth();
        // The swipe runs across the middle of the window's height.
        float y = decor.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        // no frames are drawn here, so the settling scroll is stepped by hand
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // computeScroll moves the pager one step of its settling scroll. It is called after
            // each 50 ms of looper time, 20 times in all.
            pager.computeScroll();
        }
        // Lets the page change that follows the settled scroll run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Opens the room menu from the more button and taps one of its entries. */
    private static void menu(MainActivity activity, int entry) {
        activity.findViewById(R.id.imgMore).performClick();
        // The menu needs looper time before it is shown; find only returns views that are shown.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        // The entry is looked up under the whole window, since the menu need not be inside the
        // activity's content.
        find(decor, entry).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A finger put down on the middle of the view and lifted; the room page hit-tests its buttons and tiles on it. */
    private static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up come at the same time and the same point, the view's centre in window
            // coordinates, so the page sees a tap and not a move.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0));
        }
    }

    /** Runs the main looper with its clock moving, for the app's delayed steps and timers. */
    private static void waitFor(int seconds, Callable<Boolean> condition) {
        // Before each check the looper's clock is moved 100 ms, so delayed steps and timers in the
        // app can run while the condition is polled.
        StandIn.idleUntil(seconds, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private static Object tab(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerTabs);
        // instantiateItem is asked for the item at the position, as the pager itself asks for it.
        return pager.getAdapter().instantiateItem(pager, position);
    }

    private MainActivity open() {
        // Built without an intent: the session that signIn stored is what the app starts from.
        controller = Robolectric.buildActivity(MainActivity.class);
        return controller.setup().get();
    }

    /** The page behind the home screen: the camera preview or the room joined. */
    private static Object page(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerBackground);
        // Position 1 of the background pager holds either the camera preview or the joined room's
        // page.
        return pager.getAdapter().instantiateItem(pager, 1);
    }

    public static Store.User newUser(String prefix) {
        // Six characters of a random UUID make the name unique, for example cam3f2a9c for prefix
        // cam, which gives the nickname Nick cam3f2a9c.
        String name = prefix + UUID.randomUUID().toString().substring(0, 6);
        Store.User user = StandInServer.getStore().createUser();
        user.username = name;
        user.email = name + "@example.com";
        user.password = "secret1";
        user.nickname = "Nick " + name;
        return user;
    }

    /** Signs in with the Auth0 stand-in and keeps the session where the app keeps it. */
    public static Store.User signIn(Store.User user) {
        Application app = RuntimeEnvironment.getApplication();
        // The ID token comes from a real Auth0 login against the server, so later API calls are
        // accepted.
        AuthApi.saveIdToken(app, idToken(user));
        AccountManager.getInstance().saveProfile(app, new UserModel(user.id, user.username, user.nickname));
        // Marking the tutorial shown keeps its panel from covering the screen.
        PreferenceHelper.setTutorialShown(app);
        return user;
    }


    private static View find(View root, int id) {
        // all walks the tree parent first, so the first shown view with the id in that order is
        // returned.
        for (View view : all(root, View.class)) {
            if (view.getId() == id && view.isShown()) return view;
        }
        throw new AssertionError("not shown: " + id);
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        // Fails the test instead of returning null when no view of the type exists.
        assertFalse(found.isEmpty());
        return found.get(0);
    }

    private static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included when it matches the type.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static String idToken(Store.User user) {
        try {
            return new AuthenticationAPIClient(new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain))
                    .login(user.email, user.password, "Username-Password-Authentication").execute().getIdToken();
        } catch (Exception e) {
            // Wrapped as unchecked so callers inside lambdas and field set-up need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A friend on another device: in its own room on PubNub (as its client announces it) and, once
     * started, publishing video in that room's OpenTok session (same session id, same process).
     */
    private class Friend {
        final Store.User user;
        final Store.Room room;
        final PubNub pubnub;
        /**
         * Streams that the friend's session currently receives. It fills and empties through the
         * callbacks set in startVideo.
         */
        final List<Stream> received = new ArrayList<>();
        /**
         * Null until startVideo runs; closeApp disconnects it only if set.
         */
        Session video;

        Friend(Store.User me, String name) {
            user = newUser(name);
            // Both directions are added, so the two users count as friends.
            StandInServer.getStore().addFriend(me.id, user.id);
            StandInServer.getStore().addFriend(user.id, me.id);
            room = StandInServer.getStore().roomOf(user.id);
            PNConfiguration config = new PNConfiguration();
            config.setPublishKey(ServerConfig.publishKey);
            config.setSubscribeKey(ServerConfig.subscribeKey);
            config.setOrigin(ServerConfig.pubnubOrigin);
            // Secure is turned off so the client connects to the configured origin without TLS.
            config.setSecure(false);
            // The uuid is the friend's user id, so the app reads presence on the friend's channels
            // as coming from that user.
            config.setUuid(user.id);
            pubnub = new PubNub(config);
            // Added before any call that can throw, so closeApp still destroys this client if the
            // set-up below fails.
            friends.add(this);
            Map<String, Object> state = new HashMap<>();
            state.put("in_room", room.id);
            state.put("display_name", user.nickname);
            try {
                // The state announces which room the friend is in and the name to show for it.
                // sync makes it in place before the subscribe.
                pubnub.setPresenceState().channels(Arrays.asList("user." + user.id + "-status")).state(state).sync();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Subscribes to the friend's own status channel and the room channel, which puts the
            // friend into the room's presence.
            pubnub.subscribe().channels(Arrays.asList("user." + user.id + "-status", "room." + room.id)).execute();
            // the friend is in its room before the app looks: its subscribe, sent in the background, has arrived
            StandIn.idleUntil(10, () -> pubnub.hereNow().channels(Arrays.asList("room." + room.id)).sync().getTotalOccupancy() > 0);
        }

        void startVideo() {
            try {
                // The room endpoint, called with the friend's own token, returns the OpenTok
                // session id and a token for joining it.
                Response response = new OkHttpClient().newCall(new Request.Builder()
                        .url(ServerConfig.apiUrl + "/1/room/" + room.id).header("Authorization", "Bearer " + idToken(user)).build()).execute();
                JsonObject opentok = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("opentok");
                video = new Session(RuntimeEnvironment.getApplication(), ServerConfig.appId, opentok.get("session").getAsString()) {
                    @Override
                    protected void onStreamReceived(Stream stream) {
                        // Added and removed as streams arrive and drop, so received.size() counts
                        // the videos the friend gets, ours included.
                        received.add(stream);
                    }

                    @Override
                    protected void onStreamDropped(Stream stream) {
                        received.remove(stream);
                    }
                };
                video.connect(opentok.get("token").getAsString());
                // Publishing makes the friend's video available to the app when it joins.
                video.publish(new Publisher(RuntimeEnvironment.getApplication(), user.nickname));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The presence state the server holds for a user on a channel, as this client reads it. */
        Map<String, Object> stateOf(Store.User other, String channel) {
            try {
                // Reads the state for the other user's uuid on the channel, as this client sees
                // it.
                JsonObject state = pubnub.getPresenceState().channels(Arrays.asList(channel)).uuid(other.id).sync()
                        .getStateByUUID().get(channel).getAsJsonObject();
                // Gson maps JSON true to Boolean and strings to String, which the callers' equals
                // checks rely on.
                return new Gson().fromJson(state, Map.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What the bus's subscribers threw: the bus only logs it and posts it as an event. */
    public static class Failures {
        private final List<SubscriberExceptionEvent> seen = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            // Every failure event is kept, from any subscriber; of filters them afterwards.
            seen.add(event);
        }

        List<Throwable> of(Object subscriber) {
            List<Throwable> thrown = new ArrayList<>();
            for (SubscriberExceptionEvent event : seen) {
                // The match is by identity, so only failures thrown by that exact subscriber
                // object count.
                if (event.causingSubscriber == subscriber) thrown.add(event.throwable);
            }
            return thrown;
        }
    }

    private static boolean isUnder(View view, View parent) {
        // The walk moves up through parents until the parent is no longer a View, such as the
        // window's root, and it counts the view itself.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }
}
