/*
 * Reschedules the notification alarm through AlarmScheduler on any broadcast it receives, without
 * checking the intent's action.
 */
package com.valnelin.namecoloring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.namecoloring.util.AlarmScheduler;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmScheduler.scheduleDailyAlarm(context);
    }
}
