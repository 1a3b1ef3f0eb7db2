// Stand-in for Instabug's InstabugMessageUploaderService (the Instabug SDK is not served). There is no Instabug
// chat server here, so nothing is uploaded: sent messages stay in the chat cache as READY_TO_BE_SENT.
package com.instabug.library.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstabugMessageUploaderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
