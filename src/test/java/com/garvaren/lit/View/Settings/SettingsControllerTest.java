/*
 * Drives MainActivity's settings pages under Robolectric: each test signs in a new account, opens
 * settings through the home list's button and clicks rows by view id. It then checks toasts, the
 * fragment on show and the user record held in StandInServer's store. Every click idles the main
 * looper before and after, so fragment transactions and posted callbacks have run before the next
 * lookup. Server answers arrive asynchronously, so checks wait with StandIn.idleUntil instead of
 * asserting at once. The controller and activity fields are set by startMain and read by every
 * helper, so a sign-in helper must run before openSettings or click.
 */
package com.garvaren.lit.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Accounts;
import com.garvaren.lit.View.LaunchActivity;
import com.garvaren.lit.View.Main.Home;
import com.garvaren.lit.View.Main.MainActivity;
import com.instabug.library.InstabugActivity;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import standin.Store;

/**
 * The settings panel of MainActivity, reached from the home list's settings
 * button, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    /**
     * Set only by startMain; it stays null when a test fails before signing in, which is why
     * tearDown checks it.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> mainController;
    /**
     * The activity every helper searches; the rotation test reassigns it, so later lookups reach
     * the recreated instance.
     */
    private MainActivity main;
    /**
     * Starts as a fresh name from setUp and is replaced by the created account's login in
     * signInWithPassword; it also names the gallery file and is typed as the username in the
     * Facebook test.
     */
    private String name;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    /**
     * Before each test, clearing the started-activity queue keeps getNextStartedActivity from
     * returning an intent left by an earlier test; the tutorial flag and camera and microphone
     * grants are set before any activity starts.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.forgetEarlierTestsServices();
        // The app's own logout clears the singletons a previous test signed in.
        LogoutHelper.logout(app, false);
        shadowOf(app).clearNextStartedActivities();
        PreferenceHelper.setTutorialShown(app);
        Accounts.grantCameraAndMic();
        name = Accounts.newName();
    }

    /** The app leaves the foreground, as before the next user signs in. */
    @After
    public void tearDown() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    /**
     * The store's record is edited before sign-in, so the summary built after it must list the
     * nickname beside the login name; the assertion message prints every text found in the panel.
     */
    @Test
    public void openSettingsShowsAccountSummary() throws Exception {
        name = Accounts.create();
        // the display nickname the sign-up form sets once the account is made
        StandInServer.getStore().userByLogin(name).nickname = "Nick " + name;
        startMain(Accounts.signIn(name));
        openSettings();

        View panel = main.findViewById(R.id.panelSetting);
        assertTrue(StandIn.texts(panel).toString(), StandIn.texts(panel).containsAll(java.util.Arrays.asList(
                main.getString(R.string.settings), "Nick " + name, name, main.getString(R.string.settings_not_bind))));
    }

    /**
     * A Facebook-only account gains a username: a two-letter name such as "ab" is refused with a
     * toast, then a valid one is saved, and both identities must end up on the server record.
     */
    @Test
    public void createUsernameLinksPasswordLoginToFacebookAccount() {
        signInWithFacebook();
        openSettings();
        click(R.id.relativeLayoutUsername);
        EditText field = (EditText) main.findViewById(R.id.editTextUsername);

        field.setText("ab");
        click(R.id.textViewSave);
        assertEquals(main.getString(R.string.error_username_short), ShadowToast.getTextOfLatestToast());

        field.setText(name);
        click(R.id.textViewSave);
        // the page closes 350 ms after the link, on the looper's clock
        Home.waitFor(10, () -> current() instanceof SettingsMainFragment
                && ((TextView) main.findViewById(R.id.textViewUsername)).getText().toString().equals(name));
        // Looked up by the signed-in user's id, which startMain waited for.
        Store.User user = StandInServer.getStore().user(DataHandler.getInstance().getCurrentUser().getId());
        assertNotNull(user.identity("facebook"));
        assertNotNull(user.identity("Username-Password-Authentication"));
    }

    /**
     * A whitespace-only nickname is refused with the short-nickname toast; the valid one is
     * awaited both on the server record and back on the main settings page, whose nickname row
     * must then show it.
     */
    @Test
    public void changeNicknameSavesItOnTheServer() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutProfile);
        EditText field = (EditText) main.findViewById(R.id.editTextNickname);

        field.setText("  ");
        click(R.id.textViewSave);
        assertEquals(main.getString(R.string.error_nickname_short), ShadowToast.getTextOfLatestToast());

        field.setText("Nick " + name);
        click(R.id.textViewSave);
        final Store.User user = StandInServer.getStore().user(DataHandler.getInstance().getCurrentUser().getId());
        StandIn.idleUntil(10, () -> ("Nick " + name).equals(user.nickname) && current() instanceof SettingsMainFragment);
        assertEquals("Nick " + name, ((TextView) main.findViewById(R.id.textViewNickname)).getText().toString());
    }

    /**
     * Clearing FLAG_DEBUGGABLE with an AND of its complement leaves the other flags as they were;
     * the whole pick-and-upload flow then runs, and the test waits for the success toast and
     * checks for a picture on the server and no log entry holding the picture path.
     */
    @Test
    public void changeProfilePhotoUploadsPicture() throws Exception {
        // a release build
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        uploadPhoto();

        final Store.User user = StandInServer.getStore().user(DataHandler.getInstance().getCurrentUser().getId());
        StandIn.idleUntil(10, () -> main.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(user.picture);
        // the upload is not written to the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("/1/me/picture"));
        }
    }

    /**
     * The backend answers 502 throughout the upload; the test idles three seconds of wall-clock
     * time, inside the limit of 10 passed to idleUntil, then requires that the latest toast is not
     * the success message.
     */
    @Test
    public void photoTheServerTurnsDownIsNotReportedUploaded() throws Exception {
        backendDown(true);
        try {
            uploadPhoto();
            final long end = System.currentTimeMillis() + 3000;
            StandIn.idleUntil(10, () -> System.currentTimeMillis() > end);
            assertNotEquals(main.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so a failed assertion cannot leave the backend down for later
            // tests.
            backendDown(false);
        }
    }

    /** Signs in and picks a photo for the profile page; the app uploads it. */
    private void uploadPhoto() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutProfile);
        // the page asks for storage; once granted, the gallery opens
        click(R.id.imageViewProfile);
        // The first click opens no gallery: Robolectric records the permission request as a
        // started activity with this action, and granting it and replaying the result with the
        // requested code is what makes the pick intent follow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        // A real 40 by 40 PNG is written to the cache directory, so the path the gallery reports
        // points at a decodable file.
        File photo = new File(main.getCacheDir(), "gallery-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Registers Gallery under the authority "media", the one in the picked URI, so the app's
        // query on that URI reaches Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Set before the pick, since query reads this static field on every call.
        Gallery.path = photo.getAbsolutePath();
        pickFromGallery(picked);
    }

    /**
     * Sends a code to a new number, enters a wrong code and waits for the first digit box to turn
     * pink, then enters the right code and expects the verified page showing the number with +1
     * and an sms identity on the server.
     */
    @Test
    public void verifyPhoneNumberBySmsLinksIt() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutPhonenumber);
        EditText number = (EditText) main.findViewById(R.id.editTextPhoneNumber);

        number.setText("123");
        click(R.id.textViewSendSMS);
        // A three-digit number is refused locally with this toast.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());

        // A fresh number per run: nanoTime modulo 10000, padded to four digits, so a remainder of
        // 42 gives 2015550042.
        String phone = "201555" + String.format("%04d", (int) (System.nanoTime() % 10000));
        number.setText(phone);
        click(R.id.textViewSendSMS);
        StandIn.idleUntil(10, () -> main.getString(R.string.sms_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The store keys sent codes by the number with +1 in front, the form the app sends.
        String code = StandInServer.getStore().lastSmsCode("+1" + phone);

        EditText input = firstEditText((ViewGroup) main.findViewById(R.id.SMSVerificationView));
        // Any code other than the real one is wrong; choosing 1111 when the real code is 0000, and
        // 0000 otherwise, guarantees the two differ.
        input.setText(code.equals("0000") ? "1111" : "0000");
        // The first child of the first child of the verification view; its text colour is what
        // signals that the wrong code was rejected.
        final TextView digit = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.SMSVerificationView)).getChildAt(0)).getChildAt(0);
        StandIn.idleUntil(10, () -> digit.getCurrentTextColor() == main.getResources().getColor(R.color.pink));

        input.setText(code);
        StandIn.idleUntil(10, () -> current() instanceof SettingsPhoneVerifiedFragment);
        assertTrue(StandIn.texts(main.findViewById(R.id.panelSetting)).contains("+1" + phone));
        Store.User user = StandInServer.getStore().user(DataHandler.getInstance().getCurrentUser().getId());
        assertNotNull(user.identity("sms"));
    }

    /**
     * Points the auth domain at a local port that was bound and then released, so the send request
     * cannot connect, and waits for the failure toast.
     */
    @Test
    public void codeThatCannotBeSentIsReported() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutPhonenumber);
        ((EditText) main.findViewById(R.id.editTextPhoneNumber)).setText("2015550123");
        String auth0 = ServerConfig.auth0Domain;
        // Port 0 lets the system choose a free port; closing the socket at the end of the try
        // leaves nothing listening there.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            ServerConfig.auth0Domain = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            click(R.id.textViewSendSMS);
        } finally {
            // Restored in finally even if the click throws, so later tests reach the real domain.
            ServerConfig.auth0Domain = auth0;
        }
        StandIn.idleUntil(10, () -> "Sorry, the code could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the Facebook sign-in has stored the contacts flag, revokes user_friends with a
     * Graph DELETE, waits until Graph stops listing it, then expects checkFacebookPermission to
     * turn the stored flag off.
     */
    @Test
    public void friendListRevokedOnFacebookIsNoLongerReportedGranted() {
        signInWithFacebook();
        StandIn.idleUntil(10, () -> contactsPermission());
        // the user takes the permission back on Facebook
        new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me/permissions/user_friends", null,
                com.facebook.HttpMethod.DELETE, null).executeAsync();
        StandIn.idleUntil(5, () -> !grantedFriendList());
        FacebookManager.getInstance().checkFacebookPermission();
        StandIn.idleUntil(5, () -> !contactsPermission());
    }

    /**
     * The country one past the current position must survive a pause, stop, restart, start and
     * resume of the same activity; the same Spinner object is read afterwards.
     */
    @Test
    public void chosenCountryStaysWhenTheAppComesBack() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutPhonenumber);
        Spinner countries = (Spinner) main.findViewById(R.id.spinnerCountryCode);
        int chosen = countries.getSelectedItemPosition() + 1;
        countries.setSelection(chosen);
        // Idled so the selection has been handled before the lifecycle changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        mainController.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(chosen, countries.getSelectedItemPosition());
    }

    /**
     * Round 0 runs on the first activity, round 1 on the one recreate returns; in each round a
     * wrong code must show a loading dialog whose base context is the current activity, and that
     * dialog must close when the check ends.
     */
    @Test
    public void codeEnteredAfterRotationShowsItsLoadingDialogInTheNewActivity() throws Exception {
        signInWithPassword();
        String phone = "201556" + String.format("%04d", (int) (System.nanoTime() % 10000));
        // a wrong code on each side of a rotation; the settings are opened again after it
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // main is reassigned so click, current and the lookups below use the new activity.
                main = mainController.recreate().get();
            }
            openSettings();
            click(R.id.relativeLayoutPhonenumber);
            ((EditText) main.findViewById(R.id.editTextPhoneNumber)).setText(phone);
            // Reset so the wait below cannot be met by the sms_sent toast from the previous round.
            ShadowToast.reset();
            click(R.id.textViewSendSMS);
            StandIn.idleUntil(10, () -> main.getString(R.string.sms_sent).equals(ShadowToast.getTextOfLatestToast()));
            String code = StandInServer.getStore().lastSmsCode("+1" + phone);
            firstEditText((ViewGroup) main.findViewById(R.id.SMSVerificationView)).setText(code.equals("0000") ? "1111" : "0000");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The dialog's context wraps the activity, so its base context is compared instead of
            // the context itself.
            assertEquals(main, ((ContextWrapper) loading.getContext()).getBaseContext());
            StandIn.idleUntil(10, () -> !loading.isShowing());
        }
    }

    /**
     * Switching Facebook on must link the identity on the server and set the stored contacts flag;
     * the reopened page must show the link checked and locked, with the linked name, and the
     * friends switch must revoke and grant user_friends again on Graph.
     */
    @Test
    public void linkFacebookAndToggleFriendListPermission() throws Exception {
        signInWithPassword();
        openSettings();
        click(R.id.relativeLayoutSocialAccounts);

        ((Switch) main.findViewById(R.id.switchFacebook)).setChecked(true);
        final Store.User user = StandInServer.getStore().user(DataHandler.getInstance().getCurrentUser().getId());
        StandIn.idleUntil(10, () -> user.identity("facebook") != null
                && main.getSharedPreferences(main.getString(R.string.app_preferences), 0).getBoolean("facebook_permission_contacts", false));

        // Shown again, the page reflects the link
        main.onBackPressed();
        click(R.id.relativeLayoutSocialAccounts);
        Switch facebook = (Switch) main.findViewById(R.id.switchFacebook);
        Switch friends = (Switch) main.findViewById(R.id.switchFacebookFriend);
        assertTrue(facebook.isChecked());
        assertFalse(facebook.isEnabled());
        assertTrue(friends.isChecked());
        assertEquals(main.getString(R.string.link_facebook_name, user.identity("facebook").profileData.get("name")),
                ((TextView) main.findViewById(R.id.textViewFacebookDisplayName)).getText().toString());

        friends.setChecked(false);
        // Waits until Graph no longer lists user_friends, then reopens the page to check that the
        // switch is built unchecked.
        StandIn.idleUntil(5, () -> !grantedFriendList());
        main.onBackPressed();
        click(R.id.relativeLayoutSocialAccounts);
        friends = (Switch) main.findViewById(R.id.switchFacebookFriend);
        assertFalse(friends.isChecked());
        friends.setChecked(true);
        StandIn.idleUntil(10, () -> grantedFriendList());
    }

    /**
     * Each row is checked through the next started intent: the store link built from the package
     * name, the privacy policy URL from resources, and the bug report activity's class.
     */
    @Test
    public void rateAppPrivacyPolicyAndSupportOpenTheirScreens() throws Exception {
        signInWithPassword();
        openSettings();

        click(R.id.relativeLayoutRateUs);
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());
        click(R.id.relativeLayoutPrivacyPolicy);
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy_url)), shadowOf(main).getNextStartedActivity().getData());
        click(R.id.relativeLayoutBugReport);
        assertEquals(InstabugActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With checkActivities on, Robolectric throws when a started intent has no activity to handle
     * it, so with debug off the test passes only if the bug report click is handled and the main
     * settings page stays on show.
     */
    @Test
    public void supportWithoutAnEmailAppKeepsTheAppRunning() throws Exception {
        signInWithPassword();
        openSettings();
        // a release build on a device with no app for mailto links
        boolean debug = ServerConfig.isDebug;
        ServerConfig.isDebug = false;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            click(R.id.relativeLayoutBugReport);
        } finally {
            // Both settings are restored in finally so later tests run as before.
            ServerConfig.isDebug = debug;
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertTrue(current() instanceof SettingsMainFragment);
    }

    // ---- helpers

    /** A new password account, signed in on the launch screen. */
    private void signInWithPassword() throws Exception {
        // Accounts.create returns the login, which replaces the name chosen in setUp.
        name = Accounts.create();
        startMain(Accounts.signIn(name));
    }

    /** A new Facebook-only account, signed in with the launch screen's Facebook button. */
    private void signInWithFacebook() {
        // setup carries the launch screen through create, start and resume before its Facebook
        // button is clicked; nextStarted gives the intent it starts after sign-in.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.linearLayoutFacebook).performClick();
        startMain(Accounts.nextStarted(launch, 10));
    }

    /**
     * Requires the intent to target MainActivity, starts the activity from it, and returns only
     * once DataHandler holds a current user with an id, which tests use to find the server record.
     */
    private void startMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        StandIn.idleUntil(10, () -> DataHandler.getInstance().getCurrentUser() != null
                && DataHandler.getInstance().getCurrentUser().getId() != null);
    }

    /** The profile photo, then Gallery in the snackbar; the gallery answers with the picture. */
    private void pickFromGallery(Uri picture) {
        click(R.id.imageViewProfile);
        click(R.id.llGallery);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picked URI as the gallery's OK result; the idle lets the app handle the
        // result and run its query.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The home list's settings button. */
    private void openSettings() {
        click(R.id.imgSetting);
        // Waits until the fragment that current reads is the main settings page.
        StandIn.idleUntil(5, () -> current() instanceof SettingsMainFragment);
    }

    /**
     * Idles first so a page opened by the previous step is attached, searches the whole window,
     * fails with the view's resource name when it is missing, and idles again so the click's
     * posted work finishes before the caller checks.
     */
    private void click(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = main.getWindow().getDecorView().findViewById(id);
        assertNotNull(main.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The device's gallery: its one picture has the file path last set. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets it before each
         * pick.
         */
        static String path;

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{path});
            return row;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; insert, delete and update below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The fragment added under the tag "sTag", or null when there is none; tests compare its type
     * to tell which settings page is on show.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentByTag("sTag");
    }

    /**
     * Checks direct children only, in order, returning the first EditText or null; nested fields
     * are not found.
     */
    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        return null;
    }

    private boolean contactsPermission() {
        // The "facebook_permission_contacts" flag in the app's preferences file, false when
        // absent.
        return main.getSharedPreferences(main.getString(R.string.app_preferences), 0).getBoolean("facebook_permission_contacts", false);
    }

    /** The stand-in server's hook: the backend answers 502, or answers again. */
    private static void backendDown(boolean down) throws Exception {
        // The call is synchronous, so the backend's state has switched before the test goes on;
        // the response is closed to free the connection.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(ServerConfig.apiUrl + "/stub/down?on=" + down)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    /** What Facebook's Graph stand-in answers for the signed-in token. */
    private static boolean grantedFriendList() {
        // A lambda cannot assign a local, so slot 0 carries the answer and slot 1 marks that the
        // callback ran; the wait ends on slot 1 and slot 0 is returned.
        final boolean[] granted = new boolean[2];
        new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me/permissions", null,
                com.facebook.HttpMethod.GET, response -> {
                    // True when the response's JSON text mentions user_friends anywhere.
                    granted[0] = response.getJSONObject().toString().contains("user_friends");
                    granted[1] = true;
                }).executeAsync();
        StandIn.idleUntil(5, () -> granted[1]);
        return granted[0];
    }
}
