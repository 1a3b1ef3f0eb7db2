/*
 * ButterKnife binding for RegisterActivity. The constructor finds the fragment container and the
 * title view and assigns them to the activity's fields, failing with the quoted field name if one
 * is missing. unbind clears both fields and drops the target, so calling it twice throws
 * IllegalStateException.
 */
package com.garvaren.lit.View.Register;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  public RegisterActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.FragmentContainer, "field 'mFragmentContainer'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFragmentContainer = null;
    target.tvTitle = null;

    this.target = null;
  }
}
