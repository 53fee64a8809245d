// Stand-in for play-services' instant-app check (not the real library).
package com.google.android.gms.common.a;

import android.content.Context;

import com.google.android.gms.common.util.f;

public class a {
    /** Whether the app runs as an instant app; before Oreo there are none here. */
    public static boolean a(Context context) {
        return f.g() && context.getPackageManager().isInstantApp();
    }
}
