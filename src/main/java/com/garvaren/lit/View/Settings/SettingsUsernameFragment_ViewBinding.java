/*
 * Connects the username page's text field and save button to its fields for Butter Knife. The
 * constructor looks up each view by id in the given root, and unbind clears them and the target.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class SettingsUsernameFragment_ViewBinding<T extends SettingsUsernameFragment> implements Unbinder {
  protected T target;

  public SettingsUsernameFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mEditTextUsername = Utils.findRequiredViewAsType(source, R.id.editTextUsername, "field 'mEditTextUsername'", EditText.class);
    target.mTextViewSave = Utils.findRequiredViewAsType(source, R.id.textViewSave, "field 'mTextViewSave'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEditTextUsername = null;
    target.mTextViewSave = null;

    this.target = null;
  }
}
