/*
 * Shows a user's profile as a card inside an indefinite bottom snackbar and keeps its action rows
 * in step with the viewer's relation to that user. show() checks the user, starts a profile fetch,
 * builds the snackbar, inflates the card into it, wires the buttons, and then calls bindUser.
 * bindUser chooses the visible rows from the relation type. Follow, unfollow and block handlers
 * call bindUser again at once. The two event handlers rebind when a matching reply arrives while
 * the card is visible. One shared instance keeps the last shown activity, user, holder and
 * snackbar, and each show() replaces them.
 */
package com.garvaren.lit.Widget;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.garvaren.lit.R;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.InvitationHelper;
import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.event.UserLoadEvent;
import com.garvaren.lit.event.UserPayload;
import com.garvaren.lit.event.UserRetrieveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileCard {
    /**
     * Set by show() and read by the click handlers, bindUser and openUserProfile. Nothing here
     * clears it when the card is dismissed.
     */
    private Activity activity;
    private LitSnackbarLower snackbar;
    private LitSnackbarLower.SnackbarLayout snackbarLayout;
    /**
     * Created lazily in getInstance. That method is synchronized so that two threads cannot each
     * create an instance.
     */
    private static ProfileCard instance;
    private UserModel user;
    /**
     * True only between the snackbar's onShown and onDismissed callbacks. The event handlers
     * rebind only while it is true.
     */
    private boolean visible = false;
    /**
     * Holder of the card most recently built by show(). The event handlers bind into this one.
     */
    private ProfileCardHolder holder;

    public synchronized static ProfileCard getInstance() {
        if (instance == null) {
            instance = new ProfileCard();
        }
        return instance;
    }

    public void show(final Activity activity, final UserModel user) {
        // Returns without showing anything when there is no user, the nickname is null or empty,
        // or the relation is still UNKNOWN. bindUser picks action rows only for known relation
        // types.
        if (user == null || user.getNickname() == null || user.getNickname().length() == 0 || user.getRelationTypeValue() == UserModel.RelationType.UNKNOWN.ordinal()) {
            return;
        }

        // Starts the profile fetch first. The card binds the model as it stands now and rebinds
        // when a matching UserRetrieveEvent arrives while visible.
        UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.SEARCH_USER);

        // The snackbar is attached to the first child of the activity's content frame, which is
        // the root of the activity's own layout.
        ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.content);
        view = (ViewGroup) view.getChildAt(0);

        this.activity = activity;
        this.user = user;


        // Indefinite duration: the card stays up until something closes it, such as the dismiss
        // area, dismiss() or openUserProfile.
        snackbar = LitSnackbarLower.make(view, "", Snackbar.LENGTH_INDEFINITE, LitSnackbarLower.Position.BOTTOM, true);
        snackbarLayout = snackbar.getView();
        // The stock padding, background and message text are cleared so that only the inflated
        // card shows.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // The content root is passed only to supply layout params, with attachToRoot false. The
        // card is then added to the snackbar layout instead.
        View profileCardView = inflater.inflate(R.layout.snackbar_profilecard, view, false);
        snackbarLayout.addView(profileCardView);

        // Looked up in the snackbar layout after the card is added, so the search covers the
        // card's views as well.
        RelativeLayout dismissLayout = (RelativeLayout)snackbarLayout.findViewById(R.id.dismiss);
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.close();
            }
        });

        holder = new ProfileCardHolder(profileCardView);

        // Every optional row starts hidden and bindUser decides which ones return. A row stays
        // hidden when no branch there shows it.
        holder.mLinearLayoutFacebookFriend.setVisibility(View.GONE);
        holder.mLinearLayoutMutualFriend.setVisibility(View.GONE);
        holder.mTextViewUsername.setVisibility(View.GONE);

        holder.mLinearLayoutAddFriend.setVisibility(View.GONE);
        holder.mLinearLayoutPending.setVisibility(View.GONE);
        holder.mLinearLayoutFriendTab.setVisibility(View.GONE);
        holder.mLinearLayoutShareProfile.setVisibility(View.GONE);

        // The placeholder shows until the avatar image loads.
        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .into(holder.mImageViewProfileImage);

        holder.mTextViewNickname.setText(user.getNickname());
        // The icon and the label are both derived from isVisibleToLit, so they agree. For example,
        // true gives ic_noti with notification_on.
        holder.mImageViewNotification.setImageDrawable(ContextCompat.getDrawable(activity, getNotificationIcon(user)));
        holder.mTextNotification.setText(getNotificationText(user));

        holder.mLinearLayoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the user and rebinds at once, so the rows reflect whatever relation
                // FriendActions.follow leaves on the model.
                IntercomHelper.profileAddFriend(user.getId());
                FriendActions.follow(user);
                bindUser(user, holder, activity, snackbar);
            }
        });

        holder.mLinearLayoutPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming unfollows the user and rebinds. Close only dismisses the dialog.
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(R.string.dialog_cancel_friend_request_title))
                        .content(activity.getString(R.string.dialog_cancel_friend_request_content))
                        .positiveText(R.string.button_cancel_friend_request)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                FriendActions.unfollow(user);
                                bindUser(user, holder, activity, snackbar);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        holder.mLinearLayoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the local model first, then sends the inverse as the muted
                // value: visible true means muted false. The icon and label are refreshed from the
                // new value, and a UserPayload is posted so that other subscribers can see the
                // change.
                user.setVisibleToLit(!user.isVisibleToLit());
                AuthApi.setMutedUser(activity, user.getId(), !user.isVisibleToLit());
                IntercomHelper.profileNotification(user.getId(), user.isVisibleToLit());
                holder.mImageViewNotification.setImageDrawable(ContextCompat.getDrawable(activity, getNotificationIcon(user)));
                holder.mTextNotification.setText(getNotificationText(user));
                EventBus.getDefault().post(new UserPayload(user));
            }
        });

        holder.mLinearLayoutGreeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the greeting and lets FriendActions update the say-hi image. The relation
                // rows are not rebound here.
                IntercomHelper.profilePunch(user.getId());
                FriendActions.updateFriendView(user, holder.mImageViewSayHi);
            }
        });

        holder.mButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                IntercomHelper.profileInfo(user.getId());
                new MaterialDialog.Builder(activity)
                        .items(R.array.menu_user)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Position 0 only logs a report and closes the dialog. Position 1
                                // logs a block, unfollows the user, rebinds and closes. Any other
                                // position is ignored.
                                switch (position) {
                                    case 0:
                                        IntercomHelper.profileInfoReport(user.getId());
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        IntercomHelper.profileInfoBlock(user.getId());
                                        FriendActions.unfollow(user);
                                        bindUser(user, holder, activity, snackbar);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });

        holder.mLinearLayoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive unfriends through unfollow and rebinds. Negative only logs and closes
                // the dialog.
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(R.string.dialog_unfriend_title, user.getNickname()))
                        .content(activity.getString(R.string.dialog_unfriend_content, user.getNickname()))
                        .positiveText(R.string.unfriend)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                IntercomHelper.profileFriendUnfriend(user.getId());
                                FriendActions.unfollow(user);
                                bindUser(user, holder, activity, snackbar);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                IntercomHelper.profileFriendClose(user.getId());
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        holder.mLinearLayoutShareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvitationHelper.sendInvitation(activity, "");
            }
        });

        // The first bind happens before the snackbar shows, so the rows are already correct when
        // the card appears.
        bindUser(user, holder, activity, snackbar);

        // The callback tracks visibility for the event handlers. It is set before show(), so it
        // also receives the first onShown.
        snackbar.setCallback(new LitSnackbarLower.Callback() {
            @Override
            public void onDismissed(LitSnackbarLower transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                visible = false;
            }

            @Override
            public void onShown(LitSnackbarLower transientBottomBar) {
                super.onShown(transientBottomBar);
                visible = true;
                // A profile or relation reply that came before the card showed was not bound.
                bindUser(user, holder, activity, snackbar);
            }
        });

        snackbar.show();
    }

    /**
     * Tracks the most recently shown card. It is false before any show and after a dismissal.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the action rows from who the user is. The viewer's own card gets only share-profile and
     * a disabled menu. BOTH_FRIEND shows the friend tab. IS_FOLLOWED and NO_RELATION show the
     * add-friend row, and IS_FOLLOWING shows pending. Any other relation leaves those rows
     * unchanged. It then shows at most one extra line: the Facebook line, or else the
     * mutual-friends line.
     */
    private void bindUser(UserModel user, ProfileCardHolder holder, Activity activity, LitSnackbarLower snackbar) {
        // A null user or activity leaves the card unchanged.
        if (user == null || activity == null) {
            return;
        }

        // Own profile is matched by id against the stored account id before any relation check, so
        // this branch applies whatever relation the model carries.
        if (user.getId().equals(AccountManager.getInstance().loadUserId(activity))) {
            FriendActions.bindUsername(holder.mTextViewUsername, user, View.INVISIBLE);

            holder.mLinearLayoutFriendTab.setVisibility(View.GONE);
            holder.mLinearLayoutAddFriend.setVisibility(View.GONE);
            holder.mLinearLayoutPending.setVisibility(View.GONE);

            // Both hidden and disabled, so the menu neither shows nor reacts to taps.
            holder.mButtonMenu.setVisibility(View.INVISIBLE);
            holder.mButtonMenu.setEnabled(false);

            holder.mLinearLayoutShareProfile.setVisibility(View.VISIBLE);
        } else if (user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
            FriendActions.bindUsername(holder.mTextViewUsername, user, View.INVISIBLE);

            holder.mLinearLayoutFriendTab.setVisibility(View.VISIBLE);
            holder.mLinearLayoutAddFriend.setVisibility(View.GONE);
            holder.mLinearLayoutPending.setVisibility(View.GONE);
            holder.mLinearLayoutShareProfile.setVisibility(View.GONE);

            // Cancels the pending friend-accepted and greeting notifications for this user.
            NotificationHelper.cancelFriendAcceptedNotification(activity, user.getId());
            NotificationHelper.cancelGreetingNotification(activity, user.getId());
        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal() || user.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()) {
            FriendActions.bindUsername(holder.mTextViewUsername, user, View.GONE);

            holder.mLinearLayoutAddFriend.setVisibility(View.VISIBLE);
            holder.mLinearLayoutPending.setVisibility(View.GONE);
            holder.mLinearLayoutFriendTab.setVisibility(View.GONE);
            holder.mLinearLayoutShareProfile.setVisibility(View.GONE);

            // The same row serves two cases. IS_FOLLOWED shows accept_friend_request with
            // ic_accept, and NO_RELATION shows add_friend with ic_addfriends_red.
            if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal()) {
                holder.mTextViewAddFriend.setText(activity.getResources().getString(R.string.accept_friend_request));
                holder.mImageViewAddFriend.setImageResource(R.drawable.ic_accept);
            } else {
                holder.mTextViewAddFriend.setText(activity.getResources().getString(R.string.add_friend));
                holder.mImageViewAddFriend.setImageResource(R.drawable.ic_addfriends_red);
            }

            NotificationHelper.cancelFriendRequestNotification(activity, user.getId());
        } else if (user.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWING.ordinal()) {
            FriendActions.bindUsername(holder.mTextViewUsername, user, View.GONE);

            holder.mLinearLayoutPending.setVisibility(View.VISIBLE);
            holder.mLinearLayoutAddFriend.setVisibility(View.GONE);
            holder.mLinearLayoutFriendTab.setVisibility(View.GONE);
            holder.mLinearLayoutShareProfile.setVisibility(View.GONE);
        }

        // Both extra lines are reset on every bind, so a line from an earlier relation does not
        // stay visible.
        holder.mLinearLayoutMutualFriend.setVisibility(View.GONE);
        holder.mLinearLayoutFacebookFriend.setVisibility(View.GONE);

        // ME shows neither line. A non-friend with a Facebook relation gets the Facebook line
        // ahead of mutual friends. Otherwise a non-empty relation list shows the mutual-friends
        // text, so friends can get the mutual line but never the Facebook line.
        if (user.getRelationTypeValue() == UserModel.RelationType.ME.ordinal()) {
            // ignore
        } else if (user.getRelationTypeValue() != UserModel.RelationType.BOTH_FRIEND.ordinal() && user.hasFacebookRelation()) {
            holder.mLinearLayoutFacebookFriend.setVisibility(View.VISIBLE);
        } else if (user.getRelationTypes() != null && user.getRelationTypes().size() > 0) {
            holder.mLinearLayoutMutualFriend.setVisibility(View.VISIBLE);
            holder.mTextViewMutualFriend.setVisibility(View.VISIBLE);
            holder.mTextViewMutualFriend.setText(FriendActions.getMutualFriendsText(activity, user));
            // Set again on each bind. Each call replaces the previous listener, so repeated binds
            // do not stack handlers.
            holder.mLinearLayoutMutualFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserProfile();
                }
            });
        }
    }

    @Subscribe
    public void onGetUserProfileReturn(UserRetrieveEvent event) {
        if (visible && event.getUser().getId().equals(user.getId())) {
            bindUser(user, holder, activity, snackbar);
        }
    }

    @Subscribe
    public void onGetUserRelationReturn(UserLoadEvent event) {
        if (visible && event.getUser().getId().equals(user.getId())) {
            bindUser(user, holder, activity, snackbar);
        }
    }

    private void openUserProfile() {
        // Only MainActivity can open the mutual-friend view, so the tap does nothing in other
        // activities. The snackbar is hidden before that view opens.
        if (activity != null && activity instanceof MainActivity) {
            snackbar.hide();
            ((MainActivity) activity).showMutualFriend(user, false);
        }
    }

    public void dismiss() {
        // Does nothing before the first show(), when no snackbar exists yet.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private int getNotificationIcon(UserModel user) {
        return user.isVisibleToLit() ? R.drawable.ic_noti : R.drawable.ic_noti_off;
    }

    private int getNotificationText(UserModel user) {
        return user.isVisibleToLit() ? R.string.notification_on : R.string.notification_off;
    }

    class ProfileCardHolder {
        @BindView(R.id.button_menu)                     ImageView mButtonMenu;
        @BindView(R.id.imgAddFriend)                    ImageView mImageViewAddFriend;
        @BindView(R.id.imgNoti)                         ImageView mImageViewNotification;
        @BindView(R.id.imgProfileImage)         CircleImageView mImageViewProfileImage;
        @BindView(R.id.imgSayHi)                        ImageView mImageViewSayHi;
        @BindView(R.id.llAddFriend)             LinearLayout mLinearLayoutAddFriend;
        @BindView(R.id.linearLayoutFacebookFriend)      LinearLayout mLinearLayoutFacebookFriend;
        @BindView(R.id.llFriend)                LinearLayout mLinearLayoutFriend;
        @BindView(R.id.llFriendTab)             LinearLayout mLinearLayoutFriendTab;
        @BindView(R.id.linearLayoutMutualFriend)LinearLayout mLinearLayoutMutualFriend;
        @BindView(R.id.llGreeting)              LinearLayout mLinearLayoutGreeting;
        @BindView(R.id.llNotification)          LinearLayout mLinearLayoutNotification;
        @BindView(R.id.llPending)               LinearLayout mLinearLayoutPending;
        @BindView(R.id.llShareProfile)          LinearLayout mLinearLayoutShareProfile;
        @BindView(R.id.textNotification)                TextView mTextNotification;
        @BindView(R.id.textViewAddFriend)               TextView mTextViewAddFriend;
        @BindView(R.id.textViewMutualFriend)            TextView mTextViewMutualFriend;
        @BindView(R.id.tvNickname)                      TextView mTextViewNickname;
        @BindView(R.id.tvUsername)              TextView mTextViewUsername;

        ProfileCardHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
