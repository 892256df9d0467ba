/*
 * Holds one side menu section as read from JSON; pages holds page ids that are resolved to page
 * objects later.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SideMenuSection(
    val name: String?,
    val pages: List<String>,
    val showFirst: Int?
)
