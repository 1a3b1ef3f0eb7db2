/*
 * Shows one video chat room as a grid of participant tiles and reacts to room, touch and presence
 * events. onCreate looks up the RoomModel by the "room_id" argument and registers with the
 * EventBus. onCreateView makes that room current and sets this fragment as the room's second
 * listener, and each onResume rebuilds the grid from the room's users and the session's
 * subscribers. Touches arrive as posted TouchEvents, not as view callbacks, and are hit-tested
 * against the leave button. Leaving is requested by posting RoomOnlyEvent or RoomChangeEvent,
 * while onDestroy leaves the room in RoomManager and PubnubManager and posts RoomDestroyedEvent.
 */
package com.garvaren.lit.View.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.session.StreamSubscriber;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PubnubManager;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.SnackbarHelper;
import com.garvaren.lit.Widget.VideoGridView;
import com.garvaren.lit.dialog.StrangerDangerDialog;
import com.garvaren.lit.event.CameraPauseEvent;
import com.garvaren.lit.event.CameraResumeEvent;
import com.garvaren.lit.event.RoomDestroyedEvent;
import com.garvaren.lit.event.RoomChangeEvent;
import com.garvaren.lit.event.RoomOnlyEvent;
import com.garvaren.lit.event.TouchEvent;
import com.garvaren.lit.event.UserStateEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RoomFragment extends Fragment
        implements RoomModel.RoomListener,
        StrangerDangerDialog.Listener {

    /**
     * Null when RoomManager has no room for the id. connectPubnub, connectOpentok, onPositive and
     * populateParticipants each check for that case.
     */
    private RoomModel room;
    private RelativeLayout videoContainer;
    private ImageView leaveButton;
    /**
     * Null until the first resume builds it, and replaced by a new grid on every resume, which is
     * why most handlers check it first.
     */
    private VideoGridView participantView;
    /**
     * Created on first need and then reused, so later non-friend notices show the same dialog
     * object.
     */
    private StrangerDangerDialog dialog;
    private RelativeLayout lockedLayout, offlineLayout;


    /**
     * The id travels in the arguments bundle under "room_id", and onCreate reads it back with that
     * same key.
     */
    public static RoomFragment newInstance(String roomId) {
        RoomFragment fragment = new RoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("RoomFragment", "onCreate: " + RoomManager.getInstance().getRoom(getArguments().getString("room_id")));
        // A retained instance keeps room, dialog and participantView across configuration changes,
        // so onCreate and the EventBus registration run only once for this object.
        setRetainInstance(true);
        // The registration lasts until onDestroy, so events are delivered even while the fragment
        // is paused. Handlers check isAdded and isVisible where that matters.
        EventBus.getDefault().register(this);
        room = RoomManager.getInstance().getRoom(getArguments().getString("room_id"));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("RoomFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_room, container, false);
        // set up the views
        lockedLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoomLocked);
        lockedLayout.setVisibility(View.GONE);
        videoContainer = (RelativeLayout) view.findViewById(R.id.VideoContainer);
        leaveButton = (ImageView) view.findViewById(R.id.btnLeaveChat);

        // hide the room locked state
        lockedLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoomLocked);
        lockedLayout.setVisibility(View.GONE);

        //offline layout
        offlineLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoomOffline);
        offlineLayout.setVisibility(View.GONE);

        // The current room is cleared before attaching, so connectPubnub below starts from no current
        // room.
        RoomManager.getInstance().setCurrentRoom(null);
        // set up the connections
        connectPubnub();
        // Each connect step handles a null room on its own, by showing an error toast and forcing
        // a leave.
        connectOpentok();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("RoomFragment", "onResume");
        // Rebuilding on each resume makes the grid match the room's state at that moment.
        refreshRoom();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The room is left through RoomManager first, then through PubnubManager, and only after
        // that is RoomManager asked to drop it if nothing else uses it. RoomDestroyedEvent is
        // posted before this fragment unregisters.
        RoomManager.getInstance().leaveRoom(room, getActivity());
        PubnubManager.getInstance().leaveRoom(room);
        RoomManager.getInstance().removeIfUnused(room);
        EventBus.getDefault().post(new RoomDestroyedEvent());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("RoomFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onDispatchClickEvent(final TouchEvent event) {
        // A touch with no pointers has no position to test, so it is ignored.
        if (event.getPointerCount() == 0) {
            return;
        }
        int x = event.getX();
        int y = event.getY();

        Logger.info("RoomFragment", "onDispatchClickEvent, X: " + x + ", Y: " + y);
        // Touches are posted for the whole window, so while this fragment is detached or hidden
        // they are dropped.
        if (!(isAdded() && isVisible())) {
            return;
        }
        int[] coords = new int[2];
        // coords receives the button's left and top in window pixels. For example, a 48x48 button
        // at (1000, 40) catches x from 1000 to 1048 and y from 40 to 88, with the edges included.
        leaveButton.getLocationInWindow(coords);

        if (coords[0] <= x && x <= coords[0] + leaveButton.getWidth() &&
                coords[1] <= y && y <= coords[1] + leaveButton.getHeight()) {
            leaveRoom();
        } else if (participantView != null) {
            // Any other point goes to the grid, which does not exist before the first resume.
            participantView.onTouchAt(x, y);
        }
    }

    @Subscribe
    public void onFriendListUpdate(final UserStateEvent event) {
        if (event == null || event.getUser() == null || getActivity() == null) {
            return;
        }
        // EventBus delivers on the posting thread, so the grid change is moved onto the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (participantView != null) {
                    participantView.stopSubscriber(event);
                }
            }
        });
    }

    //---------------------------------------------------
    // Listeners
    //---------------------------------------------------

    @Override
    public void onNegative(RoomModel room) {
        // Declining the stranger dialog leaves the room the same way the leave button does.
        Logger.info("RoomFragment", "onRetreat");
        leaveRoom();
    }

    @Override
    public void onPositive(RoomModel room) {
        // Accepting opens the room. Without a room there is nothing to open, so the fragment
        // forces a leave.
        if (this.room == null) {
            Toast.makeText(getActivity(), "Initialization Error", Toast.LENGTH_SHORT).show();
            forceLeaveRoom();
        } else {
            this.room.openRoom();
        }
    }

    //---------------------------------------------------
    // Main Logic
    //---------------------------------------------------

    private void connectPubnub() {
        // With a room, it is made current in RoomManager. Without one, no current room is set and
        // a leave is forced.
        Logger.info("RoomFragment", "setPubnubConnection");
        if (room == null) {
            Toast.makeText(getActivity(), "Initialization Error", Toast.LENGTH_SHORT).show();
            forceLeaveRoom();
        } else {
            RoomManager.getInstance().setCurrentRoom(room, false);
        }
    }

    private void connectOpentok() {
        // Registering as the room's second listener routes the RoomListener callbacks below, such
        // as joins, leaves, stranger notices and timeouts, to this fragment.
        Logger.info("RoomFragment", "setOpentokConnection");
        if (room == null) {
            Toast.makeText(getActivity(), "Initialization Error", Toast.LENGTH_SHORT).show();
            forceLeaveRoom();
        } else {
            room.setSecondListener(this);
        }
    }

    private void refreshRoom() {
        // The host is cast to MainActivity, so this fragment must be hosted by MainActivity.
        populateParticipants();
        ((MainActivity) getActivity()).showMainPageHidden();

    }

    /**
     * Users that already have a stream subscriber get their video. The rest get a placeholder
     * built from the user model. A null room, which the view setup has already left, gets no grid.
     */
    private void populateParticipants() {
        if (room == null) return;
        // The grid of an earlier resume is taken out first, when the view was kept.
        if (participantView != null) videoContainer.removeView(participantView);
        // A fresh grid with a publisher attached is built on each call.
        participantView = new VideoGridView(getActivity(), false);
        participantView.setPublisher(PublisherManager.getInstance().initPublisher(getActivity()));
        // Each user gets one tile: the live subscriber when the session holds one under the same
        // key, otherwise a placeholder built from the model.
        for (Map.Entry<String, UserModel> userEntry : room.getUsers().entrySet()) {
            if (room.getSession().getSubscribers().containsKey(userEntry.getKey())) {
                participantView.addSubscriber(room.getSession().getSubscribers().get(userEntry.getKey()));
            } else {
                participantView.addUserSubscriber(userEntry.getValue());
            }
        }
        videoContainer.addView(participantView);
    }

    private void leaveRoom() {
        Logger.info("RoomFragment", "doLeaveRoom");
        // This fragment only posts the request and leaves nothing itself. RoomOnlyEvent is the
        // ordinary leave, and forceLeaveRoom posts RoomChangeEvent instead.
        EventBus.getDefault().post(new RoomOnlyEvent(room));
    }

    private void forceLeaveRoom() {
        Logger.info("RoomFragment", "forcedLeaveRoom");
        EventBus.getDefault().post(new RoomChangeEvent(room));
    }


    //---------------------------------------------------
    // View Methods
    //---------------------------------------------------

    private void showStrangerDangerDialog() {
        // The dialog is shown only while the fragment is visible and at most once per pending
        // join. Setting joinPending after show makes later non-friend notices return early until
        // the flag is cleared.
        if (!isAdded() || !isVisible()) return;
        if (room.isJoinPending()) return;

        if (this.dialog == null) {
            this.dialog = new StrangerDangerDialog(getActivity(), this, room);
        }
        this.dialog.show();
        room.setJoinPending(true);
    }

    private void notifyStrangerJoined() {
        // While the fragment is hidden, a stranger joining gets no snackbar.
        if (!(isAdded() && isVisible())) return;

        SnackbarHelper.showSnackbar(getActivity(), getString(R.string.stranger_danger_inroom_notification), R.drawable.ic_stranger_join);
    }

    //---------------------------------------------------
    // Opentok Connection Listener
    //---------------------------------------------------

    @Override
    public void onPublishingChanged(boolean b) {

    }

    @Override
    public void onStatusChanged(PublisherManager.MuteState status) {
        // Only MUTE and UNMUTE change the grid. Any other state, and any call that comes before
        // the grid exists, is ignored.
        if (participantView != null) {
            if (status == PublisherManager.MuteState.MUTE) {
                participantView.setPublisherMuted(false);
            } else if (status == PublisherManager.MuteState.UNMUTE) {
                participantView.setPublisherMuted(true);
            }
        }
    }

    @Override
    public void onNonFriendsPresent() {
        showStrangerDangerDialog();
    }

    @Override
    public void onStrangerJoined() {
        notifyStrangerJoined();
    }

    @Override
    public void onUserLeft(final String username) {
        // There is no visibility check here, so the tile is removed even while the fragment is
        // hidden. The removal is queued on the UI thread.
        if (getActivity() == null) return;
        if (participantView == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                participantView.removeSubscriber(username);
            }
        });
    }

    @Override
    public void onUserJoined(final String username) {
        if (getActivity() == null) return;
        // A join that arrives while the fragment is hidden is not replayed. Only the rebuild on
        // the next resume reflects the room's user list at that time.
        if (!(isAdded() && isVisible())) return;
        if (participantView == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserModel user = DataHandler.getInstance().getUser(username);
                StreamSubscriber subscriber = room.getSession().getSubscriber(username);
                // A live stream takes precedence over a placeholder. If there is neither a
                // subscriber nor a known user, nothing is added.
                if (subscriber != null) {
                    participantView.addSubscriber(subscriber);
                } else if (user != null) {
                    participantView.addUserSubscriber(user);
                }
            }
        });
    }

    @Override
    public void onJoinTimeout() {
        // A join timeout leaves through the ordinary path, while an empty room forces the leave.
        Logger.info("RoomFragment", "onSessionTimeout");
        leaveRoom();
    }

    @Override
    public void onRoomEmpty() {
        forceLeaveRoom();
    }

    @Subscribe
    public void onCameraPauseEvent(CameraPauseEvent event) {
        // CameraPauseEvent turns QR scanning on in the grid, and CameraResumeEvent turns it off.
        participantView.setQRCodeScanning(true);
    }
    @Subscribe
    public void onCameraResumeEvent(CameraResumeEvent event) {
        participantView.setQRCodeScanning(false);
    }
}
