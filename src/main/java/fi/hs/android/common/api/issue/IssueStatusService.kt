/*
 * Tracks each issue's status by id, with a one-off read, an observable and a setter for each
 * state. It also removes loading or loaded entries in bulk and lists loaded issues by access time
 * or grouped by lane key.
 */
package fi.hs.android.common.api.issue

import fi.hs.android.common.api.model.Issue
import info.ljungqvist.yaol.Observable

interface IssueStatusService {

    fun status(id: String): IssueStatus

    fun statusObservable(id: String): Observable<IssueStatus>

    fun setNotLoaded(id: String)

    fun setOpening(id: String)

    fun setLoaded(issue: Issue)

    fun setReadable(issue: Issue)

    fun setProgress(issue: Issue, progress: Float)

    fun clearOpening(issue: Issue)

    fun removeAllLoadingAndLoaded()

    fun removeAllLoading()

    fun allLoadedOrderedByAccessedDescending(): List<Issue>

    fun loadedByLaneObservable(): Observable<Map<String, List<Issue>>>
}
