/*
 * Stand-in for OpenTok's com.opentok.android.PublisherKit (OpenTok is native and not served): a
 * publisher's audio and video switches, its view (a plain GLSurfaceView, nothing is drawn) and,
 * while a session publishes it, its stream.
 */
package com.opentok.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    private Session session;
    private Stream stream;

    PublisherKit(Context context) {
        view = new GLSurfaceView(context);
    }

    void attach(Session session, Stream stream) {
        this.session = session;
        this.stream = stream;
    }

    Stream getStream() {
        return stream;
    }

    boolean getPublishVideo() {
        return publishVideo;
    }

    boolean getPublishAudio() {
        return publishAudio;
    }

    /**
     * Ignored here, while OpenTok passes the style on to the publisher's renderer, for example to
     * scale the video.
     */
    public void setStyle(String key, String value) {}

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public void onPause() {}

    public void onResume() {}

    /**
     * A publisher still published is withdrawn from its session first.
     */
    public void destroy() {
        if (session != null) session.withdraw(this);
    }
}
