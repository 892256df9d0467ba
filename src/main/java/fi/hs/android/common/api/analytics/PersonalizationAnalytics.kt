package fi.hs.android.common.api.analytics

import android.content.Context

interface PersonalizationAnalytics {
    /**
     * A null result means there is no impressions builder for this call.
     */
    fun impressionDataBuilder(
        context: Context,
        source: String,
        pageId: String
    ): ImpressionsDataBuilder?

    fun articleView(
        context: Context,
        articleId: Long,
        pageId: String,
        duration: Long?,
        singleArticlePlaylist: Boolean,
        articleSource: ArticleSource
    )
}
