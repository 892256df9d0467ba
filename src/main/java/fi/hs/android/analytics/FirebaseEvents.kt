/*
 * Sends Firebase Analytics events for user actions and screen views, each built as a Bundle of
 * string parameters. sendEvent logs "eventInfo", and both sendContentView overloads log
 * "openScreen". The detailed events also attach the current screen orientation and the user's
 * kruxSegments, filtered by the allowed list in the latest remote config. putStrings skips null
 * values, so absent metadata leaves its key out of the event.
 */
package fi.hs.android.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.fenravo.android.extensions.takeUnlessBlank

import fi.hs.android.common.getOrientation
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata

import info.ljungqvist.yaol.Observable

import mu.KotlinLogging

internal class FirebaseEvents(
    context: Context,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val kruxSegments: KruxSegments,
    remoteConfigComponent: Observable<out RemoteConfig>
) {

    private val remoteConfigComponent = remoteConfigComponent as Observable<RemoteConfig>

    /**
     * Returns the user's segments that also appear in the remote config's allowedKruxSegments,
     * comma-joined in the user's order with duplicates removed. A missing observable or value
     * gives an empty string, which is still put into the bundle because only nulls are skipped.
     */
    private fun getUserKruxSegments(): String {
        val observable = kruxSegments.observable ?: return ""
        val observableValue = observable.value ?: return ""
        return observableValue.intersect(remoteConfigComponent.value.allowedKruxSegments)
            .joinToString(",")
    }

    /**
     * Only the application context is kept, so the shorter-lived context passed in is not held by
     * this object.
     */
    private val context = context.applicationContext

    fun sendEvent(category: String, action: String, label: String?, pageId: String?) {
        val bundle = Bundle().putStrings(
            EventKey.PAGE_PAGE_ID to pageId,
            EventKey.PAGE_ORIENTATION to context.getOrientation().toString().takeUnlessBlank(),

            EventKey.EVENT_CATEGORY to category,
            EventKey.EVENT_ACTION to action,
            EventKey.EVENT_LABEL to label,
            EventKey.USER_KRUX_SEGMENTS to getUserKruxSegments()
        )
        firebaseAnalytics.logEvent("eventInfo", bundle)
    }

    fun sendContentView(
        willHadJavaScriptOn: Boolean,
        analyticsMetadata: AnalyticsMetadata,
        articleSource: ArticleSource? = null
    ) {
        logger.debug { "Sending content view (javascript: $willHadJavaScriptOn): $analyticsMetadata, source: $articleSource" }

        val bundle = Bundle().putStrings(
            // Article metadata
            EventKey.PAGE_PAGE_ID to analyticsMetadata.pageId?.toString(),
            EventKey.PAGE_PUBLISHED_DATE to analyticsMetadata.publishedDate?.toString(),
            EventKey.PAGE_PAGE_NAME to analyticsMetadata.analyticsUrl(willHadJavaScriptOn),
            EventKey.PAGE_PAGE_TITLE to analyticsMetadata.pageTitle,
            EventKey.PAGE_FULL_CATEGORY to analyticsMetadata.fullCategory,
            EventKey.PAGE_CATEGORY to analyticsMetadata.category,
            EventKey.PAGE_THEME_TAGS to analyticsMetadata.themeTags,
            EventKey.PAGE_AUTHOR to analyticsMetadata.author,
            EventKey.PAGE_CONTENT_LENGTH to analyticsMetadata.contentLength?.toString(),
            EventKey.PAGE_PAGE_TYPE to analyticsMetadata.pageType,
            EventKey.PAGE_PAYWALL_STATUS to analyticsMetadata.paywallStatus,
            // Other metadata
            EventKey.PAGE_SOURCE to articleSource?.let { if (it.fromNotification) it.source else null },
            EventKey.PAGE_ORIENTATION to context.getOrientation().toString().takeUnlessBlank(),
            EventKey.USER_KRUX_SEGMENTS to getUserKruxSegments()
        )
        firebaseAnalytics.logEvent("openScreen", bundle)
    }

    fun sendContentView(screenName: String) {
        logger.debug { "Sending content view: $screenName" }
        // Carries only the page name, with no orientation or segment parameters.
        val bundle = Bundle().apply { putString(EventKey.PAGE_PAGE_NAME.key, screenName) }
        firebaseAnalytics.logEvent("openScreen", bundle)
    }
}

// Puts only the non-null values into the bundle
private fun Bundle.putStrings(vararg pairs: Pair<EventKey, String?>) = apply {
    // Each value is stored under its EventKey's key string.
    pairs.forEach { (key, value) -> value?.let { putString(key.key, it) } }
}
