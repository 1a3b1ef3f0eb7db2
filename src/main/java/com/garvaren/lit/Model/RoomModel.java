/*
 * Holds the state of one video room: its other users, publish state, join flow and the video
 * session credentials fetched from the API. Construction starts an access request whose result
 * fills sessionId and tokenId and may create the VideoSession and make this room current in
 * RoomManager. startJoin then opens the room after a short delay. The session's callbacks
 * (onConfirm, onConfirmWith, onCancelWith) then drive publishing, a join timeout and user joins
 * and leaves. User changes update friendCount, roomFull and the RoomTracker, and are relayed both
 * to up to two RoomListeners and as EventBus events.
 */
package com.garvaren.lit.Model;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.google.gson.internal.LinkedTreeMap;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.session.VideoSession;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.IndicatorResources;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PubnubManager;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Main.RoomFragment;
import com.garvaren.lit.event.RoomJoinInfo;
import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.event.RoomStateEvent;
import com.garvaren.lit.event.UserRetrieveEvent;
import com.garvaren.lit.listener.ActionListener;
import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RoomModel implements ActionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener,
        SubscriberKit.VideoListener, SubscriberKit.VideoStatsListener {

    private String roomId;
    private int roomKey; // Index of room color

    private String sessionId;
    private String tokenId;

    /**
     * Other participants keyed by user id; addUser never stores the signed-in user, so
     * getParticipantCount adds one for self when selfIncluded is set.
     */
    private HashMap<String, UserModel> users;

    /**
     * The primary listener is the fragment passed to startJoin, while secondListener is set from
     * outside. Most user and room events go to both, but status, publishing and non-friend prompts
     * go only to the primary one.
     */
    private RoomListener listener;
    private RoomListener secondListener;

    private VideoSession session;
    private int friendCount = 0;
    private boolean publishing = false;
    private boolean roomFull = false;

    private Context context;
    private RoomFragment fragment;
    private CountDownTimer joinTimer;
    /**
     * Set from outside; when true, startJoin opens the room even if non-friends are present.
     */
    private boolean joinPending = false;
    private boolean fastJoin = false;
    /**
     * Turns true once any remote user confirms in the session, which stops the join timer from
     * reporting a timeout.
     */
    private boolean remoteJoined = false;

    /**
     * Ids of users whose profiles are still being fetched; onGetUserProfileReturnEvent moves each
     * one into users when its profile event arrives.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    private boolean host = false;
    private boolean selfIncluded = false;

    private RoomTracker tracker;
    /**
     * Set by markPendingJoin; the next access result then creates the session, makes this room
     * current and posts a RoomPayload.
     */
    private boolean pendingJoin = false;

    public enum CameraPosition{
        FRONT,
        BACK
    }

    public RoomModel(String roomId, int friendCount, Context context, boolean isHost) {
        this.roomId = roomId;
        this.friendCount = friendCount;
        this.context = context;
        this.host = isHost;

        this.users = new HashMap<>();
        this.roomKey = IndicatorResources.parseLastDigit(roomId);

        // A lock state stored for this room id before the model existed is applied once and then
        // removed, so it is not applied again to a later model for the same id.
        if(PubnubManager.getInstance().getRoomLockStates().containsKey(roomId)){
            setPublishing(PubnubManager.getInstance().getRoomLockStates().get(roomId));
            PubnubManager.getInstance().getRoomLockStates().remove(roomId);
        }

        // Access is requested at once and answered asynchronously on the main thread; the session
        // can only be created after the credentials return.
        fetchAccess(host);

        // Registering with EventBus is what lets onGetUserProfileReturnEvent receive profile
        // results for pending users.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.tracker = new RoomTracker(this);
    }

    private void fetchAccess(final boolean isHost){
        ApiUtils.getPlainApiService(context).getRoomAccess(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedTreeMap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On any error the same request is sent again with the same host flag,
                        // with no delay and no limit.
                        fetchAccess(isHost);
                    }

                    @Override
                    public void onNext(LinkedTreeMap result) {
                        // The response is expected to hold an opentok object with session and
                        // token entries; both are kept for createSession.
                        sessionId = ((LinkedTreeMap)result.get("opentok")).get("session").toString();
                        tokenId = ((LinkedTreeMap)result.get("opentok")).get("token").toString();

                        // A host creates its session as soon as credentials arrive.
                        if(isHost) {
                            createSession();
                            // A friend's room joined meanwhile, as from a push, stays current.
                            if(RoomManager.getInstance().getCurrentRoom() == null || RoomManager.getInstance().getCurrentRoom().isHost()) {
                                RoomManager.getInstance().setCurrentRoom(RoomModel.this, true);
                            }
                        }

                        // A join requested before the credentials arrived is completed here: the
                        // session is built, the room made current and a RoomPayload posted.
                        if(pendingJoin){
                            createSession();
                            RoomManager.getInstance().setCurrentRoom(RoomModel.this, true);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RoomPayload(RoomModel.this));
                        }

                        // Cleared after every successful response, so a pending join is completed
                        // only once.
                        pendingJoin = false;
                    }
                });
    }

    public VideoSession getSession() {
        return session;
    }

    /**
     * Needs both credentials. Without them it requests access again as a host, and that response
     * creates the session, so session stays null until then.
     */
    public void createSession(){
        if(sessionId != null && tokenId != null) {
            session = new VideoSession(context, ServerConfig.appId, sessionId, tokenId);
        } else {
            fetchAccess(true);
        }
    }

    public boolean hasSessionInfo(){
        return sessionId != null && tokenId != null;
    }

    public void markPendingJoin(){
        this.pendingJoin = true;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isHost() {
        return host;
    }

    public boolean isSelfIncluded() {
        return selfIncluded;
    }

    /**
     * For example, four other users with selfIncluded true gives 5.
     */
    public int getParticipantCount(){
        int result = users.size();
        if(selfIncluded){
            result ++;
        }
        return result;
    }

    public void setSelfIncluded(boolean selfIncluded) {
        this.selfIncluded = selfIncluded;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStrokeDrawableRes() {
        return IndicatorResources.getStrokeDrawableRes(roomKey);
    }

    public int getIndicatorDrawableRes() {
        return IndicatorResources.getIndicatorDrawableRes(roomKey);
    }

    public int getCircularShadowDrawableRes() {
        return IndicatorResources.getCircularShadowDrawableRes(roomKey);
    }

    public int getColorRes() {
        return IndicatorResources.getColorRes(roomKey);
    }

    /**
     * Counts only BOTH_FRIEND users, so two mutual friends and one stranger give 2, then asks
     * RoomManager to rebalance the room order after the change.
     */
    private void recountFriends() {
        int newCount = 0;
        for (UserModel user : users.values()) {
            newCount += user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal() ? 1 : 0;
        }
        friendCount = newCount;
        RoomManager.getInstance().rebalanceRoomOrder();
    }

    private void setListener(RoomListener listener) {
        this.listener = listener;
    }

    public void setSecondListener(RoomListener listener){
        this.secondListener = listener;
    }

    public boolean isRoomFull() {
        return roomFull;
    }

    /**
     * Does nothing until createSession has built a session. The connect time the tracker records
     * here gates its later participant samples.
     */
    public void startSession(){
        if(session != null){
            session.connectSession(tracker);
            tracker.trackRoomConnect();
        }
    }

    /**
     * The tracker records the disconnect, which also computes its duration, before it is handed to
     * IntercomHelper.
     */
    public void stopSession(){
        if(session != null){
            session.disconnect();
            session.clearSubscribers();

            tracker.trackRoomDisconnect();
            IntercomHelper.trackRoom(tracker);
        }
    }

    public int getFriendCount() {
        return friendCount;
    }

    /**
     * A repeated id is ignored. The id is tracked as joined right away, before its profile arrives
     * and addUser runs.
     */
    public void addPendingUser(String id){
        if(!pendingUserIds.contains(id)) {
            pendingUserIds.add(id);
            tracker.trackUserJoin(id);
        }
    }

    public void addUser(UserModel user) {
        // The signed-in user's own id is skipped; any other user gets this room id as its
        // presence.
        if (user.getId().equals(AccountManager.getInstance().loadUserId(context))) return;

        user.markOnline(roomId);
        users.put(user.getId(), user);

        // When this is the user's own room and RoomManager does not list it yet, the room is
        // promoted into the list.
        if(RoomManager.getInstance().getMyRoom() != null) {
            if(RoomManager.getInstance().getMyRoom().getRoomId().equals(getRoomId())) {
                if(!RoomManager.getInstance().getRoomIds().contains(RoomManager.getInstance().getMyRoom().getRoomId())) {
                    RoomManager.getInstance().promoteMyRoom();
                }
            }
        }

        // Listeners hear of the join before the state event is posted and before the friend
        // recount and full check run.
        if(listener != null) {
            listener.onUserJoined(user.getId());
        }
        if(secondListener != null) {
            secondListener.onUserJoined(user.getId());
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.INTERNAL_CHANGE));

        recountFriends();
        checkRoomFull();

        tracker.trackUserJoin(user.getId());
    }

    public void removeUser(String userId) {
        Logger.info("RoomModel", "removeUser: " + userId + ", roomId: " + roomId);

        users.remove(userId);

        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.INTERNAL_CHANGE));

        recountFriends();
        checkRoomFull();

        tracker.trackUserLeft(userId);
    }

    /**
     * Posts ROOM_FULL both on reaching six participants, marking the room full, and at five,
     * marking it not full, whether five is reached by a join or a leave. For example, five others
     * plus self gives 6 and sets roomFull; one leaving gives 5 and clears it. Any other count only
     * clears the flag, with no event.
     */
    private void checkRoomFull() {
        if(getParticipantCount() == 6) {
            roomFull = true;
            org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.ROOM_FULL));
        } else if(getParticipantCount() == 5){
            roomFull = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.ROOM_FULL));
        }else {
            roomFull = false;
        }
    }

    public void clearUsers() {
        this.users.clear();
    }

    public boolean isJoinPending() {
        return joinPending;
    }

    public void setJoinPending(boolean joinPending) {
        this.joinPending = joinPending;
    }

    public HashMap<String, UserModel> getUsers() {
        return users;
    }

    public void notifyStatus(PublisherManager.MuteState status){
        if(listener != null){
            listener.onStatusChanged(status);
        }
    }

    /**
     * Tells the primary listener and posts a RoomJoinInfo carrying the room as RoomManager finds
     * it by this id.
     */
    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
        if(listener != null){
            listener.onPublishingChanged(publishing);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomJoinInfo(publishing, RoomManager.getInstance().findRoomById(roomId)));
    }

    /**
     * Same as setPublishing, except that the posted RoomJoinInfo also carries the reason.
     */
    public void setPublishingWithReason(boolean publishing,final String reason) {
        this.publishing = publishing;
        if(listener != null){
            listener.onPublishingChanged(publishing);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomJoinInfo(publishing, RoomManager.getInstance().findRoomById(roomId),reason));
    }

    public boolean isPublishing() {
        return publishing;
    }

    /**
     * Users who follow us or have no relation count as non-friends; IS_FOLLOWING, UNKNOWN and ME
     * do not.
     */
    public boolean hasNonFriendUsers(){
        for(UserModel um: users.values()){
            if(um.getRelationTypeValue() == UserModel.RelationType.IS_FOLLOWED.ordinal() ||
                    um.getRelationTypeValue() == UserModel.RelationType.NO_RELATION.ordinal()){
                return true;
            }
        }
        return false;
    }

    public boolean hasFriendUser(){
        for(UserModel um: users.values()){
            if(um.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String userInfo = "";
        for (Map.Entry<String, UserModel> entry : users.entrySet()) {
            UserModel um = entry.getValue();
            userInfo += "; UserId: " + entry.getKey() + ", Name: " + um.getNickname();
        }
        return "RoomId: " + roomId + ", SessionId: " + sessionId + ", mTokenId: " + tokenId + ", User: " + userInfo;
    }

    /**
     * The fragment becomes the primary listener, and this model the session callback, so session
     * events arrive in onConfirm, onConfirmWith and onCancelWith.
     */
    public void startJoin(RoomFragment fragment) {
        setListener(fragment);
        this.fragment = fragment;
        if(session == null) {
            createSession();
        }
        session.setCallback(this);
        // The decision runs after 300 ms, or at once after markFastJoin, and is dropped if the
        // fragment has left the screen meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!RoomModel.this.fragment.isAdded() || !RoomModel.this.fragment.isVisible()) {
                    return;
                }
                // A pending join or a room of only friends opens directly; otherwise the listener
                // is asked to deal with the non-friends instead of the room opening here.
                if(joinPending || !hasNonFriendUsers()) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(RoomModel.this, RoomStateEvent.RoomChangeType.JOIN));
                    openRoom();
                } else {
                    listener.onNonFriendsPresent();
                }
            }
        }, fastJoin ? 0 : 300);
    }

    /**
     * Prepares the shared publisher and lets RoomManager start this room's session.
     */
    public void openRoom() {
        PublisherManager.getInstance().initPublisher(context);
        RoomManager.getInstance().startRoomSession(RoomModel.this);
    }

    /**
     * Gives remote users 12 seconds after connecting. Only the finish matters: it reports a
     * timeout to both listeners unless someone confirmed meanwhile.
     */
    private void startJoinTimer() {
        joinTimer = new CountDownTimer(12000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if(!remoteJoined) {
                    if(listener != null) {
                        listener.onJoinTimeout();
                    }
                    if(secondListener != null) {
                        secondListener.onJoinTimeout();
                    }
                }
            }
        };
        joinTimer.start();
    }

    /**
     * Clears every join flag and cancels a running join timer, so a later join starts fresh.
     */
    public void resetRoom() {
        fastJoin = false;
        joinPending = false;
        remoteJoined = false;
        pendingJoin = false;
        if(joinTimer != null) {
            joinTimer.cancel();
        }
    }

    /**
     * The room counts as empty when no other user is subscribed in it, whether or not we publish.
     */
    public void checkEmptyRoom(){
        if(session.getSubscribers().size() == 0){
            if(listener != null) {
                listener.onRoomEmpty();
            }
            if(secondListener != null) {
                secondListener.onRoomEmpty();
            }
        }
    }

    public void markFastJoin() {
        fastJoin = true;
    }

    /**
     * Only profiles for ids in pendingUserIds are used. Each id is removed before addUser, so a
     * repeated event adds nothing.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onGetUserProfileReturnEvent(UserRetrieveEvent e) {
        if(pendingUserIds.contains(e.getUser().getId())){
            pendingUserIds.remove(e.getUser().getId());
            addUser(e.getUser());
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Logger.info("RoomModel", "publisher onStreamCreated");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Logger.info("RoomModel", "publisher onStreamDestroyed");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Logger.info("RoomModel", "publisher onError: " + opentokError);
    }

    /**
     * Called when a remote user confirms in the session. A user not in the friends map triggers
     * onStrangerJoined. A user not yet in the room is added only if DataHandler already holds a
     * model for that id, and listeners then get onUserJoined here as well.
     */
    @Override
    public void onConfirmWith(String userId) {
        Logger.info("RoomModel", "session onUserJoin: " + userId);
        remoteJoined = true;
        if(DataHandler.getInstance().getFromMap(DataHandler.getInstance().getFriends(), userId)==null){
            if(listener != null) {
                listener.onStrangerJoined();
            }
            if(secondListener != null) {
                secondListener.onStrangerJoined();
            }
        }

        if(!users.containsKey(userId)) {
            UserModel um = DataHandler.getInstance().getUser(userId);
            if(um != null) {
                addUser(um);
            }
        }

        if(listener != null) {
            listener.onUserJoined(userId);
        }
        if(secondListener != null) {
            secondListener.onUserJoined(userId);
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.INTERNAL_CHANGE));
    }

    /**
     * Unknown user ids are ignored. Listeners hear of the leave before removeUser updates the
     * counts, and when no other user remains, both listeners are told the room is empty.
     */
    @Override
    public void onCancelWith(String userId) {
        Logger.info("RoomModel", "session onUserLeave: " + userId);
        if(users.containsKey(userId)) {
            if(listener != null) {
                listener.onUserLeft(userId);
            }
            if(secondListener != null) {
                secondListener.onUserLeft(userId);
            }

            removeUser(userId);

            org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(this, RoomStateEvent.RoomChangeType.INTERNAL_CHANGE));
            if(users.size() == 0){
                if(listener != null) {
                    listener.onRoomEmpty();
                }
                if(secondListener != null) {
                    secondListener.onRoomEmpty();
                }
            }
        }
    }

    /**
     * Once the session connects, the shared publisher is published and the join timeout starts.
     */
    @Override
    public void onConfirm() {
        Logger.info("RoomModel", "session onConnected");
        session.publish(PublisherManager.getInstance().initPublisher(context));
        startJoinTimer();
    }

    /**
     * On disconnect, the same shared publisher is unpublished.
     */
    @Override
    public void onCancel() {
        Logger.info("RoomModel", "session onDisconnected");
        session.unpublish(PublisherManager.getInstance().initPublisher(context));
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit){
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {

    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {

    }

    @Override
    public void onVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats subscriberVideoStats) {

    }

    /**
     * Callbacks the room sends to its UI; startJoin, the join timer and the session callbacks
     * decide when each one fires.
     */
    public interface RoomListener {
        void onNonFriendsPresent();
        void onStrangerJoined();

        void onUserJoined(String userId);
        void onUserLeft(String userId);

        void onPublishingChanged(boolean isPublishing);
        void onStatusChanged(PublisherManager.MuteState state);
        void onJoinTimeout();
        void onRoomEmpty();
    }
}
