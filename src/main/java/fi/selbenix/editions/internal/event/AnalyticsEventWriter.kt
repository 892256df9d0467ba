/*
 * Adds the issue's name and product name to reader events and forwards them to the host's sink;
 * nothing is sent until configure has set a sink with enabled true.
 */
package fi.selbenix.editions.internal.event

import android.app.Activity
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.internal.EventSink
import fi.selbenix.editions.internal.catalog.IssueCatalog

/** Writes reader events to the host's analytics sink, with the issue's names added from the catalog. */
internal object AnalyticsEventWriter {
    private var enabled = false
    private var eventSink: EventSink? = null
    private var catalog: IssueCatalog? = null

    fun configure(enabled: Boolean, eventSink: EventSink, catalog: IssueCatalog) {
        this.enabled = enabled
        this.eventSink = eventSink
        this.catalog = catalog
    }

    fun write(name: AnalyticsEventId, issueGuid: String, parameters: Map<String, String?>, activity: Activity?) {
        // Events are dropped silently when writing is disabled or not yet configured.
        val sink = eventSink?.takeIf { enabled } ?: return
        // When no catalog issue has this guid, only IssueGuid is added.
        val issue = catalog?.allIssues()?.firstOrNull { it.guid == issueGuid }
        val all = LinkedHashMap<String, Any?>()
        all["IssueGuid"] = issueGuid
        issue?.let {
            all["IssueName"] = it.name
            all["ProductName"] = it.productName
        }
        // Caller parameters are put last, so they override IssueGuid, IssueName or ProductName on
        // the same key.
        all.putAll(parameters)
        sink.send(AnalyticsEvent(name, all, activity))
    }
}
