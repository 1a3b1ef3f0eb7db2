/*
 * Tests LoginActivity in two modes. One is the username and password form with its password-reset
 * link; the other, started with is_logged_in set, is the camera and microphone permission page.
 * Accounts supplies fresh accounts, the shared password and the permission grants, and
 * answerPermissionRequest acts as the system dialog by calling onRequestPermissionsResult
 * directly. Each test builds its own activity and waits for server answers with StandIn.idleUntil
 * or Accounts.nextStarted.
 */
package com.garvaren.lit.View.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.Main.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login page, password reset, and the camera and microphone page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void loginPageSignsInToMainScreen() throws Exception {
        String name = Accounts.create();
        // Granted beforehand, so after signing in the page goes straight to MainActivity.
        Accounts.grantCameraAndMic();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(name);
        ((EditText) login.findViewById(R.id.input_password)).setText(Accounts.PASSWORD);

        login.findViewById(R.id.tvNext).performClick();

        assertEquals(MainActivity.class.getName(), Accounts.nextStarted(login, 10).getComponent().getClassName());
        // The id saved on the device must be the server's id for that login.
        assertEquals(StandInServer.getStore().userByLogin(name).id, AccountManager.getInstance().loadUserId(login));
    }

    @Test
    public void leavingWhileSigningInDropsTheAnswer() throws Exception {
        String name = Accounts.create();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected instead of ending the run, so a crash caused by
        // the late answer can be asserted on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = controller.get();
            ((EditText) login.findViewById(R.id.input_username)).setText(name);
            ((EditText) login.findViewById(R.id.input_password)).setText(Accounts.PASSWORD);
            login.findViewById(R.id.tvNext).performClick();
            // Destroyed right after the tap, before the sign-in answer can arrive.
            controller.pause().stop().destroy();

            // the sign-in answer comes back to a page that is gone
            long end = System.currentTimeMillis() + 5000;
            // Waits until a crash is caught or five seconds of wall-clock time pass, whichever
            // comes first; the test passes only if no crash came.
            StandIn.idleUntil(10, () -> !crashes.isEmpty() || System.currentTimeMillis() > end);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restores the previous handler even when the test fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        String name = Accounts.create();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(name + "@users.example");

        // The username field holds an address, so a reset is requested and the server's answer is
        // awaited as a toast.
        login.findViewById(R.id.tvForgetPassword).performClick();

        StandIn.idleUntil(10, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please follow the instruction we just emailed you!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordNeedsAnEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("ann2024");

        // A value that is not an email address is refused on the spot, so the toast is checked
        // without waiting.
        login.findViewById(R.id.tvForgetPassword).performClick();

        assertEquals("Please enter a valid email for password reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingCameraAndMicContinuesToMainScreen() {
        // The is_logged_in extra opens the page on its permission step.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_logged_in", true)).setup().get();

        Button grant = (Button) login.findViewById(R.id.button_permission_grant);
        grant.performClick();
        // Granted in the shadow application before the answer is delivered, so the actual
        // permission state matches the results that are passed in.
        Accounts.grantCameraAndMic();
        answerPermissionRequest(login, PackageManager.PERMISSION_GRANTED);

        assertEquals(login.getString(R.string.done), grant.getText().toString());
        // 420 ms of main-looper time lets the delayed move to MainActivity happen after the button
        // reads done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(420));
        assertEquals(MainActivity.class.getName(), Accounts.nextStarted(login, 5).getComponent().getClassName());
    }

    @Test
    public void refusingCameraAndMicExplainsWhy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_logged_in", true)).setup().get();

        login.findViewById(R.id.button_permission_grant).performClick();
        // Nothing is granted here, so the page must explain with error_permission_description.
        answerPermissionRequest(login, PackageManager.PERMISSION_DENIED);

        assertEquals(login.getString(R.string.error_permission_description), ShadowToast.getTextOfLatestToast());
    }

    /** The system dialog's answer, for both permissions the page asked for. */
    private static void answerPermissionRequest(LoginActivity login, int result) {
        // The request made by the grant button, so the answer uses its own request code and
        // permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Removing it from the started-activity queue lets a later nextStarted return
        // MainActivity.
        shadowOf(login).getNextStartedActivity(); // the system's permission dialog
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, so both are granted or both are denied.
        java.util.Arrays.fill(results, result);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
