/*
 * Handles Firebase Cloud Messaging events. Data messages that also carry a notification part
 * become a local notification; tapping it opens MainActivity with the message's type and id as
 * extras. Each new registration token is broadcast under the action "FBR-TOKEN" for a receiver
 * elsewhere to pick up. All notifications share channel "channel" and notification id 0.
 */
package com.braratra.bikavto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();
            try {
                // A missing "type" makes trim() throw, and a data-only message has no notification
                // part, so getNotification() is null. Both end in the catch below, and no
                // notification appears.
                String type = data.get("type").trim();
                String id = data.get("id");

                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                sendNotification(title, body, type, id);
            } catch (Exception e) {
                // Incomplete message: no notification is shown
            }
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM
     * registration token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // The token travels in the "token" extra to any receiver registered for this action.
        Intent myIntent = new Intent("FBR-TOKEN");
        myIntent.putExtra("token", token);
        sendBroadcast(myIntent);
    }

    private void sendNotification(String title, String messageBody, String type, String id) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        intent.putExtra("id", id);

        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag. With the fixed request code 0,
        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent still outstanding, so the
        // latest type and id win.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = "channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.noti)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is harmless, because the system keeps the
            // user's settings for it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private static final String TAG = "MyFirebaseMsgService";
}
