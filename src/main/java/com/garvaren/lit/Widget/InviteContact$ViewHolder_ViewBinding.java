/*
 * Binds the four fields of an InviteContact.ViewHolder to views found by id under a source view,
 * and sets them to null again on unbind. Each lookup is a required one whose message names the
 * field being bound.
 */
package com.garvaren.lit.Widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class InviteContact$ViewHolder_ViewBinding<T extends InviteContact.ViewHolder> implements Unbinder {
  protected T target;

  public InviteContact$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'mTvDescription'", TextView.class);
    target.mLlInvite = Utils.findRequiredViewAsType(source, R.id.llInvite, "field 'mLlInvite'", LinearLayout.class);
    target.mLinearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'mLinearLayout3'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvName = null;
    target.mTvDescription = null;
    target.mLlInvite = null;
    target.mLinearLayout3 = null;

    this.target = null;
  }
}
