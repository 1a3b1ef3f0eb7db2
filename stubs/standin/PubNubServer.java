/*
 * Stand-in for PubNub's network: the parts of PubNub's REST protocol that the served SDK
 * com.pubnub:pubnub-gson:4.6.5 uses for PubnubManager and PubNubRoomManager. Publish, subscribe
 * long-poll with timetokens (presence events on "-pnpres" channels), heartbeat and leave,
 * here-now with state, where-now, set/get state, time, and channel groups. The groups
 * "user.{id}-friends-status" and "user.{id}-friends-signals" hold the "user.{friend}-status" and
 * "user.{friend}-signals" channels of the user's friends in the Store, besides channels added
 * through the channel-group API.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PubNubServer {

    private static final long POLL_MILLIS = 15000;
    private static final long KEEP_EVENTS_MILLIS = 10 * 60 * 1000;
    private static final int DEFAULT_PRESENCE_TIMEOUT = 300;
    private static final Pattern FRIEND_GROUP = Pattern.compile("^user\\.(.+)-friends-(status|signals)$");

    private static class Event {
        final long timetoken;
        final long createdAt = System.currentTimeMillis();
        final String channel;
        final JsonElement payload;
        final String issuer;

        Event(long timetoken, String channel, JsonElement payload, String issuer) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.payload = payload;
            this.issuer = issuer;
        }
    }

    private final Store store;
    private final Object lock = new Object();
    private final List<Event> events = new ArrayList<>();
    /** channel -> uuid -> when it was last seen (ms). */
    private final Map<String, Map<String, Long>> occupants = new LinkedHashMap<>();
    private final Map<String, Integer> presenceTimeouts = new HashMap<>();
    /** "channel uuid" -> state. */
    private final Map<String, JsonObject> states = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor();
    private long lastTimetoken;
    private boolean stopped;

    PubNubServer(Store store) {
        this.store = store;
        sweeper.scheduleWithFixedDelay(this::sweep, 2, 2, TimeUnit.SECONDS);
    }

    void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
        sweeper.shutdownNow();
    }

    void handle(StandInServer.Call call) throws IOException {
        List<String> s = call.segments;
        String uuid = call.query("uuid");
        // Keys in the path are never checked, so any publish or subscribe key is accepted here,
        // whereas PubNub's service answers a request with an unknown key with an error.
        if (s.size() == 5 && s.get(0).equals("v2") && s.get(1).equals("subscribe")) {
            subscribe(call, s.get(2), s.get(3), uuid);
        } else if (s.size() >= 6 && s.get(0).equals("publish")) {
            JsonElement message = s.size() > 6 ? parse(s.get(6)) : call.jsonBody();
            if (message == null) {
                call.json(400, array(0, "Invalid JSON", "0"));
                return;
            }
            // The message is stored whatever its size, while PubNub's service rejects a publish
            // whose message is larger than its size limit of 32 KiB.
            long timetoken = publish(s.get(4), message, uuid);
            call.json(200, array(1, "Sent", String.valueOf(timetoken)));
        } else if (s.size() == 2 && s.get(0).equals("time")) {
            JsonArray result = new JsonArray();
            synchronized (lock) {
                result.add(nextTimetoken());
            }
            call.json(200, result);
        } else if (s.size() >= 4 && s.get(0).equals("v2") && s.get(1).equals("presence")) {
            presence(call, s.subList(4, s.size()), uuid);
        } else if (s.size() >= 5 && s.get(0).equals("v1") && s.get(1).equals("channel-registration")) {
            channelGroups(call, s.subList(4, s.size()));
        } else {
            call.error(404, "not_found", "No such PubNub path.");
        }
    }

    // ---- subscribe

    private void subscribe(StandInServer.Call call, String subscribeKey, String channelPath, String uuid) throws IOException {
        List<String> channels = StandInServer.list(channelPath);
        List<String> channelGroups = StandInServer.list(call.query("channel-group"));
        long since;
        try {
            since = Long.parseLong(call.query("tt"));
        } catch (RuntimeException e) {
            since = 0;
        }
        JsonObject result = new JsonObject();
        JsonArray messages = new JsonArray();
        long timetoken;
        synchronized (lock) {
            if (call.query("heartbeat") != null) presenceTimeouts.put(uuid, call.queryInt("heartbeat", DEFAULT_PRESENCE_TIMEOUT));
            storeStates(parse(call.query("state")), uuid);
            for (String channel : presenceChannels(channels, channelGroups)) join(channel, uuid);
            if (since == 0) {
                timetoken = nextTimetoken();
            } else {
                // A long-poll that gets no new message returns after at most 15 seconds here,
                // while PubNub's service holds such a subscribe open for several minutes before it
                // answers with no messages.
                long deadline = System.currentTimeMillis() + POLL_MILLIS;
                while (true) {
                    collect(channels, channelGroups, since, subscribeKey, messages);
                    long left = deadline - System.currentTimeMillis();
                    if (messages.size() > 0 || stopped || left <= 0) break;
                    try {
                        lock.wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                for (String channel : presenceChannels(channels, channelGroups)) {
                    if (occupantsOf(channel).containsKey(uuid)) occupants.get(channel).put(uuid, System.currentTimeMillis());
                }
                timetoken = Math.max(since, lastTimetoken);
            }
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("t", String.valueOf(timetoken));
        metadata.addProperty("r", 1);
        result.add("t", metadata);
        result.add("m", messages);
        call.json(200, result);
    }

    /** Events after since on the subscribed channels, or on the channels of the subscribed groups. */
    private void collect(List<String> channels, List<String> channelGroups, long since, String subscribeKey, JsonArray into) {
        for (Event event : events) {
            if (event.timetoken <= since) continue;
            String match = null;
            if (channels.contains(event.channel)) {
                match = event.channel;
            } else {
                for (String group : channelGroups) {
                    if (group.endsWith("-pnpres")) {
                        String base = group.substring(0, group.length() - "-pnpres".length());
                        if (event.channel.endsWith("-pnpres")
                                && groupChannels(base).contains(event.channel.substring(0, event.channel.length() - "-pnpres".length()))) {
                            match = group;
                        }
                    } else if (groupChannels(group).contains(event.channel)) {
                        match = group;
                    }
                    if (match != null) break;
                }
            }
            if (match == null) continue;
            JsonObject publish = new JsonObject();
            publish.addProperty("t", String.valueOf(event.timetoken));
            publish.addProperty("r", 1);
            JsonObject message = new JsonObject();
            message.addProperty("a", "1");
            message.addProperty("f", 0);
            if (event.issuer != null) message.addProperty("i", event.issuer);
            message.add("p", publish);
            message.addProperty("k", subscribeKey);
            message.addProperty("c", event.channel);
            message.add("d", event.payload);
            message.addProperty("b", match);
            into.add(message);
        }
    }

    /** Channels a subscription is present on: its plain channels and the channels of its plain groups. */
    private Set<String> presenceChannels(List<String> channels, List<String> channelGroups) {
        Set<String> result = new LinkedHashSet<>();
        for (String channel : channels) {
            if (!channel.endsWith("-pnpres")) result.add(channel);
        }
        for (String group : channelGroups) {
            if (!group.endsWith("-pnpres")) result.addAll(groupChannels(group));
        }
        return result;
    }

    /** Publishes a message from issuer (a uuid, or "server") and wakes the waiting subscribers. */
    public long publish(String channel, JsonElement payload, String issuer) {
        synchronized (lock) {
            long timetoken = nextTimetoken();
            events.add(new Event(timetoken, channel, payload, issuer));
            long oldest = System.currentTimeMillis() - KEEP_EVENTS_MILLIS;
            for (Iterator<Event> it = events.iterator(); it.hasNext(); ) {
                if (it.next().createdAt < oldest) it.remove();
                else break;
            }
            lock.notifyAll();
            return timetoken;
        }
    }

    private long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    // ---- presence

    private void presence(StandInServer.Call call, List<String> s, String uuid) throws IOException {
        if (s.size() == 2 && s.get(0).equals("channel")) {
            hereNow(call, StandInServer.list(s.get(1)));
        } else if (s.size() == 3 && s.get(0).equals("channel") && s.get(2).equals("heartbeat")) {
            synchronized (lock) {
                if (call.query("heartbeat") != null) presenceTimeouts.put(uuid, call.queryInt("heartbeat", DEFAULT_PRESENCE_TIMEOUT));
                storeStates(parse(call.query("state")), uuid);
                for (String channel : presenceChannels(StandInServer.list(s.get(1)), StandInServer.list(call.query("channel-group")))) join(channel, uuid);
            }
            call.json(200, envelope());
        } else if (s.size() == 3 && s.get(0).equals("channel") && s.get(2).equals("leave")) {
            synchronized (lock) {
                for (String channel : presenceChannels(StandInServer.list(s.get(1)), StandInServer.list(call.query("channel-group")))) {
                    leave(channel, uuid, "leave");
                }
            }
            JsonObject result = envelope();
            result.addProperty("action", "leave");
            call.json(200, result);
        } else if (s.size() == 2 && s.get(0).equals("uuid")) {
            JsonArray channels = new JsonArray();
            synchronized (lock) {
                for (Map.Entry<String, Map<String, Long>> entry : occupants.entrySet()) {
                    if (entry.getValue().containsKey(s.get(1))) channels.add(entry.getKey());
                }
            }
            JsonObject payload = new JsonObject();
            payload.add("channels", channels);
            JsonObject result = envelope();
            result.add("payload", payload);
            call.json(200, result);
        } else if (s.size() == 4 && s.get(0).equals("channel") && s.get(2).equals("uuid")) {
            getState(call, StandInServer.list(s.get(1)), s.get(3));
        } else if (s.size() == 5 && s.get(0).equals("channel") && s.get(2).equals("uuid") && s.get(4).equals("data")) {
            JsonElement state = parse(call.query("state"));
            if (state == null || !state.isJsonObject()) {
                call.error(400, "invalid_state", "state must be a JSON object.");
                return;
            }
            synchronized (lock) {
                Set<String> channels = new LinkedHashSet<>(StandInServer.list(s.get(1)));
                channels.addAll(presenceChannels(new ArrayList<String>(), StandInServer.list(call.query("channel-group"))));
                for (String channel : channels) {
                    states.put(channel + " " + s.get(3), state.getAsJsonObject());
                    if (occupantsOf(channel).containsKey(s.get(3))) {
                        presenceEvent(channel, "state-change", s.get(3));
                    }
                }
            }
            JsonObject result = envelope();
            result.add("payload", state);
            call.json(200, result);
        } else {
            call.error(404, "not_found", "No such presence path.");
        }
    }

    /** One channel alone answers flat; several channels or any group answer per channel. */
    private void hereNow(StandInServer.Call call, List<String> pathChannels) throws IOException {
        List<String> channelGroups = StandInServer.list(call.query("channel-group"));
        boolean withState = "1".equals(call.query("state")) || "true".equals(call.query("state"));
        boolean withUuids = !"1".equals(call.query("disable_uuids")) && !"true".equals(call.query("disable_uuids"));
        JsonObject result = envelope();
        synchronized (lock) {
            if (pathChannels.size() > 1 || !channelGroups.isEmpty()) {
                Set<String> channels = new LinkedHashSet<>(pathChannels);
                for (String group : channelGroups) channels.addAll(groupChannels(group));
                JsonObject perChannel = new JsonObject();
                int total = 0;
                for (String channel : channels) {
                    Map<String, Long> present = occupantsOf(channel);
                    if (present.isEmpty()) continue;
                    JsonObject data = new JsonObject();
                    data.addProperty("occupancy", present.size());
                    if (withUuids) data.add("uuids", uuids(channel, withState));
                    perChannel.add(channel, data);
                    total += present.size();
                }
                JsonObject payload = new JsonObject();
                payload.add("channels", perChannel);
                payload.addProperty("total_channels", perChannel.size());
                payload.addProperty("total_occupancy", total);
                result.add("payload", payload);
            } else {
                String channel = pathChannels.isEmpty() ? "" : pathChannels.get(0);
                result.addProperty("occupancy", occupantsOf(channel).size());
                if (withUuids) result.add("uuids", uuids(channel, withState));
            }
        }
        call.json(200, result);
    }

    private JsonArray uuids(String channel, boolean withState) {
        JsonArray result = new JsonArray();
        for (String uuid : occupantsOf(channel).keySet()) {
            if (withState) {
                JsonObject occupant = new JsonObject();
                occupant.addProperty("uuid", uuid);
                JsonObject state = states.get(channel + " " + uuid);
                if (state != null) occupant.add("state", state);
                result.add(occupant);
            } else {
                result.add(uuid);
            }
        }
        return result;
    }

    private void getState(StandInServer.Call call, List<String> channels, String uuid) throws IOException {
        List<String> channelGroups = StandInServer.list(call.query("channel-group"));
        JsonObject result = envelope();
        synchronized (lock) {
            if (channels.size() == 1 && channelGroups.isEmpty()) {
                JsonObject state = states.get(channels.get(0) + " " + uuid);
                result.add("payload", state != null ? state : new JsonObject());
                result.addProperty("uuid", uuid);
                result.addProperty("channel", channels.get(0));
            } else {
                Set<String> all = new LinkedHashSet<>(channels);
                for (String group : channelGroups) all.addAll(groupChannels(group));
                JsonObject perChannel = new JsonObject();
                for (String channel : all) {
                    JsonObject state = states.get(channel + " " + uuid);
                    if (state != null) perChannel.add(channel, state);
                }
                JsonObject payload = new JsonObject();
                payload.add("channels", perChannel);
                result.add("payload", payload);
                result.addProperty("uuid", uuid);
            }
        }
        call.json(200, result);
    }

    /** state is {"channel": {...}} as the SDK sends it with subscribe and heartbeat. */
    private void storeStates(JsonElement state, String uuid) {
        if (state == null || !state.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonObject()) states.put(entry.getKey() + " " + uuid, entry.getValue().getAsJsonObject());
        }
    }

    private Map<String, Long> occupantsOf(String channel) {
        Map<String, Long> present = occupants.get(channel);
        return present != null ? present : Collections.<String, Long>emptyMap();
    }

    /** Marks uuid present; a new arrival is announced, and in a room it is with the others there. */
    private void join(String channel, String uuid) {
        if (uuid == null) return;
        Map<String, Long> present = occupants.get(channel);
        if (present == null) {
            present = new LinkedHashMap<>();
            occupants.put(channel, present);
        }
        boolean arriving = !present.containsKey(uuid);
        present.put(uuid, System.currentTimeMillis());
        if (arriving) {
            presenceEvent(channel, "join", uuid);
            // Calling Store.together when a uuid joins a channel whose name starts with "room."
            // happens only in this stub; a join on PubNub's service only adds a presence event and
            // changes nothing else.
            if (channel.startsWith("room.")) {
                for (String other : present.keySet()) {
                    if (!other.equals(uuid)) store.together(uuid, other);
                }
            }
        }
    }

    private void leave(String channel, String uuid, String action) {
        Map<String, Long> present = occupants.get(channel);
        if (present == null || present.remove(uuid) == null) return;
        states.remove(channel + " " + uuid);
        presenceEvent(channel, action, uuid);
        if (present.isEmpty()) occupants.remove(channel);
    }

    private void presenceEvent(String channel, String action, String uuid) {
        JsonObject payload = new JsonObject();
        payload.addProperty("action", action);
        payload.addProperty("uuid", uuid);
        payload.addProperty("timestamp", Store.now());
        payload.addProperty("occupancy", occupantsOf(channel).size());
        JsonObject state = states.get(channel + " " + uuid);
        if (state != null && state.size() > 0) payload.add("data", state);
        publish(channel + "-pnpres", payload, uuid);
    }

    /** Drops those not seen within their presence timeout, announcing a timeout. */
    private void sweep() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            for (String channel : new ArrayList<>(occupants.keySet())) {
                for (Map.Entry<String, Long> entry : new ArrayList<>(occupantsOf(channel).entrySet())) {
                    Integer timeout = presenceTimeouts.get(entry.getKey());
                    long limit = 1000L * (timeout != null ? timeout : DEFAULT_PRESENCE_TIMEOUT);
                    if (now - entry.getValue() > limit) leave(channel, entry.getKey(), "timeout");
                }
            }
        }
    }

    // ---- channel groups

    private Set<String> groupChannels(String group) {
        Set<String> result = new LinkedHashSet<>();
        Set<String> added = groups.get(group);
        if (added != null) result.addAll(added);
        Matcher matcher = FRIEND_GROUP.matcher(group);
        if (matcher.matches()) {
            for (Store.User friend : store.friendsOf(matcher.group(1))) {
                result.add("user." + friend.id + "-" + matcher.group(2));
            }
        }
        return result;
    }

    private void channelGroups(StandInServer.Call call, List<String> s) throws IOException {
        JsonObject result = envelope();
        result.addProperty("service", "channel-registry");
        result.addProperty("error", false);
        synchronized (lock) {
            if (s.size() == 1) {
                JsonArray names = new JsonArray();
                for (String group : groups.keySet()) names.add(group);
                JsonObject payload = new JsonObject();
                payload.add("groups", names);
                payload.addProperty("namespace", "");
                result.add("payload", payload);
            } else if (s.size() == 3 && s.get(2).equals("remove")) {
                groups.remove(s.get(1));
            } else if (s.size() == 2) {
                String group = s.get(1);
                if (call.query("add") != null || call.query("remove") != null) {
                    Set<String> channels = groups.get(group);
                    if (channels == null) {
                        channels = new LinkedHashSet<>();
                        groups.put(group, channels);
                    }
                    channels.addAll(StandInServer.list(call.query("add")));
                    channels.removeAll(StandInServer.list(call.query("remove")));
                } else {
                    JsonArray channels = new JsonArray();
                    for (String channel : groupChannels(group)) channels.add(channel);
                    JsonObject payload = new JsonObject();
                    payload.add("channels", channels);
                    payload.addProperty("group", group);
                    result.add("payload", payload);
                }
            } else {
                call.error(404, "not_found", "No such channel-group path.");
                return;
            }
        }
        call.json(200, result);
    }

    // ---- helpers

    private static JsonObject envelope() {
        JsonObject result = new JsonObject();
        result.addProperty("status", 200);
        result.addProperty("message", "OK");
        result.addProperty("service", "Presence");
        return result;
    }

    private static JsonArray array(int code, String text, String timetoken) {
        JsonArray result = new JsonArray();
        result.add(code);
        result.add(text);
        result.add(timetoken);
        return result;
    }

    private static JsonElement parse(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
