/*
 * Runs the sign-up steps in one container: BasicInfoFragment first, then PermissionFragment if it
 * is needed, then MainActivity. BasicInfoFragment calls onSignUpComplete, which marks the profile
 * picture as shown and then starts MainActivity at once when permissions are held, or swaps in the
 * permission step. PermissionFragment later calls onPermissionsGranted. Every step is committed
 * under the tag "fTag", which getCurrentFragment uses to choose the title. While resumed, the
 * activity listens for ToggleEvent to show or hide the app-wide progress indicator.
 */
package com.garvaren.lit.View.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.instabug.library.InstabugTrackingDelegate;
import com.garvaren.lit.App;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.PermissionChecker;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.event.BaseEvent;
import com.garvaren.lit.event.ToggleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Each step's fragment is kept here so it is created once and reused.
     */
    private BasicInfoFragment basicInfoFragment;
    private PermissionFragment permissionFragment;

    @BindView(R.id.FragmentContainer)
    RelativeLayout mFragmentContainer;
    @BindView(R.id.textViewTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        showBasicInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a ToggleEvent posted while the activity
        // is paused is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //---------------------------------------------------
    // Main Logic
    //---------------------------------------------------

    public void onSignUpComplete() {
        PreferenceHelper.setProfilePictureShown(this, true);
        // When permissions are already granted, the permission step is skipped.
        if (PermissionChecker.hasPermissions(this)) {
            startMainActivity();
        } else {
            showPermissions();
        }
    }

    public void onPermissionsGranted() {
        startMainActivity();
    }

    //---------------------------------------------------
    // Events
    //---------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The title is set from whichever fragment holds the tag after back is handled. Neither
        // step is added to the back stack, so back normally leaves the activity.
        updateTitle(getCurrentFragment());

    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        if (event instanceof ToggleEvent) {
            // A true flag hides the progress indicator, and false shows it.
            if (((ToggleEvent) event).getFlag()) {
                App.hideProgress();
            } else {
                App.showProgress(this);
            }
        }
    }

    //---------------------------------------------------
    // View Methods
    //---------------------------------------------------

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("fTag");
    }

    private void showBasicInfo() {
        if (basicInfoFragment == null) {
            basicInfoFragment = BasicInfoFragment.newInstance();
        }
        replaceFragment(basicInfoFragment, false, false);
        updateTitle(basicInfoFragment);
    }

    private void showPermissions() {
        if (permissionFragment == null) {
            permissionFragment = PermissionFragment.newInstance();
        }
        // The permission step slides in but is not added to the back stack.
        replaceFragment(permissionFragment, true, false);
        updateTitle(permissionFragment);
    }

    private void replaceFragment(Fragment fragment, boolean animate, boolean isBack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        }
        // All steps share one tag, so findFragmentByTag returns the step committed most recently.
        transaction.replace(mFragmentContainer.getId(), fragment, "fTag");
        if (isBack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void startMainActivity() {
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK replaces this task, so pressing back in MainActivity does not
        // return to sign-up.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void updateTitle(Fragment currentFragment) {
        if (currentFragment instanceof BasicInfoFragment) {
            tvTitle.setText(getString(R.string.sign_up));
        } else if (currentFragment instanceof PermissionFragment) {
            tvTitle.setText((R.string.permission_title));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are passed to Instabug only when ServerConfig.enabled is set. Normal dispatch
        // runs in either case.
        if (ServerConfig.enabled) InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);

    }
}
