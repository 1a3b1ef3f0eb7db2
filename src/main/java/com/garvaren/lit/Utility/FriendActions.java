/*
 * Static helpers that change a user's relation locally through DataHandler and then send the new
 * state to FriendManager, plus small view-binding helpers. follow and unfollow also close any
 * friend-request snackbar still open for that user.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.event.UserFlagPayload;

public class FriendActions {

    /**
     * Any user not in IS_FOLLOWING, such as a follower, is also recorded as a dismissed suggestion
     * before becoming NO_RELATION.
     */
    public static void unfollow(UserModel model) {
        if (model.getRelationTypeValue() != UserModel.RelationType.IS_FOLLOWING.ordinal()) {
            DataHandler.getInstance().addDismissedSuggestion(model);
        }
        model.setRelationType(UserModel.RelationType.NO_RELATION);
        FriendManager.getInstance().updateFriendship(model, false);
        SnackbarHelper.dismissSnackbar(model.getId());
    }

    /**
     * IS_FOLLOWED becomes BOTH_FRIEND with a "became_friends" feed entry stamped now, and
     * NO_RELATION becomes IS_FOLLOWING; any other state is left as is, but updateFriendship still
     * runs with true.
     */
    public static void follow(UserModel model) {
        if (model.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
            DataHandler.getInstance().markAsFriend(model);
            model.setRelationType(UserModel.RelationType.BOTH_FRIEND);
            model.setActivityFeed("became_friends", TimeUtils.nowSeconds());
        } else if (model.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) {
            DataHandler.getInstance().markAsFollowing(model);
            model.setRelationType(UserModel.RelationType.IS_FOLLOWING);
        }
        FriendManager.getInstance().updateFriendship(model, true);
        SnackbarHelper.dismissSnackbar(model.getId());
    }

    /**
     * Posts the flag payload, pulses the image and sends a hi to the user.
     */
    public static void updateFriendView(UserModel model, ImageView friendImage) {

        org.greenrobot.eventbus.EventBus.getDefault().post(new UserFlagPayload(model, true));
        ViewAnimations.pulseView(friendImage);
        FriendManager.getInstance().sayHi(model.getId());
    }

    public static void removeFollower(UserModel model) {
        DataHandler.getInstance().removeSuggestion(model);
        FriendManager.getInstance().removeSuggestedFriend(model.getId());
    }

    /**
     * Uses the size of the relation-type list as the count, so three entries format
     * mutual_friends_var with 3; a null or empty list gives an empty string.
     */
    public static String getMutualFriendsText(Context context, UserModel model) {
        return model.getRelationTypes() != null && model.getRelationTypes().size() > 0 ? context.getString(R.string.mutual_friends_var, model.getRelationTypes().size()) : "";
    }

    /**
     * The visibility argument applies only when there is no username.
     */
    public static void bindUsername(TextView tvUsername, UserModel model, int visibility) {
        if (model.getUsername() != null && model.getUsername().length() > 0) {
            tvUsername.setVisibility(View.VISIBLE);
            tvUsername.setText("@" + model.getUsername());
        } else {
            tvUsername.setVisibility(visibility);
        }
    }

    /**
     * The mute sent is the opposite of the new visibility: becoming visible sends muted false.
     */
    public static void toggleNotify(UserModel model, Activity activity) {
        model.setVisibleToLit(!model.isVisibleToLit());
        AuthApi.setMutedUser(activity, model.getId(), !model.isVisibleToLit());
    }
}
