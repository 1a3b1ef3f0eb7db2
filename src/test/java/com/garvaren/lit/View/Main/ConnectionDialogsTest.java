/*
 * Drives MainActivity through a lost network and then a backend that stops answering, and checks
 * that a dialog with the matching text shows over the screen and later closes. The network loss is
 * made by clearing the shadow ConnectivityManager's active network and sending the connectivity
 * broadcast. The outage is switched on the server through backendDown. showing reads only the most
 * recent dialog, so each step waits on that dialog's text or its closing. The single test signs a
 * new account in, and leave tears the activity down and signs out after it.
 */
package com.garvaren.lit.View.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Accounts;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;


/** The main screen tells when the connection is gone and when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDialogsTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    private ActivityController<MainActivity> main;

    @After
    public void leave() {
        // The activity is taken through pause, stop and destroy first; its instance is then handed
        // to Home.signOut, so the app's own sign-out clears the account before the next test.
        main.pause().stop().destroy();
        Home.signOut(main.get());
    }

    /**
     * Posts the flag to the server's /stub/down endpoint with an empty body. Only the side effect
     * counts, so the response is closed unread.
     */
    private static void backendDown(boolean down) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.apiUrl + "/stub/down?on=" + down)
                .post(RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    /**
     * Only the latest dialog is looked at, so an older dialog still open behind it is not seen. A
     * null result means no dialog was shown yet.
     */
    private static boolean showing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && StandIn.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void lostConnectionAndServerDownAreShownOverTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        PreferenceHelper.setTutorialShown(app);
        main = Robolectric.buildActivity(MainActivity.class, Accounts.signIn(Accounts.create())).setup();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network is kept so it can be put back. Clearing it and broadcasting
        // CONNECTIVITY_ACTION is what lets the app notice that there is no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idleUntil(5, () -> showing("No internet connection"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idleUntil(5, () -> !ShadowDialog.getLatestDialog().isShowing());

        // the backend goes down while the user is away; coming back, the app hears 502 from its gateway
        main.pause();
        backendDown(true);
        try {
            main.resume();
            StandIn.idleUntil(10, () -> showing("The server is not answering"));
        } finally {
            // Kept in finally so the outage is lifted even when the wait above fails; otherwise
            // the server would keep failing for whatever runs next.
            backendDown(false);
        }
        // A second pause and resume makes the app reach the server again, now that it answers,
        // which is what closes the dialog.
        main.pause().resume();
        StandIn.idleUntil(10, () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
