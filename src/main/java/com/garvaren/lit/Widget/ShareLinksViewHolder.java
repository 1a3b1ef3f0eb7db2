/*
 * Holds the share row's four image views, looked up once from the item view, and hides the
 * Facebook and SMS links when those accounts are already set up; callers attach click handling
 * through the getters.
 */
package com.garvaren.lit.Widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.SmsAccountManager;

public class ShareLinksViewHolder extends RecyclerView.ViewHolder {

    private FocusableImageView facebookLinkView;
    private FocusableImageView smsLinkView;
    private FocusableImageView inviteLinkView;
    private ImageView dismissView;

    public ShareLinksViewHolder(View itemView) {
        super(itemView);
        facebookLinkView = (FocusableImageView) itemView.findViewById(R.id.imageViewFacebookLink);
        smsLinkView = (FocusableImageView) itemView.findViewById(R.id.imageViewSmsLink);
        inviteLinkView = (FocusableImageView) itemView.findViewById(R.id.imageViewInviteLink);
        dismissView = (ImageView) itemView.findViewById(R.id.imageViewDismiss);

        updateVisibility();
    }

    /**
     * Only ever sets GONE. A link hidden here is not made visible again by this method, so a
     * holder keeps hidden links even if the account state changes later.
     */
    public void updateVisibility() {
        if (FacebookManager.getInstance().isLoggedIn()) {
            facebookLinkView.setVisibility(View.GONE);
        }
        if (SmsAccountManager.getInstance().isSmsCreated()) {
            smsLinkView.setVisibility(View.GONE);
        }
    }

    public FocusableImageView getFacebookLinkView() {
        return facebookLinkView;
    }

    public FocusableImageView getSmsLinkView() {
        return smsLinkView;
    }

    public FocusableImageView getInviteLinkView() {
        return inviteLinkView;
    }

    public ImageView getDismissView() {
        return dismissView;
    }
}
