package com.garvaren.lit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvaren.lit.Utility.ServerConfig;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in server once for the test JVM and waits on the main looper for its replies. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the server on the port the app is pointed at (the build picks a free one), once per sandbox. */
    public static synchronized void start() {
        // A set store is taken to mean the server already runs in this JVM, so later test classes
        // reuse it rather than starting it again.
        if (StandInServer.getStore() != null) {
            return;
        }
        try {
            // The port is read from the app's API URL so the app's own requests reach this server;
            // a URL with no port gives -1 here.
            StandInServer.start(URI.create(ServerConfig.apiUrl).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    public static void idleUntil(int seconds, Callable<Boolean> condition) {
        // Deadline in milliseconds; the 1000L keeps the product a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.call()) {
                // The deadline is checked only after the condition fails, so a condition that
                // already holds returns at once, even with 0 seconds.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Callbacks from network threads are posted to the main looper and run only when
                // it is idled; the sleep gives those threads time to post.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown unwrapped so a timeout reaches the caller as an assertion failure, which
            // StartApp catches to mean "no next screen".
            throw e;
        } catch (Exception e) {
            // Anything the condition itself throws is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not shown hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty text views are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth first, each parent's text before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * ApiUtils keeps its services, and with them the context of the test that first built them,
     * for the life of the JVM; in the app there is one context. Each test starts with none.
     */
    public static void forgetEarlierTestsServices() {
        try {
            for (String name : new String[] {"apiService", "plainApiService", "clientBuilder", "httpCache"}) {
                java.lang.reflect.Field field = com.garvaren.lit.Api.ApiUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            com.garvaren.lit.Api.ApiUtils.loggedOut = false;
            // EventBus's main-thread poster stays marked busy when a test ends with its message
            // unhandled, and then holds every later event posted from a network thread
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // EventBus.getDefault() then builds a new bus; subscribers registered on the old one
            // are not carried over.
            bus.set(null, null);
            // the snackbar queues would still wait on a snackbar of an earlier test's screen
            for (Class<?> queue : new Class<?>[] {com.garvaren.lit.Widget.PopupManager.class, com.garvaren.lit.Widget.DrawerManager.class, com.garvaren.lit.Widget.MidSnackbarManager.class}) {
                java.lang.reflect.Field field = queue.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // Fields are looked up by name, so a renamed field fails the test here.
            throw new IllegalStateException(e);
        }
    }
}
