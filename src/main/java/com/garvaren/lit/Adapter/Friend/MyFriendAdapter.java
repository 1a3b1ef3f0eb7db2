/*
 * Shows the user's friends, each with a notification toggle and a tap that opens the profile card.
 * setFriends stores a copy of the given list without the current user. The friends field is only
 * assigned there, so setFriends must run before the list asks for a count. Each bind looks the
 * friend up again in DataHandler by id and draws from that copy, so the list entries supply only
 * ids.
 */
package com.garvaren.lit.Adapter.Friend;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.Widget.ClickAndFlipImageView;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.viewholder.NotificationViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserModel> friends;
    private Activity activity;
    private ImageView flipView;

    public MyFriendAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_myfriend, parent, false);

        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder item, int position) {
        final NotificationViewHolder holder = (NotificationViewHolder) item;
        // Reads the user from DataHandler by id rather than using the list entry, so data held
        // there is what gets shown.
        UserModel user = DataHandler.getInstance().getUser(friends.get(position).getId());

        holder.getNickname().setText(user.getNickname());
        FriendActions.bindUsername(holder.getUsername(), user, View.GONE);

        // The front is the notification-on icon and the back the off icon; the side shown follows
        // isVisibleToLit on every bind.
        holder.getNotificationImage().setDrawables(
                ContextCompat.getDrawable(activity, R.drawable.ic_noti),
                ContextCompat.getDrawable(activity, R.drawable.ic_noti_off)
        );

        if (user.isVisibleToLit()) {
            holder.getNotificationImage().showFront();
        } else {
            holder.getNotificationImage().showBack();
        }

        final UserModel finalUser = user;
        holder.getNotificationImage().setOnFlipListener(new ClickAndFlipImageView.OnFlipListener() {
            @Override
            public void onFlip() {
                // Toggles through FriendActions first, then logs the visibility flag as it reads
                // after that call.
                FriendActions.toggleNotify(finalUser, activity);
                IntercomHelper.friendsMyFriendNotification(finalUser.getId(), finalUser.isVisibleToLit());
            }
        });
        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity);
                IntercomHelper.showProfileCard(finalUser.getId(), "friends.my_friends");
                ProfileCard.getInstance().show(activity, finalUser);
            }
        });

        // Keeps the toggle view of the row bound at position 0, replaced each time that position
        // is bound again.
        if (position == 0) {
            flipView = holder.getNotificationImage();
        }

        Glide.with(activity)
                .load(finalUser.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        if (finalUser.getNickname() == null) {
            UserManager.getInstance().fetchUserProfile(finalUser, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public List<UserModel> getFriends() {
        return this.friends;
    }

    /**
     * Copies the input so later changes to the caller's list do not reach the adapter, then
     * removes the first element equal to the current user. It does not notify the adapter.
     */
    public void setFriends(List<UserModel> friends) {
        this.friends = new ArrayList<>(friends);
        this.friends.remove(DataHandler.getInstance().getCurrentUser());
    }
}
