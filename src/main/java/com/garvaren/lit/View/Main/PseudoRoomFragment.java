/*
 * Shows one room's participants in a video grid, keyed by the room id stored in the fragment's
 * arguments. The grid is created once in `onCreate` and outlives views; each `onCreateView` looks
 * the room up again in `RoomManager`. Each resume re-attaches the grid to the current container,
 * sets the local user and fills in the room's users if the grid has none yet.
 */
package com.garvaren.lit.View.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvaren.lit.R;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Widget.VideoGridView;

import java.util.Map;

public class PseudoRoomFragment extends Fragment {

    private RoomModel room;
    private VideoGridView roomView;
    private LinearLayout container;

    private String roomId;

    /**
     * The id goes into the arguments bundle so it survives recreation. `onCreate` reads it from
     * there, so instances must come from this method.
     */
    public static PseudoRoomFragment newInstance(String roomId) {
        PseudoRoomFragment pseudoRoomFragment = new PseudoRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        pseudoRoomFragment.setArguments(bundle);

        return pseudoRoomFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("PseudoRoomFragment", "onCreate");

        roomId = getArguments().getString("room_id");
        // Built once per fragment instance rather than per view, so `refreshParticipants` must
        // move it into each new container.
        roomView = new VideoGridView(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("PseudoRoomFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_pseudo_room, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.container);

        // Looked up again on every view creation; if no room has this id, `room` is null and only
        // the local user is shown.
        room = RoomManager.getInstance().findRoomById(roomId);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("PseudoRoomFragment", "onResume");

        // Runs on every resume, after `onCreateView` has set `container`.
        refreshParticipants();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("PseudoRoomFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("PseudoRoomFragment", "onDestroy");
    }

    /**
     * Populate the room display with the local user and the room's users
     */
    private void refreshParticipants() {
        // Takes the grid out of its parent, which is an earlier view's container once the view was
        // recreated, before re-adding it, since adding a view that already has a parent throws.
        if(roomView.getParent() != null) ((ViewGroup) roomView.getParent()).removeView(roomView);
        // Each resume re-attaches the grid to the container of the current view.
        container.addView(roomView);

        // Set up local user
        roomView.setLocalUser(DataHandler.getInstance().getCurrentUser());

        // Populate remote users
        if(roomView.getSubscriberCount() == 0) {
            // Remote users are added only while the grid has no subscribers, so repeated resumes
            // do not add duplicates. Users who join the room after the first fill are not added
            // here.
            if(room != null) {
                for(Map.Entry<String, UserModel> entry : room.getUsers().entrySet()) {
                    roomView.addUserSubscriber(entry.getValue());
                }
            }
        }
    }
}
