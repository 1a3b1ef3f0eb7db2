/*
 * Resets this app instance's push messaging identity on a background worker thread, deleting the
 * current instance id and then requesting a new token.
 */
package com.garvaren.lit.firebase;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTokenService extends IntentService {
    public DeleteTokenService() {
        super("FCM Notification, DeleteTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            // If deleteInstanceId throws an IOException, this request is skipped and the error is
            // only printed.
            FirebaseInstanceId.getInstance().getToken();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
