/*
 * Checks when AppUpgradeHelper.upgradeIfNeeded renews the saved sign-in token, using a real login
 * against the StandIn server's Auth0 endpoint. Each test first signs in a fresh account. stored
 * then overwrites the refresh time, expiration time and version code before each upgradeIfNeeded
 * call. Renewal runs in the background, so the tests poll or wait before reading the saved times.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.View.Accounts;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When opening the app renews the stored sign-in token. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private long now;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void signedIn() throws Exception {
        String name = Accounts.create();
        // execute() runs the login synchronously, so the credentials are saved before now is
        // taken.
        AuthApi.saveCredentials(context, new AuthenticationAPIClient(new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain))
                .login(name, Accounts.PASSWORD, "Username-Password-Authentication").execute());
        now = TimeUtils.nowSeconds();
    }

    @Test
    public void tokenIsRenewedInItsRefreshWindowOrAfterAnUpdate() {
        // past the refresh time, expired less than 5 minutes ago
        stored(now - 100, now - 200, 32);
        // The refresh time has passed and the token expired 200 s ago, which is inside the 300 s
        // allowance, so a renewal is expected.
        AppUpgradeHelper.upgradeIfNeeded(context);
        // A refresh time well beyond now + 1000 shows that the background renewal has finished.
        StandIn.idleUntil(10, () -> AuthApi.getRefreshTime(context) > now + 1000);
        // the new token lives 36000 s and is due again after two thirds of that
        assertEquals(now + 36000, AuthApi.getExpirationTime(context), 5.0);
        // Two thirds of 36000 is 24000. The 5.0 delta absorbs the seconds between taking now and
        // the renewal.
        assertEquals(now + 24000, AuthApi.getRefreshTime(context), 5.0);

        // not yet due, but the stored version is older than this one
        stored(now + 500, now + 900, 31);
        // Version 31 is below the current 32, so renewal runs even though the refresh time is 500
        // s away. The version code is then saved as 32.
        AppUpgradeHelper.upgradeIfNeeded(context);
        StandIn.idleUntil(10, () -> AuthApi.getRefreshTime(context) > now + 1000);
        assertEquals(32, PreferenceHelper.getVersionCode(context));
    }

    @Test
    public void tokenIsKeptBeforeItsRefreshTimeAndLongAfterExpiry() throws Exception {
        // Not due yet and the same version, so this call must do nothing.
        stored(now + 500, now + 900, 32);
        AppUpgradeHelper.upgradeIfNeeded(context);
        // Expired 301 s ago, one second past the 300 s limit, so this token must be left alone.
        stored(now - 1000, now - 301, 32);
        AppUpgradeHelper.upgradeIfNeeded(context);

        // No condition can mark a request that should not happen, so the test sleeps and then
        // drains pending tasks once before checking.
        Thread.sleep(1000);
        StandIn.idleUntil(1, () -> true);
        // Had either call renewed, the values saved by the second stored call would have been
        // overwritten. Exact equality shows neither call renewed.
        assertEquals(now - 1000, AuthApi.getRefreshTime(context));
        assertTrue(AuthApi.getExpirationTime(context) < now);
    }

    private void stored(long refreshTime, long expirationTime, int versionCode) {
        AuthApi.saveRefreshTime(context, refreshTime);
        AuthApi.saveExpirationTime(context, expirationTime);
        PreferenceHelper.setVersionCode(context, versionCode);
    }
}
