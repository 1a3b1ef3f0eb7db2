/*
 * Shows the entry screen where a user signs in with a username and password, signs in through
 * Facebook, or opens registration. When either text field has focus, the form slides and the
 * animated background fades out. When neither has focus, or on the IME back key, both are
 * reversed, and formSlidUp records which position the form is in. Both login paths hand off to a
 * singleton manager with this activity as listener. Their success callbacks, onProfileLoaded and
 * onPrimarySuccess, both lead to routeToNextScreen, which chooses the main screen, the login
 * screen or a logout from the network and permission state.
 */
package com.garvaren.lit.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.InstabugTrackingDelegate;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.NetworkUtils;
import com.garvaren.lit.Utility.PermissionChecker;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Utility.ViewAnimations;
import com.garvaren.lit.View.Login.LoginActivity;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.View.Register.RegisterActivity;
import com.garvaren.lit.Widget.EditTextBackEvent;
import com.garvaren.lit.Widget.LoadingDialog;
import com.garvaren.lit.listener.EditTextBackListener;

import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;

/**
 * One object serves as the click handler for all three buttons, the profile-loaded listener for
 * credential login, the Facebook callback target and the IME back listener for both text fields.
 */
public class LaunchActivity extends AppCompatActivity implements View.OnClickListener,
        AccountManager.ProfileLoadedListener, FacebookManager.FacebookListener, EditTextBackListener {
    private ImageView backgroundImage;
    private EditTextBackEvent usernameField;
    private EditTextBackEvent passwordField;
    private TextView signupText;
    private LinearLayout loginLayout;
    private LinearLayout facebookLayout;
    private LinearLayout loginAndSignUpLayout;
    private LoadingDialog loadingDialog;
    /**
     * True while the form sits at the launch_slide_height offset. The focus listeners check it so
     * the slide animation is not restarted on every focus change, and both login paths check it to
     * bring the form back first.
     */
    boolean formSlidUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        backgroundImage = (ImageView) findViewById(R.id.imageViewBackground);
        usernameField = (EditTextBackEvent) findViewById(R.id.editTextUsername);
        passwordField = (EditTextBackEvent) findViewById(R.id.editTextPassword);
        signupText = (TextView) findViewById(R.id.textViewRegularSignup);
        loginLayout = (LinearLayout) findViewById(R.id.linearLayoutLogin);
        facebookLayout = (LinearLayout) findViewById(R.id.linearLayoutFacebook);
        loginAndSignUpLayout = (LinearLayout) findViewById(R.id.linearLayoutLoginAndSignUp);

        usernameField.setOnEditTextImeBackListener(this);
        passwordField.setOnEditTextImeBackListener(this);

        loginLayout.setOnClickListener(this);
        signupText.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);

        // The GIF background is decoded from a drawable resource; if decoding throws, this code
        // sets no background on the image view.
        try{
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.animation_launcher);
            backgroundImage.setBackground(gifDrawable);

        } catch (IOException e){

        }

        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Both fields are tested rather than the listener's flag, so the form returns only
                // when neither field holds focus; while either has focus it slides unless
                // formSlidUp shows it already has.
                if(!usernameField.hasFocus() && !passwordField.hasFocus()){
                    ViewAnimations.fadeIn(backgroundImage, 400, 300);
                    slideLoginFormDown();

                } else if(!formSlidUp){
                    ViewAnimations.fadeOut(backgroundImage, 200, 0);
                    slideLoginFormUp();
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same test as the username listener, so focus changes in either field drive one
                // shared form state.
                if(!usernameField.hasFocus() && !passwordField.hasFocus()){
                    ViewAnimations.fadeIn(backgroundImage, 400, 300);
                    slideLoginFormDown();

                } else if(!formSlidUp){
                    ViewAnimations.fadeOut(backgroundImage, 200, 0);
                    slideLoginFormUp();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls logout on the shared Facebook manager whenever this activity is destroyed,
        // including after the finish() calls in routeToNextScreen.
        FacebookManager.getInstance().logout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are reported to the Instabug tracker only when ServerConfig.enabled is set; the
        // event always goes on to normal dispatch afterwards.
        if (ServerConfig.enabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linearLayoutLogin:
                // Each of the three actions clears the shared static ApiUtils.loggedOut flag
                // before it starts.
                ApiUtils.loggedOut = false;
                loginWithCredentials();
                break;

            case R.id.linearLayoutFacebook:
                ApiUtils.loggedOut = false;
                loginWithFacebook();
                break;

            case R.id.textViewRegularSignup:
                ApiUtils.loggedOut = false;
                openRegularSignup();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every activity result is passed to the Facebook manager so the login started in
            // loginWithFacebook can receive its result; any exception it throws is discarded.
            FacebookManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) { }
    }

    @Override
    public void onEditTextBack(EditTextBackEvent editText, String text) {
        // With both fields unfocused, the focus listeners see no focused field, fade the
        // background in and bring the form back.
        usernameField.clearFocus();
        passwordField.clearFocus();
    }

    private void loginWithFacebook() {
        Logger.info("LaunchActivity", "proceedWithFacebook");
        // If the form is raised, it is brought back before the Facebook login starts.
        if (formSlidUp) {
            ViewAnimations.fadeIn(backgroundImage, 400, 300);
            slideLoginFormDown();
        }
        ClickTracker.trackClick(this);
        FacebookManager.getInstance().login(this, FacebookManager.LoginMode.PRIMARY, this, loadingDialog);
    }

    private void loginWithCredentials() {
        Logger.info("LaunchActivity", "proceedRegularLogin");

        // Both validators run, but at most one toast shows because the username codes are checked
        // before the password code. For example, if usernameError is none of 30 to 33 and
        // passwordError is 10, the short-password toast shows and no login starts.
        int usernameError = ValidationHelper.usernameError(usernameField.getText().toString());
        int passwordError = ValidationHelper.passwordLengthError(passwordField.getText().toString());

        if (usernameError == 30) {
            Toast.makeText(this, getString(R.string.error_username_short), Toast.LENGTH_LONG).show();
        } else if (usernameError == 31) {
            Toast.makeText(this, getString(R.string.error_username_long), Toast.LENGTH_LONG).show();
        } else if (usernameError == 32) {
            Toast.makeText(this, getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
        } else if (usernameError == 33) {
            Toast.makeText(this, getString(R.string.error_username_special_char), Toast.LENGTH_LONG).show();
        } else if (passwordError == 10) {
            Toast.makeText(this, getString(R.string.error_password_short), Toast.LENGTH_LONG).show();
        } else {
            // The fields are read again here, so performLogin receives the same strings that
            // passed validation.
            performLogin(usernameField.getText().toString(), passwordField.getText().toString());
        }
    }

    private void openRegularSignup() {
        Logger.info("LaunchActivity", "proceedRegularSignup");
        // This activity is not finished, so pressing back in RegisterActivity returns here.
        startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
    }

    private void performLogin(String username, String password) {
        if (formSlidUp) {
            ViewAnimations.fadeIn(backgroundImage, 400, 300);
            slideLoginFormDown();
        }
        ClickTracker.trackClick(this);
        // This activity is passed twice, as context and as the ProfileLoadedListener whose
        // onProfileLoaded then calls routeToNextScreen.
        AccountManager.getInstance().login(username, password, this, this, loadingDialog);
    }

    /**
     * Common exit for both login paths. Without a network the user is logged out through
     * LogoutHelper. Otherwise MainActivity starts with NEW_TASK plus CLEAR_TASK, which drops this
     * and any older activities from the task, when permissions are granted; when they are not,
     * LoginActivity starts with is_logged_in true.
     */
    private void routeToNextScreen() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            //No internet
            LogoutHelper.logout(this, false);
        } else {
            if (PermissionChecker.hasPermissions(this)) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("is_logged_in", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onProfileLoaded() {
        routeToNextScreen();
    }

    private void slideLoginFormUp() {
        // Animates translationY from 0 to launch_slide_height, truncated to whole pixels, over 600
        // ms. formSlidUp is set at once, not when the animation ends.
        ViewAnimations.animateTranslationY(loginAndSignUpLayout,
                0,
                (int) getResources().getDimension(R.dimen.launch_slide_height),
                600);
        formSlidUp = true;
    }

    private void slideLoginFormDown() {
        // Reverses the slide from launch_slide_height back to 0 over 600 ms and clears formSlidUp
        // immediately.
        ViewAnimations.animateTranslationYAgain(loginAndSignUpLayout,
                (int) getResources().getDimension(R.dimen.launch_slide_height),
                0,
                600);
        formSlidUp = false;
    }

    /**
     * A successful Facebook login takes the same route as a credential login.
     */
    @Override public void onPrimarySuccess() {
        routeToNextScreen();
    }
    /**
     * Link success and errors cause no change on this screen, leaving the form available for
     * another attempt.
     */
    @Override public void onLinkSuccess() { }
    @Override public void onError() { }
}
