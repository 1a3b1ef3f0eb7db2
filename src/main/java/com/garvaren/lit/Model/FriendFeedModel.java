/*
 * Holds one entry of the friend feed, which Gson fills from the getFriendFeeds reply, mapping the
 * JSON key id to userId.
 */
package com.garvaren.lit.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendFeedModel {

    @Expose
    @SerializedName("event")
    private String event;

    @Expose
    @SerializedName("id")
    private String userId;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Used by Gson to create instances; fields absent from the JSON keep their defaults, 0 for
     * timestamp and null for the strings.
     */
    public FriendFeedModel() {

    }

    public String getEvent() {
        return event;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "FriendFeedModel{" +
                "event='" + event + '\'' +
                ", userId='" + userId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
