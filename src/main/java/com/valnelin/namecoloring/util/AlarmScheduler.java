/*
 * Registers a repeating RTC_WAKEUP alarm that broadcasts to AlarmReceiver at 10:00 local time once
 * a day, with the first trigger delayed when a notification was recent.
 */
package com.valnelin.namecoloring.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valnelin.namecoloring.receiver.AlarmReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleDailyAlarm(Context ctx) {
        Calendar calendar = Calendar.getInstance();

        long lastDate = AppPreferences.getLastNotification(ctx);

        boolean isExpired = AppPreferences.isNotificationExpired(lastDate);

        // Not expired covers both a notification within four days and never notified (-1).
        // Example: notified yesterday, so the first trigger is four days from today at 10:00.
        if (!isExpired) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 4);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Clears any alarm registered for the same intent, so repeated calls from boot and
        // elsewhere leave a single schedule.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
