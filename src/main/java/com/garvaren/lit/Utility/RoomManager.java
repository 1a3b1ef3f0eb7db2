/*
 * Singleton registry of video rooms: roomsById maps ids to RoomModel objects, roomIds holds their
 * display order, myRoom is the user's own hosted room and currentRoom the room the user is in.
 * Rooms enter through addRoom and syncRooms, leave through removeRoom, and are reordered by
 * rebalanceRoomOrder. Additions and removals are announced on the EventBus as RoomStateEvent, and
 * fast joins as RoomPayload. The filter getters sort rooms by their publishing, full and
 * self-included flags, and the broadcasting flag gates isTouchInsideVideo.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.event.RoomStateEvent;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.schedulers.Schedulers;

public class RoomManager {
    private Context context;

    private static RoomManager instance;
    private RoomModel.CameraPosition cameraFacing = RoomModel.CameraPosition.FRONT;

    private LinearLayout videoContainer;
    /*******************************************************************
     *
     * myRoom is the room I will be publishing to.
     *
     * currentRoom is the room I am currently in, either myRoom or someone else's
     *
     *******************************************************************/
    private RoomModel currentRoom;
    /**
     * setMyRoom puts this room in roomsById, but addRoom refuses host rooms, so its id reaches
     * roomIds only through promoteMyRoom.
     */
    private RoomModel myRoom;
    /**
     * The filter getters call roomsById.get(id) without a null check, so each id listed here needs
     * an entry in roomsById.
     */
    private List<String> roomIds = new ArrayList<>();
    private HashMap<String, RoomModel> roomsById = new HashMap<>();

    private boolean broadcasting = false;

    private RoomManager() {
    }

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        System.out.println("Resume&Pause Debug, RoomManager, init");
        this.context = context;
    }

    public void onResume(Context context) {
        System.out.println("Resume&Pause Debug, RoomManager, resume");
        this.context = context;
    }

    /**
     * Stops the session of every room in the map and drops the singleton, so the next getInstance
     * builds an empty manager.
     */
    public void destroy() {
        for (RoomModel room : roomsById.values()) {
            room.stopSession();
        }

        instance = null;
    }

    /**
     * Duplicate ids and host rooms are ignored. Otherwise the room is registered in both
     * collections, ADD_ROOM is posted, and one rebalance pass runs.
     */
    public void addRoom(RoomModel roomModel) {
        if (roomIds.contains(roomModel.getRoomId()) || roomModel.isHost())
            return;

        roomIds.add(roomModel.getRoomId());
        roomsById.put(roomModel.getRoomId(), roomModel);

        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(roomModel, RoomStateEvent.RoomChangeType.ADD_ROOM));
        rebalanceRoomOrder();
    }

    /**
     * Requires myRoom to have been set by setMyRoom or createRoom. Its id is placed first in the
     * display order before the fast join is posted.
     */
    public void promoteMyRoom() {
        roomIds.add(0, myRoom.getRoomId());

        /*
         * Assign to fast Join
         */
        myRoom.markFastJoin();

        /*
         * Trigger Fast Join
         */
        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomPayload(myRoom));
    }

    /**
     * The stored facing is flipped before the publisher cycles the camera, so it stays flipped
     * even when the catch shows the failure toast.
     */
    public void switchCamera(Activity activity) {
        try {
            if (RoomManager.getInstance().getCameraFacing() == RoomModel.CameraPosition.FRONT) {
                RoomManager.getInstance().setCameraFacing(RoomModel.CameraPosition.BACK);
            } else {
                RoomManager.getInstance().setCameraFacing(RoomModel.CameraPosition.FRONT);
            }
            PublisherManager.getInstance().initPublisher(activity).cycleCamera();
        } catch (Exception e) {
            Toast.makeText(activity, "Camera Failure", Toast.LENGTH_LONG).show();
        }
    }

    public RoomModel.CameraPosition getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(RoomModel.CameraPosition cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    /**
     * The user's own room is reset and unpublished but stays in roomsById for reuse; any other
     * room is dropped from the map and the order is rebalanced.
     */
    public void removeRoom(RoomModel roomModel) {
        roomIds.remove(roomModel.getRoomId());

        org.greenrobot.eventbus.EventBus.getDefault().post(new RoomStateEvent(roomModel, RoomStateEvent.RoomChangeType.REMOVE_ROOM));

        if (myRoom != null && roomModel.getRoomId().equals(myRoom.getRoomId())) {
            myRoom.resetRoom();
            myRoom.getSession().unpublish(PublisherManager.getInstance().initPublisher(null));
        } else {
            roomsById.remove(roomModel.getRoomId());
            rebalanceRoomOrder();
        }
    }

    /**
     * Applies only with more than 200 ids. It finds the room among the first 200 with the fewest
     * friends (below 8) and the room beyond them with the most, skipping rooms the user is in, and
     * swaps them when the outer room has more. Example: 203 ids, index 50 has 2 friends and index
     * 201 has 5; those two ids trade places. Each call makes at most one swap.
     */
    public void rebalanceRoomOrder() {
        if (roomIds.size() > 200) {
            RoomModel biggestRoom = null;
            RoomModel smallestRoom = null;
            int highestCount = 0;
            int lowestCount = 8;

            for (int i = 0; i < 200; i++) {
                RoomModel room = roomsById.get(roomIds.get(i));

                if (room != null && room.getFriendCount() < lowestCount && !room.isSelfIncluded()) {
                    lowestCount = room.getFriendCount();
                    smallestRoom = room;
                }
            }

            for (int i = 200; i < roomIds.size(); i++) {
                RoomModel room = roomsById.get(roomIds.get(i));

                if (room != null && room.getFriendCount() > highestCount && !room.isSelfIncluded()) {
                    highestCount = room.getFriendCount();
                    biggestRoom = room;
                }
            }

            if (highestCount > lowestCount) {
                if (smallestRoom != null && biggestRoom != null) {
                    int smallRoomIx = roomIds.indexOf(smallestRoom.getRoomId());
                    int bigRoomIx = roomIds.indexOf(biggestRoom.getRoomId());

                    roomIds.set(smallRoomIx, biggestRoom.getRoomId());
                    roomIds.set(bigRoomIx, smallestRoom.getRoomId());
                }
            }
        }
    }

    /**
     * Marks the room as publishing and sets both its lock state and lock presence to true through
     * PubnubManager.
     */
    public void startBroadcast(RoomModel currentRoom, Context context) {
        currentRoom.setPublishing(true);

        PubnubManager.getInstance().setRoomLockState(currentRoom.getRoomId(), true);
        PubnubManager.getInstance().setRoomLockPresence(currentRoom.getRoomId(), true);

        broadcasting = true;
    }

    public void stopBroadcast(RoomModel currentRoom, Context context) {
        // Acts only on a room that is publishing, so a second call changes nothing.
        if (currentRoom.isPublishing()) {
            currentRoom.setPublishing(false);

            PubnubManager.getInstance().setRoomLockState(currentRoom.getRoomId(), false);
            PubnubManager.getInstance().setRoomLockPresence(currentRoom.getRoomId(), false);

            broadcasting = false;
        }
    }

    /**
     * Requires currentRoom to be set, since it is dereferenced directly.
     */
    public void updateCurrentRoomState(boolean isLive, String reason) {
        currentRoom.setPublishingWithReason(isLive, reason);
        PubnubManager.getInstance().setRoomLockPresence(currentRoom.getRoomId(), isLive);

        broadcasting = true;
    }

    public void setVideoContainer(LinearLayout videoContainer) {
        this.videoContainer = videoContainer;
    }

    /**
     * Uses the container's position in the window, with inclusive edges. Example: a container at
     * (0, 100) sized 300x200 accepts y from 100 through 300. It always returns false while not
     * broadcasting or before a container is set.
     */
    public boolean isTouchInsideVideo(MotionEvent motionEvent) {
        if (broadcasting && videoContainer != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            int[] location = new int[2];
            videoContainer.getLocationInWindow(location);

            if (location[0] <= x && x <= location[0] + videoContainer.getWidth() && location[1] <= y && y <= location[1] + videoContainer.getHeight()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only a room with no friend user in it and that the user is not part of.
     */
    public void removeIfUnused(RoomModel room) {
        if (room != null && !room.hasFriendUser() && !room.isSelfIncluded()) {
            RoomManager.getInstance().removeRoom(room);
        }
    }

    /**
     * Publishing is re-enabled even when no room is given. The room's session must exist, because
     * it is unpublished and stopped here before currentRoom is cleared.
     */
    public void leaveRoom(RoomModel currentRoom, Context context) {
        PublisherManager.getInstance().enablePublishing();

        if (currentRoom != null) {

            currentRoom.resetRoom();
            currentRoom.setSelfIncluded(false);
            currentRoom.getSession().unpublish(PublisherManager.getInstance().initPublisher(context));
            currentRoom.stopSession();
        }

        assignCurrentRoom(null);
    }

    public void startRoomSession(RoomModel room) {
        if (room.getSession() != null) {
            room.startSession();
        }
    }

    /**
     * Marks the room as host and stores it in roomsById but not in roomIds. Passing null clears
     * myRoom without removing the previous map entry.
     */
    public void setMyRoom(RoomModel room) {
        myRoom = room;

        if (room != null) {
            myRoom.setHost(true);

            roomsById.put(room.getRoomId(), room);
        }
    }

    private void assignCurrentRoom(RoomModel room) {
        currentRoom = room;
    }

    public void setCurrentRoom(RoomModel room) {
        assignCurrentRoom(room);
    }

    /**
     * The join flag is inverted into the self-included flag: join true stores false and join false
     * stores true. A null room is ignored here, while the one-argument overload accepts null.
     */
    public void setCurrentRoom(RoomModel room, boolean join) {
        if (room != null) {
            assignCurrentRoom(room);

            room.setSelfIncluded(!join);

            PubnubManager.getInstance().enterRoom(room.getRoomId());
        }
    }

    /**
     * Skipped for the room the user is currently in. Otherwise the user list is rebuilt: known
     * users are added as users and unknown ids as pending users. The STRANGER_JOIN UserModel built
     * for an unknown id is not stored here.
     */
    public void loadUsers(RoomModel room, List<String> userIds) {
        if (RoomManager.getInstance().getCurrentRoom() != null && RoomManager.getInstance().getCurrentRoom().getRoomId().equals(room.getRoomId()))
            return;

        //populate users
        room.clearUsers();
        for (String user : userIds) {
            UserModel currentFriend = DataHandler.getInstance().getUser(user);

            if (currentFriend != null) {
                room.addUser(currentFriend);
            } else {
                currentFriend = new UserModel(user, UserManager.UserUpdateType.STRANGER_JOIN);
                room.addPendingUser(user);
            }
        }
    }

    public RoomModel getRoom(String roomId) {
        return roomsById.get(roomId);
    }

    /**
     * Scans the map values and compares each room's own id, so it finds a room even if it is
     * stored under a different key, unlike getRoom's direct lookup.
     */
    public RoomModel findRoomById(String roomId) {
        Iterator it = roomsById.values().iterator();

        while (it.hasNext()) {
            RoomModel room = (RoomModel) it.next();

            if (room.getRoomId().equals(roomId)) {
                return room;
            }
        }

        return null;
    }

    /**
     * The break leaves only the inner loop, so the outer scan goes on and the last matching room
     * in map iteration order wins. Returns "" when no room contains the user.
     */
    public String findRoomIdByUser(String userId) {
        String roomId = "";

        for (RoomModel room : roomsById.values()) {
            for (String user : room.getUsers().keySet()) {
                if (userId.equals(user)) {
                    roomId = room.getRoomId();
                    break;
                }
            }
        }

        return roomId;
    }

    public RoomModel getCurrentRoom() {
        return currentRoom;
    }

    public RoomModel getMyRoom() {
        return myRoom;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the display order.
     */
    public List<String> getRoomIds() {
        return roomIds;
    }

    public HashMap<String, RoomModel> getRoomMap() {
        return roomsById;
    }

    /**
     * Because && binds tighter than ||, a room qualifies when it is neither publishing nor full,
     * or when the user is in it and it is publishing or full. Example: a full, non-publishing room
     * without the user is excluded and appears in getWaitingRooms instead.
     */
    public List<String> getJoinableRoomIds() {
        List<String> joinableRoomIds = new ArrayList<>();

        for (String id : roomIds) {
            if (!roomsById.get(id).isPublishing() && !roomsById.get(id).isRoomFull() || roomsById.get(id).isPublishing() && roomsById.get(id).isSelfIncluded() || roomsById.get(id).isRoomFull() && roomsById.get(id).isSelfIncluded()) {
                joinableRoomIds.add(id);
            }
        }

        return joinableRoomIds;
    }

    public List<String> getLiveRoomIds() {
        List<String> liveRoomIds = new ArrayList<>();

        for (String id : roomIds) {
            if (roomsById.get(id).isPublishing() && !roomsById.get(id).isSelfIncluded()) {
                liveRoomIds.add(id);
            }
        }

        return liveRoomIds;
    }

    public List<RoomModel> getJoinableRooms() {
        List<RoomModel> joinableRooms = new ArrayList<>();

        for (String id : roomIds) {
            if (!roomsById.get(id).isPublishing() && !roomsById.get(id).isRoomFull() || roomsById.get(id).isPublishing() && roomsById.get(id).isSelfIncluded() || roomsById.get(id).isRoomFull() && roomsById.get(id).isSelfIncluded()) {
                joinableRooms.add(roomsById.get(id));
            }
        }

        return joinableRooms;
    }

    public List<RoomModel> getWaitingRooms() {
        List<RoomModel> waitingRooms = new ArrayList<>();

        for (String id : roomIds) {
            if (roomsById.get(id).isRoomFull() && !roomsById.get(id).isPublishing() && !roomsById.get(id).isSelfIncluded()) {
                waitingRooms.add(roomsById.get(id));
            }
        }

        return waitingRooms;
    }

    public List<RoomModel> getLiveRooms() {
        List<RoomModel> liveRooms = new ArrayList<>();

        for (String id : roomIds) {
            if (roomsById.get(id).isPublishing() && !roomsById.get(id).isSelfIncluded()) {
                liveRooms.add(roomsById.get(id));
            }
        }

        return liveRooms;
    }

    /**
     * Returns true when any room in the map, own room included, has the self-included flag;
     * publishing is not checked.
     */
    public boolean hasLiveRoom() {
        for (RoomModel roomModel : roomsById.values()) {
            if (roomModel.isSelfIncluded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs context to be set first. The new room id is the Location header text after its last
     * "/", so ".../rooms/abc" gives "abc". Errors and a missing header leave myRoom unchanged.
     */
    public void createRoom() {
        System.out.println("Resume&Pause Debug, RoomManager, createMyRoom");

        ApiUtils.getPlainApiService(context).createRoom().subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<retrofit2.Response<Void>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(retrofit2.Response<Void> response) {
                String location = response.headers().get("Location");

                if (location != null) {
                    String roomId = location.substring(location.lastIndexOf("/") + 1);
                    RoomModel myRoomModel = new RoomModel(roomId, 1, context, true);
                    setMyRoom(myRoomModel);
                }
            }
        });
    }

    /**
     * Ids in roomIds missing from the backend are removed, and backend ids missing from roomIds
     * are added, though addRoom still drops host rooms. Both sets are collected before any change
     * because removeRoom and addRoom modify roomIds, which cannot change while it is being
     * iterated.
     */
    public void syncRooms(HashMap<String, RoomModel> backendRooms) {
        HashMap<String, RoomModel> removedRooms = new HashMap<>();
        HashMap<String, RoomModel> addedRooms = new HashMap<>();

        for (String roomId : roomIds) {
            if (!backendRooms.containsKey(roomId)) {
                removedRooms.put(roomId, roomsById.get(roomId));
            }
        }

        for (String roomId : backendRooms.keySet()) {
            if (!roomIds.contains(roomId)) {
                addedRooms.put(roomId, backendRooms.get(roomId));
            }
        }

        for (RoomModel room : removedRooms.values()) {
            removeRoom(room);
        }

        for (RoomModel room : addedRooms.values()) {
            addRoom(room);
        }

        //if the current room is no longer in the backend rooms, let it check whether it is empty
        if (currentRoom != null && !currentRoom.isHost() && removedRooms.containsKey(currentRoom.getRoomId())) {
            currentRoom.checkEmptyRoom();
        }
    }
}
