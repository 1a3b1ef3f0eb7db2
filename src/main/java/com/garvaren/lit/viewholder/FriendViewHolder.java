/*
 * Row holder for a friend entry that caches the profile image, a social media icon and three text
 * views. Binding code can then fill a recycled row without searching the view hierarchy again.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaren.lit.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendViewHolder extends RecyclerView.ViewHolder{

    private CircleImageView     profileImage;
    private ImageView           socialMediaIcon;
    private TextView            nickname;
    private TextView            action;
    private TextView            status;

    /**
     * Every lookup runs once per holder. The getters only return the cached references, which stay
     * valid while RecyclerView reuses this holder for other positions.
     */
    public FriendViewHolder(View itemView) {
        super(itemView);
        // The profile picture is a CircleImageView, so callers get its API without casting.
        profileImage    = (CircleImageView) itemView.findViewById(R.id.imageViewProfileImage);
        socialMediaIcon = (ImageView) itemView.findViewById(R.id.imageViewProfileSocialMediaIcon);
        nickname        = (TextView) itemView.findViewById(R.id.textViewNickname);
        action          = (TextView) itemView.findViewById(R.id.textViewAction);
        status          = (TextView) itemView.findViewById(R.id.textViewStatus);
    }

    public CircleImageView getProfileImage() {
        return profileImage;
    }

    public ImageView getSocialMediaIcon() {
        return socialMediaIcon;
    }

    public TextView getNickname() {
        return nickname;
    }

    public TextView getAction() {
        return action;
    }

    public TextView getStatus() {
        return status;
    }
}
