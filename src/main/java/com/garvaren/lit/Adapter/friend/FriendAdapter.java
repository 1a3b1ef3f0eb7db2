/*
 * Feeds one RecyclerView with a stack of sections: an optional friend-request row, rooms, one row
 * for the current user, rooms of friends, locked rooms, friends, an optional suggestions header,
 * an optional share-links row, and two suggestion lists. A row's section is found by adding up
 * section sizes in one fixed order. getItemViewType, onBindViewHolder, getItemCount and the
 * position helpers each repeat that same running sum, so they must change together. Callers
 * replace lists and flags through setters and then call refresh or a notify method, because
 * nothing here watches the lists. Friend requests appear in a nested ActivityAdapter inside row 0,
 * which syncSecondaryAdapter and onUserStateChanged keep in step with requestList.
 */
package com.garvaren.lit.Adapter.friend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendActions;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.TimeUtils;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.Widget.ShareLinksViewHolder;
import com.garvaren.lit.event.CountEvent;
import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.event.UserStateEvent;
import com.garvaren.lit.viewholder.ContentViewHolder;
import com.garvaren.lit.viewholder.EmptyViewHolder;
import com.garvaren.lit.viewholder.FriendRequestViewHolder;
import com.garvaren.lit.viewholder.HeaderViewHolder;
import com.garvaren.lit.viewholder.PlaceholderViewHolder;
import com.garvaren.lit.viewholder.RoomViewHolder;
import com.garvaren.lit.viewholder.SayHiViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * RecyclerView calls every adapter method on the main thread. The setters change the same fields
 * those methods read, so they belong on that thread too, and a notify call has to follow before
 * the next layout pass.
 */
public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the inflation and Glide context, the source of colors and strings, and the target
     * of navigation calls such as showRoomParticipants and linkAccount. setActivity replaces it.
     */
    private MainActivity activity;

    private FriendSectionListener friendListener;
    private RoomSelectListener roomListener;
    /**
     * Rebuilt on every bind of the request row, so only the most recent manager is kept here.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Nested adapter that lists friend requests inside row 0. Its items are set from requestList
     * only by syncSecondaryAdapter.
     */
    private ActivityAdapter secondaryAdapter;

    /**
     * Each list below is one section, in row order after the request row and the placeholder row.
     * Setters store the caller's list itself, so later changes to it show up at the next bind or
     * count.
     */
    private List<RoomModel> roomList = new ArrayList<>();
    private List<RoomModel> friendRoomList = new ArrayList<>();
    private List<RoomModel> lockedRoomList = new ArrayList<>();
    private List<UserModel> friendList = new ArrayList<>();
    private List<UserModel> requestList = new ArrayList<>();
    private List<UserModel> suggestedList = new ArrayList<>();
    private List<UserModel> suggestedFacebookList = new ArrayList<>();

    /**
     * Number of rows between roomList and friendRoomList. It starts at 1 and no method in this
     * class assigns it, so that row is always counted. getPlaceholderPosition still tests it.
     */
    private int placeholderCount = 1;
    /**
     * When true, each of these flags adds exactly one row to getItemCount, even while its related
     * list is empty. Turning one on shifts every later position down by one.
     */
    private boolean suggestedHeaderShown = false;
    private boolean hyperlinkShown = false;
    private boolean requestHeaderShown = false;

    /**
     * The most recent holder created for view type 82. refreshHyperlinkHolder updates it without a
     * rebind.
     */
    private ShareLinksViewHolder hyperlinkHolder;

    /**
     * onRequestsClicked is fired by the dismiss icon in the request row and by onAutomationEvent.
     * onSuggestionsClicked is fired by the share-links dismiss view and by onAutomationEvent.
     */
    public interface FriendSectionListener {
        void onRequestsClicked();
        void onSuggestionsClicked();
    }

    /**
     * Called only from a room's join button, and only when the live copy of the room has users who
     * are not friends. Otherwise a RoomPayload is posted on EventBus.
     */
    public interface RoomSelectListener {
        void onRoomClicked(RoomModel room);
    }

    /**
     * Lists start empty and every flag is false, so until setters run, getItemCount is 1: only the
     * placeholder row.
     */
    public FriendAdapter(MainActivity activity, FriendSectionListener friendListener, RoomSelectListener listener) {
        this.activity = activity;
        this.friendListener = friendListener;
        this.roomListener = listener;

        secondaryAdapter = new ActivityAdapter(this.activity);
    }

    /**
     * Swaps in a new ActivityAdapter bound to the new activity. The new adapter gets requestList
     * only at the next syncSecondaryAdapter, run by refreshFriendRequests or onUserStateChanged.
     * Row 0 picks it up at its next bind, because bindRequestHolder sets the nested adapter every
     * time.
     */
    public void setActivity(MainActivity value) {
        this.activity = value;
        secondaryAdapter = new ActivityAdapter(activity);
    }

    /**
     * Redraws both adapters completely. It does not copy requestList into the nested adapter; use
     * refreshFriendRequests for that.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (null != secondaryAdapter) {
            System.out.println("FriendAdapter Debug, SECONDARY, notifyDataChanged, notifyDataSetChanged : ");
            System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
            System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
            secondaryAdapter.notifyDataSetChanged();
            System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
            System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
        }
    }

    /**
     * The flag setters do not notify. Since the row count and every later position change by one,
     * the caller must notify afterwards.
     */
    public void setSuggestedHeaderShown(boolean value) {
        suggestedHeaderShown = value;
    }

    public boolean isSuggestedHeaderShown() {
        return this.suggestedHeaderShown;
    }

    public void setHyperlinkShown(boolean value) {
        hyperlinkShown = value;
    }

    public boolean isHyperlinkShown() {
        return hyperlinkShown;
    }

    public void setRequestHeaderShown(boolean value) {
        requestHeaderShown = value;
    }

    /**
     * EventBus delivers CountEvent here only while this adapter is registered with a bus. A count
     * of 3 opens requests, but only when the request row is shown and DataHandler has at least one
     * follower. A count of 10 opens suggestions when the suggestions header is shown. Any other
     * count does nothing.
     */
    @Subscribe
    public void onAutomationEvent(CountEvent countEvent) {
        if (3 == countEvent.getCount() && requestHeaderShown && DataHandler.getInstance().getFollowers().size() > 0) {
            friendListener.onRequestsClicked();
        }
        if (10 == countEvent.getCount() && suggestedHeaderShown) {
            friendListener.onSuggestionsClicked();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Types come from getItemViewType: 1 is the request row; 2 and 4 are room rows; 3, 6, 8
        // and 9 share the SayHi layout for the current user, friends and both suggestion lists; 5
        // is a locked room; 30 is an empty row; 80 is the header; 82 is share links. Types that
        // share a layout still get separate recycle pools, because RecyclerView pools holders by
        // type number.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.viewholder_friend_request_padding, parent, false);
                holder = new FriendRequestViewHolder(view);
                break;

            case 2:
                view = inflater.inflate(R.layout.viewholder_room_padding, parent, false);
                holder = new RoomViewHolder(view);
                break;

            case 3:
                view = inflater.inflate(R.layout.viewholder_friend_padding, parent, false);
                holder = new SayHiViewHolder(view);
                break;

            case 4:
                view = inflater.inflate(R.layout.viewholder_room_padding, parent, false);
                holder = new RoomViewHolder(view);
                break;

            case 5:
                view = inflater.inflate(R.layout.viewholder_locked_room, parent, false);
                holder = new ContentViewHolder(view);
                break;

            case 6:
                view = inflater.inflate(R.layout.viewholder_friend_padding, parent, false);
                holder = new SayHiViewHolder(view);
                break;

            case 8:
                view = inflater.inflate(R.layout.viewholder_friend_padding, parent, false);
                holder = new SayHiViewHolder(view);
                break;

            case 9:
                view = inflater.inflate(R.layout.viewholder_friend_padding, parent, false);
                holder = new SayHiViewHolder(view);
                break;

            case 30:
                view = inflater.inflate(R.layout.viewholder_null, parent, false);
                holder = new EmptyViewHolder(view);
                break;

            case 80:
                view = inflater.inflate(R.layout.viewholder_header2_padding, parent, false);
                holder = new HeaderViewHolder(view);
                break;

            case 82:
                view = inflater.inflate(R.layout.widget_people_you_may_know_hyperlink_view, parent, false);
                // Kept so refreshHyperlinkHolder can reach this holder later. A newer type-82
                // holder replaces the reference.
                hyperlinkHolder = new ShareLinksViewHolder(view);
                holder = hyperlinkHolder;
                break;

            // Reached by the R.layout.activity_friend value that getItemViewType returns past the
            // last section, and by any other unknown type. Both get a PlaceholderViewHolder built
            // on the header layout.
            default:
                view = inflater.inflate(R.layout.viewholder_header2_padding, parent, false);
                holder = new PlaceholderViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Uses the same thresholds as getItemViewType, in the same order. Each branch casts the holder
     * to the class onCreateViewHolder builds for that type, so a boundary that differs between the
     * two methods ends in a ClassCastException. For example, with the request row shown, 2 rooms,
     * 1 friend room, 0 locked, 3 friends, both optional rows shown, 2 suggested and 1 in
     * suggestedFacebookList: row 0 is requests, 1–2 rooms, 3 the placeholder, 4 the friend room,
     * 5–7 friends, 8 header, 9 links, 10–11 suggested, 12 the last list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class is checked, not just the position: without the request header,
        // position 0 can also hold a room.
        if (0 == position &&
                holder instanceof FriendRequestViewHolder) {
            bindRequestHolder((FriendRequestViewHolder) holder);
            // Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) + roomList.size()) {
            bindRoomItem((RoomViewHolder) holder,
                    roomList.get(position - (requestHeaderShown ? 1 : 0)));
            // Place Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount) {
            // The placeholder row is a SayHi holder showing the current user when no live room
            // exists (type 3), or an empty holder with nothing to bind when one does (type 30).
            // The type was chosen when the holder was requested, so the holder's class decides
            // here.
            if (holder instanceof SayHiViewHolder) {
                SayHiViewHolder friendHolder = (SayHiViewHolder) holder;
                // The SayHi layout is shared by several types, so the background and title color
                // are set again on each bind.
                friendHolder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                friendHolder.getTitle().setTextColor(activity.getResources().getColor(R.color.white));

                UserModel you = DataHandler.getInstance().getCurrentUser();
                bindCurrentUserItem(friendHolder, you);
            } else if (holder instanceof EmptyViewHolder) {

            }
            // Friend In Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size()) {
            // The index removes rooms, the placeholder and the request offset: in the example,
            // position 4 gives 4 - 2 - 1 - 1 = 0.
            bindRoomItem((RoomViewHolder) holder,
                    friendRoomList.get(position -
                            roomList.size() -
                            placeholderCount -
                            (requestHeaderShown ? 1 : 0)));
            // Locked Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size()) {
            // Same as the friend-room index, minus the friend-room section as well.
            bindLockedRoomItem((ContentViewHolder) holder,
                    lockedRoomList.get(position -
                            roomList.size() -
                            placeholderCount -
                            (requestHeaderShown ? 1 : 0) -
                            friendRoomList.size()));
            // Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                lockedRoomList.size() +
                friendList.size() +
                friendRoomList.size()) {
            SayHiViewHolder friendHolder = (SayHiViewHolder) holder;
            friendHolder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            friendHolder.getTitle().setTextColor(activity.getResources().getColor(R.color.white));

            // In the example, position 6 gives 6 - 2 - 1 - 1 - 0 - 1 = 1, so friendList[1] is
            // bound.
            int pos = position - roomList.size() - placeholderCount - (requestHeaderShown ? 1 : 0) -
                    lockedRoomList.size() - friendRoomList.size();

            if (pos >= 0 || pos < friendList.size()) {
                UserModel user = friendList.get(pos);
                bindFriendItem(friendHolder, user);
                // Only friend rows get the say-hi button wiring. Suggestion rows use the positive
                // and negative actions instead.
                bindSayHi(friendHolder, user);
            }
            // People You May Know Header
        } else if (suggestedHeaderShown && position == (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size()) {
            // The header layout is built for type 80 only, so this cast matches getItemViewType's
            // header branch.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            headerHolder.getHeader().setText(R.string.people_you_may_know);
            // Hyperlink View
        } else if (hyperlinkShown && position == (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) ) {
            // The class check keeps a recycled holder of another type from being cast when the
            // share-links row moves.
            if (holder instanceof ShareLinksViewHolder) {
                bindHyperlinkHolder((ShareLinksViewHolder) holder);
            }
            // Non-Facebook Suggested Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) +
                (hyperlinkShown ? 1 : 0) +
                suggestedList.size()) {
            SayHiViewHolder friendHolder = (SayHiViewHolder) holder;
            friendHolder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            friendHolder.getTitle().setTextColor(activity.getResources().getColor(R.color.white));

            // The index subtracts every earlier section, including both optional rows: in the
            // example, position 11 gives 11 - 1 - 1 - 2 - 1 - 0 - 3 - 1 - 1 = 1.
            int pos = position - placeholderCount - (requestHeaderShown ? 1 : 0) - roomList.size() -
                    friendRoomList.size() - lockedRoomList.size() - friendList.size() -
                    (suggestedHeaderShown ? 1 : 0) - (hyperlinkShown ? 1 : 0);

            if (pos >= 0 || pos < suggestedList.size()) {
                bindSuggestedItem(friendHolder, suggestedList.get(pos));
            }
            // Facebook Suggested Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) +
                (hyperlinkShown ? 1 : 0) +
                suggestedList.size() +
                suggestedFacebookList.size()) {
            SayHiViewHolder friendHolder = (SayHiViewHolder) holder;
            friendHolder.getBackground().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            friendHolder.getTitle().setTextColor(activity.getResources().getColor(R.color.white));

            // Subtracts suggestedList too: in the example, position 12 gives 12 - 1 - 1 - 2 - 1 -
            // 0 - 3 - 1 - 1 - 2 = 0.
            int pos = position - placeholderCount - (requestHeaderShown ? 1 : 0) - roomList.size() -
                    friendRoomList.size() - lockedRoomList.size() - friendList.size() -
                    (suggestedHeaderShown ? 1 : 0) - (hyperlinkShown ? 1 : 0) - suggestedList.size();

            if (pos >= 0 || pos < suggestedFacebookList.size()) {
                bindFacebookItem(friendHolder, suggestedFacebookList.get(pos));
            }
            // Default
        } else {
            // Positions past every section fall here and get only a transparent background.
            PlaceholderViewHolder holderView = (PlaceholderViewHolder) holder;
            holderView.getContainer().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Returns the type number onCreateViewHolder switches on. With the example sizes, positions 0
     * to 12 give 1, 2, 2, 3 or 30, 4, 6, 6, 6, 80, 82, 8, 8, 9.
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        // Row 0 is the request header whenever the flag is set, as getItemCount counts it, even
        // while the request list is empty.
        if ((0 == position &&
                requestHeaderShown)) {
            type = 1;
            // Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) + roomList.size()) {
            type = 2;
            // Places Holder, or Current Room
        } else if (position == (requestHeaderShown ? 1 : 0) + roomList.size()) {
            if (RoomManager.getInstance().hasLiveRoom()) {
                type = 30;
            } else {
                type = 3;
            }
            // Friend In Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size()) {
            type = 4;
            // Locked Room Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size()) {
            type = 5;
            // Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size()) {
            type = 6;
            // People You May Know Header
        } else if (suggestedHeaderShown && position == (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size()) {
            type = 80;
            // Hyperlink View
        } else if (hyperlinkShown && position == (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0)) {
            type = 82;
            // Non-Facebook Suggested Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) +
                (hyperlinkShown ? 1 : 0) +
                suggestedList.size()) {
            type = 8;
            // Facebook Suggested Friend Holder
        } else if (position < (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) +
                (hyperlinkShown ? 1 : 0) +
                suggestedList.size() +
                suggestedFacebookList.size()) {
            type = 9;
            // Default
        } else {
            // A layout resource id used only as a type number distinct from the small ones above.
            // onCreateViewHolder handles it in its default case.
            type = R.layout.activity_friend;
        }

        return type;
    }

    /**
     * Sums every section and flag. With the example sizes: 1 + 2 + 1 + 1 + 0 + 3 + 1 + 1 + 2 + 1 =
     * 13. With all lists empty and all flags false it returns 1.
     */
    @Override
    public int getItemCount() {
        return (requestHeaderShown ? 1 : 0) +
                roomList.size() +
                placeholderCount +
                friendRoomList.size() +
                lockedRoomList.size() +
                friendList.size() +
                (suggestedHeaderShown ? 1 : 0) +
                (hyperlinkShown ? 1 : 0) +
                suggestedList.size() +
                suggestedFacebookList.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the rows after the next
     * notify.
     */
    public List<RoomModel> getRoomList() {
        return roomList;
    }

    /**
     * Keeps the reference it is given. A null list would make getItemCount throw on size().
     */
    public void setRoomList(List<RoomModel> list) {
        roomList = list;
    }

    public void setFriendRoomList(List<RoomModel> list) {
        friendRoomList = list;
    }

    public List<RoomModel> getLockedRoomList() {
        return lockedRoomList;
    }

    public void setLockedRoomList(List<RoomModel> list) {
        lockedRoomList = list;
    }

    public List<UserModel> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<UserModel> list) {
        friendList = list;
    }

    public List<UserModel> getSuggestedList() {
        return suggestedList;
    }

    public void setSuggestedList(List<UserModel> list) {
        suggestedList = list;
    }

    public List<UserModel> getSuggestedFacebookList() {
        return suggestedFacebookList;
    }

    public void setSuggestedFacebookList(List<UserModel> list) {
        suggestedFacebookList = list;
    }

    public List<UserModel> getRequestList() {
        return requestList;
    }

    /**
     * The nested request list does not see this list until syncSecondaryAdapter runs.
     */
    public void setRequestList(List<UserModel> list) {
        requestList = list;
    }

    /*** Binding Holder ***/

    private void bindRequestHolder(final FriendRequestViewHolder holder) {
        // Every bind of row 0 attaches a fresh vertical layout manager and the nested adapter to
        // the inner RecyclerView, and adds a divider whose inset comes from the
        // regular_margin_twelve dimension.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.getRecyclerView().setLayoutManager(layoutManager);
        holder.getRecyclerView().setAdapter(secondaryAdapter);
        holder.getRecyclerView().addItemDecoration(new LineDividerDecoration(activity, (int) activity.getResources().getDimension(R.dimen.regular_margin_twelve)));
        // The dismiss icon only notifies the listener; the row stays until the caller clears
        // requestHeaderShown and notifies.
        holder.getDismissImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendListener.onRequestsClicked();
            }
        });
        System.out.println("FriendAdapter Debug, SECONDARY, setFriendRequestHolder, notifyDataSetChanged : ");
        System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
        System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
        // Redraws the nested list so it reflects whatever items syncSecondaryAdapter last gave it.
        secondaryAdapter.notifyDataSetChanged();
        System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
        System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
    }

    /**
     * Binds the current user into the placeholder row. The title and the avatar open the user's
     * profile card, tagged "activity" for IntercomHelper. A tap on the background is only tracked.
     * No say-hi or action buttons are wired.
     */
    private void bindCurrentUserItem(final SayHiViewHolder holder, final UserModel user) {
        // Passes the user to the data binding as variable id 2. executePendingBindings applies it
        // at once, so a recycled row does not show its previous user until the next frame.
        holder.getBinding().setVariable(2, user);
        holder.getBinding().executePendingBindings();

        // Recycled rows may keep visibility from an earlier bind, so the title, subtitle and third
        // layout are reset first.
        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getSubtitle().setVisibility(View.GONE);
        holder.getFacebookLayout().setVisibility(View.GONE);

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
            }
        });

        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getProfileImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        // Glide shows the placeholder photo while loading and on failure. dontAnimate stops a fade
        // that would flicker when rows rebind.
        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());
    }

    /**
     * Binds a friend row. The title, subtitle, third layout and avatar all open the profile card,
     * and a tap on the background is only tracked.
     */
    private void bindFriendItem(final SayHiViewHolder holder, final UserModel user) {
        holder.getBinding().setVariable(2, user);
        holder.getBinding().executePendingBindings();

        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getSubtitle().setVisibility(View.GONE);
        holder.getFacebookLayout().setVisibility(View.GONE);

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
            }
        });

        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getSubtitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getFacebookLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getProfileImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        // The subtitle appears only for a non-empty activity feed, formatted from its timestamp
        // and text by TimeUtils.formatTimeAgo. The say-hi dot shows while the user's id is in
        // DataHandler's friend greetings, which bindSayHi removes on a tap.
        if (null != user.getActivityFeed() &&
                0 < user.getActivityFeed().length()) {
            holder.getSubtitle().setVisibility(View.VISIBLE);
            holder.getSubtitle().setText(TimeUtils.formatTimeAgo(activity, user.getActivityFeedTimestamp(), user.getActivityFeed()));

            if (!DataHandler.getInstance().getFriendGreetings().contains(user.getId())) {
                holder.getSayHiDot().setVisibility(View.GONE);
            } else {
                holder.getSayHiDot().setVisibility(View.VISIBLE);
            }
        }

        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        // A missing nickname starts a profile fetch through UserManager. The row keeps its current
        // data until a later rebind.
        if (null == user.getNickname()) {
            UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    /**
     * Binds a row from suggestedList. The negative action records a dismissed suggestion and calls
     * removeFollower; the positive action records an add and calls follow. Neither removes the row
     * here, because the list only changes through the setters.
     */
    private void bindSuggestedItem(final SayHiViewHolder holder, final UserModel user) {
        holder.getBinding().setVariable(2, user);
        holder.getBinding().executePendingBindings();

        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getSubtitle().setVisibility(View.GONE);
        holder.getFacebookLayout().setVisibility(View.GONE);

        holder.getNegativeAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.activityDismissSuggestion(user.getId());
                FriendActions.removeFollower(user);
            }
        });

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
            }
        });

        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getSubtitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getFacebookLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getProfileImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        // Like every other click here, it is tracked through ClickTracker before the action runs.
        holder.getPositiveAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.activityAddFriend(user.getId());
                FriendActions.follow(user);
            }
        });

        // hasFacebookRelation wins over mutual friends. When neither holds, the subtitle and third
        // layout stay hidden from the reset above.
        if (user.hasFacebookRelation()) {
            holder.getFacebookLayout().setVisibility(View.VISIBLE);
            holder.getFacebookMark().setImageResource(R.drawable.ic_facebook_mark_white_xs);
        } else if (user.hasRelations()) {
            holder.getSubtitle().setVisibility(View.VISIBLE);
            holder.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));
        }

        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        if (null == user.getNickname()) {
            UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    /**
     * Binds a row from suggestedFacebookList. Unlike bindSuggestedItem, it hides both action
     * buttons and shows the status view instead. Its negative action calls unfollow.
     */
    private void bindFacebookItem(final SayHiViewHolder holder, final UserModel user) {
        holder.getBinding().setVariable(2, user);
        holder.getBinding().executePendingBindings();

        holder.getTitle().setVisibility(View.VISIBLE);
        holder.getSubtitle().setVisibility(View.GONE);
        holder.getFacebookLayout().setVisibility(View.GONE);

        holder.getNegativeAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                FriendActions.unfollow(user);
            }
        });

        holder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
            }
        });

        holder.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getSubtitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getFacebookLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        holder.getProfileImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                IntercomHelper.showProfileCard(user.getId(), "activity");
                ProfileCard.getInstance().show(activity, user);
            }
        });

        // These three visibilities are set on every bind, so a holder recycled from a
        // suggestedList row loses its action buttons here.
        holder.getPositiveAction().setVisibility(View.GONE);
        holder.getStatus().setVisibility(View.VISIBLE);
        holder.getNegativeAction().setVisibility(View.GONE);

        if (user.hasFacebookRelation()) {
            holder.getFacebookLayout().setVisibility(View.VISIBLE);
            holder.getFacebookMark().setImageResource(R.drawable.ic_facebook_mark_white_xs);
        } else if (user.hasRelations()) {
            holder.getSubtitle().setVisibility(View.VISIBLE);
            holder.getSubtitle().setText(FriendActions.getMutualFriendsText(activity, user));
        }

        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into(holder.getProfileImage());

        if (null == user.getNickname()) {
            UserManager.getInstance().fetchUserProfile(user, UserManager.UserUpdateType.INITIAL_APIS);
        }
    }

    /**
     * Builds the room row: a join label, the member names, the first member's avatar, a
     * participant badge and the detail clicks.
     */
    private void bindRoomItem(final RoomViewHolder holder, final RoomModel room) {
        String nickname = "";

        // The label reads "current room", "room full" or "join room", in that order of checks.
        // When the current user is inside, their nickname goes first in the name list.
        if (room.isSelfIncluded()) {
            holder.getJoin().setText(activity.getResources().getString(R.string.current_room));
            nickname += (DataHandler.getInstance().getCurrentUser().getNickname() + ", ");
        } else {
            if (room.isRoomFull()) {
                holder.getJoin().setText(activity.getResources().getString(R.string.room_full));
            } else {
                holder.getJoin().setText(activity.getResources().getString(R.string.join_room));
            }
        }

        int count = 0;
        // Names of users whose relation is not BOTH_FRIEND are wrapped in a grey font tag. With
        // self "Ann", friend "Bob" and non-friend "Cy", the text becomes "Ann, Bob, <font
        // color='#BBBBBB'>Cy</font>, ".
        for (Map.Entry<String, UserModel> entry : room.getUsers().entrySet()) {
            String name = entry.getValue().getNickname();
            nickname += ((entry.getValue().getRelationTypeValue() != UserModel.RelationType.BOTH_FRIEND.ordinal()) ? "<font color='#BBBBBB'>" + name + "</font>" : name) + ", ";

            // Post-increment makes this true only on the first entry, so the room image is the
            // avatar of whichever user the map iterates first.
            if (0 == count++) {
                Glide.with(activity).load(entry.getValue().getAvatarUrl())
                        .placeholder(R.drawable.placeholder_userphoto)
                        .error(R.drawable.placeholder_userphoto)
                        .dontAnimate()
                        .into(holder.getRoomImage());
            }
        }

        // Removes the trailing ", ". When no names were added the string is empty and stays empty.
        if (nickname.length() > 2) {
            nickname = nickname.substring(0, nickname.length() - 2);
        }

        // Html.fromHtml turns the font tags into color spans, and the text is set as spannable.
        Spanned spanned = Html.fromHtml(nickname);
        holder.getRoomName().setText(spanned, TextView.BufferType.SPANNABLE);

        holder.getJoin().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);

                // A click acts only if the room isn't full and RoomManager still knows its id. The
                // second lookup reads the live room, so the non-friend check uses current members
                // rather than the bound copy.
                if (!room.isRoomFull() && null != RoomManager.getInstance().findRoomById(room.getRoomId())){
                    IntercomHelper.activityRoomJoin(room.getRoomId());

                    if (RoomManager.getInstance().findRoomById(room.getRoomId()).hasNonFriendUsers()){
                        roomListener.onRoomClicked(room);
                    } else {
                        EventBus.getDefault().post(new RoomPayload(room));
                    }
                }
            }
        });

        // The button's outline and the badge colors come from drawables and colors the room itself
        // supplies.
        holder.getJoin().setBackgroundResource(room.getStrokeDrawableRes());

        // While a room is publishing, other users see no join button. The current user's own room
        // keeps it.
        if (room.isPublishing() && !room.isSelfIncluded()) {
            holder.getJoin().setVisibility(View.GONE);
        } else {
            holder.getJoin().setVisibility(View.VISIBLE);
        }

        holder.getParticipantCount().setText(String.valueOf(room.getParticipantCount()));
        holder.getParticipantsBackground().setBackgroundResource(room.getCircularShadowDrawableRes());
        holder.getRoomImage().setBorderColor(activity.getResources().getColor(room.getColorRes()));

        // The participant badge shows only for more than one participant.
        if (room.getParticipantCount() > 1) {
            holder.getParticipantsLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getParticipantsLayout().setVisibility(View.GONE);
        }

        // Shared by the name and the image. With several participants it opens the participant
        // list; with one it opens the profile card of the first user in map order; with no users
        // it does nothing beyond the IntercomHelper call.
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntercomHelper.activityRoomInfo(room.getRoomId());

                if (room.getParticipantCount() > 1) {
                    activity.showRoomParticipants(room, false);
                } else if (room.getUsers().size() > 0) {
                    IntercomHelper.showProfileCard(((UserModel) room.getUsers().values().toArray()[0]).getId(), "activity");
                    ProfileCard.getInstance().show(activity, (UserModel) room.getUsers().values().toArray()[0]);
                }
            }
        };
        holder.getRoomName().setOnClickListener(openDetail);
        holder.getRoomImage().setOnClickListener(openDetail);
    }

    /**
     * Rebuilds the member list of a locked room. removeAllViews comes first because a recycled
     * holder still has the previous room's members, which would otherwise pile up.
     */
    private void bindLockedRoomItem(final ContentViewHolder holder, final RoomModel room) {
        LinearLayout layout = holder.getContent();
        layout.removeAllViews();

        for (Map.Entry<String, UserModel> entry : room.getUsers().entrySet()) {
            addMemberView(layout, entry.getValue());
        }
    }

    /**
     * Wires the say-hi button of a friend row. Whether the sent text shows is read from the user's
     * selected flag, so it survives recycling.
     */
    private void bindSayHi(final SayHiViewHolder holder, final UserModel user) {
        holder.getSayHiText().setVisibility((user.isSelected() ? View.VISIBLE : View.GONE));

        final LinearLayout layout = holder.getSayHiLayout();
        final ViewGroup sayHiLayout = layout.findViewById(R.id.layout_say_hi);
        // Shrinks the button to 90% on press and restores it on release as touch feedback.
        // Returning false lets the touch go on to the click listener.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    sayHiLayout.setScaleX(0.9f);
                    sayHiLayout.setScaleY(0.9f);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    sayHiLayout.setScaleX(1.0f);
                    sayHiLayout.setScaleY(1.0f);
                }
                return false;
            }
        });

        final ImageView sayHiImage = layout.findViewById(R.id.imageView2);
        // A tap marks the user selected, slides the text in, hides the dot and updates the button
        // image through FriendActions.updateFriendView. Removing the id from friend greetings
        // keeps bindFriendItem from showing the dot again.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.track(activity);
                user.setSelected(true);
                holder.getSayHiText().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_from_right_fast));
                holder.getSayHiText().setVisibility(View.VISIBLE);
                holder.getSayHiDot().setVisibility(View.GONE);
                IntercomHelper.activityPunch(user.getId());
                FriendActions.updateFriendView(user, sayHiImage);
                DataHandler.getInstance().getFriendGreetings().remove(user.getId());
            }
        });
    }

    /**
     * Wires the share-links row: link account, settings refresh and invite go to the activity.
     * Each click checks the activity for null, since it is read when the click happens, not when
     * the row is bound.
     */
    private void bindHyperlinkHolder(final ShareLinksViewHolder holder) {
        holder.getFacebookLinkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity) {
                    activity.linkAccount();
                }
            }
        });

        holder.getSmsLinkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity) {
                    activity.openSettingsAndRefresh();
                }
            }
        });

        holder.getInviteLinkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity) {
                    activity.onInviteRequested();
                }
            }
        });

        // Dismissal is stored through PreferenceHelper before the listener is told, so a rebuild
        // after onSuggestionsClicked can already read it.
        holder.getDismissView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity) {
                    PreferenceHelper.setHyperlinkHidden(activity);
                    friendListener.onSuggestionsClicked();
                }
            }
        });
    }

    /**
     * Inflates one member view with no parent, fills in the name and avatar, and appends it to the
     * locked room's layout.
     */
    private void addMemberView(LinearLayout layout, UserModel user) {
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_locked_room_element, null, false);

        TextView name = view.findViewById(R.id.textUsername);
        name.setText(user.getNickname());

        Glide.with(activity).load(user.getAvatarUrl())
                .placeholder(R.drawable.placeholder_userphoto)
                .error(R.drawable.placeholder_userphoto)
                .dontAnimate()
                .into((CircleImageView) view.findViewById(R.id.imageViewProfileImage));

        layout.addView(view);
    }

    /**
     * Copies requestList into the nested adapter, then redraws it completely without animation.
     */
    public void refreshFriendRequests() {
        syncSecondaryAdapter();

        System.out.println("FriendAdapter Debug, SECONDARY, updateFriendRequest, notifyDataSetChanged : ");
        System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
        System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
        secondaryAdapter.notifyDataSetChanged();
        System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
        System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
    }

    /**
     * Animates the nested request list for one user's state change. The user's index and the list
     * size are taken both before and after syncSecondaryAdapter, so removal uses the old position
     * and insertion the new one. A null user or activity returns early.
     */
    public void onUserStateChanged(UserStateEvent.StateType type, UserModel user) {
        if (null == user || null == activity) {
            return;
        }

        // The constructor and setActivity both create the nested adapter, so this guard only
        // covers the case where it is missing.
        if (null == secondaryAdapter) {
            secondaryAdapter = new ActivityAdapter(activity);
            secondaryAdapter.notifyDataSetChanged();
        }

        int originalPos = secondaryAdapter.indexOfItem(user);
        int originalSize = secondaryAdapter.getItems().size();
        syncSecondaryAdapter();
        int currentPos = secondaryAdapter.indexOfItem(user);
        int currentSize = secondaryAdapter.getItems().size();

        switch (type) {
            // The user left the requests. The old row is removed and every remaining row is
            // rebound. If RecyclerView rejects the index, the IndexOutOfBoundsException is caught
            // and a full redraw is used instead.
            case BECOME_MY_FRIEND:
                try {
                    System.out.println("FriendAdapter Debug, SECONDARY, updateFriendRequest, BECOME_MY_FRIEND, ANIMATION : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyItemRemoved(originalPos);
                    secondaryAdapter.notifyItemRangeChanged(0, secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                } catch (IndexOutOfBoundsException e) {
                    System.out.println("FriendAdapter Debug, SECONDARY IndexOutOfBound, updateFriendRequest, BECOME_MY_FRIEND, mSecondaryAdapter notifyDataSetChanged : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyDataSetChanged();
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                }
                break;
            // When the last request goes, the list drops from 1 to 0. Row 0 of this adapter is
            // then reported removed and the rows after it are rebound, with a full refresh if that
            // throws.
            case REMOVE_FROM_REQUEST:
                if (1 == originalSize && 0 == currentSize) {
                    try {
                        System.out.println("FriendAdapter Debug, updateFriendRequest, REMOVE_FROM_REQUEST, mAdapter ANIMATION : ");
                        System.out.println("FriendAdapter Debug, Original ListSize          : " + getItemCount());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getRequestList().size());
                        System.out.println("FriendAdapter Debug, Original RoomList          : " + getRoomList().size());
                        System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + getLockedRoomList().size());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getFriendList().size());
                        System.out.println("FriendAdapter Debug, Original SuggestedList     : " + getSuggestedList().size());
                        System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + isHyperlinkShown());
                        System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + isSuggestedHeaderShown());
                        notifyItemRemoved(0);
                        notifyItemRangeChanged(0, getItemCount());
                        System.out.println("FriendAdapter Debug, Original ListSize          : " + getItemCount());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getRequestList().size());
                        System.out.println("FriendAdapter Debug, Original RoomList          : " + getRoomList().size());
                        System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + getLockedRoomList().size());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getFriendList().size());
                        System.out.println("FriendAdapter Debug, Original SuggestedList     : " + getSuggestedList().size());
                        System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + isHyperlinkShown());
                        System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + isSuggestedHeaderShown());
                    } catch (IndexOutOfBoundsException e) {
                        System.out.println("FriendAdapter Debug, IndexOutOfBound updateFriendRequest, , REMOVE_FROM_REQUEST, mAdapter notifyDataSetChanged : ");
                        System.out.println("FriendAdapter Debug, Original ListSize          : " + getItemCount());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getRequestList().size());
                        System.out.println("FriendAdapter Debug, Original RoomList          : " + getRoomList().size());
                        System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + getLockedRoomList().size());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getFriendList().size());
                        System.out.println("FriendAdapter Debug, Original SuggestedList     : " + getSuggestedList().size());
                        System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + isHyperlinkShown());
                        System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + isSuggestedHeaderShown());
                        refresh();
                        System.out.println("FriendAdapter Debug, Original ListSize          : " + getItemCount());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getRequestList().size());
                        System.out.println("FriendAdapter Debug, Original RoomList          : " + getRoomList().size());
                        System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + getLockedRoomList().size());
                        System.out.println("FriendAdapter Debug, Original FriendList        : " + getFriendList().size());
                        System.out.println("FriendAdapter Debug, Original SuggestedList     : " + getSuggestedList().size());
                        System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + isHyperlinkShown());
                        System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + isSuggestedHeaderShown());
                    }
                }
                // There is no break after the check above, so every REMOVE_FROM_REQUEST also
                // removes the user's old row from the nested list.
                try {
                    System.out.println("FriendAdapter Debug, SECONDARY, updateFriendRequest, REMOVE_FROM_REQUEST, ANIMATION : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyItemRemoved(originalPos);
                    secondaryAdapter.notifyItemRangeChanged(0, secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                } catch (IndexOutOfBoundsException e) {
                    System.out.println("FriendAdapter Debug, SECONDARY IndexOutOfBound, updateFriendRequest, REMOVE_FROM_REQUEST, notifyDataSetChanged : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyDataSetChanged();
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                }
                break;
            // A new request is animated in at the user's position after the sync, with the same
            // full-redraw fallback.
            case BECOME_FRIEND_REQUEST:
                try {
                    System.out.println("FriendAdapter Debug, SECONDARY, updateFriendRequest, BECOME_FRIEND_REQUEST, ANIMATION : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyItemInserted(currentPos);
                    secondaryAdapter.notifyItemRangeChanged(0, secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                } catch (IndexOutOfBoundsException e) {
                    System.out.println("FriendAdapter Debug, SECONDARY IndexOutOfBound, updateFriendRequest, BECOME_FRIEND_REQUEST, notifyDataSetChanged : ");
                    System.out.println("FriendAdapter Debug, Original mAdapter Size : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original requestList   : " + requestList.size());
                    secondaryAdapter.notifyDataSetChanged();
                    System.out.println("FriendAdapter Debug, Updated mAdapter Size  : " + secondaryAdapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated requestList    : " + requestList.size());
                }
                break;
            default:
                break;
        }
    }

    private void syncSecondaryAdapter() {
        if (null != secondaryAdapter) {
            // Gives the nested adapter the current requestList reference; how it stores the list
            // depends on ActivityAdapter.setItems.
            secondaryAdapter.setItems(requestList);
        }
    }

    /**
     * Maps a user to a row by id, searching friends, then suggestedList, then
     * suggestedFacebookList, and returning -1 when none match. A null or empty id also gives -1.
     * When requestList.contains reports the id, the searches are skipped and the result is 0.
     */
    public int findPosition(UserModel user) {
        int position = 0;
        if (null != user &&
                null != user.getId() &&
                0 != user.getId().length()) {
            if (!requestList.contains(user.getId())) {
                for (int i = 0; i < friendList.size(); i++) {
                    if (null != friendList.get(i) &&
                            null != friendList.get(i).getId() &&
                            friendList.get(i).getId().equals(user.getId())) {
                        // This is getFriendStartPosition plus the index: with the example sizes,
                        // friend index 1 gives 2 + 1 + 1 + 1 + 0 + 1 = 6.
                        return roomList.size() + (requestHeaderShown ? 1 : 0) + placeholderCount + friendRoomList.size() + lockedRoomList.size() + i;
                    }
                }
                for (int i = 0; i < suggestedList.size(); i++) {
                    if (null != suggestedList.get(i) &&
                            null != suggestedList.get(i).getId() &&
                            suggestedList.get(i).getId().equals(user.getId())) {
                        // With the example sizes, suggested index 0 lands at 10, after the
                        // friends, the header and the links row.
                        return roomList.size() + (requestHeaderShown ? 1 : 0) + placeholderCount + friendRoomList.size() + lockedRoomList.size() +
                                friendList.size() + (suggestedHeaderShown ? 1 : 0) + (hyperlinkShown ? 1 : 0) + i;
                    }
                }
                for (int i = 0; i < suggestedFacebookList.size(); i++) {
                    if (null != suggestedFacebookList.get(i) &&
                            null != suggestedFacebookList.get(i).getId() &&
                            suggestedFacebookList.get(i).getId().equals(user.getId())) {
                        return roomList.size() + (requestHeaderShown ? 1 : 0) + placeholderCount + friendRoomList.size() + lockedRoomList.size() +
                                friendList.size() + (suggestedHeaderShown ? 1 : 0) + (hyperlinkShown ? 1 : 0) + suggestedList.size() + i;
                    }
                }
                // Only the three user sections are searched, so a user who appears only in a room
                // gives -1.
                return -1;
            }
        } else {
            position = -1;
        }

        return position;
    }

    /**
     * Maps a room to a row by room id, searching roomList, then friendRoomList, then
     * lockedRoomList. A null room or no match gives -1. Every room in those lists must have a
     * non-null id, or equals throws.
     */
    public int findRoomPosition(RoomModel room) {
        int position = -1;
        if (null != room) {
            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).getRoomId().equals(room.getRoomId())) {
                    // With the request row shown, roomList index 1 maps to row 2.
                    return position = (requestHeaderShown ? 1 : 0) + i;
                }
            }
            for (int i = 0; i < friendRoomList.size(); i++) {
                if (friendRoomList.get(i).getRoomId().equals(room.getRoomId())) {
                    // Skips rooms and the placeholder row: with the example sizes, friend-room
                    // index 0 maps to 1 + 2 + 1 + 0 = 4.
                    return position = (requestHeaderShown ? 1 : 0) + roomList.size() + placeholderCount + i;
                }
            }
            for (int i = 0; i < lockedRoomList.size(); i++) {
                if (lockedRoomList.get(i).getRoomId().equals(room.getRoomId())) {
                    return position = (requestHeaderShown ? 1 : 0) + roomList.size() + placeholderCount + friendRoomList.size() + i;
                }
            }
        }

        return position;
    }

    /**
     * First friend row. With the example sizes it is 1 + 2 + 1 + 1 + 0 = 5.
     */
    public int getFriendStartPosition() {
        return (requestHeaderShown ? 1 : 0) + roomList.size() + placeholderCount + friendRoomList.size() + lockedRoomList.size();
    }

    /**
     * Row of the current-user or empty placeholder, right after roomList; 3 with the example
     * sizes. It returns -1 only if placeholderCount is not 1.
     */
    public int getPlaceholderPosition() {
        if (1 == placeholderCount) {
            return (requestHeaderShown ? 1 : 0) + roomList.size();
        }
        return -1;
    }

    /**
     * Row right after the last friend when the header is shown, else -1; 8 with the example sizes.
     */
    public int getSuggestedHeaderPosition() {
        return suggestedHeaderShown ?   (requestHeaderShown ? 1 : 0) +
                                        roomList.size() +
                                        placeholderCount +
                                        friendRoomList.size() +
                                        lockedRoomList.size() +
                                        friendList.size()
                                        : -1;
    }

    /**
     * Row after the header, or in its place when the header is hidden, else -1; 9 with the example
     * sizes.
     */
    public int getHyperlinkPosition() {
        return hyperlinkShown ?         (requestHeaderShown ? 1 : 0) +
                                        roomList.size() +
                                        placeholderCount +
                                        friendRoomList.size() +
                                        lockedRoomList.size() +
                                        friendList.size() +
                                        (suggestedHeaderShown ? 1 : 0)
                                        : -1;
    }

    /**
     * Updates the last share-links holder in place without a rebind. Before any type-82 row has
     * been created, it does nothing.
     */
    public void refreshHyperlinkHolder() {
        if (null != hyperlinkHolder) {
            hyperlinkHolder.updateVisibility();
        }
    }
}
