/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The real library needs
 * Google Play services and Google's servers, which this machine cannot reach. Nothing calls it
 * here but a test, which delivers a push by calling onMessageReceived itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
