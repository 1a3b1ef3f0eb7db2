/*
 * Checks how the RoomManager singleton sorts rooms into joinable, waiting and live lists, and
 * keeps its id list in step with the server. Before each test a fresh session is signed in as a
 * new user. room builds a RoomModel on the id of a new owner's room in the StandIn store and fills
 * it with the given number of new users. Here six users make a room waiting and publishing makes
 * it live, while being inside either kind keeps it joinable.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.StandIn;
import com.garvaren.lit.View.Main.RoomsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import standin.StandInServer;
import standin.Store;

/** The home list's room lists: joinable, waiting (full) and live (locked) rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {

    private final RoomManager rooms = RoomManager.getInstance();

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void signIn() throws Exception {
        RoomsTest.freshSession();
        RoomsTest.signIn(RoomsTest.newUser("lists"));
    }

    private static RoomModel room(int users) {
        // Each call seeds a new owner, so every room gets its own id.
        RoomModel room = new RoomModel(StandInServer.getStore().roomOf(RoomsTest.newUser("owner").id).id, 1, RuntimeEnvironment.getApplication(), false);
        for (int i = 0; i < users; i++) {
            Store.User user = RoomsTest.newUser("in");
            room.addUser(new UserModel(user.id, user.username, user.nickname, -1, UserModel.RelationType.BOTH_FRIEND.ordinal(), null, 0, 0));
        }
        return room;
    }

    @Test
    public void fullAndLockedRoomsAreJoinableOnlyWithUsInside() {
        RoomModel open = room(1);
        RoomModel full = room(6);
        // Five users plus "sixth" make six, as many as the full room, yet setSelfIncluded keeps
        // this room joinable.
        RoomModel fullWithUs = room(5);
        fullWithUs.setSelfIncluded(true);
        fullWithUs.addUser(new UserModel(RoomsTest.newUser("sixth").id, "sixth", "Sixth"));
        RoomModel locked = room(1);
        locked.setPublishing(true);
        RoomModel lockedWithUs = room(1);
        lockedWithUs.setPublishing(true);
        lockedWithUs.setSelfIncluded(true);
        for (RoomModel room : Arrays.asList(open, full, fullWithUs, locked, lockedWithUs)) rooms.addRoom(room);

        // Each list keeps the order in which rooms were added.
        assertEquals(Arrays.asList(open, fullWithUs, lockedWithUs), rooms.getJoinableRooms());
        assertEquals(Arrays.asList(full), rooms.getWaitingRooms());
        assertEquals(Arrays.asList(locked), rooms.getLiveRooms());
        // Only the locked room without us counts as live, so only its id is listed.
        assertEquals(Arrays.asList(locked.getRoomId()), rooms.getLiveRoomIds());
    }

    @Test
    public void roomsAreListedOnceAndOurOwnRoomIsNot() {
        RoomModel room = room(1);
        RoomModel ours = room(1);
        // A room we host must not appear in getRoomIds.
        ours.setHost(true);
        rooms.addRoom(room);
        // Adding the same room twice still lists it once.
        rooms.addRoom(room);
        rooms.addRoom(ours);
        assertEquals(Arrays.asList(room.getRoomId()), rooms.getRoomIds());
    }

    @Test
    public void syncKeepsTheRoomsStillOnlineAndAddsTheNewOnes() {
        RoomModel gone = room(1);
        RoomModel stays = room(1);
        RoomModel comes = room(1);
        rooms.addRoom(gone);
        rooms.addRoom(stays);
        HashMap<String, RoomModel> online = new HashMap<>();
        online.put(stays.getRoomId(), stays);
        online.put(comes.getRoomId(), comes);
        // syncRooms drops rooms missing from the map, keeps those present and adds new ones after
        // them. With a single new room, the result is stays then comes whatever the HashMap order.
        rooms.syncRooms(online);
        assertEquals(Arrays.asList(stays.getRoomId(), comes.getRoomId()), rooms.getRoomIds());
        assertEquals(null, rooms.findRoomById(gone.getRoomId()));
        // A user inside a synced room maps back to that room's id.
        assertEquals(comes.getRoomId(), rooms.findRoomIdByUser(comes.getUsers().keySet().iterator().next()));
    }
}
