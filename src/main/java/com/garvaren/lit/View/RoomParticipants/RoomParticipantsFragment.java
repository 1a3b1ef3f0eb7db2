/*
 * Lists a room's participants in a retained fragment. The panel supplies the activity and the
 * room. setRoom makes a new list and adapter and adds every user of the room; when the room
 * includes the current user, it puts that user first, taken from DataHandler. onResume repeats
 * setRoom with the kept room, so the list is rebuilt for the current activity and view. EventBus
 * subscribers, registered in onCreate and removed in onDestroy, redraw the list when user data
 * arrives.
 */
package com.garvaren.lit.View.RoomParticipants;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Adapter.ParticipantAdapter;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.Widget.WrapContentLinearLayoutManager;
import com.garvaren.lit.event.UserRetrieveEvent;
import com.garvaren.lit.event.UserStateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RoomParticipantsFragment extends Fragment {

    /**
     * Null until setActivity or onResume sets it. setRoom needs it, and the subscribers do nothing
     * while it is null.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    private ParticipantAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<UserModel> participants;
    /**
     * Last room given to setRoom, replayed by onResume.
     */
    private RoomModel room;

    public static RoomParticipantsFragment newInstance() {
        Logger.info("Friend.FriendFragment", "newInstance");

        RoomParticipantsFragment fragment = new RoomParticipantsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("Friend.FriendFragment", "onCreate");
        // Because the instance is retained, onCreate and its EventBus registration happen once per
        // instance, not once per activity.
        setRetainInstance(true);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("Friend.FriendFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_room_participants, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is taken again on every resume, because the retained fragment outlives
        // the activity it was given.
        activity = getActivity();
        if (room != null) {
            setRoom(room);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("Friend.FriendFragment", "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("Friend.FriendFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    public void setActivity(Activity new_activity) {

        activity = new_activity;
    }

    /**
     * Each call starts from an empty list and a new adapter, so setRoom never appends to an
     * earlier room's rows.
     */
    private void setupRecyclerView() {
        participants = new ArrayList<>();
        adapter = new ParticipantAdapter(activity, participants);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
    }

    public void setRoom(RoomModel room) {
        this.room = room;

        setupRecyclerView();

        // A null room leaves the freshly installed empty list.
        if (room != null) {
            for (UserModel user : room.getUsers().values()) {
                participants.add(user);
            }

            if (room.isSelfIncluded()){
                // The current user is inserted at index 0 after the loop. A room with users u1 and
                // u2 and self included becomes [self, u1, u2].
                participants.add(0, DataHandler.getInstance().getCurrentUser());
            }

            // The redraw is posted to the UI thread; runOnUiThread runs it immediately when the
            // caller is already on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onGetUserProfileEventReturn(final UserRetrieveEvent event) {
        final UserModel user = event.getUser();
        // Only index 0 is checked, and it holds the current user when the room includes self. With
        // [self, u1], a retrieved profile for self replaces row 0, while one for u1 only triggers
        // a redraw.
        if (user != null && activity != null && adapter != null) {
            // replace previous user object
            if (0 < participants.size() && participants.get(0).getId().equals(user.getId())) participants.set(0, user);
            // EventBus delivers on the poster's thread by default, hence the switch to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Redraws the list for any user state event that carries a user, without changing its
     * contents. Without an activity (a restored fragment not yet shown) there is no list to redraw.
     */
    @Subscribe
    public void onFriendListUpdate(final UserStateEvent data) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null &&
                        data.getUser() != null &&
                        adapter != null) {
                    // update list UI
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
