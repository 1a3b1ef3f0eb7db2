/*
 * Collects a username and password and signs in through `AuthApi` in two asynchronous steps. On
 * Next, it shows a loading dialog, disables the button and calls `logIn`. On success it saves the
 * credentials, refreshes the token and fetches the profile with the saved credentials. A fetched
 * profile is stored in `DataHandler` and `AuthApi`, then `LoginActivity.onLoginComplete` takes
 * over. A failure at either step shows the error description and re-enables Next. The
 * forgot-password link sends a reset for the username when it is a valid email. Callbacks arrive
 * off the UI thread, switch to it, and drop the result if the fragment has lost its activity.
 */
package com.garvaren.lit.View.Login;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.UserProfile;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Analytics;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Widget.LoadingDialog;

/**
 * Login page: collects username and password, signs in through AuthApi, fetches the profile,
 * then hands control back to LoginActivity.
 */
public class LoginFragment extends Fragment implements View.OnClickListener{

    /**
     * Two states are used independently: activated shows whether both fields are filled, and
     * enabled is turned off while a sign-in request is pending.
     */
    private TextView nextButton;
    private TextView forgotPasswordLink;
    private TextInputLayout usernameLayout;
    private EditText usernameInput;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    /**
     * Created on the first `showProgress` and reused afterwards; null until then.
     */
    private LoadingDialog loadingDialog;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // UI elements
        nextButton = (TextView) view.findViewById(R.id.tvNext);
        forgotPasswordLink = (TextView) view.findViewById(R.id.tvForgetPassword);
        usernameLayout = (TextInputLayout) view.findViewById(R.id.input_layout_username);
        usernameInput = (EditText) view.findViewById(R.id.input_username);
        // Each field gets its own watcher that holds the field, so `afterTextChanged` can tell
        // which one changed.
        usernameInput.addTextChangedListener(new ValidationWatcher(usernameInput));
        passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        passwordInput = (EditText) view.findViewById(R.id.input_password);
        passwordInput.addTextChangedListener(new ValidationWatcher(passwordInput));

        // UI properties and event listener
        nextButton.setOnClickListener(this);
        // Starts not activated because both fields are empty when the view is created.
        nextButton.setActivated(false);
        forgotPasswordLink.setOnClickListener(this);

        // A field is reported to `ClickTracker` only when it loses focus, not when it gains it.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    ClickTracker.trackView(getActivity(), v);}
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) ClickTracker.trackView(getActivity(), v);
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNext:
                // The activated look is only visual, so the click checks the input again; empty
                // fields do nothing. The button is disabled after the request starts so a second
                // tap cannot send another one. Either failure callback or the profile success
                // re-enables it.
                if (isInputValid()) {
                    login();
                    nextButton.setEnabled(false);
                }
                break;
            case R.id.tvForgetPassword:
                // The username field doubles as the reset email. An invalid address gets a toast
                // and no request is sent.
                if(ValidationHelper.isValidEmail(usernameInput.getText().toString())) {
                    AuthApi.resetPassword(usernameInput.getText().toString(), resetPasswordCallback);
                } else {
                    Toast.makeText(getActivity(), "Please enter a valid email for password reset", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Checks if all input fields are filled in
     * @return validation result
     */
    private boolean isInputValid() {
        // Only checks that both fields are non-empty; whitespace counts. For example, username " "
        // and password "x" give true.
        return  usernameInput.getText().toString().length() > 0 && passwordInput.getText().toString().length() > 0;
    }

    /**
     * Auth0 login
     */
    private void login() {
        showProgress();
        AuthApi.logIn(usernameInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
    }

    private void showProgress() {
        // Needs the activity as context, so it is built on first use rather than in a field
        // initializer.
        if(loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void hideProgress() {
        // Does nothing if the dialog was never shown.
        if(loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Auth0 callback for log in
     */
    com.auth0.android.callback.BaseCallback loginCallback = new com.auth0.android.callback.BaseCallback<com.auth0.android.result.Credentials, AuthenticationException>() {
        // First step: the sign-in succeeded and `result` holds the new credentials.
        @Override
        public void onSuccess(final com.auth0.android.result.Credentials result) {
            Logger.info("Fabric", "Login onSuccess");
            // The user may have left the screen while the request was pending; the result is
            // then dropped, here and in each callback below, before and after the switch to the
            // UI thread.
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    System.out.println("Random Logout Debug, LoginFragment, Login Success");
                    // Saving must come before the fetch on the next line, which reads the
                    // credentials back through `getCredentials`. Swapping the order would fetch
                    // with whatever was stored before.
                    AuthApi.saveCredentials(getActivity(), result);
                    AuthApi.fetchUserInfo(AuthApi.getCredentials(getActivity()), profileCallback);
                    AuthApi.refreshToken(getActivity());
                }
            });

            // Runs on the callback thread right away, without waiting for the UI work. It is
            // skipped only when the activity was already gone.
            Analytics.logLogin();
        }

        @Override
        public void onFailure(final AuthenticationException exception) {
            exception.printStackTrace();
            // The exception's description is logged and shown to the user as the toast message.
            Logger.info("Fabric", "Login onFailure: " + exception.getDescription());
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), exception.getDescription(), Toast.LENGTH_LONG).show();
                    // Hiding the dialog and re-enabling Next lets the user correct the input and
                    // retry.
                    hideProgress();
                    nextButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * Second step: receives the profile fetched with the credentials saved by the login callback.
     */
    com.auth0.android.callback.BaseCallback profileCallback = new com.auth0.android.callback.BaseCallback<UserProfile, AuthenticationException>() {
        @Override
        public void onSuccess(final UserProfile profile) {
            Logger.info("Fabric", "onSuccess: " + profile);
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // Next is re-enabled before handing off, so the page is usable again if
                    // `LoginActivity` keeps it on screen.
                    nextButton.setEnabled(true);
                    DataHandler.getInstance().setCredentials(getActivity(), profile);
                    AuthApi.saveUserProfile(getActivity(), profile);

                    // The dialog is closed before `onLoginComplete`, which may start
                    // `MainActivity` and clear this task.
                    hideProgress();

                    // Notify the login activity
                    if(getActivity() instanceof LoginActivity) ((LoginActivity) getActivity()).onLoginComplete();
                }
            });
        }

        @Override
        public void onFailure(final AuthenticationException e) {
            Logger.info("Fabric", "onFailure");
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // The credentials saved in the first step are left in place here; the user
                    // only sees the error and can try again.
                    Toast.makeText(getActivity(), e.getDescription(), Toast.LENGTH_LONG).show();
                    nextButton.setEnabled(true);
                    hideProgress();
                }
            });
        }
    };

    /**
     * Create a text watcher that listens to user input
     */
    private class ValidationWatcher implements TextWatcher {
        /**
         * Only the id of this view is read, to pick the branch in `afterTextChanged`.
         */
        private View view;
        private ValidationWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields lead to the same check; ids other than these two are ignored.
            switch (view.getId()) {
                case R.id.input_username:
                    nextButton.setActivated(isInputValid());
                    break;
                case R.id.input_password:
                    nextButton.setActivated(isInputValid());
                    break;
            }
        }
    }

    /**
     * Reset-password result: both outcomes show a fixed message on the UI thread.
     */
    com.auth0.android.callback.BaseCallback resetPasswordCallback = new com.auth0.android.callback.BaseCallback<Void, AuthenticationException>() {

        @Override
        public void onSuccess(Void aVoid) {
            Logger.info("Fabric", "ResetPassword onSuccess");
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "Please follow the instruction we just emailed you!", Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public void onFailure(AuthenticationException e) {
            Logger.info("Fabric", "ResetPassword onFailure");
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // Every failure is reported as an unknown email, whatever the exception says.
                    Toast.makeText(getActivity(), "Sorry, we could not find the email you provided.", Toast.LENGTH_LONG).show();
                }
            });
        }
    };
}
