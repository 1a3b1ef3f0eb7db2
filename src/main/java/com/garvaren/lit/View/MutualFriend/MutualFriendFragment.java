/*
 * Shows a user's relations as a scrolling list inside a fragment that is retained across
 * configuration changes. A holder passes in the activity through setActivity and the user through
 * setUser. setUser builds a fresh list and adapter and fills it from the keys of the user's
 * relation map. onResume replays setUser with the kept user, so the list is rebuilt against the
 * current activity and view. Two EventBus subscribers, registered in onCreate and unregistered in
 * onDestroy, redraw the list when user data arrives.
 */
package com.garvaren.lit.View.MutualFriend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Adapter.FriendAdapter;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.UserManager.UserUpdateType;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.Widget.WrapContentLinearLayoutManager;
import com.garvaren.lit.event.UserRetrieveEvent;
import com.garvaren.lit.event.UserStateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MutualFriendFragment extends Fragment {

    /**
     * Used for the adapter, layout manager and divider, and for posting redraws. It is null until
     * setActivity or onResume supplies it, and both subscribers skip their work while it is null.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<UserModel> friends;
    /**
     * Last user given to setUser, kept so onResume can rebuild the list after the view is
     * recreated.
     */
    private UserModel user;

    public static MutualFriendFragment newInstance() {
        Logger.info("Friend.FriendFragment", "newInstance");

        MutualFriendFragment fragment = new MutualFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("Friend.FriendFragment", "onCreate");
        // Onto a retained instance, onCreate runs once per instance rather than once per activity,
        // so the EventBus registration below is made only once.
        setRetainInstance(true);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("Friend.FriendFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_friend_main, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is taken again on every resume, because the retained fragment outlives
        // the activity it was given.
        activity = getActivity();
        // This rebuilds the list with the new recycler view and activity. If no user has been set
        // yet, nothing is built until setUser is called.
        if (user != null) setUser(user);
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

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call creates a new list, adapter and layout manager, discarding any earlier rows. It
     * needs a non-null activity and the recyclerView from onCreateView.
     */
    private void setupRecyclerView() {
        friends = new ArrayList<>();
        adapter = new FriendAdapter(activity, friends);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
    }

    public void setUser(final UserModel user) {
        this.user = user;
        setupRecyclerView();

        // A null user, or one with no relations, leaves the empty list that setupRecyclerView has
        // just installed.
        if (user == null || user.getRelationTypes() == null || user.getRelationTypes().size() == 0) return;

        if (user != null) {
            Set<String> fids = user.getRelationTypes().keySet();
            for (String fid : fids) {
                UserModel friend = DataHandler.getInstance().getUser(fid);
                if (friend != null) {
                    // add user object
                    friends.add(friend);
                } else {
                    // An id missing from the DataHandler cache still gets a row, a UserModel built
                    // from the id alone. So a user with three relation ids always gets three rows.
                    friend = new UserModel(fid, UserUpdateType.SUGGESTED_FRIEND);
                    // add uid placeholder
                    friends.add(friend);
                }
            }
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
        // This needs setUser to have run, so that an adapter exists, and an activity to post with.
        // Only the first row is compared: with rows [a, b], a retrieved user with id a replaces
        // row 0, while one with id b replaces nothing and the list is only redrawn.
        if (user != null && activity != null && adapter != null) {
            // replace previous user object
            if (0 < friends.size() && friends.get(0).getId().equals(user.getId())) friends.set(0, user);
            // EventBus delivers on the posting thread by default, so the redraw is moved to the UI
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
     * Redraws the list for any user state change that carries a user; the list contents stay as
     * they are. Without an activity (a restored fragment not yet shown) there is no list to redraw.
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
