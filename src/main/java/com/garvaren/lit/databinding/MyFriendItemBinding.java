/*
 * Holds typed references to the views of a friend list row. A static table gives five child view
 * ids slots 1 to 5 in the array from mapBindings, and the root layout is slot 0. The constructor
 * casts those slots into final fields, including custom widget types, then marks the binding dirty
 * and requests a rebind. Nothing is bound, so rebinding only clears the flag, and bind rejects a
 * root without the expected layout tag.
 */
package com.garvaren.lit.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Widget.ClickAndFlipImageView;
import com.garvaren.lit.Widget.LoadingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFriendItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * The indices here must match the constructor's casts, e.g. imageViewProfileImage is slot 1
     * and imageViewNotification is slot 2.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * -1 sets every bit until invalidateAll replaces it with bit 1; hasPendingBindings treats any
     * nonzero value as pending.
     */
    private long dirtyFlags = -1L;
    public final RelativeLayout rootLayout;
    public final ClickAndFlipImageView imageViewNotification;
    public final CircleImageView imageViewProfileImage;
    public final LinearLayout llTitle;
    public final LoadingTextView textViewNickname;
    public final TextView textViewUsername;

    static {
        viewsWithIds.put(R.id.imageViewProfileImage, 1);
        viewsWithIds.put(R.id.imageViewNotification, 2);
        viewsWithIds.put(R.id.llTitle, 3);
        viewsWithIds.put(R.id.textViewNickname, 4);
        viewsWithIds.put(R.id.textViewUsername, 5);
    }

    public MyFriendItemBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // 6 is the root plus five mapped ids; adding a view means raising this count and adding a
        // table entry.
        final Object[] bindings = mapBindings(bindingComponent, view, 6, includes, viewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The casts fail at construction if the layout declares a different view class for that
        // id.
        this.imageViewNotification = (ClickAndFlipImageView) bindings[2];
        this.imageViewProfileImage = (CircleImageView) bindings[1];
        this.llTitle = (LinearLayout) bindings[3];
        this.textViewNickname = (LoadingTextView) bindings[4];
        this.textViewUsername = (TextView) bindings[5];
        setRootTag(view);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 1 is used, since this binding has no variables that would need their own
            // bits.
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
        // Returning false tells the caller that no variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swapping the flags to zero under the lock keeps this step consistent with invalidateAll
        // and hasPendingBindings.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static MyFriendItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag must equal this exact layout name; a mismatch or a null tag throws a
        // RuntimeException.
        if (!"layout/viewholder_myfriend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyFriendItemBinding(bindingComponent, view);
    }
}
