/*
 * Describes where an opened article came from for analytics: a Serializable value holding a source
 * name, an impression flag, page identifiers, a referrer and playlist mode, plus notification and
 * widget flags derived from the source. Callers pick a preset or factory in Builder's companion,
 * may adjust it with toSingleArticlePlaylist, then call build with per-article metadata to get an
 * ArticleSource. The SOURCE_ constants tie the preset source strings to the derived flags.
 */
package fi.hs.android.common.api.analytics

import android.net.Uri
import fi.hs.android.common.api.model.PeAnalyticsMetadata
import java.io.Serializable

data class ArticleSource(
    val source: String,
    val fromImpression: Boolean,
    val peAnalyticsMetadata: PeAnalyticsMetadata?,
    val pageId: String?,
    val pageName: String?,
    val referrer: String?,
    val singleArticlePlaylist: Boolean,
    val isInAppSearch: Boolean = false
) : Serializable {
    /**
     * Computed once at construction by comparing source, so a value built from
     * Builder.NOTIFICATION has this true and fromWidget false.
     */
    val fromNotification = (source == SOURCE_NOTIFICATION)
    val fromWidget = (source == SOURCE_WIDGET)

    /**
     * Impression sources report their own name and every other source collapses to "other":
     * fromImpression("front", pageName = null).build() gives "front", while SWIPE(id,
     * name).build() gives "other".
     */
    val personalizationAnalyticsSource: String
        get() = if (fromImpression) source else "other"

    /**
     * Holds every field except the metadata, which is supplied later in build, so one Builder can
     * produce an ArticleSource for each article.
     */
    data class Builder(
        val source: String,
        val fromImpression: Boolean,
        val pageId: String? = null,
        private val pageName: String? = null,
        private val referrer: String? = null,
        private val singleArticlePlaylist: Boolean = false,
        private val isRelated: Boolean = false
    ) {
        /**
         * copy leaves the receiver unchanged, so shared presets such as MAGAZINE stay as they are
         * when a caller derives a single-article variant.
         */
        fun toSingleArticlePlaylist(): Builder = copy(singleArticlePlaylist = true)

        /**
         * Fields are passed positionally in the constructor's order, so reordering either
         * parameter list silently swaps values of the same type.
         */
        fun build(peAnalyticsMetadata: PeAnalyticsMetadata? = null): ArticleSource {
            return ArticleSource(
                source, fromImpression, peAnalyticsMetadata, pageId, pageName, referrer, singleArticlePlaylist
            )
        }

        companion object {
            /**
             * pageName comes last and has no default, so callers must pass it, usually by name.
             */
            fun fromImpression(
                name: String,
                pageId: String? = null,
                referrer: String? = null,
                singleArticlePlaylist: Boolean = false,
                pageName: String?
            ): Builder = Builder(name, true, pageId, pageName, referrer, singleArticlePlaylist)

            /**
             * Shortcut to using [fromImpression] where [Builder.fromImpression] is `false`. A `null` [source]
             * falls back to [OTHER].
             */
            fun fromNonImpression(
                source: String?,
                pageId: String? = null,
                referrer: String? = null,
                singleArticlePlaylist: Boolean = false,
                pageName: String? = null
            ): Builder = source?.let {
                Builder(source, false, pageId, pageName, referrer, singleArticlePlaylist)
            } ?: OTHER(pageId, singleArticlePlaylist, pageName)

            /**
             * These presets are created once when the companion loads and are shared by all
             * callers; Builder is an immutable data class, so they are changed only through
             * copies.
             */
            val NOTIFICATION = fromNonImpression(source = SOURCE_NOTIFICATION, singleArticlePlaylist = true)
            val WIDGET = fromNonImpression(source = SOURCE_WIDGET, singleArticlePlaylist = true)
            val MAGAZINE = fromNonImpression(source = "magazine")
            val ARTICLE_HTML_LINK = fromNonImpression(source = "article-html-link")

            /**
             * Always sets fromImpression to false and leaves referrer null.
             */
            fun OTHER(pageId: String? = null, singleArticlePlaylist: Boolean = false, pageName: String? = null): Builder = Builder(
                source = "other",
                pageId = pageId,
                fromImpression = false,
                singleArticlePlaylist = singleArticlePlaylist,
                pageName = pageName
            )

            fun RELATED(pageId: String?): Builder = fromNonImpression(
                source = "related",
                singleArticlePlaylist = true,
                pageId = pageId,
                pageName = ""
            )

            fun SWIPE(pageId: String?, pageName: String?): Builder = fromNonImpression(
                source = "swipe",
                pageId = pageId,
                pageName = pageName
            )

            /**
             * A null reference gives a null referrer.
             */
            fun APP_LINK(reference: Uri?): Builder = fromNonImpression(
                source = "app-link",
                singleArticlePlaylist = true,
                referrer = reference?.toString(),
            )

            /**
             * Calls the constructor directly, so referrer is null and singleArticlePlaylist is
             * false.
             */
            fun LIBRARY_BOOK_REVIEW(pageId: String? = null): Builder = Builder("library-book-review", pageId = pageId, fromImpression = false)
        }
    }

    companion object {
        /**
         * fromNotification and fromWidget compare source against these strings, and the
         * NOTIFICATION and WIDGET presets use them.
         */
        const val SOURCE_NOTIFICATION = "notification"
        const val SOURCE_WIDGET = "widget"
    }
}
