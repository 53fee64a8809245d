// Stand-in for play-services' platform version checks (not the real library).
package com.google.android.gms.common.util;

import android.os.Build;

public final class f {
    /** At least KitKat (API 19). */
    public static boolean c() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /** At least Oreo (API 26). */
    public static boolean g() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
