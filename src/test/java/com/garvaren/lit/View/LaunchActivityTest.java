/*
 * Tests LaunchActivity, the first screen, in three cases: signing in with a username and password,
 * refusing a short password on the device, and signing in through the linearLayoutFacebook button.
 * Accounts creates the account and drives the sign-in, and nextStarted waits for the activity that
 * the screen starts next. The tests then compare the signed-in id with the user held in the
 * server's Store.
 */
package com.garvaren.lit.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.View.Login.LoginActivity;
import com.garvaren.lit.View.Main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** Signing in on the first screen, with a username or with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void usernameSignInOpensPermissionPage() throws Exception {
        String name = Accounts.create();

        Intent next = Accounts.signIn(name);

        // A username sign-in leads to LoginActivity with is_logged_in set, which opens that page
        // on its camera and microphone step.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_logged_in", false));
        Store.User user = StandInServer.getStore().userByLogin(name);
        // A fresh LaunchActivity reads the id back, so the id must be saved beyond the activity
        // that signed in.
        assertEquals(user.id, AccountManager.getInstance().loadUserId(Robolectric.buildActivity(LaunchActivity.class).get()));
        assertEquals(user.id, DataHandler.getInstance().getCredentials().getId());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((EditText) launch.findViewById(R.id.editTextUsername)).setText("ann2024");
        ((EditText) launch.findViewById(R.id.editTextPassword)).setText("12345");

        // Five characters is too short, so the toast appears at once and no token is stored, which
        // means no sign-in answer was taken.
        launch.findViewById(R.id.linearLayoutLogin).performClick();

        assertEquals(launch.getString(R.string.error_password_short), ShadowToast.getTextOfLatestToast());
        assertNull(AuthApi.getCredentials(launch).getIdToken());
    }

    @Test
    public void facebookSignInOpensMainScreen() {
        // With both permissions already granted, the sign-in is expected to open MainActivity
        // directly.
        Accounts.grantCameraAndMic();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        launch.findViewById(R.id.linearLayoutFacebook).performClick();

        assertEquals(MainActivity.class.getName(), Accounts.nextStarted(launch, 10).getComponent().getClassName());
        Store.User user = StandInServer.getStore().user(AccountManager.getInstance().loadUserId(launch));
        assertNotNull(user.identity("facebook"));
        assertNotNull(AuthApi.getFacebookCredentials(launch).getIdToken());
    }
}
