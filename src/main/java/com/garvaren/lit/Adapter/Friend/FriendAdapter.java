/*
 * Binds a list of users to friend rows, with each row's actions chosen from the user's relation
 * type. Callers fill the list through addFriends, which skips ids already held. addFriends does
 * not notify the adapter, so the caller must; clearFriends empties both lists and redraws.
 * addFriends grows friends and friendIds together, one id per added user, but both getters return
 * the live lists, so outside edits change what is shown. Each bind hides every optional view, then
 * shows only what the relation and the Facebook or mutual-friend data call for. Taps go to
 * FriendActions or open the profile card.
 */
package com.garvaren.lit.Adapter.Friend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.viewholder.SayHiViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<UserModel> friends = new ArrayList<>();
    /**
     * Ids of the users added to friends, checked by addFriends to reject duplicates; addFriends
     * appends to both lists in the same step.
     */
    private List<String> friendIds = new ArrayList<>();

    public FriendAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the activity used by later binds for inflating, avatar loads, click tracking and
     * the profile card.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
        return new SayHiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SayHiViewHolder holder = (SayHiViewHolder) viewHolder;
        final UserModel finalUser;
        // The row for the signed-in user is drawn from DataHandler's current-user object instead
        // of the list entry, so it shows that copy's data.
        if (friends.get(position).getId().equals(AccountManager.getInstance().getUserId())) {
            finalUser = DataHandler.getInstance().getCurrentUser();
        } else {
            finalUser = friends.get(position);
        }
        // Pushes the user into the row's data binding and applies it at once, so bound views are
        // set before the visibility resets below.
        holder.getBinding().setVariable(2, finalUser);
        holder.getBinding().executePendingBindings();
        // A recycled holder keeps whatever its last bind showed, so every optional view is hidden
        // here first and only the branches below turn views back on.
        holder.getFacebookLayout().setVisibility(View.GONE);
        holder.getStatusImage().setVisibility(View.GONE);
        holder.getSubtitle().setVisibility(View.GONE);
        holder.getSayHiLayout().setVisibility(View.GONE);
        holder.getPositiveAction().setVisibility(View.GONE);
        holder.getNegativeAction().setVisibility(View.GONE);
        holder.getStatus().setVisibility(View.GONE);
        holder.getTitle().setText(finalUser.getNickname());

        // The relation value is compared with enum ordinals; a value that matches none of the four
        // types leaves both actions and the status hidden.
        if (finalUser.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) {
            //No friendship
            holder.getPositiveAction().setVisibility(View.VISIBLE);
            holder.getNegativeAction().setVisibility(View.GONE);
            holder.getStatus().setVisibility(View.GONE);
            holder.getPositiveAction().setText(R.string.add);
        } else if (finalUser.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
            //Remote requested but not accept
            holder.getPositiveAction().setVisibility(View.VISIBLE);
            holder.getNegativeAction().setVisibility(View.VISIBLE);
            holder.getStatus().setVisibility(View.GONE);
            holder.getPositiveAction().setText(R.string.accept);
            holder.getNegativeAction().setText(R.string.ignore);
            // The ignore button is visible only in this branch, so only here can its listener be
            // tapped.
            holder.getNegativeAction().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.trackClick(activity);
                    FriendActions.unfollow(finalUser);
                }
            });
        } else if (finalUser.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) {
            //Following but not accept
            holder.getPositiveAction().setVisibility(View.GONE);
            holder.getNegativeAction().setVisibility(View.GONE);
            holder.getStatus().setVisibility(View.VISIBLE);
            holder.getStatus().setText(R.string.pending);
        } else if (finalUser.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
            //Both follow each other
            holder.getPositiveAction().setVisibility(View.GONE);
            holder.getNegativeAction().setVisibility(View.GONE);
            holder.getStatus().setVisibility(View.VISIBLE);
            holder.getStatus().setText(R.string.friend);
        }

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(activity);
                IntercomHelper.showProfileCard(finalUser.getId(), "friends");
                ProfileCard.getInstance().show(activity, finalUser);
            }
        });
        // The positive button serves both the add and the accept case with the same follow call;
        // its listener is set on every bind, even when the button is hidden.
        holder.getPositiveAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick(activity);
                FriendActions.follow(finalUser);
            }
        });

        // A Facebook relation takes precedence: the mutual-friends subtitle is shown only when
        // there is none and the user has relations.
        if (finalUser.hasFacebookRelation()) {
            holder.getFacebookLayout().setVisibility(View.VISIBLE);
            holder.getFacebookMark().setImageResource(R.drawable.ic_facebook_mark_xs);
        } else {
            if (finalUser.hasRelations()) {
                holder.getSubtitle().setVisibility(View.VISIBLE);
                holder.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, finalUser));
            }
        }

        Glide.with(activity)
                .load(finalUser.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        // A user with no nickname has its profile requested; until then the title holds that
        // missing nickname.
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

    public List<String> getFriendIds() {
        return this.friendIds;
    }

    /**
     * Ids go into friendIds as items are added, so duplicates within one input are dropped too:
     * with held ids [a] and input [a, b, b], only one b is appended.
     */
    public void addFriends(List<UserModel> friends) {
        //Skip duplicated data
        for (UserModel item : friends) {
            if (!this.friendIds.contains(item.getId())) {
                this.friendIds.add(item.getId());
                this.friends.add(item);
            }
        }
    }

    /**
     * Clears both lists together so the duplicate check in addFriends starts fresh, then redraws
     * the empty list.
     */
    public void clearFriends() {
        friends.clear();
        friendIds.clear();
        notifyDataSetChanged();
    }
}
