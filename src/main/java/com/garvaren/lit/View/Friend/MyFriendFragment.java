/*
 * Lists the user's friends from DataHandler in a SuperRecyclerView. An empty-state view leads to
 * adding friends, and a search bar queries the server. Each edit restarts a 600 ms Timer. When it
 * fires, an empty query restores the local list, while a non-empty one clears the list and starts
 * an Rx search whose results are appended on the main thread. setCallbacks must run before
 * onCreateView, because the adapter, layout manager and divider are built with the stored
 * activity. EventBus registration lasts from onCreate to onDestroy. A UserStateEvent replaces the
 * adapter and reloads the friends, while a UserPayload only redraws the current rows.
 */
package com.garvaren.lit.View.Friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.Adapter.Friend.MyFriendAdapter;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserPayload;
import com.garvaren.lit.event.UserStateEvent;
import com.garvaren.lit.listener.FriendTabCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MyFriendFragment extends Fragment {
    private FriendTabCallback listener;
    private Activity          activity;
    private SuperRecyclerView recyclerView;
    private MyFriendAdapter   adapter;
    private LinearLayoutManager layoutManager;

    private EditText searchBar;
    private TextView emptyTitle;
    private ImageView addFriendAnimation;

    /**
     * This is the search in flight. It is unsubscribed before a new search starts and when the
     * query is cleared, so results from an earlier query are not appended to a newer one.
     */
    private Subscription searchSubscription;
    /**
     * The last non-empty query, set just before searchFriends reads it.
     */
    private String searchQuery;

    private RelativeLayout emptyView;

    public static MyFriendFragment newInstance() {
        Logger.info("MyFriendFragment", "newInstance");
        MyFriendFragment fragment = new MyFriendFragment();
        return fragment;
    }

    // ****************************************************** FRAGMENT LIFECYCLE & SETTINGS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("MyFriendFragment", "onCreate");
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MyFriendFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_friend_myfriend, container, false);

        searchBar = (EditText) view.findViewById(R.id.edtSearchBar);
        emptyView = (RelativeLayout) view.findViewById(R.id.relativeLayoutEmptyView);
        emptyTitle = (TextView) view.findViewById(R.id.textViewAddFriend);
        addFriendAnimation = (ImageView) view.findViewById(R.id.imageViewAddFriendAnimation);

        recyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);
        // The search bar stays disabled until loadFriends has put the first list in place;
        // loadFriends then enables it.
        searchBar.setEnabled(false);
        adapter = new MyFriendAdapter(activity);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
        loadFriends();
        updateEmptyState();

        searchBar.addTextChangedListener(new TextWatcher() {
            // This Timer belongs to the watcher, not the fragment. It is replaced after every
            // edit.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                // restart the delay so the search only runs once typing pauses
                timer.cancel();
                // A cancelled Timer cannot schedule again, so each edit creates a new one. Only
                // the task scheduled by the last edit runs, 600 ms after typing stops.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread. It checks that the activity,
                        // adapter and list exist, then moves all view work onto the UI thread.
                        if (activity != null && adapter != null && recyclerView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For an empty query, the full local friend list is restored
                                    // and any running search is stopped, so late server results
                                    // cannot land on top of it.
                                    if (editable.length() <= 0) {
                                        adapter.setFriends(DataHandler.getInstance().toList(DataHandler.getInstance().getFriends()));
                                        adapter.notifyDataSetChanged();
                                        recyclerView.setAdapter(adapter);
                                        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
                                            searchSubscription.unsubscribe();
                                        }
                                    } else {
                                        IntercomHelper.friendsMyFriendSearch(editable.toString());
                                        searchQuery = editable.toString();
                                        // The list is cleared first, so onNext adds the results to
                                        // an empty list. The progress indicator stays up until
                                        // those results arrive.
                                        adapter.getFriends().clear();
                                        recyclerView.showProgress();
                                        searchFriends();
                                    }
                                }
                            });
                        }
                    }
                }, 600);
            }
        });

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The keyboard is hidden whenever the search bar loses focus.
                    ClickTracker.hideKeyboard(activity, view);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MyFriendFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("MyFriendFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MyFriendFragment", "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("MyFriendFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    public void setCallbacks(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    // ****************************************************** LOAD & REFRESH

    private void loadFriends() {
        // Called once from onCreateView, before updateEmptyState reads the same list. It fills and
        // redraws the adapter, enables searching and only then attaches the adapter.
        adapter.setFriends(DataHandler.getInstance().toList(DataHandler.getInstance().getFriends()));
        adapter.notifyDataSetChanged();
        searchBar.setEnabled(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows either the empty view or the list, based on the adapter's current friends. When the
     * list is empty, tapping the title asks the host for the add-friend screen, and the GIF is set
     * as the animation's background. If loading the GIF throws, the view is left without the
     * animation.
     */
    private void updateEmptyState() {
        if (adapter.getFriends().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowAddFriend();
                    }
                }
            });
            addFriendAnimation.bringToFront();
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.animation_add_friend);
                gifDrawable.setLoopCount(60000);
                addFriendAnimation.setBackground(gifDrawable);
            } catch (Exception e) {}
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // ****************************************************** EVENT LISTENERS

    @Subscribe
    public void onUserNotificationChangeEvent(UserPayload payload) {
        // Only redraws the rows already in the adapter; no data is reloaded.
        adapter.notifyDataSetChanged();
    }

    private void searchFriends() {
        // Only one search is kept in flight: the previous subscription is dropped before the new
        // request is made.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) { searchSubscription.unsubscribe(); }

        // The request runs on the io scheduler and is delivered on the main thread, so onNext can
        // touch the views directly.
        searchSubscription = ApiUtils.getApiServiceWithTimeouts(activity).searchMyFriend(
                searchQuery, "self.friends")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<UserModel>>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable throwable) {}

            @Override
            public void onNext(List<UserModel> userModels) {
                recyclerView.hideProgress();
                recyclerView.showRecycler();
                // The results are appended to the list the caller cleared, so they become the
                // whole visible list.
                adapter.getFriends().addAll(userModels);
                adapter.notifyDataSetChanged();
                onCompleted();
                // The SuperRecyclerView's own empty view is shown only when the server returned no
                // matches. For example, 3 matches hide it and 0 show it.
                recyclerView.getEmptyView().setVisibility(
                        userModels.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Subscribe
    public void onFriendListUpdate(final UserStateEvent event) {
        if (activity != null) {
            // A fresh adapter is created on every event, and it is filled and attached on the UI
            // thread. If DataHandler returns null, the new adapter is attached without calling
            // setFriends. updateEmptyState then reflects whatever count results.
            adapter = new MyFriendAdapter(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<UserModel> friends = DataHandler.getInstance().toList(DataHandler.getInstance().getFriends());
                    if (friends != null) {
                        adapter.setFriends(friends);
                    }
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            });
        }
    }
}
