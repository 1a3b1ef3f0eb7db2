/*
 * Tests RoomModel's rules for capacity, counting of the signed-in user, friends against strangers,
 * detection of an empty room and the lock state. They run against the test server that StandIn
 * starts once for the class. Before each test, RoomsTest gives a fresh session and a newly
 * signed-in user. Rooms come from the server's store for newly made owners, and the users placed
 * in them are new server users with a chosen relation. Some tests change RoomModel's OpenTok
 * session or PubnubManager's lock map directly.
 */
package com.garvaren.lit.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvaren.lit.StandIn;
import com.garvaren.lit.Utility.PubnubManager;
import com.garvaren.lit.View.Main.RoomsTest;
import com.opentok.android.Publisher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** A room's full and locked rules. */
@RunWith(RobolectricTestRunner.class)
public class RoomModelTest {

    /**
     * The signed-in user, used to check that the room does not count us twice.
     */
    private Store.User me;

    @BeforeClass
    public static void startServer() {
        // StandIn.start returns early once the store exists, so one server serves the whole JVM.
        StandIn.start();
    }

    @Before
    public void signIn() throws Exception {
        RoomsTest.freshSession();
        me = RoomsTest.signIn(RoomsTest.newUser("rules"));
    }

    /** A friend's room as the server knows it (the model fetches its session on creation). */
    static RoomModel room() {
        // The id is the store's room for a user that RoomsTest.newUser just created.
        return new RoomModel(StandInServer.getStore().roomOf(RoomsTest.newUser("owner").id).id, 1, RuntimeEnvironment.getApplication(), false);
    }

    static UserModel user(UserModel.RelationType relation) {
        Store.User user = RoomsTest.newUser("in");
        // The relation is given by its ordinal.
        return new UserModel(user.id, user.username, user.nickname, -1, relation.ordinal(), null, 0, 0);
    }

    static void fill(RoomModel room, int users) {
        // Every added user is a two-way friend.
        for (int i = 0; i < users; i++) room.addUser(user(UserModel.RelationType.BOTH_FRIEND));
    }

    @Test
    public void roomIsFullAtSixWithUsCountedAndOpensWhenOneLeaves() {
        RoomModel room = room();
        room.setSelfIncluded(true);
        fill(room, 4);
        assertFalse(room.isRoomFull());
        UserModel last = user(UserModel.RelationType.BOTH_FRIEND);
        room.addUser(last);
        assertTrue(room.isRoomFull());
        room.removeUser(last.getId());
        assertFalse(room.isRoomFull());
    }

    @Test
    public void weAreNeverCountedAsAnotherUser() {
        RoomModel room = room();
        room.setSelfIncluded(true);
        // Adding a user with our own id leaves the count at the 1 from setSelfIncluded.
        room.addUser(new UserModel(me.id, me.username, me.nickname));
        assertEquals(1, room.getParticipantCount());
    }

    @Test
    public void onlyTwoWayFriendsAreFriendsAndOthersAreStrangers() {
        // IS_FOLLOWING alone counts as neither a friend nor a stranger; adding IS_FOLLOWED makes a
        // stranger and BOTH_FRIEND makes a friend, so 1 friend out of 3 users.
        RoomModel room = room();
        room.addUser(user(UserModel.RelationType.IS_FOLLOWING));
        assertFalse(room.hasFriendUser());
        assertFalse(room.hasNonFriendUsers());
        room.addUser(user(UserModel.RelationType.IS_FOLLOWED));
        assertTrue(room.hasNonFriendUsers());
        room.addUser(user(UserModel.RelationType.BOTH_FRIEND));
        assertTrue(room.hasFriendUser());
        assertEquals(1, room.getFriendCount());
    }

    @Test
    public void roomIsEmptyOnceNoOneElseIsConnected() {
        RoomModel room = room();
        // The model asks the server for its session on creation, so the looper is run (up to 10 s)
        // until that info is here; createSession needs it.
        StandIn.idleUntil(10, room::hasSessionInfo);
        room.createSession();
        final int[] empty = new int[1];
        // A dynamic proxy counts the onRoomEmpty calls and does nothing for any other method.
        room.setSecondListener((RoomModel.RoomListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RoomModel.RoomListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRoomEmpty")) empty[0]++;
                    return null;
                }));
        // we publish and one other user is still subscribed
        room.getSession().getPublishers().add(new Publisher(RuntimeEnvironment.getApplication(), "me"));
        // There is one publisher and one subscriber entry for another user, so the room must not
        // be reported empty; once subscribers are cleared it must be reported exactly once.
        room.getSession().getSubscribers().put(user(UserModel.RelationType.BOTH_FRIEND).getId(), null);
        room.checkEmptyRoom();
        assertEquals(0, empty[0]);
        room.getSession().getSubscribers().clear();
        room.checkEmptyRoom();
        assertEquals(1, empty[0]);
    }

    @Test
    public void lockHeardBeforeTheRoomExistedLocksItOnce() {
        String id = StandInServer.getStore().roomOf(RoomsTest.newUser("locked").id).id;
        // The lock is put in PubnubManager's map before any model for this room exists; the first
        // model then publishes and a second one with the same id does not.
        PubnubManager.getInstance().getRoomLockStates().put(id, true);
        assertTrue(new RoomModel(id, 1, RuntimeEnvironment.getApplication(), false).isPublishing());
        assertFalse(new RoomModel(id, 1, RuntimeEnvironment.getApplication(), false).isPublishing());
    }
}
