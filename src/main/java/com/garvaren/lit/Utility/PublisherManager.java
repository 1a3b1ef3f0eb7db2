/*
 * Process-wide holder of one OpenTok Publisher. initPublisher creates it and starts its preview
 * once, later calls return the same object, and destroyPublisher releases it so the next
 * initPublisher builds a new one. pausePreview and resumePreview stop and restart video through
 * renderer, capturer and view, and announce the change on the EventBus. audioState is only a
 * record for callers; setting it does not change what the publisher sends.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.Toast;

import com.garvaren.lit.event.PreviewPausedEvent;
import com.garvaren.lit.event.PreviewResumedEvent;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Publisher;

import org.greenrobot.eventbus.EventBus;

public class PublisherManager {

    private static PublisherManager instance = null;
    private Context context;

    public enum MuteState {
        MUTE, UNMUTE
    }

    private Publisher publisher;
    private MuteState audioState = MuteState.UNMUTE;

    private boolean started = false;

    private PublisherManager() {}

    public static synchronized PublisherManager getInstance() {
        if (instance == null) {
            instance = new PublisherManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void resetContext(Context context){
        this.context = context;
    }

    /**
     * With a null context and no publisher, nothing is created, but started still becomes true and
     * null is returned.
     */
    public Publisher initPublisher(Context context) {
        if (publisher == null && context != null) {
            publisher = new Publisher(context, "MyPublisher");
            publisher.setStyle(
                    BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL
            );
            publisher.setPublishVideo(true);
            publisher.setPublishAudio(true);
            audioState = MuteState.UNMUTE;
            // A preview failure shows a toast, and the publisher is still kept and returned.
            try {
                publisher.startPreview();
            } catch (Exception e) {
                Toast.makeText(context,"Camera Failure", Toast.LENGTH_LONG).show();
            }

            publisher.getView().setTag("publisher");
        }
        started = true;
        return publisher;
    }

    public void enablePublishing() {
        if (publisher != null) {
            publisher.setPublishVideo(true);
            publisher.setPublishAudio(true);
            audioState = MuteState.UNMUTE;
        }
    }

    public void resumePreview() {
        if (publisher != null) {
            publisher.getRenderer().onResume();
            publisher.getCapturer().onResume();
            ((GLSurfaceView) publisher.getView()).onResume();
            publisher.onResume();
            publisher.setPublishVideo(true);
            EventBus.getDefault().post(new PreviewResumedEvent());
        }
    }

    /**
     * Video publishing stops before capture pauses, the reverse of resumePreview, which restarts
     * capture before publishing video.
     */
    public void pausePreview() {
        if (publisher != null) {
            publisher.setPublishVideo(false);
            publisher.getRenderer().onPause();
            publisher.getCapturer().onPause();
            ((GLSurfaceView) publisher.getView()).onPause();
            publisher.onPause();
            EventBus.getDefault().post(new PreviewPausedEvent());
        }
    }

    /**
     * Clears started and the publisher even when none exists, so a following initPublisher starts
     * fresh.
     */
    public void destroyPublisher() {
        if (publisher != null) publisher.destroy();
        started = false;
        publisher = null;
    }

    public MuteState getAudioState() {
        return audioState;
    }

    /**
     * Only the stored state changes.
     */
    public void setAudioState(MuteState state) {
        audioState = state;
    }

    public boolean isStarted() {
        return started;
    }
}
