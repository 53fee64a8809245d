/*
 * Writes an error log tagged with the class's simple name, and skips the call when the message is
 * null.
 */
package com.valnelin.namecoloring.util;

import android.util.Log;

public class Logger {

    public static void logError(Class<?> cls, String msg) {
        String className = cls.getSimpleName();
        if (className != null && msg != null) {
            Log.e(className, msg);
        }
    }
}
