/*
 * Stand-in for Auth0's Lock-Facebook provider, com.auth0.android.facebook.FacebookAuthProvider
 * (not served; Facebook's sign-in cannot be reached here). The Facebook account of this device is
 * a token made once and kept in its own preferences; start() signs in with it, granting the
 * requested permissions, and exchanges it through the served Auth0 SDK (connection "facebook")
 * for the Credentials it hands to the callback.
 */
package com.auth0.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.result.Credentials;
import com.facebook.AccessToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;

public class FacebookAuthProvider {

    private static final String PREFERENCES = "facebook_account";
    private static final String TOKEN = "token";

    private final AuthenticationAPIClient auth0;
    private Collection<String> permissions = new ArrayList<>();
    private int requestCode = -1;

    public FacebookAuthProvider(AuthenticationAPIClient auth0) {
        this.auth0 = auth0;
    }

    public void setPermissions(Collection<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Unlike the real provider, no Facebook login screen opens and permissionRequestCode is
     * unused; the Auth0 exchange runs at once.
     */
    public void start(Activity activity, final AuthCallback callback, int permissionRequestCode, int requestCode) {
        this.requestCode = requestCode;
        AccessToken accessToken = new AccessToken(accountToken(activity), permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        auth0.loginWithOAuthAccessToken(accessToken.getToken(), "facebook")
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        callback.onSuccess(credentials);
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * The login finishes in start(), so a result only has to be recognised as this provider's.
     */
    public boolean authorize(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }

    public void clearSession() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String accountToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = String.valueOf(Math.abs(new SecureRandom().nextLong() % 1000000000000000L));
            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
