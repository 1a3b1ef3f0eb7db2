/*
 * Stores a user as a Sugar ORM record with ids, names, a friend status, two int timestamps, and an
 * activity feed text with its own timestamp. The FRIEND_STATUS constants give the status values,
 * from STRANGER at 0 to ME at 4.
 */
package com.garvaren.lit.Model;

public class UserModelORM extends com.orm.SugarRecord {

    public static final int FRIEND_STATUS_ME = 4;
    public static final int FRIEND_STATUS_FRIEND = 3;
    public static final int FRIEND_STATUS_FOLLOWING = 1;
    public static final int FRIEND_STATUS_FOLLOWED = 2;
    public static final int FRIEND_STATUS_STRANGER = 0;
    private String authId, username, nickname;
    private int friendStatus;
    private int relationUpdatedTimeStamp;
    private int suggestionDismissTimeStamp;
    private String mActivityFeed;
    /**
     * -1 marks that no activity feed timestamp has been set; both constructors keep it, the
     * five-argument one through this initializer.
     */
    private long mActivityFeedTimestamp = -1;

    /**
     * friendStatus -1 matches none of the FRIEND_STATUS constants, so a record made this way has
     * no status until setFriendStatus is called.
     */
    public UserModelORM() {
        this.mActivityFeedTimestamp = -1;
        this.friendStatus = -1;
        this.relationUpdatedTimeStamp = 0;
        this.suggestionDismissTimeStamp = 0;
    }

    /**
     * suggestionDismissTimeStamp is left at the int default 0 here, the same value the no-argument
     * constructor sets explicitly.
     */
    public UserModelORM(String authId, String username, String nickname, int friendStatus, int relationUpdatedTimeStamp) {
        this.authId = authId;
        this.username = username;
        this.nickname = nickname;
        this.relationUpdatedTimeStamp = relationUpdatedTimeStamp;
        this.friendStatus = friendStatus;
    }

    public String getAuthId() {
        return authId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public String getActivityFeed() {
        return mActivityFeed;
    }

    public long getActivityFeedTimestamp() {
        return mActivityFeedTimestamp;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setActivityFeed(String activityFeed) {
        this.mActivityFeed = activityFeed;
    }

    public void setActivityFeedTimestamp(long activityFeedTimestamp) {
        this.mActivityFeedTimestamp = activityFeedTimestamp;
    }

    public int getRelationUpdatedTimestamp() {
        return relationUpdatedTimeStamp;
    }

    public void setRelationUpdatedTimestamp(int relationUpdatedTimeStamp) {
        this.relationUpdatedTimeStamp = relationUpdatedTimeStamp;
    }

    public int getSuggestionDismissTimeStamp() {
        return suggestionDismissTimeStamp;
    }

    public void setSuggestionDismissTimeStamp(int suggestionDismissTimeStamp) {
        this.suggestionDismissTimeStamp = suggestionDismissTimeStamp;
    }

    @Override
    public String toString() {
        // getId() comes from SugarRecord; the timestamps and feed fields are not printed.
        return "UserModelORM{" +
                "Id='" + this.getId() + "'" +
                "authId='" + authId + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

}
