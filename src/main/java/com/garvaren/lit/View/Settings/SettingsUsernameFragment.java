/*
 * Lets a user create a username account and link it to their existing login. A valid username from
 * the save button starts a chain of asynchronous auth calls: sign-up, then saving the new
 * credentials and linking them to the primary account, then fetching the updated profile. After
 * that the profile is stored, the field is locked and the page is closed through the controller.
 * One loading dialog spans the whole chain. Each failure path hides it, and sign-up and profile
 * failures also show the error description. Callbacks may arrive off the main thread, so UI work
 * is posted through runOnUiThread.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.management.ManagementException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserIdentity;
import com.auth0.android.result.UserProfile;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Utility.ViewAnimations;
import com.garvaren.lit.Widget.LoadingDialog;

import java.util.List;

public class SettingsUsernameFragment extends Fragment {

    // BUTTERKNIFE VIEWS
    @BindView(R.id.editTextUsername) EditText mEditTextUsername;
    @BindView(R.id.textViewSave) TextView mTextViewSave;

    // DECLARATIONS
    private SettingsController listener;
    private LoadingDialog progressDialog;
    private Activity activity;

    // CALLBACKS
    BaseCallback signUpCallback = new BaseCallback<Credentials, AuthenticationException>() {
        // Sign-up success is the second step. The new account's credentials are saved so that
        // linkUsernameToPrimaryAccount can read them back through AuthApi.getUsernameCredentials.
        @Override
        public void onSuccess(Credentials credentials) {
            Logger.info("SettingsUsernameFragment", "mSignUpCallBack onSuccess");

            // Stops the chain once the page has left its activity, since saving and linking both
            // need it.
            if (getActivity() == null || !isAdded())
                return;

            // SAVE CREDENTIALS
            AuthApi.saveUsernameCredentials(getActivity(), credentials);

            // LINK USERNAME ACCOUNT
            linkUsernameToPrimaryAccount(getActivity());
        }

        // ON FAILURE
        @Override
        public void onFailure(final AuthenticationException error) {

            // LOGS
            Logger.info("SettingsUsernameFragment", "mSignUpCallBack onFailure: " + error.getStatusCode());
            Logger.info("SettingsUsernameFragment", "mSignUpCallBack onFailure: " + error.getCode());
            Logger.info("SettingsUsernameFragment", "mSignUpCallBack onFailure: " + error.getDescription());
            Logger.info("SettingsUsernameFragment", "mSignUpCallBack onFailure: " + error.getMessage());

            // The toast and the dialog need the activity, so a failure after detaching is only
            // logged.
            if (getActivity() == null)
                return;

            // The toast shows the auth error's description and the dialog is hidden, which leaves
            // the username field editable for another try.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            });
        }
    };
    /**
     * Final step of the chain; its success makes the page read-only and closes it.
     */
    BaseCallback profileCallback = new BaseCallback<UserProfile, AuthenticationException>() {
        @Override
        public void onSuccess(final UserProfile profile) {
            Logger.info("SettingsUsernameFragment", "mGetUserProfileCallBack, onSuccess: " + profile);

            if (getActivity() == null)
                return;

            // SUCCESS
            getActivity().runOnUiThread(new Runnable() {
                // Runs on the UI thread. It hides the dialog first, then stores the fetched
                // profile through DataHandler, locks the field and syncs providers before the
                // delayed close.
                @Override
                public void run() {

                    // HIDE LOADING SPINNER
                    hideProgress();

                    // SAVE PROFILE
                    DataHandler.getInstance().setCredentials(getActivity(), profile);

                    // UPDATE VIEWS
                    ViewAnimations.fadeOut(mTextViewSave, 300, 0);
                    // The username field is disabled and un-activated so it cannot be changed once
                    // linked.
                    mEditTextUsername.setEnabled(false);
                    mEditTextUsername.setActivated(false);

                    // SYNC PROVIDERS
                    AccountManager.getInstance().syncProviders();

                    // CLOSE USERNAME PAGE
                    new Handler().postDelayed(new Runnable() {
                        // The close is delayed by 350 ms. The Handler is created inside
                        // runOnUiThread's runnable, so it posts to the main thread's looper.
                        @Override
                        public void run() {
                            listener.closeUsername();
                        }
                    }, 350);
                }
            });
        }

        @Override
        public void onFailure(final AuthenticationException error) {
            Logger.info("SettingsUsernameFragment", "mGetUserProfileCallBack, onFailure");

            // A failed profile fetch comes after sign-up and linking have succeeded, yet the page
            // stays open and editable.
            if (getActivity() == null)
                return;

            // FAILURE
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // DISPLAY FAILURE MESSAGE
                    Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_LONG).show();

                    // HIDE LOADING SPINNER
                    hideProgress();
                }
            });
        }
    };

    public static SettingsUsernameFragment newInstance() {
        Logger.info("SettingsUsernameFragment", "newInstance");
        return new SettingsUsernameFragment();
    }

    public void setListener(SettingsController listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsUsernameFragment", "onCreate");
        // Retained so the controller, the dialog and both callbacks survive a rotation while the
        // views are rebound.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsUsernameFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings_username, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsUsernameFragment", "onResume");

        // The save handler is attached only after setListener, since success ends by calling
        // listener.closeUsername.
        if (listener != null) {
            mTextViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // VALIDATION
                    int errorCode = ValidationHelper.usernameError(mEditTextUsername.getText().toString());
                    if (errorCode == 30) {
                        Toast.makeText(getActivity(), getString(R.string.error_username_short), Toast.LENGTH_LONG).show();
                    } else if (errorCode == 31) {
                        Toast.makeText(getActivity(), getString(R.string.error_username_long), Toast.LENGTH_LONG).show();
                    } else if (errorCode == 32) {
                        Toast.makeText(getActivity(), getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
                    } else if (errorCode == 33) {
                        Toast.makeText(getActivity(), getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
                    } else {
                        // TRACK SAVE CLICK
                        ClickTracker.trackClick(getActivity());

                        // The text is read again rather than reused from validation; both reads
                        // happen in the same click, so they see the same value.
                        createAuth0UsernameAccount(mEditTextUsername.getText().toString());
                    }
                }
            });

            // FADE IN THE SAVE BUTTON
            ViewAnimations.fadeIn(mTextViewSave, 300, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsUsernameFragment", "onPause");

        // FADE OUT THE SAVE BUTTON
        ViewAnimations.fadeOut(mTextViewSave, 300, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsUsernameFragment", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the activity being left (a retained page outlives it on rotation),
        // so it goes with it and the next activity gets its own.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("SettingsUsernameFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * First step: shows the dialog, then signs up with an address formed from the Facebook user's
     * email plus a fixed suffix, a constant password and the chosen username. The result goes to
     * signUpCallback.
     */
    private void createAuth0UsernameAccount(String username) {
        Logger.info("SettingsUsernameFragment", "createAuth0UsernameAccount: " + username);
        showProgress();

        // SIGN UP USERNAME ACCOUNT
        AuthApi.signUp(FacebookManager.getInstance().getUserEmail() + "@users.sample.example", "PASSWORD_PLACEHOLDER", username, signUpCallback);
    }

    /**
     * Second step: patches the primary user, found by the stored user id, using both the primary
     * credentials and the new username credentials. On success it fetches the profile with the
     * primary credentials into profileCallback.
     */
    private void linkUsernameToPrimaryAccount(Activity activity) {
        Logger.info("SettingsUsernameFragment", "linkUsernameToPrimaryAccount");

        AuthApi.patchUserMetadata(AccountManager.getInstance().loadUserId(activity), AuthApi.getCredentials(getActivity()), AuthApi.getUsernameCredentials(getActivity()), new BaseCallback<List<UserIdentity>, ManagementException>() {

            // SUCCESS
            @Override
            public void onSuccess(List<UserIdentity> userIdentities) {
                // The returned identity list is not inspected; any success moves on to the fetch.
                Logger.info("SettingsUsernameFragment", "linkUsernameToPrimaryAccount onSuccess");

                // FETCH USERINFO
                AuthApi.fetchUserInfo(AuthApi.getCredentials(getActivity()), profileCallback);
            }

            // FAILURE
            @Override
            public void onFailure(ManagementException exception) {
                // A failed link only hides the dialog, with no message, and leaves the field
                // editable.
                Logger.info("SettingsUsernameFragment", "linkUsernameToPrimaryAccount onFailure");

                // HIDE PROGRESS
                hideProgress();
            }
        });
    }

    /**
     * Same lazily created dialog, reused within one activity, as the other settings pages, posted to
     * the UI thread.
     */
    private void showProgress() {
        // Returns early when detached, so the dialog is only built for an attached activity.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
        });
    }

    private void hideProgress() {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    try {
                        // An IllegalArgumentException from dismiss is swallowed, so hiding after
                        // the window has gone does not crash the chain.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {

                    }
                }
            }
        });
    }
}
