/*
 * Row holder for a room entry that caches the join text, the room name, the room image and three
 * views that present the participant count, all found once by id.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RoomViewHolder extends RecyclerView.ViewHolder {

    private TextView            join;
    private TextView            roomName;
    private CircleImageView     roomImage;
    /**
     * The three participant views (container, circular background and count text) are exposed
     * separately, so callers can change each one on its own.
     */
    private RelativeLayout      participantsLayout;
    private CircleImageView     participantsBackground;
    private TextView            participantCount;

    /**
     * The casts assume each id resolves to the declared type in the inflated layout; an absent id
     * leaves that field null.
     */
    public RoomViewHolder(View itemView) {
        super(itemView);

        join                        = (TextView) itemView.findViewById(R.id.textJoin);
        roomName                    = (TextView) itemView.findViewById(R.id.textViewRoomName);
        roomImage                   = (CircleImageView) itemView.findViewById(R.id.imageViewRoomImage);
        participantsLayout          = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutNumberOfParticipants);
        participantsBackground      = (CircleImageView) itemView.findViewById(R.id.imageViewNumberOfParticipantsBackground);
        participantCount            = (TextView) itemView.findViewById(R.id.textViewNumberOfParticipant);
    }

    public TextView getJoin() {
        return join;
    }

    public TextView getRoomName() {
        return roomName;
    }

    public CircleImageView getRoomImage() {
        return roomImage;
    }

    public RelativeLayout getParticipantsLayout() {
        return participantsLayout;
    }

    public CircleImageView getParticipantsBackground() {
        return participantsBackground;
    }

    /**
     * The count is a TextView, so a number must be turned into a String first; setText(int) would
     * treat the number as a resource id.
     */
    public TextView getParticipantCount() {
        return participantCount;
    }
}
