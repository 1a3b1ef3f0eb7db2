/*
 * Stand-in for the app's own backend (Api/ApiService.java and the paths other classes call
 * directly: /version, /1/user/{id}/avatar.jpg, the QR short code /{code} and DomainFetcher's
 * "/?lang="), answering from the shared Store. The user is the sub of the bearer token. Friend
 * events are published to the users' PubNub channels the app listens on.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Backend {

    private final Store store;
    private final PubNubServer pubnub;

    /** Clients whose version name is lower than this are asked to upgrade (426). */
    private final String minimumVersion = System.getProperty("lit.minVersion", "1.0.0");

    Backend(Store store, PubNubServer pubnub) {
        this.store = store;
        this.pubnub = pubnub;
    }

    void handle(StandInServer.Call call) throws IOException {
        List<String> s = call.segments;
        if (call.matches("GET", "version")) {
            version(call);
            return;
        }
        if (s.isEmpty() && call.method.equals("GET")) {
            domain(call);
            return;
        }
        if (call.matches("GET", "1", "user", "*", "avatar.jpg")) {
            Store.User user = store.user(s.get(2));
            if (user == null || user.picture == null) {
                call.error(404, "not_found", "No picture.");
            } else {
                call.header("Content-Type", "image/jpeg");
                call.bytes(200, user.picture);
            }
            return;
        }

        Store.User me = store.userByIdToken(call.bearer());
        if (me == null) {
            call.error(401, "unauthorized", "Missing or invalid token.");
            return;
        }

        if (call.matches("GET", "1", "me")) {
            call.json(200, user(me));
        } else if (call.matches("HEAD", "1", "me")) {
            store.online(me.id);
            call.empty(200);
        } else if (call.matches("PATCH", "1", "me")) {
            JsonObject data = call.jsonObjectBody();
            synchronized (store) {
                if (data.has("nickname")) {
                    me.nickname = data.get("nickname").getAsString();
                    me.userMetadata.put("nickname", me.nickname);
                }
            }
            call.empty(204);
        } else if (call.matches("GET", "1", "me", "friends")) {
            call.json(200, users(store.friendsOf(me.id)));
        } else if (call.matches("PATCH", "1", "me", "friends")) {
            JsonObject data = call.jsonObjectBody();
            if (data.has("muted") && data.get("muted").isJsonArray()) {
                List<String> muted = new ArrayList<>();
                for (JsonElement id : data.getAsJsonArray("muted")) muted.add(id.getAsString());
                synchronized (store) {
                    me.userMetadata.put("muted", muted);
                }
            }
            call.empty(204);
        } else if (call.matches("GET", "1", "me", "friends", "pendings")) {
            call.json(200, users(store.pendingsOf(me.id)));
        } else if (call.matches("GET", "1", "me", "friends", "requests")) {
            call.json(200, users(store.requestsOf(me.id)));
        } else if (call.matches("GET", "1", "me", "friends", "feed")) {
            long since = 0;
            try {
                since = Long.parseLong(call.query("since"));
            } catch (RuntimeException ignored) {
            }
            JsonArray result = new JsonArray();
            for (Store.FeedItem item : store.feedOf(me.id, since)) {
                JsonObject feed = new JsonObject();
                feed.addProperty("event", item.event);
                feed.addProperty("id", item.userId);
                feed.addProperty("timestamp", item.timestamp);
                result.add(feed);
            }
            call.json(200, result);
        } else if (call.matches("GET", "1", "me", "suggestions", "friends")) {
            page(call, "/1/me/suggestions/friends", store.suggestionsFor(me.id), 10);
        } else if (call.matches("DELETE", "1", "me", "suggestions", "*")) {
            store.dismissSuggestion(me.id, s.get(3));
            call.empty(204);
        } else if (call.matches("GET", "1", "*", "relation", "*")) {
            relation(call, s.get(1), s.get(3));
        } else if (call.matches("POST", "1", "tools", "contacts-check")) {
            contactsCheck(call);
        } else if (call.matches("GET", "1", "user", "*")) {
            Store.User user = store.user(s.get(2));
            if (user == null) call.error(404, "not_found", "No such user.");
            else call.json(200, user(user));
        } else if (call.matches("GET", "1", "search")) {
            search(call, me);
        } else if (call.matches("POST", "1", "user", "*", "friends")) {
            addFriend(call, me, s.get(2));
        } else if (call.matches("DELETE", "1", "user", "*", "friends")) {
            deleteFriend(call, me, s.get(2));
        } else if (call.matches("POST", "1", "user", "*", "message", "hi")) {
            Store.User other = store.user(s.get(2));
            if (other == null) {
                call.error(404, "not_found", "No such user.");
                return;
            }
            store.saidHi(me.id, other.id);
            notify(other.id, "user_said_hi", me);
            call.empty(204);
        } else if (call.matches("POST", "1", "room")) {
            Store.Room room = store.roomOf(me.id);
            call.header("Location", call.base() + "/1/room/" + room.id);
            call.empty(201);
        } else if (call.matches("GET", "1", "room", "*")) {
            room(call, me, s.get(2));
        } else if (call.matches("POST", "1", "me", "picture")) {
            picture(call, me);
        } else if (call.matches("GET", "*")) {
            Store.User user = store.userByShortcode(s.get(0));
            if (user == null) call.error(404, "not_found", "No user has this code.");
            else call.json(200, user(user));
        } else {
            call.error(404, "not_found", "No such path.");
        }
    }

    /** 200 for a current app, 426 for one older than lit.minVersion, 400 without a User-Agent. */
    private void version(StandInServer.Call call) throws IOException {
        String agent = call.header("User-Agent");
        if (agent == null || !agent.startsWith("lit/")) {
            call.error(400, "bad_request", "Unknown client.");
            return;
        }
        String name = agent.substring("lit/".length()).split(" ")[0];
        JsonObject result = new JsonObject();
        result.addProperty("minimum", minimumVersion);
        result.addProperty("client", name);
        call.json(compareVersions(name, minimumVersion) < 0 ? 426 : 200, result);
    }

    /** Compares dotted numbers; a name that is not one (e.g. "null") is not held back. */
    static int compareVersions(String a, String b) {
        if (!a.matches("[0-9]+(\\.[0-9]+)*")) return 0;
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** DomainFetcher's host: the domain that serves the app in the asked language ("en" or "zh"). */
    private void domain(StandInServer.Call call) throws IOException {
        String lang = call.query("lang");
        if (!"en".equals(lang) && !"zh".equals(lang)) {
            call.error(400, "bad_request", "lang must be en or zh.");
            return;
        }
        call.text(200, call.header("Host"));
    }

    private void relation(StandInServer.Call call, String myId, String userId) throws IOException {
        if (store.user(myId) == null || store.user(userId) == null) {
            call.error(404, "not_found", "No such user.");
            return;
        }
        JsonArray result = new JsonArray();
        if (store.areFriends(myId, userId)) result.add(relationItem("DIRECT_LIT", userId));
        for (String mutual : store.mutualFriends(myId, userId)) result.add(relationItem("MUTUAL_LIT", mutual));
        call.json(200, result);
    }

    private static JsonObject relationItem(String type, String data) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("data", data);
        return item;
    }

    /** One answer per contact, in order: {"id": ...} for a user with that phone or email, else {}. */
    private void contactsCheck(StandInServer.Call call) throws IOException {
        JsonElement body = call.jsonBody();
        if (body == null || !body.isJsonArray()) {
            call.error(400, "bad_request", "Expected a JSON array of contacts.");
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement contact : body.getAsJsonArray()) {
            Store.User match = null;
            if (contact.isJsonObject()) {
                JsonObject data = contact.getAsJsonObject();
                if (data.has("phoneNumbers")) {
                    for (JsonElement phone : data.getAsJsonArray("phoneNumbers")) {
                        if (match == null) match = store.userByPhoneDigits(Store.digits(phone.getAsString()));
                    }
                }
                if (data.has("emails")) {
                    for (JsonElement email : data.getAsJsonArray("emails")) {
                        if (match == null) match = store.userByEmail(email.getAsString());
                    }
                }
            }
            JsonObject item = new JsonObject();
            if (match != null) item.addProperty("id", match.id);
            result.add(item);
        }
        call.json(200, result);
    }

    /**
     * q matches username or nickname, ignoring case: as a prefix, or anywhere when it ends with
     * "~". source=self.friends searches my friends only; other searches leave me out.
     */
    private void search(StandInServer.Call call, Store.User me) throws IOException {
        String q = call.query("q") == null ? "" : call.query("q").trim();
        boolean fuzzy = q.endsWith("~");
        String needle = (fuzzy ? q.substring(0, q.length() - 1) : q).toLowerCase();
        boolean friendsOnly = "self.friends".equals(call.query("source"));
        List<Store.User> found = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Store.User user : friendsOnly ? store.friendsOf(me.id) : store.users()) {
                if (user.id.equals(me.id)) continue;
                if (matches(user.username, needle, fuzzy) || matches(user.nickname, needle, fuzzy)) found.add(user);
            }
        }
        page(call, "/1/search?q=" + StandInServer.encode(q) + (friendsOnly ? "&source=self.friends" : ""), found, 20);
    }

    private static boolean matches(String value, String needle, boolean fuzzy) {
        if (value == null) return false;
        String lower = value.toLowerCase();
        return fuzzy ? lower.contains(needle) : lower.startsWith(needle);
    }

    /**
     * Answers one page (page from 1, limit per page) with a Link header holding the first, prev,
     * next and last pages that exist, as LinkHeaderParser reads it.
     */
    private void page(StandInServer.Call call, String path, List<Store.User> all, int defaultLimit) throws IOException {
        int limit = Math.max(1, call.queryInt("limit", defaultLimit));
        int page = Math.max(1, call.queryInt("page", 1));
        int last = Math.max(1, (all.size() + limit - 1) / limit);
        String base = call.base() + path + (path.contains("?") ? "&" : "?");
        List<String> links = new ArrayList<>();
        links.add(link(base, 1, limit, "first"));
        if (page > 1) links.add(link(base, Math.min(page - 1, last), limit, "prev"));
        if (page < last) links.add(link(base, page + 1, limit, "next"));
        links.add(link(base, last, limit, "last"));
        call.header("Link", String.join(", ", links));
        int from = Math.min(all.size(), (page - 1) * limit);
        call.json(200, users(all.subList(from, Math.min(all.size(), from + limit))));
    }

    private static String link(String base, int page, int limit, String rel) {
        return "<" + base + "page=" + page + "&limit=" + limit + ">; rel=\"" + rel + "\"";
    }

    private void addFriend(StandInServer.Call call, Store.User me, String otherId) throws IOException {
        if (store.user(otherId) == null || otherId.equals(me.id)) {
            call.error(404, "not_found", "No such user.");
            return;
        }
        String result = store.addFriend(me.id, otherId);
        if (result.equals("accepted")) {
            notify(otherId, "friend_request_accepted", me);
        } else if (result.equals("requested")) {
            notify(otherId, "friend_request_pending", me);
        }
        call.empty(result.equals("requested") ? 201 : 204);
    }

    private void deleteFriend(StandInServer.Call call, Store.User me, String otherId) throws IOException {
        if (store.user(otherId) == null) {
            call.error(404, "not_found", "No such user.");
            return;
        }
        if (store.deleteFriend(me.id, otherId).equals("unfriended")) notify(otherId, "friend_unfriend", me);
        call.empty(204);
    }

    /** Publishes {"type", "user_id", "nickname"} on the receiver's channel "user.{id}-{type}". */
    private void notify(String receiverId, String type, Store.User sender) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("user_id", sender.id);
        message.addProperty("nickname", sender.nickname);
        pubnub.publish("user." + receiverId + "-" + type, message, "server");
    }

    /** The room's OpenTok session and a token for me whose sub names me. */
    private void room(StandInServer.Call call, Store.User me, String roomId) throws IOException {
        Store.Room room = store.room(roomId);
        if (room == null) {
            call.error(404, "not_found", "No such room.");
            return;
        }
        long now = Store.now();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", me.id);
        claims.addProperty("session", room.sessionId);
        claims.addProperty("room", room.id);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + Store.TOKEN_LIFETIME);
        JsonObject opentok = new JsonObject();
        opentok.addProperty("session", room.sessionId);
        opentok.addProperty("token", StandInServer.jwt(claims));
        JsonObject result = new JsonObject();
        result.addProperty("id", room.id);
        result.addProperty("owner", room.ownerId);
        result.add("opentok", opentok);
        call.json(200, result);
    }

    /** Keeps the multipart part named "picture" as my avatar. */
    private void picture(StandInServer.Call call, Store.User me) throws IOException {
        byte[] picture = multipartPart(call.header("Content-Type"), call.body, "picture");
        if (picture == null || picture.length == 0) {
            call.error(400, "bad_request", "Expected a multipart part named picture.");
            return;
        }
        synchronized (store) {
            me.picture = picture;
        }
        call.header("Location", call.base() + "/1/user/" + me.id + "/avatar.jpg");
        call.empty(201);
    }

    static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII), headersStart);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static JsonObject user(Store.User user) {
        JsonObject result = new JsonObject();
        result.addProperty("id", user.id);
        result.addProperty("username", user.username);
        result.addProperty("nickname", user.nickname);
        return result;
    }

    private static JsonArray users(List<Store.User> users) {
        JsonArray result = new JsonArray();
        for (Store.User user : users) result.add(user(user));
        return result;
    }
}
