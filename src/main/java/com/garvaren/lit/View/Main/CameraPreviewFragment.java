/*
 * Shows the local camera preview from the shared publisher and forwards touches to it. The
 * fragment is retained and stays registered with `EventBus` from `onCreate` to `onDestroy`, so
 * pause, resume and touch events reach it even when paused or without a view. Each resume creates
 * a room, resets every room's session, and then schedules three delayed tasks. At 200 ms it resets
 * `MainActivity`'s primary pager; at 2000 ms it loads online rooms. The camera is shown at 1500 ms
 * if the publisher has not started, or at once if it has.
 */
package com.garvaren.lit.View.Main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.PubnubManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Widget.VideoElementView;
import com.garvaren.lit.event.CameraPauseEvent;
import com.garvaren.lit.event.CameraResumeEvent;
import com.garvaren.lit.event.TouchEvent;
import com.opentok.android.Publisher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collection;

public class CameraPreviewFragment extends Fragment {

    private Publisher publisher;
    private LinearLayout container;
    private VideoElementView cameraView;

    public static CameraPreviewFragment newInstance() {
        return new CameraPreviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("CameraPreviewFragment", "onCreate");
        // Retained across configuration changes, so `publisher` and `cameraView` survive. The view
        // is still rebuilt, which is why `container` is reassigned in `onCreateView`.
        setRetainInstance(true);
        // Registering here rather than in `onResume` keeps camera and touch events coming while
        // the fragment is paused; `onDestroy` unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("CameraPreviewFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_camera_preview, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("CameraPreviewFragment", "onResume");

        RoomManager.getInstance().createRoom();
        // Reset UI
        resetSubscribers();

        // The cast and call sit in a try block. If the activity is gone or is not a `MainActivity`
        // by then, the exception is swallowed and the pager reset is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity)getActivity()).resetPrimaryViewPager();
                } catch (Exception e){}
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 2000 ms wait, so the load runs
                // only while it is still added to an activity.
                if(getActivity() != null && isAdded()) {
                    // Load online rooms
                    PubnubManager.getInstance().loadOnlineRooms("CameraPreview onResume");
                }
            }
        }, 2000);

        // Show self
        if(!PublisherManager.getInstance().isStarted()) {
            // A publisher that has not started yet gets a 1500 ms delay before the preview is
            // built; otherwise it is built immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && isAdded()) {
                        showCamera();
                    }
                }
            }, 1500);
        } else {
            showCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("CameraPreviewFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("CameraPreviewFragment", "onDestroy");
        // Matches the registration in `onCreate`; after this, no event reaches the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Display self
     */
    private void showCamera() {
        // Publisher
        publisher = PublisherManager.getInstance().initPublisher(getActivity());

        // `showCamera` runs on every resume and every resume event, so old previews are cleared
        // first to leave exactly one.
        container.removeAllViews();
        // A view can have only one parent, and the shared publisher's view may still sit in an
        // earlier layout. Adding it again without detaching would throw.
        if(publisher.getView().getParent() != null) {
            ((ViewGroup)publisher.getView().getParent()).removeView(publisher.getView());
        }

        // A new wrapper is built on each call around the same publisher, and touches are forwarded
        // to this latest one.
        cameraView = new VideoElementView(getActivity(), getActivity(), publisher, false);
        container.addView(cameraView);
        // Makes the container visible again after a pause event set it to `GONE`.
        container.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onCameraPauseEvent(CameraPauseEvent event) {
        // A pause event can arrive while the fragment has no view yet, in which case container is
        // null and there is no preview to take down.
        if (container == null) return;
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    @Subscribe
    public void onCameraResumeEvent(CameraResumeEvent event) {
        // Without an activity or a view there is nothing to show it in; onResume shows the camera
        // once the fragment is back.
        if (getActivity() != null && container != null) showCamera();
    }

    /**
     * Reset every room to default
     */
    private void resetSubscribers() {
        // Every known room is marked as not including the local user and has its session stopped
        // before the preview is rebuilt.
        Collection<RoomModel> rooms = RoomManager.getInstance().getRoomMap().values();
        for(RoomModel room : rooms) {
            room.setSelfIncluded(false);
            room.stopSession();
        }
    }

    @Subscribe
    public void onDispatchClickEvent(TouchEvent event) {
        // Touches with no pointers are ignored; the touch is forwarded only while the fragment is
        // added and visible, and once the camera is shown (up to 1500 ms after a resume).
        if (event.getPointerCount() != 0) {
            int x = event.getX();
            int y = event.getY();
            Logger.info("CameraPreviewFragment", "onDispatchClickEvent, X: " + x + ", Y: " +  y);
            if(isAdded() && isVisible() && cameraView != null) cameraView.onTouchAt(x, y);
        }
    }
}
