/*
 * Wraps an OpenTok Subscriber so that its video and stats callbacks, all registered in the
 * constructor, reach a single StreamListener as the stream's current hasVideo and hasAudio values.
 * Every forwarded event reports that state. Disabling video also reports onVideoToggled(true) when
 * the reason is "quality", and enabling video always reports onVideoToggled(false). The class also
 * carries a user name, which VideoSession sets when the stream arrives, and a ready flag for its
 * owner.
 */
package com.garvaren.lit.Model.session;

import android.content.Context;

import com.garvaren.lit.Utility.Logger;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class StreamSubscriber extends Subscriber {

    private String userName;

    /**
     * onStreamStateChanged carries the flags read from the stream when the event fires;
     * onVideoToggled tells whether video was paused for quality (true) or came back (false).
     */
    public interface StreamListener {
        void onStreamStateChanged(boolean videoEnabled, boolean audioEnabled);

        void onVideoToggled(boolean isPauseVideoForQuality);
    }

    /**
     * Every forwarded event is skipped while this is null, so events before setStreamListener are
     * lost.
     */
    private StreamListener streamListener;
    /**
     * Starts false; markReady sets it and nothing in this class clears it, so it only moves one
     * way.
     */
    private boolean ready = false;

    public StreamSubscriber(Context context, Stream stream) {
        super(context, stream);

        setVideoListener(new SubscriberKit.VideoListener() {
            @Override
            public void onVideoDataReceived(SubscriberKit subscriberKit) {
                Logger.info("MySubscriber", "First frame received");
                if(streamListener != null)
                    streamListener.onStreamStateChanged(
                            subscriberKit.getStream().hasVideo(),
                            subscriberKit.getStream().hasAudio()
                    );
            }

            @Override
            public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
                if(streamListener != null) {
                    streamListener.onStreamStateChanged(
                            subscriberKit.getStream().hasVideo(),
                            subscriberKit.getStream().hasAudio()
                    );
                    // Only the "quality" reason raises the quality pause; any other reason sends
                    // just the state update. equals is called on the reason, so a null reason
                    // would throw.
                    if (s.equals("quality")) {
                        streamListener.onVideoToggled(true);
                    }
                }
            }

            @Override
            public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
                if(streamListener != null) {
                    streamListener.onStreamStateChanged(
                            subscriberKit.getStream().hasVideo(),
                            subscriberKit.getStream().hasAudio()
                    );
                    streamListener.onVideoToggled(false);
                }
            }

            // Disable warnings and their lifting are received but not passed on.
            @Override
            public void onVideoDisableWarning(SubscriberKit subscriberKit) {}

            @Override
            public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {}
        });

        // Stats reports arrive repeatedly while subscribed, so the listener gets the same state
        // again and again and must cope with duplicate calls.
        setVideoStatsListener(new SubscriberKit.VideoStatsListener() {
            @Override
            public void onVideoStats(SubscriberKit subscriberKit, SubscriberVideoStats subscriberVideoStats) {
                if(streamListener != null)
                    streamListener.onStreamStateChanged(
                            subscriberKit.getStream().hasVideo(),
                            subscriberKit.getStream().hasAudio()
                    );
            }
        });

        setAudioStatsListener(new SubscriberKit.AudioStatsListener() {
            @Override
            public void onAudioStats(SubscriberKit subscriberKit, SubscriberAudioStats subscriberAudioStats) {
                if(streamListener != null)
                    streamListener.onStreamStateChanged(
                            subscriberKit.getStream().hasVideo(),
                            subscriberKit.getStream().hasAudio()
                    );
            }
        });
    }

    public void setStreamListener(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
    }
}
