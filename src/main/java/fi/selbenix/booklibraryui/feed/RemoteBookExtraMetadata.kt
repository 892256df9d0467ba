/*
 * Optional extra block of a feed book; any missing key stays null.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

data class RemoteBookExtraMetadata(
    @SerializedName("category")
    val category: String?,
    @SerializedName("is_podcast")
    val isPodcast: Boolean?,
    @SerializedName("audiobook-narrator")
    val audiobookNarrator: String?,
)
