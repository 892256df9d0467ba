package fi.selbenix.common

object DebugUtils {
    /** Logs the caller's stack at debug level, leaving out the given number of innermost frames. */
    @JvmStatic
    fun printStackTrace(skipFrames: Int) {
        val frames = Thread.currentThread().stackTrace.drop(3 + skipFrames)
        Log.debug { frames.joinToString("\n") { "    at $it" } }
    }
}
