package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * Weekly book item data object.
 */
@JsonClass(generateAdapter = true)
internal data class WeeklyBook(val bookId: String?,
                               val expires: Long?)
