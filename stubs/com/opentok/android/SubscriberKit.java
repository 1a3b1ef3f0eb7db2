/*
 * Stand-in for OpenTok's com.opentok.android.SubscriberKit (OpenTok is native and not served): a
 * subscriber to one stream, with a plain GLSurfaceView as its view. No frames or stats exist here;
 * once subscribed, a stream that carries video reports its first frame to the video listener.
 */
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    public static class SubscriberVideoStats {}

    public static class SubscriberAudioStats {}

    private final Stream stream;
    private final View view;
    private VideoListener videoListener;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new GLSurfaceView(context);
    }

    void connect() {
        if (videoListener != null && stream.hasVideo()) {
            videoListener.onVideoDataReceived(this);
        }
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setStyle(String key, String value) {}

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Both stats listeners are ignored here, while OpenTok calls them with periodic video and
     * audio statistics.
     */
    public void setVideoStatsListener(VideoStatsListener listener) {}

    public void setAudioStatsListener(AudioStatsListener listener) {}
}
