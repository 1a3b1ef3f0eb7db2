/*
 * Represents one user, including the signed-in user, as parsed by Gson and bound to views through
 * BaseObservable. Its relation type decides which DataHandler list holds the user, which push
 * topic subscription is kept and which UserStateEvents are posted. setRelationType applies all of
 * that, while setRelationTypeSilently only stores the value. Presence and activity feed changes
 * also post events and persist the record. A list of RelationModel entries is stored, loaded and
 * reduced into relationTypes, a map from related user id to relation type value.
 */
package com.garvaren.lit.Model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvaren.lit.App;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.PushTopicManager;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.Utility.TimeUtils;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.event.UserStateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserModel extends BaseObservable implements Comparable {

    public enum RelationType {
        NO_RELATION,
        IS_FOLLOWING,
        IS_FOLLOWED,
        BOTH_FRIEND,
        ME,
        UNKNOWN
    }

    /**
     * Orders users by feed time, newest first; see compareByFeedTime.
     */
    @Override
    public int compareTo(Object obj) {
        return compareByFeedTime((UserModel) obj);
    }

    /**
     * Stays UNKNOWN until a constructor or setter assigns a type.
     */
    private RelationType relationType = RelationType.UNKNOWN;

    private List<RelationModel> relations = new ArrayList<>();

    /**
     * Maps each related user id to a RelationModel type ordinal; it is built by
     * rebuildRelationTypes.
     */
    private HashMap<String, Integer> relationTypes = new HashMap<>();

    /**
     * Holds the room id passed to markOnline while online, and is empty otherwise.
     */
    private String presence = "";

    private boolean selected = false;

    public UserModel(){
    }


    /**
     * Creates a placeholder for a user known only by id, picks a starting relation from the update
     * type, requests the full profile and persists the record. Update types not listed here keep
     * UNKNOWN.
     */
    public UserModel(String targetUserId, UserManager.UserUpdateType updateType) {
        this.userId = targetUserId;
        this.nickname = "";
        if(updateType == UserManager.UserUpdateType.STRANGER_JOIN) {
            setRelationTypeSilently(RelationType.NO_RELATION);
        } else if(updateType == UserManager.UserUpdateType.FRIEND_REQUEST) {
            setRelationTypeSilently(RelationType.IS_FOLLOWED);
        } else if(updateType == UserManager.UserUpdateType.FRIEND_ACCEPTED) {
            setRelationTypeSilently(RelationType.BOTH_FRIEND);
        } else if(updateType == UserManager.UserUpdateType.SUGGESTED_FRIEND){
            setRelationTypeSilently(RelationType.NO_RELATION);
        } else if(updateType == UserManager.UserUpdateType.QR_CODE){
            setRelationTypeSilently(RelationType.NO_RELATION);
        }

        UserManager.getInstance().fetchUserProfile(this, updateType);

        DataHandler.getInstance().persistRelation(this);
    }

    /**
     * Stores a user with a known nickname as NO_RELATION, without posting events.
     */
    public UserModel(String targetUserId, String nickname) {
        this.userId = targetUserId;
        this.nickname = nickname;
        this.relationType = RelationType.NO_RELATION;

        DataHandler.getInstance().persistRelation(this);
    }

    /**
     * Builds the signed-in user's own record; it is not persisted here.
     */
    public UserModel(String userId, String username, String nickname) {
        this.userId = userId;
        this.username = username;
        this.nickname = nickname;

        setRelationTypeSilently(RelationType.ME);
    }

    /**
     * Rebuilds a stored user. The relation ordinal is mapped back to its enum, and any other
     * value, such as UNKNOWN's, leaves UNKNOWN. Field initializers such as ormId = -1 run before
     * this body, so the passed values win even though those fields are declared further down.
     */
    public UserModel(String userId, String username, String nickname, long ormId, int relationType, String activityFeed, long activityFeedTimestamp, int rank) {
        this.userId = userId;
        this.username = username;
        this.nickname = nickname;
        this.ormId = ormId;
        this.activityFeed = activityFeed;
        this.activityFeedTimestamp = activityFeedTimestamp;
        this.rank = rank;

        if(relationType == RelationType.BOTH_FRIEND.ordinal()) {
            setRelationTypeSilently(RelationType.BOTH_FRIEND);
        } else if(relationType == RelationType.NO_RELATION.ordinal()) {
            setRelationTypeSilently(RelationType.NO_RELATION);
        } else if(relationType == RelationType.IS_FOLLOWING.ordinal()) {
            setRelationTypeSilently(RelationType.IS_FOLLOWING);
        } else if(relationType == RelationType.IS_FOLLOWED.ordinal()) {
            setRelationTypeSilently(RelationType.IS_FOLLOWED);
        } else if(relationType == RelationType.ME.ordinal()) {
            setRelationTypeSilently(RelationType.ME);
        }
    }

    @Expose
    @SerializedName ("id")
    private String userId;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    private String activityFeed;

    /**
     * Starts at -1, which sorts after any real timestamp in compareByFeedTime.
     */
    private long activityFeedTimestamp = -1;

    private boolean online = false;

    private boolean hasFacebookRelation = false;

    /**
     * A null id reads as an empty string, so callers can compare ids without a null check.
     */
    public String getId() {
        return userId == null ? "" : userId;
    }

    public long getOrmId() {
        return ormId;
    }

    public void setOrmId(long ormId) {
        this.ormId = ormId;
    }

    private long ormId = -1;

    public String getUsername() {
        return username;
    }

    public void setUsername(String mUsername) {
        this.username = mUsername;
        notifyPropertyChanged(4);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        notifyPropertyChanged(3);
    }

    public HashMap<String, Integer> getRelationTypes() {
        return relationTypes;
    }

    /**
     * Unlike setRelationTypeSilently, this notifies bindings, persists the user and updates lists,
     * topics and events for the new type; UNKNOWN and ME only change the stored value.
     */
    public void setRelationType(RelationType relationType) {
        this.relationType = relationType;
        notifyPropertyChanged(2);

        DataHandler.getInstance().persistRelation(this);

        // Dropping a relation removes the user only from the first list found holding the id,
        // checked in the order friends, followers, suggestions, then following, and it always
        // leaves the friends topic.
        if(this.relationType == RelationType.NO_RELATION) {
            if(DataHandler.getInstance().getFriends().containsKey(userId)) {
                DataHandler.getInstance().removeFriend(this);
            } else if(DataHandler.getInstance().getFollowers().containsKey(userId)) {
                DataHandler.getInstance().removeRequest(this);
            } else if(DataHandler.getInstance().getSuggestions().containsKey(userId)) {
                DataHandler.getInstance().removeSuggestion(this);
            } else if(DataHandler.getInstance().getFollowing().containsKey(userId)) {
                DataHandler.getInstance().removePending(this);
            }

            PushTopicManager.getInstance().unsubscribeFriendsTopic(this);
        } else if(relationType == RelationType.IS_FOLLOWED) {

            // A new follower leaves the suggestions, with an event, before being marked as
            // followed.
            if(DataHandler.getInstance().getSuggestions().containsKey(userId)) {
                DataHandler.getInstance().getSuggestions().remove(userId);
                org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.REMOVE_FROM_SUGGEST));
            }

            DataHandler.getInstance().markAsFollowed(this);
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.BECOME_FRIEND_REQUEST));
        } else if(relationType == RelationType.IS_FOLLOWING) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.BECOME_PENDING));
        } else if(relationType == RelationType.BOTH_FRIEND) {
            DataHandler.getInstance().markAsFriend(this);
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.BECOME_MY_FRIEND));

            // Reading the field rather than calling isVisibleToLit means an unresolved value of 0
            // changes no subscription.
            if(this.visibleToLit == 1) { //Do NOT change to isVisibleToLit
                PushTopicManager.getInstance().subscribeFriendsTopic(this);
            } else if(this.visibleToLit == 2){
                PushTopicManager.getInstance().unsubscribeFriendsTopic(this);
            }
        }
    }

    /**
     * Only stores the type, with no binding update, persistence, list change or event.
     */
    public void setRelationTypeSilently(RelationType relationType) {
        this.relationType = relationType;
    }

    public int getRelationTypeValue() {
        return relationType.ordinal();
    }

    public boolean isOnline() {
        return online;
    }

    public String getPresence() {
        return presence;
    }

    /**
     * Only a friend going from offline to online posts BECOME_ONLINE and records a last_online
     * feed entry at the current time; later calls only update the presence.
     */
    public void markOnline(String presence) {
        if(!online && getRelationTypeValue() == RelationType.BOTH_FRIEND.ordinal()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.BECOME_ONLINE));
            setActivityFeed("last_online", TimeUtils.nowSeconds());
        }

        online = true;
        this.presence = presence;
    }

    /**
     * Always posts BECOME_OFFLINE, even if the user was already offline.
     */
    public void markOffline() {
        presence = "";
        online = false;

        org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.BECOME_OFFLINE));
    }

    /**
     * Clears presence and selection without posting any event.
     */
    public void resetPresence(){
        presence = "";
        online = false;
        selected = false;
    }

    /**
     * Resolved lazily: isVisibleToLit fills an unresolved 0 from the muted users list and caches
     * it, and setVisibleToLit overwrites it.
     */
    private int visibleToLit = 0;
    public boolean isVisibleToLit() {
        if(visibleToLit == 0) { //unknown
            if(DataHandler.getInstance().getMutedUsers()!= null && DataHandler.getInstance().getMutedUsers().size() >0 && DataHandler.getInstance().getMutedUsers().contains(userId)){
                visibleToLit = 2; //hidden
            } else{
                visibleToLit = 1; // visible
            }
        }
        return visibleToLit == 1;
    }

    /**
     * Keeps the muted users list and the friends topic subscription in step with the new value,
     * adding or removing the id only when needed, so it appears at most once.
     */
    public void setVisibleToLit(boolean visible) {
        if(visible) {
            visibleToLit = 1;
        } else {
            visibleToLit = 2;
        }

        if(visibleToLit == 1) { //visible
            if(DataHandler.getInstance().getMutedUsers().contains(userId)){
                DataHandler.getInstance().getMutedUsers().remove(userId);
            }
            PushTopicManager.getInstance().subscribeFriendsTopic(this);
        } else {
            if(!DataHandler.getInstance().getMutedUsers().contains(userId)){
                DataHandler.getInstance().getMutedUsers().add(userId);
            }
            PushTopicManager.getInstance().unsubscribeFriendsTopic(this);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private int rank = 0;
    public Integer getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRelations(List<RelationModel> relations) {
        this.relations = relations;
        rebuildRelationTypes();
    }

    /**
     * Runs only once DataHandler reports saved data. Each relation is tagged with this user as
     * master and saved unless a row with the same master and user_id exists, so repeated calls add
     * no duplicates.
     */
    public void saveRelations(){
        if(DataHandler.getInstance().isSaved() && relations != null){
            for(RelationModel model:relations){
                model.setMasterId(userId);
                List<RelationModel> oldrecord = RelationModel.find(RelationModel.class, "master=? and user_id=?", userId, model.getUserId());
                if(oldrecord.size() <= 0){
                    model.save();
                }
            }
        }
    }

    /**
     * A failed query leaves the previous relations list in place; the map is rebuilt either way.
     */
    public void loadRelations(){
        try{
            relations = RelationModel.find(RelationModel.class, "master=?", userId);
        }catch(Exception e){
        }


        rebuildRelationTypes();
    }

    /**
     * Direct relations only set hasFacebookRelation, and only when they are Facebook based. Every
     * other relation goes into relationTypes, one entry per related user, where a later entry
     * replaces an earlier one unless the stored value is MUTUAL_LIT. For example, MUTUAL_LIT
     * followed by another type for the same user keeps MUTUAL_LIT.
     */
    private void rebuildRelationTypes(){
        relationTypes = new HashMap<>();
        for(RelationModel relation : relations) {
            if(relation.getRelationType() == RelationModel.RelationType.DIRECT_LIT.ordinal() ||
                    relation.getRelationType() == RelationModel.RelationType.DIRECT_FACEBOOK.ordinal()) {
                if(relation.getRelationType() == RelationModel.RelationType.DIRECT_FACEBOOK.ordinal()){
                    hasFacebookRelation = true;
                }
            } else {
                if(relationTypes.containsKey(relation.getUserId()) &&
                        relationTypes.get(relation.getUserId()) == RelationModel.RelationType.MUTUAL_LIT.ordinal()) {
                } else {
                    relationTypes.put(relation.getUserId(), relation.getRelationType());
                }
            }
        }
    }

    /**
     * Besides storing the feed, stamps the app-wide feed time with the current time rather than
     * the given timestamp, posts a FEED event and persists the user.
     */
    public void setActivityFeed(String activityFeed, long activityFeedTimestamp) {
        this.activityFeed = activityFeed;
        this.activityFeedTimestamp = activityFeedTimestamp;

        TimeUtils.setFeedTimestamp(App.getAppContext(), TimeUtils.nowSeconds());

        org.greenrobot.eventbus.EventBus.getDefault().post(new UserStateEvent(this, UserStateEvent.StateType.FEED));

        DataHandler.getInstance().persistRelation(this);
    }

    public String getActivityFeed() {
        return activityFeed;
    }

    public long getActivityFeedTimestamp() {
        return activityFeedTimestamp;
    }

    public void setActivityFeedTimestamp(long activityFeedTimestamp) {
        this.activityFeedTimestamp = activityFeedTimestamp;
    }

    public boolean hasFacebookRelation(){
        return hasFacebookRelation;
    }

    public boolean hasRelations() {
        return relations != null && relations.size() > 0;
    }

    /**
     * Built from the configured API base and the user id; no request is made here.
     */
    public String getAvatarUrl() {
        return ServerConfig.apiUrl + "/1/user/" + userId + "/avatar.jpg";
    }

    /**
     * Identity is the user id alone, matching hashCode, so a placeholder and a full profile with
     * the same id are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserModel userModel = (UserModel) o;
        if (userId != null) {
            return userId.equals(userModel.userId);
        } else {
            return userModel.userId == null;
        }

    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * Descending by feed timestamp: with a at 100 and b at 200 it returns 1, so a sorts after b.
     */
    public int compareByFeedTime(UserModel b) {
        return (this.getActivityFeedTimestamp() < b.getActivityFeedTimestamp()) ? 1
                : (this.getActivityFeedTimestamp() == b.getActivityFeedTimestamp()) ? 0
                : -1;
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "sugarOrmId=" + ormId +
                ", id='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mActivityFeed='" + activityFeed + '\'' +
                ", mActivityFeedTimestamp=" + activityFeedTimestamp +
                '}';
    }
}
