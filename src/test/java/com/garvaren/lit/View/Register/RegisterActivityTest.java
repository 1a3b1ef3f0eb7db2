/*
 * Robolectric tests of sign-up on RegisterActivity. One test reaches the screen from
 * LaunchActivity's sign-up link, fills nickname, username and password, and taps proceed. It then
 * waits for the title to change to the permission step and reads the new account back from the
 * StandInServer store. The other enters an empty nickname and checks that a toast appears, the
 * title stays on sign-up and no account exists.
 */
package com.garvaren.lit.View.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** Signing up with nickname, username and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void signUpCreatesAccountAndAsksForCamera() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.textViewRegularSignup).performClick();
        // Robolectric records the start request instead of running it, so this intent is passed to
        // buildActivity to open the screen as the link would.
        Intent next = shadowOf(launch).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // A new name each run keeps this login apart from accounts other tests left in the shared
        // store.
        String name = Accounts.newName();

        fill(register, "Ann Lee", name, Accounts.PASSWORD);
        register.findViewById(R.id.textViewProceed).performClick();

        // The title turning to the permission title marks sign-up as done, so the store is read
        // only after that.
        StandIn.idleUntil(10, () -> register.getString(R.string.permission_title).equals(title(register)));
        Store.User user = StandInServer.getStore().userByLogin(name);
        assertEquals(name + "@users.example", user.email);
        // The nickname is polled separately, since it may be set after the account exists.
        StandIn.idleUntil(10, () -> "Ann Lee".equals(user.nickname));
    }

    @Test
    public void emptyNicknameIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String name = Accounts.newName();

        fill(register, "", name, Accounts.PASSWORD);
        register.findViewById(R.id.textViewProceed).performClick();

        // Checked right after the click with no wait: the toast, an unchanged title and no stored
        // user.
        assertEquals(register.getString(R.string.error_nickname_short), ShadowToast.getTextOfLatestToast());
        assertEquals(register.getString(R.string.sign_up), title(register));
        assertNull(StandInServer.getStore().userByLogin(name));
    }

    private static void fill(RegisterActivity register, String nickname, String username, String password) {
        ((EditText) register.findViewById(R.id.editTextNickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) register.findViewById(R.id.editTextPassword)).setText(password);
    }

    /**
     * The title text tells which step the screen is on.
     */
    private static String title(RegisterActivity register) {
        return ((TextView) register.findViewById(R.id.textViewTitle)).getText().toString();
    }
}
