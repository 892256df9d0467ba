/*
 * Wraps a list of book strings that must be present in JSON.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavouriteBooks(
    val books: List<String>
)
