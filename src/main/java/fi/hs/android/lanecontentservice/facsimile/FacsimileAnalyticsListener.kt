/*
 * Turns edition analytics events into section-view analytics: only page-navigation events are
 * handled, and the rest are ignored after logging. For each navigation event, private extension
 * functions read string parameters from the event's parameter map and derive the title, gesture
 * action, section hierarchy, visible duration and orientation extra that are passed to
 * Analytics.sendSectionView.
 */
package fi.hs.android.lanecontentservice.facsimile

import com.fenravo.android.extensions.takeUnlessBlank
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

internal class FacsimileAnalyticsListener(
    private val analytics: Analytics,
) : AnalyticsListener {
    /**
     * Every event is logged at info level before filtering, so ignored event types still show up
     * in the log.
     */
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        logger.info { "onAnalyticsEvent $event" }

        when (event.name) {
            AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE -> {
                // Navigation events without an activity end the whole call here and send nothing.
                val activity = event.activity ?: return

                analytics.sendSectionView(
                    activity = activity,
                    section = event.getTitle(),
                    eventType = EventType.Disappear,
                    action = event.getAction(),
                    sectionHierarchy = event.getSectionHierarchy(),
                    duration = event.getVisibilityTime(),
                    extras = event.getOrientation()?.let { mapOf("orientation" to it) },
                )
            }
            else -> Unit
        }
    }
}

private fun AnalyticsEvent.getPageId(): String? {
    return parameters["PageAnalyticsID"] as? String
}

private fun AnalyticsEvent.getPageNumber(): String? {
    return parameters["IssuePageNumber"] as? String
}

private fun AnalyticsEvent.getProductName(): String? {
    return parameters["ProductName"] as? String
}

private fun AnalyticsEvent.getIssueName(): String? {
    return parameters["IssueName"] as? String
}

private fun AnalyticsEvent.getOrientation(): String? {
    return parameters["Orientation"] as? String
}

private fun AnalyticsEvent.getVisibilityTime(): Duration? {
    // A whole-number string such as "12" gives 12 seconds; "12.5", a blank string or a non-String
    // value gives null.
    return (parameters["PageViewDuration"] as? String)?.toIntOrNull()?.seconds
}

/**
 * Nulls are dropped first and blanks after, so title "A", blank page id, page number "3" and no
 * product or issue give "A/3/nakoislehti".
 */
private fun AnalyticsEvent.getTitle(): String {
    return listOfNotNull(
        parameters["IssuePageTitle"] as? String,
        getPageId(),
        getPageNumber(),
        getProductName(),
        getIssueName(),
        "nakoislehti",
    )
        .filterNot { it.isBlank() }
        .joinToString(separator = "/")
}

/**
 * A missing or unrecognised Gesture value yields a null action.
 */
private fun AnalyticsEvent.getAction(): Action? {
    return when (parameters["Gesture"] as? String) {
        "tap" -> Action.Click
        "leftswipe" -> Action.SwipeLeft
        "rightswipe" -> Action.SwipeRight
        else -> null
    }
}

/**
 * Always five entries in fixed order, with a null or blank value kept as "-". For example, page id
 * null, number "3", product "P" and issue "" give ["-","3","P","-","nakoislehti"].
 */
private fun AnalyticsEvent.getSectionHierarchy(): List<String> {
    return listOf(
        this.getPageId(),
        this.getPageNumber(),
        this.getProductName(),
        this.getIssueName(),
        "nakoislehti",
    )
        .map { it?.takeUnlessBlank() ?: "-" }
}
