package com.valnelin.namecoloring.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.ac;
import android.support.v4.app.v;

import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

public class AlarmReceiver extends BroadcastReceiver {
    private int notificationCode = 101;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Recorded before building the notification so the next schedule sees a fresh timestamp
        // and pushes the first alarm four days out.
        AppPreferences.setLastNotification(context, System.currentTimeMillis());

        Intent notificationIntent = new Intent(context,
                HomeScreen.class);
        // FLAG_ONE_SHOT means this PendingIntent can be used only once; request code 100 keeps it
        // apart from other activity PendingIntents of this app.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                100, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // support-library notification builder
            Notification notification = new v.c(context)
                    .a(resultPendingIntent)
                    .a(context.getString(R.string.app_name))
                    .b(context.getString(R.string.new_content_msg))
                    .a(getSmallIcon())
                    .a(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .a();
            // Auto-cancel is set on the built Notification's flags so a tap removes it from the
            // shade.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed id of 1 means each new alarm replaces the previous notification instead of
            // adding another; notificationCode is not used.
            notificationManager.notify(1, notification);
        } else {

            // This branch runs only below Jelly Bean and opens HomeScreen through a task stack
            // built by the support library.
            v.b style = new v.b();

            Intent resultIntent = new Intent(context, HomeScreen.class);
            ac stackBuilder = ac.a(context);
            stackBuilder.a(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes
            // its extras.
            PendingIntent resultPendingIntent2 = stackBuilder.a(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // support-library notification builder
            Notification notification = new v.c(context)
                    .a(getSmallIcon())
                    .a(true)
                    .a(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .a(resultPendingIntent2)
                    .a(context.getString(R.string.app_name))
                    .b(context.getString(R.string.new_content_msg))
                    .a(style)
                    .a();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Both branches return the same launcher icon, so the version check has no effect on the
     * result.
     */
    private int getSmallIcon() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher;
        }

        return R.mipmap.ic_launcher;
    }
}
