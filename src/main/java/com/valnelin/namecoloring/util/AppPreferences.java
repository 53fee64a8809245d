/*
 * Static accessors over one private SharedPreferences file named by the app_name string, holding
 * counters, a first-launch flag, the last notification time and a download index. Every write uses
 * commit(), which blocks the calling thread until the disk write finishes. Missing keys read as 0,
 * except the first-launch flag, which defaults to true, and the last notification time, which
 * defaults to -1 for never.
 */
package com.valnelin.namecoloring.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnelin.numbercoloring.R;

public class AppPreferences {
    public static int getSavedCount(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("saved_count", 0);
    }

    public static void setSavedCount(Context ctx, int count) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putInt("saved_count", count).commit();
    }

    public static int getLaunchCount(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("number_of_time_app_launch", 0);
    }

    public static void setLaunchCount(Context ctx, int count) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putInt("number_of_time_app_launch", count).commit();
    }

    public static void setFirstTimeLaunch(Context ctx, boolean isFirstTime) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("IsFirstTimeLaunch", isFirstTime).commit();
    }

    public static boolean isFirstTimeLaunch(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A fresh install reads true here until setFirstTimeLaunch stores false.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    /**
     * Generic long lookup that defaults to 0, unlike getLastNotification, whose key reads -1 when
     * absent.
     */
    public static long getLongPref(Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static void setLongPref(Context ctx, String key, long value) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Returns false for the -1 never-notified marker, otherwise true only when more than four days
     * have passed. Example: last at t, now t plus four days plus 1 ms gives true; exactly four
     * days gives false.
     */
    public static boolean isNotificationExpired(long lastDate) {
        long currentTime = System.currentTimeMillis();

        if (lastDate == -1) return false;

        long diff = currentTime - lastDate;

        // four days in milliseconds
        return diff > 345600000L;
    }

    public static void setLastNotification(Context ctx, long currentTime) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastnotification", currentTime);
        editor.commit();
    }

    public static long getLastNotification(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);

        // The -1 default is the value isNotificationExpired treats as never notified, which makes
        // AlarmScheduler delay the first alarm.
        return prefs.getLong("lastnotification", -1);
    }

    public static void setLastDownloadedIndex(Context ctx, int index) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putInt("last_file_downloaded_index", index).commit();
    }

    public static int getLastDownloadedIndex(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("last_file_downloaded_index", 0);
    }
}
