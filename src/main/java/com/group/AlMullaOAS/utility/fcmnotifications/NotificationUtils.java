/*
 * Posts and clears the app's tray notifications. showNotificationMessage builds one notification
 * per push on the "oas_notifications" channel. Its tap is wired to NotificationHandlerActivity
 * through a PendingIntent that uses the same id as the notification. clearNotifications cancels
 * everything the app has posted.
 */
package com.group.AlMullaOAS.utility.fcmnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.NotificationHandlerActivity;

public class NotificationUtils {

    private static final String CHANNEL_ID = "oas_notifications";

    /**
     * Removes every notification of the app from the tray.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll covers every id, so the caller needs none of the clock-based ids.
        notificationManager.cancelAll();
    }

    /**
     * Shows a push in the tray. A tap opens NotificationHandlerActivity with the extras "payload"
     * and "url" it reads.
     */
    public static void showNotificationMessage(Context context, String title, String message, String payload, String url) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists only updates
        // its name, so doing this on every push adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, NotificationHandlerActivity.class);
        intent.putExtra("payload", payload);
        intent.putExtra("url", url);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes the
        // activities above an existing NotificationHandlerActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each push gets its own id, so the extras of one never replace those of another.
        int id = (int) System.currentTimeMillis();
        // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative. Two
        // pushes in the same millisecond share an id, and the second replaces the first.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification when it is tapped; BigTextStyle lets a long
        // message expand past one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
