package fi.hs.android.database

import com.fenravo.android.runInUi
import com.fenravo.android.sync
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.db.reload
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.flatten
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

// Triggers a reload and blocks until loading has finished, returning the current result
fun <T> Observable<DbResult<T>>.waitForUpdate(isLoading: Observable<Boolean>): DbResult<T> = sync("DbEntry.waitForUpdate") {
    // Reload first so the wait below sees the loading cycle this call started.
    reload(false)
    // Stops at the first false and returns whatever value is current then.
    isLoading.runAndOnChangeUntilTrue { loading ->
        (!loading).also { if (it) resume(this@waitForUpdate.value) }
    }
}

/**
 * A Failure passes through unchanged. Only a Success feeds next.
 */
fun <I, O> Observable<DbResult<I>>.chain(next: (I) -> Observable<DbResult<O>>): Observable<DbResult<O>> = flatMap { result ->
    when (result) {
        is DbResult.Success -> runNextInUi(next, result.value)
        is DbResult.Failure -> immutableObservable(result)
    }
}

private fun <I, O> runNextInUi(next: (I) -> Observable<DbResult<O>>, prevValue: I): Observable<DbResult<O>> {
    // Until next has run on the UI thread, the result reads as NotReady.
    val obs = mutableObservable<Observable<DbResult<O>>>(immutableObservable(DbResult.Failure.NotReady))
    runInUi { obs.value = next(prevValue) }
    return obs.flatten()
}

/**
 * Keeps whenReady subscriptions referenced. Closed ones are dropped on each new call, so the list
 * does not grow.
 */
private var waitingForReadyReferences = listOf<Subscription>()

fun <T> Observable<DbResult<T>>.whenReady(body: (DbResult<T>) -> Unit) {
    // The body runs once, with the first result other than NotReady, and then the subscription
    // ends.
    waitingForReadyReferences = waitingForReadyReferences.filter { !it.isClosed } + runAndOnChangeUntilTrue { result ->
        (result != DbResult.Failure.NotReady)
                .also { if (it) body(result) }
    }
}

fun <T> Observable<DbResult<T>>.whenComplete(body: (T) -> Unit) {
    // The body runs only for a Success. A ready Failure is silently ignored.
    whenReady { it.toOption()?.let(body) }
}
