package com.garvaren.lit.View.Main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.View.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Store;

/** Seeds people on the stand-in server and signs one of them in through the launch screen. */
public final class Home {

    /**
     * Appended after the clock part, so two users made in the same millisecond still differ.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static ActivityController<MainActivity> screen;

    private Home() {
    }

    /** A user with a password account; the nickname is the given name plus a unique number. */
    public static Store.User user(String name) {
        StandIn.start();
        // For example, "Me" at 1234567890123 ms with count 7 gives "Me" + 90123 + 7 = "Me901237".
        // The modulo keeps names short; only the counter keeps them unique within one JVM.
        String unique = name + (System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
        Store.User user = store().createUser();
        // All four fields are set under the store's lock, so code reading the user under that lock
        // sees them together.
        synchronized (store()) {
            // The username is lowercase, and the email is built from it.
            user.username = unique.toLowerCase();
            user.email = user.username + "@example.com";
            user.password = "secret1";
            user.nickname = unique;
        }
        return user;
    }

    public static Store store() {
        return standin.StandInServer.getStore();
    }

    /** Makes two users friends the way the server does: a request and its answer. */
    public static void befriend(Store.User a, Store.User b) {
        // Both directions are needed. One direction alone is a pending request, as HomeListTest
        // uses addFriend(asker, me).
        store().addFriend(a.id, b.id);
        store().addFriend(b.id, a.id);
    }

    /** Signs the user in on the launch screen and opens the main screen it routes to. */
    public static MainActivity signIn(Store.User user) {
        StandIn.forgetEarlierTestsServices();
        // With both permissions granted and the tutorial marked shown, the launch screen routes
        // straight to MainActivity with no permission step or panel.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PreferenceHelper.setTutorialShown(RuntimeEnvironment.getApplication());
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((EditText) launch.findViewById(R.id.editTextUsername)).setText(user.username);
        ((EditText) launch.findViewById(R.id.editTextPassword)).setText(user.password);
        launch.findViewById(R.id.linearLayoutLogin).performClick();
        // A one-element array, so the lambda can hand the started intent out.
        final Intent[] next = new Intent[1];
        StandIn.idleUntil(15, () -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
        // Kept in screen so signOut can destroy it.
        screen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return screen.get();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (the app's debounces,
     * delayed hints and frame layouts run on the clock), or fails after the given seconds.
     */
    public static void waitFor(int seconds, Callable<Boolean> condition) {
        // Computed in long so large second counts do not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each round moves the looper clock 100 ms. The sleep gives server threads real
                // time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the activity shows. */
    public static List<String> shown(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }

    /** The shown list row (a view with id background) holding the text, or null. */
    public static View row(View root, String text) {
        // Hidden subtrees are skipped whole, so rows of a filtered-out list are never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view is checked before its children, so the outermost matching row wins over any
        // nested one.
        if (root.getId() == R.id.background && StandIn.texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with the given id in the row that shows the text. */
    public static void tap(Activity activity, String text, int id) {
        tap(activity.getWindow().getDecorView(), text, id);
    }

    /** Taps the view with the given id in the row under root that shows the text. */
    public static void tap(View root, String text, int id) {
        View row = row(root, text);
        if (row == null) {
            // The message lists every text shown under root, to show what was there instead.
            throw new AssertionError("no row for " + text + " in " + StandIn.texts(root));
        }
        row.findViewById(id).performClick();
    }

    /** Closes the main screen, then the app's own sign-out, so that the next test starts from empty managers. */
    public static void signOut(Activity activity) {
        // screen is cleared after, so a second call does nothing here.
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        // Null when a test failed before signing in; the app's sign-out is then skipped.
        if (activity != null) {
            LogoutHelper.logout(activity, false);
        }
    }
}
