package com.group.AlMullaOAS.utility.fcmnotifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.group.AlMullaOAS.utility.Util;

import java.util.Map;

/**
 * The app's push service. A new token is kept under "ah_firebase"/"regId" and announced with the
 * local broadcast "registrationComplete" (SplashActivity then subscribes to "global"). A message
 * is shown as a notification whose tap opens NotificationHandlerActivity, and is announced with
 * the local broadcast "pushNotification".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Util.showLog(TAG, "Refreshed token: " + token);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        pref.edit().putString("regId", token).apply();

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Data keys: "title" and "message" for the text, "payload" (JSON text with "notcod" and
     * "notifnum") and "url" for NotificationHandlerActivity.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Util.showLog(TAG, "Data Payload: " + data);
        String title = data.get("title");
        String message = data.get("message");

        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message,
                data.get("payload"), data.get("url"));

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
