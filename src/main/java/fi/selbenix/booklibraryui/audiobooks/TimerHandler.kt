/*
 * Runs a single countdown on the main looper, measured in uptime milliseconds; starting one
 * cancels the previous, and it ticks about once a second until the action fires.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** The sleep timer: runs an action after a time, with a tick each second until then. */
internal class TimerHandler {
    private val handler = Handler(Looper.getMainLooper())
    private var endTime: Long? = null

    val timeRemainingMillis: Long?
        get() = endTime?.let { maxOf(0L, it - SystemClock.uptimeMillis()) }

    fun runAfter(durationMillis: Long, action: () -> Unit, onTick: () -> Unit) {
        cancel()
        val end = SystemClock.uptimeMillis() + durationMillis
        endTime = end
        val tick = object : Runnable {
            override fun run() {
                if (SystemClock.uptimeMillis() >= end) {
                    // Cleared before the action and the final tick, so onTick then sees
                    // timeRemainingMillis as null.
                    endTime = null
                    action()
                    onTick()
                } else {
                    onTick()
                    // Waits a full second or the rest of the time, whichever is shorter: with 2500
                    // ms left, it waits 1000.
                    handler.postDelayed(this, minOf(1000L, end - SystemClock.uptimeMillis()))
                }
            }
        }
        onTick()
        handler.postDelayed(tick, minOf(1000L, durationMillis))
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
        endTime = null
    }
}
