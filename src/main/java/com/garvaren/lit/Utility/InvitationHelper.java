/*
 * Records an SMS share, then opens the system share chooser with the invitation text and title
 * taken from string resources.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.support.v4.app.ShareCompat;

import com.garvaren.lit.R;

public class InvitationHelper {

    public static void sendInvitation(Activity activity, String message) {
        // The share is recorded as SMS before the chooser opens, whichever target the user then
        // picks.
        ShareTracker.trackShare(ShareTracker.ShareChannel.SMS);
        ShareCompat.IntentBuilder.from(activity)
                .setText(activity.getResources().getString(R.string.invitation_message))
                .setType("text/plain")
                .setChooserTitle(activity.getResources().getString(R.string.invitation_title))
                .startChooser();
    }
}
