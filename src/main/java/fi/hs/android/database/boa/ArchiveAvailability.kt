/*
 * Nests archive availability by year, then month, each month listing days.
 */
package fi.hs.android.database.boa

data class ArchiveAvailability(
  val years: Map<Int, Year>
) {

  data class Year(
    val months: Map<Int, Month>
  )

  interface Month {
    val days: List<Int>
  }
}
