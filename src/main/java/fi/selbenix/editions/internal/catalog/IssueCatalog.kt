/*
 * Holds the issue list fetched through AllIssuesLoader, plus a UUID index and a product-tag index
 * that are rebuilt together on each successful load. updateIssues must start on the main thread.
 * On error it leaves the old data in place, but it always calls the completion and then notifies
 * listeners. Per-issue download state is changed in place and sends a separate notification.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.Assertions
import fi.selbenix.editions.internal.io.AllIssuesLoader

import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

internal class IssueCatalog(private val allIssuesLoader: AllIssuesLoader) : MaggioIssueByIdProvider {

    /**
     * Null until the first successful load; every reader treats null as an empty catalog.
     */
    private var loadedIssues: List<MaggioIssue>? = null
    private val issues: MutableMap<UUID, MaggioIssue> = LinkedHashMap()
    /**
     * Each tag maps to the UUIDs of its issues, in the loaded list's order.
     */
    private val issuesByProduct: MutableMap<String, Array<UUID>> = LinkedHashMap()

    interface Listener {
        fun onCatalogUpdated()

        fun onIssuesInformationUpdated()
    }

    private val listeners: MutableSet<Listener> = LinkedHashSet()

    fun updateIssues() = updateIssues(null)

    fun updateIssues(completion: ((Boolean) -> Unit)? = null) {
        Assertions.assertMainThread()
        allIssuesLoader.loadIssues { newIssues, error ->
            error?.also {
                // TODO: Some warning of loading error? But we should not kill the whole content view...
            } ?: run {
                // allProductTags reads loadedIssues, so this must be assigned before the
                // per-product index is built below.
                loadedIssues = newIssues
                issues.clear()
                issuesByProduct.clear()

                loadedIssues?.forEach { issue ->
                    issues[issue.uuid] = issue
                }
                allProductTags().forEach { productTag ->
                    issuesByProduct[productTag] = loadedIssues?.filter { issue  ->
                        issue.productTag == productTag
                    }?.map {
                        it.uuid
                    }?.toTypedArray() ?: emptyArray()
                }
            }
            // Gets false on error, and runs before listeners hear of the update.
            completion?.invoke(error == null)

            notifyListenersCatalogUpdated()
        }
    }

    fun allIssueUuids(): Array<UUID> {
        return allIssues().map {
            it.uuid
        }.toTypedArray()
    }

    fun filteredIssues(predicate: (MaggioIssue) -> Boolean): Array<MaggioIssue> {
        return loadedIssues?.filter(predicate)?.toTypedArray() ?: emptyArray()
    }

    fun updateOnDiskStateForIssue(
        issueId: UUID,
        isOnDisk: Boolean,
        isReadyToBePreparedForPresentation: Boolean,
        downloadDate: Date?
    ) {
        val issue = issues[issueId]

        issue?.isOnDisk = isOnDisk

        // Stores a new date only when none is stored yet, and clears it when the new one is null,
        // so an existing date is never overwritten by another: stored date A plus new date B keeps
        // A.
        if (issue?.downloadDate == null && downloadDate != null || downloadDate == null) {
            issue?.downloadDate = downloadDate
        }

        issue?.isReadyToBePreparedForPresentation = isReadyToBePreparedForPresentation

        // Notifies even when issueId is unknown and nothing changed.
        notifyListenersIssuesInformationUpdated()
    }

    fun allIssues(): List<MaggioIssue> {
        return loadedIssues ?: emptyList()
    }

    fun latestIssueForProductTag(productTag: String): MaggioIssue? {
        // Newest by parsed publish date; null if nothing is loaded or no issue has this tag.
        return loadedIssues?.filter {
            it.productTag.equals(productTag)
        }?.sortedByDescending {
            it.publishDate
        }?.firstOrNull()
    }

    fun allProductTags(): List<String> {
        return (loadedIssues ?: emptyList()).map { it.productTag }.toSet().toList()
    }

    override fun issue(issueId: UUID): MaggioIssue? {
        return issues[issueId]
    }

    fun issuesForProduct(productTag: String): Array<UUID> {
        return issuesByProduct[productTag] ?: emptyArray()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun notifyListenersCatalogUpdated() {
        // Iterates a copy, so a listener may add or remove listeners during its callback.
        listeners.toSet().forEach {
            it.onCatalogUpdated()
        }
    }

    private fun notifyListenersIssuesInformationUpdated() {
        listeners.toSet().forEach {
            it.onIssuesInformationUpdated()
        }
    }
}
