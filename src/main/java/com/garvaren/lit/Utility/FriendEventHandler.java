/*
 * Static handlers that turn JSON payloads about friends and rooms into updates on cached user and
 * room models. Each payload handler parses the payload, reads user_id and looks the user up in
 * DataHandler. It then updates that user, posts an EventBus event or tidies up rooms through
 * RoomManager. A JSONException makes a handler stop silently. Several paths schedule work on the
 * main looper after a short delay, to log an event and reload suggested friends.
 */
package com.garvaren.lit.Utility;

import android.os.Handler;
import android.os.Looper;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.event.UserHolder;
import com.garvaren.lit.event.UserRemovedEvent;
import com.garvaren.lit.event.UserSyncEvent;
import com.garvaren.lit.event.UserUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendEventHandler {

    // FRIEND REQUEST RECEIVED
    public static void onFriendRequest(String payload) {
        try {
            JSONObject params = new JSONObject(payload);
            // get(...).toString() accepts a numeric or string id. A missing key throws
            // JSONException and ends the handler.
            String userId = params.get("user_id").toString();
            UserModel userModel = DataHandler.getInstance().getUser(userId);
            // The else branch receives both an id not found in DataHandler and the current user's
            // own id.
            if (userModel != null && !userModel.getId().equals(DataHandler.getInstance().getCurrentUser().getId())) {
                userModel.setRelationType(UserModel.RelationType.IS_FOLLOWED);
                EventBus.getDefault().post(new UserUpdatedEvent(userModel));
            } else {
                // The new model is not stored in a variable, so any effect comes from its
                // constructor.
                new UserModel(userId, UserManager.UserUpdateType.FRIEND_REQUEST);
            }
        } catch (JSONException e) {
        }
    }

    // YOUR FRIEND ACCEPTS YOUR FRIEND REQUEST
    public static void onFriendAccepted(String payload) {
        try {
            JSONObject params = new JSONObject(payload);
            String userId = params.get("user_id").toString();

            UserModel userModel = DataHandler.getInstance().getUser(userId);
            if (userModel != null) {
                // The became_friends key set below matches one of the cases in
                // TimeUtils.formatTimeAgo.
                userModel.setRelationType(UserModel.RelationType.BOTH_FRIEND);
                userModel.setActivityFeed("became_friends", TimeUtils.nowSeconds());
                EventBus.getDefault().post(new UserRemovedEvent(userModel));
                // The log entry and the suggestion reload run on the main thread 200 ms later,
                // whichever thread delivered the payload.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventLogger.getInstance().log("Friend Request Accepted");

                        // Reload suggested friends
                        FriendManager.getInstance().loadSuggestedFriends(false, true);
                    }
                }, 200);

            } else {
                new UserModel(userId, UserManager.UserUpdateType.FRIEND_ACCEPTED);
            }
        } catch (JSONException e) {
        }
    }

    public static void onSaidHi(String payload) {
        try {
            JSONObject params = new JSONObject(payload);
            String userId = params.get("user_id").toString();

            UserModel userModel = DataHandler.getInstance().getUser(userId);
            if (userModel != null) {
                // Only users already cached are updated. An unknown id is ignored.
                userModel.setActivityFeed("last_said_hi", TimeUtils.nowSeconds());
                EventBus.getDefault().post(new UserSyncEvent(userModel));
            }
        } catch (JSONException e) {
        }
    }

    public static void onUnfriend(String payload){
        RoomModel roomModel;
        try {
            JSONObject params = new JSONObject(payload);
            String userId = params.get("user_id").toString();

            UserModel userModel = DataHandler.getInstance().getUser(userId);
            if (userModel != null) {
                userModel.setRelationType(UserModel.RelationType.NO_RELATION);
                // The user's presence is treated as a room id; removeIfUnused receives whatever
                // findRoomById returns, even null.
                roomModel = RoomManager.getInstance().findRoomById(userModel.getPresence());
                RoomManager.getInstance().removeIfUnused(roomModel);
            }

        } catch (JSONException e) {
        }

        // This is scheduled outside the try, so the 700 ms reload runs even when parsing failed or
        // the user was unknown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventLogger.getInstance().log("Unfriend");

                // Reload suggested friends
                FriendManager.getInstance().loadSuggestedFriends(false, true);
            }
        }, 700);
    }

    public static void onSuggestion(String payload){
        String type;
        String userId;
        String name;

        try {
            JSONObject params = new JSONObject(payload);
            // A missing type, user_id or nickname throws JSONException before anything is posted.
            type = params.getString("type").toString();
            userId = params.getString("user_id").toString();
            name = params.getString("nickname").toString();

            UserModel userModel = DataHandler.getInstance().getUser(userId);
            if (userModel == null) {
                // A user who is not cached is built from the id and nickname just for the event.
                userModel = new UserModel(userId, name);
            }

            // Only the suggestion_acquaintance_facebook type posts an event. Other types do
            // nothing beyond the lookup.
            if (type.equals("suggestion_acquaintance_facebook")) {
                EventBus.getDefault().post(new UserHolder(userModel));
            }
        } catch (JSONException e) {
        }
    }

    // ACTION OF UPDATING ROOM PUBLISHING
    public static void updateRoomPublishing(String roomId, boolean status) {
        // The room the user is currently in is left alone. Only other known rooms get the new
        // publishing flag, and an unknown roomId is ignored.
        if (RoomManager.getInstance().getCurrentRoom() == null
                || !RoomManager.getInstance().getCurrentRoom().getRoomId().equals(roomId)) {
            RoomModel roomModel = RoomManager.getInstance().findRoomById(roomId);
            if (roomModel != null) {
                roomModel.setPublishing(status);
            }
        }
    }

    // ACTION ON YOUR FRIEND JOINS ROOM
    public static void onFriendJoinsRoom() {
        EventLogger.getInstance().log("Friend Joins Room");
    }

    // ACTION ON YOUR FRIEND LEFT ROOM
    public static void onFriendLeftRoom(String id) {
        RoomModel roomModel;
        // The id is looked up among friends only, so a participant who is not a friend is ignored.
        UserModel participant = DataHandler.getInstance().getFromMap(DataHandler.getInstance().getFriends(), id);
        if (!id.equals(DataHandler.getInstance().getCurrentUser().getId()) && participant != null) {
            roomModel = RoomManager.getInstance().findRoomById(participant.getPresence());
            participant.markOffline();

            // The user is removed and the room pruned only when a current room exists and differs
            // from this room. With no current room nothing is removed, though the friend is still
            // marked offline.
            if (roomModel != null && RoomManager.getInstance().getCurrentRoom() != null
                    && !RoomManager.getInstance().getCurrentRoom().getRoomId().equals(roomModel.getRoomId())) {
                roomModel.removeUser(id);
                RoomManager.getInstance().removeIfUnused(roomModel);
            }
        }
    }
}
