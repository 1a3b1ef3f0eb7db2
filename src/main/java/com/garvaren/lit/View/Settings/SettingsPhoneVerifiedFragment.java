/*
 * Shows the phone number already verified for the account on a settings page. The layout is
 * inflated and bound in onCreateView. Each onResume fills the number text from SmsAccountManager,
 * but only after setListener has supplied a controller. The other lifecycle callbacks only log.
 * The instance is retained across configuration changes, so a listener set once survives while the
 * views are rebuilt.
 */
package com.garvaren.lit.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.SmsAccountManager;

public class SettingsPhoneVerifiedFragment extends Fragment {

    // BUTTERKNIFE VIEWS
    @BindView(R.id.textViewPhoneNumber) TextView mTextViewPhoneNumber;

    // DECLARATIONS
    private SettingsController listener;
    private Activity activity;

    public static SettingsPhoneVerifiedFragment newInstance() {
        Logger.info("SettingsPhoneFragment", "newInstance");
        return new SettingsPhoneVerifiedFragment();
    }

    public void setListener(SettingsController listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsPhoneFragment", "onCreate");
        // Keeps this instance, and with it listener and activity, through a configuration change;
        // onCreateView still runs again to bind fresh views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsPhoneFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings_phone_verified, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsPhoneFragment", "onResume");
        // Without a controller from setListener the number is left as the layout has it. The value
        // is re-read on every resume, so a change made while paused shows up on return.
        if (listener != null) {

            // CONFIGURE VIEWS
            mTextViewPhoneNumber.setText(SmsAccountManager.getInstance().getPhoneNumber());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsPhoneFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsPhoneFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("SettingsPhoneFragment", "setUserVisibleHint: " + isVisibleToUser);
    }
}
