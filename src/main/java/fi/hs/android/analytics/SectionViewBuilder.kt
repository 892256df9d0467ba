/*
 * Builds section-view analytics events from the page, metadata, timing and user data given to the
 * constructor, and sends them through the analytics Engine. sendAnalytics makes one general
 * SectionView, plus a Chartbeat-only copy when an id exists and Chartbeat is enabled. It fills
 * both with the same common fields and sends them, then calls the other trackers for appear
 * events. The file-level lastContentView is shared by every builder, and each call can read it or
 * overwrite it.
 */
package fi.hs.android.analytics

import android.app.Activity

import com.fenravo.android.time.Duration

import fi.hs.android.analytics.personalization.PageViewSender
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Leiki
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.state.UserEntitlements
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView

import mu.KotlinLogging

// Content view remembered from an earlier section view, reused when content is requested
private var lastContentView: ContentView? = null

/**
 * Holds all inputs for one section-view report; a null duration is reported as 0 seconds and a
 * null page disables Chartbeat.
 */
internal class SectionViewBuilder(
    val audienceProject: AudienceProject,
    val cdpProvider: CDPProvider,
    val firebaseEvents: FirebaseEvents,
    val kruxSegments: KruxSegments,
    val linkPulse: LinkPulse,
    val pageViewSender: PageViewSender,
    val safe: Safe,
    val userEntitlements: UserEntitlements,
    val action: Action?,
    val customParams: Map<String, String>?,
    val deviceOrientation: String?,
    val duration: Duration?,
    val eventType: EventType,
    val forceFirebaseEvent: Boolean,
    val leiki: Leiki?,
    val metadata: AnalyticsMetadata,
    val page: RemoteConfig.Page?
) {
    /**
     * A missing page counts as not a front page.
     */
    val isFrontPage = page?.isFeed(RemoteConfig.Page.FeedType.FRONT_PAGE) ?: false

    /**
     * Null when there is no page or page id; a front page reports as "/" and any other page id x
     * reports as "/x".
     */
    val chartbeatId = page?.id?.let { if (isFrontPage) "/" else "/$it" }

    fun sendAnalytics(
        activity: Activity,
        withContent: Boolean,
        storeAsLast: Boolean,
        appVersionName: String,
        chartbeatEnabled: Boolean
    ) {
        // The remembered content view is attached only when the caller asks for content; otherwise
        // the event carries none.
        val contentView = lastContentView.takeIf { withContent }
        logger.info {
            "sendSectionViewAnalytics: " +
                    "id=$chartbeatId, " +
                    "contentRef=${contentView?.let { "present" } ?: "missing"}, " +
                    "actionRef=${action?.actionRef?.value}, " +
                    "isFrontPage=$isFrontPage, " +
                    "visibilityTime=${duration?.toSeconds ?: 0}, " +
                    "eventType=${eventType.type}, " +
                    "sectionHierarchy=${metadata.sectionHierarchy}, " +
                    "customAppVersionName=$appVersionName, " +
                    "pageCategory=${metadata.category}, " +
                    "pageType=${metadata.pageType}, " +
                    "orientation=$deviceOrientation, " +
                    "customTitle=${metadata.pageTitle}, " +
                    "customParams=$customParams"
        }
        // The general view is always present, so the list holds one event, or two when a Chartbeat
        // id exists and Chartbeat is enabled.
        val sectionViews = listOfNotNull(
            sectionView(contentView),
            chartbeatId?.takeIf { chartbeatEnabled }?.let { chartbeatSectionView(it) }
        )
        // Both events get identical common fields and custom parameters, so backends see matching
        // page data.
        sectionViews.forEach {
            it.customAppVersionName = appVersionName
            it.pageCategory = metadata.category
            it.orientation = deviceOrientation
            it.setCustomTitle(metadata.pageTitle)
            it.setInfo(userEntitlements.subscriptionInfo)
            it.addCommonValues(safe, activity, metadata.pageType)
            customParams?.forEach { entry ->
                it.addCustomParameter(entry.key, entry.value)
            }
        }
        // Sending starts only after every event is fully populated.
        sectionViews.forEach {
            Engine.send(it)
        }
        if (storeAsLast) {
            // Stores what was used in this call, so a call with withContent false and storeAsLast
            // true clears the remembered view to null.
            lastContentView = contentView
        }
        // The other trackers fire at most once per call, however many section views were built,
        // and only for appear events unless forced.
        if (eventType == EventType.Appear || forceFirebaseEvent) {
            firebaseEvents.sendContentView(false, metadata)
            linkPulse.sendSectionView(metadata)
            audienceProject.trackScreenView(metadata)
            pageViewSender.fromSectionView(activity, metadata, page)
            cdpProvider.sendEvent(metadata, leiki)
        }
    }

    // Chartbeat Start -->

    fun chartbeatSectionView(id: String) =
        object : SectionView(
            null,
            action?.actionRef,
            null,
            isFrontPage,
            duration?.toSeconds ?: 0,
            eventType.type,
            *metadata.sectionHierarchy.toTypedArray()
        ) {
            // The id is set on an anonymous subclass because the constructor call takes no id;
            // this event never carries content.
            init {
                this.id = id
            }
        }.apply {
            // Limits this event to the Chartbeat backend so the general event is not duplicated
            // there.
            setAllowedBackendTypes(*Backends.CHARTBEAT_BACKEND.toTypedArray())
        }

    // <-- Chartbeat End

    fun sectionView(contentView: ContentView?) =
        SectionView(
            contentView,
            action?.actionRef,
            null,
            isFrontPage,
            duration?.toSeconds ?: 0,
            eventType.type,
            *metadata.sectionHierarchy.toTypedArray()
        ).apply {
            // Routes the general event to every backend except Chartbeat, then adds Krux segments
            // for those same backends.
            setAllowedBackendTypes(*Backends.OTHER_BACKENDS.toTypedArray())
            kruxSegments.addKruxSegmentsToEvent(this, Backends.OTHER_BACKENDS)
        }
}
