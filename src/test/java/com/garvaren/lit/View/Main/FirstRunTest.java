/*
 * Checks what a newly created account first meets on MainActivity: the tutorial panel, which stays
 * until Skip is tapped and is rebuilt from saved state after the activity is recreated, and then
 * the prompt to upload a profile photo. The first two tests build the activity from a sign-in
 * intent without marking the tutorial as shown. The third goes through Home.signIn, which marks
 * the tutorial shown and keeps its own controller. JUnit gives each test a new instance, so
 * controller is null in the third test, and leave closes only what this test opened before
 * Home.signOut closes the rest.
 */
package com.garvaren.lit.View.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.PreferenceHelper;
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

import java.util.Arrays;

/** What a new account sees first on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void leave() {
        // Null when the test signed in through Home.signIn, whose screen Home.signOut closes
        // instead.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Home.signOut(main);
    }

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void firstRunShowsTheTutorialUntilSkipped() throws Exception {
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        // Unlike the other tests, the tutorial is not marked shown here, so the panel is expected
        // to be visible on the first layout.
        controller = Robolectric.buildActivity(MainActivity.class, Accounts.signIn(Accounts.create())).setup();
        main = controller.get();
        View panel = main.findViewById(R.id.panelTutorial);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(StandIn.texts(panel).containsAll(Arrays.asList("Your friends, live", "Skip")));
        main.findViewById(R.id.textViewSkip).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Skipping also stores the preference, so the tutorial does not come back on the next
        // start.
        assertTrue(PreferenceHelper.isTutorialShown(main));
    }

    @Test
    public void tutorialPagesComeBackWhenTheScreenIsRestored() throws Exception {
        StandIn.forgetEarlierTestsServices();
        Accounts.grantCameraAndMic();
        Intent intent = Accounts.signIn(Accounts.create());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Bundle saved = new Bundle();
        // The state is saved before pause, as the platform does when a screen goes to the
        // background. The first activity is then destroyed so that only the restored one is left.
        first.saveInstanceState(saved).pause().stop().destroy();

        // as after the app was closed in the background: the pages are made from the saved state
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup(saved);
        main = controller.get();
        assertTrue(StandIn.texts(main.findViewById(R.id.panelTutorial)).contains("Your friends, live"));
    }

    @Test
    public void newAccountIsAskedForAProfilePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as sign-up leaves it
        PreferenceHelper.setProfilePictureShown(app, true);
        // With the storage permission already granted, the Upload tap is expected to start the
        // picker at once, as the assertion below checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Home.signIn(Home.user("New"));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The exact list also fixes the order and proves that the prompt shows nothing else.
        assertEquals(Arrays.asList("Upload a photo", "Later"), StandIn.texts(prompt.getWindow().getDecorView()));
        prompt.findViewById(R.id.textViewUpload).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        prompt.findViewById(R.id.textViewDismiss).performClick();
        assertFalse(prompt.isShowing());
        // Tapping Later clears the flag that sign-up set, so the prompt is not shown again.
        assertFalse(PreferenceHelper.isProfilePictureShown(main));
    }
}
