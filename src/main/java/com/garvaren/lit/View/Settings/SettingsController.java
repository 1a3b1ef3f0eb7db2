/*
 * Runs the settings panel of MainActivity, where one container shows one settings page and the
 * header title and dismiss button follow it. The controller also listens for SMS events during
 * phone registration. Pages call the public open and action methods, which create the page on
 * first use, give it this controller and the activity, and swap it in under one shared tag. In the
 * phone flow the requesting page comes first. onPhoneNumberEntered then sends the code and shows
 * the verifying page, the SMS callbacks drive that page, and onAccountLinked replaces both entry
 * pages with the verified one. attach must come first, since it stores the activity and views.
 */
package com.garvaren.lit.View.Settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.Instabug;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.Analytics;
import com.garvaren.lit.Utility.GlobalFlags;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.Utility.SmsAccountManager;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.event.UserProfileUpdateEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsController implements SmsAccountManager.SmsListener {
    private MainActivity activity;

    /**
     * Holds the last file passed to uploadAvatar and is read back through getAvatarFile. It is
     * null until an upload starts.
     */
    private File avatarFile;
    /**
     * Stored by onPhoneNumberEntered together with phoneNumber, so a resend through
     * sendVerificationSms reuses the last number entered.
     */
    private String countryDialCode;
    private String phoneNumber;

    // UI Views
    private TextView titleView;
    private ImageView dismissButton;
    private RelativeLayout fragmentContainer;

    // Fragments
    private SettingsMainFragment mainFragment;
    private SettingsProfileFragment profileFragment;
    private SettingsUsernameFragment usernameFragment;
    private SettingsPhoneRequestingFragment phoneRequestingFragment;
    private SettingsPhoneVerifyingFragment phoneVerifyingFragment;
    private SettingsPhoneVerifiedFragment phoneVerifiedFragment;
    private SettingsFacebookFragment facebookFragment;

    public void attach(MainActivity act) {
        activity = act;
        // EventBus refuses to register the same subscriber twice, so a repeated attach checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // UI Process
        fragmentContainer = (RelativeLayout) activity.findViewById(R.id.FragmentContainerSetting);
        titleView = (TextView) activity.findViewById(R.id.textViewTitleSetting);
        titleView.setText(activity.getString(R.string.settings));
        dismissButton = (ImageView) activity.findViewById(R.id.imgDismissSetting);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideSettingsPanel();
            }
        });

        // Restore the title of a fragment that is already shown
        if (activity.getSupportFragmentManager().findFragmentByTag("sTag") != null) {
            updateTitle(activity.getSupportFragmentManager().findFragmentByTag("sTag"));
        }

        // Any page already created is bound again to the current activity and this controller.
        // Null pages have never been opened and need nothing.
        if (mainFragment != null) {
            mainFragment.setDependencies(this, activity);
        }

        if (usernameFragment != null) {
            usernameFragment.setListener(this, activity);
        }

        if (profileFragment != null) {
            profileFragment.setListener(this, activity);
        }

        if (phoneRequestingFragment != null) {
            phoneRequestingFragment.setDependencies(this, activity);
        }

        if (phoneVerifyingFragment != null) {
            phoneVerifyingFragment.setListener(this, activity);
        }

        if (phoneVerifiedFragment != null) {
            phoneVerifiedFragment.setListener(this, activity);
        }

        if (facebookFragment != null) {
            facebookFragment.setDependencies(this, activity);
        }
    }

    /**
     * attach only restores the header, while this call puts the main page into the container, with
     * no back-stack entry.
     */
    public void openMainSettings() {
        showMainFragment();
    }

    public void openPhoneRequesting() {
        showPhoneRequestingFragment();
    }

    // Go back, can pop back to Main Activity
    public void goBack() {
        // The main page has no back-stack entry, so from it the panel is hidden. Elsewhere the
        // activity steps back and the header follows the page the tag now finds.
        if (currentFragment() instanceof SettingsMainFragment) {
            activity.hideSettingsPanel();
        } else {
            activity.finishWithBack();
            updateTitle(currentFragment());
        }
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    private Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("sTag");
    }

    public void openUsername() {
        showUsernameFragment();
    }

    /**
     * Removes the username page, pops its back-stack entry at once and drops the reference, so the
     * next openUsername builds a new page. A second call, or a call while the activity is
     * finishing, does nothing.
     */
    public void closeUsername() {
        if (usernameFragment != null && !activity.isFinishing()) {
            IntercomHelper.settingsUsernameSet();

            // Remove the username fragment
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(usernameFragment);
            fragmentTransaction.commitAllowingStateLoss();

            fragmentManager.popBackStackImmediate();
            usernameFragment = null;
        }
    }

    public void openProfile() {
        showProfileFragment();
    }

    public void retryPhoneRequest() {
        showPhoneRequestingFragment();
    }

    /**
     * Both fields must be stored before sendVerificationSms, which reads them. The verifying page
     * is shown right after the send starts.
     */
    public void onPhoneNumberEntered(String phoneNo, String dialCode) {
        countryDialCode = dialCode;
        phoneNumber = phoneNo;

        Logger.info("SettingsActivity", "Phone Number: " + phoneNo);
        Logger.info("SettingsActivity", "Country Dial Code: " + dialCode);

        sendVerificationSms();
        showPhoneVerifyingFragment();
    }

    public void openPhoneVerified() {
        showPhoneVerifiedFragment();
    }

    /**
     * The SMS flow gets the dial code followed directly by the number, with no separator. The
     * toast is posted to the UI thread so this method can be called from any thread.
     */
    public void sendVerificationSms() {
        SmsAccountManager.getInstance().startSmsFlow(countryDialCode + phoneNumber, this, activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.sms_sending), Toast.LENGTH_LONG).show();
            }
        });
    }


    public void openFacebook() {
        showFacebookFragment();
    }

    public void rateApp() {
        IntercomHelper.settingsRate();
        openMarketPage();
    }

    public void openPrivacyPolicy() {
        IntercomHelper.settingsPrivacy();
        openUrl(activity.getString(R.string.privacy_policy_url));
    }

    public void openSupport() {
        // Debug builds open the in-app bug reporter when it has been built and record the event.
        // Other builds open an email to the contact address instead.
        if (ServerConfig.isDebug) {
            if (Instabug.isBuilt()) {
                Instabug.invoke();
            }
            IntercomHelper.settingsBug();
        } else {
            openContactEmail();
        }
    }

    public void onLogout() {
        IntercomHelper.settingsLogout();
        performLogout();
    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop inside the loop and one pop
     * is queued per entry. The pops run after this method returns.
     */
    public void clearBackStack() {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * This is the root page, added without animation or a back-stack entry, which is why goBack
     * hides the panel from it.
     */
    private void showMainFragment() {
        if (mainFragment == null) {
            mainFragment = SettingsMainFragment.newInstance();
            mainFragment.setDependencies(this, activity);
        }
        replaceFragment(mainFragment, false, false);
        updateTitle(mainFragment);
    }

    private void showUsernameFragment() {
        if (usernameFragment == null) {
            usernameFragment = SettingsUsernameFragment.newInstance();
            usernameFragment.setListener(this, activity);
        }
        replaceFragment(usernameFragment, true, true);
        updateTitle(usernameFragment);
    }

    private void showProfileFragment() {
        if (profileFragment == null) {
            profileFragment = SettingsProfileFragment.newInstance();
            profileFragment.setListener(this, activity);
        }
        replaceFragment(profileFragment, true, true);
        updateTitle(profileFragment);
    }

    private void showPhoneRequestingFragment() {
        if (phoneRequestingFragment == null) {
            phoneRequestingFragment = SettingsPhoneRequestingFragment.newInstance();
            phoneRequestingFragment.setDependencies(this, activity);
        }
        replaceFragment(phoneRequestingFragment, true, true);
        updateTitle(phoneRequestingFragment);
    }

    private void showPhoneVerifyingFragment() {
        if (phoneVerifyingFragment == null) {
            phoneVerifyingFragment = SettingsPhoneVerifyingFragment.newInstance();
            phoneVerifyingFragment.setListener(this, activity);
        }
        replaceFragment(phoneVerifyingFragment, true, true);
        updateTitle(phoneVerifyingFragment);
    }

    /**
     * The two phone entry pages are cleared first, so back from the verified page cannot lead into
     * them. Each is removed, its back-stack entry popped right away and its reference dropped, so
     * a later registration starts with new pages. Only then is the verified page pushed.
     */
    private void showPhoneVerifiedFragment() {
        if (phoneVerifiedFragment == null) {
            phoneVerifiedFragment = SettingsPhoneVerifiedFragment.newInstance();
            phoneVerifiedFragment.setListener(this, activity);
        }

        // The flag is true only while the two phone entry pages are removed, then it is reset to
        // false, so the phone pages skip their fragment animations only during that removal.
        GlobalFlags.noFragmentAnimations = true;

        // Remove the SettingsPhoneRequestingFragment
        if (phoneRequestingFragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(phoneRequestingFragment);
            fragmentTransaction.commit();

            fragmentManager.popBackStackImmediate();
            phoneRequestingFragment = null;
        }

        // Remove the SettingsPhoneVerifyingFragment
        if (phoneVerifyingFragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(phoneVerifyingFragment);
            fragmentTransaction.commit();

            fragmentManager.popBackStackImmediate();
            phoneVerifyingFragment = null;
        }

        GlobalFlags.noFragmentAnimations = false;

        replaceFragment(phoneVerifiedFragment, true, true);
        updateTitle(phoneVerifiedFragment);
    }

    private void showFacebookFragment() {
        if (facebookFragment == null) {
            facebookFragment = SettingsFacebookFragment.newInstance();
            facebookFragment.setDependencies(this, activity);
        }
        replaceFragment(facebookFragment, true, true);
        updateTitle(facebookFragment);
    }

    /**
     * Every page uses the tag sTag, so currentFragment and attach find the page on screen. Forward
     * moves slide in from the right, and back moves reverse that. commitAllowingStateLoss runs
     * even after the state is saved, and such a change may then be lost on restore.
     */
    private void replaceFragment(Fragment fragment, boolean animated, boolean backStack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animated) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        }

        fragmentTransaction.replace(fragmentContainer.getId(), fragment, "sTag");

        if (backStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Only the profile page hides the dismiss button; every other known page shows it. A null
     * argument or an unknown type leaves the header as it was.
     */
    private void updateTitle(Fragment fragment) {
        if (fragment instanceof SettingsMainFragment) {
            titleView.setText(activity.getString(R.string.settings));
            dismissButton.setVisibility(View.VISIBLE);
        } else if (fragment instanceof SettingsUsernameFragment) {
            titleView.setText(activity.getString(R.string.username));
            dismissButton.setVisibility(View.VISIBLE);
        } else if (fragment instanceof SettingsProfileFragment) {
            titleView.setText(activity.getString(R.string.settings_profile_title));
            dismissButton.setVisibility(View.GONE);
        } else if (fragment instanceof SettingsPhoneRequestingFragment) {
            titleView.setText(activity.getString(R.string.register_phone_title));
            dismissButton.setVisibility(View.VISIBLE);
        } else if (fragment instanceof SettingsPhoneVerifyingFragment) {
            titleView.setText(activity.getString(R.string.register_phone_title));
            dismissButton.setVisibility(View.VISIBLE);
        } else if (fragment instanceof SettingsPhoneVerifiedFragment) {
            titleView.setText(activity.getString(R.string.settings_phone_number));
            dismissButton.setVisibility(View.VISIBLE);
        } else if (fragment instanceof SettingsFacebookFragment) {
            titleView.setText(activity.getString(R.string.settings_link_accounts));
            dismissButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The logout is recorded with the stored user id before anything is cleared. The controller
     * leaves the EventBus before logging out, and a later attach registers it again.
     */
    private void performLogout() {
        String userId = AccountManager.getInstance().loadUserId(activity);
        Analytics.logLogout("User Logout", userId);

        boolean keepPush = false;
        EventBus.getDefault().unregister(this);
        LogoutHelper.logout(activity, keepPush);
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    private void openContactEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.contact_us_mail), null));
        // Without an email app there is nothing to open, as with the market page.
        try {
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void openMarketPage() {
        // The store link is built from this app's package name. Any failure to start it, such as
        // no app handling the scheme, is ignored.
        Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            activity.startActivity(marketIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSmsSent() {
        // SMS callbacks do nothing before attach and switch to the UI thread before touching
        // views. The countdown starts only if the verifying page is still added.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.sms_sent), Toast.LENGTH_LONG).show();
                    if (phoneVerifyingFragment != null && phoneVerifyingFragment.isAdded()) {
                        phoneVerifyingFragment.startCountdown();
                    }
                }
            });
        }
    }

    @Override
    public void onSmsVerified(final boolean isSuccessful) {
        // The result reaches the verifying page only while it is added; if the user has left it,
        // the result is dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (phoneVerifyingFragment != null && phoneVerifyingFragment.isAdded()) {
                        phoneVerifyingFragment.showVerificationResult(isSuccessful);
                    }
                }
            });
        }
    }

    @Override
    public void onAccountLinked() {
        // Linking ends the phone flow: on the UI thread the event is recorded and the verified
        // page replaces the entry pages.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntercomHelper.settingsPhoneSet();
                    openPhoneVerified();
                }
            });
        }
    }



    @Subscribe
    public void onAuth0UserProfileUpdate(final UserProfileUpdateEvent userProfileUpdateEvent) {
    }

    public void uploadAvatar(File file) {
        IntercomHelper.settingsProfilePhotoChanged();
        // The file is stored before the refresh calls, so getAvatarFile already returns it while
        // the pages reload. The upload itself starts after.
        avatarFile = file;
        // Reload profile photo while uploading
        if (mainFragment != null) {
            mainFragment.refreshProfile();
        }
        if (profileFragment != null) {
            profileFragment.loadProfile();
        }
        AccountManager.getInstance().uploadAvatar(avatarFile, activity);
    }

    public void setNickname(String nickname) {
        // The page is left at once through goBack, without waiting for the nickname change to
        // finish. Called from the main page, this hides the panel.
        AccountManager.getInstance().changeNickname(nickname, activity);
        goBack();

    }
}
