/*
 * Shows whether a Facebook account is linked and lets the user link one or grant or revoke the
 * friends permission, all through the FacebookManager singleton. setDependencies must run before
 * the fragment resumes: onResume rebuilds the screen only when a controller is present, and both
 * switch listeners pass the stored Activity to the login calls. updateFacebookViews reads
 * FacebookManager's login and permission state and sets the switches, texts and description panel
 * from it. Only after that does it attach the listeners that start login flows, with this fragment
 * as the FacebookListener.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ViewAnimations;
import com.garvaren.lit.Widget.LoadingDialog;
import com.rey.material.widget.Switch;

public class SettingsFacebookFragment extends Fragment implements FacebookManager.FacebookListener {

    /**
     * Dialog handed to FacebookManager.login for both the LINKING and the PERMISSION flow.
     */
    private LoadingDialog linkingDialog;
    /**
     * Set by setDependencies; while it is null, onResume skips updateFacebookViews.
     */
    private SettingsController navigator;
    /**
     * Set by setDependencies and used as the context for the login calls, not getActivity().
     */
    private Activity activity;
    @BindView(R.id.switchFacebook)
    Switch mSwitchFacebook;
    @BindView(R.id.switchFacebookFriend)
    Switch mSwitchFacebookFriendPermission;
    @BindView(R.id.textViewFacebookDescription)
    TextView mTextViewFacebookDescription;
    @BindView(R.id.textViewFacebookDisplayName)
    TextView mTextViewFacebookDisplayName;
    @BindView(R.id.textViewBlocker)
    TextView mTextViewBlocker;
    @BindView(R.id.linearLayoutSocialAccountDescription)
    LinearLayout mLinearLayoutFacebookDescription;

    public static SettingsFacebookFragment newInstance() {
        Logger.info("SettingsFacebookFragment", "newInstance");

        return new SettingsFacebookFragment();
    }

    public void setDependencies(SettingsController controller, Activity activity) {
        this.navigator = controller;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsFacebookFragment", "onCreate");

        // With a retained instance the fragment object survives activity recreation, so the fields
        // from setDependencies stay set even though they are never written to a Bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsFacebookFragment", "onCreateView");


        // The ButterKnife binding fills the @BindView fields that updateFacebookViews uses, and
        // onResume always follows this.
        View view = inflater.inflate(R.layout.fragment_settings_facebook, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsFacebookFragment", "onResume");

        // The refresh runs on every resume, so a login or permission state that changed while the
        // fragment was paused is shown when it comes back.
        if (navigator != null) {
            updateFacebookViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsFacebookFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsFacebookFragment", "onDestroy");
    }

    @Override
    public void onPrimarySuccess() {

    }

    @Override
    public void onLinkSuccess() {

    }

    @Override
    public void onError() {

    }

    /**
     * Rebuilds the whole screen from FacebookManager's current state and then re-arms the switch
     * listeners, so it can be called again on every resume.
     */
    private void updateFacebookViews() {
        int[] location = new int[2];
        mSwitchFacebookFriendPermission.getLocationInWindow(location);

        // No-op listeners while the switches are set from the current state
        mSwitchFacebook.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {

            }
        });
        mSwitchFacebookFriendPermission.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {

            }
        });

        // Earlier calls left login-starting listeners on both switches. Without the placeholders
        // set above, the setChecked calls below would fire them: setChecked(true) for a logged-in
        // user would start LINKING again.
        if (FacebookManager.getInstance().isLoggedIn()) {
            mSwitchFacebook.setChecked(true);
            // Once an account is linked, the main switch is checked and disabled, so linking
            // cannot be started again from it.
            mSwitchFacebook.setEnabled(false);
            mSwitchFacebookFriendPermission.setEnabled(true);
            mTextViewFacebookDescription.setText(getActivity().getString(R.string.link_facebook_description));
            // The friends switch shows whether the contacts permission is currently granted, as
            // FacebookManager reports it for the fragment's activity.
            mSwitchFacebookFriendPermission.setChecked(FacebookManager.getInstance().hasContactsPermission(getActivity()));
            mSwitchFacebookFriendPermission.setVisibility(View.VISIBLE);

            // The user id from FacebookManager is formatted into the link_facebook_name string.
            mTextViewFacebookDisplayName.setText(getActivity().getString(R.string.link_facebook_name, FacebookManager.getInstance().getUserId()));
            // The blocker swallows all touches
            mTextViewBlocker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The panel gets a Y translation between 0 and the sixty_six dimension cut to whole
            // pixels. The logged-out branch passes 0 for both values instead.
            ViewAnimations.animateTranslationYAgain(mLinearLayoutFacebookDescription,
                    0, (int) getActivity().getResources().getDimension(R.dimen.sixty_six), 10);


        } else {
            mSwitchFacebook.setChecked(false);
            mSwitchFacebookFriendPermission.setChecked(false);
            mSwitchFacebookFriendPermission.setEnabled(false);
            mSwitchFacebookFriendPermission.setVisibility(View.GONE);
            mTextViewFacebookDescription.setText(getActivity().getString(R.string.link_account_description));
            ViewAnimations.animateTranslationY(mLinearLayoutFacebookDescription,
                    0, 0, 10);

        }
        // Attached last, so only user taps start a login, never the setChecked calls above.
        // Checking the switch starts LINKING and unchecking does nothing; while logged in the
        // switch is disabled anyway.
        mSwitchFacebook.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                if (b) {
                    FacebookManager.getInstance().login(activity,
                            FacebookManager.LoginMode.LINKING, SettingsFacebookFragment.this, linkingDialog);
                }
            }
        });

        // Checking starts a login in PERMISSION mode; unchecking revokes the contacts permission
        // at once, with no login.
        mSwitchFacebookFriendPermission.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                if (b) {
                    FacebookManager.getInstance().login(activity,
                            FacebookManager.LoginMode.PERMISSION, SettingsFacebookFragment.this, linkingDialog);
                } else {
                    FacebookManager.getInstance().revokeContactsPermission();
                }
            }
        });
    }
}
