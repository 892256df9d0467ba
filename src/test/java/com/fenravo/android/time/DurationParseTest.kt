/*
 * Checks Duration.parse on remote-config text and the Moshi DurationJsonAdapter built on it. A
 * number, spaces and a unit name give a duration, any other text gives null or the default passed
 * in, and the adapter throws instead of returning null.
 */
package com.fenravo.android.time

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** Remote config durations ("30 MINUTES") are read by Duration.parse through DurationJsonAdapter. */
class DurationParseTest {

    @Test
    fun parseReadsValueAndUnitAndRejectsAnythingElse() {
        assertEquals(TimeUnit.MINUTES.toMillis(30), Duration.parse("30 MINUTES")!!.toMilliseconds)
        // Leading, trailing and repeated spaces are ignored, and the unit name is matched
        // regardless of case: 5 seconds is 5000 ms.
        assertEquals(5_000L, Duration.parse("  5  seconds ")!!.toMilliseconds)
        // A run of zeros needs no unit and equals Duration.ZERO, while a bare 5 gives null.
        assertEquals(Duration.ZERO, Duration.parse("000"))
        assertNull(Duration.parse("5 WEEKS"))
        assertNull(Duration.parse("five MINUTES"))
        assertNull(Duration.parse("5"))
        // Given a default, text that would give null returns the default instead, here 7 seconds
        // for an unknown unit.
        assertEquals(7.seconds, Duration.parse("5 WEEKS", 7.seconds))
        // a remote config key without a value reads as ""
        assertEquals(7.seconds, Duration.parse("", 7.seconds))
    }

    @Test
    fun jsonAdapterRoundTripsAndFailsOnUnparsableText() {
        val adapter = Moshi.Builder().add(DurationJsonAdapter()).build().adapter(Duration::class.java)
        val tenDays = adapter.fromJson("\"10 DAYS\"")!!
        assertEquals(10L, tenDays.toDays)
        // Writing the value out and reading it back keeps the same number of milliseconds.
        assertEquals(tenDays.toMilliseconds, adapter.fromJson(adapter.toJson(tenDays))!!.toMilliseconds)
        assertThrows(JsonDataException::class.java) { adapter.fromJson("\"soon\"") }
    }
}
