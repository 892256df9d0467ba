/*
 * Holds one book's metadata as read from feed JSON, with each property bound to its JSON key
 * through @SerializedName. It also acts as AudioInfo by supplying kindString and audio. The raw
 * has_audio and description values are kept private, so callers read them only through the derived
 * getters at the bottom.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.ExternalId
import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.AudioInfo
import fi.selbenix.booklibraryui.feed.AudioItems
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date

/**
 * JSON keys differ from property names in places: has_epaper fills hasEdition, and externalids
 * fills externalIds. Nullable properties cover keys the feed may leave out.
 */
data class BookMetadata(@SerializedName("author") val author: String?,
                        @SerializedName("artist") val artist: String?,
                        @SerializedName("title") val title: String,
                        @SerializedName("publisher_name") val publisherName: String,
                        @SerializedName("extra") val extraMetadata: BookExtraMetadata?,
                        @SerializedName("guid") val guid: Guid,
                        @SerializedName("cover_url") val coverUrl: URL?,
                        @SerializedName("cover_width") val coverWidth: Int,
                        @SerializedName("cover_height") val coverHeight: Int,
                        @SerializedName("audio_duration") val audioDuration: Int?,
                        @SerializedName("has_audio") private val _hasAudio: Boolean,
                        @SerializedName("has_epub") val hasEpub: Boolean,
                        @SerializedName("has_epaper") val hasEdition: Boolean,
                        @SerializedName("is_freely_available") val isFreelyAvailable: Boolean,
                        @SerializedName("externalids") val externalIds: List<ExternalId>?,
                        @SerializedName("audiobook_externalids") val audiobookExternalIds: List<ExternalId>?,
                        @SerializedName("publication_date") val publicationDate: Date?,
                        @SerializedName("audio_publication_date") val audioPublicationDate: Date?,
                        @SerializedName("description") private val _description: String?,
                        @SerializedName("kind") override val kindString: String?,
                        @SerializedName("audio") override val audio: AudioItems?,
                        @SerializedName("related") val related: Related?) : AudioInfo {

    // Falls back to the description in the extra metadata
    val description: String? get() = _description ?: extraMetadata?.description
    // Recomputed on every read, not stored. It is true if the feed's has_audio flag is set or if
    // isMusic is true, so music stays audio-capable even when the flag is false.
    val hasAudio: Boolean get() = _hasAudio || isMusic
}
