package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable

object Singles {
    /** Makes a Single from a block that calls resolve or reject once, possibly later. */
    @JvmStatic
    fun <T : Any> fromClosure(closure: (resolve: (T) -> Unit, reject: (Throwable) -> Unit) -> Unit): Single<T> =
        Single.create { emitter ->
            closure({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
        }

    /**
     * Waits for every Single and gives their values in the same order. If one fails, the error is
     * logged and completion is not called.
     */
    @JvmStatic
    fun all(singles: List<Single<*>>, completion: (List<Any>) -> Unit): Disposable =
        Single.zip(singles) { results -> results.toList() }
            .subscribe({ completion(it) }, { Log.warn(it) })
}
