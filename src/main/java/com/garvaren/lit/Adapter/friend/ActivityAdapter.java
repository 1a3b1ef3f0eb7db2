/*
 * Lists users as friend request rows with accept and ignore buttons, restyled from the shared
 * friend row layout. setItems keeps the caller's list itself rather than a copy and does not
 * notify the adapter, so callers share that list and must refresh the view. Each bind restyles the
 * row, wires the taps and loads the avatar. Accepting or ignoring calls FriendActions and cancels
 * that user's request notification, then marks the row at once without waiting for a rebind.
 */
package com.garvaren.lit.Adapter.friend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.viewholder.SayHiViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserModel> items = new ArrayList<>();
    private Activity        activity;

    public ActivityAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Horizontal padding uses regular_margin_twelve and vertical padding regular_margin;
        // getDimension returns pixels as a float, and each cast drops any fraction.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.viewholder_friend, parent, false);
        // -padding 12
        view.setPadding(
                (int) activity.getResources().getDimension(R.dimen.regular_margin_twelve),
                (int) activity.getResources().getDimension(R.dimen.regular_margin),
                (int) activity.getResources().getDimension(R.dimen.regular_margin_twelve),
                (int) activity.getResources().getDimension(R.dimen.regular_margin)
        );
        return new SayHiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder item, int position) {
        SayHiViewHolder holder = (SayHiViewHolder) item;
        // -change background color + text color
        holder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        holder.getTitle().setTextColor(activity.getResources().getColor(R.color.white));
        bindItem(holder, this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public List<UserModel> getItems() {
        return items;
    }

    public void setItems(List<UserModel> items) {
        this.items = items;
    }

    private void bindItem(final SayHiViewHolder holder, final UserModel user) {
        // Pushes the user into the row's data binding and applies it before the view changes
        // below.
        holder.getBinding().setVariable(2, user);
        holder.getBinding().executePendingBindings();
        // - hide mutual friends
        holder.getSubtitle().setVisibility(View.GONE);
        // - hide facebook icon
        holder.getFacebookLayout().setVisibility(View.GONE);
        // - change text color (title: grey, subtitle: light grey)
        holder.getTitle().setTextColor(activity.getResources().getColor(R.color.dark_grey));
        holder.getSubtitle().setTextColor(activity.getResources().getColor(R.color.light_grey));

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });
        holder.getNegativeAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on ignore: track the click, log the deny, unfollow, drop the system
                // notification for this user's request, then replace both buttons with an ignore
                // status.
                ClickTracker.trackClick(activity);
                IntercomHelper.activityFriendRequestDeny(user.getId());

                FriendActions.unfollow(user);

                NotificationHelper.cancelFriendRequestNotification(activity, user.getId());

                holder.getPositiveAction().setVisibility(View.GONE);
                holder.getStatus().setVisibility(View.VISIBLE);
                holder.getNegativeAction().setVisibility(View.GONE);
                holder.getStatus().setText(R.string.ignore);
            }
        });
        holder.getPositiveAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the ignore path, with follow instead of unfollow and an accept
                // status in the row.
                ClickTracker.trackClick(activity);
                IntercomHelper.activityFriendRequestAccept(user.getId());

                FriendActions.follow(user);

                NotificationHelper.cancelFriendRequestNotification(activity, user.getId());

                holder.getPositiveAction().setVisibility(View.GONE);
                holder.getStatus().setVisibility(View.VISIBLE);
                holder.getNegativeAction().setVisibility(View.GONE);
                holder.getStatus().setText(R.string.accept);
            }
        });

        // After the reset above, these lines may show the Facebook mark or the mutual-friends
        // subtitle again; Facebook takes precedence.
        if (user.hasFacebookRelation()) {
            holder.getFacebookLayout().setVisibility(View.VISIBLE);
            holder.getFacebookMark().setImageResource(R.drawable.ic_facebook_mark_xs);
        } else {
            if (user.hasRelations()) {
                holder.getSubtitle().setVisibility(View.VISIBLE);
                holder.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));
            }
        }

        Glide.with(activity)
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        // Users with no nickname get their profile fetched.
        if (user.getNickname() == null) {
            UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    /**
     * Finds the row by equals on UserModel; returns -1 when the record is not held.
     */
    public int indexOfItem(UserModel record) {
        return this.items.indexOf(record);
    }
}
