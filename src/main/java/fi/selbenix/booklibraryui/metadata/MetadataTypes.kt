package fi.selbenix.booklibraryui.metadata

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.common.Guid

/** The "extra" part of a book's metadata; every key may be absent. */
data class BookExtraMetadata(
    @SerializedName("description") val description: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("page_count") val pageCount: String?,
    @SerializedName("published_year") val publishedYear: String?,
    @SerializedName("audiobook-narrator") val audiobookNarrator: String?,
    @SerializedName("is_podcast") val isPodcast: Boolean?,
    @SerializedName("bookreview_description") val bookreviewDescription: String?,
    @SerializedName("article_id") val articleId: String?
) {
    val hasReview: Boolean get() = !bookreviewDescription.isNullOrBlank()
    val hasArticleId: Boolean get() = !articleId.isNullOrBlank()
}

/** The related content of a book: composition members and the book lists they name. */
data class Related(
    @SerializedName("members") val members: List<CompositionMember>?,
    @SerializedName("book_lists") val bookLists: Map<String, RelatedBookList>?
)

/** A related book list: its title and books. */
data class RelatedBookList(
    @SerializedName("display_name") val displayName: String,
    @SerializedName("books") val books: List<Guid>
)

/** The answer of a metadata request ("<prefix>/<guid>.json"): {"book": {...}}. */
internal class BookMetadataResponse(@SerializedName("book") val metadata: BookMetadata)
