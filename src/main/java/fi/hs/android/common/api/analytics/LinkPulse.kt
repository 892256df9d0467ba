/*
 * Contract for sending article views and section views to LinkPulse.
 */
package fi.hs.android.common.api.analytics

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article

interface LinkPulse {
    fun sendArticleView(article: Article)

    fun sendSectionView(analyticsMetadata: AnalyticsMetadata)
}
