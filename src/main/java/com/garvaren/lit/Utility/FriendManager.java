/*
 * Keeps one shared instance that loads the signed-in user's social data from the API, hands it to
 * DataHandler and posts EventBus events as each list arrives. resume starts a chain in which
 * loadMe, once complete, calls onPageLoaded, and each later step does the same. The profile,
 * friends, pending requests, friend requests, suggestions and friend feeds therefore load one
 * after another, each on the io scheduler with results handled on the main thread. The refreshing
 * flag, set at the end of the chain, keeps later resume calls from restarting it. Search and
 * suggestions keep their own paging state in fields shared between calls.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvaren.lit.Api.ApiService;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.FriendFeedModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserListEvent;
import com.garvaren.lit.event.UserStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendManager {
    /**
     * Receives each page of search results together with the query that produced it, on the main
     * thread, once per successful response.
     */
    public interface SearchResultListener {
        void onSearchResult(String word, List<UserModel> results);
    }

    /**
     * Shared instance; release sets it to null so the next getInstance call builds a fresh manager
     * with default paging state.
     */
    private static FriendManager instance;
    private Context                context;
    private ApiService             apiService;
    /**
     * Set only by the last step of the load chain; while true, resume skips starting the chain
     * again.
     */
    private boolean                refreshing;
    /**
     * Set when a suggestions page comes back empty; loadSuggestedFriends then requests nothing
     * more until it is called with reset.
     */
    private boolean                suggestionsExhausted;
    /**
     * Set when a search response carries no next-page link; searchUsers then does nothing until
     * reset clears it.
     */
    private boolean                searchExhausted;
    /**
     * Page number, starting at 1, for the next suggestions request; it advances by one after each
     * completed request, including an empty one.
     */
    private int                    nextSuggestionPage;
    private boolean                loadingSuggestions;
    /**
     * Next-page link from the last search response; an empty string makes searchUsers ask for the
     * first page.
     */
    private String                 nextPageUrl;
    /**
     * Page and limit parsed from the next-page link; both stay 0 until a response supplies them,
     * and they are only sent once nextPageUrl is non-empty.
     */
    private int                    searchPage;
    private int                    searchLimit;
    /**
     * True while a search request is in flight; cleared on completion or error.
     */
    private boolean searching = false;

    private FriendManager() {
        refreshing = false;
        suggestionsExhausted = false;
        nextSuggestionPage = 1;
        loadingSuggestions = false;
        searchPage = 0;
        searchLimit = 0;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FriendManager getInstance() {
        if(instance == null) {
            instance = new FriendManager();
        }

        return instance;
    }

    /**
     * Only binds the API service and context and starts no loading. Each load method returns
     * silently while apiService is null, so init or resume must run first.
     */
    public void init(Context context) {
        System.out.println("Resume&Pause Debug, ApiFriendManager, init");
        this.apiService = ApiUtils.getPlainApiService(context);
        this.context = context;
    }

    public void resume(Context context) {
        System.out.println("Resume&Pause Debug, ApiFriendManager, resume");
        this.apiService = ApiUtils.getPlainApiService(context);
        this.context = context;
        // Unless the chain already reached its last step, this restarts the full load chain. When
        // ServerConfig.enabled is set, it also sends the online signal, whose result and errors
        // are ignored.
        if(!refreshing) {
            loadMe(true);
            if (ServerConfig.enabled) {
                this.apiService.signalFriendsOnline()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Void aVoid) {

                            }
                        });
            }
        }
    }

    /**
     * Drops the shared instance. The current object keeps its other fields, so callers still
     * holding it are affected only by refreshing being cleared.
     */
    public void release() {
        refreshing = false;
        instance = null;
    }

    /**
     * First step of the load chain. The fetched profile is marked ME and saved through
     * AccountManager. On completion with refresh set, it subscribes to the initial Pubnub
     * channels, starts step 1 of onPageLoaded and subscribes to the friends push topic for
     * DataHandler's current user id. An error ends the chain here.
     */
    public void loadMe(boolean refresh) {
        System.out.println("Resume&Pause Debug, ApiFriendManager, getMe");
        if(apiService != null) {
            apiService.getMe()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserModel>() {
                        @Override
                        public void onCompleted() {
                            if (refresh) {
                                PubnubManager.getInstance().subscribeToInitialChannels(context);
                                onPageLoaded(1);
                                PushTopicManager.getInstance()
                                        .subscribeFriendsTopicById(DataHandler.getInstance().getCurrentUser().getId());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(UserModel me) {
                            me.setRelationType(UserModel.RelationType.ME);
                            AccountManager.getInstance().saveProfile(context, me);
                        }
                    });
        }
    }

    /**
     * Passes the friends response to DataHandler.updateFriends; with refresh set, completion
     * continues the chain at step 2. Errors are dropped and stop the chain.
     */
    public void loadFriendList(boolean refresh) {
        System.out.println("Resume&Pause Debug, ApiFriendManager, getFriendList");
        if(apiService != null) {
            apiService.getMyFriends()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<UserModel>>() {
                        @Override
                        public void onCompleted() {
                            if (refresh) {
                                onPageLoaded(2);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<UserModel> friends) {
                            DataHandler.getInstance().updateFriends(friends);
                        }
                    });
        }
    }

    /**
     * Passes pending requests to DataHandler.updateFollowing; with refresh set, completion
     * continues the chain at step 3.
     */
    public void loadPendingRequests(boolean refresh) {
        if(apiService != null) {
            apiService.getPendingRequests()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<UserModel>>() {
                        @Override
                        public void onCompleted() {
                            if (refresh) {
                                onPageLoaded(3);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<UserModel> following) {
                            DataHandler.getInstance().updateFollowing(following);
                        }
                    });
        }
    }

    /**
     * Passes received friend requests to DataHandler.updateFollowers; with refresh set, completion
     * continues at step 4, which reloads suggestions from page 1.
     */
    public void loadFriendRequests(boolean refresh) {
        if(apiService != null){
            apiService.getFriendRequests()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<UserModel>>() {
                        @Override
                        public void onCompleted() {
                            if (refresh) {
                                onPageLoaded(4);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<UserModel> followers) {
                            DataHandler.getInstance().updateFollowers(followers);
                        }
                    });
        }
    }

    /**
     * Loads one page of 10 suggestions. With reset, it restarts from page 1 and clears stored
     * suggestions before the request. Without reset, it fetches the next page unless an earlier
     * empty page set suggestionsExhausted. Example: after a reset, page 1 completes and
     * nextSuggestionPage becomes 2, so a later call with reset false asks for page 2.
     */
    public void loadSuggestedFriends(boolean refresh, boolean reset) {
        if(apiService != null){
            if(reset) {
                nextSuggestionPage = 1;
                suggestionsExhausted = false;
                DataHandler.getInstance().clearSuggestions();
            }
            if(!suggestionsExhausted) {
                // Cleared in both onCompleted and onError, so isLoadingSuggestions reports true
                // only between the request and its end.
                loadingSuggestions = true;
                apiService.getSuggestedFriends(nextSuggestionPage, 10)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<UserModel>>() {
                            @Override
                            public void onCompleted() {
                                if (refresh) {
                                    onPageLoaded(5);
                                }
                                // Advances even after an empty page; the exhausted flag, not the
                                // page number, stops further requests.
                                nextSuggestionPage++;
                                loadingSuggestions = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadingSuggestions = false;
                            }

                            @Override
                            public void onNext(List<UserModel> users) {
                                DataHandler.getInstance().updateSuggestions(users);
                                // Posted for every page, empty or not, after the users are handed
                                // to DataHandler.
                                EventBus.getDefault().post(new UserStateEvent(null, UserStateEvent.StateType.INITIAL_RETRIEVE));
                                if(users.isEmpty()) {
                                    suggestionsExhausted = true;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Clears all search paging state. searchUsers reads nextPageUrl.length(), and only this method
     * gives the field a value before the first response, so call it before the first search and
     * before each new query.
     */
    public void reset() {
        searchExhausted = false;
        nextPageUrl = "";
        searchPage = 0;
        searchLimit = 0;
    }

    /**
     * Requests the first page when nextPageUrl is empty, otherwise the page and limit parsed from
     * the previous response's link header. It uses a timeout-configured service for the given
     * context rather than apiService. Nothing is requested once searchExhausted is set.
     */
    public void searchUsers(final String query, Context context, final SearchResultListener listener) {
        if(!searchExhausted) {
            this.searching = true;
            if(nextPageUrl.length() > 0){
                ApiUtils.getApiServiceWithTimeouts(context).searchUser(query, searchPage, searchLimit)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<List<UserModel>>>() {
                            @Override
                            public void onCompleted() {
                                searching = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                searching = false;
                            }

                            @Override
                            public void onNext(Response<List<UserModel>> result) {
                                List<UserModel> users = result.body();
                                List<UserModel> finalSet = new ArrayList<>();
                                // Users DataHandler already knows are returned as stored. Unknown
                                // ones are set to NO_RELATION silently, then marked and persisted
                                // before being added.
                                for(UserModel user: users) {
                                    UserModel existing = DataHandler.getInstance().getUser(user.getId());
                                    if(existing != null) {
                                        finalSet.add(existing);
                                    } else {
                                        user.setRelationTypeSilently(UserModel.RelationType.NO_RELATION);
                                        DataHandler.getInstance().markAsNoRelation(user);
                                        DataHandler.getInstance().persistRelation(user);
                                        finalSet.add(user);
                                    }
                                }

                                listener.onSearchResult(query, finalSet);
                                // Runs after the listener has the page, and updates paging state
                                // for the next searchUsers call.
                                parseNextPageLink(result);
                            }
                        });
            } else {
                // First page: the request carries no page or limit parameters.
                ApiUtils.getApiServiceWithTimeouts(context).searchUser(query)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<List<UserModel>>>() {
                            @Override
                            public void onCompleted() {
                                searching = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                searching = false;
                            }

                            @Override
                            public void onNext(Response<List<UserModel>> result) {
                                List<UserModel> users = result.body();
                                List<UserModel> finalSet = new ArrayList<>();
                                for(UserModel user: users) {
                                    UserModel existing = DataHandler.getInstance().getUser(user.getId());
                                    if(existing != null) {
                                        finalSet.add(existing);
                                    } else {
                                        user.setRelationTypeSilently(UserModel.RelationType.NO_RELATION);
                                        DataHandler.getInstance().markAsNoRelation(user);
                                        DataHandler.getInstance().persistRelation(user);
                                        finalSet.add(user);
                                    }
                                }

                                listener.onSearchResult(query, finalSet);
                                parseNextPageLink(result);
                            }
                        });
            }
        }
    }

    // Reads page and limit of the next search page from the "link" header.
    private void parseNextPageLink(Response<List<UserModel>> result) {
        LinkHeaderParser.PaginationLinks linkResult = LinkHeaderParser.parsePaginationLinkHeader(result.headers().get("link"));
        nextPageUrl = linkResult.getNextPage();
        // Example: a next link ending in ?page=3&limit=20 sets searchPage to 3 and searchLimit to
        // 20. Parameter names match case-insensitively, and other parameters are ignored.
        if(nextPageUrl != null && nextPageUrl.length() != 0) {
            try {
                // A link without '?', a parameter without '=' or a non-numeric value throws here.
                // The catch swallows it, keeping values parsed earlier in this loop and the rest
                // from before.
                String lastBatch = nextPageUrl.split("\\?")[1];
                String params[] = lastBatch.split("&");
                for (String param : params) {
                    String name = param.split("=")[0];
                    String value = param.split("=")[1];
                    if(name.toLowerCase().equals("page")){
                        searchPage = Integer.parseInt(value);
                    } else if(name.toLowerCase().equals("limit")) {
                        searchLimit = Integer.parseInt(value);
                    }
                }
            } catch (Exception e){
                // Do nothing
            }
        } else {
            // No next link means the last page was reached; later searchUsers calls do nothing
            // until reset.
            searchExhausted = true;
        }
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isLoadingSuggestions() { return loadingSuggestions; }

    /**
     * Adds or deletes the friendship by user id. On completion, a removed friend's push topic is
     * dropped and online rooms are reloaded 200 ms later on the main looper. If the passed user's
     * relation value equals BOTH_FRIEND's ordinal, suggestions restart from page 1 without
     * continuing the load chain. Errors are ignored, so none of this runs on failure.
     */
    public void updateFriendship(final UserModel user, final boolean isAddingFriend) {
        if(apiService == null) {
            return;
        }

        Observable<Void> updateObservable;
        if(isAddingFriend) {
            updateObservable = apiService.addFriend(user.getId());
        } else {
            updateObservable = apiService.deleteFriend(user.getId());
        }
        updateObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if(!isAddingFriend) { PushTopicManager.getInstance().unsubscribeFriendsTopic(user); }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PubnubManager.getInstance().loadOnlineRooms("Friend Request Modified");
                            }
                        }, 200);
                        if(user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()){
                            loadSuggestedFriends(false, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    /**
     * Sends the request only; the response and any error are ignored.
     */
    public void sayHi(String userId) {
        if(apiService == null) {return;}
        apiService.sayHi(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    /**
     * Only the server request is made; stored suggestions are not touched here, and errors are
     * ignored.
     */
    public void removeSuggestedFriend(String userId) {
        if(apiService == null) {return;}
        apiService.removeSuggestedFriend(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    // Each finished load starts the next one in the initial chain.
    private void onPageLoaded(int listType){
        // Each case starts the next load and posts the event for the list that just finished: step
        // 1 announces ME, 2 FRIEND, 3 PENDING and 4 REQUESTS. Step 5 ends the chain by setting
        // refreshing, announcing SUGGESTION and requesting friend feeds. Any other number does
        // nothing.
        switch (listType) {
            case 1:
                loadFriendList(true);
                EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.ME));
                break;
            case 2:
                loadPendingRequests(true);
                EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.FRIEND));
                break;
            case 3:
                loadFriendRequests(true);
                EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.PENDING));
                break;
            case 4:
                loadSuggestedFriends(true, true);
                EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.REQUESTS));
                break;
            case 5:
                startRefreshing();
                EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.SUGGESTION));
                loadFriendFeeds();
                break;
        }
    }

    /**
     * Requests feed entries since the stored feed timestamp and applies each entry to the user
     * with the entry's id. A FEED event is posted on completion, and an error skips that event.
     */
    public void loadFriendFeeds() {
        if(apiService == null) {return;}
        long timestamp = TimeUtils.getFeedTimestamp(context);

        // Request the whole feed when any friend has none yet.
        List<UserModel> friends = DataHandler.getInstance().toList(DataHandler.getInstance().getFriends());
        for(UserModel friend: friends) {
            if(friend.getActivityFeed() == null || friend.getActivityFeed().length() == 0) {
                // Example: with three friends, one empty feed is enough to send 0 and fetch the
                // feed for all of them.
                timestamp =  0;
            }
        }
        apiService.getFriendFeeds(timestamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FriendFeedModel>>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getDefault().post(new UserListEvent(UserListEvent.ListType.FEED));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FriendFeedModel> friendFeeds) {
                        for(FriendFeedModel feed: friendFeeds) {
                            UserModel friend = DataHandler.getInstance().getUser(feed.getUserId());
                            friend.setActivityFeed(feed.getEvent(), feed.getTimestamp());
                        }
                    }
                });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Called only from the last step of onPageLoaded; stopRefreshing and release clear the flag.
     */
    private void startRefreshing() {
        refreshing = true;
    }

    /**
     * Lets the next resume run the full load chain again.
     */
    public void stopRefreshing() {
        refreshing = false;
    }

}
