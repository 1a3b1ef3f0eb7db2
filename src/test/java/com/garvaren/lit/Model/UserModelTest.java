/*
 * Tests UserModel's relation states as FriendActions follow and unfollow move users between
 * DataHandler's friends, followers and following maps. It also covers reading stored relation
 * ordinals back, parsing relation lists with Gson, the mutual-friends text and the sort order by
 * activity feed. DataHandler is one instance shared by all the tests, so each stored user gets a
 * random UUID id to keep its entries apart.
 */
package com.garvaren.lit.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FriendActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Relation states of a user, as the friend actions move them between DataHandler's lists. */
@RunWith(RobolectricTestRunner.class)
public class UserModelTest {

    /**
     * The relation goes in as its ordinal, and the random id keeps users from clashing in the
     * shared DataHandler.
     */
    private static UserModel stored(UserModel.RelationType type) {
        return new UserModel(UUID.randomUUID().toString(), "name", "Nick", 0, type.ordinal(), null, -1, 0);
    }

    @Test
    public void acceptingARequestMakesAFriendWithABecameFriendsFeed() {
        // IS_FOLLOWED is a pending request from that user, and markAsFollowed puts it in the
        // followers map.
        UserModel asker = stored(UserModel.RelationType.IS_FOLLOWED);
        DataHandler.getInstance().markAsFollowed(asker);

        // Following it back makes BOTH_FRIEND: the same object moves from followers to friends and
        // its feed becomes "became_friends".
        FriendActions.follow(asker);

        assertEquals(UserModel.RelationType.BOTH_FRIEND.ordinal(), asker.getRelationTypeValue());
        assertSame(asker, DataHandler.getInstance().getFriends().get(asker.getId()));
        assertFalse(DataHandler.getInstance().getFollowers().containsKey(asker.getId()));
        assertEquals("became_friends", asker.getActivityFeed());
    }

    @Test
    public void addingASuggestionMakesItPendingAndUnfriendingLeavesNoRelation() {
        UserModel suggested = stored(UserModel.RelationType.NO_RELATION);
        // With NO_RELATION, following gives IS_FOLLOWING and puts the user in the following map.
        FriendActions.follow(suggested);
        assertEquals(UserModel.RelationType.IS_FOLLOWING.ordinal(), suggested.getRelationTypeValue());
        assertSame(suggested, DataHandler.getInstance().getFollowing().get(suggested.getId()));

        UserModel friend = stored(UserModel.RelationType.BOTH_FRIEND);
        DataHandler.getInstance().markAsFriend(friend);
        // Unfollowing a friend gives NO_RELATION and takes the user out of friends, but getUser
        // still returns that same object.
        FriendActions.unfollow(friend);
        assertEquals(UserModel.RelationType.NO_RELATION.ordinal(), friend.getRelationTypeValue());
        assertFalse(DataHandler.getInstance().getFriends().containsKey(friend.getId()));
        assertSame(friend, DataHandler.getInstance().getUser(friend.getId()));
    }

    @Test
    public void storedRelationOrdinalsComeBackAndUnknownOnesStayUnknown() {
        // Ordinals in range read back unchanged, while 42 is past the enum and reads as UNKNOWN;
        // getUser(null) gives null.
        assertEquals(UserModel.RelationType.ME.ordinal(), stored(UserModel.RelationType.ME).getRelationTypeValue());
        assertEquals(UserModel.RelationType.IS_FOLLOWING.ordinal(), stored(UserModel.RelationType.IS_FOLLOWING).getRelationTypeValue());
        assertEquals(UserModel.RelationType.UNKNOWN.ordinal(), new UserModel("x", "n", "N", 0, 42, null, -1, 0).getRelationTypeValue());
        assertNull(DataHandler.getInstance().getUser(null));
    }

    @Test
    public void mutualRelationsCountOncePerFriendAndDirectFacebookMarksTheUser() {
        // One direct relation (fb1), then MUTUAL_LIT and MUTUAL_FACEBOOK both for friend a, then
        // MUTUAL_FACEBOOK for b.
        List<RelationModel> relations = new Gson().fromJson("[{\"type\":\"DIRECT_FACEBOOK\",\"data\":\"fb1\"},"
                + "{\"type\":\"MUTUAL_LIT\",\"data\":\"a\"},{\"type\":\"MUTUAL_FACEBOOK\",\"data\":\"a\"},"
                + "{\"type\":\"MUTUAL_FACEBOOK\",\"data\":\"b\"}]", new TypeToken<List<RelationModel>>() {}.getType());
        UserModel user = stored(UserModel.RelationType.NO_RELATION);
        user.setRelations(relations);

        // The DIRECT_FACEBOOK entry sets this flag and does not appear in getRelationTypes.
        assertTrue(user.hasFacebookRelation());
        // a appears twice but counts once and keeps MUTUAL_LIT, and b keeps MUTUAL_FACEBOOK, so
        // there are 2 keys, and the text is formatted with 2.
        assertEquals(2, user.getRelationTypes().size());
        assertEquals(Integer.valueOf(RelationModel.RelationType.MUTUAL_LIT.ordinal()), user.getRelationTypes().get("a"));
        assertEquals(Integer.valueOf(RelationModel.RelationType.MUTUAL_FACEBOOK.ordinal()), user.getRelationTypes().get("b"));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.garvaren.lit.R.string.mutual_friends_var, 2),
                FriendActions.getMutualFriendsText(RuntimeEnvironment.getApplication(), user));

        // On the direct relation, getUserId gives the master id after setMasterId; on a mutual
        // relation it stays the data value "a".
        relations.get(0).setMasterId("master");
        assertEquals("master", relations.get(0).getUserId());
        relations.get(1).setMasterId("master");
        assertEquals("a", relations.get(1).getUserId());
    }

    @Test
    public void usersSortByNewestFeedFirstAndThoseWithoutFeedLast() {
        // With feed times 200 and 100, recent sorts before old; none has no feed and a time of -1
        // and sorts last.
        UserModel old = new UserModel("1", "a", "A", 0, 3, "last_online", 100, 0);
        UserModel recent = new UserModel("2", "b", "B", 0, 3, "last_said_hi", 200, 0);
        UserModel none = new UserModel("3", "c", "C", 0, 3, null, -1, 0);
        List<UserModel> users = new ArrayList<>(Arrays.asList(none, old, recent));
        Collections.sort(users);
        assertEquals(Arrays.asList(recent, old, none), users);
    }
}
