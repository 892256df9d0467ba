package fi.hs.android.analytics

import fi.hs.android.common.api.model.AnalyticsMetadata

/**
 * Lazy log message for an AudienceProject screen view: built only when debug logging is on.
 */
internal class ScreenViewLogMessage(private val analyticsMetadata: AnalyticsMetadata) : () -> Any? {
    override fun invoke(): Any? =
        "AudienceProject trackScreenView: section=${analyticsMetadata.audienceProjectSectionIdAndroid}, $analyticsMetadata"
}
