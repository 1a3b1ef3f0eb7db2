/*
 * Fills the profile-card holder's view fields from an inflated layout and later clears them. The
 * constructor finds each field by its resource id in the source view and checks its type, so a
 * missing or wrongly typed view fails when binding rather than at first use. unbind nulls the same
 * fields and then drops the target, so a second unbind throws.
 */
package com.garvaren.lit.Widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds a ProfileCardHolder, or a subtype, and keeps it in target until unbind. Implementing
 * Unbinder lets a caller release the view references through that one interface.
 */
public class ProfileCard$ProfileCardHolder_ViewBinding<T extends ProfileCard.ProfileCardHolder> implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind treats null as the sign that the bindings
     * are already cleared.
     */
    protected T target;

    /**
     * Each lookup searches the source view's hierarchy. The quoted string names the field in the
     * error raised when the id is absent or the view has another type. The lookups do not depend
     * on each other's order, but every field set here must also be nulled in unbind.
     */
    public ProfileCard$ProfileCardHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mTextViewUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'mTextViewUsername'", TextView.class);
        target.mLinearLayoutAddFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llAddFriend, "field 'mLinearLayoutAddFriend'", LinearLayout.class);
        target.mImageViewAddFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgAddFriend, "field 'mImageViewAddFriend'", ImageView.class);
        target.mLinearLayoutPending = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llPending, "field 'mLinearLayoutPending'", LinearLayout.class);
        target.mLinearLayoutNotification = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llNotification, "field 'mLinearLayoutNotification'", LinearLayout.class);
        target.mImageViewNotification = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgNoti, "field 'mImageViewNotification'", ImageView.class);
        target.mLinearLayoutFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llFriend, "field 'mLinearLayoutFriend'", LinearLayout.class);
        target.mLinearLayoutGreeting = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llGreeting, "field 'mLinearLayoutGreeting'", LinearLayout.class);
        target.mLinearLayoutFriendTab = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llFriendTab, "field 'mLinearLayoutFriendTab'", LinearLayout.class);
        target.mTextViewNickname = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvNickname, "field 'mTextViewNickname'", TextView.class);
        // The exact widget type is requested, so the layout must hold a CircleImageView under
        // imgProfileImage, not a plain ImageView.
        target.mImageViewProfileImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgProfileImage, "field 'mImageViewProfileImage'", CircleImageView.class);
        target.mButtonMenu = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_menu, "field 'mButtonMenu'", ImageView.class);
        target.mTextNotification = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textNotification, "field 'mTextNotification'", TextView.class);
        target.mImageViewSayHi = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgSayHi, "field 'mImageViewSayHi'", ImageView.class);
        target.mLinearLayoutShareProfile = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llShareProfile, "field 'mLinearLayoutShareProfile'", LinearLayout.class);
        target.mTextViewAddFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textViewAddFriend, "field 'mTextViewAddFriend'", TextView.class);
        target.mLinearLayoutFacebookFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.linearLayoutFacebookFriend, "field 'mLinearLayoutFacebookFriend'", LinearLayout.class);
        target.mLinearLayoutMutualFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.linearLayoutMutualFriend, "field 'mLinearLayoutMutualFriend'", LinearLayout.class);
        target.mTextViewMutualFriend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textViewMutualFriend, "field 'mTextViewMutualFriend'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Blocks a double unbind: after the first call target is null, so a repeat throws instead
        // of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each reference lets the holder outlive its layout without keeping those views
        // alive. This list must match the fields set in the constructor.
        target.mTextViewUsername = null;
        target.mLinearLayoutAddFriend = null;
        target.mImageViewAddFriend = null;
        target.mLinearLayoutPending = null;
        target.mLinearLayoutNotification = null;
        target.mImageViewNotification = null;
        target.mLinearLayoutFriend = null;
        target.mLinearLayoutGreeting = null;
        target.mLinearLayoutFriendTab = null;
        target.mTextViewNickname = null;
        target.mImageViewProfileImage = null;
        target.mButtonMenu = null;
        target.mTextNotification = null;
        target.mImageViewSayHi = null;
        target.mLinearLayoutShareProfile = null;
        target.mTextViewAddFriend = null;
        target.mLinearLayoutFacebookFriend = null;
        target.mLinearLayoutMutualFriend = null;
        target.mTextViewMutualFriend = null;

        // Cleared last, so the null check above fires on any later call.
        this.target = null;
    }
}
