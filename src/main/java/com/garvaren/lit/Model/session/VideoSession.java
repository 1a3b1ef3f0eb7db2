/*
 * Extends an OpenTok Session to track remote participants. Each stream that arrives gets a
 * StreamSubscriber, which is subscribed and indexed three ways: under the user id taken from the
 * JWT subject in its connection data, under the Stream itself, and under the connection id. The
 * ActionListener hears onConfirm and onCancel when the session connects and disconnects, and
 * onConfirmWith and onCancelWith with the user id as streams arrive and drop. The callback is used
 * without a null check, so setCallback must come before connectSession; the RoomTracker is
 * optional and is only told about received streams.
 */
package com.garvaren.lit.Model.session;

import android.content.Context;

import com.garvaren.lit.Model.RoomTracker;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.JwtDecoder;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.TimeUtils;
import com.garvaren.lit.listener.ActionListener;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.HashMap;
import java.util.Set;

public class VideoSession extends Session {

    private String sessionId;
    private String apiKey;
    private Context context;
    private String userId;

    // Subscribers indexed by user id, by stream and by connection id
    private HashMap<String, StreamSubscriber> subscribersByName = new HashMap<>();
    private HashMap<Stream, StreamSubscriber> subscribersByStream = new HashMap<>();
    private HashMap<String, StreamSubscriber> subscribersByConnectionId = new HashMap<>();

    private ActionListener callback;
    private RoomTracker tracker;

    public VideoSession(Context context, String apiKey, String sessionId, String authId) {
        super(context, apiKey, sessionId);
        Logger.info("MySession", "MySession:                   " + sessionId);
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.userId = authId;
    }

    /**
     * Returns the inherited set itself, not a copy.
     */
    public Set<PublisherKit> getPublishers() {
        return activePublishers;
    }

    public Set<Stream> getStreams() {
        return activeStreams;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void connectSession(RoomTracker tracker) {
        Logger.info("MySession", "connect:                     " + sessionId);
        // The tracker is stored after connect() is called, so a stream received before this line
        // returns finds tracker null and skips tracking.
        this.connect(userId);
        this.tracker = tracker;
    }

    /**
     * Returns the live by-user map; clearSubscribers swaps in new maps, so a map fetched earlier
     * keeps its old entries.
     */
    public HashMap<String, StreamSubscriber> getSubscribers() {
        return subscribersByName;
    }

    /**
     * An unknown id gives null.
     */
    public StreamSubscriber getSubscriber(String userId) {
        return subscribersByName.containsKey(userId) ? subscribersByName.get(userId) : null;
    }

    @Override
    protected void onConnected() {
        Logger.info("MySession", "onConnected:                 " + sessionId);
        super.onConnected();
        callback.onConfirm();
    }

    @Override
    protected void onDisconnected() {
        Logger.info("MySession", "onDisconnected:              " + sessionId);
        super.onDisconnected();
        callback.onCancel();
    }

    @Override
    protected void onConnectionCreated(Connection connection) {
        super.onConnectionCreated(connection);
        Logger.info("MySession", "onConnectionCreated:         " + sessionId);
        try {
            // The other side's connection data is read as a JWT whose subject is their user id. If
            // that user is known locally, their "last_together" entry is set to the current time
            // in seconds. Any failure is caught and ignored, so a bad token only skips this
            // update.
            String theirUserId = JwtDecoder.getSubject(connection.getData());
            UserModel user = DataHandler.getInstance().getUser(theirUserId);
            if (user != null) {
                user.setActivityFeed("last_together", TimeUtils.nowSeconds());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onConnectionDestroyed(Connection connection) {
        super.onConnectionDestroyed(connection);
        Logger.info("MySession", "onConnectionDestroyed:       " + sessionId);
    }


    @Override
    protected void onStreamReceived(Stream stream) {
        Logger.info("MySession", "onStreamReceived:            " + sessionId);
        try {
            // Subscription happens before the user id is decoded; any exception in these steps is
            // caught, and the steps after it are skipped.
            StreamSubscriber subscriber = new StreamSubscriber(context, stream);
            subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

            this.subscribe(subscriber);

            String streamUserId = JwtDecoder.getSubject(stream.getConnection().getData());

            subscriber.setUserName(streamUserId);

            // A second stream from the same user id replaces the first in the by-user map, while
            // the Stream and connection-id maps keep both.
            subscribersByName.put(streamUserId, subscriber);
            subscribersByStream.put(stream, subscriber);
            subscribersByConnectionId.put(stream.getConnection().getConnectionId(), subscriber);
            callback.onConfirmWith(streamUserId);

            if (tracker != null) tracker.trackStreamReceived();
        } catch (Exception e) {}
    }

    @Override
    protected void onStreamDropped(Stream stream) {
        Logger.info("MySession", "onStreamDropped:             " + sessionId);
        // Cleanup current call
        StreamSubscriber subscriber = subscribersByStream.get(stream);
        if(subscriber != null) {
            try {
                String streamUserId = JwtDecoder.getSubject(stream.getConnection().getData());
                subscribersByName.remove(streamUserId);
                subscribersByStream.remove(stream);
                subscribersByConnectionId.remove(stream.getConnection().getConnectionId());
                callback.onCancelWith(streamUserId);
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onSignalReceived(String type, String data, Connection connection) {
        // Signals are logged and otherwise ignored.
        Logger.info("MySession", "onSignalReceived:            " + sessionId);
    }

    @Override
    protected void onError(OpentokError error) {
        // Errors reach the base class and the log only; the callback is not told.
        super.onError(error);
        Logger.info("MySession", "onError:                     " + sessionId);
        Logger.info("MySession", "onError:                     " + error.getMessage());
    }

    /**
     * Replaces all three maps with empty ones; nothing is unsubscribed and the callback is not
     * told.
     */
    public void clearSubscribers() {
        subscribersByName = new HashMap<>();
        subscribersByStream = new HashMap<>();
        subscribersByConnectionId = new HashMap<>();
    }
}
