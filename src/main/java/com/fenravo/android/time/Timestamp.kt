package com.fenravo.android.time

import android.content.Context
import com.fenravo.android.extensions.getApplicationLocale
import com.fenravo.android.orThrowIfDebug
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * The self-referencing bound lets [plus] and [minus] return the concrete subclass through
 * [creator]. [UnsafeVariance] allows T in parameter positions despite `out`.
 */
sealed class Timestamp<out T : Timestamp<T>>(
    val timeSource: TimeSource,
    val timestampMs: Long,
    private val creator: (Long) -> T
) : Comparable<@UnsafeVariance T> {

    /**
     * Implements [Comparable] so can be compared. Only comparable to other instances with the same
     * timeSource, and compares only the timestamps. This allows comparing apples to apples.
     */
    override fun compareTo(other: @UnsafeVariance T): Int {
        // Timestamps from different sources count from different origins; comparing them throws
        // IllegalArgumentException.
        require(!(timeSource != other.timeSource)) {
            "not same time source in $this and $other"
        }
        return timestampMs.compareTo(other.timestampMs)
    }

    fun sinceMs(t: @UnsafeVariance T): Long {
        require(!(timeSource != t.timeSource)) {
            "not same time source in $this and $t"
        }

        // Positive when this timestamp is later than [t]: 5_000 since 2_000 gives 3_000. [untilMs]
        // is the negation.
        return timestampMs - t.timestampMs
    }

    fun untilMs(t: @UnsafeVariance T): Long {
        require(!(timeSource != t.timeSource)) {
            "not same time source in $this and $t"
        }

        return t.timestampMs - timestampMs
    }

    /** Returns a timestamp [value] milliseconds after this one. */
    operator fun plus(value: Long): @UnsafeVariance T = creator(timestampMs + value)

    /** Returns a timestamp [value] milliseconds before this one. */
    operator fun minus(value: Long): @UnsafeVariance T = creator(timestampMs - value)

    /** [Duration] based [plus] function. */
    operator fun plus(duration: Duration): @UnsafeVariance T = plus(duration.toMilliseconds)

    /** [Duration] based [minus] function. */
    operator fun minus(duration: Duration): @UnsafeVariance T = minus(duration.toMilliseconds)

    /** The [Duration] from [t] to this timestamp, as [sinceMs]. */
    operator fun minus(t: @UnsafeVariance T): Duration = sinceMs(t).milliseconds

    /**
     * Negative for timestamps ahead of the current time of [timeSource].
     */
    val elapsedMs: Long
        get() = timeSource.timeMs - timestampMs

    /**
     * The elapsed duration since this timestamp. Actually returns a [Duration].
     */
    val elapsed: Duration
        get() = elapsedMs.milliseconds

    fun hasElapsed(ms: Long) = elapsedMs >= ms

    fun hasElapsed(duration: Duration): Boolean = hasElapsed(duration.toMilliseconds)

    /**
     * A timestamp equal to the current time counts as past, so [inFuture] means strictly later.
     */
    val inPast: Boolean
        get() = elapsedMs >= 0

    val inFuture: Boolean
        get() = !inPast

    /**
     * Matches [hashCode]: both use only the time source and the milliseconds.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Timestamp<*>) {
            timeSource == other.timeSource
                && timestampMs == other.timestampMs
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = timeSource.hashCode()
        result = 31 * result + timestampMs.hashCode()
        return result
    }

    /**
     * Plain milliseconds; [AbsoluteTimeJsonAdapter.toJson] writes this text, so it must stay
     * parseable by [toLongOrNull].
     */
    override fun toString(): String = timestampMs.toString()

    /**
     * Converts this moment to a string representation in date time format.
     */
    fun toString(context: Context, format: String): String {
        // A new formatter per call. It formats in the default time zone; an invalid pattern throws
        // IllegalArgumentException.
        val simpleDateFormat = SimpleDateFormat(format, context.getApplicationLocale())
        return simpleDateFormat.format(toDate())
    }

    /**
     * Converts this [Timestamp] to a [Date] object for integration with other libraries.
     */
    fun toDate(): Date {
        return Date(timestampMs)
    }

    class RelativeTime(timestampMs: Long) : Timestamp<RelativeTime>(
        timeSource = SystemClockElapsedRealTimeSource,
        timestampMs = timestampMs,
        creator = ::RelativeTime
    ) {
        companion object {
            /**
             * Returns a timestamp corresponding to the current time.
             */
            fun now() = RelativeTime(SystemClockElapsedRealTimeSource.timeMs)
        }
    }

    class AbsoluteTime(timestampMs: Long) : Timestamp<AbsoluteTime>(
        timeSource = SystemCurrentTimeMillisTimeSource,
        timestampMs = timestampMs,
        creator = ::AbsoluteTime
    ) {
        /**
         * This moment as milliseconds.
         */
        val toMilliseconds: Long
            get() = timestampMs

        /**
         * This moment as Unix timestamp.
         */
        val toUnix: Long
            get() = toMilliseconds / 1000L

        /**
         * Checks if the moment is before today.
         */
        val beforeToday: Boolean
            get() {
                // Midnight at the start of today in the default time zone; any moment later today
                // gives false.
                val cal = GregorianCalendar()
                cal[Calendar.HOUR_OF_DAY] = 0
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0
                return cal.timeInMillis > timestampMs
            }

        companion object {
            /**
             * The absolute time 0, aka ranges on 1970 01 01 - 00:00:00 UTC
             */
            val ZERO: AbsoluteTime = AbsoluteTime(0)

            /**
             * Returns a timestamp corresponding to the current time.
             */
            fun now() = AbsoluteTime(SystemCurrentTimeMillisTimeSource.timeMs)

            /**
             * Create a [AbsoluteTime] instance from a [timeMilliSeconds] value.
             */
            fun create(timeMilliSeconds: Long) = AbsoluteTime(timeMilliSeconds)
        }
    }

    /**
     * Absolute time in milliseconds adapter.
     *
     * Used to parse an absolute time timestamp in milliseconds into a [AbsoluteTime] object and back.
     */
    class AbsoluteTimeJsonAdapter {
        @FromJson
        @Suppress("MemberVisibilityCanBePrivate", "PrivatePropertyName")
        fun fromJson(absoluteTime: String): AbsoluteTime {
            // Non-numeric text, such as a formatted date, gives null from [toLongOrNull].
            val long = absoluteTime.toLongOrNull().orThrowIfDebug(
                "Cannot parse $absoluteTime as AbsoluteTime"
            ) { null }
            // A null result falls back to the current time instead of failing the parse.
            return long?.let { AbsoluteTime.create(it) } ?: AbsoluteTime.now()
        }

        @ToJson
        fun toJson(absoluteTime: AbsoluteTime): String {
            // Round-trips with [fromJson]: AbsoluteTime(1500) becomes "1500" and parses back to
            // AbsoluteTime(1500).
            return absoluteTime.toString()
        }
    }
}
