/*
 * Contract for personalization analytics: impressionDataBuilder may return null, and articleView
 * reports an article's view time, access state and ArticleSource.
 */
package fi.hs.android.common.api.analytics

import android.content.Context

interface PersonalizationAnalytics {
    fun impressionDataBuilder(
        context: Context,
        source: String,
        testGroup: String?
    ): ImpressionsDataBuilder?

    fun articleView(
        context: Context,
        durationSeconds: Long,
        articleId: String,
        sectionId: Long?,
        isContentUnlocked: Boolean,
        articleSource: ArticleSource
    )
}
