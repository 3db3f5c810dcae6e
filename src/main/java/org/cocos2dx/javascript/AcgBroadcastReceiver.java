/*
 * Posts a notification when the scheduled broadcast arrives. The intent carries notify_type, title
 * and content. notify_type is both the notification id and the PendingIntent request code, so a
 * new alarm of the same type replaces the earlier notification of that type and refreshes its tap
 * intent. Tapping opens AppActivity with NEW_TASK and CLEAR_TOP and then removes the notification.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.acoin.ballz.bricks.breaker.R;

/**
 * Receives the alarm that AcgNotificationBridge sets and posts its notification, which opens the game.
 */
public class AcgBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PRE = "com.acoin.ballz.bricks.breaker.NOTIFY_";
    private static final String CHANNEL_ID = "acg_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, so all such alarms share id 0.
        int notifyType = intent.getIntExtra("notify_type", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name, so doing it on every
        // broadcast is harmless. Android 8 and later need the channel before posting.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(context, AppActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per type and replaces its extras with those
        // of the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyType, open, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(notifyType, notification);
    }
}
