/*
 * Drives the room participants panel in MainActivity. init binds the dismiss button and container,
 * then creates a participants fragment or takes over an existing one. setRoom stores the room and
 * forwards it to that fragment. This panel sets no title text.
 */
package com.garvaren.lit.View.RoomParticipants;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.R;
import com.garvaren.lit.View.Main.MainActivity;

public class RoomParticipantsPanel {

    private MainActivity activity;
    private RelativeLayout container;
    /**
     * Stays null when init finds a fragment of another type under the tag; setRoom then only
     * stores the room.
     */
    private RoomParticipantsFragment fragment;

    private TextView title;
    private ImageView dismissButton;

    private RoomModel room;

    public void init(MainActivity activity) {
        this.activity = activity;

        container = (RelativeLayout) this.activity.findViewById(R.id.FragmentContainerRoomParticipants);
        // The title view is only looked up; nothing in this class sets its text.
        title = (TextView) activity.findViewById(R.id.textViewTitleRoomParticipants);
        dismissButton = (ImageView) this.activity.findViewById(R.id.imgDismissRoomParticipants);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomParticipantsPanel.this.activity.hideRoomParticipantsPanel();
            }
        });

        // This uses the same "mfTag" tag as the mutual friends panel. A fragment already held
        // under that tag stops a participants fragment from being created here; a restored
        // participants fragment is taken over.
        if (this.activity.getSupportFragmentManager().findFragmentByTag("mfTag") == null) {
            showParticipantsFragment();
        } else if (this.activity.getSupportFragmentManager().findFragmentByTag("mfTag") instanceof RoomParticipantsFragment) {
            fragment = (RoomParticipantsFragment) this.activity.getSupportFragmentManager().findFragmentByTag("mfTag");
        }

        // The fragment this panel created or took over gets the new activity.
        if (fragment != null) {
            fragment.setActivity(this.activity);
        }
    }

    public void setRoom(RoomModel room) {
        this.room = room;

        if (fragment != null) {
            fragment.setRoom(room);
        }
    }

    public RoomModel getRoom() {
        return room;
    }

    private void showParticipantsFragment() {
        if (fragment == null) {
            fragment = RoomParticipantsFragment.newInstance();
            fragment.setActivity(activity);
        }
        replaceFragment(fragment, false, false);
    }

    /**
     * The only caller passes false for both flags, so no animation and no back-stack entry are
     * used.
     */
    private void replaceFragment(Fragment fragment, boolean isAnimated, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left,
                    R.anim.slide_from_left, R.anim.slide_to_right);
        }
        // Files the fragment under the shared tag that both panels check in init.
        transaction.replace(container.getId(), fragment, "mfTag");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // The commit is allowed after state is saved, at the cost of losing it on restore. The
        // transaction is applied later, not before this method returns.
        transaction.commitAllowingStateLoss();
    }
}
