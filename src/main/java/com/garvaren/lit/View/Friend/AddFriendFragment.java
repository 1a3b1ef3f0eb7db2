/*
 * Shows the add-friend menu as a vertical list whose adapter receives the host activity and a
 * FriendTabCallback. The owner calls newInstance and then setup with the callback and activity.
 * The list is built by whichever of setup or onCreateView runs once both the activity and the
 * RecyclerView are present. Because the instance is retained, those two fields outlive a recreated
 * view, so onCreateView can rebuild the list on its own.
 */
package com.garvaren.lit.View.Friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Adapter.Friend.FriendMenuAdapter;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.listener.FriendTabCallback;

public class AddFriendFragment extends Fragment {
    private Activity activity;
    private FriendTabCallback callback;

    private RecyclerView recyclerView;
    private FriendMenuAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static AddFriendFragment newInstance() {
        Logger.info("AddFriendFragment", "newInstance");
        AddFriendFragment fragment = new AddFriendFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("AddFriendFragment", "onCreate");
        // Keeps this object across configuration changes, so the activity and callback given to
        // setup survive while only the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("AddFriendFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_friend_addfriend, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // If setup has not run yet, the list stays empty here and setup builds it later, once the
        // activity is known.
        if (activity != null) {
            setupRecyclerView();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("AddFriendFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("AddFriendFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("AddFriendFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("AddFriendFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    public void setup(FriendTabCallback friendTabCallback, Activity hostActivity) {
        callback = friendTabCallback;
        activity = hostActivity;
        // Once the view exists the list is built, or rebuilt so it uses the new activity and
        // callback.
        if (recyclerView != null) {
            setupRecyclerView();
        }
    }

    /**
     * Both callers make sure recyclerView is set first. A new adapter and layout manager replace
     * any earlier ones, each tied to the current activity and callback.
     */
    private void setupRecyclerView() {
        adapter = new FriendMenuAdapter(activity, callback);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
    }

}
