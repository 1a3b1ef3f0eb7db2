/*
 * Stand-in data store shared by the stand-ins for the app's backend, Auth0's sign-in service and
 * PubNub's network (see StandInServer): users with their sign-in identities, tokens and SMS codes,
 * the friend graph with its requests, the activity feed, rooms and pictures. Kept in memory only;
 * every start of the server begins empty.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static final long TOKEN_LIFETIME = 36000;

    private static final String CODE_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public static class User {
        public final String id;
        public final String shortcode;
        public final long createdAt;
        public String username;
        public String email;
        public String password;
        public String nickname;
        public String phone;
        public byte[] picture;
        public final Map<String, Object> userMetadata = new LinkedHashMap<>();
        public final List<Identity> identities = new ArrayList<>();

        User(String id, String shortcode, long createdAt) {
            this.id = id;
            this.shortcode = shortcode;
            this.createdAt = createdAt;
        }

        public Identity identity(String connection) {
            for (Identity identity : identities) {
                if (identity.connection.equals(connection)) return identity;
            }
            return null;
        }
    }

    public static class Identity {
        public final String connection;
        public final String provider;
        public final String userId;
        public final boolean social;
        public final Map<String, Object> profileData = new LinkedHashMap<>();

        Identity(String connection, String provider, String userId, boolean social) {
            this.connection = connection;
            this.provider = provider;
            this.userId = userId;
            this.social = social;
        }
    }

    public static class FeedItem {
        public final String userId;
        public final String event;
        public final long timestamp;

        FeedItem(String userId, String event, long timestamp) {
            this.userId = userId;
            this.event = event;
            this.timestamp = timestamp;
        }
    }

    public static class Room {
        public final String id;
        public final String ownerId;
        public final String sessionId;

        Room(String id, String ownerId, String sessionId) {
            this.id = id;
            this.ownerId = ownerId;
            this.sessionId = sessionId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> usersByShortcode = new HashMap<>();
    /**
     * Access tokens map straight to user ids and have no lifetime here, unlike Auth0 access
     * tokens, which stop working once they expire; in this class only link removes them, when
     * their user is merged away.
     */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Set<String>> dismissed = new HashMap<>();
    private final Map<String, Map<String, FeedItem>> feeds = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final com.google.gson.JsonArray surveys = new com.google.gson.JsonArray();

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized String randomHex(int length) {
        StringBuilder result = new StringBuilder();
        while (result.length() < length) {
            result.append(Integer.toHexString(random.nextInt(16)));
        }
        return result.toString();
    }

    private String randomCode(int length) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return result.toString();
    }

    // ---- users

    /** The Instabug surveys on offer; none unless a test adds one. */
    public synchronized com.google.gson.JsonArray surveys() {
        return surveys;
    }

    public synchronized User createUser() {
        String id = randomHex(24);
        String shortcode = randomCode(6);
        while (usersByShortcode.containsKey(shortcode)) shortcode = randomCode(6);
        User user = new User(id, shortcode, System.currentTimeMillis());
        users.put(id, user);
        usersByShortcode.put(shortcode, id);
        return user;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByShortcode(String code) {
        return user(usersByShortcode.get(code));
    }

    /** A user with a password, found by username or email, ignoring case. */
    public synchronized User userByLogin(String login) {
        for (User user : users.values()) {
            if (user.password == null || login == null) continue;
            if (login.equalsIgnoreCase(user.username) || login.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    public synchronized User userByIdentity(String connection, String identityId) {
        for (User user : users.values()) {
            Identity identity = user.identity(connection);
            if (identity != null && identity.userId.equals(identityId)) return user;
        }
        return null;
    }

    public synchronized User userByPhoneDigits(String digits) {
        if (digits.isEmpty()) return null;
        for (User user : users.values()) {
            if (user.phone != null && digits(user.phone).equals(digits)) return user;
        }
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    public synchronized boolean usernameTaken(String username) {
        for (User user : users.values()) {
            if (username != null && username.equalsIgnoreCase(user.username)) return true;
        }
        return false;
    }

    /**
     * Moves the secondary user's identities and sign-in details to the primary one, keeping what
     * the primary already has, and removes the secondary user.
     */
    public synchronized void link(User primary, User secondary) {
        if (primary == secondary) return;
        for (Identity identity : secondary.identities) {
            if (primary.identity(identity.connection) == null) primary.identities.add(identity);
        }
        if (primary.username == null) primary.username = secondary.username;
        if (primary.email == null) primary.email = secondary.email;
        if (primary.password == null) primary.password = secondary.password;
        if (primary.phone == null) primary.phone = secondary.phone;
        users.remove(secondary.id);
        usersByShortcode.remove(secondary.shortcode);
        accessTokens.values().removeAll(Collections.singleton(secondary.id));
    }

    public static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    // ---- tokens and codes

    public synchronized String newAccessToken(String userId) {
        String token = randomHex(32);
        accessTokens.put(token, userId);
        return token;
    }

    public synchronized User userByAccessToken(String token) {
        return token == null ? null : user(accessTokens.get(token));
    }

    /** The user named by the sub of an unexpired token this server's format can read. */
    public synchronized User userByIdToken(String token) {
        if (token == null) return null;
        // Accepts any token whose payload parses, with no signature check, and treats a token
        // without exp as never expiring, whereas a real Auth0 ID token is accepted only when its
        // signature verifies.
        com.google.gson.JsonObject claims = StandInServer.readJwt(token);
        if (claims == null || !claims.has("sub")) return null;
        if (claims.has("exp") && claims.get("exp").getAsLong() < now()) return null;
        return user(claims.get("sub").getAsString());
    }

    public synchronized String sendSmsCode(String phone) {
        // The code stays valid until it is used or replaced by a newer code for the same digits,
        // with no expiry, unlike Auth0's passwordless one-time codes, which expire after a set
        // time.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(digits(phone), code);
        return code;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    /** True once for the code last sent to the number; the code is then used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        String expected = smsCodes.get(digits(phone));
        if (expected == null || !expected.equals(code)) return false;
        smsCodes.remove(digits(phone));
        return true;
    }

    // ---- friends

    private static Set<String> of(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    public synchronized boolean areFriends(String a, String b) {
        return of(friends, a).contains(b);
    }

    public synchronized List<User> friendsOf(String id) {
        return usersOf(of(friends, id));
    }

    /** Requests the user sent that are not answered yet. */
    public synchronized List<User> pendingsOf(String id) {
        return usersOf(of(requests, id));
    }

    /** Requests sent to the user that are not answered yet. */
    public synchronized List<User> requestsOf(String id) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : requests.entrySet()) {
            if (entry.getValue().contains(id)) ids.add(entry.getKey());
        }
        return usersOf(ids);
    }

    private List<User> usersOf(Iterable<String> ids) {
        List<User> result = new ArrayList<>();
        for (String id : ids) {
            User user = users.get(id);
            if (user != null) result.add(user);
        }
        return result;
    }

    /**
     * A request to someone who already asked me makes us friends ("accepted"); otherwise it is
     * kept as my pending request ("requested").
     */
    public synchronized String addFriend(String me, String other) {
        if (me.equals(other) || areFriends(me, other)) return "unchanged";
        if (of(requests, other).contains(me)) {
            of(requests, other).remove(me);
            of(requests, me).remove(other);
            of(friends, me).add(other);
            of(friends, other).add(me);
            long now = now();
            feed(me, other, "became_friends", now);
            feed(other, me, "became_friends", now);
            return "accepted";
        }
        if (of(requests, me).add(other)) {
            of(dismissed, me).remove(other);
            return "requested";
        }
        return "unchanged";
    }

    /** Ends a friendship ("unfriended"), takes back my request ("cancelled") or turns down theirs ("ignored"). */
    public synchronized String deleteFriend(String me, String other) {
        if (of(friends, me).remove(other)) {
            of(friends, other).remove(me);
            return "unfriended";
        }
        if (of(requests, me).remove(other)) return "cancelled";
        if (of(requests, other).remove(me)) return "ignored";
        return "unchanged";
    }

    public synchronized void dismissSuggestion(String me, String other) {
        of(dismissed, me).add(other);
    }

    public synchronized List<String> mutualFriends(String a, String b) {
        List<String> result = new ArrayList<>();
        for (String friend : of(friends, a)) {
            if (of(friends, b).contains(friend)) result.add(friend);
        }
        return result;
    }

    /**
     * People with no relation to me yet and not dismissed: friends of my friends first (most
     * mutual friends first), then everyone else, newest first.
     */
    public synchronized List<User> suggestionsFor(final String me) {
        List<User> result = new ArrayList<>();
        for (User user : users.values()) {
            String id = user.id;
            if (id.equals(me) || areFriends(me, id) || of(requests, me).contains(id)
                    || of(requests, id).contains(me) || of(dismissed, me).contains(id)) continue;
            result.add(user);
        }
        final Map<String, Integer> mutual = new HashMap<>();
        for (User user : result) mutual.put(user.id, mutualFriends(me, user.id).size());
        Collections.sort(result, (a, b) -> {
            int byMutual = Integer.compare(mutual.get(b.id), mutual.get(a.id));
            return byMutual != 0 ? byMutual : Long.compare(b.createdAt, a.createdAt);
        });
        return result;
    }

    // ---- feed

    /** Keeps the latest event about friendId in owner's feed. */
    public synchronized void feed(String owner, String friendId, String event, long timestamp) {
        Map<String, FeedItem> items = feeds.get(owner);
        if (items == null) {
            items = new HashMap<>();
            feeds.put(owner, items);
        }
        FeedItem current = items.get(friendId);
        if (current == null || current.timestamp <= timestamp) items.put(friendId, new FeedItem(friendId, event, timestamp));
    }

    public synchronized void online(String me) {
        long now = now();
        for (String friend : of(friends, me)) feed(friend, me, "last_online", now);
    }

    public synchronized void saidHi(String from, String to) {
        feed(to, from, "last_said_hi", now());
    }

    public synchronized void together(String a, String b) {
        if (!areFriends(a, b)) return;
        long now = now();
        feed(a, b, "last_together", now);
        feed(b, a, "last_together", now);
    }

    /** The latest event for each current friend at or after since, newest first. */
    public synchronized List<FeedItem> feedOf(String owner, long since) {
        List<FeedItem> result = new ArrayList<>();
        Map<String, FeedItem> items = feeds.get(owner);
        if (items == null) return result;
        for (FeedItem item : items.values()) {
            if (item.timestamp >= since && areFriends(owner, item.userId)) result.add(item);
        }
        Collections.sort(result, (a, b) -> Long.compare(b.timestamp, a.timestamp));
        return result;
    }

    // ---- rooms

    /** The user's own room, made on first use. */
    public synchronized Room roomOf(String ownerId) {
        for (Room room : rooms.values()) {
            if (room.ownerId.equals(ownerId)) return room;
        }
        Room room = new Room(randomHex(12), ownerId, "session-" + randomHex(24));
        rooms.put(room.id, room);
        return room;
    }

    public synchronized Room room(String id) {
        return rooms.get(id);
    }
}
