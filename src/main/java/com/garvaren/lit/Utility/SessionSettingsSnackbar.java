/*
 * Shows an in-room settings menu as a bottom snackbar. Its stock text is hidden and its content is
 * an inflated layout with camera, microphone and lock rows. Labels and icons are chosen when the
 * menu opens, from the publisher's mute state and the room's publishing flag. Each row's click
 * dismisses the menu first, then toggles its state through PublisherManager or RoomManager and
 * reports the action to IntercomHelper. Muting also shows a short second snackbar.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.app.Service;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Widget.LitSnackbarLower;

public class SessionSettingsSnackbar {

    public static void showSessionSettings(final Activity activity, final RoomModel roomModel){

        // The first child of the activity's content frame becomes the snackbar's parent, so the
        // menu appears over the activity's own layout.
        ViewGroup source = (ViewGroup)((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        final LitSnackbarLower snack = LitSnackbarLower.make(source, "", Snackbar.LENGTH_LONG, LitSnackbarLower.SnackbarPosition.BOTTOM, true);
        LitSnackbarLower.SnackbarLayout snackbarLayout = (LitSnackbarLower.SnackbarLayout) snack.getView();
        // Padding and background are cleared so that only the inflated layout shows.
        snackbarLayout.setPadding(0,0,0,0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // The stock message view is hidden rather than removed, and INVISIBLE keeps its space in
        // the layout.
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with source for its layout params but not attached (false). It is
        // then inserted at index 0 of the snackbar layout, ahead of the stock children.
        View customView  = mInflater.inflate(R.layout.snackbar_sessionsettings, source, false);
        snackbarLayout.addView(customView,0);

        LinearLayout llSwitchCam = (LinearLayout) customView.findViewById(R.id.llCam);
        ImageView imgSwitchCamera = (ImageView) customView.findViewById(R.id.imgCam);
        TextView tvSwitchCamera = (TextView) customView.findViewById(R.id.tvCam);
        LinearLayout llMuteMic = (LinearLayout) customView.findViewById(R.id.llMic);
        ImageView imgMuteMic = (ImageView) customView.findViewById(R.id.imgMic);
        TextView tvMuteMic = (TextView) customView.findViewById(R.id.tvMic);
        LinearLayout llLock = (LinearLayout) customView.findViewById(R.id.llLock);
        ImageView imglock = (ImageView) customView.findViewById(R.id.imglock);
        TextView textLock = (TextView) customView.findViewById(R.id.textLock);

        // The label offers the opposite action, so a muted microphone shows the unmute text with
        // the mic-on icon.
        if (PublisherManager.getInstance().getAudioState()== PublisherManager.MuteState.MUTE) {
            tvMuteMic.setText(activity.getString(R.string.unmute_mic));
            imgMuteMic.setImageResource(R.drawable.ic_mic_on);
        }else {
            tvMuteMic.setText(activity.getString(R.string.mute_mic));
            imgMuteMic.setImageResource(R.drawable.ic_mic_off);
        }

        // A publishing room shows the unlock option, and any other room shows the lock option.
        if (roomModel.isPublishing()) {
            textLock.setText(activity.getString(R.string.unlock_the_room));
            imglock.setImageResource(R.drawable.ic_unlock_black);
        } else {
            textLock.setText(activity.getString(R.string.lock_the_room));
            imglock.setImageResource(R.drawable.ic_lock_black);
        }

        llMuteMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses first, then re-reads the state at click time rather than
                // using the state the labels were built from.
                snack.dismiss();
                if (PublisherManager.getInstance().getAudioState()== PublisherManager.MuteState.MUTE) {
                    // The new state is stored first, then announced to the room with notifyStatus,
                    // then applied to the publisher returned by initPublisher(activity).
                    PublisherManager.getInstance().setAudioState(PublisherManager.MuteState.UNMUTE);
                    roomModel.notifyStatus(PublisherManager.MuteState.UNMUTE);
                    PublisherManager.getInstance().initPublisher(activity).setPublishAudio(true);
                    IntercomHelper.roomMenuMute(false);
                }else{
                    PublisherManager.getInstance().setAudioState(PublisherManager.MuteState.MUTE);
                    roomModel.notifyStatus(PublisherManager.MuteState.MUTE);
                    PublisherManager.getInstance().initPublisher(activity).setPublishAudio(false);
                    IntercomHelper.roomMenuMute(true);

                    // Only muting shows the mute snackbar. Unmuting shows nothing more.
                    showMuteSnackbar(activity);
                }

            }
        });

        llSwitchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
                RoomManager.getInstance().switchCamera(activity);
                IntercomHelper.roomMenuFlip();
            }
        });

        llLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
                // A publishing room is stopped and reported with roomMenuLock(false). Otherwise
                // broadcasting starts and roomMenuLock(true) is reported.
                if (roomModel.isPublishing()) {
                    RoomManager.getInstance().stopBroadcast(roomModel, activity);
                    IntercomHelper.roomMenuLock(false);
                } else {
                    RoomManager.getInstance().startBroadcast(roomModel, activity);
                    IntercomHelper.roomMenuLock(true);
                }
            }
        });
        snack.show();
    }

    /**
     * Uses the same setup as the menu: it anchors to the content frame's first child, strips
     * padding and background, hides the stock text and inserts the snackbar_mute layout at index
     * 0.
     */
    private static void showMuteSnackbar(Activity activity){
        ViewGroup source = (ViewGroup)((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Unlike the menu, this snackbar is made with LENGTH_SHORT and false, so its duration and
        // last option differ from the menu's LENGTH_LONG and true.
        final LitSnackbarLower snack = LitSnackbarLower.make(source, "", Snackbar.LENGTH_SHORT, LitSnackbarLower.SnackbarPosition.BOTTOM, false);
        LitSnackbarLower.SnackbarLayout snackbarLayout = (LitSnackbarLower.SnackbarLayout) snack.getView();
        snackbarLayout.setPadding(0,0,0,0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View customView  = mInflater.inflate(R.layout.snackbar_mute, source, false);

        snackbarLayout.addView(customView,0);
        snack.show();
    }
}
