/*
 * Entry of the stored friend-online list; the JSON keys come from @SerializedName, and timestamp
 * records the seconds at construction.
 */
package com.garvaren.lit.Utility;

import com.google.gson.annotations.SerializedName;

class OnlineUser {
    @SerializedName("user_id") String userId;
    @SerializedName("username") String username;
    @SerializedName("timestamp") long timestamp;

    public OnlineUser(String userId, String username) {
        this.userId = userId;
        this.username = username;
        this.timestamp = TimeUtils.nowSeconds();
    }

    public String getUserId() { return userId; }

    public String getUsername() { return username; }
}
