/*
 * Binds the three views of the phone-number request page into a SettingsPhoneRequestingFragment
 * and clears them again. The constructor looks up the country-code spinner, the phone-number field
 * and the send-SMS text by id in the inflated layout, and fails if one is absent or of the wrong
 * type. unbind nulls the same fields and then the target, so a second unbind throws.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class SettingsPhoneRequestingFragment_ViewBinding<T extends SettingsPhoneRequestingFragment> implements Unbinder {

    protected T target;

    public SettingsPhoneRequestingFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mSpinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.spinnerCountryCode, "field 'mSpinnerCountryCode'", Spinner.class);
        target.mEditTextPhoneNumber = Utils.findRequiredViewAsType(source, R.id.editTextPhoneNumber, "field 'mEditTextPhoneNumber'", EditText.class);
        target.mTextViewSendSMS = Utils.findRequiredViewAsType(source, R.id.textViewSendSMS, "field 'mTextViewSendSMS'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSpinnerCountryCode = null;
        target.mEditTextPhoneNumber = null;
        target.mTextViewSendSMS = null;

        this.target = null;
    }
}
