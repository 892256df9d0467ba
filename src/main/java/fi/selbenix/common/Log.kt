package fi.selbenix.common

/**
 * The SDK's logger: writes to logcat under one tag. Lambda forms build their message only when
 * called; a LogMessage is a fixed message object.
 */
object Log {
    private const val TAG = "Richie"

    interface LogMessage {
        fun message(): String
    }

    @JvmStatic
    fun verbose(message: String, vararg args: Any?) = android.util.Log.v(TAG, format(message, args)).let { }

    @JvmStatic
    fun verbose(message: () -> String) = android.util.Log.v(TAG, message()).let { }

    @JvmStatic
    fun debug(message: String) = android.util.Log.d(TAG, message).let { }

    @JvmStatic
    fun debug(throwable: Throwable?) = android.util.Log.d(TAG, throwable.toString(), throwable).let { }

    @JvmStatic
    fun debug(message: () -> String) = android.util.Log.d(TAG, message()).let { }

    @JvmStatic
    fun info(message: String) = android.util.Log.i(TAG, message).let { }

    @JvmStatic
    fun info(message: () -> String) = android.util.Log.i(TAG, message()).let { }

    @JvmStatic
    fun warn(message: String) = android.util.Log.w(TAG, message).let { }

    @JvmStatic
    fun warn(throwable: Throwable?) = android.util.Log.w(TAG, throwable.toString(), throwable).let { }

    @JvmStatic
    fun warn(message: () -> String) = android.util.Log.w(TAG, message()).let { }

    @JvmStatic
    fun error(message: String) = android.util.Log.e(TAG, message).let { }

    @JvmStatic
    fun error(message: String, throwable: Throwable?) = android.util.Log.e(TAG, message, throwable).let { }

    @JvmStatic
    fun error(throwable: Throwable?) = android.util.Log.e(TAG, throwable.toString(), throwable).let { }

    @JvmStatic
    fun error(message: () -> String) = android.util.Log.e(TAG, message()).let { }

    @JvmStatic
    fun error(message: LogMessage) = android.util.Log.e(TAG, message.message()).let { }

    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else tryCatch(false) { String.format(message, *args) } ?: message
}
