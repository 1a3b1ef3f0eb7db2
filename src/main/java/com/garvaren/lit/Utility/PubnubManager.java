/*
 * Process-wide singleton that carries the app's realtime traffic over PubNub. init builds one
 * configuration from the server keys, the auth token and the current user id, and creates six
 * clients, each with its own listener. subscribeToInitialChannels subscribes them to per-user
 * channels and channel groups, guarded by a flag that only resetInitialChannels clears. The
 * listeners forward friend, room and lock events to FriendEventHandler, RoomManager and the
 * EventBus. loadOnlineRooms rebuilds where friends are through one hereNow on the friend group
 * plus one hereNow per room, counting replies before syncing, and a 7-second timer repeats it.
 * isRecentlyHandled drops repeats of an event within 300 ms.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.os.CountDownTimer;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserAddedEvent;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.presence.PNSetStateResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PubnubManager {

    /**
     * Keys of events seen in the last 300 ms; isRecentlyHandled adds them and a scheduled task
     * removes each one again.
     */
    private List<String> recentKeys = new ArrayList<>();

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized PubnubManager getInstance() {
        if(instance == null) instance = new PubnubManager();
        return instance;
    }

    private static PubnubManager instance;

    private Context context;

    private PNConfiguration pubnubConfig;

    private PubNub userPubnub;
    private PubNub friendStatusPubnub;
    private PubNub friendPresencePubnub;
    private PubNub friendSignalsPubnub;
    private PubNub roomPubnub;
    private PubNub signalPubnub;

    /**
     * Full channel name "room.<id>" of the room entered last, empty until enterRoom; used to leave
     * the old room and to target lock state.
     */
    private String currentRoomChannel = "";
    /**
     * Set once subscribeToInitialChannels has issued its subscriptions; later calls return early
     * until resetInitialChannels clears it.
     */
    private boolean initialChannelsSubscribed = false;

    /**
     * Maps room id to lock flag, filled from friends' presence state during loadOnlineRooms;
     * entries are never removed here.
     */
    private HashMap<String, Boolean> roomLockStates = new HashMap<>();

    private PubnubManager() {

    }

    public void init(Context context) {
        System.out.println("Resume&Pause Debug, PubnubManager, init");

        this.context = context;

        // Every client shares this configuration, so all use the same uuid and auth token read at
        // this moment; a changed token only takes effect on a new init. The current user must
        // already be loaded because its id becomes the uuid.
        pubnubConfig = new PNConfiguration();
        pubnubConfig.setPublishKey(ServerConfig.publishKey);
        pubnubConfig.setSubscribeKey(ServerConfig.subscribeKey);
        pubnubConfig.setOrigin(ServerConfig.pubnubOrigin);
        pubnubConfig.setSecure(false);
        pubnubConfig.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        pubnubConfig.setAuthKey(AuthApi.getIdToken(this.context));
        pubnubConfig.setUuid(DataHandler.getInstance().getCurrentUser().getId());

        userPubnub = new PubNub(pubnubConfig);
        userPubnub.addListener(friendRequestListener);

        friendStatusPubnub = new PubNub(pubnubConfig);
        friendStatusPubnub.addListener(noopListener);

        friendPresencePubnub = new PubNub(pubnubConfig);
        friendPresencePubnub.addListener(presenceListener);

        roomPubnub = new PubNub(pubnubConfig);
        roomPubnub.addListener(roomListener);

        signalPubnub = new PubNub(pubnubConfig);
        signalPubnub.addListener(signalListener);

        friendSignalsPubnub = new PubNub(pubnubConfig);
        friendSignalsPubnub.addListener(friendSignalsListener);
    }

    /**
     * Stores the new context, then subscribes; this does nothing when the subscribed flag is still
     * set.
     */
    public void resume(Context context) {

        System.out.println("Resume&Pause Debug, PubnubManager, resume");

        this.context = context;
        subscribeToInitialChannels(this.context);
    }

    public void subscribeToInitialChannels(Context context) {

        System.out.println("Resume&Pause Debug, PubnubManager, subscribeToInitialChannels");

        // Returns when no user id is stored (empty string) or the channels were already subscribed
        // by an earlier call.
        if (AccountManager.getInstance().loadUserId(context).length() == 0 || initialChannelsSubscribed) return;

        System.out.println("Resume&Pause Debug, PubnubManager, DO subscribeToInitialChannels");


        String senderId = AccountManager.getInstance().loadUserId(context);

        subscribeUserChannels(senderId);
        subscribeFriendStatus(senderId);
        subscribeSignals(senderId);
        subscribeFriendPresence(senderId);
        subscribeFriendSignalGroups(senderId);
        // Also starts the first online-room scan, which keeps itself going through the refresh
        // timer.
        loadOnlineRooms("Initial");

        // The flag records that the subscribe calls were issued, not that the server confirmed
        // them.
        initialChannelsSubscribed = true;

    }

    private void subscribeUserChannels(String senderId) {
        userPubnub.subscribe().channels(initialChannels(senderId)).execute();
    }

    public void subscribeFriendStatus(String senderId) {
        // The status and signal clients subscribe to plain channels, while the presence and
        // friend-signal clients below use channelGroups, so those names must exist as groups on
        // the server.
        friendStatusPubnub.subscribe().channels(statusChannelGroups()).execute();
    }

    private void subscribeSignals(String senderId) {
        signalPubnub.subscribe().channels(signalChannelGroups()).execute();
    }

    private void subscribeFriendPresence(String senderId) {
        friendPresencePubnub.subscribe().channelGroups(friendPresenceChannelGroups()).execute();
    }

    private void subscribeFriendSignalGroups(String senderId) {
        friendSignalsPubnub.subscribe().channelGroups(friendSignalChannelGroups()).execute();
    }

    /**
     * Each of these helpers wraps one name in a single-element list for the builder calls.
     */
    private List<String> friendStatusChannelGroups(){
        List<String> channelGroups = new ArrayList<String>();
        channelGroups.add(friendStatusChannelName());
        return channelGroups;
    }

    private List<String> friendPresenceChannelGroups(){
        List<String> channelGroups = new ArrayList<String>();
        channelGroups.add(friendPresenceChannelName());
        return channelGroups;
    }

    private List<String> friendSignalChannelGroups(){
        List<String> channelGroups = new ArrayList<String>();
        channelGroups.add(friendSignalsChannelName());
        return channelGroups;
    }

    private List<String> statusChannelGroups() {
        List<String> channelGroups = new ArrayList<String>();
        channelGroups.add(statusChannelName());
        return channelGroups;
    }

    private List<String> signalChannelGroups() {
        List<String> channelGroups = new ArrayList<String>();
        channelGroups.add(signalChannelName());
        return channelGroups;
    }


    private String friendStatusChannelName() {
        // Names are built from the current user at call time; for user id "42" this gives
        // "user.42-friends-status".
        return "user." + DataHandler.getInstance().getCurrentUser().getId() + "-friends-status";
    }

    private String friendPresenceChannelName() {
        return "user." + DataHandler.getInstance().getCurrentUser().getId() + "-friends-status-pnpres";
    }

    private String friendSignalsChannelName() {
        return "user." + DataHandler.getInstance().getCurrentUser().getId() + "-friends-signals";
    }

    private String statusChannelName() {
        return "user." + DataHandler.getInstance().getCurrentUser().getId() + "-status";
    }

    private String signalChannelName() {
        return "user." + DataHandler.getInstance().getCurrentUser().getId() + "-signals";
    }

    /**
     * Builds seven channels, six event suffixes plus the bare "user.<id>" channel; for id "42" one
     * of them is "user.42-friend_request_pending". Unlike the name helpers, this uses the id
     * passed in.
     */
    private List<String> initialChannels(String userId) {
        String chPrefix = "user." + userId;

        List<String> channels = new ArrayList<String>();
        channels.add(chPrefix + "-user_said_hi");
        channels.add(chPrefix + "-suggestion_friend");
        channels.add(chPrefix + "-suggestion_acquaintance_facebook");

        channels.add(chPrefix + "-friend_request_pending");
        channels.add(chPrefix + "-friend_request_accepted");
        channels.add(chPrefix + "-friend_unfriend");
        channels.add(chPrefix);

        return channels;
    }


    /**
     * Handles presence events arriving through the friend presence channel group, where each
     * friend's state carries the room they are in.
     */
    SubscribeCallback presenceListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {

        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            String action = presence.getEvent();
            String userId = presence.getUuid();


            UserModel user = DataHandler.getInstance().getUser(userId);

            // roomId stays empty when the event has no state, so it never matches the current
            // room.
            String roomId = "";
            if (presence.getState() != null) {
                roomId = presence.getState().getAsJsonObject().get("in_room").getAsString();
            }

            // Events about the user's own current room are left to roomListener.
            if (RoomManager.getInstance().getCurrentRoom() != null && roomId.equals(RoomManager.getInstance().getCurrentRoom().getRoomId())) {
                // don't do anything, user room presence will handle it
            } else {
                if (presence.getState() != null) {
                }

                if (user != null) {

                    // The user's own presence is ignored; with no current user every known user
                    // passes.
                    if (DataHandler.getInstance().getCurrentUser() == null || !user.getId().equals(DataHandler.getInstance().getCurrentUser().getId())) {

                        if (action.equals("join")) {
                            EventBus.getDefault().post(new UserAddedEvent(user));

                        } else if (action.equals("leave")) {
                            // Leave and timeout are handled identically.
                            FriendEventHandler.onFriendLeftRoom(userId);

                        } else if (action.equals("timeout")) {
                            FriendEventHandler.onFriendLeftRoom(userId);
                        } else if (action.equals("state-change")) {
                            // A state change with a lock flag updates that room's publishing; any
                            // other state change with a room is treated as a friend joining a
                            // room.
                            if (roomId.length() > 0 && user != null) {
                                if (presence.getState().getAsJsonObject().get("room_lock_state") != null) {
                                    FriendEventHandler.updateRoomPublishing(roomId, presence.getState().getAsJsonObject().get("room_lock_state").getAsBoolean());
                                } else {
                                    FriendEventHandler.onFriendJoinsRoom();
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Receives room_changed signals from friends and refreshes the occupants of that room without
     * taking part in the room-count sync.
     */
    SubscribeCallback friendSignalsListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {

        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {


            // The key includes the room id, so repeats for the same room within 300 ms are dropped
            // while signals for different rooms all pass.
            if (isRecentlyHandled("mFriendSignalsChannelGroupCallBack, " + message.getMessage().getAsJsonObject().get("room_changed").getAsString())) {
                // skip a duplicate of a recently handled signal
                return;
            }

            String channel = message.getMessage().getAsJsonObject().get("room_changed").getAsString();

            // Only rooms other than the current one, and already known to RoomManager, are
            // refreshed.
            if (RoomManager.getInstance().getCurrentRoom() == null || !channel.equals(RoomManager.getInstance().getCurrentRoom().getRoomId())) {
                // only synchronize other rooms, not current room

                RoomModel room = RoomManager.getInstance().findRoomById(channel);
                if (room != null) {
                    // shouldSyncRooms is false, so the scan counters and syncRooms are left
                    // untouched.
                    loadRoomOccupants(RoomManager.getInstance().findRoomById(channel), false);
                }
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };


    /**
     * Dispatches friend and user events by substring tests on the channel name; the checks run
     * top-down and the first match wins.
     */
    SubscribeCallback friendRequestListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {

        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

            String messageChannel = message.getChannel();
            // Channels containing these words are dropped before any dispatch.
            if (messageChannel.contains("friend_online") || messageChannel.contains("friend_joined_room") || messageChannel.contains("friend_left_room")) {
                return;
            }

            // Message, friend and room suggestion and lock channels match the empty branch below
            // and cause no action; an unmatched channel is also ignored.
            if (messageChannel.contains("friend_request_accepted")) {
                FriendEventHandler.onFriendAccepted(message.getMessage().toString());
            } else if (messageChannel.contains("friend_request_pending")) {
                FriendEventHandler.onFriendRequest(message.getMessage().toString());
            } else if (messageChannel.contains("user_said_hi")) {
                FriendEventHandler.onSaidHi(message.getMessage().toString());
            } else if (messageChannel.contains("user_message")
                    || messageChannel.contains("suggestion_friend")
                    || messageChannel.contains("suggestion_room")
                    || messageChannel.contains("room_locked")
                    || messageChannel.contains("room_unlocked")) {

            } else if (messageChannel.contains("friend_unfriend")) {
                FriendEventHandler.onUnfriend(message.getMessage().toString());
            } else if (messageChannel.contains("suggestion_acquaintance_facebook")) {
                FriendEventHandler.onSuggestion(message.getMessage().toString());
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };

    /**
     * Attached to the friend status client; its subscription stays open but every callback is
     * empty.
     */
    SubscribeCallback noopListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };

    /**
     * Empty on all callbacks; the signal client is used here to publish room_changed messages.
     */
    SubscribeCallback signalListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };

    /**
     * Only presence matters here; it tracks who joins, leaves or locks the current room channel.
     */
    SubscribeCallback roomListener = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {

        }


        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            // The key is event type plus uuid, so for example a second "join" from the same user
            // within 300 ms is dropped.
            if (isRecentlyHandled("mRoomCallBack, " + presence.getEvent() + ", " + presence.getUuid())) {
                // skip a duplicate of a recently handled event
                return;
            }

            String userId = presence.getUuid();

            // Events about the user themselves are skipped; the current user must be loaded here
            // or this line throws.
            if (!userId.equals(DataHandler.getInstance().getCurrentUser().getId())) {

                RoomModel currentRoom = RoomManager.getInstance().getCurrentRoom();
                if (currentRoom != null) {
                    UserModel user = DataHandler.getInstance().getUser(userId);
                    if (user != null) {

                        if (presence.getEvent().equals("join")) {

                            currentRoom.addUser(user);
                            // After changing the room's users, room_changed is published on the
                            // user's own signal channel so friends refresh this room.
                            publishRoomChanged(currentRoom.getRoomId());

                        } else if (presence.getEvent().equals("leave")) {

                            // A leaving user is removed only if they are no longer among the room
                            // session's subscribers.
                            if (!currentRoom.getSession().getSubscribers().containsKey(userId)) {
                                currentRoom.removeUser(user.getId());
                                publishRoomChanged(currentRoom.getRoomId());
                            }

                        } else if (presence.getEvent().equals("timeout")) {

                            if (!currentRoom.getSession().getSubscribers().containsKey(userId)) {
                                currentRoom.removeUser(user.getId());
                                publishRoomChanged(currentRoom.getRoomId());
                            }
                        } else if (presence.getEvent().equals("state-change")) {

                            // Lock state and the nickname of whoever locked it are applied to the
                            // current room; room_locked_by must accompany room_lock_state, or
                            // getAsString throws.
                            if (presence.getState().getAsJsonObject().has("room_lock_state")) {
                                boolean locked = presence.getState().getAsJsonObject().get("room_lock_state").getAsBoolean();
                                String lockedBy = presence.getState().getAsJsonObject().get("room_locked_by").getAsString();
                                RoomManager.getInstance().updateCurrentRoomState(locked, lockedBy);
                            }
                        }

                        // Any event from a mutual friend also triggers a full online-room rescan.
                        if (user.getRelationTypeValue() == UserModel.RelationType.BOTH_FRIEND.ordinal()) {
                            loadOnlineRooms("User of MyRoom");
                        }
                    } else {

                        // Users not known locally are added to the room as pending by id, and the
                        // change is published.
                        user = new UserModel(userId, UserManager.UserUpdateType.STRANGER_JOIN);
                        currentRoom.addPendingUser(userId);
                        publishRoomChanged(currentRoom.getRoomId());
                    }
                }
            }
        }

    };

    /**
     * Rooms found with at least one other occupant during the current scan; handed to syncRooms
     * when the scan completes.
     */
    private HashMap<String, RoomModel> roomsByName;
    private CountDownTimer refreshTimer;

    /**
     * A scan completes when the number of room replies, loadedRoomCount, reaches the number of
     * requests sent, expectedRoomCount.
     */
    private int expectedRoomCount = 0;
    private int loadedRoomCount = 0;

    /**
     * Every uuid seen in room replies during a scan, own id included; friends missing from it are
     * marked offline.
     */
    private List<String> occupantUuids = new ArrayList<>();

    public void loadOnlineRooms(String fromMethodName) {

        // The map and counters are reset at the start of each scan.
        roomsByName = new HashMap<>();

        expectedRoomCount = 0;
        loadedRoomCount = 0;


        // When not yet initialised, the clients are created and subscribed instead; that subscribe
        // starts its own scan only if the flag is clear and a user id is stored.
        if (friendPresencePubnub == null) {
            init(context);
            subscribeToInitialChannels(context);
        }
        else {

            // Asks which friends are present on the friend status group, with their states, to
            // learn the room each one is in.
            friendPresencePubnub.hereNow().channelGroups(friendStatusChannelGroups()).includeUUIDs(true).includeState(true).async(new PNCallback<PNHereNowResult>() {
                @Override
                public void onResponse(PNHereNowResult result, PNStatus status) {

                    Logger.info("PubnubManager", "hereNowAtStartup status code: " + status.getStatusCode());
                    // The timer restarts on every reply, even a null one, so scans repeat about 7
                    // s after each reply.
                    startRefreshTimer();
                    occupantUuids = new ArrayList<String>();

                    if (result != null) {

                        for (PNHereNowChannelData channelData : result.getChannels().values()) {

                            for (PNHereNowOccupantData occupant : channelData.getOccupants()) {

                                try {
                                    String uuid = occupant.getUuid();

                                    // Skips the user themselves and friends whose state names no
                                    // room.
                                    if (uuid.equals(AccountManager.getInstance().getUserId())) continue;
                                    if (!occupant.getState().getAsJsonObject().has("in_room")) continue;

                                    String roomId = occupant.getState().getAsJsonObject().get("in_room").getAsString();

                                    if (occupant.getState().getAsJsonObject().has("room_lock_state")) {
                                        roomLockStates.put(roomId, occupant.getState().getAsJsonObject().get("room_lock_state").getAsBoolean());
                                    }

                                    RoomModel room = RoomManager.getInstance().findRoomById(roomId);
                                    if (room == null) {

                                        room = new RoomModel(roomId, 1, context, false);
                                    }
                                    // Counted per occupant, not per room: two friends in room "r1"
                                    // give expectedRoomCount 2 and two hereNow calls for r1. Each
                                    // reply increments loadedRoomCount, so the totals still meet.
                                    expectedRoomCount++;


                                    loadRoomOccupants(room, true);

                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // With no friend in any room no occupant reply comes, so the sync and the
                        // offline marking run here.
                        if (expectedRoomCount == 0) {
                            RoomManager.getInstance().syncRooms(roomsByName);
                            for (UserModel friend : DataHandler.getInstance().getFriends().values()) {
                                if (friend.isOnline()) {
                                    friend.markOffline();
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * One timer is created once and reused; cancel then start restarts the full 7-second
     * countdown, and only onFinish acts.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new CountDownTimer(7000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    loadOnlineRooms("Refresh Timer");
                }
            };
        }
        refreshTimer.cancel();
        refreshTimer.start();
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Looks up who is in "room.<id>" and loads the users other than self into the room; with
     * shouldSyncRooms it also takes part in the scan count.
     */
    private void loadRoomOccupants(final RoomModel room, final boolean shouldSyncRooms) {
        String channelName = "room." + room.getRoomId();
        List<String> channels = new ArrayList<String>();
        channels.add(channelName);

        userPubnub.hereNow().channels(channels).includeUUIDs(true).async(new PNCallback<PNHereNowResult>() {
            @Override
            public void onResponse(PNHereNowResult result, PNStatus status) {
                Logger.info("PubnubManager", "hereNowOnChannel status code: " + status.getStatusCode());

                if (result != null) {

                    String channelName = "room." + room.getRoomId();


                    // Only replies that list this room's channel are processed.
                    if (result.getChannels().containsKey(channelName)) {

                        List<String> tempParticipantIds = new ArrayList<>();

                        for (PNHereNowOccupantData occupant : result.getChannels().get(channelName).getOccupants()) {

                            try {
                                String uuid = occupant.getUuid();

                                // Every uuid, self included, counts as seen for the offline check.
                                occupantUuids.add(uuid);

                                if (!uuid.equals(AccountManager.getInstance().getUserId())) {
                                    tempParticipantIds.add(uuid);
                                }
                            }
                            catch(Exception ignored) {

                            }
                        }

                        // loadUsers is called only when someone other than the user is present.
                        if (tempParticipantIds.size() > 0) RoomManager.getInstance().loadUsers(room, tempParticipantIds);

                        if (shouldSyncRooms) {

                            // With expectedRoomCount 3, the third reply makes loadedRoomCount 3
                            // and triggers a single sync. Rooms holding only the user are left out
                            // of the map.
                            loadedRoomCount++;
                            if (tempParticipantIds.size() > 0) roomsByName.put(room.getRoomId(), room);
                            if (loadedRoomCount == expectedRoomCount) {
                                RoomManager.getInstance().syncRooms(roomsByName);

                                // friends not seen in any room are marked offline
                                for (UserModel friend : DataHandler.getInstance().getFriends().values()) {
                                    // A friend is marked offline only if their id appeared in no
                                    // room reply of this scan and they are currently marked
                                    // online.
                                    if (!occupantUuids.contains(friend.getId()) && friend.isOnline()) {
                                        friend.markOffline();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches the room subscription in order: the listener is detached, the old room is left if
     * different, the new one is joined with presence, the listener is reattached, the counters are
     * reset and the in_room state is published.
     */
    public void enterRoom(String roomId) {

        roomPubnub.removeListener(roomListener);

        List<String> channels = new ArrayList<String>();

        // contains means re-entering the room already held, for example "room.abc" with id "abc",
        // keeps that subscription instead of leaving it.
        if (currentRoomChannel.length() > 0 && !currentRoomChannel.contains(roomId)) {
            channels.add(currentRoomChannel);
            roomPubnub.unsubscribe().channels(channels).execute();
        }

        channels = new ArrayList<String>();

        currentRoomChannel = "room." + roomId;
        channels.add(currentRoomChannel);

        // withPresence is what delivers the join, leave and state events to roomListener.
        roomPubnub.subscribe().channels(channels).withPresence().execute();

        roomPubnub.addListener(roomListener);

        roomSwitchTime = 0;
        roomAttempts = 0;

        setPresenceRoom(roomId);
    }

    private void setPresenceRoom(String roomId) {
        // Announces the room and display name as presence state on the user's status channel.
        Map<String, Object> state = new HashMap<>();
        state.put("in_room", roomId);
        state.put("display_name", DataHandler.getInstance().getCurrentUser().getNickname());

        userPubnub.setPresenceState()
                .channels(statusChannelGroups())
                .state(state).async(new PNCallback<PNSetStateResult>() {

            @Override
            public void onResponse(PNSetStateResult result, PNStatus status) {

            }
        });
    }

    public void publishRoomChanged(String roomId) {

        // Publishes {"room_changed": roomId} on the user's signal channel; friendSignalsListener
        // reads this same key.
        Map<String, Object> state = new HashMap<>();
        state.put("room_changed", roomId);

        signalPubnub.publish().message(state).channel(signalChannelName()).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {

            }
        });
    }

    public void setRoomLockPresence(String roomId, boolean lockState) {
        // Publishes the lock flag together with the room id as state on the user's status channel.
        Map<String, Object> state = new HashMap<>();
        state.put("room_lock_state", lockState);
        state.put("in_room", roomId);

        List<String> channels = new ArrayList<String>();
        channels.add(currentRoomChannel);

        userPubnub.setPresenceState()
                .channels(statusChannelGroups())
                .state(state).async(new PNCallback<PNSetStateResult>() {

            @Override
            public void onResponse(PNSetStateResult result, PNStatus status) {

            }
        });
    }

    /**
     * Returns the live map itself, so callers see later scan updates and their own changes
     * persist.
     */
    public HashMap<String, Boolean> getRoomLockStates() {
        return roomLockStates;
    }

    public void setRoomLockState(String roomId, boolean lock) {

        // Sets the lock flag and the locker's nickname on the current room channel, the fields
        // roomListener reads on state-change; enterRoom must have run or the channel name is
        // empty.
        Map<String, Object> state = new HashMap<>();
        state.put("room_lock_state", lock);
        state.put("room_locked_by", DataHandler.getInstance().getCurrentUser().getNickname());

        List<String> channels = new ArrayList<String>();
        channels.add(currentRoomChannel);

        roomPubnub.setPresenceState()
                .channels(channels)
                .state(state).async(new PNCallback<PNSetStateResult>() {

            @Override
            public void onResponse(PNSetStateResult result, PNStatus status) {

            }
        });
    }

    /**
     * Leaves the given room's channel; a null room only resets the counters, and
     * currentRoomChannel keeps its value.
     */
    public void leaveRoom(RoomModel room) {

        List<String> channels;

        if (room != null) {
            channels = new ArrayList<String>();
            channels.add("room." + room.getRoomId());

            roomPubnub.unsubscribe().channels(channels).execute();
        }

        roomSwitchTime = 0;
        roomAttempts = 0;
    }

    /**
     * Both are reset by enterRoom and leaveRoom.
     */
    long roomSwitchTime = 0;
    int roomAttempts = 0;

    /**
     * Lets the next resume or subscribeToInitialChannels call subscribe again.
     */
    public void resetInitialChannels() {
        initialChannelsSubscribed = false;
    }


    /**
     * The timer is stopped first so no scan restarts while paused. If any client throws, such as a
     * null client before init, the exception is swallowed and the clients after it stay
     * subscribed.
     */
    public void unsubscribeAllForPause() {

        Logger.info("PubnubManager", "unsubscribeAllRoomForPause");

        cancelRefreshTimer();
        try {
            userPubnub.unsubscribeAll();
            roomPubnub.unsubscribeAll();
            friendStatusPubnub.unsubscribeAll();
            friendPresencePubnub.unsubscribeAll();
            friendSignalsPubnub.unsubscribeAll();
            signalPubnub.unsubscribeAll();
        } catch (Exception ignored) {

        }
    }

    /**
     * Performs the same steps as the pause variant: cancel the timer, then unsubscribe every
     * client.
     */
    public void unsubscribeAllForDestroy() {

        Logger.info("PubnubManager", "unsubscribeAllRoomForDestroy");

        cancelRefreshTimer();
        try {
            userPubnub.unsubscribeAll();
            roomPubnub.unsubscribeAll();
            friendStatusPubnub.unsubscribeAll();
            friendPresencePubnub.unsubscribeAll();
            friendSignalsPubnub.unsubscribeAll();
            signalPubnub.unsubscribeAll();
        } catch (Exception ignored) {

        }

    }

    /**
     * One background thread runs every key-expiry task.
     */
    private final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // Returns true if the same key was already seen within the last 300 ms
    public boolean isRecentlyHandled(final String key) {
        // For example, "mRoomCallBack, join, u1" returns false at 0 ms, true at 100 ms, and false
        // again after its 300 ms removal.
        if (recentKeys.contains(key)) {
            return true;
        } else {
            recentKeys.add(key);
            final Runnable removeTask = new Runnable() {
                public void run() {
                    recentKeys.remove(key);
                }
            };
            scheduler.schedule(removeTask, 300, TimeUnit.MILLISECONDS);
            return false;
        }
    }
}
