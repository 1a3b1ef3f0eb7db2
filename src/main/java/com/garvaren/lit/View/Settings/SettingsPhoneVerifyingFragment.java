/*
 * Drives the SMS code entry page. The code widget reports a full code, which is sent for
 * verification under a loading dialog, and the result is then shown as success or error on the
 * widget. startCountdown runs a two-minute timer that disables and then re-enables a resend link
 * on the status text; the link asks the controller to send a new SMS. The controller from
 * setListener gates the wiring in onResume. The retained instance keeps the timer and dialog
 * fields across activity changes, and onDestroy and onDetach release them.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.GlobalFlags;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.SmsAccountManager;
import com.garvaren.lit.Widget.LoadingDialog;
import com.garvaren.lit.Widget.SMSVerificationView;

public class SettingsPhoneVerifyingFragment extends Fragment implements SMSVerificationView.OnCodeEnteredListener {

    // BUTTERKNIFE VIEWS
    @BindView(R.id.textViewCodeStatus) TextView mTextViewSmsStatus;
    @BindView(R.id.SMSVerificationView) SMSVerificationView mSmsVerificationView;

    // DECLARATIONS
    private SettingsController listener;
    /**
     * Holds the timer from the latest startCountdown call; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private Activity activity;
    private LoadingDialog progressDialog;

    public static SettingsPhoneVerifyingFragment newInstance() {
        Logger.info("SettingsPhoneVerifyingFragment", "newInstance");
        return new SettingsPhoneVerifyingFragment();
    }

    public void setListener(SettingsController listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsPhoneVerifyingFragment", "onCreate");
        // Retained so the controller, timer and dialog fields outlive a rotation; the views are
        // rebound in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsPhoneVerifyingFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings_phone_verifying, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsPhoneVerifyingFragment", "onResume");
        // The widget's code callback is only hooked up once setListener has run, so no code is
        // submitted before a controller exists.
        if (listener != null) {

            // SET LISTENER FOR SMSVERIFICATIONVIEW
            mSmsVerificationView.setOnCodeEnteredListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsPhoneVerifyingFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsPhoneVerifyingFragment", "onDestroy");

        // STOP THE COUNTDOWNTIMER
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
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
        Logger.info("SettingsPhoneVerifyingFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With the flag set, an empty animation of zero length makes the page appear and disappear
        // at once; otherwise the default transition applies.
        if (GlobalFlags.noFragmentAnimations) {
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Starts a 120 s countdown that ticks each second. While it runs, the status text shows the
     * seconds left and ignores taps; when it ends the text becomes a resend link.
     */
    public void startCountdown() {

        // TURN OFF CLICK LISTENER
        mTextViewSmsStatus.setOnClickListener(null);

        // CREATE A NEW COUNTDOWN TIMER THAT WILL TICK EVERY 1 SECOND
        countDownTimer = new CountDownTimer(120000, 1000) {

            // ON TICK UPDATE THE BUTTON
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 119,400 ms left is shown as 119 seconds.
                mTextViewSmsStatus.setText(getString(R.string.passcode_resend_countdown_button, String.valueOf(millisUntilFinished / 1000)));
            }

            // ON FINISH ENABLE RESEND
            @Override
            public void onFinish() {
                mTextViewSmsStatus.setText(getString(R.string.passcode_resend));

                // TURN ON CLICK LISTENER
                mTextViewSmsStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap after the countdown asks the controller for a new SMS; the link
                        // stays active until startCountdown is called again.
                        listener.sendVerificationSms();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCodeEntered(String code) {
        // A code entered after the page has left its activity is dropped, since tracking and the
        // dialog both need an activity.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // TRACK CODE ENTERED
        ClickTracker.trackClick(getActivity());

        // SHOW LOADING SPINNER
        showProgress();

        // API CALL
        SmsAccountManager.getInstance().verifySmsCode(code);
    }

    /**
     * Reports the verification result and hides the loading dialog in both cases.
     */
    public void showVerificationResult(boolean isVerified) {

        // UPDATE VERIFICATION STATE
        if (isVerified) {
            mSmsVerificationView.showSuccess();
            // On success the status text is hidden, whether it shows the countdown or the resend
            // link, so the resend link is no longer shown.
            mTextViewSmsStatus.setVisibility(View.GONE);
        } else {
            // On failure the status text stays, so the user can re-enter a code or, once the
            // countdown ends, request a new one.
            mSmsVerificationView.showError();
        }

        // HIDE LOADING ANIMATION
        hideProgress();
    }

    /**
     * The dialog is created once per activity and reused; posting to the UI thread lets callers on
     * other threads use it.
     */
    private void showProgress() {
        // Returns early when detached, so no dialog is tied to an activity the page has left.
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
                        // Any IllegalArgumentException from dismiss is swallowed, so a result that
                        // arrives as the window goes away does not end in a crash.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {

                    }
                }
            }
        });
    }
}
