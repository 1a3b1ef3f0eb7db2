/*
 * Holds typed references to the views of a mutual-friend list row, so callers reach them without
 * repeated lookups. The static table gives six view ids fixed slots 1 to 6 in the array that
 * mapBindings fills from the view tree, and slot 0 holds the root layout. The constructor copies
 * those slots into final fields, then marks the binding dirty and requests a rebind. No variables
 * or observable fields are bound, so executeBindings only clears the dirty flag. bind accepts only
 * a root whose tag names this row layout.
 */
package com.garvaren.lit.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MutualFriendItemBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings creates no nested bindings.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps each child view id to its index in the bindings array, and the constructor's casts rely
     * on these indices, e.g. textViewNickname at 4.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * Starts at -1, with every bit set, until invalidateAll narrows it to the single bit 1; zero
     * means nothing is pending.
     */
    private long dirtyFlags = -1L;
    public final RelativeLayout rootLayout;
    public final CircleImageView imageViewProfileImage;
    public final ImageView imageViewProfileSocialMediaIcon;
    public final RelativeLayout relativeLayout3;
    public final TextView textViewAction;
    public final TextView textViewNickname;
    public final TextView textViewStatus;

    static {
        viewsWithIds.put(R.id.relativeLayout3, 1);
        viewsWithIds.put(R.id.imageViewProfileImage, 2);
        viewsWithIds.put(R.id.imageViewProfileSocialMediaIcon, 3);
        viewsWithIds.put(R.id.textViewNickname, 4);
        viewsWithIds.put(R.id.textViewAction, 5);
        viewsWithIds.put(R.id.textViewStatus, 6);
    }

    public MutualFriendItemBinding(DataBindingComponent bindingComponent, View view) {
        // The trailing 0 says there are no observable fields to watch, which matches onFieldChange
        // returning false.
        super(bindingComponent, view, 0);
        // The size 7 is the root plus the six ids in viewsWithIds; a new view needs both a larger
        // size and a new table entry.
        final Object[] bindings = mapBindings(bindingComponent, view, 7, includes, viewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that bind checked, so it no longer sits on the root.
        this.rootLayout.setTag(null);
        this.imageViewProfileImage = (CircleImageView) bindings[2];
        this.imageViewProfileSocialMediaIcon = (ImageView) bindings[3];
        this.relativeLayout3 = (RelativeLayout) bindings[1];
        this.textViewAction = (TextView) bindings[5];
        this.textViewNickname = (TextView) bindings[4];
        this.textViewStatus = (TextView) bindings[6];
        setRootTag(view);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting bit 1 makes hasPendingBindings return true until executeBindings resets the
            // flags.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No binding variables exist, so every id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and zeroed under the lock, so an invalidateAll that runs afterwards
        // sets them again; no view is changed because nothing is bound.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static MutualFriendItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, including null, throws here before a binding is built.
        if (!"layout/viewholder_mutual_friend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MutualFriendItemBinding(bindingComponent, view);
    }
}
