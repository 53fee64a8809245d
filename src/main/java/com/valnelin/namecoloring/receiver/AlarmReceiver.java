/*
 * Handles the alarm broadcast: it records the current time as the last notification time, then
 * posts a notification whose tap opens HomeScreen. On Jelly Bean and later the tap uses a direct
 * one-shot activity intent. On older versions it goes through a TaskStackBuilder back stack and
 * attaches a BigTextStyle. Both branches post under id 1, so each new notification replaces one
 * still showing.
 */
package com.valnelin.namecoloring.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

public class AlarmReceiver extends BroadcastReceiver {
    private int notificationCode = 101;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored first so the next AlarmScheduler run sees a timestamp under four days old and
        // pushes its first trigger four days ahead.
        AppPreferences.setLastNotification(context, System.currentTimeMillis());

        Intent notificationIntent = new Intent(context,
                HomeScreen.class);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so a second tap on the same
        // notification does nothing.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                100, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // support-library notification builder
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.new_content_msg))
                    .setSmallIcon(getSmallIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .build();
            // Set on the built object because this builder chain does not call setAutoCancel, so
            // the notification stays after a tap without it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notification);
        } else {

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            Intent resultIntent = new Intent(context, HomeScreen.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras instead of creating a new one.
            PendingIntent stackPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // support-library notification builder
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(stackPendingIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.new_content_msg))
                    .setStyle(style)
                    .build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Both branches return the launcher mipmap, so the small icon is the same on every SDK level.
     */
    private int getSmallIcon() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher;
        }

        return R.mipmap.ic_launcher;
    }
}
