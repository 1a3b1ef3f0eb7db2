/*
 * Main settings screen: shows the account's username, nickname, phone number, avatar and app
 * version, and passes taps on its rows to SettingsController. Clicks arrive through @OnClick
 * methods that the binding class wires to the rows. The account rows do nothing unless
 * AccountManager reports a login. From onCreate to onDestroy the fragment is registered with the
 * default EventBus, so each UpdateEvents post reaches updateMe, which runs refreshProfile again.
 * refreshProfile does nothing until setDependencies has supplied a controller.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.SmsAccountManager;
import com.garvaren.lit.event.UpdateEvents;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsMainFragment extends Fragment {

    /**
     * The target of every click handler. doLogout, doReportBug, doPrivacyPolicy and doRateUs call
     * it with no null check, so setDependencies must come before those taps.
     */
    private SettingsController navigator;
    private Activity activity;

    @BindView(R.id.imageViewProfile)
    CircleImageView mImageViewProfile;
    @BindView(R.id.relativeLayoutUsername)
    RelativeLayout mRelativeLayoutUsername;
    @BindView(R.id.relativeLayoutProfile)
    RelativeLayout mRelativeLayoutProfile;
    @BindView(R.id.relativeLayoutPhonenumber)
    RelativeLayout mRelativeLayoutPhonenumber;
    @BindView(R.id.relativeLayoutSocialAccounts)
    RelativeLayout mRelativeLayoutSocialAccounts;
    @BindView(R.id.relativeLayoutPrivacyPolicy)
    RelativeLayout mRelativeLayoutPrivacyPolicy;
    @BindView(R.id.relativeLayoutRateUs)
    RelativeLayout mRelativeLayoutRateUs;
    @BindView(R.id.relativeLayoutBugReport)
    RelativeLayout mRelativeLayoutBugReport;
    @BindView(R.id.relativeLayoutLogout)
    RelativeLayout mRelativeLayoutLogout;

    @BindView(R.id.textViewVersion)
    TextView mTextViewVersion;
    @BindView(R.id.textViewUsername)
    TextView mTextViewUsername;
    @BindView(R.id.textViewNickname)
    TextView mTextViewNickname;
    @BindView(R.id.textViewPhonenumber)
    TextView mTextViewPhonenumber;

    public static SettingsMainFragment newInstance() {
        Logger.info("SettingsFragment", "newInstance");

        return new SettingsMainFragment();
    }

    public void setDependencies(SettingsController controller, Activity activity) {
        this.navigator = controller;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsFragment", "onCreate");
        System.out.println("Rotation Debug, SettingsMainFragment, onCreate");

        // Registering here, not in onCreateView, pairs it with the unregister in onDestroy.
        // Because the instance is retained, onCreate runs once, so a view rebuilt after rotation
        // does not register the fragment a second time.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsFragment", "onCreateView");
        System.out.println("Rotation Debug, SettingsMainFragment, onCreateView");

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // If the package lookup fails, the version text is hidden but keeps its space, since
        // INVISIBLE is used rather than GONE.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mTextViewVersion.setText(getString(R.string.version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mTextViewVersion.setVisibility(View.INVISIBLE);
        }

        // Filling the fields here means every rebuilt view shows current data; before
        // setDependencies this call does nothing.
        refreshProfile();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsFragment", "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsFragment", "onDestroy");

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.info("SettingsFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * Opens the username editor only for a logged-in account that has no password login yet. Once
     * hasPasswordLogin is true the row ignores taps, and refreshProfile shows the display name
     * instead.
     */
    @OnClick
    public void doModifyUsername(View view) {
        if (AccountManager.getInstance().isLoggedIn()) {
            if (!AccountManager.getInstance().hasPasswordLogin()) {
                navigator.openUsername();
            }
        }
    }

    @OnClick
    public void doModifyProfile(View view) {
        if (AccountManager.getInstance().isLoggedIn()) {
            navigator.openProfile();
        }
    }

    /**
     * A logged-in user who already has an SMS account goes to the verified screen; without one,
     * the controller restarts the phone request.
     */
    @OnClick
    public void doModifyPhoneNumber(View view) {
        if (AccountManager.getInstance().isLoggedIn()) {
            if (SmsAccountManager.getInstance().isSmsCreated()) {
                navigator.openPhoneVerified();
            } else {
                navigator.retryPhoneRequest();
            }
        }
    }

    @OnClick
    public void doModifyFacebook(View view) {
        if (AccountManager.getInstance().isLoggedIn()) {
            navigator.openFacebook();
        }
    }

    @OnClick
    public void doLogout(View view) {
        navigator.onLogout();
    }

    @OnClick
    public void doReportBug(View view) {
        navigator.openSupport();
    }

    @OnClick
    public void doPrivacyPolicy(View view) {
        navigator.openPrivacyPolicy();
    }

    @OnClick
    public void doRateUs(View view) {
        navigator.rateApp();
    }

    /**
     * The default POSTING mode runs this on the poster's thread, and refreshProfile touches views,
     * so UpdateEvents must be posted from the main thread.
     */
    @Subscribe
    public void updateMe(UpdateEvents event) {
        refreshProfile();
    }

    /**
     * Writes to the bound view fields, so it needs the binding from onCreateView to have run as
     * well as a controller.
     */
    public void refreshProfile() {
        if (navigator != null) {
            // The username row shows the display name only once a password login exists, otherwise
            // the not-filled-in text; the phone row likewise shows the number or the not-bound
            // text.
            if (AccountManager.getInstance().hasPasswordLogin()) {
                mTextViewUsername.setText(AccountManager.getInstance().getDisplayName());
            } else {
                mTextViewUsername.setText(getActivity().getString(R.string.settings_not_fillin));
            }

            if (SmsAccountManager.getInstance().isSmsCreated()) {
                mTextViewPhonenumber.setText(SmsAccountManager.getInstance().getPhoneNumber());
            } else {
                mTextViewPhonenumber.setText(getActivity().getString(R.string.settings_not_bind));
            }

            // getCurrentUser is dereferenced directly, so DataHandler must already hold a user
            // whenever a controller is set.
            mTextViewNickname.setText(DataHandler.getInstance().getCurrentUser().getNickname());

            // A local avatar file from the controller wins over the user's avatar URL; if either
            // load fails, the placeholder photo is shown.
            if (navigator.getAvatarFile() != null) {
                Glide.with(getActivity())
                        .load(navigator.getAvatarFile())
                        .error(R.drawable.placeholder_userphoto)
                        .into(mImageViewProfile);
            } else {
                Glide.with(getActivity())
                        .load(DataHandler.getInstance().getCurrentUser().getAvatarUrl())
                        .error(R.drawable.placeholder_userphoto)
                        .into(mImageViewProfile);
            }
        }
    }
}
