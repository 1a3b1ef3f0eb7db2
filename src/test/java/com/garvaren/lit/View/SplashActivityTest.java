package com.garvaren.lit.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvaren.lit.R;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.MainActivity;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Section A: opening the app and staying signed in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
        System.setProperty("lit.minVersion", "99.0");
        StandInServer.start(port);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
    public void signedInUserGoesStraightToMainScreen() throws Exception {
        Accounts.grantCameraAndMic();
        Accounts.signIn(Accounts.create());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), Accounts.nextStarted(splash, 10).getComponent().getClassName());
        // the stored token was accepted: the upgrade step that follows verification ran
        StandIn.idleUntil(10, () -> PreferenceHelper.getVersionCode(splash) == 32);
    }
}
