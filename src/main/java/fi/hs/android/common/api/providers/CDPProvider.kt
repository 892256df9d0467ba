/*
 * Sends analytics events with an optional Leiki value and receives activity resume and pause
 * signals.
 */
package fi.hs.android.common.api.providers

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Leiki

interface CDPProvider {
    fun sendEvent(metadata: AnalyticsMetadata, leiki: Leiki?)
    fun activityResumed()
    fun activityPaused()
}
