/*
 * Collects nickname, username and password for sign-up and submits them. Each field's TextWatcher
 * revalidates that field on every edit and stores the result in a flag. The proceed button looks
 * active once all three fields are non-empty, but a tap submits only if validateForm passes;
 * otherwise the first error is shown as a toast. Submitting calls AuthApi.signUp with
 * signUpCallback, disables the button and shows a loading dialog. Both callback outcomes undo
 * that, and success also stores the credentials, sets the nickname and notifies RegisterActivity.
 */
package com.garvaren.lit.View.Register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Analytics;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Widget.LoadingDialog;

public class BasicInfoFragment extends Fragment implements View.OnClickListener{

    private EditText nicknameField, usernameField, passwordField;
    private TextView proceedButton;
    private ImageView passwordStatusIcon;
    private LoadingDialog loadingDialog;

    /**
     * The flags start false, so a field that was never edited counts as invalid, and validateForm
     * then computes its error afresh.
     */
    private boolean nicknameValid = false;
    private boolean usernameValid = false;
    private boolean passwordValid = false;

    public static BasicInfoFragment newInstance() {
        Logger.info("BasicInfoFragment", "newInstance");
        return new BasicInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("BasicInfoFragment", "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("BasicInfoFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_register_basicinfo, container, false);

        nicknameField = view.findViewById(R.id.editTextNickname);
        nicknameField.addTextChangedListener(new FieldTextWatcher(nicknameField));
        usernameField = view.findViewById(R.id.editTextUsername);
        usernameField.addTextChangedListener(new FieldTextWatcher(usernameField));
        passwordField = view.findViewById(R.id.editTextPassword);
        passwordField.addTextChangedListener(new FieldTextWatcher(passwordField));
        proceedButton = view.findViewById(R.id.textViewProceed);
        // Activation only changes the look. Clicks are still handled and are gated by
        // validateForm.
        proceedButton.setActivated(false);
        proceedButton.setOnClickListener(this);

        passwordStatusIcon = view.findViewById(R.id.imgPasswordStatus);
        passwordStatusIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("BasicInfoFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("BasicInfoFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("BasicInfoFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("BasicInfoFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewProceed:
                if (validateForm()) {
                    showLoading();
                    AuthApi.signUp(usernameField.getText().toString()+"@users.example", passwordField.getText().toString(),
                            usernameField.getText().toString(), signUpCallback);
                    // Disabled once the call starts, so a second tap cannot send another sign-up.
                    // Both signUpCallback paths enable it again.
                    proceedButton.setEnabled(false);
                }
                break;
        }
    }

    //---------------------------------------------------
    // Form helpers
    //---------------------------------------------------

    private class FieldTextWatcher implements TextWatcher {

        /**
         * The field this watcher is attached to. Its id picks which validator runs.
         */
        private View target;

        private FieldTextWatcher(View target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit with the whole new text, so each flag follows the field's
            // current contents.
            switch (target.getId()) {
                case R.id.editTextNickname:
                    validateNickname(s.toString());
                    break;
                case R.id.editTextUsername:
                    validateUsername(s.toString());
                    break;
                case R.id.editTextPassword:
                    validatePassword(s.toString());
                    break;
            }
        }
    }

    private void validateNickname(String s) {
        // ValidationHelper returns 0 when the text passes. Any other value is a code that
        // validateForm maps to a message.
        nicknameValid = (ValidationHelper.nameLengthError(s) == 0);
        updateProceedState();
    }

    private void validateUsername(String s) {
        usernameValid = (ValidationHelper.usernameError(s) == 0);
        updateProceedState();
    }

    private void validatePassword(String s) {
        // The status icon is hidden while the password is empty, and otherwise shows a check or an
        // error mark.
        if (s.length() > 0) {
            passwordStatusIcon.setVisibility(View.VISIBLE);
        } else {
            passwordStatusIcon.setVisibility(View.GONE);
        }
        passwordValid = (ValidationHelper.passwordLengthError(s) == 0);
        passwordStatusIcon.setImageResource(passwordValid? R.drawable.ic_signup_check : R.drawable.ic_signup_error);

        updateProceedState();
    }

    private void updateProceedState() {
        // Activation depends only on the three fields being non-empty, not on the validity flags,
        // so the button can look ready while validateForm still refuses.
        if (nicknameField.getText().toString().length() > 0 &&
            usernameField.getText().toString().length() > 0 &&
            passwordField.getText().toString().length() > 0) {
            proceedButton.setActivated(true);
        } else {
            proceedButton.setActivated(false);
        }
    }

    private boolean validateForm() {

        // When every flag is already true the form passes at once. Otherwise each field's error
        // code is recomputed below.
        if (nicknameValid && usernameValid && passwordValid) {
            return true;
        }

        int nicknameError = ValidationHelper.nameLengthError(nicknameField.getText().toString());
        int usernameError = ValidationHelper.usernameError(usernameField.getText().toString());
        int passwordError = ValidationHelper.passwordLengthError(passwordField.getText().toString());

        // Only the first matching code gets a message, checked in the order nickname, username,
        // password. Codes 32 and 33 show the same special-character text. Any code not listed here
        // shows nothing, and the form still fails.
        if (nicknameError == 20) {
            Toast.makeText(getActivity(), getString(R.string.error_nickname_short), Toast.LENGTH_LONG).show();
        } else if (nicknameError == 21) {
            Toast.makeText(getActivity(), getString(R.string.error_nickname_long), Toast.LENGTH_LONG).show();
        } else if (usernameError == 30) {
            Toast.makeText(getActivity(), getString(R.string.error_username_short), Toast.LENGTH_LONG).show();
        } else if (usernameError == 31) {
            Toast.makeText(getActivity(), getString(R.string.error_username_long), Toast.LENGTH_LONG).show();
        } else if (usernameError == 32) {
            Toast.makeText(getActivity(), getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
        } else if (usernameError == 33) {
            Toast.makeText(getActivity(), getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
        } else if (passwordError == 10) {
            Toast.makeText(getActivity(), getString(R.string.error_password_short), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    //---------------------------------------------------
    // Auth0 Callback
    //---------------------------------------------------


    BaseCallback<Credentials, AuthenticationException> signUpCallback = new BaseCallback<Credentials, AuthenticationException>() {

        // The callback may arrive off the UI thread, so all view work is posted with
        // runOnUiThread.
        @Override
        public void onSuccess(final Credentials credentials) {

            System.out.println("Sign up Debug, BasicInfoFragment, mSignUpCallBack, onSuccess");
            Logger.info("BasicInfoFragment", "Register onSuccess");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The credentials are stored through both AuthApi helpers, then the profile
                    // nickname is set from the field and the token is refreshed.
                    AuthApi.saveUsernameCredentials(getActivity(), credentials);
                    AuthApi.saveCredentials(getActivity(), credentials);
                    AuthApi.updateAuth0UserProfileNickname(getActivity(), nicknameField.getText().toString());
                    AuthApi.refreshToken(getActivity());
                    proceedButton.setEnabled(true);
                    hideLoading();

                    // Only a RegisterActivity host is told that sign-up has finished. Any other
                    // host just sees the loading dialog close.
                    if (getActivity() instanceof RegisterActivity) {
                        ((RegisterActivity) getActivity()).onSignUpComplete();
                    }
                }
            });

            // This is logged right after the UI work is posted, so it may be recorded before that
            // runnable runs.
            Analytics.logSignUp(Analytics.SignUpMethod.REGULAR);
        }

        @Override
        public void onFailure(final AuthenticationException error) {
            // Shows the error's description and restores the button so the user can try again.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_LONG).show();
                    proceedButton.setEnabled(true);
                    hideLoading();
                }
            });
        }
    };

    /**
     * Stores the profile in both DataHandler and AuthApi. Failures are only logged.
     */
    BaseCallback<UserProfile, AuthenticationException> loginCallback = new BaseCallback<UserProfile, AuthenticationException>() {

        @Override
        public void onSuccess(UserProfile profile) {
            Logger.info("BasicInfoFragment", "onSuccess: " + profile);
            DataHandler.getInstance().setCredentials(getActivity(), profile);
            AuthApi.saveUserProfile(getContext(), profile);
        }

        @Override
        public void onFailure(AuthenticationException e) {
            Logger.info("BasicInfoFragment", "onFailure");
        }
    };

    //---------------------------------------------------
    // Misc.
    //---------------------------------------------------

    private void showLoading() {
        // Created on the first submit and reused for later ones.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog has been created yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
