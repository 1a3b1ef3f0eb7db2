/*
 * Binds the contact row's five views for ButterKnife: the constructor finds each view by id in the
 * inflated row and assigns it to the holder's field, and a missing view or a wrong type fails at
 * that point with the named field in the message. unbind nulls those fields and drops the holder,
 * and a second call throws because the target is already cleared.
 */
package com.garvaren.lit.Adapter.Friend;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvaren.lit.R;

public class SearchByContactsAdapter$ViewHolderContact_ViewBinding<T extends SearchByContactsAdapter.ViewHolderContact> implements Unbinder {
    protected T target;

    public SearchByContactsAdapter$ViewHolderContact_ViewBinding(T target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
        target.mLlTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'mLlTitle'", LinearLayout.class);
        target.mTvActionPositive = Utils.findRequiredViewAsType(source, R.id.tvActionPositive, "field 'mTvActionPositive'", TextView.class);
        target.mLlAction = Utils.findRequiredViewAsType(source, R.id.llAction, "field 'mLlAction'", LinearLayout.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind after the target has been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mTvTitle = null;
        target.mLlTitle = null;
        target.mTvActionPositive = null;
        target.mLlAction = null;
        target.mBackground = null;

        this.target = null;
    }
}
