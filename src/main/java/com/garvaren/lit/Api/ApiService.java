package com.garvaren.lit.Api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.garvaren.lit.Model.FriendFeedModel;
import com.garvaren.lit.Model.RelationModel;
import com.garvaren.lit.Model.UserModel;

import java.util.List;

import okhttp3.v;

import retrofit2.b.b;
import retrofit2.b.f;
import retrofit2.b.g;
import retrofit2.b.n;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.s;
import retrofit2.b.t;
import retrofit2.l;

import rx.c_2;

/**
 * Retrofit declaration of the backend endpoints; every call returns an Rx observable, so nothing
 * is sent until it is subscribed to.
 */
public interface ApiService {
    @f(a = "/1/me")
    c_2<UserModel> getMe();

    @f(a = "/1/me/friends")
    c_2<List<UserModel>> getMyFriends();

    @f(a = "/1/me/friends/pendings")
    c_2<List<UserModel>> getPendingRequests();

    @f(a = "/1/me/friends/requests")
    c_2<List<UserModel>> getFriendRequests();

    /**
     * Same path as getMe but sent with the annotation imported as g, not f, so the server treats
     * it as a different verb on /1/me.
     */
    @g(a = "/1/me")
    c_2<Void> signalFriendsOnline();

    @f(a = "/1/me/friends/feed")
    c_2<List<FriendFeedModel>> getFriendFeeds(@t(a = "since") long since);

    @f(a = "/1/{myId}/relation/{userId}")
    c_2<List<RelationModel>> getUserRelation(@s(a = "myId") String myId, @s(a = "userId") String userId);

    @o(a = "/1/tools/contacts-check")
    c_2<JsonArray> contactsCheck(@retrofit2.b.a_2 JsonArray emails);

    @f(a = "/1/user/{userId}")
    c_2<UserModel> getUserProfile(@s(a = "userId") String userId);

    /**
     * Wrapped in the Retrofit response type so callers can read headers and status, unlike
     * searchMyFriend on the same path.
     */
    @f(a = "/1/search")
    c_2<l<List<UserModel>>> searchUser(@t(a = "q") String keyword);


    @f(a = "/1/search")
    c_2<l<List<UserModel>>> searchUser(@t(a = "q") String keyword, @t(a = "page") int page, @t(a = "limit") int limit);

    @f(a = "/1/search")
    c_2<List<UserModel>> searchMyFriend(@t(a = "q") String keyword, @t(a = "source") String source);

    @o(a = "/1/user/{userId}/friends")
    c_2<Void> addFriend(@s(a = "userId") String userId);

    @f(a = "/1/me/suggestions/friends")
    c_2<List<UserModel>> getSuggestedFriends(@t(a = "page") int page, @t(a = "limit") int limit);

    /**
     * The whole path comes from the caller, so a link returned by the server can be followed; it
     * is resolved against the base URL.
     */
    @f(a = "{link}")
    c_2<List<UserModel>> getSuggestedFriends(@s(a = "link") String link);

    @b(a = "/1/me/suggestions/{userId}")
    c_2<Void> removeSuggestedFriend(@s(a = "userId") String userId);

    @n(a = "/1/me")
    c_2<Void> changeNickname(@retrofit2.b.a_2 JsonObject data);

    @n(a = "/1/me/friends")
    c_2<Void> updateFriends(@retrofit2.b.a_2 JsonObject data);

    @b(a = "/1/user/{userId}/friends")
    c_2<Void> deleteFriend(@s(a = "userId") String userId);

    @o(a = "/1/user/{userId}/message/hi")
    c_2<Void> sayHi(@s(a = "userId") String userId);

    @f(a = "/1/room/{roomId}")
    c_2<LinkedTreeMap> getRoomAccess(@s(a = "roomId") String roomId);

    @o(a = "/1/room")
    c_2<l<Void>> createRoom();

    /**
     * Multipart upload; the picture travels as a single part, not as a JSON body.
     */
    @retrofit2.b.l
    @o(a = "/1/me/picture")
    c_2<l<Void>> uploadAvatar(@q v.b data);

    /**
     * Path sits at the root, outside the /1 prefix used by every other endpoint.
     */
    @f(a = "/{userId_short}")
    c_2<UserModel> processShortCodeForQRCode(@s(a = "userId_short") String userId_short);

}
