/*
 * Holds a span of time as a millisecond count, offering arithmetic, ordering, equality by value
 * and truncating conversion to coarser units via TimeUnit. All unit-based construction goes
 * through the top-level Duration(value, timeUnit) function, which the Int and Long extensions
 * call. Parsing reads "<number> <TimeUnit name>" text and returns null, or a supplied default,
 * when it fails.
 */
package com.fenravo.android.time

import java.util.Locale
import java.util.concurrent.TimeUnit

class Duration(val value: Long) : Comparable<Duration> {
    val timeUnit = TimeUnit.MILLISECONDS

    val toMilliseconds: Long
        get() = value

    val toMillis: Long
        get() = value

    /**
     * Truncates toward zero, so 1999 ms gives 1.
     */
    val toSeconds: Long
        get() = timeUnit.toSeconds(value)

    val inSeconds: Long
        get() = toSeconds

    val toHours: Long
        get() = timeUnit.toHours(value)

    val toDays: Long
        get() = timeUnit.toDays(value)

    /**
     * Converts from milliseconds into unit; for example 90000 ms to MINUTES gives 1.
     */
    fun to(unit: TimeUnit): Long = unit.convert(value, timeUnit)

    operator fun times(dupes: Int): Duration = Duration(value * dupes)

    operator fun minus(other: Duration): Duration = Duration(value - other.value)

    operator fun plus(other: Duration): Duration = Duration(value + other.value)

    override fun compareTo(other: Duration): Int = value.compareTo(other.value)

    override fun toString(): String {
        return "${toMilliseconds}ms"
    }

    fun toSecondsString(): String {
        return "${toSeconds}s"
    }

    fun toHoursString(): String {
        return "$toHours" + "h"
    }

    fun coerceAtLeast(minimumValue: Duration): Duration {
        return Duration(value.coerceAtLeast(minimumValue.value))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Duration) return false

        return value == other.value
    }

    override fun hashCode(): Int = value.hashCode()

    companion object {
        val ZERO: Duration = Duration(0)

        val MAX: Duration = Duration(Long.MAX_VALUE)

        /**
         * Parses a [Duration] according to a string in the format "<value> <TimeUnit>".
         * If the string could not be valid parsed, ir returns null
         */
        fun parse(durationString: String): Duration? {
            val durationSring = durationString.trim().uppercase(Locale.US)

            // Special case for "0" strings (since these are not in the enum).
            if (durationSring.isNotEmpty() && durationSring.all { it == '0' }) {
                // A run of zeros such as "000" has no unit, so it is accepted here before the
                // two-token check.
                return ZERO
            } else {
                // Splitting on single whitespace characters leaves empty tokens for repeated
                // spaces; filtering them lets "5  MINUTES" pass, while one or three tokens yield
                // null.
                val split = durationSring.split(SPLITTER).filter { it.isNotBlank() }.takeIf { it.size == 2 }

                if (split != null) {
                    val (value, unit) = split
                    // toLong throws NumberFormatException, a subclass of IllegalArgumentException,
                    // so this catch covers both a bad number and an unknown unit name such as
                    // "MIN".
                    try {
                        // For example " 5 minutes " becomes Duration(5, MINUTES), which is 300000
                        // ms.
                        return Duration(value.toLong(), TimeUnit.valueOf(unit))
                    } catch (e: IllegalArgumentException) {
                        // Not a number or not a TimeUnit name.
                    }
                }
                return null
            }
        }

        val SPLITTER = "\\s".toRegex()

        fun parse(durationString: String, default: Duration): Duration {
            return parse(durationString) ?: default
        }
    }
}

/**
 * TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
 */
fun Duration(value: Long, timeUnit: TimeUnit): Duration = Duration(timeUnit.toMillis(value))

val Long.milliseconds: Duration get() = Duration(this, TimeUnit.MILLISECONDS)

val Long.seconds: Duration get() = Duration(this, TimeUnit.SECONDS)

val Long.minutes: Duration get() = Duration(this, TimeUnit.MINUTES)

val Long.hours: Duration get() = Duration(this, TimeUnit.HOURS)

val Long.days: Duration get() = Duration(this, TimeUnit.DAYS)

val Int.milliseconds: Duration get() = this.toLong().milliseconds

val Int.seconds: Duration get() = this.toLong().seconds

val Int.minutes: Duration get() = this.toLong().minutes

val Int.hours: Duration get() = this.toLong().hours

val Int.days: Duration get() = this.toLong().days
