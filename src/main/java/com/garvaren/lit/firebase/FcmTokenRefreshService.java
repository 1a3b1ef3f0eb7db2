/*
 * Saves the newly issued push messaging token through FcmTokenStore each time the platform reports
 * a token refresh.
 */
package com.garvaren.lit.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvaren.lit.Utility.FcmTokenStore;

public class FcmTokenRefreshService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FcmTokenStore.saveFcmToken(this, FirebaseInstanceId.getInstance().getToken());
    }
}
