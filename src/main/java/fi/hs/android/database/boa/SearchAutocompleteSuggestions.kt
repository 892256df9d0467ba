/*
 * Holds autocomplete tag strings; tags is empty when absent from JSON.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchAutocompleteSuggestions(
    val tags: List<String> = emptyList()
)
