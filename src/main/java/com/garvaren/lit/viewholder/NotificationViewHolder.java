/*
 * Row holder for a notification entry that caches a profile image, a ClickAndFlipImageView,
 * nickname and username text, and a RelativeLayout background. Each view is found once by id.
 */
package com.garvaren.lit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Widget.ClickAndFlipImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationViewHolder extends RecyclerView.ViewHolder{

    private CircleImageView         profileImage;
    private ClickAndFlipImageView   notificationImage;
    private TextView                nickname;
    private TextView                username;
    private RelativeLayout          background;


    /**
     * The lookup order does not matter here, since each findViewById searches the item view by id
     * on its own.
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);
        notificationImage   = (ClickAndFlipImageView) itemView.findViewById(R.id.imageViewNotification);
        nickname            = (TextView) itemView.findViewById(R.id.textViewNickname);
        username            = (TextView) itemView.findViewById(R.id.textViewUsername);
        background          = (RelativeLayout) itemView.findViewById(R.id.background);
        profileImage        = (CircleImageView) itemView.findViewById(R.id.imageViewProfileImage);
    }

    /**
     * Typed as the custom ClickAndFlipImageView, so callers reach its own methods without a cast.
     */
    public ClickAndFlipImageView getNotificationImage() {
        return notificationImage;
    }

    public TextView getNickname() {
        return nickname;
    }

    public TextView getUsername() {
        return username;
    }

    /**
     * Returns the layout found under R.id.background, the same id that HeaderViewHolder and
     * SayHiViewHolder use.
     */
    public RelativeLayout getBackground()
    {
        return background;
    }

    public CircleImageView getProfileImage() {
        return profileImage;
    }
}
