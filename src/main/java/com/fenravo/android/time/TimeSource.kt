package com.fenravo.android.time

import android.os.SystemClock

/**
 * A clock in milliseconds. Timestamps are comparable only when they come from the same source.
 */
interface TimeSource {
    fun getTimeMs(): Long
}

val TimeSource.timeMs: Long
    get() = getTimeMs()

/**
 * Milliseconds since boot, including deep sleep; unaffected by changes of the wall clock.
 */
object SystemClockElapsedRealTimeSource : TimeSource {
    override fun getTimeMs(): Long = SystemClock.elapsedRealtime()
}

/**
 * Wall-clock milliseconds since the epoch.
 */
object SystemCurrentTimeMillisTimeSource : TimeSource {
    override fun getTimeMs(): Long = System.currentTimeMillis()
}
