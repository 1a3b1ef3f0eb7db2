/*
 * Shows the friends screen as one flat RecyclerView list: two fixed title rows, then up to three
 * optional sections (received requests, sent requests, suggestions), each led by a header row only
 * when its list is non-empty. getItemCount, getItemViewType, onBindViewHolder and indexOf each
 * work out the section boundaries again from the three list sizes, so all four must use the same
 * arithmetic. The three lists come in through the setters and must all be set before the
 * RecyclerView queries the adapter, because every one of these methods calls size() or isEmpty()
 * on them. User rows are filled by bindFriend, which chooses buttons from the user's relation type
 * and sends taps to FriendActions, IntercomHelper and ProfileCard, while the title rows call back
 * into the FriendFragment.
 */
package com.garvaren.lit.Adapter.Friend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.View.Friend.FriendFragment;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.viewholder.HeaderViewHolder;
import com.garvaren.lit.viewholder.SayHiViewHolder;
import com.garvaren.lit.viewholder.TitleViewHolder;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the inflater context, the source of string resources, the Glide lifecycle owner and
     * the host passed to ProfileCard.
     */
    private Activity activity;
    /**
     * Null until setRequests is called; the received-requests section occupies the positions right
     * after the two title rows.
     */
    private List<UserModel> requests;
    /**
     * Null until setSuggestions is called; this is the last section in the list.
     */
    private List<UserModel> suggestions;
    /**
     * Null until setSentRequests is called; this section sits between received requests and
     * suggestions.
     */
    private List<UserModel> sentRequests;
    /**
     * Receives the taps on the two title rows at positions 0 and 1.
     */
    private FriendFragment listener;

    public FriendListAdapter(Activity activity, FriendFragment listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The setters only swap the list reference and notify nothing, so rows already on screen keep
     * their old binding until the RecyclerView rebinds them.
     */
    public void setRequests(List<UserModel> requests) {
        this.requests = requests;
    }

    public void setSuggestions(List<UserModel> suggestions) {
        this.suggestions = suggestions;
    }

    public void setSentRequests(List<UserModel> sentRequests) {
        this.sentRequests = sentRequests;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View viewLayout;

        // Types 0 and 1 are the title rows, 2, 3 and 4 are received, sent and suggested user rows,
        // and 20, 30 and 40 are their headers; several share a layout, but distinct numbers keep
        // separate recycling pools per section, and any unknown type falls back to a user row.
        switch (viewType) {

            case 0:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_menutab, parent, false);
                viewHolder = new TitleViewHolder(viewLayout);
                break;
            case 1:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_menutab, parent, false);
                viewHolder = new TitleViewHolder(viewLayout);
                break;
            case 2:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder  = new SayHiViewHolder(viewLayout);
                break;
            case 3:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder  = new SayHiViewHolder(viewLayout);
                break;
            case 4:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder  = new SayHiViewHolder(viewLayout);
                break;
            case 20:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_header, parent, false);
                viewHolder = new HeaderViewHolder(viewLayout);
                break;
            case 30:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_header, parent, false);
                viewHolder = new HeaderViewHolder(viewLayout);
                break;
            case 40:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_header, parent, false);
                viewHolder = new HeaderViewHolder(viewLayout);
                break;
            default:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder  = new SayHiViewHolder(viewLayout);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions 0 and 1 are always the two title rows, whatever the lists hold; getItemCount's
        // constant 2 accounts for them.
        if (position == 0) {
            TitleViewHolder addFriendTitle = (TitleViewHolder)holder;
            // The shared menu-tab layout can carry an icon; these title rows hide it and show text
            // only.
            addFriendTitle.getTitleImage().setVisibility(View.GONE);
            addFriendTitle.getTitle().setVisibility(View.VISIBLE);
            addFriendTitle.getTitle().setText(activity.getResources().getString(R.string.add_friend));

            // A tap first logs the event through IntercomHelper and then asks the fragment to
            // switch views.
            addFriendTitle.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntercomHelper.friendsAddFriend();
                    listener.showAddFriend();
                }
            });
        } else if (position == 1) {
            TitleViewHolder mfTitle = (TitleViewHolder)holder;
            mfTitle.getTitleImage().setVisibility(View.GONE);
            mfTitle.getTitle().setVisibility(View.VISIBLE);
            mfTitle.getTitle().setText(activity.getResources().getString(R.string.friend_list));

            mfTitle.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntercomHelper.friendsMyFriend();
                    listener.showFriendList();
                }
            });

        } else if ((!requests.isEmpty() && position == 2)) {
            // Position 2 is the received-requests header only when that list is non-empty;
            // otherwise position 2 belongs to the first later section that has items.
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.getHeader().setText(activity.getResources().getString(R.string.friend_requests));
        } else if (!requests.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + 2) {
            // received friend request
            bindFriend((SayHiViewHolder)holder, requests.get(position - 2 - (requests.isEmpty() ? 0 : 1)), position);
        } else if (!sentRequests.isEmpty() && position == ((!requests.isEmpty() ? 1 : 0) + requests.size() + 2)) {
            // sent friend requests header
            HeaderViewHolder header = (HeaderViewHolder) holder;
            // The sent header comes right after the received section; with 2 received requests it
            // sits at 1 + 2 + 2 = 5, and with none at 2.
            header.getHeader().setText(activity.getResources().getString(R.string.friend_requests_sent));
            // Since 30 is its own view type, these holders are recycled only for this header, so
            // the all-caps setting does not carry over to the other headers.
            header.getHeader().setAllCaps(true);
        } else if (!sentRequests.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + 2) {
            // sent friend request
            bindFriend((SayHiViewHolder)holder, sentRequests.get(position - 2 - (!requests.isEmpty() ? 1 : 0) - requests.size() - (sentRequests.isEmpty() ? 0 : 1)), position);
        } else if (!suggestions.isEmpty() && position == ((!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + 2)) {
            // suggested friend
            HeaderViewHolder header = (HeaderViewHolder) holder;
            // With 2 received and 1 sent request this header lands at 1 + 2 + 1 + 1 + 2 = 7, and
            // the suggestion rows follow from 8.
            header.getHeader().setText(activity.getResources().getString(R.string.people_you_may_know));
        } else if (!suggestions.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + (!suggestions.isEmpty() ? 1 : 0) + suggestions.size() + 2) {
            // suggested friend
            bindFriend((SayHiViewHolder)holder, suggestions.get(position - 2 - (!requests.isEmpty() ? 1 : 0) - requests.size() - (!sentRequests.isEmpty() ? 1 : 0) - sentRequests.size() - (suggestions.isEmpty() ? 0 : 1)), position);
        }
    }

    /**
     * Must match onBindViewHolder branch by branch, because the holder created for the type
     * returned here is cast in onBindViewHolder to the class that branch expects; if the two
     * disagree, that cast throws.
     */
    @Override
    public int getItemViewType(int position) {
        // Any position that matches no condition below is treated as a suggested-user row.
        int viewType = 4;

        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 1;
        } else if (!requests.isEmpty() && position == 2) {
            viewType = 20;
        } else if (!requests.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + 2) {
            // received friend request
            viewType = 2;
        } else if (!sentRequests.isEmpty() && position == ((!requests.isEmpty() ? 1 : 0) + requests.size() + 2)) {
            viewType = 30;
        } else if (!sentRequests.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + 2) {
            // sent friend request
            viewType = 3;
        } else if (!suggestions.isEmpty() && position == ((!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + 2)) {
            viewType = 40;
        } else if (!suggestions.isEmpty() && position < (!requests.isEmpty() ? 1 : 0) + requests.size() + (!sentRequests.isEmpty() ? 1 : 0) + sentRequests.size() + (suggestions.isEmpty() ? 0 : 1) + suggestions.size() + 2) {
            // suggested friend
            viewType = 4;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Each non-empty list adds one header plus its items, on top of the two title rows; for
        // example 2 received, 1 sent and 3 suggestions give 2 + (1 + 2) + (1 + 1) + (1 + 3) = 11,
        // and all three empty give 2.
        return (requests.size() > 0 ? 1 : 0) + 2 + requests.size() +
                (sentRequests.size() > 0 ? 1 : 0) + sentRequests.size() +
                (suggestions.size() > 0 ? 1 : 0) + suggestions.size();
    }

    /**
     * Fills one user row the same way for all three sections; position is kept only so the row tap
     * can check what view type that position has when tapped.
     */
    private void bindFriend (SayHiViewHolder vh, final UserModel user, final int position) {
        // bind user to the row layout
        vh.getBinding().setVariable(2, user);
        // Applies the bound user right away rather than on the next frame, so the row shows this
        // user before the views below are adjusted.
        vh.getBinding().executePendingBindings();

        // Optional parts start hidden because holders are recycled between users.
        vh.getSubtitle().setVisibility(View.GONE);
        vh.getFacebookLayout().setVisibility(View.GONE);
        final TextView positiveAction = vh.getPositiveAction();
        final TextView status = vh.getStatus();
        TextView negativeAction = vh.getNegativeAction();
        final RelativeLayout rlBackground = vh.getBackground();

        // Picks the row's buttons from the relation type: no relation gives Add and Dismiss,
        // following gives a Pending status, and being followed gives Accept and Ignore.
        if (user.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) { // show "Add"

            positiveAction.setVisibility(View.VISIBLE);
            negativeAction.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);

            positiveAction.setText(R.string.add);
            negativeAction.setText(R.string.dismiss);

            positiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntercomHelper.friendsAdd();
                    // Add and Accept both call FriendActions.follow; Dismiss and Ignore both call
                    // unfollow, so only the labels differ between the two button branches.
                    FriendActions.follow(user);
                }
            });

            negativeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntercomHelper.friendsDismiss();
                    FriendActions.unfollow(user);
                }
            });

            vh.getSubtitle().setVisibility(View.VISIBLE);
            vh.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));

        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) { // show "Pending"

            // An outgoing request shows only the Pending status, with no buttons.
            positiveAction.setVisibility(View.GONE);
            negativeAction.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);

            status.setText(R.string.pending);

            vh.getSubtitle().setVisibility(View.VISIBLE);
            vh.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));

        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {  // show "Accept"

            // Same follow and unfollow calls as the Add branch, with labels for an incoming
            // request.
            positiveAction.setVisibility(View.VISIBLE);
            negativeAction.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);

            positiveAction.setText(R.string.accept);
            negativeAction.setText(R.string.ignore);

            positiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntercomHelper.friendsAdd();
                    FriendActions.follow(user);
                }
            });

            negativeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntercomHelper.friendsDismiss();
                    FriendActions.unfollow(user);
                }
            });
        }

        // Resets both views after the relation branches: a Facebook relation shows the Facebook
        // mark instead of the mutual-friends subtitle, and with neither relation both stay hidden,
        // whatever a branch above set.
        vh.getFacebookLayout().setVisibility(View.GONE);
        vh.getSubtitle().setVisibility(View.GONE);

        if (user.hasFacebookRelation()) {
            vh.getFacebookLayout().setVisibility(View.VISIBLE);
            vh.getFacebookMark().setImageResource(R.drawable.ic_facebook_mark_xs);

        } else if (user.hasRelations()) {
            vh.getSubtitle().setVisibility(View.VISIBLE);
            vh.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));
        }

        // The view type is worked out again from the current lists when the row is tapped, using
        // the position captured at bind time, so the profile card opens only if that position
        // still maps to a user row (type 2, 3 or 4).
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemViewType(position) == 2 || getItemViewType(position) == 3 || getItemViewType(position) == 4) {
                    IntercomHelper.showProfileCard(user.getId(),"friends");
                    ProfileCard.getInstance().show(activity, user);
                }
            }
        });

        // Loads the avatar, showing the placeholder while it loads and also when loading fails;
        // dontAnimate drops the fade-in so recycled rows swap images at once.
        Glide
                .with(activity)
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(vh.getProfileImage());

        // A user without a nickname starts a profile fetch through UserManager; this method does
        // not rebind the row itself.
        if (user.getNickname() == null) {
            UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    /**
     * Returns the adapter position of the row showing a user with the same id, or -1; it searches
     * received requests, then sent requests, then suggestions, so an id found in more than one
     * list resolves to the earliest section.
     */
    public int indexOf(UserModel model) {
        int index = -1;

        // A null model, a null id or an empty id always gives -1.
        if (model == null || model.getId() == null || model.getId().length() == 0) {
            return index;
        }

        for (int i = 0; i < requests.size(); ++i) {
            // Entries that are null or have no id are skipped, but they still count toward the
            // position of later entries.
            if (requests.get(i) == null || requests.get(i).getId() == null) {
                continue;
            }


            if (requests.get(i).getId().equals(model.getId())) {
                // The header term is always 1 here, since the loop runs only when requests is
                // non-empty; entry 0 maps to 2 + 0 + 1 = 3, just below the header at 2.
                index = 2 + i + (requests.isEmpty() ? 0 : 1);
                return index;
            }
        }

        for (int i = 0; i < sentRequests.size(); ++i) {
            if (sentRequests.get(i) == null || sentRequests.get(i).getId() == null) {
                continue;
            }


            if (sentRequests.get(i).getId().equals(model.getId())) {
                // With 2 received requests, sent entry 0 maps to 2 + 2 + 1 + 1 + 0 = 6, matching
                // the layout used in getItemViewType.
                index = 2 + requests.size() + (sentRequests.isEmpty() ? 0 : 1) + (requests.isEmpty() ? 0 : 1) + i;
                return index;
            }
        }

        for (int i = 0; i < suggestions.size(); ++i) {
            if (suggestions.get(i) == null || suggestions.get(i).getId() == null) {
                continue;
            }


            if (suggestions.get(i).getId().equals(model.getId())) {
                // With 2 received and 1 sent request, suggestion entry 0 maps to 2 + 2 + 1 + 1 + 1
                // + 1 + 0 = 8.
                index = 2 + requests.size() + (sentRequests.isEmpty() ? 0 : 1) + sentRequests.size() + (requests.isEmpty() ? 0 : 1) + (suggestions.isEmpty() ? 0 : 1) + i;
                return index;
            }
        }

        // No matching id in any list.
        return index;
    }
}
