/*
 * Shows a list of participants with the same row layout, relation-dependent controls and follow
 * and unfollow actions as the friend list. Unlike the friend list, it never requests missing
 * profiles, so a user without a nickname is shown with an empty name.
 */
package com.garvaren.lit.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.viewholder.FriendViewHolder;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Read by reference in every bind and count; edits to it need a notify call to show.
     */
    private List<UserModel> participants;

    public ParticipantAdapter(Activity activity, List<UserModel> participants) {
        this.activity = activity;
        this.participants = participants;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the mutual-friend row layout and FriendViewHolder, so both adapters depend on the
        // same view ids.
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_mutual_friend, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        final UserModel user = participants.get(position);

        // Hidden first because holders are recycled; each branch below turns on only what this
        // user's relation needs.
        viewHolder.getAction().setVisibility(View.GONE);
        viewHolder.getStatus().setVisibility(View.GONE);
        viewHolder.getSocialMediaIcon().setVisibility(View.GONE);

        viewHolder.getNickname().setText(user.getNickname());

        // NO_RELATION gets "add", IS_FOLLOWED gets "accept", IS_FOLLOWING gets a tappable pending
        // label, and BOTH_FRIEND gets no control.
        if (user.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) {
            viewHolder.getStatus().setVisibility(View.GONE);
            viewHolder.getAction().setVisibility(View.VISIBLE);
            viewHolder.getAction().setText(activity.getString(R.string.add));

        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
            viewHolder.getStatus().setVisibility(View.GONE);
            viewHolder.getAction().setVisibility(View.VISIBLE);
            viewHolder.getAction().setText(activity.getString(R.string.accept));

        } else if (user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
            viewHolder.getStatus().setVisibility(View.GONE);
            viewHolder.getAction().setVisibility(View.GONE);

        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) {
            viewHolder.getAction().setVisibility(View.GONE);
            viewHolder.getStatus().setVisibility(View.VISIBLE);
            viewHolder.getStatus().setText(activity.getString(R.string.pending));
        }

        // The Facebook mark appears for any non-mutual user with a Facebook relation, alongside
        // whatever control the branch above chose.
        if ((user.getRelationTypeValue() != UserModel.RelationType.BOTH_FRIEND.ordinal()) && (user.hasFacebookRelation())) {
            viewHolder.getSocialMediaIcon().setVisibility(View.VISIBLE);
            viewHolder.getSocialMediaIcon().setImageResource(R.drawable.ic_facebook_mark_s);
        }

        // Replaced on every bind so the click acts on the user now bound to this row.
        viewHolder.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No rebind follows here; the row's text changes only when the adapter is next
                // notified.
                FriendActions.follow(user);
            }
        });

        viewHolder.getStatus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(R.string.dialog_cancel_friend_request_title))
                        .content(activity.getString(R.string.dialog_cancel_friend_request_content))
                        .positiveText(R.string.button_cancel_friend_request)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                FriendActions.unfollow(user);
                                // Rebinds all rows after unfollow so this row picks up the user's
                                // new relation.
                                notifyDataSetChanged();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Closing without confirming leaves the request as it was.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // A failed avatar load shows the placeholder photo.
        Glide.with(activity)
                .load(user.getAvatarUrl())
                .error(R.drawable.placeholder_userphoto)
                .into(viewHolder.getProfileImage());
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

}
