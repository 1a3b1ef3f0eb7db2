/*
 * Searches users by name through FriendManager and lists the results with the user's relation to
 * each one. A TextWatcher waits until typing stops, then searchUsers clears the list and starts a
 * new search on the UI thread, and FriendManager returns results through onSearchResult. Scrolling
 * near the end asks FriendManager for more results for the same text, and these are appended to
 * the list. The adapter and searchKeyword live in fields, and the instance is retained, so the
 * results and the typed text survive a resume. An EventBus subscription redraws the list when a
 * user's state changes.
 */
package com.garvaren.lit.View.Friend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.garvaren.lit.Adapter.Friend.FriendAdapter;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendManager;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Widget.LineDividerDecoration;
import com.garvaren.lit.event.UserStateEvent;
import com.garvaren.lit.listener.FriendTabCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchByNameFragment extends Fragment implements FriendManager.SearchResultListener {

    /**
     * Scroll position values from the last downward scroll, used to decide whether to load more
     * results.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    private Activity activity;
    private FriendAdapter adapter;
    private SuperRecyclerView recyclerView;
    private FriendTabCallback listener;
    private LinearLayoutManager layoutManager;

    private EditText searchBar;
    /**
     * Kept so that onPause can remove the same watcher that onResume added.
     */
    private TextWatcher searchWatcher;

    /**
     * The last typed text; onResume puts it back in the search bar and onDestroy clears it.
     */
    private String searchKeyword = "";

    public SearchByNameFragment() {
    }

    public static SearchByNameFragment newInstance() {
        Logger.info("SearchByNameFragment", "newInstance");
        SearchByNameFragment fragment = new SearchByNameFragment();
        return fragment;
    }

    public void setDependencies(FriendTabCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SearchByNameFragment", "onCreate");
        System.out.println("SearchByName Debug, onCreate");

        setRetainInstance(true);

        // Paired with unregister in onDestroy so events stop once the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SearchByNameFragment", "onCreateView");
        System.out.println("SearchByName Debug, onCreateView");
        View view = inflater.inflate(R.layout.fragment_friend_searchbyname, container, false);
        searchBar = (EditText) view.findViewById(R.id.edtSearchBar);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SearchByNameFragment", "onResume");
        System.out.println("SearchByName Debug, onResume");

        // setText runs before the watcher is added below, so restoring the keyword does not start
        // a new search. onPause takes the watcher off again; each resume still adds one more
        // divider decoration.
        searchBar.setText(searchKeyword);

        // The adapter is kept across resumes so its results stay; only the host activity is
        // updated.
        if (adapter == null) {
            adapter = new FriendAdapter(activity);
        }
        else {
            adapter.setActivity(activity);
        }

        // A new layout manager each time; the scroll listener below reads this field.
        layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(activity));
        recyclerView.setAdapter(adapter);

        searchBar.addTextChangedListener(searchWatcher = new TextWatcher() {
            // One Timer per watcher, replaced on every keystroke.
            private Timer timer=new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Search Users and UI
                if (activity == null) {
                    return;
                }

                // Saved on every edit so the text can be restored on the next resume.
                searchKeyword = s.toString();

                // A cancelled Timer cannot be scheduled again, so it is replaced. Each keystroke
                // restarts the 600 ms wait; typing "abc" quickly sends one search for "abc", 600
                // ms after the last key.
                timer.cancel();
                timer = new Timer();

                long delay = 600; // milliseconds

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread and reads the Editable when the timer fires, so
                        // it uses the current text; searchUsers moves to the UI thread itself.
                        searchUsers(s.toString());
                    }
                }, delay);

            }

        });

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ClickTracker.hideKeyboard(activity, v);
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (dy > 0) { // when scrolling down
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();

                    // Loads more when the last visible row is within three of the end and no
                    // search is running. For example, first visible 10 with 8 visible out of 20
                    // gives 18 >= 17, so a request is sent. Unlike searchUsers, this does not
                    // reset FriendManager or clear the list.
                    if (!FriendManager.getInstance().isSearching() &&
                            firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                        FriendManager.getInstance().searchUsers(searchBar.getText().toString()+"~", activity, SearchByNameFragment.this);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SearchByNameFragment", "onPause");
        System.out.println("SearchByName Debug, onPause");
        // Removing the watcher keeps the setText in the next onResume from starting a search, and
        // stops watchers from piling up.
        searchBar.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SearchByNameFragment", "onDestroy");
        System.out.println("SearchByName Debug, onDestroy");

        searchKeyword = "";
        // Empties the adapter's results before the event subscription ends.
        adapter.clearFriends();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("SearchByNameFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        System.out.println("SearchByName Debug, onDetach");
        activity = null;
    }

    @Subscribe
    public void onFriendListUpdate(final UserStateEvent event) {
        // Hops to the UI thread because events may be posted from other threads. While the
        // fragment has no activity (detached) there is nothing to redraw.
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getUser() != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Text that is empty or only whitespace starts no search. The check runs on the Timer thread,
     * and the reset and request are then posted to the UI thread.
     */
    private void searchUsers(final String s) {
        if (s.trim().length() > 0 && activity != null && isAdded()) {
            System.out.println("Search Debug, searchUsers: " + s);

            // Reset UI and Search Users
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getFriends() != null) {
                        adapter.getFriends().clear();
                        adapter.getFriendIds().clear();
                        adapter.notifyDataSetChanged();
                    }

                    showSearchingUI();

                    // The reset starts the results fresh for the new text, unlike the load-more
                    // path in the scroll listener.
                    FriendManager.getInstance().reset();
                    FriendManager.getInstance().searchUsers(s+"~", activity, SearchByNameFragment.this);
                }
            });
        }
    }

    /**
     * Runs on the UI thread from onSearchResult. Relations are checked in order: friends, then
     * followers, then following, so a user in both friends and followers gets BOTH_FRIEND. The
     * results are appended to the list, not used to replace it.
     */
    private void inflateSearchResults(List<UserModel> result) {
        System.out.println("Search Debug, inflateSearchUsersResult: " + result.size());

        for (UserModel friend : result) {
            if (DataHandler.getInstance().getFriends().containsKey(friend.getId())) {
                friend.setRelationTypeSilently(UserModel.RelationType.BOTH_FRIEND);
            }
            else if (DataHandler.getInstance().getFollowers().containsKey(friend.getId())) {
                friend.setRelationTypeSilently(UserModel.RelationType.IS_FOLLOWED);
            }
            else if (DataHandler.getInstance().getFollowing().containsKey(friend.getId())) {
                friend.setRelationTypeSilently(UserModel.RelationType.IS_FOLLOWING);
            }
            else {
                friend.setRelationTypeSilently(UserModel.RelationType.NO_RELATION);
            }
        }

        adapter.addFriends(result);
        adapter.notifyDataSetChanged();
    }

    // Show view: searching

    private void showSearchingUI() {
        System.out.println("Search Debug, setSearchingUI");
        if (activity != null && isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.showProgress();
                }
            });
        }
    }

    /**
     * Hides the progress view and shows the list, either on results or on an empty reply.
     */
    private void resetSearchingUI() {
        if (activity != null && isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.hideMoreProgress();
                    recyclerView.showRecycler();
                }
            });
        }
    }

    @Override
    public void onSearchResult(final String keyword, final List<UserModel> result) {
        if (activity == null || !isAdded()) {
            return;
        }

        resetSearchingUI();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    TextView noResult = (TextView) recyclerView.getEmptyView().findViewById(R.id.text_search_no_result);
                    noResult.setText(getString(R.string.friend_search_no_result, keyword));
                    noResult.setVisibility(View.VISIBLE);
                }
                else {
                    inflateSearchResults(result);
                }
            }
        });
    }
}
