package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the messaging SDK's service (no messaging service here): subclasses receive
 * messages in q and new tokens in s.
 */
public class FirebaseMessagingService extends Service {

    /** A message arrived. */
    public void q(RemoteMessage message) {
    }

    /** A new token was made. */
    public void s(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
