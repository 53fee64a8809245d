// Stand-in for play-services' instant-app check (not the real library).
package com.google.android.gms.common.a;

import android.content.Context;

import com.google.android.gms.common.util.f;

public class a {
    /** Whether the app runs as an instant app. */
    public static boolean a(Context context) {
        if (f.g()) {
            return context.getPackageManager().isInstantApp();
        }
        try {
            context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
