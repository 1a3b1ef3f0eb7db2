package com.garvaren.lit.View.Friend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.LogoutHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

/** Users seeded in the stand-in server, and a sign-in through the app's own AccountManager. */
public final class SignedIn {

    /**
     * Controllers for the activities launched in the current test; closeAll ends them and empties
     * the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private SignedIn() {
    }

    /** Starts and shows the activity; closeAll() ends it, so its event subscriptions end with the test. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Ends the started activities, waits for the saves they start in the background, then signs
     * out through the app, so the next test starts from a fresh session.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        started.clear();
        drainBackgroundTasks();
        LogoutHelper.logout(RuntimeEnvironment.getApplication(), false);
        // calls that the session left in flight answer 401 now that its token is gone; the
        // sign-out they post runs here rather than in the next test
        long settled = System.currentTimeMillis() + 1000;
        StandIn.idleUntil(2, () -> System.currentTimeMillis() > settled);
        // Tasks queued by the 401 sign-out are drained too.
        drainBackgroundTasks();
        StandIn.forgetEarlierTestsServices();
    }

    private static void drainBackgroundTasks() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // The executor runs tasks one at a time, so once the marker has run, every task queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            // If it has not run within 20 seconds, the wait fails with an IllegalStateException.
            marker.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store.User seedUser(String prefix) {
        Store.User user = StandInServer.getStore().createUser();
        // Six characters of a random UUID keep names apart across tests.
        String name = prefix + UUID.randomUUID().toString().substring(0, 6);
        user.username = name;
        user.email = name + "@example.com";
        user.password = "secret99";
        user.nickname = "Nick " + name;
        return user;
    }

    /** Signs the user in as the login screen does, and grants the permissions the splash screen asks for. */
    public static void signIn(final Store.User user) {
        // Services left by earlier tests are dropped before this session begins.
        StandIn.forgetEarlierTestsServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A plain activity is enough as the context for login.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loaded = new boolean[1];
        AccountManager.getInstance().login(user.username, user.password, activity, () -> loaded[0] = true, null);
        // Waits for both the load callback and a stored id token.
        StandIn.idleUntil(10, () -> loaded[0] && AuthApi.getIdToken(activity) != null);
    }

    /** Lets the main looper's clock run on, so delayed posts (page setup, snackbars) happen. */
    public static void idleFor(long millis) {
        // Runs in 50 ms steps, so the time rounds up: 120 ms runs 3 steps, 150 ms in all.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The first shown text view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        // A hidden view is skipped along with all of its children.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters, so styled text matches as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text as a user does: the click goes to the nearest view that takes clicks. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown in " + com.garvaren.lit.StandIn.texts(root));
        }
        // If no ancestor has a click listener, the topmost view reached gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The row (the ancestor with the given id) that shows the text. */
    public static View rowOf(View root, String text, int rowId) {
        View view = findText(root, text);
        // Returns null if the text is not shown or no ancestor has rowId.
        while (view != null && view.getId() != rowId) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
