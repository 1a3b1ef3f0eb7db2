/*
 * Runs a Facebook sign-in through Auth0 and, depending on the mode, signs the user in, links
 * Facebook to the account already signed in, or only re-checks the friends permission. login
 * stores the activity, mode, listener and dialog on the shared instance and starts the provider,
 * and the host activity must then pass its results to handleActivityResult. loginCallback saves
 * the credentials and branches on the mode; on success the PRIMARY and LINKING paths both end in
 * userCallback, which reports to the listener on the UI thread and then re-checks permissions. The
 * friends-permission flag is kept both in memory and in shared preferences under
 * "facebook_permission_contacts", and hasContactsPermission reads only the stored copy.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.management.ManagementException;
import com.garvaren.lit.App;
import com.garvaren.lit.R;
import com.garvaren.lit.Widget.LoadingDialog;
import com.garvaren.lit.event.FacebookChangedEvent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class FacebookManager {

    /**
     * Set by each login call and used by the callbacks for the UI thread, preferences and toasts;
     * until login runs it is null and every guarded step is skipped.
     */
    private Activity activity;
    /**
     * May be null when login is passed no dialog; showProgress then creates one on the UI thread.
     */
    private LoadingDialog progressDialog;
    private FacebookListener listener;
    /**
     * Read by both callbacks to pick their branch, so it must not change while a login is in
     * flight.
     */
    private LoginMode mode;
    /**
     * A new provider is built on every login; handleActivityResult and logout act on the most
     * recent one.
     */
    private com.auth0.android.facebook.FacebookAuthProvider facebookLogin;

    private String userId = "";
    private String userEmail = "";
    /**
     * In-memory copy of the user_friends grant, set by checkFacebookPermission and
     * revokeContactsPermission, each of which also writes it to preferences.
     */
    private boolean contactsPermissionGranted = false;
    /**
     * Both Graph permission requests are sent only while this is true.
     */
    private boolean loggedIn = false;

    private static FacebookManager instance;

    /**
     * PRIMARY makes Facebook the main sign-in, LINKING attaches Facebook to the current account,
     * and PERMISSION only refreshes the friends permission.
     */
    public enum LoginMode { PRIMARY, LINKING, PERMISSION }

    /**
     * Success methods are called from inside runOnUiThread; onError is called on whatever thread
     * delivered the failure.
     */
    public interface FacebookListener {
        void onPrimarySuccess();
        void onLinkSuccess();
        void onError();

    }

    //Singleton
    private FacebookManager() {
    }

    /**
     * Lazily created under the class lock; after reset nulls the instance, the next call builds a
     * new, empty manager.
     */
    public static synchronized FacebookManager getInstance() {
        if (instance == null){
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * Reads the stored flag straight into the field, so unlike setLoggedIn it posts no
     * FacebookChangedEvent.
     */
    public void restoreLoginState(Context context) {
        loggedIn = PreferenceHelper.isFacebookConnected(context);
    }

    /**
     * Only the two flags are cleared on this object; its other fields stay as they are, and a
     * later getInstance returns a fresh manager.
     */
    public void reset() {
        contactsPermissionGranted = false;
        loggedIn = false;
        instance = null;
    }

    /**
     * The progress dialog is shown before the provider starts; user_friends is requested here
     * because checkFacebookPermission later looks for that exact permission.
     */
    public void login(Activity activity, LoginMode mode, FacebookListener listener, LoadingDialog dialog) {
        this.activity = activity;
        this.mode = mode;
        progressDialog = dialog;
        this.listener = listener;
        showProgress();
        com.auth0.android.Auth0 account = new com.auth0.android.Auth0(ServerConfig.secretKey, ServerConfig.auth0Domain);
        com.auth0.android.authentication.AuthenticationAPIClient authClient = new com.auth0.android.authentication.AuthenticationAPIClient(account);
        facebookLogin = new com.auth0.android.facebook.FacebookAuthProvider(authClient);
        facebookLogin.setPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        facebookLogin.start(activity, loginCallback, 100, 101);
    }

    /**
     * Returns whether the provider consumed the result; login must have run first, since
     * facebookLogin is assigned only there.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return facebookLogin.authorize(requestCode, resultCode, data);
    }

    /**
     * Receives the provider's outcome; each failure hides progress and calls listener.onError, and
     * success saves credentials before branching on the mode.
     */
    private com.auth0.android.provider.AuthCallback loginCallback = new com.auth0.android.provider.AuthCallback() {

        @Override
        public void onFailure(AuthenticationException error) {
            showToast(error.getDescription());
            hideProgress();
            System.out.println("Facebook Debug, mFacebookCallBack, onFailure: " + error.getDescription());
            System.out.println("Facebook Debug, mFacebookCallBack, onFailure: " + error.getCode());
            System.out.println("Facebook Debug, mFacebookCallBack, onFailure: " + error.getMessage());
            System.out.println("Facebook Debug, mFacebookCallBack, onFailure: " + error.toString());

            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onFailure(android.app.Dialog dialog) {
            hideProgress();
            dialog.show();

            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onSuccess(com.auth0.android.result.Credentials credentials) {
            // With no activity nothing happens at all, including no listener call and no progress
            // change.
            if (activity != null) {
                // The preference, the logged-in flag and the Facebook credentials are stored in
                // every mode before the branch.
                PreferenceHelper.setFacebookConnected(activity);
                // Goes through setLoggedIn so that a FacebookChangedEvent is posted to listeners.
                getInstance().setLoggedIn(true);
                IntercomHelper.settingsLinkFacebook();

                AuthApi.saveFacebookCredentials(activity, credentials);

                // Progress stays visible here; userCallback hides it once linking and the profile
                // fetch finish.
                if (mode == LoginMode.LINKING) {
                    linkAccount(activity);
                } else if (mode == LoginMode.PRIMARY) {
                    PreferenceHelper.setProfilePictureShown(activity, false);
                    // The Facebook credentials also become the main credentials, and the profile
                    // fetch reads them back through getCredentials.
                    AuthApi.saveCredentials(activity, credentials);

                    AuthApi.fetchUserInfo(AuthApi.getCredentials(activity), userCallback);
                    AuthApi.refreshToken(activity);
                } else if (mode == LoginMode.PERMISSION) {
                    // No profile fetch happens in this mode, so progress is hidden here and the
                    // permission check runs directly.
                    hideProgress();
                    checkFacebookPermission();
                }
            }
        }
    };

    /**
     * Shared by the PRIMARY and LINKING paths; all success handling is posted through
     * runOnUiThread.
     */
    private com.auth0.android.callback.BaseCallback<com.auth0.android.result.UserProfile, AuthenticationException> userCallback = new com.auth0.android.callback.BaseCallback<com.auth0.android.result.UserProfile, AuthenticationException>() {

        @Override
        public void onSuccess(final com.auth0.android.result.UserProfile profile) {
            Logger.info("FacebookManager", "onSuccess: " + profile);

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The profile is handed to DataHandler in both modes before the
                        // mode-specific steps.
                        DataHandler.getInstance().setCredentials(activity, profile);

                        if (mode == LoginMode.LINKING) {
                            // In LINKING mode the event goes out before the listener is told, and
                            // suggested friends are reloaded afterwards.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new FacebookChangedEvent());
                            if (listener != null) {
                                listener.onLinkSuccess();
                            }
                            FriendManager.getInstance().loadSuggestedFriends(false, true);
                        } else if (mode == LoginMode.PRIMARY) {
                            AuthApi.saveUserProfile(activity, profile);
                            ClickTracker.trackLogin(activity);
                            if (listener != null) {
                                listener.onPrimarySuccess();
                            }
                        }
                        // Runs in both modes; loggedIn was set true in loginCallback, so the Graph
                        // request is sent.
                        checkFacebookPermission();
                    }
                });
            }
        }

        @Override
        public void onFailure(AuthenticationException error) {
            Logger.info("FacebookManager", "onFailure");
            System.out.println("Facebook Debug, mRetrieveUserCallBack, onFailure: " + error.getDescription());
            System.out.println("Facebook Debug, mRetrieveUserCallBack, onFailure: " + error.getCode());
            System.out.println("Facebook Debug, mRetrieveUserCallBack, onFailure: " + error.getMessage());
            System.out.println("Facebook Debug, mRetrieveUserCallBack, onFailure: " + error.toString());
            System.out.println("Facebook Debug, mRetrieveUserCallBack, onFailure: " + error.getStatusCode());

            showToast(error.getDescription());
            hideProgress();

            if (listener != null) {
                listener.onError();
            }
        }
    };

    /**
     * Patches the stored user id with both the main and the Facebook credentials; on success the
     * profile is fetched again through userCallback, which ends with onLinkSuccess.
     */
    private void linkAccount(final Activity activity) {
        AuthApi.patchUserMetadata(AccountManager.getInstance().loadUserId(activity), AuthApi.getCredentials(activity), AuthApi.getFacebookCredentials(activity),
                new com.auth0.android.callback.BaseCallback<List<com.auth0.android.result.UserIdentity>, ManagementException>() {
                    @Override
                    public void onSuccess(List<com.auth0.android.result.UserIdentity> payload) {
                        Logger.info("FacebookManager", "linkAccount onFacebookAuth0CreatePrimaryAccountSuccess");
                        AuthApi.fetchUserInfo(AuthApi.getCredentials(activity), userCallback);
                    }

                    @Override
                    public void onFailure(ManagementException error) {
                        Logger.info("FacebookManager", "linkAccount onFailure");
                        showToast(error.getDescription());
                        hideProgress();

                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Sends an async GET to /me/permissions with the current access token; the flag becomes true
     * only if some entry has permission "user_friends" and status "granted". Example: [{email,
     * granted}, {user_friends, declined}] gives false. Nothing is sent while loggedIn is false.
     */
    public void checkFacebookPermission() {
        System.out.println("Facebook Permission Debug, checkFacebookPermission, 0");

        if (loggedIn) {
            System.out.println("Facebook Permission Debug, checkFacebookPermission, 1");

            com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me/permissions", null, com.facebook.HttpMethod.GET, new com.facebook.GraphRequest.Callback() {
                @Override
                public void onCompleted(com.facebook.GraphResponse response) {
                    System.out.println("Facebook Permission Debug, checkFacebookPermission, onComplete: " + response.toString());

                    // If the body is missing or malformed, the exception skips the assignment, so
                    // the flag keeps its earlier value.
                    try {
                        boolean granted = false;
                        for (int i = 0; i < response.getJSONObject().getJSONArray("data").length(); i++) {
                            if (response.getJSONObject().getJSONArray("data").getJSONObject(i).getString("permission").equals("user_friends") && response.getJSONObject().getJSONArray("data").getJSONObject(i).getString("status").equals("granted")) {
                                granted = true;
                            }
                        }
                        // A permission revoked or declined on Facebook clears the flag.
                        contactsPermissionGranted = granted;
                    } catch (JSONException | NullPointerException e) {
                    }

                    // Written whether or not parsing succeeded, so the preference matches the
                    // in-memory flag after each response that has an activity.
                    if (activity != null) {
                        activity.getSharedPreferences(activity.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit().putBoolean("facebook_permission_contacts", contactsPermissionGranted).apply();
                    }
                }
            });

            request.executeAsync();
        }
    }

    /**
     * Deletes the user_friends grant on Facebook; once deleted, clears the in-memory flag and the
     * stored preference. Then posts FacebookChangedEvent.
     */
    public void revokeContactsPermission() {
        // When the response has no JSON body, the flag and preference keep their old values, yet
        // the event is still posted. The application context is used because activity may still be
        // null.
        if (loggedIn) {
            com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me/permissions/user_friends", null, com.facebook.HttpMethod.DELETE, new com.facebook.GraphRequest.Callback() {
                @Override
                public void onCompleted(com.facebook.GraphResponse response) {
                    if (response.getJSONObject() != null) {
                        contactsPermissionGranted = false;
                        App.getAppContext().getSharedPreferences(App.getAppContext().getString(R.string.app_preferences), Context.MODE_PRIVATE).edit().putBoolean("facebook_permission_contacts", false).apply();
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FacebookChangedEvent());
                }
            });

            request.executeAsync();
        }
    }

    /**
     * No toast is shown when there is no activity.
     */
    private void showToast(final String string) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Creating the dialog inside the UI-thread runnable lets login be given a null dialog.
     */
    private void showProgress() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(activity);
                    }
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Does nothing when there is no activity or no dialog yet.
     */
    private void hideProgress() {
        if (activity != null && progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * False until restoreLoginState or setLoggedIn sets it.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Every change posts a FacebookChangedEvent, even when the value stays the same.
     */
    public void setLoggedIn(boolean value) {
        loggedIn = value;
        org.greenrobot.eventbus.EventBus.getDefault().post(new FacebookChangedEvent());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String string) {
        userId = string;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String string) {
        userEmail = string;
    }

    /**
     * Reads the stored preference rather than the field, defaulting to false when nothing was
     * written.
     */
    public boolean hasContactsPermission(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).getBoolean("facebook_permission_contacts", false);
    }

    /**
     * Only the provider session is cleared; loggedIn and the preferences are left untouched.
     */
    public void logout() {
        if (facebookLogin != null) {
            facebookLogin.clearSession();
        }
    }
}
