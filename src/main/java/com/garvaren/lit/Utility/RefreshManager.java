/*
 * Singleton that, after startRefresh, walks the cached friends in ascending rank order and, every
 * 3 seconds, fetches the profile of the front friend if its data has expired, then drops that
 * friend from the list. The walk stops at the first friend that has not expired or when the list
 * is empty. The Handler, the reusable Runnable and the friends list are shared state; stopRefresh
 * removes pending callbacks and discards the handler.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.os.Handler;

import com.garvaren.lit.Model.UserModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RefreshManager {
    private static RefreshManager instance;
    private Handler handler;
    private Runnable refreshTask;
    private List<UserModel> friends;
    private Context context;

    private RefreshManager() {

    }

    public static synchronized RefreshManager getInstance() {
        if (instance == null) {
            instance = new RefreshManager();
        }
        return instance;
    }

    public void init(Context context) {
        System.out.println("Resume&Pause Debug, RefreshManager, init");
        this.context = context;
    }

    public void resume(Context context) {
        System.out.println("Resume&Pause Debug, RefreshManager, resume");
        this.context = context;
    }

    /**
     * Nulling the handler makes scheduleRefresh create a fresh one next time, while refreshTask
     * itself is kept and reused.
     */
    private void cancelRefreshCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }

    /**
     * The Runnable is built only once, but it reads the friends field each time it runs, so a
     * later startRefresh's list is the one it walks.
     */
    private void scheduleRefresh() {
        if (handler == null)
            handler = new Handler();

        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Because the list is sorted, the walk stops at the first friend still fresh.
                    // Example: ranks 1, 2 and 3, with rank 1 expired and rank 2 fresh. Rank 1 is
                    // fetched and removed, and 3 seconds later rank 2 ends the cycle, so rank 3 is
                    // never checked.
                    if (friends.size() > 0) {
                        if (TimeUtils.hasExpired(friends.get(0))) {
                            UserManager.getInstance().fetchUserProfile(friends.get(0), UserManager.UserUpdateType.REFRESH_CYCLE);

                            friends.remove(0);

                            handler.postDelayed(refreshTask, 3 * 1000);
                        } else {
                            cancelRefreshCallbacks();
                        }
                    } else {
                        cancelRefreshCallbacks();
                    }
                }
            };
        }

        handler.postDelayed(refreshTask, 3 * 1000);
    }

    public void startRefresh() {
        // The list is sorted in place by getRank's compareTo and later shrunk by remove(0), so
        // both changes apply to the list object this field refers to.
        friends = DataHandler.getInstance().getCachedFriends();

        Collections.sort(friends, new Comparator<UserModel>() {
            @Override
            public int compare(UserModel user1, UserModel user2) {
                return user1.getRank().compareTo(user2.getRank());
            }
        });

        scheduleRefresh();
    }

    public void stopRefresh() {
        cancelRefreshCallbacks();
    }
}
