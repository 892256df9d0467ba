package fi.hs.android.common

import com.squareup.moshi.JsonClass

/**
 * The older JSON form of [VersionAndTimestamp]: the timestamp in milliseconds.
 */
@JsonClass(generateAdapter = true)
data class SimpleVersionAndTimestamp(
    val version: Long,
    val timestamp: Long,
)
