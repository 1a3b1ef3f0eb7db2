/*
 * Binds SettingsProfileFragment's nickname field, save text and avatar image from the inflated
 * layout, and routes avatar taps to doModifyProfileImage through a debouncing listener. The avatar
 * view is also kept in a field so unbind can detach that listener. unbind clears every bound field
 * and then the target, so a second call throws.
 */
package com.garvaren.lit.View.Settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsProfileFragment_ViewBinding<T extends SettingsProfileFragment> implements Unbinder {

    protected T target;

    /**
     * Kept only so unbind can remove the click listener set in the constructor.
     */
    private View profileImageView;

    public SettingsProfileFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mEditTextNickname = Utils.findRequiredViewAsType(source, R.id.editTextNickname, "field 'mEditTextNickname'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.imageViewProfile, "field 'mImageViewProfile' and method 'doModifyProfileImage'");
        target.mImageViewProfile = Utils.castView(view, R.id.imageViewProfile, "field 'mImageViewProfile'", CircleImageView.class);
        profileImageView = view;
        // ButterKnife's debouncing listener drops taps that follow too closely on an earlier one,
        // so a double tap starts a single permission check or picker.
        profileImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.doModifyProfileImage(view);
            }
        });
        target.mTextViewSave = Utils.findRequiredViewAsType(source, R.id.textViewSave, "field 'mTextViewSave'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEditTextNickname = null;
        target.mImageViewProfile = null;
        target.mTextViewSave = null;

        profileImageView.setOnClickListener(null);
        profileImageView = null;

        this.target = null;
    }
}
