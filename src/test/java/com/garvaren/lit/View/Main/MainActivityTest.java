/*
 * Checks the two ways a session ends on MainActivity: the server rejecting an expired ID token,
 * and the user logging out from the settings panel. Both tests sign a new account in through
 * Accounts and start the main screen from the intent it returns. They then expect LaunchActivity
 * as the next started activity and check that the saved token is gone. The server case sends the
 * app a hand-built token that has already expired. The logout case also checks that a file placed
 * in the app's API cache directory is deleted.
 */
package com.garvaren.lit.View.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.LaunchActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandInServer;

/** On the main screen the session ends, by the server or by the user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    /** The sign-in screen clears the task, which ends the main screen. */
    @After
    public void closeMainScreen() {
        // Null when a test failed before building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void expiredSessionReturnsToSignInScreen() throws Exception {
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        String name = Accounts.create();
        Intent main = Accounts.signIn(name);
        String userId = StandInServer.getStore().userByLogin(name).id;
        // The user id goes in as sub so the token names a real user, while exp is 1, one second
        // after the epoch, which any expiry check sees as long past.
        String payload = "{\"sub\":\"" + userId + "\",\"exp\":1}";
        // The payload is Base64 URL-safe without padding or line breaks, and the token ends with a
        // dot after it. A LaunchActivity that is built but not set up serves only as the context
        // for the save.
        AuthApi.saveIdToken(Robolectric.buildActivity(LaunchActivity.class).get(), "eyJhbGciOiJub25lIn0."
                + Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".");

        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class, main)).setup().get();

        // Given 15 seconds, since the expiry is noticed only after the main screen has talked to
        // the server.
        assertEquals(LaunchActivity.class.getName(), Accounts.nextStarted(activity, 15).getComponent().getClassName());
        assertNull(AuthApi.getIdToken(activity));
        // ApiUtils.loggedOut is a static flag, so it still reads true after the activity is gone.
        assertTrue(ApiUtils.loggedOut);
    }

    @Test
    public void logoutFromSettingsReturnsToSignInScreen() throws Exception {
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        Intent main = Accounts.signIn(Accounts.create());
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class, main)).setup().get();

        activity.findViewById(R.id.imgSetting).performClick();
        // The settings panel is built on the tap, so the logout row may not exist right away.
        StandIn.idleUntil(5, () -> activity.findViewById(R.id.relativeLayoutLogout) != null);
        // a reply cached for this account
        File cached = new File(activity.getDir("service_api_cache", Context.MODE_PRIVATE), "cached");
        // createNewFile returns true only if the file did not exist, so any leftover from an
        // earlier run fails the test here.
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.relativeLayoutLogout).performClick();

        assertEquals(LaunchActivity.class.getName(), Accounts.nextStarted(activity, 10).getComponent().getClassName());
        assertNull(AuthApi.getCredentials(activity).getIdToken());
        // The cache file must be removed by logout, so the next account cannot read it.
        assertFalse(cached.exists());
    }
}
