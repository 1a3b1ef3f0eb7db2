/*
 * Shows a room's video grid shrunk into a floating bubble of 80 by 128 dp. The constructor only
 * sizes the bubble and inflates its container. setRoomModel registers the bubble as the room's
 * second listener and rebuilds the grid, after which join and leave callbacks add or remove tiles
 * on the UI thread. Tapping the bubble unregisters it and sends a broadcast.
 */
package com.garvaren.lit.Widget;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.session.StreamSubscriber;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.PublisherManager;

import java.util.Map;

public class StreamingBubbleView extends com.txusballesteros.bubbles.BubbleLayout implements RoomModel.RoomListener {

    private Activity activity;
    private RelativeLayout container;
    private VideoGridView roomView;

    private RoomModel roomModel;

    private int bubbleHeight;
    private int bubbleWidth;

    /**
     * Stores the room without registering a listener or building the grid; setRoomModel must be
     * called for either to happen.
     */
    public StreamingBubbleView(Activity activity, RoomModel roomModel) {
        super(activity);
        this.activity = activity;
        this.roomModel = roomModel;
        initViews();
    }

    private void initViews() {
        // The dp sizes are converted to pixels with the screen density, e.g. 80 dp at density 2.0
        // gives 160 px.
        bubbleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics());
        bubbleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        container = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.bubble_streaming, null);
    }

    public void setRoomModel(RoomModel roomModel) {
        this.roomModel = roomModel;
        this.roomModel.setSecondListener(this);
        refreshRoomView();
    }

    /**
     * Rebuilds the grid from scratch. A user gets a live tile when the session already has a
     * subscriber under the same key, and a placeholder tile built from the user model otherwise.
     */
    private void refreshRoomView() {
        container.removeAllViews();
        roomView = new VideoGridView(activity, true);
        roomView.setPublisher(PublisherManager.getInstance().initPublisher(activity));
        for (Map.Entry<String, UserModel> entry : roomModel.getUsers().entrySet()) {
            if (roomModel.getSession().getSubscribers().containsKey(entry.getKey())) {
                roomView.addSubscriber(roomModel.getSession().getSubscribers().get(entry.getKey()));
            } else {
                roomView.addUserSubscriber(entry.getValue());
            }
        }
        roomView.setLayoutParams(new FrameLayout.LayoutParams(bubbleWidth, bubbleHeight));
        container.addView(roomView);
        // The container is added on the first refresh only; it stays attached for later ones.
        if (container.getParent() == null) {
            addView(container);
        }
        setLayoutParams(new FrameLayout.LayoutParams(bubbleWidth, bubbleHeight));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering first stops the room from calling back into a bubble that is being
                // left.
                roomModel.setSecondListener(null);
                Intent intent = new Intent();
                intent.setAction("com.garvaren.lit.stream");
                activity.sendBroadcast(intent);
            }
        });
    }

    public RoomModel getRoomModel() {
        return roomModel;
    }

    public com.txusballesteros.bubbles.BubbleLayout getView() {
        return this;
    }

    /**
     * Mute, stranger, timeout, empty-room and publishing events are ignored by the bubble.
     */
    @Override
    public void onStatusChanged(PublisherManager.MuteState state) {

    }

    @Override
    public void onNonFriendsPresent() {

    }

    @Override
    public void onStrangerJoined() {

    }

    @Override
    public void onJoinTimeout() {

    }

    @Override
    public void onUserLeft(final String userId) {
        // runOnUiThread moves the grid change onto the main thread, where Android requires view
        // changes to happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roomView.removeSubscriber(userId);
            }
        });
    }

    @Override
    public void onUserJoined(final String userId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prefers the live subscriber, falls back to a placeholder from the cached user,
                // and adds nothing when neither is found.
                UserModel user = DataHandler.getInstance().getUser(userId);
                StreamSubscriber streamSubscriber = roomModel.getSession().getSubscriber(userId);
                if (streamSubscriber != null) {
                    roomView.addSubscriber(streamSubscriber);
                } else if (user != null) {
                    roomView.addUserSubscriber(user);
                }
            }
        });
    }

    @Override
    public void onRoomEmpty() {

    }

    @Override
    public void onPublishingChanged(boolean publishing) {

    }
}
