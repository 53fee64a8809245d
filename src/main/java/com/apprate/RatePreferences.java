/*
 * Keeps two values in a private preferences file named rate_prefs: a visit counter that defaults
 * to 0 and a five-star flag that defaults to false. Each call reopens the file by name. Each
 * setter writes with commit, so the value is stored before the call returns.
 */
package com.apprate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts share screen visits and remembers users who gave five stars.
 */
public class RatePreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    public static int getOpenCount(Context context) {
        return prefs(context).getInt("open_count", 0);
    }

    public static void setOpenCount(Context context, int count) {
        prefs(context).edit().putInt("open_count", count).commit();
    }

    public static boolean isFiveStarUser(Context context) {
        return prefs(context).getBoolean("five_star_user", false);
    }

    public static void setFiveStarUser(Context context, boolean fiveStar) {
        prefs(context).edit().putBoolean("five_star_user", fiveStar).commit();
    }
}
