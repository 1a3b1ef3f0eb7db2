/*
 * Holds typed references to the views of a video grid cell and accepts one UserModel variable. The
 * constructor maps fourteen slots, the root by binding tag and thirteen views by id, then marks
 * the binding dirty. setVideo only stores the model, and executeBindings only takes and clears
 * dirtyFlags, so this class writes no view from the model.
 */
package com.garvaren.lit.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.UserModel;

public class VideoGridElementBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is the root, found by its binding tag; every other view is located by id at slots
        // 1-13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frameAnimation, 1);
        sViewsWithIds.put(R.id.frameVideo, 2);
        sViewsWithIds.put(R.id.linearLayoutVideoName, 3);
        sViewsWithIds.put(R.id.textVideoName, 4);
        sViewsWithIds.put(R.id.linearLayoutVideoPaused, 5);
        sViewsWithIds.put(R.id.imageViewVideoPaused, 6);
        sViewsWithIds.put(R.id.textVideoPausedName, 7);
        sViewsWithIds.put(R.id.linearLayoutNetworkUnstable, 8);
        sViewsWithIds.put(R.id.imageViewNetworkUnstable, 9);
        sViewsWithIds.put(R.id.textNetworkUnstableName, 10);
        sViewsWithIds.put(R.id.linearLayoutMuted, 11);
        sViewsWithIds.put(R.id.imageView8, 12);
        sViewsWithIds.put(R.id.textAddFriend, 13);
    }

    public final ImageView animationImage;
    public final TextView addFriendText;
    /**
     * Bit 0x1 is set when field 0 of the observed video changes, and 0x2 is set by invalidateAll.
     * The mask starts with every bit set.
     */
    private long dirtyFlags = -1L;
    public final ImageView mutedIcon;
    public final LinearLayout mutedLayout;
    public final ImageView networkUnstableIcon;
    public final RelativeLayout networkUnstableLayout;
    public final TextView networkUnstableText;
    public final RelativeLayout rootLayout;
    public final LinearLayout videoNameLayout;
    public final TextView videoNameText;
    public final FrameLayout videoFrame;
    public final ImageView videoPausedIcon;
    public final RelativeLayout videoPausedLayout;
    public final TextView videoPausedText;
    private UserModel video;

    public VideoGridElementBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves one observed-field slot, the one onFieldChange routes to onChangeVideo.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.animationImage = (ImageView) bindings[1];
        this.addFriendText = (TextView) bindings[13];
        this.mutedIcon = (ImageView) bindings[12];
        this.mutedLayout = (LinearLayout) bindings[11];
        this.networkUnstableIcon = (ImageView) bindings[9];
        this.networkUnstableLayout = (RelativeLayout) bindings[8];
        this.networkUnstableText = (TextView) bindings[10];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only the root had a binding tag, so only its tag is cleared.
        this.rootLayout.setTag(null);
        this.videoNameLayout = (LinearLayout) bindings[3];
        this.videoNameText = (TextView) bindings[4];
        this.videoFrame = (FrameLayout) bindings[2];
        this.videoPausedIcon = (ImageView) bindings[6];
        this.videoPausedLayout = (RelativeLayout) bindings[5];
        this.videoPausedText = (TextView) bindings[7];
        setRootTag(root);
        // Sets 0x2 and schedules a pass, which then just clears the mask.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The mask is assigned rather than ORed, which discards any earlier 0x1.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings consumes the mask.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is recognized; any other id returns false, and a value that is not a UserModel
        // throws ClassCastException.
        switch (variableId) {
            case 2:
                setVideo((UserModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVideo(UserModel video) {
        // Stores the model only: no dirty bit is set, no slot is registered and no rebind is
        // requested.
        this.video = video;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
    ) {
        // Slot 0 is the only slot; any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeVideo((UserModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVideo(UserModel video, int fieldId) {
        // Field id 0 sets 0x1 and returns true, which asks the base class for a rebind; any other
        // id returns false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed under the lock. The pass writes no views, so its only
        // effect is to clear pending bits.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static VideoGridElementBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the found tag unless the root carries this layout's
        // tag.
        if (!"layout/videogrid_element_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VideoGridElementBinding(bindingComponent, view);
    }
}
