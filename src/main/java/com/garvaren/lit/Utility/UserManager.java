/*
 * Fetches another user's profile and relation list from the API and applies them to a given
 * UserModel. It updates DataHandler and posts EventBus events so other parts can react. A single
 * instance holds the context and API service, and fetchUserProfile returns without a request until
 * init or resume sets the service. The two requests in fetchUserProfile run in parallel on the io
 * scheduler, each handling its result on the main thread, so their completion order is not fixed.
 */
package com.garvaren.lit.Utility;

import android.content.Context;

import com.garvaren.lit.Api.ApiService;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.RelationModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserLoadEvent;
import com.garvaren.lit.event.UserRemovedEvent;
import com.garvaren.lit.event.UserRetrieveEvent;
import com.garvaren.lit.event.UserUpdatedEvent;
import com.garvaren.lit.event.UserWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserManager {

    /**
     * Chooses how a fetched profile sets the user's relation. INITIAL_APIS, SEARCH_USER and
     * REFRESH_CYCLE have no case in fetchUserProfile and get only the common retrieve event and
     * persist.
     */
    public enum UserUpdateType {
        FRIEND_REQUEST,
        STRANGER_JOIN,
        FRIEND_ACCEPTED,
        SUGGESTED_FRIEND,
        INITIAL_APIS,
        SEARCH_USER,
        REFRESH_CYCLE,
        QR_CODE
    }

    private static UserManager instance = null;
    private Context context;
    private ApiService apiService;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }

        return instance;
    }

    /**
     * Uses ApiUtils.getApiService, not the plain service FriendManager binds.
     */
    public void init(Context context) {
        System.out.println("Resume&Pause Debug, ApiUserManager, init");
        this.context = context;
        apiService = ApiUtils.getApiService(context);
    }

    public void resume(Context context) {
        System.out.println("Resume&Pause Debug, ApiUserManager, resume");
        this.context = context;
        apiService = ApiUtils.getApiService(context);
    }

    /**
     * Skips the signed-in user, whose id comes from AccountManager. Both responses change the
     * passed UserModel itself and persist it, so callers see the changes on their own object.
     */
    public void fetchUserProfile(final UserModel user, final UserUpdateType type) {
        if(apiService == null) { return; }
        if(user.getId().equals(AccountManager.getInstance().loadUserId(context))) { return; }

        Observable<UserModel> userObservable = apiService.getUserProfile(user.getId());
        userObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onNext(UserModel retrievedUser) {
                // Only the name fields are copied; the relation comes from the update type, not
                // the response. Example: FRIEND_REQUEST sets IS_FOLLOWED, marks the user followed
                // and posts UserUpdatedEvent, then the common retrieve event and persist follow.
                user.setNickname(retrievedUser.getNickname());
                user.setUsername(retrievedUser.getUsername());
                switch (type) {
                    case FRIEND_REQUEST: {
                        user.setRelationType(UserModel.RelationType.IS_FOLLOWED);
                        DataHandler.getInstance().markAsFollowed(user);
                        EventBus.getDefault().post(new UserUpdatedEvent(user));
                        break;
                    }
                    case STRANGER_JOIN: {
                        user.setRelationType(UserModel.RelationType.NO_RELATION);
                        DataHandler.getInstance().markAsNoRelation(user);
                        EventBus.getDefault().post(new UserRetrieveEvent(user));
                        break;
                    }
                    case FRIEND_ACCEPTED: {
                        user.setRelationType(UserModel.RelationType.BOTH_FRIEND);
                        user.setActivityFeed("became_friends", TimeUtils.nowSeconds());
                        DataHandler.getInstance().markAsFriend(user);
                        // Posts the stored friend with this user's id.
                        EventBus.getDefault().post(new UserRemovedEvent(DataHandler.getInstance().getFromMap(DataHandler.getInstance().getFriends(), user.getId())));
                        break;
                    }
                    case SUGGESTED_FRIEND: {
                        user.setRelationType(UserModel.RelationType.NO_RELATION);
                        DataHandler.getInstance().markAsNoRelation(user);
                        break;
                    }
                    case QR_CODE: {
                        user.setRelationType(UserModel.RelationType.NO_RELATION);
                        DataHandler.getInstance().markAsNoRelation(user);
                        EventBus.getDefault().post(new UserWrapper(user));
                        break;
                    }
                }
                // Runs for every type, after the type-specific handling.
                EventBus.getDefault().post(new UserRetrieveEvent(user));
                DataHandler.getInstance().persistRelation(user);
            }
        });

        // Starts right away, not after the profile request. Its errors are ignored, leaving the
        // user's relations unchanged.
        apiService.getUserRelation(AccountManager.getInstance().loadUserId(context), user.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RelationModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<RelationModel> relations) {
                        // Relations and a feed timestamp of the current time in seconds are set
                        // before UserLoadEvent is posted, so listeners see both.
                        user.setRelations(relations);
                        user.setActivityFeedTimestamp(TimeUtils.nowSeconds());
                        EventBus.getDefault().post(new UserLoadEvent(user));
                        DataHandler.getInstance().persistRelation(user);
                    }
                });
    }
}
