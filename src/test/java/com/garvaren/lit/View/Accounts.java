package com.garvaren.lit.View;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Accounts on the stand-in server for the sign-in tests, and the way through the sign-in screen. */
public final class Accounts {

    public static final String PASSWORD = "secret12";

    private Accounts() {
    }

    /** A username no earlier test took (letters and digits, at most 15). */
    public static String newName() {
        // The remainder stays below 10^14, which is under 36^9, so it has at most 9 base-36
        // digits; with the "t" that is 10 characters.
        return "t" + Long.toString(System.nanoTime() % 100000000000000L, 36);
    }

    /** Registers a username account on the stand-in Auth0, the way sign-up leaves one. */
    public static String create() throws Exception {
        String name = newName();
        // The account gets both the derived email and the bare name as username, so the sign-in
        // screen can log in with the name alone.
        new AuthenticationAPIClient(new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain))
                .createUser(name + "@users.example", PASSWORD, name, "Username-Password-Authentication").execute();
        return name;
    }

    public static void grantCameraAndMic() {
        // Granted on the application, so the grant holds for every activity started afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Types the name and password on the sign-in screen, taps "Log in" and returns where it leads. */
    public static Intent signIn(String name) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((EditText) launch.findViewById(R.id.editTextUsername)).setText(name);
        ((EditText) launch.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        launch.findViewById(R.id.linearLayoutLogin).performClick();
        // Waits up to 10 seconds for the login reply to open the next screen.
        Intent next = nextStarted(launch, 10);
        // the token refresh that runs beside the profile fetch has come back
        StandIn.idleUntil(10, () -> AuthApi.getRefreshTime(launch) > 0);
        return next;
    }

    /** The next screen the app opens, waiting for the server's replies. */
    public static Intent nextStarted(Activity activity, int seconds) {
        final Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes the intent off the queue, so the poll that finds
        // it must keep it; the array lets the lambda store it.
        StandIn.idleUntil(seconds, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
