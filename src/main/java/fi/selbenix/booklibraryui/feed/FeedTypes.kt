package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid

/** The audio tracks of a book, album or playlist ("audio": {"items": [...]}). */
data class AudioItems(@SerializedName("items") val items: List<AudioItem>?)

/** A named list of books of the content feed ("book_lists"). */
data class BookList(
    @SerializedName("name") val name: String,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("books") val books: List<Guid>
)

/** A page layout of the library ("compositions"): its members top to bottom. */
data class CompositionDescription(
    @SerializedName("name") val name: String,
    @SerializedName("members") val members: List<CompositionMember>
)

/** How the library's book lists are sorted. */
enum class LibraryContentFeedSorting {
    ALPHABETICAL,
    PUBLICATION_DATE
}

/**
 * The recommendation request of a composition member, kept as the raw JSON the feed holds; it is
 * sent as the request body as is.
 */
data class RecommendationsRequests(val body: String)

/** One track of an album in the feed, with the album's guid. */
data class AlbumTrack(val audioItem: AudioItem, val albumGuid: Guid)

/** The answer of a book/album/playlist info request ("<prefix>/<guid>.json"): {"book": {...}}. */
class BookDownloadInfoResponse(@SerializedName("book") private val book: DownloadInfo) {
    fun getDownloadInfo(): DownloadInfo = book
}

/** The library content feed: {"data": {...}}. */
class Feed(val data: Data)
