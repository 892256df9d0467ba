/*
 * Observable storage of JSON strings that turns each stored string into the requested type with a
 * Moshi adapter.
 */
package fi.hs.android.database

import com.fenravo.android.isNonNull
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.database.storage.Storage
import java.lang.reflect.Type

class MoshiObservableStorage(storage: Storage<String>, val moshi: Moshi, networkMonitor: NetworkMonitor, defaultMissingValue: ((Boolean) -> Unit) -> DbResult.Failure) : ObservableStorage<String>(storage, networkMonitor, defaultMissingValue) {
    /**
     * Builds an adapter for the reflected type, parses the stored string, and passes the result
     * through isNonNull before returning it as T.
     */
    override fun <T> toDbEntryType(input: String, type: Type): T =
        isNonNull(moshi.adapter<T>(type).fromJson(input))
}
