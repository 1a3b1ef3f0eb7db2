/*
 * Connects SettingsMainFragment's view fields to its inflated layout and wires its eight clickable
 * rows to the matching @OnClick methods. For each row, the constructor finds the view, casts it
 * into the fragment's field, keeps it in a private field and sets a DebouncingOnClickListener that
 * calls the fragment. Text and image fields are only looked up and type-checked. unbind undoes all
 * of this: it nulls the fragment's fields, removes each row's click listener, and drops the kept
 * views and the target.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsMainFragment_ViewBinding<T extends SettingsMainFragment>
    implements Unbinder {
  protected T target;

  /**
   * The rows are kept here so unbind can still remove their listeners after the fragment's fields
   * have been nulled.
   */
  private View usernameView;
  private View profileView;
  private View phoneNumberView;
  private View socialAccountsView;
  private View rateUsView;
  private View privacyPolicyView;
  private View bugReportView;
  private View logoutView;

  public SettingsMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and its message names both the field and the
    // method. castView then checks the class on its own, so a view of the wrong type is reported
    // against the field alone.
    view = Utils.findRequiredView(source, R.id.relativeLayoutUsername, "field 'mRelativeLayoutUsername' and method 'doModifyUsername'");
    target.mRelativeLayoutUsername = Utils.castView(view, R.id.relativeLayoutUsername, "field 'mRelativeLayoutUsername'", RelativeLayout.class);
    usernameView = view;
    // ButterKnife's DebouncingOnClickListener ignores any further click, on this or any other
    // debounced view, until its re-enable posted to the main thread has run. A double tap
    // therefore calls doModifyUsername only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doModifyUsername(inView);
      }
    });
    target.mTextViewUsername = Utils.findRequiredViewAsType(source, R.id.textViewUsername, "field 'mTextViewUsername'", TextView.class);
    view = Utils.findRequiredView(source, R.id.relativeLayoutProfile, "field 'mRelativeLayoutProfile' and method 'doModifyProfile'");
    target.mRelativeLayoutProfile = Utils.castView(view, R.id.relativeLayoutProfile, "field 'mRelativeLayoutProfile'", RelativeLayout.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doModifyProfile(inView);
      }
    });
    target.mTextViewNickname = Utils.findRequiredViewAsType(source, R.id.textViewNickname, "field 'mTextViewNickname'", TextView.class);
    target.mImageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'mImageViewProfile'", CircleImageView.class);
    // The phone row routes to doModifyPhoneNumber, which picks between the verified screen and a
    // new request.
    view = Utils.findRequiredView(source, R.id.relativeLayoutPhonenumber, "field 'mRelativeLayoutPhonenumber' and method 'doModifyPhoneNumber'");
    target.mRelativeLayoutPhonenumber = Utils.castView(view, R.id.relativeLayoutPhonenumber, "field 'mRelativeLayoutPhonenumber'", RelativeLayout.class);
    phoneNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doModifyPhoneNumber(inView);
      }
    });
    target.mTextViewPhonenumber = Utils.findRequiredViewAsType(source, R.id.textViewPhonenumber, "field 'mTextViewPhonenumber'", TextView.class);
    // The social-accounts row is stored in a field named after the row but calls doModifyFacebook,
    // so both names appear in the lookup message.
    view = Utils.findRequiredView(source, R.id.relativeLayoutSocialAccounts, "field 'mRelativeLayoutSocialAccounts' and method 'doModifyFacebook'");
    target.mRelativeLayoutSocialAccounts = Utils.castView(view, R.id.relativeLayoutSocialAccounts, "field 'mRelativeLayoutSocialAccounts'", RelativeLayout.class);
    socialAccountsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doModifyFacebook(inView);
      }
    });
    // The rate, privacy and bug-report rows reach methods that call the controller without any
    // login check.
    view = Utils.findRequiredView(source, R.id.relativeLayoutRateUs, "field 'mRelativeLayoutRateUs' and method 'doRateUs'");
    target.mRelativeLayoutRateUs = Utils.castView(view, R.id.relativeLayoutRateUs, "field 'mRelativeLayoutRateUs'", RelativeLayout.class);
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doRateUs(inView);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeLayoutPrivacyPolicy, "field 'mRelativeLayoutPrivacyPolicy' and method 'doPrivacyPolicy'");
    target.mRelativeLayoutPrivacyPolicy = Utils.castView(view, R.id.relativeLayoutPrivacyPolicy, "field 'mRelativeLayoutPrivacyPolicy'", RelativeLayout.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doPrivacyPolicy(inView);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeLayoutBugReport, "field 'mRelativeLayoutBugReport' and method 'doReportBug'");
    target.mRelativeLayoutBugReport = Utils.castView(view, R.id.relativeLayoutBugReport, "field 'mRelativeLayoutBugReport'", RelativeLayout.class);
    bugReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doReportBug(inView);
      }
    });
    target.mTextViewVersion = Utils.findRequiredViewAsType(source, R.id.textViewVersion, "field 'mTextViewVersion'", TextView.class);
    // Lookups run in the order written, so if several ids are missing, the first missing one in
    // this order is the one reported.
    view = Utils.findRequiredView(source, R.id.relativeLayoutLogout, "field 'mRelativeLayoutLogout' and method 'doLogout'");
    target.mRelativeLayoutLogout = Utils.castView(view, R.id.relativeLayoutLogout, "field 'mRelativeLayoutLogout'", RelativeLayout.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View inView) {
        target.doLogout(inView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment is retained across view rebuilds, so these fields must be nulled for the old
    // views to be collected.
    target.mRelativeLayoutUsername = null;
    target.mTextViewUsername = null;
    target.mRelativeLayoutProfile = null;
    target.mTextViewNickname = null;
    target.mImageViewProfile = null;
    target.mRelativeLayoutPhonenumber = null;
    target.mTextViewPhonenumber = null;
    target.mRelativeLayoutSocialAccounts = null;
    target.mRelativeLayoutRateUs = null;
    target.mRelativeLayoutPrivacyPolicy = null;
    target.mRelativeLayoutBugReport = null;
    target.mTextViewVersion = null;
    target.mRelativeLayoutLogout = null;

    // Each anonymous listener holds the final target, so removing it breaks the link from the row
    // back to the fragment.
    usernameView.setOnClickListener(null);
    usernameView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    phoneNumberView.setOnClickListener(null);
    phoneNumberView = null;
    socialAccountsView.setOnClickListener(null);
    socialAccountsView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    bugReportView.setOnClickListener(null);
    bugReportView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    this.target = null;
  }
}
