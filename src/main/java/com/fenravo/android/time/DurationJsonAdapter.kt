package com.fenravo.android.time

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

/**
 * Moshi adapter for [Duration] written as "<value> <TimeUnit>", the form [Duration.parse] reads.
 */
class DurationJsonAdapter {
    @FromJson
    fun fromJson(duration: String): Duration =
        Duration.parse(duration) ?: throw JsonDataException("Cannot parse $duration as Duration")

    @ToJson
    fun toJson(duration: Duration): String = "${duration.toMilliseconds} MILLISECONDS"
}
