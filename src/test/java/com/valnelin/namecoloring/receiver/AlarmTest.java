/*
 * Checks under Robolectric that a boot broadcast leaves exactly one repeating wake-up alarm aimed
 * at AlarmReceiver, due at 10:00 on a day that depends on the last-notification time kept in
 * AppPreferences. Firing that alarm must post notification 1, which opens HomeScreen. A later boot
 * must then move the alarm's start four days ahead. A second test pins where
 * AppPreferences.isNotificationExpired turns true.
 */
package com.valnelin.namecoloring.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void bootSchedulesTheDailyAlarmWhoseNotificationOpensHomeAndPushesTheNextFourDaysOn() throws Exception {
        // Five days back is past the four-day limit, so the first alarm is expected to start today
        // rather than four days after this record.
        AppPreferences.setLastNotification(app, System.currentTimeMillis() - 5 * DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper; until it is idled the receiver has not run
        // and no alarm exists.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(DAY, alarm.interval);
        assertStartsAtTenAfter(0, alarm);

        // Sending the alarm's PendingIntent delivers it to AlarmReceiver as if the alarm had
        // fired, and idling the looper lets the notification be posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals(app.getString(R.string.new_content_msg), shadowOf(shown).getContentText().toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(HomeScreen.class.getName(), opens.getComponent().getClassName());

        // After the notification the same boot path must start the alarm four days from today, so
        // posting it is expected to have updated the last-notification time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertStartsAtTenAfter(4, onlyAlarm());
    }

    @Test
    public void aNotificationExpiresOnlyMoreThanFourDaysAfterTheLastOne() {
        long now = System.currentTimeMillis();
        assertFalse(AppPreferences.isNotificationExpired(-1));
        // A minute either side of four days: just under is not expired and just over is; -1 and a
        // time a day ahead are not expired either.
        assertFalse(AppPreferences.isNotificationExpired(now - 4 * DAY + 60000));
        assertTrue(AppPreferences.isNotificationExpired(now - 4 * DAY - 60000));
        assertFalse(AppPreferences.isNotificationExpired(now + DAY));
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Exactly one alarm must exist, so a second boot has to replace the earlier alarm rather
        // than add another.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    /**
     * Compares year, day of year, hour and minute in the default time zone, not seconds. The year
     * check matters near year end: 30 December plus 4 days gives day 3, and that day must fall in
     * the next year.
     */
    private static void assertStartsAtTenAfter(int days, ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, days);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(expected.get(Calendar.YEAR), start.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
    }
}
