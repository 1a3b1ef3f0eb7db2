/*
 * Shows one list that combines incoming requests, sent requests and friend suggestions, all read
 * from the DataHandler singleton into a FriendListAdapter. The host must call setCallbacks before
 * the view is created, because onCreateView only builds the recycler and loads the lists when an
 * activity is set. The fragment is registered with the default EventBus from onCreate to
 * onDestroy. On each UserStateEvent it reloads every section on the UI thread and picks an adapter
 * notification from the user's position before and after the reload. Scrolling down near the end
 * asks FriendManager for more suggestions.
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

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.FriendManager;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Widget.WrapContentLinearLayoutManager;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.Adapter.Friend.FriendListAdapter;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserStateEvent;
import com.garvaren.lit.listener.FriendTabCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendFragment extends Fragment {
    private FriendTabCallback listener;
    private Activity         activity;

    private RecyclerView          recyclerView;
    private FriendListAdapter     adapter;
    private LinearLayoutManager   layoutManager;

    /**
     * These hold the last scroll measurements. Only the scroll listener writes them, on downward
     * scrolls, and it reads them in the same callback.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItem;

    public static FriendFragment newInstance() {
        Logger.info("Friend.FriendFragment", "newInstance");
        return new FriendFragment();
    }

    // ****************************************************** FRAGMENT LIFECYCLE & SETTINGS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("Friend.FriendFragment", "onCreate");
        // A retained instance keeps its listener, activity and adapter fields across configuration
        // changes, so onCreate, and with it the EventBus registration, runs once for the instance
        // rather than once per recreation.
        setRetainInstance(true);
        // Registration lasts until onDestroy, so events can arrive while there is no view or
        // adapter; onFriendListUpdate returns early in that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("Friend.FriendFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_friend_main, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // If setCallbacks has not run yet, the adapter stays null and the list stays empty until
        // the view is created again.
        if (activity != null) {
            setupRecycler();
            loadFriendLists();
        }

        return view;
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

    /**
     * Must be called before onCreateView. The activity is the Context for the adapter, layout
     * manager and divider, and it is also the thread that event handling is posted to.
     */
    public void setCallbacks(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    // ****************************************************** LOAD & REFRESH

    public void showAddFriend() {
        if (listener != null) {
            listener.onShowAddFriend();
        }
    }

    public void showFriendList() {
        if (listener != null) {
            listener.onShowFriendList();
        }
    }

    /**
     * Runs on every view creation, so each new view gets a new adapter and layout manager. The
     * scroll listener it attaches pages in suggestions.
     */
    private void setupRecycler() {
        adapter       = new FriendListAdapter(activity, this);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger a load, so scrolling up, or a layout pass with
                // dy of 0, never fetches.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount   = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    // fetch more suggestions when scrolled close to the end of the list
                    if (!FriendManager.getInstance().isLoadingSuggestions()
                            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 3)) {
                        // Worked example: with 20 items, the first visible item at 12 and 5 rows
                        // shown, 12 + 5 = 17 is at least 20 - 3 = 17, so a load starts. The
                        // isLoadingSuggestions check stops a second request while one is running.
                        FriendManager.getInstance().loadSuggestedFriends(false, false);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all three sections on every call. Followers fill the requests, following fills the
     * sent requests, and suggestions are the stored suggestion models filtered by the stored
     * suggestion ids. A null result leaves that section as the adapter last had it.
     */
    private void loadFriendLists() {
        ArrayList<UserModel> requests = DataHandler.getInstance().toList(DataHandler.getInstance().getFollowers());
        if (requests != null) {
            adapter.setRequests(requests);
        }

        ArrayList<UserModel> sent = DataHandler.getInstance().toList(DataHandler.getInstance().getFollowing());
        if (sent != null) {
            adapter.setSentRequests(sent);
        }

        ArrayList<UserModel> suggestions = DataHandler.getInstance().filterByIds(
                DataHandler.getInstance().getSuggestionIds(),
                DataHandler.getInstance().getSuggestions());

        if (suggestions != null) {
            adapter.setSuggestions(suggestions);
        }
    }

    // ****************************************************** EVENT LISTENERS

    @Subscribe
    public void onFriendListUpdate(final UserStateEvent event) {
        // Before setCallbacks and the view there is no list to update; onCreateView loads it.
        if (activity == null || adapter == null) {
            return;
        }
        // EventBus delivers an @Subscribe method with no thread mode on the posting thread, so the
        // reload and the notifications are moved onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getUser() != null) {
                    // The user's position is read before and after the reload. Removals can then
                    // animate at the old row and insertions at the new one.
                    int previousIndex = adapter.indexOf(event.getUser());
                    loadFriendLists();
                    int updatedIndex = adapter.indexOf(event.getUser());
                    // Each case passes 0 for the position it does not use, so only the meaningful
                    // index can trigger the full-refresh fallback for -1.
                    switch(event.getType()) {
                        case INITIAL_RETRIEVE:
                            updateItemAnimation(UserStateEvent.StateType.INITIAL_RETRIEVE, 0, 0);
                            break;
                        case INITIAL_ORM_RETRIEVE:
                            // INITIAL_ORM_RETRIEVE is handled the same way as INITIAL_RETRIEVE,
                            // with a full refresh.
                            updateItemAnimation(UserStateEvent.StateType.INITIAL_RETRIEVE, 0, 0);
                            break;
                        case BECOME_FRIEND_REQUEST:
                            updateItemAnimation(UserStateEvent.StateType.BECOME_FRIEND_REQUEST, 0, updatedIndex);
                            break;
                        case REMOVE_FROM_REQUEST:
                            updateItemAnimation(UserStateEvent.StateType.REMOVE_FROM_REQUEST, previousIndex, 0);
                            break;
                        case REMOVE_FROM_SUGGEST:
                            updateItemAnimation(UserStateEvent.StateType.REMOVE_FROM_SUGGEST, previousIndex, 0);
                            break;
                        case BECOME_MY_FRIEND:
                            updateItemAnimation(UserStateEvent.StateType.BECOME_MY_FRIEND, previousIndex, 0);
                            break;
                        case BECOME_PENDING:
                            updateItemAnimation(UserStateEvent.StateType.BECOME_PENDING, previousIndex, updatedIndex);
                            break;
                        case REMOVE_FROM_PENDING:
                            updateItemAnimation(UserStateEvent.StateType.REMOVE_FROM_PENDING, previousIndex, 0);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Either position being -1 causes a full redraw. Otherwise, inserts notify at updatedPosition,
     * while removals and BECOME_PENDING (as a change) notify at previousPosition. Each targeted
     * call is followed by notifyItemRangeChanged from that position, so the rows whose positions
     * shifted are rebound too.
     */
    private void updateItemAnimation(UserStateEvent.StateType type, int previousPosition, int updatedPosition) {
        if (previousPosition == -1 || updatedPosition == -1) {
            adapter.notifyDataSetChanged();
        } else {
            if (type == UserStateEvent.StateType.INITIAL_RETRIEVE
                    || type == UserStateEvent.StateType.INITIAL_ORM_RETRIEVE) {
                adapter.notifyDataSetChanged();
            } else if (type == UserStateEvent.StateType.BECOME_FRIEND_REQUEST) {
                adapter.notifyItemInserted(updatedPosition);
                // Example: after an insert at position 4 in a list of 10, rows from 4 onward are
                // marked changed, so their bound positions match the new order.
                adapter.notifyItemRangeChanged(updatedPosition, adapter.getItemCount());
            } else if (type == UserStateEvent.StateType.REMOVE_FROM_REQUEST) {
                adapter.notifyItemRemoved(previousPosition);
                adapter.notifyItemRangeChanged(previousPosition, adapter.getItemCount());
            } else if (type == UserStateEvent.StateType.REMOVE_FROM_SUGGEST) {
                adapter.notifyItemRemoved(previousPosition);
                adapter.notifyItemRangeChanged(previousPosition, adapter.getItemCount());
            } else if (type == UserStateEvent.StateType.BECOME_MY_FRIEND) {
                adapter.notifyItemRemoved(previousPosition);
                adapter.notifyItemRangeChanged(previousPosition, adapter.getItemCount());
            } else if (type == UserStateEvent.StateType.BECOME_PENDING) {
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemRangeChanged(previousPosition, adapter.getItemCount());
            } else if (type == UserStateEvent.StateType.REMOVE_FROM_PENDING) {
                adapter.notifyItemRemoved(previousPosition);
                adapter.notifyItemRangeChanged(previousPosition, adapter.getItemCount());
            }
        }
    }
}
