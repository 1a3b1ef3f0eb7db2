/*
 * Runs phone verification by SMS, then links the verified phone identity to the signed-in account.
 * startSmsFlow stores the activity, number and listener and asks AuthApi to send a code.
 * verifySmsCode checks the typed code against that stored number. On success the flag is saved to
 * preferences and memory, the SMS credentials are saved, and linkAccount patches the user through
 * AuthApi. After a successful link an SmsAccountEvent is posted and suggested friends are
 * reloaded. startSmsFlow must run before verifySmsCode, since the result callbacks call the
 * listener it stores.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.management.ManagementException;
import com.auth0.android.result.Credentials;
import com.garvaren.lit.event.SmsAccountEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SmsAccountManager {

    private static SmsAccountManager instance;
    /**
     * In-memory copy of the is_sms_created preference, which restoreSmsState reloads from disk.
     */
    private boolean smsCreated = false;
    private Activity activity;
    private String phoneNumber = "";

    public interface SmsListener {
        void onSmsSent();
        void onSmsVerified(boolean isSuccess);
        void onAccountLinked();

    }

    /**
     * Set by startSmsFlow and called by the result callbacks below, so it must be set before any
     * result arrives.
     */
    private SmsListener callback;

    private SmsAccountManager() {
    }

    /* Singleton */
    public static synchronized SmsAccountManager getInstance() {
        if (instance == null) {
            instance = new SmsAccountManager();
        }
        return instance;
    }

    public void restoreSmsState(Context context) {
        smsCreated = PreferenceHelper.isSmsCreated(context);
    }

    /**
     * With instance set to null, the next getInstance call returns a new manager with default
     * fields.
     */
    public void reset() {
        smsCreated = false;
        instance = null;
    }

    public boolean isSmsCreated() {
        return smsCreated;
    }

    /**
     * Every call posts an SmsAccountEvent, even when the value does not change.
     */
    public void setSmsCreated(boolean smsCreated) {
        this.smsCreated = smsCreated;
        EventBus.getDefault().post(new SmsAccountEvent());
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber= phoneNumber;
    }

    public void startSmsFlow(String phoneNumber, SmsListener callback, Activity activity) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
        // A send failure is shown to the user; the listener hears only of a sent code.
        AuthApi.sendSmsVerification(phoneNumber, sendCallback);
    }

    public void verifySmsCode(String smsCode) {
        // Uses the number saved by startSmsFlow, so the code is checked against the last number a
        // code was sent to.
        AuthApi.verifySms(phoneNumber, smsCode, verifyCallback);
    }

    /**
     * The callback fields are created with the manager. They read activity and callback only when
     * they fire, so the values from the latest startSmsFlow apply.
     */
    private BaseCallback<Void, AuthenticationException> sendCallback = new BaseCallback<Void, AuthenticationException>() {
        @Override
        public void onSuccess(Void payload) {
            Logger.info("SmsAccountManager", "sms send onSuccess");
            callback.onSmsSent();
        }

        @Override
        public void onFailure(AuthenticationException error) {
            Logger.info("SmsAccountManager", "sms send onFailure");
            // The callback may arrive off the UI thread.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Sorry, the code could not be sent.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    private BaseCallback<Credentials, AuthenticationException> verifyCallback = new BaseCallback<Credentials, AuthenticationException>() {

        @Override
        public void onSuccess(Credentials payload) {
            Logger.info("SmsAccountManager", "sms verify onSuccess");
            // Without an activity nothing is saved and the listener is never told the result.
            if (activity != null) {
                PreferenceHelper.setSmsCreated(activity);
                AuthApi.saveSmsCredentials(activity, payload);
                // Both the preference and the in-memory flag are set, and setSmsCreated posts an
                // SmsAccountEvent, before the listener hears of success and linking starts.
                SmsAccountManager.getInstance().setSmsCreated(true);
                callback.onSmsVerified(true);
                linkAccount(activity);
            }
        }

        @Override
        public void onFailure(AuthenticationException error) {
            Logger.info("SmsAccountManager", "sms verify onFailure");
            callback.onSmsVerified(false);

        }
    };

    private void linkAccount(Context context) {

        // saveSmsCredentials ran just before this call, so getSmsCredentials reads the newly
        // verified credentials.
        AuthApi.patchUserMetadata(AccountManager.getInstance().loadUserId(context),
                AuthApi.getCredentials(activity),
                AuthApi.getSmsCredentials(activity),
                new BaseCallback<List<com.auth0.android.result.UserIdentity>, ManagementException>() {
                    @Override
                    public void onSuccess(List<com.auth0.android.result.UserIdentity> payload) {
                        Logger.info("SmsAccountManager", "linkAccount onSuccess");
                        // This is a second SmsAccountEvent, following the one posted by
                        // setSmsCreated, and it is posted after the link succeeded.
                        EventBus.getDefault().post(new SmsAccountEvent());

                        callback.onAccountLinked();

                        // Reload suggested friends
                        FriendManager.getInstance().loadSuggestedFriends(false, true);
                    }

                    @Override
                    public void onFailure(ManagementException error) {
                        // A link failure is only logged, and the listener hears nothing.
                        Logger.info("SmsAccountManager", "linkAccount onFailure");
                    }
                });

    }
}
