/*
 * Thin wrappers over android.util.Log that send each call at its matching priority.
 */
package fi.pridarel.core.base.utils.logging;

import android.util.Log;

/**
 * Log calls of the video modules, written to the Android log.
 */
public final class DevLog {
    private DevLog() {
    }

    public static void v(String tag, String message) {
        // String.valueOf passes a null message on as the text "null" instead of null.
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message, Object detail) {
        // The message and the detail are joined with one space, so ("Loaded", 3) logs "Loaded 3",
        // and a null in either part appears as "null".
        Log.i(tag, message + " " + detail);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
