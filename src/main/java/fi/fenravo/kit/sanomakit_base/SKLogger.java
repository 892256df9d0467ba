/*
 * Sends kit messages to android.util.Log under the one tag SanomaKit, choosing the Log method from
 * the LogType.
 */
package fi.fenravo.kit.sanomakit_base;

import android.util.Log;

/**
 * The kit's logger: every kit class logs through it under one tag.
 */
public final class SKLogger {

    public static final String TAG = "SanomaKit";

    public enum LogType {
        DEBUG, INFO, ERROR
    }

    private SKLogger() {
    }

    public static void log(LogType type, String message) {
        // Passes a null throwable, so only the message is logged.
        log(type, message, null);
    }

    public static void log(LogType type, String message, Throwable throwable) {
        // DEBUG maps to d, INFO to i and ERROR to e; a null type throws NullPointerException here.
        switch (type) {
            case DEBUG:
                Log.d(TAG, message, throwable);
                break;
            case INFO:
                Log.i(TAG, message, throwable);
                break;
            case ERROR:
                Log.e(TAG, message, throwable);
                break;
        }
    }
}
