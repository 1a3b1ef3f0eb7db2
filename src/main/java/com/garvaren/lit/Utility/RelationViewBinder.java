/*
 * Sets which buttons, labels and rows of a person or room list item are visible, and what text
 * they show, from the model's state. bindRelationState picks one of five layouts: the current
 * user, or one of four relation types compared by enum ordinal. bindRoomState always shows a
 * single join button coloured by the room. Both look up their views by id inside the passed
 * layout, so the layout must contain those ids or the casts and calls fail.
 */
package com.garvaren.lit.Utility;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;

public class RelationViewBinder {
    /**
     * A null userModel leaves the layout untouched, and so does a relation value that matches none
     * of the four types. Relation types are compared as RelationType ordinals against
     * getRelationTypeValue(), so reordering that enum changes which branch runs. Within a branch,
     * any view it does not set keeps its earlier visibility.
     */
    public static void bindRelationState(ViewGroup relationLayout, UserModel userModel) {
        if (userModel == null) {
            return;
        }
        TextView tvActionPositive = (TextView)relationLayout.findViewById(R.id.tvActionPositive);
        TextView tvActionNegative = (TextView)relationLayout.findViewById(R.id.tvActionNegative);
        TextView tvStatus = (TextView)relationLayout.findViewById(R.id.tvStatus);
        TextView tvSubtitle = (TextView)relationLayout.findViewById(R.id.tvSubtitle);
        LinearLayout linearLayoutFacebookFriend = (LinearLayout)relationLayout.findViewById(R.id.linearLayoutFacebookFriend);
        LinearLayout sayhi_layout = (LinearLayout)relationLayout.findViewById(R.id.sayhi);

        // The current-user check comes first, so one's own entry always shows the single
        // current-room button whatever its relation value.
        if (userModel.equals(DataHandler.getInstance().getCurrentUser())) {
            sayhi_layout.setVisibility(View.GONE);
            tvActionPositive.setVisibility(View.VISIBLE);
            tvActionNegative.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvSubtitle.setVisibility(View.GONE);

            tvActionPositive.setText(R.string.current_room);
            tvActionPositive.setBackground(ContextCompat.getDrawable(relationLayout.getContext(), R.drawable.indicator_hallow_stroke));
        } else if (userModel.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) {
            // NO_RELATION shows the Add and Dismiss buttons. A Facebook relation shows the
            // Facebook friend row and takes priority over the mutual friends subtitle, which
            // appears only when hasRelations() is true.
            sayhi_layout.setVisibility(View.GONE);
            tvActionPositive.setVisibility(View.VISIBLE);
            tvActionNegative.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            tvActionPositive.setText(R.string.add);
            tvActionNegative.setText(R.string.dismiss);
            if (userModel.hasFacebookRelation()) {
                linearLayoutFacebookFriend.setVisibility(View.VISIBLE);
            } else if (userModel.hasRelations()) {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(FriendActions.getMutualFriendsText(relationLayout.getContext(), userModel));
            }
        } else if (userModel.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
            // IS_FOLLOWED shows the Accept and Ignore buttons, with the same choice between the
            // Facebook row and the mutual friends subtitle.
            sayhi_layout.setVisibility(View.GONE);
            tvActionPositive.setVisibility(View.VISIBLE);
            tvActionNegative.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            tvActionPositive.setText(R.string.accept);
            tvActionNegative.setText(R.string.ignore);
            if (userModel.hasFacebookRelation()) {
                linearLayoutFacebookFriend.setVisibility(View.VISIBLE);
            }
            else if (userModel.hasRelations()) {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(FriendActions.getMutualFriendsText(relationLayout.getContext(), userModel));

            }
        } else if (userModel.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) {
            // IS_FOLLOWING shows no action buttons, only a Pending status. The subtitle is made
            // visible, but its text is not set here.
            sayhi_layout.setVisibility(View.GONE);
            tvActionPositive.setVisibility(View.GONE);
            tvActionNegative.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
            tvSubtitle.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.pending);
        } else if (userModel.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
            // BOTH_FRIEND shows only the say-hi row and the subtitle, hiding the action buttons
            // and the status.
            sayhi_layout.setVisibility(View.VISIBLE);
            tvActionPositive.setVisibility(View.GONE);
            tvActionNegative.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvSubtitle.setVisibility(View.VISIBLE);
        }
    }

    public static void bindRoomState(ViewGroup roomLayout, RoomModel roomModel) {
        if (roomModel == null) {
            return;
        }
        TextView tvActionPositive = (TextView)roomLayout.findViewById(R.id.tvActionPositive);
        View tvActionNegative = roomLayout.findViewById(R.id.tvActionNegative);
        View tvStatus = roomLayout.findViewById(R.id.tvStatus);

        // Every room row looks the same apart from its colour: the negative action and the status
        // are hidden, and the positive action is shown as Join room. A null roomModel leaves the
        // row unchanged.
        tvActionNegative.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        tvActionPositive.setVisibility(View.VISIBLE);
        tvActionPositive.setText(R.string.join_room);
        // getColorRes() is passed as a color resource id, so it has to hold a valid resource or
        // getColor throws.
        tvActionPositive.setBackgroundColor(ContextCompat.getColor(roomLayout.getContext(), roomModel.getColorRes()));
    }
}
