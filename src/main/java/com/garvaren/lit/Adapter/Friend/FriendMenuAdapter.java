/*
 * Shows four fixed menu rows, all built from the same tab layout and holder. The row's position
 * alone decides its icon, its label and which FriendTabCallback method a tap calls. Every tap
 * handler checks that the callback is non-null, so an adapter built with a null callback draws the
 * rows but ignores taps. The first three rows also log an Intercom event before the callback, and
 * the QR row logs nothing.
 */
package com.garvaren.lit.Adapter.Friend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.listener.FriendTabCallback;
import com.garvaren.lit.viewholder.TitleViewHolder;

/**
 * Fixed menu of four tabs: search by name, search by contacts, invite friends, scan a QR code.
 */
public class FriendMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and to load the tab labels.
     */
    private Activity activity;
    /**
     * May be null; each click handler checks it again when tapped rather than once at bind time.
     */
    private FriendTabCallback listener;

    public FriendMenuAdapter(Activity activity, FriendTabCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * There is one view type, so every holder is a TitleViewHolder and the casts in
     * onBindViewHolder always match.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.viewholder_menutab, parent, false);
        return new TitleViewHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The positions here must stay in step with getItemCount's fixed 4; a position outside 0
        // to 3 would leave the recycled holder unchanged.
        if (position == 0) {
            TitleViewHolder menuTab = (TitleViewHolder)holder;
            // The icon is made visible on every bind because the same holder type is shared with
            // title rows elsewhere that hide it.
            menuTab.getTitleImage().setVisibility(View.VISIBLE);
            menuTab.getTitleImage().setImageResource(R.drawable.ic_icon_search_dark);
            menuTab.getTitle().setVisibility(View.VISIBLE);
            menuTab.getTitle().setText(activity.getResources().getString(R.string.search_by_name));

            menuTab.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logs to Intercom only when a callback exists, so a tap with no callback has
                    // no effect at all.
                    if (FriendMenuAdapter.this.listener != null) {
                        IntercomHelper.friendsAddFriendName();
                        FriendMenuAdapter.this.listener.onSearchByName();
                    }
                }
            });
        } else if (position == 1) {
            TitleViewHolder menuTab = (TitleViewHolder)holder;
            menuTab.getTitleImage().setVisibility(View.VISIBLE);
            menuTab.getTitleImage().setImageResource(R.drawable.ic_search_contacts);
            menuTab.getTitle().setVisibility(View.VISIBLE);
            menuTab.getTitle().setText(activity.getResources().getString(R.string.search_by_contacts));

            menuTab.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (FriendMenuAdapter.this.listener != null) {
                        IntercomHelper.friendsAddFriendContacts();
                        FriendMenuAdapter.this.listener.onSearchByContacts();
                    }
                }
            });
        } else if (position == 2) {
            TitleViewHolder menuTab = (TitleViewHolder)holder;
            menuTab.getTitleImage().setVisibility(View.VISIBLE);
            menuTab.getTitleImage().setImageResource(R.drawable.ic_invite);
            menuTab.getTitle().setVisibility(View.VISIBLE);
            menuTab.getTitle().setText(activity.getResources().getString(R.string.invite_friends));

            menuTab.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (FriendMenuAdapter.this.listener != null) {
                        IntercomHelper.friendsAddFriendInvite();
                        FriendMenuAdapter.this.listener.onInviteFriends();
                    }
                }
            });
        } else if (position == 3) {
            TitleViewHolder menuTab = (TitleViewHolder)holder;
            menuTab.getTitleImage().setVisibility(View.VISIBLE);
            menuTab.getTitleImage().setImageResource(R.drawable.ic_qrcode_share);
            menuTab.getTitle().setVisibility(View.VISIBLE);
            menuTab.getTitle().setText(activity.getResources().getString(R.string.label_scan_qr));

            // Unlike the other three rows, the QR tab calls the callback without logging an
            // Intercom event.
            menuTab.getBackground().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (FriendMenuAdapter.this.listener != null) {
                        FriendMenuAdapter.this.listener.onScanQrCode();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Must match the positions handled in onBindViewHolder.
        return 4;
    }
}
