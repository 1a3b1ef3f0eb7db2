/*
 * Records timing and head-count samples for one room session, so the session can be reported once
 * it ends. RoomModel calls trackRoomConnect and trackRoomDisconnect around the session, and
 * trackUserJoin and trackUserLeft as users change. Times are in seconds; apart from the absolute
 * connect and disconnect times, they are counted from the connect.
 */
package com.garvaren.lit.Model;

import com.garvaren.lit.Utility.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomTracker {

    private int connectTime = 0;
    private int disconnectTime = 0;
    private int streamReceivedTime = 0;
    private int duration = 0;

    /**
     * Each sample is a two-item list: seconds since connect and the room's user count at that
     * moment, for example [30, 2].
     */
    private List<List> participantSamples;
    private List<String> joinedUsers;
    private RoomModel room;
    private boolean userJoinedEver;

    public RoomTracker(RoomModel room) {
        this.userJoinedEver = false;
        System.out.println("RoomTracker Debug, constructor: " + room.getRoomId());
        this.room = room;
        this.participantSamples = new ArrayList<>();
        this.joinedUsers = new ArrayList<>();
    }

    public void trackRoomConnect() {
        System.out.println("RoomTracker Debug, trackRoomConnect: " + TimeUtils.nowSeconds() + ", " + room.getRoomId());
        this.connectTime = TimeUtils.nowSeconds();
        trackParticipant();
    }

    public void trackRoomDisconnect() {
        System.out.println("RoomTracker Debug, trackRoomDisconnect: " + TimeUtils.nowSeconds() + ", " + room.getRoomId());
        this.disconnectTime = TimeUtils.nowSeconds();
        // For example, a connect at 1000 and a disconnect at 1090 gives a duration of 90.
        this.duration = this.disconnectTime - this.connectTime;
        trackParticipant();
    }

    public void trackParticipant() {
        System.out.println("RoomTracker Debug, trackParticipant: " + (TimeUtils.nowSeconds() - this.connectTime) + ", " + room.getUsers().size());
        List sample = new ArrayList();
        sample.add(TimeUtils.nowSeconds() - this.connectTime);
        sample.add(room.getUsers().size());
        this.participantSamples.add(sample);
    }

    /**
     * Keeps only the first stream time after connect; a connect at 1000 and a stream at 1004
     * stores 4.
     */
    public void trackStreamReceived() {
        if(this.streamReceivedTime == 0) {
            System.out.println("RoomTracker Debug, trackStreamReceived: " + TimeUtils.nowSeconds());
            this.streamReceivedTime = TimeUtils.nowSeconds() - this.connectTime;
        }
    }

    /**
     * A user is counted once while present. Samples are only taken after connect, so a join before
     * it just marks userJoinedEver.
     */
    public void trackUserJoin(String userId) {
        System.out.println("RoomTracker Debug, trackUserJoin: " + TimeUtils.nowSeconds());
        if(!this.joinedUsers.contains(userId)) {
            this.userJoinedEver = true;
            this.joinedUsers.add(userId);

            if(this.connectTime > 0) {
                trackParticipant();
            }
        }
    }

    public void trackUserLeft(String userId) {
        System.out.println("RoomTracker Debug, trackUserLeft: " + TimeUtils.nowSeconds());
        if(this.joinedUsers.contains(userId)) {
            this.joinedUsers.remove(userId);

            if(this.connectTime > 0) {
                trackParticipant();
            }
        }
    }

    public RoomModel getRoom() {
        return room;
    }

    public int getStreamReceivedDuration() {
        return streamReceivedTime;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public int getDisconnectTime() {
        return disconnectTime;
    }

    public int getDuration() {
        return duration;
    }

    public List<List> getParticipantSamples() {
        return participantSamples;
    }

    public boolean hasUserJoined() {
        return userJoinedEver;
    }
}
