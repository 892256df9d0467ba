/*
 * Raw JSON month entry that directly serves as an ArchiveAvailability month.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveAvailabilityRawMonth(
  val month: Int,
  override val days: List<Int>,
): ArchiveAvailability.Month
