/*
 * Hosts the sign-in flow in a single container and swaps between the login page and the permission
 * page. The `is_logged_in` intent extra picks the first page, which is shown without animation.
 * `LoginFragment` calls `onLoginComplete` when sign-in finishes. That method hides the keyboard,
 * then either opens `MainActivity` if `PermissionChecker` reports the permissions are granted, or
 * slides in the permission page. `continueToMain` is the public way to go straight to
 * `MainActivity`. While `ServerConfig.enabled` is set, every touch is also reported to Instabug
 * before normal dispatch.
 */
package com.garvaren.lit.View.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.instabug.library.InstabugTrackingDelegate;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.PermissionChecker;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.View.Register.PermissionFragment;

public class LoginActivity extends AppCompatActivity {

    private RelativeLayout fragmentContainer;
    private LoginFragment loginFragment;
    private PermissionFragment permissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        fragmentContainer = (RelativeLayout) findViewById(R.id.FragmentContainer);

        // Show the permission page if the user is already logged in
        if(getIntent().getBooleanExtra("is_logged_in", false)) {
            // `animate` is false here, so there is no animation and no back-stack entry. Back then
            // leaves the activity instead of popping to an empty container.
            showPermission(false);
        } else {
            showLogin(false);
        }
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reporting is only a side call; the event is always passed on to the normal dispatch
        // below.
        if(ServerConfig.enabled) InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Show the first (login) page
     */
    private void showLogin(boolean animate) {
        // Each page is created lazily and cached in its field, so showing it again reuses the same
        // fragment instance.
        if(loginFragment == null) loginFragment = LoginFragment.newInstance();
        replaceFragment(loginFragment, animate, animate);
    }

    /**
     * Show the second (permission) page
     */
    private void showPermission(boolean animate) {
        if(permissionFragment == null) permissionFragment = PermissionFragment.newInstance();
        replaceFragment(permissionFragment, animate, animate);
    }

    /**
     * Replace the fragment
     * @param fragment target fragment
     */
    private void replaceFragment(Fragment fragment, boolean animate, boolean cachePrevious) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit. The forward change slides
        // in one direction, and a back press plays the reverse pair.
        if(animate) fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        fragmentTransaction.replace(fragmentContainer.getId(), fragment, "fTag");
        // Both show methods pass `animate` as `cachePrevious`. So only animated changes, such as
        // login to permission after sign-in, can be undone with back.
        if(cachePrevious) fragmentTransaction.addToBackStack(null);
        // `commitAllowingStateLoss` lets the swap go through even after the activity state was
        // saved, for example when a network callback lands late. The change may then be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Start the main activity
     */
    private void startMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // `NEW_TASK` with `CLEAR_TASK` starts `MainActivity` in a fresh task and removes this
        // activity. Back from the main screen therefore does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Callback when login completes, start MainActivity or show the permission page
     */
    public void onLoginComplete() {
        // The keyboard is hidden first so it does not stay over the next screen or page.
        hideKeyboard();
        if(PermissionChecker.hasPermissions(this)) {
            startMainActivity();
        } else {
            showPermission(true);
        }
    }

    /**
     * Start MainActivity
     */
    public void continueToMain() {
        startMainActivity();
    }

    /**
     * Hide the keyboard if any is shown
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // `getCurrentFocus` is null when no view has focus; there is then no window token and
        // nothing to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
