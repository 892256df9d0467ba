/*
 * Holds one book entry from the feed, with Gson mapping the JSON keys to fields and
 * EpochDateDeserializer reading both date fields. The computed properties build on the raw flags:
 * hasAudio merges has_audio with isMusic, and latestPublicationDate uses hasAudio, hasEpub and
 * hasEdition to decide which dates count. The package's comparators sort on authorOrArtist and
 * latestPublicationDate. edition is created on first read from editionsUuid and then cached in
 * _edition.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.Edition
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date
import java.util.UUID

data class RemoteBook(

    @SerializedName("author")
    val author: String?,
    @SerializedName("title")
    val title: String,

    @SerializedName("extra")
    val extraMetadata: RemoteBookExtraMetadata?,

    @SerializedName("guid")
    val guid: Guid,
    @SerializedName("editions_guid")
    val editionsUuid: UUID?,
    @SerializedName("cover_url")
    val coverUrl: URL?,
    @SerializedName("cover_width")
    val coverWidth: Int,
    @SerializedName("cover_height")
    val coverHeight: Int,

    @SerializedName("has_audio")
    private val _hasAudio: Boolean,
    @SerializedName("has_epub")
    val hasEpub: Boolean,
    @SerializedName("has_epaper")
    val hasEdition: Boolean,
    @SerializedName("is_freely_available")
    val isFreelyAvailable: Boolean,
    @SerializedName("kind")
    override val kindString: String?,

    @JsonAdapter(EpochDateDeserializer::class)
    @SerializedName("publication_date_millis")
    val publicationDate: Date?,

    @JsonAdapter(EpochDateDeserializer::class)
    @SerializedName("audio_publication_date_millis")
    val audioPublicationDate: Date?,
    @SerializedName("artist")
    val artist: String?,
    @SerializedName("description")
    val description: String?,

    @SerializedName("version")
    val version: Int?,

    @SerializedName("audio")
    override val audio: AudioItems?

): AudioInfo {

    /**
     * Cache behind edition; it stays null for as long as editionsUuid is null.
     */
    private var _edition: Edition? = null
    val edition: Edition?
        get() {
            // Creates the Edition only on the first read, so later reads return the same instance.
            if (_edition == null && this.editionsUuid != null) {
                this._edition = Edition(this.editionsUuid)
            }

            return this._edition
        }

    /**
     * Music prefers artist and falls back to author, while anything else does the reverse; for
     * example, a book with a null author and an artist "X" gives "X".
     */
    val authorOrArtist: String?
        get() = if (isMusic) artist ?: author else author ?: artist

    internal val latestPublicationDate: Date?
        get() {
            // A date counts only when its format is flagged; publicationDate is ignored when
            // hasEpub and hasEdition are both false.
            val epaperPublicationDate =
                if (this.hasEpub || this.hasEdition) this.publicationDate else null
            // Uses hasAudio rather than _hasAudio, so isMusic alone is enough for
            // audioPublicationDate to count.
            val audioPublicationDate =
                if (this.hasAudio) this.audioPublicationDate else null

            if (epaperPublicationDate == null) return audioPublicationDate
            if (audioPublicationDate == null) return epaperPublicationDate

            // Returns the later of the two dates, and the e-paper date when they are equal.
            return if (epaperPublicationDate < audioPublicationDate) {
                audioPublicationDate
            } else {
                epaperPublicationDate
            }
        }

    /**
     * isMusic makes this true even when the feed's has_audio is false.
     */
    val hasAudio: Boolean
        get() = _hasAudio || isMusic

    /**
     * Raw has_audio flag only, ignoring isMusic.
     */
    val hasAudiobook: Boolean
        get() = _hasAudio

    val hasAnyDownloads: Boolean
        get() {
            return this.hasAudio || this.hasEpub || this.hasEdition
        }

    /**
     * Each term must match at least one field, ignoring case, so all terms must be found; an empty
     * list returns true.
     */
    fun containsSearchTerms(terms: List<String>): Boolean {
        return terms.all { term ->
            authorOrArtist?.contains(term, ignoreCase = true) == true ||
                title.contains(term, ignoreCase = true) ||
                extraMetadata?.audiobookNarrator?.contains(term, ignoreCase = true) == true ||
                audioItems?.any { audioItem ->
                    audioItem.title?.contains(term, ignoreCase = true) == true ||
                        audioItem.artist?.contains(term, ignoreCase = true) == true
                } == true
        }
    }
}
