/*
 * Keeps the in-memory picture of the signed-in user and of every other user's relation to them,
 * and mirrors it to the local database. Other users are split into maps for friends, followers,
 * following, suggestions and no-relation users. At startup, startLoad reads the stored rows on a
 * background task and sorts them into the maps with the mark* helpers. Server lists then arrive
 * through the update* methods, which keep any object already held for an id in the maps instead of
 * the incoming one. saveAll must finish before persistRelation will save single users. reset tears
 * down the session, wipes maps, flags and database, and drops the singleton so getInstance builds
 * a fresh one.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.internal.LinkedTreeMap;
import com.garvaren.lit.Model.RelationModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.UserModel.RelationType;
import com.garvaren.lit.Model.UserModelORM;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.UserManager.UserUpdateType;
import com.garvaren.lit.View.RoomParticipants.RoomParticipantsPanel;
import com.garvaren.lit.View.Friend.FriendTabController;
import com.garvaren.lit.View.MutualFriend.MutualFriendPanel;
import com.garvaren.lit.View.Tutorial.TutorialPager;
import com.garvaren.lit.View.Settings.SettingsController;
import com.garvaren.lit.event.UserStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * There is one shared instance. A reference held across reset keeps pointing at the old, emptied
 * instance, so callers should fetch it again through getInstance.
 */
public class DataHandler {
    private static DataHandler instance;
    /**
     * Starts as an empty UserModel from the constructor. It is later set from the stored ME row in
     * loadFromOrm or by callers, and set to null by reset.
     */
    private UserModel currentUser;
    /**
     * The Auth0 profile of the signed-in account. Its app metadata 'user' entry and user metadata
     * 'muted' list feed the profile save, the QR code and the muted list in setCredentials.
     */
    private com.auth0.android.result.UserProfile credentials;

    //Contact Relation Type
    private Set<String> friendGreetings = new HashSet<>();
    /**
     * friends, followers, following and noRelation are kept disjoint by the mark* helpers: marking
     * an id into one removes it from the other three. ConcurrentHashMap lets SaveAllTask iterate
     * them on a background thread while they change, without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, UserModel> friends = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UserModel> followers = new ConcurrentHashMap<>();
    /**
     * Suggestions overlap with noRelation. updateSuggestions puts each suggested user in both, and
     * markAsNoRelation does not remove from here. Marking a user as friend, follower or following
     * does remove them.
     */
    private ConcurrentHashMap<String, UserModel> suggestions = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UserModel> following = new ConcurrentHashMap<>();
    /**
     * addSuggestion refuses ids held here. The map is seeded from database rows dismissed within
     * the last week and filled by addDismissedSuggestion.
     */
    private ConcurrentHashMap<String, UserModel> dismissedSuggestions = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UserModel> noRelation = new ConcurrentHashMap<>();

    /**
     * Holds suggestion ids in the order they were first added. Passing it with the suggestions map
     * to filterByIds yields the suggested users in that order.
     */
    private List<String> suggestionIds = new ArrayList<>();

    //Muted users
    private List<String> mutedUsers = new ArrayList<>();

    //Load From Orm Controller
    private boolean ormLoaded = false;
    /**
     * Holds every user row read by loadFromOrm, in database order, whatever its relation,
     * including the ME row.
     */
    private List<UserModel> cachedFriends = new ArrayList<>();

    //Save To Orm Controller
    private boolean saved = false;

    //Check if all friends/following/followers/suggestions/pending loaded
    private boolean friendsLoaded = false;
    private boolean followingLoaded = false;
    private boolean followersLoaded = false;
    private boolean suggestionsLoaded = false;
    private boolean pendingLoaded = false;

    private DataHandler()
    {
        // Starting with an empty user means getCurrentUser returns a non-null value before any
        // login data arrives, until reset sets it to null.
        currentUser = new UserModel();
    }

    /**
     * synchronized, so two threads calling at once cannot build two instances. After reset sets
     * instance to null, the next call builds a new handler with empty maps, flags and views.
     */
    synchronized public static DataHandler getInstance() {
        if (instance == null) {
            instance = new DataHandler();
        }
        return instance;
    }

    public void init(Context context)
    {
        System.out.println("Resume&Pause Debug, DataHandler, init");
        // Replaces the in-memory greeting set with the one stored under 'friend_greeting' in the
        // notification preferences file, or with an empty set if none is stored.
        friendGreetings = context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE).getStringSet("friend_greeting", new HashSet<String>());
    }

    public Set<String> getFriendGreetings() {
        return friendGreetings;
    }

    public void clearFriendGreetings(Context context)
    {
        // Passing null to putStringSet removes the key, so the next init reads an empty set. The
        // in-memory friendGreetings set stays as it is until then.
        context.getSharedPreferences(context.getString(R.string.notification_preferences), Context.MODE_PRIVATE).edit().putStringSet("friend_greeting", null).apply();
    }

    public void reset(Context context)
    {
        // Session services are torn down first, then local state: database rows, credentials
        // (which also marks the account logged out), current user, maps and loaded flags.
        IntercomHelper.logout();
        RoomManager.getInstance().destroy();//Destroy the room
        FcmTokenStore.clearFcmToken(context);//Clear saved FCM token
        PushTopicManager.getInstance().refreshInstanceId();//Reset Instance ID
        PublisherManager.getInstance().destroyPublisher();//Destroy publisher
        clearDatabase();//Clear database
        setCredentials(null, null);//Clear credentials
        setCurrentUser(null);//Clear current user
        friends.clear();//Clear map of friends
        followers.clear();//Clear map of followers
        suggestions.clear();//Clear map of suggestions
        suggestionIds.clear();
        following.clear();//Clear map of following
        noRelation.clear();//Clear map of noRelation
        friendsLoaded = false;//Enable loading
        followingLoaded = false;//Enable loading
        followersLoaded = false;//Enable loading
        suggestionsLoaded = false;//Enable loading
        pendingLoaded = false;//Enable loading
        ormLoaded = false;//Enable loading from database
        // Dropping the singleton makes the next getInstance start from scratch. That includes a
        // fresh dismissedSuggestions map, cachedFriends list, saved flag and view controllers,
        // none of which the lines above touch.
        instance = null;
    }

    public com.auth0.android.result.UserProfile getCredentials() {
        return credentials;
    }

    public void setCredentials(Context context, com.auth0.android.result.UserProfile credentials) {
        this.credentials = credentials;

        // Logged-in state follows whether a profile is present, so the setCredentials(null, null)
        // call from reset logs the account out.
        AccountManager.getInstance().setLoggedIn(this.credentials != null);

        // The profile is stored only when there is a context to store it with and the app metadata
        // carries a 'user' entry.
        if(context != null && this.credentials != null && credentials.getAppMetadata().containsKey("user")) {
            AuthApi.saveUserProfile(context, this.credentials);
        }

        // The id is saved only when it is non-empty and a context is given.
        if(context != null && credentials != null && !credentials.getId().isEmpty()) {
            AccountManager.getInstance().saveUserId(context, credentials.getId());
        }

        // The muted list is replaced only when user metadata has a 'muted' key. Otherwise the
        // previous list stays, including after a null profile.
        if(credentials != null && credentials.getUserMetadata() != null) {
            if (credentials.getUserMetadata().containsKey("muted")) {
                mutedUsers = (List<String>) credentials.getUserMetadata().get("muted");
            }
        }

        try{
            // Any exception here, such as from null credentials or a missing 'user' or 'shortcode'
            // entry, is caught, and the QR code is then not saved.
            QrCodeManager.getInstance().saveQrCode(context, ((LinkedTreeMap) credentials.getAppMetadata().get("user")).get("shortcode").toString());
        }catch (Exception e){

        }
    }

    public UserModel getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserModel currentUser) {
        // Posts INITIAL_RETRIEVE with no user attached after every change, including the null set
        // by reset and the ME row set during loadFromOrm.
        this.currentUser = currentUser;
        IntercomHelper.userLogin(currentUser);
        EventBus.getDefault().post(new UserStateEvent(null, UserStateEvent.StateType.INITIAL_RETRIEVE));
    }

    public List<String> getMutedUsers() {
        return mutedUsers;
    }

    public ConcurrentHashMap<String, UserModel> getFriends() {
        return friends;
    }

    /**
     * Takes the server's full friend list. Each user except the signed-in one is marked
     * BOTH_FRIEND, stored and put in friends. Any friend held here whose id is missing from the
     * list is set to NO_RELATION and unsubscribed from their friend topic.
     */
    public void updateFriends(List<UserModel> result) {
        //Mark incoming relations from server as FRIEND
        for(UserModel user : result)
        {
            // The signed-in user's own id is skipped, so they are never placed in a relation map.
            if(!user.getId().equals(AccountManager.getInstance().getUserId()))
            {
                UserModel savedDisplayUser = null;
                // Set before persistRelation, so the saved row carries the friend status.
                user.setRelationTypeSilently(RelationType.BOTH_FRIEND);

                // When an object for this id is already held, that object stays the one in the
                // maps. The incoming user only takes over its rank, so the row written by
                // persistRelation keeps the held rank.
                if(user != null && getUser(user.getId()) != null)
                {
                    savedDisplayUser = getUser(user.getId());
                    user.setRank(savedDisplayUser.getRank());
                }

                persistRelation(user);

                // Example: an id already in following moves from following to friends as the same
                // object, while a new id goes in as the incoming object.
                markAsFriend(savedDisplayUser != null ? savedDisplayUser : user);

                // Only users seen for the first time get a profile fetch and a friend-topic
                // subscription.
                if(savedDisplayUser == null)
                {
                    UserManager.getInstance().fetchUserProfile(user, UserUpdateType.INITIAL_APIS);
                    PushTopicManager.getInstance().subscribeFriendsTopic(user);
                }
            }
        }

        //Mark missing relation as NO_RELATION
        List<String> updateFriendIDs = new ArrayList<>();
        for(UserModel user : result)
        {
            updateFriendIDs.add(user.getId());
        }
        // Example: held friends A, B and C with a result of A and C leave B in missingRelations.
        // They are collected first and changed in a second loop. setRelationType is the non-silent
        // setter, and these users are not removed from friends here.
        List<UserModel> missingRelations = new ArrayList<>();
        for(UserModel user : DataHandler.getInstance().getFriends().values())
        {
            if(!updateFriendIDs.contains(user.getId()))
            {
                missingRelations.add(user);
            }
        }
        for(UserModel user : missingRelations)
        {
            user.setRelationType(RelationType.NO_RELATION);
            PushTopicManager.getInstance().unsubscribeFriendsTopic(user);
        }
    }

    /**
     * Same flow as updateFriends for the following list with IS_FOLLOWING, except that new users
     * get no topic subscription and dropped users are not unsubscribed.
     */
    public void updateFollowing(List<UserModel> result) {

        for(UserModel user : result)
        {
            if(!user.getId().equals(AccountManager.getInstance().getUserId()))
            {
                UserModel savedDisplayUser = null;
                user.setRelationTypeSilently(RelationType.IS_FOLLOWING);

                if(user != null && getUser(user.getId()) != null)
                {
                    savedDisplayUser = getUser(user.getId());
                    user.setRank(savedDisplayUser.getRank());
                }

                persistRelation(user);

                markAsFollowing(savedDisplayUser != null ? savedDisplayUser : user);

                if(savedDisplayUser == null)
                {
                    UserManager.getInstance().fetchUserProfile(user, UserUpdateType.INITIAL_APIS);
                }
            }
        }

        //Mark missing relation as NO_RELATION
        List<String> updateFollowingIDs = new ArrayList<>();
        for(UserModel user : result)
        {
            updateFollowingIDs.add(user.getId());
        }
        List<UserModel> missingRelations = new ArrayList<>();
        for(UserModel user : DataHandler.getInstance().getFollowing().values())
        {
            if(!updateFollowingIDs.contains(user.getId()))
            {
                missingRelations.add(user);
            }
        }
        for(UserModel user : missingRelations)
        {
            user.setRelationType(RelationType.NO_RELATION);
        }
    }

    /**
     * Same flow as updateFriends for the followers list with IS_FOLLOWED, with no topic
     * subscription changes.
     */
    public void updateFollowers(List<UserModel> result) {

        for(UserModel user : result)
        {
            if(!user.getId().equals(AccountManager.getInstance().getUserId()))
            {
                UserModel savedDisplayUser = null;
                user.setRelationTypeSilently(RelationType.IS_FOLLOWED);

                if(user != null && getUser(user.getId()) != null)
                {
                    savedDisplayUser = getUser(user.getId());
                    user.setRank(savedDisplayUser.getRank());
                }

                persistRelation(user);

                markAsFollowed(savedDisplayUser != null ? savedDisplayUser : user);

                if(savedDisplayUser == null)
                {
                    UserManager.getInstance().fetchUserProfile(user, UserUpdateType.INITIAL_APIS);
                }
            }
        }

        //Mark missing relation as NO_RELATION
        List<String> updateFollowersIDs = new ArrayList<>();
        for(UserModel user : result)
        {
            updateFollowersIDs.add(user.getId());
        }
        List<UserModel> missingRelations = new ArrayList<>();
        for(UserModel user : DataHandler.getInstance().getFollowers().values())
        {
            if(!updateFollowersIDs.contains(user.getId()))
            {
                missingRelations.add(user);
            }
        }
        for(UserModel user : missingRelations)
        {
            user.setRelationType(RelationType.NO_RELATION);
        }
    }

    /**
     * Unlike the other update methods, this one does not demote users missing from the result.
     * Each new suggestion goes into suggestions and is also placed in noRelation, where getUser
     * can find it.
     */
    public void updateSuggestions(List<UserModel> result) {
        for(UserModel user : result) {
            if (!user.getId().equals(AccountManager.getInstance().getUserId())) {
                UserModel savedDisplayUser = null;
                user.setRelationTypeSilently(RelationType.NO_RELATION);

                if (user != null && getUser(user.getId()) != null) {
                    savedDisplayUser = getUser(user.getId());

                    // Example: a held user with relation IS_FOLLOWED is skipped entirely. A
                    // suggestion therefore never overwrites a friend, follower or following
                    // relation, in memory or in the database.
                    if(savedDisplayUser.getRelationTypeValue() == RelationType.BOTH_FRIEND.ordinal() ||
                            savedDisplayUser.getRelationTypeValue() == RelationType.IS_FOLLOWED.ordinal() ||
                            savedDisplayUser.getRelationTypeValue() == RelationType.IS_FOLLOWING.ordinal())
                        continue;//Ignore if saved relation is friend, follower or following

                    user.setRank(savedDisplayUser.getRank());
                }

                persistRelation(user);

                // addSuggestion does nothing for a dismissed id, but markAsNoRelation still runs,
                // so a dismissed user lands in noRelation only.
                addSuggestion(savedDisplayUser != null ? savedDisplayUser : user);
                markAsNoRelation(savedDisplayUser != null ? savedDisplayUser : user);

                if(savedDisplayUser == null)
                {
                    UserManager.getInstance().fetchUserProfile(user, UserUpdateType.INITIAL_APIS);
                }
            }
        }
    }

    //Helper method for add user to memory maps
    public void markAsFriend(UserModel user)
    {
        // Friend status removes the user from followers, following, noRelation, suggestions and
        // suggestionIds.
        if(user != null)
        {
            user.setRelationTypeSilently(RelationType.BOTH_FRIEND);
            friends.put(user.getId(),user);

            followers.remove(user.getId());
            suggestions.remove(user.getId());
            suggestionIds.remove(user.getId());
            noRelation.remove(user.getId());
            following.remove(user.getId());
        }
    }

    public void markAsFollowed(UserModel user)
    {
        if(user != null)
        {
            // Removes the id from the other three relation maps and from both suggestion
            // collections.
            user.setRelationTypeSilently(RelationType.IS_FOLLOWED);
            followers.put(user.getId(),user);

            friends.remove(user.getId());
            suggestions.remove(user.getId());
            suggestionIds.remove(user.getId());
            noRelation.remove(user.getId());
            following.remove(user.getId());
        }
    }

    public void markAsFollowing(UserModel user)
    {
        if(user != null)
        {
            // Same removal pattern as markAsFollowed, keeping the id only in following.
            user.setRelationTypeSilently(RelationType.IS_FOLLOWING);
            following.put(user.getId(),user);

            followers.remove(user.getId());
            friends.remove(user.getId());
            suggestions.remove(user.getId());
            suggestionIds.remove(user.getId());
            noRelation.remove(user.getId());
        }
    }

    public void markAsNoRelation(UserModel user)
    {
        if(user != null)
        {
            // Leaves suggestions and suggestionIds untouched, which lets updateSuggestions call
            // this after addSuggestion without undoing it.
            user.setRelationTypeSilently(RelationType.NO_RELATION);
            noRelation.put(user.getId(),user);

            friends.remove(user.getId());
            followers.remove(user.getId());
            following.remove(user.getId());
        }
    }

    private void addSuggestion(UserModel user)
    {
        // Dismissed ids are ignored, so a dismissed user is not shown again while its entry lasts.
        if(user != null && !dismissedSuggestions.containsKey(user.getId()))
        {
            user.setRelationTypeSilently(RelationType.NO_RELATION);
            suggestions.put(user.getId(), user);
            // suggestionIds is a list and keeps the order in which suggestions were first added;
            // an id added again keeps its place.
            if(!suggestionIds.contains(user.getId()))
                suggestionIds.add(user.getId());

            // noRelation is not touched here. In updateSuggestions, markAsNoRelation follows this
            // call.
            friends.remove(user.getId());
            followers.remove(user.getId());
            following.remove(user.getId());
        }
    }

    //Remove users from memory maps
    public void removeFriend(UserModel user)
    {
        // The user is already in noRelation when REMOVE_FROM_FRIEND is posted, so subscribers see
        // the new state.
        if(user != null){
            //Remove from Friends
            friends.remove(user.getId());

            //Set as NO_RELATION
            markAsNoRelation(user);

            //Invoke event
            EventBus.getDefault().post(new UserStateEvent(user, UserStateEvent.StateType.REMOVE_FROM_FRIEND));
        }
    }

    public void removeRequest(UserModel user)
    {
        // Same as removeFriend for followers, posting REMOVE_FROM_REQUEST.
        if(user != null){
            //Remove from Followers
            followers.remove(user.getId());

            //Set as NO_RELATION
            markAsNoRelation(user);

            //Invoke event
            EventBus.getDefault().post(new UserStateEvent(user, UserStateEvent.StateType.REMOVE_FROM_REQUEST));
        }
    }

    public void removeSuggestion(UserModel user)
    {
        // The suggestion entries are removed explicitly because markAsNoRelation does not clear
        // them. The user stays held in noRelation.
        if(user != null){
            //Remove from Suggestions
            suggestions.remove(user.getId());
            suggestionIds.remove(user.getId());

            //Set as NO_RELATION
            markAsNoRelation(user);

            //Invoke event
            EventBus.getDefault().post(new UserStateEvent(user, UserStateEvent.StateType.REMOVE_FROM_SUGGEST));
        }
    }

    public void clearSuggestions()
    {
        // Takes the first value each time rather than iterating, since removeSuggestion changes
        // the map. One REMOVE_FROM_SUGGEST event is posted per user, and an empty map returns at
        // once.
        while(!suggestions.isEmpty())
            removeSuggestion((UserModel)suggestions.values().toArray()[0]);
    }

    public void removePending(UserModel user)
    {
        if(user != null){
            //Remove from Following
            following.remove(user.getId());

            //Set as NO_RELATION
            markAsNoRelation(user);

            //Invoke event
            EventBus.getDefault().post(new UserStateEvent(user, UserStateEvent.StateType.REMOVE_FROM_PENDING));
        }
    }

    public ArrayList<UserModel> toList(ConcurrentHashMap<String, UserModel> concurrentList)
    {
        // Returns a new list, so callers can sort or change it without affecting the map. Its
        // order follows the map's iteration order.
        ArrayList<UserModel> returnList = new ArrayList<>();
        for(UserModel item : concurrentList.values())
        {
            if(item != null)
                returnList.add(item);
        }

        return returnList;
    }

    public ArrayList<UserModel> filterByIds(List<String> ids, ConcurrentHashMap<String, UserModel> concurrentList)
    {
        ArrayList<UserModel> returnList = new ArrayList<>();
        // Keeps the order of ids and skips ids absent from the map. Example: ids [b, x, a] over a
        // map holding a and b give [b, a].
        for(String id : ids)
        {
            UserModel found = concurrentList.get(id);

            if(found != null)
                returnList.add(found);
        }

        return returnList;
    }


    public void addDismissedSuggestion(UserModel user)
    {
        // Only affects later addSuggestion calls; a user already in suggestions stays there.
        if(user != null)
        {
            dismissedSuggestions.put(user.getId(), user);
        }
    }

    public ConcurrentHashMap<String, UserModel> getFollowers() {
        return followers;
    }

    public ConcurrentHashMap<String, UserModel> getSuggestions() {
        return suggestions;
    }

    public ConcurrentHashMap<String, UserModel> getFollowing() {
        return following;
    }

    public List<String> getSuggestionIds()
    {
        return suggestionIds;
    }

    public UserModel getFromMap(ConcurrentHashMap<String, UserModel> map, String id)
    {
        // Returns null for an absent id. A null id throws from ConcurrentHashMap.containsKey.
        return map.containsKey(id) ? map.get(id) : null;
    }

    public UserModel getUser(String id)
    {
        UserModel returnUser = null;

        // Searches friends, following, followers, then noRelation. suggestions is not searched,
        // but updateSuggestions also puts suggested users in noRelation. A null id gives null.
        if(id != null)
        {
            if(friends.containsKey(id))
                returnUser = friends.get(id);
            else if(following.containsKey(id))
                returnUser = following.get(id);
            else if(followers.containsKey(id))
                returnUser = followers.get(id);
            else if(noRelation.containsKey(id))
                returnUser = noRelation.get(id);
        }

        return returnUser;
    }

    public List<UserModel> getCachedFriends()
    {
        // Returns the live list filled by loadFromOrm, which is empty until that task has run.
        return cachedFriends;
    }

    public void startLoad()
    {
        // ormLoaded becomes true only in LoadOrmTask.onPostExecute, after the load has finished.
        // Only calls made after that skip the task.
        if(!ormLoaded){
            new LoadOrmTask().execute();
        }
    }

    //Load relations from database by background thread
    private class LoadOrmTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            loadFromOrm();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after doInBackground. Subscribers get INITIAL_ORM_RETRIEVE,
            // then the flag is set and the refresh starts, so refresh results land on maps already
            // seeded from the database.
            EventBus.getDefault().post(new UserStateEvent(null, UserStateEvent.StateType.INITIAL_ORM_RETRIEVE));
            ormLoaded = true;

            //Start background relation refresh
            RefreshManager.getInstance().startRefresh();
        }
    }
    private void loadFromOrm()
    {
        if (!ormLoaded)
        {
            List<UserModelORM> result = UserModelORM.listAll(UserModelORM.class);
            for (UserModelORM ormUser : result) {
                // getFriendStatus holds the RelationType ordinal written by saveToOrm. The
                // relation-updated timestamp holds the rank saveToOrm stored.
                UserModel user = new UserModel(ormUser.getAuthId(), ormUser.getUsername(), ormUser.getNickname(), ormUser.getId(), ormUser.getFriendStatus(), ormUser.getActivityFeed(), ormUser.getActivityFeedTimestamp(), ormUser.getRelationUpdatedTimestamp());

                //Pre-seed dismissed list with suggestions dismissed within the last week (604800 seconds)
                if (ormUser.getSuggestionDismissTimeStamp() > 0 && TimeUtils.nowSeconds() - ormUser.getSuggestionDismissTimeStamp() < 604800)
                    addDismissedSuggestion(user);

                // For the dismissal check above: a row dismissed at 1000000 and read at 1500000 is
                // 500000 seconds old, under 604800, so it is seeded; read at 1700000 it is not.
                // The stored relation then picks the map, and a ME row becomes the current user
                // instead.
                if(user.getRelationTypeValue() == RelationType.NO_RELATION.ordinal()){
                    markAsNoRelation(user);
                } else if(user.getRelationTypeValue() == RelationType.IS_FOLLOWING.ordinal()){
                    markAsFollowing(user);
                } else if(user.getRelationTypeValue() == RelationType.IS_FOLLOWED.ordinal()){
                    markAsFollowed(user);
                } else if(user.getRelationTypeValue() == RelationType.BOTH_FRIEND.ordinal()){
                    markAsFriend(user);
                } else if(user.getRelationTypeValue() == RelationType.ME.ordinal()){
                    setCurrentUser(user);
                }

                // Every row is added to cachedFriends, whichever map it went to, including a ME
                // row or one with an unmatched status.
                user.loadRelations();
                cachedFriends.add(user);
            }
        }
    }

    //Persist a new relation to database by background thread
    public void persistRelation(UserModel user)
    {
        //Only save once the full save has finished
        if(saved) {
            // Before saveAll completes, single saves are dropped. SaveAllTask writes every user
            // held in the maps when it runs.
            new SaveRelationTask().execute(user);
        }
    }
    private class SaveRelationTask extends AsyncTask<UserModel, Void, Void>
    {
        @Override
        protected Void doInBackground(UserModel... models) {
            // The user's relations are saved before the user row, on a background thread.
            models[0].saveRelations();
            saveToOrm(models[0]);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public boolean isSaved() {
        return saved;
    }

    //Save all known users to database by background thread
    public void saveAll()
    {
        // Each call starts a new background pass, and saved is set only when a pass finishes.
        new SaveAllTask().execute();
    }
    private class SaveAllTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... models) {

            //Fill database by known friends
            for (UserModel userModel : friends.values()) {
                userModel.saveRelations();
                saveToOrm(userModel);
            }

            //Fill database by known followers
            for (UserModel userModel : followers.values()) {
                userModel.saveRelations();
                saveToOrm(userModel);
            }

            //Fill database by known following
            for (UserModel userModel : following.values()) {
                userModel.saveRelations();
                saveToOrm(userModel);
            }

            //Fill database by known suggestions
            for (UserModel userModel : suggestions.values()) {
                // A suggested user is usually also in noRelation as the same object and is written
                // twice. The second write finds the ormId set by the first and updates the same
                // row.
                userModel.saveRelations();
                saveToOrm(userModel);
            }

            //Fill database by known noRelation
            for (UserModel userModel : noRelation.values()) {
                userModel.saveRelations();
                saveToOrm(userModel);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //Allow single relation saves from now on
            saved = true;
        }
    }
    private void saveToOrm(UserModel userModel)
    {
        // Users whose relation is ME are never written here.
        if(userModel.getRelationTypeValue() != RelationType.ME.ordinal())
        {
            // There are three cases: the object already knows its row (ormId > 0), a held object
            // with the same id knows a row, or a new row is created. Example: a fresh server
            // object for a known friend has no ormId, so it updates the held friend's row rather
            // than adding a second one.
            if (userModel.getOrmId() > 0) {
                UserModelORM ormUser = UserModelORM.findById(UserModelORM.class, userModel.getOrmId());
                ormUser.setAuthId(userModel.getId());
                // A null or empty username or nickname keeps the stored value. The activity feed
                // and its timestamp are only overwritten by a non-empty feed.
                ormUser.setUsername(userModel.getUsername() != null && userModel.getUsername().length() > 0 ? userModel.getUsername() : ormUser.getUsername());
                ormUser.setNickname(userModel.getNickname() != null && userModel.getNickname().length() > 0 ? userModel.getNickname() : ormUser.getNickname());
                ormUser.setFriendStatus(userModel.getRelationTypeValue());
                // The rank is stored in the relation-updated timestamp column and read back by
                // loadFromOrm.
                ormUser.setRelationUpdatedTimestamp(userModel.getRank());

                if (userModel.getActivityFeed() != null && userModel.getActivityFeed().length() > 0) {
                    ormUser.setActivityFeed(userModel.getActivityFeed());
                    ormUser.setActivityFeedTimestamp(userModel.getActivityFeedTimestamp());
                }

                ormUser.save();
                // Copying the row id back lets later saves of this object take the first branch.
                userModel.setOrmId(ormUser.getId());
            } else if (getUser(userModel.getId()) != null && getUser(userModel.getId()).getOrmId() != -1) {
                UserModelORM ormUser = UserModelORM.findById(UserModelORM.class, getUser(userModel.getId()).getOrmId());
                ormUser.setAuthId(userModel.getId());
                ormUser.setUsername(userModel.getUsername() != null && userModel.getUsername().length() > 0 ? userModel.getUsername() : ormUser.getUsername());
                ormUser.setNickname(userModel.getNickname() != null && userModel.getNickname().length() > 0 ? userModel.getNickname() : ormUser.getNickname());
                ormUser.setFriendStatus(userModel.getRelationTypeValue());
                ormUser.setRelationUpdatedTimestamp(userModel.getRank());

                if (userModel.getActivityFeed() != null && userModel.getActivityFeed().length() > 0) {
                    ormUser.setActivityFeed(userModel.getActivityFeed());
                    ormUser.setActivityFeedTimestamp(userModel.getActivityFeedTimestamp());
                }

                ormUser.save();
                userModel.setOrmId(ormUser.getId());
            } else {
                // A new row gets only the id, names, relation and rank; the activity feed is not
                // written on this path.
                UserModelORM ormUser = new UserModelORM(userModel.getId(), userModel.getUsername(), userModel.getNickname(), userModel.getRelationTypeValue(), userModel.getRank());
                ormUser.save();
                userModel.setOrmId(ormUser.getId());
            }
        }
    }

    public void clearDatabase()
    {
        // Removes every stored user row and every stored relation row.
        UserModelORM.deleteAll(UserModelORM.class);
        RelationModel.deleteAll(RelationModel.class);
    }

    //Views
    private SettingsController settingsView;
    private FriendTabController friendsView;
    private MutualFriendPanel mutualFriendPanel;
    private TutorialPager tutorialPager;
    private RoomParticipantsPanel roomParticipantsPanel;

    /**
     * Each view getter creates its controller on the first call and returns that same one
     * afterwards, for the life of this DataHandler. After reset, a new instance creates new ones.
     */
    public SettingsController getSettingsView() {
        if(settingsView == null)
        {
            settingsView = new SettingsController();
        }

        return settingsView;
    }

    public FriendTabController getFriendsView() {
        if(friendsView == null)
        {
            friendsView = new FriendTabController();
        }

        return friendsView;
    }

    public MutualFriendPanel getMutualFriendPanel() {
        if(mutualFriendPanel == null)
        {
            mutualFriendPanel = new MutualFriendPanel();
        }

        return mutualFriendPanel;
    }

    public TutorialPager getTutorialPager() {
        if(tutorialPager == null)
        {
            tutorialPager = new TutorialPager();
        }

        return tutorialPager;
    }

    public RoomParticipantsPanel getRoomParticipantsPanel() {
        if(roomParticipantsPanel == null)
        {
            roomParticipantsPanel = new RoomParticipantsPanel();
        }

        return roomParticipantsPanel;
    }

    public boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * The loaded flags are plain fields written by callers through these setters. This class
     * itself only sets them back to false in reset.
     */
    public void setFriendsLoaded(boolean friendsLoaded) {
        this.friendsLoaded = friendsLoaded;
    }

    public boolean isFollowingLoaded() {
        return followingLoaded;
    }

    public void setFollowingLoaded(boolean followingLoaded) {
        this.followingLoaded = followingLoaded;
    }

    public boolean isFollowersLoaded() {
        return followersLoaded;
    }

    public void setFollowersLoaded(boolean followersLoaded) {
        this.followersLoaded = followersLoaded;
    }

    public boolean isSuggestionsLoaded() {
        return suggestionsLoaded;
    }

    public void setSuggestionsLoaded(boolean suggestionsLoaded) {
        this.suggestionsLoaded = suggestionsLoaded;
    }

    public boolean isPendingLoaded() { return pendingLoaded; }

    public void setPendingLoaded(boolean pendingLoaded) { this.pendingLoaded = pendingLoaded; }
}
