/*
 * Holds availability years read from JSON and regroups them into keyed maps.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveAvailabilityRaw(
  val years: List<ArchiveAvailabilityRawYear>
) {

  /**
   * On duplicate year or month numbers the last entry wins.
   */
  fun toArchiveAvailability(): ArchiveAvailability {
    return ArchiveAvailability(
        years = years.associate { year ->
          year.year to ArchiveAvailability.Year(
              months = year.months.associateBy { it.month }
          )
        }
    )
  }

}
