/*
 * Looks up the status text and the SMS code widget of SettingsPhoneVerifyingFragment in the
 * inflated layout and stores them in the fragment's fields, throwing when an id is missing or has
 * the wrong type. unbind nulls both fields and the target, so calling it a second time throws
 * IllegalStateException.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;
import com.garvaren.lit.Widget.SMSVerificationView;

public class SettingsPhoneVerifyingFragment_ViewBinding<T extends SettingsPhoneVerifyingFragment> implements Unbinder {

    protected T target;

    public SettingsPhoneVerifyingFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mTextViewSmsStatus = Utils.findRequiredViewAsType(source, R.id.textViewCodeStatus, "field 'mTextViewSmsStatus'", TextView.class);
        target.mSmsVerificationView = Utils.findRequiredViewAsType(source, R.id.SMSVerificationView, "field 'mSmsVerificationView'", SMSVerificationView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTextViewSmsStatus = null;
        target.mSmsVerificationView = null;

        this.target = null;
    }
}
