/*
 * Declares the server's REST endpoints for Retrofit, which ApiUtils turns into implementations
 * using a Gson converter and an RxJava call adapter. Each method returns an Observable that runs
 * the request when subscribed. Paths starting with a slash resolve against the host root of
 * BASE_URL. Response-typed results also give the caller the status and headers, and Void results
 * discard the body.
 */
package com.garvaren.lit.Api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.garvaren.lit.Model.FriendFeedModel;
import com.garvaren.lit.Model.RelationModel;
import com.garvaren.lit.Model.UserModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import rx.Observable;

public interface ApiService {
    @GET("/1/me")
    Observable<UserModel> getMe();

    @GET("/1/me/friends")
    Observable<List<UserModel>> getMyFriends();

    @GET("/1/me/friends/pendings")
    Observable<List<UserModel>> getPendingRequests();

    @GET("/1/me/friends/requests")
    Observable<List<UserModel>> getFriendRequests();

    /**
     * Same path as getMe but sent as HEAD, not GET, so the server treats
     * it as a different verb on /1/me.
     */
    @HEAD("/1/me")
    Observable<Void> signalFriendsOnline();

    /**
     * The since value is appended as the query parameter since, in the decimal form of the long.
     */
    @GET("/1/me/friends/feed")
    Observable<List<FriendFeedModel>> getFriendFeeds(@Query("since") long since);

    /**
     * Both ids fill path segments with myId first, and Retrofit URL-encodes each value.
     */
    @GET("/1/{myId}/relation/{userId}")
    Observable<List<RelationModel>> getUserRelation(@Path("myId") String myId, @Path("userId") String userId);

    /**
     * Gson serializes the array as the request body, and the reply comes back as an unparsed
     * JsonArray.
     */
    @POST("/1/tools/contacts-check")
    Observable<JsonArray> contactsCheck(@retrofit2.http.Body JsonArray emails);

    @GET("/1/user/{userId}")
    Observable<UserModel> getUserProfile(@Path("userId") String userId);

    @GET("/1/search")
    Observable<Response<List<UserModel>>> searchUser(@Query("q") String keyword);


    /**
     * Overload of the search above that adds paging parameters; both keep the Response wrapper so
     * the headers stay readable.
     */
    @GET("/1/search")
    Observable<Response<List<UserModel>>> searchUser(@Query("q") String keyword, @Query("page") int page, @Query("limit") int limit);

    @GET("/1/search")
    Observable<List<UserModel>> searchMyFriend(@Query("q") String keyword, @Query("source") String source);

    @POST("/1/user/{userId}/friends")
    Observable<Void> addFriend(@Path("userId") String userId);

    @GET("/1/me/suggestions/friends")
    Observable<List<UserModel>> getSuggestedFriends(@Query("page") int page, @Query("limit") int limit);

    /**
     * Overload that takes the request URL from the caller as a path value instead of fixed paging
     * parameters.
     */
    @GET("{link}")
    Observable<List<UserModel>> getSuggestedFriends(@Path("link") String link);

    @DELETE("/1/me/suggestions/{userId}")
    Observable<Void> removeSuggestedFriend(@Path("userId") String userId);

    @PATCH("/1/me")
    Observable<Void> changeNickname(@retrofit2.http.Body JsonObject data);

    @PATCH("/1/me/friends")
    Observable<Void> updateFriends(@retrofit2.http.Body JsonObject data);

    @DELETE("/1/user/{userId}/friends")
    Observable<Void> deleteFriend(@Path("userId") String userId);

    @POST("/1/user/{userId}/message/hi")
    Observable<Void> sayHi(@Path("userId") String userId);

    /**
     * LinkedTreeMap is the map type Gson builds for untyped JSON objects, and it is used raw here,
     * so callers cast the values they read.
     */
    @GET("/1/room/{roomId}")
    Observable<LinkedTreeMap> getRoomAccess(@Path("roomId") String roomId);

    @POST("/1/room")
    Observable<Response<Void>> createRoom();

    @retrofit2.http.Multipart
    @POST("/1/me/picture")
    Observable<Response<Void>> uploadAvatar(@Part MultipartBody.Part data);

    /**
     * Unlike the other paths this one is not under /1, so the short code is looked up at the host
     * root.
     */
    @GET("/{userId_short}")
    Observable<UserModel> processShortCodeForQRCode(@Path("userId_short") String userId_short);

}
