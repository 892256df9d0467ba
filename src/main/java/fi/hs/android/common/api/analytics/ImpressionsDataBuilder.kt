/*
 * Contract for collecting impressions under one source; addImpression returns a builder so calls
 * chain before sendImpressions.
 */
package fi.hs.android.common.api.analytics

import com.fenravo.android.time.Duration
import fi.hs.android.common.api.model.PeAnalyticsMetadata

interface ImpressionsDataBuilder {
    val source: String

    fun addImpression(
        storyId: String,
        hasAccess: Boolean,
        storyTime: Duration,
        peAnalyticsMetadata: PeAnalyticsMetadata,
        click: Boolean
    ): ImpressionsDataBuilder

    fun sendImpressions()
}
