/*
 * Each test builds SplashActivity under Robolectric and checks where it routes: the sign-in
 * screen, an upgrade prompt, a server-down dialog, the main screen, or a logout carried on into
 * MainActivity. The server is controlled by stopping or restarting StandInServer on the port read
 * from ServerConfig.apiUrl, so the app keeps calling the same address, and each such change is
 * undone in a finally. Routing is read from the next started intent through Accounts.nextStarted.
 */
package com.garvaren.lit.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.dialog.ServerDownDialog;
import com.garvaren.lit.event.AuthFailedEvent;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Opening the app and staying signed in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * One server is started for the class; single tests restart it on the same port.
     */
    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void firstOpenLeadsToSignInScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LaunchActivity.class.getName(), Accounts.nextStarted(splash, 10).getComponent().getClassName());
    }

    @Test
    public void outdatedAppIsAskedToUpgrade() throws Exception {
        int port = URI.create(ServerConfig.apiUrl).getPort();
        // Set before the restart on the same port, so the server that then answers runs with this
        // minimum version; it is cleared and the server restarted again in finally.
        System.setProperty("lit.minVersion", "99.0");
        StandInServer.start(port);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The upgrade view appears only once the server has answered, so the test waits for it
            // instead of looking once.
            StandIn.idleUntil(10, () -> splash.findViewById(R.id.textUpgrade) != null);

            splash.findViewById(R.id.textUpgrade).performClick();
            Intent market = shadowOf(splash).getNextStartedActivity();
            assertEquals("market://details?id=com.garvaren.lit", market.getDataString());
        } finally {
            System.clearProperty("lit.minVersion");
            StandInServer.start(port);
        }
    }

    @Test
    public void unreachableServerIsShownAndCheckedAgainOnReturn() throws Exception {
        int port = URI.create(ServerConfig.apiUrl).getPort();
        // With the server stopped the splash must show ServerDownDialog; the controller is
        // declared outside the try so it can be used after the restart in finally.
        StandInServer.stop();
        ActivityController<SplashActivity> controller;
        try {
            controller = Robolectric.buildActivity(SplashActivity.class).setup();
            StandIn.idleUntil(10, () -> ShadowDialog.getLatestDialog() instanceof ServerDownDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInServer.start(port);
        }

        // back in the app with the server up again, the splash moves on
        controller.pause().resume();
        assertNotNull(Accounts.nextStarted(controller.get(), 10));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInUserGoesStraightToMainScreen() throws Exception {
        // Signing in a created account leaves a stored session for the splash to find.
        Accounts.grantCameraAndMic();
        Accounts.signIn(Accounts.create());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), Accounts.nextStarted(splash, 10).getComponent().getClassName());
        // the stored token was accepted: the upgrade step that follows verification ran
        StandIn.idleUntil(10, () -> PreferenceHelper.getVersionCode(splash) == 32);
    }

    @Test
    public void refusedStoredTokenLogsOutOnMainScreen() throws Exception {
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        Intent main = Accounts.signIn(Accounts.create());
        // The stored token is overwritten with "refused", so the server's check of it fails after
        // the splash has routed on.
        AuthApi.saveIdToken(RuntimeEnvironment.getApplication(), "refused");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Accounts.nextStarted(splash, 10);
        // the refusal comes after the splash has routed on, before the main screen listens
        StandIn.idleUntil(10, () -> EventBus.getDefault().getStickyEvent(AuthFailedEvent.class) != null);
        // Started with the intent kept from signIn, MainActivity must pick up the sticky event,
        // start LaunchActivity and remove the event.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();

        assertEquals(LaunchActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(EventBus.getDefault().getStickyEvent(AuthFailedEvent.class));
        // The activity is torn down so it does not stay alive into later tests.
        controller.pause().stop().destroy();
    }
}
