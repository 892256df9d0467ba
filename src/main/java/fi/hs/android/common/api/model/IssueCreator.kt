/*
 * Turns raw issues into an observable list and raw facsimiles into nullable facsimiles.
 */
package fi.hs.android.common.api.model

import info.ljungqvist.yaol.Observable

interface IssueCreator {
    fun create(rawIssues: List<RawIssue>): Observable<List<Issue>>
    fun createFacsimile(rawFacsimile: RawFacsimile): Facsimile?
}
