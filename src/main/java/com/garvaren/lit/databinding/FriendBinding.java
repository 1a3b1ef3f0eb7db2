/*
 * Binds a friend row to a UserModel (the friend) and a RoomModel (the profile). The setters and
 * observed friend changes set bits in dirtyFlags and request a rebind. executeBindings then takes
 * and clears the mask under a lock and updates only the parts whose bits are set: room and
 * relation state go through RelationViewBinder, and the nickname goes to the title.
 */
package com.garvaren.lit.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.RelationViewBinder;
import com.garvaren.lit.Widget.LoadingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 0-2 (root, title, content) are found by their binding tags, so only slots 3-11
        // need id entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageViewProfileImage, 3);
        sViewsWithIds.put(R.id.llTitle, 4);
        sViewsWithIds.put(R.id.tvSubtitle, 5);
        sViewsWithIds.put(R.id.linearLayoutFacebookFriend, 6);
        sViewsWithIds.put(R.id.imageViewFacebookFriendMark, 7);
        sViewsWithIds.put(R.id.tvActionNegative, 8);
        sViewsWithIds.put(R.id.tvActionPositive, 9);
        sViewsWithIds.put(R.id.tvStatus, 10);
        sViewsWithIds.put(R.id.imgStatus, 11);
    }

    private UserModel friend;
    public final ImageView facebookFriendMark;
    public final LinearLayout facebookFriendLayout;
    /**
     * Pending-work bits: 0x1 friend replaced, 0x2 profile replaced, 0x4 friend field 3 changed,
     * 0x8 full refresh. The constructor narrows the all-ones starting value to 0x8.
     */
    private long dirtyFlags = -1L;
    public final CircleImageView profileImage;
    public final LinearLayout contentLayout;
    public final View contentView;
    public final LinearLayout titleLayout;
    public final RelativeLayout rootLayout;
    public final TextView negativeAction;
    public final TextView positiveAction;
    private RoomModel profile;
    public final ImageView statusImage;
    public final TextView statusText;
    public final TextView subtitleText;
    public final LoadingTextView titleText;

    public FriendBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves one observed-field slot; slot 0 holds the friend registered in setFriend.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.facebookFriendMark = (ImageView) bindings[7];
        this.facebookFriendLayout = (LinearLayout) bindings[6];
        this.contentLayout = (LinearLayout) bindings[2];
        this.contentLayout.setTag(null);
        // This is the same view as contentLayout, held as a plain View.
        this.contentView = (View) bindings[2];
        this.contentView.setTag(null);
        this.profileImage = (CircleImageView) bindings[3];
        this.titleLayout = (LinearLayout) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.negativeAction = (TextView) bindings[8];
        this.positiveAction = (TextView) bindings[9];
        this.statusImage = (ImageView) bindings[11];
        this.statusText = (TextView) bindings[10];
        this.subtitleText = (TextView) bindings[5];
        this.titleText = (LoadingTextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // Sets 0x8 so the first pass writes every bound view even before any model is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The mask is assigned, not ORed: 0x8 alone matches all three masks in
            // executeBindings, so older bits add nothing.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the profile and id 2 the friend; any other id returns false and changes nothing.
        // A value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        switch (variableId) {
            case 1:
                setProfile((RoomModel) variable);
                break;
            case 2:
                setFriend((UserModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setFriend(UserModel friend) {
        // Registers the new friend in slot 0, so its property changes reach onFieldChange.
        updateRegistration(0, friend);
        this.friend = friend;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setProfile(RoomModel profile) {
        // The profile is not registered for observation, so only replacing it marks 0x2; changes
        // inside it do not.
        this.profile = profile;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
    ) {
        switch (localFieldId) {
            case 0:
                return onChangeFriend((UserModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeFriend(UserModel friend, int fieldId) {
        // Field 0 marks the whole friend (0x1). Field 3 marks only 0x4, which refreshes the title
        // but not the relation state. Returning true asks the base class for a rebind.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
            case 3:
                synchronized (this) {
                    dirtyFlags |= 0x4;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and clear happen in one locked step, so bits set during this pass survive for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        UserModel friendModel = friend;
        RoomModel roomModel = profile;

        String friendModelNickname = null;

        // 0xd = 0x1|0x4|0x8. A null friend leaves the nickname null, and null is then what the
        // title receives.
        if ((dirtyFlags & 0xdL) != 0) {


                if (friendModel != null) {
                    // read friend.nickname
                    friendModelNickname = friendModel.getNickname();
                }
        }
        // 0xa = 0x2|0x8. With a mask of 0x2 (profile only), this is the only call made.
        if ((dirtyFlags & 0xaL) != 0) {
            RelationViewBinder.bindRoomState(this.rootLayout, roomModel);
        }

        // 0x9 = 0x1|0x8, so a field-3 change (0x4) skips this call.
        if ((dirtyFlags & 0x9L) != 0) {
            com.garvaren.lit.Utility.RelationViewBinder.bindRelationState(this.rootLayout, friendModel);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, friendModelNickname);
        }
    }

    public static FriendBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged with this layout's tag; any other root throws a
        // RuntimeException that names the tag found.
        if (!"layout/viewholder_friend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FriendBinding(bindingComponent, view);
    }
}
