/*
 * Singleton that builds a PubNub client in init and, when the launching intent is a push
 * notification, finds the "room." channel the notified users are in, checks that room's occupancy
 * and lock state, and joins it through RoomManager. Control runs init, handlePushIntent,
 * checkUsersLocation (one whereNow call per user), checkRoomOccupancy (one hereNow call) and
 * joinRoom. The async callbacks share roomName, roomOwnerUuid, occupantUuids, responseCount and
 * roomFound across these steps, and resetState clears them when a lookup ends in a join or a
 * rejection.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Intent;

import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Widget.ProfileCard;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.presence.PNWhereNowResult;

import java.util.ArrayList;
import java.util.List;

public class PubNubRoomManager {
    private static PubNubRoomManager instance = null;
    private PubNub pubNub;
    private PNConfiguration pnConfig;
    private Activity activity;
    /**
     * An empty roomName means no room has been chosen yet; the first "room." channel any whereNow
     * callback reports fills it.
     */
    private String roomName = "";
    private String roomOwnerUuid = "";
    private List<String> occupantUuids = new ArrayList<>();
    /**
     * Counts whereNow callbacks, including those with a null result, so the last one can be
     * detected by comparing against the number of users asked about.
     */
    private int responseCount = 0;
    /**
     * Set true optimistically before the lookups; any mismatch, missing room, full room or locked
     * occupant turns it false, and joinRoom acts only while it is true.
     */
    private boolean roomFound = false;

    private PubNubRoomManager() {

    }

    public static synchronized PubNubRoomManager getInstance() {
        if (instance == null) {
            instance = new PubNubRoomManager();
        }
        return instance;
    }

    /**
     * Must run before any lookup, because checkUsersLocation does nothing while pubNub is null; it
     * also needs a current user, since its id is read here.
     */
    public void init(Activity activity) {
        this.activity = activity;

        // Instantiate PubNub client
        pnConfig = new PNConfiguration();
        pnConfig.setPublishKey(ServerConfig.publishKey);
        pnConfig.setSubscribeKey(ServerConfig.subscribeKey);
        pnConfig.setOrigin(ServerConfig.pubnubOrigin);
        pnConfig.setSecure(false);
        pnConfig.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        pnConfig.setAuthKey(AuthApi.getIdToken(activity));
        // The PubNub uuid is the current user's id, which is why checkRoomOccupancy later skips
        // that id when collecting occupants.
        pnConfig.setUuid(DataHandler.getInstance().getCurrentUser().getId());
        pubNub = new PubNub(pnConfig);

        // Handles the intent that started the activity, so an app opened from a notification
        // reacts to it right after the client exists.
        handlePushIntent(activity.getIntent());
    }

    /**
     * Types 1 and 2 collect users whose room should be found, type 4 only shows a profile card,
     * and any other type does nothing; a non-empty "user_id" wins over the "user_ids" list.
     */
    private void handlePushIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("is_push_notification", false)) {
            int notificationType = intent.getIntExtra("notification_type", -1);

            List<String> userIds = new ArrayList<>();
            switch (notificationType) {
                case 1:
                case 2:
                    if (intent.getStringExtra("user_id") != null && intent.getStringExtra("user_id").length() > 0) {
                        userIds.add(intent.getStringExtra("user_id"));
                    } else if (intent.getStringArrayListExtra("user_ids") != null) {
                        userIds = intent.getStringArrayListExtra("user_ids");
                    }
                    break;

                case 4:
                    if (intent.getStringExtra("user_id") != null && intent.getStringExtra("user_id").length() > 0) {
                        // The type 4 branch leaves userIds empty, so no location lookup follows
                        // the profile card.
                        IntercomHelper.showProfileCard(intent.getStringExtra("user_id"), "activity");
                        ProfileCard.getInstance().show(activity, DataHandler.getInstance().getUser(intent.getStringExtra("user_id")));
                    }
                    break;

                default:
                    break;
            }

            if (userIds.size() > 0) {
                checkUsersLocation(userIds);
            }
        }
    }

    /**
     * Each callback records the first room seen and clears roomFound if a later room channel
     * differs. Example: user A is in "room.x" and user B in "room.y"; roomName becomes "x" from
     * whichever reply comes first, the other reply sees a different name, roomFound turns false,
     * and joinRoom only resets.
     */
    private void checkUsersLocation(final List<String> userIds) {
        if (pubNub != null) {
            roomFound = true;

            for (final String uuid : userIds) {
                pubNub.whereNow().uuid(uuid).async(new PNCallback<PNWhereNowResult>() {
                    @Override
                    public void onResponse(PNWhereNowResult result, PNStatus status) {
                        responseCount++;

                        if (result != null && !result.getChannels().isEmpty()) {
                            for (String channel : result.getChannels()) {
                                if (channel.startsWith("room.")) {
                                    if (roomName.isEmpty()) {
                                        // Strips the "room." prefix, so "room.abc" gives the room
                                        // id "abc".
                                        roomName = channel.substring("room.".length(), channel.length());
                                        roomOwnerUuid = uuid;
                                    }
                                    if (!roomName.equals(channel.substring("room.".length(), channel.length()))) {
                                        roomFound = false;
                                    }
                                }
                            }
                        }

                        // Only the final reply continues the flow; if none of the users was in a
                        // room channel, roomName is still empty and the flow ends without joining.
                        if (responseCount == userIds.size()) {
                            if (roomName.isEmpty()) {
                                roomFound = false;
                            }
                            checkRoomOccupancy();
                        }
                    }
                });
            }
        }
    }

    /**
     * When roomFound is already false, joinRoom is called only for its resetState side effect.
     */
    private void checkRoomOccupancy() {
        if (!roomFound) {
            joinRoom();
        } else {
            String channel = "room." + roomName;
            List<String> channels = new ArrayList<>();
            channels.add(channel);

            pubNub.hereNow().channels(channels).includeState(true).includeUUIDs(true).async(new PNCallback<PNHereNowResult>() {
                @Override
                public void onResponse(PNHereNowResult result, PNStatus status) {
                    if (result == null) {
                        roomFound = false;
                        resetState();
                    } else {
                        String channel = "room." + roomName;
                        if (result.getChannels().containsKey(channel)) {
                            PNHereNowChannelData channelData = result.getChannels().get(channel);
                            // A room counts as joinable only with fewer than 6 occupants; 6 or
                            // more is treated as full and the state is reset.
                            if (channelData.getOccupancy() < 6) {
                                occupantUuids = new ArrayList<>();
                                for (PNHereNowOccupantData occupant : channelData.getOccupants()) {
                                    try {
                                        String uuid = occupant.getUuid();

                                        if (uuid.equals(DataHandler.getInstance().getCurrentUser().getId())) {
                                            continue;
                                        }
                                        occupantUuids.add(uuid);
                                        // An occupant whose presence state has "room_lock_state"
                                        // true marks the room locked and stops the scan, so
                                        // joinRoom will not join. That occupant's uuid has already
                                        // been added to occupantUuids.
                                        if (occupant.getState().getAsJsonObject().has("room_lock_state") && occupant.getState().getAsJsonObject().get("room_lock_state").getAsBoolean()) {
                                            //locked room
                                            roomFound = false;
                                            break;
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                joinRoom();
                            } else {
                                //full room
                                roomFound = false;
                                resetState();
                            }
                        } else {
                            roomFound = false;
                            resetState();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reuses the room RoomManager already knows, or creates and registers a new one. It then loads
     * the other occupants and either posts the room on the EventBus when its session info exists
     * or marks it to join later. It always finishes with resetState.
     */
    private void joinRoom() {
        if (roomFound) {
            RoomModel room = RoomManager.getInstance().findRoomById(roomName);

            if (room == null) {//join new room
                room = new RoomModel(roomName, 1, activity, false);
                RoomManager.getInstance().addRoom(room);
            }

            if (occupantUuids.size() > 0) {
                RoomManager.getInstance().loadUsers(room, occupantUuids);
            }

            if (room.hasSessionInfo()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new RoomPayload(RoomManager.getInstance().findRoomById(roomName)));
            } else {
                room.markPendingJoin();
            }
        }

        resetState();
    }

    /**
     * Restoring an empty roomName matters because checkUsersLocation treats an empty name as the
     * signal that no room has been chosen yet.
     */
    private void resetState() {
        responseCount = 0;
        occupantUuids = new ArrayList<>();
        roomName = "";
        roomOwnerUuid = "";
        roomFound = false;
    }
}
