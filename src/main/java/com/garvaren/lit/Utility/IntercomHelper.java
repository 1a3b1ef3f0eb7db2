/*
 * Forwards named app events to two analytics sinks, Intercom and Mixpanel, and keeps the signed-in
 * user's identity in both. Every public method first logs its own name through Logger and then
 * does nothing more unless ServerConfig.enabled is true. init has to run before the rest, because
 * it initializes the Intercom SDK and the MixpanelManager singleton that the other methods reach
 * through Intercom.client() and getMixpanel(). userLogin registers the identity and logout resets
 * Intercom. Each remaining method builds a fresh metadata map and sends the same event name and
 * the same map to both sinks, so the two tools receive matching names.
 */
package com.garvaren.lit.Utility;

import android.app.Application;
import android.content.Context;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.models.Avatar;

import com.garvaren.lit.Model.RoomTracker;
import com.garvaren.lit.Model.UserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state and every member is static. The dotted event-name strings are the keys recorded
 * by both Intercom and Mixpanel, so editing one here changes the name stored in both tools at
 * once.
 */
public class IntercomHelper {
    public static void init(Application app) {
        Logger.info("IntercomHelper", "init");

        // When tracking is disabled neither SDK is initialized. That is why every other method
        // repeats this same enabled check before it touches Intercom.client() or the Mixpanel
        // instance.
        if (ServerConfig.enabled) {
            // Intercom gets the Application together with ServerConfig.sdkId and
            // ServerConfig.auth0ClientId, in that order, as its two key arguments.
            Intercom.initialize(app, ServerConfig.sdkId, ServerConfig.auth0ClientId);
            MixpanelManager.getInstance().init(app);
        }
    }

    public static void userLogin(UserModel user) {
        Logger.info("IntercomHelper", "userLogin");

        // The login is skipped entirely when tracking is off, user is null, or the id or nickname
        // is empty. getId() and getNickname() are dereferenced straight after the null check on
        // user, so both must be non-null whenever a user is passed.
        if (ServerConfig.enabled && user != null && !user.getId().isEmpty() && !user.getNickname().isEmpty()) {
            Map<String, Object> userAttributes = new HashMap<>();
            userAttributes.put("user_id", user.getId());
            userAttributes.put("nickname", user.getNickname());
            // The nickname goes in under both "nickname" and "name", so the two keys always carry
            // the same text.
            userAttributes.put("name", user.getNickname());
            // Intercom receives the avatar as an Avatar object built from the URL, while Mixpanel
            // below gets the plain URL string under the same "avatar" key.
            userAttributes.put("avatar", new Avatar.Builder().withImageUrl(user.getAvatarUrl()).build());

            // Both the Mixpanel event identity and the People profile are bound to the same user
            // id before any People property is set, so the set calls that follow attach to this
            // user's profile.
            MixpanelManager.getInstance().getMixpanel().identify(user.getId());
            MixpanelManager.getInstance().getMixpanel().getPeople().identify(user.getId());

            MixpanelManager.getInstance().getMixpanel().getPeople().set("nickname", user.getNickname());
            MixpanelManager.getInstance().getMixpanel().getPeople().set("avatar", user.getAvatarUrl());
            // The username is optional. A null or empty username is left out of both the Intercom
            // attributes and Mixpanel People instead of being sent blank. It has to be added here,
            // before the Registration is built, or it would not reach Intercom.
            if (user.getUsername() != null && user.getUsername().length() > 0) {
                userAttributes.put("username", user.getUsername());
                MixpanelManager.getInstance().getMixpanel().getPeople().set("username", user.getUsername());
            }

            // The Registration is built only after the map is fully filled. It uses the same id as
            // the Mixpanel identify calls, so both tools key this user identically.
            Registration registration = Registration.create().withUserId(user.getId()).withUserAttributes(userAttributes);
            Intercom.client().registerIdentifiedUser(registration);
        }
    }

    public static void logout() {
        Logger.info("IntercomHelper", "logout");

        // Only Intercom's identity is cleared. The Mixpanel identity set in userLogin is not
        // touched by this method.
        if (ServerConfig.enabled) {
            Intercom.client().reset();
        }
    }

    //PROFILE
    public static void showProfileCard(String profileUserId, String view) {
        Logger.info("IntercomHelper", "showProfileCard");

        if (ServerConfig.enabled) {
            // A new map is built on each call and holds the viewed profile's id plus the caller's
            // view string. The one map instance is handed to Intercom and then to Mixpanel, so
            // both receive identical properties.
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);
            metaData.put("view", view);

            Intercom.client().logEvent("profile", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile", metaData);
        }
    }

    public static void profileNotification(String profileUserId, boolean on) {
        Logger.info("IntercomHelper", "profileNotification");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);
            // "on/off" holds the boolean itself, autoboxed to Boolean, so the event records true
            // for on and false for off rather than a string.
            metaData.put("on/off", on);

            Intercom.client().logEvent("profile.notification", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.notification", metaData);
        }
    }

    public static void profilePunch(String profileUserId) {
        Logger.info("IntercomHelper", "profilePunch");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Like every single-id profile event in this group, the event carries only "user_id",
            // which holds the id of the profile being acted on and not the signed-in user.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.punch", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.punch", metaData);
        }
    }

    public static void profileInfo(String profileUserId) {
        Logger.info("IntercomHelper", "profileInfo");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Same payload shape as profilePunch; only the event name "profile.info" tells them
            // apart.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.info", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.info", metaData);
        }
    }

    public static void profileInfoBlock(String profileUserId) {
        Logger.info("IntercomHelper", "profileInfoBlock");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // The block and report events extend the "profile.info" name with one more dotted
            // segment and send the same single "user_id" key.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.info.block", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.info.block", metaData);
        }
    }

    public static void profileInfoReport(String profileUserId) {
        Logger.info("IntercomHelper", "profileInfoReport");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.info.report", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.info.report", metaData);
        }
    }

    public static void profileAddFriend(String profileUserId) {
        Logger.info("IntercomHelper", "profileAddFriend");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // profileAddFriend and activityAddFriend send the same payload, so only the event-name
            // prefix tells the two screens apart in the data.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.add_friend", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.add_friend", metaData);
        }
    }

    public static void profileFriendUnfriend(String profileUserId) {
        Logger.info("IntercomHelper", "profileFriendUnfriend");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Unfriend and close both nest under "profile.friend" and carry just the other user's
            // id.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.friend.unfriend", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.friend.unfriend", metaData);
        }
    }

    public static void profileFriendClose(String profileUserId) {
        Logger.info("IntercomHelper", "profileFriendClose");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("profile.friend.close", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("profile.friend.close", metaData);
        }
    }

    //ACTIVITY
    public static void activityPunch(String profileUserId) {
        Logger.info("IntercomHelper", "activityPunch");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // activityPunch differs from profilePunch only by its "activity" prefix; the payload
            // is the same single "user_id".
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("activity.punch", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.punch", metaData);
        }
    }

    public static void activitySearch(String query) {
        Logger.info("IntercomHelper", "activitySearch");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // The raw query string is stored as-is under "query". HashMap accepts a null value, so
            // a null query still produces an event, with a null property.
            metaData.put("query", query);

            Intercom.client().logEvent("activity.search", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.search", metaData);
        }
    }

    public static void activityFriendRequestAccept(String profileUserId) {
        Logger.info("IntercomHelper", "activityFriendRequestAccept");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Accept and deny, at 213, share one payload and differ only in the final segment of
            // the event name.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("activity.friend_request.accept", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.friend_request.accept", metaData);
        }
    }

    public static void activityFriendRequestDeny(String profileUserId) {
        Logger.info("IntercomHelper", "activityFriendRequestDeny");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("activity.friend_request.deny", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.friend_request.deny", metaData);
        }
    }

    public static void activityAddFriend(String profileUserId) {
        Logger.info("IntercomHelper", "activityAddFriend");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("activity.add_friend", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.add_friend", metaData);
        }
    }

    public static void activityDismissSuggestion(String profileUserId) {
        Logger.info("IntercomHelper", "activityDismissSuggestion");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Dismissing a suggestion records the id of the suggested user under the same
            // "user_id" key used by the other activity events.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("activity.dismiss_suggestion", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.dismiss_suggestion", metaData);
        }
    }

    public static void activityRoomJoin(String roomId) {
        Logger.info("IntercomHelper", "activityRoomJoin");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Room events key on "room_id" instead of "user_id", so the property name changes with
            // the kind of object the action targets.
            metaData.put("room_id", roomId);

            Intercom.client().logEvent("activity.room.join", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.room.join", metaData);
        }
    }

    public static void activityRoomInfo(String roomId) {
        Logger.info("IntercomHelper", "activityRoomInfo");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("room_id", roomId);

            Intercom.client().logEvent("activity.room.info", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.room.info", metaData);
        }
    }

    public static void activityCollapse() {
        Logger.info("IntercomHelper", "activityCollapse");

        if (ServerConfig.enabled) {
            // The map stays empty but is still passed to both calls. Events like this one are
            // identified by their name alone.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("activity.collapse", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.collapse", metaData);
        }
    }

    public static void activityExpand() {
        Logger.info("IntercomHelper", "activityExpand");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("activity.expand", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("activity.expand", metaData);
        }
    }

    //SETTINGS
    public static void settingsUsernameSet() {
        Logger.info("IntercomHelper", "settingsUsernameSet");

        if (ServerConfig.enabled) {
            // Each settings event carries no metadata, so the event name is the only thing that
            // distinguishes one setting action from another.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.username.set", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.username.set", metaData);
        }
    }

    public static void settingsProfilePhotoChanged() {
        Logger.info("IntercomHelper", "settingsProfilePhotoChanged");

        if (ServerConfig.enabled) {
            // The photo and nickname events at 317 record only that a change happened; the new
            // value is not sent.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.profile.photo.changed", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.profile.photo.changed", metaData);
        }
    }

    public static void settingsProfileNicknameChanged() {
        Logger.info("IntercomHelper", "settingsProfileNicknameChanged");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.profile.nickname.changed", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.profile.nickname.changed", metaData);
        }
    }

    public static void settingsPhoneSet() {
        Logger.info("IntercomHelper", "settingsPhoneSet");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.phone.set", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.phone.set", metaData);
        }
    }

    public static void settingsLinkFacebook() {
        Logger.info("IntercomHelper", "settingsLinkFacebook");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            // The Facebook link event records the tap only; it carries no account or link data.
            Intercom.client().logEvent("settings.link.facebook", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.link.facebook", metaData);
        }
    }

    public static void settingsRate() {
        Logger.info("IntercomHelper", "settingsRate");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.rate", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.rate", metaData);
        }
    }

    public static void settingsPrivacy() {
        Logger.info("IntercomHelper", "settingsPrivacy");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.privacy", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.privacy", metaData);
        }
    }

    public static void settingsBug() {
        Logger.info("IntercomHelper", "settingsBug");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            // The bug event, like the rate and privacy events before it, is a bare name with an
            // empty property map.
            Intercom.client().logEvent("settings.bug", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.bug", metaData);
        }
    }

    public static void settingsLogout() {
        Logger.info("IntercomHelper", "settingsLogout");

        if (ServerConfig.enabled) {
            // This only records the tap. It does not call logout(), which is the method that
            // resets the Intercom identity.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("settings.logout", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("settings.logout", metaData);
        }
    }

    // FRIENDS
    public static void friendsAddFriend() {
        Logger.info("IntercomHelper", "friendsAddFriend");

        if (ServerConfig.enabled) {
            // The "friends" events use their own prefix, separate from the profile and activity
            // events that record similar actions.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("friends.add_friend", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.add_friend", metaData);
        }
    }

    public static void friendsAddFriendName() {
        Logger.info("IntercomHelper", "friendsAddFriendName");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            // The name, contacts and invite variants extend "friends.add_friend" with one more
            // segment and carry no properties.
            Intercom.client().logEvent("friends.add_friend.name", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.add_friend.name", metaData);
        }
    }

    public static void friendsAddFriendContacts() {
        Logger.info("IntercomHelper", "friendsAddFriendContacts");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("friends.add_friend.contacts", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.add_friend.contacts", metaData);
        }
    }

    public static void friendsAddFriendInvite() {
        Logger.info("IntercomHelper", "friendsAddFriendInvite");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("friends.add_friend.invite", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.add_friend.invite", metaData);
        }
    }

    public static void friendsMyFriend() {
        Logger.info("IntercomHelper", "friendsMyFriend");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            // "friends.my_friends" is the base name that the notification and search events below
            // extend.
            Intercom.client().logEvent("friends.my_friends", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.my_friends", metaData);
        }
    }

    public static void friendsMyFriendNotification(String profileUserId, boolean on) {
        Logger.info("IntercomHelper", "friendsMyFriendNotification");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("user_id", profileUserId);
            // The same "on/off" key is used here as in profileNotification, so one property name
            // covers both notification toggles.
            metaData.put("on/off", on);

            Intercom.client().logEvent("friends.my_friends.notification", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.my_friends.notification", metaData);
        }
    }

    public static void friendsMyFriendSearch(String query) {
        Logger.info("IntercomHelper", "friendsMyFriendSearch");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // The search text goes under "query", matching activitySearch, so searches from both
            // screens share one property name.
            metaData.put("query", query);

            Intercom.client().logEvent("friends.my_friends.search", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.my_friends.search", metaData);
        }
    }

    public static void friendsAdd() {
        Logger.info("IntercomHelper", "friendsAdd");

        if (ServerConfig.enabled) {
            // Unlike activityAddFriend, friendsAdd and friendsDismiss send no user id, only the
            // event name.
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("friends.add", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.add", metaData);
        }
    }

    public static void friendsDismiss() {
        Logger.info("IntercomHelper", "friendsDismiss");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("friends.dismiss", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("friends.dismiss", metaData);
        }
    }

    //In Room

    public static void roomMenu() {
        Logger.info("IntercomHelper", "roomMenu");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            // The room menu events all nest under "room.menu"; opening the menu itself is the bare
            // "room.menu" event.
            Intercom.client().logEvent("room.menu", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.menu", metaData);
        }
    }

    public static void roomMenuFlip() {
        Logger.info("IntercomHelper", "roomMenuFlip");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("room.menu.flip", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.menu.flip", metaData);
        }
    }

    public static void roomMenuMute(boolean isMuted) {
        Logger.info("IntercomHelper", "roomMenuMute");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // "is_muted" stores exactly the boolean the caller passes, so the caller decides
            // whether it reports the state before or after the toggle.
            metaData.put("is_muted", isMuted);

            Intercom.client().logEvent("room.menu.mute", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.menu.mute", metaData);
        }
    }

    public static void roomMenuLock(boolean isLocked) {
        Logger.info("IntercomHelper", "roomMenuLock");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // "is_locked" follows the same pattern as "is_muted": the caller's boolean is recorded
            // unchanged.
            metaData.put("is_locked", isLocked);

            Intercom.client().logEvent("room.menu.lock", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.menu.lock", metaData);
        }
    }

    public static void roomInvite() {
        Logger.info("IntercomHelper", "roomInvite");

        if (ServerConfig.enabled) {
            HashMap<String, Object> metaData = new HashMap<>();

            Intercom.client().logEvent("room.invite", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.invite", metaData);
        }
    }

    public static void roomSwipe(String direction) {
        Logger.info("IntercomHelper", "roomSwipe");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // The direction is free text taken from the caller. No value is checked or normalized,
            // so the event shows whatever string is passed.
            metaData.put("direction", direction);

            Intercom.client().logEvent("room.swipe", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room.swipe", metaData);
        }
    }

    //Popup

    public static void popUpAcceptRequest(String profileUserId) {
        Logger.info("IntercomHelper", "popUpAcceptRequest");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Pop-up events use the "pop_up" prefix and record the other user's id for the request
            // that is accepted or ignored.
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("pop_up.accept_request", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("pop_up.accept_request", metaData);
        }
    }

    public static void popUpIgnoreRequest(String profileUserId) {
        Logger.info("IntercomHelper", "popUpIgnoreRequest");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // Mirrors the accept event except for the name segment "ignore_request".
            metaData.put("user_id", profileUserId);

            Intercom.client().logEvent("pop_up.ignore_request", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("pop_up.ignore_request", metaData);
        }
    }

    //Room Stats
    public static void trackRoom(RoomTracker room) {
        Logger.info("IntercomHelper", "trackRoom");
        // Both debug lines read from room before the checks below, so room itself must be
        // non-null; only room.getRoom() is null-checked afterwards.
        System.out.println("RoomTracker Debug, trackRoom: " + room.getParticipantSamples().toString());
        System.out.println("RoomTracker Debug, trackRoom isRoomValid: " + room.hasUserJoined());

        // Sends only when a room is attached and the user actually joined, so a tracker that never
        // reached the joined state produces no event.
        if (ServerConfig.enabled && room.getRoom() != null && room.hasUserJoined()) {
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("room_id", room.getRoom().getRoomId());
            // The participant samples are sent as a single string from toString(), not as a list,
            // so both sinks store them as text.
            metaData.put("activities", room.getParticipantSamples().toString());
            // Duration, enter and exit timestamps, and time to connect are sent unconverted, so
            // their units are whatever RoomTracker returns.
            metaData.put("stream_duration", room.getDuration());
            metaData.put("timestamp_enter", room.getConnectTime());
            metaData.put("timestamp_exit", room.getDisconnectTime());
            metaData.put("time_taken_to_connect", room.getStreamReceivedDuration());

            // The bare "room" name keeps these stats events apart from the dotted "room.*" menu
            // events.
            Intercom.client().logEvent("room", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("room", metaData);
        }
    }

    //Random Logout
    public static void track401Logout(Context context, okhttp3.Response response) {
        Logger.info("IntercomHelper", "track401Logout");

        if (ServerConfig.enabled) {
            Map<String, Object> metaData = new HashMap<>();
            // The user id is read from AccountManager when this runs rather than passed in, so it
            // reflects whoever AccountManager holds while the 401 is handled.
            metaData.put("user_id", AccountManager.getInstance().getUserId());
            // The whole response's toString() goes under "API", so the event carries whatever that
            // text includes.
            metaData.put("API", response.toString());

            // Recorded under "random_logout" in both sinks with the same two properties.
            Intercom.client().logEvent("random_logout", metaData);
            MixpanelManager.getInstance().getMixpanel().trackMap("random_logout", metaData);
        }
    }
}
