/*
 * Connects SettingsFacebookFragment's six view fields to the views of its inflated layout and
 * later clears them. The constructor looks up each id in the source view with a type check and
 * keeps the fragment as its target. A failed lookup reports the field name in its error. unbind
 * nulls the same fields and then the target.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;
import com.rey.material.widget.Switch;

public class SettingsFacebookFragment_ViewBinding<T extends SettingsFacebookFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; a null target marks the bindings as cleared.
   */
  protected T target;

  public SettingsFacebookFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwitchFacebook = Utils.findRequiredViewAsType(source, R.id.switchFacebook, "field 'mSwitchFacebook'", Switch.class);
    target.mSwitchFacebookFriendPermission = Utils.findRequiredViewAsType(source, R.id.switchFacebookFriend, "field 'mSwitchFacebookFriendPermission'", Switch.class);
    target.mTextViewFacebookDisplayName = Utils.findRequiredViewAsType(source, R.id.textViewFacebookDisplayName, "field 'mTextViewFacebookDisplayName'", TextView.class);
    target.mTextViewFacebookDescription = Utils.findRequiredViewAsType(source, R.id.textViewFacebookDescription, "field 'mTextViewFacebookDescription'", TextView.class);
    target.mTextViewBlocker = Utils.findRequiredViewAsType(source, R.id.textViewBlocker, "field 'mTextViewBlocker'", TextView.class);
    target.mLinearLayoutFacebookDescription = Utils.findRequiredViewAsType(source, R.id.linearLayoutSocialAccountDescription, "field 'mLinearLayoutFacebookDescription'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, so each binding object can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment retains its instance, so nulling these fields lets the old views be collected
    // while the fragment object lives on.
    target.mSwitchFacebook = null;
    target.mSwitchFacebookFriendPermission = null;
    target.mTextViewFacebookDisplayName = null;
    target.mTextViewFacebookDescription = null;
    target.mTextViewBlocker = null;
    target.mLinearLayoutFacebookDescription = null;

    this.target = null;
  }
}
