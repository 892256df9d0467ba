/*
 * Pairs a year number with its month entries, using a Moshi-generated JSON adapter.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveAvailabilityRawYear(
    val year: Int,
    val months: List<ArchiveAvailabilityRawMonth>,
)
