/*
 * Wraps Auth0 authentication and user-management calls in static methods, and keeps the resulting
 * tokens and timing values in one private SharedPreferences file named by
 * R.string.auth0_preferences. Every network method builds a new Auth0 instance from
 * ServerConfig.secretKey and ServerConfig.auth0Domain, then starts an asynchronous request. The
 * result goes either to the caller's callback or to an inner callback that stores it. Credentials
 * are kept in four key groups (plain AUTH0_, USERNAME_, SMS_ and FACEBOOK_). Only the plain group,
 * read by getCredentials, supplies the id token for tokenInfo, delegation and metadata updates, so
 * saveCredentials or saveIdToken must have run before those. Successful profile updates replace
 * the cached profile in DataHandler.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.PasswordlessType;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.management.ManagementException;
import com.auth0.android.management.UsersAPIClient;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.auth0.android.result.UserProfile;
import com.garvaren.lit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthApi {

    /**
     * Registers a new user on the "Username-Password-Authentication" database connection, passing
     * nickName in the SDK's username position. Success or failure is reported only through
     * callback.
     */
    public static void signUp(String email, String password, String nickName, BaseCallback callback) {
        Logger.info("Auth0Helper", "doSignup");
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);

        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.signUp(email, password, nickName, "Username-Password-Authentication")
                .start(callback);
    }

    /**
     * Logs in with id and password against the same database connection. The callback receives the
     * Credentials, and this class stores them only if the caller passes them to one of the save
     * methods.
     */
    public static void logIn(String id, String password, BaseCallback callback) {
        Logger.info("Auth0Helper", "doLogin");

        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);

        client.login(id, password, "Username-Password-Authentication")
                .start(callback);
    }

    public static void initialize(Context context) {
    }

    /**
     * Starts a password reset for email on the database connection. Nothing is stored locally, and
     * the outcome goes to callback.
     */
    public static void resetPassword(String email, BaseCallback callback) {
        Logger.info("Auth0Helper", "resetPassword");

        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.resetPassword(email, "Username-Password-Authentication")
                .start(callback);
    }

    /**
     * First step of SMS login: asks Auth0 to send a one-time code (PasswordlessType.CODE) to
     * phoneNumber over the "sms" connection. verifySms must later be called with the same number
     * and that code.
     */
    public static void sendSmsVerification(String phoneNumber, BaseCallback callback) {
        Logger.info("Auth0Helper", "sendSMSVerification: " + phoneNumber);
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.passwordlessWithSMS(phoneNumber, PasswordlessType.CODE, "sms")
                .start(callback);
    }

    /**
     * Second step of SMS login: exchanges phoneNumber and the received passcode for credentials on
     * the "sms" connection. A wrong or expired code arrives as a failure in callback.
     */
    public static void verifySms(String phoneNumber, String passcode, BaseCallback callback) {
        Logger.info("Auth0Helper", "verifySMS: " + phoneNumber);
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.loginWithPhoneNumber(phoneNumber, passcode, "sms")
                .start(callback);
    }

    /**
     * Fetches the profile for the id token inside credentials. credentials must not be null, since
     * getIdToken() is called on it before any request starts.
     */
    public static void fetchUserInfo(Credentials credentials, BaseCallback callback) {
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.tokenInfo(credentials.getIdToken())
                .start(callback);
    }

    /*This is update user's profile by user's local account infomation*/
    public static void updateAuth0UserProfileNickname(final Context context, final String nickName) {

        // Two chained requests: first tokenInfo with the stored id token, then updateAuth0Nickname
        // only if that succeeds. If the first step fails it only logs, and the nickname is never
        // sent.
        System.out.println("Sign up Debug, Auth0Helper, updateAuth0UserProfileNickname: " + nickName);
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);

        client.tokenInfo(getCredentials(context).getIdToken())
                .start(new BaseCallback<UserProfile, AuthenticationException>() {
                    @Override
                    public void onSuccess(UserProfile payload) {
                        Logger.info("Auth0Helper", "onSuccess");
                        // The fetched profile is cached before the nickname update starts, so
                        // DataHandler holds a current profile even if the update later fails. The
                        // user id comes from AccountManager, not from the profile.
                        DataHandler.getInstance().setCredentials(context, payload);
                        updateAuth0Nickname(context, AccountManager.getInstance().loadUserId(context), nickName);
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        Logger.info("Auth0Helper", "onFailure");
                    }
                });
    }

    /*This is user userId to update user's profile*/
    public static void updateAuth0Nickname(final Context context, String userId, final String nickName) {

        System.out.println("Sign up Debug, Auth0Helper, updateAuth0Nickname: " + nickName);
        // updateMetadata writes this map into the user's user_metadata, so the nickname ends up as
        // the metadata key "nickname" rather than the profile's root nickname field.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("nickname", nickName);
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        // The request is authorised with the stored id token read by getCredentials, which is null
        // if no token was ever saved.
        UsersAPIClient client = new UsersAPIClient(auth0, getCredentials(context).getIdToken());
        client.updateMetadata(userId, attributes)
                .start(new BaseCallback<UserProfile, ManagementException>() {

                    @Override
                    public void onSuccess(final UserProfile payload) {
                        System.out.println("Sign up Debug, Auth0Helper, updateAuth0Nickname, onSuccess: " + payload.getUserMetadata().toString());
                        System.out.println("Sign up Debug, Auth0Helper, updateAuth0Nickname, onSuccess: " + payload.getId().toString());
                        // The cached profile in DataHandler is replaced only on success; a failed
                        // update leaves the old nickname in place with nothing logged.
                        DataHandler.getInstance().setCredentials(context, payload);
                    }

                    @Override
                    public void onFailure(ManagementException error) {
                    }

                });
    }

    /**
     * Swaps the stored id token for a fresh one through delegation. On failure only a log line is
     * written, and the stored token, expiry and refresh times stay as they were.
     */
    public static void refreshToken(final Context context) {
        Logger.info("Auth0Helper", "refreshToken");
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        client.delegationWithIdToken(getCredentials(context).getIdToken())
                .start(new BaseCallback<Delegation, AuthenticationException>() {
                    @Override
                    public void onFailure(final AuthenticationException error) {
                        Logger.info("Auth0Helper", "refresh token onFailure");
                    }

                    @Override
                    public void onSuccess(final Delegation payload) {
                        Logger.info("Auth0Helper", "refresh token onSuccess");
                        // Worked refresh time: for expiresIn = 36000 at now = 1000, 36000 ×
                        // 0.6666667 = 24000.0012, which the cast truncates to 24000. The refresh
                        // time is therefore 25000, earlier than the 37000 expiry.
                        saveIdToken(context, payload.getIdToken());
                        // payload.getExpiresIn() is treated as a lifetime in seconds and turned into an
                        // absolute time: a 36000 s lifetime at now = 1000 gives an expiry of
                        // 37000.
                        saveExpirationTime(context, payload.getExpiresIn() + TimeUtils.nowSeconds());
                        // next refresh after two thirds of the token lifetime
                        saveRefreshTime(context, (long)(payload.getExpiresIn() * 0.6666667F) + TimeUtils.nowSeconds());
                    }
                });
    }

    /**
     * Calls the users API link endpoint, linking the account behind idTokenCredential's id token
     * to the user userId. The client is authorised with adminCredential's id token, the result
     * goes to callback, and nothing is stored.
     */
    public static void patchUserMetadata(String userId, Credentials adminCredential, Credentials idTokenCredential, BaseCallback callback) {
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        UsersAPIClient client = new UsersAPIClient(auth0, adminCredential.getIdToken());
        client.link(userId, idTokenCredential.getIdToken())
                .start(callback);
    }

    /**
     * Rebuilds the whole "muted" list from the cached profile and sends it in full. userId is the
     * user being muted or unmuted, not the account being updated.
     */
    public static void setMutedUser(final Context context, String userId, boolean muted) {
        // Starts empty when there is no cached profile, no metadata or no "muted" key, so the
        // first mute sends a one-element list.
        ArrayList<String> blockedUsers = new ArrayList<>();
        if (DataHandler.getInstance().getCredentials() != null
                && DataHandler.getInstance().getCredentials().getUserMetadata() != null
                && DataHandler.getInstance().getCredentials().getUserMetadata().containsKey("muted")) {
            // The cast requires the cached value to be an ArrayList of strings; any other list
            // type throws ClassCastException here.
            blockedUsers = (ArrayList<String>) DataHandler.getInstance().getCredentials().getUserMetadata().get("muted");
        }
        // Example with cached ["a","b"]: muting "c" gives ["a","b","c"], and muting "a" again
        // leaves the list unchanged because of the contains check. Unmuting "x" removes nothing.
        // Each case still sends the list.
        if (muted) {
            if (!blockedUsers.contains(userId)) {
                blockedUsers.add(userId);
            }
        } else {
            blockedUsers.remove(userId);
        }
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("muted", blockedUsers);
        Auth0 auth0 = new Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        UsersAPIClient client = new UsersAPIClient(auth0, getCredentials(context).getIdToken());
        // The account written to is AccountManager's current user id. The returned profile
        // replaces the cache on success, and onFailure does nothing.
        client.updateMetadata(AccountManager.getInstance().getUserId(), attributes)
                .start(new BaseCallback<UserProfile, ManagementException>() {
                    @Override
                    public void onSuccess(final UserProfile payload) {
                        DataHandler.getInstance().setCredentials(context, payload);
                    }

                    @Override
                    public void onFailure(ManagementException error) {
                    }
                });
    }

    /**
     * Stores the four token fields under the AUTH0_ keys that getCredentials, and every method
     * reading the stored id token, rely on. apply() updates memory at once and writes to disk in
     * the background.
     */
    public static void saveCredentials(Context context, Credentials credentials) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        com.orhanobut.logger.Logger.d(credentials.getIdToken());
        prefs.edit()
                .putString("AUTH0_ID_TOKEN", credentials.getIdToken())
                .putString("AUTH0_REFRESH_TOKEN", credentials.getRefreshToken())
                .putString("AUTH0_ACCESS_TOKEN", credentials.getAccessToken())
                .putString("AUTH0_CREDENTIAL_TYPE", credentials.getType())
                .apply();
    }

    /**
     * Rebuilds Credentials from the AUTH0_ keys, and a missing key becomes a null field rather
     * than an error. The argument order (id, access, type, refresh) must match the Credentials
     * constructor, not the order of the save call.
     */
    public static Credentials getCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return new Credentials(
                prefs.getString("AUTH0_ID_TOKEN", null),
                prefs.getString("AUTH0_ACCESS_TOKEN", null),
                prefs.getString("AUTH0_CREDENTIAL_TYPE", null),
                prefs.getString("AUTH0_REFRESH_TOKEN", null)
        );
    }

    /**
     * Stores the same four fields under the USERNAME_ prefix, after first flagging the username
     * connection as connected through PreferenceHelper.
     */
    public static void saveUsernameCredentials(Context context, Credentials credentials) {
        PreferenceHelper.setUsernameConnected(context);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putString("USERNAME_AUTH0_ID_TOKEN", credentials.getIdToken())
                .putString("USERNAME_AUTH0_REFRESH_TOKEN", credentials.getRefreshToken())
                .putString("USERNAME_AUTH0_ACCESS_TOKEN", credentials.getAccessToken())
                .putString("USERNAME_AUTH0_CREDENTIAL_TYPE", credentials.getType())
                .apply();
    }

    /**
     * Reads the USERNAME_ group written by saveUsernameCredentials, with null for any key never
     * saved.
     */
    public static Credentials getUsernameCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return new Credentials(
                prefs.getString("USERNAME_AUTH0_ID_TOKEN", null),
                prefs.getString("USERNAME_AUTH0_ACCESS_TOKEN", null),
                prefs.getString("USERNAME_AUTH0_CREDENTIAL_TYPE", null),
                prefs.getString("USERNAME_AUTH0_REFRESH_TOKEN", null)
        );
    }

    /**
     * Keeps SMS login credentials under the SMS_ prefix so they do not overwrite the AUTH0_ group.
     */
    public static void saveSmsCredentials(Context context, Credentials credentials) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putString("SMS_AUTH0_ID_TOKEN", credentials.getIdToken())
                .putString("SMS_AUTH0_REFRESH_TOKEN", credentials.getRefreshToken())
                .putString("SMS_AUTH0_ACCESS_TOKEN", credentials.getAccessToken())
                .putString("SMS_AUTH0_CREDENTIAL_TYPE", credentials.getType())
                .apply();
    }

    /**
     * Reads the SMS_ group, giving null fields if saveSmsCredentials has not run.
     */
    public static Credentials getSmsCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return new Credentials(
                prefs.getString("SMS_AUTH0_ID_TOKEN", null),
                prefs.getString("SMS_AUTH0_ACCESS_TOKEN", null),
                prefs.getString("SMS_AUTH0_CREDENTIAL_TYPE", null),
                prefs.getString("SMS_AUTH0_REFRESH_TOKEN", null)
        );
    }

    /**
     * Keeps credentials under the FACEBOOK_ prefix, separate from the other groups.
     */
    public static void saveFacebookCredentials(Context context, Credentials credentials) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putString("FACEBOOK_AUTH0_ID_TOKEN", credentials.getIdToken())
                .putString("FACEBOOK_AUTH0_REFRESH_TOKEN", credentials.getRefreshToken())
                .putString("FACEBOOK_AUTH0_ACCESS_TOKEN", credentials.getAccessToken())
                .putString("FACEBOOK_AUTH0_CREDENTIAL_TYPE", credentials.getType())
                .apply();
    }

    /**
     * Reads the FACEBOOK_ group in the same field order as getCredentials.
     */
    public static Credentials getFacebookCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return new Credentials(
                prefs.getString("FACEBOOK_AUTH0_ID_TOKEN", null),
                prefs.getString("FACEBOOK_AUTH0_ACCESS_TOKEN", null),
                prefs.getString("FACEBOOK_AUTH0_CREDENTIAL_TYPE", null),
                prefs.getString("FACEBOOK_AUTH0_REFRESH_TOKEN", null)
        );
    }

    /**
     * Copies the value found at app metadata → "user" → "id_token" to the id_token key. The app
     * metadata must hold a map under "user"; otherwise the lookup or the cast fails before
     * anything is saved.
     */
    public static void saveUserProfile(Context context, UserProfile userProfile) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putString("id_token", (String) ((Map) userProfile.getAppMetadata().get("user")).get("id_token"))
                .apply();
    }

    /**
     * Returns the id_token key written by saveUserProfile or saveIdToken, or null if neither has
     * run.
     */
    public static String getIdToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return prefs.getString("id_token", null);
    }

    public static void saveIdToken(Context context, String idToken) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        // Overwrites the same key that saveCredentials writes, so getCredentials returns the
        // refreshed id token next to the older access and refresh tokens; getIdToken reads it too.
        prefs.edit()
                .putString("AUTH0_ID_TOKEN", idToken)
                .putString("id_token", idToken)
                .apply();
    }

    /**
     * Stores the absolute time, in TimeUtils.nowSeconds() units, for the next refresh.
     * refreshToken rewrites it on each successful refresh.
     */
    public static void saveRefreshTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("AUTH0_REFRESH_TIME", time)
                .apply();
    }

    /**
     * Stores the absolute expiry of the current id token, which refreshToken also sets.
     */
    public static void saveExpirationTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("AUTH0_EXPIRATION_TIME", time)
                .apply();
    }

    /**
     * Returns 0 when no refresh has ever succeeded, a value earlier than any current time.
     */
    public static long getRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return prefs.getLong("AUTH0_REFRESH_TIME", 0);
    }

    /**
     * Also 0 until the first successful refresh stores an expiry.
     */
    public static long getExpirationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.auth0_preferences), Context.MODE_PRIVATE);
        return prefs.getLong("AUTH0_EXPIRATION_TIME", 0);
    }
}
