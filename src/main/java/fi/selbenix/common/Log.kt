/*
 * Sends every message to android.util.Log at the level its method names, all under one tag, with
 * no level check in front of the calls.
 */
package fi.selbenix.common

/**
 * The SDK's logger: writes to logcat under one tag. Lambda forms build their message only when
 * called; a LogMessage is a fixed message object.
 */
object Log {
    private const val TAG = "Richie"

    /**
     * None of the methods here takes this type; callers use it to carry a message around.
     */
    interface LogMessage {
        fun message(): String
    }

    @JvmStatic
    fun verbose(message: String, vararg args: Any?) {
        // With no args the message goes out as it is, so a "%" in it needs no escaping; with args,
        // a failing format such as a missing argument falls back to the raw text, and that failure
        // is not logged itself.
        android.util.Log.v(TAG, if (args.isEmpty()) message else tryCatch(false) { String.format(message, *args) } ?: message)
    }

    @JvmStatic
    fun verbose(message: () -> String) {
        android.util.Log.v(TAG, message())
    }

    @JvmStatic
    fun debug(message: String) {
        android.util.Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(throwable: Throwable?) {
        // throwable may be null: Kotlin's toString on null gives "null", and no stack trace is
        // attached.
        android.util.Log.d(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun debug(message: () -> String) {
        android.util.Log.d(TAG, message())
    }

    @JvmStatic
    fun info(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun info(message: () -> String) {
        android.util.Log.i(TAG, message())
    }

    @JvmStatic
    fun warn(message: String) {
        android.util.Log.w(TAG, message)
    }

    @JvmStatic
    fun warn(throwable: Throwable?) {
        android.util.Log.w(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun warn(message: () -> String) {
        android.util.Log.w(TAG, message())
    }

    @JvmStatic
    fun error(message: String) {
        android.util.Log.e(TAG, message)
    }

    @JvmStatic
    fun error(message: String, throwable: Throwable?) {
        android.util.Log.e(TAG, message, throwable)
    }

    @JvmStatic
    fun error(throwable: Throwable?) {
        android.util.Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun error(message: () -> String) {
        android.util.Log.e(TAG, message())
    }
}
