/*
 * Binds the phone-number text of SettingsPhoneVerifiedFragment from the inflated layout, failing
 * when the id is absent or not a TextView, and clears it in unbind. The target is nulled last, so
 * a second unbind throws IllegalStateException.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class SettingsPhoneVerifiedFragment_ViewBinding<T extends SettingsPhoneVerifiedFragment> implements Unbinder {

    protected T target;

    public SettingsPhoneVerifiedFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mTextViewPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textViewPhoneNumber, "field 'mTextViewPhoneNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTextViewPhoneNumber = null;

        this.target = null;
    }
}
