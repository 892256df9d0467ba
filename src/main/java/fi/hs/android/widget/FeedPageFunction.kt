/*
 * Maps an optional feed URL to the database's feed observable; a null URL gives a constant
 * MissingParameter failure instead.
 */
package fi.hs.android.widget

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Feed
import fi.hs.android.database.Database
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

class FeedPageFunction(private val db: Database) : (String?) -> Observable<DbResult<Feed>> {

    override fun invoke(feedUrl: String?): Observable<DbResult<Feed>> {
        // The cast gives both branches the declared return type.
        return (feedUrl?.let { db.getFeed(it) } ?: immutableObservable(DbResult.Failure.MissingParameter("feedUrl"))) as Observable<DbResult<Feed>>
    }
}
