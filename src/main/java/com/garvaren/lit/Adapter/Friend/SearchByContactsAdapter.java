/*
 * Lists matched app users first and then device contacts that can be invited, as one RecyclerView
 * list. The friend rows (type 0) show the current user, a relation status or Add/Accept buttons;
 * the contact rows (type 1) invite by phone or by email. Both lists start empty and are replaced
 * whole through the setters, and getItemCount, getItemViewType and onBindViewHolder all split
 * positions at friends.size(). sendFriendRequest calls the API off the main thread and then
 * switches the tapped row to Pending on the main thread.
 */
package com.garvaren.lit.Adapter.Friend;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.DeviceContactModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.InvitationHelper;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Widget.InviteContact;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.viewholder.SayHiViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SearchByContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, resources, starting activities and as the host for the profile card and
     * invite snackbar.
     */
    private Activity activity;

    /**
     * Occupies positions 0 to friends.size() - 1; starts as an empty list so the adapter can be
     * shown before any data arrives.
     */
    private List<UserModel> friends = new ArrayList<>();

    /**
     * Follows the friends, so contact i sits at position friends.size() + i.
     */
    private List<DeviceContactModel> contacts = new ArrayList<>();

    public SearchByContactsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 0 builds a friend row and type 1 a contact row; any other type falls back to a
        // friend row.
        switch (viewType) {

            case 0:
                View viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder = new SayHiViewHolder(viewLayout);
                break;
            case 1:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_contact, parent, false);
                viewHolder = new ViewHolderContact(viewLayout);
                break;
            default:
                viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_friend, parent, false);
                viewHolder = new SayHiViewHolder(viewLayout);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 3 friends and 2 contacts, positions 0 to 2 are friends and positions 3 and 4 are
        // contacts 0 and 1.
        if (position < friends.size()) {
            final SayHiViewHolder holderFriend = (SayHiViewHolder) holder;
            final UserModel user = friends.get(position);

            holderFriend.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.track(activity);
                    IntercomHelper.showProfileCard(user.getId(),"friends");
                    ProfileCard.getInstance().show(activity, user);
                }
            });

            // bind user to the row layout
            holderFriend.getBinding().setVariable(2, user);
            // Applies the bound user right away, so the row shows this user before the views below
            // are adjusted.
            holderFriend.getBinding().executePendingBindings();

            // hide all optional elements
            holderFriend.getSubtitle().setVisibility(View.GONE);
            holderFriend.getFacebookLayout().setVisibility(View.GONE);

            final TextView positiveAction = holderFriend.getPositiveAction();
            TextView negativeAction = holderFriend.getNegativeAction();
            final TextView status = holderFriend.getStatus();

            // By default the status is shown and the say-hi area is hidden; the branches below
            // then choose between the status and the buttons.
            holderFriend.getSayHiLayout().setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);

            // The signed-in user gets a status text and no buttons, since it makes no sense to add
            // yourself.
            if (user.equals(DataHandler.getInstance().getCurrentUser())) {
                com.orhanobut.logger.Logger.d("Me");

                positiveAction.setVisibility(View.GONE);
                negativeAction.setVisibility(View.GONE);

                status.setText(R.string.current_room);

            } else {
                com.orhanobut.logger.Logger.d(user.toString());
                // Add sends a friend request; the Dismiss label is shown, but no click handler is
                // set on it in this branch.
                if (user.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) { // show "Add"

                    positiveAction.setVisibility(View.VISIBLE);
                    negativeAction.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);

                    positiveAction.setText(R.string.add);
                    negativeAction.setText(R.string.dismiss);

                    positiveAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracker.track(activity);
                            sendFriendRequest(holderFriend, user);
                        }
                    });

                } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) { // show "Accept"

                    // Accepting an incoming request uses the same addFriend call as Add.
                    positiveAction.setVisibility(View.VISIBLE);
                    negativeAction.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);

                    positiveAction.setText(R.string.accept);
                    negativeAction.setText(R.string.ignore);

                    positiveAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracker.track(activity);
                            sendFriendRequest(holderFriend, user);
                        }
                    });

                } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) { // show "Pending"

                    positiveAction.setVisibility(View.GONE);
                    negativeAction.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);

                    status.setText(R.string.pending);

                } else { // show "Friend"

                    // Any relation value not handled above is shown as an existing friend.
                    positiveAction.setVisibility(View.GONE);
                    negativeAction.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);

                    status.setText(R.string.friend);
                }
            }
        } else if (position < (friends.size() + contacts.size())) {

            final ViewHolderContact holderContact = (ViewHolderContact) holder;

            // Contacts are indexed after the friend rows, so position 3 with 3 friends reads
            // contact 0.
            final DeviceContactModel deviceContact = contacts.get(position - friends.size());

            holderContact.mTvTitle.setText(deviceContact.getDisplayName());

            holderContact.mBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.track(activity);
                    // A tap on the row itself shows the invite snackbar; the action button below
                    // sends the invitation directly.
                    InviteContact.showInviteSnackbar(activity, deviceContact);
                }
            });

            holderContact.mTvActionPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ClickTracker.track(activity);

                    // A phone number takes priority, and only its national number is passed on as
                    // a string; with no phone and an empty email, the tap does nothing.
                    if (deviceContact.getPhone() != null) {
                        InvitationHelper.sendInvitation(activity,String.valueOf(deviceContact.getPhone().getNationalNumber()));

                    } else if (!deviceContact.getEmail().isEmpty()) {
                        Intent email = new Intent(Intent.ACTION_SEND);

                        // Opens a chooser for any app that handles ACTION_SEND, with the contact
                        // as recipient and the share message filled with the app's package name.
                        email.setType("text/html");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{deviceContact.getEmail()});
                        email.putExtra(Intent.EXTRA_TEXT,
                                activity.getString(R.string.share_message_pattern, activity.getApplicationInfo().packageName));

                        activity.startActivity(Intent.createChooser(email, activity.getString(R.string.invite_friends)));
                    }
                }
            });

        } else {
            // A position past both lists means the count and the data no longer agree, so it fails
            // loudly with the adapter's class name.
            throw new RuntimeException(getClass().getSimpleName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past both lists also report the contact type.
        int viewType = 1;

        if (position < friends.size()) {
            viewType = 0;
        } else if (position < (friends.size() + contacts.size())) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // No header rows; the count is exactly friends plus contacts.
        return friends.size() + contacts.size();
    }

    /**
     * Returns the live list, so changes made through it appear only after the RecyclerView is
     * notified.
     */
    public List<UserModel> getFriends() {
        return friends;
    }

    /**
     * Replaces the reference and notifies nothing; the caller must refresh the RecyclerView for
     * the change to show.
     */
    public void setFriends(List<UserModel> friends) {
        this.friends = friends;
    }

    public List<DeviceContactModel> getContacts() {
        return contacts;
    }

    public void setContacts(List<DeviceContactModel> contacts) {
        this.contacts = contacts;
    }

    /**
     * Posts the friend request on the IO scheduler and handles the result on the main thread,
     * since the success handler changes views. The holder is captured at tap time, and that holder
     * is the one updated.
     */
    private void sendFriendRequest (final SayHiViewHolder holderFriend, UserModel user) {

        ApiUtils.getPlainApiService(activity)
                .addFriend(user.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // The call yields no value, so receiving one is treated the same as
                        // completion and the row switches to Pending either way.
                        onCompleted();
                    }

                    @Override
                    public void onCompleted() {

                        // Shows the row in the same Pending state that bind uses for IS_FOLLOWING
                        // users, without refetching the user.
                        holderFriend.getPositiveAction().setVisibility(View.GONE);
                        holderFriend.getStatus().setVisibility(View.VISIBLE);
                        holderFriend.getStatus().setText(SearchByContactsAdapter.this.activity.getResources().getString(R.string.pending));
                        holderFriend.getNegativeAction().setVisibility(View.GONE);

                    }

                    // A failed request leaves the row unchanged, so its Add or Accept button stays
                    // visible.
                    @Override
                    public void onError(Throwable e) {
                        
                    }
                });
    }

    /**
     * The fields are package-private so that the ViewBinding class in the same package can assign
     * and clear them.
     */
    static class ViewHolderContact extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView mTvTitle;

        @BindView(R.id.llTitle)
        LinearLayout mLlTitle;

        @BindView(R.id.tvActionPositive)
        TextView mTvActionPositive;

        @BindView(R.id.llAction)
        LinearLayout mLlAction;

        @BindView(R.id.background)
        RelativeLayout mBackground;

        ViewHolderContact(View view) {
            super(view);
            // Fills the annotated fields through the ViewBinding class; this needs every bound id
            // to be present in viewholder_contact.
            ButterKnife.bind(this, view);
        }
    }
}
